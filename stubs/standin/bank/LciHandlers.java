/*
 * Stand-in for the bank's servers: the credit line (LCI): its detail and movements
 * (RetrieveLciXml BM2502) and the instalments of one movement (RetrieveLciMovementsXml BM2503).
 */
package standin.bank;

import org.json.JSONObject;

public class LciHandlers implements BankServer.HandlerModule {

    /** Instalments a credit line movement is paid in. */
    static final int INSTALMENTS = 6;

    @Override
    public void register(BankServer server) {
        server.xml("BM2502", this::lci);
        server.xml("BM2503", this::instalments);
    }

    Answer lci(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2502");
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        if (l == null) {
            return Xml.error("BM2502", "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        Xml x = Xml.ok("BM2502").add("montoDisponible", Fmt.ve(l.optDouble("available")));
        for (JSONObject m : AccountsHandlers.movements(l, null, null)) {
            double amount = Math.abs(m.optDouble("amount"));
            x.add(Xml.el("lisDetalle").add("indPago", m.optDouble("amount") < 0 ? "N" : "S")
                    .add("numTdc", l.optString("number")).add("tipoLci", l.optString("type"))
                    .add("fecha", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("monto", Fmt.ve(amount)).add("codOper", m.optString("type", "AVANCE"))
                    .add("cuota", Fmt.ve(Bank.round(amount / INSTALMENTS)))
                    .add("interes", Fmt.ve(Bank.round(amount * 0.02)))
                    .add("numExt", "1").add("movimiento", m.optString("id")));
        }
        return x.answer();
    }

    Answer instalments(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2503");
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        JSONObject m = l != null ? AccountsHandlers.movement(l, r.xs("numMov")) : null;
        if (m == null) {
            return Xml.error("BM2503", "BM2503", "No se encontró el movimiento de la línea de crédito");
        }
        double amount = Math.abs(m.optDouble("amount"));
        double instalment = Bank.round(amount / INSTALMENTS);
        int paid = m.optInt("paidInstalments", 0);
        return Xml.ok("BM2503").add(Xml.el("regDetalles").add("numTdc", l.optString("number"))
                        .add("montoSolicitado", Fmt.ve(amount))
                        .add("montoCancelado", Fmt.ve(instalment * paid))
                        .add("cuotasSolicitadas", INSTALMENTS)
                        .add("cuotaCancelada", paid)
                        .add("cuotaPagar", Fmt.ve(instalment))
                        .add("fechaUltimaCuota", Fmt.date(l.optString("paymentDate"), "dd-MM-yyyy"))
                        .add("tasaInteres", Fmt.ve(24)))
                .add("tipoLci", l.optString("type")).add("montoCuotas", Fmt.ve(instalment)).answer();
    }
}
