package com.rensatec.buzz.mortgages_loans;

import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.savings_investments.InvestFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loans and mortgages of V12345678: the vehicle loan of the global position (ML-2 has no way in:
 * no menu offers the loan's sheet or amortization plan).
 */
@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        InvestFlow.server();
    }

    /** ML-1: GP > loan row: its detail. */
    @Test
    public void loanDetail() {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Veh\u00edculo *1234");
        InvestFlow.await(app, "Pendiente de amortizar");
        assertTrue(app.screen(), app.shows("64.000,00 Bs.") && app.shows("90.000,00 Bs.") && app.shows("05/06/2022"));
    }
}
