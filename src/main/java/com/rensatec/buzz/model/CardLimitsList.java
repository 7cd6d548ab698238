/*
 * Wraps a Vector of CardLimits that drops null entries on add and answers lookups by position and
 * card id, returning null when an index is past the end or no id matches.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * A CardLimitsList is a list of CardLimits objects, with lookup by card identifier.
 */
public class CardLimitsList {

	protected Vector<CardLimits> cardLimitsList;
	
	public CardLimitsList() {
		cardLimitsList = new Vector<CardLimits>();
	}

	public int getCount() {
		return cardLimitsList.size();
	}

	@CheckForNull
	public CardLimits getCardLimitsAtPosition(int index) {
		CardLimits cardLimits = null;
		
		if (index < cardLimitsList.size())
			cardLimits = cardLimitsList.elementAt(index);
		
		return cardLimits;
	}
	
	/**
	 * Returns the first entry whose card id equals the argument and stops there; a null id returns
	 * null without scanning.
	 */
	@CheckForNull
	public CardLimits getCardLimitsFromCardId(String cardId) {
		CardLimits cardLimits = null;
		int count;
		CardLimits candidate;
		
		if (cardId != null) {
			count = cardLimitsList.size();
			for (int i = 0; (i < count) && (cardLimits == null); i++) {
				candidate = cardLimitsList.elementAt(i);
				if (candidate != null) {
					if (cardId.equals(candidate.getCardId()))
						cardLimits = candidate;
				}
			}
		}

		return cardLimits;
	}

	/**
	 * Builds a new ArrayList on each call, so changes to it leave this list untouched; the
	 * CardLimits objects themselves are shared.
	 */
	public ArrayList<CardLimits> getCardLimitsList() {
		ArrayList<CardLimits> result;
		
		result = new ArrayList<CardLimits>();
		for (CardLimits cardLimits : cardLimitsList) {
			if (cardLimits != null)
				result.add(cardLimits);
		}
		
		return result;
	}

	public void addCardLimits(CardLimits card) {
		if (card != null)
			cardLimitsList.addElement(card);
	}
	
	/**
	 * Empties the list in place.
	 */
	public void clearData() {
		cardLimitsList.removeAllElements();
	}

}
