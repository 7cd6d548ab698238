/*
 * Specializes ProductList for Card entries: only non-null cards are added, and lookups by
 * identifier, formatted PAN or position filter the inherited productList down to Card instances.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * A CardList is a list of Card objects, specialized in some card related methods.
 */
public class CardList extends ProductList {

	public CardList() {
		super();
	}
	
	public void addCard(Card card) {
		if (card != null)
			super.addProduct(card);
	}
	
	@CheckForNull
	public Card getCardFromCardIdentifier(String identifier) {
		Card card = null;
		Product p = getProductFromProductIdentifier(identifier);

		// The identifier lookup is inherited; a product under that identifier that is not a Card
		// yields null.
		if ((p != null) && (p instanceof Card))
			card = (Card) p;

		return card;
	}

	/**
	 * Compares against getFormattedPAN, so pan must be given in that formatted form; the first
	 * match is returned.
	 */
	@CheckForNull
	public Card getCardFromCardPan(String pan) {
		Product product;
		Card card = null;
		Card candidate;
		int count;

		if (pan != null) {
			count = productList.size();
			for (int j = 0; (j < count) && (card == null); j++) {
				product = productList.elementAt(j);
				if (product instanceof Card) {
					candidate = (Card) product;
					if (pan.equals(candidate.getFormattedPAN()))
						card = candidate;
				}
			}
		}

		return card;
	}
	
	/**
	 * Skips products that are not Card, so the result can be shorter than the product count.
	 */
	public ArrayList<Card> getCardList() {
		ArrayList<Card> cards;
		
		cards = new ArrayList<Card>();
		for (Product product : productList) {
			if (product instanceof Card)
				cards.add((Card) product);
		}
		
		return cards;
	}

	/**
	 * Copies getCardList into an array whose length equals the number of Card entries.
	 */
	@CheckForNull
	public Card[] getCards() {
		Card[] cards = null;
		ArrayList<Card> cardList;
		
		cardList = getCardList();
		if (cardList != null) {
			cards = new Card[cardList.size()];
			cardList.toArray(cards);
		}

		return cards;
	}
	
	@CheckForNull
	public Card getCardAtPosition(int index) {
		Product p;
		Card card = null;

		if ((index >= 0) && (index <= this.productList.size())) {
			p = super.elementAt(index);
			if (p instanceof Card)
				card = (Card) p;
		}

		return card;
	}
	
    /**
     * Returns a new CardList holding only the cards whose isOwn is true, scanning positions 0 to
     * getCount() - 1.
     */
    public CardList getOwnProducts() {
		CardList products = new CardList();
		int size = this.getCount();
		Card account;
		
		for (int i = 0; i < size; i++) {
			account = this.getCardAtPosition(i);
			if ((account != null) && (account.isOwn()))
				products.addCard(account);
		}
		
		return products;
    }
	
}
