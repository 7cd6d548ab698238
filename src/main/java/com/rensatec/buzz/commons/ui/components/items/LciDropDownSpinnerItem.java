/*
 * Fills a card row from spinner_item_title_amount with the card's friendly name and a formatted
 * balance. Each of the three setters finds the title and amount views by id and picks the balance
 * by card type through LciUtils. A card that is neither credit nor prepaid leaves the amount view
 * unchanged, so it keeps whatever text it already had.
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
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;

public class LciDropDownSpinnerItem extends BaseItem {

    public static final String TAG = "CardDropDownSpinnerItem";

    //region Constructor
    protected LciDropDownSpinnerItem() {
    }

    /**
     * This method and LciSpinnerItem.inflateView both pass the same TAG.
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
    }
    //endregion

    //region Initialization Methods
    /**
     * Method to setup View with value received from parameters.
     *
     * @param anItem               The view to setup with values
     * @param card Card data with information to show
     */
    public static void setData(final View anItem, final Lci card) {
        CustomTextView titleTextView = (CustomTextView) anItem.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) anItem.findViewById(R.id.amountTextView);

        // Credit cards show the disposed balance and prepaid cards the available one, both
        // formatted with the card's currency by Tools.formatAmount.
        if(LciUtils.isCredit(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getDisposedBalance(), card.getCurrency()));
        } else if(LciUtils.isPrepaid(card)){
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        }
        titleTextView.setText(LciUtils.getFriendlyName(card));
    }

    /**
     * Shows the available balance for both credit and prepaid cards.
     */
    public static void setDataBlockCard(final View anItem, final Lci card) {
        CustomTextView titleTextView = (CustomTextView) anItem.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) anItem.findViewById(R.id.amountTextView);

        if(LciUtils.isCredit(card) ){
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        }else if( LciUtils.isPrepaid(card)){
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        }
        titleTextView.setText(LciUtils.getFriendlyName(card));
    }

    /**
     * Reverses the default choice: credit cards show the available balance and prepaid cards the
     * disposed one.
     */
    public static void setData(final View anItem, final Lci card, boolean b) {
        CustomTextView titleTextView = (CustomTextView) anItem.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) anItem.findViewById(R.id.amountTextView);

        if(LciUtils.isCredit(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        } else if(LciUtils.isPrepaid(card)){
            amountTextView.setDecimal(Tools.formatAmount(card.getDisposedBalance(), card.getCurrency()));
        }
        titleTextView.setText(LciUtils.getFriendlyName(card));
    }
    //endregion

    public static boolean canManageView(View anItem) {
        // Matches by equality with TAG, so a null tag or any other tag gives false.
        return TAG.equals(anItem.getTag());
    }
}
