/*
 * Groups portfolio assets under one category name and keeps a running total of their amounts. It
 * also holds a percentage and a list type, which callers set afterwards. Adding an asset appends
 * it to the internal asset list and adds its non-null amount to the total. The total therefore
 * stays null until an asset that carries an amount arrives.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.model.PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType;

import javax.annotation.CheckForNull;

public class PortfolioAssetsSummary {
    private String                                                  name;
    private Double                                                  amount;
    private Double                                                  percent;
    private PortfolioAssetsSummaryListType                          listType;
    private PortfolioAssetList                                      assets;

    public PortfolioAssetsSummary(String fullName) {
        super();
        name   = fullName;
        // The amount starts as null rather than zero, so a summary with no priced assets can be
        // told apart from one whose assets sum to zero.
        amount = null;
        assets = new PortfolioAssetList();
    }

    @CheckForNull
    public String getName() {
        return name;
    }

    public PortfolioAssetsSummaryListType getListType() {
        return listType;
    }

    @CheckForNull
    public void setListType(PortfolioAssetsSummaryListType listType) {
        this.listType = listType;
    }

    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double equity) {
        this.amount = equity;
    }

    @CheckForNull
    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percentage) {
        this.percent = percentage;
    }

    public int getPortfolioAssetCount() {
        return assets.getCount();
    }

    @CheckForNull
    public PortfolioAsset getPortfolioAssetAtPosition(int position) {
        return assets.elementAt(position);
    }

    /**
     * Null assets are ignored. An asset with a null amount is still stored but leaves the total
     * unchanged. Example: adding amounts 100.0, null and 50.5 gives a total of 150.5 and an asset
     * count of three.
     */
    public void addPortfolioAsset(PortfolioAsset portfolioAsset) {
        if (portfolioAsset != null) {

            assets.addAsset(portfolioAsset);

            Double portfolioAssetAmount = portfolioAsset.getAmount();
            if (portfolioAssetAmount != null) {
                if (amount == null) {
                    amount = 0d;
                }
                amount += portfolioAssetAmount;
            }
        }
    }

    /**
     * Returns -1 for a null argument; otherwise the asset list's own lookup decides the position.
     */
    public int getPortfolioAssetPosition(PortfolioAsset portfolioAsset) {
        int result = -1;
        if (portfolioAsset != null) {
            result = assets.getAssetPosition(portfolioAsset);
        }
        return result;
    }
}
