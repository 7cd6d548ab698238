/*
 * Shows the review screen for an edited frequent third-party foreign currency transfer before it
 * is sent. onViewCreated fills otherInformationLinearLayout from
 * UpdateFrequentThirdTransferDivisasProcess with rows for alias, masked account, beneficiary email
 * and description, at indexes 0 to 3. Pressing accept shows a spinner and asks the process to run
 * its transfer operation. When the base class reports completion, the keyboard is closed and the
 * Divisas summary fragment opens with the same process ID, so both screens read one process.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferDivisasProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

/**
 * Confirmation fragment for updating a frequent third-party foreign currency transfer.
 */
public class UpdateFrequentThirdTransferConfirmationDivisasFragment extends
                                                                    TransferConfirmationFragment<UpdateFrequentThirdTransferDivisasProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferConfirmationDivisasFragment";

    /**
     * Creates a new instance of this class.
     *
     * @return The new instance
     */
    public static UpdateFrequentThirdTransferConfirmationDivisasFragment newInstance(final String processID) {
        return newInstance(UpdateFrequentThirdTransferConfirmationDivisasFragment.class, processID);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Context context = getActivity();
        // Register controls.
        registerListenerButton();
        // Inflate MDL04 with other fields.
        Mdl04Item.inflateView(context, otherInformationLinearLayout);
        // Recover process.
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Gets data from process.
        final String alias = process.getAlias();
        final String account = process.getAccountNumber();
        // Not final because the "N" marker is rewritten below.
        String email = process.getEmail();
        final String description = process.getBeneficiary();
        // "N" marks a frequent without email.
        if (email.equals("N")) {
            // With the marker turned into "", the check further down sees "no email". For example,
            // a stored "N" yields an email row with an empty value.
            email = "";
        }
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
        // The no-email row is added whatever the description holds; its value is the empty string.
        if (email.equals("")) {
            final View viewEmail = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEmail, getString(R.string.email_beneficiary), email);
            otherInformationLinearLayout.addView(viewEmail, 2);
        } else if (!TextUtils.isEmpty(description)) {
            final View viewEmail = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewEmail, getString(R.string.email_beneficiary), email);
            otherInformationLinearLayout.addView(viewEmail, 2);
        }
        if (!TextUtils.isEmpty(description)) {
            final View viewDescription = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(viewDescription, getString(R.string.description), description);
            // Index 3 puts the description after alias, account and email.
            otherInformationLinearLayout.addView(viewDescription, 3);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        // The process is fetched again here rather than kept from onViewCreated.
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Without a process nothing happens: no spinner is shown and no operation starts.
        if (process != null) {
            // Show spinner.
            showProgressIndicator();
            // Invoke operation.
            process.invokeTransferOperation();
        }
    }

    /**
     * Runs once the base class reports that the transfer operation has finished.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        if (process != null) {
            // Close keyboard.
            closeKeyboard();
            // Launch summary fragment.
            navigateToFragment(UpdateFrequentThirdTransferSummaryDivisasFragment.newInstance(process.getId()));
        }
    }
}
