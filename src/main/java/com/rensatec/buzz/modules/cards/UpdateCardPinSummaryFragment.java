/*
 * Shows the result of a card PIN change. On view creation it traces the final step and passes the
 * process's operation result to processResultMessage. It then fills the mdl24 item with a message
 * naming the card, which is looked up by the process's card id in the session card list. The close
 * button calls closeOperation.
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
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class UpdateCardPinSummaryFragment extends BaseSummaryFragment<UpdateCardPinProcess> implements View.OnClickListener {

    /**
     * A fixed literal rather than the class name; getFragmentTag returns it as this screen's tag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.ChangeUserPasswordSummaryFragment";

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;
    @ViewById(R.id.mdl24Item)
    private View mdl24Item;

    public static UpdateCardPinSummaryFragment newInstance(String processId) {
        return newInstance(UpdateCardPinSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_update_card_pin_summary;
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("area personal");
        list.add("seguridad");
        list.add("tarjetas a caducar");
        list.add("cambiar clave");
        list.add("confirm");
        ToolsTracing.sendDate(list, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UpdateCardPinProcess process = getProcess();
        if (process != null) {
            // Step 7 is traced and the result message shown only when a process exists; the card
            // message below is built either way.
            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:tarjetas+cambiar clave");
            processResultMessage(process.getOperationResult());
        }
        // The card may be null here when there is no process, session, card list or matching card;
        // it is still passed to CardUtils.getFriendlyName.
        Card card = getCard();
        String currentCardFriendlyName = CardUtils.getFriendlyName(card);

        String message = getString(R.string.message_password_change, currentCardFriendlyName);
        Mdl24Item.setData(mdl24Item, message);

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * This and the other update checks below all return false, so on close the base summary is
     * told that none of those updates are needed.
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
    public String getTitle(Resources resources) {
        return getString(R.string.change_password);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Resolves the card for the process's card id from the session card list, returning null at
     * the first missing piece.
     */
    public Card getCard() {
        Card card = null;
        UpdateCardPinProcess process = getProcess();
        if (process == null) {
            return null;
        }
        String cardId = process.getCardId();
        Session session = getSession();
        if(session!=null){
            CardList cardList = session.getCardList();
            if(cardList!=null){
                card = cardList.getCardFromCardIdentifier(cardId);
            }
        }
        return card;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled.
        if (v == closeButton) {
            closeOperation();
        }
    }
}
