/*
 * Drives a PIN change for a card that also needs its security code and due date: a process made by
 * newInstance collects the old, new and repeated PIN, the validation code and the due date through
 * setters. validate checks them against lengths read from the session. invokeConfirmationOperation
 * splits the due date into a year and a two-digit month and sends them with the card id, PINs,
 * special key and validation code as an UpdateCardPinTDCXmlOperation, which is registered as the
 * session's current confirmation operation before launch. invokeTransferOperation returns null and
 * onNotificationPosted does nothing, so the confirmation call is the only one that sends a
 * request.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.UpdateCardPinTDCXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * Process associated to update card pin TDC
 */
public class UpdateCardPinTDCProcess extends BaseTransferOperationProcess {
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
     * Security code for card validation
     */
    private String validationCode;

    /**
     * Due date of card
     */
    private Date dateDue;

    /**
     * The operation result for this transfer
     */
    private Result operationResult;

    /**
     * Default Constructor
     * @param cardId The cardId used on operation.
     */
    private UpdateCardPinTDCProcess(String cardId) {
        // Private so that instances come only from newInstance; PINs, validation code and due date
        // stay null until their setters run.
        this.cardId = cardId;
    }

    /**
     * Factory method
     *
     * @param activity
     * @param cardId The cardId used on operation.
     * @return an UpdateCardPinTDCProcess instance.
     */
    public static UpdateCardPinTDCProcess newInstance(Activity activity, String cardId) {
        UpdateCardPinTDCProcess process = new UpdateCardPinTDCProcess(cardId);

        // The process is started with the activity before it is returned, so callers get an
        // already started instance and fill the remaining fields afterwards.
        process.start(activity);

        return process;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#cardId
     */
    @Override
    public String getCardId() {
        return cardId;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#cardId
     */
    @Override
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#oldPassword
     */
    public String getOldPassword() {
        return oldPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#oldPassword
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#newPassword
     */
    public String getNewPassword() {
        return newPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#newPassword
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#newPasswordConfirmation
     */
    public String getNewPasswordConfirmation() {
        return newPasswordConfirmation;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#newPasswordConfirmation
     */
    public void setNewPasswordConfirmation(String newPasswordConfirmation) {
        this.newPasswordConfirmation = newPasswordConfirmation;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#validationCode
     */
    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#validationCode
     */
    public String getValidationCode() {
        return validationCode;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#dateDue
     */
    public void setDateDue(Date dateDue) {
        this.dateDue = dateDue;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#dateDue
     */
    public Date getDateDue() {
        return dateDue;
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
        // Stays null when no tool box is available, and in that case nothing is sent.
        XmlHttpClient.OperationInformation operationInformation = null;

        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String cardId = getCardId();
            String specialKey = getSpecialKey();
            String oldPassword = getOldPassword();
            String newPassword = getNewPassword();

            // dateDue must be set before this call, because setTime reads it to take out the year
            // and month.
            Calendar c = Calendar.getInstance();
            c.setTime(dateDue);
            // Calendar.MONTH counts from zero, so one is added: a due date in March gives 2 + 1 =
            // 3.
            int month = c.get(Calendar.MONTH) + 1;

            // Pads the month to two digits: 3 becomes "03", while 10 to 12 stay as they are. The
            // year goes to the operation as the full int from Calendar.YEAR.
            String srtMonth = (month > 9)?String.valueOf(month):"0"+month;

            // Creation of the operation to perform
            UpdateCardPinTDCXmlOperation operation = new UpdateCardPinTDCXmlOperation(
                        toolBox,
                        cardId,
                        oldPassword,
                        newPassword,
                        specialKey,
                        c.get(Calendar.YEAR),
                        srtMonth,
                        validationCode);

            // Setting the current confirmation operation
            toolBox.getSession().setCurrentConfirmationOperation(operation);

            /// Launching the operation
            operationInformation = invokeOperation(operation);
        }

        // Holds the launch information of the operation just registered in the session, or null
        // without a tool box.
        return operationInformation;
    }

    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#operationResult field
     */
    @Override
    public
    @CheckForNull
    Result getOperationResult() {
        return operationResult;
    }


    /**
     * @see com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess#operationResult field
     */
    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * Checks in a fixed order and returns the first failure: old PIN, new PIN and confirmation
     * each for emptiness and then length, then that new and confirmation match, then the
     * validation code for emptiness and length. A null session skips every check and yields OK.
     */
    public ValidationResult validate(Session session) {
        ValidationResult validationResult = ValidationResult.OK;

        if (session != null) {
            /// Validation for all fields
            String newPassword = getNewPassword();
            String newPasswordConfirmation = getNewPasswordConfirmation();
            String oldPassword = getOldPassword();
            // Both limits come from the session configuration and act as minimums: a value shorter
            // than the limit fails, one equal or longer passes. Example: with a configured 4, an
            // old PIN "123" gives INVALID_PIN, while "1234" moves on to the new PIN checks.
            Integer maxPasswordLength = session.getConfiguredMaxLengthPasswordTdc();
            Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();


            if (TextUtils.isEmpty(oldPassword)) {
                validationResult = ValidationResult.MISSING_PIN;
            } else if ( oldPassword.length() < maxPasswordLength) {
                validationResult = ValidationResult.INVALID_PIN;
            } else if (TextUtils.isEmpty(newPassword)) {
                validationResult = ValidationResult.MISSING_NEW_PIN;
            } else if ( newPassword.length() < maxPasswordLength) {
                validationResult = ValidationResult.INVALID_NEW_PIN;
            } else if(TextUtils.isEmpty(newPasswordConfirmation)){
                validationResult = ValidationResult.MISSING_PIN_CONFIRMATION;
            } else if( newPasswordConfirmation.length() < maxPasswordLength ){
                validationResult = ValidationResult.INVALID_PIN_CONFIRMATION;
            } else if (!newPasswordConfirmation.equals(newPassword)) {
                // Compared only after both lengths passed, so a short confirmation reports
                // INVALID_PIN_CONFIRMATION rather than a mismatch.
                validationResult = ValidationResult.NEW_PINS_NOT_MATCH;
            } else if (TextUtils.isEmpty(validationCode)) {
                // The validation code is read straight from the field and checked last, so its
                // problems are reported only once all PIN checks pass.
                validationResult = ValidationResult.MISSING_CODE_VALIDATION;
            }else if(validationCode.length() < maxCvvTdc){
                validationResult = ValidationResult.CODE_VALIDATION_SMALLER;
            }
        }

        return validationResult;
    }

    /**
     * Every notification is ignored here; nothing in this class reacts to the reply of the
     * operation.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object response) {

    }

    /**
     * Returns null without building any operation; the request for this process is sent only
     * through invokeConfirmationOperation.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    /**
     * Outcome of validate, with value names of its own, separate from the enum in
     * UpdateCardPinProcess. INVALID_PIN_CONFIRMATION is declared last but is tested before the
     * match and validation code checks.
     */
    public enum ValidationResult {
        /**
         * Everything it's Ok
         */
        OK,

        /**
         * The old pin its missing
         */
        MISSING_PIN,

        /**
         * The new pin its missing
         */
        MISSING_NEW_PIN,

        /**
         * The pin is invalid
         */
        INVALID_PIN,

        /**
         * The new pin is invalid
         */
        INVALID_NEW_PIN,

        /**
         * The pin confirmation is missing
         */
        MISSING_PIN_CONFIRMATION,

        /**
         * Both pin and pin confirmation are diferrent
         */
        NEW_PINS_NOT_MATCH,

        /**
         * The validation code is missing
         */
        MISSING_CODE_VALIDATION,

        /**
         * The code validation is smaller than expected
         */
        CODE_VALIDATION_SMALLER,

        /**
         * The pin confirmation is invalid
         */
        INVALID_PIN_CONFIRMATION
    }
}
