/*
 * Fills an icon-and-text row, item_pnl12, from one or two strings, a contact or a device app. The
 * one-line variants hide textView02 and the two-line ones make it visible again, so each call sets
 * that visibility itself. Three overloads set the same default icon. setImageResource can replace
 * that icon, but only when it is called after setData, since setData would overwrite it.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Device;

public class Pnl12Item extends BaseItem
{
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl12Item";

	protected Pnl12Item()
	{
	}

	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl12);
	}

	/**
	 * Shows both lines. Setting textView02 visible undoes a hide left by an earlier one-line call
	 * on the same row.
	 */
	public static void setData(final View item, final String text01, final String text02)
	{
		final ImageView imageView;
		final CustomTextView textView01;
		final CustomTextView textView02;

		if(item != null)
		{
			imageView = (ImageView) item.findViewById(R.id.imageView);
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);

			imageView.setImageResource(R.drawable.icn_t_iconlib_j03_b1_xl);
			textView01.setText(text01);
			textView02.setText(text02);
			textView02.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Single-line form: textView02 is hidden, but its old text is left in place.
	 */
	public static void setData(final View item, final String text)
	{
		final ImageView imageView;
		final CustomTextView textView01;
		final CustomTextView textView02;

		if(item != null)
		{
			imageView = (ImageView) item.findViewById(R.id.imageView);
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);

			textView02.setVisibility(View.GONE);

			imageView.setImageResource(R.drawable.icn_t_iconlib_j03_b1_xl);
			textView01.setText(text);
		}
	}

	/**
	 * Only contact is checked for null, so item must be non-null whenever a contact is given. Just
	 * the contact's name is shown.
	 */
	public static void setData(final View item, final Contact contact)
	{
		final ImageView imageView;
		final CustomTextView textView01;
		final CustomTextView textView02;

		if(contact != null)
		{
			imageView = (ImageView) item.findViewById(R.id.imageView);
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);

			textView02.setVisibility(View.GONE);

			imageView.setImageResource(R.drawable.icn_t_iconlib_j03_b1_xl);
			textView01.setText(contact.getName());
		}
	}

	/**
	 * Resource id 0 clears the icon, so app rows show only the description and the status.
	 */
	public static void setData(final View item, final Device.App app)
	{
		final ImageView imageView;
		final CustomTextView textView01;
		final CustomTextView textView02;
		final String appName;
		final String appStatus;

		if(item != null && app != null)
		{
			imageView = (ImageView) item.findViewById(R.id.imageView);
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);

			appName = app.getDescription();
			appStatus = app.getStatusDescription();

			imageView.setImageResource(0);
			textView01.setText(appName);
			textView02.setText(appStatus);
			textView02.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the icon chosen by setData; a null item is ignored.
	 */
	public static void setImageResource(final View item, final int imgRef)
	{
		final ImageView imageView;

		if(item != null)
		{
			imageView = (ImageView) item.findViewById(R.id.imageView);
			imageView.setImageResource(imgRef);
		}
	}

	/**
	 * view must be non-null. The match uses string equality with TAG.
	 */
	public static boolean canManageView(final View view)
	{
		return TAG.equals(view.getTag());
	}
}
