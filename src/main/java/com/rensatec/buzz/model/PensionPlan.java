package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanMovementsJsonOperation;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * <p>
 * This class encapsulates the attributes of a pension plan account.
 * </p>
 */
public class PensionPlan extends Product {

    /**
     * Path location of the Pension Plan resource.
     */
    public static final String LOCATION = "/pensionPlans";

    /**
     * These summary fields are filled by a constructor. Non-null details passed to setDetails
     * overwrite them, so after a details load they mirror the details object rather than the list
     * data.
     */
    private String formattedNumber;
    private String typeCode;
    private String typeDescription;
    private String currency;
    private Double consolidatedRights;
    private PensionPlanTransactionsCapabilities transferCapabilities;

    /**
     * Both stay null until loaded, so their getters return null before then.
     */
    private PensionPlanDetails details;
    private PensionPlanMovementList movements;
    /**
     * Set only by setDetailsDirty and cleared only by setDetails. A new plan therefore reports no
     * refresh needed even before any details exist, so check getDetails for null as well.
     */
    private boolean detailsDirty;

    /**
     * Constructor to initialize a pension plan.
     *
     * @param productType               product type
     * @param productFamilyCode         code of the family
     * @param subfamilyCode             code of the sub-family
     * @param subfamilyTypeCode         product code
     * @param productId                 product investments identifier
     * @param name                      product name
     * @param alias                     product custom alias
     * @param number                    account number
     * @param typeCode                  account type
     * @param typeDescription           account type description
     * @param currency                  account currency
     * @param consolidatedRights        consolidated rights
     * @param transferCapabilities      account transfer capabilities
     */
    public PensionPlan(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, String number, String typeCode,
            String typeDescription, String currency, Double consolidatedRights, PensionPlanTransactionsCapabilities transferCapabilities)
    {
        // The trailing false is passed through to Product unchanged.
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
        // The number given here is kept as the formatted number; the product identifier is held
        // separately by Product.
        this.formattedNumber = number;
        this.typeCode = typeCode;
        this.typeDescription = typeDescription;
        this.currency = currency;
        this.consolidatedRights = consolidatedRights;
        this.transferCapabilities = transferCapabilities;
    }


    /**
     * Constructor to initialize a pension plan.
     *
     * @param productType               product type
     * @param productFamilyCode         code of the family
     * @param subfamilyCode             code of the sub-family
     * @param subfamilyTypeCode         product code
     * @param productId                 product investments identifier
     * @param name                      product name
     * @param currency                  account currency
     * @param consolidatedRights        consolidated rights
     * @param transferCapabilities      account transfer capabilities
     */
    public PensionPlan(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String currency, Double consolidatedRights, PensionPlanTransactionsCapabilities transferCapabilities) {
        // This shorter form has no alias. It leaves formattedNumber, typeCode and typeDescription
        // null until setDetails supplies them.
        super(productType,productFamilyCode,subfamilyCode,subfamilyTypeCode,productId,name,null,false);
        this.currency = currency;
        this.consolidatedRights = consolidatedRights;
        this.transferCapabilities = transferCapabilities;
    }




    @Override
    public String getLocation() {
        // Every pension plan resolves to the same resource path, whatever its product identifier.
        return LOCATION;
    }

    /**
     * Return formatted identification number of the pension plan.
     *
     * @return the formatted identification number.
     * @see Product#getProductId()
     */
    @CheckForNull
    public String getFormattedNumber() {
        return formattedNumber;
    }

    /**
     * Return the pension plan type code.
     *
     * @return the pension plan type code.
     */
    @CheckForNull
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Return the pension plan type description.
     *
     * @return the pension plan type description.
     */
    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * Return the pension plan currency.
     *
     * @return the pension plan currency.
     */
    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    /**
     * Return the consolidated pension plan rights.
     *
     * @return the consolidated rights reference
     */
    @CheckForNull
    public Double getConsolidatedRights() {
        return consolidatedRights;
    }

    /**
     * Return the pension plan transaction capabilities.
     *
     * @return the transaction capabilities reference
     */
    @CheckForNull
    public PensionPlanTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    /**
     * Returns the details for the pension plan product.
     * @return the reference to the Pension Plan details object.
     */
    @CheckForNull
    public PensionPlanDetails getDetails() {
        return details;
    }

