/*
 * Pairs an account id with its graphic information and currency; info and currency are final,
 * while accountId is a public field that callers can reassign.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class BuzzAccountGraphicData{

    public String         accountId;
    private final BuzzAccountGraphicInformation info;
    private final String currency;

    public BuzzAccountGraphicData(String accountId, BuzzAccountGraphicInformation info, String currency) {
        this.accountId = accountId;
        this.info = info;
        this.currency = currency;
    }

    @CheckForNull
    public BuzzAccountGraphicInformation getInfo(){
        return this.info;
    }

    @CheckForNull
    public String getCurrency() {
        return this.currency;
    }
}
