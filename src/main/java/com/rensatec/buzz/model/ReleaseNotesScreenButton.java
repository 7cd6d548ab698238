/*
 * Immutable button entry holding display text plus a scheme and a URI kept as separate strings;
 * nothing is parsed or validated, and each getter returns null if the constructor received null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ReleaseNotesScreenButton {
    
    private String text;
    private String scheme;
    private String uri;

    public ReleaseNotesScreenButton(String text, String scheme, String uri) {
	this.text = text;
	this.scheme = scheme;
	this.uri = uri;
    }

    @CheckForNull
    public String getText() {
        return text;
    }

    @CheckForNull
    public String getScheme() {
        return scheme;
    }

    @CheckForNull
    public String getUri() {
        return uri;
    }

}
