/*
 * Models a stock account product and the value objects tied to it: the account summary, its fuller
 * details, its transaction capabilities, linked accounts and profitability figures. A StockAccount
 * is built with summary fields and later receives a StockAccountDetails through setDetails.
 * setDetails copies the detail values over the summary ones and clears the dirty flag.
 * setDetailsDirty raises that flag again, and isDetailsDirty reports it. StockAccountProfitability
 * pairs account-level totals with a list of StockOperationProfitability entries, one per
 * operation. The profitability and associated-account types have no setters, so their fields are
 * fixed by their constructors.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class StockAccount extends Product {

	/**
	 * Path string handed out by getLocation; it is the same for every instance.
	 */
	public final static String LOCATION = "/stockAccounts";
	
	private String currency;
	private Double currentBalance;
	private StockAccountTransactionsCapabilities transferCapabilities;
	private String formattedNumber;
	
	/**
	 * Null until setDetails is called with a value; getDetails may return null.
	 */
	private StockAccountDetails details;
	/**
	 * Starts false, becomes true only through setDetailsDirty, and is reset to false by each
	 * setDetails call, including a call with null.
	 */
	private boolean detailsDirty;

	/**
	 * Full summary constructor, taking alias and formatted number; the last superclass argument is
	 * passed as false.
	 */
	public StockAccount(ProductType productType, String productFamilyCode,
			String subfamilyCode, String subfamilyTypeCode, String productId,
			String name, String alias, String formattedNumber, String currency, Double currentBalance, StockAccountTransactionsCapabilities transferCapabilities) {
		
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode,
				productId, name, alias, false);
		this.formattedNumber=formattedNumber;
		this.currency=currency;
		this.currentBalance=currentBalance;
		this.transferCapabilities=transferCapabilities;
	}

	/**
	 * Shorter constructor: alias goes to the superclass as null, and formattedNumber stays null
	 * until setDetails supplies one.
	 */
	public StockAccount(Product.ProductType productType, String productFamilyCode,String subfamilyCode,String subfamilyTypeCode, String productId, String name, String currency, Double currentBalance, StockAccountTransactionsCapabilities transferCapabilities) {
		super(productType, productFamilyCode,subfamilyCode,subfamilyTypeCode, productId, name, null , false);
		this.currency = currency;
		this.currentBalance = currentBalance;
		this.transferCapabilities = transferCapabilities;
	}
	
	@Override
	public String getLocation() {
		return LOCATION;
	}

	@CheckForNull
	public String getFormattedNumber(){
		return this.formattedNumber;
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
	public StockAccountTransactionsCapabilities getTransferCapabilities() {
		return transferCapabilities;
	}


	@CheckForNull
	public StockAccountDetails getDetails() {
		return details;
	}

	/**
	 * Clears the dirty flag before anything else, so even storing null counts as a fresh load.
	 */
	public void setDetails(StockAccountDetails details) {
		this.detailsDirty=false;
		this.details = details;
		// With null details only the reference is dropped; the summary fields keep their earlier
		// values. With non-null details, alias, name, formatted number, currency, balance and
		// capabilities are all overwritten, including with nulls the details may hold. The private
		// detail fields are readable here because nested classes share access with the outer
		// class.
		if (details!=null){
			this.alias=details.alias;
			this.name=details.name;
			this.formattedNumber=details.formattedNumber;
			this.currency=details.currency;
			this.currentBalance=details.currentBalance;
			this.transferCapabilities=details.transferCapabilities;
		}
	}
	
	public boolean isDetailsDirty() {
		return detailsDirty;
	}

	/**
	 * Only sets the flag; nothing here reloads or clears the stored details.
	 */
	public void setDetailsDirty() {
		this.detailsDirty = true;
	}

	/**
	 * Adds no behaviour of its own and passes the three permission flags straight to
	 * ProductTransactionsCapabilities.
	 */
	public static class StockAccountTransactionsCapabilities extends ProductTransactionsCapabilities {

		public StockAccountTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
			super(allowsConsult, allowsOperate, allowsDetailConsult);
		}

	}

	/**
	 * Figures for a single buy or sell operation. opIsPurchase is a primitive boolean, while every
	 * other field is boxed and may be null.
	 */
	public static class StockOperationProfitability {
		private boolean opIsPurchase;
		private Date opExecutionDate;
		private Integer opSecurities;
		private Double opSecurityValue;
		private Double opCommission;
		private Double opCurrentValue;
		private Double opRealizedProfitability;
		private Double opLatentProfitability;
		private Double opChargedRents;
		private Double opPurchase;
		private Double opPurchasesValue;
		private Double opPurchasesComission;
		private Double opTotalPurchase;
		private Double opSale;
		private Double opSalesValue;
		private Double opSalesComission;
		private Double opTotalSale;

		/**
		 * Arguments are assigned to the fields in the order they are declared. Most of them are
		 * Double, so the compiler will not flag two swapped arguments.
		 */
		public StockOperationProfitability(boolean opIsPurchase, Date opExecutionDate, Integer opSecurities, Double opSecurityValue,
				Double opCommission, Double opCurrentValue,
				Double opRealizedProfitability, Double opLatentProfitability,
				Double opChargedRents, Double opPurchase,
				Double opPurchasesValue, Double opPurchasesComission,
				Double opTotalPurchase, Double opSale, Double opSalesValue,
				Double opSalesComission, Double opTotalSale) {
			super();
			this.opIsPurchase=opIsPurchase;
			this.opExecutionDate = opExecutionDate;
			this.opSecurities = opSecurities;
			this.opSecurityValue = opSecurityValue;
			this.opCommission = opCommission;
			this.opCurrentValue = opCurrentValue;
			this.opRealizedProfitability = opRealizedProfitability;
			this.opLatentProfitability = opLatentProfitability;
			this.opChargedRents = opChargedRents;
			this.opPurchase = opPurchase;
			this.opPurchasesValue = opPurchasesValue;
			this.opPurchasesComission = opPurchasesComission;
			this.opTotalPurchase = opTotalPurchase;
			this.opSale = opSale;
			this.opSalesValue = opSalesValue;
			this.opSalesComission = opSalesComission;
			this.opTotalSale = opTotalSale;
		}

		public boolean getOpIsPurchase(){
			return opIsPurchase;
		}
		
		@CheckForNull
		public Date getOpExecutionDate() {
			return opExecutionDate;
		}

		@CheckForNull
		public Integer getOpSecurities() {
			return opSecurities;
		}

		@CheckForNull
		public Double getOpSecurityValue() {
			return opSecurityValue;
		}

		@CheckForNull
		public Double getOpCommission() {
			return opCommission;
		}

		@CheckForNull
		public Double getOpCurrentValue() {
			return opCurrentValue;
		}

		/**
		 * This getter and the later unannotated ones return whatever the constructor stored, which
		 * may be null.
		 */
		public Double getOpRealizedProfitability() {
			return opRealizedProfitability;
		}

		public Double getOpLatentProfitability() {
			return opLatentProfitability;
		}
		
		@CheckForNull
		public Double getOpChargedRents() {
			return opChargedRents;
		}

		public Double getOpPurchase() {
			return opPurchase;
		}

		public Double getOpPurchasesValue() {
			return opPurchasesValue;
		}

		public Double getOpPurchasesComission() {
			return opPurchasesComission;
		}

		public Double getOpTotalPurchase() {
			return opTotalPurchase;
		}

		public Double getOpSale() {
			return opSale;
		}

		public Double getOpSalesValue() {
			return opSalesValue;
		}

		public Double getOpSalesComission() {
			return opSalesComission;
		}

		public Double getOpTotalSale() {
			return opTotalSale;
		}

	}

	/**
	 * Identifies an account linked to another product. identifier, name and alias are protected so
	 * subclasses can read them; formattedNumber and reference are private.
	 */
	public static class AssociatedStockAccount {
		protected String identifier;
		protected String name;
		protected String alias;
		private String formattedNumber;
		private String reference;

		public AssociatedStockAccount(String identifier, String name, String alias, String formattedNumber, String reference) {
			super();
			this.identifier = identifier;
			this.name = name;
			this.alias = alias;
			this.formattedNumber = formattedNumber;
			this.reference = reference;
		}

		@CheckForNull
		public String getIdentifier() {
			return identifier;
		}

		@CheckForNull
		public String getName() {
			return name;
		}

		@CheckForNull
		public String getAlias(){
			return this.alias;
		}

		@CheckForNull
		public String getFormattedNumber(){
			return this.formattedNumber;
		}

		@CheckForNull
		public String getReference() {
			return reference;
		}
	}
	
	/**
	 * Account-wide totals, such as purchase and sale values and commissions, realized and latent
	 * profitability and charged rents, plus the per-operation breakdown.
	 */
	public static class StockAccountProfitability {
		private String currency;
		private Integer securities;
		private Double currentValue;
		private Double purchasesValue;
		private Double purchasesCommission;
		private Double salesValue;
		private Double salesCommission;
		private Double realizedProfitability;
		private Double latentProfitability;
		private Double chargedRents;
		/**
		 * Stored as the reference passed in, and getOperations returns that same list, so changes
		 * made through either side show in both.
		 */
		private ArrayList<StockOperationProfitability> operations;
		
		public StockAccountProfitability(String currency, Integer securities,
				Double currentValue, Double purchasesValue,
				Double purchasesCommission, Double salesValue, Double salesCommission,
				Double realizedProfitability, Double latentProfitability,
				Double chargedRents,
				ArrayList<StockOperationProfitability> operations) {
			super();
			this.currency = currency;
			this.securities = securities;
			this.currentValue = currentValue;
			this.purchasesValue = purchasesValue;
			this.purchasesCommission = purchasesCommission;
			this.salesValue = salesValue;
			this.salesCommission = salesCommission;
			this.realizedProfitability = realizedProfitability;
			this.latentProfitability = latentProfitability;
			this.chargedRents = chargedRents;
			this.operations = operations;
		}
		
		@CheckForNull
		public Integer getSecurities() {
			return securities;
		}
		
		@CheckForNull
		public String getCurrency() {
			return currency;
		}
		
		@CheckForNull
		public Double getCurrentValue() {
			return currentValue;
		}
		
		@CheckForNull
		public Double getPurchasesValue() {
			return purchasesValue;
		}
		
		@CheckForNull
		public Double getPurchasesCommission() {
			return purchasesCommission;
		}
		
		@CheckForNull
		public Double getSalesValue() {
			return salesValue;
		}

		@CheckForNull
		public Double getSalesCommission() {
			return salesCommission;
		}
		

		@CheckForNull
		public Double getRealizedProfitability() {
			return realizedProfitability;
		}
		
		@CheckForNull
		public Double getLatentProfitability() {
			return latentProfitability;
		}
		
		@CheckForNull
		public Double getChargedRents() {
			return chargedRents;
		}
		
		@CheckForNull
		public ArrayList<StockOperationProfitability> getOperations() {
			return operations;
		}
		
	}
	
	/**
	 * Detail record applied to a StockAccount by setDetails. alias, name, formattedNumber,
	 * currency, currentBalance and transferCapabilities have no getters here; the outer class
	 * reads them directly.
	 */
	public static class StockAccountDetails extends ProductDetails {

		private String alias; 
		private String name;
		private String formattedNumber;
		private String reference;
		private String currency;
		private Double currentBalance;
		private Double acumulativeBalance;
		/**
		 * Read by StockList.updateSecuritiesFromStockAccount to copy holding counts into another
		 * stock list.
		 */
		private StockList stocksList;
		private BankAccount.AssociatedBankAccount associatedBankAccount;
		private StockAccountTransactionsCapabilities transferCapabilities;

		public StockAccountDetails(String alias, String name,
				String formattedNumber, String reference,
				String currency, Double currentBalance,
				Double acumulativeBalance,
				StockList stocksList,
				BankAccount.AssociatedBankAccount associatedBankAccount, StockAccountTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> commissions) {
			// Commissions are handled by ProductDetails; every other argument is kept in this
			// class.
			super(commissions);
			this.alias = alias;
			this.name = name;
			this.formattedNumber = formattedNumber;
			this.reference = reference;
			this.currency = currency;
			this.currentBalance = currentBalance;
			this.acumulativeBalance = acumulativeBalance;
			this.stocksList = stocksList;
			this.associatedBankAccount = associatedBankAccount;
			this.transferCapabilities=transferCapabilities;
		}

		@CheckForNull
		public String getReference() {
			return reference;
		}

		@CheckForNull
		public Double getAcumulativeBalance() {
			return acumulativeBalance;
		}

		@CheckForNull
		public StockList getStockList() {
			return stocksList;
		}

		@CheckForNull
		public BankAccount.AssociatedBankAccount getAssociatedBankAccount() {
			return associatedBankAccount;
		}

		
	}

	


}
