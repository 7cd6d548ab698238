/*
 * Models one product of the Gbp kind within a product list. It holds a summary (savings, death
 * benefit, currency, renewal dates, capabilities) and an optional, richer GbpDetails record. The
 * summary comes from the constructor; a later setDetails call attaches the details and overwrites
 * the summary, inherited name and alias included, with the values the details carry. A dirty flag
 * lets callers mark the attached details as stale through setDetailsDirty and learn through
 * isDetailsDirty that they should be replaced. Only setDetails clears it.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Gbp extends Product {

    /**
     * Path fragment that getLocation returns for every instance of this class.
     */
    public static final String LOCATION = "/gbps";

    private GbpDetails details;
    /**
     * False at construction and after each setDetails call. It becomes true only after
     * setDetailsDirty, until the next setDetails.
     */
    private boolean detailsDirty;
    private Double accumulatedSavings;
    private Double deathBenefit;
    private String currency;
    private Date nextRenewalDate;
    private Date lastRenewalDate;
    private GbpTransactionsCapabilities capabilities;

    public Gbp(ProductType productType, String productFamilyCode, String subfamilyCode,
               String subfamilyTypeCode, String productId, String name, String alias,
               Double accumulatedSavings, Double deathBenefit, String currency,
               Date nextRenewalDate, Date lastRenewalDate,
               GbpTransactionsCapabilities capabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name,
                alias, false);
        this.accumulatedSavings = accumulatedSavings;
        this.deathBenefit = deathBenefit;
        this.currency = currency;
        this.nextRenewalDate = nextRenewalDate;
        this.lastRenewalDate = lastRenewalDate;
        this.capabilities = capabilities;
    }

    @Override
    public String getLocation() {
        return LOCATION;
    }

    @CheckForNull
    public Double getAccumulatedSavings() {
        return accumulatedSavings;
    }

    @CheckForNull
    public Double getDeathBenefit() {
        return deathBenefit;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Date getNextRenewalDate() {
        return nextRenewalDate;
    }

    @CheckForNull
    public Date getLastRenewalDate() {
        return lastRenewalDate;
    }

    /**
     * Returns the capabilities field, which setDetails replaces with the details' own capabilities
     * when non-null details are attached.
     */
    @CheckForNull
    public GbpTransactionsCapabilities getTransferCapabilities() {
        return capabilities;
    }

    @CheckForNull
    public GbpDetails getDetails() {
        return details;
    }

    /**
     * Clears the dirty flag first, then stores the details. With non-null details, every summary
     * field, inherited name and alias included, is overwritten, even with nulls the details may
     * hold. With null, the details are dropped but the old summary values stay. Example: a Gbp
     * built with currency EUR, given details whose currency is null, reports null from getCurrency
     * afterwards.
     */
    public void setDetails(GbpDetails details) {
        detailsDirty = false;
        this.details = details;
        if (details != null) {
            // Reading the private fields of GbpDetails works because that class is nested here;
            // those fields have no getters of their own.
            this.name = details.name;
            this.alias = details.alias;
            this.accumulatedSavings = details.accumulatedSavings;
            this.deathBenefit = details.deathBenefit;
            this.currency = details.currency;
            this.nextRenewalDate = details.nextRenewalDate;
            this.lastRenewalDate = details.lastRenewalDate;
            this.capabilities = details.capabilities;
        }
    }

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    public void setDetailsDirty() {
        this.detailsDirty = true;
    }

    /**
     * Adds nothing to the base capabilities type; it only gives Gbp its own type for the three
     * permission flags.
     */
    public static class GbpTransactionsCapabilities extends ProductTransactionsCapabilities {

        public GbpTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }

    }

    /**
     * Full record for one Gbp. Name, alias, capabilities, currency, savings, death benefit and
     * both renewal dates are read only by Gbp.setDetails, which copies them onto the product. The
     * remaining fields are exposed through the getters below, and commissions go to the base
     * class.
     */
    public static class GbpDetails extends ProductDetails {

        private String name;
        private String alias;
        private String number;
        private GbpTransactionsCapabilities capabilities;
        private String currency;
        private Double accumulatedSavings;
        private Double deathBenefit;
        private Date nextRenewalDate;
        private Date lastRenewalDate;
        private BankAccount.AssociatedBankAccount associatedAccount;
        private String address;
        private Date openingDate;
        private Double premiumInvested;
        private ArrayList<Holder> holdersList;

        public GbpDetails(String name, String alias, String number, GbpTransactionsCapabilities capabilities, String currency,
                          Double accumulatedSavings, Double deathBenefit, Date nextRenewalDate, Date lastRenewalDate,
                          BankAccount.AssociatedBankAccount associatedAccount, String address, Date openingDate, Double premiumInvested,
                          ArrayList<Holder> holdersList, ArrayList<ProductCommissions> commissions) {
            super(commissions);
            this.name = name;
            this.alias = alias;
            this.number = number;
            this.capabilities = capabilities;
            this.currency = currency;
            this.accumulatedSavings = accumulatedSavings;
            this.deathBenefit = deathBenefit;
            this.nextRenewalDate = nextRenewalDate;
            this.lastRenewalDate = lastRenewalDate;
            this.associatedAccount = associatedAccount;
            this.address = address;
            this.openingDate = openingDate;
            this.premiumInvested = premiumInvested;
            this.holdersList = holdersList;
        }

        @CheckForNull
        public String getNumber() {
            return number;
        }

        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        @CheckForNull
        public String getAddress() {
            return address;
        }

        @CheckForNull
        public Date getOpeningDate() {
            return openingDate;
        }

        @CheckForNull
        public Double getPremiumInvested() {
            return premiumInvested;
        }

        @CheckForNull
        public ArrayList<Holder> getHoldersList() {
            return holdersList;
        }

    }

}
