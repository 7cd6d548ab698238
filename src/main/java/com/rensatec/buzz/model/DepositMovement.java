/*
 * Holds one deposit movement as received, with every value fixed by the constructor and exposed
 * only through getters, so no field changes afterwards.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * Without equals or hashCode overrides, instances compare by identity, which
 * DepositMovementList.getPosition relies on.
 */
public class DepositMovement {

	private String id;
	private String typeCode;
	private String typeDescription;
	private String description;
	private Date operationDate;
	private Date valueDate;
	private String currency;
	private Double amount;
	/**
	 * Primitive, so unlike the boxed fields it is never null; it keeps the ordinal the caller
	 * supplied, and nothing in this class compares or sorts by it.
	 */
	private long originalOrder;
	
	
	public DepositMovement(String id, String typeCode, String typeDescription, String description, Date operationDate,
			Date valueDate, String currency, Double amount, long originalOrder)
	{
		super();
		this.id = id;
		this.typeCode = typeCode;
		this.typeDescription = typeDescription;
		this.description = description;
		this.operationDate = operationDate;
		this.valueDate = valueDate;
		this.currency = currency;
		this.amount = amount;
		this.originalOrder = originalOrder;
	}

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
	public String getCurrency() {
		return currency;
	}
	
	@CheckForNull
	public Double getAmount() {
		return amount;
	}

	@CheckForNull
	public long getOriginalOrder() {
		return originalOrder;
	}

}
