/*
 * Same pension plan spinner row, inflated from a right-padded layout; setData and canManageView
 * are inherited.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

/**
 * PensionPlan spinner title and amount item implementation, with right padding.
 *
 */
public class PensionPlanSpinnerItem extends PensionPlanDropDownSpinnerItem {
	/**
	 * This hides the parent's static inflateView rather than overriding it, so the layout used
	 * depends on the class named at the call site.
	 */
	public static View inflateView(final Context context, final ViewGroup root) {
		return BaseItem.inflateView(context, root, TAG, R.layout.spinner_item_title_amount_right_padding);
	}
}
