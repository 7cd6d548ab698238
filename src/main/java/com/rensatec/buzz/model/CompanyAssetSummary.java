/*
 * Builds a portfolio summary from five pairs of category totals and percentages, plus an overall
 * wealth total and percentage. The constructor turns each pair with a non-null total into a
 * CompanyAssetCategory whose asset list starts null, and keeps these in a list. getCategoryByType
 * then finds a category by its AssetType. Callers fill in category details later through the
 * category setters, reached via getCategories or getCategoryByType.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * The "cartera de estructura" product from a company
 */
public class CompanyAssetSummary {

	public static enum AssetType {
		FIXED_INCOME, VARIABLE_INCOME, ALTERNATIVE_INVESTMENT, CASH, OTHERS
	}

	private Double wealthAssetsTotal;

	private Double wealthAssetsPercentage;

	private ArrayList<CompanyAssetCategory> categories;

	public CompanyAssetSummary(Double fixedIncomeInvestmentsTotal,
	                            Double fixedIncomeInvestmentsPercentage,
	                            Double variableIncomeInvestmentsTotal,
	                            Double variableIncomeInvestmentsPercentage,
	                            Double alternativeInvestmentsTotal,
	                            Double alternativeInvestmentsPercentage,
	                            Double cashAssetsTotal,
	                            Double cashAssetsPercentage,
	                            Double remainderAssetsTotal,
	                            Double remainderAssetsPercentage, Double wealthAssetsTotal,
	                            Double wealthAssetsPercentage) {
		super();

		this.wealthAssetsTotal = wealthAssetsTotal;
		this.wealthAssetsPercentage = wealthAssetsPercentage;

		// Categories are appended in the fixed order fixed income, variable income, alternative
		// investment, cash, others, skipping any whose total is null; a null percentage is kept as
		// is. For example, if only the cash and remainder totals are given, the list holds two
		// entries, CASH then OTHERS.
		this.categories = new ArrayList<CompanyAssetCategory>();

		if (fixedIncomeInvestmentsTotal != null) {

			CompanyAssetCategory assetCategory = new CompanyAssetCategory(
			                fixedIncomeInvestmentsTotal, fixedIncomeInvestmentsPercentage,
			                AssetType.FIXED_INCOME, null);
			this.categories.add(assetCategory);
		}

		if (variableIncomeInvestmentsTotal != null) {

			CompanyAssetCategory assetCategory = new CompanyAssetCategory(
			                variableIncomeInvestmentsTotal,
			                variableIncomeInvestmentsPercentage, AssetType.VARIABLE_INCOME,
			                null);
			this.categories.add(assetCategory);
		}

		if (alternativeInvestmentsTotal != null) {

			CompanyAssetCategory assetCategory = new CompanyAssetCategory(
			                alternativeInvestmentsTotal, alternativeInvestmentsPercentage,
			                AssetType.ALTERNATIVE_INVESTMENT, null);
			this.categories.add(assetCategory);
		}

		if (cashAssetsTotal != null) {

			CompanyAssetCategory assetCategory = new CompanyAssetCategory(
			                cashAssetsTotal, cashAssetsPercentage, AssetType.CASH, null);
			this.categories.add(assetCategory);
		}

		if (remainderAssetsTotal != null) {

			CompanyAssetCategory assetCategory = new CompanyAssetCategory(
			                remainderAssetsTotal, remainderAssetsPercentage, AssetType.OTHERS,
			                null);
			this.categories.add(assetCategory);
		}
	}

	/**
	 * Scans the list and returns the first category of that type, or null when that type's total
	 * was null at construction; for example, FIXED_INCOME yields null if
	 * fixedIncomeInvestmentsTotal was null.
	 */
	@CheckForNull
	public CompanyAssetCategory getCategoryByType(AssetType assetType) {

		for (CompanyAssetCategory category : this.categories) {
			if (category.getType() == assetType) {
				return category;
			}
		}

		return null;
	}

	@CheckForNull
	public Double getWealthAssetsTotal() {
		return this.wealthAssetsTotal;
	}

	@CheckForNull
	public Double getWealthAssetsPercentage() {
		return this.wealthAssetsPercentage;
	}

	/**
	 * Returns the internal list itself, so changes made through it alter this summary.
	 */
	public ArrayList<CompanyAssetCategory> getCategories() {
		return categories;
	}
}
