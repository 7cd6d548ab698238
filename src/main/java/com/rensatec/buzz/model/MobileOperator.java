package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * @brief Mobile operator class: Wrapper class for mobile operators
 */
public class MobileOperator {

    /**
     * Mobile operator code
     */
    protected String code;

    /**
     * Mobile operator description
     */
    protected String description;

    /**
     * Mobile operator NFC code
     */
    protected String nfcCode;

    /**
     * Mobile operator recharge allowed amounts
     */
    protected ArrayList<Double> rechargeAllowedAmounts;

    /**
     * Constructs the Mobile Operator instance with initial data
     * @param code Mobile operator code
     * @param description Mobile operator description
     * @param nfcCode Mobile operator NFC code
     * @param rechargeAllowedAmounts Mobile operator recharge allowed amounts
     */
    public MobileOperator(String code, String description, String nfcCode, ArrayList<Double> rechargeAllowedAmounts) {

        // Stored as given with no checks, and the amounts list is kept by reference rather than
        // copied.
        this.code = code;
        this.description = description;
        this.nfcCode = nfcCode;
        this.rechargeAllowedAmounts = rechargeAllowedAmounts;

    }

    /**
     * Returns mobile operator code
     * @return Mobile Operator code
     */
    @CheckForNull
    public String getCode() {

        return code;

    }

    /**
     * Returns mobile operator description
     * @return Mobile Operator description
     */
    @CheckForNull
    public String getDescription() {

        return description;

    }

    /**
     * Return Mobile operator NFC code
     * @return Mobile operator NFC code
     */
    @CheckForNull
    public String getNfcCode() {

        return nfcCode;

    }

    /**
     * Returns Mobile Operator recharge amounts
     * @return Mobile operator allowed recharge amounts
     */
    public ArrayList<Double> getAllowedAmounts() {

        // Reads rechargeAllowedAmounts despite the shorter name. Returns the same list passed to
        // the constructor, possibly null, so changing it changes this operator's allowed amounts.
        return this.rechargeAllowedAmounts;

    }


}
