/*
 * Describes one identification type by a code and a description, plus a flag reported by
 * requiresId(). The code, the description and the flag are all set once in the constructor.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * Represents identification types that could be used; i.e. <i>Drivers License No</i>
 */
public class IdentificationType {

    public static final String PASSPORT = "PASSPORT";

    protected String code;
    protected String description;
    /**
     * A plain boolean, so unlike the two strings it can never be null.
     */
    protected boolean requiresId;

    public IdentificationType(String code, String description, boolean requiresId) {
        this.code = code;
        this.description = description;
        this.requiresId = requiresId;
    }

    @CheckForNull
    public String getCode() {
        return code;
    }

    @CheckForNull
    public String getDescription() {
        return description;
    }

    public boolean requiresId() {
        return requiresId;
    }
}
