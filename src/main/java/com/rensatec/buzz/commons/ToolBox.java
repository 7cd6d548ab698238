/*
 * Holds tools shared across the app: a weak reference to the BuzzApplication, a Logger that routes
 * LoggingSupport calls to Tools, and a PushManager, all created in the constructor. The Session
 * and Updater are injected later through setup, so getSession and getUpdater return null until
 * then. The inner MCBManagerAdapter reads the enclosing ToolBox's session and application on every
 * call. It fills in the fixed application name and key, country "VE", version "5.0", the
 * app_language string and the last logged customer id before delegating to MCBManager.
 */
package com.rensatec.buzz.commons;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.mcb.MCBManager;
import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.ref.WeakReference;

import javax.annotation.CheckForNull;

/**
 * <p>
 * ToolBox class. This class is a container of different tools to be shared/accessed through all the application.
 * When possible, the tools are reference by a WeakReference.
 * </p>
 */
public class ToolBox {

    // The tools
    private WeakReference<BuzzApplication> application;
    /**
     * Assigned only by setup; null until setup has run.
     */
    private Session session;
    private Updater updater;
    private Logger logger;
    private PushManager pushManager;

    public ToolBox(final BuzzApplication application) {
        // A weak reference does not keep the application alive, so every read through it must
        // allow for null.
        this.application = new WeakReference<BuzzApplication>(application);
        this.logger = new Logger();
        this.pushManager = new PushManager(application);
    }

    /**
     * Calling this again replaces both references, and later adapter calls pick up the new
     * session.
     */
    public void setup(final Session session, final Updater updater) {
        this.session = session;
        this.updater = updater;
    }

    @CheckForNull
    public BuzzApplication getApplication() {
        // Returns null once the application has been garbage-collected.
        return this.application.get();
    }

    @CheckForNull
    public Session getSession() {
        return this.session;
    }

    @CheckForNull
    public Updater getUpdater() {
        return this.updater;
    }

    @CheckForNull
    public Logger getLogger() {
        // Assigned in the constructor and never reassigned, so this is non-null despite the
        // annotation.
        return this.logger;
    }

    /**
     * Returns null when the application is gone; the adapter methods then pass a null language to
     * MCBManager.
     */
    private String getString(final int aResource) {
        String result = null;
        if ( this.application != null ) {
            BuzzApplication lApplication = this.application.get();
            if ( lApplication != null ) {
                result = lApplication.getString(aResource);
            }
        }
        return result;
    }

    public PushManager getPushManager() {
        return this.pushManager;
    }

    /**
     * Static nested class, so it needs no ToolBox instance and only forwards each call to the
     * matching Tools method.
     */
    public static class Logger implements LoggingSupport {
        @Override
        public void logLine(final String tag, final String line) {
            Tools.logLine(tag, line);
        }

        @Override
        public void logThrowable(final String tag, final Throwable t) {
            Tools.logThrowable(tag, t);
        }
    }

    /**
     * Non-static inner class: it must be built from a ToolBox, as in toolBox.new
     * MCBManagerAdapter(context, true), because its methods read ToolBox.this.
     */
    public class MCBManagerAdapter extends MCBManager {

        public MCBManagerAdapter(final Context lContext, final boolean mcb) {
            super(lContext, mcb);
        }

        /**
         * The three trailing custom slots are sent as null.
         */
        public boolean invokeLogAppDetails() {
            final String customerId = this.getLastLoggedCustomerId();
            final String language = ToolBox.this.getString(R.string.app_language);
            return super.invokeLogAppDetails(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", customerId, null, null, null);
        }

        /**
         * Same as the no-argument form, with the session id appended as the last argument.
         */
        public boolean invokeLogAppDetails(final String sessionId) {
            final String customerId = this.getLastLoggedCustomerId();
            final String language = ToolBox.this.getString(R.string.app_language);
            return super.invokeLogAppDetails(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", customerId, null, null, null, sessionId);
        }

        public boolean invokeLogInvokedAppMethod(final String anAppMethod) {
            final String customerId = this.getLastLoggedCustomerId();
            final String language = ToolBox.this.getString(R.string.app_language);
            return super.invokeLogInvokedAppMethod(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", anAppMethod, customerId, null, null, null);
        }

        public boolean invokeLogInvokedAppMethod(final String anAppMethod, final String anAppMethodInfo) {
            final String customerId = this.getLastLoggedCustomerId();
            final String language = ToolBox.this.getString(R.string.app_language);
            // anAppMethodInfo fills the first custom slot; the other two stay null.
            return super.invokeLogInvokedAppMethod(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", anAppMethod, customerId, anAppMethodInfo, null, null);
        }

        /**
         * Uses the caller's customer id instead of the session's and lets the caller fill all
         * three custom slots.
         */
        public boolean invokeLogInvokedAppMethod(final String customerId, final String appMethod, final String custom1, final String custom2, final String custom3) {
            final String language = ToolBox.this.getString(R.string.app_language);
            return super.invokeLogInvokedAppMethod(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", appMethod, customerId, custom1, custom2, custom3);
        }

        public boolean invokeLogDeviceLocation(final double aLatitude, final double aLongitude) {
            final String customerId = this.getLastLoggedCustomerId();
            final String language = ToolBox.this.getString(R.string.app_language);
            return super.invokeLogDeviceLocation(Constants.MAT_APPLICATION_NAME, Constants.MAT_APPLICATION_KEY, "VE", language, "5.0", aLatitude, aLongitude, customerId, null, null, null);
        }

        private String getLastLoggedCustomerId() {
            // Before setup, or when the session has no id, this yields "" rather than null. So
            // MCBManager always receives a non-null customer id.
            String result = ToolBox.this.session != null ? ToolBox.this.session.getLastLoggedCustomerId() : null;
            if ( result == null ) {
                result = "";
            }
            return result;
        }
    }
}
