/*
 * Supplies a spinner with bank account rows, using one item layout for the closed spinner and
 * another for the open drop-down list. Both methods follow the same steps: reuse the recycled view
 * or inflate a new one, then bind the account. They differ only in which item class does the work.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.BankAccountDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.BankAccountSpinnerItem;
import com.rensatec.buzz.model.BankAccount;

public class AccountCollectionSpinnerAdapter extends CollectionSpinnerAdapter<BankAccount> {
    public AccountCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the collapsed spinner view for an account. convertView is kept only when it is
     * non-null and BankAccountSpinnerItem.canManageView accepts it; otherwise a fresh view is
     * inflated.
     */
    @Override
    protected View getView(int position, BankAccount item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!BankAccountSpinnerItem.canManageView(convertView))) {
            spinnerItem = BankAccountSpinnerItem.inflateView(context, parent);
        }
        // Binding runs on every call, including reuse, so a recycled view never keeps the previous
        // account's data.
        BankAccountSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Builds the drop-down rows with the drop-down item class, so a recycled view is kept only if
     * that class accepts it.
     */
    @Override
    public View getDropDownView(int position, BankAccount item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!BankAccountDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = BankAccountDropDownSpinnerItem.inflateView(context, parent);
        }

        BankAccountDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }
}
