/*
 * Fills a four-text row, item_pnl12a, with strings from the caller, looking the views up by id on
 * each call. A row is recognised by its tag equalling TAG. Unlike Pnl11Item and Pnl12Item,
 * canManageView here also accepts a null view and answers false.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl12aItem extends BaseItem
{
	/**
	 * This value is unique to this item, so canManageView answers true only for views
	 * inflated by this class.
	 */
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl12aItem";

	private Pnl12aItem()
	{
	}

	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl12a);
	}

	/**
	 * A null item is ignored; otherwise every slot is overwritten, including with null values.
	 */
	public static void setData(final View item, final String textV01, final String textV02, final String textV03, String textV04)
	{
		final CustomTextView textView01;
		final CustomTextView textView02;
		final CustomTextView textView03;
		final CustomTextView textView04;

		if(item != null)
		{
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);
			textView03 = (CustomTextView) item.findViewById(R.id.textView03);
			textView04 = (CustomTextView) item.findViewById(R.id.textView04);

			textView01.setText(textV01);
			textView02.setText(textV02);
			textView03.setText(textV03);
			textView04.setText(textV04);
		}
	}

	/**
	 * The null check comes first, so a null view returns false instead of failing on getTag.
	 */
	public static boolean canManageView(final View view)
	{
		return view != null && TAG.equals(view.getTag());
	}
}
