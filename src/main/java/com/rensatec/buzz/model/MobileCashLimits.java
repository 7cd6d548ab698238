package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * @brief Mobile Cash Limits Class: Wrapper class for limits on mobile cash operations
 */
public class MobileCashLimits {

    /**
     * Minimum allowed amount for operation
     */
    protected Double min;

    /**
     * Maximum allowed amount for operation
     */
    protected Double max;

    /**
     * List of allowed amounts for operation
     */
    protected ArrayList<Double> allowedAmounts;


    /**
     * Constructs the mobile cash limits object with initial data
     * @param min Minimum allowed amount for operation
     * @param max Maximum allowed amount for operation
     * @param amounts List of allowed amounts for operation
     */
    public MobileCashLimits(Double min, Double max, ArrayList<Double> amounts) {

        // Values are stored as given, with no check of min against max or of the amounts against
        // that range; any of them may be null.
        this.min = min;
        this.max = max;
        this.allowedAmounts = amounts;

    }

    /**
     * Returns minimum allowed amount
     * @return Minimum allowed amount
     */
    @CheckForNull
    public Double getMin() {

        return min;

    }

    /**
     * Returns maximum allowed amount
     * @return Maximum allowed amount
     */
    @CheckForNull
    public Double getMax() {

        return max;

    }

    /**
     * Returns list of allowed amounts for mobile cash operation
     * @return List of allowed amounts
     */
    public ArrayList<Double> getAllowedAmounts() {

        // Returns the stored list itself, so a caller's changes to it change these limits. Returns
        // null if the object was built with null.
        return this.allowedAmounts;

    }
}
