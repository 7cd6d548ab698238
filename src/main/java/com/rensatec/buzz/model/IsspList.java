/*
 * Keeps Issp products in the shared ProductList storage and gives typed access to them. Lookups by
 * identifier or position return null for entries that are not Issp. Other lists can be derived or
 * merged: getOwnProducts builds a new list of the own entries, and
 * addNonOwnProductsToProductListIfNecessary appends another list's entries whose ids are not yet
 * resolvable here.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * ISSP List
 */
public class IsspList extends ProductList {
	
	public void addIssp(Issp issp) {
		
		// Null arguments are ignored, so this method never adds a null entry.
		if (issp != null) {
			this.addProduct(issp);
		}
	}
	
	@CheckForNull
	public Issp getIsspFromIsspIdentifier(String isspId) {
		
		Issp issp = null;
		
		Product product = getProductFromProductIdentifier(isspId);
		
		// Yields null both when the id is unknown and when it resolves to a product of another
		// type.
		if (product != null) {
			if (product instanceof Issp) {
				issp = (Issp) product;
			}
		}
		
		return issp;
	}
	
	@CheckForNull
	public Issp[] getIssps() {
		
		Issp[] result = null;
		
		// The array has one slot per stored product; the result is null only when productList is
		// null.
		if (productList != null) {
			result = new Issp[productList.size()];
			productList.copyInto(result);
		}
		
		return result;
	}

	@CheckForNull
	public Issp getIsspAtPosition(int pos) {
		
		Issp result = null;
		
		// Negative positions, and elements that are not Issp, give null.
		if ((pos >= 0) && (pos <= productList.size())) {
			final Product product = super.elementAt(pos);
			if (product instanceof Issp) {
				result = (Issp) product;
			}
		}
		
		return result;
	}
	
	/**
	 * Generates a new {@link IsspList} only with isspList that belong to OWN.
	 * 
	 * @return {@link IsspList} This list is never {@code null}
	 */
	public IsspList getOwnProducts() {
		// The new list holds the same Issp objects, not copies, so changes made through either
		// list affect both.
		IsspList products = new IsspList();			
		int size = getCount();
		Issp accountAtPosition;
		for(int i=0; i < size; i++) {
			accountAtPosition = getIsspAtPosition(i);
			if(accountAtPosition != null && accountAtPosition.isOwn()) {
				products.addIssp(accountAtPosition);
			}
		}
		return products;
	}
	
	public void addNonOwnProductsToProductListIfNecessary(IsspList anotherIsspList) {
		
		if (anotherIsspList != null) {
			
			final int anotherIsspSize = anotherIsspList.getCount();
			Issp anotherIssp;
			String anotherIsspId;
			Product innerProduct;
			for (int k = 0; k < anotherIsspSize; k++) {
				anotherIssp = anotherIsspList.getIsspAtPosition(k);
				if (anotherIssp != null) {
					anotherIsspId = anotherIssp.getProductId();
					innerProduct = getProductFromProductIdentifier(anotherIsspId);
					final boolean alreadyPresent = innerProduct != null;
					// Example: if this list holds ids A and B and the other holds B and C, only C
					// is appended; a null argument changes nothing.
					if (!alreadyPresent) {
						this.addIssp(anotherIssp);
					}
				}
			}
		}
	}
}
