/*
 * Cancels a mobile cash order as a confirmation-only transfer process. newInstance takes the order
 * number and beneficiary identification from a bank account movement and starts the process on an
 * activity. At confirmation, invokeConfirmationOperation builds the cancel operation from those
 * two values and the special key. It registers that operation as the session's current
 * confirmation operation and then invokes it. There is no separate transfer step, and validation
 * always passes.
 */
package com.rensatec.buzz.modules.accounts.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.modules.accounts.operations.CancelOrderMobileCashXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class CancelOrderMobileCashProcess extends BaseTransferOperationProcess {


    private String orderNumber;
    private String beneficiary;
    private BankAccountMovement bankAccountMovement;

    public CancelOrderMobileCashProcess(String orderNumber, String beneficiary,
                                        BankAccountMovement bankAccountMovement) {
        this.orderNumber = orderNumber;
        this.beneficiary = beneficiary;
        this.bankAccountMovement = bankAccountMovement;
    }


    /**
     * The order number is turned into text with String.valueOf before it is stored. The process is
     * started on the given activity before it is returned, so the caller gets a process that is
     * already running.
     */
    public static CancelOrderMobileCashProcess newInstance(Activity activity, BankAccountMovement movement) {
        CancelOrderMobileCashProcess process = new CancelOrderMobileCashProcess(String.valueOf(movement.getOriginalOrder()),
                movement.getIdentificationBeneficiary(), movement);
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.order_mobile_cash);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.mobile_cash_cancel_title);
    }

    @Override
    public String getSubtitleMovement() {
        return "";
    }

    /**
     * Returns null and sends nothing when there is no toolbox. The special key must be set on the
     * operation, and the operation must be stored in the session, before invokeOperation runs.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation result = null;

        if (toolBox != null) {
            CancelOrderMobileCashXmlOperation operation = new CancelOrderMobileCashXmlOperation(getToolBox(),
                    getOrderNumber(), getBeneficiary());
            operation.setSpecialKey(getSpecialKey());

            toolBox.getSession().setCurrentConfirmationOperation(operation);
            result = invokeOperation(operation);
        }

        return result;
    }

    /**
     * Returns null because this process has only the confirmation request; no transfer request is
     * ever built.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    /**
     * Always returns OK. It also clears any confirmation advice message, so the confirmation
     * screen shows none for this cancellation.
     */
    public ValidationResult validate() {
        ValidationResult result = ValidationResult.OK;
        setConfirmationAdviceMessage(null);

        return result;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public BankAccountMovement getBankAccountMovement() {
        return bankAccountMovement;
    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return false;
    }

    public enum ValidationResult {
        OK, EMPTY_ALIAS
    }

    /**
     * Closing the confirmation and going back from it each send their own tracing identifier.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
    }
}
