/*
 * Extends CompanyAsset with the fields of a variable income holding: a total equity beside the
 * inherited original and current equity, a gainLost value, an integer position, a position type,
 * and four distribution shares for Europe, Spain, the USA and Asia. The constructor forwards the
 * shared fields to CompanyAsset and keeps the rest. Nothing here changes them afterwards, and no
 * check ties the four shares to any sum.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * The model of an investment product for a company
 * 
 */
public class CompanyVariableIncomeAsset extends CompanyAsset {

	private Double totalEquity;

	private Double europeAreaDistribution;

	private Double spainAreaDistribution;

	private Double usaAreaDistribution;

	private Double asiaAreaDistribution;

	private Double gainLost;

	private Integer position;

	private String positionType;

	public CompanyVariableIncomeAsset(String name, CompanyType type, Integer position,
	                                  String positionType, Double originalEquity, Double currentEquity,
	                                  Double totalEquity, Double gainLost,
	                                  Double europeAreaDistribution, Double spainAreaDistribution,
	                                  Double usaAreaDistribution, Double asiaAreaDistribution,
	                                  Double weight, String ric, String isin, String sector,
	                                  String zone, String currency, Boolean isTotal) {

		// Currency is the next-to-last argument here but the third in CompanyAsset, so this call
		// reorders it; since many neighbouring parameters share the Double or String type, a
		// swapped argument still compiles.
		super(name, type, currency, originalEquity, currentEquity, weight, ric, isin, sector,
		                zone, isTotal);

		this.totalEquity = totalEquity;
		this.europeAreaDistribution = europeAreaDistribution;
		this.spainAreaDistribution = spainAreaDistribution;
		this.usaAreaDistribution = usaAreaDistribution;
		this.asiaAreaDistribution = asiaAreaDistribution;
		this.gainLost = gainLost;

		this.position = position;
		this.positionType = positionType;
	}

	@CheckForNull
	public Double getTotalEquity() {
		return totalEquity;
	}

	@CheckForNull
	public Double getEuropeAreaDistribution() {

		return this.europeAreaDistribution;
	}

	@CheckForNull
	public Double getSpainAreaDistribution() {

		return this.spainAreaDistribution;
	}

	@CheckForNull
	public Double getUsaAreaDistribution() {

		return this.usaAreaDistribution;
	}

	@CheckForNull
	public Double getAsiaAreaDistribution() {

		return this.asiaAreaDistribution;
	}

	@CheckForNull
	public Double getGainLost() {

		return this.gainLost;
	}

	@CheckForNull
	public Integer getPosition() {

		return this.position;
	}

	@CheckForNull
	public String getPositionType() {

		return this.positionType;
	}
}
