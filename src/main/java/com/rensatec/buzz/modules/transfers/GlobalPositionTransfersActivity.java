/*
 * Builds the operations menu shown from the global position, with one group of buttons for each
 * product: accounts, credit card payments, cards, trust funds, fund and pension contributions,
 * term investments, checkbooks and the credit line. onCreate reads an optional source card id from
 * the intent, inflates the layout and injects the views, then prepareUI runs one ensure method per
 * group. Each ensure method reads the Session's product lists and availability flags, then either
 * hands a list of ButtonDefinitions to ButtonGroupsComponent or sets the group's layout to GONE.
 * Every button uses this activity as its click listener, so onClick dispatches on the view id to
 * the matching utility launcher and usually records a tracing event. The static tipo flag is set
 * just before GlobalPositionTransfersActivityDivisa is started, and that activity can read it back
 * through getTipo.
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
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.TermInvestmentList;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankAccountUtils.AccountOperationsAvailability;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CardUtils.CardOperationsAvailability;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.model.utils.FundUtils.FundOperationCapabilities;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils.PensionPlanOperationCapabilities;
import com.rensatec.buzz.model.utils.TrustFundUtils;
import com.rensatec.buzz.model.utils.TrustFundUtils.TrustFundOperationsAvailability;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity to receive the user's request related to transfers operations:
 * <ul>
 * <li>Transfer to one of my accounts
 * <li>Transfer to account's third party
 * <li>Payment of third party's card
 * <li>Mobile top up
 * <li>Fe y Alegría donation
 * <li>Transfer to card
 * <li>Load of a card
 * <li>Charge of credit card
 * <li>Payments of other bank's card
 * </ul>
 * 
 * */
