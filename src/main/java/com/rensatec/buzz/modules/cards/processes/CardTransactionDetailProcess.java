/*
 * Keeps its own copy of a list of card movements plus an index into it, so a detail screen can
 * show one movement and move between them. newInstance builds the process and starts it on the
 * given activity.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;

import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.CardMovement;

import java.util.ArrayList;
import java.util.List;

public class CardTransactionDetailProcess extends BaseLoggedProcess {
	
	private int selectedMovementIndex;
	private List<CardMovement> movements;
	
	private CardTransactionDetailProcess(List<CardMovement> movements, int selectedMovementIndex) {
		super();
		this.selectedMovementIndex = selectedMovementIndex;
		// Copies the list so later changes to the caller's list do not reach it; a null list makes
		// the ArrayList constructor throw.
		this.movements = new ArrayList<CardMovement>(movements);
	}
	
	public static CardTransactionDetailProcess newInstance(Activity act, List<CardMovement> movements, int selectedMovementIndex) {
		CardTransactionDetailProcess process = new CardTransactionDetailProcess(movements, selectedMovementIndex);
		process.start(act);
		return process;
	}

	public List<CardMovement> getMovements() {
		return movements;
	}

	public int getSelectedMovementIndex() {
		return selectedMovementIndex;
	}
	
	/**
	 * The index is not checked here; an out-of-range value makes getSelectedMovement return null.
	 */
	public void setSelectedMovementIndex(int index){
		this.selectedMovementIndex = index;
	}
	
	public CardMovement getSelectedMovement() {
		return getMovement(selectedMovementIndex);
	}
	
	/**
	 * Returns null instead of throwing for a negative position or one at or past the size, for
	 * example position 3 in a three-item list.
	 */
	public CardMovement getMovement(int position) {
		CardMovement selectedMovement = null;
		if (movements != null && position >= 0 && position < movements.size()) {
			selectedMovement = movements.get(position);
		}
		return selectedMovement;
	}
}
