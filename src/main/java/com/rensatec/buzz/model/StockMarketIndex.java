/*
 * Holds a market index's RIC, name and a nullable Double exchange figure, each set once by the
 * constructor.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class StockMarketIndex {

	private String ric;
	private String name;
	private Double exchange;

	public StockMarketIndex(String ric, String name, Double exchange) {
		super();
		this.ric = ric;
		this.name = name;
		this.exchange = exchange;
	}
	
	@CheckForNull
	public String getRIC() {
		return ric;
	}

	@CheckForNull
	public String getName() {
		return name;
	}
	
	@CheckForNull
	public Double getExchange() {
		return exchange;
	}

}
