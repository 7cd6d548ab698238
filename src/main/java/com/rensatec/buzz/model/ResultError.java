/*
 * Pairs an error code with a description, either possibly null; Result skips null or empty ones
 * when joining its errors.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ResultError {
	
	protected String code;
	protected String description;
	
	public ResultError(String code, String description) {
		this.code = code;
		this.description = description;
	}
	
	@CheckForNull
	public String getCode() {
		return this.code;
	}
	
	@CheckForNull
	public String getDescription() {
		return this.description;
	}

}
