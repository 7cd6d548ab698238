/*
 * Stand-in for the bank's servers: mutual fund movements (RetrieveMutualFundMovementsXml BM1003),
 * ten per page.
 */
package standin.bank;

import org.json.JSONObject;

import java.util.List;

public class MutualFundHandlers implements BankServer.HandlerModule {

    static final int PAGE = 10;

    @Override
    public void register(BankServer server) {
        server.xml("BM1003", this::movements);
    }

    Answer movements(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1003");
        }
        JSONObject f = c.product("mutualFunds", r.xs("numContrato"));
        if (f == null) {
            return Xml.error("BM1003", "BM1003", "El fondo indicado no pertenece al cliente");
        }
        int page = Math.max(1, AccountsHandlers.parseInt(r.x("numPagina"), 1));
        List<JSONObject> all = AccountsHandlers.movements(f, null, null);
        Xml x = Xml.ok("BM1003");
        double balance = f.optDouble("balance");
        for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) {
            JSONObject m = all.get(i);
            x.add(Xml.el("lisMovimientos").add("descripcion", m.optString("description"))
                    .add("fecha", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("numAcciones", Fmt.ve(m.optDouble("shares")))
                    .add("cantAccion", Fmt.ve(m.optDouble("shareValue")))
                    .add("cantSaldo", Fmt.ve(balance)));
        }
        boolean more = page * PAGE < all.size();
        return x.add("indMovimiento", more ? "S" : "N").add("pagina", Integer.toString(page)).answer();
    }
}
