/*
 * Holds the app-wide state of one signed-in banking session, together with the settings that
 * outlive it. That state covers the product lists from the global position, contact lists,
 * operations in progress, registered processes, image caches and the public and private
 * configurations. Persistent values go through a ciphered layer: each value is encrypted,
 * hex-encoded and committed to one private SharedPreferences file, and the constructor reads
 * everything back through loadSession. startSession and stopSession or endSession bracket a login,
 * resetting data flags and notifying SessionListener objects, while setProductLists fills the
 * lists and then files each own product under the family, subfamily and type whose codes it
 * carries. The getConfigured methods walk nested public or private configuration objects and fall
 * back to fixed defaults when any link is missing, and access-control data must pass a signature
 * and serial check before it replaces the stored copy.
 */
package com.rensatec.buzz.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.notifications.NotificationsManager;
import com.rensatec.buzz.commons.tools.Crypto;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.AccessControl;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.model.ApplicationInformation;
import com.rensatec.buzz.model.BalanceDistributionList;
import com.rensatec.buzz.model.Balances;
import com.rensatec.buzz.model.Bank;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.BuzzConfiguration;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.model.ExtraConfiguration;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.GameStatus;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.model.InsuranceList;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.model.IssuingInstitutionList;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LoanList;
import com.rensatec.buzz.model.MortgageList;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundList;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.PortfolioList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ProductList;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.model.RemoteManagerRegistration;
import com.rensatec.buzz.model.ReverseMortgageList;
import com.rensatec.buzz.model.Room;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.StockAccountList;
import com.rensatec.buzz.model.StockList;
import com.rensatec.buzz.model.TermInvestmentList;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardsPendingActivateXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveDebitCardXmlOperation;
import com.rensatec.buzz.modules.check_book.operations.RetrieveRequestCheckBookStatusXmlOperation;
import com.rensatec.buzz.modules.location.operations.GeocodedAddress;
import com.rensatec.buzz.modules.location.operations.GeographicCoordinates;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.POIList;
import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * The process list is locked on itself by every method that reads or changes it, and sessionState
 * is a Hashtable. All other fields are read and written without synchronization.
 * DeleteCipheredContentTask is the one piece of work this class hands to a background thread.
 */
public class Session {
    private static final String TAG = "Session";

    /**
     * Keys for entries in the app's private preferences file. Each value under them is stored
     * encrypted and hex-encoded by saveCipheredValue. These keys are used exactly as written,
     * whereas the remote manager and non-market-apps tooltip keys get a per-user prefix from
     * getKeyForLastLoggedUserIdentification.
     */
    private static final String STORE_KEY_FIRST_LAUNCH = "com.rensatec.buzz.FirstLaunch";
    private static final String STORE_KEY_CURRENT_CURRENCY = "com.rensatec.buzz.CurrentCurrency";
    private static final String STORE_KEY_CURRENT_LANGUAGE = "com.rensatec.buzz.CurrentLanguage";
    private static final String STORE_KEY_SELECTED_LANGUAGE = "com.rensatec.buzz.SelectedLanguage";
    private static final String STORE_KEY_STORE_LAST_USER_IDENTIFICATION = "com.rensatec.buzz.StoreLastUsername";
    private static final String STORE_KEY_LAST_USER_IDENTIFICATION = "com.rensatec.buzz.LastUsername";
    private static final String STORE_KEY_LAST_CUSTOMER_ID = "com.rensatec.buzz.LastCustomerId";
    /**
     * setLastSessionToken writes this entry for a non-null token and removes it for a null one.
     * After a restart, loadSession therefore gets null for a cleared token, and hasSessionToken
     * reports false.
     */
    private static final String STORE_KEY_LAST_SESSION_TOKEN = "com.rensatec.buzz.LastSessionToken";
    private static final String STORE_KEY_LAST_CREATE_SESSION_RESPONSE = "com.rensatec.buzz.LastCreateSessionResponse";
    private static final String STORE_KEY_LAST_NAME = "com.rensatec.buzz.LastSessionName";
    private static final String STORE_KEY_LAST_CONNECTION = "com.rensatec.buzz.LastSessionConnection";
    private static final String STORE_KEY_LAST_RELEASE_NOTES_DATE = "com.rensatec.buzz.LastReleaseNotesDate";
    private static final String STORE_KEY_LAST_LEGAL_TERMS_DATE = "com.rensatec.buzz.LastLegalTermsDate";
    private static final String STORE_KEY_WALLET_BUBBLE_DISMISSED = "com.rensatec.buzz.WalletBubbleDismissed";
    /**
     * Public so that code outside this class can address the same ciphered entries through the
     * public load and save helpers below.
     */
    public static final String STORE_KEY_AUTOMATIC_OTP_ENABLED = "com.rensatec.buzz.AutomaticOtpEnabled";
    public static final String STORE_KEY_FIRST_AUTOMATION_LOGIN_MANAGEMENT_LAUNCH = "com.rensatec.buzz.FirstAutomaticLoginManagementLaunch";

    /**
     * Written with saveCipheredInteger. loadSession reads it back with -1 as the fallback and
     * treats any negative result as no ticket.
     */
    public static final String STORE_KEY_CRISIS_RESTRICTION_TICKET = "com.rensatec.buzz.CrisisRestrictionTicket";

    /**
     * Loaded with a default of true, so help counts as due until setHelpShowed writes false under
     * this key.
     */
    public final static String STORE_KEY_MUST_SHOW_HELP = "com.rensatec.buzz.MustShowHelp";

    public final static String STORE_KEY_LAST_INSTALLATION_VERSION = "com.rensatec.buzz.LastInstallationVersion";

    public final static String STORE_KEY_LAST_RELEASE_NOTES_VERSION = "com.rensatec.buzz.LastReleasenotesVersion";

    /**
     * Loaded with a default of true. setAndSaveLastReleaseNotesVersion and setLastReleaseNotesDate
     * both persist false under it.
     */
    public final static String STORE_KEY_FIRST_RELEASE_NOTES_LAUNCH = "com.rensatec.buzz.FirstReleasenotesLaunch";

    public final static String STORE_KEY_ROOTED_DEVICE_SHOWN = "com.rensatec.buzz.RootedDeviceShown";

    //region Remote manager
    public static final String REMOTE_MANAGER_EMAIL_STORE_KEY = "com.rensatec.buzz.RemoteManager.email";
    /**
     * Each remote manager key is passed through getKeyForLastLoggedUserIdentification before use,
     * so every user identification gets its own set of entries. The prefix is taken from whichever
     * identification is current when the load, save or delete runs.
     */
    public static final String REMOTE_MANAGER_GENERAL_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.generalPhone";
    public static final String REMOTE_MANAGER_GENERAL2_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.generalPhone2";
    public static final String REMOTE_MANAGER_MOBILE_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.mobile";
    public static final String REMOTE_MANAGER_NAME_STORE_KEY = "com.rensatec.buzz.RemoteManager.name";
    public static final String REMOTE_MANAGER_SECTION_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.sectionPhone";
    public static final String REMOTE_MANAGER_OFFICE_STORE_KEY = "com.rensatec.buzz.RemoteManager.office";
    public static final String REMOTE_MANAGER_OFFICE_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.officephonenumber";
    public static final String REMOTE_MANAGER_OFFICE_ADDRESS_STORE_KEY = "com.rensatec.buzz.RemoteManager.officeaddress";
    public static final String REMOTE_MANAGER_REQUEST_PHONENUMBER_STORE_KEY = "com.rensatec.buzz.RemoteManager.requestnumber";
    public static final String REMOTE_MANAGER_BBVA_CONTIGO_URL_STORE_KEY = "com.rensatec.buzz.RemoteManager.bbvacontigourl";
    //endregion

    //region Access Control
    public static final String ACCESS_CONTROL_SIGNATURE_STORE_KEY = "com.rensatec.buzz.AccessControl.signature";
    /**
     * saveLastAccessControl writes these entries, signature first, and writes the rest only when
     * the signature write commits. loadLastAccessControl treats a present signature entry as proof
     * that the others were saved. A null access control schedules all eleven for removal in the
     * background.
     */
    public static final String ACCESS_CONTROL_ACTIVE_STORE_KEY = "com.rensatec.buzz.AccessControl.active";
    public static final String ACCESS_CONTROL_SERIAL_STORE_KEY = "com.rensatec.buzz.AccessControl.serial";
    public static final String ACCESS_CONTROL_BLOCKED_TICKETS_KEY = "com.rensatec.buzz.AccessControl.blockedTickets";
    public static final String ACCESS_CONTROL_UPDATE_TIME_KEY = "com.rensatec.buzz.AccessControl.updateTime";
    public static final String ACCESS_CONTROL_MESSAGE_ESP_KEY = "com.rensatec.buzz.AccessControl.message.esp";
    public static final String ACCESS_CONTROL_MESSAGE_ENG_KEY = "com.rensatec.buzz.AccessControl.message.eng";
    public static final String ACCESS_CONTROL_MESSAGE_CAT_KEY = "com.rensatec.buzz.AccessControl.message.cat";
    public static final String ACCESS_CONTROL_MESSAGE_EUS_KEY = "com.rensatec.buzz.AccessControl.message.eus";
    public static final String ACCESS_CONTROL_MESSAGE_GLG_KEY = "com.rensatec.buzz.AccessControl.message.glg";
    public static final String ACCESS_CONTROL_START_TIME_KEY = "com.rensatec.buzz.AccessControl.startTime";
    //endregion

    public static final String SECURITY_EXTRA_OPERATION_KEY = "com.rensatec.buzz.session.security_extra_operation";
    /**
     * Keys into the in-memory sessionState table, not into preferences. clearData empties that
     * table, so any operation stored under these keys is gone after stopSession.
     */
    public static final String CURRENT_OPERATION_KEY = "com.rensatec.buzz.session.current_operation";
    public static final String CURRENT_CONFIRMATION_OPERATION_KEY = "com.rensatec.buzz.session.current_confirmation_operation";
    public static final String CURRENT_LOGIN_OPERATION_KEY = "com.rensatec.buzz.session.current_login_operation";
    public static final String LAST_CREATED_SESSION_OPERATION_KEY = "com.rensatec.buzz.session.last_created_session_operation";
    public static final String RND_ISSUING_INSTITUTION_ERROR_KEY = "com.rensatec.buzz.session.rnd_error";

    /**
     * Listeners are called in registration order. onSessionStart fires at the end of every
     * startSession, onProductsUpdate after setProductLists and setMutualProductDetail, and
     * onSessionEnd only from endSession, never from stopSession alone.
     */
    public interface SessionListener {
        public void onSessionStart();

        public void onSessionEnd();

        public void onProductsUpdate();
    }

    /**
     * The remember-user option. The constructor sets it to true, and loadSession falls back to
     * true when nothing is stored. While it is false, setLastLoggedUserIdentification and
     * setLastLoggedUserInformation still update the fields but write nothing to preferences.
     */
    private boolean storeLastLoggedUserIdentification;
    private String lastLoggedUserIdentification;
    private String lastLoggedCustomerId;
    private String lastSessionToken;
    private String lastCreateSessionResponse;
    private String lastLoggedName;
    /**
     * Kept in memory only. loadSession restores the name, id and date from preferences but never
     * this object, so it is null after a restart until the next startSession passes customer
     * information.
     */
    private CustomerInformation lastLoggedCustomerInformation;
    private Date lastLoggedDate;
    private Date lastLegalTermsDate;
    /**
     * Filled from preferences during construction, under the key prefix of the last stored user
     * identification, so it can hold data before any login. setRemoteManager overwrites both this
     * field and onlineRemoteManager with the same value.
     */
    private RemoteManager offlineRemoteManager;
    /**
     * Never read from storage: it stays null after a restart until setRemoteManager is called.
     */
    private RemoteManager onlineRemoteManager;
    private RemoteManagerRegistration remoteManagerRegistration;

    public boolean isLogged() {
        return logged;
    }

    /**
     * Becomes true on the first startSession and false in stopSession. startSession checks it to
     * choose between a light refresh of an open session and a full reset for a new one.
     */
    private boolean logged;

    public boolean isStarting() {
        return isStarting;
    }

    /**
     * onStarting runs before the flag changes, so the startup and current system language are
     * re-read from the default Locale each time starting is switched on. Switching it off only
     * clears the flag.
     */
    public void setStarting(boolean is) {
        if (is)
            onStarting();
        isStarting = is;
    }

    private boolean isStarting = false;

    private Application application;

    /**
     * Hashtable accepts neither null keys nor null values. putStateValue and getStateValue
     * therefore ignore a null key, and putStateValue removes the entry instead of storing a null
     * value.
     */
    private Hashtable<String, Object> sessionState;

    /**
     * Final and created in the constructor. Every method that walks or changes it holds its
     * monitor. The lock is re-entrant, so nested calls such as registerProcess calling
     * findProcessById on the same thread do not block.
     */
    private final List<BaseProcess> currentProcesses;

    /**
     * Sets the identification first. Every later step in the other overload, including the
     * per-user remote manager key prefix used when a new session deletes the stored manager, then
     * works against this user.
     */
    public void startSession(String user, CustomerInformation customerInfo, String createSessionResponse) {
        setLastLoggedUserIdentification(user);

        startSession(customerInfo, createSessionResponse);
    }

    /**
     * Starts or refreshes a logged session. The order of steps matters because
     * setLastLoggedUserInformation persists under the identification already set.
     */
    public void startSession(CustomerInformation customerInfo, String createSessionResponse) {
        // Temporary files from any earlier session are deleted before new session data arrives.
        // stopSession does the same on the way out.
        Tools.removeTemporaryFiles(this.application);

        // Push registration happens only when customer information and a push manager are both
        // available. With a null customerInfo the user is not registered for pushes.
        if (customerInfo != null) {
            String customerId = customerInfo.getId();
            if (toolbox != null) {
                PushManager pushManager = toolbox.getPushManager();
                if (pushManager != null) {
                    pushManager.registerUser(customerId);
                }
            }
        }

        // A ticket is derived from the device on every session start and persisted right away, so
        // the value loadSession restores on the next launch is the one from the latest login.
        int ticket = Tools.getDeviceIDTicket(this.application);
        setAndSaveCrisisRestrictionTicket(ticket);

        // Persisted on every call, whatever the remember-user option says. A null response is
        // stored as a ciphered empty string, not removed.
        setLastCreateSessionResponse(createSessionResponse);

        if (customerInfo != null) {

            // Stamps the login with the current time. The date is persisted together with the id
            // and name only while the remember-user option is on.
            setLastLoggedUserInformation(customerInfo, Tools.newDate());

            // A customer who cannot access with a device token loses any stored token:
            // setLastSessionToken(null) deletes the persisted entry as well as the field.
            if (!customerInfo.canAccessWithDeviceToken()) {
                setLastSessionToken(null);
            }
        }

        // Re-entering an open session only marks configuration and global position for reload and
        // forgets debit and pending card data. Product lists, contact flags, the remote manager
        // and registered processes are left untouched.
        if(logged) {
            this.configurationRefreshNeeded = true;
            this.globalPositionRefreshNeeded = true;
            this.hasDebitCardsData = false;
            this.hasDebitLciData = false;
            this.hasPendingCardsData = false;
            this.hasPendingLciData = false;
        } else {
            // A fresh login resets every data flag and marks both refreshes as needed. It also
            // clears the remote manager, which schedules deletion of the stored manager under the
            // current user's prefix. Finally, it drops the processes that belong to a logged
            // session.
            this.logged = true;
            this.hasProductsData = false;
            this.hasDebitCardsData = false;
            this.hasDebitLciData = false;
            this.hasPendingCardsData = false;
            this.hasPendingLciData = false;
            this.hasAccountsContactsData = false;
            this.hasCardsContactsData = false;
            this.hasLciContactsData = false;
            this.configurationRefreshNeeded = true;
            this.globalPositionRefreshNeeded = true;
            this.setRemoteManager(null);
            // Only BaseLoggedProcess instances are removed, so processes of other kinds registered
            // before login keep running into the new session.
            unregisterAllProcesses();
        }

        // Listeners are notified after all state is set, so a listener reading flags or user data
        // in onSessionStart sees the new session.
        this.notifySessionStart();
    }

    /**
     * Ends the logged state without telling listeners and without emptying the image caches, which
     * endSession adds on top. Lists are emptied in place, so objects that hold references to them
     * see empty data, not stale copies.
     */
    public void stopSession() {
        Tools.removeTemporaryFiles(this.application);

        // After any logout, isFirstLaunch reports false for the rest of the process, even when
        // this launch began as the first one.
        firstLaunch = false;
        logged = false;
        this.hasProductsData = false;
        this.hasDebitCardsData = false;
        this.hasDebitLciData = false;
        this.hasPendingCardsData = false;
        this.hasPendingLciData = false;
        this.hasAccountsContactsData = false;
        this.hasCardsContactsData = false;
        this.hasLciContactsData = false;

        // Reset in memory only. The persisted per-user flag stays, and
        // loadInstallNonMarketAppsTooltipDiscarded can restore it.
        installNonMarketAppsTooltipDiscarded = false;

        // Limpiando la informacion obtenida del usuario
        this.clearData();
    }

    /**
     * The full logout: stopSession, then memory caches, then listeners. The listeners run last, so
     * they observe an already cleared session.
     */
    public void endSession() {
        this.stopSession();

        //Clear bitmap cache memory:
        this.clearImageMemoryCachedContents();

        // onSessionEnd fires here and nowhere else in this class.
        this.notifySessionEnd();
    }

    /**
     * Iterates by index over a count taken before the loop, calling listeners in the order they
     * were added.
     */
    private void notifySessionStart() {
        int c = this.sessionListener.size();
        for (int i = 0; i < c; ++i)
            this.sessionListener.get(i).onSessionStart();
    }

    private void notifyProductsUpdate() {
        int c = this.sessionListener.size();
        for (int i = 0; i < c; ++i)
            this.sessionListener.get(i).onProductsUpdate();
    }

    private void notifySessionEnd() {
        int c = this.sessionListener.size();
        for (int i = 0; i < c; ++i)
            this.sessionListener.get(i).onSessionEnd();
    }

