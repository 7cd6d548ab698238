/*
 * Confirmation screen for adding a mobile-cash frequent entry. It shows the alias, phone number
 * and identification held by a MobileCashFrequentsProcess. When accept is pressed, it shows a
 * progress indicator and starts the process's transfer operation. When the notification for
 * CreateMobileCashAddFrequentsXmlOperation arrives with a matching parsed document, it stores the
 * response result on the process. It then opens MobileCashAddFrequentsSummaryFragment for the same
 * process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.CreateMobileCashAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.MobileCashFrequentsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class MobileCashAddFrequentsConfirmationFragment extends BaseSimpleConfirmationFragment {

    public static MobileCashAddFrequentsConfirmationFragment newInstance(String processId) {
        return newInstance(MobileCashAddFrequentsConfirmationFragment.class, processId);
    }

    /**
     * Navigation uses the process id, so the summary screen reads the same process; with no
     * process nothing happens.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null)
            navigateToFragment(MobileCashAddFrequentsSummaryFragment.newInstance(process.getId()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base process is cast to MobileCashFrequentsProcess, so this screen expects that
        // process type.
        MobileCashFrequentsProcess process = (MobileCashFrequentsProcess)getProcess();
        String username = process.getUsername();
        String numberContract = process.getNumberContact();
        String identification = process.getIdentification();

        // Three rows are inserted at indexes 0, 1 and 2 in the order alias, phone number and
        // identification. Unlike the summary screens, they are added even when empty.
        View view00 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view00, getString(R.string.alias), username);
        otherInformationLinearLayout.addView(view00, 0);

        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The phone number is formatted by Tools.formatPhoneNumberVE before display.
        LstDat01Item.setVariableTitleVariableValue(view01, getString(R.string.cel_number), Tools.formatPhoneNumberVE(numberContract));
        otherInformationLinearLayout.addView(view01, 1);

        View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.identity_card_holder), identification);
        otherInformationLinearLayout.addView(view02, 2);
    }

    @Override
    protected void onAcceptButtonClick() {
        MobileCashFrequentsProcess process = (MobileCashFrequentsProcess)getProcess();
        if (process != null) {
            // The progress indicator is shown before the operation starts; the reply arrives later
            // through onNotificationPosted.
            showProgressIndicator();
            process.invokeTransferOperation();
        }
    }

    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        super.onNotificationPosted(notification, info);

        // Only the notification id of this operation is handled, and only when the parsed document
        // is of the matching type; anything else is left to the base class.
        if (CreateMobileCashAddFrequentsXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof CreateMobileCashAddFrequentsXmlOperation) {
                final CreateMobileCashAddFrequentsXmlOperation response = (CreateMobileCashAddFrequentsXmlOperation) document;
                // The runnable stores the response result on the process before navigating, so the
                // summary screen can read it.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        MobileCashFrequentsProcess process = (MobileCashFrequentsProcess) getProcess();
                        process.setOperationResult(response.getResult());
                        onCompleteConfirmationOperation();
                    }
                }, true, false);
            }
        }
    }
}
