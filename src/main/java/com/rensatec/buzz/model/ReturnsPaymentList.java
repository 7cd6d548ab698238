/*
 * Keeps an ordered list of ReturnsPayment objects and rejects null additions. Entries can be
 * looked up by position, by instance or by codRefOriginal. The class can hand out either a
 * filtered copy of the list or the live backing list.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

public class ReturnsPaymentList {

	protected List<ReturnsPayment> returnList;

	public ReturnsPaymentList() {
		this.returnList = new ArrayList<ReturnsPayment>();
	}

	public int getCount() {
		return this.returnList.size();
	}

	@CheckForNull
	public ReturnsPayment getReturnsPaymentAtPosition(int position) {
		ReturnsPayment returns = null;
		// A position at or past the end yields null rather than an exception.
		if (position < returnList.size()) {
			returns = returnList.get(position);
		}
		return returns;
	}

	public int getReturnsPaymentPosition(ReturnsPayment returns) {
		// ReturnsPayment keeps Object's equals, so this finds only the same instance and returns
		// -1 otherwise.
		return returnList.indexOf(returns);
	}

	@CheckForNull
	public ReturnsPayment getReturnsPaymentFromReturnsPaymentIdentifier(String returnsIdentifier) {
		ReturnsPayment returns = null;
		if (returnsIdentifier != null) {
			int returnsCount = this.returnList.size();
			// The returns==null test ends the loop at the first match, so when several entries
			// share an identifier the earliest one wins; a null identifier returns null.
			for (int ii=0; ii<returnsCount && returns==null; ii++) {
				ReturnsPayment auxReturns = this.returnList.get(ii);
				if (auxReturns != null) {
					if (returnsIdentifier.equals((auxReturns).getCodRefOriginal())) {
						returns = auxReturns;
					}
				}
			}
		}
		return returns;
	}

	/**
	 * Builds a new list without nulls, so adding to it leaves this list unchanged, whereas getAll
	 * returns the backing list itself.
	 */
	public ArrayList<ReturnsPayment> getReturnsPayments() {
		ArrayList<ReturnsPayment> returnsPayments = new ArrayList<ReturnsPayment>();
		Iterator<ReturnsPayment> it = returnList.iterator();
		while (it.hasNext()) {
			ReturnsPayment currentReturns = it.next();
			if (currentReturns != null) {
				returnsPayments.add(currentReturns);
			}
		}
		return returnsPayments;
	}
	
	public void addReturnsPayment(ReturnsPayment returns) {
		if (returns != null) {
			this.returnList.add(returns);
		}
	}

	public void clearData() {
		this.returnList.clear();
	}

	public List<ReturnsPayment> getAll() {
		return this.returnList;
	}
	
}
