package com.rensatec.buzz.security;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rensatec.buzz.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecurityJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SecurityFlow.server();
    }

    @Before
    public void saveBank() throws Exception {
        SecurityFlow.saveBank();
    }

    @After
    public void restoreBank() throws Exception {
        SecurityFlow.restoreBank();
    }

    /** SE-1: Pub > loginButton, document and password, into the global position. */
    @Test
    public void loginReachesGlobalPosition() {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "12345678", "clave1");
        SecurityFlow.awaitMain(app);
        System.out.println(app.screen());
        System.out.println(server.getRequestLog());
    }

    /** SE-1 errors: an empty user is flagged by the app; a wrong password shows the server's message. */
    @Test
    public void loginErrors() {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "", "clave1");
        SecurityFlow.await(app, "Ingrese su usuario.");
        SecurityFlow.pass(app);
        app.type("userEditText", "12345678");
        app.type("passEditText", "otra12");
        app.tap("enterButton");
        SecurityFlow.await(app, "Usuario o clave de acceso incorrectos");
        System.out.println(">> wrong\n" + app.screen());
    }

    /** SM-3: menu > logoutButton, confirmed: the session is closed at the bank and the public area comes back. */
    @Test
    public void logoutClosesSession() {
        AppDriver app = SecurityFlow.login("12345678", "clave1");
        app.tap("openMenu");
        System.out.println(">> menu\n" + app.screen());
        app.tap("logoutButton");
        System.out.println(">> dialog\n" + app.screen());
        app.tap("Sí");
        SecurityFlow.await(app, "loginButton");
        System.out.println(">> after\n" + app.screen());
        System.out.println(server.getRequestLog());
    }

    /** Session end: an answer -3 (session gone at the bank) leads back to the login, after which the operation goes on. */
    @Test
    public void goneSessionLeadsToLogin() throws Exception {
        AppDriver app = SecurityFlow.login("12345678", "clave1");
        SecurityFlow.loginElsewhere("V12345678", "clave1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        SecurityFlow.await(app, "enterButton");
        System.out.println(">> login\n" + app.screen());
        System.out.println(server.getRequestLog());
    }

    /** SE-8: PA > security > listCardToExpired: the card about to expire, then its PIN is set. */
    @Test
    public void cardAboutToExpireThenSetPin() {
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        System.out.println(">> security\n" + app.screen());
        app.tap("listCardToExpiredButton");
        SecurityFlow.await(app, "Vence en 20 días");
        SecurityFlow.tapRow(app, "Tarjeta de débito *1234");
        System.out.println(">> dialog\n" + app.screen());
        app.tap("Sí");
        SecurityFlow.await(app, "newPasswordEditText");
        app.type("oldPasswordEditText", "111111");
        app.type("newPasswordEditText", "246802");
        app.type("newPasswordConfirmationEditText", "246802");
        app.tap("acceptButton");
        SecurityFlow.await(app, "specialKeyEditText");
        app.type("specialKeyEditText", "1234");
        app.tap("specialKeyAcceptButton");
        System.out.println(">> summary\n" + app.screen());
    }
}
