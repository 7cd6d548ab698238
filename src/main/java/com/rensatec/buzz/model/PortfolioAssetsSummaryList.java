/*
 * Holds an ordered set of asset summaries of one grouping type and rebuilds them from a
 * portfolio's investments. populateFromInvestments clears the target list and puts each asset into
 * a bucket chosen by the attribute the list's type selects: asset type, sector, area or translated
 * currency. It sorts the named buckets by name and appends an "others" bucket last for assets with
 * a blank attribute. Finally it writes percentages against the portfolio equity. Each summary
 * added through addPortfolioAssetsSummary is stamped with this list's type, and sorting goes
 * through a private wrapper that compares summaries by name.
 */
package com.rensatec.buzz.model;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class PortfolioAssetsSummaryList {
    private ArrayList<PortfolioAssetsSummary>                        portfolioAssetsSummaryList;
    /**
     * Fixed at construction; it decides which asset attribute populateFromInvestments groups by.
     */
    private PortfolioAssetsSummaryListType                           type;

    public PortfolioAssetsSummaryList(PortfolioAssetsSummaryListType listType) {
        super();
        type                             = listType;
        portfolioAssetsSummaryList       = new ArrayList<PortfolioAssetsSummary>();
    }

    public int getCount(){
        return portfolioAssetsSummaryList.size();
    }

    /**
     * Skips null summaries and null amounts, so an empty list yields 0.0 rather than null.
     */
    public Double getAmount() {
        double amount = 0d;

        int size = portfolioAssetsSummaryList.size();

        for (int i = 0; i < size; i++) {
            PortfolioAssetsSummary portfolioAssetsSummary = portfolioAssetsSummaryList.get(i);
            if (portfolioAssetsSummary != null) {
                Double a = portfolioAssetsSummary.getAmount();
                if (a != null) {
                    amount += a;
                }
            }
        }
        return amount;
    }

    public PortfolioAssetsSummaryListType getType() {
        return type;
    }

    public int getPortfolioAssetsSummaryCount(){
        return portfolioAssetsSummaryList.size();
    }

    @CheckForNull
    public PortfolioAssetsSummary getPortfolioAssetsSummaryAtPosition(int position){
        PortfolioAssetsSummary assetsSummary = null;

        // Positions at or past the end yield null instead of throwing.
        if(position < portfolioAssetsSummaryList.size()){
            assetsSummary = portfolioAssetsSummaryList.get(position);
        }

        return assetsSummary;
    }

    /**
     * Null summaries are dropped. An accepted summary has its list type overwritten with this
     * list's type, so it reports the type of the last list it was added to.
     */
    public void addPortfolioAssetsSummary(PortfolioAssetsSummary portfolioAssetsSummary){
        if(portfolioAssetsSummary != null){
            portfolioAssetsSummary.setListType(type);
            portfolioAssetsSummaryList.add(portfolioAssetsSummary);
        }
    }

    /**
     * PortfolioAssetsSummary does not override equals, so this matches only the same instance. It
     * returns the first matching index, or -1 when there is no match or the argument is null.
     */
    public int getPortfolioAssetsSummaryPosition(PortfolioAssetsSummary portfolioAssetsSummary){

        int                             i;
        int                             position = -1;
        int                             portfolioAssetSummaryCount;
        PortfolioAssetsSummary          assetsSummary;

        if(portfolioAssetsSummary != null){
            portfolioAssetSummaryCount = portfolioAssetsSummaryList.size();
            for(i = 0; i < portfolioAssetSummaryCount; i++){
                assetsSummary = portfolioAssetsSummaryList.get(i);
                if((assetsSummary != null) && (assetsSummary.equals(portfolioAssetsSummary))){
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    private void clear(){
        portfolioAssetsSummaryList.clear();
    }

    /**
     * Returns without touching anything when the portfolio or the target list is null. Otherwise
     * it rebuilds the target list in place from every asset of every investment.
     */
    public static void populateFromInvestments(Portfolio portfolio,
                                               PortfolioInvestmentList portfolioInvestmentList,
                                               PortfolioAssetsSummaryList portfolioAssetsSummaryList,
                                               Context context) {
        if((portfolio == null) || (portfolioAssetsSummaryList == null)){
            return;
        }

        // Clearing first makes repeated calls rebuild the list instead of appending duplicate
        // summaries.
        portfolioAssetsSummaryList.clear();

        PortfolioAssetsSummaryListType         category                  = portfolioAssetsSummaryList.type;
        Double                                 portfolioEquity           = portfolio.getEquity();
        // A null equity becomes 0, which later makes every percentage 0 instead of dividing by
        // zero.
        double                                 portfolioTotalAmount      = portfolioEquity != null ? portfolioEquity : 0d;

        // With a null list type, or a null or empty investment list, the target list is left empty
        // after the clear above.
        if ((category != null) && (portfolioInvestmentList != null)) {

            int                         investmentCount = portfolioInvestmentList.getCount();

            if (investmentCount > 0) {
                int                                 i;
                int                                 count;
                int                                 totalNoCategoryAsset;
                PortfolioInvestment                 investment;
                PortfolioAssetsSummary              assetsSummary;
                PortfolioAssetsSummary              noCategoryAssetsSummary;
                PortfolioAsset                      portfolioAsset;
                Vector<PortfolioAssetsSummary>      temporalList;
                ArrayList<String>                   categories;
                HashMap<String, PortfolioAssetsSummary> categorizedAssets;

                temporalList       = new Vector<PortfolioAssetsSummary>();
                categories         = new ArrayList<String>();
                categorizedAssets  = new HashMap<String, PortfolioAssetsSummary>();
                // Counts the assets sent to the others bucket; that bucket is appended only when
                // the count is positive.
                totalNoCategoryAsset = 0;

                // The others bucket takes its label from resources when a context is given, and an
                // empty name otherwise.
                noCategoryAssetsSummary = new PortfolioAssetsSummary(context != null ? context.getString(R.string.others) : "");

                /* Classify the assets in their correct category */
                for (i = 0; i < investmentCount; i++) {
                    investment = portfolioInvestmentList.elementAt(i);
                    if (investment != null) {
                        PortfolioAssetList portfolioAssetList = investment.getAssetList();
                        if (portfolioAssetList != null) {
                            count = portfolioAssetList.getCount();
                            for (int j = 0; j < count; j++) {
                                portfolioAsset = portfolioAssetList.elementAt(j);
                                if (portfolioAsset != null) {
                                    String theName = null;
                                    switch (category) {
                                        case INVESTMENT_TYPE:
                                            theName = portfolioAsset.getType();
                                            break;
                                        case SECTOR:
                                            theName = portfolioAsset.getSector();
                                            break;
                                        case AREA:
                                            theName = portfolioAsset.getArea();
                                            break;
                                        case CURRENCY:
                                            theName = Tools.translateServerCurrencyIntoClientCurrencyText(context, portfolioAsset.getCurrency());
                                            break;
                                    }
                                    // Names are trimmed, so " Tech " and "Tech" share one bucket.
                                    // A null or whitespace-only value sends the asset to the
                                    // others bucket. For CURRENCY the value comes from Tools using
                                    // the context.
                                    theName = theName != null ? theName.trim() : "";
                                    if (theName.length() > 0) {
                                        // categories keeps first-seen order while the map finds
                                        // the bucket. A name seen before reuses its summary, so
                                        // amounts accumulate across investments. Example: sector
                                        // assets "Energy" 100, "Energy" 50 and a blank one of 30
                                        // give one Energy summary of 150 and an others summary of
                                        // 30.
                                        if (categories.indexOf(theName) >= 0) {
                                            assetsSummary = categorizedAssets.get(theName);
                                        } else {
                                            categories.add(theName);
                                            assetsSummary = new PortfolioAssetsSummary(theName);
                                            categorizedAssets.put(theName, assetsSummary);
                                        }
                                    } else {
                                        totalNoCategoryAsset++;
                                        assetsSummary = noCategoryAssetsSummary;
                                    }

                                    if ((assetsSummary != null) && (portfolioAsset != null)) {
                                        assetsSummary.addPortfolioAsset(portfolioAsset);
                                    }
                                }
                            }
                        }
                    }
                }

                // Copies the named buckets into temporalList in first-seen order, then sorts them
                // by name; the others bucket is not part of this copy.
                count = categories.size();
                for (i = 0; i < count; i++) {
                    String s = categories.get(i);
                    assetsSummary = categorizedAssets.get(s);
                    if (assetsSummary != null) {
                        temporalList.add(assetsSummary);
                    }
                }

                //Ordenar categorias
                sortPortfolioAssetsSummaries(temporalList);
                count = temporalList.size();

                for (i = 0; i < count; i++) {
                    assetsSummary = temporalList.elementAt(i);

                    //agregar empezando por los que si tienen categoria
                    portfolioAssetsSummaryList.addPortfolioAssetsSummary(assetsSummary);
                }

                //agregar otros de últimos (si existen)
                if (totalNoCategoryAsset > 0) {
                    // The others bucket is added after the sorted buckets, so it comes last
                    // whatever its name.
                    portfolioAssetsSummaryList.addPortfolioAssetsSummary(noCategoryAssetsSummary);
                }

                /* Asignar los porcentajes */
                int totalPortfolioAssetsSummary = portfolioAssetsSummaryList.getPortfolioAssetsSummaryCount();
                // Each asset's percent is 100 × its amount / portfolio equity, or 0 when the
                // amount is null or the equity is zero. Example: an asset of 250 in a portfolio of
                // 1000 gets 25.0.
                for (i = 0; i < totalPortfolioAssetsSummary; i++) {
                    assetsSummary = portfolioAssetsSummaryList.getPortfolioAssetsSummaryAtPosition(i);
                    if (assetsSummary != null) {
                        count = assetsSummary.getPortfolioAssetCount();
                        for (int j = 0; j < count; j++) {
                            PortfolioAsset pa = assetsSummary.getPortfolioAssetAtPosition(j);
                            if (pa != null) {
                                double partialPercentage = 0d;
                                Double equity = pa.getAmount();
                                if (equity != null) {
                                    double partialEquity = equity;
                                    if (portfolioTotalAmount != 0) {
                                        partialPercentage = (100d * partialEquity) / portfolioTotalAmount;
                                    }
                                }
                                pa.setPercent(partialPercentage);
                            }
                        }

                        // For INVESTMENT_TYPE, the summary's accumulated amount is replaced by the
                        // equity and percentage of the investment whose type string equals the
                        // summary name. When none matches, for example for the others bucket, the
                        // summed amount is kept and the percent stays null.
                        if(category == PortfolioAssetsSummaryListType.INVESTMENT_TYPE) {
                            String theName = assetsSummary.getName();
                            investment = portfolioInvestmentList.getInvestmentFromInvestmentType(theName);
                            if (investment != null) {
                                assetsSummary.setAmount(investment.getEquity());
                                assetsSummary.setPercent(investment.getPercentage());
                            }
                        } else {
                            // For the other types the percent comes from the accumulated amount
                            // with the same formula. Example: an Energy total of 150 in an equity
                            // of 600 gives 25.0.
                            double partialPercentage = 0d;
                            Double equity = assetsSummary.getAmount();
                            if (equity != null) {
                                double partialEquity = equity;
                                if (portfolioTotalAmount != 0) {
                                    partialPercentage = (100d * partialEquity) / portfolioTotalAmount;
                                }
                            }
                            assetsSummary.setPercent(partialPercentage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps each summary, sorts the wrappers with Arrays.sort, which is stable for objects, and
     * then refills the same vector in sorted order. An empty vector is left empty.
     */
    private static void sortPortfolioAssetsSummaries(Vector<PortfolioAssetsSummary> portfolioAssetSummaries) {
        int size = portfolioAssetSummaries.size();
        OrderablePortfolioAssetsSummary orderableAssetSummaries[] = new OrderablePortfolioAssetsSummary[size];
        for (int i = 0; i < size; i++) {
            orderableAssetSummaries[i] = new OrderablePortfolioAssetsSummary(portfolioAssetSummaries.elementAt(i));
        }

        Arrays.sort(orderableAssetSummaries);
        portfolioAssetSummaries.clear();

        for (int i = 0; i < size; i++) {
            portfolioAssetSummaries.add(orderableAssetSummaries[i].getPortfolioAssetsSummary());
        }
    }

    /**
     * Lets summaries be sorted and compared by name only.
     */
    private static class OrderablePortfolioAssetsSummary implements Comparable<OrderablePortfolioAssetsSummary> {
        private PortfolioAssetsSummary summary;

        public OrderablePortfolioAssetsSummary(PortfolioAssetsSummary portfolioAssetsSummary) {
            summary = portfolioAssetsSummary;
        }

        public PortfolioAssetsSummary getPortfolioAssetsSummary() {
            return summary;
        }

        @Override
        public int compareTo(OrderablePortfolioAssetsSummary another) {
            int result = 0;

            PortfolioAssetsSummary summary1 = getPortfolioAssetsSummary();
            PortfolioAssetsSummary summary2 = another != null ? another.getPortfolioAssetsSummary() : null;

            String comperableName1 = summary1 != null ? summary1.getName() : null;
            String comperableName2 = summary2 != null ? summary2.getName() : null;

            if ((comperableName1 != null) && (comperableName2 != null)) {
                result = comperableName1.compareTo(comperableName2);
            } else if (comperableName1 != null) {
                result = 1;
            }

            return result;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            String name = summary == null ? null : summary.getName();
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            OrderablePortfolioAssetsSummary other = (OrderablePortfolioAssetsSummary) obj;
            if (summary == null) {
                if (other.summary != null) {
                    return false;
                }
            } else {
                String name1 = summary.getName();
                String name2 = other.summary != null ? other.summary.getName() : null;
                if (name1 == null) {
                    if (name2 != null) {
                        return false;
                    }
                } else if (!name1.equals(name2)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Selects which asset attribute populateFromInvestments groups by.
     */
    public static enum PortfolioAssetsSummaryListType {
        INVESTMENT_TYPE , SECTOR , AREA , CURRENCY
    }
}
