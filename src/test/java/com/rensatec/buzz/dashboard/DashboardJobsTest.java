package com.rensatec.buzz.dashboard;

import static com.rensatec.buzz.dashboard.LoggedInApp.login;
import static com.rensatec.buzz.dashboard.LoggedInApp.openMenu;
import static com.rensatec.buzz.dashboard.LoggedInApp.server;
import static com.rensatec.buzz.dashboard.LoggedInApp.top;
import static com.rensatec.buzz.dashboard.LoggedInApp.waitFor;
import static com.rensatec.buzz.dashboard.LoggedInApp.waitForTop;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.modules.dashboard.GlobalPositionFragment;
import com.rensatec.buzz.modules.dashboard.HelpActivity;
import com.rensatec.buzz.modules.dashboard.SubHomeFragment;
import com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity;
import com.rensatec.buzz.modules.personal_area.PersonalAreaFragment;
import com.rensatec.buzz.modules.sliding_menu.SuperSearchFragment;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.rensatec.buzz.modules.startup.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Jobs of the dashboard: the global position, the product-family sub-homes, the charts, the help
 * overlay, the side menu (links and shake) and the super search (DA-5 and ES-1 have no way in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DashboardJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LoggedInApp.startServer();
    }

    /** DA-1 and DA-4: the first login shows the help overlay, then the global position. */
    @Test
    public void globalPositionAfterLogin() {
        AppDriver app = LoggedInApp.startAndLogin();
        assertTrue(app.current() instanceof HelpActivity);
        app.tap("helpLayout");
        waitFor(app, "the global position", () -> top(app) instanceof GlobalPositionFragment && app.shows("Cuentas"));
        Session session = ReflectionHelpers.callInstanceMethod(app.current(), "getSession");
        assertFalse(session.isMustShowHelp());
        String screen = app.screen();
        assertTrue(screen, screen.contains("Mis productos"));
        // families with the totals the bank computed from the customer's products
        assertTrue(screen, screen.contains("Cuentas") && screen.contains("57.230,50 Bs."));
        assertTrue(screen, screen.contains("Cuenta corriente *2345"));
        assertTrue(screen, screen.contains("VISA CLASICA *1234"));
        assertTrue(screen, screen.contains("Vehículo *1234"));
        // the debit cards and the manager are asked for once the products are in
        waitFor(app, "the manager", () -> server.getRequestLog().contains("GET /ve/RetrieveManagerJson"));
        assertTrue(server.getRequestLog().contains("POST /ve/ServiceXml BM1621"));
    }

    /** DA-2: a family of the global position and a family of the menu open their sub-homes. */
    @Test
    public void familySubHomes() {
        AppDriver app = login();
        app.tap("Cuentas");
        waitForTop(app, SubHomeFragment.class);
        String screen = app.screen();
        assertTrue(screen, screen.contains("Cuenta corriente *2345") && screen.contains("Cuenta de ahorro *4321"));
        assertFalse(screen, screen.contains("VISA CLASICA"));
        app.back();
        waitForTop(app, GlobalPositionFragment.class);

        openMenu(app);
        app.tap("Tarjetas");
        waitFor(app, "the cards sub-home", () -> top(app) instanceof SubHomeFragment && app.shows("Tarjetas de débito"));
        screen = app.screen();
        assertTrue(screen, screen.contains("VISA CLASICA *1234") && screen.contains("MASTERCARD ORO *5678"));
        assertTrue(screen, screen.contains("Tarjeta de débito *1234"));
        assertTrue(server.getRequestLog().contains("POST /ve/ServiceXml BM1617"));

        // the checkbooks are asked for, one current account at a time
        openMenu(app);
        app.tap("Chequeras");
        waitFor(app, "the checkbooks", () -> top(app) instanceof SubHomeFragment && app.shows("Chequera *"));
        assertTrue(app.screen(), app.shows("Cuenta corriente *2345"));
        assertTrue(server.getRequestLog().contains("POST /ve/ServiceXml BM0211"));
    }

    /** DA-3: the chart row opens the full-screen charts of savings and of financing. */
    @Test
    public void balanceCharts() {
        AppDriver app = login();
        app.tap("title02TextView");
        waitFor(app, "the charts", () -> app.current() instanceof GlobalPositionGraphicActivity && app.shows("Financiación"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("Ahorro e inversión"));
        assertTrue(screen, screen.contains("Fideicomisos") && screen.contains("Préstamos"));
        app.tap("closeButton");
        waitFor(app, "the global position", () -> app.current() instanceof MainActivity);
    }

    /** SM-1: the side menu runs its links: in-app screens and web pages. */
    @Test
    public void sideMenuLinks() {
        AppDriver app = login();
        openMenu(app);
        assertTrue(app.screen(), app.shows("Área personal") && app.shows("Preguntas frecuentes"));
        app.tap("Área personal");
        waitForTop(app, PersonalAreaFragment.class);
        openMenu(app);
        app.tap("Preguntas frecuentes");
        waitForTop(app, WebViewFragment.class);
        openMenu(app);
        app.tap("Posición global");
        waitForTop(app, GlobalPositionFragment.class);
    }

    /** SM-1: shaking the phone runs the menu link marked for the shake gesture. */
    @Test
    public void shakeRunsTheShakeLink() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppDriver app = login();
        // two strong pushes in opposite directions, 200 ms apart
        float[][] values = {{0, 0, 0}, {20, 0, 0}, {0, 0, 0}, {-20, 0, 0}, {0, 0, 0}};
        for (int i = 0; i < values.length; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, values[i])
                    .setTimestamp(100000000L * (i + 1)).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        waitForTop(app, WebViewFragment.class);
    }

    /** SM-2: the menu's search button opens the super search, which closes back. */
    @Test
    public void superSearch() {
        AppDriver app = login();
        openMenu(app);
        app.tap("superSearchButton");
        waitForTop(app, SuperSearchFragment.class);
        app.tap("closeButton");
        waitForTop(app, GlobalPositionFragment.class);
    }

}
