package com.rensatec.buzz.model;

import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanMovementsJsonOperation;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * <p>
 * This class encapsulates a list of pension plan movements.
 * </p>
 */
public class PensionPlanMovementList  {
    protected RetrievePensionPlanMovementsJsonOperation relatedOperation;
    /**
     * Created with the list, so the methods here use it without a null check.
     */
    protected Vector<PensionPlanMovement> movementList = new Vector<>();

    /**
     * Returns the number of pension plan movements present on the list
     * @return number of movements in the list
     */
    public int getCount(){
        return movementList.size();
    }

    /**
     * Returns the pension plan movement at a specified position
     * @param position Position to find the movement
     * @return the pension plan movement requested
     */
    @CheckForNull
    public PensionPlanMovement elementAt(int position){
        PensionPlanMovement movement = null;
        // Positions at or past the end give null instead of throwing.
        if(position < movementList.size()) {
            movement = movementList.elementAt(position);
        }
        return movement;
    }

    /**
     * Returns the current position for the pension plan movement specified
     * @param movement Movement to be found
     * @return the position of the requested movement in the list
     */
    public int getPosition(PensionPlanMovement movement) {
        // Matching uses equals, which PensionPlanMovement does not override. Only the same
        // instance is found, and -1 is returned otherwise.
        return movementList.indexOf(movement);
    }


    /**
     * Adds movement to the list
     * @param movement pension plan movement to be added
     */
    public void addMovement(PensionPlanMovement movement) {
        // Null movements are ignored.
        if(movement != null){
            movementList.addElement(movement);
        }
    }


    /**
     * Clean the movement list
     */
    public void clearData() {
        // Only the movements are removed; the related operation stays set.
        movementList.removeAllElements();
    }

    /**
     * get the list of pension plan movements
     * @return List of all the movements
     */
    public List<PensionPlanMovement> getMovements() {
        // Returns the internal Vector itself, so changes made through it change this list.
        return movementList;
    }

    /**
     * Appends the list of movements for the pension plan product.
     * @param movements the list of movements that will be appended to the list.
     */
    public void appendMovements(PensionPlanMovementList movements) {
        if(movements != null) {
            Vector<PensionPlanMovement> list = movements.movementList;
            if(list != null)
            {
                // Movements are added after the existing ones in source order, and duplicates are
                // kept.
                this.movementList.addAll(movements.movementList);
            }
        }
    }

    /**
     * Set the operation related to this movement list
     * @param operation Related operation information
     */
    public void setRelatedOperation(RetrievePensionPlanMovementsJsonOperation operation){
        this.relatedOperation = operation;
    }


    /**
     * Returns the operation associated with this movement list
     * @return the associated operation.
     */
    public RetrievePensionPlanMovementsJsonOperation getRelatedOperation() {
        return relatedOperation;
    }

}
