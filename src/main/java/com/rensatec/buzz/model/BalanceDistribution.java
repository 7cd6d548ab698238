/*
 * Immutable record of one balance breakdown: a code, description, currency, total balance and the
 * sectors it splits into.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class BalanceDistribution {
	
	/**
	 * Known code values; BalanceDistributionList stores and looks up codes in lowercase.
	 */
	public static final String FINANCING_CODE = "financing";
	public static final String SAVING_AND_INVESTMENTS_CODE = "savInv";
	
	protected String code; 
	protected String description;
	protected String currency;
	protected Double balance;
	protected ArrayList<BalanceDistributionSector> sectors;
	
	public BalanceDistribution(String code, String description, String currency, Double balance, ArrayList<BalanceDistributionSector> sectors) {
		this.code = code;
		this.description = description;
		this.currency = currency;
		this.balance = balance;
		// The sector list reference is kept as passed, so getSectors returns that same list and
		// later changes to it show through.
		this.sectors = sectors;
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
	public String getCurrency() {
		return currency;
	}

	@CheckForNull
	public Double getBalance() {
		return balance;
	}

	@CheckForNull
	public ArrayList<BalanceDistributionSector> getSectors() {
		return sectors;
	}
}
