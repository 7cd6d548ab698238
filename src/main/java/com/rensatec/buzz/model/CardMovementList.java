/*
 * Wraps an ordered, growable Vector of CardMovement together with a separate Lci list and the
 * RetrieveCardMovementsJsonOperation linked to it; callers add, insert, append and read movements
 * by index.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class CardMovementList {

    protected Vector<CardMovement> movementList = new Vector<CardMovement>();

    /**
     * Null until setListCuotas runs, and addLci adds to it directly, so setListCuotas must be
     * called first.
     */
    private List<Lci> listCuotas;

    protected RetrieveCardMovementsJsonOperation relatedOperation;

    public int getCount() {

        return movementList.size();
    }

    /**
     * Positions at or past the end return null instead of throwing, for example position 3 on a
     * 3-element list; a negative position is not checked, so Vector throws.
     */
    @CheckForNull
    public CardMovement elementAt(int position) {

        CardMovement movement = null;

        if (position < movementList.size()) {
            movement = movementList.elementAt(position);
        }

        return movement;
    }

    public int getPosition(CardMovement movement) {

        return movementList.indexOf(movement);
    }

    public void addMovement(CardMovement movement) {

        if (movement != null) {
            movementList.addElement(movement);
        }
    }

    public void addLci(Lci cuota) {

        if (cuota != null) {
            listCuotas.add(cuota);
        }
    }


    public List<Lci> getListCuotas() {
        return listCuotas;
    }


    public void setListCuotas(List<Lci> listCuotas) {
        this.listCuotas = listCuotas;
    }


    public void clearData() {

        movementList.removeAllElements();
    }

    /**
     * Returns the internal Vector itself, so changes made through it alter this list.
     */
    public List<CardMovement> getMovements() {

        return movementList;
    }

    public void appendMovements(CardMovementList movements) {

        if (movements != null) {

            Vector<CardMovement> list = movements.movementList;

            if (list != null) {
                movementList.addAll(movements.movementList);
            }
        }
    }

    /**
     * Parses position as an int index and inserts there, shifting later elements; non-numeric text
     * throws NumberFormatException, and an index above getCount throws from Vector.
     */
    public void setPosition(final CardMovement movement, String position) {
        if (movement != null) {
            movementList.insertElementAt(movement, Integer.parseInt(position));
        }
    }

    public void setRelatedOperation(RetrieveCardMovementsJsonOperation relatedOperation) {

        this.relatedOperation = relatedOperation;
    }

    public RetrieveCardMovementsJsonOperation getRelatedOperation() {
        return relatedOperation;
    }

}
