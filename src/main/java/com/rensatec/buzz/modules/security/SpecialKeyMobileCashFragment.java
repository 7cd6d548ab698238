/*
 * Handles the server replies that follow entry of the special key for a mobile cash payment order
 * and decides where the flow goes next. A frequent-check reply either asks for a token key, when
 * it says "N", or builds and sends the special-key order directly. A token-key reply builds a
 * token order, stores it in the session as the current operation and moves to the digital key
 * screen. Any other notification is matched against the session's current confirmation operation;
 * once processed, it records the result and opens the summary. Any reply not handled successfully
 * ends back at the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.MobileCashesSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateOrderMobileCashTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateOrderMobileCashXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Fragment to request the Special Key of an Mobile Cash operation.
 */
public class SpecialKeyMobileCashFragment extends BaseSpecialKeyFragment<MobileCashesProcess> {
    /**
     * Creates a new instance.
     * @param processId Unique identifier for the process.
     * @return Fragment's instance.
     */
    public static SpecialKeyMobileCashFragment newInstance(String processId) {
        // Delegates to the base class's generic factory, passing this class along with the process
        // id.
        return SpecialKeyMobileCashFragment.newInstance(SpecialKeyMobileCashFragment.class,
                processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // Navigation to the summary happens only when getProcess returns a process; with null the
        // keyboard is still closed but the fragment stays.
        this.closeKeyboard();
        MobileCashesProcess process = this.getProcess();
        if (process != null) {
            this.navigateToFragment(MobileCashesSummaryFragment.newInstance(
                    process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object content) {
        // The indicator is hidden on every notification; callbacks that start another request show
        // it again themselves.
        this.hideProgressIndicator();
        Session session = this.getSession();
        // With no session nothing at all happens, not even the fallback to the form at the end of
        // this method.
        if (session == null) return;
        // Stays false unless a branch hands a matching reply to processResponse and that call
        // reports success; false triggers the fallback below.
        boolean operationCompletedSuccessfully = false;
        if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(
                notificationName)) {
            DocumentParser documentParser = DocumentParserResponse.
                    getDocumentParser(content);
            // A parser of any other type leaves the flag false, so the flow falls back to the
            // form.
            if (documentParser instanceof RetrieveTokenKeyDifTransferXmlOperation) {
                final RetrieveTokenKeyDifTransferXmlOperation response =
                        (RetrieveTokenKeyDifTransferXmlOperation) documentParser;
                // The callback is handed to processResponse, which decides whether it runs. It
                // builds the token order, stores it as the session's current operation and opens
                // the digital key screen, passing only the process id.
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {

                                ToolsTracing.sendOperationStepAction(3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:orden de pago dinero movil");
                                Session session = SpecialKeyMobileCashFragment.this
                                        .getSession();
                                MobileCashesProcess process = SpecialKeyMobileCashFragment.
                                        this.getProcess();
                                CreateOrderMobileCashTokenXmlOperation operation = SpecialKeyMobileCashFragment.this
                                        .getThirdTransferOperation(
                                                process, true);
                                session.setCurrentOperation(operation);
                                SpecialKeyMobileCashFragment.this.navigateToFragment(
                                        DigitalKeyMobileCashFragment.newInstance(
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
                // Unlike the other branches, this call passes the extra arguments true and false
                // to processResponse.
                operationCompletedSuccessfully = this.processResponse(response,
                        new Runnable() {
                            @Override
                            public void run() {
                                Session session = getSession();
                                MobileCashesProcess process = getProcess();
                                // A new request is about to start, so the indicator hidden at the
                                // top of this method is shown again.
                                showProgressIndicator();

                                // Only a value of exactly "N" means not frequent. In that case the
                                // flag is cleared and a token key is requested with the special
                                // key, and the reply returns through the first branch. Any other
                                // value sends the special-key order directly. Only this path
                                // writes the frequent flag.
                                if (response.getIsFrecuent().equals("N")) {
                                    process.setFrequents(false);
                                    RetrieveTokenKeyDifTransferXmlOperation
                                            retrieveTokenKeyDifTransferXmlOperation =
                                            new RetrieveTokenKeyDifTransferXmlOperation(
                                                    getToolBox(),
                                                    "13",
                                                    process.getSpecialKey());
                                    invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
                                } else {
                                        CreateOrderMobileCashXmlOperation
                                                createOrderMobileCashXmlOperation
                                                = getOperation(process);
                                        // Stored as the current confirmation operation before it
                                        // is invoked, because the final branch accepts only a
                                        // reply that is this same object.
                                        session
                                                .setCurrentConfirmationOperation
                                                        (createOrderMobileCashXmlOperation);

                                    invokeOperation(createOrderMobileCashXmlOperation);
                                }
                            }
                        }, true, false);
            }
        } else {
            BaseOperation operation = session.getCurrentConfirmationOperation();
            BaseOperation response = this.getResponse(content, operation);
            // This is an identity check. A reply that is not the stored confirmation operation is
            // not processed and ends in the fallback to the form.
            if (response == operation) {
                this.resetCurrentOperation(response);
                operationCompletedSuccessfully = this.processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                ToolsTracing.sendOperationStepAction(3,
                                        "paso3:clave especial",
                                        "operaciones;operaciones:orden de pago dinero movil");
                                MobileCashesProcess process =
                                        SpecialKeyMobileCashFragment.this.getProcess();
                                if (process != null) {
                                    // The result is stored on the process before
                                    // onCompleteConfirmationOperation opens the summary for that
                                    // process id.
                                    process.setOperationResult(response.getResult());
                                }
                                SpecialKeyMobileCashFragment.this.onCompleteConfirmationOperation();
                            }
                        },
                        false);
            }
        }
        // Reached for parsers of the wrong type, mismatched replies and any reply processResponse
        // reports as failed. It clears the invoking flag, closes the keyboard and returns to the
        // form.
        if (!operationCompletedSuccessfully) {
            this.isInvokingOperation.set(false);
            this.closeKeyboard();
            this.goToFormFragment();
        }
    }

    /**
     * Builds the token order from the process fields, with a null resend token. The identity sent
     * is type and number joined, e.g. "A" and "123" give "A123". With digitalKey false the method
     * returns null.
     */
    private CreateOrderMobileCashTokenXmlOperation getThirdTransferOperation(
            MobileCashesProcess process, boolean digitalKey) {
        ToolBox toolBox = this.getToolBox();
        String sourceAccountId = process.getSrcAccountId();
        Double amount = process.getAmount();
        String specialKey = process.getSpecialKey();
        // Side effect: each call copies the process's special key into its back key.
        process.setBackKey(process.getSpecialKey());
        String subject = process.getSubject();
        String identityNumber = process.getIdentificationType()+process.getIdentificationNumber();
        String numberMobile = process.getMobileNumber();
        String resendToken = null;
        CreateOrderMobileCashTokenXmlOperation operation = null;
        if (digitalKey) {
            operation = new CreateOrderMobileCashTokenXmlOperation(
                    toolBox,amount,specialKey,sourceAccountId,subject,identityNumber,numberMobile,resendToken);
        }

        return operation;
    }
    /**
     * Builds the special-key order. Unlike the token order, it takes no resend token and sends the
     * mobile number without its first character.
     */
    private CreateOrderMobileCashXmlOperation getOperation(
            MobileCashesProcess process){
        ToolBox toolBox = this.getToolBox();
        String sourceAccountId = process.getSrcAccountId();
        String subject = process.getSubject();
        String identificationNumber = process.getIdentificationType()+process.getIdentificationNumber();
        Double amount = process.getAmount();
        String specialKey = process.getSpecialKey();
        // The number must be non-null and non-empty. For example, "04121234567" is sent as
        // "4121234567". An empty string throws, because the end index 0 is below the start index
        // 1.
        String numberMobile = process.getMobileNumber();
        // The leading character of the mobile number is not sent
        String newNumberMobile=numberMobile.substring(1,numberMobile.length());
      return new CreateOrderMobileCashXmlOperation(toolBox,amount,specialKey,sourceAccountId,subject,identificationNumber,newNumberMobile);
    }
}