    /**
     * Empties every product, contact and movement list by calling clearData on the existing
     * objects rather than replacing them. Fields that are created in the constructor therefore
     * stay non-null. Balances, game status, configuration and extra configuration are set to null
     * instead.
     */
    private void clearData() {
        Tools.logLine(Session.TAG, "clearData()");

        this.familyList.clearData();
        // The module-to-family-code map is rebuilt by setupFamilyForProductList when products
        // arrive again.
        this.productFamilyRelations.clear();
        this.balanceDistributionList.clearData();
        this.balances = null;
        this.bankAccountList.clearData();
        this.accountsContactsList.clearData();
        this.accountsContactsListUSD.clearData();
        this.accountsContactsListEUR.clearData();
        this.accountsContactsListOtherBanks.clearData();
        this.cardsContactsList.clearData();
        this.cardList.clearData();
        this.lciList.clearData();
        this.loanList.clearData();
        this.mortgageList.clearData();
        this.portfolioList.clearData();
        this.companyList.clearData();
        this.depositList.clearData();
        this.stockAccountList.clearData();
        this.fundList.clearData();
        this.trustFundList.clearData();
        this.pensionPlanList.clearData();
        this.insuranceList.clearData();
        this.stockList.clearData();
        this.eurotermList.clearData();
        this.gbpList.clearData();
        this.isspList.clearData();
        this.annuityList.clearData();
        this.reverseMortgageList.clearData();
        this.issuingInstitutionsList.clearData();
        this.trustFundList.clearData();
        this.checkBookList.clearData();
        checkbookTypes.clear();

        this.gameStatus = null;

        // Notification data belongs to the session and is dropped with it. The manager object
        // itself is kept.
        this.notificationsManager.clearNotificationsData();

        // Drops every stored operation: current, confirmation, login, last created session and
        // security extra.
        this.sessionState.clear();

        // With configuration null, hasConfigurationData reports false, and the getConfigured
        // methods that read the private configuration fall back to their defaults.
        this.configuration = null;
        // getExtraConfiguration creates a new empty ExtraConfiguration on the next call, so
        // callers never receive null.
        this.extraConfiguration = null;

        // Resets the in-memory record of a wallet installation launch. The persisted
        // bubble-dismissed flag is not affected.
        walletInstallationLaunched = false;

        if (this.accountsContactsList != null)
            this.accountsContactsList.clearData();

        if (this.cardsContactsList != null)
            this.cardsContactsList.clearData();

        // The payment and mobile-cash contact lists are not created in the constructor and stay
        // null until their setters receive a list, hence the null checks before clearing.
        if (this.paymentToContactList != null)
            this.paymentToContactList.clearData();

        if (this.mobileCashToContactList != null)
            this.mobileCashToContactList.clearData();

        if (this.lciMovementsList != null)
            this.lciMovementsList.clearData();

        if (this.lciMovementsList1 != null)
            this.lciMovementsList1.clearData();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES

    private boolean mustShowHelp;
    /**
     * Loaded with a default of false. setRootedDeviceShown sets it to true and persists that, and
     * nothing here resets it.
     */
    private boolean rootedDeviceShown;
    private String origin;
    private Double amountDetail;

    /**
     * The language the user picked, persisted as chosen. setupSelectedLanguage derives the
     * effective currentLanguage from it.
     */
    private String selectedLanguage;
    /**
     * The effective language. setupSelectedLanguage persists it, but loadSession replaces the
     * stored value with the result of getEffectiveLanguageFromSelectedLanguage.
     */
    private String currentLanguage;
    /**
     * Starts equal to startupSystemLanguage and can be moved by setCurrentSystemLanguage;
     * setupSelectedLanguage passes it on.
     */
    private String currentSystemLanguage;
    /**
     * Taken from Locale.getDefault in onStarting, before loadSession runs, and passed to
     * getEffectiveLanguageFromSelectedLanguage there.
     */
    private String startupSystemLanguage;
    private String currentCurrency;

    /**
     * Loaded with a null default and saved only through setAndSaveLastInstallationVersion.
     */
    private String lastInstallationVersion = null;
    private String lastReleaseNotesVersion = null;
    private Date lastReleaseNotesDate;
    private boolean firstReleaseNotesLaunch;

    /**
     * Null until setPoiList or appendList creates or replaces it. loadPoiListFromSelectedNetworks
     * adds nothing while it is null.
     */
    private POIList poiList;

    /**
     * The coordinates and the geocoded address are kept in step: setting coordinates drops the
     * address, and setting a non-null address takes its coordinates.
     */
    private GeographicCoordinates currentCoordinates = null;
    private GeocodedAddress currentAddress = null;

    private boolean isUserLocation = false;
    /**
     * Set to true by setProductLists with a response, and to false for a null response, a new
     * login or stopSession.
     */
    private boolean hasProductsData;

    /**
     * Created in the constructor. Their setters replace the list when given one and clear the
     * existing list when given null, so these fields do not become null through those setters.
     */
    private ContactList accountsContactsList;
    private ContactList accountsContactsListUSD;
    private ContactList accountsContactsListEUR;
    private ContactList accountsContactsListOtherBanks;
    private ContactList cardsContactsList;
    private ContactList paymentToContactList;
    /**
     * Not created in the constructor: null until setServicesPostpaidMovistarContactList receives a
     * list. clearData does not empty it.
     */
    private ContactList paymentToPostpaidMovistarContactList;
    private ContactList mobileCashToContactList;

    /**
     * Not created in the constructor and not emptied by clearData. It is null until
     * setCardsOtherContactsList receives a list.
     */
    private ContactList cardsOtherContactsList;
    private CardMovementList lciMovementsList;
    private CardMovementList lciMovementsList1;
    private List<String> lciCuota;

    private boolean hasAccountsContactsData;
    private boolean hasCardsContactsData;
    private boolean hasLciContactsData;

    private GameStatus gameStatus;

    /**
     * Duplicates are allowed, since add does not check, so a listener added twice is called twice
     * for each event.
     */
    private List<SessionListener> sessionListener = new ArrayList<>();

    public HashMap<String, BaseProcess> toPurgueProcesses = new HashMap<>();
    /**
     * Null means no ticket. loadSession sets it from the stored integer when that is zero or more.
     */
    private Integer crisisRestrictionTicket = null;
    /**
     * The access control read from preferences at construction, replaced by saveLastAccessControl.
     * isLastAccessControlEnabled checks it.
     */
    private AccessControl lastAccessControl = null;

    private int position;

    private ApplicationInformation applicationInformation;
    private ProvincialLimitList provinetLimitList;
    private List<Double> retrieveListAmount;

    /**
     * The family tree that groups products for display. setupFamilyForProductList adds products to
     * its types, and the card and check book update methods add types or whole families to it.
     */
    private FamilyList familyList;
    /**
     * Maps each module to the family code of the first own product from that module that matched a
     * family, as recorded by setupFamilyForProductList.
     */
    private HashMap<BaseFragment.ModuleIdentifier, String> productFamilyRelations;

    private BalanceDistributionList balanceDistributionList;
    private Balances balances;
    private BankAccountList bankAccountList;
    private CardList cardList;
    private LciList lciList;
    private LoanList loanList;
    private MortgageList mortgageList;
    private PortfolioList portfolioList;
    private CompanyList companyList;
    private DepositList depositList;
    private StockAccountList stockAccountList;
    private FundList fundList;
    private TrustFundList trustFundList;
    private PensionPlanList pensionPlanList;
    private InsuranceList insuranceList;
    private StockList stockList;
    private EurotermList eurotermList;
    private GbpList gbpList;
    private IsspList isspList;
    private AnnuityList annuityList;
    private ReverseMortgageList reverseMortgageList;
    private IssuingInstitutionList issuingInstitutionsList;
    private TermInvestmentList termInvestmentList;
    private List<Bank> bankList;

    private CheckBookList checkBookList;
    private MutualFundList mutualFundList;

    public List<Family.Type> getCheckbookTypes() {
        return checkbookTypes;
    }

    /**
     * Check book types received in updateCheckBookList, without duplicates by equals. clearData
     * empties the list.
     */
    private List<Family.Type> checkbookTypes;

    private MutualFund.MutualFundDetails mutualFundDetails;

    private NotificationsManager notificationsManager;

    /**
     * Byte-array cache for downloaded images. getCachedProductThumbnail falls back to it when no
     * decoded thumbnail is held in memory.
     */
    private SimpleByteArrayLruCache imageCache;

    /**
     * Decoded thumbnails keyed like the byte cache. Its size limit is counted in bytes through
     * sizeOf in the constructor.
     */
    private LruCache<String, Bitmap> productThumbnailCache;

    /**
     * A navigation target kept until a caller reads it. createNavigationUri builds URIs of this
     * form.
     */
    private Uri pendingNavigationUri;

    private boolean walletBubbleDismissed;

    /**
     * Set from outside; this class only stores and returns it.
     */
    private BuzzConfiguration buzzConfiguration;

    /**
     * Most getConfigured methods read from this object and return their defaults while it is null.
     * isConfiguredTagger and the other tagger flags then read device preferences instead.
     */
    private PublicConfiguration publicConfiguration;

    public void setAccountsContactsData(boolean has) {
        this.hasAccountsContactsData = has;
    }

    public void setCardsContactsData(boolean has) {
        this.hasCardsContactsData = has;
    }

    public boolean isConfigurationRefreshNeeded() {
        return configurationRefreshNeeded;
    }

    public void setConfigurationRefreshNeeded(boolean refreshNeeded) {
        this.configurationRefreshNeeded = refreshNeeded;
    }

    /**
     * Set by startSession and cleared by setConfiguration when a non-null configuration arrives.
     */
    private boolean configurationRefreshNeeded;

    private Configuration configuration;

    /**
     * The field starts as null, so a null list leaves it null until a first non-null list has been
     * set. After that, null only empties the list in place.
     */
    public void setCardsOtherContactsList(ContactList contactList) {
        if (contactList != null)
            this.cardsOtherContactsList = contactList;
        else if (this.cardsOtherContactsList != null)
            this.cardsOtherContactsList.clearData();
    }

    // ********************************************************************************************
    // * LISTAS DE PRODUCTOS
    // ********************************************************************************************

    // region ProductListS

    public void setProductLists(GlobalPositionOperation response) {
        // A null response stands for a failed or missing global position: it empties the lists and
        // flags a refresh. A non-null response stores every list the response carries and then
        // rebuilds the family tree.
        if (response != null) {
            // Data is marked present and the refresh is marked done before the lists are stored,
            // so a listener reading the flags sees the new state.
            this.setHasProductsData(true);
            this.setGlobalPositionRefreshNeeded(false);

            // Each setter keeps the current list object when the response list is null and only
            // clears it, so getters keep returning a usable list.
            this.setBalanceDistributionList(response.getBalanceDistributionList());

            this.setBalances(response.getBalances());

            this.setBankAccountList(response.getBankAccountList());

            this.setCardList(response.getCardList());

            this.setLciList(response.getLciList());

            this.setLoanList(response.getLoanList());

            this.setMortgageList(response.getMortgageList());

            this.setPortfolioList(response.getPortfolioList());

            this.setCompanyList(response.getCompanyList());

            this.setDepositList(response.getDepositList());

            this.setStockAccountList(response.getStockAccountList());

            this.setFundList(response.getFundList());

            this.setPensionPlanList(response.getPensionPlanList());

            this.setInsuranceList(response.getInsuranceList());

            this.setStockList(response.getStockList());

            this.setEurotermList(response.getEurotermList());

            this.setGbpList(response.getGbpList());

            this.setIsspList(response.getIsspList());

            this.setAnnuityList(response.getAnnuityList());

            this.setReverseMortgageList(response.getReverseMortgageList());

            this.setTrustFundList(response.getTrustFundList());

            this.setTermInvestmentList(response.getTermInvestmentList());

            this.setMutualFundList(response.getMutualFundlist());

            // The family list must be in place, and every product list assigned, before
            // setupFamilies runs, because it reads both and files products into the family types.
            this.setFamilyList(response.getFamilyList());
            this.setupFamilies();
        } else {
            // This branch resets the lists through the same setters. It replaces the check book
            // list with a new empty one, and it does not call setTermInvestmentList or
            // setMutualFundList, so those two keep their contents.
            this.setHasProductsData(false);
            this.setGlobalPositionRefreshNeeded(true);

            this.setBalanceDistributionList(null);
            this.setBalances(null);
            this.setBankAccountList(null);
            this.setCardList(null);
            this.setLciList(null);
            this.setLoanList(null);
            this.setMortgageList(null);
            this.setPortfolioList(null);
            this.setCompanyList(null);
            this.setDepositList(null);
            this.setStockAccountList(null);
            this.setFundList(null);
            this.setTrustFundList(null);
            this.setPensionPlanList(null);
            this.setInsuranceList(null);
            this.setStockList(null);
            this.setEurotermList(null);
            this.setGbpList(null);
            this.setIsspList(null);
            this.setAnnuityList(null);
            this.setReverseMortgageList(null);
            this.setTrustFundList(null);
            this.setCheckBookList(new CheckBookList());
            this.setFamilyList(null);
        }

        // Listeners hear about both a successful update and a cleared one.
        this.notifyProductsUpdate();
    }


    /**
     * The argument must be a RetrieveMutualFundMovementsXmlOperation: any other non-null operation
     * makes the cast throw ClassCastException. A null argument clears the details.
     */
    public void setMutualProductDetail(BaseOperation _response) {
        if (_response != null) {
            RetrieveMutualFundMovementsXmlOperation response = (RetrieveMutualFundMovementsXmlOperation) _response;
            this.setMutualFundDetails(response.getMutualFundDetails());
        } else {
            this.setMutualFundDetails(null);
        }

        this.notifyProductsUpdate();
    }

    public void setMutualFundDetails(MutualFund.MutualFundDetails mutualFundDetails) {
        this.mutualFundDetails = mutualFundDetails;
    }


    public BalanceDistributionList getBalanceDistributionList() {
        return this.balanceDistributionList;
    }

    /**
     * A null argument clears the current list in place instead of storing null, so this field
     * keeps the object created in the constructor or by an earlier response. The product list
     * setters below follow the same pattern.
     */
    private void setBalanceDistributionList(BalanceDistributionList balanceDistributionList) {
        if (balanceDistributionList != null)
            this.balanceDistributionList = balanceDistributionList;
        else
            this.balanceDistributionList.clearData();
    }

    public Balances getBalances() {
        return balances;
    }

    /**
     * Unlike the list setters, a null here is stored as is, so getBalances may return null.
     */
    private void setBalances(Balances balances) {
        this.balances = balances;
    }

    public BankAccountList getBankAccountList() {
        return bankAccountList;
    }

    private void setBankAccountList(BankAccountList bankAccountList) {
        if (bankAccountList != null)
            this.bankAccountList = bankAccountList;
        else
            this.bankAccountList.clearData();
    }

    /**
     * Despite the getter-style name, this replaces bankAccountList with the given list, or clears
     * the current one when given null, and returns nothing.
     */
    public void getCardMovementList(BankAccountList productList) {
        if (productList != null)
            bankAccountList = productList;
        else
            bankAccountList.clearData();
    }

    public CardList getCardList() {
        return cardList;
    }


    private void setCardList(CardList cardList) {
        if (cardList != null)
            this.cardList = cardList;
        else
            this.cardList.clearData();
    }


    public LciList getLciList() {
        return lciList;
    }

    private void setLciList(LciList lciList) {
        if (lciList != null)
            this.lciList = lciList;
        else
            this.lciList.clearData();
    }

    public LoanList getLoanList() {
        return loanList;
    }

    private void setLoanList(LoanList loanList) {
        if (loanList != null)
            this.loanList = loanList;
        else
            this.loanList.clearData();
    }


    public MortgageList getMortgageList() {
        return mortgageList;
    }

    private void setMortgageList(MortgageList mortgageList) {
        if (mortgageList != null)
            this.mortgageList = mortgageList;
        else
            this.mortgageList.clearData();
    }


    public PortfolioList getPortfolioList() {
        return portfolioList;
    }

    private void setPortfolioList(PortfolioList portfolioList) {
        if (portfolioList != null)
            this.portfolioList = portfolioList;
        else
            this.portfolioList.clearData();

    }

    public CompanyList getCompanyList() {
        return companyList;
    }

    private void setCompanyList(CompanyList companyList) {
        if (companyList != null)
            this.companyList = companyList;
        else
            this.companyList.clearData();
    }


    public DepositList getDepositList() {
        return depositList;
    }

    private void setDepositList(DepositList depositList) {
        if (depositList != null)
            this.depositList = depositList;
        else
            this.depositList.clearData();
    }

    public FamilyList getFamilyList() {
        return familyList;
    }

    /**
     * A null argument empties the family tree, including any types added by the card and check
     * book updates.
     */
    private void setFamilyList(FamilyList familyList) {
        if (familyList != null)
            this.familyList = familyList;
        else
            this.familyList.clearData();
    }


    public StockAccountList getStockAccountList() {
        return stockAccountList;
    }

    private void setStockAccountList(StockAccountList stockAccountList) {
        if (stockAccountList != null)
            this.stockAccountList = stockAccountList;
        else
            this.stockAccountList.clearData();
    }


    public FundList getFundList() {
        return fundList;
    }

    private void setFundList(FundList fundList) {
        if (fundList != null)
            this.fundList = fundList;
        else
            this.fundList.clearData();
    }

    public PensionPlanList getPensionPlanList() {
        return pensionPlanList;
    }

    private void setPensionPlanList(PensionPlanList pensionPlanList) {
        if (pensionPlanList != null)
            this.pensionPlanList = pensionPlanList;
        else
            this.pensionPlanList.clearData();
    }

    public InsuranceList getInsuranceList() {
        return insuranceList;
    }

    private void setInsuranceList(InsuranceList insuranceList) {
        if (insuranceList != null)
            this.insuranceList = insuranceList;
        else
            this.insuranceList.clearData();
    }


    public StockList getStockList() {
        return stockList;
    }

    private void setStockList(StockList stockList) {
        if (stockList != null)
            this.stockList = stockList;
        else
            this.stockList.clearData();
    }


    public EurotermList getEurotermList() {
        return eurotermList;
    }

    private void setEurotermList(EurotermList eurotermList) {
        if (eurotermList != null)
            this.eurotermList = eurotermList;
        else
            this.eurotermList.clearData();
    }

    public GbpList getGbpList() {
        return gbpList;
    }

    private void setGbpList(GbpList gbpList) {
        if (gbpList != null)
            this.gbpList = gbpList;
        else
            this.gbpList.clearData();
    }

    public IsspList getIsspList() {
        return isspList;
    }

    private void setIsspList(IsspList isspList) {
        if (isspList != null)
            this.isspList = isspList;
        else
            this.isspList.clearData();
    }

    public AnnuityList getAnnuityList() {
        return annuityList;
    }

    private void setAnnuityList(AnnuityList annuityList) {
        if (annuityList != null)
            this.annuityList = annuityList;
        else
            this.annuityList.clearData();
    }

    public ReverseMortgageList getReverseMortgageList() {
        return reverseMortgageList;
    }

    private void setReverseMortgageList(ReverseMortgageList reverseMortgageList) {
        if (reverseMortgageList != null)
            this.reverseMortgageList = reverseMortgageList;
        else
            this.reverseMortgageList.clearData();
    }

    /**
     * Public, unlike most product list setters. It replaces the list with a non-null argument and
     * clears the existing one otherwise.
     */
    public void setMutualFundList(MutualFundList mutualFundList) {
        if (mutualFundList != null)
            this.mutualFundList = mutualFundList;
        else
            this.mutualFundList.clearData();
    }

    public TrustFundList getTrustFundList() {
        return trustFundList;
    }

    public void setTrustFundList(TrustFundList trustFundList) {
        if (trustFundList != null)
            this.trustFundList = trustFundList;
        else
            this.trustFundList.clearData();
    }

    public MutualFundList getMutualFundList() {
        return mutualFundList;
    }

    public TermInvestmentList getTermInvestmentList() {
        return termInvestmentList;
    }

    public void setTermInvestmentList(TermInvestmentList termInvestmentList) {
        if (termInvestmentList != null)
            this.termInvestmentList = termInvestmentList;
        else
            this.termInvestmentList.clearData();
    }


    /**
     * Returns the live map, so changes made by callers show up here and survive until clearData.
     */
    public HashMap<BaseFragment.ModuleIdentifier, String> getProductFamilyRelations() {
        return productFamilyRelations;
    }

    public List<Bank> getBankList() {
        return bankList;
    }

    public void setBankList(List<Bank> bankList) {
        this.bankList = bankList;
    }

    /**
     * Files the own products of each module's list under the matching family types. The check book
     * list is included, so check books from the current list are filed as well.
     */
    private void setupFamilies() {
        // setupFamilyForProductList repeats this check, so a null family list simply adds nothing.
        if (familyList != null) { //just for safety
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.ACCOUNTS, this.bankAccountList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.CARDS, this.cardList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.LCI, this.lciList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.LOANS, this.loanList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.MORTGAGES, this.mortgageList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.COMPANIES, this.companyList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.PORTFOLIOS, this.portfolioList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.DEPOSITS, this.depositList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.STOCK_ACCOUNTS, this.stockAccountList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.FUNDS, this.fundList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.PENSION_PLANS, this.pensionPlanList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.INSURANCES, this.insuranceList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.STOCKS, this.stockList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.EUROTERMS, this.eurotermList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.GBPS, this.gbpList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.ISSPS, this.isspList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.ANNUITIES, this.annuityList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.REVERSE_MORTGAGES, this.reverseMortgageList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.TRUST_FUNDS, this.trustFundList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.MUTUAL_FUNDS, this.mutualFundList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.TERM_INVESTMENT, this.termInvestmentList);
            this.setupFamilyForProductList(BaseFragment.ModuleIdentifier.CHECK_BOOK, this.checkBookList);
        }
    }

