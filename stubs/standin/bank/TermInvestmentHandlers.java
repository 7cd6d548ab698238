/*
 * Stand-in for the bank's servers: term investment detail (RetrieveTermInvestmentXml BM1001).
 */
package standin.bank;

import org.json.JSONObject;

import java.util.Date;

public class TermInvestmentHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.xml("BM1001", this::investment);
    }

    Answer investment(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1001");
        }
        String number = r.x("numContrato") != null ? r.x("numContrato") : r.xs("numcuenta");
        JSONObject t = c.product("termInvestments", number);
        if (t == null && c.list("termInvestments").size() == 1) {
            t = c.list("termInvestments").get(0);
        }
        if (t == null) {
            return Xml.error("BM1001", "BM1001", "La inversión indicada no pertenece al cliente");
        }
        Date due = Fmt.date(t.optString("dueDate"));
        int days = AccountsHandlers.parseInt(t.optString("term"), 90);
        Date issued = new Date(due.getTime() - days * 24L * 3600 * 1000);
        long elapsed = Math.max(0, Math.min(days, (new Date().getTime() - issued.getTime()) / (24L * 3600 * 1000)));
        double accrued = Bank.round(t.optDouble("amount") * t.optDouble("rate") / 100 * elapsed / 360);
        String account = c.list("accounts").isEmpty() ? "" : c.list("accounts").get(0).optString("number");
        return Xml.ok("BM1001").add(Xml.el("regInversion")
                .add("numContrato", t.optString("number"))
                .add("numCuenta", account)
                .add("fecEmision", Fmt.format(issued, "dd-MM-yyyy"))
                .add("fecVencimiento", Fmt.format(due, "dd-MM-yyyy"))
                .add("monDevengados", Fmt.ve(accrued))
                .add("monPagados", Fmt.ve(0))
                .add("monto", Fmt.ve(t.optDouble("amount")))
                .add("desPlazo", days + " días")
                .add("desTipo", t.optString("typeDescription"))).answer();
    }
}
