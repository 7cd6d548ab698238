/*
 * Holds the details of one mobile cash movement, read through getters, and offers a static search
 * that picks a movement out of a list by its order number.
 */
package com.rensatec.buzz.model;

import java.util.Date;
import java.util.List;

public class MobileCashDetailsMovement {

    /**
     * Package-private fields, so other classes in this package can read and change them directly;
     * the class itself only offers getters.
     */
    String identificationBeneficiary;
    String numberClient;
    String numberAccount;
    String description;
    String status;
    Date fechaOperation;
    String amount;
    long numberOrder;
    String card;
    String phoneBeneficiary;

    /**
     * numberOrder arrives as an int and is widened to the long field, so order numbers beyond the
     * int range cannot be given through this constructor.
     */
    public MobileCashDetailsMovement(String identificationBeneficiary, String numberClient, String numberAccount, String description, String status, Date fechaOperation, String amount, int numberOrder, String card, String phoneBeneficiary) {

        super();
        this.identificationBeneficiary = identificationBeneficiary;
        this.numberClient = numberClient;
        this.numberAccount = numberAccount;
        this.description = description;
        this.status = status;
        this.fechaOperation = fechaOperation;
        this.amount = amount;
        this.numberOrder = numberOrder;
        this.card = card;
        this.phoneBeneficiary = phoneBeneficiary;

    }

    /**
     * Scans in list order and returns the first movement whose order number equals numberOrder, or
     * null if none does. A null list or a null element throws NullPointerException.
     */
    public static MobileCashDetailsMovement getMobileCashDetailsMovement(List<MobileCashDetailsMovement> mobileCashFuture, long numberOrder){

        MobileCashDetailsMovement result = null;

        for (MobileCashDetailsMovement future : mobileCashFuture) {

            if (future.getNumberOrder() == numberOrder){

                result = future;
                break;
            }
        }

        return result;
    }

    public String getIdentificationBeneficiary() {
        return identificationBeneficiary;
    }

    public String getNumberClient() {
        return numberClient;
    }

    public String getNumberAccount() {
        return numberAccount;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public Date getFechaOperation() {
        return fechaOperation;
    }

    public String getAmount() {
        return amount;
    }

    public long getNumberOrder() {
        return numberOrder;
    }

    public String getCard() {
        return card;
    }

    public String getPhoneBeneficiary() {
        return phoneBeneficiary;
    }
}