    /**
     * Walks every own product and searches the family tree by three codes: family, subfamily, then
     * type. The product is added to the first type whose codes all match. For example, a product
     * with codes A, S and T is added to type T of subfamily S inside the first family with code A
     * that has such a subfamily and type.
     */
    private void setupFamilyForProductList(BaseFragment.ModuleIdentifier moduleIdentifier, ProductList productList) {
        if ((familyList != null) && (productList != null)) { //just for safety
            int plc = productList.getCount();
            int flc = familyList.getCount();
            boolean relationAdded = false;
            for (int i = 0; i < plc; i++) {
                Product product = productList.getProductAtPosition(i);
                // Only products reporting isOwn are filed; other products in the list are skipped
                // entirely.
                if ((product != null) && product.isOwn()) {
                    boolean productAdded = false;
                    String productFamilyCode = product.getProductFamilyCode();
                    String subfamilyCode = product.getSubfamilyCode();
                    String subfamilyTypeCode = product.getSubfamilyTypeCode();
                    // A product missing any of the three codes cannot be placed and is skipped.
                    if ((productFamilyCode != null) && (subfamilyCode != null) && (subfamilyTypeCode != null)) {
                        // The search stops at the first match. If a family with the right code has
                        // no matching subfamily or type, the search goes on to later families with
                        // the same code.
                        for (int fi = 0; (fi < flc) && !productAdded; ++fi) {
                            Family family = familyList.getFamilyAtPosition(fi);
                            if ((family != null) && productFamilyCode.equals(family.getCode())) {
                                // The relation is recorded on the first family whose code matches,
                                // even if the product then fails to match a subfamily or type.
                                // Within one call it is recorded once, and a later call for the
                                // same module overwrites it.
                                if (!relationAdded) {
                                    this.productFamilyRelations.put(moduleIdentifier, productFamilyCode);

                                    relationAdded = true;
                                }
                                List<Family.Subfamily> subfamilies = family.getSubfamilies();
                                // A null subfamily or type list is treated as empty.
                                int sfc = (subfamilies != null) ? subfamilies.size() : 0;
                                for (int si = 0; (si < sfc) && !productAdded; ++si) {
                                    Family.Subfamily subfamily = subfamilies.get(si);
                                    if ((subfamily != null) && subfamilyCode.equals(subfamily.getCode())) {
                                        List<Family.Type> types = subfamily.getTypes();
                                        int tc = (types != null) ? types.size() : 0;
                                        for (int ti = 0; (ti < tc) && !productAdded; ++ti) {
                                            Family.Type type = types.get(ti);
                                            if ((type != null) && subfamilyTypeCode.equals(type.getCode())) {
                                                type.addProduct(product);
                                                productAdded = true;
                                            } //end of subfamily type check and add product
                                        } // end of types iteration
                                    }
                                } // end of subfamilies iteration
                            }
                        } // end of family iteration
                    }
                }
            } // end of product list iteration
        }
    }

    // endregion

    // ********************************************************************************************
    // * CHEQUERAS Y TARJETAS
    // ********************************************************************************************

    public void clearCheckBook() {
        // Replaces the check book list with a new empty one and then clears the first check book
        // subfamily, inside the check book family, that still has types. Products filed in other
        // families are not touched.
        this.checkBookList = new CheckBookList();
        int count = this.familyList.getCount();
        if (count > 0) {
            // The family and subfamily are both looked up by the same code. Without such a family,
            // only the list replacement takes effect.
            Family checkBookFamily = this.familyList.getFamilyFromFamilyCode("check_book");
            if (checkBookFamily != null) {
                int subfamilySize = checkBookFamily.getSubfamilies().size();
                boolean subFamilyFound = false;
                for (int j = 0; (j < subfamilySize) && !subFamilyFound; ++j) {
                    checkBookFamily.getSubfamilies().get(j);
                    Family.Subfamily subfamily = checkBookFamily.getSubfamilies().get(j);
                    // Subfamilies with no types are passed over, so clear is called at most once,
                    // on the first subfamily that has something to clear.
                    if (subfamily.getCode().equals("check_book") && (subfamily.getTypes() != null) && (subfamily.getTypes().size() > 0)) {
                        subfamily.clear();
                        subFamilyFound = true;
                    }
                }
            }
        }
    }

    /**
     * Appends the received check books to the session list and attaches the received types to the
     * check book subfamily. A null response only marks the global position for reload.
     */
    public void updateCheckBookList(RetrieveRequestCheckBookStatusXmlOperation response) {
        if (response != null) {
            // Creates the list if setCheckBookList was given null earlier, so the loop below can
            // append to it.
            if (this.checkBookList == null)
                this.checkBookList = new CheckBookList();
            CheckBookList responseCheckBookList = response.getCheckBookList();
            ArrayList<CheckBook> checkBookArrayList = responseCheckBookList.getTCheckBookList();
            // Check books are appended, not merged, so a second call with the same response adds
            // them twice.
            if (!checkBookArrayList.isEmpty()) {
                int c = checkBookArrayList.size();
                for (int i = 0; i < c; ++i) {
                    CheckBook checkBook = checkBookArrayList.get(i);
                    this.checkBookList.addCheckBook(checkBook);
                }
            }
            // Types are attached only when the family tree is non-empty and contains a check book
            // family; otherwise the check books are stored but not shown in the tree.
            int count = this.familyList.getCount();
            if (count > 0) {
                Family checkBookFamily = this.familyList.getFamilyFromFamilyCode("check_book");
                if (checkBookFamily != null) {
                    int subfamilySize = checkBookFamily.getSubfamilies().size();
                    boolean subFamilyFound = false;
                    for (int j = 0; (j < subfamilySize) && !subFamilyFound; ++j) {
                        Family.Subfamily subfamily = checkBookFamily.getSubfamilies().get(j);
                        if (subfamily.getCode().equals("check_book")) {
                            // Without types in the response, nothing is attached, but the search
                            // still counts as done.
                            if (response.getCheckBookType() != null) {
                                ArrayList<Family.Type> checkBookTypes = response.getCheckBookType();
                                for (Family.Type type : checkBookTypes) {
                                    // Each received type gets every received check book, or is
                                    // emptied when the response carried none. For example, two
                                    // types and three check books give each type the same three
                                    // products.
                                    if (checkBookArrayList.size() > 0) {
                                        int c = checkBookArrayList.size();
                                        for (int i = 0; i < c; ++i) {
                                            CheckBook checkBook = checkBookArrayList.get(i);
                                            type.addProduct(checkBook);
                                        }
                                    } else
                                        type.clearProducts();
                                    // The type is added to the subfamily on every call. The
                                    // session's checkbookTypes list, unlike the subfamily, skips
                                    // types it already contains.
                                    subfamily.addType(type);
                                    if (!this.checkbookTypes.contains(type))
                                        this.checkbookTypes.add(type);
                                }
                            }
                            subFamilyFound = true;
                        }
                    }
                    // Leaves once the check book family is found, whether or not its subfamily
                    // matched.
                    return;
                }
            }
        } else
            this.setGlobalPositionRefreshNeeded(true);
    }

    /**
     * Adds cards awaiting activation to the card list and shows them under an inactive type. If
     * the family tree has no cards family yet, a new one is inserted right after the accounts
     * family. A null response only marks the global position for reload, and an empty response
     * changes nothing.
     */
    public void updatePendingCardList(RetrieveCardsPendingActivateXmlOperation response, String typeLabel, String familyLabel) {
        if (response != null) {
            CardList responseCardList = response.getCardsPending();
            if (this.cardList == null)
                this.cardList = new CardList();
            // An empty pending list leaves both the card list and the family tree unchanged.
            if (responseCardList.getCount() > 0) {
                int cardListSize = responseCardList.getCount();
                int i;
                for (i = 0; i < cardListSize; i++) {
                    Card card = responseCardList.getCardAtPosition(i);
                    // Pending cards are appended to the session card list, so they also count in
                    // hasCards.
                    this.cardList.addCard(card);
                }
                int count = this.familyList.getCount();
                if (count > 0) {
                    // The branch below runs when a cards family already exists. The code after its
                    // return runs when there is none, which builds the family from scratch.
                    Family cardFamily = this.familyList.getFamilyFromFamilyCode("cards");
                    if (cardFamily != null) {
                        int subfamilySize = cardFamily.getSubfamilies().size();
                        boolean subFamilyFound = false;
                        for (int j = 0; (j < subfamilySize) && !subFamilyFound; ++j) {
                            Family.Subfamily subfamily = cardFamily.getSubfamilies().get(j);
                            if (subfamily.getCode().equals("cards")) {
                                List<Family.Type> types = subfamily.getTypes();
                                boolean typeFound = false;
                                if (types != null) {
                                    int typesSize = types.size();
                                    for (i = 0; i < typesSize; i++) {
                                        Family.Type type = types.get(i);
                                        // A subfamily that already has an inactive type is left as
                                        // it is, and cards from this response are not added to it.
                                        if (type.getCode().equals("inactive")) {
                                            typeFound = true;
                                            break;
                                        }
                                    }
                                    // The new inactive type holds all cards from this response,
                                    // under the caller's label.
                                    if (!typeFound) {
                                        Family.Type inactiveType = new Family.Type("inactive", typeLabel, null);
                                        for (i = 0; i < cardListSize; i++) {
                                            Card card = responseCardList.getCardAtPosition(i);
                                            inactiveType.addProduct(card);
                                        }
                                        subfamily.addType(inactiveType);
                                    }
                                } else {
                                    // A subfamily with a null type list gets the inactive type
                                    // too, through the same path as when no inactive type was
                                    // found.
                                    Family.Type inactiveType = new Family.Type("inactive", typeLabel, null);
                                    for (i = 0; i < cardListSize; i++) {
                                        Card card = responseCardList.getCardAtPosition(i);
                                        inactiveType.addProduct(card);
                                    }
                                    subfamily.addType(inactiveType);
                                }
                                subFamilyFound = true;
                            }
                        }
                        // Leaves whether or not a cards subfamily was found inside the existing
                        // cards family.
                        return;
                    }
                    // Rebuilds the family list in order: each family is added back, and a new
                    // cards family is placed straight after the family with the accounts code.
                    // Without an accounts family, no cards family is created.
                    FamilyList familyListAux = new FamilyList();
                    familyListAux.setFamilyList(this.familyList.getFamilyList());
                    this.familyList.clearData();
                    for (i = 0; i < familyListAux.getCount(); i++) {
                        Family familyItem = familyListAux.getFamilyAtPosition(i);
                        this.familyList.addFamily(familyItem);
                        if (familyItem.getCode().equals("accounts")) {
                            ArrayList<Family.Subfamily> subfamilies = new ArrayList<>();
                            List<Family.Type> types = new ArrayList<>();
                            // In a newly built family the pending cards go under a type coded
                            // credit, not inactive, with the caller's type label. The family label
                            // and the currency string come from the caller and the code.
                            Family.Type creditType = new Family.Type("credit", typeLabel, null);
                            for (int j = 0; j < cardListSize; j++) {
                                Card card = responseCardList.getCardAtPosition(j);
                                creditType.addProduct(card);
                            }
                            types.add(creditType);
                            Family.Subfamily subfamily = new Family.Subfamily("cards", "", null, types);
                            subfamilies.add(subfamily);
                            Family family = new Family("cards", familyLabel, "Bs.", null, null, subfamilies);
                            this.familyList.addFamily(family);
                        }
                    }
                    familyListAux.clearData();
                }
            }
        } else
            this.setGlobalPositionRefreshNeeded(true);
    }

    /**
     * Appends debit cards to the card list and shows them under a debit type, using the same
     * family lookup or rebuild as updatePendingCardList. A null response only marks the global
     * position for reload.
     */
    public void updateCardList(RetrieveDebitCardXmlOperation response, String typeLabel, String familyLabel) {
        if (response != null) {
            CardList responseCardList = response.getCardList();
            ArrayList<Card> cardArrayList = responseCardList.getCardList();
            if (this.cardList == null)
                this.cardList = new CardList();
            if (!cardArrayList.isEmpty()) {
                for (Card card : cardArrayList)
                    this.cardList.addCard(card);
                int count = this.familyList.getCount();
                if (count > 0) {
                    Family cardFamily = this.familyList.getFamilyFromFamilyCode("cards");
                    if (cardFamily != null) {
                        int subfamilySize = cardFamily.getSubfamilies().size();
                        boolean subFamilyFound = false;
                        for (int j = 0; (j < subfamilySize) && !subFamilyFound; ++j) {
                            Family.Subfamily subfamily = cardFamily.getSubfamilies().get(j);
                            if (subfamily.getCode().equals("cards")) {
                                // A new debit type is added on every call; nothing here checks
                                // whether the subfamily already has one.
                                Family.Type debitType = this.getDebitType(typeLabel, responseCardList);
                                subfamily.addType(debitType);
                                subFamilyFound = true;
                            }
                        }
                        return;
                    }
                    // No cards family exists, so one is inserted after the accounts family,
                    // holding a single debit type. Without an accounts family the cards stay in
                    // the card list but not in the tree.
                    FamilyList familyListAux = new FamilyList();
                    familyListAux.setFamilyList(this.familyList.getFamilyList());
                    this.familyList.clearData();
                    for (int i = 0; i < familyListAux.getCount(); i++) {
                        Family familyItem = familyListAux.getFamilyAtPosition(i);
                        this.familyList.addFamily(familyItem);
                        if (familyItem.getCode().equals("accounts")) {
                            ArrayList<Family.Subfamily> subfamilies = new ArrayList<>();
                            List<Family.Type> types = new ArrayList<>();
                            Family.Type debitType = this.getDebitType(typeLabel, responseCardList);
                            types.add(debitType);
                            Family.Subfamily subfamily = new Family.Subfamily("cards", "", null, types);
                            subfamilies.add(subfamily);
                            Family family = new Family("cards", familyLabel, "Bs.", null, null, subfamilies);
                            this.familyList.addFamily(family);
                        }
                    }
                    familyListAux.clearData();
                }
            }
        } else
            this.setGlobalPositionRefreshNeeded(true);
    }

    /**
     * Builds a fresh debit type holding every card of the response, in response order, labelled
     * with the caller's text.
     */
    private Family.Type getDebitType(String typeLabel, CardList responseCardList) {
        Family.Type debitType = new Family.Type("debit", typeLabel, null);
        for (Card card : responseCardList.getCardList())
            debitType.addProduct(card);
        return debitType;
    }

    public void setRetrieveListAmount(List<Double> retrieveListAmount) {
        this.retrieveListAmount = retrieveListAmount;
    }

    public CheckBookList getCheckBookList() {
        return checkBookList;
    }

    public void setCheckBookList(CheckBookList checkBookList) {
        this.checkBookList = checkBookList;
    }

    public ProvincialLimitList getProvinetLimitList() {
        return provinetLimitList;
    }

    public void setProvinetLimitList(ProvincialLimitList provinetLimitList) {
        this.provinetLimitList = provinetLimitList;
    }

    public ApplicationInformation getApplicationInformation() {
        return applicationInformation;
    }

    public void setHasPendingCardsData(boolean hasPendingCardsData) {
        this.hasPendingCardsData = hasPendingCardsData;
    }

    public boolean isHasPendingCardsData() {
        return hasPendingCardsData;
    }

    public boolean isHasPendingLciData() {
        return hasPendingLciData;
    }

    // ********************************************************************************************
    // * EVENTOS
    // ********************************************************************************************

    public GameStatus getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(GameStatus gameStatus) {
        this.gameStatus = gameStatus;
    }

    // ********************************************************************************************
    // * NOTIFICACIONES
    // ********************************************************************************************

    public NotificationsManager getNotificationsManager() {
        return this.notificationsManager;
    }

    // ********************************************************************************************
    // * Estado de la session
    // ********************************************************************************************
    public void putStateValue(String key, Object value) {
        // Logs each change, including the value's text. A null value removes the key because
        // Hashtable cannot hold null. A null key is ignored.
        if (key != null) {
            if (value != null) {
                Tools.logLine(TAG, "putStateValue: "+key+" = "+value);
                this.sessionState.put(key, value);
            } else {
                Tools.logLine(TAG, "putStateValue: "+key+" = null!!");
                this.sessionState.remove(key);
            }
        }
    }

    /**
     * Returns null for a null key or a missing entry, so callers cannot tell the two apart.
     */
    public Object getStateValue(String key) {
        Object result = null;
        if (key != null)
            result = this.sessionState.get(key);
        return result;
    }

    //region TOOL BOX
    private ToolBox toolbox;
    //endregion

    // /////////////////////////////////////////////////////////////////////////////////////////
    // CONTRUCTORES
    // /////////////////////////////////////////////////////////////////////////////////////////

