/*
 * Fills a row that pairs a pie chart with two labelled amounts. The full slice list goes to the
 * PieGraphicView's adapter. value1 and value2 each fill one title and amount pair: the description
 * as title, the value with its currency in the DecimalTextView, and the slice colour as that
 * amount's text colour. Views are looked up on every call, and canManageView compares the view's
 * tag with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

import java.util.List;

/**
 * Pie two amounts item implementation
 *
 *
 */
public class PieTwoAmountsItem extends BaseItem {

	public static final String TAG = PieTwoAmountsItem.class.getSimpleName();

	private PieTwoAmountsItem() {
		super();
	}

	public static View inflateView(final Context context, final ViewGroup root) {
		return inflateView(context, root, TAG, R.layout.item_pie_two_amounts);
	}

	public static void setData(final View view,
													   final PieGraphicView.PieSlice value1, final PieGraphicView.PieSlice value2,
													   final List<PieGraphicView.PieSlice> slices, View.OnClickListener listener) {
		// Fills the row through the other overload first, then attaches the listener to the whole
		// row.
		setData(view, value1, value2, slices);
		view.setOnClickListener(listener);
	}

	public static void setData(final View view,
							   final PieGraphicView.PieSlice value1, final PieGraphicView.PieSlice value2,
							   final List<PieGraphicView.PieSlice> slices) {
		final PieGraphicView pieGraphicView = (PieGraphicView) view.findViewById(R.id.pieGraphicView);

		final CustomTextView title1TextView = (CustomTextView) view.findViewById(R.id.title1TextView);
		final DecimalTextView value1TextView = (DecimalTextView) view.findViewById(R.id.value1TextView);

		final CustomTextView title2TextView = (CustomTextView) view.findViewById(R.id.title2TextView);
		final DecimalTextView value2TextView = (DecimalTextView) view.findViewById(R.id.value2TextView);

		// The chart draws from slices alone; value1 and value2 only feed the text rows below.
		pieGraphicView.setAdapter(slices);

		// value1 and value2 must not be null, because their fields are read directly. These locals
		// are reused for the second pair.
		String title = value1.getDescription();
		Double doubleValue = value1.getValue();
		String currency = value1.getCurrency();
		int color = value1.getColor();

		title1TextView.setText(title);
		value1TextView.setDecimal(doubleValue, currency);
		value1TextView.setTextColor(color);

		title = value2.getDescription();
		doubleValue = value2.getValue();
		currency = value2.getCurrency();
		color = value2.getColor();

		title2TextView.setText(title);
		value2TextView.setDecimal(doubleValue, currency);
		value2TextView.setTextColor(color);
	}

	public static boolean canManageView(final View view) {
		return TAG.equals(view.getTag());
	}

}
