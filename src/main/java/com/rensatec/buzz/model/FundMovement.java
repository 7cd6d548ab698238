/*
 * Holds one movement of a fund, linked to its fund through fundId. It carries identifiers, type
 * code and description, operation and value dates, share count, currency, amount, share amount,
 * ordering data, and holder and fund names. Only fundId is final, but there are no setters, so
 * every field keeps its constructor value. Date objects are stored and returned without copying,
 * so changing a returned Date changes the movement.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public class FundMovement {

    private final String fundId;
    private String id;
    private String typeCode;
    private String typeDescription;
    private String description;
    private Date operationDate;
    private Date valueDate;
    private Double shares;
    private String currency;
    private Double amount;
    private Double shareAmount;
    /**
     * There are two ordering values: order is a nullable Integer, while originalOrder is a
     * primitive long that always has a value.
     */
    private Integer order;
    private String participantAccount;
    private String holderName;
    private String fundName;
    private long originalOrder;

    public FundMovement(String fundId, String id, String typeCode, String typeDescription, String description, Date operationDate,
                        Date valueDate, Double shares, String currency, Double amount, Double shareAmount,
                        Integer order, String participantAccount, String holderName, String fundName,
                        long originalOrder) {
        this.fundId = fundId;
        this.id = id;
        this.typeCode = typeCode;
        this.typeDescription = typeDescription;
        this.description = description;
        this.operationDate = operationDate;
        this.valueDate = valueDate;
        this.shares = shares;
        this.currency = currency;
        this.amount = amount;
        this.shareAmount = shareAmount;
        this.order = order;
        this.participantAccount = participantAccount;
        this.holderName = holderName;
        this.fundName = fundName;
        this.originalOrder = originalOrder;
    }

    @CheckForNull
    public String getId() {
        return this.id;
    }

    @CheckForNull
    public String getTypeCode() {
        return this.typeCode;
    }

    @CheckForNull
    public String getTypeDescription() {
        return this.typeDescription;
    }

    @CheckForNull
    public String getDescription() {
        return this.description;
    }

    @CheckForNull
    public Date getOperationDate() {
        return this.operationDate;
    }

    @CheckForNull
    public Date getValueDate() {
        return this.valueDate;
    }

    @CheckForNull
    public Double getShares() {
        return this.shares;
    }

    @CheckForNull
    public String getCurrency() {
        return this.currency;
    }

    @CheckForNull
    public Double getAmount() {
        return this.amount;
    }

    @CheckForNull
    public Double getShareAmount() {
        return this.shareAmount;
    }

    @CheckForNull
    public Integer getOrder() {
        return this.order;
    }

    /**
     * Returns participantAccount; the getter is named getParticipanAccount, and callers must use
     * that exact name.
     */
    @CheckForNull
    public String getParticipanAccount() {
        return this.participantAccount;
    }

    @CheckForNull
    public String getHolderName() {
        return this.holderName;
    }

    @CheckForNull
    public String getFundName() {
        return this.fundName;
    }

    public long getOriginalOrder() {
        return originalOrder;
    }

    /**
     * Has no nullable annotation, but it returns whatever was passed to the constructor, including
     * null.
     */
    public String getFundId() {
        return fundId;
    }
}
