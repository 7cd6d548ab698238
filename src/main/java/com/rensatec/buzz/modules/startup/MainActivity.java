package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseSlidingActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.CheckableButton;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.NavigationInvokeMobileCash;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.FamilyUtils;
import com.rensatec.buzz.modules.dashboard.GlobalPositionFragment;
import com.rensatec.buzz.modules.dashboard.SubHomeFragment;
import com.rensatec.buzz.modules.security.operations.CloseSessionXmlOperation;
import com.rensatec.buzz.modules.sliding_menu.SuperSearchFragment;
import com.rensatec.buzz.modules.transfers.MobileCashFormFragment;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main activity.
 */
public class MainActivity extends BaseSlidingActivity implements Session.SessionListener {

    /**
     * Parameter name for navigation type to be used.
     */
    public static final String PARAM_NAVIGATE_TYPE = "com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_TYPE";

    /**
     * Parameter name for navigation clazz.
     */
    public static final String PARAM_NAVIGATE_CLAZZ = "com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_CLAZZ";

    /**
     * Parameter name for navigation bundle.
     */
    public static final String PARAM_NAVIGATE_BUNDLE = "com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_BUNDLE";

    /**
     * Parameter name for later navigate.
     */
    public static final String PARAM_LATER_NAVIGATE = "com.rensatec.buzz.modules.startup.MainActivity.PARAM_LATER_NAVIGATE";

    /**
     * Bundle key definition for the navigation extra cleared out value.
     */
    private static final String BUNDLE_KEY_EXTRAS_CLEARED_OUT = "com.rensatec.buzz.modules.startup.MainActivity.BUNDLE_KEY_EXTRAS_CLEARED_OUT";

    // Logout.

    /**
     * Flag that indicates whether the activity is being recreated.
     */
    private boolean isRecreating = false;

    // Intent navigation.

    /**
     * The navigation type requested by the intent.
     */
    private NavigationTypes laterNavigationType;

    /**
     * Later navigate will be used to condition if later navigate must me applied.
     */
    private boolean laterNavigate;

    /**
     * The later navigate clazz will be used when destroyed and a navigation clazz was defined.
     */
    private String laterNavigateClazz = null;

    /**
     * The later navigate bundle will be used when destroyed and a navigation bundle was defined.
     */
    private Bundle laterNavigateBundle = null;

    /**
     * Flag that contains if we have already cleared the extra elements related to navigation.
     */
    private boolean navigationExtraClearedOut;

    /**
     * This atomic boolean is used to know if the session is in a "endSession" phase.
     */
    private AtomicBoolean isDoingSessionClose = new AtomicBoolean(false);

    // Contextual Options.

    /**
     * A reference to the {@link TextView} used to show the contextual options.
     */
    private TextView contextualOptionsView;

    // Variables for APIs

    private int currentApiVersion;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get the reference of the contextual options view.
        contextualOptionsView = (TextView) findViewById(R.id.contextualOptionsView);

        // Re-locate the contextual options layout.
        relocateContextualOptionsLayout();

