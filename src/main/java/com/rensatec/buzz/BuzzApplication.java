/*
 * Keeps the process-wide state of the app and drives the logged-in session's keep-alive and
 * expiry. The first setup builds one shared ToolBox that wires a Session and an Updater, and the
 * app then tracks the last started BaseActivity through a weak reference. When a session starts, a
 * repeating Handler ping and a pair of AlarmManager alarms run: the first alarm shows a
 * confirmation dialog and the second, 30 s later, logs out. Server replies come back through
 * notificationPosted, or through CreateTokenSessionHandler for re-login, and lead to a retry
 * message, the login-credentials screen or the public area. Location fixes, push messages, SMS
 * codes and deep links also pass through here and are handed to the current screen or to a fresh
 * task.
 */
package com.rensatec.buzz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;
import android.widget.Toast;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.beeper.sdk.interfaces.BBVAPushLibraryInterface;
import com.rensatec.beeper.sdk.model.ProviderMessage;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsLocalization;
import com.rensatec.buzz.commons.tools.ToolsSecurityChecking;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.io.receivers.SmsListener;
import com.rensatec.buzz.location.LocationMonitor;
import com.rensatec.buzz.location.LocationMonitor.LocationMonitorListener;
import com.rensatec.buzz.location.LocationMonitor.QualifiedCoordinates;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.Result.ResultCode;
import com.rensatec.buzz.modules.location.operations.GeographicCoordinates;
import com.rensatec.buzz.modules.security.SecurityActivity;
import com.rensatec.buzz.modules.security.SecurityActivity.SecurityOption;
import com.rensatec.buzz.modules.security.SecurityActivity.SecurityRequestType;
import com.rensatec.buzz.modules.security.operations.CloseSessionXmlOperation;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.rensatec.buzz.modules.security.operations.PingSessionXmlOperation;
import com.rensatec.buzz.modules.startup.LaunchTargetActivity;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.rensatec.buzz.modules.startup.PublicAreaActivity;
import com.rensatec.buzz.modules.startup.PushMessageActivity;
import com.rensatec.buzz.modules.startup.ReleaseNotesActivity;
import com.rensatec.buzz.modules.startup.StartActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter.NotificationListener;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

/**
 * Registers itself for activity lifecycle callbacks so it always knows the current BaseActivity,
 * and acts as the listener for Updater operation results, Session events, push delivery and
 * incoming SMS.
 */
