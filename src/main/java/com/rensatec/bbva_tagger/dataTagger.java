package com.rensatec.bbva_tagger;

import java.util.HashMap;

/**
 * Mutable holder for one event. Tagger reads each field only for the services it has enabled.
 * Unset strings stay null and the numbers stay 0.
 */
public class dataTagger {

    /* GAN Variables */
    private String eventName;

    /* SITECATALYST Variables */
    private String siteCatalystEventName;
    /**
     * The setter stores the caller's map itself, so later changes to that map show up in what is
     * sent.
     */
    private HashMap<String,Object> siteCatalystEventData;

    /* MAT Variables */
    private String responseTime;
    private String aggregationDetails;
    private String fullDetails;
    /**
     * 0 means no position for the MAT location log. Both coordinates must be non-zero for one to
     * be sent.
     */
    private float latitude=0,longitude=0;

    /* SUMIDERO Variables */
    private String appLanguage;
    private String userId;
    private String visitorId;
    /**
     * This defaults to 0. It is sent as GAN action text and as the Sumidero severity.
     */
    private int severityLevel;
    /**
     * Read only by Sumidero.
     */
    private String location;
    private String path;
    private String responseResult;
    private String responseResultErrorCodes;

    public void setEventName(String eventName) {this.eventName = eventName;}

    public void setSiteCatalystEventName(String siteCatalystEventName) {this.siteCatalystEventName = siteCatalystEventName;}

    public void setSiteCatalystEventData(HashMap<String,Object> siteCatalystEventData) {this.siteCatalystEventData = siteCatalystEventData;}

    public void setLocation(String location) {this.location = location;}

    public void setAppLanguage(String appLanguage) {this.appLanguage = appLanguage;}

    public void setResponseTime(String responseTime) {this.responseTime = responseTime;}

    public void setPath(String path) {this.path = path;}

    public void setAggregationDetails(String aggregationDetails) {this.aggregationDetails = aggregationDetails;}

    public void setFullDetails(String fullDetails) {this.fullDetails = fullDetails;}

    public void setUserId(String userId) {this.userId = userId;}

    public void setVisitorId(String visitorId) {this.visitorId = visitorId;}

    public void setSeverityLevel(int severityLevel) {this.severityLevel = severityLevel;}

    public void setLatitude(float latitude) {this.latitude = latitude;}

    public void setLongitude(float longitude) {this.longitude = longitude;}

    public void setResponseResult(String responseResult) {
        this.responseResult = responseResult;
    }

    public String getEventName(){
        return eventName;
    }

    public String getSiteCatalystEventName(){return siteCatalystEventName;}

    public HashMap<String,Object> getSiteCatalystEventData(){return siteCatalystEventData;}

    public String getAppLanguage(){
        return appLanguage;
    }

    public String getResponseTime(){
        return responseTime;
    }

    public String getPath(){
        return path;
    }

    public String getAggregationDetails(){
        return aggregationDetails;
    }

    public String getFullDetails(){
        return fullDetails;
    }

    public String  getUserId(){
        return userId;
    }

    public String getVisitorId(){return visitorId;}

    public int getSeverityLevel(){
        return severityLevel;
    }

    public float getLatitude(){
        return latitude;
    }

    public float getLongitude(){
        return longitude;
    }

    public String getLocation(){
        return location;
    }

    public String getResponseResult(){return responseResult;}

    public String getResponseResultErrorCodes(){return responseResultErrorCodes;}

    public void setResponseResultErrorCodes(String responseResultErrorCodes){this.responseResultErrorCodes = responseResultErrorCodes;}

}
