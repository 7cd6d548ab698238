package com.rensatec.buzz.accounts;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;

import org.robolectric.util.ReflectionHelpers;

import standin.bank.BankServer;

/**
 * Shared setup of the accounts and cards job tests: the stand-in bank server (one per test JVM,
 * its address in buzz.server.url before the app reads it), the way from the app's start through
 * the public area's login to the global position, and waiting for what a screen shows once the
 * bank has answered.
 */
public final class JobsSupport {

    public static final String USER = "12345678";
    public static final String PASSWORD = "clave1";
    public static final String SPECIAL_KEY = "12341234";

    private static BankServer server;

    private JobsSupport() {
    }

    public static synchronized BankServer server() throws Exception {
        if (server == null) {
            server = BankServer.start(0);
            System.setProperty("buzz.server.url", server.getUrl());
        }
        return server;
    }

    /** Settles the app until the screen shows this text (or view id); fails after 20 s. */
    public static AppDriver waitFor(AppDriver app, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (!app.shows(text) && app.find(text) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("'" + text + "' not shown\n" + app.screen());
            }
            sleep(100);
            app.settle();
        }
        return app;
    }

    /**
     * Starts the app, passes the startup screens (legal terms, what's new), logs in as the
     * first customer through the public area's login and closes the first-use help, ending on
     * the global position.
     */
    public static AppDriver login() {
        // a fresh app: no session left from an earlier test of the run (the app keeps it static)
        ReflectionHelpers.setStaticField(BuzzApplication.class, "toolbox", null);
        AppDriver app = new AppDriver().start();
        long end = System.currentTimeMillis() + 30000;
        while (app.find("loginButton") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("public area not reached\n" + app.screen());
            }
            String screen = app.current() != null ? app.current().getClass().getSimpleName() : "";
            if (app.find("acceptButton") != null) {
                app.tap("acceptButton");
            } else if (app.find("yesAlreadyHasUserRadioButton") != null) {
                app.tap("yesAlreadyHasUserRadioButton");
                app.tap("continueButton");
            } else if (screen.startsWith("ReleaseNotes")) {
                app.back();
            } else {
                sleep(100);
                app.settle();
            }
        }
        app.tap("loginButton");
        app.type("userEditText", USER);
        app.type("passEditText", PASSWORD);
        app.tap("enterButton");
        end = System.currentTimeMillis() + 30000;
        while (!app.shows("Mis productos")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("global position not reached\n" + app.screen());
            }
            if (app.current() != null && app.current().getClass().getSimpleName().equals("HelpActivity")) {
                app.back();
            } else {
                sleep(100);
                app.settle();
            }
        }
        return app;
    }

    /** Goes back (a first back may only close a shown message) until the screen shows the text. */
    public static AppDriver backTo(AppDriver app, String text) {
        for (int i = 0; i < 3 && !app.shows(text); i++) {
            app.back();
        }
        return waitFor(app, text);
    }

    /** From the global position: the product family's sub-home, then the product's detail. */
    public static AppDriver openProduct(AppDriver app, String family, String product, String shownWhenLoaded) {
        app.tap(family);
        waitFor(app, product);
        app.tap(product);
        return waitFor(app, shownWhenLoaded);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
