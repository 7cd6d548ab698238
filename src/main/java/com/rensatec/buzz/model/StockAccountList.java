package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class StockAccountList extends ProductList {

	public void addStockAccount(StockAccount stockAccount){
		if(stockAccount!=null){
			super.addProduct(stockAccount);
		}
	}

	@CheckForNull
	public StockAccount getStockAccountFromStockAccountIdentifier(String number){
		StockAccount stockAccount = null;
		// A product with this identifier that is not a StockAccount gives null, the same as no
		// match.
		Product p = super.getProductFromProductIdentifier(number);
		if(p != null && p instanceof StockAccount){
			stockAccount = (StockAccount) p;
		}
		return stockAccount;
	}


	/**
	 * Returns null only when productList is null. copyInto needs every element to be a
	 * StockAccount, or it throws ArrayStoreException.
	 */
	@CheckForNull
	public StockAccount[] getStockAccounts() {
		StockAccount[] stockAccounts = null;
		if(productList!=null) {
			stockAccounts = new StockAccount[this.productList.size()];
			this.productList.copyInto(stockAccounts);
		}
		return stockAccounts;
	}

	@CheckForNull
	public StockAccount getStockAccountAtPosition(int position){
		StockAccount result = null;
		if(position >= 0 && position <= this.productList.size()){
			Product p = super.elementAt(position);
			if(p instanceof StockAccount){
				result = (StockAccount) p;
			}
		}
		return result;
	}

	/**
	 * Filter the accounts list to remove all the shared or other type of accounts
	 * and leave only the "own" ones in a new account list
	 */
	public StockAccountList getOwnProducts() {
		// The new list holds the same account objects, so a change to an account shows in both
		// lists.
		StockAccountList products = new StockAccountList();
		int size = getCount();
		for (int i = 0; i < size; i++) {
			StockAccount product = getStockAccountAtPosition(i);
			if (product != null && product.isOwn()) {
				products.addStockAccount(product);
			}
		}
		return products;
	}
	
	/**
	 * Adds to this list the stock accounts of the given list whose
	 * identifiers are not yet present in this list.
	 * 
	 * @param anotherStockAccountList
	 */
	public void addNonOwnProductsToProductListIfNecessary(StockAccountList anotherStockAccountList) {
		if(anotherStockAccountList!=null){
			int anotherStockAccountSize = anotherStockAccountList.getCount();
			for (int k = 0; k < anotherStockAccountSize; k++) {
				StockAccount anotherStockAccount = anotherStockAccountList.getStockAccountAtPosition(k);
				if (anotherStockAccount != null) {
					String anotherStockAccountId = anotherStockAccount.getProductId();
					// This list is searched as it grows, so an id repeated in the other list is
					// added only once. Added accounts are shared, not copied.
					Product innerProduct = super.getProductFromProductIdentifier(anotherStockAccountId);
					if (innerProduct != null) {
						continue;
					}else{
						this.addStockAccount(anotherStockAccount);
					}
				}
			}
		}

	}

}
