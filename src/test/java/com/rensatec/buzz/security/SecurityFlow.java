package com.rensatec.buzz.security;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.startup.StandInServer;

import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

import standin.bank.Bank;
import standin.bank.BankServer;

/**
 * Shared steps of the security job tests: the stand-in server (one per test JVM, its address put
 * in buzz.server.url before the app reads it), the way from the splash to the public area and the
 * login, and a wait for the answers of the server, which come on background threads.
 */
final class SecurityFlow {

    private static BankServer server;

    private SecurityFlow() {
    }

    static synchronized BankServer server() throws Exception {
        if (server == null) {
            // One server a test JVM: the app reads its address once.
            server = StandInServer.get();
        }
        return server;
    }

    /** Settles the app until the screen shows this text (an id name or a visible text), or fails. */
    static AppDriver await(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            if (app.find(text) != null || app.shows(text)) {
                return app;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("'" + text + "' not shown\n" + app.screen());
    }

    /**
     * Taps a list row whose own view listens for clicks (the driver's tap gives a list row to the
     * list's item click): the first view up from the text that has a click listener gets it.
     */
    static AppDriver tapRow(AppDriver app, String text) {
        View view = app.find(text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row '" + text + "' that takes a tap\n" + app.screen());
        }
        view.performClick();
        app.settle();
        return app;
    }

    /** Taps a date button and picks this date in the date picker that opens (month 1-12). */
    static AppDriver pickDate(AppDriver app, String button, int year, int month, int day) {
        app.tap(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof DatePickerDialog)) {
            throw new AssertionError("no date picker\n" + app.screen());
        }
        DatePickerDialog picker = (DatePickerDialog) dialog;
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        return app;
    }

    /** Lets the time of the messages on screen pass (they show one at a time), as a user who waits. */
    static AppDriver pass(AppDriver app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        app.settle();
        return app;
    }

    /** From the splash to the public area, as a fresh start of the app. */
    static AppDriver toPublicArea() {
        return StandInServer.toPublicArea();
    }

    /** Public area > login, with this document number (type V) and password; the screen after is not waited for. */
    static AppDriver typeLogin(AppDriver app, String document, String password) {
        app.tap("loginButton");
        await(app, "enterButton");
        if (app.find("userEditText") == null) {
            // the app remembers the last user: "I am not ..." goes back to typing one
            app.tap("textView03");
        }
        app.type("userEditText", document);
        app.type("passEditText", password);
        app.tap("enterButton");
        return app;
    }

    /** Waits for the main activity (the global position), closing the help shown on a first login. */
    static AppDriver awaitMain(AppDriver app) {
        return awaitActivity(app, "MainActivity");
    }

    /** Waits for this activity on top, closing the help that a session start may show over it. */
    static AppDriver awaitActivity(AppDriver app, String activity) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            String top = app.current() != null ? app.current().getClass().getSimpleName() : "";
            if (top.equals("HelpActivity")) {
                app.back();
            } else if (top.equals(activity)) {
                return app;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no " + activity + "\n" + app.screen());
    }

    /** From the splash into the global position of this customer. */
    static AppDriver login(String document, String password) {
        return awaitMain(typeLogin(toPublicArea(), document, password));
    }

    /** The customer logs in somewhere else (straight to the bank), which ends the app's session there. */
    static void loginElsewhere(String document, String password) throws Exception {
        // elsewhere: not with the app's cookies
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            postLogin(document, password);
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    private static void postLogin(String document, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().getUrl() + "/ve/LoginXml").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<login><fase>1</fase><tarjeta>" + document + "</tarjeta><clave>" + password
                    + "</clave><version>3</version></login>").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            while (in.read() >= 0) {
                // the answer is not needed
            }
        }
    }

    private static final Map<String, String> saved = new HashMap<String, String>();

    /** Keeps the bank's customers as they are, for {@link #restoreBank()}. */
    static void saveBank() throws Exception {
        saved.clear();
        for (Bank.Customer c : server().getBank().customers()) {
            saved.put(c.id(), c.data().toString());
        }
    }

    /** Puts the customers back as {@link #saveBank()} found them, so other tests find the data file's state. */
    static void restoreBank() throws Exception {
        for (Bank.Customer c : server().getBank().customers()) {
            String kept = saved.get(c.id());
            if (kept == null) {
                continue;
            }
            JSONObject before = new JSONObject(kept);
            for (String key : new ArrayList<String>(c.data().keySet())) {
                c.data().remove(key);
            }
            for (String key : before.keySet()) {
                c.data().put(key, before.get(key));
            }
        }
    }

    /** Public area > menu > Área personal > Seguridad. */
    static AppDriver toSecurityArea(AppDriver app) {
        app.tap("openMenu");
        app.tap("Área personal");
        await(app, "securityButton");
        app.tap("securityButton");
        return await(app, "changePasswordButton");
    }

    /** The one-time key in the last SMS the bank sent. */
    static String lastSmsKey() throws Exception {
        JSONArray outbox = server().getBank().root().optJSONArray("smsOutbox");
        String text = outbox.optJSONObject(outbox.length() - 1).optString("text");
        return text.replaceAll("\\D*(\\d{6}).*", "$1");
    }

    static Bank.Customer customer(String document) throws Exception {
        return server().getBank().customerByLogin(document);
    }
}
