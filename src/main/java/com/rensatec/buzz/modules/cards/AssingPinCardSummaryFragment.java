/*
 * Shows the outcome of the PIN assignment. When the view is created and both the session and the
 * process are available, it sends a step-7 tracing event and passes the process's operation result
 * to processResultMessage. It then fills the info item with a text that names the source card,
 * which it finds in the session card list by the process's source card id. Every
 * requiresUpdate...OnClose override returns false, so closing this summary asks the base class for
 * none of those refreshes. onResume reports the screen path, ending in "confirm".
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Mdl24Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.AssignPinCardProcess;

import java.util.ArrayList;

public class AssingPinCardSummaryFragment extends BaseSummaryFragment<AssignPinCardProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.cards.AssingPinCardSummaryFragment";

    private View info;

    /**
     * Goes through the base class's generic factory, which ties the new fragment to the process
     * with this id.
     */
    public static AssingPinCardSummaryFragment newInstance(String processId) {
        return newInstance(AssingPinCardSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing is traced or filled unless both the session and the process are present.
        Session session = getSession();

        if (session != null) {
            AssignPinCardProcess process = getProcess();
            if (process != null) {
                ToolsTracing.sendOperationStepAction(7,
                        "operacion realizada",
                        "operaciones;operaciones:tarjetas+asignar clave");
                String srcCardId = process.getSrcCardId();

                CardList cardList = session.getCardList();
                // The lookup by product identifier returns a more general type, so the result is
                // cast to Card.
                Card card = (Card) cardList.getProductFromProductIdentifier(srcCardId);

                Result operationResult = process.getOperationResult();
                processResultMessage(operationResult);

                // The item is looked up in the fragment's root view and kept in the info field.
                info = getView().findViewById(R.id.mdl24Item);
                Mdl24Item.setData(info, getString(R.string.info_assing_pin_card_summary,
                        CardUtils.getFriendlyName(card)));

            }
        }
    }



    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_update_card_pin_summary;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.assign_pin);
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
     * Together with the four overrides below, this tells the base summary that closing this screen
     * needs no data refresh.
     */
    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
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

    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        // Same path as the form screen, plus a final "confirm" segment that marks the result
        // screen.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("tarjetas");
        path.add("operaciones");
        path.add("asignar clave");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
    }

}
