/*
 * Models one trust fund product: contract and naming strings, an available balance and a
 * capabilities object, all given to either of two constructors, plus a details object attached
 * later through setDetails. The first constructor passes the product type, family codes, productId
 * and favorite to Product. The second is for callers without product data and gives Product an
 * UNKNOWN type and null codes. The nested types carry the detail amounts, the per-fund operation
 * flags and a running balance total.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * This class represents an trust Fund.
 */
public class TrustFund extends Product {

	/** Trust fund location.  */
	public static final String LOCATION = "/trustfunds";

    private TrustFundDetails details;
	private String currency;
	private Double currentBalance;

	private String contractNumber;
	private String trustFundDescription;
	private String trustFundType;
	private String trustFundName;
	private String formattedNumber;
	private boolean detailsDirty;
	private Double availableBalance;
	private TrustFundTransactionsCapabilities transferCapabilities;

	public TrustFund(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, boolean favorite,  String contractNumber, String trustFundDescription, String trustFundType, String trustFundName, String formattedNumber, Double avalaibleBalance, TrustFundTransactionsCapabilities transferCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, null, null, favorite);

		this.contractNumber = contractNumber;
		this.trustFundDescription = trustFundDescription;
		this.trustFundType = trustFundType;
		this.trustFundName = trustFundName;
		this.formattedNumber = formattedNumber;

