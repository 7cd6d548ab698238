/*
 * Second-level menu for foreign-currency transfers from one source account. onCreate reads the
 * same kind of extras as AccountTransfersActivity under this class's own keys, finds the source
 * account in the session, and offers a USD button and an EUR button according to its capabilities.
 * onClick combines the tapped button with the static flag from
 * GlobalPositionTransfersActivity.getTipo, which AccountTransfersActivity sets just before
 * launching this screen. True leads to the own-account currency transfer and false to the
 * third-party one, each given the currency code string that matches the button.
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
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

public class AccountTransfersActivityDivisa extends BaseCustomActionBarActivity implements View.OnClickListener {
    private String sourceAccountId;
    private String destinationAccountId;
    private String destinationAccountName;
    private String destinationAccountEmail;
    /**
     * Null unless a nonzero amount extra arrived, since parseIntentParams turns 0.0 into null.
     */
    private Double amount;

    /**
     * AccountTransfersActivity puts only the source id under these keys, so when launched from
     * there the destination fields and the amount are null.
     */
    public static final String PARAM_SRC_ACCOUNT_ID = "com.rensatec.buzz.modules.transfers.AccountTransfersActivityDivisa.PARAM_SRC_ACCOUNT_ID";
    public static final String PARAM_DST_ACCOUNT_ID = "com.rensatec.buzz.modules.transfers.AccountTransfersActivityDivisa.PARAM_DST_ACCOUNT_ID";
    public static final String PARAM_DST_ACCOUNT_NAME = "com.rensatec.buzz.modules.transfers.AccountTransfersActivityDivisa.PARAM_DST_ACCOUNT_NAME";
    
    public static final String PARAM_AMOUNT = "com.rensatec.buzz.modules.transfers.AccountTransfersActivityDivisa.PARAM_AMOUNT";

    /**
     * Set by IdInjector.injectView in onCreate after setContentView; initializeUI depends on it
     * being set.
     */
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;

    /**
     * Same ordering as the parent menu: extras are parsed before initializeUI needs
     * sourceAccountId, and the layout is set before views are injected.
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
        // Paired with pauseCollectLiveData in onPause.
        ToolsTracing.collectLiveData();
        Session session = getSession();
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
                // A missing extra yields the default 0.0, which the next check turns into null;
                // for example 0.0 becomes null and 75.0 is kept.
                this.amount = extras.getDouble(PARAM_AMOUNT, 0.0D);
                if (this.amount.doubleValue() == 0.0D) {
                    this.amount = null;
                }
            }
        }
    }

    /**
     * Unlike AccountTransfersActivity, setData is reached even with no session, an empty list, or
     * an unmatched source id, in which cases the group receives an empty list.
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
                // Each currency has its own flag, so an account can show no buttons, one, or both;
                // these view ids are the ones onClick tests.
                if (capabilities.getCanDoTransferDivUSD()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButtonDivUSD, this,
                            this.getString(R.string.transfer_usd),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferBetweenAccountsButton);
                }
                if (capabilities.getCanDoTransferDivEUR()) {
                    ButtonGroupsComponent.ButtonDefinition makeTransferButton = new ButtonGroupsComponent.ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButtonDivEUR, this,
                            this.getString(R.string.transfer_eur),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(makeTransferButton);
                }
            }
        }

        ButtonGroupsComponent.setData(this.buttonGroupComponent, buttonDefinitions);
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
        // Must stay equal to the id checked in onActionBarItemClicked; the highest order value
        // places it last among right items.
        rightOptions.newMenuItem(781659)
                .title(this.getString(R.string.close))
                .order(Integer.MAX_VALUE)
                .icon(R.drawable.icon_icn_t_iconlib_g14);
        return rightOptions;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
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
     * Finishes first, then applies the exit transition that mirrors the one set in onCreate.
     */
    @Override
	public void finish()
	{
		// set animation after back press
		super.finish();
    	Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

    @Override public void onClick(View v) {
    	// Read at tap time rather than in onCreate, so the value is whatever was last set before
    	// this click.
    	Boolean tip = GlobalPositionTransfersActivity.getTipo();
        int viewId = v.getId();
        // Four branches cover each button with each flag value: the USD button passes CCE-USD, the
        // EUR button passes CCE-EUR, true selects the own-account helper and false the third-party
        // one. Any other id does nothing.
        if ( viewId == R.id.makeTransferBetweenAccountsButtonDivUSD && tip==true) {
        	BankAccountUtils.invokeTransferToOwnAccountsDivisas(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.amount, "CCE-USD", null);
        	traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } else if (viewId == R.id.makeTransferBetweenAccountsButtonDivUSD && tip==false) {
        	BankAccountUtils.invokeTransferThirdPartyAccountsDivisas(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.destinationAccountName, this.destinationAccountEmail, this.amount, "CCE-USD", null);
    		traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        }else if (viewId == R.id.makeTransferBetweenAccountsButtonDivEUR && tip==false) {
        	BankAccountUtils.invokeTransferThirdPartyAccountsDivisas(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.destinationAccountName, this.destinationAccountEmail, this.amount, "CCE-EUR", null);
    		traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } else if(viewId == R.id.makeTransferBetweenAccountsButtonDivEUR && tip==true){
        	BankAccountUtils.invokeTransferToOwnAccountsDivisas(this, true, false, this.getSession(), this.sourceAccountId, this.destinationAccountId, this.amount, "CCE-EUR", null);
        	traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        } 
	}
}
