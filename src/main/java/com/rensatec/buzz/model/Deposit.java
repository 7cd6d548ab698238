/*
 * Models a deposit product in two layers: the constructors fill summary fields, and setDetails
 * later attaches a DepositDetails whose values overwrite those summary fields and the inherited
 * name and alias. A dirty flag lets callers mark the attached details as stale, and setDetails
 * clears it again. Movements are kept apart in a DepositMovementList. setMovements rebuilds it and
 * appendMovements grows it, both from a RetrieveDepositMovementsJsonOperation that is also stored
 * as the list's related operation. The nested capability and details classes only carry data into
 * this flow.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositMovementsJsonOperation;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Deposit extends Product{
	
	/**
	 * False on construction and after every setDetails call; only setDetailsDirty sets it, and
	 * nothing in this class reads it except isDetailsDirty.
	 */
	private boolean detailsDirty;
	private DepositDetails details ;
	private DepositMovementList movements;
	public static final String LOCATION = "/deposits";
	
	private String formattedNumber;
	private String currency ;
	private Double currentBalance;
	private DepositTransactionsCapabilities transferCapabilities;
	
	
	public Deposit(Product.ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, 
			String formattedNumber, String currency, Double currentBalance, DepositTransactionsCapabilities transferCapabilities) {
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
		this.formattedNumber = formattedNumber;
		this.currency = currency;
		this.currentBalance = currentBalance;
		this.transferCapabilities = transferCapabilities;
	}
	
	/**
	 * Variant without alias or formatted number: the superclass receives a null alias, and
	 * formattedNumber stays null until setDetails copies one in.
	 */
	public Deposit(Product.ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String currency, Double currentBalance, DepositTransactionsCapabilities transferCapabilities) {
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, null, false);
		this.name = name;
		this.currency = currency;
		this.currentBalance = currentBalance;
		this.transferCapabilities = transferCapabilities;
	}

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
	public DepositTransactionsCapabilities getTransferCapabilities() {
		return transferCapabilities;
	}
	
	// Details
	
	@CheckForNull
	public DepositDetails getDetails() {
		return details;
	}
	
	public boolean isDetailsDirty(){
		return this.detailsDirty;
	}

	public void setDetailsDirty() {
		this.detailsDirty = true;
	}
	
	/**
	 * Clears the dirty flag even when details is null, and a null only drops the details object,
	 * leaving the summary fields as they were. Otherwise six values (alias, name, formattedNumber,
	 * currency, currentBalance, transferCapabilities) are replaced from the details, null values
	 * included, so getters such as getCurrentBalance then report the details' figures.
	 */
	public void setDetails(DepositDetails details) {
		this.detailsDirty = false;
		 this.details = details;
		 if(details != null){
			 this.alias = details.alias;
			 this.name = details.name;
			this.formattedNumber = details.formattedNumber;
			this.currency = details.currency;
			this.currentBalance = details.currentBalance;
			this.transferCapabilities = details.transferCapabilities;
		 }
	}

	@CheckForNull
	public DepositMovementList getMovements() {
		return movements;
	}

	/**
	 * Accumulates pages: the first call with a non-null operation creates the list, and later
	 * calls add the operation's movements after those already held and make this latest operation
	 * the related one. A null operation leaves everything unchanged.
	 */
	public void appendMovements(RetrieveDepositMovementsJsonOperation operation) {
		if(operation != null){
			if (this.movements == null) {
                this.movements = new DepositMovementList();
            }
            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);	
		}	
	}
	
	/**
	 * Unlike appendMovements, this discards earlier movements: a fresh list holds only this
	 * operation's movements, and a null operation clears movements so getMovements returns null.
	 */
	public void setMovements(RetrieveDepositMovementsJsonOperation operation) {
		if(operation != null){
			this.movements = new DepositMovementList();
           
            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);
		} else {
			this.movements = null;
		}
	}
	
	/**
	 * Adds nothing to ProductTransactionsCapabilities; the three flags pass straight to the
	 * superclass.
	 */
	public static class DepositTransactionsCapabilities extends ProductTransactionsCapabilities {

		public DepositTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate,
				boolean allowsDetailConsult) {
			
			super(allowsConsult, allowsOperate, allowsDetailConsult);
		}
		
		
	}
	
	/**
	 * Full record for one deposit. Six of its fields (name, alias, formattedNumber, currency,
	 * currentBalance, transferCapabilities) have no getter and are read only by
	 * Deposit.setDetails, which copies them onto the outer product; the rest are exposed through
	 * the getters below, and commissions go to the ProductDetails constructor.
	 */
	public static class DepositDetails extends ProductDetails {

		private String name;
		private String alias;
		private String formattedNumber;
		private String reference;
		private BankAccount.AssociatedBankAccount associatedAccount; 
		private ArrayList<Holder> associatedClientsList;
		private Date openingDate;
		private Date maturityDate;
		private Date lastRenewalDate;
		private Integer terms; 
		private String liquidationCode;
		private String liquidationDescription;
		private String currency ;
		private Double currentBalance;
		private Double lastMovementAmount;
		private Double interestRate;
		private Double earlyRepaymentFee;
		private DepositTransactionsCapabilities transferCapabilities;
		private Double installmentAmount;
		private Double generatedGrossInterest;
		/**
		 * The only final field, yet every field here is set once in the constructor and none has a
		 * setter, so no field is reassigned after construction.
		 */
		private final Double apr;
		
		public DepositDetails(String name, String alias, String formattedNumber,String reference, BankAccount.AssociatedBankAccount associatedAccount, 
								ArrayList<Holder> associatedClientsList, Date openingDate, Date maturityDate, Date lastRenewalDate,
								Integer terms, String liquidationCode, String liquidationDescription, String currency,
								Double currentBalance, Double lastMovementAmount, Double interestRate,
								Double earlyRepaymentFee, DepositTransactionsCapabilities transferCapabilities, Double installmentAmount, Double generatedGrossInterest, Double apr, ArrayList<ProductCommissions> commissions) {
			super(commissions);
			this.name = name;
			this.alias = alias;
			this.formattedNumber = formattedNumber;
			this.reference = reference;
			this.associatedAccount = associatedAccount;
			this.associatedClientsList = associatedClientsList;
			this.openingDate = openingDate;
			this.maturityDate = maturityDate;
			this.lastRenewalDate = lastRenewalDate;
			this.terms = terms;
			this.liquidationCode = liquidationCode;
			this.liquidationDescription = liquidationDescription;
			this.currency = currency;
			this.currentBalance = currentBalance;
			this.lastMovementAmount = lastMovementAmount;
			this.interestRate = interestRate;
			this.earlyRepaymentFee = earlyRepaymentFee;
			this.transferCapabilities = transferCapabilities;
			this.installmentAmount = installmentAmount;
			this.generatedGrossInterest = generatedGrossInterest;
			this.apr = apr;
		}
		
		@CheckForNull
		public String getReference() {
			return reference;
		}
		
		@CheckForNull
		public BankAccount.AssociatedBankAccount getAssociatedAccount() {
			return associatedAccount;
		}
		
		/**
		 * Returns the list passed to the constructor as associatedClientsList itself, not a copy.
		 */
		@CheckForNull
		public ArrayList<Holder> getHolders() {
			return associatedClientsList;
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
		public Date getLastRenewalDate() {
			return lastRenewalDate;
		}
		
		@CheckForNull
		public Integer getTerms() {
			return terms;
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
		 * Backed by the lastMovementAmount field.
		 */
		@CheckForNull
		public Double getLastTransactionAmount() {
			return lastMovementAmount;
		}
		
		@CheckForNull
		public Double getInterestRate() {
			return interestRate;
		}
		
		@CheckForNull
		public Double getEarlyRepaymentFee() {
			return earlyRepaymentFee;
		}
		
		
		@CheckForNull
		public Double getInstallmentAmount() {
			return installmentAmount;
		}

		@CheckForNull
		public Double getGeneratedGrossInterest() {
			return generatedGrossInterest;
		}
		
		@CheckForNull
		public Double getApr() {
			return apr;
		}
	}

}
