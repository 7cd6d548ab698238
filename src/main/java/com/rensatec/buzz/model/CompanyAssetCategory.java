/*
 * Groups the holdings of one asset type with its total and percentage. The asset list maps each
 * header asset to the assets under it, and a separate list holds the headers. Both can be replaced
 * through setters, and the headers stay null until setAssetsHeaders is called.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;

public class CompanyAssetCategory {
	private List<CompanyAsset> assetsHeaders;

	private Double total;

	private Double percentage;

	private CompanyAssetSummary.AssetType type;

	/**
	 * Keys are CompanyAsset objects, which do not override equals or hashCode, so lookups match
	 * only the very same instance.
	 */
	private HashMap<CompanyAsset, List<CompanyAsset>> assetsList;

	public CompanyAssetCategory(Double total, Double percentage,
			CompanyAssetSummary.AssetType type,
			HashMap<CompanyAsset, List<CompanyAsset>> assetsList) {
		super();
		this.total = total;
		this.percentage = percentage;
		this.type = type;
		this.assetsList = assetsList;
	}

	@CheckForNull
	public Double getTotal() {
		return this.total;
	}

	@CheckForNull
	public Double getPercentage() {
		return this.percentage;
	}

	@CheckForNull
	public CompanyAssetSummary.AssetType getType() {
		return this.type;
	}

	public void setAssetsHeaders(List<CompanyAsset> assetsHeaders) {
		this.assetsHeaders = assetsHeaders;
	}

	public void setAssetsList(HashMap<CompanyAsset, List<CompanyAsset>> assetsList) {
		this.assetsList = assetsList;
	};

	public List<CompanyAsset> getAssetsHeaders() {
		return assetsHeaders;
	}

	@CheckForNull
	public HashMap<CompanyAsset, List<CompanyAsset>> getAssetsList() {
		return this.assetsList;
	}
}
