package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * A simple amount class to return results
 *
 */
public class Amount {

    /**
     * Protected so subclasses can reach it directly. It may be null.
     */
    protected Double amount;

    /**
     * Standard initializer
     */
    public Amount(Double amount) {
        super();
        this.amount = amount;
    }

    /**
     * Returns the amount for the given result
     *
     */
    @CheckForNull
    public Double getAmount () {
        return amount;
    }
}
