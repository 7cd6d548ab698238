/*
 * Result screen shown after a card activation. When the view is created, it finds the activated
 * card in the session's card list by the process's source card id and shows the operation's result
 * message. It then fills an info item with the card's friendly name and offers a single assign PIN
 * button. Pressing that button stores a pending navigation in the session and then closes the
 * operation. Of the refresh flags checked on close, only the general data refresh is requested.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.ActivateCardProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class ActivateCardSummaryFragment extends BaseSummaryFragment<ActivateCardProcess>
        implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.cards.BlockCardSummaryFragment";

    @ViewById(R.id.assignPasswordCardOperationsButtonGroupComponent)
    private ViewGroup assignPasswordCardOperationsButtonGroupComponent;

    private View info;


    /**
     * Creates the fragment through the base class factory, keyed by process id, so this screen
     * reads the same process the form filled.
     */
    public static ActivateCardSummaryFragment newInstance(String processId) {
        return newInstance(ActivateCardSummaryFragment.class, processId);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing is filled when either the session or the process is missing, and the view is
        // left as laid out.
        Session session = getSession();

        if (session != null) {
            ActivateCardProcess process = getProcess();
            if (process != null) {
                String cardId = process.getSrcCardId();

                // The card is looked up by the source card id, and the product found is cast to
                // Card so its friendly name can be shown.
                CardList cardList = session.getCardList();
                Card card = (Card) cardList.getProductFromProductIdentifier(cardId);

                Result operationResult = process.getOperationResult();
                processResultMessage(operationResult);


                info = view.findViewById(R.id.mdl24Item);
                Mdl14Item.setData(info,getString(R.string.info_activate_card_summary, CardUtils.getFriendlyName(card)), R.drawable.icn_t_iconlib_m03_k3_xl);

                // Holds one button whose id, assignPasswordCard, is the one onClick checks for.
                List<ButtonGroupsComponent.ButtonDefinition> list = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();

                ButtonGroupsComponent.ButtonDefinition buttonDefinition =
                        new ButtonGroupsComponent.ButtonDefinition(R.id.assignPasswordCard,
                                this, getString(R.string.assign_pin), R.drawable.icn_t_iconlib_f18_b1);
                list.add(buttonDefinition);
                ButtonGroupsComponent.setData(assignPasswordCardOperationsButtonGroupComponent, list);
            }
        }


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_activate_card_summary;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.activate_card);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * Returns true so data is refreshed when the screen closes; checkbook, frequent services,
     * frequent transfers and frequent cards refreshes all return false.
     */
    @Override
    public boolean requiresUpdateDataOnClose() {
        return true;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose() {
        return false;
    }


    @Override
    public boolean requiresUpdateFrequentTransfersOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentCardsOnClose() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        // Builds a navigation URI named assingpin whose path is the card id followed by "/credit".
        // For example, card id 42 gives "42/credit". The URI is stored as pending in the session
        // before closeOperation runs.
        if (view.getId() == R.id.assignPasswordCard) {
            ActivateCardProcess process = getProcess();
            Session session = getSession();
            if (process != null && session != null) {
                String product = process.getSrcCardId();

                session.setPendingNavigation(Session.createNavigationUri
                        ("assingpin", product + "/credit"));
                closeOperation();
            }
        }
    }
}
