package com.rensatec.buzz.mortgages_loans;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.savings_investments.InvestFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoansJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = InvestFlow.server();
    }

    @Test
    public void scratch() {
        AppDriver app = InvestFlow.login();
        System.out.println(app.screen());
        System.out.println(server.getRequestLog());
    }
}
