/*
 * Static helper for a row with one button inflated from item_button_c through BaseItem with TAG.
 * setData sets the button's left icon and text.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;

public class ButtonCItem extends BaseItem {

	public static final String TAG = ButtonCItem.class.getSimpleName();

	private ButtonCItem() {

	}

	public static View inflateView(Context context, ViewGroup parent) {
		return inflateView(context, parent, ButtonCItem.TAG, R.layout.item_button_c);
	}

	/**
	 * The int is a drawable resource id, looked up with getDrawable on the view's resources before
	 * being placed to the left of the text.
	 */
	public static void setData(View view, int drawable, String text) {
		final CustomButton button = (CustomButton) view.findViewById(R.id.button);
		button.setCompoundDrawablesWithIntrinsicBounds(view.getResources().getDrawable(drawable), null, null, null);
		button.setText(text);
	}

	public static boolean canManageView(View v) {
		return ButtonCItem.TAG.equals(v.getTag());
	}
}
