/*
 * Fills the title-and-amount spinner rows for a Card: inflateView builds the row under TAG,
 * canManageView checks the row's tag before it is reused, and one of the setData variants then
 * writes the card's friendly name and, depending on card type, a formatted balance. The variants
 * differ in which balance they show and in whether they change the amount view at all, while
 * setDataCard writes only the title.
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
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;

public class CardDropDownSpinnerItem extends BaseItem {

    public static final String TAG = "CardDropDownSpinnerItem";

    protected CardDropDownSpinnerItem(){  }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
    }

    /**
     * Credit cards show the disposed balance and prepaid cards the available one. Any other card
     * type hides the amount view, so a reused row does not show an old amount.
     */
    public static void setData(final View view, Card card) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        // Reset to visible first, because a recycled row may have been hidden by an earlier card
        // of another type; without this, a credit or prepaid card shown in that row would keep an
        // invisible amount.
        amountTextView.setVisibility(View.VISIBLE);
        if (CardUtils.isCredit(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getDisposedBalance(), card.getCurrency()));
        } else if (CardUtils.isPrepaid(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        } else {
            amountTextView.setVisibility(View.INVISIBLE);
        }

        titleTextView.setText(CardUtils.getFriendlyName(card));
    }

    /**
     * Both credit and prepaid cards show the available balance here; for any other type the amount
     * view's text and visibility stay as they were.
     */
    public static void setDataBlockCard(final View view, Card card) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        if (CardUtils.isCredit(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        } else if (CardUtils.isPrepaid(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        }

        titleTextView.setText(CardUtils.getFriendlyName(card));
    }

    /**
     * Only the title is set; the amount view is not touched.
     */
    public static void setDataCard(final View view, Card card) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);

        titleTextView.setText(CardUtils.getFriendlyName(card));
    }

    /**
     * This overload swaps the balances: credit shows available and prepaid shows disposed. Any
     * other card type hides the amount view.
     */
    public static void setData(final View view, Card card, boolean available) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        // Same reset as in the two-argument setData, so a row hidden earlier becomes visible again
        // for credit and prepaid cards.
        amountTextView.setVisibility(View.VISIBLE);
        if (CardUtils.isCredit(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getAvailableBalance(), card.getCurrency()));
        } else if (CardUtils.isPrepaid(card)) {
            amountTextView.setDecimal(Tools.formatAmount(card.getDisposedBalance(), card.getCurrency()));
        } else {
            amountTextView.setVisibility(View.INVISIBLE);
        }

        titleTextView.setText(CardUtils.getFriendlyName(card));
    }

    /**
     * Matches only rows whose tag equals TAG; a view with no tag gives false, since equals returns
     * false for a null argument.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
}
