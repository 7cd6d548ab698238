/*
 * Immutable holder for app version data: a minimum version, the current version, a minimum OS
 * version and an app URL, all kept as the strings passed in.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class AppVersion {
    
    private String minVersion;
    private String currentVersion;
    private String minOScurrentVersion;
    private String appUrl;
    
    /**
     * No value is parsed, validated or compared here; each is stored as given and may be null.
     */
    public AppVersion(String minVersion, String currentVersion, String minOScurrentVersion, String appUrl) {
        this.minVersion = minVersion;
        this.currentVersion = currentVersion;
        this.minOScurrentVersion = minOScurrentVersion;
        this.appUrl = appUrl;
    }
    
    @CheckForNull
    public String getMinVersion() {
        return minVersion;
    }
    
    @CheckForNull
    public String getCurrentVersion() {
        return currentVersion;
    }
    
    @CheckForNull
    public String getMinOScurrentVersion() {
        return minOScurrentVersion;
    }
    
    @CheckForNull
    public String getAppUrl() {
        return appUrl;
    }
}
