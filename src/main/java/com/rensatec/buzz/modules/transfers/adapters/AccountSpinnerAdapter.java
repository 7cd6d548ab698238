/*
 * Renders bank accounts in a spinner whose items are untyped objects. Each method checks the
 * runtime type first, and only BankAccount items are inflated and bound. Any other item, including
 * null, skips both steps, so the caller gets back convertView exactly as it passed it in, which
 * may itself be null. The closed view and the drop-down rows use separate item classes.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.BankAccountDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.BankAccountSpinnerItem;
import com.rensatec.buzz.model.BankAccount;

public class AccountSpinnerAdapter extends ObjectCollectionSpinnerAdapter {
    public AccountSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed spinner view; the instanceof test also guards the cast in the setData call
     * below.
     */
    @Override
    protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;
        if (item instanceof BankAccount) {
            // A null convertView, or one the account item class does not accept, is replaced by a
            // freshly inflated view before binding.
            if ((convertView == null) || (!BankAccountSpinnerItem.canManageView(convertView))) {
                spinnerItem = BankAccountSpinnerItem.inflateView(context, parent);
            }
            BankAccountSpinnerItem.setData(spinnerItem, (BankAccount) item);
        }
        return spinnerItem;
    }

    /**
     * Drop-down rows go through the same type check, using BankAccountDropDownSpinnerItem for both
     * the reuse test and the inflation.
     */
    @Override
    public View getDropDownView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if (item instanceof BankAccount) {

            if ((convertView == null)
                    || (!BankAccountDropDownSpinnerItem.canManageView(convertView))) {

                spinnerItem = BankAccountDropDownSpinnerItem.inflateView(context, parent);
            }

            BankAccountDropDownSpinnerItem.setData(spinnerItem, (BankAccount) item);
        }

        return spinnerItem;
    }

}
