/*
 * Extends CompanyAsset with the fields of a fixed income holding: tir, duration, period, a rating
 * string and a gainLost value. All are fixed at construction and read back through getters that
 * may return null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * The model of an investment product for a company
 * 
 */
public class CompanyFixedIncomeAsset extends CompanyAsset {

	private Double tir;

	private Double duration;

	private Double period;

	private String rating;

	private Double gainLost;

	public CompanyFixedIncomeAsset(String name, CompanyType type, Double originalEquity,
	                               Double currentEquity, String currency, Double tir,
	                               Double duration, Double period, String rating,
	                               Double gainLost, Double weight, String ric, String isin,
	                               String sector, String zone, Boolean isTotal) {

		// The equity values come before the currency in this constructor but after it in
		// CompanyAsset's, so the call reorders them; a positional mix-up among the many Double or
		// String parameters would still compile.
		super(name, type, currency, originalEquity, currentEquity, weight, ric, isin, sector,
		                zone, isTotal);

		this.tir = tir;
		this.duration = duration;
		this.period = period;
		this.rating = rating;
		this.gainLost = gainLost;
	}

	@CheckForNull
	public Double getGainLost() {
		return this.gainLost;
	}

	@CheckForNull
	public Double getTir() {
		return this.tir;
	}

	@CheckForNull
	public Double getDuration() {
		return this.duration;
	}

	@CheckForNull
	public Double getPeriod() {
		return this.period;
	}

	@CheckForNull
	public String getRating() {
		return this.rating;
	}
}
