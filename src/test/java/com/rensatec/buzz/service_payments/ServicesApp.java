package com.rensatec.buzz.service_payments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.rensatec.buzz.AppDriver;


import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Shared setup of the service payment, insurance and location job tests: one stand-in bank server
 * per test JVM (the app reads its address once), the login of V12345678 through the public area,
 * waits for answers that come over the network, and the one-time key the bank "sends by SMS"
 * (the server prints it; this JVM's output is kept to read it back, as the customer reads the SMS).
 */
public final class ServicesApp {

    private static final StringBuffer PRINTED = new StringBuffer();

    private ServicesApp() {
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

    public static synchronized void startServer() throws Exception {
        // One server a test JVM: the app reads its address once.
        com.rensatec.buzz.startup.StandInServer.get();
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

    /**
     * Starts the app afresh (the app keeps its session in a static tool box, which outlives a test)
     * and passes the first-run screens to the public area.
     */
    public static AppDriver publicArea() {
        if (Boolean.getBoolean("services.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        return com.rensatec.buzz.startup.StandInServer.toPublicArea();
    }

    /** Logs in as V12345678 / clave1 from the public area; ends on the global position. */
    public static AppDriver login() {
        AppDriver app = publicArea();
        app.tap("loginButton");
        waitFor(app, "enterButton");
        if (app.find("userEditText") != null) { // else the app remembers the customer
            app.type("userEditText", "12345678");
        }
        app.type("passEditText", "clave1");
        app.tap("enterButton");
        // the help layer opens over the first session of this install
        if (waitForAny(app, "== HelpActivity", "== MainActivity").equals("== HelpActivity")) {
            app.back();
        }
        waitFor(app, "== MainActivity");
        return app;
    }

    /** Logs in and opens the menu's service payments. */
    public static AppDriver servicePayments() {
        AppDriver app = login();
        app.tap("openMenu");
        app.tap("Pago de servicios");
        waitFor(app, "ServicePaymentsActivity");
        return app;
    }

    /** Waits (up to 20 s) until the screen shows this text or view id. */
    public static void waitFor(AppDriver app, String text) {
        waitForAny(app, text);
    }

    /** Waits (up to 20 s) until the screen shows one of these texts or view ids; returns it. */
    public static String waitForAny(AppDriver app, String... texts) {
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
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            app.settle();
        }
    }

    /**
     * Taps a button and watches for a message that shows for a few seconds only: the clock moves
     * in small steps (a plain tap runs the app up to three seconds ahead, past such messages).
     */
    public static void tapAndSee(AppDriver app, String key, String text) {
        View view = app.find(key);
        if (view == null) {
            fail("No view '" + key + "' on\n" + app.screen());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        see(app, text);
    }

    /** Watches for a message that shows for a few seconds only, moving the clock in small steps. */
    public static void see(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!shown(app, text)) {
            if (System.currentTimeMillis() > deadline) {
                fail("Waited for '" + text + "' on\n" + app.screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean shown(AppDriver app, String text) {
        try {
            return app.shows(text) || app.find(text) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
