/*
 * Keeps CompanyAsset holdings in insertion order, backed by a Vector, together with a company type
 * string that is set separately. Assets are added one at a time, then read by position or copied
 * out as an ArrayList or an array.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class CompanyAssetsList {

	private String listCompanyType;

	private Vector<CompanyAsset> assetList = new Vector<CompanyAsset>();

	public int getCount() {
		return assetList.size();
	}

	@CheckForNull
	public CompanyAsset elementAt(int position) {
		CompanyAsset product = null;
		// Positions at or past the end give null rather than an exception; with two assets,
		// position 2 returns null.
		if (position < assetList.size())
			product = assetList.elementAt(position);

		return product;
	}

	public void addAsset(CompanyAsset asset) {
		if (asset != null) {
			assetList.addElement(asset);
		}
	}

	public void clearData() {
		assetList.removeAllElements();
	}

	@CheckForNull
	public CompanyAsset[] getAssets() {

		CompanyAsset[] companyAssets = null;

		ArrayList<CompanyAsset> list = this.getAssetList();

		if (list != null) {

			companyAssets = new CompanyAsset[list.size()];
			list.toArray(companyAssets);
		}

		return companyAssets;
	}

	/**
	 * Builds a new ArrayList on every call, so changing the returned list does not change this
	 * collection.
	 */
	public ArrayList<CompanyAsset> getAssetList() {

		ArrayList<CompanyAsset> list = new ArrayList<CompanyAsset>();

		for (CompanyAsset companyAsset : assetList) {

			list.add(companyAsset);
		}

		return list;
	}

	@CheckForNull
	public String getListCompanyType() {
		return this.listCompanyType;
	}

	public void setListCompanyType(String companyType) {
		this.listCompanyType = companyType;
	}
}
