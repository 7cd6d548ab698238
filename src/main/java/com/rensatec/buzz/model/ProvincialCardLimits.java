/*
 * Holds one set of card limits for an operation and channel: client daily, monthly and
 * per-transaction values, their maximum bounds, daily and monthly minimums, on/off flags for the
 * daily and monthly limits, and a channel code and currency. ProvincialLimitList stores these
 * objects and finds one by channel code. The class stores what it is given and enforces no
 * relation between the client, maximum and minimum values.
 */
package com.rensatec.buzz.model;

public class ProvincialCardLimits {

    private String operationCode;
    private String description;

    /**
     * The client, maximum and minimum groups are stored independently; no method checks one group
     * against another.
     */
    private double dailyClientLimit;
    private double monthlyClientLimit;
    private double transactionClientLimit;

    private double dailyMaxLimit;
    private double monthlyMaxLimit;
    private double transactionMaxLimit;

    private double dailyMinLimit;
    private double monthlyMinLimit;

    private boolean isDailyLimitActive;
    private boolean isMonthlyLimitActive;

    /**
     * Channel code and currency have getters but no setters, so they stay fixed after
     * construction; ProvincialLimitList.getLimitByChannel matches on channelCode.
     */
    private String channelCode;
    private String currency;

    public ProvincialCardLimits(String operationCode, String description, 
            double dailyClientLimit, double monthlyClientLimit, double transactionClientLimit,
            double dailyMaxLimit, double monthlyMaxLimit, double transactionMaxLimit,
            double dailyMinLimit, double monthlyMinLimit,
            boolean isDailyLimitActive, boolean isMonthlyLimitActive, 
            String channelCode, String currency) {
        this.operationCode = operationCode;
        this.description = description;

        this.dailyClientLimit = dailyClientLimit;
        this.monthlyClientLimit = monthlyClientLimit;
        this.transactionClientLimit = transactionClientLimit;

        this.dailyMaxLimit = dailyMaxLimit;
        this.monthlyMaxLimit = monthlyMaxLimit;
        this.transactionMaxLimit = transactionMaxLimit;

        this.dailyMinLimit = dailyMinLimit;
        this.monthlyMinLimit = monthlyMinLimit;
        
        this.isDailyLimitActive = isDailyLimitActive;
        this.isMonthlyLimitActive = isMonthlyLimitActive;

        this.channelCode = channelCode;
        this.currency = currency;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getDailyClientLimit() {
        return dailyClientLimit;
    }

    /**
     * Each numeric setter takes a boxed Double that is unboxed into a primitive field, so passing
     * null throws NullPointerException.
     */
    public void setDailyClientLimit(Double dailyLimit) {
        this.dailyClientLimit = dailyLimit;
    }

    public double getMonthlyClientLimit() {
        return monthlyClientLimit;
    }

    public void setMonthlyClientLimit(Double monthlyLimit) {
        this.monthlyClientLimit = monthlyLimit;
    }

    public double getTransactionClientLimit() {
        return transactionClientLimit;
    }

    public void setTransactionClientLimit(Double transactionLimit) {
        this.transactionClientLimit = transactionLimit;
    }

    public double getDailyMaxLimit() {
        return dailyMaxLimit;
    }

    public void setDailyMaxLimit(Double dailyLimit) {
        this.dailyMaxLimit = dailyLimit;
    }

    public double getMonthlyMaxLimit() {
        return monthlyMaxLimit;
    }

    public void setMonthlyMaxLimit(Double monthlyLimit) {
        this.monthlyMaxLimit = monthlyLimit;
    }

    public double getTransactionMaxLimit() {
        return transactionMaxLimit;
    }

    public void setTransactionMaxLimit(Double transactionLimit) {
        this.transactionMaxLimit = transactionLimit;
    }

    public double getDailyMinLimit() {
        return dailyMinLimit;
    }

    public void setDailyMinLimit(Double dailyLimit) {
        this.dailyMinLimit = dailyLimit;
    }

    public double getMonthlyMinLimit() {
        return monthlyMinLimit;
    }

    public void setMonthlyMinLimit(Double monthlyLimit) {
        this.monthlyMinLimit = monthlyLimit;
    }

    /**
     * The active flags are stored apart from the amounts, so a limit value is kept even while its
     * flag is false.
     */
    public boolean isDailyLimitActive() {
        return this.isDailyLimitActive;
    }

    public void setDailyLimitActive(boolean isDailyLimitActive) {
        this.isDailyLimitActive = isDailyLimitActive;
    }

    public boolean isMonthlyLimitActive() {
        return this.isMonthlyLimitActive;
    }

    public void setMonthlyLimitActive(boolean isMonthlyLimitActive) {
        this.isMonthlyLimitActive = isMonthlyLimitActive;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getCurrency() {
        return currency;
    }

}
