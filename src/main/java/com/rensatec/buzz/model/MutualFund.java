/*
 * Models an investment fund product: summary data from the constructor, optional details, and an
 * optional movement list. The constructor gives no name or alias to Product and uses the contract
 * number as the formatted number. Later, setDetails attaches a MutualFundDetails, clears the
 * inherited name and alias, and takes currency and current balance from the details. setMovements
 * builds the movement list from a retrieval operation. Nested types supply fund capabilities, a
 * running balance total and the details record.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class MutualFund extends Product {

    /** Localización */
    public static final String LOCATION = "/mutualfunds";

    /** Moneda */
    protected String currency = "Bs.";


    /** Formatted number */
    private String formattedNumber;

    /**
     * Written by the constructor and by setContractNumber; formattedNumber copies it only at
     * construction.
     */
    private String contractNumber;
    protected String chasoCode;
    protected String typeCode;
    protected String description;
    protected String statusCode;
    protected String descriptionStatus;
    protected Double balanceAmount;
    protected Double amountStockValue;
    protected Double stockAmount;
    protected String numberActions;


    private String mutualFundDescription;
    private String mutualFundType;
    private String mutualFundName;
    private MutualFundTransactionsCapabilities transferCapabilities;
    private Double availableBalance;
    private MutualFundMovementList movements;
    private Double currentBalance;
    /**
     * False by default and reset to false by setDetails; no code here sets it to true.
     */
    private boolean detailsDirty;
    private MutualFundDetails details;
    /**
     * Public and also reachable through its getter and setter, so both paths change the same
     * value.
     */
    public String contentDescription;

    /** Constructor de fondos de inversión. El número formateado se toma del número de contrato;
     * nombre y alias no se pasan a la clase base.
     */
    public MutualFund(Product.ProductType productType, String productFamilyCode,
                      String subfamilyCode, String subfamilyTypeCode, String productId,
                      String name, String alias, boolean favorite,
                      String contractNumber, String chasoCode, String typeCode,
                      String description, String statusCode, String descriptionStatus,
                      Double balanceAmount, Double amountStockValue, Double stockAmount,
                      String currency, String numberActions,
                      MutualFundTransactionsCapabilities transferCapabilities) {
        // Name and alias go to the base class as null, so the fund's own descriptive fields carry
        // that information instead.
        super(productType, productFamilyCode, subfamilyCode,
                subfamilyTypeCode, productId, null, null, favorite);
        this.formattedNumber = contractNumber;
        this.contractNumber = contractNumber;
        this.chasoCode = chasoCode;
        this.typeCode = typeCode;
        this.description = description;
        this.statusCode = statusCode;
        this.descriptionStatus = descriptionStatus;
        this.balanceAmount = balanceAmount;
        this.amountStockValue = amountStockValue;
        this.stockAmount = stockAmount;
        // Replaces the "Bs." default unconditionally, so a null currency argument leaves the field
        // null.
        this.currency = currency;
        this.numberActions = numberActions;
        this.transferCapabilities = transferCapabilities;
    }

    public String getNumberActions() { return numberActions;}

    public String getTypeCode() {return typeCode;}

    public String getStatusCode() {return statusCode;}

    public String getDescription() { return description;}

    public String getChasoCode() {return chasoCode;}

    public String getDescriptionStatus() {return descriptionStatus;}

    public Double getBalanceAmount() {return balanceAmount;}

    public Double getAmountStockValue() {return amountStockValue;}

    public Double getStockAmount() {return stockAmount;}


    /**
     * formattedNumber is not updated here, so getFormattedNumber keeps the contract number given
     * to the constructor.
     */
    public void setContractNumber(String contractNumber) { this.contractNumber = contractNumber;}

    public void setChasoCode(String chasoCode) {this.chasoCode = chasoCode;}

    public void setTypeCode(String typeCode) {this.typeCode = typeCode;}

    public void setDescription(String description) { this.description = description;}

    public void setStatusCode(String statusCode) {this.statusCode = statusCode;}

    public void setDescriptionStatus(String descriptionStatus) {this.descriptionStatus = descriptionStatus;}

    public void setBalanceAmount(Double balanceAmount) {this.balanceAmount = balanceAmount;}

    public void setAmountStockValue(Double amountStockValue) {this.amountStockValue = amountStockValue;}

    public void setStockAmount(Double stockAmount) {this.stockAmount = stockAmount;}

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency;}

    public String getContractNumber() {return contractNumber;}

    public String getMutualFundDescription() {
        return mutualFundDescription;
    }

    public void setMutualFundDescription(String mutualFundDescription) {
        this.mutualFundDescription = mutualFundDescription;
    }

    public String getMutualFundType() {
        return mutualFundType;
    }

    public String getMutualFundName() {
        return mutualFundName;
    }

    @CheckForNull
    public MutualFundTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    /**
     * A non-null operation replaces any previous movements with a new list built from it. A null
     * operation clears them, so getMovements then returns null.
     */
    public void setMovements(RetrieveMutualFundMovementsXmlOperation operation) {
        if (operation!=null) {
            this.movements = new MutualFundMovementList();
            // The operation's movements are appended to the new list, and the list is then linked
            // to the operation that produced them.
            this.movements.appendMovements(operation.getMovementList());
            movements.setRelatedOperation(operation);
        } else {
            this.movements = null;
        }
    }

    public void setDetails(MutualFundDetails details) {
        // The flag is cleared even when details is null; that call also drops any previous
        // details.
        this.detailsDirty = false;
        this.details  = details;
        if (details!=null){
            // The inherited alias and name are cleared once details exist; the details object
            // holds its own alias and name.
            this.alias = null;
            this.name = null;
            this.formattedNumber = getFormattedNumber();
            // Currency and current balance come from the details and replace the constructor's
            // values, including with null.
            this.currency = details.currency;
            this.currentBalance = details.currentBalance;
        }
    }

    public static class MutualFundTransactionsCapabilities extends
            ProductTransactionsCapabilities {

        public MutualFundTransactionsCapabilities(boolean consult, boolean operate,
                                                  boolean loadDetail) {
            super(consult, operate, loadDetail);
        }

    }

    /**
     * Running total that starts at 0.0 and grows through acum.
     */
    public static class MutualFundBalance {
        private Double balance = 0.0;

        public Double getBalance() {
            return balance;
        }

        public void setBalance(Double balance) {
            this.balance = balance;
        }

        /**
         * Adds to the current total. For example, acum(10.5) then acum(2.0) yields 12.5. A null
         * argument or a null stored balance throws NullPointerException on unboxing.
         */
        public void acum(Double balance) {
            setBalance(getBalance()+balance);
        }
    }

    /**
     * Three constructors fill different parts of this record. The first fills the descriptive,
     * market, fee, profitability and limit data. The other two fill only the commissions and the
     * codRespuesta, desRespuesta, indMovimiento and pagina fields, and the second also holds a
     * movement list. Fields a constructor does not set stay null or false.
     */
    public static class MutualFundDetails extends ProductDetails {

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
        private MutualFundTransactionsCapabilities transferCapabilities;


        private String codRespuesta;
        private String desRespuesta;
        private String indMovimiento;
        private String pagina;

        private MutualFundMovementList movements;

        public MutualFundDetails( String alias, String formattedNumber, String name, String description,
                                  BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> holders, String categoryCode,
                                  String categoryDescription, boolean isNational, String isin, String marketRIC,
                                  String marketName, String environment, Double shares, String currency,
                                  Double currentBalance, Double liquidValue, Date liquidValueDate, boolean isGuaranteed,
                                  Date openingDate, Double totalInvestmentValue, String contributionFee,
                                  String reimbursementFee, String managingFee, String depositFee,
                                  Double currentYearProfitability, Double lastYearProfitability,
                                  Double limitPerOperation, Double dailyOperationLimit, Double minimumContribution,
                                  MutualFundTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> commissions) {
            // Commissions go to ProductDetails; every constructor passes them the same way.
            super(commissions);
            this.alias = alias;
            this.formattedNumber = formattedNumber;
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

        /**
         * This form leaves every descriptive and balance field null. Passed to
         * MutualFund.setDetails, it therefore sets the fund's currency and current balance to
         * null.
         */
        public MutualFundDetails(ArrayList<ProductCommissions> commissions, String codRespuesta, String desRespuesta,
                                 String indMovimiento, String pagina, MutualFundMovementList movements) {
            super(commissions);
            this.codRespuesta = codRespuesta;
            this.desRespuesta = desRespuesta;
            this.indMovimiento = indMovimiento;
            this.pagina = pagina;
            this.movements = movements;
        }

        /**
         * Same as the previous constructor but without a movement list, so movements stays null.
         */
        public MutualFundDetails(ArrayList<ProductCommissions> commissions, String codRespuesta, String desRespuesta,
                                 String indMovimiento, String pagina) {
            super(commissions);
            this.codRespuesta = codRespuesta;
            this.desRespuesta = desRespuesta;
            this.indMovimiento = indMovimiento;
            this.pagina = pagina;
        }


        /**
         * These getters return null for details built with either of the two shorter constructors,
         * since those never set the descriptive fields.
         */
        @CheckForNull
        public String getDescription() {
            return description;
        }


        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }


        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return holders;
        }


        @CheckForNull
        public String getCategoryCode() {
            return categoryCode;
        }


        @CheckForNull
        public String getCategoryDescription() {
            return categoryDescription;
        }


        /**
         * The two shorter constructors leave this false, the same as a fund that is not national.
         */
        public boolean isNational() {
            return isNational;
        }


        @CheckForNull
        public String getISIN() {
            return isin;
        }


        @CheckForNull
        public String getMarketRIC() {
            return marketRIC;
        }


        @CheckForNull
        public String getMarketName() {
            return marketName;
        }


        @CheckForNull
        public String getEnvironment() {
            return environment;
        }


        @CheckForNull
        public Double getShares() {
            return shares;
        }


        @CheckForNull
        public Double getLiquidValue() {
            return liquidValue;
        }


        @CheckForNull
        public Date getOpeningDate() {
            return openingDate;
        }


        @CheckForNull
        public Date getLiquidValueDate() {
            return liquidValueDate;
        }


        /**
         * The two shorter constructors leave this false, the same as a fund that is not
         * guaranteed.
         */
        public boolean isGuaranteed() {
            return isGuaranteed;
        }


        @CheckForNull
        public Double getTotalInvestmentValue() {
            return totalInvestmentValue;
        }


        @CheckForNull
        public String getContributionFee() {
            return contributionFee;
        }


        @CheckForNull
        public String getReimbursementFee() {
            return reimbursementFee;
        }


        @CheckForNull
        public String getManagingFee() {
            return managingFee;
        }


        @CheckForNull
        public String getDepositFee() {
            return depositFee;
        }


        @CheckForNull
        public Double getCurrentYearProfitability() {
            return currentYearProfitability;
        }


        @CheckForNull
        public Double getLastYearProfitability() {
            return lastYearProfitability;
        }


        @CheckForNull
        public Double getLimitPerOperation() {
            return limitPerOperation;
        }


        @CheckForNull
        public Double getDailyOperationLimit() {
            return dailyOperationLimit;
        }


        @CheckForNull
        public Double getMinimumContribution() {
            return minimumContribution;
        }
    }

    @CheckForNull
    public MutualFundMovementList getMovements() {
        return this.movements;
    }

    @CheckForNull
    public String getFormattedNumber() {
        return formattedNumber;
    }

    @CheckForNull
    public MutualFundDetails getDetails() {
        return details;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    /**
     * Reports the flag that setDetails clears; it starts false.
     */
    public boolean isDetailsDirty() {
        return detailsDirty;
    }
}
