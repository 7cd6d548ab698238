package com.rensatec.buzz.startup;

import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.get();
    }

    @Test
    public void startReachesPublicArea() {
        AppDriver app = new AppDriver().start();
        System.out.println(app.screen());
        System.out.println(server.getRequestLog());
    }
}
