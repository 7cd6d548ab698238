package com.rensatec.buzz.security;

import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecurityJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SecurityFlow.server();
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
}
