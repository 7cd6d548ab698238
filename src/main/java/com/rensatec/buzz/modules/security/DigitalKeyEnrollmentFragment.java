/*
 * Digital-key confirmation step for enrollment. The factory stores the email and phone on the
 * instance. When the response to the session's current confirmation operation is processed, the
 * result goes to the enrollment process and the summary screen opens; otherwise the user goes back
 * to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.public_area.EnrollmentSummaryFragment;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;

public class DigitalKeyEnrollmentFragment extends BaseDigitalKeyFragment<EnrollmentProcess> {

    /**
     * Sets email and phone directly on the new fragment's inherited fields after the base factory
     * has bound it to the process.
     */
    public static DigitalKeyEnrollmentFragment newInstance(String aProcessId, String anEmail, String aPhone) {
        DigitalKeyEnrollmentFragment aDigitalKeyEnrollmentFragment = newInstance(DigitalKeyEnrollmentFragment.class, aProcessId);
        aDigitalKeyEnrollmentFragment.email = anEmail;
        aDigitalKeyEnrollmentFragment.phone = aPhone;
        return aDigitalKeyEnrollmentFragment;
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        EnrollmentProcess aProcess = getProcess();
        if (aProcess != null) {
            navigateToFragment(EnrollmentSummaryFragment.newInstance(aProcess.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String aNotificationId, final Object aData) {
        hideProgressIndicator();
        boolean aReturn = false;

        Session aSession = getSession();
        final EnrollmentProcess aProcess = getProcess();
        // Both session and process are required; without either, the notification is ignored and
        // the form is not reopened.
        if (aSession != null && aProcess != null) {
            BaseOperation aCurrentConfirmationOperation = aSession.getCurrentConfirmationOperation();
            final BaseOperation aResponse = getResponse(aData, aCurrentConfirmationOperation);
            if (aResponse == aCurrentConfirmationOperation) {
                resetCurrentOperation(aResponse);
                // Called with two true flags, unlike the other digital-key fragments here, which
                // pass a single false.
                aReturn = processResponse(aResponse, new Runnable() {
                    @Override
                    public void run() {
                        aProcess.setOperationResult(aResponse.getResult());
                        onCompleteConfirmationOperation();
                    }

                }, true, true);
            }

            // A failed or unmatched response clears the invoking flag, closes the keyboard and
            // returns to the form.
            if (!aReturn) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}
