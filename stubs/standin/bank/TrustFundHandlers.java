/*
 * Stand-in for the bank's servers: trust fund detail (RetrieveTrustFundXml BM0801).
 */
package standin.bank;

import org.json.JSONObject;

public class TrustFundHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.xml("BM0801", this::trustFund);
    }

    Answer trustFund(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0801");
        }
        JSONObject t = c.product("trustFunds", r.xs("numContrato"));
        if (t == null) {
            return Xml.error("BM0801", "BM0801", "El fideicomiso indicado no pertenece al cliente");
        }
        double total = t.optDouble("total");
        double advances = t.optDouble("advancesRequested", 0);
        double loans = t.optDouble("loansRequested", 0);
        return Xml.ok("BM0801").add(Xml.el("regDetalleFideicomiso")
                .add("numContrato", t.optString("number"))
                .add("codTipo", t.optString("type"))
                .add("desNombre", t.optString("name"))
                .add("fecha", Fmt.format(new java.util.Date(), "dd-MM-yyyy"))
                .add("monCapital", Fmt.ve(total))
                .add("monAnticiposDisponibles", Fmt.ve(Math.max(0, total * 0.75 - advances)))
                .add("monAnticiposSolicitados", Fmt.ve(advances))
                .add("monPrestamosDisponibles", Fmt.ve(Math.max(0, total * 0.75 - loans)))
                .add("monPrestamosSolicitados", Fmt.ve(loans))
                .add("monTotal", Fmt.ve(total))).answer();
    }
}
