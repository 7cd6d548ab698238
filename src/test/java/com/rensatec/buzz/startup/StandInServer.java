package com.rensatec.buzz.startup;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.bank.BankServer;

/**
 * Shared setup of the job tests. The stand-in bank server: one per test JVM, started on a free
 * port of this machine, its address put in buzz.server.url before the app's Constants read it
 * (they read it once, and Robolectric keeps the app's classes, with their static fields, across
 * tests). And a fresh app process for each test: the static toolbox (session, updater) and message
 * service left by an earlier test are dropped and the new application sets itself up again.
 */
public final class StandInServer {

    private static BankServer server;

    private StandInServer() {
    }

    public static synchronized BankServer get() throws Exception {
        if (server == null) {
            server = BankServer.start(0);
            System.setProperty("buzz.server.url", server.getUrl());
        }
        return server;
    }

    /**
     * Makes the test's application start as the first process of a new install would: no state
     * from earlier tests (the application's own start, before the test, may already have stored
     * some: it is cleared).
     */
    public static void freshProcess() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.rensatec.buzz.storage", 0).edit().clear().commit();
        ReflectionHelpers.setStaticField(BuzzApplication.class, "toolbox", null);
        ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "instance", null);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "setupApp");
    }

    /**
     * Starts the app as a new install and goes from the splash to the public area: accepts the
     * legal terms, answers the first-use questionnaire ("I have a user"), closes the release notes.
     */
    public static AppDriver toPublicArea() {
        ReflectionHelpers.setStaticField(BuzzApplication.class, "toolbox", null);
        AppDriver app = new AppDriver().start();
        long deadline = System.currentTimeMillis() + 30000;
        while (app.find("loginButton") == null && System.currentTimeMillis() < deadline) {
            if (app.find("yesAlreadyHasUserRadioButton") != null) {
                app.tap("yesAlreadyHasUserRadioButton");
                app.tap("continueButton");
            } else if (app.find("acceptButton") != null) {
                app.tap("acceptButton");
            } else if (app.current() != null && app.current().getClass().getSimpleName().equals("ReleaseNotesActivity")) {
                app.back();
            } else {
                app.settle();
            }
        }
        if (app.find("loginButton") == null) throw new AssertionError("No public area\n" + app.screen());
        return app;
    }
}
