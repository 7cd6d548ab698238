/*
 * Keeps a portfolio's investments in insertion order, together with a cache of asset summary lists
 * keyed by grouping type. populateSummaries builds fresh INVESTMENT_TYPE, SECTOR, AREA and
 * CURRENCY lists from the current investments and replaces the cached ones. getSummaryList returns
 * null before that call has run and after clearData. Investments therefore have to be added before
 * populateSummaries is called.
 */
package com.rensatec.buzz.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public class PortfolioInvestmentList {
    private ArrayList<PortfolioInvestment> investmentList;
    /**
     * Filled only by populateSummaries and emptied by clearData.
     */
    private HashMap<PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType, PortfolioAssetsSummaryList> summaryList;

    public PortfolioInvestmentList() {
        investmentList   = new ArrayList<PortfolioInvestment>();
        summaryList = new HashMap<PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType, PortfolioAssetsSummaryList>();
    }

    public int getCount(){
        return investmentList.size();
    }

    @CheckForNull
    public PortfolioInvestment elementAt(int position){
        PortfolioInvestment investment = null;

        if(position < investmentList.size()){
            investment = investmentList.get(position);
        }

        return investment;
    }

    @CheckForNull
    public PortfolioInvestment getInvestmentFromInvestmentType(String investmentType) {
        PortfolioInvestment investment = null;

        if(investmentType != null){
            int count = investmentList.size();
            for(int i = 0; (i < count) && (investment == null); i++){
                PortfolioInvestment candidate = investmentList.get(i);
                if((candidate != null) && (investmentType.equals(candidate.getType()))){
                    investment = candidate;
                }
            }
        }

        return investment;
    }

    /**
     * Null investments are ignored.
     */
    public void addInvestment(PortfolioInvestment investment){
        if(investment != null){
            investmentList.add(investment);
        }
    }

    @CheckForNull
    public PortfolioAssetsSummaryList getSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType type) {
        return summaryList.get(type);
    }

    public void clearData(){
        investmentList.clear();
        summaryList.clear();
    }

    /**
     * Each list is built completely before it is stored, replacing any earlier list of the same
     * type. The portfolio's equity drives every percentage. A null portfolio still stores four
     * empty lists.
     */
    public void populateSummaries(Portfolio portfolio, Context context) {
        PortfolioAssetsSummaryList investmentTypeSummaryList = new PortfolioAssetsSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.INVESTMENT_TYPE);
        PortfolioAssetsSummaryList sectorSummaryList = new PortfolioAssetsSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.SECTOR);
        PortfolioAssetsSummaryList areaSummaryList = new PortfolioAssetsSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.AREA);
        PortfolioAssetsSummaryList currencySummaryList = new PortfolioAssetsSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.CURRENCY);

        PortfolioAssetsSummaryList.populateFromInvestments(portfolio, this, investmentTypeSummaryList, context);
        PortfolioAssetsSummaryList.populateFromInvestments(portfolio, this, sectorSummaryList, context);
        PortfolioAssetsSummaryList.populateFromInvestments(portfolio, this, areaSummaryList, context);
        PortfolioAssetsSummaryList.populateFromInvestments(portfolio, this, currencySummaryList, context);

        summaryList.put(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.INVESTMENT_TYPE, investmentTypeSummaryList);
        summaryList.put(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.SECTOR, sectorSummaryList);
        summaryList.put(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.AREA, areaSummaryList);
        summaryList.put(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.CURRENCY, currencySummaryList);
    }
}
