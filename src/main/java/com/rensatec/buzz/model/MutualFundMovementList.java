/*
 * Keeps movements in insertion order in a Vector, ignoring null adds, and offers bounds-checked
 * reads by position plus an optional link to the related retrieval operation.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class MutualFundMovementList {

	protected Vector<MutualFundMovement> movementList;
	protected RetrieveMutualFundMovementsXmlOperation relatedOperation;

	public MutualFundMovementList() {
		movementList = new Vector<MutualFundMovement>();
	}

	public int getCount() {
		return movementList.size();
	}

	/**
	 * Returns null once position reaches the count, for example 3 on a list of 3. Only the upper
	 * bound is checked, so a negative position reaches Vector.elementAt, which throws.
	 */
	@CheckForNull
	public MutualFundMovement elementAt(int position) {
		MutualFundMovement movement = null;
		if (position < movementList.size()) {
			movement = movementList.elementAt(position);
		}
		return movement;
	}

	/**
	 * Vector.indexOf compares with equals and returns -1 when the movement is absent.
	 */
	public int getPosition(MutualFundMovement movement) {
		return movementList.indexOf(movement);
	}

	public void addMovement(MutualFundMovement movement) {
		if (movement != null) {
			movementList.addElement(movement);
		}
	}

	public void clearData() {
		movementList.removeAllElements();
	}

	/**
	 * Returns the internal Vector itself, so changes made through it change this list.
	 */
	public List<MutualFundMovement> getMovements() {
		return this.movementList;
	}

	/**
	 * Adds every element of the other list in its order, keeping duplicates. A null argument is
	 * ignored.
	 */
	public void appendMovements(MutualFundMovementList movements) {

		if (movements != null && movements.movementList != null) {
			this.movementList.addAll(movements.movementList);
		}
	}

	public void setRelatedOperation(
			RetrieveMutualFundMovementsXmlOperation op) {
		this.relatedOperation = op;
	}

	public RetrieveMutualFundMovementsXmlOperation getRelatedOperation() {
		return this.relatedOperation;
	}
}
