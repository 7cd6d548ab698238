/*
 * Two-field value holding a currency and a fee, set in the constructor and read back through
 * nullable getters.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Term {
    protected String currency;
    protected Double fee;

    public Term(String currency, Double fee) {
        this.currency = currency;
        this.fee = fee;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getFee() {
        return fee;
    }

}
