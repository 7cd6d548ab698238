/*
 * Stand-in for the bank's servers: trust funds (fideicomisos de prestaciones sociales): the detail
 * (RetrieveTrustFundXml BM0801), what may be asked for an advance or a loan against the fund
 * (RetrieveConsultLoandXml BM0802, RetrieveConsultAdvanceXml BM0803), the amounts offered
 * (RetrieveListAmountXml BM0502) and the requests themselves (CreateAdvanceTrustFundTokenXml
 * BM0806, CreateLoandTrustFundTokenXml BM0807), which take the one-time key sent by SMS
 * (RetrieveTokenKeyDifTransferXml BM0105) and are kept on the fund, so the detail shows them.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrustFundHandlers implements BankServer.HandlerModule {

    /** Share of the fund that may be asked for, as advances or as loans. */
    static final double AVAILABLE_SHARE = 0.75;

    /** Reasons the law allows for an advance (code, description). */
    static final String[][] ADVANCE_REASONS = {
            {"01", "Adquisición de vivienda"},
            {"02", "Mejora o reparación de vivienda"},
            {"03", "Liberación de hipoteca"},
            {"04", "Pensiones escolares"},
            {"05", "Gastos médicos"}};

    /** Reasons for a loan against the fund (code, description). */
    static final String[][] LOAN_REASONS = {
            {"01", "Adquisición de vivienda"},
            {"02", "Gastos de educación"},
            {"03", "Gastos médicos"},
            {"04", "Otros gastos personales"}};

    /** Amounts offered by product code of RetrieveListAmountXml: 10 loans, 11 advances. */
    static final double[][] AMOUNTS = {
            {10, 1000, 2500, 5000, 10000, 20000},
            {11, 1000, 2500, 5000, 10000, 20000, 30000}};

    @Override
    public void register(BankServer server) {
        server.xml("BM0801", this::trustFund);
        server.xml("BM0802", r -> consult(r, "BM0802", false));
        server.xml("BM0803", r -> consult(r, "BM0803", true));
        server.xml("BM0502", this::amounts);
        server.xml("BM0806", r -> request(r, "BM0806", true));
        server.xml("BM0807", r -> request(r, "BM0807", false));
    }

    static double advanceAvailable(JSONObject t) {
        return Bank.round(Math.max(0, t.optDouble("total") * AVAILABLE_SHARE - t.optDouble("advancesRequested", 0)));
    }

    static double loanAvailable(JSONObject t) {
        return Bank.round(Math.max(0, t.optDouble("total") * AVAILABLE_SHARE - t.optDouble("loansRequested", 0)));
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
        return Xml.ok("BM0801").add(Xml.el("regDetalleFideicomiso")
                .add("numContrato", t.optString("number"))
                .add("codTipo", t.optString("type"))
                .add("desNombre", t.optString("name"))
                .add("fecha", Fmt.format(new java.util.Date(), "dd-MM-yyyy"))
                .add("monCapital", Fmt.ve(total))
                .add("monAnticiposDisponibles", Fmt.ve(advanceAvailable(t)))
                .add("monAnticiposSolicitados", Fmt.ve(t.optDouble("advancesRequested", 0)))
                .add("monPrestamosDisponibles", Fmt.ve(loanAvailable(t)))
                .add("monPrestamosSolicitados", Fmt.ve(t.optDouble("loansRequested", 0)))
                .add("monTotal", Fmt.ve(total))).answer();
    }

    /** What may be asked for against the fund: the available amount, the fund total and the reasons. */
    Answer consult(Request r, String code, boolean advance) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        JSONObject t = c.product("trustFunds", r.xs("numContrato"));
        if (t == null) {
            return Xml.error(code, code, "El fideicomiso indicado no pertenece al cliente");
        }
        double available = advance ? advanceAvailable(t) : loanAvailable(t);
        if (available <= 0) {
            return Xml.error(code, code, advance ? "No tiene monto disponible para solicitar anticipos"
                    : "No tiene monto disponible para solicitar préstamos");
        }
        String account = c.list("accounts").isEmpty() ? "" : c.list("accounts").get(0).optString("number");
        Xml x = Xml.ok(code).add("numCuentaAsociada", account)
                .add("monDisponible", Fmt.ve(available))
                .add("monTotal", Fmt.ve(t.optDouble("total")));
        for (String[] reason : advance ? ADVANCE_REASONS : LOAN_REASONS) {
            x.add(Xml.el("lisMotivos").add("codigo", reason[0]).add("descripcion", reason[1]));
        }
        return x.add("indTarjetaX", "N").answer();
    }

    Answer amounts(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM0502");
        }
        String product = r.xs("codProducto");
        for (double[] list : AMOUNTS) {
            if (Integer.toString((int) list[0]).equals(product)) {
                Xml x = Xml.ok("BM0502");
                for (int i = 1; i < list.length; i++) {
                    x.add(Xml.el("lstMontos").add("codProducto", product).add("monto", Fmt.ve(list[i])));
                }
                return x.answer();
            }
        }
        return Xml.error("BM0502", "BM0502", "No hay montos para el producto indicado");
    }

    /**
     * An advance or a loan against the fund, authorized with the one-time key sent by SMS: kept on
     * the fund (requested so far) and paid into the customer's first account.
     */
    Answer request(Request r, String code, boolean advance) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        String token = r.xs("numTOKEN");
        Object expected = r.session().data.get(TransfersHandlers.TOKEN);
        if (token.isEmpty() || !token.equals(expected)) {
            return Xml.error(code, "BM0106", "La clave de operaciones recibida por SMS no es correcta");
        }
        JSONObject t = c.product("trustFunds", r.xs("numContrato"));
        if (t == null) {
            return Xml.error(code, code, "El fideicomiso indicado no pertenece al cliente");
        }
        String[][] reasons = advance ? ADVANCE_REASONS : LOAN_REASONS;
        String reason = null;
        for (String[] each : reasons) {
            if (each[0].equals(r.xs("desMotivo"))) {
                reason = each[1];
            }
        }
        if (reason == null) {
            return Xml.error(code, code, "Debe indicar un motivo válido");
        }
        double amount = Bank.round(Fmt.parse(r.xs("monto")));
        if (amount <= 0) {
            return Xml.error(code, code, "El monto debe ser mayor que cero");
        }
        double available = advance ? advanceAvailable(t) : loanAvailable(t);
        if (amount > available) {
            return Xml.error(code, code, "El monto solicitado supera el disponible de " + Fmt.ve(available) + " Bs.");
        }
        r.session().data.remove(TransfersHandlers.TOKEN);
        String key = advance ? "advancesRequested" : "loansRequested";
        Json.put(t, key, Bank.round(t.optDouble(key, 0) + amount));
        JSONArray requests = t.optJSONArray("requests");
        if (requests == null) {
            requests = new JSONArray();
            Json.put(t, "requests", requests);
        }
        String ref = r.bank().nextReference();
        requests.put(Json.obj("reference", ref, "kind", advance ? "advance" : "loan", "reason", reason,
                "amount", amount, "date", Fmt.iso(new java.util.Date())));
        if (!c.list("accounts").isEmpty()) {
            r.bank().book(c.list("accounts").get(0), (advance ? "ANTICIPO FIDEICOMISO " : "PRESTAMO FIDEICOMISO ")
                    + t.optString("number"), amount, ref);
        }
        return Xml.ok(code, (advance ? "Su solicitud de anticipo" : "Su solicitud de préstamo")
                + " por " + Fmt.ve(amount) + " Bs. fue registrada con la referencia " + ref).answer();
    }
}
