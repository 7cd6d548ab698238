/*
 * Holds one holder's name, holding code and holding description as given to the constructor, with
 * nullable getters; GbpDetails keeps a list of these.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Holder {

    protected String name;
    protected String holdingCode;
    protected String holdingDescription;

    public Holder(String name, String holdingCode, String holdingDescription) {
        this.name = name;
        this.holdingCode = holdingCode;
        this.holdingDescription = holdingDescription;
    }

    @CheckForNull
    public String getName() {
        return name;
    }

    @CheckForNull
    public String getHoldingCode() {
        return holdingCode;
    }

    @CheckForNull
    public String getHoldingDescription() {
        return holdingDescription;
    }
}
