/*
 * Collects the account, check number, amount, release date, beneficiary name and the holder and
 * beneficiary identifications for a check operation, checks them, and sends them as one
 * confirmation request. A caller creates it through newInstance, fills the fields through the
 * setters, then calls validate, which returns the first missing or bad field as a
 * ValidationResult. On OK, invokeConfirmationOperation builds a CreateShapeCheckXmlOperation from
 * the same fields and runs it through the inherited invokeOperation. The other overrides give the
 * summary and movement screens their titles and icons and a zero commission. They also answer true
 * to isNeedsCheckBookRecharge and false to isNeedsGlobalPositionRecharge.
 */
package com.rensatec.buzz.modules.check_book.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.modules.check_book.operations.CreateShapeCheckXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.Date;

public class ShapeCheckProcess extends BaseTransferOperationProcess {


    /**
     * Outcomes of validate; each non-OK value names the first check that failed, and validate
     * stops at that check.
     */
    public enum ValidationResult {
        OK, MISSING_SOURCE_ACCOUNT, INVALID_AMOUNT, MIN_AMOUNT, MISSING_CHECK_NUMBER, MISSING_TYPE_IDENTITY,
        MISSING_TYPE_IDENTITY_BENEFICIARY, MISSING_IDENTIFICATION_TITULAR, MISSING_IDENTIFICATION_BENEFICIARY,
        MISSING_RELEASE_DATE_CHECK, EMPTY_BENEFICIARY, SMALLER_AMOUNT, ACCOUNT_ERROR
    }


    /**
     * Fields from accountNumber through identificationTitular are read by both validate and
     * invokeConfirmationOperation; being protected, subclasses can also set them directly,
     * bypassing the setters.
     */
    protected String accountNumber;
    protected String checkNumber;
    protected Double amount;
    protected Date releaseDateCheck;
    protected String beneficiary;
    protected String identificationBeneficiary;
    protected String identificationTitular;
    /**
     * Each type field is joined in front of the matching identification number when the request is
     * built, and validate requires both type fields to be non-empty.
     */
    private String typeIdentity;
    private String typeIdentityBeneficiary;
    private Date outputDateCheck;
    private String codeShapeCheck;
    private String order;

    /**
     * Protected, so callers outside the package and its subclasses go through newInstance, which
     * also starts the process on an activity.
     */
    protected ShapeCheckProcess() {
        super();
    }

