/*
 * Defines a row, item_pnl10, with an image, a user line and an account line for both a source and
 * a destination. A holder caches those six views in the view's tag. constructViewHolder reuses a
 * holder already in the tag; otherwise it looks up the ids and stores a new one, replacing the
 * previous tag. canManageView accepts only a view whose tag is such a holder.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl10Item extends BaseItem
{
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl10Item";

	protected Pnl10Item()
	{
	}
	
	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl10);
	}

	public static boolean canManageView(final View view)
	{
		return view != null && view.getTag() instanceof ViewHolder;
	}

	/**
	 * The first call on a view does six findViewById lookups; later calls on the same view return
	 * the stored holder.
	 */
	private static ViewHolder constructViewHolder(final View item)
	{
		final ViewHolder viewHolder;

		if(item.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) item.getTag();
		}
		else
		{
			viewHolder = new ViewHolder();

			viewHolder.sourceImageView = (ImageView) item.findViewById(R.id.sourceImageView);
			viewHolder.destinationImageView = (ImageView) item.findViewById(R.id.destinationImageView);

			viewHolder.sourceUserTextView = (CustomTextView) item.findViewById(R.id.sourceUserTextView);
			viewHolder.sourceAccountTextView = (CustomTextView) item.findViewById(R.id.sourceAccountTextView);

			viewHolder.destinationUserTextView = (CustomTextView) item.findViewById(R.id.destinationUserTextView);
			viewHolder.destinationAccountTextView = (CustomTextView) item.findViewById(R.id.destinationAccountTextView);

			item.setTag(viewHolder);
		}

		return viewHolder;
	}

	private static class ViewHolder
	{
		ImageView sourceImageView;
		ImageView destinationImageView;

		CustomTextView sourceUserTextView;
		CustomTextView sourceAccountTextView;

		CustomTextView destinationUserTextView;
		CustomTextView destinationAccountTextView;
	}
}
