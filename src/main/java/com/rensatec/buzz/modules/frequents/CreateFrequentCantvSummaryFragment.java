/*
 * Builds the last screen of the Cantv frequent-creation flow from the finished process. It appends
 * one labelled row for each non-empty value: the alias, then the beneficiary, then the phone
 * number. Rows are added with a plain addView, so they appear in that order after whatever the
 * layout already holds.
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
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentCantvProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class CreateFrequentCantvSummaryFragment extends
        TransferSummaryFragment<CreateFrequentCantvProcess> implements
        View.OnClickListener {
    public static final String TAG = "com.rensatec.buzz.modules.frequents.CantvPaymentSummaryFragment";

    public static CreateFrequentCantvSummaryFragment newInstance(
            String processId) {
        return newInstance(CreateFrequentCantvSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    /**
     * Registers the alert message and the button listeners before the rows are built. The result
     * of getProcess is used without a null check here, so a process must be available when the
     * view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context mContext = getActivity();

        registerAlertMessage();
        registerListenerButton();

        Mdl04Item.inflateView(mContext, otherInformationLinearLayout);

        final CreateFrequentCantvProcess process = getProcess();
        final String alias = process.getAlias();
        final String holder = process.getBeneficiary();
        final String PhoneNumber = process.getPhoneNumber();

        View view1;

        // TextUtils.isEmpty treats null and "" the same way, so a missing value simply produces no
        // row instead of an empty one.
        if (!TextUtils.isEmpty(alias)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.alias), alias);

            otherInformationLinearLayout.addView(view1);
        }

        // The beneficiary value is shown under the phone number holder label.
        if (!TextUtils.isEmpty(holder)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.phone_number_holder), holder);

            otherInformationLinearLayout.addView(view1);
        }

        // The number goes through Tools.formatPhoneNumberVE for display only. Strings are
        // immutable, so the value held by the process is not changed.
        if (!TextUtils.isEmpty(PhoneNumber)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.phone_number), Tools.formatPhoneNumberVE(PhoneNumber));

            otherInformationLinearLayout.addView(view1);
        }
    }

}