public class BuzzApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks,
        NotificationCenter.NotificationListener,
        Session.SessionListener,
        BBVAPushLibraryInterface,
        SmsListener.SmsReceivedListener {

    /**
     * Push messages that arrived while no tracked screen was in the foreground, newest first
     * because each one is inserted at index 0; clearAndGetPushMessages drains it.
     */
    private ArrayList<ProviderMessage> stackedPushMessages;
    /**
     * Created in setupApp on the thread that runs onCreate, which is the main thread, so every
     * ping, dialog and logout runnable posted here runs on the UI thread.
     */
    private Handler handler;
    /**
     * Wall-clock millis of the last restartCloseSessionTimer call; isUserActive measures
     * inactivity from it, and while it is still 0 the elapsed time is huge and the user counts as
     * inactive.
     */
    private long lastInteraction;

    private static final String TAG = "BuzzApplication";

    /**
     * Shared by every static accessor; it stays null until ensureToolBox first runs, and
     * getSession and getUpdater return null until then.
     */
    private static ToolBox toolbox = null;
    private static WeakReference<BuzzApplication> currentApplication = null;
    /**
     * Set only in onActivityStarted and never cleared, so it can still point at a stopped or
     * finishing screen; readers check get() and, where it matters, isInForeground, isFinishing or
     * isAlreadyDestroyed.
     */
    private WeakReference<BaseActivity> currentActivity = null;
    /**
     * Set to true when the ping timer fires while the app is not in the foreground; every restart
     * or explicit ping resets it to false.
     */
    private AtomicBoolean invalidatedPingInBackground =
            new AtomicBoolean(false);
    private String build;
    private boolean deviceRooted = false;
    private boolean deviceDebugging = false;
    /**
     * Marks a confirmation dialog that came due in the background; onActivityResumed consumes it,
     * and the logout paths clear it.
     */
    private boolean hasPendingDialog;
    /**
     * True while a session is running and the confirmation dialog has not been raised;
     * ShowDialogTask turns it off and the dialog's continue button turns it back on.
     */
    private AtomicBoolean listeningUserInteraction =
            new AtomicBoolean(false);
    /**
     * Set to true by CheckSessionDialogFragment.show just before the dialog appears.
     */
    private boolean isSessionDialogShowing;
    /**
     * Built lazily on the first dialog and reused on every later show and dismiss.
     */
    private CheckSessionDialogFragment checkSessionDialogFragment;

    /**
     * Replaced by a new receiver each time startCloseSessionTimer runs; cancelling goes through
     * whichever instance was stored last.
     */
    private SessionAlarmReceiver closeSessionAlarm;

    /**
     * Separate listener for login and create-session responses, so those results do not pass
     * through this class's own notificationPosted.
     */
    private CreateTokenSessionHandler createTokenSessionHandler =
            new CreateTokenSessionHandler();
    
    /**
     * Preference key under which the last seen version code is stored in ciphered form by
     * hasChangedVersionCode.
     */
    private static final String STORE_KEY_VERSION_CODE = "STORE_KEY_VERSION_CODE";

    /**
     * Each task is created once and reused, so Handler.removeCallbacks can find the exact instance
     * that was posted.
     */
    private PingTimerTask pingTimerTask;
    private ShowDialogTask showDialogTask;
    private FontManager fontManager;

    /**
     * Kept so cancelLogout can remove the delayed runnable posted by setupLogout.
     */
    private Runnable logoutCallback;
    private LocationMonitorSupport locationSupport;
    /**
     * One-shot: continueAfterApplicationStartup calls it and then sets it to null.
     */
    private StartupListener startupListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Tools.logLine(TAG, "onCreate()");

        // setupApp must run before callbacks are registered, because onActivityResumed and the
        // timers rely on the handler and tasks it creates.
        setupApp();
        registerActivityLifecycleCallbacks(this);
    }

    private void setupApp() {
        // Published before the toolbox is built, so getCurrentApplication returns this instance
        // from this point on.
        currentApplication = new WeakReference<BuzzApplication>(this);
        ensureToolBox();
        // May be null when the asset is missing or unreadable; getAppBuild copes with that.
        this.build = loadBuild();
        // Root status is checked once per process and cached; isDeviceRooted returns the cached
        // value.
        this.deviceRooted = ToolsSecurityChecking.isDeviceRooted();
        this.deviceDebugging = false;

        Tools.logLine(TAG, "Java VM version: %1$s", System.getProperty("java.vm.version"));
        // Read for logging only; the fallback text is logged when the system property is absent.
        final String runtime =
                Tools.getSystemProperty("persist.sys.dalvik.vm.lib",
                        "(missing value: assuming Dalvik runtime library)");
        Tools.logLine(TAG, "Runtime library: %1$s", runtime);

        // The push stack, handler and reusable tasks must exist before any session event or push
        // arrives.
        this.stackedPushMessages = new ArrayList<ProviderMessage>();
        this.handler = new Handler();
        this.pingTimerTask = new PingTimerTask();
        this.showDialogTask = new ShowDialogTask();
    }

    /**
     * Returns null before onCreate has run or after the weak reference has been cleared.
     */
    public static BuzzApplication getCurrentApplication() {
        BuzzApplication current = null;
        if (currentApplication != null) {
            current = currentApplication.get();
        }
        return current;
    }

    /**
     * When the activity belongs to this application, ensureToolBox either creates the toolbox or
     * syncs the resource language with the session; otherwise the static toolbox is returned as it
     * is and may still be null.
     */
    public static ToolBox getToolBox(Activity activity) {
        Tools.logLine(TAG, "getToolBox(Activity)");
        if (activity != null) {
            Tools.logLine(TAG, "activity != null");
            Application application = activity.getApplication();
            if (application instanceof BuzzApplication) {
                Tools.logLine(TAG, "application instanceof BuzzApplication");
                BuzzApplication buzzAplication =
                        (BuzzApplication) application;
                toolbox = buzzAplication.ensureToolBox();
            }
        }
        return toolbox;
    }

    /**
     * Synchronized so two callers cannot both see null and build two toolboxes. The first call
     * builds the ToolBox, a Session and an Updater from it, and wires them with toolbox.setup;
     * later calls only reapply the session language when it differs.
     */
    private synchronized ToolBox ensureToolBox() {
        if (toolbox == null) {
            Tools.logLine(TAG, "toolbox == null -> creating a new ToolBox instance");
            toolbox = new ToolBox(this);
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) this.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            Session session = new Session(this, toolbox);
            // Applies the session's language to the resources first, so strings loaded from here
            // on match it.
            ToolsLocalization.setResourcesConfiguracionLanguage(this,
                    session.getCurrentLanguage());
            
            Updater updater = new Updater(this, toolbox,
                    connectivityManager);
            // Tells the updater how to digest ETags, which operations to cache and which ones fall
            // back to cached data on failure.
            updater.setup(Constants.CACHE_ETAG_DIGEST,
                    Constants.CACHEABLE_OPERATIONS,
                    Constants.ON_FAILURE_RETURN_CACHED_OPERATIONS);

            ToolsTracing.configureTagger(this, session);
            toolbox.setup(session, updater);
            // Needed for onSessionStart and onSessionEnd, which start and stop the ping and
            // close-session timers.
            session.addSessionListener(this);
            // The font manager and location support are created only on this first pass; their
            // getters return null if the toolbox was never built here.
            this.fontManager = new FontManager(this.getAssets());
            this.locationSupport = new LocationMonitorSupport();
        }
        else {
            // Toolbox already exists: only keep the resource locale in step with the session's
            // current language.
            Session s = getSession();
            if (s != null) {
                ToolsLocalization.updateConfigurationLanguageIfNeeded(this,
                        s.getCurrentLanguage());
            }
        }
        return toolbox;
    }

    /**
     * Reads assets/build.txt as ISO-8859-1 text and trims it; any failure is logged and yields
     * null, and the stream is closed in finally whether or not reading succeeded.
     */
    private String loadBuild() {
        String result = null;
        InputStream is = null;
        try {
            is = this.getAssets().open("build.txt",
                    AssetManager.ACCESS_BUFFER);
            StringWriter writer = new StringWriter();
            Tools.copy(is, writer, "iso-8859-1");
            result = writer.toString();
            if (result != null) {
                result = result.trim();
            }
        }
        catch (Throwable t) {
            Tools.logThrowable(TAG, t);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Throwable e) {
                    Tools.logThrowable(TAG, e);
                }
            }
        }
        return result;
    }

    public String getBuild() {
        return this.build;
    }

    public boolean isDeviceRooted() {
        return this.deviceRooted;
    }

    public boolean isDeviceDebugging() {
        return this.deviceDebugging;
    }

    /**
     * Prefixes the build id with "5.0.", so a build.txt holding "123" gives "5.0.123" and a
     * missing one gives "5.0.".
     */
    public String getAppBuild() {
        StringBuilder sb = new StringBuilder();
        sb.append("5.0");
        sb.append('.');
        if (this.build != null) {
            sb.append(this.build);
        }
        return sb.toString();
    }

    /**
     * Null until the toolbox has been built.
     */
    @CheckForNull
    public static Session getSession() {
        return toolbox != null ? toolbox.getSession() : null;
    }

    @CheckForNull
    public static Updater getUpdater() {
        return toolbox != null ? toolbox.getUpdater() : null;
    }

    public FontManager getFontManager() {
        return this.fontManager;
    }

    /**
     * Either finishes startup at once or defers it until the release notes screen calls
     * continueAfterReleaseNotesActivity.
     */
    public void invokeApplicationStartup(final StartupListener listener) {
        this.startupListener = listener;
        invokeStartupProcess();
    }

    private void invokeStartupProcess() {

        boolean continueAfterApplicationStartup = true;

        Session session = getSession();
        if (session != null) {
            PublicConfiguration publicConfiguration =
                    session.getPublicConfiguration();
            if (publicConfiguration != null) {
                // When the public configuration says release notes are due, completion of the
                // listener is deferred instead of happening now.
                if (publicConfiguration.mustShowReleaseNotes(
                        ensureToolBox())) {
                    continueAfterApplicationStartup = false;
                    showReleaseNotesActivity();
                }
            }
        }
        
        if (continueAfterApplicationStartup) {
            continueAfterApplicationStartup();
        }
    }

    /**
     * Reports completion with true and forgets the listener, so a second call does nothing.
     */
    private void continueAfterApplicationStartup() {
        if (this.startupListener != null) {
            this.startupListener.onApplicationStartupCompleted(true);
            this.startupListener = null;
        }
    }

    /**
     * Opens the main screen and finishes the calling screen so it is not left on the back stack.
     */
    public void startApplicationNavigation(Activity from) {
        if (from != null) {
            Intent intent = new Intent(from, MainActivity.class);
            from.startActivity(intent);
            from.finish();
        }
    }

    /**
     * Compares the installed versionCode with the value stored under STORE_KEY_VERSION_CODE (0
     * when absent) and stores the new one on change. On a first run with versionCode 42 it finds
     * 0, returns true and stores 42; the next call returns false. A null session or any exception
     * returns false.
     */
    public boolean hasChangedVersionCode(Session session) {
        boolean hasChangedVersion = false;
        boolean result = false;
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null && session != null) {
                int versionCode =
                        packageManager.getPackageInfo(getPackageName(),
                                0).versionCode;
                SharedPreferences preferences =
                        getSharedPreferences("com.rensatec.buzz.storage",
                                Context.MODE_PRIVATE);
                int oldVersion = session.loadCipheredInteger(this,
                        preferences,
                        STORE_KEY_VERSION_CODE, 0);
                hasChangedVersion = (oldVersion != versionCode);
                if (hasChangedVersion) {
                    session.saveCipheredInteger(this, preferences,
                            STORE_KEY_VERSION_CODE, versionCode);
                }
                result = hasChangedVersion;
            }
        }
        catch (Throwable e) {
            Tools.logThrowable(TAG, e);
        }
        return result;
    }

    public boolean isInvalidatedPingInBackground() {
        return this.invalidatedPingInBackground.get();
    }

    public void setIsSessionDialogShowing(boolean isSessionDialogShowing) {
        this.isSessionDialogShowing = isSessionDialogShowing;
    }

    public boolean isListeningUserInteraction() {
        return this.listeningUserInteraction.get();
    }

    public void setListeningUserInteraction(boolean listeningUserInteraction) {
        this.listeningUserInteraction.set(listeningUserInteraction);
    }

    /**
     * A null text becomes an empty toast; nothing is shown when the tracked activity has been
     * collected.
     */
    public void showToast(String text) {
        BaseActivity activity = currentActivity.get();
        if (activity != null) {
            Toast toast = Toast.makeText(activity, text != null ? text : "",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Each location method below returns false or null, or does nothing, when location support was
     * never created.
     */
    public boolean supportsLocationMonitoring() {
        boolean result = false;
        if (null != locationSupport) {
            result = locationSupport.hasLocationProviders();
        }
        return result;
    }

    public boolean startLocationMonitoring(
            LocationReceiver listener) {
        boolean result = false;
        if (null != locationSupport) {
            result = locationSupport.startLocationMonitoring(listener);
        }
        return result;
    }

    public GeographicCoordinates retrieveLastKnownLocation() {
        GeographicCoordinates result = null;
        if (null != locationSupport) {
            result = locationSupport.retrieveLastKnownLocation();
        }
        return result;
    }

    public void stopLocationMonitoring(
            LocationReceiver listener) {
        if (null != locationSupport) {
            locationSupport.stopLocationMonitoring(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Only BaseActivity screens are tracked; any other activity leaves the reference unchanged.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            this.currentActivity = new WeakReference<BaseActivity>(baseActivity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Shows a session dialog that came due while no tracked screen was in the foreground,
        // once a tracked screen is resumed.
        if (this.hasPendingDialog && activity instanceof BaseActivity) {
            // The flag is cleared first, so resuming another screen does not show the dialog a
            // second time.
            this.hasPendingDialog = false;
            showSessionCheckDialog();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Returns false, so the caller handles the back press itself.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Relies on the tracked screen's own foreground flag; false when no screen is tracked or it
     * has been collected.
     */
    public boolean isInForeground() {
        BaseActivity activity = null;
        if (this.currentActivity != null) {
            activity = this.currentActivity.get();
        }
        return activity != null && activity.isInForeground();
    }

    /**
     * The Updater delivers here the results of operations invoked through doInvokeOperation. Ping
     * replies go to processPingResponse. A close-session reply hides the progress spinner that
     * doLogout showed and stops all timers, then either ends the session locally and opens the
     * public area when the user asked to leave, or asks for credentials with SESSION_EXPIRATION
     * when the logout was triggered by expiry.
     */
    @Override
    public void notificationPosted(String notification,
                                   Object info) {
        if (PingSessionXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document =
                    DocumentParserResponse.getDocumentParser(info);
            if (document instanceof PingSessionXmlOperation) {
                PingSessionXmlOperation response =
                        (PingSessionXmlOperation) document;
                processPingResponse(response);
            }
        }
        else if (CloseSessionXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document =
                    DocumentParserResponse.getDocumentParser(info);
            if (document instanceof CloseSessionXmlOperation) {
                CloseSessionXmlOperation response =
                        (CloseSessionXmlOperation) document;
                if (this.currentActivity != null) {
                    BaseActivity baseActivity =
                            this.currentActivity.get();
                    if (baseActivity != null) {
                        baseActivity.hideProgressIndicator();
                    }
                }
                this.stopTimers();
                // isOnDemand carries the value passed to doLogout: true from the dialog's exit
                // button, false from the inactivity alarm or delayed logout.
                if (response.isOnDemand()) {
                    doCloseSession();
                    finishForPublicArea();
                }
                else {
                    invokeSecurityActivityForLoginCredentials(SecurityOption.SESSION_EXPIRATION);
                }
            }
        }
    }

    /**
     * Stops the Handler dialog timer, cancels both AlarmManager alarms and removes the pending
     * ping, in that order.
     */
    public void stopTimers() {
        stopSessionDialogTimer();
        stopCloseSessionTimer();
        stopPingTimer();
    }

    /**
     * OK, ADVISE, INFO and NON_EXISTENT go to showRetryOperationMessage, which only acts for
     * on-demand pings; LOGIN_CREDENTIALS starts the re-login path, and any other code is ignored.
     */
    protected void processPingResponse(PingSessionXmlOperation operation) {
        if (operation != null) {
            Result result = operation.getResult();
            if (result != null) {
                ResultCode resultCode = result.getCode();
                switch (resultCode) {
                    case OK:
                    case ADVISE:
                    case INFO:
                    case NON_EXISTENT:
                        showRetryOperationMessage(operation);
                        break;
                    case LOGIN_CREDENTIALS: {
                        this.onLoginCredentialsForPingResponse();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the retry message on the tracked screen only when the ping was requested explicitly
     * rather than by the timer.
     */
    private void showRetryOperationMessage(PingSessionXmlOperation operation) {
        if (operation.isOnDemand()) {
            if (this.currentActivity != null) {
                BaseActivity baseActivity =
                        this.currentActivity.get();
                if (baseActivity != null) {
                    baseActivity.showErrorMessage("",
                            getString(R.string.session_retry));
                }
            }
        }
    }

    /**
     * With a stored session token, re-login goes through createTokenSessionHandler; without one,
     * the credentials screen opens with SESSION_EXPIRATION.
     */
    public void onLoginCredentialsForPingResponse() {
        Session session = getSession();
        if (session != null) {
            if (session.hasSessionToken()) {
                if (this.createTokenSessionHandler != null) {
                    this.createTokenSessionHandler.invokeLoginForPingResponse();
                }
            }
            else {
                invokeSecurityActivityForLoginCredentials(SecurityOption.SESSION_EXPIRATION);
            }
        }
    }

    /**
     * Same as the overload above, but the caller picks the option passed to the credentials screen
     * when no token exists.
     */
    public void onLoginCredentialsForPingResponse(SecurityOption securityOption) {
        Session session = getSession();
        if (session != null) {
            if (session.hasSessionToken()) {
                if (this.createTokenSessionHandler != null) {
                    this.createTokenSessionHandler.invokeLoginForPingResponse();
                }
            }
            else {
                invokeSecurityActivityForLoginCredentials(securityOption);
            }
        }
    }

    /**
     * Does nothing when no screen is tracked, when the tracked screen is finishing, or when it is
     * already a SecurityActivity asking for credentials, so credential screens are not stacked.
     */
    protected void invokeSecurityActivityForLoginCredentials(SecurityOption securityOption) {
        boolean requestLoginCredentials = true;
        BaseActivity activity = this.currentActivity.get();
        if (activity != null) {
            if (activity.isFinishing()) {
                requestLoginCredentials = false;
            }
            else {
                if (activity instanceof SecurityActivity) {
                    SecurityActivity securityActivity = (SecurityActivity) activity;
                    if (securityActivity.isLoginCredentialsRequest()) {
                        requestLoginCredentials = false;
                    }
                }
            }
        }
        if (activity != null && requestLoginCredentials) {

            Intent intent = new Intent(activity,
                    SecurityActivity.class);
            intent.putExtra(SecurityActivity.REQUEST_TYPE_EXTRA,
                    SecurityRequestType.LOGIN_CREDENTIALS);
            if (securityOption != null) {
                intent.putExtra(SecurityActivity.SECURITY_OPTION_EXTRA,
                        securityOption);
            }
            // Always set, telling the security screen to ignore the operation that was in progress
            // when the session expired.
            intent.putExtra(SecurityActivity.IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION_EXTRA,
                    true);
            // Started for a result, so the outcome returns to the tracked screen under
            // SECURITY_ACTIVITY_LOGIN_CREDENTIALS_REQUEST_CODE.
            activity.startActivityForResult(intent,
                    SecurityActivity.SECURITY_ACTIVITY_LOGIN_CREDENTIALS_REQUEST_CODE);
        }
    }

    private void showReleaseNotesActivity() {
        startReleaseNotesActivity();
    }

    /**
     * CLEAR_TOP brings an existing release-notes screen to the front instead of stacking a new
     * one; nothing starts when no screen is tracked.
     */
    public void startReleaseNotesActivity() {
        if (this.currentActivity != null) {
            Activity from = this.currentActivity.get();
            if (from != null) {
                Intent intent = new Intent(from,
                        ReleaseNotesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                from.startActivity(intent);
            }
        }
    }

    /**
     * Saves the current app build as the last installation version and the configuration's
     * release-notes date, then completes the pending startup listener.
     */
    public void continueAfterReleaseNotesActivity() {
        Session session = getSession();
        if (session != null) {
            String buildVersion = getAppBuild();
            session.setAndSaveLastInstallationVersion(buildVersion);
            PublicConfiguration configuration =
                    session.getPublicConfiguration();
            if (configuration != null) {
                Date currentReleaseNotesDate =
                        configuration.getReleaseNotesDate(session);
                session.setLastReleaseNotesDate(
                        currentReleaseNotesDate);
            }
        }
        continueAfterApplicationStartup();
    }

    /**
     * Enables interaction tracking and starts the Handler ping loop and the two inactivity alarms;
     * the confirmation dialog itself comes from the first alarm.
     */
    @Override
    public void onSessionStart() {
        this.listeningUserInteraction.set(true);
        startPingTimer();
        startCloseSessionTimer();
    }

    @Override
    public void onProductsUpdate() {
        
    }

    /**
     * Only the ping timer is stopped here.
     */
    @Override
    public void onSessionEnd() {
        stopPingTimer();
    }

    /**
     * Stops before starting so only one ping post is ever queued; when not logged in, only the
     * background flag is reset.
     */
    public void restartPingTimer() {
        Tools.logLine(TAG, "restartPingTimer");
        this.invalidatedPingInBackground.set(false);
        Session session = getSession();
        if (session != null && session.isLogged()) {
            stopPingTimer();
            startPingTimer();
        }
    }

    public void pingToServer(boolean isOnDemand) {
        Tools.logLine(TAG, "pingToServer");
        this.invalidatedPingInBackground.set(false);
        Session session = getSession();
        if (session != null && session.isLogged()) {
            doPingToServer(isOnDemand);
        }
    }

    /**
     * The configured timeout is in seconds, so 120 becomes 120000 ms; PingTimerTask posts itself
     * again with this delay every time it runs, making the loop repeat.
     */
    private void startPingTimer() {
        if (this.handler != null) {
            Session session = getSession();
            if (session != null) {
                long timeout =
                        session.getConfiguredPingTimeout() * 1000;
                Tools.logLine(TAG, "startPingTimer (ms): " + String.valueOf(timeout));
                this.handler.postDelayed(this.pingTimerTask,
                        timeout);
            }
        }
    }

    private void stopPingTimer() {
        if (this.handler != null) {
            Tools.logLine(TAG, "stopPingTimer");
            this.handler.removeCallbacks(this.pingTimerTask);
        }
    }

    /**
     * Records the interaction time even when not logged in, but re-arms the alarms only for a
     * logged-in session.
     */
    public void restartCloseSessionTimer() {
        lastInteraction = System.currentTimeMillis();
        this.invalidatedPingInBackground.set(false);
        Session session = getSession();
        if (session != null && session.isLogged()) {
            stopCloseSessionTimer();
            startCloseSessionTimer();
        }
    }

    /**
     * A fresh receiver arms both alarms from the inactivity timeout: 300 s gives the dialog alarm
     * at +300000 ms and the close alarm at +330000 ms of elapsed realtime. With no session no
     * alarm is set, and cancelAlarm on that receiver then does nothing.
     */
    private void startCloseSessionTimer() {
        closeSessionAlarm = new SessionAlarmReceiver();
        Session session = getSession();
        if (session != null) {
            long timeout = session.getConfiguredInactivityTimeout() * 1000;
            closeSessionAlarm.setAlarm(this, (int) timeout);
        }
    }

    private void stopCloseSessionTimer() {
        if (closeSessionAlarm != null) {
            closeSessionAlarm.cancelAlarm();
        }
    }

    /**
     * Restarts the Handler-based dialog timer, which is separate from the dialog alarm armed by
     * startCloseSessionTimer.
     */
    public void restartSessionDialogTimer() {
        Tools.logLine(TAG, "restartPingTimer");
        this.invalidatedPingInBackground.set(false);
        Session session = getSession();
        if (session != null && session.isLogged()) {
            stopSessionDialogTimer();
            startSessionDialogTimer();
        }
    }

    /**
     * Uses the same inactivity timeout in milliseconds as the alarms, but it runs on the handler.
     */
    private void startSessionDialogTimer() {
        if (this.handler != null) {
            Session session = getSession();
            if (session != null) {
                long timeout =
                        session.getConfiguredInactivityTimeout() * 1000;
                Tools.logLine(TAG, "startSessionDialogTimer (ms): " + String.valueOf(timeout));
                this.handler.postDelayed(this.showDialogTask,
                        timeout);
            }
        }
    }

    private void stopSessionDialogTimer() {
        if (this.handler != null) {
            Tools.logLine(TAG, "stopSessionDialogTimer");
            this.handler.removeCallbacks(this.showDialogTask);
        }
    }

    /**
     * True only while logged in and the last interaction is within the inactivity timeout; with
     * 300 s configured and the last interaction 200 s ago, 200000 < 300000 so the user is active.
     */
    private boolean isUserActive() {
        boolean isActive = false;
        Session session = getSession();
        if (session != null && session.isLogged()) {
            isActive = false;
            long nowTime = System.currentTimeMillis();
            long timeout =
                    session.getConfiguredInactivityTimeout() * 1000;
            if ((nowTime - lastInteraction) < timeout) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * Posts a logout that runs 20000 ms later unless cancelLogout removes it first; it clears the
     * pending dialog, hides the dialog and logs out as not on demand.
     */
    private void setupLogout() {
        this.logoutCallback = new Runnable() {

            @Override
            public void run() {
                BuzzApplication.this.hasPendingDialog = false;
                BuzzApplication.this.hideSessionDialog();
                BuzzApplication.this.doLogout(false);
            }
        };
        this.handler.postDelayed(this.logoutCallback,
                20000L);
    }

    /**
     * Only acts when setupLogout has run at least once; it also drops any pending dialog.
     */
    private void cancelLogout() {
        if (this.logoutCallback != null) {
            this.hasPendingDialog = false;
            this.handler.removeCallbacks(this.logoutCallback);
        }
    }

    /**
     * Requires a tracked screen and a toolbox. The progress spinner shown here is hidden again in
     * notificationPosted when the close-session reply arrives.
     */
    private void doLogout(boolean isOnDemand) {
        if (this.currentActivity != null) {
            BaseActivity baseActivity =
                    this.currentActivity.get();
            if (baseActivity != null) {
                if (toolbox != null) {
                    baseActivity.showProgressIndicator();
                    CloseSessionXmlOperation operation =
                            new CloseSessionXmlOperation(toolbox,
                                    isOnDemand);
                    doInvokeOperation(operation);
                }
            }
        }
    }

    private void doCloseSession() {
        Session session = getSession();
        if (session != null) {
            session.endSession();
        }
    }

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; the tracked
     * screen is only used to check that one exists.
     */
    private void finishForPublicArea() {
        BaseActivity activity = this.currentActivity.get();
        if (activity != null) {
            Intent intent = new Intent(activity,
                    PublicAreaActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shares one LocationMonitor among many LocationReceivers, each stored with its registration
     * time. The monitor starts with the first receiver and stops when the last one leaves. GPS
     * fixes take priority over network fixes, deliveries are throttled, and a periodic timer
     * reports receivers that have waited too long.
     */
    private class LocationMonitorSupport implements LocationMonitorListener {

        private LocationMonitor locationMonitor;
        private GeographicCoordinates gpsLocation;
        private GeographicCoordinates networkLocation;
        private long lastLocationNotificationTime;
        /**
         * Scratch list that receives a snapshot of the registered receivers, so callbacks are made
         * over a copy rather than over the map's key set.
         */
        private final ArrayList<LocationReceiver> locationListeners =
                new ArrayList<BuzzApplication.LocationReceiver>();
        private Timer locationTimer = null;
        /**
         * Receiver to registration time in millis, used by checkLocationTimeout.
         */
        private HashMap<LocationReceiver, Long> locationReceivers =
                new HashMap<BuzzApplication.LocationReceiver, Long>();

        public LocationMonitorSupport() {
            super();
        }
        
        /**
         * True when either the GPS or the network provider is enabled in system settings.
         */
        public boolean hasLocationProviders() {
            LocationManager locationManager =
                    (LocationManager) BuzzApplication.this.getSystemService(
                            Context.LOCATION_SERVICE);
            boolean gpsProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gpsProviderEnabled || networkProviderEnabled;
        }

        /**
         * Re-registers the receiver with a fresh start time. It is removed first, so when it was
         * the only receiver the monitor is stopped and may then be started again below.
         */
        public boolean startLocationMonitoring(
                LocationReceiver listener) {
            boolean result = false;
            synchronized (this) {
                stopLocationMonitoring(listener);
                if (this.locationMonitor == null) {
                    this.locationMonitor =
                            new LocationMonitor(BuzzApplication.this,
                                    this);
                }
                long startLocationTime = System.currentTimeMillis();
                this.locationReceivers.put(listener, startLocationTime);
                // Monitor already running: cached fixes and the throttle time are reset, so the
                // next fix is delivered at once to every receiver.
                if (this.locationMonitor.isStarted()) {
                    result = true;
                    this.lastLocationNotificationTime = 0l;
                    this.gpsLocation = null;
                    this.networkLocation = null;
                }
                else {
                    Tools.logLine(TAG, "startLocationMonitoring");
                    result = this.locationMonitor.start();
                    if (result) {
                        // The timer first fires 10 s after the monitor starts, then every 10 s. It
                        // is not scheduled again when a receiver joins a monitor that is already running.
                        scheduleLocationTimer();
                    }
                    else {
                        // Start failed: the receiver is removed again, leaving no orphan entry,
                        // and false is returned.
                        stopLocationMonitoring(listener);
                    }
                }
            }
            return result;
        }

        /**
         * Narrows the monitor's last fix to float coordinates and also stores it in the session;
         * null when there is no monitor or no fix yet.
         */
        public GeographicCoordinates retrieveLastKnownLocation() {
            GeographicCoordinates result = null;
            if (null != this.locationMonitor) {
                QualifiedCoordinates coordinates =
                        this.locationMonitor.getLastKnownLocation();
                if (null != coordinates) {
                    result = new GeographicCoordinates((float) coordinates.getLatitude(),
                            (float) coordinates.getLongitude());
                }
            }
            if (null != result) {
                Session session = getSession();
                if (session != null) {
                    session.setCurrentCoordinates(result, true);
                }
            }
            return result;
        }

        /**
         * Removing an unknown receiver is harmless. When none remain, the timer is cancelled, the
         * fixes and throttle are reset and the monitor is stopped, but kept for reuse.
         */
        public void stopLocationMonitoring(
                LocationReceiver listener) {
            synchronized (this) {
                if (this.locationReceivers.containsKey(listener)) {
                    this.locationReceivers.remove(listener);
                }
                if (this.locationReceivers.size() == 0) {
                    Tools.logLine(TAG, "stopLocationMonitoring");
                    cancelLocationTimer();
                    this.lastLocationNotificationTime = 0l;
                    this.gpsLocation = null;
                    this.networkLocation = null;
                    if (this.locationMonitor != null) {
                        this.locationMonitor.stop();
                    }
                }
            }
        }

        /**
         * A GPS provider id goes to the GPS path; any other id, including null, is treated as a
         * network fix.
         */
        @Override
        public void locationUpdated(QualifiedCoordinates coordinates,
                                    String providerId,
                                    String[] motionDescription) {
            Tools.logLine(TAG, "LocationUpdated: from local infrastructure");
            if (null != coordinates) {
                if (null != providerId) {
                    Tools.logLine(TAG, "LocationUpdated: located by " + providerId);
                }
                Tools.logLine(TAG, "LocationUpdated: located at: "
                        + String.valueOf(coordinates.getLatitude())
                        + ", "
                        + String.valueOf(coordinates.getLongitude()));
                GeographicCoordinates target =
                        new GeographicCoordinates((float) coordinates.getLatitude(),
                                (float) coordinates.getLongitude());
                if (LocationManager.GPS_PROVIDER.equals(providerId)) {
                    this.gpsLocationUpdated(target);
                }
                else {
                    this.networkLocationUpdated(target);
                }
            }
        }

        /**
         * Every registered receiver is told the service is out, and all stay registered.
         */
        @Override
        public void locationOutOfService() {
            Tools.logLine(TAG, "LocationMonitor: out of service bzz");
            synchronized (this) {
                this.locationListeners.clear();
                this.locationListeners.addAll(this.locationReceivers.keySet());
                final int size = this.locationListeners.size();
                for (int i = 0; i < size; i++) {
                    LocationReceiver listener =
                            this.locationListeners.get(i);
                    if (null != listener) {
                        listener.locationOutOfService();
                    }
                }
                this.locationListeners.clear();
            }
        }

        /**
         * A GPS fix is always stored, pushed to the session and offered for delivery.
         */
        private void gpsLocationUpdated(
                GeographicCoordinates location) {
            Tools.logLine(TAG, "gpsLocationUpdated");
            synchronized (this) {
                this.gpsLocation = location;
                Session session = getSession();
                if (session != null) {
                    session.setCurrentCoordinates(this.gpsLocation,
                            true);
                }
                notifyLocationUpdated(location);
            }
        }

        /**
         * A network fix is stored but only published while no GPS fix has been seen since the last
         * reset.
         */
        private void networkLocationUpdated(
                GeographicCoordinates location) {
            Tools.logLine(TAG, "networkLocationUpdated");
            synchronized (this) {
                if (null != location) {
                    this.networkLocation = location;
                    if (null == this.gpsLocation) {
                        Session session = getSession();
                        if (session != null) {
                            session.setCurrentCoordinates(this.networkLocation,
                                    true);
                        }
                        notifyLocationUpdated(location);
                    }
                }
            }
        }

        /**
         * Picks the GPS fix if present, else the network fix; nothing is sent when neither exists
         * or the monitor is gone.
         */
        private void notifyLocationUpdated(
                GeographicCoordinates location) {
            Tools.logLine(TAG, "notifyLocationUpdated");
            synchronized (this) {
                if (null != this.locationMonitor) {
                    boolean readyToNotifyLocation = false;
                    GeographicCoordinates coordinates = null;
                    if (null == this.gpsLocation) {
                        Tools.logLine(TAG, "current GPS location is null");
                        if (null == this.networkLocation) {
                            Tools.logLine(TAG, "current network location is null, so wait for location...");
                        }
                        else {
                            Tools.logLine(TAG, "current network location is NOT null");
                            coordinates = this.networkLocation;
                            readyToNotifyLocation = true;
                        }
                    }
                    else {
                        Tools.logLine(TAG, "current GPS location is NOT null");
                        coordinates = this.gpsLocation;
                        readyToNotifyLocation = true;
                    }
                    if (readyToNotifyLocation) {
                        Tools.logLine(TAG, "ready to notify location");
                        notifyLocationChange(coordinates);
                    }
                }
                else {
                    Tools.logLine(TAG, "location monitor is null, so ignoring...");
                }
            }
        }

        /**
         * Elapsed time must strictly exceed the minimum interval, so a fix arriving exactly that
         * many millis after the last delivered one is dropped. After a reset the last time is 0,
         * so the next fix passes.
         */
        private void notifyLocationChange(GeographicCoordinates coordinates) {
            Tools.logLine(TAG, "Receiving notifyLocationChange");
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - this.lastLocationNotificationTime;
            if (elapsedTime > Constants.MIN_ELAPSED_TIME_BETWEEN_LOCATION_NOTIFICATIONS) {
                this.lastLocationNotificationTime = currentTime;
                doNotifyLocationChange(coordinates);
            }
            else {
                Tools.logLine(TAG, "Notification ignored due to throttling");
            }
        }

        /**
         * Takes a snapshot of the receivers under the lock and calls each one in turn.
         */
        private void doNotifyLocationChange(GeographicCoordinates coordinates) {
            synchronized (this) {
                this.locationListeners.clear();
                this.locationListeners.addAll(this.locationReceivers.keySet());
                final int size = this.locationListeners.size();
                for (int i = 0; i < size; i++) {
                    LocationReceiver listener =
                            this.locationListeners.get(i);
                    if (null != listener) {
                        listener.locationReceived(coordinates);
                    }
                }
                this.locationListeners.clear();
            }
        }

        /**
         * java.util.Timer runs the task on its own background thread, which is why
         * checkLocationTimeout takes the same lock as the other methods.
         */
        private void scheduleLocationTimer() {
            Tools.logLine(TAG, "scheduleLocationTimer");
            this.locationTimer = new Timer();
            this.locationTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    checkLocationTimeout();
                }
            }, 10000, 10000);
        }

        /**
         * Returns whether a timer existed; a cancelled Timer cannot be reused, so the field is
         * cleared and scheduleLocationTimer creates a new one.
         */
        private boolean cancelLocationTimer() {
            boolean result = false;
            if (null != this.locationTimer) {
                this.locationTimer.cancel();
                this.locationTimer = null;
                result = true;
            }
            return result;
        }

        /**
         * Calls locationTimeout for each receiver registered more than 60000 ms ago, and calls it
         * again on every 10 s tick while the receiver stays registered, since its start time is
         * only reset by startLocationMonitoring. For a receiver added when the timer started, the
         * first such tick is about 70 s in. A receiver with no recorded start time is treated as
         * timed out.
         */
        private void checkLocationTimeout() {
            synchronized (this) {
                long nowTime = System.currentTimeMillis();
                long timeoutTime = 60000L;
                this.locationListeners.clear();
                this.locationListeners.addAll(this.locationReceivers.keySet());
                final int size = this.locationListeners.size();
                for (int i = 0; i < size; i++) {
                    LocationReceiver listener =
                            this.locationListeners.get(i);
                    if (null != listener) {
                        Long startTime = this.locationReceivers.get(listener);
                        if (null != startTime) {
                            long elapsedTime = nowTime - startTime.longValue();
                            if (elapsedTime > timeoutTime) {
                                listener.locationTimeout();
                            }
                        }
                        else {
                            listener.locationTimeout();
                        }
                    }
                }
                this.locationListeners.clear();
            }
        }
    }

    /**
     * locationTimeout is called on the location Timer's background thread while the support
     * object's lock is held.
     */
    public static interface LocationReceiver {
        void locationReceived(GeographicCoordinates coordinates);

        void locationOutOfService();

        void locationTimeout();
    }

    public static interface StartupListener {
        void onApplicationStartupCompleted(boolean dispose);
    }

    /**
     * Arms two wake-up alarms on elapsed realtime: one at the inactivity timeout to show the
     * confirmation dialog, and one 30000 ms later to close the session. Both broadcasts come back
     * to this receiver class, which dispatches them by the requestCode extra.
     */
    public static class SessionAlarmReceiver extends WakefulBroadcastReceiver {

        // The app's AlarmManager, which provides access to the system alarm services.
        private AlarmManager alarmManager;
        // Pending intent that is triggered when the alarm fires.
        private PendingIntent alarmIntent;
        /**
         * Pending intent for the earlier alarm, the one that shows the session confirmation
         * dialog.
         */
        private PendingIntent dialogIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which matches neither id, so the broadcast is ignored;
            // matched ids are handed to the application, which posts the work to its main-thread
            // handler.
            BuzzApplication application = (BuzzApplication) context.getApplicationContext();
            int requestCode = intent.getIntExtra("requestCode", 0);
            if (requestCode == R.id.alarmCloseSession) {
                application.runCloseSessionCallback();
            } else if (requestCode == R.id.alarmShowDialog) {
                application.runShowDialogCallback();
            }
        }

        /**
         * ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
         * From KitKat on, set() may be deferred and batched by the system, so setExact is used
         * there to keep the 30 s gap between dialog and logout.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void setAlarm(Context context, int timeout) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntentObj = getIntent(context, R.id.alarmCloseSession);
            // Distinct request codes keep the two PendingIntents apart; with flags 0, a matching
            // existing PendingIntent is returned instead of a new one.
            this.alarmIntent = PendingIntent.getBroadcast(context, R.id.alarmCloseSession, alarmIntentObj, 0);

            Intent dialogIntentObj = getIntent(context, R.id.alarmShowDialog);
            this.dialogIntent = PendingIntent.getBroadcast(context, R.id.alarmShowDialog, dialogIntentObj, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, this.dialogIntent);
                this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (timeout + 30000), this.alarmIntent);
            }
            else {
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, this.dialogIntent);
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (timeout + 30000), this.alarmIntent);
            }
        }

        /**
         * Explicit intent to this receiver class, whose requestCode extra tells onReceive which
         * alarm fired.
         */
        public Intent getIntent(Context context, int id) {
            Intent alarmIntentObj = new Intent(context, SessionAlarmReceiver.class);
            alarmIntentObj.putExtra("requestCode", id);
            return alarmIntentObj;
        }

        /**
         * Works only on the instance whose setAlarm filled alarmManager and the intents; cancels
         * the dialog alarm first and then the close alarm.
         */
        public void cancelAlarm() {
            if (alarmManager != null) {
                alarmManager.cancel(this.dialogIntent);
                alarmManager.cancel(this.alarmIntent);
            }
        }
    }

    /**
     * Runs when the close alarm fires: drops any pending dialog, hides a visible one and logs out
     * as not on demand, so the close-session reply leads to the credentials screen.
     */
    public class CloseSessionTask implements Runnable {

        @Override
        public void run() {
            BuzzApplication.this.hasPendingDialog = false;
            BuzzApplication.this.hideSessionDialog();
            BuzzApplication.this.doLogout(false);
        }
    }

    /**
     * Stops treating interaction as session activity, then shows the dialog now or, when in the
     * background, flags it for the next resume of a tracked screen.
     */
    public class ShowDialogTask implements Runnable {

        @Override
        public void run() {
            Tools.logLine(TAG, "ShowDialogTask.run()");
            BuzzApplication.this.listeningUserInteraction.set(false);
            if (BuzzApplication.this.isInForeground()) {
                BuzzApplication.this.showSessionCheckDialog();
            }
            else {
                BuzzApplication.this.hasPendingDialog = true;
            }
        }
    }

    /**
     * Posts to the handler so the dialog is shown on the main thread, whatever thread delivered
     * the alarm.
     */
    private void runShowDialogCallback() {
        handler.post(new ShowDialogTask());
    }

    private void runCloseSessionCallback() {
        handler.post(new CloseSessionTask());
    }

    /**
     * Pings only when the app is in the foreground and the user was active within the timeout; in
     * the background it marks the ping as invalidated. The finally block always re-posts the task,
     * so the loop runs until stopPingTimer removes it, even after an exception.
     */
    public class PingTimerTask implements Runnable {

        @Override
        public void run() {
            try {
                Tools.logLine(TAG, "PingTimerTask.run()");
                if (BuzzApplication.this.isInForeground()) {
                    if (BuzzApplication.this.isUserActive()) {
                        BuzzApplication.this.doPingToServer(false);
                    }
                }
                else {
                    BuzzApplication.this.invalidatedPingInBackground.set(true);
                }
            }
            catch (Throwable t) {
                Tools.logThrowable(TAG, t);
            }
            finally {
                startPingTimer();
            }
        }
    }

    /**
     * Never shown over PublicAreaActivity; the same fragment instance is reused and shown through
     * the tracked screen's fragment manager.
     */
    private void showSessionCheckDialog() {
        if (this.currentActivity != null) {
            BaseActivity baseActivity =
                    this.currentActivity.get();
            if (baseActivity != null) {
                if (!(baseActivity instanceof PublicAreaActivity)) {
                    if (this.checkSessionDialogFragment == null) {
                        this.checkSessionDialogFragment =
                                CheckSessionDialogFragment.newInstance(getString(R.string.exit),
                                        getString(R.string.session_confirmation),
                                        getString(R.string.to_continue),
                                        getString(R.string.exit));
                    }
                    this.checkSessionDialogFragment.show(baseActivity.getSupportFragmentManager(),
                            "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
                }
            }
        }
    }

    /**
     * Dismisses only when the tracked screen is in the foreground and is not the public area.
     */
    private void hideSessionDialog() {
        if (this.currentActivity != null) {
            BaseActivity baseActivity =
                    this.currentActivity.get();
            if (baseActivity != null) {
                if (!(baseActivity instanceof PublicAreaActivity)) {
                    if (baseActivity.isInForeground()) {
                        if (this.checkSessionDialogFragment != null) {
                            this.checkSessionDialogFragment.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a logged-in session is pinged; the reply arrives in notificationPosted.
     */
    public void doPingToServer(boolean isOnDemand) {
        Tools.logLine(TAG, "doPingToServer");
        Session session = getSession();
        if (session != null) {
            Tools.logLine(TAG, "session != null");
            if (session.isLogged()) {
                Tools.logLine(TAG, "invoke ping operation");
                PingSessionXmlOperation operation =
                        new PingSessionXmlOperation(toolbox, isOnDemand);
                this.doInvokeOperation(operation);
            }
        }
    }

    /**
     * Passes the tracked screen's location string, or null when none is tracked, and registers
     * this application as the listener, so replies come back through notificationPosted; nothing
     * happens without an updater.
     */
    private void doInvokeOperation(BaseOperation operation) {
        Updater updater = getUpdater();
        String location = null;
        if (operation != null && updater != null) {
            BaseActivity activity = null;
            if (this.currentActivity != null) {
                activity = this.currentActivity.get();
            }
            if (activity != null) {
                location = activity.getLocation();
            }
            updater.invokeOperation(operation, this, location);
        }
    }

    /**
     * Reads Settings.Secure below API 17 and Settings.Global from 17 on; only the value 1 means
     * installs from outside the store are allowed, and a missing setting or any exception gives
     * false.
     */
    public boolean canInstallNotMarketApps() {
        boolean result = false;
        try {
            int value = 0;
            if (Build.VERSION.SDK_INT < 17) {
                value = getInstallNotMarketAppsValue();
            }
            else {
                value = getInstallNotMarketAppsValue17();
            }
            result = (value == 1);
        }
        catch (Throwable t) {
            Tools.logThrowable(TAG, t);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private int getInstallNotMarketAppsValue() {
        return Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS,
                0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getInstallNotMarketAppsValue17() {
        return Settings.Global.getInt(getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS,
                0);
    }

    @Override
    public void onLowMemory() {
        Session s = getSession();
        if (s != null) {
            // Image caches held in memory by the session are dropped before the framework's own
            // low-memory handling.
            s.clearImageMemoryCachedContents();
        }

        super.onLowMemory();
    }

    /**
     * Handles the token re-login chain: a successful login reply triggers a create-session
     * request, and a successful create-session reply starts the session with the returned customer
     * data.
     */
    private class CreateTokenSessionHandler implements NotificationListener {

        private void invokeLoginForPingResponse() {
            Session session = getSession();
            if (session != null) {
                if (session.isLogged()) {
                    session.getLastLoggedUserIdentification();
                    session.getLastSessionToken();
                }
            }
        }

        /**
         * Sends a create-session request for the last logged user; its reply comes back to this
         * handler's notificationPosted.
         */
        private void invokeCreateSessionForPingResponse() {
            Session session = getSession();
            if (session != null) {
                String userId = session.getLastLoggedUserIdentification();
                CreateSessionJsonOperation createSession =
                        new CreateSessionJsonOperation(toolbox, userId);
                doInvokeOperation(createSession);
            }
        }

        /**
         * Same routing as the outer doInvokeOperation, but this handler is registered as the
         * listener, so JSON replies reach it rather than the application.
         */
        private void doInvokeOperation(BaseJsonOperation operation) {
            String location = null;
            Updater updater = getUpdater();
            if (operation != null && updater != null) {
                BaseActivity activity = null;
                if (BuzzApplication.this.currentActivity != null) {
                    activity = BuzzApplication.this.currentActivity.get();
                }
                if (activity != null) {
                    location = activity.getLocation();
                }
                updater.invokeOperation(operation, this, location);
            }
        }

        /**
         * XML counterpart of the overload above, with this handler as the listener.
         */
        private void doInvokeOperation(BaseXmlOperation operation) {
            String location = null;
            Updater updater = getUpdater();
            if (operation != null && updater != null) {
                BaseActivity activity = null;
                if (BuzzApplication.this.currentActivity != null) {
                    activity = BuzzApplication.this.currentActivity.get();
                }
                if (activity != null) {
                    location = activity.getLocation();
                }
                updater.invokeOperation(operation, this, location);
            }
        }

        /**
         * Login replies go through processLoginResponse with a create-session step on success;
         * create-session replies go through processResponse and then processCreatedSession.
         */
        @Override
        public void notificationPosted(String notification, Object info) {
            if (LoginXmlOperation.OPERATION_ID.equals(notification)) {
                DocumentParser document =
                        DocumentParserResponse.getDocumentParser(info);
                if (document instanceof LoginXmlOperation) {
                    final LoginXmlOperation response =
                            (LoginXmlOperation) document;
                    processLoginResponse(response,
                            new Runnable() {
                                @Override
                                public void run() {
                                    invokeCreateSessionForPingResponse();
                                }
                            });
                }
            }
            else if (CreateSessionJsonOperation.OPERATION_ID.equals(notification)) {
                JSONParser parser =
                        JSONParserResponse.getJSONParser(info);
                if (parser instanceof CreateSessionJsonOperation) {
                    final CreateSessionJsonOperation response =
                            (CreateSessionJsonOperation) parser;
                    processResponse(response,
                            new Runnable() {
                                @Override
                                public void run() {
                                    processCreatedSession(response);
                                }
                            });
                }
            }
        }

        /**
         * A cancelled login does nothing, an error goes to processLoginFailure, and anything else
         * runs onSuccess.
         */
        protected boolean processLoginResponse(LoginXmlOperation operation, Runnable onSuccess) {
            boolean success = false;
            if (operation != null) {
                if (operation.isCancelled()) {
                    Tools.logLine(TAG, "Login operation was cancelled...");
                }
                else if (operation.hasError()) {
                    Tools.logLine(TAG, "Login operation has error...");
                    processLoginFailure(operation);
                }
                else {
                    Tools.logLine(TAG, "Login operation was successful...");
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
            return success;
        }

        /**
         * OK, ADVISE, INFO and NON_EXISTENT count as success, run onSuccess and return true; any
         * other code, or a missing operation or result, returns false.
         */
        protected boolean processResponse(BaseJsonOperation operation, Runnable onSuccess) {
            boolean success = false;
            if (operation != null) {
                Result result = operation.getResult();
                if (result != null) {
                    ResultCode resultCode = result.getCode();
                    switch (resultCode) {
                        case OK:
                        case ADVISE:
                        case INFO:
                        case NON_EXISTENT:
                            success = true;
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return success;
        }

        /**
         * Starts the session with the customer information and the raw create-session response,
         * and only when both session and response exist.
         */
        private void processCreatedSession(CreateSessionJsonOperation response) {
            Session session = getSession();
            if (session != null && response != null) {
                CustomerInformation customerInfo =
                        response.getCustomerInformation();
                String createSessionResponse =
                        response.getCreateSessionResponse();
                session.startSession(customerInfo, createSessionResponse);
            }
        }

        /**
         * Stops the session, then picks the credentials-screen option from the failure kind; on
         * token cancellation the stored token is cleared first.
         */
        private void processLoginFailure(LoginXmlOperation response) {
            Session session = getSession();
            if (session != null && response != null) {
                session.stopSession();
                if (response.isTokenExpiration()) {
                    invokeSecurityActivityForLoginCredentials(SecurityOption.SESSION_TOKEN_EXPIRATION);
                }
                else if (response.isTokenCancellation()) {
                    session.setLastSessionToken(null);
                    invokeSecurityActivityForLoginCredentials(SecurityOption.SESSION_TOKEN_DEVICE_CANCELLATION);
                }
                else {
                    invokeSecurityActivityForLoginCredentials(SecurityOption.SESSION_TOKEN_ERROR);
                }
            }
        }
    }

    /**
     * Confirmation dialog with continue and exit buttons; when hosted by MainActivity it tells
     * that screen's top fragment when it is shown and dismissed.
     */
    public static class CheckSessionDialogFragment extends BuzzAlertDialogFragment {
        Handler handler;

        /**
         * Arguments go in a Bundle through the superclass helper, so the dialog text can be
         * rebuilt if the framework recreates the fragment.
         */
        public static CheckSessionDialogFragment newInstance(String title, String message,
                                                             String possitiveText,
                                                             String negativeText) {
            CheckSessionDialogFragment dialog =
                    new CheckSessionDialogFragment();

            Bundle bundle = new Bundle();
            loadBundleFromArguments(title, message, possitiveText,
                    negativeText, bundle);
            dialog.setArguments(bundle);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            BaseFragment fragment = getMainActivityTopFragment();
            if (fragment != null) {
                fragment.onLogoutDialogShown(this);
            }

            handler = new Handler();
            return dialog;
        }

        /**
         * Marks the dialog as showing on the application before the transaction is handed to the
         * superclass.
         */
        @Override
        public int show(FragmentTransaction transaction, String tag) {
            getBuzzApplication().setIsSessionDialogShowing(true);
            return super.show(transaction, tag);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            BaseFragment fragment = getMainActivityTopFragment();
            if (fragment != null) {
                fragment.onLogoutDialogDismissed(this);
            }
        }

        /**
         * The superclass implementations are not called, so nothing is written to outState when
         * the fragment is saved.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        /**
         * Null when the dialog is hosted by any screen other than MainActivity.
         */
        private MainActivity getMainActivity() {
            MainActivity result = null;
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                result = (MainActivity) activity;
            }
            return result;
        }

        private BaseFragment getMainActivityTopFragment() {
            BaseFragment result = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                result = activity.getTopFragment();
            }
            return result;
        }

        /**
         * Continue: pings, re-enables interaction tracking, records the interaction and re-arms
         * both alarms, restarts the ping loop, then closes the dialog.
         */
        @Override
        protected void onPositiveButtonClick() {
            BuzzApplication buzzApplication = getBuzzApplication();
            if (buzzApplication != null) {
                buzzApplication.pingToServer(false);
                buzzApplication.setListeningUserInteraction(true);
                buzzApplication.restartCloseSessionTimer();
                buzzApplication.restartPingTimer();
                dismiss();
            }
        }

        /**
         * Exit: stops every timer and logs out on demand, so the close-session reply ends the
         * session locally and opens the public area.
         */
        @Override
        protected void onNegativeButtonClick() {
            BuzzApplication buzzApplication = getBuzzApplication();
            if (buzzApplication != null) {
                buzzApplication.stopTimers();
                buzzApplication.doLogout(true);
                dismiss();
            }
        }
    }

    /**
     * Shows a non-cancellable upgrade dialog on the tracked screen; accept opens the download
     * link, and cancel only closes the dialog.
     */
    public void doMandatoryAppUpgrade(String url) {
        if (currentActivity != null) {
            final BaseActivity baseActivity = currentActivity.get();
            final BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.
                    newInstance(getString(R.string.warning),
                            getString(R.string.app_version_checking_must_install_new_version),
                            getString(com.rensatec.bbva_tagger.R.string.accept),
                            getString(R.string.cancel),
                            new DialogClickedButton() {

                                @Override
                                public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int clickedButton, View v) {
                                    buzzAlertDialogFragment.dismiss();

                                    if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON) {
                                        doUpgradeApplication(url);
                                    }
                                }
                            });
            dialog.setCancelable(false);
            dialog.show(baseActivity.getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
        }
    }

    /**
     * Opens the URL in a new task from the application context, then about 1000 ms later finishes
     * the tracked screen from a Timer thread. The timer cancels itself inside run so its thread
     * ends after one run.
     */
    public void doUpgradeApplication(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                BaseActivity baseActivity = currentActivity != null ? currentActivity.get() : null;
                if (baseActivity != null) {
                    baseActivity.finish();
                }
            }
        }, 1000);
    }

    /**
     * Raw push bundles are handed to the toolbox's PushManager; nothing happens before the toolbox
     * exists.
     */
    @Override
    public void processPushNotification(Bundle receivedBundle) {
        if (toolbox != null) {
            PushManager pushManager = toolbox.getPushManager();
            if (pushManager != null) {
                pushManager.processPushNotification(receivedBundle);
            }
        }
    }

    /**
     * In the foreground the message is shown at once on the tracked screen; otherwise it is put at
     * the front of the stack and the system notification is rebuilt from the whole stack.
     */
    public void processPushNotification(ProviderMessage push) {
        if (push != null) {
            if (this.currentActivity != null && isInForeground()) {
                String title =
                        getResources().getString(R.string.push_notification_arrived_title);
                String content = push.getContent();
                BaseActivity activity = this.currentActivity.get();
                if (activity != null) {
                    activity.showAdviseMessage(title, content);
                }
            }
            else {
                if (this.stackedPushMessages != null) {
                    this.stackedPushMessages.add(0, push);
                    showNotificationInNotificationsArea(this.stackedPushMessages);
                }
            }
        }
    }

    /**
     * One message uses its own title and text. Several use a pending-count title, the newest
     * message as text and one inbox line per message, newest first, so three stacked pushes show a
     * count of 3 and three lines. The tracked screen, when alive, is used as the context for the
     * tap intent.
     */
    private void showNotificationInNotificationsArea(ArrayList<ProviderMessage> pushList) {
        if (pushList != null && pushList.size() > 0) {
            ContextWrapper currentContext = this;
            if (this.currentActivity != null && this.currentActivity.get() != null) {
                currentContext = this.currentActivity.get();
            }

            int count = pushList.size();
            String title = null;
            String content = null;

            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();

            boolean bigStyle = false;
            if (count == 1) {
                ProviderMessage push = pushList.get(0);
                if (push != null) {
                    title = push.getTitle();
                    content = push.getContent();
                }
            }
            else {
                bigStyle = true;
                title = getResources().getString(R.string.push_notification_pending, count);
                ProviderMessage push = pushList.get(0);
                if (push != null) {
                    content = push.getContent();
                }

                final int size = pushList.size();
                for (int i = 0; i < size; i++) {
                    ProviderMessage message = pushList.get(i);
                    if (message != null) {
                        inboxStyle.addLine(message.getContent());
                    }
                }
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.push_notification)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true);

            if (bigStyle) {
                mBuilder.setStyle(inboxStyle);
            }

            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(currentContext, PushMessageActivity.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras on every rebuild.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // The fixed id lets later notifications replace this one.
                mNotificationManager.notify(12321, mBuilder.build());
            }
        }
    }

    /**
     * Returns a shallow copy and empties the stack; null only if the stack was never created.
     */
    public ArrayList<ProviderMessage> clearAndGetPushMessages() {
        ArrayList<ProviderMessage> result = null;
        if (this.stackedPushMessages != null) {
            result = (ArrayList<ProviderMessage>) this.stackedPushMessages.clone();
            this.stackedPushMessages.clear();
        }
        return result;
    }

    /**
     * Drains the push stack; when a live screen is tracked, a count message is posted to it, with
     * the single-message text for exactly one and the count text for any other count, including 0.
     * Without one, the app starts fresh from StartActivity.
     */
    public void invokeApplicationFromNotification() {

        final ArrayList<ProviderMessage> pushList = clearAndGetPushMessages();

        BaseActivity currentBaseActivity = null;
        if (this.currentActivity != null) {
            currentBaseActivity = this.currentActivity.get();
            if (currentBaseActivity != null) {
                if (currentBaseActivity.isAlreadyDestroyed()) {
                    currentBaseActivity = null;
                }
            }
        }

        if (currentBaseActivity != null) {
            int count = 0;
            if (pushList != null) {
                count = pushList.size();
            }
            final String subject = getString(R.string.push_notifications_title);
            String s = null;
            if (count == 1) {
                s = getString(R.string.push_notification_pending_single);
            }
            else {
                s = getString(R.string.push_notification_pending, count);
            }

            final BaseActivity activity = currentBaseActivity;
            final String description = s;

            // The Handler is built on the calling thread's looper, so the message is shown after
            // the current work on that thread finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    activity.showAdviseMessage(subject, description);
                }
            });


        }
        else {
            Intent i = new Intent(this, StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * The SMS is forwarded only when automatic OTP entry is enabled and the tracked screen itself
     * implements the SMS listener.
     */
    @Override
    public void onSmsReceived(String from, String text) {
        Session session = getSession();
        if (session != null) {
            boolean automaticOtpEnabled = session.isAutomaticOtpEnabled();
            if (automaticOtpEnabled && this.currentActivity != null) {
                BaseActivity current = currentActivity.get();
                if (current instanceof SmsListener.SmsReceivedListener) {
                    SmsListener.SmsReceivedListener listener =
                            (SmsListener.SmsReceivedListener) current;
                    listener.onSmsReceived(from, text);
                }
            }
        }
    }

    /**
     * The link is stored in the session as a pending navigation before routing: a public-area
     * screen is relaunched, any other live screen leads to LaunchTargetActivity, and with no live
     * screen the app starts from StartActivity.
     */
    public void navigateTo(Uri dataUri) {
        Tools.logLine(TAG, dataUri != null ? dataUri.toString() : "");

        BaseActivity currentBaseActivity = null;
        if (this.currentActivity != null) {
            currentBaseActivity = this.currentActivity.get();
            if (currentBaseActivity != null) {
                if (currentBaseActivity.isAlreadyDestroyed()) {
                    currentBaseActivity = null;
                }
            }
        }

        Session session = getSession();
        if (session != null) {
            session.setPendingNavigation(dataUri);
        }

        if (currentBaseActivity != null) {
            if (currentBaseActivity instanceof PublicAreaActivity) {
                Intent intent = new Intent(this, PublicAreaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, LaunchTargetActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        else {
            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Passes the new system language to the session; a null configuration or locale leaves it
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Tools.logLine(TAG, "New configuration detected");
        Session session = getSession();
        if (session != null) {
            if (newConfig != null) {
                Locale systemLocale = newConfig.locale;
                if (systemLocale != null) {
                    String systemLanguage = systemLocale.getLanguage();
                    Tools.logLine(TAG, "Setting new locale: " + systemLanguage);
                    session.setCurrentSystemLanguage(systemLanguage);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files once the base context is attached, before onCreate runs
        // and touches classes that may live in them.
        MultiDex.install(this);
    }
}
