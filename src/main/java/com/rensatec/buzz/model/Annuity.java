package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

/**
 * Class to represent a Annuity product.
 * <p>
 */
public class Annuity extends Product {
    /**
     * Annuity enum types
     */
    public enum AnnuityType {
        /**
         * Fallback for unrecognised codes and for a null type passed to AnnuityDetails.
         */
        UNKNOWN,
        ANNUITY, // "annuity"
        EQUITY, // "equity"
        INSURED_AND_GBP // "insuredAndGbp"
    }

    /**
     * Static location string
     */
    public static final String LOCATION = "/annuities";

    /**
     * A map of annuity type code to annuity type
     */
    private static HashMap<String, AnnuityType> TYPE_CODE_TO_ANNUITY_TYPE_MAP =
            new HashMap<String, AnnuityType>();

    static {
        // Keys are exact, case-sensitive codes, and the map is filled once at class load. A new
        // AnnuityType constant needs an entry here, or it can never be produced from a code.
        TYPE_CODE_TO_ANNUITY_TYPE_MAP.put("annuity", AnnuityType.ANNUITY);
        TYPE_CODE_TO_ANNUITY_TYPE_MAP.put("equity", AnnuityType.EQUITY);
        TYPE_CODE_TO_ANNUITY_TYPE_MAP.put("insuredAndGbp", AnnuityType.INSURED_AND_GBP);
    }

    /**
     * The annuity details
     */
    private AnnuityDetails details;

    /**
     * Boolean to know if product needs refresh for details
     */
    private boolean detailsDirty;

    /**
     * The growth of this annuity
     */
    private Double annuityGrowth; // Can be null
    /**
     * The premium invested
     */
    private Double premiumInvested; // Can be null
    /**
     * The last annuity
     */
    private Double lastAnnuity; // Can be null
    /**
     * The product currency
     */
    private String currency; // Can be null
    /**
     * The annuity transactions capabilities
     */
    private AnnuityTransactionsCapabilities capabilities;

