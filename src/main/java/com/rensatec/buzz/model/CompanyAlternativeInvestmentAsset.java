/*
 * Extends CompanyAsset with the fields of an alternative investment holding: an integer position,
 * a position type, a gainLost value and a weight within the alternative investment group. The
 * constructor passes the shared fields to CompanyAsset and keeps the four extra ones. Only the
 * inherited currency setter can change anything afterwards.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * The model of an investment product for a company
 * 
 */
public class CompanyAlternativeInvestmentAsset extends CompanyAsset {
  
  private Integer position;
  
  private String positionType;
  
  private Double gainLost;

  private Double alternativeInvestmentWeight;
  
	public CompanyAlternativeInvestmentAsset(String name, CompanyType type, String currency,
	                                         Integer position, String positionType,
	                                         Double originalEquity, Double currentEquity,
	                                         Double gainLost, Double alternativeInvestmentWeight,
	                                         Double weight, String ric, String isin, String sector,
	                                         String zone, Boolean isTotal) {
	  
		// The arguments arrive in a different order from the CompanyAsset constructor, so this
		// call reorders them; keep both in step when adding a field.
		super(name, type, currency, originalEquity, currentEquity, weight, ric, isin, sector, zone, isTotal);
		
		this.position = position;
		this.positionType = positionType;
		
		this.gainLost = gainLost;
		this.alternativeInvestmentWeight = alternativeInvestmentWeight;
	}
	
	@CheckForNull
	public Integer getPosition() {
	  return this.position;
	}
	
	@CheckForNull
	public String getPositionType() {
	  return this.positionType;
	}

  @CheckForNull
	public Double getGainLost() {
	  return this.gainLost;
	}
	
	@CheckForNull
	public Double getAlternativeInvestmentWeight() {
	  return this.alternativeInvestmentWeight;
	}
}