    /**
     * Set the details for the Pension Plan
     * @param details the reference to the Pension Plan details object.
     */
    public void setDetails(PensionPlanDetails details) {
        // Storing any details, even null, clears the dirty flag. isDetailsDirty then reports false
        // until setDetailsDirty is called again.
        this.detailsDirty = false;
        this.details = details;
        // With null details the summary fields keep their current values, and only the details
        // reference is dropped.
        if(details != null)
        {
            //inherit data from detailed data.
            this.alias = details.alias;
            // Each field is overwritten as given, null included. If the list data set
            // formattedNumber to "X" and details.formattedNumber is null, the plan's formatted
            // number becomes null.
            this.formattedNumber = details.formattedNumber;
            // name and alias are inherited fields, so after this the plan shows the name and alias
            // from details.
            this.name = details.name;
            this.typeCode = details.typeCode;
            this.typeDescription = details.typeDescription;
            this.currency = details.currency;
            this.consolidatedRights = details.consolidatedRights;
            // The capabilities object is shared with the details, not copied.
            this.transferCapabilities = details.transferCapabilities;
        }
    }

    /**
     * Checks if the details of this product have been updated and need to be refresh the details.
     * @return if it is necessary to make a refresh details call to get updated data.
     */
    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Set detail dirty flag
     */
    public void setDetailsDirty() {
        this.detailsDirty = true;
    }

    /**
     * Returns the list of movements for the pension plan product.
     * @return the reference to the Pension Plan movement list object.
     */
    @CheckForNull
    public PensionPlanMovementList getMovements() {
        return movements;
    }


    /**
     * Appends the list of movements for the pension plan product.
     * @param operation the operation that provides the movements.
     */
    public void appendMovements(RetrievePensionPlanMovementsJsonOperation operation) {
        // A null operation leaves the current movements untouched. setMovements differs: there a
        // null operation clears them.
        if(operation != null)
        {
            // Created lazily so that the first page of movements is appended the same way as later
            // ones.
            if(this.movements == null) {
                this.movements = new PensionPlanMovementList();
            }
            // New movements go after the existing ones with no duplicate check, so loading the
            // same page twice lists its movements twice.
            this.movements.appendMovements(operation.getMovementList());
            // Only the latest operation is remembered; it replaces the one stored for earlier
            // pages.
            this.movements.setRelatedOperation(operation);
        }
    }


