/*
 * Shows a chooser of operations for one card, identified by a card id passed as an intent extra.
 * onCreate reads that id first, then inflates the layout and injects views, then builds the
 * buttons in initializesUI. initializesUI finds the card in the session card list and adds one
 * button for each operation its capabilities allow. A button click passes the stored cardId to the
 * matching CardUtils call. The only action-bar item closes the screen, and both opening and
 * closing use a bottom-to-top transition.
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
 * Activity used to list the card operations for
 * debit cards
 *
 */
public class DebitCardOperationsActivity extends BaseCustomActionBarActivity
        implements View.OnClickListener{

    /**
     * Card identifier read from the launching intent by parseIntentParams; it stays null when the
     * extra is absent and is reused by every button click.
     */
    private String cardId;

    /**
     * Filled by IdInjector.injectView in onCreate, so it is only usable after setContentView and
     * the injection have run.
     */
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    /**
     * Name of the extra parameter to pass the current
     * card identifier
     */
    public static final String PARAM_SRC_DEBIT_CARD_ID =  "com.rensatec.buzz.modules.cards.DebitCardOperationsActivity.PARAM_SRC_DEBIT_CARD_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sets the entry transition before the activity is built; finish() sets the matching exit
        // transition.
        Tools.overridePendingTransactionCreateBottomToTop(this);
        super.onCreate(savedInstanceState);
        // Parsed before initializesUI runs because building the buttons needs cardId to look up
        // the card.
        parseIntentParams();
        // Runs after super.onCreate so the base activity has already had the chance to create
        // actionBarCustomView.
        actionBarCustomView.setTitle(getString(R.string.choose_operation));
        setContentView(R.layout.activity_debit_cards_operations);
        // Must follow setContentView, because injection looks up annotated fields such as
        // buttonGroupComponent in the inflated layout.
        IdInjector.injectView(this, getLogger());
        initializesUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live-data tracing is resumed here and paused in onPause, so collection only runs while
        // the screen is in the foreground.
        ToolsTracing.collectLiveData();
    }
    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }
    
    
    /**
     * Each level (intent, extras) is null-checked, so a missing extra just leaves cardId null
     * instead of throwing.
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
     * Builds the button list from the card's capabilities; each button gets this activity as its
     * click listener, so clicks arrive in onClick.
     */
    private void initializesUI(){
        Card.CardTransactionsCapabilities capabilities = null;
       
        List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
        Session session = getSession();
        CardList cardList = null;
        if (session != null){
            cardList = session.getCardList();
        }
        // With no session, a null list or an empty list, setData is never called and the button
        // group keeps whatever the layout defines.
        if (cardList != null && cardList.getCount() > 0){
            Card card = cardList.getCardFromCardIdentifier(cardId);
            if (card != null){
                capabilities = card.getTransferCapabilities();
            }
            if (capabilities != null){
                // Buttons are added in a fixed order: PIN change, block, limits. For example, a
                // card that allows PIN change and limits but not blocking gets two buttons, PIN
                // first and limits second.
                ButtonGroupsComponent.ButtonDefinition button01;
                //process buttons
                if (capabilities.allowsOnlinePinChange()){
                    button01 = new ButtonGroupsComponent.ButtonDefinition(R.id.cardPinUpdateButton, this, getString(R.string.change_password), R.drawable.icn_t_iconlib_f18_b1);
                    buttons.add(button01);
                }
                if (capabilities.getCanBeBlocked()){
                    button01 = new ButtonGroupsComponent.ButtonDefinition(R.id.blockCardButton, this, getString(R.string.block_card), R.drawable.icn_t_iconlib_g15_b1);
                    buttons.add(button01);
                }
                if (capabilities.getCanManageLimits()){
                    button01 = new ButtonGroupsComponent.ButtonDefinition(R.id.limitCardButton, this, getString(R.string.manage_limits), R.drawable.icn_t_iconlib_n14_b1);
                    buttons.add(button01);
                }
                // Only reached when capabilities were found; an unknown cardId leaves capabilities
                // null, so no buttons are set.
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
        // The menu id given here is the same constant that onActionBarItemClicked checks.
        final OptionMenu optionMenu = new OptionMenu();
        // exit / back item
        optionMenu.newMenuItem(781659).icon(R.drawable.icon_icn_t_iconlib_g14);
        return optionMenu;
    }

    @Override
    public void onActionBarItemClicked(final OptionMenuItem item) {
        // Matches the id of the single right-hand item built in onCreateActionBarRightItems; any
        // other id is ignored.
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
        // Dispatches on the view id assigned in initializesUI. Only blocking sends an
        // init-operation trace and a user-interaction trace, PIN change sends only the interaction
        // trace, and limits sends none.
        int id = button.getId();
        if (id == R.id.blockCardButton){
            ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+bloqueo", false);
            // The "debit" argument tells the shared block flow that this card came from the debit
            // screen; the electronic screen passes "other".
            CardUtils.invokeBlockCard(this, getSession(), cardId, "debit");
            traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
        }
        else if (id == R.id.cardPinUpdateButton){            
            CardUtils.invokePinUpdate(this, getSession(), cardId);
            traceUserInteraction("appStandaloneCardDashboardInitCardPinChange");
        }
        else if (id == R.id.limitCardButton){
            CardUtils.invokeChangeCardLimits(this, getSession(), cardId);
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit animation mirrors the bottom-to-top entry set in
        // onCreate.
        Tools.overridePendingTransactionsFinishBottomToTop(this);
    }

}
