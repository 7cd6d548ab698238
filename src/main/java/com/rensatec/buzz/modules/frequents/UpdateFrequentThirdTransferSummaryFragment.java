/*
 * Builds the summary screen shown after a third-party frequent is updated. It reads alias, account
 * number, email and beneficiary from its UpdateFrequentThirdTransferProcess and inserts one titled
 * row per value into otherInformationLinearLayout at fixed indexes 0 to 3. The inherited alert and
 * button hooks and the Mdl04Item block are set up before any row is added.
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
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * SummaryFragment
 * <p/>
 * Executed after a successful operation summary of others accounts to frequents data view.
 *
 */
public class UpdateFrequentThirdTransferSummaryFragment extends
        TransferSummaryFragment<UpdateFrequentThirdTransferProcess> implements View.OnClickListener {

    /**
     * The unique tag identifying the UpdateFrequentThirdTransferSummaryFragment
     */
    public static final String TAG =
            "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferSummaryFragment";

    // LEAVE EMPTY CONSTRUCTOR
    public UpdateFrequentThirdTransferSummaryFragment() {
    }

    /**
     * Uses the inherited factory so the new fragment carries the process id that getProcess()
     * later resolves.
     */
    public static UpdateFrequentThirdTransferSummaryFragment newInstance(final String processId) {
        return newInstance(UpdateFrequentThirdTransferSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        // Uses the same fragment_frequent_summary layout as the other frequent summary screens.
        return R.layout.fragment_frequent_summary;
    }

    /**
     * Expects the process to hold the updated values already, since every row is built from it and
     * nothing is read from the arguments directly.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {


         Context context = getActivity();

        registerAlertMessage();
        registerListenerButton();

        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        final UpdateFrequentThirdTransferProcess process = getProcess();
        String alias = process.getAlias();
        String account = process.getAccountNumber();
        String email = process.getEmail();
        String description = process.getBeneficiary();

        // A stored email of "N" means none was given, so it is turned into an empty string before
        // the row checks below.
        if (email.equals("N")) {
            email = "";
        }

                if (!TextUtils.isEmpty(alias)) {
                    View aliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setVariableTitleVariableValue(aliasView, getString(R.string.alias), alias);
                    otherInformationLinearLayout.addView(aliasView, 0);
                }

                if (!TextUtils.isEmpty(account)) {
                    View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setVariableTitleVariableValue(accountView, getString(R.string.account_number), Tools.obfuscateAccountNumber(account));
                    otherInformationLinearLayout.addView(accountView, 1);
                }

                // When the email is empty, the email row is still added, but it is given null as
                // its value rather than the empty string. Otherwise the email row is added only if
                // the description is non-empty. For example, email "" gives a row with null, while
                // email "a@b" with description "" gives no row.
                if (email.equals("")) {
                    View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setVariableTitleVariableValue(emailView, getString(R.string.email_beneficiary), null);
                    otherInformationLinearLayout.addView(emailView, 2);
                }
                else  {
                    if (!TextUtils.isEmpty(description)) {
                        View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                        LstDat01Item.setVariableTitleVariableValue(emailView, getString(R.string.email_beneficiary), email);
                        otherInformationLinearLayout.addView(emailView, 2);
                    }
                }

                // The beneficiary text fills slot 3 under the description title whenever it is
                // non-empty.
                if (!TextUtils.isEmpty(description)) {
                    View descriptionView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setVariableTitleVariableValue(descriptionView, getString(R.string.description), description);
                    otherInformationLinearLayout.addView(descriptionView, 3);
                }
            }

    }
