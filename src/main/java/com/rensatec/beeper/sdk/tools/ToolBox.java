package com.rensatec.beeper.sdk.tools;

import android.content.Context;

import com.rensatec.beeper.sdk.BBVAPushSession;
import com.rensatec.beeper.sdk.io.Updater;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

/**
 * ToolBox class instantiated on the BBVA Push Session. It will be available on the different
 * internal operations under the SDK. This is the main reference that the SDK uses to access
 * to components such as the {@link android.content.Context}, or the {@link BBVAPushSession},
 * among others.
 */
public class ToolBox {

    private Context application;
    private BBVAPushSession session;
    private Updater updater;
    private NotificationCenter notificationCenter;

    /**
     * All four references are replaced together and stored as given, null included. Every getter
     * returns null until this has been called.
     */
    public void setup(final Context application, final BBVAPushSession session, final Updater updater,
                      final NotificationCenter notificationCenter) {
        this.application = application;
        this.session = session;
        this.notificationCenter = notificationCenter;
        this.updater = updater;
    }

    /**
     * This returns the context passed to setup, which this class holds strongly for as long as the
     * toolbox lives.
     */
    public Context getApplication() {
        return this.application;
    }

    public BBVAPushSession getSession() {
        return this.session;
    }

    public Updater getUpdater() {
        return updater;
    }

    public NotificationCenter getNotificationCenter() {
        return this.notificationCenter;
    }
}
