/*
 * Static helper for a spinner row showing a bank account's friendly name and formatted available
 * balance, both produced by BankAccountUtils. The constructor is protected, unlike the other
 * items, so BankAccountSpinnerItem can extend it and reuse setData and canManageView.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;

public class BankAccountDropDownSpinnerItem extends BaseItem {

	public static final String TAG = BankAccountDropDownSpinnerItem.class.getSimpleName();

	protected BankAccountDropDownSpinnerItem() {

	}

	public static View inflateView(Context context, ViewGroup parent) {
		return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
	}

	/**
	 * The account is passed straight to BankAccountUtils, so how a null account is handled depends
	 * on those methods.
	 */
	public static void setData(View view, BankAccount bankAccount) {
		final CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
		final DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

		titleTextView.setText(BankAccountUtils.getFriendlyName(bankAccount));
		amountTextView.setDecimal(BankAccountUtils.getFormattedAvailableBalance(bankAccount));
	}

	public static boolean canManageView(View v) {
		return TAG.equals(v.getTag());
	}

}
