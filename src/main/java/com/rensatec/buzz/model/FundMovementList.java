/*
 * A growable list of FundMovement objects backed by a Vector, which also remembers the
 * RetrieveFundMovementsJsonOperation that last filled it. Fund builds it by appending the
 * movements of each operation's result and then setting that operation.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class FundMovementList {

    protected Vector<FundMovement> movementList;
    protected RetrieveFundMovementsJsonOperation relatedOperation;

    public FundMovementList() {
        movementList = new Vector<FundMovement>();
    }

    public int getCount() {
        return movementList.size();
    }

    @CheckForNull
    public FundMovement elementAt(final int position) {
        FundMovement movement = null;
        // Positions at or past the end give null.
        if (position < movementList.size()) {
            movement = movementList.elementAt(position);
        }
        return movement;
    }

    public int getPosition(final FundMovement movement) {
        return movementList.indexOf(movement);
    }

    public void addMovement(final FundMovement movement) {
        if (movement != null) {
            movementList.addElement(movement);
        }
    }

    public void clearData() {
        movementList.removeAllElements();
    }

    /**
     * Returns the internal Vector itself, so changes made through the result alter this list.
     */
    public List<FundMovement> getMovements() {
        return movementList;
    }

    public void appendMovements(final FundMovementList movements) {
        if (movements != null) {
            final Vector<FundMovement> list = movements.movementList;
            if (list != null) {
                // Appends the other list's movements in order, keeping duplicates and leaving the
                // other list unchanged.
                movementList.addAll(movements.movementList);
            }
        }
    }

    public void setRelatedOperation(RetrieveFundMovementsJsonOperation operation) {
        this.relatedOperation = operation;
    }

    public RetrieveFundMovementsJsonOperation getRelatedOperation() {
        return relatedOperation;
    }
}
