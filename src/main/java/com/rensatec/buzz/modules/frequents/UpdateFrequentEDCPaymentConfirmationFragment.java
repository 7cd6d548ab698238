/*
 * Confirms an update to a frequent payment entry held in an UpdateFrequentPaymentEDCProcess. It
 * lists the alias and the debit contract number, and on accept sends the process's confirmation
 * operation through the session. An AtomicBoolean stops a second send while one is pending. When
 * the UpdateFrequentPaymentEDCXmlOperation notification arrives, processResponse decides the
 * outcome. The Runnable stores the server Result in the process and opens the summary fragment for
 * the same id. A failed response clears the guard, closes the keyboard and returns to the
 * process's form fragment.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentPaymentEDCXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentEDCPaymentConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentPaymentEDCProcess> {

    public static final String TAG = UpdateFrequentEDCPaymentConfirmationFragment.class.getName();

    /**
     * True from the moment a request is sent; only a failed response sets it back to false.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    public static UpdateFrequentEDCPaymentConfirmationFragment newInstance(String pid){
        return newInstance(UpdateFrequentEDCPaymentConfirmationFragment.class, pid);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UpdateFrequentPaymentEDCProcess process = getProcess();

        if (process != null) {
            // Emptied first so the rows are not added twice when the view is created again.
            otherInformationLinearLayout.removeAllViews();

            String accountAlias = process.getReferencia();
            String contractNumberDebit = process.getCuentaContrato();

            // The alias row is inserted at index 0 so it sits above the contract row.
            if (!TextUtils.isEmpty(accountAlias)) {
                View alias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(alias, getString(R.string.alias), accountAlias);
                otherInformationLinearLayout.addView(alias, 0);
            }

            if (!TextUtils.isEmpty(contractNumberDebit)) {
                View contract = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(contract, getString(R.string.contract_number_debit), contractNumberDebit);
                otherInformationLinearLayout.addView(contract, 1);
            }

            // The listener is attached only when a process exists.
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        doInvokeConfirmationProcedure();
    }

    private void doInvokeConfirmationProcedure() {
        UpdateFrequentPaymentEDCProcess process = getProcess();
        Session session = getSession();
        // Needs both a process and a session; otherwise pressing accept does nothing.
        if (process != null && session != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        UpdateFrequentPaymentEDCProcess process = getProcess();
        if (process != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object details) {
        // Hidden for every notification, even for unrelated operation ids, before the parent
        // handles it.
        hideProgressIndicator();

        super.onNotificationPosted(operationId, details);

        if (UpdateFrequentPaymentEDCXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(details);
            // A parser of another type under this operation id is ignored.
            if (documentParser instanceof UpdateFrequentPaymentEDCXmlOperation) {
                final UpdateFrequentPaymentEDCXmlOperation response = (UpdateFrequentPaymentEDCXmlOperation) documentParser;

                boolean processSucceeded = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        UpdateFrequentPaymentEDCProcess process = getProcess();
                        if (process != null) {
                            // The result is saved into the process before navigating, so the
                            // summary fragment can read it.
                            Result result = response.getResult();
                            process.setOperationResult(result);
                            navigateToFragment(UpdateFrequentEDCPaymentSummaryFragment.newInstance(process.getId()));
                        }
                    }
                }, true, false);


                // Releasing the guard lets the user send again after going back to the form.
                if (!processSucceeded) {
                    isInvokingOperation.set(false);
                    closeKeyboard();
                    goToFormFragment();
                }
            }
        }
    }

    /**
     * Sends only when no request is marked as pending.
     */
    protected void invokeCurrentOperation() {
        if (!isInvokingOperation.get()) {
            doInvokeCurrentOperation();
        }
    }

    protected void doInvokeCurrentOperation() {
        UpdateFrequentPaymentEDCProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            // The guard is set before the request starts, so a press during the call is dropped.
            isInvokingOperation.set(true);
            showProgressIndicator();
            XmlHttpClient.OperationInformation currentOperation = process.invokeConfirmationOperation();
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(currentOperation);
            // The session keeps the parser as the current confirmation operation; the parser must
            // be a BaseOperation for the cast to succeed.
            session.setCurrentConfirmationOperation((BaseOperation) documentParser);
        }
    }

    /**
     * getProcess must not be null here, because its form fragment is read directly.
     */
    public void goToFormFragment() {
        navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
    }
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.modify_frequent);
    }
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}