    /**
     * Full initializer
     *
     * @param productType
     *        of the annuity
     * @param productFamilyCode
     *        of the annuity
     * @param subfamilyCode
     *        of the annuity
     * @param subfamilyTypeCode
     *        of the annuity
     * @param productId
     *        of the annuity
     * @param name
     *        of the annuity
     * @param alias
     *        of the annuity
     * @param annuityGrowth
     *        of the annuity
     * @param premiumInvested
     *        of the annuity
     * @param lastAnnuity
     *        of the annuity
     * @param currency
     *        of the annuity
     * @param capabilities
     *        of the annuity
     */
    public Annuity(ProductType productType, String productFamilyCode, String subfamilyCode,
            String subfamilyTypeCode, String productId, String name, String alias,
            Double annuityGrowth, Double premiumInvested, Double lastAnnuity, String currency,
            AnnuityTransactionsCapabilities capabilities) {
        // The last Product argument is always false for annuities.
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name,
                alias, false);
        this.annuityGrowth = annuityGrowth;
        this.premiumInvested = premiumInvested;
        this.lastAnnuity = lastAnnuity;
        this.currency = currency;
        this.capabilities = capabilities;
    }

    /**
     * Returns the static location of the Annuity
     *
     */
    @Override
    public String getLocation() {
        // The same constant for every instance.
        return LOCATION;
    }

    /**
     * Returns the growth of this annuity
     *
     */
    @CheckForNull
    public Double getAnnuityGrowth() {
        return annuityGrowth;
    }

    /**
     * Returns the premium invested
     *
     */
    @CheckForNull
    public Double getPremiumInvested() {
        return premiumInvested;
    }

    /**
     * Returns the last annuity
     *
     */
    @CheckForNull
    public Double getLastAnnuity() {
        return lastAnnuity;
    }

    /**
     * Returns the product currency
     *
     */
    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the annuity transactions capabilities
     *
     */
    @CheckForNull
    public AnnuityTransactionsCapabilities getTransferCapabilities() {
        // Returns the same capabilities field that setDetails may replace. Its name differs from
        // AnnuityDetails.getCapabilities.
        return capabilities;
    }

    /**
     * Returns the details entry for this annuity
     *
     */
    @CheckForNull
    public AnnuityDetails getDetails() {
        return details;
    }

    /**
     * Public getter to know if details are dirty
     *
     */
    public boolean isDetailsDirty() {
        // Starts false and goes back to false only through setDetails.
        return detailsDirty;
    }

    /**
     * Set details to dirty
     *
     */
    public void setDetailsDirty() {
        // One-way flag. Nothing but setDetails clears it.
        detailsDirty = true;
    }

    /**
     * Updates the details entry for this annuity
     *
     * @param details
     *        new value for the annuity details
     */
    public void setDetails(AnnuityDetails details) {
        // Cleared before the null check, so setDetails(null) also marks the annuity as up to date
        // while dropping its details.
        detailsDirty = false;
        this.details = details;
        // With null details the summary values keep their previous contents. With non-null details
        // every summary field is overwritten, even by nulls, so a details object lacking a value
        // wipes one that was already known. Reading the private fields of AnnuityDetails works
        // because that class is nested here.
        if (details != null) {
            // Refresh the basics
            this.name = details.name;
            this.alias = details.alias;
            this.annuityGrowth = details.annuityGrowth;
            this.premiumInvested = details.premiumInvested;
            this.lastAnnuity = details.lastAnnuity;
            this.currency = details.currency;
            // Replacing capabilities here means getTransferCapabilities reflects the details from
            // now on.
            this.capabilities = details.capabilities;
        }
    }

    /**
     * Returns an annuity type corresponding to the given type code
     * <ul>
     * <li> "annuity" = annuity
     * <li> "equity" = equity
     * <li> "insuredAndGbp" = insured and GBP
     * </ul>
     *
     * @param typeCode
     *        to get the annuity type from
     */
    public static AnnuityType annuityTypeForTypeCode(String typeCode) {
        AnnuityType result = null;
        // Null or unknown codes find no entry and fall back to UNKNOWN, so the result is never
        // null.
        result = TYPE_CODE_TO_ANNUITY_TYPE_MAP.get(typeCode);
        if (result == null) {
            result = AnnuityType.UNKNOWN;
        }
        return result;
    }

    /**
     * Annuity transactions capabilities
     */
    public static class AnnuityTransactionsCapabilities extends
            ProductTransactionsCapabilities {

        /**
         * Adds nothing to ProductTransactionsCapabilities. It exists as a separate annuity type.
         */
        public AnnuityTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate,
                boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }
    }

    /**
     * Class to represent an Annuity details
     * <p>
     * See: {@link ProductDetails}
     */
    public static class AnnuityDetails extends ProductDetails {
        /**
         * The annuity name
         */
        private String name;
        /**
         * The annuity associated alias
         */
        private String alias; // Can be null
        /**
         * The annuity number
         */
        private String number; // Can be null
        /**
         * The annuity type
         */
        private AnnuityType type;
        /**
         * The annuity type description
         */
        private String typeDescription; // Can be null
        /**
         * The annuity transactions capabilities
         */
        private AnnuityTransactionsCapabilities capabilities;
        /**
         * The product currency
         */
        private String currency; // Can be null
        /**
         * The growth of this annuity
         */
        private Double annuityGrowth; // Can be null
        /**
         * The premium invested
         */
        private Double premiumInvested; // Can be null
        /**
         * The last annuity
         */
        private Double lastAnnuity; // Can be null
        /**
         * The account associated to this annuity
         */
        private BankAccount.AssociatedBankAccount associatedAccount; // Can be null
        /**
         *  The account death benefit
         */
        private Double deathBenefit; // Can be null
        /**
         * The account address
         */
        private String address; // Can be null
        /**
         * The account opening date
         */
        private Date openingDate; // Can be null
        /**
         * The account block date
         */
        private Date blockDate; // Can be null
        /**
         * The account last certificate of life date
         */
        private Date lastCertificateOfLifeDate; // Can be null
        /**
         * The account next annuity date
         */
        private Date nextAnnuityDate; // Can be null
        /**
         * The account reception date
         */
        private Date receptionDate; // Can be null
        /**
         * The next chargeable amount
         */
        private Double nextChargeableAmount; // Can be null
        /**
         * The total received annuities
         */
        private Double totalReceivedAnnuities; // Can be null
        /**
         * The last renewal date
         */
        private Date lastRenewalDate; // Can be null
        /**
         * The current rate
         */
        private Double currentRate; // Can be null
        /**
         * The reversion beneficiary
         */
        private String reversionBeneficiary; // Can be null
        /**
         * The holders list
         */
        private ArrayList<Holder> holdersList; // Can be null

        /**
         * Full initializer
         *
         * @param alias
         *        of the annuity details
         * @param name
         *        of the annuity details
         * @param number
         *        of the annuity details
         * @param type
         *        of the annuity details
         * @param typeDescription
         *        of the annuity details
         * @param capabilities
         *        of the annuity details
         * @param currency
         *        of the annuity details
         * @param annuityGrowth
         *        of the annuity details
         * @param premiumInvested
         *        of the annuity details
         * @param lastAnnuity
         *        of the annuity details
         * @param associatedAccount
         *        of the annuity details
         * @param deathBenefit
         *        of the annuity details
         * @param address
         *        of the annuity details
         * @param openingDate
         *        of the annuity details
         * @param blockDate
         *        of the annuity details
         * @param lastCertificateOfLifeDate
         *        of the annuity details
         * @param nextAnnuityDate
         *        of the annuity details
         * @param receptionDate
         *        of the annuity details
         * @param nextChargeableAmount
         *        of the annuity details
         * @param totalReceivedAnnuities
         *        of the annuity details
         * @param lastRenewalDate
         *        of the annuity details
         * @param currentRate
         *        of the annuity details
         * @param reversionBeneficiary
         *        of the annuity details
         * @param holdersList
         *        of the annuity details
         * @param commissions
         *        of the annuity details
         */
        public AnnuityDetails(String name, String alias, String number, AnnuityType type,
                String typeDescription, AnnuityTransactionsCapabilities capabilities,
                String currency, Double annuityGrowth, Double premiumInvested,
                Double lastAnnuity, BankAccount.AssociatedBankAccount associatedAccount,
                Double deathBenefit, String address, Date openingDate, Date blockDate,
                Date lastCertificateOfLifeDate, Date nextAnnuityDate, Date receptionDate,
                Double nextChargeableAmount, Double totalReceivedAnnuities,
                Date lastRenewalDate, Double currentRate, String reversionBeneficiary,
                ArrayList<Holder> holdersList,
                ArrayList<ProductCommissions> commissions) {
            // Commissions go only to ProductDetails. This class keeps no reference of its own.
            super(commissions);
            this.name = name;
            this.alias = alias;
            this.number = number;
            // A null type is stored as UNKNOWN, so getType never returns null.
            this.type = type != null ? type : AnnuityType.UNKNOWN;
            this.typeDescription = typeDescription;
            this.capabilities = capabilities;
            this.currency = currency;
            this.annuityGrowth = annuityGrowth;
            this.premiumInvested = premiumInvested;
            this.lastAnnuity = lastAnnuity;
            this.associatedAccount = associatedAccount;
            this.deathBenefit = deathBenefit;
            this.address = address;
            this.openingDate = openingDate;
            this.blockDate = blockDate;
            this.lastCertificateOfLifeDate = lastCertificateOfLifeDate;
            this.nextAnnuityDate = nextAnnuityDate;
            this.receptionDate = receptionDate;
            this.nextChargeableAmount = nextChargeableAmount;
            this.totalReceivedAnnuities = totalReceivedAnnuities;
            this.lastRenewalDate = lastRenewalDate;
            this.currentRate = currentRate;
            this.reversionBeneficiary = reversionBeneficiary;
            // The list is kept by reference, so later changes by the caller show through
            // getHoldersList.
            this.holdersList = holdersList;
        }

        /**
         * Returns the annuity number
         *
         */
        @CheckForNull
        public String getNumber() {
            return number;
        }

        /**
         * Returns the annuity type
         *
         */
        public AnnuityType getType() {
            return type;
        }

        /**
         * Returns the annuity type description
         *
         */
        public String getTypeDescription() {
            return typeDescription;
        }

        /**
         * Returns the annuity transaction capabilities
         *
         */
        @CheckForNull
        public AnnuityTransactionsCapabilities getCapabilities() {
            return capabilities;
        }

        /**
         * Returns the annuity growth
         *
         */
        @CheckForNull
        public Double getAnnuityGrowth() {
            return annuityGrowth;
        }

        /**
         * Returns the premium invested
         *
         */
        @CheckForNull
        public Double getPremiumInvested() {
            return premiumInvested;
        }

        /**
         * Returns the last annuity
         *
         */
        @CheckForNull
        public Double getLastAnnuity() {
            return lastAnnuity;
        }

        /**
         * Returns the associated bank account
         *
         */
        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        /**
         * Returns the death benefit
         *
         */
        @CheckForNull
        public Double getDeathBenefit() {
            return deathBenefit;
        }

        /**
         * Returns the address
         *
         */
        @CheckForNull
        public String getAddress() {
            return address;
        }

        /**
         * Returns the opening date
         *
         */
        @CheckForNull
        public Date getOpeningDate() {
            return openingDate;
        }

        /**
         * Returns the block date
         *
         */
        @CheckForNull
        public Date getBlockDate() {
            return blockDate;
        }

        /**
         * Returns the last certificate of life date
         *
         */
        @CheckForNull
        public Date getLastCertificateOfLifeDate() {
            return lastCertificateOfLifeDate;
        }

        /**
         * Returns the next annuity date
         *
         */
        @CheckForNull
        public Date getNextAnnuityDate() {
            return nextAnnuityDate;
        }

        /**
         * Returns the reception date
         *
         */
        @CheckForNull
        public Date getReceptionDate() {
            return receptionDate;
        }

        /**
         * Returns the next chargeable amount
         *
         */
        @CheckForNull
        public Double getNextChargeableAmount() {
            return nextChargeableAmount;
        }

        /**
         * Returns the total received annuities
         *
         */
        @CheckForNull
        public Double getTotalReceivedAnnuities() {
            return totalReceivedAnnuities;
        }

        /**
         * Returns the last renewal date
         *
         */
        @CheckForNull
        public Date getLastRenewalDate() {
            return lastRenewalDate;
        }

        /**
         * Returns the current rate
         *
         */
        @CheckForNull
        public Double getCurrentRate() {
            return currentRate;
        }

        /**
         * Returns the reversion beneficiary
         *
         */
        @CheckForNull
        public String getReversionBeneficiary() {
            return reversionBeneficiary;
        }

        /**
         * Returns the holders list
         *
         */
        @CheckForNull
        public ArrayList<Holder> getHoldersList() {
            // Returns the stored list itself, not a copy, and it may be null.
            return holdersList;
        }
    }
}
