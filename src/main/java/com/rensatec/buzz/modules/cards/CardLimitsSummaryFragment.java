/*
 * Final summary screen of the card-limit change: it reads the CardLimitsProcess and appends rows
 * to the inherited otherInformationLinearLayout for the card, the chosen limit and its status.
 * Daily and monthly amounts are added when the limit is active. Rows appear in the order of the
 * addView calls.
 */
package com.rensatec.buzz.modules.cards;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;

public class CardLimitsSummaryFragment extends BaseSimpleSummaryFragment {

    /**
     * Builds the fragment through the base factory so it is bound to the given process id.
     */
    public static CardLimitsSummaryFragment newInstance(String processId) {
        return newInstance(CardLimitsSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup runs first, before any rows are added to otherInformationLinearLayout.
        super.onViewCreated(view, savedInstanceState);
        // Tracing records step 7, the completed operation.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada",
                "operaciones;" + "operaciones:tarjetas+limites");
        // Render process information
        CardLimitsProcess process = (CardLimitsProcess) getProcess();

        // Source card
        Card card = null;
        CardList cardList = getSession().getCardList();
        // The card row is shown only when the session has a card list and the process names a
        // source card found in it.
        if (cardList != null && process.getSourceCardId() != null) {
            card = cardList.getCardFromCardIdentifier(process.getSourceCardId());
        }
        if (card != null) {
            View v = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(v,getString(R.string.card), CardUtils.getFriendlyName(card));
            otherInformationLinearLayout.addView(v);
        }
        // Limit
        if (process.getSelectedLimit() != null) {
            View v = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleShortValue(v, getString(R.string.limit), process.getSelectedLimit().getDescription());
            otherInformationLinearLayout.addView(v);
        }

        // Active
        View v = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The status row is always added, showing the active or inactive string according to the
        // process flag.
        LstDat01Item.setVariableTitleVariableValue(v,getString(R.string.status_description),
                process.isActive()?getString(R.string.active_limit):getString(R.string.inactive_limit));
        otherInformationLinearLayout.addView(v);

        // Amounts appear only for an active limit, both formatted with the selected limit's
        // currency.
        if (process.isActive()) {
            // Currency
            String currencyStr = process.getSelectedLimit().getCurrency();
            // Daily limit
            View vv = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(vv, getString(R.string.daily_limit), process.getDailyLimit(), currencyStr);
            otherInformationLinearLayout.addView(vv);
            // Monthly limit
            View vvv = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(vvv,getString(R.string.monthly_limit), process.getMonthlyLimit(), currencyStr);
            otherInformationLinearLayout.addView(vvv);
        }
    }
}
