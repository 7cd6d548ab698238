package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * One movement of a term investment. The identifier of its investment is fixed at construction,
 * and no setters are shown for the other fields, so every value stays as the constructor received
 * it.
 */
public class TermInvestmentMovement {

	/** Fund identifier */
	private final String termInvestmentId;

	/** Identifier of the movement */
	private String id;

	/** Type of the movement */
	private String typeCode;

	/** Type description of the movement */
	private String typeDescription;

	/** Movement description */
	private String description;

	/** Operation date of the movement */
	private Date operationDate;
	
	/** Value date of the movement */
	private Date valueDate;
	
	/** Movement shares */
	private Double shares;
	
	/** Movement currency */
	private String currency;
	
	/** Movement amount */
	private Double amount;

	/** Movement share amount */
	private Double shareAmount;
	
	/** Order of the movement */
	private Integer order;

	/** Movement participant account */
	private String participantAccount;
	
	/** Movement holder name */
	private String holderName;
	
	/** Movement trust fund name */
	private String trustFundName;
	
	/** Original order of the movement */
	private long originalOrder;

	
	/**
	 * Creates and initializes a TermInvestmentMovement object.
	 * 
	 * @param termInvestmentId The term investment identifier
	 * @param id The identifier of the movement
	 * @param typeCode The type of the movement
	 * @param typeDescription The type description of the movement
	 * @param description The description of the movement
	 * @param operationDate The operation date of the movement
	 * @param valueDate The value date of the movement
	 * @param shares The shares of the movement
	 * @param currency The currency of the movement
	 * @param amount The amount of the movement
	 * @param shareAmount The share amount of the movement
	 * @param order The order of the movement
	 * @param participantAccount The participant account of the movement
	 * @param holderName The holder name of the movement
	 * @param trustFundName The trust fund name of the movement
	 * @param originalOrder The original order of the movement
	 */
	public TermInvestmentMovement(String termInvestmentId, String id, String typeCode,
						  String typeDescription, String description,
						  Date operationDate, Date valueDate,
						  Double shares, String currency, Double amount, Double shareAmount,
						  Integer order, String participantAccount,
						  String holderName, String trustFundName, long originalOrder) {
		// Every argument is stored as given, with no checks. Dates are kept as the caller's own
		// Date objects, so later changes to them show up here.
		this.termInvestmentId = termInvestmentId;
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
		this.trustFundName = trustFundName;
		this.originalOrder = originalOrder;
	}

	/**
	 * Returns the movement identifier.
	 * 
	 * @return The movement identifier.
	 */
	@CheckForNull	
	public String getId() {
		return id;
	}

	/**
	 * Returns the movement type.
	 * 
	 * @return The movement type.
	 */
	@CheckForNull	
	public String getTypeCode() {
		return typeCode;
	}

	/**
	 * Returns the movement type description.
	 * 
	 * @return The movement type description.
	 */
	@CheckForNull	
	public String getTypeDescription() {
		return typeDescription;
	}
	
	/**
	 * Returns the movement description.
	 * 
	 * @return The movement description.
	 */
	@CheckForNull	
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the movement operation date.
	 * 
	 * @return The movement operation date.
	 */
	@CheckForNull	
	public Date getOperationDate() {
		// Returns the stored Date object itself, so a caller that changes it changes this
		// movement.
		return operationDate;
	}

	/**
	 * Returns the movement value date.
	 * 
	 * @return The movement value date.
	 */
	@CheckForNull	
	public Date getValueDate() {
		return valueDate;
	}
	
	/**
	 * Returns the movement shares.
	 * 
	 * @return The movement shares.
	 */
	@CheckForNull	
	public Double getShares() {
		return shares;
	}
	
	/**
	 * Returns the movement currency.
	 * 
	 * @return The movement currency.
	 */
	@CheckForNull	
	public String getCurrency() {
		return currency;
	}
	
	/**
	 * Returns the movement amount.
	 * 
	 * @return The movement amount.
	 */
	@CheckForNull	
	public Double getAmount() {
		return amount;
	}

    /**
     * Returns the movement share amount.
     *
     * @return The movement share amount.
     */
    @CheckForNull
    public Double getShareAmount() {
        return shareAmount;
    }

	/**
	 * Returns the movement order.
	 * 
	 * @return The movement order.
	 */
	@CheckForNull	
	public Integer getOrder() {
		// Can be null. originalOrder is a primitive and always has a value, 0 at the least.
		return order;
	}

	/**
	 * Returns the movement participant account.
	 * 
	 * @return The movement participant account.
	 */
	@CheckForNull	
	public String getParticipanAccount() {
		return participantAccount;
	}
	
	/**
	 * Returns the movement holder name.
	 * 
	 * @return The movement holder name.
	 */
	@CheckForNull	
	public String getHolderName() {
		return holderName;
	}

	/**
	 * Returns the movement trust fund name.
	 * 
	 * @return The movement trust fund name.
	 */
	@CheckForNull	
	public String getTrustFundName() {
		return trustFundName;
	}
	
	/**
	 * Returns the movement original order.
	 * 
	 * @return The movement original order.
	 */
	public long getOriginalOrder() {
		// A long, unlike the boxed order, so it never comes back null.
		return originalOrder;
	}
	
	/**
	 * Returns the investment identifier.
	 *
	 * @return The investment identifier.
	 */
	public String getTermInvestmentId() {
		return this.termInvestmentId;
	}

	/**
	 * Returns the identifier of the fund associated to the movement.
	 * 
	 * @return The identifier of the fund associated to the movement.
	 */
	public String getFundId() {
		// Returns the same value as getTermInvestmentId.
		return this.termInvestmentId;
	}
	
}
