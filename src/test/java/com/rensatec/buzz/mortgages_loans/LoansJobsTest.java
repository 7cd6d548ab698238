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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Prestaciones sociales *1234");
        app.tap("contextualOptionsView");
        System.out.println(app.screen());
        app.tap("Operar");
        System.out.println(app.screen());
        app.tap("trustFundApplyAdvanceButton");
        app.tap("Gastos médicos ");
        app.tap("5.000,00 Bs.");
        app.tap("acceptButton");
        app.tap("acceptButton");
        app.type("specialKeyEditText", "12341234");
        app.tap("specialKeyAcceptButton");
        System.out.println(app.screen());
        System.out.println(server.getRequestLog());
    }
}
