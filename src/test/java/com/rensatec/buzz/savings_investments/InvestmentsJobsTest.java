package com.rensatec.buzz.savings_investments;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.modules.savings_investments.PortfolioDetailFragment;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvestmentsJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        InvestFlow.server();
    }

    @Test
    public void scratch() throws Exception {
        AppDriver app = InvestFlow.login();
        InvestFlow.holdInvestmentProducts();
        PortfolioDetailProcess process = PortfolioDetailProcess.newInstance(app.current(), InvestFlow.PORTFOLIO, true);
        InvestFlow.openFromGlobalPosition(app, PortfolioDetailFragment.newInstance(process.getId()));
        InvestFlow.await(app, "Cartera asesorada");
        for (String row : new String[] {"Fondo Provincial Renta Fija", "Plan de Pensiones Provincial Futuro", "Dep\u00f3sito Provincial 180 d\u00edas",
                "Inversiones Provincial SICAV", "Seguro Euroterm Ahorro", "Plan de Ahorro Garantizado", "Seguro de Ahorro Sistem\u00e1tico",
                "Renta Vitalicia Provincial"}) {
            try {
                InvestFlow.tapRow(app, row);
                app.settle();
                Thread.sleep(3000);
                app.settle();
                System.out.println(">>> " + row + "\n" + app.screen());
                app.back();
            } catch (Throwable e) {
                System.out.println(">>> " + row + " FAILED " + e);
            }
        }
        System.out.println(InvestFlow.server().getRequestLog());
    }
}
