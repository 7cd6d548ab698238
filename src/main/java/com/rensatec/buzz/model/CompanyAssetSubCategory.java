/*
 * Holds a subgroup of assets, identified by a type string, with its total, its percentage and the
 * CompanyAssetsList of its holdings. Total and percentage can be changed after construction.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class CompanyAssetSubCategory {
	private Double total;

	private Double percentage;

	private String type;

	private CompanyAssetsList assetsList;

	public CompanyAssetSubCategory(Double total, Double percentage, String type,
	                               CompanyAssetsList assetsList) {
		super();
		this.total = total;
		this.percentage = percentage;
		this.type = type;
		this.assetsList = assetsList;
	}

	@CheckForNull
	public Double getTotal() {
		return this.total;
	};

	@CheckForNull
	public Double getPercentage() {
		return this.percentage;
	};

	@CheckForNull
	public String getType() {
		return this.type;
	};

	@CheckForNull
	public CompanyAssetsList getAssetsList() {
		return this.assetsList;
	};

	/**
	 * Replaces the total only; the percentage is set separately through setPercentage and is not
	 * derived here.
	 */
	public void setTotal(Double total) {
		this.total = total;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	};
}
