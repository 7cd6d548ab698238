/*
 * Hosts the public area screen and its sliding menu, driven by the current Session. onCreate
 * builds the layout and moves the contextual options strip into the sliding menu. It then builds
 * menu buttons from the session's configured links and starts a downloader for their images; each
 * finished image comes back through onDownloadEnds, which reads it from the session cache and sets
 * it on the matching public-scope button. Incoming intents may carry a session-expiration flag,
 * shown at most once per instance even across recreation. Each resume recreates the activity if
 * the session language changed, refreshes the menu buttons and consumes any pending navigation
 * URI, and final destruction stops the session.
 */
package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseSlidingActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.CheckableButton;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.modules.dashboard.SubHomeFragment;
import com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment;
import com.rensatec.buzz.modules.personal_area.RequestManagerFragment;
import com.rensatec.buzz.modules.public_area.PublicAreaFragment;
import com.rensatec.buzz.modules.security.SecurityActivity;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.util.ArrayList;

/**
 * Activity hosting the public area of the app and its sliding menu
 */
public class PublicAreaActivity extends BaseSlidingActivity implements
        SessionImageContentsDownloader.SessionImageContentsDownloadListener {

    /**
     * Key to save the flag that saves if a session expiration was previously handled
     */
    private static final String BUNDLE_KEY_EXTRAS_CLEARED_OUT = "com.rensatec.buzz.modules.startup.PublicAreaActivity.BUNDLE_KEY_EXTRAS_CLEARED_OUT";

    /**
     * Parameter to indicate a session expiration
     */
    public static final String PARAM_SESSION_EXPIRATION = "com.rensatec.buzz.modules.startup.PublicAreaActivity.PARAM_SESSION_EXPIRATION";

    /**
     * Holds the current android OS API version
     */
    private int currentApiVersion;

    /**
     * Main dashboard UI
     */
    private BaseFragment rootFragment;

    /**
     * {@link android.widget.TextView} button to trigger the contextual feature
     */
    private TextView contextualOptionsView;

    /**
     * Flag that keeps track if a session expiration was already handled
     */
    private boolean extrasClearedOut;

    /**
     * Keeps track of the last construction language
     */
    private String currentConstructedLang;

    /**
     * Order matters here: the views looked up below only exist after setContentView, and the
     * relocation adds to slidingMenu, which is used only after super.onCreate has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_area);

        contextualOptionsView = (TextView) findViewById(R.id.contextualOptionsView);
        // The options strip starts shifted down by the collapsed_view dimension rather than at its
        // laid-out position.
        contextualOptionsView.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.collapsed_view));
        relocateContextualOptionsLayout();

        Session session = getSession();
        if (session != null) {
            // Get from the session config the links eligible for session and then use the image url
            // to trigger a load of menu images via session
            ArrayList<PublicConfiguration.MenuLink> menuLinks = session.getConfiguredMenuLinks();
            // Buttons are built from every configured link before any image exists; images are
            // filled in later, one URL at a time, by onDownloadEnds.
            if (menuLinks != null && menuLinks.size() > 0) {
                reconstructButtonsContainer(menuLinks, true);

                // Only non-empty image URLs are collected and duplicates are kept, so three links
                // where one has an empty URL give a list of two.
                ArrayList<String> urlList = new ArrayList<String>();
                for (PublicConfiguration.MenuLink menuLink : menuLinks) {
                    String imageUrl = menuLink.getImageUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        urlList.add(imageUrl);
                    }
                }
                // No downloader is created when no link has an image URL; this activity is the
                // listener, so results arrive in the onDownload callbacks below.
                if (urlList.size() > 0) {
                    SessionImageContentsDownloader sessionImageContentsDownloader = new SessionImageContentsDownloader(
                            getToolBox(), urlList, this);
                    sessionImageContentsDownloader.start();
                }
            }
        }

        Intent intent = getIntent();
        // Passing the saved bundle lets a recreated instance know the expiration message was
        // already shown.
        doOnNewIntent(intent, savedInstanceState);

        // Button visibility depends on the session token, so it is evaluated here and again on
        // every resume.
        setupButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the handled flag so doOnNewIntent can skip the expiration message after a
        // configuration change.
        outState.putBoolean(BUNDLE_KEY_EXTRAS_CLEARED_OUT, extrasClearedOut);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null bundle resets the handled flag, so an expiration extra on a newly delivered
        // intent is always honored.
        doOnNewIntent(intent, null);
    }

    /**
     * Handle a new intent or the recreation of the activity due to configuration changes.
     *
     * @param intent            the current new intent that dispatched the new activity instance
     * @param savedInstanceState the bundle with the previous information
     */
    private void doOnNewIntent(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            // The flag is recomputed on each call: it is true only when a saved bundle says so.
            // Example: first launch with PARAM_SESSION_EXPIRATION true has a null bundle, so the
            // flag becomes true and the message shows; after rotation the bundle holds true and
            // nothing is shown.
            extrasClearedOut = savedInstanceState != null
                    && savedInstanceState.getBoolean(BUNDLE_KEY_EXTRAS_CLEARED_OUT,
                    false);
            if (!extrasClearedOut) {
                // Marked before the message is shown so the next onSaveInstanceState already
                // records it as handled.
                extrasClearedOut = true;
                // Handle session expiration
                boolean showExpiration = intent.getBooleanExtra(PARAM_SESSION_EXPIRATION, false);
                if (showExpiration) {
                    showAdviseMessage(null, getString(R.string.time_logout));
                }
            }
        }
    }

    /**
     * Checks which button must be shown or the behave on the slide menu
     */
    private void setupButtons() {
        // With a token only the public zone button is visible and checked; without one only the
        // login button is visible. With no session the buttons are left as they are.
        Session session = getSession();
        if (session != null) {
            boolean hasSessionToken = session.hasSessionToken();
            if (hasSessionToken) {
                menu.loginButton.setVisibility(View.GONE);
                menu.logoutButton.setVisibility(View.GONE);
                menu.publicZoneButton.setVisibility(View.VISIBLE);
                menu.publicZoneButton.setChecked(true);
            } else {
                menu.loginButton.setVisibility(View.VISIBLE);
                // currentApiVersion is written only here. On API level Q and later the login
                // button gets extra padding, given in raw pixels.
                currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion >= Build.VERSION_CODES.Q) {
                    menu.loginButton.setPadding(32, 32, 24, 160);
                }
                menu.logoutButton.setVisibility(View.GONE);
                menu.publicZoneButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Relocate the contextual options view layout on top of everything in order to have it floating
     * over the slide menu
     */
    private void relocateContextualOptionsLayout() {
        // Detaching the strip from mainLayout and re-adding it to slidingMenu keeps it drawn above
        // the menu content.
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        View contextualOptionsLayout = findViewById(R.id.contextualOptionsLayout);
        mainLayout.removeView(contextualOptionsLayout);

        RelativeLayout.LayoutParams contextualOptionsLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The float dimension is truncated to whole pixels and applied as equal left and right
        // margins; the strip is pinned to the parent bottom.
        float marginHorizontal = getResources().getDimension(R.dimen.margin_contextual_options);
        contextualOptionsLayoutParams.setMargins((int) marginHorizontal, 0, (int) marginHorizontal,
                0);
        contextualOptionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        slidingMenu.addView(contextualOptionsLayout, contextualOptionsLayoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enable the lifecycle tools information gathering
        ToolsTracing.collectLiveData();

        // Check if the UI needs reconstruction for language change
        Session session = getSession();
        if (session != null) {
            // currentConstructedLang is null on the first resume, so no recreate happens then. On
            // later resumes a language different from the one last seen triggers a recreate.
            if (currentConstructedLang != null
                    && !currentConstructedLang.equals(session.getCurrentLanguage())) {
                // Recreate the activity so the labels use the new language
                Handler handler = new Handler();
                final PublicAreaActivity activity = this;
                // Posting defers recreate until after this onResume returns; setupButtons and
                // checkPendingNavigation below still run on this instance first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.recreate();
                    }
                });
            }
            // Recorded on every resume so the next resume compares against the language this UI
            // was built with.
            currentConstructedLang = session.getCurrentLanguage();
        }
        // Checks if the selection has changed
        setupButtons();

        // There may be a pending navigation, check it here since the startup sequencer wraps this
        // Activity
        checkPendingNavigation();
    }

    @Override
    protected void onPause() {
        // Tracing is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /**
     * Checks if there is a pending navigation request and resolve its navigation request
     */
    private void checkPendingNavigation() {
        Session session = getSession();
        if (session != null) {
            Uri pendingNavigation = session.getPendingNavigation();
            if (pendingNavigation != null) {
                // The URI authority is matched case-insensitively, so "Manager" also matches. Each
                // handled case clears the pending request first so a later resume cannot run it
                // twice; an unrecognized authority stays stored in the session.
                if ("manager".equalsIgnoreCase(pendingNavigation.getAuthority())) {
                    // A navigation to the manager is pending
                    session.setPendingNavigation(null);
                    BaseFragment managerFragment = getManagerFragment();
                    // getManagerFragment returns null only without a session, in which case
                    // nothing is pushed.
                    if (managerFragment != null) {
                        addSubHomeFragment(managerFragment);
                    }
                } else if ("forgotpassword".equalsIgnoreCase(pendingNavigation.getAuthority())) {
                    session.setPendingNavigation(null);
                    invokeForgotPassword();
                } else if ("register".equalsIgnoreCase(pendingNavigation.getAuthority())) {
                    session.setPendingNavigation(null);
                    invokeEnrolment();
                }
            }
        }
    }

    /**
     * Starts the forgot password flow
     */
    protected void invokeForgotPassword() {
        OperationActivity.invokeForgotPassword(this, ChangeUserPasswordsProcess.PasswordType.FORGOT_PASSWORD);
    }

    /**
     * Starts the enrollment flow
     */
    protected void invokeEnrolment() {
        OperationActivity.invokeEnrollment(this);
    }

    /**
     * Builds the manager fragment: contact view if a manager is available offline, request view otherwise
     *
     * @return the manager fragment, or null if there is no session
     */
    private BaseFragment getManagerFragment() {
        BaseFragment fragment = null;
        Session session = getSession();
        if (session != null) {
            RemoteManager remoteManager = session.getOfflineRemoteManager();
            // A cached manager with contents shows the contact screen; a null or empty one shows
            // the request screen.
            if (remoteManager != null && remoteManager.hasContents()) {
                fragment = ContactYourManagerFragment.newInstance();
            } else {
                fragment = RequestManagerFragment.newInstance();
            }
        }
        return fragment;
    }

    @Override
    protected int getBackDrawableIconId() {
        return R.drawable.icon_nav01_icn1;
    }

    @Override
    protected String getStringTitle() {
        // No title string is supplied for the action bar.
        return null;
    }

    @Override
    protected int getSlidingMenuDrawableIconId() {
        return R.drawable.icon_nav01_icn2;
    }

    @Override
    protected void addFragmentToStackWithAnimations(BaseFragment fragment, String tag,
                                                    boolean addToBackStack, int inAnimResId, int outAnimResId, int inverseInAnimResId,
                                                    int inverseOutAnimResId) {
        super.addFragmentToStackWithAnimations(fragment, tag, addToBackStack, inAnimResId,
                outAnimResId, inverseInAnimResId, inverseOutAnimResId);
        // The menu highlight is updated after every programmatic push so it always matches the
        // fragment just added.
        switchCurrentFragmentButton(fragment);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Back navigation changes the top fragment without going through
        // addFragmentToStackWithAnimations, so the highlight is refreshed here too.
        switchCurrentFragmentButton(getTopFragment());
    }

    /**
     * Notify the sliding menu highlighting button that the current fragment changed
     *
     * @param fragment the current fragment visible on top
     */
    @Override
    protected void switchCurrentFragmentButton(BaseFragment fragment) {
        Session session = getSession();
        if (fragment != null && session != null) {
            boolean hasSessionToken = session.hasSessionToken();
            CheckableButton button = null;
            // The home screen highlights the button tagged "home" in the product family container;
            // if no such button exists, the null is ignored by setButtonHighlight.
            if (fragment instanceof PublicAreaFragment) {
                // Home
                button = (CheckableButton) menu.productFamilyButtonsContainer.findViewWithTag("home");
                setButtonHighlight(button);
            } else {
                BaseFragment.ModuleIdentifier moduleIdentifier = fragment.getModuleIdentifier();
                if (moduleIdentifier != null) {
                    switch (moduleIdentifier) {
                        // Location, settings and about screens leave the current highlight
                        // unchanged.
                        case LOCATION:
                        case SETTINGS:
                        case ABOUT:
                            break;
                        default:
                            // Any other module highlights the public zone button only with a
                            // session token; without one the button is null and nothing changes. A
                            // fragment with no module identifier changes nothing either.
                            button = hasSessionToken ? menu.publicZoneButton : null;
                            setButtonHighlight(button);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets the a checkable button highlight
     *
     * @param button the {@link com.rensatec.buzz.commons.ui.components.CheckableButton}
     */
    private void setButtonHighlight(CheckableButton button) {
        // A null button leaves the current highlight alone; otherwise all sliding buttons are
        // unchecked first, then this one is checked.
        if (button != null) {
            unCheckSlidingButtons();
            button.setChecked(true);
        }
    }

    /**
     * Navigate to the app home fragment which is the {@link PublicAreaFragment}.
     *
     * @return the {@link com.rensatec.buzz.commons.ui.base.BaseFragment} instance containing the {@link
     * PublicAreaFragment}
     */
    private BaseFragment gotoRootFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dashboardByTag = null;
        if (fragmentManager != null) {
            // An existing PublicAreaFragment is found by its fully qualified class name used as
            // the tag and reused; a new one is created only when none is registered under that
            // tag.
            String tag = "com.rensatec.buzz.modules.public_area.PublicAreaFragment";
            dashboardByTag = fragmentManager.findFragmentByTag(tag);
        }
        BaseFragment dashboardFragment;
        if (dashboardByTag instanceof PublicAreaFragment) {
            dashboardFragment = (PublicAreaFragment) dashboardByTag;
        } else {
            dashboardFragment = new PublicAreaFragment();
        }
        addRootFragment(dashboardFragment);

        return dashboardFragment;
    }

    @Override
    protected void onSlideMenuClick(View v) {
        Session session = getSession();
        if (session != null) {
            // Public zone returns to the root fragment and closes the menu; login opens
            // MainActivity and closes the menu; any other view only closes the menu. Without a
            // session nothing happens.
            if (v == menu.publicZoneButton) {
                // Navigate to root fragment
                gotoRootFragment();
                traceUserInteraction("appStandalonePublicMenuItemHome");
                toggleSlidingMenu();
            } else {
                if (v == menu.loginButton) {
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    traceUserInteraction("appStandalonePublicMenuItemLogin");
                }
                toggleSlidingMenu();
            }
        }
    }

    @Override
    public void navigateToSubHomeFragment(String productFamily) {
        // Sub-home navigation is handed to MainActivity: the family code goes in a nested bundle,
        // with the target class name, the SUBHOME navigation type and the later-navigate flag as
        // extras. All keys are literal strings.
        Bundle bundle = new Bundle();
        bundle.putString("com.rensatec.buzz.modules.dashboard.SubHomeFragment.KEY_FAMILY_CODE", productFamily);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_CLAZZ", SubHomeFragment.class.getName());
        intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_TYPE", MainActivity.NavigationTypes.SUBHOME);
        intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_LATER_NAVIGATE", true);
        intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_BUNDLE", bundle);
        startActivity(intent);
        toggleSlidingMenu();
    }

    /**
     * Creates a new root fragment
     */
    @Override
    public BaseFragment newAppRootFragment() {
        // The cached root fragment is reused across calls unless it is missing or being removed,
        // in which case a fresh PublicAreaFragment replaces it.
        if (rootFragment == null || rootFragment.isRemoving()) {
            rootFragment = new PublicAreaFragment();
        }
        return rootFragment;
    }

    @Override
    protected int getIdRootFragmentContainer() {
        return R.id.rootLayout;
    }

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    @Override
    public void onLoginCanceled() {
    }

    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment contextualOptionsDialogFragment, final OptionMenuItem item) {
        final BaseFragment topFragment = getTopFragment();
        if (topFragment != null) {
            // The quiero menu is hidden before the option is forwarded; with no top fragment the
            // touch is ignored.
            hideQuieroMenu();
            topFragment.onContextualOptionTouched(contextualOptionsDialogFragment, item);
        }
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        BaseFragment topFragment = getTopFragment();
        // With no top fragment there is no contextual menu.
        return topFragment != null ? topFragment.getContextualOptionsMenu(getResources()) : null;
    }

    @Override
    protected View getContextualOptionsView() {
        return contextualOptionsView;
    }

    @Override
    public void notificationPosted(String notification, Object info) {
        // Every notification, whatever its name or payload, only hides the progress indicator.
        hideProgressIndicator();
    }

    @Override
    public void onAllDownloadEnds(SessionImageContentsDownloader downloader,
                                  ArrayList<String> downloadedList) {
    }

    @Override
    public void onDownloadEnds(SessionImageContentsDownloader downloader, String url) {
        // Called once per downloaded URL. Every non-null configured link whose image URL equals
        // that URL, ignoring case, and that has public scope gets the image, so two public links
        // sharing one URL both update. Links without public scope are skipped, as is a URL with no
        // cached content.
        Session session = getSession();
        if (session != null) {
            ArrayList<PublicConfiguration.MenuLink> configuredMenuLinks = session
                    .getConfiguredMenuLinks();
            if (configuredMenuLinks != null && configuredMenuLinks.size() > 0) {
                for (PublicConfiguration.MenuLink link : configuredMenuLinks) {
                    if (link != null) {

                        boolean publicScope = link.getPublicScope();
                        String imageUrl = link.getImageUrl();

                        if (imageUrl != null && imageUrl.equalsIgnoreCase(url) && publicScope) {

                            //Obtaining data from cache.
                            SimpleByteArrayLruCache.CachedContent cachedImageContent = session.getCachedImageContent(this, url);
                            if (cachedImageContent != null) {
                                byte[] menuImage = cachedImageContent.value;
                                // The cached bytes are decoded into a bitmap bounded to the
                                // sliding menu icon size before being set on the link's button.
                                int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.slidingmenu_icon_size);
                                refreshDrawableButtonContainer(link, Tools.createBitmapBoundTo(menuImage, dimensionPixelSize));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadFailed(SessionImageContentsDownloader downloader, String url) {
    }

    @Override
    public void onDestroy() {
        // Kill the session object if the activity is destroyed
        if (isFinishing()) {
            Session session = getSession();
            if (session != null) {
                session.stopSession();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for the login request are handled here and never reach super. Results other than
        // RESULT_OK for this code are dropped.
        if (requestCode == SecurityActivity.SECURITY_ACTIVITY_LOGIN_CREDENTIALS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The top fragment is captured now but checked in the posted runnable, and only a
                // PublicAreaFragment receives the login result.
                final BaseFragment topFragment = getTopFragment();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (topFragment instanceof PublicAreaFragment) {
                            topFragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
