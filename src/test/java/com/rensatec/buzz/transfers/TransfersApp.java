package com.rensatec.buzz.transfers;

import static org.junit.Assert.fail;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.rensatec.buzz.AppDriver;

import com.rensatec.buzz.startup.StandInServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.bank.BankServer;

/**
 * Shared setup of the transfers job tests: one stand-in bank server per test JVM (the app reads
 * its address once), the login of V12345678 through the public area to the global position,
 * waits for answers that come over the network, and the one-time key the bank "sends by SMS"
 * (the server prints it; this JVM's output is kept to read it back, as the customer reads the SMS).
 */
public final class TransfersApp {

    public static final String SPECIAL_KEY = "12341234";

    private static final StringBuffer PRINTED = new StringBuffer();

    private TransfersApp() {
    }

    static {
        // the server of this JVM prints the one-time keys it sends (whichever test started it)
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                PRINTED.append((char) b);
            }
        }, true));
    }

    /** The stand-in server of this test JVM (one a JVM: the app reads its address once). */
    public static BankServer server() throws Exception {
        return StandInServer.get();
    }

    /** The last one-time key the bank sent to V12345678. */
    public static String lastKey() {
        Matcher m = Pattern.compile("clave de operaciones para V12345678: (\\d+)").matcher(PRINTED);
        String key = null;
        while (m.find()) {
            key = m.group(1);
        }
        if (key == null) {
            fail("The bank sent no one-time key");
        }
        return key;
    }

    /** Starts the app and logs in as V12345678 / clave1 from the public area; ends on the global position. */
    public static AppDriver login() {
        if (Boolean.getBoolean("transfers.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AppDriver app = StandInServer.toPublicArea();
        app.tap("loginButton");
        waitFor(app, "enterButton");
        if (app.find("userEditText") != null) { // else the app remembers the customer
            app.type("userEditText", "12345678");
        }
        app.type("passEditText", "clave1");
        app.tap("enterButton");
        long end = System.currentTimeMillis() + 30000;
        while (!app.shows("Mis productos")) {
            if (System.currentTimeMillis() > end) {
                fail("global position not reached\n" + app.screen());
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

    /** Leaves the session from the menu, so that the next test starts at the public area. */
    public static void logout(AppDriver app) {
        if (app != null && app.shows("== MainActivity")) {
            app.tap("openMenu");
            app.tap("logoutButton");
            app.settle();
        }
    }

    /** Waits (up to 20 s) until the screen shows one of these texts or view ids; returns it. */
    public static String waitFor(AppDriver app, String... texts) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            for (String text : texts) {
                if (shown(app, text)) {
                    return text;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Waited for '" + String.join("' or '", texts) + "' on\n" + app.screen());
            }
            sleep(100);
            app.settle();
        }
    }

    /** Taps a date button and picks this date in the date picker that opens (month 1-12). */
    public static void pickDate(AppDriver app, String button, int year, int month, int day) {
        app.tap(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof DatePickerDialog)) {
            fail("no date picker\n" + app.screen());
        }
        DatePickerDialog picker = (DatePickerDialog) dialog;
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /**
     * Scrolls the shown lists until a row with this text (or id name) is on screen, as a user
     * scrolls to reach a row further down, and taps it.
     */
    public static void tapRow(AppDriver app, String text) {
        scrollTo(app, text);
        app.tap(text);
    }

    /** Scrolls the shown lists until a row with this text (or id name) is on screen. */
    public static void scrollTo(AppDriver app, String text) {
        for (android.widget.AbsListView list : lists(app.current().getWindow().getDecorView(),
                new java.util.ArrayList<android.widget.AbsListView>())) {
            for (int i = 0; i < list.getCount() && app.find(text) == null; i++) {
                list.setSelection(i);
                app.settle();
            }
        }
        waitFor(app, text);
    }

    private static java.util.List<android.widget.AbsListView> lists(android.view.View view,
            java.util.List<android.widget.AbsListView> out) {
        if (view instanceof android.widget.AbsListView && view.isShown()) {
            out.add((android.widget.AbsListView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                lists(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Taps a view and watches for a message that shows for a few seconds only: the clock moves in
     * small steps (a plain tap runs the app up to ten seconds ahead, past such messages).
     */
    public static void tapAndSee(AppDriver app, String key, String text) {
        android.view.View view = app.find(key);
        if (view == null) {
            fail("No view '" + key + "' on\n" + app.screen());
        }
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        long deadline = System.currentTimeMillis() + 20000;
        while (!shown(app, text)) {
            if (System.currentTimeMillis() > deadline) {
                fail("Waited for '" + text + "' on\n" + app.screen());
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(20);
        }
    }

    /** Picks the item at this position of a spinner, as a user picks it from its list. */
    public static void select(AppDriver app, String spinner, int position) {
        waitFor(app, spinner);
        ((android.widget.AdapterView<?>) app.find(spinner)).setSelection(position);
        app.settle();
    }

    private static boolean shown(AppDriver app, String text) {
        try {
            return app.shows(text) || app.find(text) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
