/*
 * Collects a recharge beneficiary's alias (referencia) and contract account, checks them, and
 * sends CreateFrequentDigitelRechargeXmlOperation as the confirmation step. newInstance builds the
 * process and starts it on the given activity. The constructor leaves referencia null, so it must
 * be set through setReferencia before validate and invokeConfirmationOperation can succeed. The
 * transfer step and the summary, title and contact-list hooks return null or false or do nothing,
 * so only the confirmation operation sends a request.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentDigitelRechargeXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class AddFrequentDigitelRechargeProcess extends BaseTransferOperationProcess {
    private String ctaOrdenante;
    private String cuentaContrato;
    private String referencia;
    private Result operationResult;

    public static AddFrequentDigitelRechargeProcess newInstance(Activity act, String ctaOrdenante, String cuentaContrato) {
        return newInstance(act, null, ctaOrdenante, cuentaContrato);
    }

    /**
     * Creates the process from the two accounts and starts it on act before returning it, so the
     * caller receives an already running process.
     */
    public static AddFrequentDigitelRechargeProcess newInstance(Activity act, BaseProcess parent, String ctaOrdenante, String cuentaContrato) {
        AddFrequentDigitelRechargeProcess process = new AddFrequentDigitelRechargeProcess(ctaOrdenante, cuentaContrato);
        process.start(act);
        return process;
    }

    public AddFrequentDigitelRechargeProcess(String ctaOrdenante, String cuentaContrato) {
        this.ctaOrdenante = ctaOrdenante;
        this.cuentaContrato = cuentaContrato;
    }

    private AddFrequentDigitelRechargeProcess(BaseProcess dad) {
    }

    @Override
    public String getFragmentSummaryTitle() {
        return null;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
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
    protected void showContactList() {
    }

    /**
     * Returns null; this process sends its request only through invokeConfirmationOperation.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    public String getCtaOrdenante() {
        return ctaOrdenante;
    }

    public void setCtaOrdenante(String ctaOrdenante) {
        this.ctaOrdenante = ctaOrdenante;
    }

    public String getCuentaContrato() {
        return cuentaContrato;
    }

    public void setCuentaContrato(String cuentaContrato) {
        this.cuentaContrato = cuentaContrato;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * Returns null when there is no toolbox. Otherwise the operation is built from cuentaContrato
     * and referencia and stored as the session's current confirmation operation. It is then run by
     * invokeOperation, and that call's result is returned.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            String contractNumber = getCuentaContrato();
            String reference = getReferencia();

            CreateFrequentDigitelRechargeXmlOperation op = new CreateFrequentDigitelRechargeXmlOperation(toolbox, contractNumber, reference);

            toolbox.getSession().setCurrentConfirmationOperation(op);
            result = invokeOperation(op);
        }

        return result;
    }

    /**
     * Null until setOperationResult is called.
     */
    @CheckForNull
    @Override
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result result) {
        this.operationResult = result;
    }

    /**
     * The alias is checked before the account, so when both are empty the result is MISSING_ALIAS.
     * TextUtils.isEmpty treats null and "" alike. For example, referencia "Home" with
     * cuentaContrato "" gives MISSING_CELL_PHONE_NUMBER, and both filled gives OK.
     */
    public ValidationResult validate() {
        getSession();
        String beneficiaryAlias = getReferencia();
        String beneficiaryAccount = getCuentaContrato();
        final ValidationResult result = ValidationResult.OK;

        if (TextUtils.isEmpty(beneficiaryAlias)) {
            return ValidationResult.MISSING_ALIAS;
        }

        if (TextUtils.isEmpty(beneficiaryAccount)) {
            return ValidationResult.MISSING_CELL_PHONE_NUMBER;

        } else {
            // The confirmation advice message is cleared only on the OK path; a failing check
            // leaves it unchanged.
            setConfirmationAdviceMessage(null);
            return ValidationResult.OK;
        }
    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }

    /**
     * validate returns only OK, MISSING_ALIAS or MISSING_CELL_PHONE_NUMBER; the other constants
     * come from elsewhere.
     */
    public enum ValidationResult {
        OK,
        MISSING_ALIAS,
        MISSING_CELL_PHONE_NUMBER,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,
        INVALID_BENEFICIARY,
        INVALID_LENGHT_BENEFICIARY,
        INVALID_DOCUMENT_BENEFICIARY;
    }


}
