/*
 * Pairs a country name with its ISO country code, both set once in the constructor, with getters
 * that may return null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Country {
	
	private String countryName;
	private String isoCountryCode;
	
	public Country(String countryName, String isoCountryCode) {
		super();
		this.countryName = countryName;
		this.isoCountryCode = isoCountryCode;
	}

	@CheckForNull
	public String getCountryName() {
		return countryName;
	}
	@CheckForNull
	public String getIsoCountryCode() {
		return isoCountryCode;
	}
	

}
