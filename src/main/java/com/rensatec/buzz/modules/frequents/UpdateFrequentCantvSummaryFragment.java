/*
 * Shows the summary screen after a frequent entry update, listing the alias and phone number held
 * by the process. The parent transfer summary supplies the layout fields used here. onViewCreated
 * registers the alert message and the button listener, calls Mdl04Item.inflateView on the details
 * container, and then appends one LstDat01Item row for each of the two values that is non-empty.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentCantvProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class UpdateFrequentCantvSummaryFragment extends TransferSummaryFragment<UpdateFrequentCantvProcess> implements View.OnClickListener {

    public static final String TAG = UpdateFrequentCantvSummaryFragment.class.getName();

    public static UpdateFrequentCantvSummaryFragment newInstance(String pid) {
        return newInstance(UpdateFrequentCantvSummaryFragment.class, pid);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();

        registerAlertMessage();

        registerListenerButton();

        Mdl04Item.inflateView(context, otherInformationLinearLayout);
        // getProcess is used here without a null check, so a process must exist when the view is
        // created.
        UpdateFrequentCantvProcess process = getProcess();
        String alias = process.getAlias();
        String numeroTelefono = process.getPhoneNumber();

        // Null or empty values add no row, so the container gets zero, one or two detail rows,
        // with the alias row before the phone row.
        if (!TextUtils.isEmpty(alias)) {
            View aliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(aliasView, getString(R.string.alias), alias);
            otherInformationLinearLayout.addView(aliasView);
        }

        if (!TextUtils.isEmpty(numeroTelefono)) {
            View phoneNumberView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The number is shown as formatted by Tools.formatPhoneNumberVE rather than in the
            // form it is stored in.
            LstDat01Item.setVariableTitleVariableValue(phoneNumberView, getString(R.string.phone_number), Tools.formatPhoneNumberVE(numeroTelefono));
            otherInformationLinearLayout.addView(phoneNumberView);
        }
    }


}
