/*
 * Fills a four-text row, item_pnl11, either from four strings given by the caller or from a stock
 * order. Views are looked up by id on each call and nothing is cached. canManageView tells these
 * rows apart by comparing the tag with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Stock;
import com.rensatec.buzz.model.StockOrder;
import com.rensatec.buzz.model.utils.StockUtils;

public class Pnl11Item extends BaseItem
{
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl11Item";

	private Pnl11Item()
	{
	}

	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl11);
	}

	/**
	 * A null item is ignored; otherwise all four slots are overwritten, and null strings are
	 * passed through as given.
	 */
	public static void setData(final View item, final String textV01, final String textV02, final String textV03, final String textV04)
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
	 * Does nothing unless both item and stockOrder are present. The lines show, in order, the
	 * order's full type from StockUtils, the stock name, a fixed label and the order number.
	 */
	public static void setData(final View item, final StockOrder stockOrder)
	{
		final CustomTextView textView01;
		final CustomTextView textView02;
		final CustomTextView textView03;
		final CustomTextView textView04;

		final Context context;
		final Stock stock;
		final String orderTypeComplete;
		final String stockName;
		final String orderTypeText;
		final String orderTypeNumber;

		if(item != null && stockOrder != null)
		{
			textView01 = (CustomTextView) item.findViewById(R.id.textView01);
			textView02 = (CustomTextView) item.findViewById(R.id.textView02);
			textView03 = (CustomTextView) item.findViewById(R.id.textView03);
			textView04 = (CustomTextView) item.findViewById(R.id.textView04);

			context = item.getContext();

			stock = stockOrder.getStock();

			orderTypeComplete = StockUtils.getFormattedTypeComplete(context, stockOrder);
			// A missing stock shows an empty name rather than leaving the previous one in place.
			stockName = stock != null ? stock.getName() : "";
			orderTypeText = context.getString(R.string.stock_order);
			orderTypeNumber = stockOrder.getNumber();

			textView01.setText(orderTypeComplete);
			textView02.setText(stockName);
			textView03.setText(orderTypeText);
			textView04.setText(orderTypeNumber);
		}
	}

	/**
	 * view must not be null, because getTag is called on it directly.
	 */
	public static boolean canManageView(final View view)
	{
		return TAG.equals(view.getTag());
	}
}
