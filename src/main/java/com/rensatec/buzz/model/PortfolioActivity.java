/*
 * Holds one portfolio activity entry: a date, a type string and four numeric values, each stored
 * exactly as passed to the constructor. Nothing is validated or defaulted, so any field may be
 * null. There are no setters, so the values never change after construction.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public class PortfolioActivity {

    private Date date;
    private String type;
    private Double equity;
    private Double availableBalance;
    private Double quantity;
    private Double unitPrice;

    public PortfolioActivity(Date date, String type, Double equity, Double availableBalance, Double quantity, Double unitPrice) {
        this.date = date;
        this.type = type;
        this.equity = equity;
        this.availableBalance = availableBalance;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }

    @CheckForNull
    public Date getDate() {
        return date;
    }

    @CheckForNull
    public Double getEquity() {
        return equity;
    }

    @CheckForNull
    public String getType() {
        return type;
    }

    @CheckForNull
    public Double getAvailableBalance() {
        return availableBalance;
    }

    @CheckForNull
    public Double getUnitPrice() {
        return unitPrice;
    }

    @CheckForNull
    public Double getQuantity() {
        return quantity;
    }
}
