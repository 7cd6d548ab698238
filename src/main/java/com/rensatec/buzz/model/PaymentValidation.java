/*
 * Holds an operation id and date as plain strings, along with static lookups. One turns a payment
 * kind into a one-letter code, and the other turns an issuing text into its enum.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;

public class PaymentValidation {
	
	/**
	 * Filled once in the static block below. A kind missing from it, or null, makes the lookup
	 * return null.
	 */
	private static HashMap<TypePayment, String> TYPE_PAYMENT_TO_TYPE_PAYMENT_MAP = new HashMap<TypePayment, String>();
	
	static {
		TYPE_PAYMENT_TO_TYPE_PAYMENT_MAP.put(TypePayment.OWN_ACCOUNT, "C");
		TYPE_PAYMENT_TO_TYPE_PAYMENT_MAP.put(TypePayment.OWN_CARD, "P");
		TYPE_PAYMENT_TO_TYPE_PAYMENT_MAP.put(TypePayment.EXTERNAL_CARD, "A");
	}

	/**
	 * Keys are exact uppercase strings, and the lookup is case-sensitive, so "recibo" returns
	 * null.
	 */
	private static HashMap<String, TypeIssuing> TYPE_ISSUING_TO_TYPE_ISSUING_MAP = new HashMap<String, TypeIssuing>();
	
	static {
		TYPE_ISSUING_TO_TYPE_ISSUING_MAP.put("RECIBO", TypeIssuing.RECIBO);
		TYPE_ISSUING_TO_TYPE_ISSUING_MAP.put("TRIBUTO", TypeIssuing.TRIBUTO);
	}

	private String operationId;
	/**
	 * Kept as text and not parsed into a date.
	 */
	private String operationDate;
	
	public PaymentValidation(String operationId, String operationDate) {
		this.operationId = operationId;
		this.operationDate = operationDate;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getOperationDate() {
		return operationDate;
	}

	public static String typePaymentStringFromTypePayment(TypePayment typePayment) {
		return TYPE_PAYMENT_TO_TYPE_PAYMENT_MAP.get(typePayment);
	}

	/**
	 * Returns null for null or any text not among the two keys.
	 */
	public static TypeIssuing typeIssuingFromTypeIssuingString(String typeIssuing) {
		return TYPE_ISSUING_TO_TYPE_ISSUING_MAP.get(typeIssuing);
	}
	
	public static enum TypeIssuing {
		RECIBO, TRIBUTO
	};

	public static enum TypePayment {
		OWN_ACCOUNT, OWN_CARD, EXTERNAL_CARD
	};

}
