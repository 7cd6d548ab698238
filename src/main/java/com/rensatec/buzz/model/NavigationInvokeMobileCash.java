/*
 * Holds the values for a mobile cash send: source card, mobile operator, mobile number,
 * beneficiary, amount and subject. They are set once in the constructor and never changed, since
 * there are no setters.
 */
package com.rensatec.buzz.model;

public class NavigationInvokeMobileCash {

	private String sourceCardId;
	private String mobileOperator;
	private String mobileNumber;
	private String beneficiary;
	/**
	 * A boxed Double stored as passed, so it can be null.
	 */
	private Double amount;
	private String subject;
	
	public NavigationInvokeMobileCash(String sourceCardId, String mobileOperator, String mobileNumber, String beneficiary, Double amount, String subject) {
		this.sourceCardId = sourceCardId;
		this.mobileOperator = mobileOperator;
		this.mobileNumber = mobileNumber;
		this.beneficiary = beneficiary;
		this.amount = amount;
		this.subject = subject;
	}

	public String getSourceCardId() {
		return sourceCardId;
	}

	public String getMobileOperator() {
		return mobileOperator;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getBeneficiary() {
		return beneficiary;
	}

	public Double getAmount() {
		return amount;
	}

	public String getSubject() {
		return subject;
	}

}
