/*
 * Fills a sub-home header row, inflated from item_header_subhome, with a title and an optional
 * amount and subtitle. inflateView creates the row, then one of the two setData overloads finds
 * the three text views by id and writes into them. Both overloads set every visibility explicitly,
 * so a row reused from an earlier call never keeps a stale amount or subtitle.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class HeaderSubHomeItem extends TitleWithAmountItem {

    public static final String TAG = "HeaderSubHomeItem";

    //region Constructor
    private HeaderSubHomeItem() {
    }

    //endregion

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_header_subhome);
    }

    /**
     * Method to setup View with value received from parameters.
     *
     * @param anView The view to setup with <code>header</code>  values
     * @param header {@link com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem.SummaryHeader}
     *               with data to show
     */
    public static void setData(View anView, SummaryHeader header) {
        CustomTextView titleTextView = (CustomTextView) anView.findViewById(R.id.leftTextView);
        CustomTextView subtitleTextView = (CustomTextView) anView.findViewById(R.id.subtitleTextView);
        DecimalTextView amountTextView = (DecimalTextView) anView.findViewById(R.id.amountTextView);

        titleTextView.setText(header.getTitle());
        // A null amount hides the amount view instead of formatting it; a non-null amount is
        // passed with the header's currency to DecimalTextView.setDecimal.
        if (header.getAmount() == null) {
            amountTextView.setVisibility(View.GONE);
        } else {
            amountTextView.setVisibility(View.VISIBLE);
            amountTextView.setDecimal(header.getAmount(), header.getCurrency());
        }
        // The same rule holds for the subtitle: null hides it, and anything else, including an
        // empty string, shows it.
        if (header.getSubtitle() == null) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(header.getSubtitle());
        }
    }

    /**
     * Title-only variant: the subtitle and the amount are both hidden, so the row shows just the
     * text in leftTextView.
     */
    public static void setData(View anView, String title) {
        CustomTextView titleTextView = (CustomTextView) anView.findViewById(R.id.leftTextView);
        CustomTextView subtitleTextView = (CustomTextView) anView.findViewById(R.id.subtitleTextView);
        DecimalTextView amountTextView = (DecimalTextView) anView.findViewById(R.id.amountTextView);

        titleTextView.setText(title);
        subtitleTextView.setVisibility(View.GONE);
        amountTextView.setVisibility(View.GONE);
    }

    //endregion
}
