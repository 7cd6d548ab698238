/*
 * Immutable record of a general phone, a phone for requesting a manager and a URL, all set by the
 * constructor.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import javax.annotation.CheckForNull;

public class RemoteManagerRegistration {

    private String generalPhone;
    private String phoneRequestManager;
    private String urlBBVAContigo;

    public RemoteManagerRegistration(String generalPhone, String phoneRequestManager, String urlBBVAContigo) {
        this.generalPhone = generalPhone;
        this.phoneRequestManager = phoneRequestManager;
        this.urlBBVAContigo = urlBBVAContigo;
    }
    
    @CheckForNull 
    public String getGeneralPhone() {
        return this.generalPhone;
    }
    
    @CheckForNull 
    public String getPhoneRequestManager() {
        return this.phoneRequestManager;
    }

    @CheckForNull
    public String getUrlBBVAContigo() {
        return this.urlBBVAContigo;
    }

    public boolean hasRegistrationContents() {
        boolean result = false;
		
        // Only the request phone and the URL count, and generalPhone is ignored. With generalPhone
        // set but the other two null or empty, the result is false; a non-empty URL alone gives
        // true.
        if (!TextUtils.isEmpty(phoneRequestManager) || !TextUtils.isEmpty(urlBBVAContigo)) {
            result = true;
        }
		
        return result;
    }
	
}
