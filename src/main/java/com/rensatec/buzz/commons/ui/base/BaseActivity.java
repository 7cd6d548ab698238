/*
 * Base activity that gives every screen the same shared behaviour. At creation it checks the
 * session and, if the session is invalid, restarts the startup screen with the task cleared. It
 * tracks whether the activity is in the foreground, forced to finish or destroyed, and reaches the
 * application toolbox, session, updater and logger lazily and without failing on null. It also
 * runs a slide-in contextual options bar with its dialog, dynamic and static in-app messages timed
 * by word count, a full-screen progress overlay and keyboard helpers. Touch dispatch and the back
 * key dismiss a showing message before anything else gets the event. invalidateQuieroMenu must
 * create the bar animators before showQuieroView or hideQuieroView run.
 */
package com.rensatec.buzz.commons.ui.base;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsLocalization;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.FixAlrtItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.modules.startup.StartActivity;
import com.devspark.appmsg.AppMsg;
import com.devspark.appmsg.MsgManager;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.util.Locale;

import javax.annotation.CheckForNull;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public abstract class BaseActivity extends FragmentActivity implements NotificationCenter.NotificationListener, ContextualOptionsDialogFragment.ContextualOptionsListener {

    /**
     * Fragment-manager tag under which showQuieroMenu shows the contextual options dialog.
     */
    public static final String QUIERO_TAG = "com.rensatec.buzz.ui.QUIERO_TAG";

    private static final Object TAG = "BaseActivity";

    /**
     * Fetched in onCreate and fetched again by getToolBox whenever it is still null;
     * getBuzzApplication reads this field directly and never refetches it.
     */
    private ToolBox toolbox;
    /**
     * Queue for dynamic messages; its current message drives cancelMsgView, dispatchTouchEvent,
     * isShowingAppMsg and onBackPressed.
     */
    private MsgManager msgManager = new MsgManager();

    /**
     * Set by setForcedFinishing and never cleared, so once set, isFinishing reports true for the
     * rest of this instance's life.
     */
    private boolean isForcedFinishing = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isInForeground = false;
    private boolean isAlreadyDestroyed = false;
    /**
     * Mirrors the overlay visibility last set by showProgressIndicator or hideProgressIndicator;
     * it only changes when the overlay exists.
     */
    private boolean isShowingProgress = false;

    /**
     * Full-screen overlay added once in onStart; it is null before the first onStart, and the show
     * and hide methods then do nothing.
     */
    private View progressIndicator;

    /**
     * Created lazily by invalidateQuieroMenu and shared by showQuieroView and hideQuieroView, so
     * each can cancel the other's running animation.
     */
    private ObjectAnimator quieroObjectAnimatorShow;
    private ObjectAnimator quieroObjectAnimatorHide;

    // OP Quiero
    private ContextualOptionsDialogFragment contextualOptionsDialogFragment;

    /**
     * Reused on every touch dispatch so that no new Rect is allocated per event.
     */
    private Rect globalHitRect;

    /**
     * Set only when the activity has an action bar; otherwise it stays null, and callers of
     * getPullToRefreshAttacher must handle that.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String model =  android.os.Build.MANUFACTURER;
        // Only devices whose manufacturer string lowercases to the value below and that run API
        // level 16 exactly get the white window background; every other device keeps the theme
        // background.
        if(!TextUtils.isEmpty(model) && "samsung".equals(model.toLowerCase(Locale.getDefault())) && android.os.Build.VERSION.SDK_INT == 16){
            Window win = this.getWindow();
            if (win != null) {
                win.setBackgroundDrawableResource(R.drawable.whitebg);
            }
        }
        Tools.logLine(TAG,"onCreate(Bundle)");
        // Must come before the session check, because getSession goes through the toolbox.
        toolbox = BuzzApplication.getToolBox(this);
        // The user agent is computed once per process and stored in a shared static, so later
        // activities reuse the first value.
        if (Constants.USER_AGENT_VALUE == null) {
            Constants.USER_AGENT_VALUE = Tools.getUserAgentForAkamaiValue(this);
        }
        if( getActionBar() != null) {
            // Pull-to-refresh is wired only when an action bar exists; the header layout and
            // scroll settings are handed to the library as options.
            PullToRefreshAttacher.Options ptrOptions = new PullToRefreshAttacher.Options();
            ptrOptions.headerLayout = R.layout.ptr_header;
            ptrOptions.refreshScrollDistance = 0.31f;
            ptrOptions.refreshMinimize = false;
            mPullToRefreshAttacher = PullToRefreshAttacher.get(this, ptrOptions);
        }
        // A null session or an invalid configuration starts the startup activity with the task
        // cleared, but onCreate itself goes on and does not finish this activity.
        Session session = getSession();
        if( ! isValidSession(session) ) {
            doEndSessionDueToExpiration();
        }
    }

    /**
     * Delegates to the top back-stack fragment; returns null when the back stack is empty or the
     * top entry is not a BaseFragment. doInvokeOperation and traceUserInteraction both pass this
     * value on.
     */
    @CheckForNull
    public String getLocation() {
        BaseFragment fragment = getTopFragment();
        return fragment!= null ? fragment.getLocation() : null;
    }

    public void setForcedFinishing(){
        isForcedFinishing = true;
    }

    /**
     * Reports true if either the framework says the activity is finishing or setForcedFinishing
     * was called.
     */
    @Override
    public boolean isFinishing() {
        boolean finishing = super.isFinishing();
        if( ! finishing ) {
            finishing = isForcedFinishing;
        }
        return finishing;
    }

    public boolean isAlreadyDestroyed() {
        return isAlreadyDestroyed;
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    /**
     * The base rule needs a non-null session with a valid configuration; subclasses can override
     * it to change what onCreate treats as expired.
     */
    protected boolean isValidSession(Session session) {
        return session != null && session.isValidConfiguration();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so the startup
     * activity is left alone; the extra marks expiry as the cause.
     */
    protected void doEndSessionDueToExpiration() {
        Tools.logLine(TAG, "doEndSessionDueToExpiration");
        Intent i = new Intent(this, StartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("PARAM_SESSION_EXPIRATION", true);
        startActivity(i);
    }

    /**
     * Restarts only when a session exists and is logged in; otherwise nothing happens. Unlike the
     * expiration path, no extra is added to the intent.
     */
    protected void doEndSessionDueToLoginCancelation() {
        Tools.logLine(TAG, "doEndSessionDueToLoginCancelation");
        Session session = getSession();
        if(session != null && session.isLogged()) {
            Intent i = new Intent(this, StartActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but initializeProgressIndicator checks for null, so the overlay is
        // added only once per activity instance.
        initializeProgressIndicator();
    }

    @SuppressLint("InflateParams")
    private void initializeProgressIndicator() {
        if( progressIndicator == null ) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated with no parent so that the match_parent params passed to addContentView
            // decide its size; added last, it sits over the existing content and starts hidden.
            progressIndicator = layoutInflater.inflate(R.layout.view_progress_indicator, null, false);
            progressIndicator.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(progressIndicator, params);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any code run during teardown already sees the
        // activity as destroyed.
        isAlreadyDestroyed = true;
        Tools.logLine("TAG", "OnDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Tools.logLine(TAG, "onResume");
        super.onResume();
        // Live-data collection runs while resumed and is paused again in onPause.
        ToolsTracing.collectLiveData();
        isInForeground = true;
        // onResume and onConfigurationChanged both reapply the session's language; without a
        // session nothing changes.
        updateConfigurationLanguageIfNeeded();
        BuzzApplication app = getBuzzApplication();
        // Pings the server only when the application reports that its background ping was
        // invalidated; without the application object this step is skipped.
        if(app != null && app.isInvalidatedPingInBackground()) {
            Tools.logLine(TAG, "Launch ping on wake");
            app.pingToServer(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfigurationLanguageIfNeeded();
    }

    private void updateConfigurationLanguageIfNeeded() {
        Session s = getSession();
        if( s != null ) {
            ToolsLocalization.updateConfigurationLanguageIfNeeded(this, s.getCurrentLanguage());
        }
    }

    @Override
    protected void onPause() {
        Tools.logLine(TAG, "onPause");
        // The flag is cleared before super.onPause, the reverse of onResume, which sets it after
        // super.
        isInForeground = false;
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    @CheckForNull
    public ToolBox getToolBox () {
        // Tries again to get the toolbox if the first fetch gave null; callers must still handle a
        // null result.
        if ( toolbox == null ) {
            toolbox = BuzzApplication.getToolBox(this);
        }
        return toolbox;
    }

    @CheckForNull
    public BuzzApplication getBuzzApplication() {
        // Prefers the application held by the toolbox, then falls back to casting getApplication;
        // returns null if neither is a BuzzApplication.
        BuzzApplication buzzApplication = null;
        if ( toolbox != null ) {
            buzzApplication = toolbox.getApplication();
        }
        if( buzzApplication == null ) {
            Application application = getApplication();
            if( application instanceof BuzzApplication ) {
                buzzApplication = (BuzzApplication) application;
            }
        }
        return buzzApplication;
    }

    @CheckForNull
    protected Session getSession () {
        // These accessors return null instead of throwing when no toolbox is available.
        ToolBox toolbox = getToolBox();
        return toolbox!=null? toolbox.getSession() : null;
    }

    @CheckForNull
    protected Updater getUpdater() {
        ToolBox toolbox = getToolBox();
        return toolbox!=null? toolbox.getUpdater() : null;
    }

    @CheckForNull
    protected ToolBox.Logger getLogger(){
        ToolBox toolbox = getToolBox();
        return toolbox!=null? toolbox.getLogger() : null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * The body is empty in this class, so calls have no effect unless a subclass overrides the
     * method.
     */
    public void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
    }

    /** Obtenemos los objetos a usar para mostrar y ocultar de la capa de opciones contextuales y configuramos el listener en el boton **/
    public synchronized void invalidateQuieroMenu() {

        // Without a contextual options view nothing is created, so the animators stay null and the
        // bar is never animated.
        final View quieroView = this.getContextualOptionsView();
        if ( quieroView != null ) {
            // No toda activity tiene las opciones de "quiero", pero si tenia se habrán iniciar una unica vez esos objetos
            if ( quieroObjectAnimatorShow == null ) {
                // Null target and a zero-to-zero range are placeholders; showQuieroView and
                // hideQuieroView set the target and the real range before each start.
                quieroObjectAnimatorShow = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, new float[] {0, 0});
            }
            if ( quieroObjectAnimatorHide == null ) {
                quieroObjectAnimatorHide = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, new float[] {0, 0});
            }

            // With a menu, the bar slides in when the application object is reachable and slides
            // out when it is not; with no menu its position is left alone.
            if( getContextualOptionsMenu() != null ) {
                final BuzzApplication buzzApplication = getBuzzApplication();
                if (buzzApplication != null) {
                    showQuieroView();
                } else {
                    hideQuieroView();
                }
            }
            // The listener is replaced on each call, so repeated invalidation leaves a single
            // listener that opens the dialog.
            quieroView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuieroMenu();
                }
            });

        }

    }

    protected void showQuieroView() {
        final View quieroView = this.getContextualOptionsView();
        if ( quieroView != null ) {
            // Posted to the view's queue, so the animation work runs on the UI thread after the
            // current message instead of at once.
            quieroView.post(new Runnable() {

                public void run() {
                    boolean showIsRunning = quieroObjectAnimatorShow.isRunning();
                    boolean hideIsRunning = quieroObjectAnimatorHide.isRunning();
                    float traslationY = quieroView.getTranslationY();
                    // A running hide is cancelled first so that the two animators do not drive the
                    // same translation at the same time.
                    if ( hideIsRunning ) {
                        quieroObjectAnimatorHide.cancel();
                    }
                    // Does nothing when the bar is already in place (translation 0) or when a show
                    // is already running.
                    if( !showIsRunning && traslationY != 0 ) {
                        quieroObjectAnimatorShow.setTarget(quieroView);
                        float translationY = quieroView.getTranslationY();

                        Tools.logLine("Animation", "invalidateQuieroMenu - VISI - , transalationY: "
                                + translationY + " quieroHeight: " + quieroView.getHeight());
                        // Example with height 120: a translation of 120 (fully hidden) or 60
                        // (part-way hidden) both animate from 120 to 0. A translation of 200 takes
                        // the else branch and animates from 200 to 0.
                        if (translationY <= quieroView.getHeight()) {
                            quieroObjectAnimatorShow.setFloatValues(quieroView.getHeight(), 0);
                            quieroObjectAnimatorShow.start();
                        } else {
                            quieroView.clearAnimation();
                            quieroObjectAnimatorShow.setFloatValues(quieroView.getTranslationY(), 0);
                            quieroObjectAnimatorShow.start();
                        }
                    }
                }
            });
        }

    }

    protected void hideQuieroView() {

        final View quieroView = this.getContextualOptionsView();
        if ( quieroView != null ) {
            // Posted the same way as showQuieroView, and it relies on the same animators having
            // been created.
            quieroView.post(new Runnable() {

                public void run() {
                    boolean showIsRunning = quieroObjectAnimatorShow.isRunning();
                    boolean hideIsRunning = quieroObjectAnimatorHide.isRunning();
                    // A running show is cancelled so that the hide can take over from the bar's
                    // current position.
                    if( showIsRunning ) {
                        quieroObjectAnimatorShow.cancel();
                    }
                    if( !hideIsRunning ) {
                        quieroObjectAnimatorHide.setTarget(quieroView);

                        float translationY = quieroView.getTranslationY();
                        Tools.logLine("Animation", "invalidateQuieroMenu - HIDE - , transalationY: "
                                + translationY + " quieroHeight: " + quieroView.getHeight());
                        // Example with height 120: from translation 0 the bar slides 0→120; from
                        // translation 40 it slides 40→120. A bar already at 120 still runs a
                        // 120→120 animation.
                        if (translationY == 0) {
                            quieroObjectAnimatorHide.setFloatValues(0, quieroView.getHeight());
                            quieroObjectAnimatorHide.start();
                        } else {
                            quieroView.clearAnimation();
                            quieroObjectAnimatorHide.setFloatValues(quieroView.getTranslationY(), quieroView.getHeight());
                            quieroObjectAnimatorHide.start();
                        }
                    }
                }
            });
        }

    }

    public void showQuieroMenu() {
        // If the dialog is already added, a second tap is ignored, so the dialog never stacks.
        if( contextualOptionsDialogFragment != null && contextualOptionsDialogFragment.isAdded() ) {
            // Ignore
        } else {
            OptionMenu optionMenu = getContextualOptionsMenu();
            // The dialog opens only for a menu with at least one added item; the listener is set
            // after show, and touched options come back through onContextualOptionTouched.
            if (optionMenu != null && optionMenu.getAddedItems().size() > 0) {
                contextualOptionsDialogFragment = ContextualOptionsDialogFragment.newInstance(optionMenu);
                contextualOptionsDialogFragment.show(getSupportFragmentManager(), QUIERO_TAG);
                contextualOptionsDialogFragment.setListener(this);
            }
        }
    }

    public void hideQuieroMenu() {
        // Dismissing the dialog and dropping the reference makes the next showQuieroMenu build a
        // fresh dialog.
        if ( contextualOptionsDialogFragment != null ) {
            contextualOptionsDialogFragment.dismiss();
            contextualOptionsDialogFragment = null;
        }
    }

    /**
     * Every message kind has the same overloads. The two-argument form and the Runnable form
     * compute the duration from word count. The int form uses the caller's duration: positive
     * shows a dynamic message, negative a static one, zero shows nothing.
     */
    public void showSuccessMessage(String subject, String description) {
        showSuccessMessage(subject, description, (Runnable)null, null, null);
    }

    public void showSuccessMessage(String subject, String description, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showSuccessMessage(subject, description, null, duration, staticMessageContainer, dynamicMessageContainer);
    }

    public void showSuccessMessage(String subject, String description, Runnable runnable, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showSuccessMessage(subject, description, runnable, calculateDuration(subject, description), staticMessageContainer, dynamicMessageContainer);
    }

    /**
     * Each private six-argument overload sends the call to doShowAppMessage with one fixed style.
     */
    private void showSuccessMessage(String subject, String description, Runnable runnable, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        doShowAppMessage(
                subject,
                description,
                runnable,
                duration,
                FixAlrtItem.MessageItemStyle.OK,
                staticMessageContainer,
                dynamicMessageContainer
        );
    }

    /**
     * Same overload scheme as the success messages, with the INFO style.
     */
    public void showInfoMessage(String subject, String description) {
        showInfoMessage(subject, description, null, null, null);
    }

    public void showInfoMessage(String subject, String description, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showInfoMessage(subject, description, null, duration, staticMessageContainer, dynamicMessageContainer);
    }

    public void showInfoMessage(String subject, String description, Runnable runnable, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showInfoMessage(subject, description, runnable, calculateDuration(subject, description), staticMessageContainer, dynamicMessageContainer);
    }

    private void showInfoMessage(String subject, String description, Runnable runnable, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        doShowAppMessage(
                subject,
                description,
                runnable,
                duration,
                FixAlrtItem.MessageItemStyle.INFO,
                staticMessageContainer,
                dynamicMessageContainer
        );
    }

    /**
     * Same overload scheme, with the ADVISE style.
     */
    public void showAdviseMessage(String subject, String description) {
        showAdviseMessage(subject, description, null, null, null);
    }

    public void showAdviseMessage(String subject, String description, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showAdviseMessage(subject, description, null, duration, staticMessageContainer, dynamicMessageContainer);
    }

    public void showAdviseMessage(String subject, String description, Runnable runnable, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showAdviseMessage(subject, description, runnable, calculateDuration(subject, description), staticMessageContainer, dynamicMessageContainer);
    }

    private void showAdviseMessage(String subject, String description, Runnable runnable, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        doShowAppMessage(
                subject,
                description,
                runnable,
                duration,
                FixAlrtItem.MessageItemStyle.ADVISE,
                staticMessageContainer,
                dynamicMessageContainer
        );
    }

    /**
     * Same overload scheme, with the WARNING style; doShowDynamicMessage draws WARNING with the
     * INFO look.
     */
    public void showWarningMessage(String subject, String description) {
        showWarningMessage(subject, description, null, null, null);
    }

    public void showWarningMessage(String subject, String description, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showWarningMessage(subject, description, null, duration, staticMessageContainer, dynamicMessageContainer);
    }

    public void showWarningMessage(String subject, String description, Runnable runnable, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showWarningMessage(subject, description, runnable, calculateDuration(subject, description), staticMessageContainer, dynamicMessageContainer);
    }

    private void showWarningMessage(String subject, String description, Runnable runnable, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        doShowAppMessage(
                subject,
                description,
                runnable,
                duration,
                FixAlrtItem.MessageItemStyle.WARNING,
                staticMessageContainer,
                dynamicMessageContainer
        );
    }

    /**
     * Same overload scheme, with the ERROR style.
     */
    public void showErrorMessage(String subject, String description) {
        showErrorMessage(subject, description, null, null, null);
    }

    public void showErrorMessage(String subject, String description, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showErrorMessage(subject, description, null, duration, staticMessageContainer, dynamicMessageContainer);
    }

    public void showErrorMessage(String subject, String description, Runnable runnable, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        showErrorMessage(subject, description, runnable, calculateDuration(subject, description), staticMessageContainer, dynamicMessageContainer);
    }

    private void showErrorMessage(String subject, String description, Runnable runnable, int duration, ViewGroup staticMessageContainer, ViewGroup dynamicMessageContainer) {
        doShowAppMessage(
                subject,
                description,
                runnable,
                duration,
                FixAlrtItem.MessageItemStyle.ERROR,
                staticMessageContainer,
                dynamicMessageContainer
        );
    }

    /**
     * Treats the whole text as a description with no subject.
     */
    private int calculateDuration(String message) {
        return calculateDuration(null, message);
    }

    /**
     * Joins the subject and description the same way doShowAppMessage does, counts words split on
     * whitespace, multiplies by the session's milliseconds per word, then clamps to the session
     * minimum and maximum. Example: "Saved" and "Your changes are stored" give 5 words; at 300 ms
     * per word with a 2000 minimum and 6000 maximum, that is 1500, raised to 2000. With no session
     * or empty text the result is 0.
     */
    private int calculateDuration(String subject, String description) {
        String message;
        if(subject != null && description != null) {
            message = subject + "\n" + description;
        } else if (subject != null) {
            message = subject;
        } else if (description != null) {
            message = description;
        } else {
            message = "";
        }
        int calculatedDuration = 0;
        if( ! TextUtils.isEmpty(message)) {
            String[] splittedWordsPerSpace = message.split("\\s+");
            int length = splittedWordsPerSpace.length;
            if (length > 0) {
                Session session = getSession();
                if (session != null) {
                    int millisecondsPerWord = session.getConfiguredMillisecondsPerWord();
                    calculatedDuration = length * millisecondsPerWord;
                    calculatedDuration = Math.max(calculatedDuration, session.getConfiguredMinimumMilliseconds());
                    calculatedDuration = Math.min(calculatedDuration, session.getConfiguredMaximumMilliseconds());
                }
            }
        }

        // A negative duration makes the logout timeout message a static one
        if (message.equals(getResources().getString(R.string.time_logout))) {
            // Only an exact match of the whole combined text counts, so pairing that string with
            // any other subject or description keeps the word-count duration.
            calculatedDuration = -1;
        }
        return calculatedDuration;
    }

    public void clearMessages(ViewGroup messageContainer) {
        // Removes any static messages from the container; a null container is ignored.
        if( messageContainer != null) {
            messageContainer.removeAllViews();
        }
    }

    private synchronized void doShowAppMessage(String subject, String description, final Runnable runnable, int duration, FixAlrtItem.MessageItemStyle messageItemStyle, ViewGroup staticMessageContainer, final ViewGroup dynamicMessageContainer) {
        String message;
        if(subject != null && description != null) {
            message = subject + "\n" + description;
        } else if (subject != null) {
            message = subject;
        } else if (description != null) {
            message = description;
        } else {
            message = "";
        }
        // Empty text is dropped, and so is a zero duration, because neither branch below handles
        // 0.
        if (!TextUtils.isEmpty(message)) {
            if (duration > 0) {
                doShowDynamicMessage(message, runnable, duration, messageItemStyle, dynamicMessageContainer);
            } else if (duration < 0) {
                if(staticMessageContainer != null) {
                    // A negative duration with no static container falls back to a dynamic
                    // message, with the duration computed again from the combined text.
                    doShowStaticMessage(message, runnable, messageItemStyle, staticMessageContainer);
                } else {
                    Tools.logLine(TAG, "Static message requeste but not static container available!");
                    doShowDynamicMessage(message, runnable, calculateDuration(message), messageItemStyle, dynamicMessageContainer);
                }
            }

        }
    }

    private void doShowStaticMessage(String message, final Runnable runnable, FixAlrtItem.MessageItemStyle messageItemStyle, ViewGroup staticMessageContainer) {
        // Replaces any earlier static message. The callback runs right after the view is added,
        // while dynamic messages run it on close.
        staticMessageContainer.removeAllViews();
        View messageView = FixAlrtItem.inflateView(this, staticMessageContainer);
        FixAlrtItem.setData(messageView, message, messageItemStyle);
        staticMessageContainer.addView(messageView);
        if ( runnable != null ) {
            runnable.run();
        }
    }

    private void doShowDynamicMessage(String message, final Runnable runnable, int duration, FixAlrtItem.MessageItemStyle messageItemStyle, final ViewGroup dynamicMessageContainer) {
        AppMsg currentMessage = null;
        // Each style chooses a background drawable and a layout; WARNING falls through to the INFO
        // look.
        switch (messageItemStyle) {
            case OK:
                currentMessage = AppMsg.makeText(this, message, new AppMsg.Style(duration, R.drawable.alrt02_bkg), R.layout.alert_success);
                break;
            case WARNING:
            case INFO:
                currentMessage = AppMsg.makeText(this, message, new AppMsg.Style(duration, R.drawable.alrt04_bkg), R.layout.alert_info);
                break;
            case ADVISE:
                currentMessage = AppMsg.makeText(this, message, new AppMsg.Style(duration, R.drawable.alrt03_bkg), R.layout.alert_advise);
                break;
            case ERROR:
                currentMessage = AppMsg.makeText(this, message, new AppMsg.Style(duration, R.drawable.alrt01_bkg), R.layout.alert_error);
                break;
        }

        if ( currentMessage != null ) {
            // Non-floating, so the message is placed inside a parent layout: the given container,
            // or else the view with id mainLayout when that is a ViewGroup. If neither exists, no
            // parent is set.
            currentMessage.setFloating(false);
            if ( dynamicMessageContainer != null ) {
                currentMessage.setViewParent(dynamicMessageContainer);
            } else {
                View view = findViewById(R.id.mainLayout);
                if( view instanceof ViewGroup) {
                    ViewGroup mainLayout = (ViewGroup) view;
                    currentMessage.setViewParent(mainLayout);
                }
            }
            View appMsgView = currentMessage.getView();
            // Hidden before it is handed over; the manager decides when to show it, and the
            // callback runs when it closes.
            appMsgView.setVisibility(View.GONE);
            currentMessage.setOnCloseListener(new AppMsg.OnCloseListener() {
                @Override
                public void onClose(AppMsg appMsg, boolean willShowMessage) {
                    if( runnable != null ) {
                        runnable.run();
                    }
                }
            });
            msgManager.show(currentMessage);
        }
    }

    protected boolean cancelMsgView() {
        // Returns true only when a message was showing and has been cancelled; onBackPressed and
        // the touch path rely on that result.
        boolean result = false;
        AppMsg currentMessage = msgManager.getCurrentMessage();
        if( currentMessage != null && currentMessage.isShowing() ) {
            result = true;
            msgManager.cancel(currentMessage);
        }
        return result;
    }

    /**
     * Cancela la notificación mostrada cuando se toca dentro del área del contenido
     * @param ev el evento distribuido
     * @return true si el evento se consumió al cancelar la notificación
     */
    protected boolean cancelMsgView(MotionEvent ev) {
        boolean consumed = false;
        AppMsg currentMessage = msgManager.getCurrentMessage();
        if( currentMessage != null && currentMessage.isShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean insideBodyArea = true;
            View contentView = getContentView();
            if(contentView != null) {
                float eventX = ev.getX();
                float eventY = ev.getY();
                // The body area spans the content view horizontally and runs from its top down to
                // the top of the contextual options view, with no lower bound if there is none.
                // Example: content at (0,75) with width 720 and the bar's top at 1100: a touch at
                // (300,500) cancels the message, and one at (300,1150) does not. Edges are
                // excluded, and without a content view any down touch counts as inside.
                int[] coordinates = new int[2];
                contentView.getLocationOnScreen(coordinates);
                float minX = coordinates[0];
                float minY = coordinates[1];
                float maxX = minX + contentView.getWidth();
                float maxY = Float.MAX_VALUE;
                View quieroView = this.getContextualOptionsView();
                if( quieroView != null ) {
                    coordinates = new int[2];
                    quieroView.getLocationOnScreen(coordinates);
                    maxY = coordinates[1];
                }
                if(eventX > minX && eventX < maxX && eventY > minY && eventY < maxY) {
                    insideBodyArea = true;
                } else {
                    insideBodyArea = false;
                }
            }
            if (insideBodyArea) {
                consumed = true;
                cancelMsgView();
            }
        }
        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        boolean consumed;
        // Touches inside the contextual options bar go straight to the normal dispatch, so tapping
        // the bar never dismisses a showing message.
        View contextualOptionsView = getContextualOptionsView();
        if( contextualOptionsView != null ) {
            if(globalHitRect == null) {
                globalHitRect = new Rect();
            }
            contextualOptionsView.getGlobalVisibleRect(globalHitRect);
            if(globalHitRect.contains((int) event.getX(), (int) event.getY())) {
                consumed = super.dispatchTouchEvent(event);
                return consumed;
            }
        }
        consumed = false;
        AppMsg currentMessage = msgManager.getCurrentMessage();
        // A showing message gets the event first; if cancelling it consumes the down touch, the
        // views below never receive it.
        if( currentMessage != null && currentMessage.isShowing() ) {
            consumed = cancelMsgView(event);
        }
        if(!consumed) {
            consumed = super.dispatchTouchEvent(event);
        }
        return consumed;
    }

    public boolean isShowingAppMsg() {
        // True only while the manager's current message is visible.
        AppMsg currentMessage = msgManager.getCurrentMessage();
        return ( currentMessage != null && currentMessage.isShowing() );
    }

    public boolean showProgressIndicator() {
        if( progressIndicator != null ) {
            isShowingProgress = true;
            // Brought to front so that it covers content added after onStart. It returns true even
            // before the overlay exists.
            progressIndicator.bringToFront();
            progressIndicator.setVisibility(View.VISIBLE);
        }
        return true;
    }

    public boolean hideProgressIndicator() {
        // Returns false only when the overlay has not been created yet, that is before the first
        // onStart.
        boolean result = false;
        if( progressIndicator != null ) {
            isShowingProgress = false;
            progressIndicator.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    public boolean isShowingProgress() {
        return isShowingProgress;
    }

    //Keyboard Methods
    public void openKeyboard(){
        // Asks for the keyboard through the window's soft-input state request rather than through
        // InputMethodManager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void openKeyboardDelayed(){
        // After the platform's short animation time, toggleSoftInput flips the keyboard's current
        // state, so calling this while the keyboard is visible can hide it.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                InputMethodManager imm =(InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public void openKeyboardForced(){
        // Needs a focused view; without one, nothing is shown.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getCurrentFocus();
        if( currentFocusedView != null ) {
            imm.showSoftInput(currentFocusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void openKeyboardForcedDelayed(){
        // Same as openKeyboardForced, but the focused view is looked up only after the short
        // animation delay.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocusedView = getCurrentFocus();
                if( currentFocusedView != null ) {
                    imm.showSoftInput(currentFocusedView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public void closeKeyboard() {
        // Uses the content view's window token; without a content view the keyboard is left as it
        // is.
        View contentView = this.getContentView();
        if( contentView != null ) {
            InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if( inputMethodManager != null  ) {
                inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
        }
    }

    public void closeKeyboardDelayed(){
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                closeKeyboard();
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * The platform content frame; the touch hit area and closeKeyboard both measure against it.
     */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        // A back press first dismisses a showing message, and only navigates back when there was
        // none.
        boolean consumed = cancelMsgView();
        if( ! consumed ) {
            super.onBackPressed();
        }
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        // Null when the activity had no action bar in onCreate.
        return mPullToRefreshAttacher;
    }

    protected void  cancelPushToRefresh(){
        PullToRefreshAttacher pullToRefreshAttacher = getPullToRefreshAttacher();
        // Completes the refresh only while one is in progress; with no attacher it does nothing.
        if (pullToRefreshAttacher != null && pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshComplete();
        }
    }

    public BaseFragment getTopFragment() {
        Fragment fragment = null;
        FragmentManager fm =  getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        if( backStackEntryCount > 0 ) {
            // Looks up the fragment using the top back-stack entry's name as its tag, so a
            // fragment is found only if it was added under the same tag as that name. The result
            // is null for an empty stack, for no match, or for a fragment that is not a
            // BaseFragment.
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(backStackEntryCount - 1);
            if (backStackEntry != null) {
                String name = backStackEntry.getName();
                fragment = fm.findFragmentByTag(name);
                if (fragment instanceof BaseFragment) {
                    fragment = (BaseFragment) fragment;
                } else {
                    fragment = null;
                }
            }
        }
        return (BaseFragment) fragment;
    }

    /**
     * Empty here, so posted notifications are ignored unless a subclass overrides this.
     */
    @Override
    public void notificationPosted(String notification, Object info) {
    }

    protected XmlHttpClient.OperationInformation doInvokeOperation(BaseOperation operation) {
        // Returns null when the operation or the updater is missing; otherwise it passes this
        // activity and the current location to the updater.
        XmlHttpClient.OperationInformation operationInfo = null;
        Updater updater = getUpdater();
        if(operation != null && updater != null) {
            operationInfo = updater.invokeOperation(operation, this, getLocation());
        }
        return operationInfo;
    }

    protected void traceUserInteraction(String eventName) {
        // The toolbox and location are passed as they are, and either may be null.
        ToolsTracing.traceUserInteraction(getToolBox(), eventName, getLocation());
    }

    /**
     * A null menu or view from a subclass turns off the bar, its animations and the touch bypass
     * in dispatchTouchEvent.
     */
    protected abstract OptionMenu getContextualOptionsMenu();
    protected abstract View getContextualOptionsView();
    public abstract void onLoginCanceled();

    /**
     * Called by the dialog because showQuieroMenu registers this activity as its listener.
     */
    @Override
    public abstract void onContextualOptionTouched(ContextualOptionsDialogFragment dialogFragment, OptionMenuItem menuItem);

}