		this.availableBalance = avalaibleBalance;
		this.transferCapabilities = transferCapabilities;
	}

	public TrustFund(String contractNumber, String trustFundDescription, String trustFundType, String trustFundName, String formattedNumber, Double avalaibleBalance, TrustFundTransactionsCapabilities transferCapabilities) {
		// Product receives ProductType.UNKNOWN, null family codes, a null identifier and favorite
		// false; only the trust fund fields below carry data.
		super(ProductType.UNKNOWN, null, null, null, null, null, null, false);

		this.contractNumber = contractNumber;
		this.trustFundDescription = trustFundDescription;
		this.trustFundType = trustFundType;
		this.trustFundName = trustFundName;
		this.formattedNumber = formattedNumber;

		this.availableBalance = avalaibleBalance;
		this.transferCapabilities = transferCapabilities;
	}
	/**
	 * Returns the currency of the trust Fund.
	 *
	 * @return The currency of the trust Fund.
	 */
	public String getCurrency() {
    	// Always the same label, the same one that TrustFundDetails assigns to its own currency
    	// field.
    	return "Bs.";
    }

	public String getContractNumber() {
		return contractNumber;
	}

	public String getTrustFundDescription() 
	{
		return trustFundDescription;
	}

	public void setTrustFundDescription(String trustFundDescription) 
	{
		this.trustFundDescription = trustFundDescription;
	}

	/**
	 * Returns the trust Fund transaction capabilities.
	 *
	 * @return The trust Fund transaction capabilities.
	 */
	@CheckForNull
	public TrustFundTransactionsCapabilities getTransferCapabilities() {
		return this.transferCapabilities;
	}

	public Double getAvailableBalance() {
		return this.availableBalance; 
	}

    /**
     * Attaching details resets detailsDirty to false, which is also its default right after
     * construction.
     */
    public void setDetails(TrustFundDetails details) {
        this.detailsDirty = false;
        this.details = details;
    }

	@CheckForNull    
    public TrustFundDetails getDetails() {
        return this.details;
    }

	/**
	 * Running total that starts at 0.0 and grows through acum.
	 */
	public static class TrustFundBalance {

		private Double balance;

		public TrustFundBalance() {
			balance = 0.0;
		}

		public Double getBalance() {
			return balance;
		}

		public void setBalance(Double _balance) {
			balance = _balance;
		}

		/**
		 * Reads the current total, adds the argument and stores the sum. Both values are unboxed,
		 * so a null argument, or a balance set to null through setBalance, throws
		 * NullPointerException. Example: a new balance of 0.0, then acum(150.5) and acum(49.5),
		 * leaves 200.0.
		 */
		public void acum(Double _balance) {
			setBalance(this.getBalance() + _balance);
		}
	}

	@CheckForNull
	public String getFormattedNumber(){
		return formattedNumber;
	}

	public enum TrustFundType {
		UNKNOWN,
		/**
		 * Trust Fund.
		 */
		TRUST_FUND
	}

	/**
	 * Adds three trust fund operations to the parent's consult, operate and detail-consult flags.
	 * All six are fixed when the object is built and read through getters.
	 */
	public static class TrustFundTransactionsCapabilities extends Product.ProductTransactionsCapabilities {

		private final boolean canDoApplyLoan;
		private final boolean canDoApplyAdvance;
		private boolean canReceiveContribution;

		public TrustFundTransactionsCapabilities(final boolean allowsConsult,	
        final boolean allowsOperate,
        final boolean allowsDetailConsult,
        final boolean canDoApplyLoan,
		final boolean canDoApplyAdvance,
		
		final boolean canReceiveContribution)
        {
            // The first three flags go to the parent in the same order; the last three are kept
            // here.
            super(allowsConsult, allowsOperate, allowsDetailConsult);
			this.canDoApplyLoan = canDoApplyLoan;
			this.canDoApplyAdvance = canDoApplyAdvance;
			this.canReceiveContribution = canReceiveContribution;
            
        }

		/**
		 * Returns if user can apply loan.
		 *
		 * @return The user can apply loan.
		 */
		public boolean getCanDoApplyLoan() {
			return this.canDoApplyLoan;
		}

		/**
		 * Returns if user can apply advance.
		 *
		 * @return The user can apply advance.
		 */
		public boolean getCanDoApplyAdvance() {
			return this.canDoApplyAdvance;
		}
	
		/**
		 * Returns if user can do a contribution.
		 *
		 * @return The user can do a contribution.
		 */
		public boolean getCanReceiveContribution() {
			return this.canReceiveContribution;
		}
	}

	/**
	 * Detail view of a trust fund: capital, advance, loan and total amounts plus the last request
	 * date, all taken as they are from the constructor.
	 */
	public static class TrustFundDetails extends Product.ProductDetails{

		private TrustFundTransactionsCapabilities transferCapabilities;
		private String currency;
		private String lastDateRequest;
		protected String alias;
		private String formattedNumber;
		private String name;
		private String description;
		private Double capitalAmount;
		private Double advanceAmountAvailable;
		private Double advanceAmountRequested;
		private Double loanAmountAvailable;
		private Double loanAmountRequested;
		private Double totalAmount;


		public TrustFundDetails(final String numberContract, final String codTipo,
		final String desNombre, final String lastDateRequest, final Double capitalAmount,
		final Double advanceAmountAvailable, final Double advanceAmountRequested,
		final Double loanAmountAvailable, final Double loanAmountRequested,
		final Double totalAmount, final TrustFundTransactionsCapabilities transferCapabilities){

			// ProductDetails receives null; every value this class exposes is held in its own
			// fields.
			super(null);

			// Parameter mapping: codTipo fills both alias and name, numberContract becomes
			// formattedNumber, desNombre becomes description, and currency is fixed to the same
			// label that TrustFund.getCurrency returns.
			this.transferCapabilities = transferCapabilities;
			this.currency = "Bs.";
			this.lastDateRequest = lastDateRequest;
			this.alias = codTipo;
			this.formattedNumber = numberContract;
			this.name = codTipo;
			this.description = desNombre;
			this.capitalAmount = capitalAmount;
			this.advanceAmountAvailable = advanceAmountAvailable;
			this.advanceAmountRequested = advanceAmountRequested;
			this.loanAmountAvailable = loanAmountAvailable;
			this.loanAmountRequested = loanAmountRequested;
			this.totalAmount = totalAmount;

		}

		/**
		 * Returns the codTipo value passed to the constructor.
		 */
		public String getName(){
			return this.name;
		}

		@CheckForNull
		public String getDescription(){
			return this.description;
		}
		
		public Double getTotalAmount(){
			return totalAmount;
		}
		
		public Double getLoanAmountRequested(){
			return loanAmountRequested;
		}
		
		public Double getLoanAmountAvailable(){
			return loanAmountAvailable;
		}
		
		public Double getAdvanceAmountRequested(){
			return advanceAmountRequested;
		}
		
		public Double getAdvanceAmountAvailable(){
			return advanceAmountAvailable;
		}

		public Double getCapitalAmount(){
			return capitalAmount;
		}

		/**
		 * Returned as the exact string it was given, with no date parsing.
		 */
		public String getLastDateRequest(){
			return lastDateRequest;
		}
	}
}
