/*
 * Confirms cancelling a mobile cash order opened from a search, and ends the operation instead of
 * showing a summary. A reply that is identical to the session's current confirmation operation has
 * its result stored on the process. It also sets the hosting activity's result to OK with the
 * activity's own intent before the operation closes. A failed reply only clears the invoking flag
 * and closes the keyboard, leaving the user on this screen.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.accounts.processes.CancelOrderMobileCashProcess;

/**
 * Cancel order Mobile Cash Special Key Fragment.
 * <p>
 * <b>Description:</b><br/>
 * Introduce the special key for the Cancel process.
 * <br/>
 * <b>Source File:</b> SpecialKeyCancelOrdenMobileCashFromSearchFragment.java
 * <br/>
 * <b>Package:</b> com.rensatec.buzz.modules.security
 * <br/>
 *
 */
public class SpecialKeyCancelOrdenMobileCashFromSearchFragment extends BaseSpecialKeyFragment<CancelOrderMobileCashProcess> {

    /**
     * Special fragment's constructor with process id as extra
     * @param processId process's id
     * @return fragment
     */
    public static SpecialKeyCancelOrdenMobileCashFromSearchFragment newInstance(String processId) {
        return newInstance(SpecialKeyCancelOrdenMobileCashFromSearchFragment.class, processId);
    }

    /**
     * Closes the keyboard and then the whole operation; no summary fragment follows.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        closeOperation();
    }

    @Override
    protected void onNotificationPosted(String notification, Object data) {
        hideProgressIndicator();

        boolean operationProcessed = false;
        Session session = getSession();

        if (session != null) {
            final BaseOperation operation = session.getCurrentConfirmationOperation();
            final BaseOperation response =  getResponse(data, operation);
            if (response == operation) {
                resetCurrentOperation(response);
                operationProcessed = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        CancelOrderMobileCashProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());

                            // Setting RESULT_OK with the activity's existing intent tells the
                            // caller of the activity that the cancel succeeded. This happens only
                            // when a process exists and the fragment still has an activity.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                            }
                        }

                        onCompleteConfirmationOperation();
                    }
                }, false);
            }

            // There is no goToFormFragment here, so a failed or mismatched reply keeps this
            // fragment visible.
            if (!operationProcessed) {
                isInvokingOperation.set(false);
                closeKeyboard();
            }
        }
    }
}
