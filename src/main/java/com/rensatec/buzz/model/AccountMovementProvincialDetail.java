package com.rensatec.buzz.model;

import java.util.Date;

/**
 * Read-only record of one account movement. All values are fixed by the constructor.
 */
public class AccountMovementProvincialDetail {

    private String accountNumber;
    /**
     * Primitive, so it can never be null, unlike the boxed amounts.
     */
    private int movementNumber;
    private Date operationDate;
    /**
     * The hour is kept apart from operationDate as raw text. Nothing here parses or merges the
     * two.
     */
    private String operationHour;
    private String sourceCenter;
    private String descriptionType;
    private String description;
    /**
     * Both amounts are boxed and may be null. Unboxing them without a check throws
     * NullPointerException.
     */
    private Double amount;
    private Double balanceAmount;
    private String checkNumber;
    private String observation;
    private String currency;

    /**
     * Full initializer
     *
     * @param operationDate
     *        date of the movement
     * @param accountNumber
     *        of the movement
     * @param movementNumber
     *        of the movement
     * @param description
     *        of the movement
     * @param descriptionType
     *        of the movement
     * @param operationHour
     *        of the movement
     * @param checkNumber
     *        of the movement
     * @param amount
     *        of the movement
     * @param balanceAmount
     *        of the movement
     * @param sourceCenter
     *        of the movement
     * @param observation
     *        of the movement
     * @param currency
     *        of the movement
     */
    public AccountMovementProvincialDetail(String accountNumber, int movementNumber,
                                           Date operationDate, String operationHour, String sourceCenter, String descriptionType, String description,
                                           Double amount, Double balanceAmount, String checkNumber, String observation, String currency) {
        // Arguments follow the signature order (accountNumber, movementNumber, operationDate,
        // operationHour, sourceCenter, descriptionType, description, amount, balanceAmount,
        // checkNumber, observation, currency), not the order of the tags above. Many neighbours
        // share the String type, so a swap still compiles.
        super();
        this.accountNumber = accountNumber;
        this.movementNumber = movementNumber;
        this.operationDate = operationDate;
        this.operationHour = operationHour;
        this.sourceCenter = sourceCenter;
        this.descriptionType = descriptionType;
        this.description = description;
        this.amount = amount;
        this.balanceAmount = balanceAmount;
        this.checkNumber = checkNumber;
        this.observation = observation;
        this.currency = currency;
    }

    /**
     * Returns the account number of the movement
     *
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Returns the movement number of the movement
     *
     */
    public int getMovementNumber() {
        return movementNumber;
    }

    /**
     * Returns the date of the movement
     *
     */
    public Date getOperationDate() {
        return operationDate;
    }

    /**
     * Returns the hour of the movement
     *
     */
    public String getOperationHour() {
        return operationHour;
    }

    /**
     * Returns the center of the movement
     *
     */
    public String getSourceCenter() {
        return sourceCenter;
    }

    /**
     * Returns the description type of the movement
     *
     */
    public String getDescriptionType() {
        return descriptionType;
    }

    /**
     * Returns the description of the movement
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the amount of the movement
     *
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * Returns the balance amount of the movement
     *
     */
    public Double getBalanceAmount() {
        return balanceAmount;
    }

    /**
     * Returns the check number of the movement
     *
     */
    public String getCheckNumber() {
        return checkNumber;
    }

    /**
     * Returns the observation of the movement
     *
     */
    public String getObservation() {
        return observation;
    }

    /**
     * Returns the currency of the movement
     *
     */
    public String getCurrency() {
        return currency;
    }

}
