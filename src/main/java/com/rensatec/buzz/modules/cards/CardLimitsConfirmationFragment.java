/*
 * Fills the confirmation screen for a card-limits change with rows for the card, the selected
 * limit and the status, and for an active limit with daily and monthly amounts. When accept is
 * pressed, it sends a step-2 tracing event and navigates to the special-key step with the process
 * id. The rows are added to otherInformationLinearLayout after super.onViewCreated, always in this
 * order. The card row appears only when the card list exists and the source card id resolves to a
 * card. The limit row appears only when a limit is selected. The status row is always added.
 */
package com.rensatec.buzz.modules.cards;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;
import com.rensatec.buzz.modules.security.SpecialKeyCardLimitsFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class CardLimitsConfirmationFragment extends BaseSimpleConfirmationFragment {

    public static CardLimitsConfirmationFragment newInstance(String processId) {
        return newInstance(CardLimitsConfirmationFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The process held by the base class must be a CardLimitsProcess; otherwise this cast
        // throws ClassCastException.
        CardLimitsProcess process = (CardLimitsProcess) getProcess();

        Card card = null;
        CardList cardList = getSession().getCardList();
        if (cardList != null && process.getSourceCardId() != null) {
            card = cardList.getCardFromCardIdentifier(process.getSourceCardId());
        }

        if (card != null) {
            View item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(item, getString(R.string.card), CardUtils.getFriendlyName(card));
            otherInformationLinearLayout.addView(item);
        }

        if (process.getSelectedLimit() != null) {
            View item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleShortValue(item, getString(R.string.limit), process.getSelectedLimit().getDescription());
            otherInformationLinearLayout.addView(item);
        }

        // Added in every case; isActive chooses between the active and inactive labels.
        View item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(item, getString(R.string.status_description),
                process.isActive() ? getString(R.string.active_limit) : getString(R.string.inactive_limit));
        otherInformationLinearLayout.addView(item);

        // Both amount rows use the currency of the selected limit, so the daily and monthly values
        // are shown in the same currency.
        if (process.isActive()) {
            String currency = process.getSelectedLimit().getCurrency();
            item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(item, getString(R.string.daily_limit), process.getDailyLimit(), currency);
            otherInformationLinearLayout.addView(item);

            item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(item, getString(R.string.monthly_limit), process.getMonthlyLimit(), currency);
            otherInformationLinearLayout.addView(item);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        // Only the process id is needed here, so the base process type is enough. With no process,
        // accepting does nothing.
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            ToolsTracing.sendOperationStepAction(2,
                    "paso2:confirmacion datos limites",
                    "operaciones;operaciones:tarjetas+limites");
            navigateToFragment(SpecialKeyCardLimitsFragment.newInstance(process.getId()));
        }
    }


}
