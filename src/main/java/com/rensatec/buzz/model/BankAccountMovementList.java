/*
 * Holds an account's movements in a Vector and keeps a second index grouping them by day. Its keys
 * are the decimal string of the operation time truncated to a whole multiple of 86400000 ms. Each
 * addMovement and appendMovements call reruns groupByDate over the whole list, and clearData
 * empties both structures; the related operation is only stored and returned.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class BankAccountMovementList {

	protected Vector<BankAccountMovement> movementList;
	protected RetrieveAccountMovementsJsonOperation relatedOperation;
	/**
	 * Maps a day key to that day's movements; only groupByDate and clearData update it, so changes
	 * made through getMovements reach it only after the next add or append.
	 */
	private Hashtable<String, Vector<BankAccountMovement>> groupedMovements = new Hashtable<String, Vector<BankAccountMovement>>();

	public BankAccountMovementList() {
		movementList = new Vector<BankAccountMovement>();
	}
	
	public int getCount() {
		return movementList.size();
	}
	
	@CheckForNull
	public BankAccountMovement elementAt(int position) {
		BankAccountMovement movement = null;
		// Positions at or past the end yield null rather than throwing.
		if (position < movementList.size()){
			movement = movementList.elementAt(position);
		}
		return movement;
	}
	
	public int getPosition(BankAccountMovement movement) {
		return movementList.indexOf(movement);
	}
	
	public void addMovement(BankAccountMovement movement){
		if(movement != null) {
			movementList.addElement(movement);
			// Regrouping rescans every movement, so adding n movements one at a time costs time
			// proportional to n squared.
			groupByDate();
		}
	}
	
	public void clearData() {
		movementList.removeAllElements();
		groupedMovements.clear();
	}
	
	public List<BankAccountMovement> getMovements(){
		return movementList;
	}
	
	public void appendMovements(BankAccountMovementList movements){
		if(movements!=null && movements.movementList!=null){
			movementList.addAll(movements.movementList);
			groupByDate();
		}
	}
	
	public void setRelatedOperation(RetrieveAccountMovementsJsonOperation relatedOperation) {
		this.relatedOperation = relatedOperation;
	}
	
	public RetrieveAccountMovementsJsonOperation getRelatedOperation() {
		return this.relatedOperation;
	}
	
	@CheckForNull 
	public Vector<BankAccountMovement> getMovementListForDate(long date) {
		
		// truncate to the start of the day (86400000 ms per day)
		long milliseconds = date / 86400000L * 86400000L;
		String dateString = Long.toString(milliseconds);
		
		// Returns the live bucket for that day, or null when no dated movement falls on it;
		// buckets run from UTC midnight to UTC midnight because truncation works on epoch
		// milliseconds.
		return groupedMovements.get(dateString);
	}

	private void groupByDate() {
		Hashtable<String, Vector<BankAccountMovement>> newDatesMap = new Hashtable<String, Vector<BankAccountMovement>>();

		int count = movementList.size();
		
		//unify movement list by day
		for (int i = 0; i < count; i++) { 
			BankAccountMovement movement = movementList.elementAt(i);
			if( movement != null ) {
				Date operationDate = movement.getOperationDate(); 
				if( operationDate != null) {
					
					long operationDateMilliseconds = operationDate.getTime();
					// Example: 90000000 ms gives 90000000 / 86400000 = 1, so the key is
					// "86400000"; movements with a null date get no key and stay ungrouped.
					String operationDateString = Long.toString(operationDateMilliseconds / 86400000L * 86400000L);
					
					Vector<BankAccountMovement> dateMovementsArray = groupedMovements.get(operationDateString);
					if(dateMovementsArray==null) {				
						dateMovementsArray = newDatesMap.get(operationDateString);
						if (dateMovementsArray==null) {
							dateMovementsArray = new Vector<BankAccountMovement>();
							newDatesMap.put(operationDateString, dateMovementsArray);
						}
						// A rescan meets every movement already bucketed, so this contains check,
						// which uses equals, keeps it from being added twice.
						if (!dateMovementsArray.contains(movement)) {
							dateMovementsArray.addElement(movement);
						}
					} else {
						if (!dateMovementsArray.contains(movement)) {
							dateMovementsArray.addElement(movement);
						}
					}
				}
			}
		}
		
		//assign to a different vector movements corresponding to date not previously treated
		Enumeration<String> keys = newDatesMap.keys();

		// New days are gathered in a separate map and merged only after the scan, so buckets for
		// known days grow in place while new ones are added together.
		while (keys.hasMoreElements()) {
			String operationDateString = keys.nextElement();
			if (operationDateString != null) {
				Vector<BankAccountMovement> dateMovementsArray = newDatesMap.get(operationDateString);
				if (dateMovementsArray != null) {
					groupedMovements.put(operationDateString, dateMovementsArray);
				}
			}
		}		
	}
}
