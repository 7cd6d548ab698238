/*
 * A card picker with a details panel. The base spinner is filled by a CardCollectionSpinnerAdapter
 * and cards are labelled with CardUtils.getFriendlyName. Callers push card details into
 * onDataCardSelected, which caches three strings, redraws three rows and remembers the details
 * object. A later null call then redraws from those remembered details instead of clearing the
 * panel. The two date rows are parsed and reformatted through Tools, while the cached strings and
 * the months-past-due row keep the raw text.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.ViewById;

import java.util.Date;

/**
 * Abstract: subclasses provide the spinner view through getCustomSpinner.
 */
public abstract class CardCollapsibleUnit extends BaseProductCollapsibleUnit<Card> {

    public CardCollapsibleUnit(int titleId, BaseFragment fragment, boolean optional,
                               boolean autoSelectFirstueOnPreprocess) {
        super(titleId, fragment, optional, autoSelectFirstueOnPreprocess);
    }

    public CardCollapsibleUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false, true);
    }

    public CardCollapsibleUnit(int titleId, BaseFragment fragment, boolean autoSelectFirstueOnPreprocess) {
        this(titleId, fragment, false, autoSelectFirstueOnPreprocess);
    }

    /**
     * onDataCardSelected uses this layout in both branches, so it must be bound before that method
     * runs.
     */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    private String invoceDate;
    private String cancelattionDate;
    private String monDebt;
    /**
     * The last details that were fully drawn. It is set only at the end of the non-null branch.
     */
    private Card.CardDetails cardDetail = null;

    @Override
    protected CollectionSpinnerAdapter<Card> createCollectionSpinnerAdapter(Context context) {
        return new CardCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(Card data) {
        return CardUtils.getFriendlyName(data);
    }

    @Override
    protected void onSelectItem(Object selectedValue, String selectedTitle) {

    }

    /**
     * Example: a call with details D draws D's rows; a later call with null draws D's rows again.
     * The panel is only cleared when details were never given.
     */
    public void onDataCardSelected(Card.CardDetails cardDetails) {
        // Reuse the last shown details when none are given
        if (cardDetails == null && cardDetail != null){
            cardDetails = cardDetail;
        }
        if (cardDetails != null) {
            this.invoceDate = cardDetails.getInvoceDate();
            this.cancelattionDate = cardDetails.getCancelattionDate();
            this.monDebt = cardDetails.getMonDebt();
            // The panel is emptied first so that repeated calls replace the rows rather than add
            // to them.
            otherInformationLinearLayout.removeAllViews();
            View limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            // The date strings are parsed here and shown through Tools.formatDate. What the
            // getters return stays the unparsed text.
            Date invoiceDate = Tools.parseVEDate(cardDetails.getInvoceDate());
            Date cancelationDate = Tools.parseVEDate(cardDetails.getCancelattionDate());
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.date_last_billing), Tools.formatDate(invoiceDate));
            otherInformationLinearLayout.addView(limitItem);
            limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.date_payed), Tools.formatDate(cancelationDate));
            otherInformationLinearLayout.addView(limitItem);
            limitItem = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            // Months past due is displayed as received, without any parsing.
            LstDat01Item.setShortTitleVariableValue(limitItem, getContext().getString(R.string.month_past_due), cardDetails.getMonDebt());
            otherInformationLinearLayout.addView(limitItem);
            // Stored after the rows are built, which lets the null fallback above replay these
            // details.
            cardDetail = cardDetails;
        } else {
            // Reached only while no details have ever been drawn.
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

    /**
     * The setters change the cached strings only. The rows on screen stay as they are until the
     * next onDataCardSelected call.
     */
    public void setInvoceDate(String invoceDate) {
        this.invoceDate = invoceDate;
    }

    public void setCancelattionDate(String cancelattionDate) {
        this.cancelattionDate = cancelattionDate;
    }

    public void setMonDebt(String monDebt) {
        this.monDebt = monDebt;

    }

}
