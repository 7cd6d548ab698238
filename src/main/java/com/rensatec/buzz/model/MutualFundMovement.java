/*
 * Holds the values of one mutual fund movement, filled in one of two ways. The short constructor
 * takes a description, a date, a share count as text, a per-share value, a balance and a currency.
 * The full constructor fills identifiers, type, operation and value dates, shares, amounts, order,
 * participant account, holder, fund name and originalOrder. Any field the chosen constructor does
 * not set stays null, or 0 for originalOrder. Only a few fields can be changed afterwards through
 * setters.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public class MutualFundMovement {

    /**
     * Neither constructor assigns this String, so it stays null until setCantSaldo is called, even
     * when the short constructor receives a Double of the same name.
     */
    private String cantSaldo;
    private String description2;

    // Data members
    private String fundId;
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
    private Integer order;
    private String participantAccount;
    private String holderName;
    private String mutualtFundName;

    /**
     * Being a primitive long, this defaults to 0 under the short constructor and can later be
     * replaced through setOriginalOrder.
     */
    private long originalOrder;
    /**
     * These three are set only by the short constructor or by their setters, so the full
     * constructor leaves them null.
     */
    private Date date;
    private String numAcciones;
    private Double cantAccion;

    /**
     * The balance goes into amount, so getAmount returns it, while operationDate, fundId, shares
     * and the other full-constructor fields stay null.
     */
    public MutualFundMovement(String description, Date date, String numAcciones, Double cantAccion, Double cantSaldo, String currency) {
        this.description = description;
        this.date = date;
        this.numAcciones = numAcciones;
        this.cantAccion = cantAccion;
        this.amount = cantSaldo;
        this.currency = currency;
        // valueDate gets the same Date reference as date, so getValueDate is not null here.
        // setDate later replaces only date, and valueDate keeps the first object.
        this.valueDate = date;
    }

    public MutualFundMovement(String fundId, String id, String typeCode,
                              String typeDescription, String description, Date operationDate, Date valueDate,
                              Double shares, String currency, Double amount, Double shareAmount,
                              Integer order, String participantAccount, String holderName, String mutualFundName, long originalOrder) {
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
        // The mutualFundName parameter is stored in mutualtFundName, which getMutualFundName
        // reads.
        this.mutualtFundName = mutualFundName;
        this.originalOrder = originalOrder;
    }

    /**
     * Getters marked CheckForNull can return null, depending on which constructor built the
     * object, so callers must check before use.
     */
    @CheckForNull
    public String getId() {
        return id;
    }

    @CheckForNull
    public String getTypeCode() {
        return typeCode;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    @CheckForNull
    public String getDescription() {
        return description;
    }

    @CheckForNull
    public Date getOperationDate() {
        return operationDate;
    }

    @CheckForNull
    public Date getValueDate() {
        return valueDate;
    }

    @CheckForNull
    public Double getShares() {
        return shares;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    @CheckForNull
    public Double getShareAmount() {
        return shareAmount;
    }

    @CheckForNull
    public Integer getOrder() {
        return order;
    }

    /**
     * Returns participantAccount, which only the full constructor sets.
     */
    @CheckForNull
    public String getParticipanAccount() {
        return participantAccount;
    }

    @CheckForNull
    public String getHolderName() {
        return holderName;
    }

    @CheckForNull
    public String getMutualFundName() {
        return mutualtFundName;
    }

    public void setOriginalOrder(long order) {
        this.originalOrder = order;
    }

    public long getOriginalOrder() {
        return originalOrder;
    }

    /**
     * Not annotated, yet this returns null for movements built with the short constructor.
     */
    public String getFundId() {
        return fundId;
    }

    public String getCantSaldo() {
        return cantSaldo;
    }

    public void setCantSaldo(String cantSaldo) {
        this.cantSaldo = cantSaldo;
    }

    public Date getDate() {
        return date;
    }

    public Double getCantAccion () {
        return cantAccion;
    }

    public String getNumAcciones() {
        return numAcciones;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNumAcciones(String numAcciones) {
        this.numAcciones = numAcciones;
    }

    public void  setCantAccion(Double cantAccion) {
        this.cantAccion = cantAccion;
    }
}
