/*
 * Wraps the list of VersionFeatures passed to the constructor and returns that same list, possibly
 * null, from its only getter.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class ChangeLog {

    private ArrayList<VersionFeatures> versionFeatures;

    public ChangeLog(ArrayList<VersionFeatures> versionFeatures) {
        this.versionFeatures = versionFeatures;
    }

    public
    @CheckForNull
    ArrayList<VersionFeatures> getVersionFeatures() {
        return versionFeatures;
    }
}
