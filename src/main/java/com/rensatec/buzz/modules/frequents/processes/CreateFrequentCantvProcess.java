/*
 * Creates a frequent CANTV service payee from an alias, a phone number and a beneficiary name.
 * newInstance builds the process and starts it against an activity. validate requires only a
 * non-empty alias. invokeTransferOperation sends a CreateCantvFrequentXmlOperation, reusing the
 * session's current operation when one exists, after registering it as the confirmation operation.
 * When it completes, the frequent services data is reloaded but the global position is not.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.modules.frequents.operations.CreateCantvFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class CreateFrequentCantvProcess extends BaseTransferOperationProcess {

    private String alias;
    private String phoneNumber;
    private String beneficiary;


    public CreateFrequentCantvProcess(String alias, String phoneNumber, String beneficiary) {
        this.alias = alias;
        this.phoneNumber = phoneNumber;
        this.beneficiary = beneficiary;
    }

    public static CreateFrequentCantvProcess newInstance(Activity activity,
                                                         String alias,
                                                         String phoneNumber,
                                                         String beneficiary) {
        CreateFrequentCantvProcess process = new CreateFrequentCantvProcess(alias,
                phoneNumber,
                beneficiary);
        // The process is started with the activity before it is returned.
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.add_frequent);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.add_frequent);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.CANTV);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        // Returns null; the create request goes out from invokeTransferOperation.
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;

        ToolBox toolbox = getToolBox();
        if (toolbox != null) {

            // Reuses the operation the session already holds as its current operation and builds a
            // new one only when that is null. The cast assumes the current operation is a
            // CreateCantvFrequentXmlOperation.
            CreateCantvFrequentXmlOperation sendOperation = (CreateCantvFrequentXmlOperation) getSession().getCurrentOperation();

            if (sendOperation == null) {
                sendOperation = new CreateCantvFrequentXmlOperation(getToolBox(),
                        getPhoneNumber(), getAlias(), getPhoneNumber());
            }

            // The request is registered as the session's confirmation operation before it is sent.
            toolbox.getSession().setCurrentConfirmationOperation(sendOperation);

            operationInformation = invokeOperation(sendOperation);
        }

        return operationInformation;
    }

    public ValidationResult validate() {
        ValidationResult result = ValidationResult.OK;

        // Only the alias is checked; a null or "" alias gives EMPTY_ALIAS, whatever the phone
        // number and beneficiary hold.
        if (TextUtils.isEmpty(alias)) {
            result = ValidationResult.EMPTY_ALIAS;
        }

        // The advice message is cleared only on success.
        if (result == ValidationResult.OK) {
            setConfirmationAdviceMessage(null);
        }

        return result;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    @Override
    protected void showContactList() {

    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }

    public enum ValidationResult {
        OK,
        EMPTY_ALIAS
    }

}
