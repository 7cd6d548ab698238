/*
 * Shows a menu of operations for one source account and launches the flow the user picks. onCreate
 * reads several extras from the launching Intent: the source account id, an optional destination
 * id and name, and an amount. initializeUI then finds that account in the session's account list
 * and turns its transfer capabilities into button definitions for ButtonGroupsComponent. Each
 * definition names this activity as its click listener, so taps come back to onClick. onClick
 * dispatches on the view id to BankAccountUtils or CheckBookUtils with the stored fields, or, for
 * the two foreign-currency buttons, sets a static flag on GlobalPositionTransfersActivity and
 * opens AccountTransfersActivityDivisa. Live-data tracing runs from onResume until onPause.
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
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

public class AccountTransfersActivity extends BaseCustomActionBarActivity implements View.OnClickListener {
    private String sourceAccountId;
    private String destinationAccountId;
    private String destinationAccountName;
    private String destinationAccountEmail;
    /**
     * Null when there were no extras, when the amount extra is missing, or when it is zero,
     * because parseIntentParams maps 0.0 to null; the helpers called from onClick receive either a
     * nonzero amount or null.
     */
    private Double amount;

    /**
     * Extra keys read by parseIntentParams, so a caller must build the Intent with these exact
     * constants; the amount is read with getDouble, so it has to be put as a double.
     */
    public static final String PARAM_SRC_ACCOUNT_ID = "com.rensatec.buzz.modules.transfers.AccountTransfersActivity.PARAM_SRC_ACCOUNT_ID";
    public static final String PARAM_DST_ACCOUNT_ID = "com.rensatec.buzz.modules.transfers.AccountTransfersActivity.PARAM_DST_ACCOUNT_ID";
    public static final String PARAM_DST_ACCOUNT_NAME = "com.rensatec.buzz.modules.transfers.AccountTransfersActivity.PARAM_DST_ACCOUNT_NAME";
    
    public static final String PARAM_AMOUNT = "com.rensatec.buzz.modules.transfers.AccountTransfersActivity.PARAM_AMOUNT";

    /**
     * Filled by IdInjector.injectView in onCreate from the layout set just before it; it is null
     * until then, which is why initializeUI runs after injection.
     */
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    /**
     * The order of steps matters: parseIntentParams must fill sourceAccountId before initializeUI
     * looks the account up, and setContentView must come before injection so the button group view
     * exists when it is looked up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// set animation
    	Tools.overridePendingTransactionCreateBottomToTop(this);
    	
        super.onCreate(savedInstanceState);

        this.parseIntentParams();

        // set title
        this.actionBarCustomView.setTitle(getString(R.string.choose_operation));

        // initialize layout
        super.setContentView(R.layout.activity_bankaccount_transfers);

        // inject views
        IdInjector.injectView(this, getLogger());

        this.initializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts live-data collection, which onPause pauses, so collection is paired with the time
        // the screen is in the foreground.
        ToolsTracing.collectLiveData();
        Session session = getSession();
        // Screen path sent with the session on each resume, so returning to this screen from a
        // launched flow reports it again.
        ArrayList<String> tree = new ArrayList<String>();
		tree.add("inicio");
		tree.add("login");
		tree.add("cuentas");
		tree.add("operaciones");
		ToolsTracing.sendDate(tree, session);
    }
    
    @Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	private void parseIntentParams() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.sourceAccountId = extras.getString(PARAM_SRC_ACCOUNT_ID);
                this.destinationAccountId = extras.getString(PARAM_DST_ACCOUNT_ID);
                this.destinationAccountName = extras.getString(PARAM_DST_ACCOUNT_NAME);
                // getDouble returns the default 0.0 when the key is absent, and the result is
                // boxed into the Double field. Zero then becomes null: a missing extra or 0.0
                // gives null, while 150.5 is kept.
                this.amount = extras.getDouble(PARAM_AMOUNT, 0.0D);
                if (this.amount.doubleValue() == 0.0D) {
                    this.amount = null;
                }
            }
        }
    }

    /**
     * Builds the definitions in a fixed order, each add following the previous ones. With no
     * session or an empty account list, setData is not called and the group keeps what the layout
     * shows. If the list has accounts but none matches sourceAccountId, capabilities stays null
     * and an empty list is set.
     */
    private void initializeUI() {
        BankAccount.BankAccountTransactionsCapabilities capabilities = null;
        List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
        Session session = this.getSession();
        BankAccountList bankAccountlist = null;
        if (session != null ) {
            bankAccountlist = session.getBankAccountList();
        }
        if (bankAccountlist != null && bankAccountlist.getCount() > 0) {
        	BankAccount bankAccount = bankAccountlist.getAccountFromAccountIdentifier(this.sourceAccountId);
            if (bankAccount != null) {
                capabilities = bankAccount.getTransferCapabilities();
            }
            if (capabilities != null) {
                // The USD and EUR flags split the menu: when either is true, each branch that
                // tests their negation is skipped, leaving only the two foreign-currency buttons.
                // Own-account transfer also needs a second account, e.g. a list with count 1 shows
                // no such button even when the capability is set.
                if (capabilities.getCanDoAccountInternalTransfers() && bankAccountlist.getCount() > 1
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButton, this,
                            this.getString(R.string.own_transfer),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferBetweenAccountsButton);
                }
                
                if (capabilities.getCanDoAccountThirdPartyTransfers() 
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferThirdPartyAccountsButton, this,
                            this.getString(R.string.third_party_transfer),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferButton);
                }
                
                if (capabilities.getCanDoAccountExternalTransfers() 
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferButton, this,
                            this.getString(R.string.other_transfer),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(makeTransferButton);
                }
                // Routes into AccountTransfersActivityDivisa, where the currency itself is chosen;
                // onClick sets the own-account flag for this button.
                if (capabilities.getCanDoTransferDivUSD()|| capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButtonDiv, this,
                            this.getString(R.string.own_transfer_sub_producto),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferBetweenAccountsButton);
                }
                // Same condition as the previous block, so the own and third-party
                // foreign-currency buttons appear together or not at all.
                if (capabilities.getCanDoTransferDivUSD() || capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferThirdPartyAccountsButtonDiv, this,
                            this.getString(R.string.transfer_third_party_sub_producto),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferButton);
                }
                
                if (capabilities.getCanDoDonationFeAlegria() 
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition donationFeAlegriaButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.donationFeAlegriaButton, this,
                            this.getString(R.string.donation_fe_y_alegria),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(donationFeAlegriaButton);
                }
                
                // Decided by whether the session holds credit cards, read through CardUtils,
                // rather than by a flag in this account's capabilities.
                if(CardUtils.hasCreditCards(session) 
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()){
                	ButtonGroupsComponent.ButtonDefinition paymentOwnCards = new ButtonGroupsComponent.ButtonDefinition(
                			R.id.paymentOwnCards, this, this.getString(R.string.payment_own_cards),
                			R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(paymentOwnCards);
                }

                // Both card-payment buttons are nested under the mobile-recharge flag, so each
                // needs that flag, both foreign-currency flags false, and its own capability.
                if(capabilities.getCanDoMobilePhoneRecharges() 
                		&& !capabilities.getCanDoTransferDivUSD() && !capabilities.getCanDoTransferDivEUR()){
                	if (capabilities.getCanDoPaymentThirdCard()) {
                        ButtonGroupsComponent.ButtonDefinition paymentThirdCardButton = new ButtonGroupsComponent.ButtonDefinition(
                        		R.id.paymentThirdCardButton, this,
                                this.getString(R.string.payment_third),
                                R.drawable.icn_t_iconlib_c13_b1);
                        buttonDefinitions.add(paymentThirdCardButton);
                    }
                	if (capabilities.getCanDoAccountPaymentOtherBankCard()) {
                        ButtonGroupsComponent.ButtonDefinition paymentOtherBankCard = new ButtonGroupsComponent.ButtonDefinition(
                                R.id.paymentOtherBankCard, this,
                                this.getString(R.string.payment_card_other_banks),
                                R.drawable.icn_t_iconlib_c13_b1);
                        buttonDefinitions.add(paymentOtherBankCard);
                    }
                	if(capabilities.getCanDoAccountToCardTransfers()){
                	}
                	if(capabilities.getCanDoCardCharges()){
                	}
                	if(capabilities.getCanDoMobilePhoneRecharges()) {
                	}
                }
            }

            // The definitions are passed in the order they were added, each carrying this activity
            // as its listener so onClick receives the taps.
            ButtonGroupsComponent.setData(this.buttonGroupComponent, buttonDefinitions);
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
        OptionMenu rightOptions = new OptionMenu();
        // The id 781659 is the value onActionBarItemClicked compares against, so the two must
        // change together; Integer.MAX_VALUE gives the close item the highest order value on the
        // right side.
        rightOptions.newMenuItem(781659)
                .title(this.getString(R.string.close))
                .order(Integer.MAX_VALUE)
                .icon(R.drawable.icon_icn_t_iconlib_g14);
        return rightOptions;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
        // Any other item id is ignored.
        if (optionMenuItem.getId() == 781659) {
            finish();
        }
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

    @Override
    public void onLoginCanceled() {

    }
    
    /**
     * super.finish runs first and the exit transition is overridden afterwards, matching the enter
     * transition set in onCreate; the close menu item also ends here.
     */
    @Override
	public void finish()
	{
		// set animation after back press
		super.finish();
    	Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

    /**
     * Dispatches on the tapped view id, and an id that matches no branch does nothing. The stored
     * intent fields are forwarded as they are, so a missing destination or amount reaches the
     * helpers as null.
     */
    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.makeTransferButton) {
            BankAccountUtils.invokeTransferToOtherAccounts(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.destinationAccountName, this.amount, null, null);
            traceUserInteraction("appStandaloneAccountDashboardhomeInitTransfer");
        } else if (viewId == R.id.makeTransferBetweenAccountsButton) {
            BankAccountUtils.invokeTransferToOwnAccounts(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.amount, null, null);
            traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } else if (viewId == R.id.makeTransferBetweenAccountsButtonDiv) {
        	
        	// Static flag read by AccountTransfersActivityDivisa.onClick, where true selects the
        	// own-account flow; it has to be set before the activity starts, and any later set
        	// from another screen replaces it.
        	GlobalPositionTransfersActivity.setTipo(true);
        	Intent myIntent= new Intent(this, AccountTransfersActivityDivisa.class);
        	
        	// Only the source account id is forwarded, so the next screen's destination id, name
        	// and amount come out null from its own parseIntentParams.
        	myIntent.putExtra(AccountTransfersActivityDivisa.PARAM_SRC_ACCOUNT_ID, this.sourceAccountId);
            startActivity(myIntent);
        } else if (viewId == R.id.paymentOwnCards) {
            BankAccountUtils.invokePaymentToOwnCard(this,
                    this.getSession(),
                    this.sourceAccountId,
                    this.destinationAccountId,
                    this.amount);
            traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } else if (viewId == R.id.makeTransferThirdPartyAccountsButton) {
            BankAccountUtils.invokeTransferThirdPartyAccounts(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.destinationAccountName, this.destinationAccountEmail, this.amount, null, null);
            traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } else if (viewId == R.id.makeTransferThirdPartyAccountsButtonDiv) {
        	// False makes AccountTransfersActivityDivisa choose the third-party flow for either
        	// currency.
        	GlobalPositionTransfersActivity.setTipo(false);
        	Intent myIntent= new Intent(this, AccountTransfersActivityDivisa.class);
        	
        	myIntent.putExtra(AccountTransfersActivityDivisa.PARAM_SRC_ACCOUNT_ID, this.sourceAccountId);
            startActivity(myIntent);
        } else if (viewId == R.id.paymentThirdCardButton) {
            BankAccountUtils.invokePaymentThirdCardAccounts(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.destinationAccountName, this.destinationAccountEmail, this.amount, null, null);
        } else if (viewId == R.id.accountMobileRechargeButton) {
            BankAccountUtils.invokeMobileRecharge(this, this.getSession(), this.sourceAccountId, this.amount);
            traceUserInteraction("appStandaloneAccountDashboardInitMobileTopUp");
        } else if (viewId == R.id.mobileCashButton) {
            BankAccountUtils.invokeMobileCash(this, this.getSession(), this.sourceAccountId, this.amount);
            traceUserInteraction("appStandaloneAccountsDashboardInitMobileCash");
        } else if (viewId == R.id.prepaidCardRechargeButton) {
            BankAccountUtils.invokeCardCharge(this, this.getSession(), this.sourceAccountId, this.amount);
            traceUserInteraction("appStandaloneAccountDashboardInitCardLoad");
        } else if (viewId == R.id.transferAccountsToCardsButton) {
            BankAccountUtils.invokeTransferAccountToCard(this, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.amount);
            traceUserInteraction("appStandaloneAccountDashboardInitAccount2CardTransfer");
        } else if (viewId == R.id.donationFeAlegriaButton){
        	// Of the account fields, only sourceAccountId is supplied; the other optional
        	// arguments are null.
        	BankAccountUtils.invokeTransferToContributions(this, true, false, this.getSession(), null, this.sourceAccountId, null, null, null);
        }else if(viewId == R.id.paymentOtherBankCard) {
        	// sourceAccountId is the only value supplied among the trailing arguments; all the
        	// others are null.
        	BankAccountUtils.invokePaymentOtherBanksCard(this, true, false, this.getSession(), null, null, null, null, null, null, null, this.sourceAccountId, null, null, null);
        }else if(viewId == R.id.quieroRequestCheckBook) {
        	CheckBookUtils.invokeCheckbookRequest(this, this.getSession(), this.sourceAccountId);
        }
	}
}