public class GlobalPositionTransfersActivity extends
        BaseCustomActionBarActivity implements View.OnClickListener {

    /********************************* Constants ********************************/

    /**
     * The parameter to hold the source card identifier if a card charge
     * operation is launched with a pre-selected credit card.
     * */
    public static final String PARAM_SRC_CARD_ID = "com.rensatec.buzz.modules.transfers.GlobalPositionTransfersActivity.PARAM_SRC_CARD_ID";

    /*********************************** Views **********************************/

    @ViewById(R.id.accountOperationsButtonGroupComponent)
    private ViewGroup accountOperationsButtonGroupComponent;

    /**
     * Most groups come as a pair of views: a ViewGroup that receives the button definitions, and
     * the LinearLayout around it that is set to GONE when the group has nothing to offer. The
     * checkbook group has only its container field here, so it is never hidden.
     */
    @ViewById(R.id.paymentsCreditCardsOperationsButtonGroupComponent)
    private ViewGroup paymentsCreditCardsOperationsButtonGroupComponent;

    @ViewById(R.id.cardOperationsButtonGroupComponent)
    private ViewGroup cardOperationsButtonGroupComponent;

    @ViewById(R.id.trustFundOperationsButtonGroupComponent)
    private ViewGroup trustFundOperationsButtonGroupComponent;

    @ViewById(R.id.contributionOperationsButtonGroupComponent)
    private ViewGroup contributionOperationsButtonGroupComponent;

    @ViewById(R.id.termInvestmentOperationsButtonGroupComponent)
    private ViewGroup termInvestmentOperationsButtonGroupComponent;

    @ViewById(R.id.checkBookOperationsButtonGroupComponent)
    private ViewGroup checkBookOperationsButtonGroupComponent;

    @ViewById(R.id.accountOperationsLayout)
    private LinearLayout accountOperationsLayout;

    @ViewById(R.id.paymentCreditCardsOperationsLayout)
    private LinearLayout paymentCreditCardsOperationsLayout;

    @ViewById(R.id.cardOperationsLayout)
    private LinearLayout cardOperationsLayout;

    @ViewById(R.id.trustFundOperationsLayout)
    private LinearLayout trustFundOperationsLayout;

    @ViewById(R.id.termInvestmentOperationsLayout)
    private LinearLayout termInvestmentOperationsLayout;

    @ViewById(R.id.contributionOperationsLayout)
    private LinearLayout contributionOperationsLayout;

    /**
     * Message row below the groups, filled by prepareUI with the more-transactions text through
     * Mssg01Item.setData.
     */
    @ViewById(R.id.mssg01)
    private View mssg01;

    /**
     * Only onClick reads this view, and it checks for null first, since the id may not resolve to
     * a view in the inflated layout.
     */
    @ViewById(R.id.listView)
    private ListView listView;

    /**
     * Container and layout pair for the credit line group, which
     * ensureRequestInstanCreditLineAvailability fills or hides.
     */
    @ViewById(R.id.OperationsRequestCreditLineButtonGroupComponent)
    private ViewGroup OperationsRequestCreditLineButtonGroupComponet;

    @ViewById(R.id.OperationsRequestCreditLineLayout)
    private LinearLayout OperationsRequestCreditLineLayout;

    /******************************** Local helpers *******************************/

    /**
     * Cardidentifier. If not <code>null</code>, the source card from which the charge of
     * the card has to be made.
     * */
    private String cardId;
    /**
     * Static, so one value is shared by every instance of this class and keeps its value after the
     * activity finishes. It starts as null and is only set in onClick: true for the own-accounts
     * currency transfer, false for the third-party currency transfer, each time just before the
     * currency activity starts.
     */
    private static Boolean tipo;

    /********************************* Activity's life cycle **********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition helper runs before super.onCreate, and finish() calls the matching
        // exit helper, so the screen opens and closes with the same bottom-to-top pair of
        // transitions.
        Tools.overridePendingTransactionCreateBottomToTop(this);
        super.onCreate(savedInstanceState);
        // Runs before the UI is built, so cardId is already set (or left null) when the groups are
        // prepared.
        parseIntentParams();
        // actionBarCustomView is inherited from the base activity, which has created it by the
        // time super.onCreate returns.
        actionBarCustomView.setTitle(getString(R.string.choose_operation));
        setContentView(R.layout.activity_global_position_transfers);
        // Fills the @ViewById fields with views from the layout set on the line above. Injection
        // must follow setContentView, because the ids belong to that layout, and must precede
        // prepareUI, which dereferences every injected group and layout field.
        IdInjector.injectView(this, getLogger());
        prepareUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts live data collection each time the screen becomes visible. onPause stops it with
        // pauseCollectLiveData, so the two calls stay balanced across resume and pause cycles.
        ToolsTracing.collectLiveData();
        Session actualSession = getSession();
        // Screen path for tracing, added in navigation order from the start screen through login
        // and the global position to this operations screen. It is sent together with the current
        // session on every resume.
        ArrayList<String> pathsAOScreen = new ArrayList<String>();
        pathsAOScreen.add("inicio");
        pathsAOScreen.add("login");
        pathsAOScreen.add("posicion global");
        pathsAOScreen.add("operaciones");
        ToolsTracing.sendDate(pathsAOScreen, actualSession);// Capturar info.
    }

    @Override
    protected void onPause() {
        // Collection is paused before super.onPause, so it stops while this activity is still
        // considered in the foreground.
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /**
     * Handle the parameters of this activity.
     * */
    private void parseIntentParams() {
        // Both the intent and its extras are checked for null. Bundle.getString returns null for a
        // missing key, so cardId stays null whenever no source card was passed.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                cardId = extras.getString(PARAM_SRC_CARD_ID);
            }
        }
    }

    /**
     * Prepare layout.
     * */
    private void prepareUI() {
        // Each ensure method reads the session on its own and touches only its own views, so the
        // call order does not change the result. The payment and credit line groups each query
        // bank account availability separately, and neither reuses the other's result.
        ensureBankAccountOperationsAvailability();
        ensurePaymentCreditCardsAvailability();
        ensureCardOperationsAvailability();
        ensureTrustFundOperationsAvailability();
        ensureFundAndPensionPlanOperationsAvailability();
        ensureTermInvestmentOperationsAvailability();
        ensureCheckBookOperationsAvailability();
        ensureRequestInstanCreditLineAvailability();

        Mssg01Item.setData(mssg01, getString(R.string.more_transactions));
    }

    /**
     * To test the availability of payment card operations.
     * */
    private void ensurePaymentCreditCardsAvailability() {
        // Offers payments of own credit cards, third-party cards and other banks' cards. All three
        // require at least one bank account as the payment source, so the whole group is hidden
        // when the session is null or the account list is null or empty.
        Session session = getSession();
        if (session != null) {
            BankAccountList bankAccounts = session.getBankAccountList();
            if (bankAccounts != null && bankAccounts.getCount() > 0) { // As the
                // payment
                // source
                // will
                // be
                // a
                // bank
                // account.
                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();
                // The availability object is passed to the utility, which sets its public boolean
                // fields in place; this method only reads them afterwards.
                AccountOperationsAvailability operationsAvailability = new AccountOperationsAvailability();
                BankAccountUtils.getBankAccountOperationsAvailability(bankAccounts, operationsAvailability);
                boolean canDoAccountPaymentOtherBankCard = operationsAvailability.canDoAccountPaymentOtherBankCard;
                boolean canDoPaymentThirdCard = operationsAvailability.canDoPaymentThirdCard;
                // Own-card payment depends on whether the session holds credit cards, not on any
                // account flag. It is still only checked once the account guard above has passed.
                boolean canDoOwnCardPayment = CardUtils.hasCreditCards(session);

                if (canDoOwnCardPayment) {
                    ButtonDefinition buttonDefinition = new ButtonDefinition(
                            R.id.paymentOwnCards, this,
                            getString(R.string.payment_own_cards),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonDefinition);
                }

                if (canDoPaymentThirdCard) {
                    ButtonDefinition buttonDefinition1 = new ButtonDefinition(
                            R.id.paymentThirdCardButton, this,
                            getString(R.string.payment_third),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonDefinition1);
                }

                if (canDoAccountPaymentOtherBankCard) {
                    ButtonDefinition buttonDefinition = new ButtonDefinition(
                            R.id.paymentOtherBankCard, this,
                            getString(R.string.payment_card_other_banks),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonDefinition);
                }

                // The group is hidden only when all three flags are false; otherwise the buttons
                // that were added are shown in the order own, third-party, other bank. For
                // example, with only canDoPaymentThirdCard true, the list holds a single
                // third-party payment button and the layout stays visible.
                if (!canDoPaymentThirdCard
                        && !canDoAccountPaymentOtherBankCard
                        && !canDoOwnCardPayment) {
                    paymentCreditCardsOperationsLayout
                            .setVisibility(View.GONE); // Hide the payment
                    // credit cards
                    // group.
                } else {
                    ButtonGroupsComponent
                            .setData(paymentsCreditCardsOperationsButtonGroupComponent,
                                    buttonDefinitions);
                }
            } else { // No bank accounts. => No payment of credit cards.
                paymentCreditCardsOperationsLayout.setVisibility(View.GONE); // Hide
                // the
                // payment
                // credit
                // cards
                // group.
            }
        } else { // No daa. => No payment of credit cards.
            paymentCreditCardsOperationsLayout.setVisibility(View.GONE); // Hide
            // the
            // payment
            // credit
            // cards
            // group.
        }

    }

    /**
     * To test the availability of trust fund operations.
     * */
    private void ensureTrustFundOperationsAvailability() {
        // Offers loan and advance requests on trust funds. The group is hidden when there is no
        // session, the trust fund list is null or empty, or neither operation is available.
        Session session = getSession();
        if (session != null) {
            TrustFundList trustFunds = session.getTrustFundList();
            if (trustFunds != null && trustFunds.getCount() > 0) {
                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();

                TrustFundOperationsAvailability trustFundOperationsAvailability = new TrustFundOperationsAvailability();
                // Fills the availability object in place from the whole list, so one flag stands
                // for the list as a whole rather than for a single fund.
                TrustFundUtils.getTrustFundOperationAvailability(trustFunds,
                        trustFundOperationsAvailability);

                boolean canDoApplyLoan = trustFundOperationsAvailability.canDoApplyLoan;
                boolean canDoApplyAdvance = trustFundOperationsAvailability.canDoApplyAdvance;

                if (canDoApplyLoan) {
                    ButtonDefinition buttonDefinition = new ButtonDefinition(
                            R.id.trustFundApplyLoanButton, this,
                            getString(R.string.apply_loan),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonDefinition);
                }
                if (canDoApplyAdvance) {
                    ButtonDefinition buttonDefinition1 = new ButtonDefinition(
                            R.id.trustFundApplyAdvanceButton, this,
                            getString(R.string.apply_advance),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonDefinition1);
                }

                // With canDoApplyLoan true and canDoApplyAdvance false, only the loan button is
                // added and the layout stays visible. Only when both are false is the layout set
                // to GONE.
                if (!canDoApplyLoan && !canDoApplyAdvance) {
                    trustFundOperationsLayout.setVisibility(View.GONE); // Hide
                    // the
                    // trust
                    // fund
                    // group.
                } else {
                    ButtonGroupsComponent.setData(
                            trustFundOperationsButtonGroupComponent,
                            buttonDefinitions);
                }
            } else { // No trust funds. => No trust fund operations.
                trustFundOperationsLayout.setVisibility(View.GONE); // Hide the
                // trust fund
                // group.
            }
        } else { // No daa. => No trust fund operations.
            trustFundOperationsLayout.setVisibility(View.GONE); // Hide the
            // trust fund
            // group.
        }
    }

    /**
     * To test the availability of term investment operations.
     * */
    private void ensureTermInvestmentOperationsAvailability() {
        // The term investment list is read and checked, but the check has no body.
        Session session = getSession();
        if (session != null) {

            TermInvestmentList termInvestments = session
                    .getTermInvestmentList();
            if (termInvestments != null && termInvestments.getCount() > 0) {

            }
            // Runs after the list check whatever its outcome, so the term investment layout ends
            // hidden on every path through this method.
            termInvestmentOperationsLayout.setVisibility(View.GONE); // Hide
            // the
            // term
            // investment
            // group.
        } else { // No daa. => No term investment operations.
            termInvestmentOperationsLayout.setVisibility(View.GONE); // Hide the
            // term
            // investment
            // group.
        }
    }

    /**
     * To test the availability of card operations.
     * */
    private void ensureCardOperationsAvailability() {
        // Offers card operations in a fixed order: cash transfer to an account, card charge, card
        // discharge and card blocking. Each button is added only when its flag in the card
        // availability object is set.
        Session session = getSession();
        if (session != null) {
            CardList cards = session.getCardList();
            if (cards != null && cards.getCount() > 0) {

                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();
                CardOperationsAvailability cardOperationsAvailability = new CardOperationsAvailability();
                // The utility sets the flags in place from the whole card list. Each flag is
                // copied into a local below and used both to add a button and in the final
                // all-false check.
                CardUtils.getCardOperationAvailability(cards,
                        cardOperationsAvailability);

                boolean canBeBlocked = cardOperationsAvailability.canBeBlocked;
                boolean canDoCardToAccountTransfers = cardOperationsAvailability.canDoCardToAccountTransfers;
                boolean canReceiveCardCharges = cardOperationsAvailability.canReceiveCardCharges;
                boolean canDoCardDischarges = cardOperationsAvailability.canDoCardDischarges;

                if (canDoCardToAccountTransfers) {
                    ButtonDefinition buttonDefinition3 = new ButtonDefinition(
                            R.id.transferCashToAccountButton,
                            this,
                            getString(R.string.transfer_cash_to_account),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonDefinition3);
                }
                if (canReceiveCardCharges) {
                    ButtonDefinition buttonDefinition4 = new ButtonDefinition(
                            R.id.cardChargeButton, this,
                            getString(R.string.to_charge_card),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonDefinition4);
                }
                if (canDoCardDischarges) {
                    ButtonDefinition buttonDefinition2 = new ButtonDefinition(
                            R.id.cardDischargeButton, this,
                            getString(R.string.discharge_card),
                            R.drawable.icn_t_iconlib_c14_b1);
                    buttonDefinitions.add(buttonDefinition2);
                }
                if (canBeBlocked) {
                    ButtonDefinition buttonDefinition1 = new ButtonDefinition(
                            R.id.blockCardButton, this,
                            getString(R.string.block_card),
                            R.drawable.icn_t_iconlib_g15_b1);
                    buttonDefinitions.add(buttonDefinition1);
                }

                // The layout is hidden only when all four flags are false. For example, a card
                // list where only canBeBlocked is set yields a single block-card button in a
                // visible group.
                if (!canDoCardToAccountTransfers && !canReceiveCardCharges
                        && !canDoCardDischarges && !canBeBlocked) {
                    cardOperationsLayout.setVisibility(View.GONE); // Hide the
                    // card
                    // group.
                } else {
                    ButtonGroupsComponent.setData(
                            cardOperationsButtonGroupComponent, buttonDefinitions);
                }
            } else { // No cards. => No card operations.
                cardOperationsLayout.setVisibility(View.GONE); // Hide the card
                // group.
            }
        } else { // No daa. => No card operations.
            cardOperationsLayout.setVisibility(View.GONE); // Hide the card
            // group.
        }
    }

    /**
     * To test the availability of bank account operations.
     * */
    private void ensureBankAccountOperationsAvailability() {
        // Builds the account group: own, third-party and external transfers, the two currency
        // transfers and the donation. The group is hidden when the session is null, the account
        // list is null or empty, or no button ends up in the list.
        Session user = getSession();
        if (user != null) {
            BankAccountList bankAccounts = user.getBankAccountList();
            if (bankAccounts != null && bankAccounts.getCount() > 0) {
                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();

                AccountOperationsAvailability operationsAvailability = new AccountOperationsAvailability();
                // The same availability query is made again in
                // ensurePaymentCreditCardsAvailability and
                // ensureRequestInstanCreditLineAvailability; the results are not shared between
                // these methods.
                BankAccountUtils.getBankAccountOperationsAvailability(bankAccounts, operationsAvailability);

                // The bank account related operations.
                boolean canDoAccountExternalTransfers = operationsAvailability.canDoAccountExternalTransfers;
                boolean canDoAccountInternalTransfers = operationsAvailability.canDoAccountInternalTransfers;
                boolean canDoAccountThirdPartyTransfers = operationsAvailability.canDoAccountThirdPartyTransfers;
                boolean canDoMobilePhoneRecharges = operationsAvailability.canDoMobilePhoneRecharges;
                boolean canDoMobileCashes = operationsAvailability.canDoMobileCashes;
                boolean canDoAccountToCardTransfers = operationsAvailability.canDoAccountToCardTransfers;
                boolean canDoDonationFeAlegria = operationsAvailability.canDoDonationFeAlegria;
                boolean paymentOtherBankCards = operationsAvailability.canDoAccountPaymentOtherBankCard;

                boolean canDoPaymentThirdCard = operationsAvailability.canDoPaymentThirdCard;

                canDoMobileCashes = operationsAvailability.canDoMobileCashes;
                boolean ownCardPayments = CardUtils.hasCreditCards(user);

                // Campos para realizar operaciones de divisas
                boolean canDoTransferDivUSD = operationsAvailability.canDoTransferDivUSD;
                boolean canDoTransferDivEUR = operationsAvailability.canDoTransferDivEUR;

                // A transfer between own accounts needs a source and a destination, so the button
                // also requires more than one account. With a single account and
                // canDoAccountInternalTransfers true, the button is left out.
                if (canDoAccountInternalTransfers && bankAccounts.getCount() > 1) {
                    ButtonDefinition buttonSubMenu2 = new ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButton,
                            this,
                            getString(R.string.own_transfer),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(buttonSubMenu2);
                }
                if (canDoAccountThirdPartyTransfers) {
                    ButtonDefinition buttonSubMenu8 = new ButtonDefinition(
                            R.id.makeTransferThirdPartyAccountsButton,
                            this,
                            getString(R.string.third_party_transfer),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(buttonSubMenu8);
                }
                if (canDoAccountExternalTransfers) {
                    ButtonDefinition buttonSubMenu9 = new ButtonDefinition(
                            R.id.makeTransferButton, this,
                            getString(R.string.other_transfer),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonSubMenu9);
                }

                // Para divisas
                if (canDoTransferDivUSD || canDoTransferDivEUR ) {
                    // This currency button and the third-party one below share the same condition,
                    // so they always appear together. Both open
                    // GlobalPositionTransfersActivityDivisa, and onClick tells them apart only
                    // through the tipo value set before the start.
                    ButtonDefinition buttonSubMenu5 = new ButtonDefinition(
                            R.id.makeTransferBetweenAccountsButtonDiv,
                            this,
                            getString(R.string.own_transfer_sub_producto),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(buttonSubMenu5);
                }

                // Para divisas
                if (canDoTransferDivUSD || canDoTransferDivEUR ) {
                    // Third-party currency transfer button; onClick sets tipo to false before
                    // launching the currency activity.
                    ButtonDefinition buttonSubMenu6 = new ButtonDefinition(
                            R.id.makeTransferThirdPartyAccountsButtonDiv,
                            this,
                            getString(R.string.transfer_third_party_sub_producto),
                            R.drawable.icn_t_iconlib_c11_b1);
                    buttonDefinitions.add(buttonSubMenu6);
                }

                // Donation button, added last, so it always sits at the end of the account group
                // when present.
                if (canDoDonationFeAlegria) {
                    ButtonDefinition buttonSubMenu12 = new ButtonDefinition(
                            R.id.donationFeAlegriaButton, this,
                            getString(R.string.donation_fe_y_alegria),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonSubMenu12);
                }

                // Hidden exactly when no button was added.
                if (buttonDefinitions.isEmpty()) {
                    // Because the list is only filled under the flags above, this check covers
                    // every combination of flags without listing them.
                    accountOperationsLayout.setVisibility(View.GONE); // Hide
                    // the
                    // accounts
                    // group.
                } else {
                    ButtonGroupsComponent.setData(
                            accountOperationsButtonGroupComponent,
                            buttonDefinitions);
                }
            } else { // No bank accounts.
                accountOperationsLayout.setVisibility(View.GONE); // Hide the
                // accounts group.
            }
        } else { // No daa.
            accountOperationsLayout.setVisibility(View.GONE); // Hide the
            // accounts group.
        }
    }

    /**
     * To test the availability of fund and pension plan operations.
     * */
    private void ensureFundAndPensionPlanOperationsAvailability() {
        // Offers contributions to funds and pension plans. If the session is null this method does
        // nothing, so the contribution layout keeps the visibility it has in the inflated layout.
        Session session = getSession();
        if (session != null) {
            FundList funds = session.getFundList();
            PensionPlanList pensionPlanList = session.getPensionPlanList();

            // && binds tighter than ||, so the test reads as (funds non-empty) or (pension plans
            // non-empty). For example, a null fund list with two pension plans passes, and both
            // utilities below are then called, one of them with the null fund list.
            if ((funds != null) && (funds.getCount() != 0)
                    || (pensionPlanList != null)
                    && (pensionPlanList.getCount() != 0)) {
                // Each utility fills its own capabilities object in place, and only the
                // canReceiveContribution field of each is read.
                FundOperationCapabilities operationCapabilities = new FundOperationCapabilities();
                FundUtils.getFundOperationsAvailability(funds,
                        operationCapabilities);

                PensionPlanOperationCapabilities operationsCapabilities2 = new PensionPlanOperationCapabilities();
                PensionPlanUtils.getPensionPlanOperationsAvailability(
                        pensionPlanList, operationsCapabilities2);

                boolean canReceiveFundContribution = operationCapabilities.canReceiveContribution;
                boolean canReceivePensionPlanContribution = operationsCapabilities2.canReceiveContribution;

                // Hidden when neither product accepts contributions. With only
                // canReceivePensionPlanContribution true, the visible group holds the pension plan
                // button alone.
                if (!canReceiveFundContribution
                        && !canReceivePensionPlanContribution) {
                    contributionOperationsLayout.setVisibility(View.GONE); // Hide
                    // the
                    // contribution
                    // group.
                } else {
                    // The list is built only on the visible branch, since the hidden branch never
                    // needs it.
                    List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();

                    if (canReceiveFundContribution) {
                        ButtonDefinition buttonDefinition2 = new ButtonDefinition(
                                R.id.contributionToFundButton, this,
                                getString(R.string.contribute_to_funds),
                                R.drawable.icn_t_iconlib_b05_b1);
                        buttonDefinitions.add(buttonDefinition2);
                    }
                    if (canReceivePensionPlanContribution) {
                        ButtonDefinition buttonDefinition3 = new ButtonDefinition(
                                R.id.contributionToPensionPlanButton,
                                this,
                                getString(R.string.contribute_to_pension_plans),
                                R.drawable.icn_t_iconlib_pp_b1);
                        buttonDefinitions.add(buttonDefinition3);
                    }

                    ButtonGroupsComponent.setData(
                            contributionOperationsButtonGroupComponent,
                            buttonDefinitions);
                }
            } else { // No funds nor pension plans. => No contribution
                // operations.
                contributionOperationsLayout.setVisibility(View.GONE); // Hide
                // the
                // contribution.
            }
        }
    }

    private void ensureCheckBookOperationsAvailability() {
        // Builds the checkbook group whenever a session exists. With a null session nothing is
        // set, and the group keeps its inflated state.
        Session session = getSession();

        if (session != null) {

            List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();
            // The shape-check button is added without any availability check, so the list is never
            // empty and the group is never hidden by this method.
            ButtonDefinition buttonDefinition1 = new ButtonDefinition(
                    R.id.ShapeCheckButton,
                    this,
                    getString(R.string.shape_check),
                    R.drawable.icn_t_iconlib_b12_b1);
            buttonDefinitions.add(buttonDefinition1);
            ButtonDefinition buttonDefinition2;

            // The checkbook request button is listed when an account can request checkbooks.
            Boolean canRequestCheckbook = CheckBookUtils.verifyAccountToRequestCheckbook(session);
            // The request button is added only when CheckBookUtils reports that an account of the
            // session can request checkbooks; it always follows the shape-check button.
            if (canRequestCheckbook) {
                buttonDefinition2 = new ButtonDefinition(
                        R.id.quieroRequestCheckBook,
                        this,
                        getString(R.string.request_checkbook),
                        R.drawable.icn_t_iconlib_c02_b1);
                buttonDefinitions.add(buttonDefinition2);
            }

            // Called unconditionally on this branch, because the list holds at least the
            // shape-check button.
            ButtonGroupsComponent.setData(checkBookOperationsButtonGroupComponent, buttonDefinitions);

        }
    }

    private void ensureRequestInstanCreditLineAvailability() {
        // Offers a cash advance request, a transfer-of-consumption request and a credit line
        // payment. All three require a session with at least one bank account; otherwise the
        // credit line layout is hidden.
        Session session = getSession();
        if (session != null) {
            BankAccountList bankAccounts = session.getBankAccountList();
            if (bankAccounts != null && bankAccounts.getCount() > 0) { // As the
                // payment
                // source
                // will
                // be
                // a
                // bank
                // account.
                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();
                AccountOperationsAvailability operationsAvailability = new AccountOperationsAvailability();
                BankAccountUtils.getBankAccountOperationsAvailability(bankAccounts, operationsAvailability);
                // All three local flags are read from canDoAccountPaymentOtherBankCard, so they
                // always hold the same value. As a result, the three buttons appear together or
                // not at all.
                boolean canDoAccountPaymentOtherBankCard = operationsAvailability.canDoAccountPaymentOtherBankCard;
                boolean canDoPaymentThirdCard = operationsAvailability.canDoAccountPaymentOtherBankCard;
                boolean canDoOwnCardPayment = operationsAvailability.canDoAccountPaymentOtherBankCard;

                if (canDoOwnCardPayment) {
                    ButtonDefinition buttonDefinition = new ButtonDefinition(
                            R.id.RequestAdvanceButton, this,
                            getString(R.string.cash_advance_request),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonDefinition);
                }

                if (canDoOwnCardPayment) {
                    ButtonDefinition buttonDefinition1 = new ButtonDefinition(
                            R.id.TransferRequestButton, this,
                            getString(R.string.request_trasfer_of_consumption),
                            R.drawable.icn_t_iconlib_c10_b1);
                    buttonDefinitions.add(buttonDefinition1);
                }

                if (canDoAccountPaymentOtherBankCard) {
                    ButtonDefinition buttonDefinition = new ButtonDefinition(
                            R.id.PaymentCreditLineButton, this,
                            getString(R.string.pay_credit_line),
                            R.drawable.icn_t_iconlib_c13_b1);
                    buttonDefinitions.add(buttonDefinition);
                }

                // Since the three flags are equal, this condition is true exactly when
                // canDoAccountPaymentOtherBankCard is false. In that case the list is empty and
                // the layout is hidden; otherwise the group shows all three buttons.
                if (!canDoPaymentThirdCard
                        && !canDoAccountPaymentOtherBankCard
                        && !canDoOwnCardPayment) {
                    OperationsRequestCreditLineLayout
                            .setVisibility(View.GONE); // Hide the payment
                    // credit cards
                    // group.
                } else {
                    ButtonGroupsComponent
                            .setData(OperationsRequestCreditLineButtonGroupComponet,
                                    buttonDefinitions);
                }
            } else { // No bank accounts. => No payment of credit cards.
                OperationsRequestCreditLineLayout.setVisibility(View.GONE); // Hide
                // the
                // payment
                // credit
                // cards
                // group.
            }
        } else { // No daa. => No payment of credit cards.
            OperationsRequestCreditLineLayout.setVisibility(View.GONE); // Hide
            // the
            // payment
            // credit
            // cards
            // group.
        }

    }

    /************** Methods from BaseCustomActionBarActivity ***********/

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        // Supplies the action bar view built from the main action bar layout; the title set in
        // onCreate is applied to this view.
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    /**
     * No action is needed when a login is cancelled from this screen.
     */
    @Override
    public void onLoginCanceled() {
        // Nothing to do.
    }

    /**
     * No contextual options are offered here, so a touched option has nothing to handle.
     */
    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment dialog, OptionMenuItem item) {
        // Nothing to do.
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        // No contextual options menu is provided for this screen.
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        // No view is provided to anchor contextual options.
        return null;
    }

    @Override
    public void finish() {
        // The exit transition helper is called after super.finish, so it applies to the closing of
        // this activity. It mirrors the enter helper called in onCreate.
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop(this);
    }

    @Override
    public boolean hasLeftOptionsItems() {
        // No left action bar items; onCreateActionBarLeftItems correspondingly returns null.
        return false;
    }

    @Override
    public boolean hasRightOptionsItems() {
        // Declares right-side items, which onCreateActionBarRightItems supplies as a single
        // button.
        return true;
    }

    @Override
    public OptionMenu onCreateActionBarLeftItems() {
        return null;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        // The one right item uses id AB_right_btn1, the only id that onActionBarItemClicked
        // handles.
        OptionMenu optionMenuRight = new OptionMenu();
        optionMenuRight.newMenuItem(R.id.AB_right_btn1).icon(
                R.drawable.icon_icn_t_iconlib_g14);
        return optionMenuRight;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem item) {
        // Any other item id falls through the switch and is ignored; the right button closes the
        // screen through finish(), which plays the exit transition.
        switch (item.getId()) {
        case R.id.AB_right_btn1:
            finish();
            break;
        }
    }

    /************** Methods from OnClickListener ***********/

    @Override
    public void onClick(View v) {
        // Every ButtonDefinition built above registers this activity as its listener, so all group
        // buttons arrive here and are matched by view id. An id that matches no branch does
        // nothing.
        int id = v.getId();

        Session session;
        if (id == R.id.makeTransferThirdPartyAccountsButton) {
            // Starts the third-party transfer with the current session, leaving the remaining
            // optional arguments null, then records the same trace key as the external transfer.
            BankAccountUtils.invokeTransferThirdPartyAccounts(this, true, false,
                    getSession(), null, null, null, null, null, null, null);
            traceUserInteraction("appStandaloneAOInitTransfer");

        } else if (id == R.id.makeTransferThirdPartyAccountsButtonDiv) {
            // tipo is set before startActivity, so the currency activity can read false through
            // getTipo as soon as it starts.
            setTipo(false);
            Intent intent =  new Intent(GlobalPositionTransfersActivity.this, GlobalPositionTransfersActivityDivisa.class);
            startActivity(intent);

        } else if (id == R.id.paymentThirdCardButton) {
            // Third-party card payment starts without a tracing event.
            BankAccountUtils.invokePaymentThirdCardAccounts(this, true, false,
                    getSession(), null, null, null, null, null, null, null);
        } else if (id == R.id.accountMobileRechargeButton) {
            // Mobile recharge and mobile cash read the session into the local variable before
            // calling their launchers.
            session = getSession();
            BankAccountUtils.invokeMobileRecharge(this, session, null, null);
            traceUserInteraction("appStandaloneAOInitMobileTopUp");

        } else if (id == R.id.mobileCashButton) {
            session = getSession();

            BankAccountUtils.invokeMobileCash(this, session, null, null);
            traceUserInteraction("appStandaloneAOInitAccountMobileCash");

        } else if (id == R.id.transferAccountsToCardsButton) {
            BankAccountUtils.invokeTransferAccountToCard(this, getSession(),
                    null, null, null);
            traceUserInteraction("appStandaloneAOInitAccount2CardTransfer");

        } else if (id == R.id.paymentOwnCards) {
            // Own-card payment is traced with the same key as the account-to-card transfer branch
            // above.
            BankAccountUtils.invokePaymentToOwnCard(this, getSession(), null,
                    null, null);

            traceUserInteraction("appStandaloneAOInitAccount2CardTransfer");

        } else if (id == R.id.cardChargeButton) {
            // Card charge starts with a null third argument rather than the cardId parsed from the
            // intent.
            CardUtils.invokeCardCharge(this, getSession(), null);
            traceUserInteraction("appStandaloneAOInitCardLoad");

        } else if (id == R.id.cardDischargeButton) {
            CardUtils.invokeCardDischarge(this, getSession(), null);
            traceUserInteraction("appStandaloneAOInitCardWithdraw");

        } else if (id == R.id.makeTransferButton) {
            BankAccountUtils.invokeTransferToOtherAccounts(this, true, false,
                    getSession(), null, null, null, null, null, null);
            traceUserInteraction("appStandaloneAOInitTransfer");

        } else if (id == R.id.blockCardButton) {
            // The operation start is reported before the block-card flow is launched, and the user
            // interaction is traced after it.
            ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+bloqueo", false);
            CardUtils.invokeBlockCard(this, getSession(), null, null);
            traceUserInteraction("appStandaloneAOInitCardBlocking");

        } else if (id == R.id.makeTransferBetweenAccountsButton) {
            BankAccountUtils.invokeTransferToOwnAccounts(this, true, false,
                    getSession(), null, null, null, null, null);
            traceUserInteraction("appStandaloneAOInitInternalTransfer");

        } else if (id == R.id.makeTransferBetweenAccountsButtonDiv) {
            // True marks the own-accounts currency transfer; as with the third-party branch, it is
            // set before the activity starts.
            setTipo(true);
            Intent intent =  new Intent(GlobalPositionTransfersActivity.this, GlobalPositionTransfersActivityDivisa.class);
            startActivity(intent);

        } else if (id == R.id.transferCashToAccountButton) {
            // Card-to-account transfer reports the operation start, launches the flow, then traces
            // the interaction.
            ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+avance de efectivo", false);
            CardUtils.invokeCardToAccountTransfer(this, getSession(), null);
            traceUserInteraction("appStandaloneAOInitCard2AccountTransfer");

        } else if (id == R.id.RequestAdvanceButton) {

        	// Credit line branches report an LCI operation start, show a progress indicator, mark
        	// the session origin as the global position, and then call LciUtils. This branch shows
        	// progress before setting the origin; the two branches below set the origin first.
        	ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:avance de efectivo", 1, null);
            showProgressIndicator();
            session = getSession();
            session.setOrigin("posicion_global");
            // getSession is called again for the launch, rather than reusing the local set on the
            // line above.
            LciUtils.invokeLciToAccountTransfer(this, getSession(), null);

        } else if (id == R.id.TransferRequestButton) {
            if (listView != null) {
                // The adapter is read when listView exists, and the result is not kept.
                listView.getAdapter();
            }
            ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:traspaso de consumo", 1, null);
            session = getSession();
			session.setOrigin("posicion_global");
            showProgressIndicator();
            // Transfer of consumption uses the same trace, origin and progress steps as the
            // advance request above.
            LciUtils.invokeTransferOfConsumer(this, getSession(), null);

        } else if (id == R.id.PaymentCreditLineButton) {
            if (listView != null) {
                listView.getAdapter();
            }
            ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:pagar linea credito", 1, null);
            session = getSession();
            session.setOrigin("posicion_global");
            showProgressIndicator();
            // Credit line payment follows the same steps as the other two credit line branches.
            LciUtils.invokePayment(this, getSession(), null);

        } else if (id == R.id.contributionToFundButton) {
            // Fund and pension plan contributions launch with the session and a null third
            // argument, then trace their own keys.
            FundUtils.invokeContributionToFund(this, getSession(), null);
            traceUserInteraction("appStandaloneAOInitContributeFunds");
        } else if (id == R.id.contributionToPensionPlanButton) {
            PensionPlanUtils.invokeContributionToPensionPlan(this,
                    getSession(), null);
            traceUserInteraction("appStandaloneAOInitContributePensionPlan");

        } else if (id == R.id.donationFeAlegriaButton) {
            // Donation uses the contributions transfer launcher and records no trace.
            BankAccountUtils.invokeTransferToContributions(this, true, false,
                    getSession(), null, null, null, null, null);

        } else if (id == R.id.paymentOtherBankCard) {
            // Other-bank card payment launches with the session and every remaining optional
            // argument null.
            BankAccountUtils.invokePaymentOtherBanksCard(this, true, false,
                    getSession(), null, null, null, null, null, null, null,
                    null, null, null, null);

        } else if (id == R.id.trustFundApplyAdvanceButton) {
            // Both trust fund branches report the operation start before launching their flow,
            // without a separate user interaction trace.
            ToolsTracing.sendInitOperationAction("operaciones;operaciones:fideicomisos+anticipo", false);
            TrustFundUtils.invokeAdvanceTrustFund(this, getSession(), null);

        } else if (id == R.id.trustFundApplyLoanButton) {
            ToolsTracing.sendInitOperationAction("operaciones;operaciones:fideicomisos+prestamo", false);
            TrustFundUtils.invokeLoanTrustFund(this, getSession(), null);

        } else if (id == R.id.ShapeCheckButton) {
            // Shape check takes only the activity and the session.
            CheckBookUtils.invokeShapeCheck(this, getSession());

        } else if (id == R.id.quieroRequestCheckBook) {
            // Checkbook request, reachable only when ensureCheckBookOperationsAvailability added
            // its button.
            CheckBookUtils.invokeCheckbookRequest(this, getSession(), null);

        }
    }

    /**
     * Returns the value from the last currency button press; it is null until either currency
     * button has been clicked.
     */
    public static Boolean getTipo() {
        return tipo;
    }

    /**
     * Writes the static field shared by every instance, so the value persists after this activity
     * finishes.
     */
    public static void setTipo(Boolean tipo) {
        GlobalPositionTransfersActivity.tipo = tipo;
    }

}