        // Back stack changes come back to onBackStackChanged, which keeps the menu highlight in
        // step with the top fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(this);
        }

        // If a session has been correctly set, then load it.
        final Session session = getSession();
        // With no valid session, no listener is registered, no navigation is recorded and the menu
        // buttons are not rebuilt.
        if (isValidSession(session)) {
            session.loadSession();
            toggleSessionButtons(session.isLogged());
            // This listener is removed in onDestroy.
            session.addSessionListener(this);

            // Extract navigation type extra information and only if we haven't already got this information.
            laterNavigationType = null;
            // Restoring this flag stops a recreated activity from replaying the navigation in the
            // launching intent, because getIntent() still returns that same intent after
            // recreation.
            navigationExtraClearedOut = savedInstanceState != null
                    && savedInstanceState.getBoolean(BUNDLE_KEY_EXTRAS_CLEARED_OUT, false);
            if (!navigationExtraClearedOut) {
                final Intent intent = getIntent();
                if (intent.hasExtra(PARAM_NAVIGATE_TYPE)) {
                    // getSerializableExtra returns Serializable. A value of another type stored
                    // under this key makes the cast throw ClassCastException.
                    final NavigationTypes navSerializable = (NavigationTypes) intent.getSerializableExtra(PARAM_NAVIGATE_TYPE);
                    if (navSerializable != null) {
                        laterNavigationType = navSerializable;
                        // onCreate only records the request here. Nothing in this method performs
                        // it; doTheIntentNavigate or tryDelayedNavigation must run later.
                        laterNavigateClazz = intent.getStringExtra(PARAM_NAVIGATE_CLAZZ);
                        laterNavigateBundle = intent.getBundleExtra(PARAM_NAVIGATE_BUNDLE);
                        laterNavigate = intent.getBooleanExtra(PARAM_LATER_NAVIGATE, false);
                    }
                }
            }

            // Reconstruct buttons.
            final ArrayList<PublicConfiguration.MenuLink> menuLinks = session.getConfiguredMenuLinks();
            reconstructButtonsContainer(menuLinks, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This persists the flag read in onCreate. Without it, every configuration change would
        // read the navigation extras again.
        outState.putBoolean(BUNDLE_KEY_EXTRAS_CLEARED_OUT, navigationExtraClearedOut);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Live data collection is resumed here and paused in onPause, before the superclass call
        // there.
        ToolsTracing.collectLiveData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The type is reset first, so a new intent without a navigation type cannot reuse the type
        // from an earlier one.
        laterNavigationType = null;
        // Extract navigation type extra information.
        if (intent.hasExtra(PARAM_NAVIGATE_TYPE)) {
            final NavigationTypes navSerializable = (NavigationTypes) intent.getSerializableExtra(PARAM_NAVIGATE_TYPE);
            if (navSerializable != null) {
                laterNavigationType = navSerializable;
            }
        }
        if (laterNavigationType != null) {
            // POP_BACKSTACK ignores any class extras. relaunch() sends exactly this type.
            if (laterNavigationType == NavigationTypes.POP_BACKSTACK) {
                popAllBackStack();
            } else {
                // Class, bundle and deferral flag are replaced only when the intent names a class.
                // Otherwise the values from an earlier intent are kept.
                if (intent.hasExtra(PARAM_NAVIGATE_CLAZZ)) {
                    laterNavigateClazz = intent.getStringExtra(PARAM_NAVIGATE_CLAZZ);
                    laterNavigateBundle = intent.getBundleExtra(PARAM_NAVIGATE_BUNDLE);
                    laterNavigate = intent.getBooleanExtra(PARAM_LATER_NAVIGATE, false);
                    // When deferral is requested, the navigation waits for tryDelayedNavigation.
                    // Otherwise it runs immediately.
                    if (!laterNavigate) {
                        doTheIntentNavigate();
                    }
                }
            }
        }
    }

    /**
     * Do a fragment's instantiation and navigate to it. This method only allows {@link BaseFragment} fragments as
     * the pending navigation class.
     */
    private void doTheIntentNavigate() {
        // Only two requests pass this gate: SubHomeFragment for a family the session has products
        // for (or "check_book"), and MobileCashFormFragment. Any other class is dropped silently,
        // but the fields below are still cleared.
        if (requiresLaterNavigation()) {
            Fragment instFrag = Fragment.instantiate(this, laterNavigateClazz, laterNavigateBundle);
            // Fragment.instantiate builds the class by name with the bundle as arguments. A class
            // that is not a BaseFragment throws, and in that case the pending fields are left
            // uncleared.
            if (!(instFrag instanceof BaseFragment)) {
                throw new RuntimeException("The specified fragment " + laterNavigateClazz + " is not a subclass of BaseFragment");
            }
            if (laterNavigationType != null) {
                // The flag is set before dispatch so that onSaveInstanceState records the request
                // as consumed, and a later recreation will not perform it a second time.
                navigationExtraClearedOut = true;
                switch (laterNavigationType) {
                    case SUBHOME:
                        addSubHomeFragment((BaseFragment) instFrag);
                        break;
                    case NAVIGATE_TO_ACTIVITY:
                        // This case ignores the instantiated fragment and its bundle. It always
                        // opens the mobile cash option with all-null parameters.
                        OperationActivity.invokeIntent(this, OperationActivity.NavigationType.MOBILE_CASH.getOption(),
                                new NavigationInvokeMobileCash(null, null, null, null, null, null));
                        break;
                    default:
                        navigateToFragment((BaseFragment) instFrag);
                        break;
                }
            }
        }
        // The fields are cleared on every path, so each recorded request runs at most once.
        laterNavigationType = null;
        laterNavigateBundle = null;
        laterNavigateClazz = null;
    }

    public boolean requiresLaterNavigation() {
        boolean result = false;
        final Session session = getSession();
        if (session != null && laterNavigateClazz != null) {
            if (laterNavigateClazz.equals(SubHomeFragment.class.getName())) {
                if (laterNavigateBundle != null) {
                    // This key string must stay identical to the key SubHomeFragment uses to store
                    // its family code.
                    final String familyCode = laterNavigateBundle.getString("com.rensatec.buzz.modules.dashboard.SubHomeFragment.KEY_FAMILY_CODE");
                    // "check_book" is accepted without asking the session for products. Every
                    // other family needs session.hasProducts to be true.
                    if (familyCode.equals("check_book")) {
                        result = true;
                    } else {
                        result = session.hasProducts(familyCode);
                    }
                }
            } else if (laterNavigateClazz.equals(MobileCashFormFragment.class.getName())) {
                result = true;
            }
        }
        return result;
    }

    public boolean isLaterNavigate() {
        return laterNavigate;
    }


    public void tryDelayedNavigation() {
        // laterNavigate is cleared even when no class is pending, so a deferred request is
        // attempted only once.
        if (laterNavigate && laterNavigateClazz != null) {
            doTheIntentNavigate();
        }
        laterNavigate = false;
    }

    public boolean requiresDelayedNavigatation() {
        return this.laterNavigate;
    }

    /**
     * Overridden to update the {@link #isRecreating} flag.
     */
    @Override
    public void recreate() {
        // The flag is set before super.recreate() so that onDestroy of this instance sees it and
        // does not stop the session.
        isRecreating = true;
        super.recreate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The session is stopped only when the activity is finishing, not when it is destroyed for
        // recreation.
        Session session = getSession();
        if (session != null) {
            // stopSession runs only when finishing, the session has no token and the activity is
            // not being recreated. The listener is removed in either case.
            if (isFinishing() && !session.hasSessionToken() && !isRecreating) {
                session.stopSession();
            }
            session.removeSessionlistener(this);
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getBackDrawableIconId() {
        return R.drawable.icon_nav01_icn1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStringTitle() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOpen() {
        super.onOpen();
        Session session = getSession();
        if(session != null) {
            if (menu.logoutButton != null) {

                // verify holds the same value as the check below. The last-connection text is
                // shown only when there is no token.
                Boolean verify = session.hasSessionToken();

                String text;
                if (session.hasSessionToken()) {
                    text = getString(R.string.start);
                } else {
                    text = getString(R.string.exit);
                }
                menu.logoutButton.setText(text);

                currentApiVersion = android.os.Build.VERSION.SDK_INT;

                // The bottom padding is larger on Android 10 (API 29) and above.
                if (currentApiVersion >= android.os.Build.VERSION_CODES.Q){
                    menu.logoutButton.setPadding(32, 32, 24, 160);
                }

                if (!verify){

                    if(session.getLastLoggedCustomerInformation() != null) {

                        Date dateLastConection = session.getLastLoggedCustomerInformation().getLastAccessDate();
                        // The pattern gives the full weekday name and a 12-hour clock with an
                        // AM/PM marker, in the default locale.
                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd/MM/yyyy hh:mm:ss a");
                        String date = formatter.format(dateLastConection);
                        // The first character is upper-cased because some locales give lowercase
                        // weekday names; for example "lunes ..." becomes "Lunes ...". The
                        // formatted text is never empty, so substring(0, 1) cannot fail.
                        date = date.substring(0, 1).toUpperCase() + date.substring(1);
                        menu.conectionEditText.setVisibility(View.VISIBLE);
                        // Concatenating a Spanned into a String keeps only its text. Each
                        // fromHtml("<br />") therefore adds a line break, and two of them leave
                        // one blank line.
                        menu.conectionEditText.setText(getString(R.string.last_connection) + " "+ date +
                                Html.fromHtml("<br />") + Html.fromHtml("<br />") + getString(R.string.welcome) + ", " +
                                Tools.capitalizePhrase(session.getLastLoggedCustomerInformation().getName()));
                    }else{
                        menu.conectionEditText.setVisibility(View.VISIBLE);
                        menu.conectionEditText.setText(getString(R.string.last_connection) + " " +
                                getString(R.string.error_connection)+ Html.fromHtml("<br />") + Html.fromHtml("<br />") +
                                getString(R.string.welcome) + ".");
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSlidingMenuDrawableIconId() {
        return  R.drawable.icon_nav01_icn2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    /**
     * Re-locates the contextual options layout into the sliding menu.
     */
    private void relocateContextualOptionsLayout() {
        final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        final View contextualOptionsLayout = findViewById(R.id.contextualOptionsLayout);
        // The layout is removed from mainLayout first, because a View can have only one parent.
        // Adding it to slidingMenu while it is still attached throws IllegalStateException.
        mainLayout.removeView(contextualOptionsLayout);

        // Create the layout parameters.
        final RelativeLayout.LayoutParams contextualOptionsLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final float marginHorizontal = getResources().getDimension(R.dimen.margin_contextual_options);

        currentApiVersion = Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.Q){
            // The bottom margin is larger on Android 10 (API 29) and above. The side margins are
            // the same on every version.
            contextualOptionsLayoutParams.setMargins((int) marginHorizontal, 0, (int) marginHorizontal, 125);
        } else {
            contextualOptionsLayoutParams.setMargins((int) marginHorizontal, 0, (int) marginHorizontal, 0);
        }
        // The value 1 is RelativeLayout.TRUE, which anchors the layout to the bottom of its
        // parent.
        contextualOptionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        // Add it to the slidingMenu layout.
        slidingMenu.addView(contextualOptionsLayout, contextualOptionsLayoutParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSlideMenuClick(View v) {
        getContentFragment();
        if (v == menu.superSearchButton) {
            addSubHomeFragment(SuperSearchFragment.newInstance());
            toggleSlidingMenu();
        } else if (v == menu.logoutButton) {
            onLogout();
            ToolsTracing.sendLogoutAction();
        }
    }

    /**
     * Does the logout action.
     */
    private void onLogout() {
        final Session session = getSession();
        // With a token, the activity finishes without asking. Without one, the confirmation dialog
        // is shown.
        final boolean hasSessionToken = session != null && session.hasSessionToken();
        if (hasSessionToken) {
            onLogoutFinished();
        } else {
            showLogout();
        }
    }

    /**
     * Shows a {@link BuzzAlertDialogFragment}.
     */
    private void showLogout() {
        LogoutDialogFragment buzzDialog = LogoutDialogFragment.newInstance(getString(R.string.exit), getString(R.string.logout_confirmation),
                getString(R.string.yes), getString(R.string.no));
        buzzDialog.show(getSupportFragmentManager(), BuzzAlertDialogFragment.class.getName());
    }

    /**
     * Performs the logout operation.
     */
    public void doLogout() {
        if (slidingMenu.isMenuShowing()) {
            toggleSlidingMenu();
        }

        doDeleteSession();
    }

    /**
     * Executes the close session modal operation.
     */
    private void doDeleteSession() {
        // This flag is set before the operation starts, so notificationPosted reacts only to a
        // close this activity began. Back presses are ignored while it is set.
        isDoingSessionClose.set(true);
        showProgressIndicator();
        doInvokeOperation(new CloseSessionXmlOperation(getToolBox()));
        // The root fragment is shown right away, without waiting for the close operation's result.
        gotoRootFragment();
    }

    /**
     * Ends the session and stops the application timers.
     */
    private void doCloseSession() {
        // The flag is set again after notificationPosted cleared it. It stays true until finish(),
        // so back presses remain ignored during teardown.
        isDoingSessionClose.set(true);
        final Session session = getSession();
        if (session != null) {
            session.endSession();
        }

        final BuzzApplication buzzApplication = getBuzzApplication();
        if (buzzApplication != null) {
            buzzApplication.setListeningUserInteraction(false);
            buzzApplication.stopTimers();
        }

        onLogoutFinished();
    }

    /**
     * When the logout has finished.
     */
    private void onLogoutFinished() {
        hideProgressIndicator();
        finish();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method checks the result for the close session operation.
     */
    @Override
    public void notificationPosted(String operationId, Object result) {
        // The flag is cleared before doCloseSession, so a repeated notification for the same
        // operation does nothing.
        if (CloseSessionXmlOperation.OPERATION_ID.equals(operationId) && isDoingSessionClose.get()) {
            isDoingSessionClose.set(false);
            doCloseSession();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addFragmentToStackWithAnimations(BaseFragment fragment, String tag, boolean addToBackStack, int enter, int exit, int popEnter,
            int popExit) {
        super.addFragmentToStackWithAnimations(fragment, tag, addToBackStack, enter, exit, popEnter, popExit);
        // The menu highlight is updated only after the fragment has been added.
        switchCurrentFragmentButton(fragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        switchCurrentFragmentButton(getTopFragment());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void switchCurrentFragmentButton(BaseFragment fragment) {
        if (fragment != null) {
            final BaseFragment.ModuleIdentifier moduleIdentifier = fragment.getModuleIdentifier();
            if (moduleIdentifier != null) {
                // Module identifiers not listed here leave the current highlight unchanged. The
                // SubHomeFragment branch is reached only when the identifier is null.
                switch (moduleIdentifier) {
                    case GLOBAL_POSITION:
                        // "global_position" must match the tag of the global position button in
                        // productFamilyButtonsContainer. If it does not, the cast yields null and
                        // nothing is highlighted.
                        CheckableButton globalPositionButton = (CheckableButton) menu.productFamilyButtonsContainer
                                .findViewWithTag("global_position");
                        setButtonHighlight(globalPositionButton);
                        break;
                    case ACCOUNTS:
                    case CARDS:
                    case LCI:
                    case LOANS:
                    case MORTGAGES:
                    case COMPANIES:
                    case PORTFOLIOS:
                    case DEPOSITS:
                    case STOCK_ACCOUNTS:
                    case FUNDS:
                    case PENSION_PLANS:
                    case STOCKS:
                    case EUROTERMS:
                    case GBPS:
                    case ISSPS:
                    case ANNUITIES:
                    case REVERSE_MORTGAGES:
                    case INSURANCES:
                    case CHECK_BOOK:
                        String familyCode = FamilyUtils.getFamilyCodeFromModuleIdentifier(getSession(), moduleIdentifier);
                        setButtonHighlightByProductFamily(familyCode);
                        break;
                }
            } else if (fragment instanceof SubHomeFragment) {
                String familyCode = ((SubHomeFragment) fragment).getFamilyCode();
                setButtonHighlightByProductFamily(familyCode);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void navigateToSubHomeFragment(String productFamily) {
        final SubHomeFragment fragment = SubHomeFragment.newInstance(productFamily);
        addSubHomeFragment(fragment);
    }

    /**
     * Sets a product family button as selected in the sliding menu.
     *
     * @param button The button to select.
     */
    private void setButtonHighlight(CheckableButton button) {
        // A null button, meaning no view had the tag, leaves the current highlight as it is.
        if (button != null) {
            unCheckSlidingButtons();
            button.setChecked(true);
        }
    }

    /**
     * Sets a product family button as selected in the sliding menu.
     *
     * @param productFamily the product family associated to the button to highlight.
     */
    private void setButtonHighlightByProductFamily(String productFamily) {
        CheckableButton checkableButton = null;
        if (menu.productFamilyButtonsContainer != null && productFamily != null) {
            View view = menu.productFamilyButtonsContainer.findViewWithTag(productFamily);
            if (view instanceof CheckableButton) {
                checkableButton = (CheckableButton) view;
            }
        }
        if (checkableButton != null) {
            unCheckSlidingButtons();
            checkableButton.setChecked(true);
        }
    }

    /**
     * Navigates to the application root module fragment (this is, if the root application module is {@link
     * GlobalPositionFragment}, then navigates to it).
     *
     * @return The root module fragment.
     */
    public BaseFragment gotoRootFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dashboardByTag;
        if (fragmentManager != null) {
            dashboardByTag = fragmentManager.findFragmentByTag(GlobalPositionFragment.class.getName());
        } else {
            dashboardByTag = null;
        }
        BaseFragment dashboardFragment;
        // An existing dashboard found by its class-name tag is reused. Otherwise a new one becomes
        // the root.
        if (dashboardByTag instanceof GlobalPositionFragment) {
            dashboardFragment = (GlobalPositionFragment) dashboardByTag;
        } else {
            dashboardFragment = new GlobalPositionFragment();
        }
        addRootFragment(dashboardFragment);
        return dashboardFragment;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method finish the activity if it is not logged.
     */
    @Override
    public void onLoginCanceled() {
        final Session session = getSession();
        // A cancelled login closes the activity only when the session is not logged in.
        if (session != null && !session.isLogged()) {
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseFragment newAppRootFragment() {
        return new GlobalPositionFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIdRootFragmentContainer() {
        return R.id.rootLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment,
            OptionMenuItem item) {
        final BaseFragment topFragment = getTopFragment();
        if (topFragment != null) {
            hideQuieroMenu();
            topFragment.onContextualOptionTouched(contextualOptionsDialogFragment, item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OptionMenu getContextualOptionsMenu() {
        final BaseFragment topFragment = getTopFragment();
        return (topFragment != null) ? topFragment.getContextualOptionsMenu(getResources()) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View getContextualOptionsView() {
        return contextualOptionsView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The "&&" binds tighter than "||". The second test reads as "menu showing, or
        // (application present and it did not handle back)". With a null application and the menu
        // closed, nothing happens.
        if (!isDoingSessionClose.get()) {
            final BuzzApplication application = getBuzzApplication();
            if (slidingMenu.isMenuShowing() || application != null && !application.handleBackPressed()) {
                if (slidingMenu.isMenuShowing() || hasBackStack()) {
                    super.onBackPressed();
                } else {
                    // At the root with the menu closed, back behaves like the logout button.
                    onLogout();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Forward To Top Fragment.
     * </p>
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final BaseFragment topFragment = getTopFragment();
        if (topFragment != null) {
            // The result is also forwarded by hand to the top fragment, which may not be the
            // fragment that started the request.
            topFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSessionStart() {
        toggleSessionButtons(true);
    }

    @Override
    public void onProductsUpdate() {

    }

    @Override
    public void onSessionEnd() {
        toggleSessionButtons(false);
    }

    /**
     * Changes the state of all the product family buttons.
     *
     * @param enable The enabled state to be set to the buttons.
     */
    private void toggleSessionButtons(boolean enable) {
        // A null container means zero iterations. The logout button is toggled in every case.
        final int size = menu.productFamilyButtonsContainer != null ? menu.productFamilyButtonsContainer.getChildCount() : 0;
        View view;
        for (int i = 0; i < size; i++) {
            view = menu.productFamilyButtonsContainer.getChildAt(i);
            if (view instanceof CheckableButton) {
                CheckableButton checkableButton = (CheckableButton) view;
                checkableButton.setEnabled(enable);
            }
        }
        menu.logoutButton.setEnabled(enable);
    }

    /**
     * Relaunches the main activity, clearing the activities above it and popping its back stack.
     *
     * @param from The activity that launches the main activity.
     */
    public static void relaunch(Activity from) {
        final Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra(PARAM_NAVIGATE_TYPE, NavigationTypes.POP_BACKSTACK);
        // CLEAR_TOP finishes the activities above an existing MainActivity. POP_BACKSTACK then
        // empties its fragment back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Types of navigation.
     */
    public enum NavigationTypes {
        /**
         * Navigate to a given fragment.
         */
        NAVIGATE_TO,

        /**
         * Pops the back stack.
         */
        POP_BACKSTACK,

        /**
         * doTheIntentNavigate adds the fragment for this type as a sub-home fragment.
         */
        SUBHOME,

        /**
         * Navegate to an activity
         */
        NAVIGATE_TO_ACTIVITY
    }

    /**
     * A logout dialog implementation.
     */
    public static class LogoutDialogFragment extends BuzzAlertDialogFragment {

        /**
         * Get a new instance.
         *
         * @param title            The modal dialog title.
         * @param message          The modal dialog message.
         * @param possitiveText    The modal dialog positive button text.
         * @param negativeText     The modal dialog negative button text.
         * @return The modal dialog fragment instance.
         */
        public static LogoutDialogFragment newInstance(String title, String message, String possitiveText, String negativeText) {
            LogoutDialogFragment dialog = new LogoutDialogFragment();
            final Bundle bundle = new Bundle();
            loadBundleFromArguments(title, message, possitiveText, negativeText, bundle);
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The top fragment of the host is told the dialog exists. The call is skipped when the
            // host is not a MainActivity.
            final BaseFragment fragment = getMainActivityTopFragment();
            if (fragment != null) {
                fragment.onLogoutDialogShown(this);
            }
            return dialog;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final BaseFragment fragment = getMainActivityTopFragment();
            if (fragment != null) {
                fragment.onLogoutDialogDismissed(this);
            }
        }

        /**
         * Gets the host {@link MainActivity}.
         *
         * @return The host {@link MainActivity}, or null if the host is not a {@link MainActivity}.
         */
        private MainActivity getMainActivity() {
            MainActivity result = null;
            final FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                result = (MainActivity) activity;
            }
            return result;
        }

        /**
         * Gets the top {@link com.rensatec.buzz.commons.ui.base.BaseFragment} of the host {@link MainActivity}.
         *
         * @return The top {@link com.rensatec.buzz.commons.ui.base.BaseFragment} of the host {@link MainActivity}.
         */
        private BaseFragment getMainActivityTopFragment() {
            BaseFragment result = null;
            final MainActivity activity = getMainActivity();
            if (activity != null) {
                result = activity.getTopFragment();
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPositiveButtonClick() {
            // Logout happens only when the host is a MainActivity; otherwise the dialog is just
            // dismissed.
            dismiss();
            final MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.doLogout();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onNegativeButtonClick() {
            dismiss();
        }
    }
}
