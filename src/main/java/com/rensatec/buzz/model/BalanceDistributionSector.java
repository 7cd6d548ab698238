/*
 * Immutable record of one sector within a balance distribution: a code, a description and a
 * percentage, each stored as passed and possibly null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class BalanceDistributionSector {
	
	protected String code; 
	protected String description;
	protected Double percentage;
	
	
	public BalanceDistributionSector(String code, String description, Double percentage) {
		this.code = code;
		this.description = description;
		this.percentage = percentage;
	}
		
	@CheckForNull
	public String getCode() {
		return code;
	}

	@CheckForNull
	public String getDescription() {
		return description;
	}

	@CheckForNull
	public Double getPercentage() {
		return percentage;
	}

}
