/*
 * Keeps the alias (referencia) and contract account of a frequent payment beneficiary and
 * validates them. It then issues CreateFrequentPaymentEDCXmlOperation as its confirmation step.
 * newInstance constructs the process and starts it at once. The constructor does not set
 * referencia, so it must be set before validate or the confirmation call. The transfer step and
 * the display and contact-list hooks return null or false or do nothing, so the confirmation
 * operation is the only request sent.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentPaymentEDCXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class AddFrequentPaymentEDCProcess extends BaseTransferOperationProcess {
    private String ctaOrdenante;
    private String cuentaContrato;
    private String referencia;
    private Result operationResult;

    public static AddFrequentPaymentEDCProcess newInstance(Activity act, String ctaOrdenante, String cuentaContrato) {
        return newInstance(act, null, ctaOrdenante, cuentaContrato);
    }

    /**
     * Constructs the process from the two accounts, starts it on act, and returns the running
     * instance.
     */
    public static AddFrequentPaymentEDCProcess newInstance(Activity act, BaseProcess parent, String ctaOrdenante, String cuentaContrato) {
        AddFrequentPaymentEDCProcess process = new AddFrequentPaymentEDCProcess(ctaOrdenante, cuentaContrato);
        process.start(act);
        return process;
    }

    public AddFrequentPaymentEDCProcess(String ctaOrdenante, String cuentaContrato) {
        this.ctaOrdenante = ctaOrdenante;
        this.cuentaContrato = cuentaContrato;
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
     * Returns null; this process does its work only in invokeConfirmationOperation.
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
     * Without a toolbox this returns null. Otherwise the operation built from cuentaContrato and
     * referencia is stored as the session's current confirmation operation and then handed to
     * invokeOperation, whose result is returned.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            String contractNumber = getCuentaContrato();
            String reference = getReferencia();

            CreateFrequentPaymentEDCXmlOperation op = new CreateFrequentPaymentEDCXmlOperation(toolbox, contractNumber, reference);

            toolbox.getSession().setCurrentConfirmationOperation(op);
            result = invokeOperation(op);
        }

        return result;
    }

    /**
     * Null until setOperationResult assigns a value.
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
     * The alias check comes first, so a process with neither value set reports MISSING_ALIAS. Null
     * and "" are both empty to TextUtils.isEmpty. For example, referencia "Luz" with
     * cuentaContrato "0102" gives OK.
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
            // The confirmation advice message is cleared only on success; on failure it keeps its
            // previous value.
            setConfirmationAdviceMessage(null);
            return ValidationResult.OK;
        }
    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }

    /**
     * These three constants are the full set of outcomes validate produces.
     */
    public enum ValidationResult {
        OK,
        MISSING_ALIAS,
        MISSING_CELL_PHONE_NUMBER;
    }


}
