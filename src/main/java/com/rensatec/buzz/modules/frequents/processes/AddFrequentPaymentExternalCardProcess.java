/*
 * Registers an external bank card as a frequent payment target, holding the card, debit account,
 * holder, document, CVV and bank code as strings that the UI can change through setters. The
 * static newInstance overloads build the process and start it against an activity. validate checks
 * the form fields in a fixed order. invokeConfirmationOperation turns the current field values
 * into a CreateFrequentPaymentExternalCardXmlOperation, registers it as the session's confirmation
 * operation and sends it. getSourceAccounts supplies the debit account choices, and the recharge
 * flags ask for frequent cards, not the global position, to be refreshed afterwards.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentPaymentExternalCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class AddFrequentPaymentExternalCardProcess extends BaseTransferOperationProcess {
    protected String numTdc;
    protected String numCtaDebitar;
    protected String descripcion;
    protected String desFrecuente;
    protected String titular;
    protected String cedula;
    protected String cvvTdc;
    protected String codBanco;
    /**
     * Result text kept for callers through getDesResult and setDesResult; nothing else in this
     * class reads it.
     */
    protected String desResult;

    private Result operationResult;

    public static AddFrequentPaymentExternalCardProcess newInstance(Activity activity,
                                                                    String numTdc,
                                                                    String numCtaDebitar,
                                                                    String descripcion,
                                                                    String titular,
                                                                    String cedula,
                                                                    String cvvTdc,
                                                                    String codBanco){
        // Delegates to the overload that takes a parent process, passing null for it.
        return AddFrequentPaymentExternalCardProcess.newInstance(activity, null, numTdc, numCtaDebitar, descripcion,
                titular, cedula, cvvTdc, codBanco);

    }

    public static AddFrequentPaymentExternalCardProcess newInstance(Activity activity, BaseProcess parentProcess,
                                                                    String numTdc,
                                                                    String numCtaDebitar,
                                                                    String descripcion,
                                                                    String titular,
                                                                    String cedula,
                                                                    String cvvTdc,
                                                                    String codBanco) {
        AddFrequentPaymentExternalCardProcess process =  new AddFrequentPaymentExternalCardProcess(numTdc,
                numCtaDebitar, descripcion, titular, cedula, cvvTdc, codBanco);
        // The process is started with the activity before it is returned, so callers always get
        // back an instance that has already been started.
        process.start(activity);
        return process;
    }

    public AddFrequentPaymentExternalCardProcess(String numTdc,
                                                 String numCtaDebitar,
                                                 String descripcion,
                                                 String titular,
                                                 String cedula,
                                                 String cvvTdc,
                                                 String codBanco){
        // desFrecuente is not a constructor argument; it only gets a value through
        // setDesFrecuente, so validate reports MISSING_ALIAS until that setter has been called
        // with a non-empty value.
        this.numTdc = numTdc;
        this.numCtaDebitar = numCtaDebitar;
        this.descripcion = descripcion;
        this.titular = titular;
        this.cedula = cedula;
        this.cvvTdc = cvvTdc;
        this.codBanco = codBanco;
    }


    @Override
    protected void showContactList() {

    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // Returns null; this process sends its create request from invokeConfirmationOperation
        // instead.
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;

        ToolBox toolBox = getToolBox();
        // With no toolbox nothing is built or sent and the method returns null.
        if (toolBox != null) {
            // Values are read through the getters at call time, so any setter called after
            // construction is reflected in the request.
            String numTdc = getNumTdc();
            String numCtaDebitar = getNumCtaDebitar();
            String descripcion = getDescripcion();
            String desFrecuente = getDesFrecuente();
            String titular = getTitular();
            String cedula = getCedula();
            String cvvTdc = getCvvTdc();
            String codBanco = getCodBanco();

            CreateFrequentPaymentExternalCardXmlOperation op = new CreateFrequentPaymentExternalCardXmlOperation(toolBox, numTdc, numCtaDebitar,
                    descripcion, desFrecuente, titular, cedula, cvvTdc, codBanco);

            // The operation is registered on the session before it is invoked, so the session
            // already points at this request while it runs.
            toolBox.getSession().setCurrentConfirmationOperation(op);

            operationInformation = invokeOperation(op);
        }

        return operationInformation;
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
    public String getFragmentSummaryTitle() {
        return null;
    }

    /**
     * A completed registration asks for the frequent cards data to be reloaded but leaves the
     * global position untouched.
     */
    @Override
    public boolean isNeedsFrequentCardsRecharge(){
        return true;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge(){
        return false;
    }

    /**
     * Builds a new list on each call by walking the session's accounts by index and skipping null
     * accounts and accounts without transfer capabilities; a missing session or account list
     * yields an empty list, never null.
     */
    public List<BankAccount> getSourceAccounts(){
        List<BankAccount> result = new ArrayList<>();

        Session s = getSession();

        if (s != null){

            BankAccountList list = s.getBankAccountList();

            if (list != null){

                int size = list.getCount();

                for (int i = 0; i < size; i ++){

                    BankAccount acct = list.getAccountAtPosition(i);

                    if (acct != null){

                        BankAccount.BankAccountTransactionsCapabilities capabilities = acct.getTransferCapabilities();

                        //Solo las cuentas habilitadas para transferencias externas
                        if (capabilities != null){
                            if (capabilities.getCanDoAccountExternalTransfers()){
                                result.add(acct);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * The checks run in a fixed order and only the first failure is reported: with both alias and
     * CVV empty the result is MISSING_ALIAS, and with only the CVV empty it is MISSING_CVV. A null
     * value counts as empty, because TextUtils.isEmpty treats null and "" alike.
     */
    public ValidationResult validate(){
        ValidationResult result = ValidationResult.OK;

        getSession();

        String alias    = getDesFrecuente();
        String ci       = getCedula();
        String accountNumber = getNumCtaDebitar();
        String cvv      = getCvvTdc();
        String holderName =  getTitular();

        if (TextUtils.isEmpty(alias)) {
            result = ValidationResult.MISSING_ALIAS;
        } else if (TextUtils.isEmpty(ci)) {
            result = ValidationResult.INVALID_DOCUMENT_BENEFICIARY;
        } else if (TextUtils.isEmpty(accountNumber)) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (TextUtils.isEmpty(cvv)) {
            result = ValidationResult.MISSING_CVV;
        } else if (TextUtils.isEmpty(holderName)) {
            result = ValidationResult.MISSING_HOLDER_NAME;
        }

        // The advice message is cleared only when every check passes; on failure it keeps whatever
        // value it had before.
        if (result == ValidationResult.OK){
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    public String getNumTdc() {
        return numTdc;
    }

    public void setNumTdc(String numTdc) {
        this.numTdc = numTdc;
    }

    public String getNumCtaDebitar() {
        return numCtaDebitar;
    }

    public void setNumCtaDebitar(String numCtaDebitar) {
        this.numCtaDebitar = numCtaDebitar;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDesFrecuente() {
        return desFrecuente;
    }

    public void setDesFrecuente(String desFrecuente) {
        this.desFrecuente = desFrecuente;
    }

    public String getTitular() {
        return titular;
    }

    public void setTitular(String titular) {
        this.titular = titular;
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public String getCvvTdc() {
        return cvvTdc;
    }

    public void setCvvTdc(String cvvTdc) {
        this.cvvTdc = cvvTdc;
    }

    public String getCodBanco() {
        return codBanco;
    }

    public void setCodBanco(String codBanco) {
        this.codBanco = codBanco;
    }

    public String getDesResult() {
        return desResult;
    }

    public void setDesResult(String desResult) {
        this.desResult = desResult;
    }

    /**
     * validate returns OK or one of the five values it checks for: MISSING_ALIAS,
     * INVALID_DOCUMENT_BENEFICIARY, MISSING_SOURCE_ACCOUNT, MISSING_CVV and MISSING_HOLDER_NAME.
     */
    public enum ValidationResult {
        OK,
        MISSING_ALIAS,
        MISSING_CVV,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,
        INVALID_BENEFICIARY,
        MISSING_HOLDER_NAME,
        INVALID_DOCUMENT_BENEFICIARY
    }
}
