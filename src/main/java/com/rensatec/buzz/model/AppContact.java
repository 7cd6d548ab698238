/*
 * Immutable holder for a contact entry: an active flag plus display text and a URL, both stored as
 * received and possibly null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class AppContact {
    
    private boolean isActive;
    private String text;
    private String url;
    
    public AppContact(boolean isActive, String text, String url) {
        this.isActive = isActive;
        this.text = text;
        this.url = url;
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    @CheckForNull
    public String getText() {
        return text;
    }
    
    @CheckForNull
    public String getUrl() {
        return url;
    }
}
