/*
 * Confirmation step for registering a postpaid contract frequent, created from a process id.
 * onViewCreated lists the alias and contract number held by the process. Accept shows a progress
 * indicator and asks the process to invoke its operation. A notification with this operation's id
 * and parser type goes to processResponse. Its runnable stores the result in the process and opens
 * the summary fragment for the same process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.CreateMovistarAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.MovistarPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class MovistarAddFrequentsConfirmationFragment extends BaseSimpleConfirmationFragment {

    /**
     * The process id links this fragment to the form before it and to the summary after it.
     */
    public static MovistarAddFrequentsConfirmationFragment newInstance(String processId) {
        return newInstance(MovistarAddFrequentsConfirmationFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            MovistarAddFrequentsSummaryFragment summaryFragment = MovistarAddFrequentsSummaryFragment
                    .newInstance(process.getId());
            navigateToFragment(summaryFragment);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the process resolved here is the postpaid frequents type for contracts; any
        // other type would fail the cast.
        MovistarPostPaidFrequentsProcess process = (MovistarPostPaidFrequentsProcess) getProcess();

        String contractNumber = process.getNumberContact();
        // The value from getUsername, held in mobileNumber, is shown under the alias label; the
        // value from getNumberContact is shown as the contract number.
        String mobileNumber = process.getUsername();

        // Each row is added only when its value is non-empty.
        if (!TextUtils.isEmpty(mobileNumber)) {
            // add alias
            View destinationItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(destinationItemView, getString(R.string.alias), mobileNumber);
            otherInformationLinearLayout.addView(destinationItemView, 0);
        }

        if (!TextUtils.isEmpty(contractNumber)) {
            // add contract number
            View phoneItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(phoneItemView,
                    getString(R.string.contract_number_debit), contractNumber);
            // The contract number row is inserted at index 1 of the container.
            otherInformationLinearLayout.addView(phoneItemView, 1);
        }

    }

    @Override
    protected void onAcceptButtonClick() {
        MovistarPostPaidFrequentsProcess process = (MovistarPostPaidFrequentsProcess) getProcess();
        if (process != null) {
            // The progress indicator appears before the request starts, so the user sees progress
            // while the operation runs.
            showProgressIndicator();
            process.invokeTransferOperation();
        }
    }

    @Override
    protected void onNotificationPosted(final String notificationId, final Object notificationData) {
        super.onNotificationPosted(notificationId, notificationData);
        // Filters by operation id and then by parser type, so other notifications reach only the
        // super call.
        if (CreateMovistarAddFrequentsXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(notificationData);
            if (documentParser instanceof CreateMovistarAddFrequentsXmlOperation) {
                final CreateMovistarAddFrequentsXmlOperation response =
                        (CreateMovistarAddFrequentsXmlOperation) documentParser;
                // The runnable is passed to processResponse with the two flags; summary navigation
                // happens only if that runnable runs.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        MovistarPostPaidFrequentsProcess process = (MovistarPostPaidFrequentsProcess) getProcess();
                        // The result is stored on the process before navigating, so the summary
                        // can read it.
                        process.setOperationResult(response.getResult());
                        onCompleteConfirmationOperation();
                    }
                }, true, false);
            }
        }
    }
}
