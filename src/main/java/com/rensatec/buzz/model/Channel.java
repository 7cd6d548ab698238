/*
 * Fixed pair of a notes code and its description; ChannelsList finds channels by comparing this
 * code with equals.
 */
package com.rensatec.buzz.model;

public class Channel {

    private String notesCode;
    private String notesDescription;

    public Channel(String notesCode, String notesDescription) {
        this.notesCode = notesCode;
        this.notesDescription = notesDescription;
    }

    public String getNotesCode() {
        return notesCode;
    }

    public String getNotesDescription() {
        return notesDescription;
    }
}
