/*
 * Summary screen shown once a card PIN change process has run. On each resume it sends a tracing
 * event built from a fixed, ordered list of screen names. When the view is created it reads the
 * process's card id, finds that card in the session's card list, hands the process's operation
 * result to the base class's result display, and fills an info item with a message naming the
 * card. The remaining overrides give the layout and the title, and answer false to every on-close
 * update check.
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
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess;

import java.util.ArrayList;

public class UpdateCardPinTDCSummaryFragment
        extends BaseSummaryFragment<UpdateCardPinTDCProcess>
        implements View.OnClickListener {

    /**
     * Fixed tag returned by getFragmentTag, built from the full class name.
     */
    public static final String TAG = "com.rensatec.buzz.modules.cards.UpdateCardPinTDCSummaryFragment";

    /**
     * Info item view, looked up and filled in onViewCreated; it stays null before that, or when no
     * session or process is available.
     */
    private View info;

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Factory Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public static UpdateCardPinTDCSummaryFragment newInstance(final String processId){
        // Delegates to the base class's generic factory, passing this class together with the
        // process id.
        return newInstance(UpdateCardPinTDCSummaryFragment.class, processId);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Life Cycle Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // The names are added in order from the app's start screen down to this confirmation step,
        // so the list order is the path sent to tracing together with the session.
        Session session = getSession();
        ArrayList<String> operationHierarchy = new ArrayList<>();
        operationHierarchy.add("inicio");
        operationHierarchy.add("login");
        operationHierarchy.add("area personal");
        operationHierarchy.add("seguridad");
        operationHierarchy.add("tarjetas a caducar");
        operationHierarchy.add("cambiar clave");
        operationHierarchy.add("confirm");
        ToolsTracing.sendDate(operationHierarchy, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing is looked up or filled unless both the session and the process exist; otherwise
        // the layout keeps its inflated defaults.
        Session session = getSession();
        if (session != null){
            UpdateCardPinTDCProcess process = getProcess();
            if(process != null ){
                // The completed-operation step event is sent before the card lookup and the result
                // display, so it goes out first whatever those later steps do.
                ToolsTracing.sendOperationStepAction(7,
                        "operacion realizada", "operaciones;operaciones:tarjetas+cambiar clave");

                String srcCardId = process.getCardId();
                CardList cardList = session.getCardList();
                // The card is found by the identifier stored in the process and cast to Card, so
                // the product list entry for that id has to be a card.
                Card card = (Card) cardList.getProductFromProductIdentifier(srcCardId);

                processResultMessage(process.getOperationResult());
                // The info item is looked up in the fragment's root view, and its text is the
                // summary string formatted with the card's friendly name.
                info = getView().findViewById(R.id.mdl24Item);
                Mdl24Item.setData(info, getString(R.string.info_update_pin_card_summary,CardUtils.getFriendlyName(card)));

            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract Methods Implementation
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int onCreateViewId() {
        // Layout the base class inflates for this screen.
        return R.layout.fragment_update_card_pin_summary;
    }

    @Override
    public String getTitle(final Resources resources) {
        // Title text for the screen; getSubtitle returns null, so no subtitle is supplied.
        return resources.getString(R.string.change_password);
    }

    @Override
    public String getSubtitle(final Resources resources) {
        return null;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * This check and the next three on-close update checks all answer false for this screen.
     */
    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose(){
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
        return UpdateCardPinTDCSummaryFragment.TAG;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Event Listeners Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {

    }
}
