/*
 * Holds one direct debit (issuer, dates, amount, status and return eligibility) as plain data
 * fixed at construction and read through getters.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public class DirectDebit {

	/**
	 * Filled from the constructor's receiptId argument and returned by getDirectDebitId.
	 */
	private String directDebitId ;
	private String issuingInstitution;
	private Date billDate;
	private Date valueDate;
	private String currency;
	private Double amount;
	/**
	 * Raw status string kept as received; unlike Device.App status, it is not turned into an enum.
	 */
	private String statusCode;
	private String statusDescription;
	/**
	 * Set independently of maxReturnDate; nothing here ties the flag and the date together.
	 */
	private boolean isReturnable;
	private Date maxReturnDate;
	private boolean hasStatement;
	
	public DirectDebit (String receiptId, String issuingInstitution, Date billDate, Date valueDate, String currency, Double amount, String statusCode, String statusDescription, boolean isReturnable, Date maxReturnDate, boolean hasStatement){
		directDebitId = receiptId;
		this.issuingInstitution = issuingInstitution;
		this.billDate = billDate;
		this.valueDate = valueDate;
		this.currency = currency;
		this.amount = amount;
		this.statusCode = statusCode;
		this.statusDescription = statusDescription;
		this.isReturnable = isReturnable;
		this.maxReturnDate = maxReturnDate;
		this.hasStatement = hasStatement;
	}

	public @CheckForNull String getDirectDebitId() {
		return directDebitId;
	}
	
	/**
	 * Direct debit emitting institution.
	 */
	public @CheckForNull String getIssuingInstitution() {
		return issuingInstitution;
	}
	
	public @CheckForNull Date getBillDate() {
		return billDate;
	}
	
	public @CheckForNull Date getValueDate() {
		return valueDate;
	}
	
	/**
	 * Direct debit's currency.
	 */
	public @CheckForNull String getCurrency() {
		return currency;
	}
	
	public @CheckForNull Double getAmount() {
		return amount;
	}

	/**
	 * Direct debit current status.
	 */
	public @CheckForNull String getStatusCode() {
		return statusCode;
	}

	/**
	 * Direct debit status description
	 */
	public @CheckForNull String getStatusDescription() {
		return statusDescription;
	}

	/**
	 * Indicates whether the direct Debit is returnable
	 */
	public boolean isReturnable() {
		return isReturnable;
	}

	/**
	 * Last date in which returning is allowed.
	 */
	public @CheckForNull Date maxReturnableDate() {
		return maxReturnDate;
	}
	
	public boolean hasStatement() {
		return hasStatement;
	}
}
