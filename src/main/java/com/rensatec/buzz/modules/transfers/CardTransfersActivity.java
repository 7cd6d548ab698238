/*
 * Shows the operations available for one card as a group of buttons and launches the chosen one.
 * onCreate reads the card identifier from the intent extras, injects the views, then builds the
 * buttons from the transfer capabilities of the matching card in the session's card list. onClick
 * maps each button id to a CardUtils or BankAccountUtils call that receives the same card
 * identifier, plus a tracing call on most branches. onResume and onPause resume and pause live
 * tracing. The action bar has one close item, and every close goes through finish so the
 * bottom-to-top exit transition plays.
 */
package com.rensatec.buzz.modules.transfers;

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
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Card.CardStatusCode;
import com.rensatec.buzz.model.Card.CardTransactionsCapabilities;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for every button it builds, so onClick must have a branch for
 * each id used in initializesUI.
 */
public class CardTransfersActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

    /**
     * Intent extra key for the card identifier; parseIntentParams reads it with getString, so
     * callers must put a String value under this key.
     */
    public static final String PARAM_SRC_CARD_ID = "com.rensatec.buzz.modules.transfers.CardTransfersActivity.PARAM_SRC_CARD_ID";

    /**
     * Container that ButtonGroupsComponent.setData fills; it is null until IdInjector runs in
     * onCreate, so initializesUI must run after injection.
     */
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    /**
     * Identifier of the card this screen works on; it stays null when the intent or its extras are
     * missing, and it is passed unchanged to every operation launched from onClick.
     */
    private String cardId;

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The enter transition is applied before super.onCreate, as the first step of creation.
        Tools.overridePendingTransactionCreateBottomToTop(this);
        super.onCreate(savedInstanceState);

        // cardId has to be read before initializesUI, which uses it to look up the card.
        this.parseIntentParams();
        this.actionBarCustomView.setTitle (getString(R.string.choose_operation));
        this.setContentView(R.layout.activity_card_transfers);
        // Injection looks the views up in the inflated layout, so it has to follow setContentView
        // and come before initializesUI uses buttonGroupComponent.
        IdInjector.injectView(this, this.getLogger());
        // Builds the button list last, once the session card list, cardId and the injected
        // container are all available.
        this.initializesUI();
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
		//Trace all actions regarding card dashboard
        ToolsTracing.collectLiveData();
        Session session = this.getSession();
        // Navigation path sent with the session, in order from the start screen down to this
        // operations screen.
        ArrayList<String> list = new ArrayList<String>();
		list.add("inicio");
		list.add("login");
        list.add("tarjetas");
        list.add("operaciones");
        ToolsTracing.sendDate(list, session);
    }
    /* (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.base.BaseActivity#onPause()
	 */
	@Override
    protected void onPause(){
		// Collection is paused before super.onPause, the reverse of the order used in onResume.
		ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    private void parseIntentParams() {
        Intent intent = this.getIntent();

        // Both the intent and its extras are null-checked; either missing leaves cardId at its
        // current value.
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                this.cardId = extras.getString(PARAM_SRC_CARD_ID);
            }
        }
    }

    /**
     * Builds the buttons in a fixed order, each added only when its capability flag is set, and
     * hands the list to setData once; if the session is null, the card list is empty, the card is
     * not found or it has no capabilities, setData is never called.
     */
    private void initializesUI() {
     // Prepare buttons
        List<ButtonDefinition> buttons = new ArrayList<ButtonDefinition>();

        Session session = this.getSession();
        CardList cardList = null;
        Card card = null;
        ButtonDefinition button;

        // Without a session cardList stays null and the count check below skips the whole build.
        if(session != null){
        	cardList = session.getCardList();
        }
        if (cardList != null && cardList.getCount() > 0) {
        	card = cardList.getCardFromCardIdentifier(cardId);

        	// capabs is only assigned when the card was found, so a non-null capabs below also
        	// means card is non-null.
        	CardTransactionsCapabilities capabs = null;
        	if(card != null){
        		capabs = card.getTransferCapabilities();
        	}

            if (capabs != null) {
            	if (capabs.getCanDoCardToAccountTransfers()) {
            		button = new ButtonDefinition(R.id.transferCashToAccountButton, this,
            				this.getString(R.string.transfer_cash_to_account), R.drawable.icn_t_iconlib_c10_b1);
            		buttons.add(button);
            	}
             
            	// The own-card payment button needs no capability flag; it is added for every card
            	// that has capabilities.
            	button = new ButtonDefinition(R.id.paymentOwnCards, this,
            			this.getString(R.string.payment_own_cards_from_card), R.drawable.icn_t_iconlib_c13_b1);
            	buttons.add(button);
            	
                if (capabs.getpinAssign()) {
                    button = new ButtonDefinition(R.id.assignPinButton, this, this.getString(R.string.assign_pin),
                            R.drawable.icn_t_iconlib_f18_b1);
                    buttons.add(button);
                }

                if (capabs.allowsOnlinePinChange()) {
                    button = new ButtonDefinition(R.id.cardPinUpdateButton, this, this.getString(R.string.change_pin),
                            R.drawable.icn_t_iconlib_f18_b1);
                    buttons.add(button);
                }
				
				if (capabs.getCanBeBlocked()) {
					
					button = new ButtonDefinition(R.id.blockCardButton, this, this.getString(R.string.block_card), R.drawable.icn_t_iconlib_g15_b1);
					buttons.add(button);
				}
                if (capabs.getCanManageLimits()) {
                	
                    button = new ButtonDefinition(R.id.limitCardButton, this, this.getString(R.string.manage_limits), R.drawable.icn_t_iconlib_n14_b1);
                    buttons.add(button);
                }

                if (capabs.getCanReceiveCardCharges()) {
                	
                	button = new ButtonDefinition(R.id.cardChargeButton, this, this.getString(R.string.to_charge_card), R.drawable.icn_t_iconlib_c13_b1);
                    buttons.add(button);
                }

                // Activation needs both the capability and an INACTIVE status, so an already
                // active card never shows this button; card is non-null here because capabs came
                // from it.
                if (capabs.getCanBeActivated() && card.getStatusCode().equals(CardStatusCode.INACTIVE)) {
                	button = new ButtonDefinition(R.id.activateCardButton, this,
                	this.getString(R.string.activate_card), R.drawable.icn_t_iconlib_b10_b1);
                	buttons.add(button);
                }
			
				if (capabs.getCanDoCardDischarges()) {
					button = new ButtonDefinition(R.id.cardDischargeButton, this,
							this.getString(R.string.discharge_card), R.drawable.icn_t_iconlib_c14_b1);
					buttons.add(button);
				}
                
                if(capabs.getCanDoCardCharges()) {
                	
                	button = new ButtonDefinition(R.id.sendMoneyToCardButton, this,
                	this.getString(R.string.to_transfer_money_to_card), R.drawable.icn_t_iconlib_c13_b1);
                	buttons.add(button);
                }

                if (capabs.getCanDoMobilePhoneRecharges()) {
                }

                // Example: a card whose capabilities allow only blocking gets two buttons,
                // own-card payment then block card, in that order.
                ButtonGroupsComponent.setData(this.buttonGroupComponent, buttons);
            }
        }

    }
    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#newBBVAActionBarCustomView(android.content.Context)
     */
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(final Context context) {
        // Uses the actionbar_main layout for this screen's custom action bar view.
        return new BBVAActionBarCustomView (context, R.layout.actionbar_main);
    }

    /**
     * 
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#getContextualOptionsMenu()
     */
    @Override
    protected OptionMenu getContextualOptionsMenu() {
        // No contextual options menu on this screen.
        return null;
    }

    /**
     * 
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#getContextualOptionsView() 
     */
    @Override
    protected View getContextualOptionsView() {
        // No contextual options view either, matching the null menu above.
        return null;
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment.ContextualOptionsListener#onContextualOptionTouched(com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment, com.rensatec.buzz.commons.ui.menu.OptionMenuItem)
     */
    @Override
    public void onContextualOptionTouched(final ContextualOptionsDialogFragment dialogFragment, 
            final OptionMenuItem optionTouched) {
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseActivity#onLoginCanceled()
     */
    @Override
    public void onLoginCanceled() {
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#hasLeftOptionsItems()
     */
    @Override
    public boolean hasLeftOptionsItems() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#hasRightOptionsItems()
     */
    @Override
    public boolean hasRightOptionsItems() {
        // True so the base class asks onCreateActionBarRightItems for the close item.
        return true;
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#onCreateActionBarLeftItems()
     */
    @Override
    public OptionMenu onCreateActionBarLeftItems() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#onCreateActionBarRightItems()
     */
    @Override
    public OptionMenu onCreateActionBarRightItems() {
        OptionMenu optionMenu = new OptionMenu();

        // The id 781659 is also what onActionBarItemClicked compares against, so both places must
        // change together; the order value is the largest possible int.
        optionMenu.newMenuItem(781659)
        	.title(this.getString(R.string.close))
        	.order(Integer.MAX_VALUE)
        	.icon(R.drawable.icon_icn_t_iconlib_g14);
        
        return optionMenu;
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity#onActionBarItemClicked(com.rensatec.buzz.commons.ui.menu.OptionMenuItem)
     */
    @Override
    public void onActionBarItemClicked(final OptionMenuItem item) {
        int itemId = item.getId();
        
        // Only the close item is handled; any other id is ignored.
        if (itemId == 781659) {
        	this.finish();
        }
    }
    
    /**
     * 
     * @see com.rensatec.buzz.commons.ui.base.BaseActivity#finish()
     */
    @Override
    public void finish() {
        // The transition call follows super.finish so it replaces the default exit animation; the
        // action bar close item also ends up here.
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
    	// Dispatches on the clicked view id; ids with no matching branch do nothing.
    	int viewId = view.getId();

    	if (viewId == R.id.transferCashToAccountButton) {
    		
    		// The operation-start trace is sent before the transfer is launched.
    		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+avance de efectivo", false);
    		CardUtils.invokeCardToAccountTransfer(this, this.getSession(), this.cardId);
			
			this.traceUserInteraction("appStandaloneCardDashboardInitCard2AccountTransfer");
    		
    	} else if (viewId == R.id.cardMobileRechargeButton) {

    		CardUtils.invokeMobileRecharge(this, this.getSession(), this.cardId);
    		this.traceUserInteraction("appStandaloneCardDashboardInitMobileTopUp");
    		
    	}  else if (viewId == R.id.cardChargeButton) {  
    		
    		CardUtils.invokeCardCharge(this, this.getSession(), this.cardId);
    		this.traceUserInteraction("appStandaloneCardDashboardInitCardLoad");
    		
    	} else if (viewId == R.id.cardDischargeButton) {  
            
    		CardUtils.invokeCardDischarge(this, this.getSession(), this.cardId);
    		this.traceUserInteraction("appStandaloneCardDashboardInitCardWithdraw");
    		
    	} else if (viewId == R.id.sendMoneyToCardButton) {                  
           
    		CardUtils.invokeSendMoney(this, this.getSession(), this.cardId);
    		this.traceUserInteraction("appStandaloneCardDashboardInitSendMoneyToCard");

        } else if (viewId == R.id.cardPinUpdateButton) {  
    		
    		CardUtils.invokePinTCUpdate(this, this.getSession(), this.cardId);
    		this.traceUserInteraction("appStandaloneCardDashboardInitCardPinChange");
    		
        } else if (viewId == R.id.blockCardButton) {
        	
        	// Blocking, activation and PIN assignment all pass "credit" as the fourth argument
        	// along with the card identifier.
        	CardUtils.invokeBlockCard(this, this.getSession(), this.cardId, "credit");
    		this.traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
    		
    	} else if (viewId == R.id.activateCardButton) {
        	
        	CardUtils.invokeActivateCard(this, this.getSession(), this.cardId, "credit");
    		this.traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
    	}  else if (viewId == R.id.assignPinButton) {
    	        	
    	        	CardUtils.invokeAssingPinCard(this, this.getSession(), this.cardId, "credit");
    	    		this.traceUserInteraction("appStandaloneCardDashboardInitCardBlocking");
    	} else if (viewId == R.id.limitCardButton) { 
        	
        	CardUtils.invokeChangeCardLimits(this, this.getSession(), this.cardId);

        } else if (viewId == R.id.paymentOwnCards) {
        	
        	// Payment to an own card passes cardId as the fourth argument and null for the third
        	// and fifth.
        	BankAccountUtils.invokePaymentToOwnCard(this, getSession(), null, this.cardId, null);
        	this.traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        }

    }

}
