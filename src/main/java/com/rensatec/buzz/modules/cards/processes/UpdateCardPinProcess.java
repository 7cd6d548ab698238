/*
 * Drives a card PIN change: a process made by newInstance holds the card id and the old, new and
 * repeated PIN typed by the user. validate checks these fields locally. The invoke methods then
 * send the card id, old and new PIN, and the special key from the base process as an
 * UpdateCardPinXmlOperation. Each operation is stored as the session's current confirmation
 * operation before it is launched. Replies come back through onNotificationPosted, matched by
 * operation id and parser class. The setters must run before validate and the invoke methods,
 * since those read only the fields.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.UpdateCardPinJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardPinXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

/**
 * Process associated to update card pin
 */
public class UpdateCardPinProcess extends BaseTransferOperationProcess {
    /**
     * Represent a cardId
     */
    private String cardId;

    /**
     * Pin of user
     */
    private String oldPassword;

    /**
     * Pin of user
     */
    private String newPassword;

    /**
     * Pin of user
     */
    private String newPasswordConfirmation;
    /**
     * The operation result for this transfer
     */
    private Result operationResult;

    /**
     * Default Constructor
     * @param cardId The cardId used on operation.
     */
    private UpdateCardPinProcess(String cardId) {
        // Private so that instances come only from newInstance; the three PIN fields stay null
        // until their setters run.
        this.cardId = cardId;
    }

