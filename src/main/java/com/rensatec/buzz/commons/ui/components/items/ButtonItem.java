/*
 * Static helper for a row with a single text-only button from item_button. setData sets only the
 * label, leaving any icon from the layout in place.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;

public class ButtonItem extends BaseItem {

	public static final String TAG = ButtonItem.class.getSimpleName();

	private ButtonItem() {
	}

	public static View inflateView(Context context, ViewGroup parent) {
		return inflateView(context, parent, ButtonItem.TAG, R.layout.item_button);
	}

	public static void setData(View view, String text) {
		final CustomButton button = (CustomButton) view.findViewById(R.id.button);
		button.setText(text);
	}

	/**
	 * True only when the view's tag equals TAG; a null tag gives false.
	 */
	public static boolean canManageView(View v) {
		return ButtonItem.TAG.equals(v.getTag());
	}

}