    public Session(Application application, ToolBox toolbox) {
        // Builds all lists empty before loading persisted data, so the list getters return objects
        // rather than null from the start. Language detection must run before loadSession, which
        // reads the startup system language.
        this.application = application;

        this.toolbox = toolbox;

        this.selectedLanguage = null;
        this.currentLanguage = null;
        this.currentCurrency = null;

        // Defaults in place in case nothing is stored. loadSession overwrites each from
        // preferences with its own fallback.
        this.storeLastLoggedUserIdentification = true;
        this.lastLoggedUserIdentification = null;
        this.lastLoggedCustomerId = null;
        this.lastSessionToken = null;

        // sessionState and currentProcesses must exist before loadSession or any process
        // registration. The process list is never reassigned.
        this.sessionState = new Hashtable<>();
        this.currentProcesses = new ArrayList<>();

        // These objects are the ones later cleared in place. Replacing them elsewhere is done only
        // with non-null lists from responses.
        this.familyList = new FamilyList();
        this.productFamilyRelations = new HashMap<>();
        this.balanceDistributionList = new BalanceDistributionList();
        this.bankAccountList = new BankAccountList();
        this.accountsContactsList = new ContactList();
        this.accountsContactsListUSD = new ContactList();
        this.accountsContactsListEUR = new ContactList();
        this.accountsContactsListOtherBanks = new ContactList();
        this.cardsContactsList = new ContactList();
        this.lciMovementsList = new CardMovementList();
        this.lciMovementsList1 = new CardMovementList();
        this.cardList = new CardList();
        this.lciList = new LciList();
        this.loanList = new LoanList();
        this.mortgageList = new MortgageList();
        this.portfolioList = new PortfolioList();
        this.companyList = new CompanyList();
        this.depositList = new DepositList();
        this.stockAccountList = new StockAccountList();
        this.fundList = new FundList();
        this.trustFundList = new TrustFundList();
        this.pensionPlanList = new PensionPlanList();
        this.insuranceList = new InsuranceList();
        this.stockList = new StockList();
        this.eurotermList = new EurotermList();
        this.gbpList = new GbpList();
        this.isspList = new IsspList();
        this.annuityList = new AnnuityList();
        this.reverseMortgageList = new ReverseMortgageList();
        this.issuingInstitutionsList = new IssuingInstitutionList();
        this.termInvestmentList = new TermInvestmentList();
        this.bankList = new ArrayList<>();
        this.checkBookList = new CheckBookList();
        this.mutualFundList = new MutualFundList();
        this.checkbookTypes = new ArrayList<>();


        // The notifications manager is handed this session, and clearData later asks it to drop
        // its data.
        this.notificationsManager = new NotificationsManager(this);

        // Image bytes cached here can be turned into bitmaps by cacheProductThumbnail.
        // clearImageMemoryCachedContents empties the memory part.
        this.imageCache = new SimpleByteArrayLruCache(application, 4194304, "ImageCache", 4194304);

        // Size limit of 524288 measured in bytes, because sizeOf returns each bitmap's byte count.
        // For example, 100 by 100 ARGB_8888 thumbnails take 40000 bytes each, so about thirteen
        // fit before the least recently used is evicted.
        this.productThumbnailCache = new LruCache<String, Bitmap>(524288) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A null bitmap counts as zero bytes. getByteCount gives the bitmap's pixel
                // memory, which matches the units of the limit.
                int size = (value != null) ? value.getByteCount() : 0; //final size in bytes
                Tools.logLine(Session.TAG, "productThumbnailCache sizeof: %1$s = %2$d", key, size);
                return size;
            }
        };

        this.walletBubbleDismissed = false;

        this.walletInstallationLaunched = false;

        // Sets the startup and current system language from the default Locale, which loadSession
        // then uses to compute the effective language.
        this.onStarting();
        // Runs last, so every persisted value overrides the defaults set above.
        this.loadSession(); //load persisted data!
    }

    /**
     * Also called from setStarting(true), which re-reads the system language when the app is
     * flagged as starting.
     */
    private void onStarting() {
        //initialize selected languages references from system one:
        this.updateStartupSystemLanguage();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // IDIOMA SELECCIONADO
    // /////////////////////////////////////////////////////////////////////////////////////////

    public String getSelectedLanguage() {
        return this.selectedLanguage;
    }

    /**
     * Persists the chosen language, then derives and persists the effective one, and returns that
     * effective language. A failed write is logged, and the in-memory fields are updated anyway.
     */
    public String setupSelectedLanguage(String language) {
        this.selectedLanguage = language;

        //Persiste storage of selected language:
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_SELECTED_LANGUAGE, language);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of selected language failed!");

        // Uses the current system language, not the startup one that loadSession uses.
        String effectiveLanguage = this.getEffectiveLanguageFromSelectedLanguage(language, this.currentSystemLanguage);
        this.setCurrentLanguage(effectiveLanguage);

        return effectiveLanguage;
    }

    public Double getAmountDetail() {
        return amountDetail;
    }

    public void setAmountDetail(Double value) {
        amountDetail = value;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String value) {
        origin = value;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // IDIOMA ACTUAL
    // /////////////////////////////////////////////////////////////////////////////////////////

    public String getCurrentLanguage() {
        return this.currentLanguage;
    }

    /**
     * Stores and persists the value given. A write failure is only logged.
     */
    private void setCurrentLanguage(String newLanguage) {
        this.currentLanguage = newLanguage;

        //Persiste storage of current language:
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_CURRENT_LANGUAGE, newLanguage);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of current language failed!");
    }

    /**
     * A null default Locale yields a null language for both fields.
     */
    private void updateStartupSystemLanguage() {
        Locale currentLocale = Locale.getDefault();
        this.startupSystemLanguage = (currentLocale != null) ? currentLocale.getLanguage() : null;
        this.currentSystemLanguage = this.startupSystemLanguage;
    }

    /**
     * Changes only the current system language. The startup value read in onStarting stays as it
     * was.
     */
    public void setCurrentSystemLanguage(String systemLanguage) {
        this.currentSystemLanguage = systemLanguage;
    }

    /**
     * Returns "es" whatever the arguments are, so both setupSelectedLanguage and loadSession end
     * up with that language.
     */
    private String getEffectiveLanguageFromSelectedLanguage(String selectedLanguage, String currentSystemLanguage) {
        if (TextUtils.isEmpty(selectedLanguage)) {
        }
        return "es";
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // WALLET BUBBLE DISMISSED
    // /////////////////////////////////////////////////////////////////////////////////////////

    public boolean isWalletBubbleVisible(Activity activity) {
        // The bubble is visible while the configured wallet app is not found installed and the
        // bubble was never dismissed. Without a public configuration or an app reference, only
        // dismissal hides it.
        boolean walletInstalled = false;

        if (this.publicConfiguration != null) {
            PublicConfiguration.WalletBubble walletBubble = this.publicConfiguration.getWalletBubble();
            if (walletBubble != null) {
                String appReference = walletBubble.getAppReference();
                if (!TextUtils.isEmpty(appReference))
                    walletInstalled = Tools.isApplicationInstalled(activity, appReference);
            }
        }

        // For example, an installed app hides the bubble even when it was never dismissed, and a
        // dismissal hides it even when the app is missing.
        return (!walletInstalled && !this.isWalletBubbleDismissed());
    }

    public boolean isWalletBubbleDismissed() {
        return this.walletBubbleDismissed;
    }

    /**
     * One-way: there is no setter back to false, and loadSession restores true on every later
     * launch.
     */
    public void setWalletBubbleDismissed() {
        this.walletBubbleDismissed = true;

        //Persist storage of wallet bubble dismissed:
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_WALLET_BUBBLE_DISMISSED, this.walletBubbleDismissed);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of wallet bubble dismissed failed!");
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // MONEDA ACTUAL
    // /////////////////////////////////////////////////////////////////////////////////////////

    public String getCurrentCurrency() {
        return this.currentCurrency;
    }

    /**
     * Persisted straight away. A null currency is stored as a ciphered empty string, not removed.
     */
    public void setCurrentCurrency(String newCurrency) {
        this.currentCurrency = newCurrency;

        //Persiste storage of current currency:
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_CURRENT_CURRENCY, newCurrency);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of current currency failed!");

    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // //LASTINSTALLATIONVERSION
    // /////////////////////////////////////////////////////////////////////////////////////////

    public String getLastInstallationVersion() {
        return this.lastInstallationVersion;
    }

    /**
     * The field is set before the write, and any failure, even a thrown one, is logged without
     * reaching the caller. The value stays in memory for this run even when persisting fails.
     */
    public void setAndSaveLastInstallationVersion(String lastInstallationVersion) {
        this.lastInstallationVersion = lastInstallationVersion;

        try {
            Application application = this.application;
            if (application != null) {
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_INSTALLATION_VERSION, lastInstallationVersion);
                if (!done)
                    Tools.logLine(Session.TAG, "Persistent storage of lastInstallationVersion failed!");
            }
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // //LASTRELEASENOTESVERSION
    // /////////////////////////////////////////////////////////////////////////////////////////

    public String getLastReleaseNotesVersion() {
        return this.lastReleaseNotesVersion;
    }

    /**
     * Besides the version, it also persists false for the first-release-notes-launch flag. The
     * in-memory firstReleaseNotesLaunch is not changed here, so isReleaseNotesFirstLaunch keeps
     * its loaded value until the next launch or setLastReleaseNotesDate.
     */
    public void setAndSaveLastReleaseNotesVersion(String lastReleaseNotesVersion) {
        this.lastReleaseNotesVersion = lastReleaseNotesVersion;

        try {
            Application application = this.application;
            if (application != null) {
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_RELEASE_NOTES_VERSION, lastReleaseNotesVersion);
                if (!done)
                    Tools.logLine(Session.TAG, "Persistent storage of lastReleaseNotesVersion failed!");

                done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_RELEASE_NOTES_LAUNCH, false);
                if (!done)
                    Tools.logLine(Session.TAG, "Persistent storage of first release notes launch failed!");
            }
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
    }

    /**
     * Reflects the value loaded at startup, as later changed by setLastReleaseNotesDate.
     */
    public boolean isReleaseNotesFirstLaunch() {
        return this.firstReleaseNotesLaunch;
    }




    // /////////////////////////////////////////////////////////////////////////////////////////
    // RECORDAR IDENTIFICACION ULTIMO USUARIO
    // /////////////////////////////////////////////////////////////////////////////////////////

    public void setStoringLastLoggedUserIdentification(boolean storeOrNot) {
        // Persists the option itself. When it is turned off, the stored identification, customer
        // id, name and last connection date are overwritten with empty values, while the in-memory
        // fields keep their values.
        this.storeLastLoggedUserIdentification = storeOrNot;

        if (this.application != null) {
            //Persist storage of the remember user option:
            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            boolean done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_STORE_LAST_USER_IDENTIFICATION, storeOrNot);
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of store last logged user identification failed!");
        }

        // Passing nulls makes saveCipheredValue store ciphered empty strings under each key rather
        // than removing them.
        if (!storeOrNot)
            this.doSaveLastLoggedUserInformation(null, null, null, null);
    }

    public boolean isStoringLastLoggedUserIdentification() {
        return this.storeLastLoggedUserIdentification;
    }

    // ///////////////////////////////////////////////////////////////////
    // LOADING SESSION DATA

    public void loadSession() {
        // Reads every persisted value with its fallback. Order matters in places: the user
        // identification must be loaded before the remote manager, its registration and the
        // tooltip flag, because their keys depend on it.
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);

        // Boolean fallbacks here decide behaviour on a fresh install. Help and first-launch
        // default to true, and the rooted-device notice and wallet dismissal default to false.
        this.mustShowHelp = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_MUST_SHOW_HELP, true);

        this.rootedDeviceShown = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_ROOTED_DEVICE_SHOWN, false);

        //Loading selected and current languages:
        this.selectedLanguage = this.loadCipheredValue(application, preferences, Session.STORE_KEY_SELECTED_LANGUAGE, null);
        // The stored current language is read but overwritten further down by
        // getEffectiveLanguageFromSelectedLanguage.
        this.currentLanguage = this.loadCipheredValue(application, preferences, Session.STORE_KEY_CURRENT_LANGUAGE, null);

        this.walletBubbleDismissed = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_WALLET_BUBBLE_DISMISSED, false);

        //Loading currency:
        this.currentCurrency = this.loadCipheredValue(application, preferences, Session.STORE_KEY_CURRENT_CURRENCY);

        //Loading last user name after cipher restoring:
        this.storeLastLoggedUserIdentification = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_STORE_LAST_USER_IDENTIFICATION, true);
        // Restored even when the remember-user option was later switched off, because turning it
        // off overwrites the entry with an empty value rather than deleting it.
        this.lastLoggedUserIdentification = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_USER_IDENTIFICATION);

        //Loading last create session response after cipher restoring:
        this.lastCreateSessionResponse = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_CREATE_SESSION_RESPONSE);

        //Loading last user identification and name after cipher restoring:
        this.lastLoggedName = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_NAME);
        // Customer id, name and session token are restored without CustomerInformation, so
        // getLastLoggedCustomerInformation stays null until a login.
        this.lastLoggedCustomerId = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_CUSTOMER_ID);
        this.lastSessionToken = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_SESSION_TOKEN);

        //Loading first launch after cipher restoring:
        this.firstLaunch = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_LAUNCH, true);

        //Loading last legal terms date after cipher restoring:
        this.lastLegalTermsDate = this.loadCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_LEGAL_TERMS_DATE);

        //LoadingVersion:
        this.lastInstallationVersion = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_INSTALLATION_VERSION, null);
        // Versions default to null, meaning no version has been recorded yet.
        this.lastReleaseNotesVersion = this.loadCipheredValue(application, preferences, Session.STORE_KEY_LAST_RELEASE_NOTES_VERSION, null);

        //Loading release notes first dialog launch:
        this.firstReleaseNotesLaunch = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_RELEASE_NOTES_LAUNCH, true);

        //Loading release notes dialog launch:
        this.lastReleaseNotesDate = this.loadCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_RELEASE_NOTES_DATE);

        //Loading last connection date after cipher restoring:
        this.lastLoggedDate = this.loadCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_CONNECTION);

        //Loading remote manager information from preferences:
        this.offlineRemoteManager = this.loadRemoteManager(application, preferences);

        //Loading remote manager registration information from preferences:
        this.remoteManagerRegistration = this.loadRemoteManagerRegistration(application, preferences);

        //Loading if the application must perform the automatic login management on first time:
        this.firstAutomaticLoginManagementLaunch = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_AUTOMATION_LOGIN_MANAGEMENT_LAUNCH, true);

        //Loading if the automatic OTP is enabled:
        this.automaticOtpEnabled = this.loadCipheredBoolean(application, preferences, Session.STORE_KEY_AUTOMATIC_OTP_ENABLED, true);

        //Processing readed language:
        this.currentLanguage = this.getEffectiveLanguageFromSelectedLanguage(this.selectedLanguage, this.startupSystemLanguage);

        // The -1 fallback, a missing entry or any negative number all mean no ticket. For example,
        // a stored 42 becomes ticket 42, and a stored -5 becomes null.
        int tryTicket = this.loadCipheredInteger(application, preferences, Session.STORE_KEY_CRISIS_RESTRICTION_TICKET, -1);
        if (tryTicket >= 0) {
            Tools.logLine(Session.TAG, "Current application ticket: " + tryTicket);
            this.crisisRestrictionTicket = tryTicket;
        } else {
            Tools.logLine(Session.TAG, "Current application ticket: [no ticket]");
            this.crisisRestrictionTicket = null;
        }

        // Loaded from the ciphered entries; it is null when no signature was stored.
        this.lastAccessControl = this.loadLastAccessControl();

        // Depends on lastLoggedUserIdentification loaded above and does nothing when it is null.
        loadInstallNonMarketAppsTooltipDiscarded();

        // The stored flag is cleared at once, but the field keeps true for this run, so
        // isFirstLaunch reports true until stopSession.
        if (this.firstLaunch)
            this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_LAUNCH, false);
    }

    /**
     * Writes the flag before updating the field. A failed write is not checked, so help could show
     * again on the next launch.
     */
    public void setHelpShowed() {
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_MUST_SHOW_HELP, false);
        this.mustShowHelp = false;
    }

    public boolean isMustShowHelp() {
        return this.mustShowHelp;
    }

    /**
     * The result of the write is not checked, so a failed commit only affects the next launch.
     */
    public void setRootedDeviceShown() {
        this.rootedDeviceShown = true;

        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_ROOTED_DEVICE_SHOWN, this.rootedDeviceShown);
    }

    public boolean isRootedDeviceShown() {
        return this.rootedDeviceShown;
    }

    // ///////////////////////////////////////////////////////////////////
    // LOAS LAST LOGGED USER
    public String getLastLoggedUserIdentification() {
        return this.lastLoggedUserIdentification;
    }

    /**
     * The field always changes. The value is persisted only while the remember-user option is on,
     * so a user who opted out is not restored after a restart.
     */
    private void setLastLoggedUserIdentification(String newLastLoggedUser) {
        this.lastLoggedUserIdentification = newLastLoggedUser;

        if (this.storeLastLoggedUserIdentification) {
            //Persist storage of last user name (Check or not the remember user option):
            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_USER_IDENTIFICATION, newLastLoggedUser);
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of last user identification failed!");
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // LOAS LAST CREATE SESSION

    public String getLastCreateSessionResponse() {
        return this.lastCreateSessionResponse;
    }

    /**
     * Persisted whatever the remember-user option says, as its inline note states.
     */
    private void setLastCreateSessionResponse(String newCreateSessionResponse) {
        this.lastCreateSessionResponse = newCreateSessionResponse;

        //Persist storage of create session response (No check or not the remember user option):
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_CREATE_SESSION_RESPONSE, newCreateSessionResponse);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last create session response failed!");

    }

    // ///////////////////////////////////////////////////////////////////
    // LOAS LAST SESSION TOKEN

    public boolean hasSessionToken() {
        // TextUtils.isEmpty treats both null and an empty string as no token.
        return !TextUtils.isEmpty(this.lastSessionToken);
    }

    public String getLastSessionToken() {
        return this.lastSessionToken;
    }

    /**
     * A null token deletes the stored entry instead of storing a ciphered empty value, so
     * loadSession gets null back.
     */
    public void setLastSessionToken(String newSessionToken) {
        this.lastSessionToken = newSessionToken;

        //Persist storage of last session token (No check or not the remember user option):
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = false;
        // done reflects the save commit or, for deletion, whether deleteCipheredContent ran
        // without throwing.
        if (this.lastSessionToken != null)
            done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_SESSION_TOKEN, this.lastSessionToken);
        else
            done = this.deleteCipheredContent(application, preferences, Session.STORE_KEY_LAST_SESSION_TOKEN);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last session token failed!");
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    // ///////////////////////////////////////////////////////////////////
    // LAST LOGGED USER

    public String getLastLoggedUserName() {
        return this.lastLoggedName;
    }

    /**
     * Derives the name and id from the customer information, or null for both when it is null. The
     * persisted identification is the one already held in lastLoggedUserIdentification, so set
     * that first.
     */
    public void setLastLoggedUserInformation(CustomerInformation customerInfo, Date lastLoggedDate) {
        this.lastLoggedCustomerInformation = customerInfo;

        this.lastLoggedDate = lastLoggedDate;

        this.lastLoggedName = (customerInfo != null) ? customerInfo.getName() : null;
        this.lastLoggedCustomerId = (customerInfo != null) ? customerInfo.getId() : null;

        // Skipped while the remember-user option is off. The in-memory values above are still
        // replaced.
        if (this.storeLastLoggedUserIdentification) {
            this.doSaveLastLoggedUserInformation(this.lastLoggedUserIdentification, this.lastLoggedCustomerId, this.lastLoggedName, lastLoggedDate);
        }
    }

    /**
     * Writes four entries, each with its own commit. A failure is logged and the rest are still
     * attempted, so the stored set can end up partly updated.
     */
    private void doSaveLastLoggedUserInformation(String username, String customerId, String customerName, Date lastLoggedDate) {
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);

        boolean done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_USER_IDENTIFICATION, username);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last user identification failed!");

        done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_CUSTOMER_ID, customerId);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last customer id failed!");

        done = this.saveCipheredValue(application, preferences, Session.STORE_KEY_LAST_NAME, customerName);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last user name failed!");

        done = this.saveCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_CONNECTION, lastLoggedDate);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last session date failed!");
    }

    public CustomerInformation getLastLoggedCustomerInformation() {
        return this.lastLoggedCustomerInformation;
    }

    public String getLastLoggedCustomerId() {
        return this.lastLoggedCustomerId;
    }

    public Date getLastLoggedDate() {
        return this.lastLoggedDate;
    }

    // ///////////////////////////////////////////////////////////////////
    // LAST LEGAL TERMS DATE

    public Date getLastLegalTermsDate() {
        return this.lastLegalTermsDate;
    }

    /**
     * Persists the date as an ISO string through saveCipheredDateTime. A null date goes through
     * Tools.formatISODate, and whatever it returns is stored.
     */
    public void setLastLegalTermsDate(Date lastLegalTermsDate) {
        this.lastLegalTermsDate = lastLegalTermsDate;

        //Persist storage of last legal terms date (No check or not the remember user option):
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_LEGAL_TERMS_DATE, lastLegalTermsDate);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last legal terms date!");
    }

    // ///////////////////////////////////////////////////////////////////
    // Buzz Configuration
    public BuzzConfiguration getBuzzConfiguration() {
        return this.buzzConfiguration;
    }

    public void setBuzzConfiguration(BuzzConfiguration buzzConfiguration) {
        this.buzzConfiguration = buzzConfiguration;
    }

    // ///////////////////////////////////////////////////////////////////
    // Public Configuration

    public PublicConfiguration getPublicConfiguration() {
        return this.publicConfiguration;
    }

    public void setPublicConfiguration(PublicConfiguration publicConfiguration) {
        this.publicConfiguration = publicConfiguration;
    }

    // ///////////////////////////////////////////////////////////////////
    // CIPHERED VALUES

    public String loadCipheredValue(Context context, SharedPreferences preferences, String key) {
        // Shorthand with a null fallback, so a missing or unreadable entry reads as null.
        return this.loadCipheredValue(context, preferences, key, null);
    }

    /**
     * Whatever Tools.parseISODate makes of the stored string, or of null when the entry is
     * missing, is returned.
     */
    public Date loadCipheredDateTime(Context context, SharedPreferences preferences, String key) {
        String sDate = this.loadCipheredValue(context, preferences, key, null);
        return Tools.parseISODate(sDate);
    }

    /**
     * Boolean, integer and long loaders share one path: decrypt to text, then parse with the given
     * fallback. Tools.parse* receives null for a missing entry.
     */
    public boolean loadCipheredBoolean(Context context, SharedPreferences preferences, String key, boolean defaultValue) {
        String sBoolean = this.loadCipheredValue(context, preferences, key, null);
        return Tools.parseBoolean(sBoolean, defaultValue);
    }

    public int loadCipheredInteger(Context context, SharedPreferences preferences, String key, int defaultValue) {
        String sInteger = this.loadCipheredValue(context, preferences, key, null);
        return Tools.parseInteger(sInteger, defaultValue);
    }

    public long loadCipheredLong(Context context, SharedPreferences preferences, String key, long defaultValue) {
        String sInteger = this.loadCipheredValue(context, preferences, key, null);
        return Tools.parseLong(sInteger, defaultValue);
    }

    /**
     * Returns defaultValue when the entry is missing, cannot be read as a string, is not valid
     * hex, or fails to decrypt. Otherwise it returns the decrypted text, which may be empty when
     * an empty or null value was saved.
     */
    public String loadCipheredValue(Context context, SharedPreferences preferences, String key, String defaultValue) {
        String result = null;
        String chipheredHex = null;
        try {
            // Exceptions from getString, for example when the key holds a non-string value, are
            // swallowed and treated like a missing entry.
            chipheredHex = preferences.getString(key, null);
        } catch (Exception ignoreException) {
        }
        if (chipheredHex != null) {
            // A hex conversion that yields null falls back to the default instead of reaching
            // decryption.
            byte[] cipheredValue = Tools.fromHexString(chipheredHex);
            if (cipheredValue != null)
                try {
                    // Any Throwable from decryption, such as data written under a different key,
                    // yields the default.
                    result = Crypto.decryptValue(context, cipheredValue);
                } catch (Throwable ignore) {
                    result = defaultValue;
                }
            else
                result = defaultValue;
        } else
            result = defaultValue;
        return result;
    }

    public boolean saveCipheredDateTime(Context context, SharedPreferences preferences, String key, Date value) {
        String sDate = Tools.formatISODate(value);
        return this.saveCipheredValue(context, preferences, key, sDate);
    }

    public boolean saveCipheredBoolean(Context context, SharedPreferences preferences, String key, boolean value) {
        String sBoolean = Boolean.toString(value);
        return this.saveCipheredValue(context, preferences, key, sBoolean);
    }

    public boolean saveCipheredInteger(Context context, SharedPreferences preferences, String key, int value) {
        String sInteger = Integer.toString(value);
        return this.saveCipheredValue(context, preferences, key, sInteger);
    }

    public boolean saveCipheredLong(Context context, SharedPreferences preferences, String key, long value) {
        String sLong = Long.toString(value);
        return this.saveCipheredValue(context, preferences, key, sLong);
    }

    /**
     * Encrypts, hex-encodes and commits one entry synchronously, returning the commit result. A
     * null value is stored as the encryption of an empty string, so the key stays present. Any
     * failure is logged and reported as false.
     */
    public boolean saveCipheredValue(Context context, SharedPreferences preferences, String key, String value) {
        boolean done = false;
        try {
            // Mapping null to empty is what lets loadCipheredValue find an entry and return
            // decrypted text rather than its fallback.
            byte[] cipheredValue = Crypto.encryptValue(context, (value != null) ? value : "");
            String cipheredHex = Tools.toHexString(cipheredValue);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, cipheredHex);
            // commit writes to disk before returning, so the boolean can report success. It also
            // blocks the calling thread for that write.
            done = editor.commit();
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
        return done;
    }

    /**
     * Unlike the overload taking SharedPreferences, this one only stages the value in the editor;
     * nothing is written until the caller commits.
     */
    public boolean saveCipheredDateTime(Context context, SharedPreferences.Editor editor, String key, Date value) {
        String sDate = Tools.formatISODate(value);
        return this.putCipheredValue(context, editor, key, sDate);
    }

    public boolean putCipheredBoolean(Context context, SharedPreferences.Editor editor, String key, boolean value) {
        String sBoolean = Boolean.toString(value);
        return this.putCipheredValue(context, editor, key, sBoolean);
    }

    public boolean putCipheredInteger(Context context, SharedPreferences.Editor editor, String key, int value) {
        String sInteger = Integer.toString(value);
        return this.putCipheredValue(context, editor, key, sInteger);
    }

    /**
     * Stages one encrypted entry in the caller's editor and returns true once encryption and
     * putString succeed. Durability depends on a later commit, as setSelectedNetworkCategories
     * does after its loop.
     */
    public boolean putCipheredValue(Context context, SharedPreferences.Editor editor, String key, String value) {
        boolean done = false;
        try {
            byte[] cipheredValue = Crypto.encryptValue(context, (value != null) ? value : "");
            String cipheredHex = Tools.toHexString(cipheredValue);
            editor.putString(key, cipheredHex);
            done = true;
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
        return done;
    }

    /**
     * Removes the key and commits. The result reports that no exception was thrown, not the value
     * commit returned.
     */
    public boolean deleteCipheredContent(Context context, SharedPreferences preferences, String key) {
        boolean done = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
            done = true;
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
        return done;
    }

    /**
     * Deletes the given keys from the private preferences on a background thread, one commit per
     * key. The removals happen after execute returns, so a read right after scheduling may still
     * find the old values.
     */
    private class DeleteCipheredContentTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... keys) {
            if (keys != null) {
                Application application = Session.this.application;
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                int c = keys.length;
                for (int i = 0; i < c; ++i) {
                    String key = keys[i];
                    boolean done = Session.this.deleteCipheredContent(application, preferences, key);
                    if (!done) {
                        Tools.logLine(Session.TAG, "Failed persistent storage removal: " + key);
                    }
                }
            }
            return null;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // PRIMER INICIO APP
    private boolean firstLaunch;
    /**
     * Loaded with a default of true, and set to false once the management has run via
     * setNonFirstAutomaticLoginManagementLaunch.
     */
    private boolean firstAutomaticLoginManagementLaunch;
    private boolean automaticOtpEnabled;

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    public boolean isFirstAutomaticLoginManagementLaunch() {
        return this.firstAutomaticLoginManagementLaunch;
    }

    /**
     * Clears the flag in memory before persisting, so it stays false for this run even if the
     * write fails.
     */
    public void setNonFirstAutomaticLoginManagementLaunch() {
        this.firstAutomaticLoginManagementLaunch = false;

        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_AUTOMATION_LOGIN_MANAGEMENT_LAUNCH, false);

        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of first automatic login management failed!");
    }

    public boolean isAutomaticOtpEnabled() {
        return this.automaticOtpEnabled;
    }

    /**
     * Loaded with a default of true, so the automatic OTP counts as enabled until this setter
     * stores false.
     */
    public void setAutomaticOtpEnabled(boolean live) {
        this.automaticOtpEnabled = live;

        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_AUTOMATIC_OTP_ENABLED, live);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of automatic otp failed!");
    }

    private String tracingToolsSessionId;

    /**
     * Each call builds a new id from a fresh request timestamp and replaces the stored one. The
     * getter returns null until the first call.
     */
    public String generateTracingToolsSessionId() {
        String sessionIdTimestamp = Tools.generateRequestTimestamp();
        this.tracingToolsSessionId = Tools.generateSessionId(sessionIdTimestamp);
        return this.tracingToolsSessionId;
    }

    public String getTracingToolsSessionId() {
        return this.tracingToolsSessionId;
    }

    /**
     * In memory only; clearData resets it at logout.
     */
    private boolean walletInstallationLaunched;

    public boolean isWalletInstallationLaunched() {
        return this.walletInstallationLaunched;
    }

    public void setWalletInstallationLaunched(boolean launched) {
        this.walletInstallationLaunched = launched;
    }

    public SessionUser getSessionUser() {
        return sessionUser;
    }

    public void setSessionUser(SessionUser sessionUser) {
        this.sessionUser = sessionUser;
    }

    private SessionUser sessionUser;

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    private List<Room> roomList;

    /**
     * Returns the URL of the third help entry, and only when the configuration lists exactly
     * three. With two or four entries, or no configuration, it returns null.
     */
    public String getConfiguredHelpPassword() {
        PublicConfiguration publicConfiguration = this.getPublicConfiguration();
        String url = null;
        if (publicConfiguration != null) {
            ArrayList<PublicConfiguration.HelpUrl> helpUrlList = publicConfiguration.getHelpUrls();
            if (helpUrlList != null) {
                if (helpUrlList.size() == 3) {
                    url = helpUrlList.get(2).getUrl();
                }
            }
        }
        return url;
    }

    // ///////////////////////////////////////////////////////////////////
    // SITE LOCATION
    public GeographicCoordinates getCurrentCoordinates() {
        return this.currentCoordinates;
    }
    public boolean isUserLocation() {
        return this.isUserLocation;
    }

    /**
     * Dropping the address keeps the pair consistent, since an address resolved for the old
     * coordinates no longer describes the new point.
     */
    public void setCurrentCoordinates(GeographicCoordinates coordinates, boolean isUserLocation) {
        this.currentCoordinates = coordinates;
        this.isUserLocation = isUserLocation;
        this.currentAddress = null;
    }

    public GeocodedAddress getCurrentAddress() {
        return this.currentAddress;
    }

    /**
     * A null address still records the location source but keeps the previous coordinates. A
     * non-null address takes over its own coordinates.
     */
    public void setCurrentAddress(GeocodedAddress address, boolean isUserLocation) {
        this.currentAddress = address; //could be NULL!
        this.isUserLocation = isUserLocation;
        this.currentCoordinates = (address != null) ? address.getCoordinates() : this.currentCoordinates;
    }

    /**
     * A null list never leaves poiList null: it creates an empty POIList or empties the current
     * one in place.
     */
    public void setPoiList(POIList list) {
        if (list != null)
            this.poiList = list;
        else {
            if (this.poiList == null)
                this.poiList = new POIList();
            else
                this.poiList.clearPOIs();
        }
    }

    /**
     * Merges new points into the current list, skipping nulls and any point already present by
     * equals, then re-sorts. A null or empty argument leaves the list unsorted and unchanged.
     */
    public void appendList(POIList list) {
        if (this.poiList == null)
            this.poiList = new POIList();
        if (list != null) {
            Vector<POI> newPois = list.getPOIs();
            if (newPois != null) {
                int c = newPois.size();
                if (c > 0) {
                    Vector<POI> existingPois = this.poiList.getPOIs();
                    // When the current list has no point vector, the new points are dropped, but
                    // reSort still runs.
                    if (existingPois != null) {
                        for (int i = 0; i < c; ++i) {
                            POI poi = newPois.get(i);
                            if ((poi != null) && !existingPois.contains(poi))
                                existingPois.add(poi);
                        }
                    }
                    // Re-sorting after the merge keeps the combined list in the order reSort
                    // defines, rather than with new points at the end.
                    this.poiList.reSort();
                }
            }
        }
    }

    public POIList getPoiList() {
        return poiList;
    }

    /**
     * Appends to the caller's list every stored point whose category is selected. Each point
     * triggers a decrypting read of its category's preference, which defaults to selected.
     */
    public void loadPoiListFromSelectedNetworks(ArrayList<POI> poiList) {
        if (this.poiList != null) {
            Vector<POI> fullList = this.poiList.getPOIs();
            if (fullList != null) {
                int c = fullList.size();
                for(int i = 0; i < c; ++i) {
                    POI poi = fullList.get(i);
                    String category = poi.getCategory();
                    // Categories never configured count as selected, so on a fresh install every
                    // point is copied.
                    if (this.isNetworkCategorySelected(category))
                        poiList.add(poi);
                }
            }
        }
    }

    public boolean isGlobalPositionRefreshNeeded() {
        return this.globalPositionRefreshNeeded;
    }

    public void setGlobalPositionRefreshNeeded(boolean refreshNeeded) {
        this.globalPositionRefreshNeeded = refreshNeeded;
    }

    public boolean hasConfigurationData() {
        return (this.configuration != null);
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * A null configuration is stored but leaves the refresh flag as it was. A non-null one marks
     * the refresh as done.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        if (configuration != null)
            this.setConfigurationRefreshNeeded(false);
    }

    private boolean globalPositionRefreshNeeded;
    private ExtraConfiguration extraConfiguration;

    /**
     * Never returns null: after clearData sets the field to null, the next call creates an empty
     * ExtraConfiguration.
     */
    public ExtraConfiguration getExtraConfiguration() {
        if (this.extraConfiguration == null)
            this.extraConfiguration = new ExtraConfiguration();
        return this.extraConfiguration;
    }

    public boolean hasDebitCardsData() {
        return hasDebitCardsData;
    }

    public boolean hasDebitLciData() {
        return hasDebitLciData;
    }

    public void setHasDebitCardsData(boolean hasData) {
        this.hasDebitCardsData = hasData;
    }

    public void setHasDebitLciData(boolean hasData) {
        this.hasDebitLciData = hasData;
    }

    /**
     * Each startSession resets the debit and pending flags. hasPendingLciData has no setter here,
     * so only startSession and stopSession change it.
     */
    private boolean hasDebitCardsData;
    private boolean hasDebitLciData;
    private boolean hasPendingCardsData;
    private boolean hasPendingLciData;

    public boolean hasProductsData() {
        return hasProductsData;
    }

    public void setHasProductsData(boolean hasProductsData) {
        this.hasProductsData = hasProductsData;
    }

    public boolean hasAccountsContactsData() {
        return hasAccountsContactsData;
    }

    public boolean hasCardsContactsData() {
        return hasCardsContactsData;
    }

    public ContactList getAccountsContactsList() {
        return accountsContactsList;
    }

    public ContactList getAccountsContactsListUSD() {
        return accountsContactsListUSD;
    }

    public ContactList getAccountsContactsListEUR() {
        return accountsContactsListEUR;
    }

    public ContactList getAccountsContactsListOtherBanks() {
        return accountsContactsListOtherBanks;
    }

    public ContactList getCardsOtherContactsList() {
        return cardsOtherContactsList;
    }

    public CardMovementList getLciMovementsListList() {
        return lciMovementsList;
    }
    public CardMovementList getLciMovementsListList1() {
        return lciMovementsList1;
    }

    public List<String> getLciCuota() {
        return lciCuota;
    }

    public void setLciCuota(List<String> lciCuota) {
        this.lciCuota = lciCuota;
    }

    /**
     * Same pattern as the product setters: a new list replaces the field, and null clears the
     * existing one in place.
     */
    public void setAccountsContactsList(ContactList list) {
        if (list != null)
            this.accountsContactsList = list;
        else
            this.accountsContactsList.clearData();
    }

    public void setAccountsContactsListUSD(ContactList list) {
        if (list != null)
            this.accountsContactsListUSD = list;
        else
            this.accountsContactsListUSD.clearData();
    }

    public void setAccountsContactsListEUR(ContactList list) {
        if (list != null)
            this.accountsContactsListEUR = list;
        else
            this.accountsContactsListEUR.clearData();
    }

    /**
     * The payment contact list starts null, so a null argument before any list has been set
     * changes nothing.
     */
    public void setServicesContactList(ContactList servicesContactList) {
        if (servicesContactList != null)
            this.paymentToContactList = servicesContactList;
        else if (this.paymentToContactList != null)
            this.paymentToContactList.clearData();
    }

    public void setMobileCashServicesContactList(ContactList servicesContactList) {
        if (servicesContactList != null)
            this.mobileCashToContactList = servicesContactList;
        else if (this.mobileCashToContactList != null)
            this.mobileCashToContactList.clearData();
    }

    public void setServicesPostpaidMovistarContactList(ContactList servicesPostpaidMovistarContactList) {
        if (servicesPostpaidMovistarContactList != null)
            this.paymentToPostpaidMovistarContactList = servicesPostpaidMovistarContactList;
        else if (this.paymentToPostpaidMovistarContactList != null)
            this.paymentToPostpaidMovistarContactList.clearData();
    }

    public ContactList getServicesPostpaidMovistarContactList() {
        return paymentToPostpaidMovistarContactList;
    }

    public ContactList getServicesContactList() {
        return paymentToContactList;
    }

    public ContactList getMobileCashServicesContactList() {
        return mobileCashToContactList;
    }

    public void setAccountsContactsListOtherBanks(ContactList list) {
        if (list != null)
            this.accountsContactsListOtherBanks = list;
        else
            this.accountsContactsListOtherBanks.clearData();
    }

    public ContactList getCardsContactsList() {
        return this.cardsContactsList;
    }

    public void setCardsContactsList(ContactList list) {
        if (list != null)
            this.cardsContactsList = list;
        else
            this.cardsContactsList.clearData();
    }


    public void setLciMovementsList(CardMovementList list) {
        if (list != null)
            this.lciMovementsList = list;
        else
            this.lciMovementsList.clearData();
    }

    public void setLciMovementsList1(CardMovementList list) {
        if (list != null)
            this.lciMovementsList1 = list;
        else
            this.lciMovementsList1.clearData();
    }


    // ********************************************************************************************
    // * EVENT LISTENER
    // ********************************************************************************************

    public void addSessionListener(SessionListener endSession) {
        // No duplicate check: adding the same listener twice makes it receive every event twice.
        this.sessionListener.add(endSession);
    }

    public void removeSessionlistener(SessionListener endSession) {
        this.sessionListener.remove(endSession);
    }

    //******** GET OPERATION FROM SESSION *********

    public BaseOperation getCurrentOperation() {
        // Returns null when nothing is stored or the stored object is not a BaseOperation. The
        // object's toString is logged when found.
        BaseOperation result = null;
        Object object = this.getStateValue(Session.CURRENT_OPERATION_KEY);
        if (object instanceof BaseOperation) {
            result = (BaseOperation) object;
            Tools.logLine(Session.TAG, "getting current operation: " + result.toString());
        }
        return result;
    }

    /**
     * Passing null removes the entry through putStateValue, since the table cannot hold null.
     */
    public void setCurrentOperation(BaseOperation operation) {
        if (operation != null)
            Tools.logLine(Session.TAG, "setting current operation: " + operation.toString());
        else
            Tools.logLine(Session.TAG, "resetting current operation");
        this.putStateValue(Session.CURRENT_OPERATION_KEY, operation);
    }

    public BaseOperation getSecurityExtraOperation() {
        BaseOperation result = null;
        Object object = this.getStateValue(Session.SECURITY_EXTRA_OPERATION_KEY);
        if (object instanceof BaseOperation) {
            result = (BaseOperation) object;
            Tools.logLine(Session.TAG, "getting security extra operation: " + result.toString());
        }
        return result;
    }

    /**
     * Accepts only BaseJsonOperation, although the getter returns the wider BaseOperation type.
     */
    public void setSecurityExtraOperation(BaseJsonOperation operation) {
        if (operation != null)
            Tools.logLine(Session.TAG, "setting security extra operation: " + operation.toString());
        else
            Tools.logLine(Session.TAG, "resetting security extra operation");
        this.putStateValue(Session.SECURITY_EXTRA_OPERATION_KEY, operation);
    }

    public BaseOperation getCurrentConfirmationOperation() {
        BaseOperation result = null;
        Object object = this.getStateValue(Session.CURRENT_CONFIRMATION_OPERATION_KEY);
        if (object instanceof BaseOperation) {
            result = (BaseOperation) object;
            Tools.logLine(Session.TAG, "getting current confirmation operation: " + result.toString());
        }
        return result;
    }

    public void setCurrentConfirmationOperation(BaseOperation operation) {
        if (operation != null)
            Tools.logLine(Session.TAG, "setting current confirmation operation: " + operation.toString());
        else
            Tools.logLine(Session.TAG, "resetting current confirmation operation");
        this.putStateValue(Session.CURRENT_CONFIRMATION_OPERATION_KEY, operation);
    }

    /**
     * The instanceof check returns null if something other than a LoginXmlOperation was stored
     * under the login key.
     */
    public LoginXmlOperation getCurrentLoginOperation() {
        LoginXmlOperation result = null;
        Object object = this.getStateValue(Session.CURRENT_LOGIN_OPERATION_KEY);
        if (object instanceof LoginXmlOperation) {
            result = (LoginXmlOperation) object;
            Tools.logLine(Session.TAG, "getting current login operation: " + result.toString());
        }
        return result;
    }

    public void setCurrentLoginOperation(LoginXmlOperation operation) {
        if (operation != null)
            Tools.logLine(Session.TAG, "setting current login operation: " + operation.toString());
        else
            Tools.logLine(Session.TAG, "resetting current login operation");
        this.putStateValue(Session.CURRENT_LOGIN_OPERATION_KEY, operation);
    }

    public CreateSessionJsonOperation getLastCreatedSessionOperation() {
        CreateSessionJsonOperation result = null;
        Object object = this.getStateValue(Session.LAST_CREATED_SESSION_OPERATION_KEY);
        if (object instanceof CreateSessionJsonOperation) {
            result = (CreateSessionJsonOperation) object;
            Tools.logLine(Session.TAG, "getting last created session operation: " + result.toString());
        }
        return result;
    }

    public void setLastCreatedSessionOperation(CreateSessionJsonOperation operation) {
        if (operation != null)
            Tools.logLine(Session.TAG, "setting last created session operation: " + operation.toString());
        else
            Tools.logLine(Session.TAG, "resetting last created session operation");
        this.putStateValue(Session.LAST_CREATED_SESSION_OPERATION_KEY, operation);
    }

    //******** CURRENT PROCESSES HANDLING *********

    public void registerProcess(BaseProcess process) {
        this.registerProcess(process, false);
    }

    /**
     * Adds the process at the end of the list. A process with the same id is replaced. With
     * removePreviousInstances, every process of exactly the same class is removed first, together
     * with all its descendants.
     */
    public void registerProcess(BaseProcess process, boolean removePreviousInstances) {
        if ((this.currentProcesses != null) && (process != null)) {
            // Holding the lock for the whole sequence keeps the lookup, removals and add atomic
            // against other threads using the list.
            synchronized (this.currentProcesses) {
                String id = process.getId();
                BaseProcess prevProcess = this.findProcessById(id);
                // Only the first process found with this id is removed. The id is compared with
                // equals, so a process whose id is null is never replaced this way.
                if (prevProcess != null)
                    this.currentProcesses.remove(prevProcess);
                // Runs after the same-id removal, so that earlier process, if of the same class,
                // is already gone and only its children stay for this pass to find.
                if (removePreviousInstances) {
                    ArrayList<BaseProcess> previousInstances = this.findProcessInstances(process);
                    for (BaseProcess instance : previousInstances) {
                        if (instance != null)
                            this.unregisterProcessTree(instance);
                    }
                }
                // The new process is added after the removals, so the instance search cannot match
                // the process being registered.
                this.currentProcesses.add(process);
            }
        }
    }

    /**
     * Removes by equals and leaves child processes registered.
     */
    public void unregisterProcess(BaseProcess process) {
        if ((this.currentProcesses != null) && (process != null))
            synchronized (this.currentProcesses) {
                this.currentProcesses.remove(process);
            }

    }

    /**
     * Used by startSession for a fresh login. It removes the BaseLoggedProcess entries and keeps
     * processes of other classes.
     */
    private void unregisterAllProcesses() {
        if (this.currentProcesses != null)
            synchronized (this.currentProcesses) {
                int c = this.currentProcesses.size();
                // Backwards, so removals do not shift the entries still to be checked
                for (int i = c - 1; i >= 0; i--)
                    try {
                        BaseProcess baseProcess = this.currentProcesses.get(i);
                        // instanceof also matches subclasses of BaseLoggedProcess.
                        if (baseProcess instanceof BaseLoggedProcess)
                            this.currentProcesses.remove(i);
                    } catch (IndexOutOfBoundsException ioobe) {
                        Tools.logError(Session.TAG, ioobe.getMessage());
                    }
            }
    }

    /**
     * Removes descendants depth-first before the process itself. Children are found by identity of
     * their parent reference, and the lock is re-entrant, so the recursion works while it is held.
     */
    private void unregisterProcessTree(BaseProcess process) {
        if ((this.currentProcesses != null) && (process != null)) {
            synchronized (this.currentProcesses) {
                ArrayList<BaseProcess> children = this.findChildProcessInstances(process);
                for (BaseProcess child : children) {
                    if (child != null)
                        unregisterProcessTree(child);
                }
                // The parent goes last, so while the recursion runs, children can still be found
                // by their link to it.
                this.currentProcesses.remove(process);
            }
        }
    }

    /**
     * Linear search that stops at the first match. A null id returns null without searching.
     */
    public BaseProcess findProcessById(String processId) {
        BaseProcess result = null;
        if ((this.currentProcesses != null) && (processId != null)) {
            synchronized (this.currentProcesses) {
                int c = this.currentProcesses.size();
                for (int i = 0; (i < c) && (result == null); i++) {
                    BaseProcess process = this.currentProcesses.get(i);
                    // The stored process's id may be null without error, since equals is called on
                    // the argument.
                    if (processId.equals(process.getId()))
                        result = process;
                }
            }
        }
        return result;
    }

    /**
     * Matches by exact runtime class: subclasses or superclasses of the given process's class are
     * not included.
     */
    public ArrayList<BaseProcess> findProcessInstances(BaseProcess process) {
        ArrayList<BaseProcess> result = new ArrayList<>();
        if ((this.currentProcesses != null) && (process != null)) {
            synchronized (this.currentProcesses) {
                Class<? extends BaseProcess> processClass = process.getClass();
                for (BaseProcess candidate : this.currentProcesses) {
                    // A process always matches its own class, so if the given process is
                    // registered it appears in the result too.
                    if ((candidate != null) && (processClass == candidate.getClass()))
                        result.add(candidate);
                }
            }
        }
        return result;
    }

    /**
     * Direct children only; unregisterProcessTree recurses to reach deeper levels.
     */
    public ArrayList<BaseProcess> findChildProcessInstances(BaseProcess parentProcess) {
        ArrayList<BaseProcess> result = new ArrayList<>();
        if ((this.currentProcesses != null) && (parentProcess != null)) {
            synchronized (this.currentProcesses) {
                for (BaseProcess candidate : this.currentProcesses) {
                    // Parents are compared by reference, not equals.
                    if ((candidate != null) && (parentProcess == candidate.getParent()))
                        result.add(candidate);
                }
            }
        }
        return result;
    }

    //******** NON MARKET APPS ALLOWANCE *********
    private boolean installNonMarketAppsTooltipDiscarded;

    /**
     * Sets the flag in memory and persists it under a key prefixed with the current user's hash,
     * so each user identification remembers its own choice. Failures are logged.
     */
    public void setAndSaveInstallNonMarketAppsTooltipDiscarded() {
        this.installNonMarketAppsTooltipDiscarded = true;

        try {
            // The key depends on lastLoggedUserIdentification when called, so the flag is written
            // for whichever user is current.
            String key = this.getKeyForLastLoggedUserIdentification("com.rensatec.buzz.storage.non_market_apps_tooltip_discarded");

            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            boolean done = this.saveCipheredBoolean(application, preferences, key, installNonMarketAppsTooltipDiscarded);
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of install non market apps tooltip discarded flag failed!");
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
    }

    /**
     * Builds a per-user key: the identification is trimmed and upper-cased, hashed with
     * Tools.getDigest, written as hex, then joined to the key with a dash. For example, " ab12 "
     * and "AB12" produce the same key.
     */
    private String getKeyForLastLoggedUserIdentification(String key) {
        StringBuilder sb = new StringBuilder();
        try {
            // A null identification hashes the empty string, so every action taken with no known
            // user shares one prefix.
            String lowerCaseUserName = (this.lastLoggedUserIdentification != null) ? this.lastLoggedUserIdentification.trim().toUpperCase(Tools.getStringCaseComparisonLocale()) : "";
            byte[] lowerCaseUserNameBytes = lowerCaseUserName.getBytes();

            // getBytes uses the platform default charset, which decides the bytes hashed for
            // identifications outside plain ASCII.
            byte[] hashUserName = Tools.getDigest(lowerCaseUserNameBytes);
            int length = hashUserName.length;
            Tools.appendHexString(hashUserName, 0, length, sb);

            // If hashing throws, the dash is never appended and the plain key is returned, so such
            // writes land on a shared, unprefixed entry.
            sb.append("-");
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
        sb.append(key);

        return sb.toString();
    }

    public boolean isInstallNonMarketAppsTooltipDiscarded() {
        return this.installNonMarketAppsTooltipDiscarded;
    }

    /**
     * Memory-only variant: nothing is persisted, so the flag is lost after a restart.
     */
    public void setInstallNonMarketAppsTooltipDiscarded() {
        this.installNonMarketAppsTooltipDiscarded = true;
    }

    /**
     * Reads the per-user flag with a false fallback. With no known user it leaves the field
     * untouched, and a thrown error resets it to false.
     */
    public void loadInstallNonMarketAppsTooltipDiscarded() {
        if (this.lastLoggedUserIdentification != null) {
            try {
                String key = this.getKeyForLastLoggedUserIdentification("com.rensatec.buzz.storage.non_market_apps_tooltip_discarded");

                Application application = this.application;
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                this.installNonMarketAppsTooltipDiscarded = this.loadCipheredBoolean(application, preferences, key, false);
            } catch (Throwable th) {
                this.installNonMarketAppsTooltipDiscarded = false;
                Tools.logThrowable(Session.TAG, th);
            }
        }
    }

    //******** IMAGE CACHING *********

    public void cacheImageContent(Context context, String key, byte[] content) {
        // By default content goes to the memory part of the cache only, not to disk.
        this.cacheImageContent(context, key, content, true, false);
    }

    public void cacheImageContent(Context context, String key, byte[] content, boolean allowMemory, boolean allowDisk) {
        this.imageCache.putContent(context, key, content, allowMemory, allowDisk);
    }

    public SimpleByteArrayLruCache.CachedContent getCachedImageContent(Context context, String key) {
        return this.imageCache.getContent(context, key);
    }

    /**
     * Looks in the bitmap cache first. On a miss with a context, it decodes the bytes from the
     * image byte cache and caches the result. It returns null when neither cache holds the key or
     * decoding fails.
     */
    public Bitmap getCachedProductThumbnail(Context context, String key, Product product) {
        Bitmap result = this.productThumbnailCache.get(key);
        if ((result == null) && (context != null)) {
            SimpleByteArrayLruCache.CachedContent contents = this.getCachedImageContent(context, key);
            if (contents != null) {
                byte[] imageByteArray = contents.value;
                result = this.cacheProductThumbnail(key, product, imageByteArray);
            }
        }
        return result;
    }

    /**
     * Decodes the bytes into a bitmap bounded by the item image width dimension and caches it
     * under the key. A null key or application skips both steps.
     */
    private Bitmap cacheProductThumbnail(String key, Product product, byte[] imageByteArray) {
        Bitmap result = null;
        Application application = this.application;
        if ((application != null) && (key != null)) {
            Resources resources = application.getResources();
            if (resources != null) {
                // The bound comes from a dimension resource in pixels, so thumbnails follow the
                // screen density.
                int bitmapBound = resources.getDimensionPixelSize(R.dimen.item_image_width);
                result = Tools.createBitmapBoundTo(imageByteArray, bitmapBound);
                if (result != null)
                    this.productThumbnailCache.put(key, result);
            }
        }
        return result;
    }

    /**
     * Empties the in-memory parts of both caches. Whether the byte cache keeps any disk copies
     * depends on SimpleByteArrayLruCache.
     */
    public void clearImageMemoryCachedContents() {
        this.imageCache.clearMemoryContents();
        this.productThumbnailCache.evictAll();
    }

    // ********************************************************************************************
    // * INSTITUCIONES EMISORAS
    // ********************************************************************************************

    public IssuingInstitutionList getIssuingInstitutionsList() {
        return issuingInstitutionsList;
    }

    /**
     * A null list empties the current one rather than storing null.
     */
    public void setIssuingInstitutionsList(IssuingInstitutionList issuingInstitutionsList) {
        if (issuingInstitutionsList != null)
            this.issuingInstitutionsList = issuingInstitutionsList;
        else
            this.issuingInstitutionsList.clearData();
    }

    /**
     * False when the family list is null, no family has the code, or the family reports no
     * products.
     */
    public boolean hasProducts(String familyCode) {
        Family family = (familyList != null) ? familyList.getFamilyFromFamilyCode(familyCode) : null;
        return ((family != null) && family.hasProducts());
    }

    public boolean hasAccounts() {
        return ((this.bankAccountList != null) && (this.bankAccountList.getCount() > 0));
    }

    public boolean hasCards() {
        return ((this.cardList != null) && (this.cardList.getCount() > 0));
    }

    /**
     * True when either loans or mortgages hold at least one entry, counting all products, not only
     * own ones.
     */
    public boolean hasMortgagesOrLoans() {
        return (((this.loanList != null) && (this.loanList.getCount() > 0)) || ((this.mortgageList != null) && (this.mortgageList.getCount() > 0)));
    }

    public boolean hasInsurances() {
        return ((this.insuranceList != null) && (this.insuranceList.getCount() > 0));
    }

    /**
     * Looks at own products only, across nine savings and investment lists. It returns true as
     * soon as any of them has at least one own product.
     */
    public boolean hasSavingsOrInvestments() {
        CompanyList ownCompanyList = (this.companyList != null) ? this.companyList.getOwnProducts() : null;
        DepositList ownDepositList = (this.depositList != null) ? this.depositList.getOwnProducts() : null;
        FundList ownFundList = (this.fundList != null) ? this.fundList.getOwnProducts() : null;
        PensionPlanList ownPensionPlanList = (this.pensionPlanList != null) ? this.pensionPlanList.getOwnProducts() : null;
        EurotermList ownEurotermList = (this.eurotermList != null) ? this.eurotermList.getOwnProducts() : null;
        GbpList ownGbpList = (this.gbpList != null) ? this.gbpList.getOwnProducts() : null;
        IsspList ownIsspList = (this.isspList != null) ? this.isspList.getOwnProducts() : null;
        AnnuityList ownAnnuityList = (this.annuityList != null) ? this.annuityList.getOwnProducts() : null;
        ReverseMortgageList ownReverseMortgageList = (this.reverseMortgageList != null) ? this.reverseMortgageList.getOwnProducts() : null;
        return (((ownCompanyList != null) && (ownCompanyList.getCount() > 0)) || ((ownDepositList != null) && (ownDepositList.getCount() > 0)) || ((ownFundList != null) && (ownFundList.getCount() > 0)) || ((ownPensionPlanList != null) && (ownPensionPlanList.getCount() > 0)) || ((ownEurotermList != null) && (ownEurotermList.getCount() > 0)) || ((ownGbpList != null) && (ownGbpList.getCount() > 0)) || ((ownIsspList != null) && (ownIsspList.getCount() > 0)) || ((ownAnnuityList != null) && (ownAnnuityList.getCount() > 0)) || ((ownReverseMortgageList != null) && (ownReverseMortgageList.getCount() > 0)));
    }

    // ///////////////////////////////////////////////////////////////////
    // CRISIS RESTRICTION TICKET

    public Integer getCrisisRestrictionTicket() {
        return this.crisisRestrictionTicket;
    }

    /**
     * Persisted as a ciphered integer. The field changes even when the write fails. Any value is
     * stored, but on reload a negative value reads as no ticket.
     */
    public void setAndSaveCrisisRestrictionTicket(int crisisRestrictionTicket) {
        this.crisisRestrictionTicket = crisisRestrictionTicket;

        try {
            int ticket = crisisRestrictionTicket;

            String key = Session.STORE_KEY_CRISIS_RESTRICTION_TICKET;

            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            boolean done = this.saveCipheredInteger(application, preferences, key, ticket);
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of crisis restriction ticket failed!");
        } catch (Throwable th) {
            Tools.logThrowable(Session.TAG, th);
        }
    }

    public AccessControl getLastAccessControl() {
        return this.lastAccessControl;
    }

    /**
     * Rebuilds the access control from its ciphered entries, with false or 0 for missing parts. It
     * returns null when no signature entry exists.
     */
    private AccessControl loadLastAccessControl() {
        AccessControl result = null;
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        String signature = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_SIGNATURE_STORE_KEY);
        // The signature marks a saved record, since saveLastAccessControl writes the other entries
        // only after it.
        if (signature != null) {
            boolean active = this.loadCipheredBoolean(application, preferences, Session.ACCESS_CONTROL_ACTIVE_STORE_KEY, false);
            int serial = this.loadCipheredInteger(application, preferences, Session.ACCESS_CONTROL_SERIAL_STORE_KEY, 0);
            String blockedTickets = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_BLOCKED_TICKETS_KEY);
            int referenceTimeInSeconds = this.loadCipheredInteger(application, preferences, Session.ACCESS_CONTROL_UPDATE_TIME_KEY, 0);
            String esp = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_ESP_KEY);
            String eng = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_ENG_KEY);
            String cat = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_CAT_KEY);
            String eus = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_EUS_KEY);
            String glg = this.loadCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_GLG_KEY);
            long startTimeInMillis = this.loadCipheredLong(application, preferences, Session.ACCESS_CONTROL_START_TIME_KEY, 0);
            result = new AccessControl(active, serial, blockedTickets, referenceTimeInSeconds, esp, eng, cat, eus, glg, signature, startTimeInMillis);
        }
        return result;
    }

    /**
     * Replaces the in-memory copy in every case. A non-null control is persisted field by field,
     * and a null one schedules background deletion of all stored entries.
     */
    public void saveLastAccessControl(AccessControl accessControl) {
        this.lastAccessControl = accessControl;

        if (accessControl != null) {
            String aux = accessControl.getSignature();
            // A control without signature is kept in memory but not persisted, so the stored
            // record, if any, stays as it was.
            if (!TextUtils.isEmpty(aux)) {

                Application application = this.application;
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                boolean done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_SIGNATURE_STORE_KEY, aux);
                // If the signature write fails, nothing else is written, so a stored record is
                // never left with new fields under an old signature.
                if (done) {
                    done = this.saveCipheredBoolean(application, preferences, Session.ACCESS_CONTROL_ACTIVE_STORE_KEY, accessControl.isActive());
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of access control active failed!");

                    Integer intAux = accessControl.getSerial();
                    // A null serial or update time is stored as 0, the same value the loader uses
                    // for a missing entry.
                    int number = (intAux != null) ? intAux.intValue() : 0;
                    done = this.saveCipheredInteger(application, preferences, Session.ACCESS_CONTROL_SERIAL_STORE_KEY, number);
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of access control serial failed!");

                    done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_BLOCKED_TICKETS_KEY, accessControl.serializeBlockedTickets());
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of access control blocked tickets failed!");

                    intAux = accessControl.getUpdateTimeInSeconds();
                    number = (intAux != null) ? intAux.intValue() : 0;
                    done = this.saveCipheredInteger(application, preferences, Session.ACCESS_CONTROL_UPDATE_TIME_KEY, number);
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of access control update time failed!");

                    // Messages are written only when present. Without a message, the stored
                    // message entries keep their previous values.
                    AccessControl.Message message = accessControl.getMessage();
                    if (message != null) {
                        done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_ESP_KEY, message.getEsp());
                        if (!done)
                            Tools.logLine(Session.TAG, "Persistent storage of access control message esp failed!");

                        done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_ENG_KEY, message.getEng());
                        if (!done)
                            Tools.logLine(Session.TAG, "Persistent storage of access control message eng failed!");

                        done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_CAT_KEY, message.getCat());
                        if (!done)
                            Tools.logLine(Session.TAG, "Persistent storage of access control message cat failed!");

                        done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_EUS_KEY, message.getEus());
                        if (!done)
                            Tools.logLine(Session.TAG, "Persistent storage of access control message eus failed!");

                        done = this.saveCipheredValue(application, preferences, Session.ACCESS_CONTROL_MESSAGE_GLG_KEY, message.getGlg());
                        if (!done)
                            Tools.logLine(Session.TAG, "Persistent storage of access control message glg failed!");
                    }

                    long longAux = accessControl.getStartTimeInMillis();
                    done = this.saveCipheredLong(application, preferences, Session.ACCESS_CONTROL_START_TIME_KEY, longAux);
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of access control start time failed!");
                } else
                    Tools.logLine(Session.TAG, "Persistent storage of access control signature failed!");

            }
        } else { //NULL
            // Deletion runs on a background thread, so the stored record may still be readable
            // briefly after this returns.
            DeleteCipheredContentTask deleteTask = new DeleteCipheredContentTask();
            deleteTask.execute(new String[]{Session.ACCESS_CONTROL_SIGNATURE_STORE_KEY, Session.ACCESS_CONTROL_ACTIVE_STORE_KEY, Session.ACCESS_CONTROL_SERIAL_STORE_KEY, Session.ACCESS_CONTROL_BLOCKED_TICKETS_KEY, Session.ACCESS_CONTROL_UPDATE_TIME_KEY, Session.ACCESS_CONTROL_MESSAGE_ESP_KEY, Session.ACCESS_CONTROL_MESSAGE_ENG_KEY, Session.ACCESS_CONTROL_MESSAGE_CAT_KEY, Session.ACCESS_CONTROL_MESSAGE_EUS_KEY, Session.ACCESS_CONTROL_MESSAGE_GLG_KEY, Session.ACCESS_CONTROL_START_TIME_KEY});
        }
    }

    /**
     * True when no access control is stored. Otherwise it is true unless the stored control
     * reports this app as blacklisted.
     */
    public boolean isLastAccessControlEnabled() {
        boolean result = true;
        if (this.lastAccessControl != null)
            if (!this.lastAccessControl.isAppBlackListed(this))
                result = true;
            else
                result = false;
        return result;
    }

    /**
     * Accepts the received control only when its signature matches an HMAC over its text form and
     * its serial is not older than the stored one; otherwise the stored control is returned. A
     * received control with no serial yields null and saves nothing.
     */
    public AccessControl validateAndSaveLastAccessControl(AccessControl accessControl) {
        AccessControl result = null;
        // Compared against the copy read from preferences, not the in-memory lastAccessControl
        // field.
        AccessControl lastAccessControl = this.loadLastAccessControl();
        if (accessControl != null) {
            Integer currentSerial = accessControl.getSerial();
            if (currentSerial != null) {
                boolean validSignature = false;
                // The text signed is the control's toString, so any change to that method alters
                // the expected signature.
                String signature = accessControl.toString();

                String currentSignature = accessControl.getSignature();
                String expectedSignature = Tools.computeHmacSha256("https://mobile-banking.example", signature);

                Tools.logLine(Session.TAG, "Received signature: " + currentSignature);
                Tools.logLine(Session.TAG, "Computed signature: " + expectedSignature);

                // Both sides are lower-cased before comparing, so hex digests match regardless of
                // letter case.
                String currentLc = (currentSignature != null) ? currentSignature.toLowerCase(Locale.getDefault()) : "";
                String expectedLc = (expectedSignature != null) ? expectedSignature.toLowerCase(Locale.getDefault()) : "";

                // An empty or null received signature is rejected even if the computed one were
                // also empty.
                validSignature = !TextUtils.isEmpty(currentLc) && currentLc.equals(expectedLc);
                boolean validSerial = true;
                if (validSignature) {
                    if (lastAccessControl != null) {
                        Integer aux = lastAccessControl.getSerial();
                        if (aux != null) {
                            int lastSerial = aux.intValue();
                            int receivedSerial = currentSerial.intValue();
                            Tools.logLine(Session.TAG, "Received serial value: " + receivedSerial);
                            Tools.logLine(Session.TAG, "Last serial value: " + lastSerial);
                            // Equal serials pass. For example, last 7 and received 7 is accepted,
                            // while last 7 and received 5 keeps the stored control.
                            if (lastSerial > receivedSerial) {
                                validSerial = false;
                                Tools.logLine(Session.TAG, "Invalid serial value: " + receivedSerial);
                            }
                        }
                    }
                } else
                    Tools.logLine(Session.TAG, "Invalid signature: " + currentLc);

                // Only a control that passes both checks replaces the stored record. A rejected
                // one leaves storage untouched and returns the previous control, which may be
                // null.
                if (validSerial && validSignature) {
                    result = accessControl;
                    this.saveLastAccessControl(accessControl);
                } else
                    result = lastAccessControl;
            }
        } else if (lastAccessControl != null)
            this.saveLastAccessControl(null);

        // A null received control deletes any stored record and returns null.
        return result;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC CONFIGURATION

    public boolean isValidConfiguration() {
        // True as soon as any public configuration has been set, whatever it contains.
        PublicConfiguration pc = this.getPublicConfiguration();
        return (pc != null);
    }

    /**
     * Null means no publication date is configured, and the caller applies its own default.
     */
    public Date getConfiguredLegalTermsDate() {
        Date result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.LegalTerms legalTerms = pc.getLegalTerms();
            if (legalTerms != null)
                result = legalTerms.getPublicationDate();
        }
        //null for use default:
        return result;
    }

    public String getConfiguredLegalTermsUrl() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.LegalTerms legalTerms = pc.getLegalTerms();
            if (legalTerms != null)
                result = legalTerms.getUrl();
        }
        //null for use default:
        return result;
    }


    /**
     * Reads a separate legal terms entry, with the same null-for-default rule.
     */
    public String getConfiguredLegalTermsProvitextoUrl() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.LegalTerms legalTerms = pc.getLegalTermsProvitexto();
            if (legalTerms != null)
                result = legalTerms.getUrl();
        }
        //null for use default:
        return result;
    }

    public String getConfiguredLegalTermsLci() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.LegalTerms legalTerms = pc.getLegalTermsLci();
            if (legalTerms != null)
                result = legalTerms.getUrl();
        }
        //null for use default:
        return result;
    }

    /**
     * Timeout getters return seconds and fall back when the configuration, its timeout block or
     * the single value is missing. The defaults are 120 for service requests, 30 for login, 170
     * for the automatic ping and 150 for user inactivity.
     */
    public int getConfiguredServiceTimeout() {
        int result = 120; //120 seconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Timeouts timeouts = pc.getTimeoutsInSeconds();
            if (timeouts != null) {
                Integer serviceRequestTimeout = timeouts.getServiceRequest();
                if (serviceRequestTimeout != null)
                    result = serviceRequestTimeout.intValue();
            }
        }
        return result;
    }

    /**
     * Same lookup chain as the service timeout, with a 30-second fallback.
     */
    public int getConfiguredLoginTimeout() {
        int result = 30; //30 seconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Timeouts timeouts = pc.getTimeoutsInSeconds();
            if (timeouts != null) {
                Integer loginRequestTimeout = timeouts.getLoginRequest();
                if (loginRequestTimeout != null)
                    result = loginRequestTimeout.intValue();
            }
        }
        return result;
    }

    /**
     * Same chain, with a 170-second fallback for the automatic ping.
     */
    public int getConfiguredPingTimeout() {
        int result = 170; //170 seconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Timeouts timeouts = pc.getTimeoutsInSeconds();
            if (timeouts != null) {
                Integer automaticPingTimeout = timeouts.getAutomaticPing();
                if (automaticPingTimeout != null)
                    result = automaticPingTimeout.intValue();
            }
        }
        return result;
    }

    /**
     * Same chain, with a 150-second fallback for user inactivity.
     */
    public int getConfiguredInactivityTimeout() {
        int result = 150; //150 seconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Timeouts timeouts = pc.getTimeoutsInSeconds();
            if (timeouts != null) {
                Integer userInactivityTimeout = timeouts.getUserInactivity();
                if (userInactivityTimeout != null)
                    result = userInactivityTimeout.intValue();
            }
        }
        return result;
    }

    /**
     * False when no public configuration is set; otherwise whatever the configuration reports.
     */
    public boolean isConfiguredBbvaGame() {
        boolean result = false; //false by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null)
            result = pc.getBbvaGame();
        return result;
    }

    /**
     * Defaults to true. With a public configuration that has no tagger block, it stays true.
     * Without any public configuration, a stored preference of 0 or 1 decides, and any other
     * stored value keeps true.
     */
    public boolean isConfiguredTagger() {
        boolean result = true;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                result = tagger.useTagger();
        } else {
            // Used only when no public configuration is loaded, so the preference acts as a
            // fallback from device storage.
            int prefValueSaved = Tools.getUseTaggerPreferences(this.application);

            // Only 0 and 1 are meaningful. Any other value falls through the empty default and
            // keeps the initial result.
            switch (prefValueSaved) {
                case 0:
                    result = false;
                    break;
                case 1:
                    result = true;
                    break;
                default:
            }
        }
        return result;
    }

    /**
     * Same shape as isConfiguredTagger, but with false as the starting value, so an unknown
     * preference value yields false.
     */
    public boolean isConfiguredGan() {
        boolean result = false;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                result = tagger.useGAN();
        } else {
            int prefValueSaved = Tools.getUseGANPreferences(this.application);

            switch (prefValueSaved) {
                case 0:
                    result = false;
                    break;
                case 1:
                    result = true;
                    break;
                default:
            }
        }
        return result;
    }

    /**
     * Same preference fallback with a false default. The result is also written to the debug log.
     */
    public boolean isConfiguredSiteCatalyst() {
        boolean result = false;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null){
                result = tagger.useSITECATALYST();
            }
        } else {
            int prefValueSaved = Tools.getUseSiteCatalystPreferences(this.application);

            switch (prefValueSaved) {
                case 0:
                    result = false;
                    break;
                case 1:
                    result = true;
                    break;
                default:
            }
        }
        Log.d("nnn","Result: "+result);
        return result;
    }

    /**
     * Same pattern again: the configuration value when present, otherwise a 0 or 1 preference,
     * otherwise false.
     */
    public boolean isConfiguredSumidero() {
        boolean result = false;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                result = tagger.useSumidero();
        } else {
            int prefValueSaved = Tools.getUseSumideroPreferences(this.application);
            switch (prefValueSaved) {
                case 0:
                    result = false;
                    break;
                case 1:
                    result = true;
                    break;
                default:
            }
        }
        return result;
    }

    //MAT
    public boolean isConfiguredMat() {
        // Same pattern, with false when neither the configuration nor a 0 or 1 preference decides.
        boolean result = false;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                result = tagger.useMat();
        } else {
            int prefValueSaved = Tools.getUseMATPreferences(this.application);
            switch (prefValueSaved) {
                case 0:
                    result = false;
                    break;
                case 1:
                    result = true;
                    break;
                default:
            }
        }
        return result;
    }

    @CheckForNull
    public ArrayList<String> getConfiguredHydraUrls() {
        // Starts from the shared default list in Constants. When a tagger block exists, its value
        // replaces the default even if that value is null, hence the CheckForNull annotation.
        ArrayList<String> hydraURLs = Constants.DEFAULT_HYDRA_URL_LIST;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                hydraURLs = tagger.getHydraUrls();
        }
        return hydraURLs;
    }

    @CheckForNull
    public ArrayList<String> getConfiguredListenerUrls() {
        // An empty list is the fallback, but a tagger block's own value, possibly null, replaces
        // it.
        ArrayList<String> listenerUrls = new ArrayList<>();
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                listenerUrls = tagger.getListenerUrls();
        }
        return listenerUrls;
    }

    public int getConfiguredMaxSeverityLevel() {
        // Falls back to 7 when there is no configuration or tagger block.
        int result = 7; //default severity level
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                result = tagger.getMaxSeverityLevel();
        }
        return result;
    }

    public ArrayList<String> getConfiguredTraceMethodsList() {
        // Returns the shared Constants list itself when no tagger block exists, so a caller
        // changing it would change it for everyone.
        ArrayList<String> traceMethodList = Constants.TRACE_METHODS_LIST;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.TaggerConfiguration tagger = pc.getTaggerConfiguration();
            if (tagger != null)
                traceMethodList = tagger.getTraceMethodsList();
        }
        return traceMethodList;
    }

    public int getConfiguredMillisecondsPerWord() {
        // Dropdown alert timings in milliseconds, with defaults of 300 per word, 4000 minimum and
        // 10000 maximum when the configuration does not give them.
        int result = 300; //300 milliseconds per word by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.DropdownAlert alert = pc.getDropdownAlert();
            if (alert != null) {
                Integer millisecondsPerWord = alert.getMillisecondsPerWord();
                if (millisecondsPerWord != null)
                    result = millisecondsPerWord.intValue();
            }
        }
        return result;
    }


    public List<String> getConfiguredLoginDocumentTypes() {
        // Arrays.asList gives a fixed-size view of the default array, so callers must not add or
        // remove entries in the default case.
        List<String> result = Arrays.asList(Constants.DEFAULT_LOGIN_DOCUMENT_TYPES);
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            List<String> loginDocumentTypes = pc.getLoginDocumentTypes();
            if (loginDocumentTypes != null)
                result = loginDocumentTypes;
        }
        return result;
    }

    public int getConfiguredMaximumMilliseconds() {
        // Falls back to 10000 milliseconds.
        int result = 10000; //10000 milliseconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.DropdownAlert alert = pc.getDropdownAlert();
            if (alert != null) {
                Integer maximumMilliseconds = alert.getMillisecondsMaximum();
                if (maximumMilliseconds != null)
                    result = maximumMilliseconds.intValue();
            }
        }
        return result;
    }

    public int getConfiguredMinimumMilliseconds() {
        // Falls back to 4000 milliseconds.
        int result = 4000; //4000 milliseconds by default
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.DropdownAlert alert = pc.getDropdownAlert();
            if (alert != null) {
                Integer minimumMilliseconds = alert.getMillisecondsMinimum();
                if (minimumMilliseconds != null)
                    result = minimumMilliseconds.intValue();
            }
        }
        return result;
    }

    /**
     * The length-limit getters below follow one chain: public configuration, security block,
     * specific entry, value. The access password falls back to 6 minimum and 8 maximum.
     */
    public Integer getConfiguredMinLengthAccessPassword() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AccessPassword accessPassword = security.getAccessPassword();
                if (accessPassword != null)
                    result = accessPassword.getMinLength();
            }
        }
        // Applied after the lookup, so a configured null and a missing block both give the
        // default.
        if (result == null)
            result = 6;
        return result;
    }

    public String getAmountToThirdPartRequestCVV() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AmountsValidationCVV amountsValidationCVV = security.getAmountsValidationCVV();
                if (amountsValidationCVV != null)
                    result = amountsValidationCVV.getAmountToThirdPart();
            }
        }
        // The CVV amount thresholds are strings, with "0" as the fallback when absent.
        if (result == null)
            result = "0";
        return result;
    }

    public String getAmountToOtherAccountsRequestCVV() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AmountsValidationCVV amountsValidationCVV = security.getAmountsValidationCVV();
                if (amountsValidationCVV != null)
                    result = amountsValidationCVV.getMinAmountToOtherAccounts();
            }
        }
        if (result == null)
            result = "0";
        return result;
    }

    /**
     * The maximum access password length falls back to 8.
     */
    public Integer getConfiguredMaxLengthAccessPassword() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AccessPassword accessPassword = security.getAccessPassword();
                if (accessPassword != null)
                    result = accessPassword.getMaxLength();
            }
        }
        if (result == null)
            result = 8;
        return result;
    }

    /**
     * The update-password limits fall back to 8 for both minimum and maximum.
     */
    public Integer getConfiguredMinLengthUpdateAccessPassword() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.UpdateAccessPassword updateAccessPassword = security.getUpdateAccessPassword();
                if (updateAccessPassword != null)
                    result = updateAccessPassword.getMinLength();
            }
        }
        if (result == null)
            result = 8;
        return result;
    }

    public Integer getConfiguredMaxLengthUpdateAccessPassword() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.UpdateAccessPassword updateAccessPassword = security.getUpdateAccessPassword();
                if (updateAccessPassword != null)
                    result = updateAccessPassword.getMaxLength();
            }
        }
        if (result == null)
            result = 8;
        return result;
    }



    // region SPECIAL KEY
    public Integer getConfiguredMinLengthSpecialKey() {
        // The special key falls back to 8 for both minimum and maximum.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.SpecialKey specialKey = security.getSpecialKey();
                if (specialKey != null)
                    result = specialKey.getMinLength();
            }
        }
        if (result == null)
            result = 8;
        return result;
    }

    public Integer getConfiguredMaxLengthSpecialKey() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.SpecialKey specialKey = security.getSpecialKey();
                if (specialKey != null)
                    result = specialKey.getMaxLength();
            }
        }
        if (result == null)
            result = 8;
        return result;
    }
    // endregion

    // region TDC
    public Integer getConfiguredMinLengthCvvTdc() {
        // The card CVV falls back to 3 for both limits, and the card password below falls back to
        // 4 for both.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.CVVTDC cvvTdc = security.getCVVTDC();
                if (cvvTdc != null)
                    result = cvvTdc.getMinLength();
            }
        }
        if (result == null)
            result = 3;
        return result;
    }

    public Integer getConfiguredMaxLengthCvvTdc() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.CVVTDC cvvTdc = security.getCVVTDC();
                if (cvvTdc != null)
                    result = cvvTdc.getMaxLength();
            }
        }
        if (result == null)
            result = 3;
        return result;
    }

    public Integer getConfiguredMinLengthPasswordTdc() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.PASSWORDTDC passwordTdc = security.getPASSWORDTDC();
                if (passwordTdc != null)
                    result = passwordTdc.getMinLength();
            }
        }
        if (result == null)
            result = 4;
        return result;
    }

    public Integer getConfiguredMaxLengthPasswordTdc() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.PASSWORDTDC passwordTdc = security.getPASSWORDTDC();
                if (passwordTdc != null)
                    result = passwordTdc.getMaxLength();
            }
        }
        if (result == null)
            result = 4;
        return result;
    }
    // endregion

    //REGION FILTERS
    public Integer getConfiguredMaxLengthFilterIdentification() {
        // The identification filter's maximum length falls back to 10.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AccessIdentification accessIdentification = security.getAccessIdentification();
                if (accessIdentification != null)
                    result = accessIdentification.getMaxLength();
            }
        }
        if (result == null)
            result = 10;
        return result;
    }
    //ENDREGION

    //REGION ACCESS COORDINATE
    public Integer getConfiguredMaxLengthAccessCoordinate() {
        // The access coordinate's maximum length falls back to 3.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AccessCoordinate accessCoordinate = security.getAccessCoordinate();
                if (accessCoordinate != null)
                    result = accessCoordinate.getMaxLength();
            }
        }
        if (result == null)
            result = 3;
        return result;
    }
    //ENDREGION

    //REGION TRANSACTION PASSWORD
    public Integer getConfiguredMinLengthTransactionPassword() {
        // The transaction password falls back to 0 minimum and 255 maximum, so an unconfigured
        // transaction password is barely constrained.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.TransactionPassword transactionPassword = security.getTransactionPassword();
                if (transactionPassword != null)
                    result = transactionPassword.getMinLength();
            }
        }
        if (result == null)
            result =  0;
        return result;
    }

    public Integer getConfiguredMaxLengthTransactionPassword() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.TransactionPassword transactionPassword = security.getTransactionPassword();
                if (transactionPassword != null)
                    result = transactionPassword.getMaxLength();
            }
        }
        if (result == null)
            result = 255;
        return result;
    }
    //ENDREGION

    //REGION OTP
    public Integer getConfiguredMinLengthOTP() {
        // No fallback: null is returned when the OTP lengths are not configured, and callers must
        // handle it.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.OTP otp = security.getOTP();
                if (otp != null)
                    result = otp.getMinLength();
            }
        }
        return result;
    }

    public Integer getConfiguredMaxLengthOTP() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.OTP otp = security.getOTP();
                if (otp != null)
                    result = otp.getMaxLength();
            }
        }
        return result;
    }
    //ENDREGION

    //TDD
    public Integer getConfiguredLengthAccessTDD() {
        // Also returns null when unconfigured. The single value read is the entry's maximum
        // length.
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.accessTDD accessTdd = security.getAccessTDD();
                if (accessTdd != null)
                    result = accessTdd.getMaxLength();
            }
        }
        return result;
    }
    //ENDTDD

    // region PIN
    public Integer getConfiguredMinLengthCardPin() {
        // Reads the private session configuration, not the public one, so it is only configured
        // after setConfiguration. The PIN falls back to 4 for both limits.
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.Pin pin = configuration.getPin();
            if (pin != null)
                result = pin.getMinLength();
        }
        if (result == null)
            result = 4;
        return result;
    }
    public Integer getConfiguredMaxLengthCardPin() {
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.Pin pin = configuration.getPin();
            if (pin != null)
                result = pin.getMaxLength();
        }
        if (result == null)
            result = 4;
        return result;
    }
    // endregion

    public String getConfiguredAccessPasswordDescription() {
        // Null when not configured, leaving the caller's default text in use.
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.AccessPassword accessPassword = security.getAccessPassword();
                if (accessPassword != null)
                    result = accessPassword.getDescription();
            }
        }
        //null for use default:
        return result;
    }

    public String getConfiguredTransactionPasswordDescription() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.TransactionPassword transactionPassword = security.getTransactionPassword();
                if (transactionPassword != null)
                    result = transactionPassword.getDescription();
            }
        }
        //null for use default:
        return result;
    }

    //REGION OTP
    public String getConfiguredOTPDescription() {
        // Null when no OTP description is configured.
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null) {
                PublicConfiguration.OTP otp = security.getOTP();
                if (otp != null)
                    result = otp.getDescription();
            }
        }
        return result;
    }

    /**
     * Null when no pattern is configured. The pattern is read directly from the security block.
     */
    public PublicConfiguration.OTPPattern getConfiguredOTPPattern() {
        PublicConfiguration.OTPPattern result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            PublicConfiguration.Security security = pc.getSecurity();
            if (security != null)
                result = security.getOTPPattern();
        }
        return result;
    }
    //ENDREGION

    public String getConfiguredBbvaPublicPhoneNumber() {
        // Falls back to a fixed number string when the public configuration does not provide one.
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null)
            result = pc.getBbvaPublicPhoneNumber();
        if (result == null)
            result = "900 00 00 00"; //default value!
        return result;
    }

    /**
     * Tries the public configuration first, then the private session configuration. It returns
     * null when neither has a value.
     */
    public String getConfiguredBbvaPublicPhoneRequestManager() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null)
            result = pc.getBbvaPublicPhoneRequestManager();
        if (result == null) {
            Configuration configuration = this.getConfiguration();
            if (configuration != null)
                result = configuration.getBbvaPhoneRequestManager();
        }

        //null for use default:
        return result;
    }

    /**
     * Same two-step fallback for the URL: public configuration, then session configuration, then
     * null.
     */
    public String getConfiguredUrlBBVAContigo() {
        String result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null)
            result = pc.getUrlBBVAContigo();
        if (result == null) {
            Configuration configuration = this.getConfiguration();
            if (configuration != null)
                result = configuration.getUrlBBVAContigo();
        }

        //null for use default:
        return result;
    }

    /**
     * Null without a public configuration; the list is returned as the configuration holds it.
     */
    public ArrayList<IdentificationType> getConfiguredEnrollmentClientIdentificationTypes() {
        ArrayList<IdentificationType> result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null)
            result = pc.getEnrollmentIdentificationTypes();
        return result;
    }

    public ArrayList<IdentificationType> getConfiguredClientIdentificationTypes() {
        ArrayList<IdentificationType> result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            result = pc.getClientIdentificationTypes();
        }
        return result;
    }

    /**
     * The link and banner getters return the configuration's lists directly, or null when there is
     * no configuration.
     */
    public ArrayList<PublicConfiguration.MenuLink> getConfiguredMenuLinks() {
        PublicConfiguration pc = this.getPublicConfiguration();
        return (pc != null) ? pc.getMenuLinks() : null;
    }

    public ArrayList<PublicConfiguration.PublicHomeLink> getConfiguredPublicHomeLinks() {
        PublicConfiguration pc = this.getPublicConfiguration();
        return (pc != null) ? pc.getPublicHomeLinks() : null;
    }

    public ArrayList<PublicConfiguration.PublicHomeBanner> getConfiguredHomeBanners() {
        PublicConfiguration pc = this.getPublicConfiguration();
        return (pc != null) ? pc.getPublicHomeBanners() : null;
    }

    /**
     * Falls back to 3000 milliseconds when no banner time is configured.
     */
    public Integer getConfiguredDefaultHomeBannerTime() {
        Integer result = null;
        PublicConfiguration pc = this.getPublicConfiguration();
        if (pc != null) {
            result = pc.getPublicHomeDefaultBannerTimeInMilliseconds();
        }
        if (result == null) { //Default banner time value!
            result = 3000;
        }
        return result;
    }

    public Date getLastReleaseNotesDate() {
        return this.lastReleaseNotesDate;
    }

    /**
     * Updates the in-memory first-launch flag as well as persisting it, so
     * isReleaseNotesFirstLaunch reports false right away.
     */
    public void setLastReleaseNotesDate(Date lastReleaseNotesDate) {
        this.lastReleaseNotesDate = lastReleaseNotesDate;
        this.firstReleaseNotesLaunch = false;

        //Persist storage of last release notes dialog date:
        Application application = this.application;
        SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
        boolean done = this.saveCipheredDateTime(application, preferences, Session.STORE_KEY_LAST_RELEASE_NOTES_DATE, lastReleaseNotesDate);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of last release notes date!");

        done = this.saveCipheredBoolean(application, preferences, Session.STORE_KEY_FIRST_RELEASE_NOTES_LAUNCH, false);
        if (!done)
            Tools.logLine(Session.TAG, "Persistent storage of first release notes launch failed!");
    }

    // region Note
    public Integer getConfiguredMaxLengthNote() {
        // From the private configuration; the maximum note length falls back to 150.
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.Note note = configuration.getNote();
            if (note != null)
                result = note.getMaxLength();
        }

        if (result == null)
            result = 150; //DEFAULT VALUE

        return result;
    }
    // endregion

    // region Associated file
    public Integer getConfiguredMaxSizeAssociatedFile() {
        // No fallback: null means the caller applies its own limit.
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.AssociatedFile associatedFile = configuration.getAssociatedFile();
            if (associatedFile != null)
                result = associatedFile.getMaxSize();
        }
        //null for use default:
        return result;
    }
    // endregion

    // region Devices Alias length
    public Integer getConfiguredDevicesAliasMinLength() {
        // Device alias lengths come from the private configuration, falling back to 1 minimum and
        // 20 maximum.
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.Devices devices = configuration.getDevices();
            if (devices != null)
                result = devices.getAliasMinLength();
        }
        if (result == null)
            result = 1;
        return result;
    }

    public Integer getConfiguredDevicesAliasMaxLength() {
        Integer result = null;
        Configuration configuration = this.getConfiguration();
        if (configuration != null) {
            Configuration.Devices devices = configuration.getDevices();
            if (devices != null)
                result = devices.getAliasMaxLength();
        }
        if (result == null)
            result = 20;
        return result;
    }
    // endregion

    public static Uri createNavigationUri(String host, String path) {
        // Builds an internal deep-link URI with the app's own scheme. For example, host "cards"
        // and path "/detail" give that scheme followed by ://cards/detail. A null host or path is
        // simply left out.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("bbvamovil");

        if (host != null)
            builder.authority(host);
        if (path != null)
            builder.path(path);

        return builder.build();
    }

    public Uri getPendingNavigation() {
        return this.pendingNavigationUri;
    }

    public void setPendingNavigation(Uri dataUri) {
        this.pendingNavigationUri = dataUri;
    }

    // ///////////////////////////////////////////////////////////////////
    // SELECTIVE FILTERS
    public boolean isNetworkCategorySelected(String poiCategory) {
        // Returns the stored selection for the category, or true when nothing is stored or no
        // application is available.
        boolean result = true;
        if (this.application != null) {
            Application application = this.application;

            // A null category builds a key ending in "null", since StringBuilder appends that
            // text.
            StringBuilder sb = new StringBuilder();
            sb.append("network.selected.");
            sb.append(poiCategory);
            String key = sb.toString();

            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            result = this.loadCipheredBoolean(application, preferences, key, true);
        }
        return result;
    }

    /**
     * Stages one ciphered flag per category in a single editor and commits once, so all selections
     * are written together. The loop runs over the values, and any exception, including a shorter
     * category list, is logged before anything is committed.
     */
    public void setSelectedNetworkCategories(Vector<String> categories, Vector<Boolean> values) {
        if ((this.application != null) && (categories != null) && (values != null))
            try {
                Application application = this.application;
                SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                StringBuilder sb = new StringBuilder();
                // The two vectors are paired by index; categories must be at least as long as
                // values.
                int c = values.size();
                for (int i = 0; i < c; ++i) {
                    String category = categories.elementAt(i);

                    sb.setLength(0);
                    sb.append("network.selected.");
                    sb.append(category);
                    String key = sb.toString();

                    boolean selected = values.elementAt(i).booleanValue();
                    // Staging only; failures are logged per category, and the remaining entries
                    // are still staged.
                    boolean done = this.putCipheredBoolean(application, editor, key, selected);
                    if (!done)
                        Tools.logLine(Session.TAG, "Persistent storage of preferred network category failed!");
                }

                // The single commit that makes every staged selection durable.
                boolean done = editor.commit();
                if (!done)
                    Tools.logLine(Session.TAG, "Persistent storage of preferred network categories failed!");
            } catch (Throwable th) {
                Tools.logThrowable(Session.TAG, th);
            }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // MANAGERS
    private RemoteManager loadRemoteManager(Context context, SharedPreferences preferences) {
        // Reads the eight per-user manager fields and builds a RemoteManager only when at least
        // one is non-blank after trimming. Blank values count as absent, because saving a null
        // field stores an empty ciphered string.
        RemoteManager result = null;

        String name = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_NAME_STORE_KEY));
        String mobilePhone = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_MOBILE_PHONENUMBER_STORE_KEY));
        String sectionPhone = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_SECTION_PHONENUMBER_STORE_KEY));
        String generalPhone = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL_PHONENUMBER_STORE_KEY));
        String email = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_EMAIL_STORE_KEY));

        String office = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_STORE_KEY));
        String officeAddress = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_ADDRESS_STORE_KEY));
        String officePhone = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_PHONENUMBER_STORE_KEY));

        // A manager with just a name, or just an office phone, is enough to return an object.
        boolean hasContents = ((name != null) && (name.trim().length() > 0)) || ((mobilePhone != null) && (mobilePhone.trim().length() > 0)) || ((sectionPhone != null) && (sectionPhone.trim().length() > 0)) || ((generalPhone != null) && (generalPhone.trim().length() > 0)) || ((email != null) && (email.trim().length() > 0)) || ((office != null) && (office.trim().length() > 0)) || ((officeAddress != null) && (officeAddress.trim().length() > 0)) || ((officePhone != null) && (officePhone.trim().length() > 0));
        if (hasContents)
            result = new RemoteManager(name, mobilePhone, sectionPhone, generalPhone, email, office, officePhone, officeAddress);

        return result;
    }

    /**
     * Same rule for the three registration fields: at least one must be non-blank after trimming.
     */
    private RemoteManagerRegistration loadRemoteManagerRegistration(Context context, SharedPreferences preferences) {
        RemoteManagerRegistration result = null;

        String generalPhone2 = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL2_PHONENUMBER_STORE_KEY));
        String requestNumber = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_REQUEST_PHONENUMBER_STORE_KEY));
        String urlBBVAcontigo = this.loadCipheredValue(context, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_BBVA_CONTIGO_URL_STORE_KEY));

        // Blank values are treated as missing here too.
        boolean hasContents = ((generalPhone2 != null) && (generalPhone2.trim().length() > 0)) || ((requestNumber != null) && (requestNumber.trim().length() > 0)) || ((urlBBVAcontigo != null) && (urlBBVAcontigo.trim().length() > 0));
        if (hasContents)
            result = new RemoteManagerRegistration(generalPhone2, requestNumber, urlBBVAcontigo);

        return result;
    }

    public RemoteManager getOnlineRemoteManager() {
        return this.onlineRemoteManager;
    }

    public RemoteManager getOfflineRemoteManager() {
        return this.offlineRemoteManager;
    }

    public RemoteManagerRegistration getRemoteManagerRegistration() {
        return this.remoteManagerRegistration;
    }

    /**
     * Sets both the online and offline manager. A manager with contents is persisted under the
     * current user's prefix. A null or empty one schedules background deletion of the stored
     * entries.
     */
    public void setRemoteManager(RemoteManager manager) {
        this.onlineRemoteManager = manager;
        this.offlineRemoteManager = manager;

        // The hasContents check keeps empty managers from being stored, so loadRemoteManager does
        // not have to rebuild them.
        if ((manager != null) && manager.hasContents())
            this.saveRemoteManager(manager);
        else
            this.deleteRemoteManager();
    }

    /**
     * Eight separate committed writes, each logged on failure. A null field is stored as a
     * ciphered empty string.
     */
    private void saveRemoteManager(RemoteManager manager) {
        if (manager != null) {
            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);
            boolean done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_NAME_STORE_KEY), manager.getName());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager name failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_MOBILE_PHONENUMBER_STORE_KEY), manager.getMobilePhone());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager mobile phone number failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_SECTION_PHONENUMBER_STORE_KEY), manager.getSectionPhone());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager section phone number failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL_PHONENUMBER_STORE_KEY), manager.getGeneralPhone());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager general phone number failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_EMAIL_STORE_KEY), manager.getEmail());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager email failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_STORE_KEY), manager.getOfficeName());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager office failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_ADDRESS_STORE_KEY), manager.getOfficeAddress());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager office address failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_PHONENUMBER_STORE_KEY), manager.getOfficePhone());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager office phone number failed!");
        }
    }

    /**
     * The keys are computed now, with the current identification, even though deletion runs later
     * in the background.
     */
    private void deleteRemoteManager() {
        DeleteCipheredContentTask deleteTask = new DeleteCipheredContentTask();
        deleteTask.execute(new String[]{this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_NAME_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_MOBILE_PHONENUMBER_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_SECTION_PHONENUMBER_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL_PHONENUMBER_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_EMAIL_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_ADDRESS_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_OFFICE_PHONENUMBER_STORE_KEY)});
    }

    /**
     * Unlike setRemoteManager, there is no contents check: any non-null registration is stored,
     * even an empty one.
     */
    public void setRemoteManagerRegistration(RemoteManagerRegistration manager) {
        this.remoteManagerRegistration = manager;

        if (manager != null)
            this.saveRemoteManagerRegistration(manager);
        else
            this.deleteRemoteManagerRegistration();
    }

    private void saveRemoteManagerRegistration(RemoteManagerRegistration manager) {
        if (manager != null) {
            Application application = this.application;
            SharedPreferences preferences = application.getSharedPreferences("com.rensatec.buzz.storage", Context.MODE_PRIVATE);

            boolean done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL2_PHONENUMBER_STORE_KEY), manager.getGeneralPhone());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager general phone number failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_REQUEST_PHONENUMBER_STORE_KEY), manager.getPhoneRequestManager());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager request phone number failed!");

            done = this.saveCipheredValue(application, preferences, this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_BBVA_CONTIGO_URL_STORE_KEY), manager.getUrlBBVAContigo());
            if (!done)
                Tools.logLine(Session.TAG, "Persistent storage of remote manager bbva contigo url failed!");
        }
    }

    /**
     * Schedules removal of the three per-user registration entries on a background thread.
     */
    private void deleteRemoteManagerRegistration() {
        DeleteCipheredContentTask deleteTask = new DeleteCipheredContentTask();
        deleteTask.execute(new String[]{this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_GENERAL2_PHONENUMBER_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_REQUEST_PHONENUMBER_STORE_KEY), this.getKeyForLastLoggedUserIdentification(Session.REMOTE_MANAGER_BBVA_CONTIGO_URL_STORE_KEY)});
    }
}
