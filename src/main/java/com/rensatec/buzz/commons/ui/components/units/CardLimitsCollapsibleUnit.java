/*
 * Lets the user choose a card limit from a spinner of ProvincialCardLimits. The list is given to
 * the onFormViewCreated overload and can be replaced later with setupCardLimits. When the spinner
 * helper reports a selection, updateCardLimits stores the limit's operation code and description.
 * It then sets the unit value to the limit, with its description as the shown text. setProduct
 * selects a limit through the helper, and showCardLimitsError marks the spinner and opens the
 * unit.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.cards.adapters.CardLimitsCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class CardLimitsCollapsibleUnit extends BaseCollapsibleUnit {

    public CardLimitsCollapsibleUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false);
    }

    public CardLimitsCollapsibleUnit(int titleId, BaseFragment fragment, boolean optional) {
        super(titleId, fragment, optional);
    }

    @Restore
    @ViewById(R.id.cardLimitsSpinner)
    private CustomSpinner cardLimitsSpinner;

    /**
     * An overload that also takes the limits list. It calls the two-argument base version first,
     * then sets up the spinner.
     */
    public void onFormViewCreated(String formTag, String title, List<ProvincialCardLimits> cardLimits) {
        super.onFormViewCreated(formTag, title);

        Context context = getContext();
        // With no context the spinner helper is not set up, so no limits are shown or selected.
        if (context == null)
            return;

        cardLimitsSpinnerHelper.setup(cardLimitsSpinner, new CardLimitsCollectionSpinnerAdapter(context), cardLimits);
    }

    /**
     * Swaps the spinner's options through the helper and leaves the stored code and description as
     * they are.
     */
    public void setupCardLimits(List<ProvincialCardLimits> cardLimits) {
        cardLimitsSpinnerHelper.setupValues(cardLimits);
    }

    private ProvincialCardLimits selectedCardlimit;
    private String cardLimitCode;
    private String cardLimitDescription;

    /**
     * Both getters return the values from the last non-null selection, or null if there was none.
     */
    public String getCardLimtCode() {
        return cardLimitCode;
    }

    public String getcardLimitDescription() {
        return cardLimitDescription;
    }

    private void updateCardLimits(ProvincialCardLimits cardLimits) {
        // A null selection is ignored, so the previous code, description and unit value stay in
        // place.
        if (cardLimits != null) {
            cardLimitCode = cardLimits.getOperationCode();
            cardLimitDescription = cardLimits.getDescription();
            // The unit value is the whole limit object, and its description is the shown text.
            setCurrentValue(cardLimits, cardLimits.getDescription());
        }
    }

    public void setProduct(ProvincialCardLimits cardLimits) {
        cardLimitsSpinnerHelper.selectValue(cardLimits);
    }

    private void updateLimits(ProvincialCardLimits data) {
        selectedCardlimit = data;
        setCurrentValue(data, getFormattedProductName(data));
    }

    private String getFormattedProductName(ProvincialCardLimits data) {
        return data == null? null: data.getDescription();
    }

    private CustomSpinnerHelper<ProvincialCardLimits> cardLimitsSpinnerHelper = new CustomSpinnerHelper<ProvincialCardLimits>() {
        @Override
        protected void onSetup() { }

        @Override
        protected void onValueSelected(ProvincialCardLimits value) {
            updateCardLimits(value);
        }
    };

    private void setSelectedProductFromSpinner() {
        ProvincialCardLimits cardLimits = cardLimitsSpinnerHelper.getSelectedValue();
        updateCardLimits(cardLimits);
    }

    /**
     * Marks the spinner with an error and opens the unit, rather than calling the unit-level
     * showError.
     */
    public void showCardLimitsError() {
        cardLimitsSpinnerHelper.showError();
        open();
    }

    @Override
    protected void clearErrors() {
        // Clears both the spinner's error and the unit's own error.
        cardLimitsSpinnerHelper.clearError();
        clearError();
    }
}
