/*
 * Holds a source account, a contract account and a reference (alias) for a frequent recharge and
 * checks them. It then sends CreateFrequentMovistarRechargeXmlOperation as its only network step.
 * newInstance constructs and starts the process in one call. referencia starts null and has to be
 * filled with setReferencia before validation can pass. The transfer, summary, title and
 * contact-list overrides return null or false or do nothing.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class AddFrequentMovistarRechargeProcess extends BaseTransferOperationProcess {
    private String ctaOrdenante;
    private String cuentaContrato;
    private String referencia;
    private Result operationResult;

    public static AddFrequentMovistarRechargeProcess newInstance(Activity act, String ctaOrdenante, String cuentaContrato) {
        return newInstance(act, null, ctaOrdenante, cuentaContrato);
    }

    /**
     * Builds the process from both accounts and starts it on act right away, then returns it.
     */
    public static AddFrequentMovistarRechargeProcess newInstance(Activity act, BaseProcess parent, String ctaOrdenante, String cuentaContrato) {
        AddFrequentMovistarRechargeProcess process = new AddFrequentMovistarRechargeProcess(ctaOrdenante, cuentaContrato);
        process.start(act);
        return process;
    }

    public AddFrequentMovistarRechargeProcess(String ctaOrdenante, String cuentaContrato) {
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
     * Returns null; the request goes out only from invokeConfirmationOperation.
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
     * Gives null when getToolBox yields null. Otherwise the operation is made from cuentaContrato
     * and referencia and registered on the session as the current confirmation operation. It is
     * then passed to invokeOperation, whose return value is passed back.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            String contractNumber = getCuentaContrato();
            String reference = getReferencia();

            CreateFrequentMovistarRechargeXmlOperation op = new CreateFrequentMovistarRechargeXmlOperation(toolbox, contractNumber, reference);

            toolbox.getSession().setCurrentConfirmationOperation(op);
            result = invokeOperation(op);
        }

        return result;
    }

    /**
     * Stays null until setOperationResult stores a Result.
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
     * Checks run in order alias, then account, so both empty gives MISSING_ALIAS.
     * TextUtils.isEmpty counts null as empty. For example, referencia "Casa" with a null
     * cuentaContrato gives MISSING_CELL_PHONE_NUMBER.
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
            // The advice message is reset only when both checks pass.
            setConfirmationAdviceMessage(null);
            return ValidationResult.OK;
        }
    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }

    /**
     * Covers exactly the three outcomes validate can return.
     */
    public enum ValidationResult {
        OK,
        MISSING_ALIAS,
        MISSING_CELL_PHONE_NUMBER;
    }


}
