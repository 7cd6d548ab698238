/*
 * Keeps Lci products in the shared ProductList storage and gives typed access to them by
 * identifier, formatted PAN, position or as a whole list. Entries of other types are skipped or
 * reported as null. getOwnProducts builds a new LciList with only the own entries, sharing the
 * same objects.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * LCI List
 */
public class LciList extends ProductList {

	public void addCard(Lci card) {

		// Null cards are ignored, so this method never adds a null entry.
		if (card != null) {
			this.addProduct(card);
		}
	}

	@CheckForNull
	public Lci getCardFromCardIdentifier(String cardId) {

		Lci card = null;

		Product product = getProductFromProductIdentifier(cardId);

		if (product != null) {
			if (product instanceof Lci) {
				card = (Lci) product;
			}
		}

		return card;
	}

	@CheckForNull
	public Lci getCardFromCardPan(String pan) {

		Lci card = null;
		if (pan != null) {
			Lci auxCard;
			Product auxProduct;
			int count = productList.size();
			// Scans in list order and stops at the first Lci whose getFormattedPAN equals the
			// argument exactly; a null pan returns null without scanning.
			for (int i = 0; (i < count) && (card == null); i++) {
				auxProduct = productList.elementAt(i);
				if (auxProduct instanceof Lci) {
					auxCard = (Lci) auxProduct;
					if (pan.equals(auxCard.getFormattedPAN())) {
						card = auxCard;
					}
				}
			}
		}
		return card;
	}

	/**
	 * Returns the Lci products of the list as an ArrayList
	 * 
	 * @return
	 */
	public ArrayList<Lci> getLciList() {

		ArrayList<Lci> result = new ArrayList<Lci>();

		// Non-Lci entries are skipped, so the result can be shorter than getCount.
		for (Product item : productList) {
			if (item instanceof Lci) {
				result.add((Lci) item);
			}
		}

		return result;
	}

	@CheckForNull
	public Lci[] getLci() {

		Lci[] result = null;
		ArrayList<Lci> list = getLciList();

		// getLciList always returns a new list, so this yields an array of the same length, empty
		// when no Lci is stored.
		if (list != null) {
			result = new Lci[list.size()];
			result = list.toArray(result);
		}

		return result;
	}

	@CheckForNull
	public Lci getLciAtPosition(int pos) {

		Lci result = null;

		// Negative positions, and elements that are not Lci, give null.
		if ((pos >= 0) && (pos <= productList.size())) {
			Product product = super.elementAt(pos);
			if (product instanceof Lci) {
				result = (Lci) product;
			}
		}

		return result;
	}

	/**
	 * Generates a new {@link LciList} only with LciList that belong to OWN.
	 * 
	 * @return {@link LciList}
	 */
	public LciList getOwnProducts() {

		LciList ownProducts = new LciList();
		Lci product;

		// Size is read once before the loop; entries that are null or not own are left out of the
		// new list.
		for (int i = 0, size = getCount(); i < size; i++) {

			product = getLciAtPosition(i);
			if (product != null && product.isOwn()) {
				ownProducts.addCard(product);
			}
		}

		return ownProducts;
	}
}
