/*
 * Fills a spinner row with a pension plan's display name and its consolidated rights, both
 * computed by PensionPlanUtils from the given plan. Views are looked up on each setData call.
 * canManageView matches a view by comparing its tag with TAG, which PensionPlanSpinnerItem also
 * passes for its own layout.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.utils.PensionPlanUtils;

/**
 * PensionPlan spinner title and amount item implementation.
 *
 */
public class PensionPlanDropDownSpinnerItem extends BaseItem {

	public static final String TAG = PensionPlanDropDownSpinnerItem.class.getSimpleName();

	protected PensionPlanDropDownSpinnerItem() {
		super();
	}

	public static View inflateView(final Context context, final ViewGroup root) {
		return inflateView(context, root, TAG, R.layout.spinner_item_title_amount);
	}

	public static void setData(final View view, final PensionPlan data) {
		final CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
		final DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

		titleTextView.setText(PensionPlanUtils.getFriendlyName(data));
		// The amount arrives already formatted and is handed to setDecimal as is.
		amountTextView.setDecimal(PensionPlanUtils.getFormattedConsolidatedRights(data));
	}

	/**
	 * view must not be null, since getTag is called directly.
	 */
	public static boolean canManageView(final View view) {
		return TAG.equals(view.getTag());
	}

}
