/*
 * Shows the review screen for an edited frequent third-party transfer before it is sent, using
 * UpdateFrequentThirdTransferProcess. onViewCreated reads alias, account number, email and
 * beneficiary from the process and adds titled rows to otherInformationLinearLayout at indexes 0
 * to 3. The accept button starts the process's transfer operation behind a progress indicator. On
 * completion the keyboard closes and the summary fragment is opened with the same process ID, so
 * the form, confirmation and summary screens share one process.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

/**
 * Confirmation fragment for updating a frequent third-party transfer.
 */
public class UpdateFrequentThirdTransferConfirmationFragment extends
                                                             TransferConfirmationFragment<UpdateFrequentThirdTransferProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferConfirmationFragment";

    /**
     * Creates a new instance of this class.
     *
     * @return The new instance
     */
    public static UpdateFrequentThirdTransferConfirmationFragment newInstance(final String processID) {
        return newInstance(UpdateFrequentThirdTransferConfirmationFragment.class, processID);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The activity is used only to inflate MDL04; the rows call getActivity themselves.
        final Context context = getActivity();
        // Register controls.
        registerListenerButton();
        // Inflate MDL04 with other fields.
        Mdl04Item.inflateView(context, otherInformationLinearLayout);
        // Recover process.
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // Gets data from process.
        final String alias = process.getAlias();
        final String account = process.getAccountNumber();
        // Reassigned below when it holds the "N" marker.
        String email = process.getEmail();
        final String description = process.getBeneficiary();
        // "N" marks a frequent without email.
        if (email.equals("N")) {
            // After this step an email stored as "N" is handled as an empty one by the branch
            // below.
            email = "";
        }
        // Null and "" both skip the alias row.
        if (!TextUtils.isEmpty(alias)) {
            final View viewAlias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewAlias, getString(R.string.alias), alias);
            otherInformationLinearLayout.addView(viewAlias, 0);
        }
        if (!TextUtils.isEmpty(account)) {
            final View viewAccount = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewAccount, getString(R.string.account_number),
                    Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(viewAccount, 1);
        }
        // When there is no email, a row is still added, with null passed as its value rather than
        // an empty string.
        if (email.equals("")) {
            final View viewEmail = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEmail, getString(R.string.email_beneficiary), null);
            otherInformationLinearLayout.addView(viewEmail, 2);
        } else if (!TextUtils.isEmpty(description)) {
            final View viewEmail = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEmail, getString(R.string.email_beneficiary), email);
            otherInformationLinearLayout.addView(viewEmail, 2);
        }
        if (!TextUtils.isEmpty(description)) {
            final View viewDescription = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewDescription, getString(R.string.description), description);
            // Index 3 places the description last among the four rows.
            otherInformationLinearLayout.addView(viewDescription, 3);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // A missing process leaves the screen unchanged, with no spinner and no call.
        if (process != null) {
            // Show spinner.
            showProgressIndicator();
            // Invoke operation.
            process.invokeTransferOperation();
        }
    }

    /**
     * Called by the base class after the transfer operation completes.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        final UpdateFrequentThirdTransferProcess process = getProcess();
        if (process != null) {
            // Close keyboard.
            closeKeyboard();
            // Launch summary fragment.
            navigateToFragment(UpdateFrequentThirdTransferSummaryFragment.newInstance(process.getId()));
        }
    }
}