    /**
     * Creates the process and calls the inherited start with the activity before returning it, so
     * the returned object is already started.
     */
    public static ShapeCheckProcess newInstance(Activity activity) {
        ShapeCheckProcess process = new ShapeCheckProcess();
        process.start(activity);
        return process;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.shape_check);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.checbook_shaped);
    }

    /**
     * Reuses the inherited destination title as the movement subtitle.
     */
    @Override
    public String getSubtitleMovement() {
        return getDestinationTitle();
    }

    /**
     * No commission is charged; the currency shown next to it is the main currency symbol from
     * Tools.
     */
    @Override
    public Double getComission() {
        return 0.0;
    }


    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencySymbol();
    }

    /**
     * Origin and destination use the same icon.
     */
    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getArrowDirectionDrawable() {
        return R.drawable.mdl10_bkg01;
    }



    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Checks run in a fixed order and the first failure is returned: account number, check number,
     * holder identity type and number, release date, beneficiary name, beneficiary identity type
     * and number, then amount. A null amount or one at most zero gives INVALID_AMOUNT, and a
     * positive amount below one gives SMALLER_AMOUNT. So 0 fails with INVALID_AMOUNT, 0.5 with
     * SMALLER_AMOUNT, and 1.0 passes.
     */
    public ValidationResult validate() {
        if (TextUtils.isEmpty(accountNumber)) {
            return ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else {
            // A non-empty account number must begin with the prefix 0108; otherwise ACCOUNT_ERROR
            // is returned before any other field is examined.
            if (!accountNumber.startsWith("0108")) {
                return ValidationResult.ACCOUNT_ERROR;
            }
        }
        if (TextUtils.isEmpty(checkNumber)) {
            return ValidationResult.MISSING_CHECK_NUMBER;
        } else if (TextUtils.isEmpty(typeIdentity)) {
            return ValidationResult.MISSING_TYPE_IDENTITY;
        } else if (TextUtils.isEmpty(identificationTitular)) {
            return ValidationResult.MISSING_IDENTIFICATION_TITULAR;
        } else if (releaseDateCheck == null) {
            return ValidationResult.MISSING_RELEASE_DATE_CHECK;
        } else if (TextUtils.isEmpty(beneficiary)) {
            return ValidationResult.EMPTY_BENEFICIARY;
        } else if (TextUtils.isEmpty(typeIdentityBeneficiary)) {
            return ValidationResult.MISSING_TYPE_IDENTITY_BENEFICIARY;
        } else if (TextUtils.isEmpty(identificationBeneficiary)) {
            return ValidationResult.MISSING_IDENTIFICATION_BENEFICIARY;
        } else if ((amount == null) || (amount <= 0)) {
            return ValidationResult.INVALID_AMOUNT;
        } else if (amount < 1) {
            return ValidationResult.SMALLER_AMOUNT;
        }
        // Reached only when every check passes, so the advice message is set to null only on the
        // OK path.
        setConfirmationAdviceMessage(null);
        return ValidationResult.OK;
    }

    /**
     * Sends the request only when a ToolBox is available and returns null otherwise, so callers
     * must handle a null result.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        XmlHttpClient.OperationInformation information = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            Double amount = getAmount();
            // Type and number are concatenated with no separator; for example, type V and number
            // 12345678 go out as V12345678. validate rejects an empty part, so it should run
            // before this.
            String identificationTitular = getTypeIdentity() + getIdentificationTitular();
            String identificationBeneficiary = getTypeIdentityBeneficiary() + getIdentificationBeneficiary();
            // The release date is sent in the text form produced by Tools.formatDate.
            CreateShapeCheckXmlOperation operation = new CreateShapeCheckXmlOperation(
                    toolBox, amount, getAccountNumber(), getCheckNumber(), getBeneficiary(), Tools.formatDate(getReleaseDateCheck()), identificationTitular, identificationBeneficiary);
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * There is no separate transfer step; this process sends its request only from
     * invokeConfirmationOperation.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    @Override
    protected void onNotificationPosted(String notification, Object contents) {

    }

    /**
     * Records an interaction event name when the user closes the confirmation; going back from it
     * records a different name.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneInternalTransferEdit");
    }

    /* Getters and Setters */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    /**
     * These accessors read and write the amount field declared in this class, which is the value
     * validate checks and the request sends.
     */
    @Override
    public Double getAmount() {
        return amount;
    }

    @Override
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Date getReleaseDateCheck() {
        return releaseDateCheck;
    }

    public void setReleaseDateCheck(Date releaseDateCheck) {
        this.releaseDateCheck = releaseDateCheck;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getIdentificationBeneficiary() {
        return identificationBeneficiary;
    }

    public void setIdentificationBeneficiary(String identificationBeneficiary) {
        this.identificationBeneficiary = identificationBeneficiary;
    }

    public String getIdentificationTitular() {
        return identificationTitular;
    }

    public void setIdentificationTitular(String identificationTitular) {
        this.identificationTitular = identificationTitular;
    }

    public void setTypeIdentity(String typeIdentity) {
        this.typeIdentity = typeIdentity;
    }

    public String getTypeIdentity() {
        return typeIdentity;
    }

    public void setTypeIdentityBeneficiary(String typeIdentityBeneficiary) {
        this.typeIdentityBeneficiary = typeIdentityBeneficiary;
    }

    public String getTypeIdentityBeneficiary() {
        return typeIdentityBeneficiary;
    }

    public void setCodeShapeCheck(String codeShapeCheck) {
        this.codeShapeCheck = codeShapeCheck;
    }

    public String getCodeShapeCheck() {
        return codeShapeCheck;
    }

    public void setOutputDateCheck(Date outputDateCheck) {
        this.outputDateCheck = outputDateCheck;
    }

    public Date getOutputDateCheck() {
        return outputDateCheck;
    }

    /**
     * currency is static, so calling setCurrency on any instance changes the value that every
     * instance and getCurrency see.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        ShapeCheckProcess.currency = currency;
    }

}
