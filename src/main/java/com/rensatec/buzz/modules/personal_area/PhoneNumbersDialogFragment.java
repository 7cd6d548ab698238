/*
 * Dialog offering phone calls: one button calls the mobile number given as an argument, another
 * calls the general number, or the default line from Tools when no general number was given.
 * newInstance stores four numbers in the arguments, but only the mobile and general ones are read,
 * in onCreate through setupArguments. The second button is always hidden, and the first is hidden
 * when there is no mobile number. Each tap asks Tools to confirm the call with a message that
 * includes the number.
 */
package com.rensatec.buzz.modules.personal_area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;

public class PhoneNumbersDialogFragment extends BaseCustomizableDialogFragment
        implements View.OnClickListener {

    public static final String PARAM_MOBILE_NUMBER = "com.rensatec.buzz.modules.personal_area.PARAM_MOBILE_NUMBER";
    public static final String PARAM_GENERAL_NUMBER = "com.rensatec.buzz.modules.personal_area.PARAM_GENERAL_NUMBER";
    public static final String PARAM_OFFICE_NUMBER = "com.rensatec.buzz.modules.personal_area.PARAM_OFFICE_NUMBER";
    public static final String PARAM_SECTION_NUMBER = "com.rensatec.buzz.modules.personal_area.PARAM_SECTION_NUMBER";

    /**
     * Read from the arguments in onCreate, so they are set before onCreateView and onClick use
     * them.
     */
    private String mobileNumber;
    private String generalNumber;

    private CustomButton firstButton;
    private CustomButton secondButton;
    private CustomButton thirdButton;

    public static PhoneNumbersDialogFragment newInstance(String officeNumber, String mobileNumber, String sectionNumber, String generalNumber) {
        PhoneNumbersDialogFragment phoneNumbersDialogFragment = new PhoneNumbersDialogFragment();
        Bundle b = new Bundle();
        b.putString(PARAM_OFFICE_NUMBER, officeNumber);
        b.putString(PARAM_MOBILE_NUMBER, mobileNumber);
        b.putString(PARAM_SECTION_NUMBER, sectionNumber);
        b.putString(PARAM_GENERAL_NUMBER, generalNumber);
        phoneNumbersDialogFragment.setArguments(b);

        return phoneNumbersDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.to_call));
        // The arguments must be present, as they are when the dialog is built with newInstance;
        // setupArguments reads them without a null check.
        setupArguments(getArguments());
    }

    public void setupArguments(Bundle args) {
        // Missing keys give null, which TextUtils.isEmpty treats as empty when the buttons are set
        // up.
        mobileNumber = args.getString(PARAM_MOBILE_NUMBER, null);
        generalNumber = args.getString(PARAM_GENERAL_NUMBER, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_phone_numbers);
        // The title is set again after the base view is built, as well as in onCreate.
        setTitle(R.string.to_call);

        if (v != null) {
            firstButton = (CustomButton) v.findViewById(R.id.firstButton);
            secondButton = (CustomButton) v.findViewById(R.id.secondButton);
            thirdButton = (CustomButton) v.findViewById(R.id.thirdButton);

            // Always hidden and never given a click listener, so only the first and third buttons
            // can act.
            secondButton.setVisibility(View.GONE);

            // The first button is hidden when no mobile number was passed.
            if(TextUtils.isEmpty(mobileNumber))
                firstButton.setVisibility(View.GONE);

            firstButton.setOnClickListener(this);
            thirdButton.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        String number;
        String message;
        // Buttons are told apart by object identity against the views kept from onCreateView.
        if (firstButton == v) {
            message = getString(R.string.call_manager, mobileNumber);
            Tools.makeCallConfirmation(getActivity(), mobileNumber, message);
        } else if (thirdButton == v) {
            number = generalNumber;
            // If the number is not provided, use the default
            if(TextUtils.isEmpty(number)){
                Session session = getSession();
                number = Tools.getBBVALinePhoneNumber(session);
            }
            message = getString(R.string.call_bbva_contigo, number);
            Tools.makeCallConfirmation(getActivity(), number, message);
        }
    }
}
