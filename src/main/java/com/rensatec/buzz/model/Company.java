/*
 * Models a company holding as a Product with a valuation date, currency, equity and operation
 * permissions, plus optional CompanyDetails loaded separately. setDetails copies name, equity,
 * valuation date, currency and permissions from the details onto the company and clears the dirty
 * flag. setDetailsDirty marks the loaded details as stale, and isDetailsDirty reports it. Nested
 * types carry the permissions, the profitability figures and the detailed view; the view's asset
 * summary, assets list and activity can be set after construction.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Company extends Product {

    public static final String LOCATION = "/companies";

    /**
     * These summary fields start as given to the constructor. setDetails replaces them with the
     * details' values when it receives non-null details.
     */
    private Date valuationDate;
    private String currency;
    private Double equity;

    private CompanyDetails details;
    /**
     * False until setDetailsDirty is called, and reset to false by every setDetails call,
     * including one with null.
     */
    private boolean detailsDirty;

    private CompanyTransactionsCapabilities transactionCapabilites;

    public Company(String productId, String name, String alias) {
        // Minimal form for a known id, name and alias. It sets the type to UNKNOWN and every other
        // field to null by delegating to the full constructor.
        this(ProductType.UNKNOWN, null, null, null, productId, name, alias, null, null, null, null);
    }

    public Company(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, Date valuationDate, String currency, Double equity, CompanyTransactionsCapabilities transactionCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
        this.valuationDate = valuationDate;
        this.currency = currency;
        this.equity = equity;
        this.transactionCapabilites = transactionCapabilities;
    }

    /**
     * Variant without alias or valuation date. It passes null as the alias to Product and leaves
     * valuationDate null until setDetails supplies one.
     */
    public Company(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String currency, Double equity, CompanyTransactionsCapabilities transactionCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, null, false);
        this.currency = currency;
        this.equity = equity;
        this.transactionCapabilites = transactionCapabilities;
    }

    /**
     * Returns this class's LOCATION, so callers of Product.getLocation get "/companies" for any
     * Company.
     */
    @Override
    public String getLocation() {
        return LOCATION;
    }

    public @CheckForNull Date getValuationDate() {
        return valuationDate;
    }

    public @CheckForNull String getCurrency() {
        return currency;
    }

    public @CheckForNull Double getEquity() {
        return equity;
    }

    public @CheckForNull CompanyTransactionsCapabilities getTransactionCapabilites() {
        return transactionCapabilites;
    }

    public @CheckForNull CompanyDetails getDetails() {
        return details;
    }

    /**
     * Order matters here. The dirty flag is cleared and the details stored first, then the
     * inherited name and four own fields are overwritten from the details, nulls included. For
     * example, details with equity 2500.0 and a null currency replace the earlier equity with
     * 2500.0 and the currency with null. Passing null drops the details but keeps the current
     * summary fields.
     */
    public void setDetails(CompanyDetails details) {
        detailsDirty = false;
        this.details = details;

        if (details != null) {
            name = details.name;
            equity = details.equity;
            valuationDate = details.valuationDate;
            currency = details.currency;
            transactionCapabilites = details.transactionsCapabilities;
        }
    }

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Only sets the flag. The stored details are kept and still returned by getDetails until
     * setDetails replaces them.
     */
    public void setDetailsDirty() {
        this.detailsDirty = true;
    }

    /**
     * Passes the three permission flags straight to the base class and adds no state of its own.
     */
    public static class CompanyTransactionsCapabilities extends ProductTransactionsCapabilities {
        public CompanyTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }
    }

    /**
     * Fixed set of return figures, all boxed Doubles that may be null. The class neither computes
     * nor checks them, so their units and sign are whatever the caller supplied.
     */
    public static class CompanyProfitability {

        private Double currentMonth;
        private Double lastMonth;
        private Double ytd;
        private Double lastYear;
        private Double yearVolatility;
        private Double cumulativeCurrentYear;
        private Double cumulativeLastThreeYears;
        private Double cumulativeLastFiveYears;
        private Double fromTheStart;

        public CompanyProfitability(Double currentMonth, Double lastMonth, Double ytd, Double lastYear, Double yearVolatility, Double cumulativeCurrentYear, Double cumulativeLastThreeYears, Double cumulativeLastFiveYears, Double fromTheStart) {
            this.currentMonth = currentMonth;
            this.lastMonth = lastMonth;
            this.ytd = ytd;
            this.lastYear = lastYear;
            this.yearVolatility = yearVolatility;
            this.cumulativeCurrentYear = cumulativeCurrentYear;
            this.cumulativeLastThreeYears = cumulativeLastThreeYears;
            this.cumulativeLastFiveYears = cumulativeLastFiveYears;
            this.fromTheStart = fromTheStart;
        }

        public @CheckForNull Double getCurrentMonth() {
            return currentMonth;
        }

        public @CheckForNull Double getLastMonth() {
            return lastMonth;
        }

        public @CheckForNull Double getYtd() {
            return ytd;
        }

        public @CheckForNull Double getLastYear() {
            return lastYear;
        }

        public @CheckForNull Double getYearVolatility() {
            return yearVolatility;
        }

        public @CheckForNull Double getCumulativeCurrentYear() {
            return cumulativeCurrentYear;
        }

        public @CheckForNull Double getCumulativeLastThreeYears() {
            return cumulativeLastThreeYears;
        }

        public @CheckForNull Double getCumulativeLastFiveYears() {
            return cumulativeLastFiveYears;
        }

        public @CheckForNull Double getFromTheStart() {
            return fromTheStart;
        }
    }

    /**
     * Detailed view handed to setDetails. Its private name, valuationDate, currency, equity and
     * transactionsCapabilities have no getters. The enclosing Company reads them directly, which
     * Java allows for nested classes.
     */
    public static class CompanyDetails extends ProductDetails {

        private CompanyAssetSummary assetSummary;
        private CompanyAssetsList assetsList;
        private String name;
        private Date valuationDate;
        private String isin;
        private String cif;
        private String currency;
        private Double equity;
        /**
         * Boxed Integer, so a missing share count is null, not zero.
         */
        private Integer shares;
        private Double netAssetValue;
        private String manager;
        private String managerAddress;
        private String managerEmail;
        private CompanyProfitability profitability;
        private CompanyActivityList companyActivity;
        private ArrayList<ProductCommissions> commissions;
        private CompanyTransactionsCapabilities transactionsCapabilities;

        public CompanyDetails(String name, Date valuationDate, String isin, String cif, String currency, Double equity, Integer shares, Double netAssetValue, String manager, String managerAddress, String managerEmail, CompanyProfitability profitability, CompanyActivityList companyActivity, ArrayList<ProductCommissions> commissions, CompanyTransactionsCapabilities transactionsCapabilities) {
            // Commissions go both to the ProductDetails constructor and into this class's own
            // field. getCommissions returns the local field.
            super(commissions);
            this.name = name;
            this.valuationDate = valuationDate;
            this.isin = isin;
            this.cif = cif;
            this.currency = currency;
            this.equity = equity;
            this.shares = shares;
            this.netAssetValue = netAssetValue;
            this.manager = manager;
            this.managerAddress = managerAddress;
            this.managerEmail = managerEmail;
            this.profitability = profitability;
            this.companyActivity = companyActivity;
            this.commissions = commissions;
            this.transactionsCapabilities = transactionsCapabilities;
        }

        public @CheckForNull String getIsin() {
            return isin;
        }

        public @CheckForNull String getCif() {
            return cif;
        }

        public @CheckForNull Integer getShares() {
            return shares;
        }

        public @CheckForNull Double getNetAssetValue() {
            return netAssetValue;
        }

        public @CheckForNull String getManager() {
            return manager;
        }

        public @CheckForNull String getManagerAddress() {
            return managerAddress;
        }

        public @CheckForNull String getManagerEmail() {
            return managerEmail;
        }

        public @CheckForNull CompanyProfitability getProfitability() {
            return profitability;
        }

        /**
         * Overrides the base getter to return the list kept here, which is the same reference the
         * constructor received.
         */
        public @Override
        @CheckForNull
        ArrayList<ProductCommissions> getCommissions() {
            return this.commissions;
        }

        public @CheckForNull CompanyAssetSummary getAssetSummary() {
            return assetSummary;
        }

        /**
         * The asset summary and assets list start null because the constructor takes neither.
         * These setters, and the one for activity, attach them after construction.
         */
        public void setAssetSummary(CompanyAssetSummary assetSummary) {
            this.assetSummary = assetSummary;
        }

        public @CheckForNull
        CompanyActivityList getCompanyActivity() {
            return companyActivity;
        }

        public void setCompanyActivity(CompanyActivityList companyActivity) {
            this.companyActivity = companyActivity;
        }

        public @CheckForNull
        CompanyAssetsList getAssetsList() {
            return assetsList;
        }

        public void setAssetsList(CompanyAssetsList assetsList) {
            this.assetsList = assetsList;
        }
    }
}
