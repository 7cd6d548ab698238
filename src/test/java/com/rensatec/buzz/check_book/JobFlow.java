package com.rensatec.buzz.check_book;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.startup.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.bank.BankServer;

/**
 * Shared steps of the checkbook, credit line and frequents job tests: the stand-in server, the way
 * from the splash into the global position of a customer, waits for the server's answers (they
 * come on background threads), typing into the n-th field of an id, the special key, and the
 * device's position for the branch finder.
 */
public final class JobFlow {

    /** Special key of the customer V12345678. */
    public static final String KEY = "12341234";

    private JobFlow() {
    }

    public static BankServer server() throws Exception {
        return StandInServer.get();
    }

    /** Settles the app until the screen shows this text (an id name or a visible text), or fails. */
    public static AppDriver await(AppDriver app, String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            if (app.find(text) != null || app.shows(text)) {
                return app;
            }
            sleep(100);
        }
        throw new AssertionError("'" + text + "' not shown\n" + app.screen());
    }

    /** Lets the time of the messages on screen pass (they show one at a time), as a user who waits. */
    public static AppDriver pass(AppDriver app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        app.settle();
        return app;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** From the splash into the global position of V12345678. */
    public static AppDriver login() throws Exception {
        return login("12345678", "clave1");
    }

    /** The same way in for this customer; one with a coordinates card types the coordinate asked. */
    public static AppDriver login(String document, String password) throws Exception {
        server();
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
        app.tap("loginButton");
        await(app, "enterButton");
        app.type("userEditText", document);
        app.type("passEditText", password);
        app.tap("enterButton");
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            String top = app.current() != null ? app.current().getClass().getSimpleName() : "";
            if (top.equals("HelpActivity")) {
                app.back();
            } else if (app.find("coordValTextView") != null && ((TextView) app.find("coordValEditText")).length() == 0) {
                String position = ((TextView) app.find("coordValTextView")).getText().toString();
                app.type("coordValEditText", server().getBank().customerByLogin("V" + document).data()
                        .getJSONObject("coordinatesCard").getJSONObject("values").getString(position));
                app.tap("enterButton");
            } else if (top.equals("MainActivity") && app.shows("Mis productos")) {
                return app;
            }
            sleep(100);
        }
        throw new AssertionError("no global position\n" + app.screen());
    }

    /** Side menu > a product family, waiting for this text of its sub-home. */
    public static AppDriver family(AppDriver app, String family, String awaited) {
        app.tap("openMenu");
        app.tap(family);
        return await(app, awaited);
    }

    /** The contextual "Operar" of the screen, waiting for this option of the operations hub. */
    public static AppDriver hub(AppDriver app, String option) {
        app.tap("contextualOptionsView");
        app.tap("Operar");
        return await(app, option);
    }

    /** The contextual "Operar" of the screen, then one of its options. */
    public static AppDriver operate(AppDriver app, String option) {
        return hub(app, option).tap(option);
    }

    /** Types the special key and accepts it. */
    public static AppDriver sign(AppDriver app, String key) {
        await(app, "specialKeyEditText");
        app.type("specialKeyEditText", key);
        return app.tap("specialKeyAcceptButton");
    }

    /** Types into the n-th (from 0) shown field with this id name. */
    public static AppDriver typeNth(AppDriver app, String id, int n, String text) {
        List<View> found = new ArrayList<View>();
        collect(app.current().getWindow().getDecorView(), id, found);
        if (found.size() <= n) {
            throw new IllegalArgumentException("No field " + id + " #" + n + "\n" + app.screen());
        }
        ((TextView) found.get(n)).setText(text);
        app.settle();
        return app;
    }

    private static void collect(View v, String id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() != View.NO_ID) {
            try {
                if (id.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    out.add(v);
                }
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The session of the app, as the screens read it. */
    public static Session session(AppDriver app) {
        return ReflectionHelpers.callInstanceMethod(app.current(), "getSession");
    }

    /** The device stands at this point, on a Wi-Fi network: the branch finder looks around it. */
    public static void standAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.onWifi();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadow.simulateLocation(here);
    }

    /**
     * The branch finder as it is where there are no Play services (this machine): once the found
     * branches are in, its list, the row with this address and its show-on-map icon choose it.
     */
    public static AppDriver chooseBranch(AppDriver app, String address) {
        await(app, "Cancelar").tap("Cancelar");
        long deadline = System.currentTimeMillis() + 20000;
        while (session(app).getPoiList() == null && System.currentTimeMillis() < deadline) {
            app.settle();
            sleep(100);
        }
        app.tap("buttonListMode");
        await(app, address).tap(address);
        return await(app, "iconImageView").tap("iconImageView");
    }
}
