package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * <p>
 * This class encapsulates the attributes of a Pension plan movement.
 * </p>
 */
public class PensionPlanMovement {
    /**
     * The plan identifier is final, and no other field has a setter, so a movement does not change
     * after construction through this class.
     */
    private final String pensionPlanId;
    private String id;
    private String typeCode;
    private String typeDescription;
    private String description;
    /**
     * Dates are kept as the caller's instances. Changing a Date after passing it in changes this
     * movement too.
     */
    private Date operationDate;
    private Date valueDate;
    /**
     * shares, amount and shareAmount are separate inputs; nothing here derives one from another.
     */
    private Double shares;
    private String currency;
    private Double amount;
    private Double shareAmount;
    /**
     * order is nullable and getOrder may return null. originalOrder is a primitive and always
     * holds the value given to the constructor.
     */
    private Integer order;
    private String participantAccount;
    private String holderName;
    private String pensionPlanName;
    private long originalOrder;


    /**
     * Constructor to initialize movement attributes.
     * @param pensionPlanId Pension Plan identification number
     * @param id Movement identification number
     * @param typeCode Movement type code
     * @param typeDescription Movement type description
     * @param description  Movement description
     * @param operationDate Movement operation date
     * @param valueDate Movement value date
     * @param shares Movement shares
     * @param currency Movement currency
     * @param amount Movement amount
     * @param shareAmount Movement share amount
     * @param order Movement order
     * @param participantAccount Movement associated participant account number
     * @param holderName Movement holder name
     * @param pensionPlanName Pension plan name to which the movement is related
     * @param originalOrder Original order of the movement
     */
    public PensionPlanMovement(String pensionPlanId, String id, String typeCode, String typeDescription, String description, Date operationDate, Date valueDate, Double shares, String currency, Double amount, Double shareAmount, Integer order, String participantAccount, String holderName, String pensionPlanName, long originalOrder) {
        // Arguments are stored without checks, and any reference value may be null. typeCode,
        // typeDescription and description are all Strings, as are participantAccount, holderName
        // and pensionPlanName, so swapping two of them still compiles.
        this.pensionPlanId = pensionPlanId;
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
        this.pensionPlanName = pensionPlanName;
        this.originalOrder = originalOrder;
    }


    /**
     * return the identification number of the movement
     * @return the identification number
     */
    @CheckForNull
    public String getId() {
        return id;
    }

    /**
     * returns the movement type code
     * @return Movement type
     */
    @CheckForNull
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * returns the description of the type code
     * @return Type code  description
     */
    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * returns the movement description
     * @return movement description
     */
    @CheckForNull
    public String getDescription() {
        return description;
    }


    /**
     * returns the operation date of the movement
     * @return Movement timestamp
     */
    @CheckForNull
    public Date getOperationDate() {
        return operationDate;
    }


    /**
     * returns the value date of the movement
     * @return value date timestamp
     */
    @CheckForNull
    public Date getValueDate() {
        return valueDate;
    }

    /**
     * returns the movement shares
     * @return movement shares
     */
    @CheckForNull
    public Double getShares() {
        return shares;
    }


    /**
     * returns the movement currency
     * @return currency of the amount for the movement
     */
    @CheckForNull
    public String getCurrency() {
        return currency;
    }


    /**
     * returns the movement amount
     * @return movement amount
     */
    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    /**
     * returns the movement share amount
     * @return total amount of all shares for the movement
     */
    @CheckForNull
    public Double getShareAmount() {
        return shareAmount;
    }

    /**
     * returns movement order ranking
     * @return order ranking
     */
    @CheckForNull
    public Integer getOrder() {
        return order;
    }

    /**
     * return the participant account related to the movement
     * @return Participant account number
     */
    @CheckForNull
    public String getParticipanAccount() {
        return participantAccount;
    }

    /**
     * return the movement holders name
     * @return Movement holders name
     */
    @CheckForNull
    public String getHolderName() {
        return holderName;
    }

    /**
     * return the related pension plan name
     * @return Pension plan name
     */
    @CheckForNull
    public String getPensionPlanName() {
        return pensionPlanName;
    }

    /**
     * return the movement original order
     * @return Original order
     */
    public long getOriginalOrder() {
        return originalOrder;
    }

    /**
     * return the pension plan id to which the movement is related
     * @return Pension Plan identification number
     */
    public String getPensionPlanId() {
        // This getter is not marked @CheckForNull, yet the constructor accepts a null identifier.
        return pensionPlanId;
    }
}
