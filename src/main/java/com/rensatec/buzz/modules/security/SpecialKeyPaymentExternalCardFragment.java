/*
 * Handles the server replies that follow entry of the special key for a credit card payment to
 * another bank and decides the next screen. A frequent-check reply sets the process's frequent
 * flag. When the payment is not frequent, it asks for a token key; otherwise it builds and sends
 * the special-key payment directly. A token-key reply builds a token payment, stores it as the
 * session's current operation and opens the digital key screen. The payment reply is matched
 * against the session's current confirmation operation, its result stored and the summary opened.
 * Anything not processed successfully sends the user back to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.transfers.PaymentOtherBanksCardSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.BaseCreatePaymentOtherBanksCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentOtherBanksCardTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentOtherBanksCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Fragment to request the Special Key of a Credit Card payment operation to other banks.
 */
public class SpecialKeyPaymentExternalCardFragment extends
        BaseSpecialKeyFragment<PaymentOtherBanksCardProcess> {
    /**
     * Operation code for card payments to other banks; the token key request below passes the
     * literal "3", which has the same value.
     */
    public static final String BANKS_OPERATION_CODE = "3";

    /**
     * Creates a new instance.
     * @param processId Unique identifier for the process.
     * @return Fragment's instance.
     */
    public static SpecialKeyPaymentExternalCardFragment newInstance(
            String processId) {
        // Delegates to the base class's generic factory with this class and the process id.
        return SpecialKeyPaymentExternalCardFragment.newInstance(
                SpecialKeyPaymentExternalCardFragment.class, processId);
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object content) {
        // Hidden on each notification; the frequent-check callback shows it again before its next
        // request.
        this.hideProgressIndicator();
        Session session = this.getSession();
        // Without a session the method ends here, skipping the fallback to the form as well.
        if (session == null) return;
        // Set only from processResponse on a matching reply; left false, it sends the user back to
        // the form.
        boolean operationCompletedSuccessfully = false;
        if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(
                notificationName)) {
            DocumentParser documentParser = DocumentParserResponse.
                    getDocumentParser(content);
            // Any other parser type leaves the flag false and leads to the form fallback.
            if (documentParser instanceof RetrieveTokenKeyDifTransferXmlOperation) {
                final RetrieveTokenKeyDifTransferXmlOperation response =
                        (RetrieveTokenKeyDifTransferXmlOperation) documentParser;
                // The callback, run at processResponse's discretion, records the tracing step and
                // builds the token payment. It stores the payment as the session's current
                // operation and opens the digital key screen with the process id.
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {

                                ToolsTracing.sendOperationStepAction(3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:pagos+tarjeta a otros bancos");
                                Session session = SpecialKeyPaymentExternalCardFragment.this
                                        .getSession();
                                // getProcess already returns PaymentOtherBanksCardProcess; it is
                                // held in its base type and cast back to the same object on the
                                // next line.
                                BaseTransferOperationProcess process = SpecialKeyPaymentExternalCardFragment.
                                        this.getProcess();
                                PaymentOtherBanksCardProcess thirdTransferProcess = (PaymentOtherBanksCardProcess) process;
                                BaseCreatePaymentOtherBanksCardXmlOperation
                                        baseCreatePaymentOtherBanksCardXmlOperation = getCreatePaymentOtherBanksCardOperation(
                                                thirdTransferProcess, true);
                                session.setCurrentOperation(baseCreatePaymentOtherBanksCardXmlOperation);
                                SpecialKeyPaymentExternalCardFragment.this.navigateToFragment(
                                        DigitalKeyPaymentExternalCardFragment.newInstance(
                                                thirdTransferProcess.getId()));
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
                operationCompletedSuccessfully = this.processResponse(response,
                        new Runnable() {
                            @Override
                            public void run() {
                                Session session = getSession();
                                // The payment process must be available here, since its methods
                                // are called without a null check.
                                PaymentOtherBanksCardProcess process = getProcess();
                                showProgressIndicator();
                                // Any value other than exactly "N", case sensitive, marks the
                                // payment frequent.
                                process.setFrequent(!response.getIsFrecuent().equals("N"));
                                if (response.getIsFrecuent().equals("N")) {
                                    // A payment that is not frequent first requests a token key
                                    // with the special key; that reply re-enters this method
                                    // through the first branch.
                                    RetrieveTokenKeyDifTransferXmlOperation
                                            retrieveTokenKeyDifTransferXmlOperation =
                                            new RetrieveTokenKeyDifTransferXmlOperation(
                                                    getToolBox(),
                                                    "3",
                                                    process.getSpecialKey());
                                    invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
                                } else {
                                        BaseCreatePaymentOtherBanksCardXmlOperation
                                                otherBanksCardXmlOperation = getCreatePaymentOtherBanksCardOperation
                                                (
                                                        process, false);
                                        // Stored before invoking, because the final branch
                                        // processes only a reply that is this same object.
                                        session
                                                .setCurrentConfirmationOperation
                                                        (otherBanksCardXmlOperation);

                                    invokeOperation(otherBanksCardXmlOperation);
                                }
                            }
                        }, true, false);
            }
        } else {
            // Replies that match neither branch above are assumed to belong to the pending
            // confirmation operation held in the session.
            BaseOperation operation = session.getCurrentConfirmationOperation();
            BaseOperation response = this.getResponse(content, operation);
            // Identity check: when getResponse yields a different object, nothing is processed and
            // the form fallback runs.
            if (response == operation) {
                this.resetCurrentOperation(response);
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                ToolsTracing.sendOperationStepAction(3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:pagos+tarjeta a otros bancos");
                                PaymentOtherBanksCardProcess process =
                                        SpecialKeyPaymentExternalCardFragment.this.getProcess();
                                if (process != null) {
                                    process.setOperationResult(response.getResult());
                                }
                                SpecialKeyPaymentExternalCardFragment.this.onCompleteConfirmationOperation();
                            }
                        },
                        false);
            }
        }
        // Reached for wrong parser types, mismatched replies and failed processing; it clears the
        // invoking flag, closes the keyboard and returns to the form.
        if (!operationCompletedSuccessfully) {
            this.isInvokingOperation.set(false);
            this.closeKeyboard();
            this.goToFormFragment();
        }
    }

    /**
     * Gathers the payment fields from the process and picks the constructor. The token variant
     * gets an empty resend token and no special key, while the other gets the special key in that
     * same argument position. The identity number is taken complete from the process.
     */
    private BaseCreatePaymentOtherBanksCardXmlOperation getCreatePaymentOtherBanksCardOperation(
            PaymentOtherBanksCardProcess thirdTransferProcess,boolean isDigital) {
        String sourceAccountId = thirdTransferProcess.getSourceAccountId();
        Double amount = thirdTransferProcess.getAmount();
        String concept = thirdTransferProcess.getSubject();
        String identityNumber = thirdTransferProcess.getIdentityCardComplete();
        String holderName = thirdTransferProcess.getHolderName();
        String selectedBank = thirdTransferProcess.getSelectedBank();
        String cvv = thirdTransferProcess.getCvv();
        String cardNumber = thirdTransferProcess.getCardNumber();
        BaseCreatePaymentOtherBanksCardXmlOperation baseCreatePaymentOtherBanksCardXmlOperation = null;
        if(isDigital){
            String resendToken = "";
            baseCreatePaymentOtherBanksCardXmlOperation = new CreatePaymentOtherBanksCardTokenXmlOperation
                    (this.getToolBox(), sourceAccountId,holderName,selectedBank,cvv, cardNumber, concept, amount, resendToken, identityNumber);
        } else {
            String specialKey = thirdTransferProcess.getSpecialKey();
         baseCreatePaymentOtherBanksCardXmlOperation = new CreatePaymentOtherBanksCardXmlOperation
                (this.getToolBox(), sourceAccountId,holderName,selectedBank,cvv,cardNumber, concept, amount, specialKey, identityNumber);
        }
        return baseCreatePaymentOtherBanksCardXmlOperation;
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        this.closeKeyboard();
        BaseLoggedProcess process = this.getProcess();
        if (process != null) {
            PaymentOtherBanksCardSummaryFragment fragment = PaymentOtherBanksCardSummaryFragment
                    .newInstance(process.getId());
            this.navigateToFragment(fragment);
        }
    }
}
