/*
 * Wraps an ordered ArrayList of ReleaseNotesScreen entries, keeping the caller's list by reference
 * so later changes to it show through getScreens.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class ReleaseNotes {

    private ArrayList<ReleaseNotesScreen> releaseNotesList;

    public ReleaseNotes(ArrayList<ReleaseNotesScreen> releaseNotesList) {
        this.releaseNotesList = releaseNotesList;
    }

    @CheckForNull
    public ArrayList<ReleaseNotesScreen> getScreens() {
	return releaseNotesList;
    }

}
