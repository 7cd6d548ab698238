/*
 * Holds the data of one report: language, user and visitor ids, response time, path, detail texts,
 * severity, coordinates and a location string. The two detail strings are cut to maximum lengths
 * from Constants at construction, and the timestamp is the construction time in milliseconds since
 * the epoch. After construction only the pending flag and the location can change.
 */
package com.rensatec.sumidero;

import com.rensatec.sumidero.tools.Tools;

import java.util.Date;

public class SumideroNotification {
    
    /**
     * Starts true for every new instance; setPending is the only way it changes.
     */
    private boolean pending = true;
    
    private String appLanguage;
    private String userId;
    private String visitorId;
    private String responseTime;
    private String path;
    private String aggregationDetails;
    private String fullDetails;
    private int severityLevel;
    private float latitude;
    private float longitude;
    private long timeStamp;
    private String location;
    
    public SumideroNotification(String appLanguage, String userId, String visitorId, 
    		String responseTime, String path, String aggregationDetails, 
    		String fullDetails, int severityLevel, float latitude, float longitude, String location) {
        this.appLanguage = appLanguage;
        this.userId = userId;
        this.visitorId = visitorId;
    	this.responseTime = responseTime;
    	this.path = path;
    	// Tools.trunc keeps only the first N characters and passes null through unchanged, so
    	// these getters can return null.
    	this.aggregationDetails = Tools.trunc(aggregationDetails, Constants.AGGEGATION_DETAILS_MAX_LENGTH);
    	this.fullDetails = Tools.trunc(fullDetails, Constants.FULL_DETAILS_MAX_LENGTH);
    	this.severityLevel = severityLevel;
    	this.latitude = latitude;
    	this.longitude = longitude;        
        // Same value as System.currentTimeMillis() at construction; there is no setter, so it
        // always reflects when the object was created.
        this.timeStamp = (new Date()).getTime();
        this.location = location;
    }

    public boolean isPending() {
        return pending;
    }
    
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public String getPath() {
        return path;
    }

    public String getAggregationDetails() {
        return aggregationDetails;
    }

    public String getFullDetails() {
        return fullDetails;
    }

    public String getUserId() {
        return userId;
    }
    
    public String getVisitorId() {
		return visitorId;
	}

    public int getSeverityLevel() {
        return severityLevel;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }        

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
