package com.rensatec.buzz.savings_investments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.modules.mutual_fund.MutualFundMovementDetailFragment;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.LoanTrustFundSummaryFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Savings and investments of V12345678: the mutual fund, term investment and trust fund of the
 * global position (it lists no portfolio nor reverse mortgage: SI-1..SI-7 have no way in).
 */
@RunWith(RobolectricTestRunner.class)
public class InvestmentsJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        InvestFlow.server();
    }

    static JSONObject trustFund() throws Exception {
        return InvestFlow.customer().product("trustFunds", "FID-0001234");
    }

    /** Opens the contextual menu of the shown screen and touches the option with this title. */
    static AppDriver menu(AppDriver app, String option) {
        InvestFlow.tap(app, "contextualOptionsView");
        return InvestFlow.tap(app, option);
    }

    // ------------------------------------------------------------------ global position products

    /** MF-1: GP > mutual fund: its detail, its movements (BM1003) and a movement's detail. */
    @Test
    public void mutualFundDetailAndMovement() {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Fondo mutual *5678");
        InvestFlow.await(app, "12,8000 Bs.");
        InvestFlow.tapRow(app, "SUSCRIPCION");
        InvestFlow.fragment(app, MutualFundMovementDetailFragment.class);
        assertTrue(app.screen(), app.shows("SUSCRIPCION"));
    }

    /** TI-1: GP > term investment: its detail (BM1001). */
    @Test
    public void termInvestmentDetail() {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Inversi\u00f3n *9876");
        InvestFlow.await(app, "90 d\u00edas");
        assertTrue(app.screen(), app.shows("[amount02TextView] 30/08/2024") && app.shows("Cuenta corriente *2345"));
    }

    /** TF-1: GP > trust fund: its detail (BM0801) and its sheet (Det > info). */
    @Test
    public void trustFundDetailAndSheet() {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Prestaciones sociales *1234");
        InvestFlow.await(app, "Anticipo disponible");
        assertTrue(app.screen(), app.shows("35.600,00 Bs."));
        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.await(app, "FID-0001234");
        assertTrue(app.screen(), app.shows("Prestaciones sociales"));
    }

    /** The trust fund's operations, from the menu's Fideicomisos: the form of an advance or a loan, on the fund. */
    static AppDriver trustFundOperation(String button) {
        AppDriver app = InvestFlow.login();
        InvestFlow.tap(app, "openMenu");
        InvestFlow.tap(app, "Fideicomisos");
        InvestFlow.tapRow(app, "Prestaciones sociales *1234");
        InvestFlow.await(app, "Anticipo disponible");
        menu(app, "Operar");
        return InvestFlow.tap(app, button);
    }

    /** Form > confirmation > special key > SMS key > summary. */
    static AppDriver sign(AppDriver app) throws Exception {
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.await(app, "N\u00famero de convenio");
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.await(app, "specialKeyEditText").type("specialKeyEditText", "12341234");
        InvestFlow.tap(app, "specialKeyAcceptButton");
        InvestFlow.await(app, "smsEditText").type("smsEditText", InvestFlow.smsKey());
        return InvestFlow.tap(app, "smsAcceptButton");
    }

    /** TF-2: Operar > request advance: reason, amount, key; the fund shows the advance asked for. */
    @Test
    public void trustFundAdvance() throws Exception {
        double before = trustFund().optDouble("advancesRequested", 0);
        AppDriver app = trustFundOperation("trustFundApplyAdvanceButton");
        InvestFlow.tap(app, "Gastos m\u00e9dicos");
        InvestFlow.tap(app, "5.000,00 Bs.");
        sign(app);
        InvestFlow.await(app, "fixAlrtTextView");
        InvestFlow.fragment(app, AdvanceTrustFundSummaryFragment.class);
        assertEquals(before + 5000, trustFund().optDouble("advancesRequested"), 0.001);

        InvestFlow.tap(app, "btn_close");
        InvestFlow.await(app, "trustFundDetailListView").pull("trustFundDetailListView");
        InvestFlow.await(app, "Anticipo solicitado\n  [titleValueLine] " + standin.bank.Fmt.ve(before + 5000) + " Bs.");
    }

    /** TF-2 rules: the reason is required; a wrong SMS key shows the bank's message. */
    @Test
    public void trustFundAdvanceRules() throws Exception {
        double before = trustFund().optDouble("advancesRequested", 0);
        AppDriver app = trustFundOperation("trustFundApplyAdvanceButton");
        InvestFlow.tap(app, "1.000,00 Bs.");
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.await(app, "Seleccione el motivo del anticipo.");

        InvestFlow.pass(app);
        InvestFlow.tap(app, "Pensiones escolares");
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.await(app, "N\u00famero de convenio");
        InvestFlow.tap(app, "acceptButton");
        InvestFlow.await(app, "specialKeyEditText").type("specialKeyEditText", "12341234");
        InvestFlow.tap(app, "specialKeyAcceptButton");
        InvestFlow.await(app, "smsEditText").type("smsEditText", "000000".equals(InvestFlow.smsKey()) ? "111111" : "000000");
        InvestFlow.tap(app, "smsAcceptButton");
        InvestFlow.await(app, "La clave de operaciones recibida por SMS no es correcta");
        assertEquals(before, trustFund().optDouble("advancesRequested", 0), 0.001);
    }

    /** TF-3: Operar > request loan: reason, amount, key; the fund shows the loan asked for. */
    @Test
    public void trustFundLoan() throws Exception {
        double before = trustFund().optDouble("loansRequested", 0);
        AppDriver app = trustFundOperation("trustFundApplyLoanButton");
        InvestFlow.tap(app, "Gastos de educaci\u00f3n");
        InvestFlow.tap(app, "2.500,00 Bs.");
        sign(app);
        InvestFlow.await(app, "fixAlrtTextView");
        InvestFlow.fragment(app, LoanTrustFundSummaryFragment.class);
        assertEquals(before + 2500, trustFund().optDouble("loansRequested"), 0.001);

        InvestFlow.tap(app, "btn_close");
        InvestFlow.await(app, "trustFundDetailListView").pull("trustFundDetailListView");
        InvestFlow.await(app, "Pr\u00e9stamo solicitado\n  [titleValueLine] " + standin.bank.Fmt.ve(before + 2500) + " Bs.");
    }
}
