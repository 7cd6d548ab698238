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
    public void scratch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Prestaciones sociales *1234");
        InvestFlow.tap(app, "contextualOptionsView");
        System.out.println(app.screen());
        InvestFlow.tap(app, "Operar");
        System.out.println(app.screen());
        InvestFlow.tap(app, "trustFundApplyAdvanceButton");
        InvestFlow.tap(app, "Gastos médicos ");
        InvestFlow.tap(app, "5.000,00 Bs.");
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.tap(app, "acceptButton");
        app.type("specialKeyEditText", "12341234");
        InvestFlow.tap(app, "specialKeyAcceptButton");
        InvestFlow.await(app, "smsEditText");
        app.type("smsEditText", InvestFlow.smsKey());
        InvestFlow.tap(app, "smsAcceptButton");
        InvestFlow.await(app, "fixAlrtTextView");
        InvestFlow.tap(app, "btn_close");
        InvestFlow.pullToRefresh(app, "trustFundDetailListView");
        InvestFlow.await(app, "5.000,00 Bs.");
        System.out.println(app.screen());
        System.out.println(server.getRequestLog());
    }
}