    /**
     * Factory method
     *
     * @param activity
     * @param cardId The cardId used on operation.
     * @return an UpdateCardPinProcess instance.
     */
    public static UpdateCardPinProcess newInstance(Activity activity, String cardId) {
        UpdateCardPinProcess process = new UpdateCardPinProcess(cardId);

        // The process is started with the activity before it is returned, so callers get an
        // already started instance and fill the PIN fields afterwards through the setters.
        process.start(activity);

        return process;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#cardId
     */
    @Override
    public String getCardId() {
        return cardId;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#cardId
     */
    @Override
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#oldPassword
     */
    public String getOldPassword() {
        return oldPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#oldPassword
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#newPassword
     */
    public String getNewPassword() {
        return newPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#newPassword
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#newPasswordConfirmation
     */
    public String getNewPasswordConfirmation() {
        return newPasswordConfirmation;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#newPasswordConfirmation
     */
    public void setNewPasswordConfirmation(String newPasswordConfirmation) {
        this.newPasswordConfirmation = newPasswordConfirmation;
    }

    /**
     * This process asks for no summary title, no movement title or subtitle, and no reload of
     * global position or check book; these overrides return null or false.
     */
    @Override
    public String getFragmentSummaryTitle() {
        return null;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return null;
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        // Stays null when no tool box is available, and in that case nothing is sent, so callers
        // must handle a null result.
        XmlHttpClient.OperationInformation operationInformation = null;

        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String cardId = getCardId();
            String specialKey = getSpecialKey();
            String oldPassword = getOldPassword();
            // Only the card id, special key, old and new PIN go into the request; the confirmation
            // PIN is used only by validate and is never sent.
            String newPassword = getNewPassword();

            // Creation of the operation to perform
            UpdateCardPinXmlOperation operation = new UpdateCardPinXmlOperation(toolBox, cardId, oldPassword, newPassword, specialKey);

            // Setting the current confirmation operation
            toolBox.getSession().setCurrentConfirmationOperation(operation);

            /// Launching the operation
            operationInformation = invokeOperation(operation);
        }

        // Holds the launch information of the operation that was just registered as the session's
        // current confirmation operation, or null without a tool box.
        return operationInformation;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#operationResult field
     */
    @Override
    public
    @CheckForNull
    Result getOperationResult() {
        return operationResult;
    }


    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess#operationResult field
     */
    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }
    
    /**
     * Checks the typed PINs in a fixed order and returns the first failure: old PIN, then new PIN,
     * then confirmation, each first for emptiness and then for a length of at least six, and
     * finally that new and confirmation are equal. With a null session nothing is checked and OK
     * is returned. Example: an old PIN "12345" has length 5, which is below 6, so
     * INVALID_OLD_PASSWORD_LENTGH comes back even if the new PINs also differ.
     */
    public ValidationResult validate(Session session) {
        ValidationResult validationResult = ValidationResult.OK;

        if (session != null) {
            /// Validation for all fields
            String newPassword = getNewPassword();
            String newPasswordConfirmation = getNewPasswordConfirmation();
            String oldPassword = getOldPassword();
            // The minimum is fixed here and not read from the session; a PIN of exactly six
            // characters passes.
            Integer minPasswordLength = 6;


            // TextUtils.isEmpty is true for both null and "", so the length checks below never see
            // a null value.
            if (TextUtils.isEmpty(oldPassword)) {
                validationResult = ValidationResult.MISSING_OLD_PASSWORD;
            } else if ( oldPassword.length() < minPasswordLength) {
                validationResult = ValidationResult.INVALID_OLD_PASSWORD_LENTGH;
            } else if (TextUtils.isEmpty(newPassword)) {
                validationResult = ValidationResult.MISSING_NEW_PASSWORD;
            } else if ( newPassword.length() < minPasswordLength) {
                validationResult = ValidationResult.INVALID_NEW_PASSWORD_LENTGH;
            } else if (TextUtils.isEmpty(newPasswordConfirmation)) {
                validationResult = ValidationResult.MISSING_NEW_PASSWORD_CONFIRMATION;
            } else if ( newPasswordConfirmation.length() < minPasswordLength) {
                validationResult = ValidationResult.INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH;
            } else if (!newPassword.equals(newPasswordConfirmation)) {
                // Reached only after all three lengths passed; equals compares exactly, so
                // "123456" against "123457" gives NEW_PASSWORD_NOT_MATCH.
                validationResult = ValidationResult.NEW_PASSWORD_NOT_MATCH;
            }
        }

        return validationResult;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // Replies are routed by operation id, and the parser taken from the response must also be
        // of the matching operation class before the cast, so a reply under the right id but with
        // another parser is ignored.
        if(UpdateCardPinJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser jsonDocumentParser = JSONParserResponse.getJSONParser(response);

            if(jsonDocumentParser instanceof UpdateCardPinJsonOperation) {

                UpdateCardPinJsonOperation json = (UpdateCardPinJsonOperation)jsonDocumentParser;

                if(successfulResponse(json)) {

                }
            }
        } else if(UpdateCardPinXmlOperation.OPERATION_ID.equals(notificationId)) {
            // XML replies follow the same route as JSON ones, using the document parser taken from
            // the response.
            DocumentParser xmlDocumentParser = DocumentParserResponse.getDocumentParser(response);

            if(xmlDocumentParser instanceof UpdateCardPinXmlOperation) {

                UpdateCardPinXmlOperation xml = (UpdateCardPinXmlOperation)xmlDocumentParser;

                if(successfulResponse(xml)) {

                }
            }
        }
    }

    /**
     * Builds and launches the same XML operation as invokeConfirmationOperation, with the same
     * fields and the same session registration, so both entry points send an identical request.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;

        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String cardId = getCardId();
            String specialKey = getSpecialKey();
            String oldPassword = getOldPassword();
            String newPassword = getNewPassword();

            // Creation of the operation to perform
            UpdateCardPinXmlOperation operation = new UpdateCardPinXmlOperation(toolBox, cardId, oldPassword, newPassword, specialKey);

            // Setting the current confirmation operation
            toolBox.getSession().setCurrentConfirmationOperation(operation);

            /// Launching the operation
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }


    /**
     * Outcome of validate: OK means every check passed, and any other value names the first field
     * that failed, in the order validate tests them rather than the order declared here.
     */
    public enum ValidationResult {
        /**
         * Everything it's Ok
         */
        OK,

        /**
         * The oldPassword is missing
         */
        MISSING_OLD_PASSWORD,

        /**
         * The newPassword is missing
         */
        MISSING_NEW_PASSWORD,

        /**
         * The newPasswordConfirmation is missing
         */
        MISSING_NEW_PASSWORD_CONFIRMATION,

        /**
         * The newPassword is invalid
         */
        INVALID_NEW_PASSWORD_LENTGH,

        /**
         * The newPasswordConfirmation is invalid
         */
        INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH,

        /**
         * The oldPassword is invalid
         */
        INVALID_OLD_PASSWORD_LENTGH,

        /**
         * Both newPassword is diferrent to newPasswordConfirmation
         */
        NEW_PASSWORD_NOT_MATCH
    }
}
