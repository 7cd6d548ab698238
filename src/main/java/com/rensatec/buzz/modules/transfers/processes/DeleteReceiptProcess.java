package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.accounts.operations.DeleteDirectDebitJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

/**
 * Process for deleting a receipt
 */
public class DeleteReceiptProcess extends BaseLoggedProcess {
    /**
     * reasonCode is null until setReasonCode() is called, and is sent as null in that case.
     */
    private BankAccountMovement movement;
    private String reasonCode;
    private Result operationResult;

    private DeleteReceiptProcess(BankAccountMovement movement) {
        this.movement = movement;
    }

    /**
     * Constructs a new instance of the {@link DeleteReceiptProcess}.
     *
     * @param context the activity context.
     */
    public static DeleteReceiptProcess newInstance(Activity context,
            BankAccountMovement movement) {
        DeleteReceiptProcess process = new DeleteReceiptProcess(movement);
        process.start(context);
        return process;
    }

    /**
     * Gets the movement.
     *
     * @return the movement.
     */
    public BankAccountMovement getMovement() {
        return movement;
    }

    /**
     * Sets the movement.
     *
     * @param movement new movement.
     */
    public void setMovement(BankAccountMovement movement) {
        this.movement = movement;
    }

    /**
     * Gets the reason code
     *
     * @return the reasonCode, or null if not set
     */
    public String getReasonCode() {
        return reasonCode;
    }

    /**
     * Sets the reason code.
     *
     * @param reasonCode the new reason code, or null
     */
    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * Gets the operation result.
     *
     * @return the current operation result as a {@link Result} instance,
     * or {@code null} if an error happened or if the operation has not yet finished.
     */
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    /**
     * Sets the operation result.
     *
     * @param result an instance of the {@link Result} class,
     *               or {@code null}
     */
    public void setOperationResult(Result result) {
        operationResult = result;
    }

    /**
     * Invokes a DeleteDirectDebitJsonOperation with the movement ID and the reason code.
     *
     * @return metadata of the operation, or null if we are not connected
     */
    public XmlHttpClient.OperationInformation invokeOperation() {
        // Stays null when getToolBox() returns null; nothing is sent then.
        XmlHttpClient.OperationInformation info = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            BankAccountMovement accountMovement = getMovement();
            // With no movement, the request goes out with a null id.
            String moveId = (accountMovement != null) ? accountMovement.getId() : null;
            String reason = getReasonCode();

            DeleteDirectDebitJsonOperation deleteOperation =
                    new DeleteDirectDebitJsonOperation(toolBox, moveId, reason);

            info = invokeOperation(deleteOperation);
        }

        return info;
    }

    /**
     * Asks the updater for the resource at url. Nothing is requested when there is no updater or
     * url is null or empty; TextUtils.isEmpty covers both cases.
     */
    public void retrieveLegalInfoUrlHead(String url) {
        Updater updater = getUpdater();
        if ((updater != null) && (!TextUtils.isEmpty(url))) {
            // The receiver is this process, so that when the response comes the method will be invoked.
            updater.retrieveResource(url, 5,
                    "retrieveLegalInfoUrlHead", this);
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Only DeleteDirectDebitJsonOperation responses are handled, and only when the parser has
        // that type; success needs no further step here.
        if (DeleteDirectDebitJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof DeleteDirectDebitJsonOperation) {
                DeleteDirectDebitJsonOperation operation = (DeleteDirectDebitJsonOperation) parser;

                boolean isSuccess = successfulResponse(operation);
                if (isSuccess) {
                    // Do nothing
                }
            }
        }
    }
}
