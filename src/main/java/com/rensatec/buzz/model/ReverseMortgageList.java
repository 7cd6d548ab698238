/*
 * Specializes ProductList for ReverseMortgage entries. It adds a typed add, lookup by identifier,
 * array and position access, and a filter that keeps only owned products.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ReverseMortgageList extends ProductList {

	public void addReverseMortgage(ReverseMortgage reverseMortgage) {
		// Null arguments are dropped, not added.
		if (reverseMortgage != null) {
			super.addProduct(reverseMortgage);
		}
	}

	@CheckForNull
	public ReverseMortgage getReverseMortgageFromReverseMortgageIdentifier(String reverseMortgageIdentifier) {
		Product p = super.getProductFromProductIdentifier(reverseMortgageIdentifier);
		ReverseMortgage reverseMortgage = null;
		// A matching product of another type yields null, the same as no match.
		if (p != null && p instanceof ReverseMortgage) {
			reverseMortgage = (ReverseMortgage) p;
		}
		return reverseMortgage;
	}

	@CheckForNull
	public ReverseMortgage[] getReverseMortgages() {
		ReverseMortgage[] reverseMortgages = null;
		if (this.productList != null) {
			reverseMortgages = new ReverseMortgage[this.productList.size()];
			// copyInto is Vector's method and fills the array in list order; the method returns
			// null only when productList is null.
			this.productList.copyInto(reverseMortgages);
		}
		return reverseMortgages;
	}

	@CheckForNull
	public ReverseMortgage getReverseMortgageAtPosition(int position) {
		ReverseMortgage result = null;
		if (position >= 0 && position <= this.productList.size()) {
			Product p = super.elementAt(position);
			// Elements that are not ReverseMortgage give null.
			if (p instanceof ReverseMortgage) {
				result = (ReverseMortgage) p;
			}
		}
		return result;
	}

	/**
	 * The result is a new list holding the same instances, not copies, of the entries whose
	 * isOwn() is true.
	 */
	public ReverseMortgageList getOwnProducts() {
		ReverseMortgageList products = new ReverseMortgageList();
		int size = getCount();
		ReverseMortgage reverseMortgage;
		for (int i=0; i<size; i++) {
			reverseMortgage = getReverseMortgageAtPosition(i);
			if (reverseMortgage != null && reverseMortgage.isOwn()) {
				products.addReverseMortgage(reverseMortgage);
			}
		}
		return products;
	}

}
