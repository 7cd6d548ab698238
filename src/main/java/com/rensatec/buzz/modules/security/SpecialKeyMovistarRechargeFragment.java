/*
 * Handles the server replies that follow entry of the special key for a Movistar recharge and
 * routes the flow. A frequent-check reply sets the process's frequent flag. When the recharge is
 * not frequent, it asks for a token key with this screen's operation code; otherwise it sends a
 * special-key recharge directly. A token-key reply builds a token recharge, stores it as the
 * session's current operation and opens the digital key screen. The recharge reply is matched
 * against the session's current confirmation operation, then the result is recorded and the
 * summary shown. Any reply not handled successfully returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.service_payments.MovistarRechargeSummaryFragment;
import com.rensatec.buzz.modules.service_payments.operations.BaseCreateMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreateMovistarRechargeTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreateMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Fragment to request the Special Key of a recharge operation.
 */
public class SpecialKeyMovistarRechargeFragment extends
        BaseSpecialKeyFragment<MovistarRechargeProcess> {
    /**
     * Operation code sent with the special key when requesting a token key for a recharge that is
     * not frequent.
     */
    public static final String BANKS_OPERATION_CODE = "6";

    /**
     * Creates a new instance.
     *
     * @param processId          Unique identifier for the process.
     * @return Fragment's instance.
     */
    public static SpecialKeyMovistarRechargeFragment newInstance(String processId) {
        // Delegates to the base class's generic factory with this class and the process id.
        return SpecialKeyMovistarRechargeFragment.newInstance(
                SpecialKeyMovistarRechargeFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // The keyboard always closes; the summary opens only when a process is available, keyed by
        // its id.
        this.closeKeyboard();
        BaseLoggedProcess process = this.getProcess();
        if (process != null) {
            this.navigateToFragment(MovistarRechargeSummaryFragment.newInstance(
                    process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object content) {
        // Hidden on every notification; the frequent-check callback shows it again before starting
        // the next request.
        this.hideProgressIndicator();
        Session session = this.getSession();
        // Without a session the method returns at once, so the form fallback below does not run
        // either.
        if (session == null) return;
        // Becomes true only when a branch matches its reply and processResponse reports success.
        boolean operationCompletedSuccessfully = false;
        if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(
                notificationName)) {
            DocumentParser documentParser = DocumentParserResponse.
                    getDocumentParser(content);
            // A parser of another type leaves the flag false and the user is sent back to the
            // form.
            if (documentParser instanceof RetrieveTokenKeyDifTransferXmlOperation) {
                final RetrieveTokenKeyDifTransferXmlOperation response =
                        (RetrieveTokenKeyDifTransferXmlOperation) documentParser;
                // The callback runs at processResponse's discretion. It records the tracing step,
                // builds the token variant of the recharge and stores it as the current operation,
                // not the confirmation operation. It then navigates, passing only the process id.
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                ToolsTracing.sendOperationStepAction(
                                        3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:pago de servicios+recarga movistar");
                                Session session = SpecialKeyMovistarRechargeFragment.this
                                        .getSession();
                                MovistarRechargeProcess process = SpecialKeyMovistarRechargeFragment.this
                                        .getProcess();
                                BaseCreateMovistarRechargeXmlOperation
                                        baseCreateMovistarRechargeXmlOperation =
                                        getCreateMovistarRechargeOperation(process, true);
                                session
                                        .setCurrentOperation
                                        (baseCreateMovistarRechargeXmlOperation);
                                SpecialKeyMovistarRechargeFragment.this.navigateToFragment(
                                        DigitalKeyMovistarRechargeFragment
                                                .newInstance(
                                                        process.getId()));
                            }
                        });
            }
        } else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID.equals(
                notificationName)) {
            DocumentParser documentParser = DocumentParserResponse.
                    getDocumentParser(content);
            if (documentParser instanceof RetrieveVerifyTransferFrequentXmlOperation) {
                final RetrieveVerifyTransferFrequentXmlOperation response =
                        (RetrieveVerifyTransferFrequentXmlOperation) documentParser;
                // This is the only branch that passes true and false as the extra arguments to
                // processResponse.
                operationCompletedSuccessfully = this.processResponse(response,
                        new Runnable() {
                            @Override
                            public void run() {
                                Session session = getSession();
                                MovistarRechargeProcess process = getProcess();
                                // Shown again because a further request is invoked on both paths
                                // below.
                                showProgressIndicator();
                                // Any value other than exactly "N" marks the recharge frequent.
                                // The check is case sensitive, so "n" counts as frequent.
                                process.setFrequent(!response.getIsFrecuent().equals("N"));
                                if (response.getIsFrecuent().equals("N")) {
                                    // For a recharge that is not frequent, a token key is
                                    // requested first, and its reply comes back through the first
                                    // branch of this method.
                                    RetrieveTokenKeyDifTransferXmlOperation
                                            retrieveTokenKeyDifTransferXmlOperation =
                                            new RetrieveTokenKeyDifTransferXmlOperation(
                                                    getToolBox(),
                                                    BANKS_OPERATION_CODE,
                                                    process.getSpecialKey());
                                    invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
                                } else {
                                    BaseCreateMovistarRechargeXmlOperation
                                            baseCreateMovistarRechargeXmlOperation =
                                            getCreateMovistarRechargeOperation(process, false);
                                    // Registered before invoking, since the final branch processes
                                    // only a reply that is the same object as the stored
                                    // confirmation operation.
                                    session
                                            .setCurrentConfirmationOperation
                                                    (baseCreateMovistarRechargeXmlOperation);

                                    invokeOperation(baseCreateMovistarRechargeXmlOperation);
                                }
                            }
                        }, true, false);
            }
        } else {
            BaseOperation operation = session.getCurrentConfirmationOperation();
            BaseOperation response = this.getResponse(content, operation);
            // Identity comparison: if getResponse returns anything other than the stored
            // operation, nothing is processed and the form fallback runs.
            if (response == operation) {
                this.resetCurrentOperation(response);
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                ToolsTracing.sendOperationStepAction(
                                        3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:pago de servicios+recarga movistar");
                                MovistarRechargeProcess process =
                                        SpecialKeyMovistarRechargeFragment.this
                                                .getProcess();
                                if (process != null) {
                                    // The result is saved on the process before the summary screen
                                    // is opened for it.
                                    process.setOperationResult(response.getResult());
                                }
                                SpecialKeyMovistarRechargeFragment.this
                                        .onCompleteConfirmationOperation();
                            }
                        },
                        false);
            }
        }
        // Covers wrong parser types, mismatched replies and failed processing. It clears the
        // invoking flag, closes the keyboard and returns to the form.
        if (!operationCompletedSuccessfully) {
            this.isInvokingOperation.set(false);
            this.closeKeyboard();
            this.goToFormFragment();
        }
    }

    /**
     * Collects the recharge fields from the process and the session user, then picks the token or
     * special-key constructor. Both receive the same arguments in the same order except the last
     * one: the token number or the special key. The session and its user must be non-null here,
     * since neither is checked.
     */
    private BaseCreateMovistarRechargeXmlOperation getCreateMovistarRechargeOperation(
            MovistarRechargeProcess movistarRechargeProcess, boolean isToken) {
        String accountType = "";
        String sourceAccountiId = movistarRechargeProcess.getSourceAccountId();
        // The phone sent is the code followed by the number, e.g. "0414" and "1234567" give
        // "04141234567".
        String numeroCelular = movistarRechargeProcess.getCodeMobileNumber()+movistarRechargeProcess.getNumTelefono();
        // The account description passed to the operation is the source account id itself.
        String descriptionNumAccount = movistarRechargeProcess.getSourceAccountId();
        Double importe = movistarRechargeProcess.getAmount();
        Integer numeroPuntosCanjeados = movistarRechargeProcess.getCantProvimillas();
        Double importePuntosCanjeados = movistarRechargeProcess.getAmountProvimillas();
        String token = movistarRechargeProcess.getNumToken();
        Session session = this.getSession();
        SessionUser sessionUser = session.getSessionUser();
        String tipoDeDocumento = sessionUser.getIndCedula();
        String numeroDocumento = sessionUser.getNumCedula();
        // The account list lookup runs only when a source account id exists; otherwise the account
        // type stays "". The id must be found in the session's list, or the chained getTypeCode
        // call has nothing to read.
        if (sourceAccountiId != null){
            BankAccountList bankAccountList = this.getSession().getBankAccountList();
             accountType = bankAccountList.getAccountFromAccountIdentifier(
                    movistarRechargeProcess.getSourceAccountId()).getTypeCode().toString();
        }

        // 1: account only, 2: account plus points, 3: points only
        String tipoPago;
        // Example: with getIsProvimillas true and getIsAccount false, the type is "3". When
        // getIsProvimillas is false the type is "1" whatever getIsAccount returns.
        if(movistarRechargeProcess.getIsProvimillas()) {
            if (movistarRechargeProcess.getIsAccount()) {
                tipoPago = "2";
            } else {
                tipoPago = "3";
            }
        }else {
            tipoPago = "1";
        }
        BaseCreateMovistarRechargeXmlOperation baseCreateMovistarRechargeXmlOperation = null;
            // The points count is turned into text with toString in both constructors, so
            // getCantProvimillas must not return null, even for an account-only payment.
            if(isToken){
                baseCreateMovistarRechargeXmlOperation = new CreateMovistarRechargeTokenXmlOperation(
                        this.
                                getToolBox(),
                        numeroCelular,
                        descriptionNumAccount, accountType,importe,tipoPago,numeroPuntosCanjeados.toString(),
                        importePuntosCanjeados,tipoDeDocumento,numeroDocumento,token);
        }else{
                // The special key is read only on this path; the token path uses getNumToken
                // instead.
                String specialKey = movistarRechargeProcess.getSpecialKey();
                baseCreateMovistarRechargeXmlOperation = new CreateMovistarRechargeXmlOperation(
                        this.
                                getToolBox(),
                        numeroCelular,descriptionNumAccount,accountType,importe,tipoPago,numeroPuntosCanjeados.toString(),
                        importePuntosCanjeados,tipoDeDocumento,numeroDocumento,specialKey);
}
            return baseCreateMovistarRechargeXmlOperation;
        }
    }
