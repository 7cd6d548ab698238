/*
 * Builds the summary screen shown after a frequent third-party card is updated, on top of the
 * shared transfer summary base typed to UpdateFrequentThirdCardProcess. When the view is created
 * it registers the error dialog and the buttons, then reads the alias and card number from the
 * process. It inserts one titled row for each non-empty value at the top of
 * otherInformationLinearLayout.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Summary fragment for updating a frequent third-party card.
 */
public class UpdateFrequentThirdCardSummaryFragment extends TransferSummaryFragment<UpdateFrequentThirdCardProcess>
        implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdCardSummaryFragment";

    /**
     * Creates a new instance of this class.
     *
     * @return The new instance
     */
    public static UpdateFrequentThirdCardSummaryFragment newInstance(final String processID) {
        // Hands the process ID to the inherited factory together with this class, so getProcess
        // can later return the process whose data fills the rows.
        return newInstance(UpdateFrequentThirdCardSummaryFragment.class, processID);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The hosting activity is kept only for the MDL04 inflation; the rows below call
        // getActivity again.
        final Context context = getActivity();
        // Register error dialog component.
        registerAlertMessage();
        // Register controls.
        registerListenerButton();
        // Inflate MDL04 with other fields.
        Mdl04Item.inflateView(context, otherInformationLinearLayout);
        // Recover process.
        final UpdateFrequentThirdCardProcess process = getProcess();
        // Gets data from process.
        final String alias = process.getAlias();
        // The process keeps the card number in its account-number field.
        final String cardNumber = process.getAccountNumber();
        // TextUtils.isEmpty treats null and "" alike, so a missing alias adds no row at all.
        if (!TextUtils.isEmpty(alias)) {
            final View view1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view1, getString(R.string.alias), alias);
            // Index 0 makes the alias the first row.
            otherInformationLinearLayout.addView(view1, 0);
        }
        if (!TextUtils.isEmpty(cardNumber)) {
            final View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.card_number),
                    Tools.obfuscateAccountNumber(cardNumber));
            // Index 1 puts the card row right after the alias row added above.
            otherInformationLinearLayout.addView(view5, 1);
        }
    }
}
