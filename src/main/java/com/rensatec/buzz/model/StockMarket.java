/*
 * Describes a stock market: the codes it is known by, its RIC, its name, whether it accepts
 * at-the-market and conditional orders, a nullable decimals count and whether it is the default
 * market.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class StockMarket {

	/**
	 * Stored as passed in and returned by getCodes as the same reference; StockMarketList matches
	 * lookup codes against it.
	 */
	protected ArrayList<String> codes;
	private String ric;
	private String name;
	private boolean allowsAtTheMarketOrders;
	private boolean allowsConditionalOrders;
	private Integer decimals;
	private boolean defaultMarket;

	public StockMarket(ArrayList<String> codes, String ric,String name, boolean allowsAtTheMarketOrders, boolean allowsConditionalOrders, Integer decimals, boolean defaultMarket) {
		super();
		this.codes = codes;
		this.ric = ric;
		this.name = name;
		this.allowsAtTheMarketOrders = allowsAtTheMarketOrders;
		this.allowsConditionalOrders = allowsConditionalOrders;
		this.decimals = decimals;
		this.defaultMarket = defaultMarket;
	}
	
	@CheckForNull
	public ArrayList<String> getCodes() {
		return codes;
	}

	@CheckForNull
	public String getRic() {
		return ric;
	}
	
	@CheckForNull
	public String getName() {
		return name;
	}

	public boolean allowsAtTheMarketOrders() {
		return allowsAtTheMarketOrders;
	}

	public boolean allowsConditionalOrders() {
		return allowsConditionalOrders;
	}

	@CheckForNull
	public Integer getDecimals() {
		return decimals;
	}

	public boolean isDefaultMarket() {
		return defaultMarket;
	}

}
