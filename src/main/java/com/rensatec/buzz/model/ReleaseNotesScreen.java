/*
 * Immutable entry holding two int resource ids, one for a title and one for a text, and an image
 * string.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ReleaseNotesScreen {

    private int titleResourceId;
    private int textResourceId;
    private String image;

    public ReleaseNotesScreen(int titleResourceId, int textResourceId, String image) {
        this.titleResourceId = titleResourceId;
        this.textResourceId = textResourceId;
        this.image = image;
    }
    
    /**
     * Returns the title id exactly as passed to the constructor.
     */
    @CheckForNull
    public int getTitleResourceId() {
	return titleResourceId;
    }

    @CheckForNull
    public int getTextResourceId() {
	return textResourceId;
    }

    @CheckForNull
    public String getImage() {
	return image;
    }
}
