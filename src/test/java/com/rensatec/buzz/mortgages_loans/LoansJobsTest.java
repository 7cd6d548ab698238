package com.rensatec.buzz.mortgages_loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.modules.mortgages_loans.MortgageAndLoanAmortizationPlanFragment;
import com.rensatec.buzz.modules.mortgages_loans.MortgageAndLoanDetailFragment;
import com.rensatec.buzz.savings_investments.InvestFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loans and mortgages of V12345678: the vehicle loan of the global position. */
@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        InvestFlow.server();
    }

    /**
     * ML-1 and ML-2: GP > loan row: detail; its info (with a new alias) and amortization options
     * (which no menu offers).
     */
    @Test
    public void loanDetailSheetAndAmortizationPlan() throws Exception {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Veh\u00edculo *1234");
        InvestFlow.await(app, "Pendiente de amortizar");
        assertTrue(app.screen(), app.shows("64.000,00 Bs.") && app.shows("90.000,00 Bs.") && app.shows("05/06/2022"));

        InvestFlow.option(app, MortgageAndLoanDetailFragment.class, R.id.quieroMoreInfo);
        InvestFlow.await(app, "0000-0220-00-1234");
        InvestFlow.rename(app, "aliasTitleValueEditable", "Mi carro");
        assertEquals("Mi carro", InvestFlow.customer().product("loans", "00000220001234").getString("alias"));

        app.back();
        InvestFlow.option(app, MortgageAndLoanDetailFragment.class, R.id.quieroMortgagePlan);
        // The plan asks the bank for its instalments, but nothing keeps them for its rows: it shows its title.
        app.settle();
        InvestFlow.fragment(app, MortgageAndLoanAmortizationPlanFragment.class);
        assertTrue(app.screen(), app.shows("[titleTextView] Mi carro"));
    }
}
