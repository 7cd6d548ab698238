/*
 * Models an ISSP product: a summary built from a product list entry, plus an optional IsspDetails
 * object attached later by setDetails. setDetails copies the details' basic fields (name, alias,
 * savings, benefit, currency, renewal dates, capabilities) over the summary fields, so the summary
 * getters show the newest data either way. detailsDirty is a flag that setDetailsDirty raises and
 * only setDetails lowers, so callers can tell when attached details need fetching again.
 * getLocation returns the fixed URL suffix for this product type.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Issp extends Product {

	/** Suffix of transaction URL. */
	public static final String LOCATION = "/issps";
	
	/**
	 * Defines all transactions capabilities data
	 */
	public static class IsspTransactionsCapabilities extends Product.ProductTransactionsCapabilities {
		
		public IsspTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
			super(allowsConsult, allowsOperate, allowsDetailConsult);
		}
	}
	
	/**
	 * Defines the data for a Issp when requesting it for details.
	 */
	public static class IsspDetails extends Product.ProductDetails {
		
		// Basic data
		private String name;
		private String alias;
		private String number;

		/**
		 * Fields from here down to lastRenewalDate repeat the outer Issp summary fields;
		 * setDetails reads them directly, as they have no getters here.
		 */
		private IsspTransactionsCapabilities capabilities;		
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
		
		public IsspDetails(String name, String alias, String number, IsspTransactionsCapabilities capabilities, String currency, Double accumulatedSavings, Double deathBenefit,
				Date nextRenewalDate, Date lastRenewalDate, BankAccount.AssociatedBankAccount associatedAccount, String address, Date openingDate, Double premiumInvested,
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
			// The list reference itself is stored, not a copy, so later changes to the caller's
			// list show through getHoldersList.
			this.holdersList = holdersList;
		}
		
		@CheckForNull
		public String getNumber() {
			return this.number;
		}
		
		@CheckForNull
		public BankAccount.AssociatedBankAccount getAssociatedAccount() {
			return this.associatedAccount;
		}
		
		@CheckForNull
		public String getAddress() {
			return this.address;
		}
		
		@CheckForNull
		public Date getOpeningDate() {
			return this.openingDate;
		}
		
		@CheckForNull
		public Double getPremiumInvested() {
			return this.premiumInvested;
		}
		
		@CheckForNull
		public ArrayList<Holder> getHoldersList() {
			return this.holdersList;
		}
	}
	
	// Details
	private IsspDetails details;
	/**
	 * Starts false; only setDetailsDirty sets it and only setDetails clears it.
	 */
	private boolean detailsDirty;
	
	// Basic data
	private String currency;
	private Double accumulatedSavings;
	private Double deathBenefit;
	private Date nextRenewalDate;
	private Date lastRenewalDate;	
	private IsspTransactionsCapabilities capabilities;
	
	public Issp(Product.ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, 
			String name, String alias, Double accumulatedSavings, Double deathBenefit, String currency, Date nextRenewalDate, Date lastRenewalDate,
			IsspTransactionsCapabilities capabilities) {
		
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
		
		// No details are attached here, so getDetails returns null and isDetailsDirty false until
		// setDetails or setDetailsDirty is called.
		this.accumulatedSavings = accumulatedSavings;
		this.deathBenefit = deathBenefit;
		this.currency = currency;
		this.nextRenewalDate = nextRenewalDate;
		this.lastRenewalDate = lastRenewalDate;
		this.capabilities = capabilities;
	}

	/**
	 * Returns the location of this product type
	 */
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
	
	@CheckForNull
	public IsspTransactionsCapabilities getTransferCapabilities() {
		// Returns the constructor's capabilities until setDetails is called with non-null details,
		// which replaces them with the details' capabilities.
		return capabilities;
	}
	
	@CheckForNull
	public IsspDetails getDetails() {
		return details;
	}
	
	public void setDetails(IsspDetails details) {
		
		// Cleared before the null check, so even setDetails(null) marks the details as no longer
		// dirty.
		this.detailsDirty = false;
		
		this.details = details;
		
		// With null details the summary fields keep their current values and only getDetails
		// changes, becoming null.
		if (details != null) {
			// The inherited name and alias are overwritten even when the details hold null, so
			// details with a null alias also clear the summary alias.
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
		detailsDirty = true;
	}
}
