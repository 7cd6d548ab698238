/*
 * Keeps operation limits in a Vector, ignoring null adds, and finds the entry for a given
 * operation kind.
 */
package com.rensatec.buzz.model;

import java.util.Vector;

import javax.annotation.CheckForNull;

public class OperationLimitsList {

	protected Vector<OperationLimits> operationLimitsList;
	
	public OperationLimitsList() { 
		operationLimitsList = new Vector<OperationLimits>(); 
	} 

	public int getCount() { 
		return operationLimitsList.size(); 
	} 

	/**
	 * Protected, and returns null once position reaches the count.
	 */
	@CheckForNull 
	protected OperationLimits elementAt(int position) { 
		OperationLimits product = null; 
		if (position < operationLimitsList.size()) { 
			product = operationLimitsList.elementAt(position); 
		} 
		return product; 
	} 

	public int getOperationLimitsPosition(OperationLimits operationLimits) { 
		return operationLimitsList.indexOf(operationLimits); 
	} 
	
	/**
	 * Returns the first entry whose kind matches, because the loop stops once a match is found.
	 * For entries [UNKNOWN, ACCOUNT_TRANSFER a, ACCOUNT_TRANSFER b], asking for ACCOUNT_TRANSFER
	 * gives a and never b. A null kind gives null.
	 */
	@CheckForNull
	public OperationLimits getOperationLimitsFromOperationName(OperationLimits.OperationName operationName) {
		OperationLimits operationLimits = null;
		
		if (operationName != null) {
			int count = operationLimitsList.size();
			for (int i = 0; i < count && operationLimits == null; i++) {
				OperationLimits auxOperationLimits = operationLimitsList.elementAt(i);
				if (auxOperationLimits != null
						&& operationName == auxOperationLimits.getOperationName()) {
					operationLimits = auxOperationLimits;
				}
			}
		}
		
		return operationLimits;
	}

	/**
	 * Null is ignored, but a second entry for the same kind is still appended and can never be
	 * found by kind.
	 */
	public void addOperationLimits(OperationLimits operationLimits) { 
		if (operationLimits != null) { 
			operationLimitsList.addElement(operationLimits); 
		} 
	} 

	public void clearData() { 
		operationLimitsList.removeAllElements(); 
	} 	
}
