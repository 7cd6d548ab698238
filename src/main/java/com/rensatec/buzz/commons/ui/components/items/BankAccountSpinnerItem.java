/*
 * Variant of BankAccountDropDownSpinnerItem that inflates a right-padded layout but passes the
 * parent's TAG, so both row types share one tag for the inherited canManageView.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class BankAccountSpinnerItem extends BankAccountDropDownSpinnerItem {

	public static View inflateView(Context context, ViewGroup parent) {
		return inflateView(context, parent, BankAccountDropDownSpinnerItem.TAG,
				R.layout.spinner_item_title_amount_right_padding);
	}

}
