/*
 * Shows the confirmation step for updating an other-accounts frequent before the change is sent.
 * onViewCreated lists alias, masked account, holder name, identification and masked email from the
 * shared process as rows at fixed indexes 0 to 4, each only when non-empty. Accepting shows a
 * progress indicator and asks the process to run its transfer operation.
 * onCompleteConfirmationOperation then moves to the summary fragment using the same process id, so
 * the summary reads the same values.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentsTransferOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

/**
 * UpdateFrequentsTransferOtherAccountsConfirmationFragment  class
 * <p/>
 * Shows confirmation of a transfer operation, triggered by
 * {@link UpdateFrequentsTransferOtherAccountsFragment}. The confirmation screen can be
 * aborted by the
 * user.
 *
 */
public class UpdateFrequentsTransferOtherAccountsConfirmationFragment
        extends TransferConfirmationFragment<UpdateFrequentsTransferOtherAccountsProcess> {

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment. Creation with
     * data goes through newInstance.
     */
    public UpdateFrequentsTransferOtherAccountsConfirmationFragment() {
    }

    /**
     * Passes the process id to the inherited factory, and getProcess() resolves the process from
     * that id.
     */
    public static UpdateFrequentsTransferOtherAccountsConfirmationFragment newInstance(String processId) {
        return newInstance(UpdateFrequentsTransferOtherAccountsConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_confirmation;
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // Uses the base process type, since only its id is needed to open
        // UpdateFrequentsTransferOtherAccountsSummaryFragment. Nothing happens if there is no
        // process.
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateFrequentsTransferOtherAccountsSummaryFragment
                    .newInstance(process.getId()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        registerListenerButton();

        // The alias row uses the process username, and the beneficiary is the process name.
        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();
        String alias = process.getUsername();
        String account = process.getAccount();
        String email = process.getEmail();
        String beneficiary = process.getName();
        String idCard = process.getIdentification();

        // The form stores "N" when no email was entered, so it is blanked here and the email row
        // below is skipped.
        if (email.equals("N")) {
            email = "";
        }

        if (!TextUtils.isEmpty(alias)) {
            View viewZero = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    viewZero, getString(R.string.alias), alias);
            otherInformationLinearLayout.addView(viewZero, 0);
        }

        if (!TextUtils.isEmpty(account)) {
            View viewOne = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    viewOne, getString(R.string.account_number), Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(viewOne, 1);
        }

        if (!TextUtils.isEmpty(beneficiary)) {
            View viewEditTwo = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEditTwo, getString(R.string.holder_name), beneficiary);
            otherInformationLinearLayout.addView(viewEditTwo, 2);
        }

        if (!TextUtils.isEmpty(idCard)) {
            View viewEditThree = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEditThree, getString(R.string.identification_card_of_indetidad), idCard);
            otherInformationLinearLayout.addView(viewEditThree, 3);
        }

        if (!TextUtils.isEmpty(email)) {
            View viewEditFour = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEditFour, getString(R.string.email), Tools.obfuscateEmail(email));
            otherInformationLinearLayout.addView(viewEditFour, 4);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAcceptButtonClick() {
        // The progress indicator is shown before invoking the operation so that it is already
        // visible while the request runs. With no process, the click does nothing.
        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeTransferOperation();
        }

    }
}
