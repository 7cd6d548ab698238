/*
 * Drives the contact-an-executive flow: it holds the form input (subject, message, email and its
 * confirmation) and the executive contact, checks them, and starts the XML operations that load
 * the contact and create the request. invokeRetrieveExecutiveContactOperation raises the loading
 * flag before loading the contact, and the flag stays raised until setLoadingData clears it.
 * validate should return OK before invokeOperation runs, because invokeOperation dereferences the
 * contact and subject without checking them. The inherited transfer and confirmation hooks return
 * null here.
 */
package com.rensatec.buzz.modules.personal_area.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Executive;
import com.rensatec.buzz.model.ExecutiveContact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.Subject;
import com.rensatec.buzz.modules.personal_area.operations.CreateExecutiveRequestXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveExecutiveContactXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContactExecutiveProcess extends BaseTransferOperationProcess {
    private String message;
    private String email;
    private String emailConfirmation;
    private ExecutiveContact executiveContact;

    /**
     * Public and also set through setSubject; validate reads this field directly rather than
     * through a getter.
     */
    public Subject subject;

    private Result operationResult;

    /**
     * An AtomicBoolean lets the flag be read and written from different threads without extra
     * locking.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Outcomes of validate; the checks run in this declaration order after OK, and only the first
     * failing check is reported.
     */
    public enum ValidationResult {
        OK,
        MISSING_EXECUTIVE_CONTACT,
        MISSING_SUBJECT,
        MISSING_MESSAGE,
        MISSING_EMAIL,
        INVALID_EMAIL,
        MISSING_EMAIL_CONFIRMATION,
        EMAIL_NOT_MATCH;
    }

    public ContactExecutiveProcess() {

    }

    /**
     * Creates the process and starts it against the given activity before returning it.
     */
    public static ContactExecutiveProcess newInstance(Activity activity) {
        ContactExecutiveProcess process = new ContactExecutiveProcess();
        process.start(activity);
        return process;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailConfirmation(String emailConfirmation) {
        this.emailConfirmation = emailConfirmation;
    }

    public void setExecutiveContact(ExecutiveContact executiveContact) {
        this.executiveContact = executiveContact;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailConfirmation() {
        return emailConfirmation;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.contact_executive);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.contact_executive);
    }

    @Override
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.contact_executive);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    public boolean isExecutiveContactLoaded(){
        return false;
    }

    public XmlHttpClient.OperationInformation invokeRetrieveExecutiveContactOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInfo = null;

        // Without a toolbox nothing is sent, the loading flag is left unchanged and null is
        // returned.
        if (toolBox != null) {
            // Raised before the request is issued and never lowered in this class except through
            // setLoadingData.
            this.isLoadingData.set(true);
            RetrieveExecutiveContactXmlOperation operation = new RetrieveExecutiveContactXmlOperation(toolBox);
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    public void setLoadingData(boolean isLoadingData) {
        this.isLoadingData.set(isLoadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    public ExecutiveContact getExecutiveContact() {
        return executiveContact;
    }

    /**
     * Builds the create-request operation from the form fields, the executive and the contact, and
     * returns null when there is no toolbox or the contact has no executive.
     */
    public XmlHttpClient.OperationInformation invokeOperation() {

        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInfo = null;

        if (toolBox != null) {
            // executiveContact here and subject below are used without null checks, so validate
            // must have returned OK first.
            Executive executive = executiveContact.getExecutive();
            if (executive != null) {

                // Branch code, VPE code and executive email come from the executive; phone and
                // city come from the contact; the parent code and own code come from the subject.
                CreateExecutiveRequestXmlOperation operation =
                        new CreateExecutiveRequestXmlOperation(
                                toolBox,
                                message,
                                executive.getMainBranchCode(),
                                executiveContact.getPhoneNumber(),
                                executiveContact.getCity(),
                                email,
                                subject.getParentCode(),
                                subject.getCode(),
                                executive.getVpeCode(),
                                executive.getEmail()
                        );
                operationInfo = invokeOperation(operation);
            }
        }
        return operationInfo;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        return operationInformation;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        return operationInformation;
    }

    /**
     * Returns OK whenever session is null, because every check sits inside the session test.
     * Otherwise the first failing check wins: a contact and subject that are set with an empty
     * message give MISSING_MESSAGE, even if the email is also empty.
     */
    public ValidationResult validate(Session session) {
        ValidationResult result = ValidationResult.OK;

        if (session != null) {
            Subject subject = this.subject;
            ExecutiveContact executiveContact = getExecutiveContact();
            String message = getMessage();
            String email = getEmail();
            String emailConfirmation = getEmailConfirmation();

            if (executiveContact == null) {
                result = ValidationResult.MISSING_EXECUTIVE_CONTACT;
            } else if (subject == null) {
                result = ValidationResult.MISSING_SUBJECT;
            } else if (TextUtils.isEmpty(message)) {
                result = ValidationResult.MISSING_MESSAGE;
            } else if (TextUtils.isEmpty(email)) {
                result = ValidationResult.MISSING_EMAIL;
            } else if (!Tools.isValidEmailAddress(email)) {
                result = ValidationResult.INVALID_EMAIL;
            } else if (TextUtils.isEmpty(emailConfirmation)) {
                result = ValidationResult.MISSING_EMAIL_CONFIRMATION;
            } else if (!email.equals(emailConfirmation)) {
                result = ValidationResult.EMAIL_NOT_MATCH;
            }
        }
        return result;
    }
}
