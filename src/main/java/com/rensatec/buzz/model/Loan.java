/*
 * Models a loan product on top of Product. Both constructors fill list-level data: formatted
 * number, currency, pending amount and capabilities. The second constructor also uses the contract
 * number as the product id and adds the type, balance and next payment date. Full data lives in a
 * separate LoanDetails object attached later through setDetails, next to a detailsDirty flag that
 * setDetailsDirty raises and setDetails lowers. An amortization list is set on its own. Nested
 * classes carry the details, amortization rows, debtor interest rate segments, transaction
 * capabilities and a running balance total, and an enum lists loan type constants.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

	/**
	 * \brief Loan Class: Class for dealing with loans
	 */
	public class Loan extends Product {

	    /**
	     * Product location
	     */
	    public static final String LOCATION = "/loans";

	    /**
	     * Stays null until setLoanDescription is called, because neither constructor assigns it.
	     */
	    private String LoanDescription;
	    /**
	     * Loan type
	     */
	    private String loanType;

	    /**
	     * Loan formatted number
	     */
	    private String formattedNumber;

	    /**
	     * Loan Contract Number
	     */
	    private String contractNumber;

	    /**
	     * Loan pending amount
	     */
	    private Double pendingAmount;

	    /**
	     * Loan balance
	     */
	    private Double balanceAmount;

	    /**
	     * Loan next payment date
	     */
	    private String nextPaymentDate;

	    /**
	     * Loan detailed information
	     */
	    private LoanDetails details;

	    /**
	     * Starts false. setDetailsDirty sets it to true and only setDetails sets it back, so
	     * isDetailsDirty stays true from a setDetailsDirty call until the next setDetails, even if
	     * the details themselves do not change in between.
	     */
	    private boolean detailsDirty;

	    /**
	     * Transaction consulting and operating loan capabilities
	     */
	    private LoanTransactionsCapabilities transferCapabilities;
	    /**
	     * Loan amortizations
	     */
	    private ArrayList<LoanAmortization> amortizations;

	    /**
	     * Set by both constructors and read through getCurrency; Loan has no setter for it, so it
	     * keeps its construction value.
	     */
	    private String currency;

	    /**
	     * Constructs a loan with list info
	     * @param productType type of listed product
	     * @param productFamilyCode product family code
	     * @param subfamilyCode product subfamily code
	     * @param subfamilyTypeCode product subfamily type code
	     * @param productId product id
	     * @param name product name
	     * @param alias product alias
	     * @param number loan formatted number
	     * @param currency loan currency code
	     * @param pendingAmount loan pending amount
	     * @param transferCapabilities loan transaction capabilities
	     */
	    public Loan(Product.ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, String number, String currency, Double pendingAmount, LoanTransactionsCapabilities transferCapabilities) {

	        // Forwards the identifiers, name and alias to Product with false as the last argument;
	        // this constructor leaves loanType, contractNumber, balanceAmount and nextPaymentDate
	        // null until their setters run.
	        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);

	        this.formattedNumber = number;
	        this.currency = currency;
	        this.pendingAmount = pendingAmount;
	        this.transferCapabilities = transferCapabilities;

	    }

	    /**
	     * Constructs a loan using the contract number as product id
	     * @param productType Product type
	     * @param productFamilyCode Product family code
	     * @param subfamilyCode Product Subfamily code
	     * @param subfamilyTypeCode Product Subfamily type code
	     * @param loanType Loan Type
	     * @param formattedNumber Loan formatted number
	     * @param contractNumber Loan Contract Number
	     * @param pendingAmount Loan Pending amount
	     * @param balanceAmount Loan Balance amount
	     * @param nextPaymentDate Loan Next payment date
	     * @param currency Loan Currency
	     * @param transferCapabilities Loan Transaction Capabilities
	     */
	    public Loan(Product.ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String loanType, String formattedNumber, String contractNumber, Double pendingAmount, Double balanceAmount, String nextPaymentDate, String currency, LoanTransactionsCapabilities transferCapabilities) {
	        // The contract number is also passed to Product as the product id, and name and alias
	        // go up as null.
	        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, contractNumber, null, null, false);

	        this.loanType = loanType;
	        this.formattedNumber = formattedNumber;
	        this.contractNumber = contractNumber;
	        this.pendingAmount = pendingAmount;
	        this.balanceAmount = balanceAmount;
	        this.nextPaymentDate = nextPaymentDate;
	        this.transferCapabilities = transferCapabilities;
	        this.currency = currency;

	    }

	    public String getLoanDescription() {
			return LoanDescription;
		}

		public void setLoanDescription(String loanDescription) {
			LoanDescription = loanDescription;
		}

	    /**
	     * Returns loan product location
	     * @return Loan product location
	     */
	    @Override
		public String getLocation() {

	        // Returns the same constant for every loan, whatever its type or state.
	        return LOCATION;

	    }

	    /**
	     * Returns loan type
	     * @return Loan type
	     */
	    public String getLoanType() {

	        return loanType;

	    }

	    /**
	     * Replaces the type given at construction; for a loan built with the first constructor
	     * this is the only way to give it a value.
	     */
	    public void setLoanType(String loanType) {
	        this.loanType = loanType;
	    }

	    /**
	     * Returns loan contract number
	     * @return Loan contract number
	     */
	    public String getContractNumber() {

	        return contractNumber;

	    }

	    /**
	     * Changes only this field: the product id that the second constructor passed to Product
	     * from the contract number keeps its old value.
	     */
	    public void setContractNumber(String contractNumber) {
	        this.contractNumber = contractNumber;
	    }

	    public void setFormattedNumber(String formattedNumber) {
	        this.formattedNumber = formattedNumber;
	    }

	    /**
	     * Replaces the list-level pending amount only; the pendingAmount held inside a LoanDetails
	     * is a separate field and is not updated.
	     */
	    public void setPendingAmount(Double pendingAmount) {
	        this.pendingAmount = pendingAmount;
	    }

	    /**
	     * Returns loan balance
	     * @return Loan balance
	     */
	    public Double getBalanceAmount() {
	        return balanceAmount;
	    }

	    /**
	     * For a loan built with the first constructor, this is the only way to give it a balance.
	     */
	    public void setBalanceAmount(Double balanceAmount) {
	        this.balanceAmount = balanceAmount;
	    }

	    /**
	     * Returns loan next payment date
	     * @return Loan next payment date
	     */
	    public String getNextPaymentDate() {
	        return nextPaymentDate;
	    }

	    public void setNextPaymentDate(String nextPaymentDate) {
	        this.nextPaymentDate = nextPaymentDate;
	    }

	    /**
	     * Returns loan formatted number
	     * @return Loan formatted number
	     */
	    @CheckForNull
	    public String getFormattedNumber() {

	        return formattedNumber;

	    }

	    /**
	     * Returns loan currency
	     * @return Loan currency
	     */
	    @CheckForNull
	    public String getCurrency() {

	        return currency;

	    }

	    /**
	     * Returns loan pending amount
	     * @return Loan pending amount
	     */
	    @CheckForNull
	    public Double getPendingAmount() {

	        return pendingAmount;

	    }

	    /**
	     * Returns loan transaction capabilities
	     * @return Loan transaction capabilities
	     */
	    @CheckForNull
	    public LoanTransactionsCapabilities getTransferCapabilities() {

	        return transferCapabilities;

	    }

	    /**
	     * Returns loan details
	     * @return Loan details
	     */
	    @CheckForNull
	    public LoanDetails getDetails() {

	        return details;

	    }

	    /**
	     * Sets loan details
	     * @param details Loan details
	     */
	    public void setDetails(LoanDetails details) {

	        // The flag is lowered before the new details are stored, and it is lowered even when
	        // details is null, so clearing the details also clears the dirty state.
	        this.detailsDirty = false;
	        this.details = details;

	    }

	    /**
	     * Returns loan amortizations
	     * @return List of loan amortizations
	     */
	    @CheckForNull
	    public ArrayList<LoanAmortization> getAmortizations() {

	        return amortizations;

	    }

	    /**
	     * Sets the loan amortizations
	     * @param amortizations Loan amortizations
	     */
	    public void setAmortizations(ArrayList<LoanAmortization> amortizations) {
	        // Stores the list reference as given and touches neither detailsDirty nor details.
	        this.amortizations = amortizations;
	    }

	    public boolean isDetailsDirty() {

	        return detailsDirty;

	    }

	    /**
	     * Takes no argument and only raises the flag; setDetails is the only way to lower it
	     * again.
	     */
	    public void setDetailsDirty() {
	        this.detailsDirty = true;
	    }

	    /**
	     * Loan product types enumerate
	     */
	    public static enum LoanType {

	        /**
	         * The loanType field holds a String, so the code here never stores one of these
	         * constants on a Loan.
	         */
	        UNKNOWN, LIQUID_CREDIT, MORTGAGE, TOURISM, VEHICLE, CONSUME, CREDIT_LINE, MANUFACTURE, MICRO_CREDIT, PROMISSORY, SENIOR_PLAN, POLICY, SPECIAL_PROGRAM

	    }

	    /**
	     * Wrapper class for loan transaction capabilities
	     */
	    public static class LoanTransactionsCapabilities extends Product.ProductTransactionsCapabilities {

	        public LoanTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {

	            // Passes the three flags to the Product capabilities class unchanged.
	            super(allowsConsult, allowsOperate, allowsDetailConsult);

	        }

	    }

	    /**
	     * Wrapper class for loan details
	     */
	    public static class LoanDetails extends Product.ProductDetails {

	        /**
	         * Which of these fields are filled depends on the constructor used. The long one fills
	         * the descriptive and financial fields. The two shorter ones fill a contract-oriented
	         * subset and leave the rest null, or 0 for the int fields.
	         */
	        private String name;

	        private String alias;

	        private String formattedNumber;

	        private BankAccount.AssociatedBankAccount associatedAccount;

	        private ArrayList<Holder> holders;

	        private String typeCode;

	        private String typeDescription;

	        private Date openingDate;

	        private Date maturityDate;

	        private String paymentFreePeriod;

	        private String liquidationCode;

	        private String liquidationDescription;

	        private String interestRate;

	        private Date interestRateRenewalDate;

	        private String renewalPeriodicity;

	        private ArrayList<DebtorInterestRate> debtorInterestRates;

	        private Double latePaymentInterestRate;

	        private Double initialAPR;

	        private String fees;

	        private String currency;

	        private Double initialAmount;

	        private Double amortizedAmount;

	        private Double unpaidAmount;

	        private Double pendingAmount;

	        private Integer terms;

	        private Integer pendingTerms;

	        private Date nextTermDate;

	        private Double nextTermAmount;

	        private String address;

	        private Boolean hasPostalMail;

	        /**
	         * Final, so every constructor must assign it; the second constructor stores an empty
	         * string here and the third stores its interestRate argument.
	         */
	        private final String currentInterestRate;

	        /**
	         * Final and assigned by all three constructors from their totalTerms argument.
	         */
	        private final Integer totalTerms;
	        /**
	         * Set only by the constructor that takes montoCuota; null otherwise.
	         */
	        private Double quotaAmount;
	        private LoanTransactionsCapabilities transferCapabilities;
	        /**
	         * Set by the two shorter constructors or by setContractNumber; null after the long
	         * constructor.
	         */
	        private String contractNumber;
	        /**
	         * Text form of the terms, filled only by the constructor that takes terms as a String;
	         * the Integer terms field stays null in that case.
	         */
	        private String termsString;
	        /**
	         * Set by the two shorter constructors from their accrued argument; null after the long
	         * one.
	         */
	        private Double accruedInterest;
	        /**
	         * Primitive, so it reads 0 rather than null after the long constructor, which does not
	         * set it.
	         */
	        private int expiredTerms;
	        private Double loanPaymentAmount;
	        /**
	         * Primitive, set only by the constructor that takes tipoPlazo; it stays 0 after the
	         * other two.
	         */
	        private int tipoPlazo;



			/**
			 * Fills most fields: number is stored as formattedNumber, titulares as holders and
			 * debtorInterestRate as debtorInterestRates, and productCommissions goes to
			 * ProductDetails. It leaves quotaAmount, contractNumber, termsString, accruedInterest
			 * and loanPaymentAmount null, and expiredTerms and tipoPlazo at 0.
			 */
			public LoanDetails(String name, String alias, String number, BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> titulares, String typeCode, String typeDescription, Date openingDate, Date maturityDate, String paymentFreePeriod, String liquidationCode, String liquidationDescription, String interestRate, Date interestRateRenewalDate, String renewalPeriodicity, ArrayList<DebtorInterestRate> debtorInterestRate, Double latePaymentInterestRate, Double initialAPR, String fees, String currency, Double initialAmount, Double amortizedAmount, Double unpaidAmount, Double pendingAmount, Integer terms, Integer pendingTerms, Date nextTermDate, Double nextTermAmount, String address, Integer totalTerms, String currentInterestRate, Boolean hasPostalMail, LoanTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> productCommissions) {
	            super(productCommissions);
	            this.name = name;
	            this.alias = alias;
	            this.formattedNumber = number;
	            this.associatedAccount = associatedAccount;
	            this.holders = titulares;
	            this.typeCode = typeCode;
	            this.typeDescription = typeDescription;
	            this.openingDate = openingDate;
	            this.maturityDate = maturityDate;
	            this.paymentFreePeriod = paymentFreePeriod;
	            this.liquidationCode = liquidationCode;
	            this.liquidationDescription = liquidationDescription;
	            this.interestRate = interestRate;
	            this.interestRateRenewalDate = interestRateRenewalDate;
	            this.renewalPeriodicity = renewalPeriodicity;
	            this.debtorInterestRates = debtorInterestRate;
	            this.latePaymentInterestRate = latePaymentInterestRate;
	            this.initialAPR = initialAPR;
	            this.fees = fees;
	            this.currency = currency;
	            this.initialAmount = initialAmount;
	            this.amortizedAmount = amortizedAmount;
	            this.unpaidAmount = unpaidAmount;
	            this.pendingAmount = pendingAmount;
	            this.terms = terms;
	            this.pendingTerms = pendingTerms;
	            this.nextTermDate = nextTermDate;
	            this.nextTermAmount = nextTermAmount;
	            this.address = address;
	            this.hasPostalMail = hasPostalMail;
	            this.currentInterestRate = currentInterestRate;
	            this.totalTerms = totalTerms;
	            this.transferCapabilities = transferCapabilities;
			}

			/**
			 * Null unless this object came from the constructor taking montoCuota.
			 */
			public Double getQuotaAmount(){
				return quotaAmount;
			}

			/**
			 * Contract-oriented constructor: terms is kept as text in termsString, the int
			 * pendingTerms is boxed into the Integer field, and montoCuota becomes quotaAmount.
			 * Holders, maturity date, currency, pending amount and the other descriptive fields
			 * stay null.
			 */
			public LoanDetails(ArrayList<ProductCommissions> productCommissions, String contractNumber, String typeCode,
					Double initialAmount, Date openingDate, Integer totalTerms, Double unpaidAmount,
					Double nextTermAmount, Date nextTermDate, String interestRate, String terms, int pendingTerms, Double accrued,
					int expiredTerms, Double loanPaymentAmount, BankAccount.AssociatedBankAccount associatedAccount, int tipoPlazo, Double montoCuota) {
				super(productCommissions);
				this.contractNumber = contractNumber;
				this.typeCode = typeCode;
				this.initialAmount = initialAmount;
				this.openingDate = openingDate;
				this.totalTerms = totalTerms;
				this.unpaidAmount = unpaidAmount;
				this.nextTermDate = nextTermDate;
				this.nextTermAmount = nextTermAmount;
				this.interestRate = interestRate;
				// The final field must be assigned here. The empty string, not null, is what
				// getCurrentInterestRate returns for details built this way, while the given rate
				// goes to interestRate.
				this.currentInterestRate = "";
				this.termsString = terms;
				this.associatedAccount = associatedAccount;
	            this.pendingTerms = pendingTerms;
	            this.accruedInterest = accrued;
	            this.expiredTerms = expiredTerms;
	            this.loanPaymentAmount = loanPaymentAmount;
	            this.tipoPlazo = tipoPlazo;
	            this.quotaAmount = montoCuota;
			}

			public String getContractNumber() {
				return contractNumber;
			}

			public void setContractNumber(String contractNumber) {
				this.contractNumber = contractNumber;
			}

			/**
			 * Like the constructor above but without tipoPlazo and montoCuota, and with the rate
			 * routed differently: interestRate is stored in currentInterestRate, leaving the
			 * interestRate field null. tipoPlazo stays 0, and quotaAmount and termsString stay
			 * null.
			 */
			public LoanDetails(ArrayList<ProductCommissions> productCommissions, String contractNumber, String typeCode,
					Double initialAmount, Date openingDate, Integer totalTerms, Double unpaidAmount,
					Double nextTermAmount, Date nextTermDate, String interestRate, String paidTerms, BankAccount.AssociatedBankAccount associatedAccount, int pendingTerms, Double accrued,
					int expiredTerms, Double loanPaymentAmount) {
				super(productCommissions);
				this.contractNumber = contractNumber;
				this.typeCode = typeCode;
				this.initialAmount = initialAmount;
				this.openingDate = openingDate;
				this.totalTerms = totalTerms;
				this.unpaidAmount = unpaidAmount;
				this.nextTermDate = nextTermDate;
				this.nextTermAmount = nextTermAmount;
				this.currentInterestRate = interestRate;
				this.associatedAccount = associatedAccount;
	            this.pendingTerms = pendingTerms;
	            this.accruedInterest = accrued;
	            this.expiredTerms = expiredTerms;
	            this.loanPaymentAmount = loanPaymentAmount;
			}

			@CheckForNull
	        public BankAccount.AssociatedBankAccount getAssociatedAccount() {

	            return associatedAccount;

	        }

	        /**
	         * Filled only by the long constructor; null for the two contract-oriented ones.
	         */
	        @CheckForNull
	        public ArrayList<Holder> getHolders() {

	            return holders;

	        }

	        @CheckForNull
	        public String getTypeCode() {

	            return typeCode;

	        }

	        @CheckForNull
	        public String getTypeDescription() {

	            return typeDescription;

	        }

	        @CheckForNull
	        public Date getOpeningDate() {

	            return openingDate;

	        }

	        @CheckForNull
	        public Date getMaturityDate() {

	            return maturityDate;

	        }

	        @CheckForNull
	        public String getPaymentFreePeriod() {

	            return paymentFreePeriod;

	        }

	        @CheckForNull
	        public String getLiquidationCode() {

	            return liquidationCode;

	        }

	        @CheckForNull
	        public String getLiquidationDescription() {

	            return liquidationDescription;

	        }

	        /**
	         * Null for details from the constructor that takes paidTerms, which stores its rate in
	         * currentInterestRate instead.
	         */
	        @CheckForNull
	        public String getInterestRate() {

	            return interestRate;

	        }

	        @CheckForNull
	        public Date getInterestRateRenewalDate() {

	            return interestRateRenewalDate;

	        }

	        @CheckForNull
	        public String getRenewalPeriodicity() {

	            return renewalPeriodicity;

	        }

	        @CheckForNull
	        public ArrayList<DebtorInterestRate> getDebtorInterestRates() {

	            return debtorInterestRates;

	        }

	        @CheckForNull
	        public Double getLatePaymentInterestRate() {

	            return latePaymentInterestRate;

	        }

	        @CheckForNull
	        public Double getInitialAPR() {

	            return initialAPR;

	        }

	        @CheckForNull
	        public String getFees() {

	            return fees;

	        }

	        @CheckForNull
	        public Double getInitialAmount() {

	            return initialAmount;

	        }

	        @CheckForNull
	        public Double getAmortizedAmount() {

	            return amortizedAmount;

	        }

	        @CheckForNull
	        public Double getUnpaidAmount() {

	            return unpaidAmount;

	        }

	        /**
	         * Null unless the long constructor was used; terms passed as text to another
	         * constructor are read with getTermsString.
	         */
	        @CheckForNull
	        public Integer getTerms() {

	            return terms;

	        }

	        /**
	         * Set by all three constructors; the shorter ones box an int, so it is never null for
	         * them.
	         */
	        @CheckForNull
	        public Integer getPendingTerms() {

	            return pendingTerms;

	        }

	        @CheckForNull
	        public Date getNextTermDate() {

	            return nextTermDate;

	        }

	        @CheckForNull
	        public Double getNextTermAmount() {

	            return nextTermAmount;

	        }

	        @CheckForNull
	        public String getAddress() {

	            return address;

	        }

	        /**
	         * Boxed Boolean that is null unless the long constructor received a value, so a caller
	         * that unboxes it must check for null first.
	         */
	        @CheckForNull
	        public Boolean hasPostalMail() {

	            return hasPostalMail;

	        }

	        /**
	         * Depends on the constructor: its own argument for the long one, an empty string for
	         * the one taking montoCuota, and that other constructor's interestRate argument for
	         * the third.
	         */
	        @CheckForNull
	        public String getCurrentInterestRate() {

	            return currentInterestRate;

	        }

	        @CheckForNull
	        public Integer getTotalTerms() {

	            return totalTerms;

	        }

			/**
			 * Returns 0 when the long constructor was used, because that constructor never assigns
			 * this field.
			 */
			public int getExpiredTerms() {
				return expiredTerms;
			}

			/**
			 * Returns accruedInterest, which is null after the long constructor.
			 */
			public Double getAccrued() {
				return accruedInterest;
			}

			public Double getLoanPaymentAmount() {
			    return loanPaymentAmount;
			}

			public String getTermsString() {
				return this.termsString;
			}

			public int getTipoPlazo() {
				return tipoPlazo;
			}
	    }

	    /**
	     * Wrapper class for Loan Amortization
	     */
	    public static class LoanAmortization {

	        /**
	         * Fields of one amortization row. loanId through amortized are not final, but the
	         * class has no setters, so the constructor fixes all eight values.
	         */
	        private String loanId;

	        private Date date;

	        private Double interests;

	        private Double principal;

	        private Double amortized;

	        private final Double total;

	        private final String currency;

	        private final String description;

	        /**
	         * Stores each argument as given. total is not computed from interests, principal or
	         * amortized, so it matches them only if the caller passed consistent values.
	         */
	        public LoanAmortization(String loanId, Date date, Double interests, Double principal, Double amortized, Double total, String currency, String description) {

	            this.loanId = loanId;
	            this.date = date;
	            this.interests = interests;
	            this.principal = principal;
	            this.amortized = amortized;
	            this.total = total;
	            this.currency = currency;
	            this.description = description;

	        }

	        @CheckForNull
	        public Date getDate() {

	            return date;

	        }

	        @CheckForNull
	        public Double getInterests() {

	            return interests;

	        }

	        @CheckForNull
	        public Double getPrincipal() {

	            return principal;

	        }

	        @CheckForNull
	        public Double getAmortized() {

	            return amortized;

	        }

	        @CheckForNull
	        public Double getTotal() {

	            return total;

	        }

	        public String getCurrency() {

	            return currency;

	        }

	        public String getDescription() {

	            return description;

	        }

	        public String getLoanId() {
	            return loanId;
	        }

	    }

	    /**
	     * Wrapper class for loan debtor interest rates
	     */
	    public static class DebtorInterestRate {

	        /**
	         * Every field is final and set once by the constructor, so the class itself never
	         * changes an instance after creation.
	         */
	        private final Double interest;

	        private final Integer initialSegment;

	        private final Integer finalSegment;

	        private final String unitCode;

	        private final String unitDescription;

	        private final String reference;

	        private final String term;

	        private final String periodCode;

	        private final String periodDescription;

	        private final String differential;

	        private final Double differentialPercentage;

	        private final String description;

	        public DebtorInterestRate(Double interest, Integer initialSegment, Integer finalSegment, String unitCode, String unitDescription, String reference, String term, String periodCode, String periodDescription, String differential, Double differentialPercentage, String description) {

	            this.interest = interest;
	            this.initialSegment = initialSegment;
	            this.finalSegment = finalSegment;
	            this.unitCode = unitCode;
	            this.unitDescription = unitDescription;
	            this.reference = reference;
	            this.term = term;
	            this.periodCode = periodCode;
	            this.periodDescription = periodDescription;
	            this.differential = differential;
	            this.differentialPercentage = differentialPercentage;
	            this.description = description;

	        }

	        public Double getInterest() {

	            return interest;

	        }

	        public Integer getInitialSegment() {

	            return initialSegment;

	        }

	        public Integer getFinalSegment() {

	            return finalSegment;

	        }

	        public String getUnitCode() {

	            return unitCode;

	        }

	        public String getUnitDescription() {

	            return unitDescription;

	        }

	        public String getReference() {

	            return reference;

	        }

	        public String getTerm() {

	            return term;

	        }

	        public String getPeriodCode() {

	            return periodCode;

	        }

	        public String getPeriodDescription() {

	            return periodDescription;

	        }

	        public String getDifferential() {

	            return differential;

	        }

	        public Double getDifferentialPercentage() {

	            return differentialPercentage;

	        }

	        public String getDescription() {

	            return description;

	        }

	    }

	    /**
	     * Accumulator for loan balance amounts
	     */
	    public static class LoanBalance {

	        /**
	         * Starts at zero rather than null, so acum can add to a fresh instance without
	         * unboxing null.
	         */
	        private Double total = 0D;

	        public Double getTotal() {

	            return total;

	        }

	        /**
	         * Replaces the running total; passing null makes the next acum call throw
	         * NullPointerException when it unboxes.
	         */
	        public void setTotal(Double total) {
	            this.total = total;
	        }

	        /**
	         * Adds balanceAmount to the running total through unboxing, so a null argument throws
	         * NullPointerException. Example: a fresh instance holds 0.0, acum(1500.0) gives
	         * 1500.0, then acum(250.5) gives 1750.5.
	         */
	        public void acum(Double balanceAmount) {

	            this.total = this.getTotal() + balanceAmount;

	        }

	    }

	}
