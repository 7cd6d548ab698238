package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * Reason for returning a direct debit, made of a code and a description.
 */
public class DirectDebitReturnReason {
	
	/**
	 * Protected with no setters, so only this class and subclasses can change them.
	 */
	protected String code;
	protected String description;
	
	public DirectDebitReturnReason(String code, String description) {
		this.code = code;
		this.description = description;
	}
	
	public @CheckForNull String getCode() {
		return code;
	}

	/**
	 * Direct debit return description
	 */
	public @CheckForNull String getDescription() {
		return description;
	}
}
