/*
 * Confirmation screen for adding a frequent recharge. It shows the alias and phone held by the
 * process, and on accept or on completion runs the process's confirmation operation.
 * isInvokingOperation keeps a second request from starting while one is pending. When the create
 * operation's notification arrives, a valid response stores the result in the process and opens
 * the summary fragment; an invalid one clears the flag and returns to the form.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentDigitelRechargeXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddFrequentDigitelRechargeConfirmationFragment extends TransferConfirmationFragment<AddFrequentDigitelRechargeProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeConfirmationFragment";
    /**
     * Set to true when the operation is sent and reset to false only when the response is not
     * valid; while it is true, invokeCurrentOperation does nothing.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    // Constructor
    public static AddFrequentDigitelRechargeConfirmationFragment newInstance(String processId) {
        return newInstance(AddFrequentDigitelRechargeConfirmationFragment.class, processId);
    }

    // Methods
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // With no process nothing is drawn and the accept button gets no listener.
        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {
            String alias = process.getReferencia();
            String phone = process.getCuentaContrato();

            // Other information
            otherInformationLinearLayout.removeAllViews();

            if (!TextUtils.isEmpty(alias)) {
                View AliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(AliasView, getString(R.string.alias), alias);
                // The alias row is inserted at index 0 and the phone row is appended, so the alias
                // shows above the phone. A row appears only when its value is non-empty.
                otherInformationLinearLayout.addView(AliasView, 0);
            }

            if (!TextUtils.isEmpty(phone)) {
                View contractView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                // The phone is shown through the formatter, not as stored in the process.
                LstDat01Item.setShortTitleVariableValue(contractView, getString(R.string.cel_number), Tools.formatPhoneNumberVE(phone));
                otherInformationLinearLayout.addView(contractView);
            }

            // Accept button
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        // An accept click goes through the same guarded invocation as
        // onCompleteConfirmationOperation.
        doInvokeConfirmationProcedure();
    }

    // Private methods
    private void doInvokeConfirmationProcedure() {

        AddFrequentDigitelRechargeProcess process = getProcess();
        Session session = getSession();
        // The session is checked here as well as in doInvokeCurrentOperation; nothing happens if
        // either is missing.
        if (process != null && session != null) {

            // Invoke the operation
            invokeCurrentOperation();
        }
    }

    // Implements parent
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.add_frequent);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        // Shares invokeCurrentOperation with the accept click, so the flag stops these two paths
        // from sending the operation twice.
        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {

            // Invoke the operation
            invokeCurrentOperation();
        }
    }

    // Implements parent
    @Override
    protected void onNotificationPosted(String notificationId, Object arguments) {

        // Hide the progress indicator
        hideProgressIndicator();

        // Call super
        super.onNotificationPosted(notificationId, arguments);

        // Reacts only to the create operation's id, and only when the parser really is that
        // operation.
        if (CreateFrequentDigitelRechargeXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(arguments);
            if (parser instanceof CreateFrequentDigitelRechargeXmlOperation) {
                final CreateFrequentDigitelRechargeXmlOperation response = (CreateFrequentDigitelRechargeXmlOperation) parser;

                // processResponse receives the success Runnable, which stores the operation result
                // in the process and opens the summary with the same process id. Its boolean
                // result decides the failure branch below.
                boolean valid = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentDigitelRechargeProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());

                            // Go to the summary fragment
                            navigateToFragment(AddFrequentDigitelRechargeSummaryFragment.newInstance(process.getId()));
                        }
                    }
                }, true, false);

                // On an invalid response the flag is cleared so the user can try again, the
                // keyboard is closed and the form fragment is shown.
                if (!valid) {

                    // The confirmation operation is not being performed
                    isInvokingOperation.set(false);

                    closeKeyboard();
                    goToFormFragment();
                }
            }
        }
    }

    /**
     * Checks the flag before invoking; doInvokeCurrentOperation is what sets it.
     */
    protected void invokeCurrentOperation() {

        // Do nothing every time that there is an invocation already been
        // performed
        if (!isInvokingOperation.get()) {

            // Invoke
            doInvokeCurrentOperation();
        }
    }

    /**
     * Sets the flag and shows the indicator only when both process and session exist. It then
     * registers the operation returned by the process as the session's current confirmation
     * operation, casting its parser to BaseOperation.
     */
    protected void doInvokeCurrentOperation() {

        AddFrequentDigitelRechargeProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {

            // Set the flag
            isInvokingOperation.set(true);

            // Show the indicator
            showProgressIndicator();

            // Invoke the operation
            XmlHttpClient.OperationInformation target = process.invokeConfirmationOperation();
            DocumentParser targetParser = DocumentParserResponse.getDocumentParser(target);
            session.setCurrentConfirmationOperation((BaseOperation) targetParser);
        }
    }

    /**
     * Shows the fragment the process returns as its form, without the stack fade animation.
     */
    public void goToFormFragment() {

        // Assign the next fragment
        navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
    }

    // Implements parent
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    // Implements parent
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}
