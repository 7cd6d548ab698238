/*
 * Base for collapsible units that pick an Lci product from a spinner and show three values of the
 * chosen card below it. Each subclass supplies the spinner through getCustomSpinner, while this
 * class supplies the adapter and the friendly product name. onDataCardSelected keeps the card's
 * three values for the getters and rebuilds the detail rows; a null card empties the rows but
 * keeps the earlier values.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.modules.transfers.adapters.LciAvailableCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.ViewById;

public abstract class LciAvailableCollapsibleUnit extends BaseProductCollapsibleUnit<Lci> {

    /**
     * Holds the detail rows; it is emptied on every call to onDataCardSelected before any new rows
     * go in.
     */
    protected @ViewById(R.id.otherInformationLinearLayout) LinearLayout otherInformationLinearLayout;

    private String invoceDate;
    private String cancelattionDate;
    private String monDebt;

    public LciAvailableCollapsibleUnit(int titleComponentId, BaseFragment fragment) {
        // Defaults: a required unit with auto-selection on.
        this(titleComponentId, fragment, false, true);
    }

    public LciAvailableCollapsibleUnit(int titleComponentId, BaseFragment fragment, boolean isAutoSelectValue) {
        this(titleComponentId, fragment, false, isAutoSelectValue);
    }

    public LciAvailableCollapsibleUnit(int titleComponentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue){
        super(titleComponentId, fragment, isOptional, isAutoSelectValue);

    }


    /**
     * Spinner entries come from an LciAvailableCollectionSpinnerAdapter built for the given
     * context.
     */
    @Override
    protected CollectionSpinnerAdapter<Lci> createCollectionSpinnerAdapter(Context context) {
        return new LciAvailableCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(Lci card) {
        // The product label comes from LciUtils.getFriendlyName.
        return LciUtils.getFriendlyName(card);
    }

    /**
     * Selection needs no extra work here; the detail rows change only through onDataCardSelected.
     */
    @Override
    protected void onSelectItem(Object value, String formattedValue) {
        // no implementation
    }

    /**
     * Old rows are removed first so repeated selections do not pile up; each of the three rows
     * pairs a string resource title with one card value. With a null card the layout is emptied,
     * but the getters keep returning values from the last non-null card, or null if none has come
     * yet.
     */
    public void onDataCardSelected(Lci.CardDetails card) {
        if(card!= null) {
            invoceDate=card.getInvoceDate();
            cancelattionDate = card.getCancelattionDate();
            monDebt = card.getMonDebt();
            otherInformationLinearLayout.removeAllViews();
            View lstdat01ItemView01 = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstdat01ItemView01, getContext().getString(R.string.date_last_billing), card.getInvoceDate());
            otherInformationLinearLayout.addView(lstdat01ItemView01);

            View lstdat01ItemView02 = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstdat01ItemView02, getContext().getString(R.string.date_payed), card.getCancelattionDate());
            otherInformationLinearLayout.addView(lstdat01ItemView02);

            View lstdat01ItemView03 = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstdat01ItemView03, getContext().getString(R.string.month_past_due), card.getMonDebt());
            otherInformationLinearLayout.addView(lstdat01ItemView03);

        }
        else {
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
