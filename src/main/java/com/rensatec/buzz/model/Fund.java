/*
 * Represents an investment fund as a Product subtype carrying a number, currency, balance and
 * transaction capabilities, plus details and movements that are filled in later. setDetails copies
 * the summary fields of a FundDetails over the fund's own fields, so once details arrive the
 * fund's name, alias, number, currency, balance and capabilities follow them. Movements come from
 * a RetrieveFundMovementsJsonOperation: setMovements replaces the list, appendMovements adds to
 * it, and both remember the operation used last. The nested FundDetails and
 * FundTransactionsCapabilities types hold the detail data and the fund-specific permission flags.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Fund extends Product {

    /**
     * Fixed path that getLocation returns for every fund.
     */
    public static final String LOCATION = "/funds";

    private String formattedNumber;
    private String currency;
    private Double currentBalance;
    /**
     * Set at construction, then replaced by the value from details whenever setDetails receives
     * non-null details.
     */
    private FundTransactionsCapabilities transferCapabilities;
    private FundDetails details;
    /**
     * Stays true from setDetailsDirty until the next setDetails call; nothing in Fund reads it,
     * and it is exposed through isDetailsDirty.
     */
    private boolean detailsDirty;

    /**
     * Null until setMovements or appendMovements receives a non-null operation.
     */
    private FundMovementList movements;

    /**
     * Full constructor: the number argument is stored as the formatted number, and the final false
     * passed to Product is the same for every fund.
     */
    public Fund(final ProductType productType, String productFamilyCode, String productsubFamilyCode,
                 String productSubFamilyTypeCode,
                final String productId, final String name, final String alias,
                final String number, final String currency, final Double currentBalance, final FundTransactionsCapabilities transferCapabilities) {

        super(productType, productFamilyCode, productsubFamilyCode, productSubFamilyTypeCode, productId, name, alias, false);
        this.formattedNumber = number;
        this.currency = currency;
        this.currentBalance = currentBalance;
        this.transferCapabilities = transferCapabilities;

    }

    /**
     * Constructor without alias or number: the alias goes to Product as null, and formattedNumber
     * stays null until setDetails supplies one.
     */
    public Fund(final ProductType productType, String productFamilyCode, String productsubFamilyCode,
                 String productSubFamilyTypeCode,
                final String productId, final String name, final String currency, final Double currentBalance,
                final FundTransactionsCapabilities transferCapabilities) {

        super(productType, productFamilyCode, productsubFamilyCode, productSubFamilyTypeCode,  productId, name, null, false);
        this.currency = currency;
        this.currentBalance = currentBalance;
        this.transferCapabilities = transferCapabilities;

    }

    /**
     * Overrides Product to give the fixed fund path.
     */
    @Override
    public String getLocation() {
        return LOCATION;
    }

    @CheckForNull
    public String getFormattedNumber() {
        return formattedNumber;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getCurrentBalance() {
        return currentBalance;
    }

    @CheckForNull
    public FundTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    /**
     * Null until setDetails gets non-null details, and null again after setDetails(null).
     */
    @CheckForNull
    public FundDetails getDetails() {
        return this.details;
    }

    public boolean isDetailsDirty() {
        return this.detailsDirty;
    }

    /**
     * Only sets the flag; the stored details and summary fields stay readable until they are
     * replaced.
     */
    public void setDetailsDirty() {
        this.detailsDirty = true;
    }

    /**
     * Clears the dirty flag even when details is null; in that case the earlier summary fields
     * stay as they were, but getDetails returns null.
     */
    public void setDetails(final FundDetails details) {
        this.detailsDirty = false;
        this.details = details;
        if (details != null) {
        	// Reads the private FundDetails fields directly, which Java allows because FundDetails
        	// is nested in Fund. Every field is overwritten unconditionally, so a null in details
        	// replaces an existing value: a details object with a null currency leaves the fund's
        	// currency null.
        	this.alias = details.alias;
        	this.name = details.name;
            this.formattedNumber = details.formattedNumber;
            this.currency = details.currency;
            this.currentBalance = details.currentBalance;
            this.transferCapabilities = details.transferCapabilities;
        }
    }

    @CheckForNull
    public FundMovementList getMovements() {
        return this.movements;
    }

    /**
     * Adds the operation's movements after the existing ones, creating the list on first use, then
     * stores this operation in place of the earlier one; a null operation changes nothing.
     */
    public void appendMovements(RetrieveFundMovementsJsonOperation operation) {
        if (operation != null) {
            if (this.movements == null) {
                this.movements = new FundMovementList();
            }
            // If getMovementList returns null nothing is added, because
            // FundMovementList.appendMovements ignores null.
            this.movements.appendMovements(operation.getMovementList());
            // Only the latest operation is kept, so the list refers to the operation behind its
            // most recent addition.
            this.movements.setRelatedOperation(operation);
        }
    }

    /**
     * Unlike appendMovements, this starts from an empty list, so earlier movements are dropped,
     * and a null operation clears the movements completely.
     */
    public void setMovements(RetrieveFundMovementsJsonOperation operation) {
        if (operation != null) {
            this.movements = new FundMovementList();
            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);
        } else {
            this.movements = null;
        }
    }

    /**
     * Detail data for a fund. Its alias, name, formattedNumber, currency, currentBalance and
     * transferCapabilities have no getters of their own and are read directly by Fund.setDetails;
     * the other fields are exposed through the getters below.
     */
    public static class FundDetails extends ProductDetails {

    	protected String alias;
    	private String formattedNumber;
        private String name;
        private String description;
        private BankAccount.AssociatedBankAccount associatedAccount;
        private ArrayList<Holder> holders;
        private String categoryCode;
        private String categoryDescription;
        private boolean isNational;
        private String isin;
        private String marketRIC;
        private String marketName;
        private String environment;
        private Double shares;
        private String currency;
        private Double currentBalance;
        private Double liquidValue;

        private Date liquidValueDate;
        private boolean isGuaranteed;
        private Date openingDate;
        private Double totalInvestmentValue;
        private String contributionFee;
        private String reimbursementFee;
        private String managingFee;
        private String depositFee;
        private Double currentYearProfitability;
        private Double lastYearProfitability;
        private Double limitPerOperation;
        private Double dailyOperationLimit;
        private Double minimumContribution;
        private FundTransactionsCapabilities transferCapabilities;

        /**
         * Stores the number argument as formattedNumber and passes commissions up to
         * ProductDetails; every other value is stored as given, without copying the holders list
         * or the Date objects.
         */
        public FundDetails(final String alias, final String number,
                           final String name, final String description,
                           final BankAccount.AssociatedBankAccount associatedAccount,
                           final ArrayList<Holder> holders,
                           final String categoryCode,
                           final String categoryDescription,
                           final boolean isNational, final String isin,
                           final String marketRIC, final String marketName,
                           final String environment, final Double shares, final String currency,
                           final Double currentBalance, final Double liquidValue, final Date liquidValueDate,
                           boolean isGuaranteed, final Date openingDate,
                           Double totalInvestmentValue, final String contributionFee, final String reimbursementFee,
                           final String managingFee, final String depositFee, final Double currentYearProfitability, final Double lastYearProfitability,
                           final Double limitPerOperation , final Double dailyOperationLimit,
                           final Double minimumContribution,
                           final FundTransactionsCapabilities transferCapabilities,
                           final ArrayList<ProductCommissions> commissions) {

            super(commissions);

            this.alias = alias;
            this.formattedNumber = number;
            this.name = name;
            this.description = description;
            this.associatedAccount = associatedAccount;
            this.holders = holders;
            this.categoryCode = categoryCode;
            this.categoryDescription = categoryDescription;
            this.isNational = isNational;
            this.isin = isin;
            this.marketRIC = marketRIC;
            this.marketName = marketName;
            this.environment = environment;
            this.shares = shares;
            this.currency = currency;
            this.currentBalance = currentBalance;
            this.liquidValue = liquidValue;
            this.liquidValueDate = liquidValueDate;
            this.isGuaranteed = isGuaranteed;
            this.openingDate = openingDate;
            this.totalInvestmentValue = totalInvestmentValue;
            this.contributionFee = contributionFee;
            this.reimbursementFee = reimbursementFee;
            this.managingFee = managingFee;
            this.depositFee = depositFee;
            this.currentYearProfitability = currentYearProfitability;
            this.lastYearProfitability = lastYearProfitability;
            this.limitPerOperation = limitPerOperation;
            this.dailyOperationLimit = dailyOperationLimit;
            this.minimumContribution = minimumContribution;
            this.transferCapabilities = transferCapabilities;

        }

        @CheckForNull
        public String getDescription() {
            return this.description;
        }



        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return this.associatedAccount;
        }

        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return this.holders;
        }

        @CheckForNull
        public String getCategoryCode() {
            return this.categoryCode;
        }

        @CheckForNull
        public String getCategoryDescription() {
            return this.categoryDescription;
        }

        public boolean isNational() {
            return this.isNational;
        }

        @CheckForNull
        public String getISIN() {
            return this.isin;
        }

        @CheckForNull
        public String getMarketRIC() {
            return this.marketRIC;
        }

        @CheckForNull
        public String getMarketName() {
            return this.marketName;
        }

        @CheckForNull
        public String getEnvironment() {
            return this.environment;
        }

        @CheckForNull
        public Double getShares() {
            return this.shares;
        }

        @CheckForNull
        public Double getLiquidValue() {
            return this.liquidValue;
        }

        @CheckForNull
        public Date getOpeningDate() {
            return this.openingDate;
        }

        @CheckForNull
        public Date getLiquidValueDate() {
            return this.liquidValueDate;
        }

        public boolean isGuaranteed() {
            return this.isGuaranteed;
        }

        @CheckForNull
        public Double getTotalInvestmentValue() {
            return this.totalInvestmentValue;
        }

        @CheckForNull
        public String getContributionFee() {
            return this.contributionFee;
        }

        @CheckForNull
        public String getReimbursementFee() {
            return this.reimbursementFee;
        }

        @CheckForNull
        public String getManagingFee() {
            return this.managingFee;
        }

        @CheckForNull
        public String getDepositFee() {
            return this.depositFee;
        }

        @CheckForNull
        public Double getCurrentYearProfitability() {
            return this.currentYearProfitability;
        }

        @CheckForNull
        public Double getLastYearProfitability() {
            return this.lastYearProfitability;
        }

        @CheckForNull
        public Double getLimitPerOperation() {
            return this.limitPerOperation;
        }

        @CheckForNull
        public Double getDailyOperationLimit() {
            return this.dailyOperationLimit;
        }

        @CheckForNull
        public Double getMinimumContribution() {
            return this.minimumContribution;
        }

    }

    /**
     * Adds four fund-specific flags to the consult, operate and detail-consult flags passed to
     * ProductTransactionsCapabilities; all seven are fixed at construction.
     */
    public static class FundTransactionsCapabilities extends
            ProductTransactionsCapabilities {

        private boolean canReceiveContribution;

        private boolean canDoFundInternalTransfer;

        private boolean canReceiveFundInternalTransfer;

        private boolean canReceiveFundReimbursement;

        /**
         * The three base flags come first, then the four fund flags in field order. All are
         * boolean, so swapped arguments still compile.
         */
        public FundTransactionsCapabilities(final boolean allowsConsult,
                                            final boolean allowsOperate,
                                            final boolean allowsDetailConsult,
                                            final boolean canReceiveContribution,
                                            final boolean canDoFundInternalTransfer,
                                            final boolean canReceiveFundInternalTransfer,
                                            final boolean canReceiveFundReimbursement) {

            super(allowsConsult, allowsOperate, allowsDetailConsult);

            this.canReceiveContribution = canReceiveContribution;
            this.canDoFundInternalTransfer = canDoFundInternalTransfer;
            this.canReceiveFundInternalTransfer = canReceiveFundInternalTransfer;
            this.canReceiveFundReimbursement = canReceiveFundReimbursement;

        }

        public boolean getCanReceiveContribution() {
            return this.canReceiveContribution;
        }

        public boolean getCanDoFundInternalTransfer() {
            return this.canDoFundInternalTransfer;
        }

        public boolean getCanReceiveFundInternalTransfer() {
            return this.canReceiveFundInternalTransfer;
        }

        public boolean getCanReceiveFundReimbursement() {
            return this.canReceiveFundReimbursement;
        }

    }
}
