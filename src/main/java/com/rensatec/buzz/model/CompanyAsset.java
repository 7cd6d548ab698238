/*
 * Base model for one holding in a company's portfolio: name, type, currency, original and current
 * equity, weight, ric, isin, sector, zone and a total flag. Subclasses for fixed income, variable
 * income, cash and alternative investments add their own fields through super calls. A static
 * table turns a type code string into a CompanyType.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;

import javax.annotation.CheckForNull;

/**
 * The model of an investment product for a company
 * 
 */
public class CompanyAsset {

	public static enum CompanyType {
		SEC, VAL, DIV, UNKOWN
	}

	/**
	 * Filled once in the static initializer with three codes; UNKOWN has no entry, so it is
	 * reached only as the fallback in companyTypeForCompanyType.
	 */
	private static HashMap<String, CompanyType> COMPANY_TYPE_TO_COMPANY_TYPE_MAP = new HashMap<String, CompanyType>();

	static {
		COMPANY_TYPE_TO_COMPANY_TYPE_MAP.put("SEC", CompanyType.SEC);
		COMPANY_TYPE_TO_COMPANY_TYPE_MAP.put("DIV", CompanyType.DIV);
		COMPANY_TYPE_TO_COMPANY_TYPE_MAP.put("VAL", CompanyType.VAL);
	}

	private String name;
	
	private CompanyType type;
	
	private String currency;

	private Double originalEquity;
	
	private Double currentEquity;

	private Double weight;

	private String ric;

	private String isin;

	private String sector;

	private String zone;
	
	private Boolean isTotal;

	public CompanyAsset(String name, CompanyType type, String currency,
	                    Double originalEquity, Double currentEquity, Double weight, String ric,
	                    String isin, String sector, String zone, Boolean isTotal) {
		super();
		this.name = name;
		this.type = type;
		this.currency = currency;
		this.originalEquity = originalEquity;
		this.currentEquity = currentEquity;
		this.weight = weight;
		this.ric = ric;
		this.isin = isin;
		this.sector = sector;
		this.zone = zone;
		this.isTotal = isTotal;
	}
	
	@CheckForNull
	public String getName() {
	  return this.name;
	}
	
	@CheckForNull
	public String getCurrency() {
	  return this.currency;
	}
	
	@CheckForNull
	public String getRic() {
	  return this.ric;
	}
	
	@CheckForNull
	public String getIsin() {
	  return this.isin;
	}

	@CheckForNull
	public String getSector() {
	  return this.sector;
	}
	
	@CheckForNull
	public String getZone() {
	  return this.zone;
	}
	
	@CheckForNull
	public CompanyType getType() {
	  return this.type;
	}
	
	@CheckForNull
	public Double getOriginalEquity() {
	  return this.originalEquity;
	}
	
	@CheckForNull
	public Double getCurrentEquity() {
	  return this.currentEquity;
	}
	
	@CheckForNull
	public Double getWeight() {
	  return this.weight;
	}
	
	/**
	 * Returns the boxed flag from the constructor; unboxing it to boolean throws a
	 * NullPointerException if null was passed.
	 */
	public Boolean isTotal() {
	  return this.isTotal;
	}

	/**
	 * Currency is the only field of this class that can be changed after construction.
	 */
	public void setCurrency(String currency) {
	  this.currency = currency;
	}

	/**
	 * Looks the code up in the table and falls back to UNKOWN. For example, "DIV" gives DIV, while
	 * "div" or null give UNKOWN because the lookup is case-sensitive and the map holds no null
	 * key.
	 */
	public static CompanyType companyTypeForCompanyType(String documentType) {

		CompanyType result = COMPANY_TYPE_TO_COMPANY_TYPE_MAP.get(documentType);
		if (result == null) {
			result = CompanyType.UNKOWN;
		}

		return result;
	}
}
