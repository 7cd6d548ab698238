/*
 * Fills an executive contact row with the phone number formatted by Tools.formatPhoneNumberVE, the
 * city and the executive's name, each in its own text view; canManageView compares the row's tag
 * with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ExecutiveContact;

/**
 * Manage the executive contact item layout and data
 */
public class ExecutiveContactItem extends BaseItem {

    public static final String TAG = "ExecutiveContactItem";

    private ExecutiveContactItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_executive_contact);
    }

    public static void setData(View view, ExecutiveContact contact) {

        CustomTextView numberTextView = (CustomTextView) view.findViewById(R.id.phoneNumberTextView);

        CustomTextView cityTextView = (CustomTextView) view.findViewById(R.id.cityTextView);

        CustomTextView executiveNameTextView = (CustomTextView) view.findViewById(R.id.executiveNameTextView);

        // A null contact leaves all three text views as they were, which on a reused row means the
        // previous contact's values stay shown.
        if(contact != null){

            String phoneNumber = contact.getPhoneNumber();
            numberTextView.setText(Tools.formatPhoneNumberVE(phoneNumber));

            String city = contact.getCity();
            cityTextView.setText(city);

            // The name comes from the nested executive object returned by getExecutive, not from
            // the contact itself.
            executiveNameTextView.setText(contact.getExecutive().getName());

        }

    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

}
