/*
 * Screen offering the operations available for one card, chosen by the card identifier passed in
 * the launching intent. It looks the card up in the session's card list and adds an activation
 * button only when the card's capabilities allow it. Clicks on that button start card activation
 * through CardUtils and record a trace event, and the screen reports its navigation path while
 * visible. It slides in from the bottom and, through the overridden finish, slides out the same
 * way, with a single close item on the right of the action bar.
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

public class PendingCardOperationsActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

    private static final int MENU_ID_CLOSE = 0x000BED6F;


    /**
     * Intent extra key holding the card identifier; if it is absent, cardId stays null and no card
     * is found.
     */
    public static final String PARAM_SRC_CARD_ID = "com.rensatec.buzz.modules.cards.PendingCardOperationsActivity.PARAM_SRC_CARD_ID";

    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    // Private model objects
    private String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate so the opening animation replaces the default one.
        Tools.overridePendingTransactionCreateBottomToTop(this);

        super.onCreate(savedInstanceState);

        // cardId must be read before initializesUI looks the card up, and the view must be set and
        // injected before buttonGroupComponent is used.
        parseIntentParams();
        actionBarCustomView.setTitle(getString(R.string.choose_operation));
        setContentView(R.layout.activity_pending_card_transfers);
        IdInjector.injectView(this, getLogger());
        initializesUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live data collection resumes here and is paused in onPause, so it only runs while this
        // screen is in the foreground.
        ToolsTracing.collectLiveData();
        Session session = getSession();
        // The path segments identify this screen in the tracing data sent with the session.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("tarjetas");
        path.add("operaciones");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    private void parseIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                cardId = b.getString(PARAM_SRC_CARD_ID);
            }
        }
    }

    private void initializesUI() {
        List<ButtonGroupsComponent.ButtonDefinition> definitionList = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
        Session session = getSession();
        CardList cardList = null;
        if (session != null) {
            cardList = session.getCardList();
        }
        // With no session or no cards the button group is never populated; with a found card whose
        // capabilities exist, setData runs even if the list ends up empty.
        if (cardList != null && cardList.getCount() > 0) {
            Card card = cardList.getCardFromCardIdentifier(cardId);
            Card.CardTransactionsCapabilities capabilities = null;
            if (card != null) {
                capabilities = card.getTransferCapabilities();
            }
            if (capabilities != null) {
                if (capabilities.getCanBeActivated()) {
                    ButtonGroupsComponent.ButtonDefinition button01 = 
                        new ButtonGroupsComponent.ButtonDefinition(R.id.activateCardButton, 
                                this,
                                getString(R.string.activate_card),
                                R.drawable.icn_t_iconlib_b10_b1);
                    definitionList.add(button01);
                }
                
                ButtonGroupsComponent.setData(buttonGroupComponent, definitionList);                
            }
        }
    }
    
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    //::: Section - ActionBar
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
        OptionMenu menu = new OptionMenu();

        // The single right-side item; its id is matched in onActionBarItemClicked to close the
        // screen.
        menu.newMenuItem(MENU_ID_CLOSE)
            .icon(R.drawable.icon_icn_t_iconlib_g14);

        return menu;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
        if(optionMenuItem.getId() == MENU_ID_CLOSE) {
            finish();
        }
    }

    @Override
    public void onLoginCanceled() {
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem optionMenuItem) {
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        return null;
    }
    //::: End - Section - ActionBar    

    //::: Section - OnClickListener
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activateCardButton) {            
            // Activation is requested with the fixed card type "credit" and the card id read from
            // the intent, then the interaction is traced under a fixed event name.
            CardUtils.invokeActivateCard(this, getSession(), cardId, "credit");
            traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
        }
    }
    //::: End Section - OnClickListener

    @Override
    public void finish() {
        // The closing slide is applied after super.finish, so every way of closing this screen,
        // including the close item, uses the bottom-to-top exit.
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop(this);
    }
}
