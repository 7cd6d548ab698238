package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * Card Block Reason class contains the reasons to wich the card is blocked
 */
public class CardBlockReason {

    protected String code;
    protected String description;

    /**
     * Both values are stored as given and either may be null, as the getters are marked.
     */
    public CardBlockReason(String code, String description)
    {
        this.code = code;
        this.description = description;
    }

    @CheckForNull
    public String getCode()
    {
        return code;
    }

    @CheckForNull
    public String getDescription() {
        return description;
    }

}
