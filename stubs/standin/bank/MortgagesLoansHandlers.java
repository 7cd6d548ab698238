/*
 * Stand-in for the bank's servers: loan and mortgage detail (RetrieveLoanXml BM1002).
 */
package standin.bank;

import org.json.JSONObject;

public class MortgagesLoansHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.xml("BM1002", this::loan);
    }

    Answer loan(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1002");
        }
        JSONObject l = c.product("loans", r.xs("numPrestamo"));
        if (l == null) {
            return Xml.error("BM1002", "BM1002", "El préstamo indicado no pertenece al cliente");
        }
        int total = l.optInt("instalments");
        int paid = l.optInt("paidInstalments");
        double payment = l.optDouble("paymentAmount");
        double rate = l.optDouble("rate");
        double accrued = Bank.round(l.optDouble("balance") * rate / 100 / 12);
        String account = c.list("accounts").isEmpty() ? "" : c.list("accounts").get(0).optString("number");
        return Xml.ok("BM1002").add(Xml.el("regDetalle")
                .add("numPrestamo", l.optString("number"))
                .add("codTipo", "mortgage".equals(l.optString("kind")) ? "HIP" : "vehicle".equals(l.optString("kind")) ? "VEH" : "CON")
                .add("cantImporteInicial", Fmt.ve(l.optDouble("amount")))
                .add("fecOtorgamiento", Fmt.date(l.optString("startDate"), "dd-MM-yyyy"))
                // term: type 1 (months) followed by the number of instalments
                .add("numPlazo", "1" + total)
                .add("cantSaldo", Fmt.ve(l.optDouble("balance")))
                .add("fecPagoCuota", Fmt.date(l.optString("nextPaymentDate"), "dd-MM-yyyy"))
                .add("cantMontoCuota", Fmt.ve(payment))
                .add("cantTasa", Fmt.ve(rate))
                .add("numCuotasCanceladas", paid)
                .add("codCuentaAsociada", account)
                .add("numCuotasPendientes", Math.max(0, total - paid))
                .add("cantIntDevengado", Fmt.ve(accrued))
                .add("numCuotasVencidas", 0)
                .add("cantPagoTotal", Fmt.ve(l.optDouble("balance") + accrued))).answer();
    }
}
