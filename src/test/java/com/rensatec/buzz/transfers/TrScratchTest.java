package com.rensatec.buzz.transfers;

import com.rensatec.buzz.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h5000dp")
public class TrScratchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TransfersApp.server();
    }

    static void show(AppDriver app) {
        TransfersApp.sleep(800);
        app.settle();
        System.out.println(app.screen());
    }

    @Test
    public void scratch() throws Exception {
        AppDriver app = TransfersApp.login();
        for (String line : Files.readAllLines(Paths.get("/tmp/jt-steps.txt"))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println(">>> " + line);
            try {
                String[] p = line.split(" ", 2);
                String arg = p.length > 1 ? p[1] : "";
                switch (p[0]) {
                    case "tap": app.tap(arg); break;
                    case "type": app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "wait": TransfersApp.waitFor(app, arg); break;
                    case "show": show(app); break;
                    case "back": app.back(); break;
                    case "key": app.type("specialKeyEditText", TransfersApp.SPECIAL_KEY); app.tap("specialKeyAcceptButton"); break;
                    case "sms": app.type("smsEditText", TransfersApp.lastKey()); app.tap("smsAcceptButton"); break;
                    case "date": { String[] d = arg.split("[ -]"); TransfersApp.pickDate(app, d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(d[3])); break; }
                    case "select": { String[] d = arg.split(" "); ((android.widget.AdapterView<?>) app.find(d[0])).setSelection(Integer.parseInt(d[1])); app.settle(); break; }
                    case "click": { android.app.Activity a = app.current(); android.view.View v = new android.view.View(a); v.setId(a.getResources().getIdentifier(arg, "id", a.getPackageName())); ((android.view.View.OnClickListener) a).onClick(v); app.settle(); break; }
                    case "row": TransfersApp.tapRow(app, arg); break;
                    case "jsonmov": {
                        com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess process = null;
                        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                            if (f instanceof com.rensatec.buzz.modules.accounts.AccountDetailFragment) process = ((com.rensatec.buzz.modules.accounts.AccountDetailFragment) f).getProcess();
                        }
                        process.invokeRetrieveAccountMovementsInitialOperation(com.rensatec.buzz.commons.tools.Tools.getDatePlusYears(com.rensatec.buzz.commons.tools.Tools.getCurrentDateWithTimeToZero(), -3));
                        for (long end = System.currentTimeMillis() + 20000; process.isLoadingData() && System.currentTimeMillis() < end; ) app.settle();
                        break;
                    }
                    case "cardmov": {
                        com.rensatec.buzz.modules.cards.processes.CardDetailProcess process = null;
                        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                            if (f instanceof com.rensatec.buzz.modules.cards.CardDetailFragment) process = ((com.rensatec.buzz.modules.cards.CardDetailFragment) f).getProcess();
                        }
                        process.invokeRetrieveCardMovementsInitialOperation();
                        for (long end = System.currentTimeMillis() + 20000; process.isLoadingData() && System.currentTimeMillis() < end; ) app.settle();
                        break;
                    }
                    case "fragclick": {
                        android.app.Activity a = app.current();
                        android.view.View v = new android.view.View(a);
                        v.setId(a.getResources().getIdentifier(arg, "id", a.getPackageName()));
                        java.util.List<android.support.v4.app.Fragment> fs = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments();
                        android.support.v4.app.Fragment top = null;
                        for (android.support.v4.app.Fragment f : fs) if (f != null && f.isVisible() && f instanceof android.view.View.OnClickListener) top = f;
                        System.out.println("fragclick on " + top);
                        ((android.view.View.OnClickListener) top).onClick(v);
                        app.settle();
                        break;
                    }
                    case "consult": ((com.rensatec.buzz.commons.ui.base.BaseNavigableActivity) app.current()).navigateToFragment(com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.newInstance("Condiciones", "Texto de las condiciones")); app.settle(); break;
                    case "extract": {
                        com.rensatec.buzz.modules.cards.CardDetailFragment detail = null;
                        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                            if (f instanceof com.rensatec.buzz.modules.cards.CardDetailFragment) detail = (com.rensatec.buzz.modules.cards.CardDetailFragment) f;
                        }
                        com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment dialog = com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment.newInstance(detail.getProcess().getId());
                        dialog.setTargetFragment(detail, com.rensatec.buzz.modules.cards.CardDetailFragment.REQUEST_CODE_EXTRACT_SEARCH);
                        dialog.show(detail.getFragmentManager(), "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
                        app.settle();
                        break;
                    }
                    case "custompay": {
                        com.rensatec.buzz.modules.cards.processes.CardDetailProcess proc = null;
                        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                            if (f instanceof com.rensatec.buzz.modules.cards.CardDetailFragment) proc = ((com.rensatec.buzz.modules.cards.CardDetailFragment) f).getProcess();
                        }
                        proc.invokeRetrieveCardMovementsInitialOperation();
                        for (long end = System.currentTimeMillis() + 20000; (proc.getLastCardMovementsOperation().getMovementList() == null) && System.currentTimeMillis() < end; ) { TransfersApp.sleep(100); app.settle(); }
                        com.rensatec.buzz.model.CardMovement target = null;
                        for (com.rensatec.buzz.model.CardMovement m : proc.getLastCardMovementsOperation().getMovementList().getMovements()) if (arg.equals(m.getConcept())) target = m;
                        com.rensatec.buzz.modules.transfers.OperationActivity.invokeCustomPayment(app.current(), proc.getCard(), target);
                        app.settle();
                        break;
                    }
                    case "portfolio": {
                        com.rensatec.buzz.savings_investments.InvestFlow.holdInvestmentProducts();
                        com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess process = com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess.newInstance(app.current(), com.rensatec.buzz.savings_investments.InvestFlow.PORTFOLIO, true);
                        com.rensatec.buzz.savings_investments.InvestFlow.openFromGlobalPosition(app, com.rensatec.buzz.modules.savings_investments.PortfolioDetailFragment.newInstance(process.getId()));
                        break;
                    }
                    case "log": System.out.println(TransfersApp.server().getRequestLog()); break;
                    case "ops": { app.tap("contextualOptionsView"); app.tap("Operar"); TransfersApp.waitFor(app, "makeTransferBetweenAccountsButton"); break; }
                    default: System.out.println("??? " + line);
                }
            } catch (Throwable t) {
                System.out.println("!!! " + t);
                t.printStackTrace(System.out);
                show(app);
                break;
            }
        }
        System.out.println(TransfersApp.server().getRequestLog());
    }
}
