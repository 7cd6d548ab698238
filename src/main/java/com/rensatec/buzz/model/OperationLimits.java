/*
 * Pairs an operation kind with optional minimum and maximum bounds, and maps operation names given
 * as text onto that kind.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class OperationLimits {
	
	protected OperationName operationName;	
	/**
	 * Either bound may be null, and no check ensures that min is not greater than max.
	 */
	protected Double min;
	protected Double max;
	
	public static enum OperationName {
		UNKNOWN, ACCOUNT_TRANSFER, TRANSFER_ACCOUNT_TO_CARD, CONTRIBUTION_TO_FUND, CONTRIBUTION_TO_PENSION_PLAN,OTHER_CARD_RECHARGE
	};
	
	public OperationLimits(OperationName operationName, Double min, Double max) {
		// A null kind becomes UNKNOWN, so getOperationName never returns null and lookups by kind
		// always compare against a real value.
		this.operationName = (operationName == null) ? OperationName.UNKNOWN : operationName;
		this.min = min;
		this.max = max;
	}
	
	public OperationName getOperationName() {
		return this.operationName;
	}
	
	@CheckForNull
	public Double getMin() {
		return this.min;
	}
	
	@CheckForNull
	public Double getMax() {
		return this.max;
	}

	/**
	 * Matching ignores case, so "ACCOUNTTRANSFER" gives ACCOUNT_TRANSFER. A null or unmatched
	 * string falls through every branch to UNKNOWN, because equalsIgnoreCase returns false for
	 * null.
	 */
	public static OperationName operationNameForString(String operationName) { 
 		OperationName result = OperationName.UNKNOWN; 
 		if ("accountTransfer".equalsIgnoreCase(operationName)) { 
 			result = OperationName.ACCOUNT_TRANSFER; 
 		} else if ("transferAccountToCard".equalsIgnoreCase(operationName)) { 
 			result = OperationName.TRANSFER_ACCOUNT_TO_CARD; 
 		} else if ("pensionPlanContribution".equalsIgnoreCase(operationName)) { 
 			result = OperationName.CONTRIBUTION_TO_PENSION_PLAN; 
 		} else if ("fundContribution".equalsIgnoreCase(operationName)) { 
 			result = OperationName.CONTRIBUTION_TO_FUND;
 		} else if ("otherCardRecharge".equalsIgnoreCase(operationName)) {
 			result = OperationName.OTHER_CARD_RECHARGE;
 		}
 		return result; 
 	} 

}
