/*
 * Shows the operation chooser for an electronic card, which is passed in by id through an intent
 * extra. It follows the same order as the debit screen: read the id, inflate and inject, then
 * build buttons from the card in the session. A block button is always shown once the card's
 * capabilities are found, and a limits button is added only if allowed. Clicks forward the stored
 * cardId to CardUtils, and the single action-bar item closes the screen with a bottom-to-top
 * transition.
 */
package com.rensatec.buzz.modules.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used by electronic cards in order to initialize
 * the basic operations
 *
 */
public class ElectronicCardOperationsActivity extends BaseCustomActionBarActivity
        implements View.OnClickListener {

    /**
     * Card identifier taken from the intent extra; it stays null if the extra is missing and is
     * handed to every CardUtils call.
     */
    private String cardId;

    /**
     * Name of the extra parameter to pass the current
     * card identifier
     */
    public static final String PARAM_SRC_DEBIT_CARD_ID =  "com.rensatec.buzz.modules.cards.ElectronicCardOperationsActivity.PARAM_SRC_DEBIT_CARD_ID";

    /**
     * Injected by IdInjector after setContentView; the layout is shared with the debit operations
     * screen.
     */
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Tools.overridePendingTransactionCreateBottomToTop(this);
        super.onCreate(savedInstanceState);
        // Must run before initializesUI, which needs cardId to find the card.
        parseIntentParams();
        actionBarCustomView.setTitle(getString(R.string.choose_operation));
        setContentView(R.layout.activity_debit_cards_operations);
        // Only works after setContentView has inflated the layout that holds buttonGroupComponent.
        IdInjector.injectView(this, getLogger());
        initializesUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracing collection is resumed here and paused in onPause, so it only covers foreground
        // time.
        ToolsTracing.collectLiveData();
    }
    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }
    
    /**
     * Null-safe on both the intent and its extras; an absent extra leaves cardId null.
     */
    private void parseIntentParams(){
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                cardId = b.getString(PARAM_SRC_DEBIT_CARD_ID);
            }
        }
    }

    /**
     * Looks up the card in the session card list and fills the button group; every button uses
     * this activity as its click listener.
     */
    private void initializesUI(){
        Card.CardTransactionsCapabilities capabilities = null;

        List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
        Session session = getSession();
        CardList cardList = null;
        if (session != null){
            cardList = session.getCardList();
        }
        // With no session or an empty card list, setData is never called and the group is left as
        // inflated.
        if (cardList != null && cardList.getCount() > 0){
            Card card = cardList.getCardFromCardIdentifier(cardId);
            if (card != null){
                capabilities = card.getTransferCapabilities();
            }
            // A card that is not found yields null capabilities, so no buttons are set at all.
            if (capabilities != null){
                // Unlike the debit screen, blocking does not depend on a capability flag. For
                // example, a card that cannot manage limits still gets one block button.
                ButtonGroupsComponent.ButtonDefinition button01;
                //process buttons
                button01 = new ButtonGroupsComponent.ButtonDefinition(R.id.blockCardButton, this, getString(R.string.block_card), R.drawable.icn_t_iconlib_g15_b1);
                buttons.add(button01);
                if (capabilities.getCanManageLimits()){
                     button01 = new ButtonGroupsComponent.ButtonDefinition(R.id.limitCardButton, this, getString(R.string.manage_limits), R.drawable.icn_t_iconlib_n14_b1);
                    buttons.add(button01);
                }
                // Sets the buttons in the order block, then limits.
                ButtonGroupsComponent.setData(buttonGroupComponent, buttons);
            }
        }
    }
    
    
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    @Override
    public boolean hasLeftOptionsItems() {
        return false;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public OptionMenu onCreateActionBarLeftItems() {
        return null;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        // The item id given here must equal the one tested in onActionBarItemClicked.
        final OptionMenu optionMenu = new OptionMenu();
        // exit / back item
        optionMenu.newMenuItem(781659).icon(R.drawable.icon_icn_t_iconlib_g14);
        return optionMenu;
    }

    @Override
    public void onActionBarItemClicked(final OptionMenuItem item) {
        // Only the exit item built in onCreateActionBarRightItems closes the screen; other ids are
        // ignored.
        if (item.getId() == 781659){
            finish();
        }
    }

    @Override
    public void onLoginCanceled() {
        //Nothing to do here
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptions, OptionMenuItem optionItem) {
        //Nothing to do here
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        return null;
    }
    
    @Override
    public void onClick(View button) {
        // Dispatches on the ids set in initializesUI; only blocking records a user-interaction
        // trace.
        int id = button.getId();
        if (id == R.id.limitCardButton){
            CardUtils.invokeChangeCardLimits(this, getSession(), cardId);
        }
        else if (id == R.id.blockCardButton){
            // Passes "other" as the card-kind argument, where the debit screen passes "debit".
            CardUtils.invokeBlockCard(this, getSession(), cardId, "other");
            traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
        }
        
    }
    
    @Override
    public void finish() {
        // Exit animation applied after super.finish, matching the entry transition in onCreate.
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop(this);
    }

}
