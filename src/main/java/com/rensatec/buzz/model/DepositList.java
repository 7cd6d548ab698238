/*
 * Deposit-specific view over the inherited ProductList: addDeposit skips nulls, and the readers
 * cast stored products to Deposit, returning null where a product is missing or of another type.
 * It also builds an owned-only copy and merges another list in by product id.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class DepositList  extends ProductList {
	
	public void addDeposit(Deposit deposit){
		if(deposit != null){
			super.addProduct(deposit);
		}
	}

	public @CheckForNull Deposit getDepositFromDepositIdentifier(String number) {
		Deposit deposit = null;
		Product p = getProductFromProductIdentifier(number);
		if(p != null  && p instanceof Deposit){
			deposit = (Deposit) p;
		}
		return deposit;
	}

	/**
	 * Snapshot array of the inherited vector, or null when that vector is null; copyInto throws
	 * ArrayStoreException if any stored product is not a Deposit.
	 */
	@CheckForNull
	public Deposit[] getDeposits() {
		Deposit[] deposits = null;
		if(productList != null){
			deposits = new Deposit[productList.size()];
			productList.copyInto(deposits);
		}
		return deposits;
	}

	public @CheckForNull Deposit getDepositAtPosition(int position) {
		Deposit result = null;
		if (position >= 0 && position <= productList.size()) {
			Product p = super.elementAt(position);
			if(p instanceof Deposit){
				result = (Deposit) p;
			}
		}
		return result;
	}
	
	public DepositList getOwnProducts(){
		DepositList products = new DepositList();
		int size = getCount();
		for (int i=0;i<size;i++){
			Deposit product = getDepositAtPosition(i);
			if(product != null && product.isOwn()){
				products.addDeposit(product);
			}
		}
		return products;
	}
	/**
	 * Adds each deposit from the other list whose product id is not found here, whatever its
	 * ownership, sharing the same Deposit objects rather than copying them. Example: this list
	 * holds ids A and B and the other holds B and C, so only C is appended.
	 */
	public void addNonOwnProductsToProductListIfNecessary(DepositList anotherDepositList){
		if(anotherDepositList!= null){
			int anotherDepositSize = anotherDepositList.getCount();
			boolean isIncludedIntoList;
			for (int k=0;k<anotherDepositSize;k++){
				Deposit anotherDeposit = anotherDepositList.getDepositAtPosition(k);
				if(anotherDeposit != null){
					isIncludedIntoList = false;
					String anotherDepositId = anotherDeposit.getProductId();
					Product innerProduct = this.getProductFromProductIdentifier(anotherDepositId);
					isIncludedIntoList = (innerProduct != null);
					if(!isIncludedIntoList){
						this.addDeposit(anotherDeposit);
					}
				}
			}
		}
		
	}
}
