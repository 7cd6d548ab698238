/*
 * Immutable pair of release notes and a change log, each stored as passed in and returned
 * unchanged, so either getter may yield null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ApplicationInformation {
    
    private ReleaseNotes releaseNotes;
    private ChangeLog changeLog;
    
    public ApplicationInformation(ReleaseNotes releaseNotes, ChangeLog changeLog) {
        this.releaseNotes = releaseNotes;
        this.changeLog = changeLog;
    }
    
    @CheckForNull
    public ReleaseNotes getReleaseNotes() {
        return releaseNotes;
    }
    
    @CheckForNull
    public ChangeLog getChangelog() {
        return changeLog;
    }
}
