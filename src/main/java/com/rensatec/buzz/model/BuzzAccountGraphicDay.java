/*
 * Serializable data point for one day of an account chart: a day time interval, the balance, a
 * transactions grand total and whether any transactions occurred.
 */
package com.rensatec.buzz.model;

import java.io.Serializable;

public class BuzzAccountGraphicDay implements Serializable{

    public long dayTimeInterval;
    public double accountBalance;
    public double transactionsGrandTotal;
    public boolean hasTransactions;

    public BuzzAccountGraphicDay(long dayTimeInterval, double accountBalance, double transactionsGrandTotal, boolean hasTransactions) {
        this.dayTimeInterval = dayTimeInterval;
        this.accountBalance = accountBalance;
        this.transactionsGrandTotal = transactionsGrandTotal;
        this.hasTransactions = hasTransactions;
    }

    public long getDayTimeInterval()
    {
        return dayTimeInterval;
    }

    public double getAccountBalance()
    {
        return accountBalance;
    }

    public double getTransactionsGrandTotal()
    {
        return transactionsGrandTotal;
    }

    public boolean isHasTransactions()
    {
        return hasTransactions;
    }

    public double endOfDayAccountBalance()
    {
        // Adds the transaction total to the stored balance, e.g. 100.0 + (-25.5) = 74.5; the
        // fields are public, so the result follows any direct changes to them.
        return accountBalance + transactionsGrandTotal;
    }
}