    /**
     * Set the list of movements for the pension plan product.
     * @param operation the operation that provides the movements.
     */
    public void setMovements(RetrievePensionPlanMovementsJsonOperation operation) {
        // A fresh list is always built, discarding earlier pages. A null operation leaves
        // movements null rather than empty.
        if(operation != null)
        {
            this.movements = new PensionPlanMovementList();
            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);
        }
        else
        {
            this.movements = null;
        }
    }

    /**
     * This class contains the details information of a Pension Plan account.
     *
     */
    static public class PensionPlanDetails extends ProductDetails{
        /**
         * Fields without getters here (name, alias, formattedNumber, typeCode, typeDescription,
         * currency, consolidatedRights, transferCapabilities) are read directly by
         * PensionPlan.setDetails. This is allowed because the class is nested.
         */
        private String name;
        private String alias;
        private String formattedNumber;
        private String description;
        private BankAccount.AssociatedBankAccount associatedAccount;
        /**
         * The caller's list is stored as is, and getHolders returns that same list, so a change on
         * either side is seen by both.
         */
        private ArrayList<Holder> holders;
        private String typeCode;
        private String typeDescription;
        private Double shares;
        private String currency;
        private Double consolidatedRights;
        private Date consolidatedRightsDate;
        private Double liquidValue;
        private Date liquidValueDate;
        private Date openingDate;
        private String categoryCode;
        private String categoryDescription;
        /**
         * isGuaranteed is a primitive and is never null. The other numeric and date values may be
         * null.
         */
        private boolean isGuaranteed;
        private Double managingFee;
        private Double depositFee;
        private Double currentYearProfitability;
        private Date currentYearProfitabilityDate;
        private Double lastYearProfitability;
        private Date lastYearProfitabilityDate;
        private Double minLimitPerOperation;
        private Double maxLimitPerOperation;
        private Double dailyOperationLimit;
        private Double minimumContribution;
        private Double maximumContribution;

        private PensionPlanTransactionsCapabilities transferCapabilities;


        /**
         * Constructor to initialize a pension plan details.
         * @param name Pension Plan name
         * @param alias Pension Plan alias
         * @param formattedNumber Pension Plan identification number
         * @param description  Pension Plan description
         * @param associatedAccount Pension Plan associated account data
         * @param holders Pension Plan associated holders data
         * @param typeCode Pension plan type code
         * @param typeDescription Pension plan type description
         * @param shares Pension plan shares
         * @param currency Pension plan currency
         * @param consolidatedRights Pension plan consolidated rights
         * @param consolidatedRightsDate Pension plan consolidated rights date
         * @param liquidValue Pension Plan liquid value
         * @param liquidValueDate Pension Plan liquid value date
         * @param openingDate Pension Plan opening date
         * @param categoryCode Pension plan category code
         * @param categoryDescription Pension plan category description
         * @param isGuaranteed Pension Plan is guaranteed
         * @param managingFee Pension Plan managing fee
         * @param depositFee Pension Plan deposit fee
         * @param currentYearProfitability Pension Plan current year profitability
         * @param currentYearProfitabilityDate Pension Plan current year profitability date
         * @param lastYearProfitability Pension Plan last year profitability
         * @param lastYearProfitabilityDate Pension Plan last year profitability date
         * @param minLimitPerOperation Pension Plan minimum limit per operation
         * @param maxLimitPerOperation Pension Plan maximum limit per operation
         * @param dailyOperationLimit Pension Plan daily operation limit
         * @param minimumContribution Pension Plan minimum contribution
         * @param maximumContribution Pension plan maximum contribution
         * @param transferCapabilities Pension Plan transaction capabilities
         * @param commissions Pension Plan commissions
         */
        public PensionPlanDetails(String name, String alias, String formattedNumber, String description, BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> holders, String typeCode, String typeDescription, Double shares, String currency, Double consolidatedRights, Date consolidatedRightsDate, Double liquidValue, Date liquidValueDate, Date openingDate, String categoryCode, String categoryDescription, boolean isGuaranteed, Double managingFee, Double depositFee, Double currentYearProfitability, Date currentYearProfitabilityDate, Double lastYearProfitability, Date lastYearProfitabilityDate, Double minLimitPerOperation, Double maxLimitPerOperation, Double dailyOperationLimit, Double minimumContribution, Double maximumContribution, PensionPlanTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> commissions) {
            // Commissions are handed to ProductDetails and not kept in a field of this class.
            super(commissions);
            this.name = name;
            this.alias = alias;
            this.formattedNumber = formattedNumber;
            this.description = description;
            this.associatedAccount = associatedAccount;
            this.holders = holders;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
            this.shares = shares;
            this.currency = currency;
            this.consolidatedRights = consolidatedRights;
            this.consolidatedRightsDate = consolidatedRightsDate;
            this.liquidValue = liquidValue;
            this.liquidValueDate = liquidValueDate;
            this.openingDate = openingDate;
            this.categoryCode = categoryCode;
            this.categoryDescription = categoryDescription;
            this.isGuaranteed = isGuaranteed;
            this.managingFee = managingFee;
            this.depositFee = depositFee;
            this.currentYearProfitability = currentYearProfitability;
            this.currentYearProfitabilityDate = currentYearProfitabilityDate;
            this.lastYearProfitability = lastYearProfitability;
            this.lastYearProfitabilityDate = lastYearProfitabilityDate;
            this.minLimitPerOperation = minLimitPerOperation;
            this.maxLimitPerOperation = maxLimitPerOperation;
            this.dailyOperationLimit = dailyOperationLimit;
            this.minimumContribution = minimumContribution;
            this.maximumContribution = maximumContribution;
            this.transferCapabilities = transferCapabilities;
        }

        /**
         * Return the description.
         * @return description
         */
        @CheckForNull
        public String getDescription() {
            return description;
        }

        /**
         * Return the associated account.
         * @return The associated account object
         */
        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        /**
         * Return the array of holders
         * @return Holders array
         */
        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return holders;
        }

        /**
         * Return pension plan shares.
         * @return pension plan shares.
         */
        @CheckForNull
        public Double getShares() {
            return shares;
        }

        /**
         * Return the date of pension plan consolidated rights
         * @return consolidated rights timestamp
         */
        @CheckForNull
        public Date getConsolidatedRightsDate() {
            return consolidatedRightsDate;
        }

        /**
         * Return pension plan liquid value
         * @return Pension plan liquid value
         */
        @CheckForNull
        public Double getLiquidValue() {
            return liquidValue;
        }

        /**
         * Return the date of liquid value
         * @return Liquid value timestamp
         */
        @CheckForNull
        public Date getLiquidValueDate() {
            return liquidValueDate;
        }

        /**
         * Return pension plan opening date
         * @return Pension plan opening date
         */
        @CheckForNull
        public Date getOpeningDate() {
            return openingDate;
        }

        /**
         * Return pension plan category code
         * @return Pension plan category code.
         */
        @CheckForNull
        public String getCategoryCode() {
            return categoryCode;
        }

        /**
         * Return pension plan category description
         * @return Pension plan category description
         */
        @CheckForNull
        public String getCategoryDescription() {
            return categoryDescription;
        }

        /**
         * Return pension plan is guaranteed property
         * @return yes for Plan is guaranteed
         */
        public boolean isGuaranteed() {
            return isGuaranteed;
        }

        /**
         * Return the pension plan managing fee
         * @return Pension plan managing fee
         */
        @CheckForNull
        public Double getManagingFee() {
            return managingFee;
        }

        /**
         * Return pension plan deposit fee
         * @return Pension plan deposit fee
         */
        @CheckForNull
        public Double getDepositFee() {
            return depositFee;
        }

        /**
         * Return the pension plan current year profitability
         * @return Current year profitability
         */
        @CheckForNull
        public Double getCurrentYearProfitability() {
            return currentYearProfitability;
        }

        /**
         * Return the pension plan current year profitability timestamp
         * @return Current year profitability date
         */
        @CheckForNull
        public Date getCurrentYearProfitabilityDate() {
            return currentYearProfitabilityDate;
        }

        /**
         * Return the pension plan last year profitability
         * @return Last year profitability
         */
        @CheckForNull
        public Double getLastYearProfitability() {
            return lastYearProfitability;
        }

        /**
         * Return the pension plan last year profitability date
         * @return Last year profitability date
         */
        @CheckForNull
        public Date getLastYearProfitabilityDate() {
            return lastYearProfitabilityDate;
        }

        /**
         * Return the pension plan minimum limit per operation
         * @return Minimum limit per operation
         */
        @CheckForNull
        public Double getMinLimitPerOperation() {
            return minLimitPerOperation;
        }

        /**
         * Return the pension plan maximum limit per operation
         * @return Maximum limit per operation
         */
        @CheckForNull
        public Double getMaxLimitPerOperation() {
            return maxLimitPerOperation;
        }

        /**
         * Return the pension plan Daily operation limit
         * @return Daily operation limit
         */
        @CheckForNull
        public Double getDailyOperationLimit() {
            return dailyOperationLimit;
        }

        /**
         * Return the pension plan minimum contribution limit
         * @return Minimum contribution limit
         */
        @CheckForNull
        public Double getMinimumContribution() {
            return minimumContribution;
        }

        /**
         * Return the pension plan maximum contribution limit
         * @return Maximum contribution limit
         */
        @CheckForNull
        public Double getMaximumContribution() {
            return maximumContribution;
        }
    }

    /**
     * Adds three pension-specific flags to the consult, operate and detail-consult flags held by
     * ProductTransactionsCapabilities. All of them are plain booleans and are never null.
     */
    static public class PensionPlanTransactionsCapabilities extends ProductTransactionsCapabilities {
        private boolean canReceiveContribution;
        private boolean canDoPensionPlanInternalTransfer;
        private boolean canReceivePensionPlanInternalTransfer;

        /**
         * Constructor to initialize a pension plan transaction capabilities.
         * @param allowsConsult Pension Plan allows consult
         * @param allowsOperate Pension Plan allows operate
         * @param allowsDetailConsult Pension Plan allows detail consult
         * @param canReceiveContribution Pension Plan can receive contribution
         * @param canDoPensionPlanInternalTransfer Pension Plan can do pension plan internal transfer
         * @param canReceivePensionPlanInternalTransfer Pension Plan can receive pension plan internal transfer
         */
        public PensionPlanTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult, boolean canReceiveContribution, boolean canDoPensionPlanInternalTransfer, boolean canReceivePensionPlanInternalTransfer) {
            // The base flags must be passed in this order: consult, operate, detail consult.
            super(allowsConsult, allowsOperate, allowsDetailConsult);
            this.canReceiveContribution = canReceiveContribution;
            this.canDoPensionPlanInternalTransfer = canDoPensionPlanInternalTransfer;
            this.canReceivePensionPlanInternalTransfer = canReceivePensionPlanInternalTransfer;
        }

        /**
         * Return the property can receive contribution
         * @return true- can receive contribution, false- cannot receive contribution
         */
        public boolean getCanReceiveContribution() {
            return canReceiveContribution;
        }

        /**
         * Return the property can do pension plan internal transfer
         * @return true- can do pension plan internal transfer, false- cannot do pension plan internal transfer
         */
        public boolean getCanDoPensionPlanInternalTransfer() {
            return canDoPensionPlanInternalTransfer;
        }

        /**
         * Return the property can receive pension plan internal transfer
         * @return true- can receive pension plan internal transfer, false- cannot receive pension plan internal transfer
         */
        public boolean getCanReceivePensionPlanInternalTransfer() {
            return canReceivePensionPlanInternalTransfer;
        }
    }

}
