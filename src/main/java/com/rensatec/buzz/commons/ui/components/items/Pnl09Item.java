/*
 * Fills a two-line row with an icon, item_pnl09, and caches its child views in a
 * Pnl09ItemViewHolder stored as the view's tag. The first setData call builds the holder by
 * looking up the ids, replacing whatever tag the row had. Later calls reuse the holder without
 * calling findViewById again.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl09Item extends BaseItem
{
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl09Item";

	private Pnl09Item()
	{
	}

	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl09);
	}

	/**
	 * item must not be null. All three values are written on every call, so a null text goes
	 * straight to setText.
	 */
	public static void setData(final View item, final String text01, final String text02, final int imageResourceId)
	{
		final Pnl09ItemViewHolder viewHolder;

		viewHolder = constructViewHolder(item);

		viewHolder.textView01.setText(text01);
		viewHolder.textView02.setText(text02);
		viewHolder.imageView.setImageResource(imageResourceId);
	}

	/**
	 * Answers true only while the tag holds a Pnl09ItemViewHolder, which constructViewHolder
	 * stores there when setData runs.
	 */
	public static boolean canManageView(final View view)
	{
		return view != null && view.getTag() instanceof Pnl09ItemViewHolder;
	}

	private static Pnl09ItemViewHolder constructViewHolder(final View item)
	{
		final Pnl09ItemViewHolder viewHolder;

		if(item.getTag() instanceof Pnl09ItemViewHolder)
		{
			viewHolder = (Pnl09ItemViewHolder) item.getTag();
		}
		else
		{
			viewHolder = new Pnl09ItemViewHolder();

			viewHolder.textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			viewHolder.textView02 = (CustomTextView) item.findViewById(R.id.textView02);
			viewHolder.imageView = (ImageView) item.findViewById(R.id.imageView);

			item.setTag(viewHolder);
		}

		return viewHolder;
	}

	static class Pnl09ItemViewHolder
	{
		CustomTextView textView01;
		CustomTextView textView02;
		ImageView imageView;
	}
}
