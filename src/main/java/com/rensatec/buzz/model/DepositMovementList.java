/*
 * Ordered, growable collection of DepositMovement objects plus the
 * RetrieveDepositMovementsJsonOperation they last came from. Deposit creates it and fills it
 * through appendMovements and setRelatedOperation.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositMovementsJsonOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class DepositMovementList {

	protected RetrieveDepositMovementsJsonOperation relatedOperation;
	protected Vector<DepositMovement> movementList;
	
	public DepositMovementList(){
		movementList = new Vector<DepositMovement>();
	}

	public int getCount() {
		return movementList.size();
	}
	
	/**
	 * Positions at or past the end give null instead of an exception.
	 */
	public @CheckForNull DepositMovement elementAt(int position){
		DepositMovement movement = null;
		if (position<movementList.size()){
			movement = movementList.elementAt(position);
		}
		return movement;
	}
	
	/**
	 * Returns -1 when absent; since DepositMovement keeps Object's equals, only the same instance
	 * matches.
	 */
	public int getPosition(DepositMovement movement){
		return movementList.indexOf(movement);
	}
	
	public void addMovement(DepositMovement movement){
		if(movement != null){
			movementList.addElement(movement);
		}
	}
	
	public void clearData(){
		movementList.removeAllElements();
	}
	
	/**
	 * Returns the backing vector itself, so changes made through it alter this list.
	 */
	public List<DepositMovement> getMovements() {
		return movementList;
	}

	/**
	 * Appends the other list's movements after the current ones in their existing order; a null
	 * argument is ignored.
	 */
	public void appendMovements(DepositMovementList movements) {
		if (movements != null) {
			Vector<DepositMovement> list = movements.movementList;
			if (list != null) {
				movementList.addAll(movements.movementList);
			}
		}
	}

	public void setRelatedOperation(RetrieveDepositMovementsJsonOperation relatedOperation) {
		this.relatedOperation = relatedOperation;
	}
	
	public RetrieveDepositMovementsJsonOperation getRelatedOperation() {
		return relatedOperation;
	}

	
}
