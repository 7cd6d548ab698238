/*
 * Product subclass for one term investment: contract number, type code and description, amount,
 * rate, term and expiry date, plus optional details and a movement list added later. Three
 * constructors forward the identity fields to Product; two of them also copy the contract fields,
 * and one sets only Product's identity. setDetails stores a TermInvestmentDetails and clears
 * detailsDirty; setMovements rebuilds the movement list from a retrieval operation. The nested
 * types add a running balance total, transfer capabilities and a details record that can be built
 * in two incompatible shapes.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.term_investment.operations.RetrieveTermInvestmentMovementsJsonOperation;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class TermInvestment extends Product {
    public static final String LOCATION = "/terminvestment";

    private BankAccount.AssociatedBankAccount associatedAccount;
    private String currency;
    private Double currentBalance;
    private TermInvestmentDetails details;
    /**
     * Starts false. setDetails resets it to false, and isDetailsDirty reports it.
     */
    private boolean detailsDirty;
    private TermInvestmentMovementList movements;
    private String termInvestmentDescription;
    protected TermInvestmentDetails termInvestmentDetails;

    private String formattedNumber;

    protected String desTipo;

    protected String numContrato;

    protected String codTipo;

    protected String fecVencimiento;

    protected Double monto;

    protected Double monTasa;

    protected String cantPlazo;

    private TermInvestmentTransactionsCapabilities transferCapabilities;

    protected Double availableBalance;

    public enum TermInvestmentType {
        UNKNOWN,

        TERM_INVESTMENT
    };

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    public TermInvestmentDetails getDetails() {
        return details;
    }


    /**
     * name and alias are accepted but not read; Product gets null for its two arguments after
     * productId. desTipo is first set to null and then replaced by the argument, so the argument
     * wins. availableBalance is not set and stays null.
     */
    public TermInvestment(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId,
            String name, String alias, boolean favorite, String numContrato, String codTipo,
            String desTipo, Double monto, Double monTasa, String cantPlazo,String fecVencimiento, TermInvestmentTransactionsCapabilities transferCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, null, null, favorite);
        // The display number is the contract number itself, with no formatting applied.
        this.formattedNumber = numContrato;
        this.desTipo = null;
        this.numContrato = numContrato;
        this.codTipo = codTipo;
        this.desTipo = desTipo;
        this.monto = monto;
        this.monTasa = monTasa;
        this.cantPlazo = cantPlazo;
        this.fecVencimiento = fecVencimiento;
        this.transferCapabilities = transferCapabilities;
    }

    /**
     * Sets only Product's fields. numContrato is still null when it is copied into
     * formattedNumber, so getFormattedNumber returns null, and every contract getter returns null
     * until its setter runs.
     */
    public TermInvestment(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode,
                          String productId, String name, String alias, boolean favorite) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, null, null, favorite);
        this.formattedNumber = numContrato;
        this.desTipo = null;
    }


    /**
     * Uses numContrato as Product's productId and is the only constructor that sets
     * availableBalance. Its parameter order differs from the first constructor (favorite comes
     * before fecVencimiento), so calls must match this signature exactly.
     */
    public TermInvestment(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode,
            String numContrato, String codTipo, String desTipo, boolean favorite, String fecVencimiento, Double monto, Double monTasa,
            String cantPlazo, Double availableBalance, TermInvestmentTransactionsCapabilities transferCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, numContrato, null, null, favorite);
        this.formattedNumber = numContrato;
        this.desTipo = desTipo;
        this.numContrato = numContrato;
        this.codTipo = codTipo;
        this.fecVencimiento = fecVencimiento;
        this.monto = monto;
        this.monTasa = monTasa;
        this.cantPlazo = cantPlazo;
        this.transferCapabilities = transferCapabilities;
        this.availableBalance = availableBalance;
    }

    public TermInvestmentTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    public String getContractNumber() {
        return numContrato;
    }

    public String getCodTipo() {
        return codTipo;
    }

    public String getDesTipo() {
        return desTipo;
    }


    public String getDateExpiration() {
        return fecVencimiento;
    }

    public String getDateEmision() {
        return fecVencimiento;
    }

    public Double getMonto() {
        return monto;
    }

    public Double getMonTasa() {
        return monTasa;
    }

    public String getCantPlazo() {
        return cantPlazo;
    }

    public String getTermInvestmentDescription() {
        return termInvestmentDescription;
    }

    public void setTermInvestmentDescription(String termInvestmentDescription) {
        this.termInvestmentDescription = termInvestmentDescription;
    }

    @CheckForNull
    public String getFormattedNumber() {
        return formattedNumber;
    }


    /**
     * These setters change only their own field; setNumContrato does not update formattedNumber or
     * the identifier held by Product.
     */
    public void setNumContrato(String numContrato) { this.numContrato = numContrato; }

    public void setCodTipo(String codTipo) { this.codTipo = codTipo; }

    public void setDesTipo(String desTipo) { this.desTipo = desTipo; }

    public void setFecVencimiento(String fecVencimiento) { this.fecVencimiento = fecVencimiento; }

    public void setMonto(Double monto) { this.monto = monto; }

    public void setMonTasa(Double monTasa) { this.monTasa = monTasa; }

    public void setCantPlazo(String cantPlazo) { this.cantPlazo = cantPlazo; }


    @CheckForNull
    public BankAccount.AssociatedBankAccount getAssociatedAccount() {
        return associatedAccount;
    }

    /**
     * Returns a fixed literal and does not read the currency field.
     */
    public String getCurrency() {
        return "Bs.";
    }

    /**
     * Null for objects built with the first two constructors, which never assign it.
     */
    public Double getAvailableBalance() {
        return availableBalance;
    }

    /**
     * Each call replaces the list instead of adding to it: a new TermInvestmentMovementList
     * receives the operation's movements and keeps a link to the operation. A null operation
     * clears the list.
     */
    public void setMovements(RetrieveTermInvestmentMovementsJsonOperation operation) {
        if (operation != null) {
            movements = new TermInvestmentMovementList();
            movements.appendMovements(operation.getMovementList());
            movements.setRelatedOperation(operation);
        } else {
            movements = null;
        }
    }

    /**
     * Accepts null as well; the flag is cleared either way.
     */
    public void setDetails(TermInvestmentDetails details) {
        detailsDirty = false; //El detalle ya no está sucio.
        this.details = details;
    }

    @CheckForNull
    public TermInvestmentMovementList getMovements() {
        return movements;
    }

    /**
     * Running total that starts at 0.00 and grows through acum. Example: acum(150.5), then
     * acum(49.5), leaves 200.0. A null argument, or a null set through setBalance, makes the next
     * acum throw NullPointerException on unboxing.
     */
    public static class TermInvestmentBalance {
        private Double balance = 0.00;

        public Double getBalance() {
            return balance;
        }

        public void setBalance(Double balance) {
            this.balance = balance;
        }

        public void acum(Double balance) {
            setBalance(getBalance() + balance);
        }
    }

    /**
     * canReceiveContribution is private, starts true and has no setter, so
     * getCanReceiveContribution returns true for every instance.
     */
    public static class TermInvestmentTransactionsCapabilities extends ProductTransactionsCapabilities {
        private boolean canReceiveContribution = true;

        public TermInvestmentTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }

        public boolean getCanReceiveContribution() {
            return canReceiveContribution;
        }
    }

    /**
     * Details record with two constructors that fill separate groups of fields: one fills the
     * descriptive and fee fields, the other the contract fields (number, account, dates, amounts,
     * term, type). The group a constructor leaves out stays null, or false for the boolean fields,
     * so callers must know which shape they hold.
     */
    public static class TermInvestmentDetails extends ProductDetails {
        protected String ContractNumber;
        protected BankAccount accountNumber;
        protected Date dateEmision;
        protected Date dateExpiration;
        protected Double monDeven;
        protected Double amountPag;
        protected Double amount;
        protected String desplazo;
        protected String destipo;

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
        private String environment; //entorno
        private Double shares;
        private String currency;
        private Double currentBalance;
        private Double liquidValue; //Valor liquidativo
        private Date liquidValueDate; //Fecha de valor liquidativo
        private boolean isGuaranteed;
        private Date openingDate;
        private Double totalInvestmentValue;
        private String contributionFee;
        private String reimbursementFee;
        private String managingFee;
        private String depositFee;
        private Double currentYearProfitability; //Rentabilidad del ano corriente
        private Double lastYearProfitability; //Rentabilidad del ano anterior
        private Double limitPerOperation;
        private Double dailyOperationLimit;
        private Double minimumContribution;
        private TermInvestmentTransactionsCapabilities transferCapabilities;


        public TermInvestmentDetails(String alias, String number, String name, String description, BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> holders, String categoryCode,
                                     String categoryDescription, boolean isNational, String isin, String marketRIC, String marketName, String environment,
                                     Double shares, String currency, Double currentBalance, Double liquidValue, Date liquidValueDate, boolean isGuaranteed, Date openingDate,
                                     Double totalInvestmentValue, String contributionFee, String reimbursementFee, String managingFee, String depositFee,
                                     Double currentYearProfitability, Double lastYearProfitability, Double limitPerOperation, Double dailyOperationLimit, Double minimumContribution,
                                     TermInvestmentTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> commissions) {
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

        /**
         * Fills only the contract group. alias, formattedNumber, holders and the other descriptive
         * fields stay null, and isNational and isGuaranteed stay false.
         */
        public TermInvestmentDetails(String ContractNumber, BankAccount accountNumber, Date dateEmision, Date dateExpiration,  Double monDeven,
                                     Double amountPag, Double amount, String desplazo, String destipo, ArrayList<ProductCommissions> commissions) {
            super(commissions);
            this.ContractNumber = ContractNumber;
            this.accountNumber = accountNumber;
            this.dateEmision = dateEmision;
            this.dateExpiration = dateExpiration;
            this.monDeven = monDeven;
            this.amountPag = amountPag;
            this.amount = amount;
            this.desplazo = desplazo;
            this.destipo = destipo;
        }


        public String getContractNumber() { return ContractNumber; }

        public BankAccount getAccountNumber() { return accountNumber; }

        public Date getDateEmision() { return dateEmision; }

        public Date getDateExpiration() { return dateExpiration; }

        /**
         * Null when the amount is missing, so the row that shows it is left out.
         */
        public Double getAmountPag() { return amountPag; }

        /**
         * String.valueOf turns a null Double into the text "null", not a null reference. Example:
         * 1250.5 gives "1250.5". A missing value comes back as "null".
         */
        public String getAmountDev() { return String.valueOf(monDeven); }

        /**
         * Same conversion as getAmountDev: 3000.0 gives "3000.0", and a missing amount gives
         * "null".
         */
        public String getAmount() { return String.valueOf(amount); }

        /**
         * String.valueOf on a String returns the same text, but turns a null into "null", so
         * callers cannot test this result for null.
         */
        public String getDesplazo() { return String.valueOf(desplazo); }

        public String getDesTipoI() { return String.valueOf(destipo); }

        public String getAlias() {
            return alias;
        }

        public String getFormattedNumber() {
            return formattedNumber;
        }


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
        /**
         * Returns the raw Double, which may be null, unlike getAmountDev, which returns the same
         * value as text.
         */
        @CheckForNull
        public Double getMonDeven()
        {
            return monDeven;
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
         * False for objects built with the contract constructor, which never assigns it.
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
}
