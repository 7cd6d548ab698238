/*
 * Sends screen states, click actions and back-end operation results to the Tagger analytics
 * library, and builds the tracking configuration that library needs. configureTagger must run
 * first: it stores the Session in the static taggerSession field, and every send method reads that
 * field without a null check to fetch the public tagger configuration. Each send method then
 * checks one flag on that configuration (reportStates, reportActions, reportOperations or
 * reportLiveData), fills a dataTagger with a HashMap of keys and values, and hands it to Tagger.
 * The string constants are tracking codes, and buildDefaultMatConfiguration packs most of them,
 * plus generated operation names, into an MCBConfiguration.
 */
package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.util.Log;

import com.rensatec.bbva_tagger.Tagger;
import com.rensatec.bbva_tagger.dataTagger;
import com.rensatec.bbva_tagger.setupTagger;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.mcb.MCBConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ToolsTracing {

    // logs constants
    private static final String TAG = "ToolsTracing";
    // tracing code constants
    public static final String APP_STANDALONE_PART1 = "appStandalone";
    /**
     * Unlike most codes in this class, these suffix values carry no appStandalone prefix.
     * buildDefaultMatConfiguration adds none of them to its default list, and it also leaves out
     * APP_STANDALONE_PART1 and the two SUBHOME_ACCESS parts, so editing these values does not
     * change that list.
     */
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_TRANSFER = "SubhomeInitTransfer";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_INTERNAL_TRANSFER = "SubhomeInitInternalTransfer";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_SUB_MOBILE_TOP_UP = "SubhomeInitSubMobileTopUp";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_MOBILE_TOP_UP = "SubhomeInitMobileTopUp";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_MOBILE_CASH = "SubhomeInitMobileCash";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_ACCOUNT2_CARD_TRANSFER = "SubhomeInitAccount2CardTransfer";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_CARD2_ACCOUNT_TRANSFER = "SubhomeInitCard2AccountTransfer";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_CARD_LOAD = "SubhomeInitCardLoad";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_SEND_MONEY_TO_CARD = "SubhomeInitSendMoneyToCard";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_CARD_WITHDRAW = "SubhomeInitCardWithdraw";
    public static final String APP_STANDALONE_PART2_SUBHOME_INIT_CARD_BLOCKING = "SubhomeInitCardBlocking";
    /**
     * These two parts follow the same pattern as the PART1 and PART2 codes above. Neither is added
     * to the default list built in buildDefaultMatConfiguration.
     */
    public static final String APP_STANDALONE_SUBHOME_ACCESS_PART1 = "appStandaloneAccess";
    public static final String APP_STANDALONE_SUBHOME_ACCESS_PART2 = "Subhome";
    /**
     * The four public codes come right after the two event names at the head of the default list
     * in buildDefaultMatConfiguration. The string value, not the constant name, is what goes into
     * the vector, so changing a value changes the entry that MCBConfiguration receives.
     */
    public static final String APP_STANDALONE_PUBLIC_BRANCHES_AT_MS = "appStandalonePublicBranchesATMs";
    public static final String APP_STANDALONE_PUBLIC_CONTACT_ADVISOR = "appStandalonePublicContactAdvisor";
    public static final String APP_STANDALONE_PUBLIC_MARKET_ANALYSIS = "appStandalonePublicMarketAnalysis";
    public static final String APP_STANDALONE_PUBLIC_ENROLLMENT = "appStandalonePublicEnrollment";
    /**
     * Subhome entry codes. buildDefaultMatConfiguration adds constant values to its vector without
     * checking for duplicates. If two constants here ever shared a value, that value would appear
     * twice in the list.
     */
    public static final String APP_STANDALONE_ACESS_ACCOUNTS_SUBHOME = "appStandaloneAcessAccountsSubhome";
    public static final String APP_STANDALONE_ACESS_CARDS_SUBHOME = "appStandaloneAcessCardsSubhome";
    public static final String APP_STANDALONE_ACESS_MORTGAGES_LOANS_SUBHOME = "appStandaloneAcessMortgagesLoansSubhome";
    public static final String APP_STANDALONE_ACESS_SAVINGS_INVESTMENTS_SUBHOME = "appStandaloneAcessSavingsInvestmentsSubhome";
    public static final String APP_STANDALONE_ACESS_INSURANCE_SUBHOME = "appStandaloneAcessInsuranceSubhome";
    /**
     * There are two families of product codes. The ACCESS_PRODUCT_* codes below have no subhome in
     * the value, while the *_SUBHOME_ACCESS_PRODUCT_* codes that follow name the subhome the
     * product was opened from. buildDefaultMatConfiguration adds both families to the default
     * list.
     */
    public static final String APP_STANDALONE_ACCESS_PRODUCT_ACCOUNT = "appStandaloneAccessProductAccount";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_CARD = "appStandaloneAccessProductCard";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_DEPOSITS = "appStandaloneAccessProductDeposits";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_EUROTERMS = "appStandaloneAccessProductEuroterms";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_FUND = "appStandaloneAccessProductFund";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_ISSPS = "appStandaloneAccessProductIssps";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_GBPS = "appStandaloneAccessProductGbps";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_RETIREMENT_SAVINGS = "appStandaloneAccessProductRetirementSavings";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_STOCK_ACCOUNTS = "appStandaloneAccessProductStockAccounts";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_ADVISED_PORTFOLIOS = "appStandaloneAccessProductAdvisedPortfolios";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_MANAGED_PORTFOLIOS = "appStandaloneAccessProductManagedPortfolios";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_SICAV = "appStandaloneAccessProductSICAV";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_ANNUITIES = "appStandaloneAccessProductAnnuities";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_MORTGAGES = "appStandaloneAccessProductMortgages";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_LOANS = "appStandaloneAccessProductLoans";
    public static final String APP_STANDALONE_ACCESS_PRODUCT_INSURRANCE = "appStandaloneAccessProductInsurrance";
    /**
     * These are the subhome-qualified counterparts of the product codes above. Each value is the
     * appStandalone prefix, then the subhome name, then the same AccessProduct suffix, as in
     * appStandaloneCardsSubhomeAccessProductCard.
     */
    public static final String APP_STANDALONE_ACCOUNTS_SUBHOME_ACCESS_PRODUCT_ACCOUNT = "appStandaloneAccountsSubhomeAccessProductAccount";
    public static final String APP_STANDALONE_CARDS_SUBHOME_ACCESS_PRODUCT_CARD = "appStandaloneCardsSubhomeAccessProductCard";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_DEPOSITS = "appStandaloneSavingsSubhomeAccessProductDeposits";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_EUROTERMS = "appStandaloneSavingsSubhomeAccessProductEuroterms";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_FUND = "appStandaloneSavingsSubhomeAccessProductFund";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ISSPS = "appStandaloneSavingsSubhomeAccessProductIssps";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_GBPS = "appStandaloneSavingsSubhomeAccessProductGbps";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_RETIREMENT_SAVINGS = "appStandaloneSavingsSubhomeAccessProductRetirementSavings";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_STOCK_ACCOUNTS = "appStandaloneSavingsSubhomeAccessProductStockAccounts";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ADVISED_PORTFOLIOS = "appStandaloneSavingsSubhomeAccessProductAdvisedPortfolios";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_MANAGED_PORTFOLIOS = "appStandaloneSavingsSubhomeAccessProductManagedPortfolios";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_SICAV = "appStandaloneSavingsSubhomeAccessProductSICAV";
    public static final String APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ANNUITIES = "appStandaloneSavingsSubhomeAccessProductAnnuities";
    public static final String APP_STANDALONE_MORTGAGES_LOANS_SUBHOME_ACCESS_PRODUCT_MORTGAGES = "appStandaloneMortgagesLoansSubhomeAccessProductMortgages";
    public static final String APP_STANDALONE_MORTGAGES_LOANS_SUBHOME_ACCESS_PRODUCT_LOANS = "appStandaloneMortgagesLoansSubhomeAccessProductLoans";
    public static final String APP_STANDALONE_INSURANCE_SUBHOME_ACCESS_PRODUCT_INSURRANCE = "appStandaloneInsuranceSubhomeAccessProductInsurrance";
    /**
     * Operation codes come in groups. Each group has a start code (AOInit), an abort code for the
     * data step and an abort code for the confirmation step. Several groups also have an Edit and
     * a ContactsBook code further down. buildDefaultMatConfiguration lists each group's codes
     * together.
     */
    public static final String APP_STANDALONE_AO_INIT_TRANSFER = "appStandaloneAOInitTransfer";
    public static final String APP_STANDALONE_ABORT_TRANSFER_DATA = "appStandaloneAbortTransferData";
    public static final String APP_STANDALONE_ABORT_TRANSFER_CONFIRMATION = "appStandaloneAbortTransferConfirmation";
    public static final String APP_STANDALONE_AO_INIT_INTERNAL_TRANSFER = "appStandaloneAOInitInternalTransfer";
    public static final String APP_STANDALONE_ABORT_INTERNAL_TRANSFER_DATA = "appStandaloneAbortInternalTransferData";
    public static final String APP_STANDALONE_ABORT_INTERNAL_TRANSFER_CONFIRMATION = "appStandaloneAbortInternalTransferConfirmation";
    public static final String APP_STANDALONE_AO_INIT_MOBILE_TOP_UP = "appStandaloneAOInitMobileTopUp";
    public static final String APP_STANDALONE_ABORT_MOBILE_TOP_UP_DATA = "appStandaloneAbortMobileTopUpData";
    public static final String APP_STANDALONE_ABORT_MOBILE_TOP_UP_CONFIRMATION = "appStandaloneAbortMobileTopUpConfirmation";
    public static final String APP_STANDALONE_AO_INIT_ACCOUNT_MOBILE_CASH = "appStandaloneAOInitAccountMobileCash";
    public static final String APP_STANDALONE_ABORT_MOBILE_CASH_DATA = "appStandaloneAbortMobileCashData";
    public static final String APP_STANDALONE_ABORT_MOBILE_CASH_CONFIRMATION = "appStandaloneAbortMobileCashConfirmation";
    public static final String APP_STANDALONE_AO_INIT_ACCOUNT2_CARD_TRANSFER = "appStandaloneAOInitAccount2CardTransfer";
    public static final String APP_STANDALONE_ABORT_ACCOUNT2_CARD_TRANSFER_CONFIRMATION = "appStandaloneAbortAccount2CardTransferConfirmation";
    public static final String APP_STANDALONE_ABORT_ACCOUNT2_CARD_TRANSFER_DATA = "appStandaloneAbortAccount2CardTransferData";
    public static final String APP_STANDALONE_AO_INIT_CARD2_ACCOUNT_TRANSFER = "appStandaloneAOInitCard2AccountTransfer";
    public static final String APP_STANDALONE_ABORT_CARD2_ACCOUNT_TRANSFER_DATA = "appStandaloneAbortCard2AccountTransferData";
    public static final String APP_STANDALONE_ABORT_CARD2_ACCOUNT_TRANSFER_CONFIRMATION = "appStandaloneAbortCard2AccountTransferConfirmation";
    public static final String APP_STANDALONE_AO_INIT_CARD_LOAD = "appStandaloneAOInitCardLoad";
    public static final String APP_STANDALONE_ABORT_CARD_LOAD_DATA = "appStandaloneAbortCardLoadData";
    public static final String APP_STANDALONE_ABORT_CARD_LOAD_CONFIRMATION = "appStandaloneAbortCardLoadConfirmation";
    public static final String APP_STANDALONE_ABORT_SEND_MONEY_TO_CARD_DATA = "appStandaloneAbortSendMoneyToCardData";
    public static final String APP_STANDALONE_ABORT_SEND_MONEY_TO_CARD_CONFIRMATION = "appStandaloneAbortSendMoneyToCardConfirmation";
    public static final String APP_STANDALONE_AO_INIT_CARD_WITHDRAW = "appStandaloneAOInitCardWithdraw";
    public static final String APP_STANDALONE_ABORT_CARD_WITHDRAW_DATA = "appStandaloneAbortCardWithdrawData";
    public static final String APP_STANDALONE_ABORT_CARD_WITHDRAW_CONFIRMATION = "appStandaloneAbortCardWithdrawConfirmation";
    public static final String APP_STANDALONE_AO_INIT_CARD_BLOCKING = "appStandaloneAOInitCardBlocking";
    public static final String APP_STANDALONE_ABORT_CARD_BLOCKING_DATA = "appStandaloneAbortCardBlockingData";
    public static final String APP_STANDALONE_ABORT_CARD_BLOCKING_CONFIRMATION = "appStandaloneAbortCardBlockingConfirmation";
    public static final String APP_STANDALONE_AO_INIT_CONTRIBUTE_PENSION_PLAN = "appStandaloneAOInitContributePensionPlan";
    public static final String APP_STANDALONE_ABORT_CONTRIBUTE_PENSION_PLAN_DATA = "appStandaloneAbortContributePensionPlanData";
    public static final String APP_STANDALONE_ABORT_CONTRIBUTE_PENSION_PLAN_CONFIRMATION = "appStandaloneAbortContributePensionPlanConfirmation";
    public static final String APP_STANDALONE_AO_INIT_CONTRIBUTE_FUNDS = "appStandaloneAOInitContributeFunds";
    public static final String APP_STANDALONE_ABORT_CONTRIBUTE_FUNDS_DATA = "appStandaloneAbortContributeFundsData";
    public static final String APP_STANDALONE_ABORT_CONTRIBUTE_FUNDS_CONFIRMATION = "appStandaloneAbortContributeFundsConfirmation";
    /**
     * The stock buy, stock sell and order cancellation start codes use an Init prefix without AO.
     * Their own Edit and ExpandInfoTap codes are declared further down.
     */
    public static final String APP_STANDALONE_INIT_STOCK_BUY = "appStandaloneInitStockBuy";
    public static final String APP_STANDALONE_ABORT_STOCK_BUY_DATA = "appStandaloneAbortStockBuyData";
    public static final String APP_STANDALONE_ABORT_STOCK_BUY_CONFIRMATION = "appStandaloneAbortStockBuyConfirmation";
    public static final String APP_STANDALONE_INIT_STOCK_SELL = "appStandaloneInitStockSell";
    public static final String APP_STANDALONE_ABORT_STOCK_SELL_DATA = "appStandaloneAbortStockSellData";
    public static final String APP_STANDALONE_ABORT_STOCK_SELL_CONFIRMATION = "appStandaloneAbortStockSellConfirmation";
    public static final String APP_STANDALONE_INIT_ORDER_CANCELLATION = "appStandaloneInitOrderCancellation";
    /**
     * Wallet bubble codes: push, show, close and install. All four are in the default list, as is
     * the separate menu item for going to the wallet.
     */
    public static final String APP_STANDALONE_PUSH_WALLET_BUBBLE = "appStandalonePushWalletBubble";
    public static final String APP_STANDALONE_SHOW_WALLET_BUBBLE = "appStandaloneShowWalletBubble";
    public static final String APP_STANDALONE_CLOSE_WALLET_BUBBLE= "appStandaloneCloseWalletBubble";
    public static final String APP_STANDALONE_INSTALL_WALLET_FROM_BUBBLE = "appStandaloneInstallWalletFromBubble";
    public static final String APP_STANDALONE_SHARE_PAYMENT = "appStandaloneSharePayment";
    public static final String APP_STANDALONE_SEND_RECEIPT_EMAIL = "appStandaloneSendReceiptEmail";
    /**
     * Start codes that name the screen an operation was launched from, such as an account subhome
     * or a card dashboard. The same operation can therefore be traced under several codes, one per
     * entry point, next to its AOInit code.
     */
    public static final String APP_STANDALONE_ACCOUNT_SUBHOME_INIT_TRANSFER = "appStandaloneAccountSubhomeInitTransfer";
    public static final String APP_STANDALONE_ACCOUNT_SUBHOME_INIT_INTERNAL_TRANSFER = "appStandaloneAccountSubhomeInitInternalTransfer";
    public static final String APP_STANDALONE_ACCOUNT_DASHBOARDHOME_INIT_INTERNAL_TRANSFER = "appStandaloneAccountDashboardhomeInitInternalTransfer";
    public static final String APP_STANDALONE_ACCOUNT_DASHBOARDHOME_INIT_TRANSFER = "appStandaloneAccountDashboardhomeInitTransfer";
    public static final String APP_STANDALONE_ACCOUNT_SUBHOME_INIT_SUB_MOBILE_TOP_UP = "appStandaloneAccountSubhomeInitSubMobileTopUp";
    public static final String APP_STANDALONE_CARD_SUBHOME_INIT_MOBILE_TOP_UP = "appStandaloneCardSubhomeInitMobileTopUp";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_MOBILE_TOP_UP ="appStandaloneCardDashboardInitMobileTopUp";
    public static final String APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_MOBILE_TOP_UP = "appStandaloneAccountDashboardInitMobileTopUp";
    public static final String APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_MOBILE_CASH = "appStandaloneAccountsSubhomeInitMobileCash";
    public static final String APP_STANDALONE_ACCOUNTS_DASHBOARD_INIT_MOBILE_CASH = "appStandaloneAccountsDashboardInitMobileCash";
    public static final String APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_ACCOUNT2_CARD_TRANSFER = "appStandaloneAccountDashboardInitAccount2CardTransfer";
    public static final String APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_ACCOUNT2_CARD_TRANSFER = "appStandaloneAccountsSubhomeInitAccount2CardTransfer";
    public static final String APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_CARD_LOAD = "appStandaloneAccountsSubhomeInitCardLoad";
    public static final String APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_LOAD = "appStandaloneCardsSubhomeInitCardLoad";
    public static final String APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_CARD_LOAD = "appStandaloneAccountDashboardInitCardLoad";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_LOAD = "appStandaloneCardDashboardInitCardLoad";
    public static final String APP_STANDALONE_CARDS_SUBHOME_INIT_CARD2_ACCOUNT_TRANSFER = "appStandaloneCardsSubhomeInitCard2AccountTransfer";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_CARD2_ACCOUNT_TRANSFER = "appStandaloneCardDashboardInitCard2AccountTransfer";
    public static final String APP_STANDALONE_CARDS_SUBHOME_INIT_SEND_MONEY_TO_CARD = "appStandaloneCardsSubhomeInitSendMoneyToCard";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_SEND_MONEY_TO_CARD = "appStandaloneCardDashboardInitSendMoneyToCard";
    public static final String APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_WITHDRAW = "appStandaloneCardsSubhomeInitCardWithdraw";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_WITHDRAW = "appStandaloneCardDashboardInitCardWithdraw";
    public static final String APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_BLOCKING = "appStandaloneCardsSubhomeInitCardBlocking";
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_BLOCKING = "appStandaloneCardDashboardInitCardBlocking";
    public static final String APP_STANDALONE_PENSION_PLAN_DASHBOARD_INIT_CONTRIBUTE_PENSION_PLAN = "appStandalonePensionPlanDashboardInitContributePensionPlan";
    public static final String APP_STANDALONE_FUNDS_DASHBOARD_INIT_CONTRIBUTE_FUNDS = "appStandaloneFundsDashboardInitContributeFunds";
    /**
     * Edit and contacts-book codes for the multi-step operations. Some value spellings differ
     * between groups, for example ContactsBook versus ContactBook, and the value is what is sent,
     * so compare values and not constant names.
     */
    public static final String APP_STANDALONE_TRANSFER_CONTACTS_BOOK = "appStandaloneTransferContactsBook";
    public static final String APP_STANDALONE_TRANSFER_EDIT = "appStandaloneTransferEdit";
    public static final String APP_STANDALONE_INTERNAL_TRANSFER_EDIT = "appStandaloneInternalTransferEdit";
    public static final String APP_STANDALONE_MOBILE_CASH_EDIT = "appStandaloneMobileCashEdit";
    public static final String APP_STANDALONE_MOBILE_CASH_CONTACTS_BOOK = "appStandaloneMobileCashContactsBook";
    public static final String APP_STANDALONE_MOBILE_TOP_UP_CONTACTS_BOOK = "appStandaloneMobileTopUpContactsBook";
    public static final String APP_STANDALONE_MOBILE_TOP_UP_EDIT = "appStandaloneMobileTopUpEdit";
    public static final String APP_STANDALONE_ACCOUNT2_CARD_TRANSFER_EDIT= "appStandaloneAccount2CardTransferEdit";
    public static final String APP_STANDALONE_CARD2_ACCOUNT_TRANSFER_EDIT="appStandaloneCard2AccountTransferEdit";
    public static final String APP_STANDALONE_CARD_LOAD_EDIT = "appStandaloneCardLoadEdit";
    public static final String APP_STANDALONE_SEND_MONEY_TO_CARD_EDIT = "appStandaloneSendMoneyToCardEdit";
    public static final String APP_STANDALONE_CARD_WITHDRAW_EDIT = "appStandaloneCardWithdrawEdit";
    public static final String APP_STANDALONE_CARD_BLOCKING_EDIT = "appStandaloneCardBlockingEdit";
    public static final String APP_STANDALONE_CONTRIBUTE_PENSION_PLAN_EDIT = "appStandaloneContributePensionPlanEdit";
    public static final String APP_STANDALONE_CONTRIBUTE_PENSION_PLAN_CONTACT_BOOK = "appStandaloneContributePensionPlanContactBook";
    public static final String APP_STANDALONE_CONTRIBUTE_FUNDS_EDIT = "appStandaloneContributeFundsEdit";
    public static final String APP_STANDALONE_CONTRIBUTE_FUNDS_CONTACT_BOOK = "appStandaloneContributeFundsContactBook";

    /**
     * Menu codes for the logged-in menu. The public menu codes below use the PublicMenuItem
     * prefix, and the two groups share several item names. Both groups are added to the default
     * list in buildDefaultMatConfiguration.
     */
    public static final String APP_STANDALONE_MENU_ITEM_AO = "appStandaloneMenuItemAO";
    public static final String APP_STANDALONE_MENU_ITEM_ACCOUNTS = "appStandaloneMenuItemAccounts";
    public static final String APP_STANDALONE_MENU_ITEM_CARDS = "appStandaloneMenuItemCards";
    public static final String APP_STANDALONE_MENU_ITEM_SAVINGS_INVESTMENTS = "appStandaloneMenuItemSavingsInvestments";
    public static final String APP_STANDALONE_MENU_ITEM_MORTGAGES_LOANS = "appStandaloneMenuItemMortgagesLoans";
    public static final String APP_STANDALONE_MENU_ITEM_INSURANCE = "appStandaloneMenuItemInsurance";
    public static final String APP_STANDALONE_MENU_ITEM_BRANCHES_ATMS = "appStandaloneMenuItemBranchesATMs";
    public static final String APP_STANDALONE_MENU_ITEM_PERSONAL_AREA = "appStandaloneMenuItemPersonalArea";
    public static final String APP_STANDALONE_MENU_ITEM_SETUP = "appStandaloneMenuItemSetup";
    public static final String APP_STANDALONE_MENU_ITEM_ABOUT = "appStandaloneMenuItemAbout";
    public static final String APP_STANDALONE_MENU_ITEM_LOGOUT = "appStandaloneMenuItemLogout";
    //For Public Menu
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_HOME = "appStandalonePublicMenuItemHome";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_ACCOUNTS = "appStandalonePublicMenuItemAccounts";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_CARDS = "appStandalonePublicMenuItemCards";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_SAVINGS_INVESTMENTS = "appStandalonePublicMenuItemSavingsInvestments";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_MORTGAGES_LOANS = "appStandalonePublicMenuItemMortgagesLoans";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_INSURANCE = "appStandalonePublicMenuItemInsurance";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_SETUP = "appStandalonePublicMenuItemSetup";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_ABOUT = "appStandalonePublicMenuItemAbout";
    public static final String APP_STANDALONE_PUBLIC_MENU_ITEM_LOGIN = "appStandalonePublicMenuItemLogin";

    /**
     * List reordering codes, one per product type. The set covers nine product kinds, and all nine
     * are added to the default list.
     */
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_ACCOUNT = "appStandaloneChangeListOrderAccount";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_CARD = "appStandaloneChangeListOrderCard";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_DEPOSITS = "appStandaloneChangeListOrderDeposits";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_EUROTERMS = "appStandaloneChangeListOrderEuroterms";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_FUND = "appStandaloneChangeListOrderFund";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_ISSPS = "appStandaloneChangeListOrderIssps";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_GBPS = "appStandaloneChangeListOrderGbps";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_RETIREMENT_SAVINGS = "appStandaloneChangeListOrderRetirementSavings";
    public static final String APP_STANDALONE_CHANGE_LIST_ORDER_ANNUITIES = "appStandaloneChangeListOrderAnnuities";

    /**
     * Personal-area codes: personal data, the three ways to contact the manager, and news.
     */
    public static final String APP_STANDALONE_PERSONAL_DATA = "appStandalonePersonalData";
    public static final String APP_STANDALONE_CONTACT_MANAGER_CALL = "appStandaloneContactManagerCall";
    public static final String APP_STANDALONE_CONTACT_MANAGER_EMAIL = "appStandaloneContactManagerEmail";
    public static final String APP_STANDALONE_CONTACT_MANAGER_ADD_CONTACTS_BOOK = "appStandaloneContactManagerAddContactsBook";
    public static final String APP_STANDALONE_SEE_NEWS = "appStandaloneSeeNews";

    public static final String APP_STANDALONE_MENU_ITEM_GOTO_WALLET = "appStandaloneMenuItemGoToWallet";

    /**
     * Chart codes. The stock charts are listed here. The AO pie charts below each have a separate
     * Accelerometer variant, so the two ways of opening a chart produce different codes.
     */
    public static final String APP_STANDALONE_STOCKS_ACCOUNT_PIE_CHART = "appStandaloneStocksAccountPieChart";
    public static final String APP_STANDALONE_STOCK_EVOLUTION_CHART = "appStandaloneStockEvolutionChart";

    public static final String APP_STANDALONE_AO_INVESTMENT_PIE_CHART = "appStandaloneAOInvestmentPieChart";
    public static final String APP_STANDALONE_AO_FINANCING_PIE_CHART = "appStandaloneAOFinancingPieChart";
    public static final String APP_STANDALONE_AO_INVESTMENT_PIE_CHART_ACCELEROMETER = "appStandaloneAOInvestmentPieChartAccelerometer";
    public static final String APP_STANDALONE_AO_FINANCING_PIE_CHART_ACCELEROMETER = "appStandaloneAOFinancingPieChartAccelerometer";

    /**
     * Expand-info and edit codes for the stock buy flow. The data step and the confirmation step
     * have separate tap codes.
     */
    public static final String APP_STANDALONE_STOCK_BUY_DATA_EXPAND_INFO_TAP = "appStandaloneStockBuyDataExpandInfoTap";
    public static final String APP_STANDALONE_STOCK_BUY_CONFIRMATION_EXPAND_INFO_TAP = "appStandaloneStockBuyConfirmationExpandInfoTap";
    public static final String APP_STANDALONE_STOCK_BUY_EDIT = "appStandaloneStockBuyEdit";

    public static final String APP_STANDALONE_STOCK_SELL_DATA_EXPAND_INFO_TAP = "appStandaloneStockSellDataExpandInfoTap";
    public static final String APP_STANDALONE_STOCK_SELL_CONFIRMATION_EXPAND_INFO_TAP = "appStandaloneStockSellConfirmationExpandInfoTap";
    public static final String APP_STANDALONE_STOCK_SELL_EDIT = "appStandaloneStockSellEdit";

    /**
     * The PIN change code is the last constant added to the default list before the generated
     * operation names.
     */
    public static final String APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_PIN_CHANGE = "appStandaloneCardDashboardInitCardPinChange";

    // buttonPushed logging
    public static final String RELEASE_NOTES_BUTTON_PUSHED_EVENT_NAME = "buttonPushed";
    /**
     * buildDefaultMatConfiguration adds LOGIN1_OPERATION_EVENT_NAME and the buttonPushed name to
     * the default list. LOGIN2_OPERATION_EVENT_NAME is not added there.
     */
    public static final String LOGIN1_OPERATION_EVENT_NAME            = "Login1";
    public static final String LOGIN2_OPERATION_EVENT_NAME            = "Login2";

    /*SITECATALYST*/
    private static Session taggerSession;

    /**
     * Must run before any other method in this class that reads taggerSession. Those methods
     * dereference the field directly, so calling one of them before this method throws a
     * NullPointerException. The session argument is also dereferenced on the first statement.
     */
    public static void configureTagger(Context context, Session session) {
        Log.d("TAGGER", "configureTagger");
        // A session id is generated on every call, even when the tagger turns out not to be
        // configured. The MAT and SUMIDERO blocks both pass this same id to setSession, so the two
        // backends receive one shared value per configuration.
        String sessionId = session.generateTracingToolsSessionId();
        // The session is stored before the configured check. The live-data and send methods
        // therefore always have a session to read, even when Tagger itself was never configured. A
        // later call replaces the session that all later sends read.
        taggerSession = session;

        // When the session is not configured for the tagger, nothing else happens. No Tagger flag
        // is written, Tagger.configuration is not called, and no preference is saved.
        if(session.isConfiguredTagger()) {
            Log.d("TAGGER", "Configuramos Tagger por session");
            // methodsUtils is used only inside the MAT block, where buildMethodList supplies the
            // list passed to setMATMethods.
            MethodsToTrack methodsUtils = new MethodsToTrack();
            // The four flags are written to Tagger's static fields first, and the if tests below
            // read those same fields back. Setting them after the tests would make each block
            // depend on the previous configuration. The values stay set on Tagger after this
            // method returns.
            Tagger.useGAN = session.isConfiguredGan();
            Tagger.useMAT = session.isConfiguredMat();
            Tagger.useSUMIDERO = session.isConfiguredSumidero();
            Tagger.useSiteCatalyst = session.isConfiguredSiteCatalyst();
            // Create the configuration
            setupTagger configData = new setupTagger();
            // Google Analytics configuration
            if (Tagger.useGAN) {

                configData.setGANID("UA-XXXXXXXX-X");
                configData.setGanAutoActivityTracking(false);

            }
            // Proxy Analytics configuration start
            if (Tagger.useMAT) {
                // MAT settings: app name and key come from Constants, while version 5.0, country
                // VE and language es are fixed here. The server is given as the https scheme plus
                // Constants.MAT_SERVER_ADDRESS as the authority.
                configData.setMATAppName(Constants.MAT_APPLICATION_NAME);
                configData.setAppKey(Constants.MAT_APPLICATION_KEY);
                configData.setAppVersion("5.0");
                configData.setAppCountry("VE");
                configData.setAppLanguage("es");
                configData.setServerScheme("https");
                configData.setServerAuthority(Constants.MAT_SERVER_ADDRESS);
                configData.setPlatformPrefix("Android");
                //Configuration for SetLastUser
                configData.setLastLoggedCustomerId(session.getLastLoggedCustomerId());
                //Path method filter in MAT
                configData.setMATMethods(methodsUtils.buildMethodList());
                //For correlation
                configData.setSession(sessionId);
            }
            // Proxy Analytics configuration end
            // Sumidero Analytics configuration start
            if (Tagger.useSUMIDERO) {
                // This block writes into the same configData as the MAT block above, and it runs
                // later. With both backends on, appVersion ends up "1.0" instead of "5.0" and
                // appLanguage is written again as "es". Session and lastLoggedCustomerId are
                // written again with the same values. Moving this block would change what both
                // backends receive.
                Log.d("TAGGER", "activamos SUMIDERO");
                configData.setAppName(Constants.SUMIDERO_APP_NAME);
                configData.setAppVersion("1.0");
                configData.setAppGlobalId("OnlineBanking");
                configData.setAppCountry("VE");
                configData.setAppLanguage("es");
                configData.setChannel("Mobile");
                configData.setEnvironment(Constants.SUMIDERO_ENVIRONMENT);
                // The listener URL list, the hydra URL list and the maximum severity level are
                // read from the session each time this method runs. Changing them in the session
                // has no effect on this configData until configureTagger is called again.
                configData.setSumideroURLList(session.getConfiguredListenerUrls());
                configData.setHydraURLList(session.getConfiguredHydraUrls());
                configData.setMaxSeverityLevel(session.getConfiguredMaxSeverityLevel());
                configData.setSession(sessionId);
                //Configuration for SetLastUser calculated
                configData.setLastLoggedCustomerId(session.getLastLoggedCustomerId());
                // The retry counts, the waits between server rounds, the sink name and the
                // notification queue size come from Constants defaults. There is one general set
                // and one SUMIDERO-prefixed set.
                configData.setNumberOfRetries(com.rensatec.buzz.Constants.DEFAULT_NUMBER_OF_RETRIES);
                configData.setWaitBetweenAllServersRetry(com.rensatec.buzz.Constants.DEFAULT_WAIT_BETWEEN_ALL_SERVERS_RETRY);
                configData.setSumideroNumberOfRetries(com.rensatec.buzz.Constants.DEFAULT_SUMIDERO_NUMBER_OF_RETRIES);
                configData.setSumideroName(com.rensatec.buzz.Constants.DEFAULT_SUMIDERO_NAME);
                configData.setSumideroWaitBetweenAllServersRetry(com.rensatec.buzz.Constants.DEFAULT_SUMIDERO_WAIT_BETWEEN_ALL_SERVERS_RETRY);
                configData.setSumideroNotificationsQueueSize(com.rensatec.buzz.Constants.DEFAULT_SUMIDERO_NOTIFICATIONS_QUEUE_SIZE);
            }
            // TRACE_ALLOWED is set to true only in the configured branch, and this class never
            // sets it back to false.
            Tagger.TRACE_ALLOWED = true;
            // Tagger receives the merged configData only after every enabled block has written to
            // it, so the values it sees are the last ones written.
            Tagger.configuration(context, configData);
            // The same four flags that drove the blocks above are saved as preferences after
            // configuration, one 1 or 0 value per backend.
            updateTaggerPreferences(Tagger.useGAN, Tagger.useMAT, Tagger.useSUMIDERO, Tagger.useSiteCatalyst, context);
        }

    }

    /**
     * Starts live data collection only when a public configuration and its tagger configuration
     * both exist and reportLiveData is true. In every other case the method returns silently. Like
     * every method here except configureTagger, it needs taggerSession to be set.
     */
    public static void collectLiveData (){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportLiveData()){
                    Log.d("TAGGER","Collect Live Data");
                    Tagger.collectLiveData();
                }
            }
        }
    }

    /**
     * Uses the same gate as collectLiveData. If reportLiveData changes between the two calls, the
     * pause is skipped or runs without a matching start.
     */
    public static void pauseCollectLiveData (){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportLiveData()){
                    Log.d("TAGGER","Pause Live Data");
                    Tagger.pauseLiveData();
                }
            }
        }
    }

    /**
     * Wraps one state in a list and delegates to the three-argument overload with a null user and
     * type, so no user fields are ever sent from here. For example, "home" becomes prop1 and
     * appState "android smartphone:home". reportStates is checked here and again by the overload.
     */
    public static void sendState(String state){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    ArrayList<String> stateList = new ArrayList<String>();
                    stateList.add(state);
                    sendState(stateList,null,null);
                }
            }
        }
    }

    /**
     * Builds one state event from a path of state names. Each name extends a colon-separated
     * channel string that starts at "android smartphone", and each prefix of that string is stored
     * under prop1, prop2 and so on. An empty list sends the base string with no prop keys.
     */
    public static void sendState(ArrayList<String> state, String user, String type){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){

                    Log.d("TAGGER LOG", "SEND TRACK");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();
                    // Example: the list ["login","home"] gives prop1 "android smartphone:login"
                    // and prop2 "android smartphone:login:home", and leaves channel as the second
                    // value. The loop counter starts at 1 so that the first key is prop1.
                    String channel = "android smartphone";
                    int loop=1;
                    for (String stateName : state) {
                        channel += ":" + stateName;
                        dataSiteCatalyst.put("prop"+loop,channel);
                        Log.d("TAGGER LOG STATE","prop"+loop+" = "+channel);
                        loop++;
                    }
                    // appState, hier1 and the event name all carry the full path built above,
                    // while the channel key keeps only the base string. A long path therefore
                    // reaches the event name without being shortened here.
                    dataSiteCatalyst.put("appState",channel);
                    Log.d("TAGGER APP STATE",channel);
                    dataSiteCatalyst.put("hier1", channel);
                    Log.d("TAGGER APP HIER",channel);
                    dataSiteCatalyst.put("channel","android smartphone");
                    Log.d("TAGGER APP CHANNEL","android smartphone");
                    // User fields are added only when both values are present. If either is null,
                    // none of eVar15, prop15, prop16 and eVar16 is sent. The user value goes into
                    // eVar15 and prop15, and the type into prop16 and eVar16.
                    if ((user !=null) && (type!=null)){
                        dataSiteCatalyst.put("eVar15", user);
                        dataSiteCatalyst.put("prop15", user);
                        dataSiteCatalyst.put("prop16", type);
                        dataSiteCatalyst.put("eVar16", type);
                        Log.d("TAGGER LOG", "User: " + user);
                    }

                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);
                    dataTrack.setSiteCatalystEventName(channel);

                    // States go through Tagger.sendState, while every other event builder in this
                    // class uses Tagger.sendAction.
                    Tagger.sendState(dataTrack);

                }
            }
        }
    }

    /**
     * Although it goes through sendAction, the login event is gated by reportStates and not by
     * reportActions, like logout, menu, frecuente, exit URL and banner. It carries a single key
     * plus the event name ClickLogin.
     */
    public static void sendLoginAction(){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND LOGIN ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    dataSiteCatalyst.put("evento_login","event22");
                    dataTrack.setSiteCatalystEventName("ClickLogin");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Built the same way as the login action, but with the evento_salir key and the event name
     * ClickDesconexiones.
     */
    public static void sendLogoutAction(){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND LOGOUT ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    dataSiteCatalyst.put("evento_salir","event23");
                    dataTrack.setSiteCatalystEventName("ClickDesconexiones");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * The selected menu entry is stored as-is under eVar27 next to the evento_menu key. A null
     * argument is stored as a null value, since HashMap accepts null values.
     */
    public static void sendMenuAction(String menu_selected){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND MENU ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    dataSiteCatalyst.put("evento_menu","event27");
                    dataSiteCatalyst.put("eVar27",menu_selected);
                    dataTrack.setSiteCatalystEventName("ClickMenuPrincipal");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * This overload sends only the evento_frecuente key. The six-argument overload below sends the
     * same key and event name and adds a &&products string.
     */
    public static void sendFrecuenteAction(){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND FRECUENTE ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    dataSiteCatalyst.put("evento_frecuente","event28");
                    dataTrack.setSiteCatalystEventName("ClickFrecuentes");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Sends the same frecuente event as the no-argument overload, plus a &&products value joined
     * from the six arguments with semicolons. The category appears twice: once alone and once as
     * the prefix of the name.
     */
    public static void sendFrecuenteAction(String category, String name, String amount, String price, String events, String vars){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND FRECUENTE ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();
                    /*
                    Category: name of the dashboard/subhome (example: accounts)
                    Product: "category":name of the multistep/identifier of product (example: accounts:(namenextstep)
                    Quantity
                    TotalCost:
                    Events:
                    Evars:
                    */
                    String products = category+";"+category+":"+name+";"+amount+";"+price+";"+events+";"+vars;

                    // Example: category "accounts", name "transfer", amount "1", price "10",
                    // events "e" and vars "v" give "accounts;accounts:transfer;1;10;e;v". String
                    // concatenation turns a null argument into the text null inside this value.
                    dataSiteCatalyst.put("evento_frecuente","event28");
                    dataSiteCatalyst.put("&&products", products);
                    dataTrack.setSiteCatalystEventName("ClickFrecuentes");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * The same URL is stored under both eVar18 and prop18, next to the evento_enlace key, and the
     * event is named ClickEnlaceSalida.
     */
    public static void sendExitURLAction(String url){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    Log.d("TAGGER", "SEND Exit URL ACTION");
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    dataSiteCatalyst.put("evento_enlace","event18");

                    dataSiteCatalyst.put("eVar18",url);
                    dataSiteCatalyst.put("prop18",url);

                    dataTrack.setSiteCatalystEventName("ClickEnlaceSalida");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Builds the state path the same way as sendState, but stores it under eVar1 instead of prop
     * keys, next to the banner id in eVar32. For example, ["home"] gives eVar1 "android
     * smartphone:home", and an empty list gives the base string.
     */
    public static void sendBannerAction(String banner, ArrayList<String> state){
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportStates()){
                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();
                    String channel = "android smartphone";
                    for (String stateName : state) {
                        channel += ":" + stateName;
                    }

                    dataSiteCatalyst.put("evento_banner","event32");
                    dataSiteCatalyst.put("eVar32",banner);
                    dataSiteCatalyst.put("eVar1",channel);

                    Log.d("TAGGER","SEND Banner ACTION: "+banner+" APPSTATE: "+channel);

                    dataTrack.setSiteCatalystEventName("ClickBanner");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Sends a state with user fields taken from the index session passed in, while the reporting
     * gate is still read from taggerSession. The client number becomes the user and the code
     * profile becomes the type. A null index or a missing session user leaves both null, so
     * sendState omits the user fields.
     */
    public static void sendDate(ArrayList<String> state, Session index) {
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null) {
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null) {
                if (taggerConfiguration.reportStates()) {
                    String user = null;
                    String type = null;
                    if (index != null && index.getSessionUser() != null) {

                        user = index.getSessionUser().getClientNumber();
                        type = index.getSessionUser().getCodeProfile();
                    }
                    sendState(state,user,type);
                }
            }
        }
    }

    /**
     * Gated by reportActions, like the other operation and query methods that follow. The
     * frecuente flag picks the eVar12 value, inicio frecuente or inicio, and the product string
     * goes under &&products unchanged.
     */
    public static void sendInitOperationAction(String producto, Boolean frecuente){

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportActions()){

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

//                    evar12 tipo de operación: inicio
//                    evar12 tipo de operación: inicio frecuente
//                    evento de inicio
//                    &&products

                    if(frecuente){
                        dataSiteCatalyst.put("eVar12","inicio frecuente");
                    }else{
                        dataSiteCatalyst.put("eVar12","inicio");
                    }

                    dataSiteCatalyst.put("evento_inicio","event45");
                    dataSiteCatalyst.put("&&products",producto);

                    Log.d("TAGGER","SEND init Operation ACTION: "+producto);

                    dataTrack.setSiteCatalystEventName("ClickInicioOperacion");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);



                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * The path value picks the eVar12 text. Values 1 to 3 give fixed inicio:... labels, and 4
     * gives boton_editar: followed by origin, for example "boton_editar:subhome". Any other value
     * adds no eVar12 key but still sends the event. The origin argument is read only in case 4.
     */
    public static void sendInitOperationLCIAction(String producto, Integer path, String origin){

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportActions()){

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

//                    evar12 tipo de operación: inicio:posicion global
//                    evar12 tipo de operación: inicio:subhome lci
//                    evar12 tipo de operación: inicio:detail card lci
//                    evar12 tipo de operación: boton_editar:<origin>
//                    evento de inicio
//                    &&products
                        switch (path) {
                            case 1:
                                dataSiteCatalyst.put("eVar12", "inicio:posicion_global");
                                break;
                            case 2:
                                dataSiteCatalyst.put("eVar12", "inicio:subhome_lci");
                                break;
                            case 3:
                                dataSiteCatalyst.put("eVar12", "inicio:detail_card_lci");
                                break;
                            case 4:
                                dataSiteCatalyst.put("eVar12", "boton_editar:"+origin);
                                break;
                        }

                    dataSiteCatalyst.put("evento_inicio","event45");
                    dataSiteCatalyst.put("&&products",producto);

                    Log.d("TAGGER","SEND init Operation LCI ACTION: "+producto);

                    dataTrack.setSiteCatalystEventName("ClickInicioOperacion");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);



                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Steps 1 to 6 put a key named evento_paso plus the step number, with that step's value. Step
     * 7 puts evento_realizada instead. Any other step only logs a warning, but the event is still
     * sent with &&products and eVar12.
     */
    public static void sendOperationStepAction(Integer step, String name_step, String producto){

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportActions()){

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

//                    evento de paso: evento_paso1
//                    evento de éxito: evento_realizada
//                    &&products

                    switch (step) {
                        case 1:
                            dataSiteCatalyst.put("evento_paso" + step, "event46");
                            break;
                        case 2:
                            dataSiteCatalyst.put("evento_paso" + step, "event47");
                            break;
                        case 3:
                            dataSiteCatalyst.put("evento_paso" + step, "event48");
                            break;
                        case 4:
                            dataSiteCatalyst.put("evento_paso" + step, "event49");
                            break;
                        case 5:
                            dataSiteCatalyst.put("evento_paso" + step, "event50");
                            break;
                        case 6:
                            dataSiteCatalyst.put("evento_paso" + step, "event51");
                            break;
                        case 7:
                            dataSiteCatalyst.put("evento_realizada", "event52");
                            break;
                        default:
                            Log.d("TAGGER", "Warning: Only defined step 1 to 7");
                            break;
                    }

                    dataSiteCatalyst.put("&&products",producto);
                    dataSiteCatalyst.put("eVar12",name_step);

                    // Every step except 7 is named ClickPaso plus the step plus Operacion,
                    // out-of-range steps included. For example, step 9 is sent as
                    // ClickPaso9Operacion with no step key in its data.
                    if(step!=7){
                        Log.d("TAGGER","SEND Operation step: ClickPaso"+step+"Operacion = "+producto + "----" +name_step);
                        dataTrack.setSiteCatalystEventName("ClickPaso"+step+"Operacion");
                    }else{
                        Log.d("TAGGER","SEND Operation step 7: ClickOperacionRealizada = "+producto);
                        dataTrack.setSiteCatalystEventName("ClickOperacionRealizada");
                    }
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * A query start uses the same evento_inicio key and value as an operation start. It is told
     * apart by the event name ClickInicioConsulta, and eVar12 carries the profile argument instead
     * of an inicio label.
     */
    public static void sendInitQueryAction(String producto, String profile){

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportActions()){

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

//                    evar12 tipo de operación
//                    evento de inicio
//                    &&products

                    dataSiteCatalyst.put("evento_inicio","event45");
                    dataSiteCatalyst.put("eVar12",profile);
                    dataSiteCatalyst.put("&&products",producto);

                    Log.d("TAGGER","SEND init Query ACTION: "+producto);

                    dataTrack.setSiteCatalystEventName("ClickInicioConsulta");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);



                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Uses the same step table as sendOperationStepAction and adds the type under eVar13. For
     * steps 1 to 6 the event name matches the one used for operation steps, so a query step
     * differs from an operation step only in its data. Step 7 is named ClickConsultaRealizada.
     */
    public static void sendQueryStepAction(Integer step, String name_step, String type, String producto) {

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null) {
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null) {
                if (taggerConfiguration.reportActions()) {

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String, Object> dataSiteCatalyst = new HashMap<String, Object>();

//                    evento de paso: evento_paso1
//                    evento de éxito: evento_realizada
//                    &&products

                    switch (step) {
                        case 1:
                            dataSiteCatalyst.put("evento_paso" + step, "event46");
                            break;
                        case 2:
                            dataSiteCatalyst.put("evento_paso" + step, "event47");
                            break;
                        case 3:
                            dataSiteCatalyst.put("evento_paso" + step, "event48");
                            break;
                        case 4:
                            dataSiteCatalyst.put("evento_paso" + step, "event49");
                            break;
                        case 5:
                            dataSiteCatalyst.put("evento_paso" + step, "event50");
                            break;
                        case 6:
                            dataSiteCatalyst.put("evento_paso" + step, "event51");
                            break;
                        case 7:
                            dataSiteCatalyst.put("evento_realizada", "event52");
                            break;
                        default:
                            Log.d("TAGGER", "Warning: Only defined step 1 to 7");
                            break;
                    }

                    dataSiteCatalyst.put("&&products", producto);
                    dataSiteCatalyst.put("eVar12", name_step);
                    dataSiteCatalyst.put("eVar13", type);


                    if (step != 7) {
                        Log.d("TAGGER", "SEND Query: ClickPaso" + step + "Operacion = " + producto);
                        dataTrack.setSiteCatalystEventName("ClickPaso" + step + "Operacion");
                    } else {
                        Log.d("TAGGER", "SEND Query: ClickConsultaRealizada = " + producto);
                        dataTrack.setSiteCatalystEventName("ClickConsultaRealizada");
                    }
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);

                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Gated by reportActions and sent as ClickEnvioConfirmacion. This method puts its confirmation
     * value under the plain events key instead of an evento_ prefixed key like the other methods.
     */
    public static void sendDataConfirmationAction(String nameOperation){

        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportActions()){

                    dataTagger dataTrack = new dataTagger();
                    HashMap<String,Object> dataSiteCatalyst = new HashMap<String,Object>();

                    // eVar17 carries the operation name, events the confirmation event
                    dataSiteCatalyst.put("eVar17",nameOperation);
                    dataSiteCatalyst.put("events","event17");

                    Log.d("TAGGER","SEND Confirmation ACTION: "+nameOperation);

                    dataTrack.setSiteCatalystEventName("ClickEnvioConfirmacion");
                    dataTrack.setSiteCatalystEventData(dataSiteCatalyst);



                    Tagger.sendAction(dataTrack);
                }
            }
        }
    }

    /**
     * Builds the base name and then appends the result with no separator. For example,
     * "/accounts/" with method 2 and result "OK" gives "accounts/postOK". The buffer's earlier
     * contents are discarded.
     */
    public static void buildOperationName(String eventId, int method, String result, StringBuilder buffer) {
        buildBaseOperationName(eventId, method, buffer);
        appendResultToBaseOperationName(result, buffer);
    }

    /**
     * Writes the path, a slash and an HTTP verb into the caller's buffer. A null buffer makes the
     * call do nothing.
     */
    public static void buildBaseOperationName(String eventId, int method, StringBuilder buffer) {
        if (buffer != null) {
            // Resetting the length lets one StringBuilder be reused across calls, as
            // buildDefaultMatConfiguration does in its loop. Without it, each name would be
            // appended to the previous one.
            buffer.setLength(0);        //clean input buffer

            //eventId could be null but no error is generated in this case
            if (eventId != null) {
                String path = eventId;
                // Only one leading and one trailing slash are removed. For example, "/a/b/"
                // becomes "a/b", while "//a" becomes "/a".
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (path.endsWith("/")) {
                    int length = path.length();
                    path = path.substring(0, length - 1);
                }

                buffer.append(path);
            }

            // The slash is appended even when eventId is null, so a null path with method 1 gives
            // "/get".
            buffer.append('/');

            // Methods 1 to 4 map to get, post, put and delete. Any other value appends nothing,
            // which leaves the name ending in the slash.
            switch (method) {
                case 1: buffer.append("get"); break;
                case 2: buffer.append("post"); break;
                case 3: buffer.append("put"); break;
                case 4: buffer.append("delete"); break;
            }
        }
    }

    /**
     * A null result leaves the buffer unchanged, so the name stays at path, slash and verb.
     */
    public static void appendResultToBaseOperationName(String result, StringBuilder buffer) {
        if (buffer != null && result != null) {
            //result could be null but no error is generated in this case
            buffer.append(result);
        }
    }

    /**
     * Sends one back-end operation result when reportOperations is true, the ToolBox supplies a
     * session, and the mapped method name is in the session's configured trace list. The session
     * used here comes from toolBox, while the reporting gate comes from taggerSession.
     */
    public static void traceOperationEvent(ToolBox toolBox, String eventName, String responseTime, String responseResult,
                                           String responseResultErrorCodes, String path, String aggregationDetails,
                                           String fullDetails, int severityLevel, String fromLocation) {
        PublicConfiguration publicConf = taggerSession.getPublicConfiguration();
        if (publicConf != null){
            PublicConfiguration.TaggerConfiguration taggerConfiguration = publicConf.getTaggerConfiguration();
            if (taggerConfiguration != null){
                if (taggerConfiguration.reportOperations()){
                    Session session = null;
                    if (toolBox != null) {
                        session = toolBox.getSession();
                    }

                    if (session != null) {
                        String visitorId = null;
                        // The user id is the last logged user identification. The visitor id is
                        // the customer's document, and it stays null when no last logged customer
                        // information exists.
                        String lastLoggedUserTmp = session.getLastLoggedUserIdentification();

                        // The visitor id is the customer's document
                        CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
                        if (customerInformation != null) {
                            visitorId = customerInformation.getDocument();
                        }
                        // eventName is looked up in the map built by buildMethodListWithURL. An
                        // event missing from that map gives a null methodName, which then goes
                        // into the contains check below.
                        MethodsToTrack methodsUtils = new MethodsToTrack();
                        HashMap<String,String> methodMapList;
                        methodMapList = methodsUtils.buildMethodListWithURL();
                        ArrayList<String> methodList = session.getConfiguredTraceMethodsList();
                        String methodName = methodMapList.get(eventName);


                        Log.d("TAGGER LOG", "SEND OPERATION "+eventName +" = "+methodName);
                        // Only methods listed in the session's configured trace list are sent.
                        // Anything else is logged and dropped.
                        if(methodList.contains(methodName)){
                            // eventName is passed first and lands in setEventName, while the
                            // mapped methodName is passed in the eventId position and lands in
                            // setPath. The fromLocation and path arguments of this method are not
                            // forwarded.
                            dataTagger dataOperation = createOperationData(eventName,responseTime,aggregationDetails,fullDetails,severityLevel,visitorId,lastLoggedUserTmp,methodName,responseResult,responseResultErrorCodes);
                            Tagger.sendOperation(dataOperation);
                        }else {
                            Log.d("TAGGER LOG", "CONF.PUBLICA NO PERMITE EL ENVIO");
                        }
                    }else{
                        Log.d("TAGGER LOG", "NO EXISTE CONFIG DE TAGGER");
                    }
                }
            }
        }
    }

    /**
     * Copies its arguments one-to-one into a new dataTagger. Note the parameter roles: nameMethod
     * feeds setEventName and eventId feeds setPath.
     */
    private static dataTagger createOperationData(String nameMethod, String responseTime, String aggregationDetails,
                                                 String fullDetails, int severityLevel, String visitorId, String lastLoggedUserTmp,
                                                 String eventId, String responseResult, String responseResultErrorCodes){

        dataTagger dataOperation = new dataTagger();

        dataOperation.setEventName(nameMethod);
        dataOperation.setResponseTime(responseTime);

        // visitor and user data.
        dataOperation.setVisitorId(visitorId);
        dataOperation.setUserId(lastLoggedUserTmp);

        dataOperation.setPath(eventId);

        // The language is fixed to es for every operation, matching the language set in both
        // configuration blocks of configureTagger.
        dataOperation.setAppLanguage("es");

        //extra metrics
        dataOperation.setSeverityLevel(severityLevel);
        dataOperation.setAggregationDetails(aggregationDetails);
        dataOperation.setFullDetails(fullDetails);

        //response per request
        dataOperation.setResponseResult(responseResult);
        dataOperation.setResponseResultErrorCodes(responseResultErrorCodes);

        return dataOperation;
    }

    public static void traceUserInteraction(ToolBox toolBox, String eventId,String location) {
    }

    /**
     * Returns a list that starts with the tracking constants in a fixed order, followed by names
     * generated from the target operation paths for every verb and result. The order of the adds
     * is the order of the vector passed to MCBConfiguration.
     */
    public static MCBConfiguration buildDefaultMatConfiguration() {
        // This raw Vector holds strings only. The constants below are added without a duplicate
        // check, while generated names are checked against everything already in the vector.
        Vector matMethods = new Vector();
        matMethods.add(ToolsTracing.RELEASE_NOTES_BUTTON_PUSHED_EVENT_NAME);
        matMethods.add(LOGIN1_OPERATION_EVENT_NAME);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_BRANCHES_AT_MS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_CONTACT_ADVISOR);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MARKET_ANALYSIS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_ENROLLMENT);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_AO);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_ACCOUNTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_CARDS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_MORTGAGES_LOANS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_SAVINGS_INVESTMENTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_INSURANCE);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_BRANCHES_ATMS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_PERSONAL_AREA);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_SETUP);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_ABOUT);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_LOGOUT);

        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_HOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_ACCOUNTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_CARDS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_MORTGAGES_LOANS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_SAVINGS_INVESTMENTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_INSURANCE);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_SETUP);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_ABOUT);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUBLIC_MENU_ITEM_LOGIN);

        matMethods.add(ToolsTracing.APP_STANDALONE_ACESS_ACCOUNTS_SUBHOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACESS_CARDS_SUBHOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACESS_MORTGAGES_LOANS_SUBHOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACESS_SAVINGS_INVESTMENTS_SUBHOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACESS_INSURANCE_SUBHOME);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_ACCOUNT);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_CARD);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_DEPOSITS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_EUROTERMS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_FUND);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_ISSPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_GBPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_RETIREMENT_SAVINGS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_STOCK_ACCOUNTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_ADVISED_PORTFOLIOS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_MANAGED_PORTFOLIOS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_SICAV);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_ANNUITIES);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_MORTGAGES);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_LOANS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCESS_PRODUCT_INSURRANCE);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNTS_SUBHOME_ACCESS_PRODUCT_ACCOUNT);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_ACCESS_PRODUCT_CARD);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_DEPOSITS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_EUROTERMS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_FUND);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ISSPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_GBPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_RETIREMENT_SAVINGS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_STOCK_ACCOUNTS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ADVISED_PORTFOLIOS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_MANAGED_PORTFOLIOS);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_SICAV);
        matMethods.add(ToolsTracing.APP_STANDALONE_SAVINGS_SUBHOME_ACCESS_PRODUCT_ANNUITIES);
        matMethods.add(ToolsTracing.APP_STANDALONE_MORTGAGES_LOANS_SUBHOME_ACCESS_PRODUCT_MORTGAGES);
        matMethods.add(ToolsTracing.APP_STANDALONE_MORTGAGES_LOANS_SUBHOME_ACCESS_PRODUCT_LOANS);
        matMethods.add(ToolsTracing.APP_STANDALONE_INSURANCE_SUBHOME_ACCESS_PRODUCT_INSURRANCE);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INVESTMENT_PIE_CHART_ACCELEROMETER);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_FINANCING_PIE_CHART_ACCELEROMETER);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INVESTMENT_PIE_CHART);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_FINANCING_PIE_CHART);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCKS_ACCOUNT_PIE_CHART);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_EVOLUTION_CHART);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_SUBHOME_INIT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_DASHBOARDHOME_INIT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_TRANSFER_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_TRANSFER_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_TRANSFER_CONTACTS_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_TRANSFER_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_INTERNAL_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_SUBHOME_INIT_INTERNAL_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_DASHBOARDHOME_INIT_INTERNAL_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_INTERNAL_TRANSFER_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_INTERNAL_TRANSFER_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_INTERNAL_TRANSFER_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_MOBILE_TOP_UP);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_SUBHOME_INIT_SUB_MOBILE_TOP_UP);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_SUBHOME_INIT_MOBILE_TOP_UP);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_MOBILE_TOP_UP);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_MOBILE_TOP_UP);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_MOBILE_TOP_UP_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_MOBILE_TOP_UP_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_MOBILE_TOP_UP_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_MOBILE_TOP_UP_CONTACTS_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_ACCOUNT_MOBILE_CASH);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_MOBILE_CASH);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNTS_DASHBOARD_INIT_MOBILE_CASH);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_MOBILE_CASH_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_MOBILE_CASH_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_MOBILE_CASH_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_MOBILE_CASH_CONTACTS_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_ACCOUNT2_CARD_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_ACCOUNT2_CARD_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_ACCOUNT2_CARD_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_ACCOUNT2_CARD_TRANSFER_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_ACCOUNT2_CARD_TRANSFER_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT2_CARD_TRANSFER_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CARD2_ACCOUNT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_INIT_CARD2_ACCOUNT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_CARD2_ACCOUNT_TRANSFER);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD2_ACCOUNT_TRANSFER_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD2_ACCOUNT_TRANSFER_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD2_ACCOUNT_TRANSFER_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CARD_LOAD);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNTS_SUBHOME_INIT_CARD_LOAD);
        matMethods.add(ToolsTracing.APP_STANDALONE_ACCOUNT_DASHBOARD_INIT_CARD_LOAD);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_LOAD);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_LOAD);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_LOAD_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_LOAD_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_LOAD_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_INIT_SEND_MONEY_TO_CARD);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_SEND_MONEY_TO_CARD);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_SEND_MONEY_TO_CARD_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_SEND_MONEY_TO_CARD_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_SEND_MONEY_TO_CARD_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CARD_WITHDRAW);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_WITHDRAW);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_WITHDRAW);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_WITHDRAW_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_WITHDRAW_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_WITHDRAW_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CARD_BLOCKING);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARDS_SUBHOME_INIT_CARD_BLOCKING);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_BLOCKING);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_BLOCKING_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CARD_BLOCKING_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_BLOCKING_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CONTRIBUTE_PENSION_PLAN);
        matMethods.add(ToolsTracing.APP_STANDALONE_PENSION_PLAN_DASHBOARD_INIT_CONTRIBUTE_PENSION_PLAN);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CONTRIBUTE_PENSION_PLAN_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CONTRIBUTE_PENSION_PLAN_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTRIBUTE_PENSION_PLAN_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTRIBUTE_PENSION_PLAN_CONTACT_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_AO_INIT_CONTRIBUTE_FUNDS);
        matMethods.add(ToolsTracing.APP_STANDALONE_FUNDS_DASHBOARD_INIT_CONTRIBUTE_FUNDS);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CONTRIBUTE_FUNDS_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_CONTRIBUTE_FUNDS_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTRIBUTE_FUNDS_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTRIBUTE_FUNDS_CONTACT_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_ACCOUNT);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_CARD);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_DEPOSITS);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_EUROTERMS);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_FUND);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_ISSPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_GBPS);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_RETIREMENT_SAVINGS);
        matMethods.add(ToolsTracing.APP_STANDALONE_CHANGE_LIST_ORDER_ANNUITIES);
        matMethods.add(ToolsTracing.APP_STANDALONE_INIT_STOCK_BUY);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_STOCK_BUY_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_STOCK_BUY_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_BUY_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_BUY_DATA_EXPAND_INFO_TAP);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_BUY_CONFIRMATION_EXPAND_INFO_TAP);
        matMethods.add(ToolsTracing.APP_STANDALONE_INIT_STOCK_SELL);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_STOCK_SELL_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_ABORT_STOCK_SELL_CONFIRMATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_SELL_EDIT);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_SELL_DATA_EXPAND_INFO_TAP);
        matMethods.add(ToolsTracing.APP_STANDALONE_STOCK_SELL_CONFIRMATION_EXPAND_INFO_TAP);
        matMethods.add(ToolsTracing.APP_STANDALONE_INIT_ORDER_CANCELLATION);
        matMethods.add(ToolsTracing.APP_STANDALONE_SEND_RECEIPT_EMAIL);
        matMethods.add(ToolsTracing.APP_STANDALONE_SHARE_PAYMENT);
        matMethods.add(ToolsTracing.APP_STANDALONE_PERSONAL_DATA);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTACT_MANAGER_CALL);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTACT_MANAGER_EMAIL);
        matMethods.add(ToolsTracing.APP_STANDALONE_CONTACT_MANAGER_ADD_CONTACTS_BOOK);
        matMethods.add(ToolsTracing.APP_STANDALONE_SEE_NEWS);
        matMethods.add(ToolsTracing.APP_STANDALONE_MENU_ITEM_GOTO_WALLET);
        matMethods.add(ToolsTracing.APP_STANDALONE_SHOW_WALLET_BUBBLE);
        matMethods.add(ToolsTracing.APP_STANDALONE_PUSH_WALLET_BUBBLE);
        matMethods.add(ToolsTracing.APP_STANDALONE_CLOSE_WALLET_BUBBLE);
        matMethods.add(ToolsTracing.APP_STANDALONE_INSTALL_WALLET_FROM_BUBBLE);
        matMethods.add(ToolsTracing.APP_STANDALONE_CARD_DASHBOARD_INIT_CARD_PIN_CHANGE);

        // The target paths come from a three-level table indexed first by Constants.TARGET and
        // then by Constants.ENVIRONMENT, so the operation names depend on both build settings.
        String[] targetPaths = Constants.TARGET_OPERATION[Constants.TARGET][Constants.ENVIRONMENT];
        // The numbers 1 to 4 are the verbs handled by buildBaseOperationName's switch, and the
        // results are appended as-is. Each path therefore yields 4 × 2 = 8 names, for example
        // "login/getOK" up to "login/deleteKO".
        int[] httpMethods = {1, 2, 3, 4};
        String[] results = {"OK", "KO"};

        // The builder is shared across all iterations. This is safe only because
        // buildBaseOperationName clears it before writing each name.
        StringBuilder sb = new StringBuilder();
        String path;
        String result;
        String matMethodString;
        int pathsSize = targetPaths.length;
        int httMethodsSize = httpMethods.length;
        int resultsSize = results.length;
        // If the table has five paths, four are expanded, which gives up to 32 generated names. If
        // it has fewer than four paths, index 3 never occurs and every path is expanded.
        for (int i = 0; i < pathsSize; i++) {
            path = targetPaths[i];
            // The operation at index 3 is not registered
             switch (i) {
                 case 3:
                     break;
                 default:
                     for (int j = 0; j < httMethodsSize; j++) {
                         int method = httpMethods[j];
                         for (int k = 0; k < resultsSize; k++) {
                             result = results[k];
                             buildOperationName(path, method, result, sb);
                             matMethodString = sb.toString();
                             // The contains check is a linear scan of the whole vector, including
                             // the constants. A generated name equal to an existing entry is
                             // skipped, so each generated name appears at most once.
                             if (!matMethods.contains(matMethodString)) {
                                 matMethods.add(matMethodString);
                             }
                         }
                     }
                     break;
             }
        }

        // The vector goes to the MCBConfiguration constructor as built, with the constants first
        // and then the generated names in path, verb and result order.
        return new MCBConfiguration(matMethods);
    }

    /**
     * Saves each of the four backend flags as 1 or 0 through the Tools preference savers, one call
     * per backend. configureTagger calls it after Tagger.configuration, with the same values just
     * written to Tagger's static flags.
     */
    private static void updateTaggerPreferences(boolean euse_GAN, boolean euse_MAT, boolean euse_sumidero,
                                                boolean euse_site_catalyst, Context context) {

        // GAN
        if(euse_GAN){
            Tools.saveUseGANPreferences(1, context);
        }else{
            Tools.saveUseGANPreferences(0, context);
        }

        // MAT proxy
        if(euse_MAT){
            Tools.saveUseMATPreferences(1, context);
        }else{
            Tools.saveUseMATPreferences(0, context);
        }

        // Sumidero
        if(euse_sumidero){
            Tools.saveUseSumideroPreferences(1, context);
        }else{
            Tools.saveUseSumideroPreferences(0, context);
        }

        // SiteCatalyst
        if(euse_site_catalyst){
            Tools.saveUseSiteCatalystPreferences(1, context);
        }else{
            Tools.saveUseSiteCatalystPreferences(0, context);
        }

    }

    /**
     * Compares the profile code case-insensitively by uppercasing it, so "if01" and "IF01" both
     * give "persona" and "IF02" gives "empresa". Any other code returns null.
     */
    public static String getUserProfileType(String userProfile){
        String myUserProfile = null;
        if(userProfile.toUpperCase().equals("IF01")){
            myUserProfile = "persona";
        } else if(userProfile.toUpperCase().equals("IF02")){
            myUserProfile = "empresa";
        }
        return myUserProfile;
    }

}
