/*
 * Adds a payment id to the operation id and operation date held by PaymentValidation.
 */
package com.rensatec.buzz.model;

public class PaymentResult extends PaymentValidation {

	private String id;
	
	public PaymentResult(String id, String operationId, String operationDate) {
		super(operationId, operationDate);
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
}
