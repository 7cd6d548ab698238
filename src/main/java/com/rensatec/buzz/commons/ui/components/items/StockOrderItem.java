/*
 * Fills a stock order row: a title from the order type, the number of securities followed by a
 * singular or plural word, and the status description with an icon picked from the status code. It
 * also shows the creation date, formatted by Tools relative to today or yesterday. Every field
 * starts empty with icon 0, so a null order clears the row.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.StockOrder;
import com.rensatec.buzz.model.utils.StockUtils;

import java.util.Locale;

/**
 * StockOrderItem
 */
public class StockOrderItem extends BaseItem {

    public static final String TAG = "StockOrderItem";

    private StockOrderItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_stock_order);
    }

    public static void setData(View view, StockOrder stockOrder) {
        // A null view is ignored; a null order leaves every field at its empty default.
        if (view == null) {
            return;
        }

        CustomTextView stockOrderTitleTextView = (CustomTextView) view.findViewById(R.id
                .stockOrderTitleTextView);
        DecimalTextView stockOrderSecuritiesNumberTextView = (DecimalTextView)
                view.findViewById(R.id.stockOrderSecuritiesNumberTextView);
        CustomTextView stockOrderSecuritiesTextView = (CustomTextView) view.findViewById(R.id
                .stockOrderSecuritiesTextView);
        CustomTextView stockOrderStateTextView = (CustomTextView) view.findViewById(R.id
                .stockOrderStateTextView);
        CustomTextView stockOrderDateTextView = (CustomTextView) view.findViewById(R.id
                .stockOrderDateTextView);

        String stockOrderTitle = "";
        String stockOrderSecuritiesNumber = "";
        String stockOrderSecurities = "";
        String stockOrderState = "";
        int stockOrderStateIcon = 0;
        String stockOrderDate = "";

        if (stockOrder != null) {
            Context context = view.getContext();
            stockOrderTitle = StockUtils.getFormattedTypeName(context, stockOrder);
            // Securities may be null, in which case both the number and the word stay empty.
            Integer securities = stockOrder.getSecurities();
            if (securities != null) {
                stockOrderSecuritiesNumber = Tools.formatInteger(securities);
                // TODO Review this in plurals
                if (securities == 1) {
                    // The Integer is unboxed for the comparison: 1 gives stock_security, while 0
                    // or 5 give stock_securities. Either word is lowercased with the default
                    // locale.
                    stockOrderSecurities = context.getString(R.string.stock_security)
                            .toLowerCase(Locale.getDefault());
                } else {
                    stockOrderSecurities = context.getString(R.string.stock_securities)
                            .toLowerCase(Locale.getDefault());
                }
            }
            stockOrderState = stockOrder.getStatusDescription();
            // getStatusCode must not be null, since switching on a null enum throws
            // NullPointerException.
            switch (stockOrder.getStatusCode()) {
                case EXECUTED:
                    stockOrderStateIcon = R.drawable.ballg;
                    break;
                // Pending and partially executed orders fall through to share one icon.
                case PENDING_EXECUTION:
                case PARTIALLY_EXECUTED:
                    stockOrderStateIcon = R.drawable.bally;
                    break;

                // Any other status, including ones added later to the enum, gets this icon.
                default:
                    stockOrderStateIcon = R.drawable.ballst;
                    break;
            }
            stockOrderDate = Tools.formatDateTimeTodayYesterday(context, stockOrder
                    .getCreationDate());
        }

        // Title
        stockOrderTitleTextView.setText(stockOrderTitle);
        // Securities number
        stockOrderSecuritiesNumberTextView.setText(stockOrderSecuritiesNumber);
        // Securities
        stockOrderSecuritiesTextView.setText(stockOrderSecurities);
        // State
        stockOrderStateTextView.setText(stockOrderState);
        // Icon at the left of the state text; 0 (null order) removes it.
        stockOrderStateTextView.setCompoundDrawablesWithIntrinsicBounds(stockOrderStateIcon, 0, 0,
                0);
        // Date
        stockOrderDateTextView.setText(stockOrderDate);
    }

    /**
     * Matches views whose tag is exactly TAG.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}
