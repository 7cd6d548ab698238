package com.rensatec.buzz.savings_investments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.buzz.AppDriver;

import java.util.ArrayList;
import java.util.List;

import standin.bank.Bank;
import standin.bank.BankServer;

/**
 * Shared steps of the investment, loan and attachment job tests: the stand-in server (one per test
 * JVM, its address put in buzz.server.url before the app reads it), the way from the splash through
 * the public area's login into the global position, and a wait for the server's answers, which come
 * on background threads.
 */
public final class InvestFlow {

    private static BankServer server;

    private InvestFlow() {
    }

    public static synchronized BankServer server() throws Exception {
        if (server == null) {
            // One server a test JVM: the app reads its address once.
            server = com.rensatec.buzz.startup.StandInServer.get();
        }
        return server;
    }

    public static Bank.Customer customer() throws Exception {
        return server().getBank().customerByLogin("V12345678");
    }

    /** Settles the app until the screen shows this text (an id name or a visible text), or fails. */
    public static AppDriver await(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            if (app.find(text) != null || app.shows(text)) {
                return app;
            }
            sleep();
        }
        throw new AssertionError("'" + text + "' not shown\n" + app.screen());
    }

    /** From the splash into the global position of V12345678 (password clave1). */
    public static AppDriver login() {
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
        long deadline = System.currentTimeMillis() + 20000;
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
     * scrolls to reach a row further down, and taps it.
     */
    public static AppDriver tapRow(AppDriver app, String text) {
        if (app.find(text) == null) {
            for (AbsListView list : lists(app.current().getWindow().getDecorView(), new ArrayList<AbsListView>())) {
                for (int i = 0; i < list.getCount() && app.find(text) == null; i++) {
                    list.setSelection(i);
                    app.settle();
                }
            }
        }
        await(app, text);
        return app.tap(text);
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
