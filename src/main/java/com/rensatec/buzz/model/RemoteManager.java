/*
 * Immutable contact record with a name, three phone numbers, an email, and an office name, phone
 * and address. hasContents reports whether any of the name, mobile phone or email holds text.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import javax.annotation.CheckForNull;

public class RemoteManager {

    private String name;
    private String mobilePhone;
    private String sectionPhone;
    private String generalPhone;
    private String email;
    private String officeName;
    private String officePhone;
    private String officeAddress;

    public RemoteManager(String name, String mobilePhone, String sectionPhone, String generalPhone, String email,
            String officeName, String officePhone, String officeAddress) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.sectionPhone = sectionPhone;
        this.generalPhone = generalPhone;
        this.email = email;
        this.officeName = officeName;
        this.officePhone = officePhone;
        this.officeAddress = officeAddress;
    }
    
    @CheckForNull 
    public String getName() {
        return this.name;
    }

    @CheckForNull 
    public String getMobilePhone() {
        return this.mobilePhone;
    }

    @CheckForNull 
    public String getSectionPhone() {
        return this.sectionPhone;
    }

    @CheckForNull
    public String getGeneralPhone() {
        return this.generalPhone;
    }

    @CheckForNull
    public String getEmail() {
        return this.email;
    }

    @CheckForNull
    public String getOfficePhone() {
        return this.officePhone;
    }

    @CheckForNull
    public String getOfficeName() {
        return this.officeName;
    }

    @CheckForNull
    public String getOfficeAddress() {
        return this.officeAddress;
    }

    public boolean hasContents() {
        boolean result = false;

        // TextUtils.isEmpty treats null and "" alike. The office fields and the section and
        // general phones are ignored: a record with only an office phone gives false, while one
        // with only an email gives true.
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(mobilePhone) || !TextUtils.isEmpty(email)) {
            result = true;
        }

        return result;
    }
}
