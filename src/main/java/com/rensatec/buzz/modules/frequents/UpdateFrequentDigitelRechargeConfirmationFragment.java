/*
 * Confirms an update to a frequent recharge entry. It shows the alias and cell number kept in an
 * UpdateFrequentDigitelRechargeProcess and, on accept, sends the process's confirmation operation
 * through the session. An AtomicBoolean stops a second send while a request is marked pending.
 * When the notification for UpdateFrequentDigitelRechargeXmlOperation arrives, processResponse
 * decides the outcome. The Runnable stores the result in the process and opens the summary
 * fragment for the same id. A failed response clears the guard and returns the user to the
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
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentDigitelRechargeXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentDigitelRechargeConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentDigitelRechargeProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentMovistarRechargeConfirmationFragment";

    /**
     * Set to true when a request is sent and cleared only when a response fails, so after a
     * success no further send starts from this fragment instance.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    public static UpdateFrequentDigitelRechargeConfirmationFragment newInstance(String pid){
        return newInstance(UpdateFrequentDigitelRechargeConfirmationFragment.class, pid);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UpdateFrequentDigitelRechargeProcess process = getProcess();

        if (process != null) {
            // Empties the container first so that creating the view again does not duplicate rows.
            otherInformationLinearLayout.removeAllViews();

            String accountAlias = process.getReferencia();
            String contractNumberDebit = process.getCuentaContrato();

            if (!TextUtils.isEmpty(accountAlias)) {
                View alias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(alias, getString(R.string.alias), accountAlias);
                otherInformationLinearLayout.addView(alias, 0);
            }

            if (!TextUtils.isEmpty(contractNumberDebit)) {
                View contract = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(contract, getString(R.string.cel_number), contractNumberDebit);
                // Index 1 places the number right after the alias row inserted at index 0; without an alias it goes first.
                otherInformationLinearLayout.addView(contract, TextUtils.isEmpty(accountAlias) ? 0 : 1);
            }

            // This fragment attaches the click listener only when a process exists.
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        doInvokeConfirmationProcedure();
    }

    private void doInvokeConfirmationProcedure() {
        UpdateFrequentDigitelRechargeProcess process = getProcess();
        Session session = getSession();
        // Both a process and a session are needed, because the send registers the operation on the
        // session.
        if (process != null && session != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.modify_frequent);
    }



    @Override
    protected void onCompleteConfirmationOperation() {
        UpdateFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object details) {
        // The progress indicator is hidden for every notification, including ones for other
        // operation ids, before the parent handles it.
        hideProgressIndicator();

        super.onNotificationPosted(operationId, details);

        if (UpdateFrequentDigitelRechargeXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(details);
            // A notification with the matching id but another parser type is ignored.
            if (documentParser instanceof UpdateFrequentDigitelRechargeXmlOperation) {
                final UpdateFrequentDigitelRechargeXmlOperation response = (UpdateFrequentDigitelRechargeXmlOperation) documentParser;

                // The Runnable stores the server result in the process before navigating, so the
                // summary fragment can read it through getOperationResult; the two booleans are
                // passed through to processResponse unchanged.
                boolean processSucceeded = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        UpdateFrequentDigitelRechargeProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                            navigateToFragment(UpdateFrequentDigitelRechargeSummaryFragment.newInstance(process.getId()));
                        }
                    }
                }, true, false);


                // On failure the guard is released, so the user can send again from the form.
                if (!processSucceeded) {
                    isInvokingOperation.set(false);
                    closeKeyboard();
                    goToFormFragment();
                }
            }
        }
    }

    /**
     * Drops the call while an earlier request is still marked as pending.
     */
    protected void invokeCurrentOperation() {
        if (!isInvokingOperation.get()) {
            doInvokeCurrentOperation();
        }
    }

    protected void doInvokeCurrentOperation() {
        UpdateFrequentDigitelRechargeProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            // The guard is set before the request starts, so a second press during the call is
            // dropped.
            isInvokingOperation.set(true);
            showProgressIndicator();
            // The process builds the operation, and the session keeps its parser as the current
            // confirmation operation; the parser must be a BaseOperation or the cast fails.
            XmlHttpClient.OperationInformation currentOperation = process.invokeConfirmationOperation();
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(currentOperation);
            session.setCurrentConfirmationOperation((BaseOperation) documentParser);
        }
    }

    /**
     * Returns to the form fragment the process names; getProcess must not be null at this point.
     */
    public void goToFormFragment() {
        navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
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
