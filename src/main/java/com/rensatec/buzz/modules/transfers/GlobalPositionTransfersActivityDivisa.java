/*
 * Shows an operation chooser offering foreign-currency transfer buttons for USD and EUR, each
 * added only when the session's bank accounts allow it. onCreate reads an optional card id from
 * the intent, sets the content view, binds the annotated views and then builds the button group.
 * onResume starts live tracing data collection and onPause pauses it. A click on either currency
 * button starts an own-accounts or a third-party transfer flow, chosen by a flag read from
 * GlobalPositionTransfersActivity, and records a trace event. The right action bar holds one close
 * item, which finishes the activity with a bottom-to-top transition.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Global position operations activity screen.
 * <p/>
 * Shows the foreign currency transfer operations available for the user's bank accounts.
 * <p/>
 */
public class GlobalPositionTransfersActivityDivisa extends BaseCustomActionBarActivity
        implements View.OnClickListener {

    /**
     * Intent extra key, prefixed with this class's canonical name.
     */
    public static final String PARAM_SRC_CARD_ID = GlobalPositionTransfersActivityDivisa.class.getCanonicalName() + ".PARAM_SRC_CARD_ID";

    /**
     * Set from PARAM_SRC_CARD_ID in parseIntentParams; stays null when the intent, its extras or
     * that key is absent.
     */
    private String cardId;
    @ViewById(R.id.checkBookOperationsButtonGroupComponent)
    private ViewGroup checkBookOperationsButtonGroupComponent;
    @ViewById(R.id.accountOperationsLayout)
    private LinearLayout accountOperationsLayout;
    @ViewById(R.id.accountOperationsButtonGroupComponent)
    private ViewGroup accountOperationsButtonGroupComponent;
    @ViewById(R.id.buttonGroupComponent)
    private ViewGroup buttonGroupComponent;
    @ViewById(R.id.listView)
    private ListView listView;

    @ViewById(R.id.mssg01)
    private View mssg01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the bottom-to-top entry transition; finish applies the matching exit transition.
        Tools.overridePendingTransactionCreateBottomToTop(this);

        super.onCreate(savedInstanceState);

        parseIntentParams();

        actionBarCustomView.setTitle(getString(R.string.choose_operation));

        setContentView(R.layout.activity_bankaccount_transfers);
        // Fields annotated with @ViewById are bound here, after setContentView, so prepareUI has
        // to run after this call.
        IdInjector.injectView(this, getLogger());
        prepareUI();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // TRACING
        ToolsTracing.collectLiveData();

        Session session = getSession();

        // A fixed list of four screen names, in navigation order, is sent with the session each
        // time the screen resumes.
        ArrayList<String> screenNames = new ArrayList<String>();

        screenNames.add("inicio");
        screenNames.add("login");
        screenNames.add("posicion global");
        screenNames.add("operaciones");

        ToolsTracing.sendDate(screenNames, session);
    }


    @Override
    protected void onPause() {

        // TRACING
        ToolsTracing.pauseCollectLiveData();

        // Live data collection is paused before the superclass pause, the reverse of the order
        // used in onResume.
        super.onPause();
    }


    @Override
    protected View getContextualOptionsView() {
        // No contextual options are offered: both the view and the menu are null, and the touch
        // handler does nothing.
        return null;
    }


    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }


    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment optionsDialogFragment, OptionMenuItem optionItem) {
    }


    /**
     * Parses the information shown at the intent.
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                cardId = bundle.getString(PARAM_SRC_CARD_ID);
            }
        }
    }

    /**
     * Prepares the buttons depending on the user's available bank accounts.
     */
    private void prepareUI() {

        ensureBankAccountOperationsAvailability();

    }

    /**
     * Checks the operations available for the bank accounts and shows a button for each one.
     */
    private void ensureBankAccountOperationsAvailability() {
        Session session = getSession();
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                // An empty or missing account list, or a missing session, leaves the button group
                // without data.
                if (bankAccountList.getCount() > 0) {
                    List<ButtonGroupsComponent.ButtonDefinition> definitionList =
                            new ArrayList<ButtonGroupsComponent.ButtonDefinition>();

                    BankAccountUtils.AccountOperationsAvailability availability =
                            new BankAccountUtils.AccountOperationsAvailability();


                    // Fills the availability flags of the object passed in, from the accounts in
                    // the list.
                    BankAccountUtils.getBankAccountOperationsAvailability(bankAccountList, availability);

                    boolean canDoTransferDivUSD = availability.canDoTransferDivUSD;
                    boolean canDoTransferDivEUR = availability.canDoTransferDivEUR;


                    // Buttons are added USD first, then EUR; both use the same icon and differ
                    // only in id and label, and onClick dispatches on those ids.
                    if (canDoTransferDivUSD){
                        ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsButton =
                                new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferBetweenAccountsButtonDivUSD,
                                        this, getString(R.string.transfer_usd), R.drawable.icn_t_iconlib_c11_b1);
                        definitionList.add(makeTransferBetweenAccountsButton);
                    }

                    if (canDoTransferDivEUR){
                        ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsButton =
                                new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferBetweenAccountsButtonDivEUR,
                                        this, getString(R.string.transfer_eur), R.drawable.icn_t_iconlib_c11_b1);
                        definitionList.add(makeTransferBetweenAccountsButton);
                    }


                    // When neither flag is set, the group receives an empty list.
                    ButtonGroupsComponent.setData(buttonGroupComponent, definitionList);
                }
            }
        }
    }


    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    @Override
    public void onLoginCanceled() {

    }

    @Override
    public void finish() {
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop(this);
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
        OptionMenu optionMenu = new OptionMenu();
        // The close item's numeric id must match the one checked in onActionBarItemClicked, and an
        // order of Integer.MAX_VALUE places it after any other item.
        optionMenu.newMenuItem(781659).title(getString(R.string.close)).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g14);

        return optionMenu;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem item) {
        if (item.getId() == 781659) {
            finish();
        }

    }

    @Override
    public void onClick(final View view) {

        // Whether the transfer goes to the user's own accounts or to third parties
        Boolean tip = GlobalPositionTransfersActivity.getTipo();

        // Each button id is paired with the flag: true starts the own-accounts flow and false
        // starts the third-party flow, passing the matching "CCE-USD" or "CCE-EUR" literal, and
        // each flow records its own trace event name.
        int viewId = view.getId();
        if (viewId == R.id.makeTransferBetweenAccountsButtonDivUSD && !tip) {
            BankAccountUtils.invokeTransferThirdPartyAccountsDivisas(this, true, false, getSession(),null, null, null,null,null, "CCE-USD",null);
            GlobalPositionTransfersActivityDivisa.this.traceUserInteraction("appStandaloneAOInitTransfer");
        } else if (viewId == R.id.makeTransferBetweenAccountsButtonDivUSD && tip) {
            BankAccountUtils.invokeTransferToOwnAccountsDivisas(this, true, false, getSession(), null, null, null,"CCE-USD",null);
            GlobalPositionTransfersActivityDivisa.this.traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        }else if (viewId == R.id.makeTransferBetweenAccountsButtonDivEUR && !tip) {
            BankAccountUtils.invokeTransferThirdPartyAccountsDivisas(this, true, false, getSession(),null, null, null,null,null, "CCE-EUR",null);
            GlobalPositionTransfersActivityDivisa.this.traceUserInteraction("appStandaloneAOInitTransfer");
        } else if (viewId == R.id.makeTransferBetweenAccountsButtonDivEUR && tip) {
            BankAccountUtils.invokeTransferToOwnAccountsDivisas(this, true, false, getSession(), null, null, null,"CCE-EUR",null);
            GlobalPositionTransfersActivityDivisa.this.traceUserInteraction("appStandaloneAccountDashboardhomeInitInternalTransfer");
        }
    }

}
