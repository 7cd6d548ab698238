/*
 * Models one reverse-mortgage product on top of Product, with summary values set at construction
 * and an optional ReverseMortgageDetails supplied later. setDetails stores the details, clears the
 * dirty flag and overwrites name, alias, currency and capabilities with the detailed values, so
 * the summary getters reflect the latest details. setDetailsDirty marks the stored details as
 * stale until the next setDetails call. Two nested classes carry the capability flags and the
 * detailed data.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class ReverseMortgage extends Product {

	/**
	 * getLocation returns this constant for every instance.
	 */
	public static final String LOCATION = "/reverseMortgages";

    private Double monthlyIncome;
    private Double insurancePremium;
    private String currency;
	/**
	 * Set by the constructor, then replaced by whatever the details hold, null included, once
	 * setDetails receives non-null details.
	 */
	private ReverseMortgageTransactionsCapabilities capabilities;

	private ReverseMortgageDetails details;
	/**
	 * Starts false by Java's default; only setDetailsDirty sets it and only setDetails clears it.
	 */
	private boolean detailsDirty;

    public ReverseMortgage(
			ProductType productType, String productFamilyCode,
			String subfamilyCode, String subfamilyTypeCode, String productId,
			String name, String alias, Double monthlyIncome,
			Double insurancePremium, String currency,
			ReverseMortgageTransactionsCapabilities capabilities) {

		// The last argument is always false for objects built here.
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode,
				productId, name, alias, false);

		this.monthlyIncome = monthlyIncome;
		this.insurancePremium = insurancePremium;
		this.currency = currency;
		this.capabilities = capabilities;

	}

	@Override
	public String getLocation() {
		return ReverseMortgage.LOCATION;
	}

	@CheckForNull
    public Double getMonthlyIncome() {
        return this.monthlyIncome;
    }

	@CheckForNull
	public Double getInsurancePremium() {
		return this.insurancePremium;
	}

	@CheckForNull
	public String getCurrency() {
		return this.currency;
	}

	@CheckForNull
	public ReverseMortgageTransactionsCapabilities getTransferCapabilities() {
		return this.capabilities;
	}

	@CheckForNull
	public ReverseMortgageDetails getDetails() {
		return this.details;
	}

	/**
	 * The flag is cleared first, so storing any details, even null, counts as fresh. With null,
	 * the details are dropped but name, alias, currency and capabilities keep their previous
	 * values.
	 */
	public void setDetails(ReverseMortgageDetails details) {
		this.detailsDirty = false;
		this.details = details;
		// The copies overwrite without checks, so a null name in the details replaces a non-null
		// constructor name. The details' number is not copied.
		if (details != null) {
			// The outer class reads the nested class's private fields directly. This is the only
			// place the details' name, alias and currency are read, since the details class has no
			// getters for them.
			this.name = details.name;
			this.alias = details.alias;
			this.currency = details.currency;
			this.capabilities = details.capabilities;
		}
	}

	public boolean isDetailsDirty() {
		return this.detailsDirty;
	}

	public void setDetailsDirty() {
		this.detailsDirty = true;
	}

	/**
	 * Adds nothing to the parent beyond giving the three flags a type specific to this product.
	 */
	public static class ReverseMortgageTransactionsCapabilities extends
			Product.ProductTransactionsCapabilities {

		public ReverseMortgageTransactionsCapabilities(
				boolean allowsConsult,
				boolean allowsOperate,
				boolean allowsDetailConsult) {

			super(allowsConsult, allowsOperate, allowsDetailConsult);

		}

	}

	/**
	 * Values are stored as passed. Lists and Dates are held by reference, so later changes made by
	 * the caller show through the getters.
	 */
	public static class ReverseMortgageDetails extends ProductDetails {

		private String name;
		private String alias;
		private String number;
		private ReverseMortgageTransactionsCapabilities capabilities;
		private String currency;
		private Double annuityGrowth;
		private Double premiumInvested;
		private Double lastAnnuity;
		private BankAccount.AssociatedBankAccount associatedAccount;
		private Double deathBenefit;
		private String address;
		private Date openingDate;
		private Date blockDate;
		private Date lastCertificateOfLifeDate;
		private Date nextAnnuityDate;
		private Date receptionDate;
		private Double nextChargeableAmount;
		private Double totalReceivedAnnuities;
		private String reversionBeneficiary;
		private ArrayList<Holder> holdersList;

		public ReverseMortgageDetails(
				String name,
				String alias,
				String number,
				ReverseMortgageTransactionsCapabilities capabilities,
				String currency,
				Double annuityGrowth,
				Double premiumInvested,
				Double lastAnnuity,
				BankAccount.AssociatedBankAccount associatedBankAccount,
				Double deathBenefit,
				String address,
				Date openingDate,
				Date blockDate,
				Date lastCertificateOfLifeDate,
				Date nextAnnuityDate,
				Date receptionDate,
				Double nextChargeableAmount,
				Double totalReceivedAnnuities,
				String reversionBeneficiary,
				ArrayList<Holder> holders,
				ArrayList<ProductCommissions> commissions
		) {

			// ProductDetails keeps the commissions; this class has no field of its own for them.
			super(commissions);

			this.name = name;
			this.alias = alias;
			this.number = number;
			this.capabilities = capabilities;
			this.currency = currency;
			this.annuityGrowth = annuityGrowth;
			this.premiumInvested = premiumInvested;
			this.lastAnnuity = lastAnnuity;
			this.associatedAccount = associatedBankAccount;
			this.deathBenefit = deathBenefit;
			this.address = address;
			this.openingDate = openingDate;
			this.blockDate = blockDate;
			this.lastCertificateOfLifeDate = lastCertificateOfLifeDate;
			this.nextAnnuityDate = nextAnnuityDate;
			this.receptionDate = receptionDate;
			this.nextChargeableAmount = nextChargeableAmount;
			this.totalReceivedAnnuities = totalReceivedAnnuities;
			this.reversionBeneficiary = reversionBeneficiary;
			this.holdersList = holders;

		}

		@CheckForNull
		public String getNumber() {
			return this.number;
		}

		@CheckForNull
		public ReverseMortgageTransactionsCapabilities getCapabilities() {
			return this.capabilities;
		}

		@CheckForNull
		public Double getAnnuityGrowth() {
			return annuityGrowth;
		}

		@CheckForNull
		public Double getPremiumInvested() {
			return premiumInvested;
		}

		@CheckForNull
		public Double getLastAnnuity() {
			return lastAnnuity;
		}

		@CheckForNull
		public BankAccount.AssociatedBankAccount getAssociatedAccount() {
			return associatedAccount;
		}

		@CheckForNull
		public Double getDeathBenefit() {
			return deathBenefit;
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
		public Date getBlockDate() {
			return blockDate;
		}

		@CheckForNull
		public Date getLastCertificateOfLifeDate() {
			return lastCertificateOfLifeDate;
		}

		@CheckForNull
		public Date getNextAnnuityDate() {
			return nextAnnuityDate;
		}

		@CheckForNull
		public Date getReceptionDate() {
			return receptionDate;
		}

		@CheckForNull
		public Double getNextChargeableAmount() {
			return nextChargeableAmount;
		}

		@CheckForNull
		public Double getTotalReceivedAnnuities() {
			return totalReceivedAnnuities;
		}

		@CheckForNull
		public String getReversionBeneficiary() {
			return reversionBeneficiary;
		}

		@CheckForNull
		public ArrayList<Holder> getHoldersList() {
			return holdersList;
		}
	}
}
