/*
 * Confirmation step for registering a postpaid frequent, created from a process id. onViewCreated
 * lists the alias and phone number held by the process. Accept shows a progress indicator and asks
 * the process to invoke its operation. A notification carrying this operation's id and parser type
 * goes to processResponse. Its runnable stores the result in the process and opens the summary
 * fragment for the same process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.CreateMovilnetAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.MovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class MovilnetAddFrequentsConfirmationFragment extends BaseSimpleConfirmationFragment {

    /**
     * The process id is how this fragment, the form before it and the summary after it share one
     * process.
     */
    public static MovilnetAddFrequentsConfirmationFragment newInstance(String processId) {
        return newInstance(MovilnetAddFrequentsConfirmationFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            MovilnetAddFrequentsSummaryFragment summaryFragment = MovilnetAddFrequentsSummaryFragment
                    .newInstance(process.getId());
            navigateToFragment(summaryFragment);
        }
    }

   @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       // Assumes the process resolved for this fragment is the postpaid frequents type; a
       // different type would fail the cast.
       MovilnetPostPaidFrequentsProcess process = (MovilnetPostPaidFrequentsProcess) getProcess();

        String mobileNumber = process.getNumberContact();
        String companyName = process.getUsername();

        // Each row is added only when its value is non-empty. The alias comes from getUsername.
        if (!TextUtils.isEmpty(companyName)) {
            // add alias
            View destinationItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(destinationItemView, getString(R.string.alias), companyName);
            otherInformationLinearLayout.addView(destinationItemView, 0);
        }

        // The phone row goes to index 1 of the container. The phone value comes from
        // getNumberContact.
        if (!TextUtils.isEmpty(mobileNumber)) {
            // add phone
            View phoneItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(phoneItemView,
                    getString(R.string.account_invoice_services_postpaid_movilnet), mobileNumber);
            otherInformationLinearLayout.addView(phoneItemView, 1);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        MovilnetPostPaidFrequentsProcess process = (MovilnetPostPaidFrequentsProcess) getProcess();
        if (process != null) {
            // The indicator is shown before the request starts so the user sees progress while the
            // operation runs.
            showProgressIndicator();
            process.invokeTransferOperation();
        }
    }

    @Override
    protected void onNotificationPosted(final String notificationId, final Object notificationData) {
        super.onNotificationPosted(notificationId, notificationData);
        // Filters first by operation id and then by parser type, so other notifications reach only
        // the super call.
        if (CreateMovilnetAddFrequentsXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(notificationData);
            if (documentParser instanceof CreateMovilnetAddFrequentsXmlOperation) {
                final CreateMovilnetAddFrequentsXmlOperation response =
                        (CreateMovilnetAddFrequentsXmlOperation) documentParser;
                // The runnable is handed to processResponse together with the two flags;
                // navigation happens only if that runnable runs.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        MovilnetPostPaidFrequentsProcess process = (MovilnetPostPaidFrequentsProcess)getProcess();
                        // Stores the response result on the process before navigating, so the
                        // summary can read it.
                        process.setOperationResult(response.getResult());
                        onCompleteConfirmationOperation();
                    }
                }, true, false);
            }
        }
    }
}
