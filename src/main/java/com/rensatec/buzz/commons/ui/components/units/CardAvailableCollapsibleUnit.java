/*
 * A card picker built on the product collapsible unit: the base's spinner gets its cards from a
 * CardAvailableCollectionSpinnerAdapter, and each card is labelled with CardUtils.getFriendlyName.
 * Picking a card does nothing here, because onSelectItem is empty. Card details reach the unit
 * only when a caller passes them to onDataCardSelected. That method caches three strings for the
 * getters and rebuilds the detail panel with three title/value rows: last billing date, payment
 * date and months past due. The dates are shown exactly as received.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.adapters.CardAvailableCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Left abstract, so a subclass must supply any base-class hook this class does not implement.
 */
public abstract class CardAvailableCollapsibleUnit extends BaseProductCollapsibleUnit<Card> {

    /**
     * onDataCardSelected uses this layout in both branches, so it must be bound before that method
     * is first called.
     */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    /**
     * Defaults: not optional, with the preprocess auto-select flag on.
     */
    public CardAvailableCollapsibleUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false, true);
    }

    /**
     * The three-argument form keeps the unit non-optional and passes the caller's auto-select flag
     * through.
     */
    public CardAvailableCollapsibleUnit(int titleId, BaseFragment fragment, boolean autoSelectFirstueOnPreprocess) {
        this(titleId, fragment, false, autoSelectFirstueOnPreprocess);
    }

    public CardAvailableCollapsibleUnit(int titleId, BaseFragment fragment, boolean optional, boolean autoSelectFirstueOnPreprocess) {
        super(titleId, fragment, optional, autoSelectFirstueOnPreprocess);
    }

    /**
     * These hold the values from the last non-null details, and a later null call does not reset
     * them.
     */
    private String invoceDate;
    private String cancelattionDate;
    private String monDebt;

    @Override
    protected CollectionSpinnerAdapter<Card> createCollectionSpinnerAdapter(Context context) {
        return new CardAvailableCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(Card data) {
        return CardUtils.getFriendlyName(data);
    }

    @Override
    protected void onSelectItem(Object selectedValue, String selectedTitle) {}

    public void onDataCardSelected(Card.CardDetails cardDetails) {
        if (cardDetails != null) {
            this.invoceDate = cardDetails.getInvoceDate();
            this.cancelattionDate = cardDetails.getCancelattionDate();
            this.monDebt = cardDetails.getMonDebt();
            // The panel is emptied first so each call replaces the rows. Two calls in a row leave
            // three rows, not six.
            otherInformationLinearLayout.removeAllViews();
            View limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            // The raw invoice-date string is displayed without parsing or reformatting.
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.date_last_billing), cardDetails.getInvoceDate());
            otherInformationLinearLayout.addView(limitItem);
            limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.date_payed), cardDetails.getCancelattionDate());
            otherInformationLinearLayout.addView(limitItem);
            limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.month_past_due), cardDetails.getMonDebt());
            otherInformationLinearLayout.addView(limitItem);
        } else {
            // Only the rows are cleared, so the getters keep returning the previously cached
            // values.
            otherInformationLinearLayout.removeAllViews();
        }
    }

    public String getInvoceDate() {
        return invoceDate;
    }

    public String getCancelattionDate() {
        return cancelattionDate;
    }

    public String getMonDebt() {
        return monDebt;
    }

}
