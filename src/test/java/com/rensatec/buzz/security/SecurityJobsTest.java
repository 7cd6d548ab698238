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
}
