/*
 * Collects ProvincialCardLimits in an insertion-ordered vector and can merge in another list, test
 * containment and find the entry for a channel code. It also carries a
 * RetrieveCardLimitsXmlOperation reference that it only stores and returns.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class ProvincialLimitList {
	
	protected RetrieveCardLimitsXmlOperation relatedOperation;
	protected Vector<ProvincialCardLimits> cardLimitsList = new Vector<ProvincialCardLimits>();
	
	public int getCount() {
		return cardLimitsList.size();
	}

	@CheckForNull
	public ProvincialCardLimits elementAt(int index) {
		ProvincialCardLimits result = null;
		// Returns null at or beyond the end; a negative index is passed on to Vector and throws.
		if (index < cardLimitsList.size()) {
			result = cardLimitsList.elementAt(index);
		}
		return result;
	}

	public int getPosition(ProvincialCardLimits limits) {
		return cardLimitsList.indexOf(limits);
	}

	public void addLimit(ProvincialCardLimits limits) {
		if (limits != null) {
			cardLimitsList.addElement(limits);
		}
	}
	
	public void clearData() {
		cardLimitsList.removeAllElements();
	}

	/**
	 * Both getLimits and getList return the backing vector itself, so changes made by the caller
	 * alter this list.
	 */
	public List<ProvincialCardLimits> getLimits() {
		return cardLimitsList;
	}

	public void appendCardLimits(ProvincialLimitList cardLimits) {
		if (cardLimits != null) {
			Vector<ProvincialCardLimits> limitsList = cardLimits.cardLimitsList;
			if (limitsList != null) {
				// Appends every element of the other list after the current ones, keeping any
				// duplicates.
				cardLimitsList.addAll(cardLimits.cardLimitsList);
			}
		}
	}
	
	public void setRelatedOperation(
			RetrieveCardLimitsXmlOperation relatedOperation) {
		this.relatedOperation = relatedOperation;
	}
	
	public RetrieveCardLimitsXmlOperation getRelatedOperation() {
		return relatedOperation;
	}

	public Vector<ProvincialCardLimits> getList() {
		return cardLimitsList;
	}

	public ProvincialCardLimits getLimitByChannel(String channelCodePos) {
		ProvincialCardLimits posLimit = null; 
		int size = cardLimitsList.size();
		// The loop does not stop at a match, so the last entry with that channel code wins; every
		// stored entry needs a non-null channel code, because equals is called on it.
		for (int i=0; i<size; i++ ) {
			ProvincialCardLimits cardLimits = cardLimitsList.get(i);
			if (cardLimits.getChannelCode().equals(channelCodePos)) {
				posLimit = cardLimits;
			}
		}
		
		return posLimit;
	}

	public boolean containsLimits(ProvincialLimitList cardLimitsListToAdd) {
		// ProvincialCardLimits does not override equals, so this checks that the very same objects
		// are present; an empty argument gives true and a null argument throws.
		return cardLimitsList.containsAll(cardLimitsListToAdd.getLimits());
	}

}
