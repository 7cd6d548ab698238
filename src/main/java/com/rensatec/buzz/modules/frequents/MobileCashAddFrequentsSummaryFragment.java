/*
 * Result summary for the mobile-cash frequent process, created from a process id. After
 * registering the alert and button handlers, onViewCreated reads the alias, contact number and
 * identification from the process. It inserts one row for each at positions 0, 1 and 2 of the
 * extra-information container, ahead of any rows already there.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.MobileCashFrequentsProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class MobileCashAddFrequentsSummaryFragment extends TransferSummaryFragment<MobileCashFrequentsProcess> {

    /**
     * The process id lets the base resolve the same process that the form and confirmation steps
     * filled in.
     */
    public static MobileCashAddFrequentsSummaryFragment newInstance(String processId) {
        return newInstance(MobileCashAddFrequentsSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        registerAlertMessage();
        registerListenerButton();

        MobileCashFrequentsProcess process = getProcess();

        // get fields
        String username = process.getUsername();
        process.getName();
        process.getEmail();
        String identification = process.getIdentification();
        String number = process.getNumberContact();

        // add subject alias
        View subjectAliasItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(subjectAliasItemView, getString(R.string.alias), username);
        // The explicit indexes keep the order alias, mobile, identification at the top of the
        // container.
        otherInformationLinearLayout.addView(subjectAliasItemView, 0);

        // add subject mobile
        View subjectMobileItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The contact number is shown through Tools.formatPhoneNumberVE; the alias and
        // identification are shown as stored.
        LstDat01Item.setVariableTitleVariableValue(subjectMobileItemView, getString(R.string.cel_number), Tools.formatPhoneNumberVE(number));
        otherInformationLinearLayout.addView(subjectMobileItemView, 1);

        // add subject identification
        View subjectIdItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(subjectIdItemView, getString(R.string.identity_card_holder), identification);
        otherInformationLinearLayout.addView(subjectIdItemView, 2);
    }
}
