package com.rensatec.buzz.savings_investments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.startup.StandInServer;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import java.util.ArrayList;
import java.util.List;

import standin.bank.Bank;
import standin.bank.BankServer;
import standin.bank.Sessions;

/**
 * Shared steps of the investment and loan job tests: the stand-in server (one per test
 * JVM, its address put in buzz.server.url before the app reads it), the way from the splash through
 * the public area's login into the global position, and a wait for the server's answers, which come
 * on background threads.
 */
public final class InvestFlow {

    private InvestFlow() {
    }

    /** The stand-in server shared by every job test of the JVM. */
    public static BankServer server() throws Exception {
        return StandInServer.get();
    }

    /**
     * The one-time key the server last sent by SMS to V12345678 (what the customer reads on the
     * phone), from the customer's open session.
     */
    @SuppressWarnings("unchecked")
    public static String smsKey() throws Exception {
        Map<String, Sessions.Session> sessions = ReflectionHelpers.getField(server().getSessions(), "sessions");
        for (Sessions.Session s : sessions.values()) {
            if (s.loggedIn && s.customerId.equals(customer().id()) && s.data.get("operationToken") != null) {
                return (String) s.data.get("operationToken");
            }
        }
        throw new AssertionError("no key sent by SMS");
    }

    /** Lets the time of the messages on screen pass (they show one at a time), as a user who waits. */
    public static AppDriver pass(AppDriver app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        app.settle();
        return app;
    }

    public static Bank.Customer customer() throws Exception {
        return server().getBank().customerByLogin("V12345678");
    }

    /** Settles the app until the screen shows this text (an id name or a visible text), or fails. */
    public static AppDriver await(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            if (app.find(text) != null || app.shows(text)) {
                return app;
            }
            sleep();
        }
        throw new AssertionError("'" + text + "' not shown\n" + app.screen());
    }

    /** Waits until the view with this id name or text is shown, then taps it. */
    public static AppDriver tap(AppDriver app, String text) {
        return await(app, text).tap(text);
    }

    /** The shown fragment of this class in the current activity. */
    public static <T extends Fragment> T fragment(AppDriver app, Class<T> type) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown\n" + app.screen());
    }

    /** From the splash into the global position of V12345678 (password clave1). */
    public static AppDriver login() {
        StandInServer.freshProcess();
        AppDriver app = new AppDriver().start();
        for (int i = 0; i < 10 && app.find("loginButton") == null; i++) {
            if (app.find("yesAlreadyHasUserRadioButton") != null) {
                app.tap("yesAlreadyHasUserRadioButton");
                app.tap("continueButton");
            } else if (app.find("acceptButton") != null) {
                app.tap("acceptButton");
            } else if (app.current() != null && app.current().getClass().getSimpleName().equals("ReleaseNotesActivity")) {
                app.back();
            } else {
                await(app, "loginButton");
            }
        }
        await(app, "loginButton").tap("loginButton");
        await(app, "enterButton");
        app.type("userEditText", "12345678");
        app.type("passEditText", "clave1");
        app.tap("enterButton");
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            String top = app.current() != null ? app.current().getClass().getSimpleName() : "";
            if (top.equals("HelpActivity")) {
                app.back();
            } else if (top.equals("MainActivity")) {
                return app;
            }
            sleep();
        }
        throw new AssertionError("no global position\n" + app.screen());
    }

    /**
     * Scrolls the shown lists until a row with this text (or id name) is on screen, as a user
     * scrolls to reach a row further down.
     */
    public static AppDriver scrollTo(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 60000;
        while (app.find(text) == null && !app.shows(text) && System.currentTimeMillis() < deadline) {
            for (AbsListView list : lists(app.current().getWindow().getDecorView(), new ArrayList<AbsListView>())) {
                for (int i = 0; i < list.getCount() && app.find(text) == null && !app.shows(text); i++) {
                    list.setSelection(i);
                    app.settle();
                }
            }
            sleep();
        }
        return await(app, text);
    }

    /** Scrolls to the row with this text and taps it. */
    public static AppDriver tapRow(AppDriver app, String text) {
        return scrollTo(app, text).tap(text);
    }

    private static List<AbsListView> lists(View view, List<AbsListView> out) {
        if (view instanceof AbsListView && view.isShown()) {
            out.add((AbsListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
