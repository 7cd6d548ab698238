package com.rensatec.buzz.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.modules.dashboard.HelpActivity;
import com.rensatec.buzz.modules.startup.LegalTermsActivity;
import com.rensatec.buzz.modules.startup.PublicAreaActivity;
import com.rensatec.buzz.modules.startup.ReleaseNotesActivity;
import com.rensatec.buzz.modules.startup.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.rensatec.buzz.startup.StandInServer;

import standin.bank.BankServer;

/**
 * Shared setup of the dashboard and personal area job tests: the stand-in bank server, and the app
 * driven like a user from the splash through the public area's login (V12345678 / clave1) to the
 * global position.
 */
public final class LoggedInApp {

    public static BankServer server;

    private LoggedInApp() {
    }

    /** The stand-in server shared by the job tests of this JVM. */
    public static void startServer() throws Exception {
        server = StandInServer.get();
    }

    /** Settles the app until the condition holds; fails after 30 seconds. */
    public static void waitFor(AppDriver app, String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what + "\n" + app.screen());
            }
            app.settle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the time of the messages on screen pass (they show one at a time), as a user who waits. */
    public static void passMessages(AppDriver app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        app.settle();
    }

    /** Waits until the screen shows this text. */
    public static void waitForText(AppDriver app, String text) {
        waitFor(app, "'" + text + "'", () -> app.shows(text));
    }

    /** The fragment on top of the current activity, or null. */
    public static BaseFragment top(AppDriver app) {
        Activity activity = app.current();
        return activity instanceof BaseNavigableActivity ? ((BaseNavigableActivity) activity).getTopFragment() : null;
    }

    /** Waits until the top fragment is of this class. */
    public static void waitForTop(AppDriver app, Class<?> fragmentClass) {
        waitFor(app, fragmentClass.getSimpleName(), () -> fragmentClass.isInstance(top(app)));
    }

    /**
     * Starts the app as a new install would and passes the legal terms, the first-run questions
     * and the release notes, up to the public area.
     */
    public static AppDriver publicArea() {
        StandInServer.freshProcess();
        AppDriver app = new AppDriver().start();
        waitFor(app, "the public area", () -> {
            if (app.find("yesAlreadyHasUserRadioButton") != null) {
                app.tap("yesAlreadyHasUserRadioButton");
                app.tap("continueButton");
            } else if (app.current() instanceof LegalTermsActivity) {
                app.tap("acceptButton");
            } else if (app.current() instanceof ReleaseNotesActivity) {
                app.back();
            }
            return app.current() instanceof PublicAreaActivity && app.find("loginButton") != null;
        });
        return app;
    }

    /**
     * From the public area, logs in and returns at the help overlay (first login) or the global
     * position.
     */
    public static AppDriver startAndLogin() {
        AppDriver app = publicArea();
        app.tap("loginButton");
        waitFor(app, "the login form", () -> app.find("userEditText") != null);
        app.type("userEditText", "12345678");
        app.type("passEditText", "clave1");
        app.tap("enterButton");
        waitFor(app, "the global position", () -> app.current() instanceof HelpActivity
                || (app.current() instanceof MainActivity && app.shows("Cuentas")));
        return app;
    }

    /** Logs in and leaves the help overlay, at the global position. */
    public static AppDriver login() {
        AppDriver app = startAndLogin();
        if (app.current() instanceof HelpActivity) {
            app.tap("helpLayout");
        }
        waitFor(app, "the global position", () -> app.current() instanceof MainActivity && app.shows("Cuentas"));
        return app;
    }

    /** Opens the side menu from the action bar. */
    public static void openMenu(AppDriver app) {
        app.tap("openMenu");
        waitFor(app, "the side menu", () -> app.find("superSearchButton") != null);
    }
}
