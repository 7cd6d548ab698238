/*
 * Digital-key confirmation step for the forgotten-password flow, run on a
 * ChangeUserPasswordsProcess. Two factories exist, one of which also sets the email and phone
 * fields. When the response to the session's current confirmation operation is processed, the
 * result is stored in the process and the change-password summary opens; otherwise the user is
 * sent back to the form. Unlike the payment flows, it sends no tracing event.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class DigitalKeyForgotPasswordFragment extends BaseDigitalKeyFragment<ChangeUserPasswordsProcess> {

    /**
     * Creates the fragment without setting email or phone.
     */
    public static DigitalKeyForgotPasswordFragment newInstance(String aProcessId) {
        return newInstance(DigitalKeyForgotPasswordFragment.class, aProcessId);
    }

    /**
     * Same as the single-argument factory, then assigns the email and phone to the inherited
     * fields.
     */
    public static DigitalKeyForgotPasswordFragment newInstance(String aProcessId, String anEmail, String aPhone) {
        DigitalKeyForgotPasswordFragment aDigitalKeyForgotPasswordFragment = newInstance(DigitalKeyForgotPasswordFragment.class, aProcessId);
        aDigitalKeyForgotPasswordFragment.email = anEmail;
        aDigitalKeyForgotPasswordFragment.phone = aPhone;
        return aDigitalKeyForgotPasswordFragment;
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        // Held as a BaseLoggedProcess; only its id is needed to open the summary.
        BaseLoggedProcess aProcess = getProcess();
        if (aProcess != null) {
            navigateToFragment(ChangeUserPasswordsSummaryFragment.newInstance(aProcess.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String aNotificationId, final Object aData) {
        hideProgressIndicator();
        Session aSession = getSession();
        if (aSession != null) {
            boolean aReturn = false;

            BaseOperation aCurrentConfirmationOperation = aSession.getCurrentConfirmationOperation();
            final BaseOperation aResponse = getResponse(aData, aCurrentConfirmationOperation);
            // A notification whose parsed operation is not the session's current confirmation
            // object is treated as not processed.
            if (aResponse == aCurrentConfirmationOperation) {
                resetCurrentOperation(aResponse);
                aReturn = processResponse(aResponse, new Runnable() {

                    @Override
                    public void run() {
                        // The process is read as a BaseTransferOperationProcess here, the type
                        // that offers setOperationResult.
                        BaseTransferOperationProcess aProcess = getProcess();
                        if (aProcess != null) {
                            aProcess.setOperationResult(aResponse.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }

                }, false);
            }

            // Covers both a false result from processResponse and an unmatched notification; the
            // user returns to the form with the flag cleared.
            if (!aReturn) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}
