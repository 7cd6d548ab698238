package com.rensatec.buzz.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.check_book.JobFlow;
import com.rensatec.buzz.modules.startup.LaunchActivity;
import com.rensatec.buzz.startup.StandInServer;
import com.rensatec.buzz.startup.StartupJobsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import standin.bank.BankServer;

/**
 * What reaches the app from outside its screens, against the stand-in bank server: push messages
 * (registration at login, a message in the open app and from the notification area), deep links,
 * the one-time key read from an SMS, and the session kept alive or ended for inactivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.get();
    }

    @Before
    public void newProcess() {
        StandInServer.freshProcess();
    }

    private static String screenName(AppDriver app) {
        return app.current() == null ? "" : app.current().getClass().getSimpleName();
    }

    /** From the splash into the global position of this customer (first-login help closed). */
    static AppDriver login(String document, String password) {
        AppDriver app = StartupJobsTest.toPublicArea();
        app.tap("loginButton");
        app.type("userEditText", document);
        app.type("passEditText", password);
        app.tap("enterButton");
        if ("HelpActivity".equals(screenName(app))) app.back();
        assertEquals(app.screen(), "MainActivity", screenName(app));
        return app;
    }

    static boolean push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("idMessage", "M" + System.nanoTime());
        return GoogleCloudMessaging.sendMessageToApp(RuntimeEnvironment.getApplication(), data);
    }

    static AppDriver link(AppDriver app, String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), LaunchActivity.class);
        return app.start(view);
    }

    // OT-1: the login registers the device for push messages; a message shows in the open app
    @Test
    public void pushMessageShowsInTheOpenApp() {
        int logged = server.getRequestLog().size();
        AppDriver app = login("12345678", "clave1");
        assertTrue(server.getRequestLog().subList(logged, server.getRequestLog().size()).contains("POST /notifier/users"));

        assertTrue(push("Abono recibido", "Recibió una transferencia de 150,00 Bs."));
        app.settle();
        assertTrue(app.screen(), app.shows("Recibió una transferencia de 150,00 Bs."));
    }

    // OT-1: with the app in the background the message goes to the notification area; its tap
    // brings the app back, which tells of the message
    @Test
    public void pushMessageInTheBackgroundIsNotified() {
        AppDriver app = login("12345678", "clave1");
        app.home();
        assertTrue(push("Abono recibido", "Recibió una transferencia de 150,00 Bs."));
        app.settle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Abono recibido", shadowOf(notifications.get(0)).getContentTitle().toString());

        try {
            notifications.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.settle();
        assertEquals("MainActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Tiene una notificación pendiente"));
    }

    // OT-2: a registration link while in the public area opens the registration
    @Test
    public void registerLinkOpensTheRegistration() {
        AppDriver app = StartupJobsTest.toPublicArea();
        link(app, "bbvamovil://register");
        assertEquals("OperationActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Registro de usuario"));
        assertTrue(app.screen(), app.find("documentEditText") != null);
    }

    // OT-2: a forgotten-password link with the app closed starts the app first
    @Test
    public void forgotPasswordLinkStartsTheAppFirst() {
        AppDriver app = link(new AppDriver(), "bbvamovil://forgotpassword");
        assertEquals("LegalTermsActivity", screenName(app));
        app.tap("acceptButton");
        app.back();
        app.tap("continueButton");
        assertEquals("OperationActivity", screenName(app));
        assertTrue(app.screen(), app.shows("[titleTextView] ¿Olvidó su clave?"));
        assertTrue(app.screen(), app.find("identificationEditText") != null);
    }

    // OT-2: a link to the manager from the public area
    @Test
    public void managerLinkOpensTheManager() {
        AppDriver app = StartupJobsTest.toPublicArea();
        link(app, "bbvamovil://manager");
        assertEquals("PublicAreaActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Su gestor personal"));
    }

    /** Fires the session alarms that are due at the given time after now. */
    static void passTime(AppDriver app, Duration time) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarms);
        long until = SystemClock.elapsedRealtime() + time.toMillis();
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = shadow.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= until) {
            shadow.fireAlarm(alarm);
            app.settle();
        }
    }

    // OT-4: an idle session asks whether to go on; going on keeps it alive with the server
    @Test
    public void idleSessionIsKeptAliveOnRequest() {
        AppDriver app = login("12345678", "clave1");
        passTime(app, Duration.ofSeconds(301));
        assertTrue(app.screen(), app.shows("¿Desea continuar"));

        int logged = server.getRequestLog().size();
        app.tap("Continuar");
        assertTrue(server.getRequestLog().subList(logged, server.getRequestLog().size()).toString(),
                server.getRequestLog().subList(logged, server.getRequestLog().size()).contains("POST /ve/ServiceXml BM1802"));
        assertTrue(BuzzApplication.getSession().isLogged());
    }

    // OT-4: an idle session left alone is closed and the login asked for again
    @Test
    public void idleSessionExpires() {
        AppDriver app = login("12345678", "clave1");
        int logged = server.getRequestLog().size();
        passTime(app, Duration.ofSeconds(331));
        assertTrue(server.getRequestLog().subList(logged, server.getRequestLog().size()).toString(),
                server.getRequestLog().subList(logged, server.getRequestLog().size()).contains("POST /ve/ServiceXml BM2001"));
        assertEquals(app.screen(), "SecurityActivity", screenName(app));
        assertTrue(app.screen(), app.find("passEditText") != null);
    }

    // OT-4: the question of a session gone idle while the app was away is asked once the app is
    // back; going on, the next screen does not ask it again
    @Test
    public void idleQuestionFromTheBackgroundIsAskedOnce() {
        AppDriver app = login("12345678", "clave1");
        app.home();
        passTime(app, Duration.ofSeconds(301));
        assertTrue(push("Abono recibido", "Recibió una transferencia de 150,00 Bs."));
        app.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.settle();
        assertTrue(app.screen(), app.shows("¿Desea continuar"));
        app.tap("Continuar");
        JobFlow.hub(app, "Transferencia a terceros");
        assertFalse(app.screen(), app.shows("¿Desea continuar"));
    }
}
