/*
 * Fills a summary line with a key label and a decimal value, and can tint its background with the
 * item_aggregate_bg colour. Views are looked up on each call. The resource id overload resolves
 * the key text and then delegates to the string overload.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl01SummaryLineItem extends BaseItem {

	public static final String TAG = Pnl01SummaryLineItem.class.getSimpleName();

	protected Pnl01SummaryLineItem() {
		super();
	}

	public static View inflateView(final Context context, final ViewGroup root) {
		return inflateView(context, root, TAG, R.layout.item_pnl01_summary_line);
	}

	/**
	 * Returns without change when the view, its context or its resources are null.
	 */
	public static void setBackgroundColorBlue(final View view) {
		if (view != null) {
			final Context context = view.getContext();
			Resources resources = null;
			if (context != null) {
				resources = context.getResources();
			}
			if (resources != null) {
				view.setBackgroundColor(resources.getColor(R.color.item_aggregate_bg));
			}
		}
	}

	public static void setData(final View view, final String keyText, final String valueText) {
		if (view != null) {
			final CustomTextView keyTextView = (CustomTextView) view.findViewById(R.id.titleKeyLine);
			final DecimalTextView valueTextView = (DecimalTextView) view.findViewById(R.id.titleValueLine);

            keyTextView.setText(keyText);
			// A null valueText leaves the amount field untouched, so a recycled view keeps its
			// previous value.
			if (valueText != null) {
                valueTextView.setDecimal(valueText);
            }
		}
	}

	/**
	 * view must not be null. An unknown string id makes getString throw
	 * Resources.NotFoundException.
	 */
	public static void setData(final View view, final int titleKeyResourceId, final String valueText) {
		final Resources resources = view.getResources();
		if (resources != null) {
			final String keyText = resources.getString(titleKeyResourceId);

            setData(view, keyText, valueText);
		}
	}

}
