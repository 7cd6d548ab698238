package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.term_investment.operations.RetrieveTermInvestmentMovementsJsonOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * Ordered list of term investment movements that also keeps the operation that produced it. It is
 * backed by a Vector, so each single call is synchronized.
 */
public class TermInvestmentMovementList{

    /** Related operation that generated this list */
    protected RetrieveTermInvestmentMovementsJsonOperation relatedOperation;

    /** The movement list */
    protected Vector<TermInvestmentMovement> movementList;

    /**
     * Creates and initializes a TermInvestmentMovementList object.
     */
    public TermInvestmentMovementList() {
        this.movementList = new Vector<TermInvestmentMovement>();
    }

    /**
     * Returns number of movements inside this list.
     *
     * @return number of movements inside this list.
     */
    public int getCount() {
        return this.movementList.size();
    }

    /**
     * Returns {@link TermInvestmentMovement} object that correspond on given position.
     *
     * @param position This is where {@link TermInvestmentMovement} object is located.
     * @return {@link TermInvestmentMovement} object that correspond on given position. Or null if position is beyond the end of the list.
     */
    @CheckForNull
    public TermInvestmentMovement elementAt(int position) {
        TermInvestmentMovement result = null;

        // Only positions at or past the end give null. A negative position goes on to
        // Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
        if (position < movementList.size()) {
            result = movementList.elementAt(position);
        }

        return result;
    }

    /**
     * Returns the position of the given movement in this list.
     *
     * @param fundMovement A movement object
     * @return The position of the given movement, or -1 if it is not in this list.
     */
    public int getPosition(FundMovement fundMovement) {
        return this.movementList.indexOf(fundMovement);
    }

    /**
     * Adds the given movement to the end of this list.
     *
     * @param movement A movement object
     */
    public void addMovement(TermInvestmentMovement movement) {
        // Null is ignored, so this method never adds a null entry.
        if (movement != null) {
            this.movementList.addElement(movement);
        }
    }

    /**
     * Clears this movement list.
     */
    public void clearData() {
        this.movementList.removeAllElements();
    }

    /**
     * Returns the movement list.
     *
     * @return The movement list.
     */
    public List<TermInvestmentMovement> getMovements() {
        // Returns the backing Vector itself. Changes made through it change this list.
        return this.movementList;
    }

    /**
     * Appends given movement list to this one.
     *
     * @param movimentList the movement list to append.
     */
    public void appendMovements(TermInvestmentMovementList movimentList) {
        if (movimentList != null && movimentList.movementList != null) {
            // Adds the other list's movement references in their order. The movements themselves
            // are not copied.
            this.movementList.addAll(movimentList.movementList);
        }
    }

    /**
     * Sets the operation that generated this list.
     *
     * @param relatedOperation The operation that generated this list.
     */
    public void setRelatedOperation(RetrieveTermInvestmentMovementsJsonOperation relatedOperation) {
        this.relatedOperation = relatedOperation;
    }

    /**
     * Returns the operation that generated this list.
     *
     * @return The operation that generated this list.
     */
    public RetrieveTermInvestmentMovementsJsonOperation getRelatedOperation() {
        return this.relatedOperation;
    }
}
