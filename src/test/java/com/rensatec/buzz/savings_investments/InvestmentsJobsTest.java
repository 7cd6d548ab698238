package com.rensatec.buzz.savings_investments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.modules.mutual_fund.MutualFundDetailFragment;
import com.rensatec.buzz.modules.mutual_fund.MutualFundMovementDetailFragment;
import com.rensatec.buzz.modules.savings_investments.CompanyActivityDetailFragment;
import com.rensatec.buzz.modules.savings_investments.CompanyAssetDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PensionPlanOperationsActivity;
import com.rensatec.buzz.modules.savings_investments.PortfolioActivityDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PortfolioDetailFragment;
import com.rensatec.buzz.modules.savings_investments.ReverseMortgageDetailFragment;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.ReverseMortgageDetailProcess;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.LoanTrustFundSummaryFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Savings and investments of V12345678: the mutual fund, term investment and trust fund of the
 * global position, and the products of the investment portfolio and the reverse mortgage (which
 * this bank's global position does not list: the tests put them in the session as it would).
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

    /** The first product of this list in V12345678's portfolio (the portfolio itself for "portfolios"). */
    static JSONObject held(String list) throws Exception {
        JSONObject portfolio = InvestFlow.customer().list("portfolios").get(0);
        return "portfolios".equals(list) ? portfolio : portfolio.getJSONArray(list).getJSONObject(0);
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

    /**
     * MF-2: GP > mutual fund: its operations (an option that no menu offers) open the contribution
     * to a fund.
     */
    @Test
    public void mutualFundOperations() {
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Fondo mutual *5678");
        InvestFlow.await(app, "12,8000 Bs.");
        InvestFlow.option(app, MutualFundDetailFragment.class, R.id.quieroOperatives);
        InvestFlow.tap(app, "contributionToFundButton");
        InvestFlow.await(app, "Aportar a fondos");
        assertTrue(app.screen(), app.shows("amountEditText"));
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
        InvestFlow.pullToRefresh(app, "trustFundDetailListView");
        InvestFlow.await(app, standin.bank.Fmt.ve(before + 5000) + " Bs.");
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
        InvestFlow.pullToRefresh(app, "trustFundDetailListView");
        InvestFlow.await(app, standin.bank.Fmt.ve(before + 2500) + " Bs.");
    }

    // ------------------------------------------------------------------ portfolio products

    /** The investment portfolio's detail, opened as the global position opens a portfolio row. */
    static AppDriver portfolio() {
        AppDriver app = InvestFlow.login();
        InvestFlow.holdInvestmentProducts();
        PortfolioDetailProcess process = PortfolioDetailProcess.newInstance(app.current(), InvestFlow.PORTFOLIO, true);
        InvestFlow.openFromGlobalPosition(app, PortfolioDetailFragment.newInstance(process.getId()));
        return InvestFlow.await(app, "Cartera asesorada");
    }

    /**
     * SI-1: portfolio detail; its positions with an asset's detail, its operations with one's
     * detail, and its sheet (Det menu) with a new alias.
     */
    @Test
    public void portfolioPositionsActivityAndSheet() throws Exception {
        AppDriver app = portfolio();
        assertTrue(app.screen(), app.shows("Moderado") && app.shows("7,25%"));
        menu(app, "Ver mis posiciones");
        InvestFlow.tapRow(app, "Renta variable");
        InvestFlow.tapRow(app, "Mercantil Servicios Financieros");
        InvestFlow.await(app, "VE0000000102");
        app.back();
        app.back();
        app.back();
        menu(app, "Ver operaciones");
        InvestFlow.tapRow(app, "Compra Mercantil Servicios Financieros");
        InvestFlow.fragment(app, PortfolioActivityDetailFragment.class);
        assertTrue(app.screen(), app.shows("10/05/2024"));
        app.back();
        app.back();
        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.await(app, "Centro Gesti\u00f3n de Activos");
        InvestFlow.rename(app, "aliasTitleValueEditable", "Mi cartera");
        assertEquals("Mi cartera", held("portfolios").getString("alias"));
    }

    /**
     * SI-2: portfolio > SICAV: detail, each kind of its assets with an asset's detail, operations
     * with one's detail, profitability, sheet.
     */
    @Test
    public void companyDetailAssetsAndActivity() {
        AppDriver app = portfolio();
        InvestFlow.tapRow(app, "Inversiones Centro SICAV");
        InvestFlow.await(app, "18,40 Bs.");
        String[][] assets = {{"Renta fija", "Bonos de la Deuda P\u00fablica Nacional 2030"}, {"Renta variable", "Banco del Centro"},
                {"Inversiones alternativas", "Fondo inmobiliario Caracas"}, {"Liquidez", "Cuenta de liquidez"}};
        for (String[] a : assets) {
            InvestFlow.tapRow(app, a[0]);
            InvestFlow.tapRow(app, a[1]);
            InvestFlow.fragment(app, CompanyAssetDetailFragment.class);
            app.back();
            app.back();
        }
        menu(app, "Ver operaciones");
        InvestFlow.tapRow(app, "Banco del Centro");
        InvestFlow.fragment(app, CompanyActivityDetailFragment.class);
        assertTrue(app.screen(), app.shows("14/05/2024"));
        app.back();
        app.back();
        menu(app, "Ver rentabilidad");
        InvestFlow.await(app, "8,20%");
        app.back();
        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.await(app, "J-30990909-1");
    }

    /** SI-3: portfolio > fund: detail and movements, search by dates, sheet and a new alias. */
    @Test
    public void fundDetailSearchAndSheet() throws Exception {
        AppDriver app = portfolio();
        InvestFlow.tapRow(app, "Fondo Centro Renta Fija");
        InvestFlow.await(app, "13.967,40 Bs.");
        InvestFlow.tapRow(app, "SUSCRIPCION INICIAL");
        app.back();

        menu(app, "Buscar movimientos");
        InvestFlow.tap(app, "initialDateButton");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2023, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InvestFlow.tap(app, "searchButton");
        InvestFlow.scrollTo(app, "REEMBOLSO PARCIAL");
        app.back();

        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.rename(app, "aliasTitleValueEditable", "Mi fondo");
        assertEquals("Mi fondo", held("funds").getString("alias"));
    }

    /** SI-4: portfolio > pension plan: detail and movements, search by dates, sheet and a new alias. */
    @Test
    public void pensionPlanDetailSearchAndSheet() throws Exception {
        AppDriver app = portfolio();
        InvestFlow.tapRow(app, "Plan de Pensiones Centro Futuro");
        InvestFlow.await(app, "12.173,72 Bs.");
        InvestFlow.tapRow(app, "APORTACION PERIODICA");
        app.back();

        menu(app, "Buscar movimientos");
        InvestFlow.tap(app, "initialDateButton");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2018, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InvestFlow.tap(app, "searchButton");
        InvestFlow.scrollTo(app, "APORTACION INICIAL");
        app.back();

        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.await(app, "Renta fija mixta");
        InvestFlow.rename(app, "aliasTitleValueEditable", "Mi plan");
        assertEquals("Mi plan", held("pensionPlans").getString("alias"));
    }

    /**
     * SI-5: portfolio > pension plan > Operar: the contribution button checks that the plan takes
     * contributions and opens nothing (no form of the app makes a pension plan contribution).
     */
    @Test
    public void pensionPlanOperations() throws Exception {
        AppDriver app = portfolio();
        JSONObject plan = held("pensionPlans");
        InvestFlow.tapRow(app, plan.optString("alias", plan.getString("name")));
        InvestFlow.await(app, "12.173,72 Bs.");
        menu(app, "Operar");
        InvestFlow.tap(app, "contributionToPensionPlanButton");
        InvestFlow.pass(app);
        assertTrue(app.screen(), app.current() instanceof PensionPlanOperationsActivity);
        assertFalse(app.screen(), app.shows(app.current().getString(R.string.pension_plan_not_valid_for_contributions))
                || app.shows(app.current().getString(R.string.no_pension_plan_to_do_contribution)));
    }

    /** SI-6: portfolio > deposit: detail with its movements and its sheet with a new alias. */
    @Test
    public void depositDetailAndSheet() throws Exception {
        AppDriver app = portfolio();
        InvestFlow.tapRow(app, "Dep\u00f3sito Centro 180 d\u00edas");
        InvestFlow.await(app, "APERTURA DEL DEPOSITO");
        assertTrue(app.screen(), app.shows("08/07/2024"));
        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.await(app, "11,50%");
        InvestFlow.rename(app, "depositAliasTitleValueEditable", "Mi dep\u00f3sito");
        assertEquals("Mi dep\u00f3sito", held("deposits").getString("alias"));
    }

    /**
     * SI-7: portfolio > euroterm, GBP, ISSP, annuity; GP > reverse mortgage: detail and sheet each,
     * with a new alias.
     */
    @Test
    public void insuranceProductsDetailAndSheet() throws Exception {
        AppDriver app = portfolio();
        String[][] products = {
                {"Seguro Euroterm Ahorro", "35.000,00 Bs.", "30/06/2030", "euroterms"},
                {"Plan de Ahorro Garantizado", "14.250,00 Bs.", "31/01/2016", "gbps"},
                {"Seguro de Ahorro Sistem\u00e1tico", "9.800,00 Bs.", "30/11/2019", "issps"},
                {"Renta Vitalicia Centro", "650,00 Bs.", "Carmen P\u00e9rez", "annuities"}};
        for (String[] p : products) {
            InvestFlow.tapRow(app, p[0]);
            InvestFlow.await(app, p[1]);
            menu(app, "M\u00e1s informaci\u00f3n");
            InvestFlow.await(app, p[2]);
            InvestFlow.rename(app, "lstDat02_01", "Mi " + p[3]);
            assertEquals("Mi " + p[3], held(p[3]).getString("alias"));
            app.back();
            app.back();
        }
        app.back();
        ReverseMortgageDetailProcess process = ReverseMortgageDetailProcess.newInstance(app.current(), InvestFlow.REVERSE_MORTGAGE, true);
        InvestFlow.openFromGlobalPosition(app, ReverseMortgageDetailFragment.newInstance(process.getId()));
        InvestFlow.await(app, "900,00 Bs.");
        menu(app, "M\u00e1s informaci\u00f3n");
        InvestFlow.scrollTo(app, "HI-0000555");
        assertTrue(app.screen(), app.shows("1.200,00 Bs.") && app.shows("900,00 Bs."));
        InvestFlow.rename(app, "lstDat02_01", "Mi hipoteca");
        assertEquals("Mi hipoteca", InvestFlow.customer().list("reverseMortgages").get(0).getString("alias"));
    }
}
