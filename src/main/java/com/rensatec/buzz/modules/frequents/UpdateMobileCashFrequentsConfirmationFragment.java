/*
 * Handles the confirmation step for updating a mobile cash frequent. It always shows two rows: the
 * alias and the contact number formatted by Tools.formatPhoneNumberVE. Accepting shows progress
 * and invokes the process operation. When a notification arrives with the
 * UpdateMobileCashFrequentsXmlOperation id, the response is handed to processResponse with a
 * callback. That callback stores the result on the process and then opens the summary fragment
 * through onCompleteConfirmationOperation.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.UpdateMobileCashFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateMobileCashFrequentsProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class UpdateMobileCashFrequentsConfirmationFragment
        extends TransferConfirmationFragment<UpdateMobileCashFrequentsProcess> {

    /**
     * Public no-argument constructor, which Android requires when recreating the fragment.
     */
    public UpdateMobileCashFrequentsConfirmationFragment() {
    }

    public static UpdateMobileCashFrequentsConfirmationFragment newInstance(final String processId) {

        return newInstance(UpdateMobileCashFrequentsConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_confirmation;
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // The summary fragment gets the same process id, so it can show the stored operation
        // result.
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateMobileCashFrequentsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        registerListenerButton();

        // Unlike the other confirmation screens, the rows here are added without empty checks, so
        // both appear even for an empty alias or number.
        final UpdateMobileCashFrequentsProcess process = getProcess();
        final String aliasName = process.getUsername();
        final String mobileNumber = process.getNumberContact();

        View view0 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view0, getString(R.string.alias), aliasName);
        otherInformationLinearLayout.addView(view0, 0);

        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view01, getString(R.string.mobile_number),
                                                   Tools.formatPhoneNumberVE(mobileNumber));
        otherInformationLinearLayout.addView(view01, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAcceptButtonClick() {
        // With no process the click does nothing. Otherwise the progress indicator is shown before
        // the request starts.
        final UpdateMobileCashFrequentsProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeTransferOperation();
        }
    }

    @Override
    protected void onNotificationPosted(final String operationID, final Object response) {
        // The base handling runs first for every notification. The code below reacts only to the
        // mobile cash update operation id.
        super.onNotificationPosted(operationID, response);
        if (UpdateMobileCashFrequentsXmlOperation.OPERATION_ID.equals(operationID)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            // The instanceof check also filters out a null parser, so unrelated or missing
            // documents are ignored.
            if (document instanceof UpdateMobileCashFrequentsXmlOperation) {
                final UpdateMobileCashFrequentsXmlOperation updateResponse = (UpdateMobileCashFrequentsXmlOperation) document;
                processResponse(updateResponse, new Runnable() {
                    public void run() {
                        // The result is stored on the process before navigating, because the
                        // summary reads it from the process rather than from this response.
                        final UpdateMobileCashFrequentsProcess process = getProcess();
                        process.setOperationResult(updateResponse.getResult());
                        onCompleteConfirmationOperation();
                    }
                }, true, false);
            }
        }
    }
}
