/*
 * Stand-in for the bank's servers: the credit line (LCI): its detail and movements
 * (RetrieveLciXml and RetrieveConsultationPaymentLciXml BM2502), the instalments of one movement
 * (RetrieveLciMovementsXml BM2503), moving a credit card purchase to the credit line: the
 * purchases that may move and the instalments offered (RetrieveConsultationTransferLciXml
 * BM2507), the simulation (RetrieveConfirmationTransferLciXml BM2509) and the move
 * (CreateTransferConsumptionLciXml BM2508); and paying a movement of the line from an account, in
 * full (RetrieveConfirmationPaymentLciTotalXml BM2510) or in part (...PartialXml BM2511).
 */
package standin.bank;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LciHandlers implements BankServer.HandlerModule {

    /** Instalments a credit line movement is paid in, unless it says otherwise. */
    static final int INSTALMENTS = 6;
    /** Instalment counts offered when a purchase moves to the line (lisCuotas, "0" = not offered). */
    static final String[] INSTALMENT_OPTIONS = {"3", "6", "9", "12", "18", "24", "0", "0"};
    static final String[] INSTALMENT_TAGS = {"cuotasCero", "cuotasPrimero", "cuotasSegundo", "cuotasTercero",
            "cuotasCuarto", "cuotasQuinto", "cuotasSexto", "cuotasSeptimo"};
    /** Yearly interest rate of the line, percent. */
    static final double RATE = 24;

    @Override
    public void register(BankServer server) {
        server.xml("BM2502", this::lci);
        server.xml("BM2503", this::instalments);
        server.xml("BM2507", this::consumptions);
        server.xml("BM2509", this::simulateTransfer);
        server.xml("BM2508", this::transferConsumption);
        server.xml("BM2510", r -> pay(r, "BM2510", true));
        server.xml("BM2511", r -> pay(r, "BM2511", false));
    }

    // ------------------------------------------------------------------ helpers

    static int instalmentsOf(JSONObject m) {
        return m.optInt("instalments", INSTALMENTS);
    }

    /** What has been paid of a charge of the line. */
    static double paidOf(JSONObject m) {
        if (m.has("paid")) {
            return m.optDouble("paid");
        }
        double amount = Math.abs(m.optDouble("amount"));
        return Bank.round(amount / instalmentsOf(m) * m.optInt("paidInstalments", 0));
    }

    static double pendingOf(JSONObject m) {
        return m.optDouble("amount") < 0 ? Bank.round(Math.abs(m.optDouble("amount")) - paidOf(m)) : 0;
    }

    static double instalmentOf(JSONObject m) {
        return Bank.round(Math.abs(m.optDouble("amount")) / instalmentsOf(m));
    }

    /** Interest of one month on an amount, at the line's rate. */
    static double monthInterest(double amount) {
        return Bank.round(amount * RATE / 100 / 12);
    }

    // ------------------------------------------------------------------ detail and movements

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
            boolean charge = m.optDouble("amount") < 0;
            x.add(Xml.el("lisDetalle").add("indPago", charge ? "N" : "S")
                    .add("numTdc", l.optString("number")).add("tipoLci", m.optString("description", l.optString("type")))
                    .add("fecha", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("monto", Fmt.ve(amount)).add("codOper", m.optString("type", "AVANCE"))
                    .add("cuota", Fmt.ve(charge ? instalmentOf(m) : 0))
                    .add("interes", Fmt.ve(RATE))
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
        double instalment = instalmentOf(m);
        double paid = paidOf(m);
        int paidInstalments = instalment > 0 ? (int) Math.floor((paid + 0.005) / instalment) : 0;
        double toPay = Math.min(instalment, pendingOf(m));
        return Xml.ok("BM2503").add(Xml.el("regDetalles").add("numTdc", l.optString("number"))
                        .add("montoSolicitado", Fmt.ve(amount))
                        .add("montoCancelado", Fmt.ve(paid))
                        .add("cuotasSolicitadas", instalmentsOf(m))
                        .add("cuotaCancelada", paidInstalments)
                        .add("cuotaPagar", pendingOf(m) > 0 ? instalmentsOf(m) - paidInstalments : 0)
                        .add("fechaUltimaCuota", Fmt.date(l.optString("paymentDate"), "dd-MM-yyyy"))
                        .add("tasaInteres", Fmt.ve(RATE)))
                .add("tipoLci", l.optString("type")).add("montoCuotas", Fmt.ve(toPay)).answer();
    }

    // ------------------------------------------------------------------ purchase to the line

    /** The purchases of the customer's credit cards that may still move to a credit line. */
    static List<JSONObject[]> movablePurchases(Bank.Customer c) {
        List<JSONObject[]> out = new ArrayList<JSONObject[]>();
        for (JSONObject card : c.list("creditCards")) {
            for (JSONObject m : AccountsHandlers.movements(card, null, null)) {
                if (m.optDouble("amount") < 0 && "COMPRA".equals(m.optString("type")) && !m.optBoolean("movedToLci")) {
                    out.add(new JSONObject[] {card, m});
                }
            }
        }
        return out;
    }

    Answer consumptions(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2507");
        }
        JSONObject l = c.product("creditLines", r.xs("numTarjetaTdc"));
        if (l == null) {
            return Xml.error("BM2507", "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        List<JSONObject[]> purchases = movablePurchases(c);
        if (purchases.isEmpty()) {
            return Xml.error("BM2507", "-2", "No posee consumos que puedan traspasarse a la línea de crédito");
        }
        Xml x = Xml.ok("BM2507");
        for (JSONObject[] p : purchases) {
            JSONObject card = p[0];
            JSONObject m = p[1];
            x.add(Xml.el("listraspaso").add("numtarjeta", l.optString("number"))
                    .add("fechaOperacion", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("codigoOperacion", m.optString("type"))
                    .add("montoOperacion", Fmt.ve(Math.abs(m.optDouble("amount"))))
                    .add("montoTraspaso", Fmt.ve(Math.abs(m.optDouble("amount"))))
                    .add("lugarOperacion", m.optString("description"))
                    .add("numAuto", m.optString("reference"))
                    .add("fechaContrado", Fmt.date(m.optString("valueDate", m.optString("date")), "dd-MM-yyyy"))
                    .add("tipoOperacion", m.optString("description"))
                    .add("numMoviento", m.optString("id")).add("numExtra", "1").add("numEmision", "01")
                    .add("cuentaOrigen", card.optString("number")).add("tipoTarjeta", card.optString("brandCode")));
        }
        Xml options = Xml.el("lisCuotas");
        for (int i = 0; i < INSTALMENT_TAGS.length; i++) {
            options.add(INSTALMENT_TAGS[i], INSTALMENT_OPTIONS[i]);
        }
        return x.add(options).answer();
    }

    static int instalmentCount(String text) {
        try {
            int n = Integer.parseInt(text.replaceAll("[^0-9]", ""));
            for (String o : INSTALMENT_OPTIONS) {
                if (o.equals(Integer.toString(n)) && n > 0) {
                    return n;
                }
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return 0;
    }

    Answer simulateTransfer(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2509");
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        if (l == null) {
            return Xml.error("BM2509", "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        double amount = Bank.round(Fmt.parse(r.xs("montoSoli")));
        int n = instalmentCount(r.xs("cuota"));
        if (amount <= 0) {
            return Xml.error("BM2509", "BM1713", "Seleccione el consumo que desea traspasar");
        }
        if (n == 0) {
            return Xml.error("BM2509", "BM2512", "Seleccione el número de cuotas");
        }
        if (amount > l.optDouble("available")) {
            return Xml.error("BM2509", "BM1710", "El monto supera el disponible de la línea de crédito");
        }
        return Xml.ok("BM2509").add("montoDisponible", Fmt.ve(l.optDouble("available") - amount))
                .add("interes", Fmt.ve(RATE)).add("montoCuotas", Fmt.ve(Bank.round(amount / n + monthInterest(amount))))
                .answer();
    }

    Answer transferConsumption(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2508");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM2508", r.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        JSONObject card = c.product("creditCards", r.xs("categoriaOrigen"));
        JSONObject m = card != null ? AccountsHandlers.movement(card, r.xs("numMovimiento")) : null;
        if (l == null) {
            return Xml.error("BM2508", "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        if (m == null || m.optBoolean("movedToLci") || m.optDouble("amount") >= 0) {
            return Xml.error("BM2508", "BM2513", "El consumo indicado no puede traspasarse");
        }
        int n = instalmentCount(r.xs("cuotas"));
        if (n == 0) {
            return Xml.error("BM2508", "BM2512", "Seleccione el número de cuotas");
        }
        double amount = Math.abs(m.optDouble("amount"));
        if (amount > l.optDouble("available")) {
            return Xml.error("BM2508", "BM1710", "El monto supera el disponible de la línea de crédito");
        }
        String ref = r.bank().nextReference();
        Json.put(m, "movedToLci", true);
        r.bank().book(card, "TRASPASO A LINEA DE CREDITO " + m.optString("description"), amount, ref);
        JSONObject moved = r.bank().book(l, "TRASPASO DE CONSUMO " + m.optString("description"), -amount, ref);
        Json.put(moved, "type", "TRASPASO");
        Json.put(moved, "instalments", n);
        Json.put(moved, "paid", 0);
        return Xml.ok("BM2508", "El consumo fue traspasado a su línea de crédito en " + n + " cuotas. Referencia " + ref)
                .answer();
    }

    // ------------------------------------------------------------------ payment

    Answer pay(Request r, String code, boolean total) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, code, r.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        JSONObject from = c.account(r.xs("numCuenta"));
        JSONObject m = l != null ? AccountsHandlers.movement(l, r.xs("numMov")) : null;
        if (l == null) {
            return Xml.error(code, "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (m == null || pendingOf(m) <= 0) {
            return Xml.error(code, "BM2514", "El movimiento indicado no tiene saldo pendiente");
        }
        double pending = pendingOf(m);
        double amount = total ? pending : Bank.round(Fmt.parse(r.xs("montoParcial")));
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (amount > pending) {
            return Xml.error(code, "BM2515", "El monto supera el saldo pendiente del movimiento (" + Fmt.ve(pending) + ")");
        }
        if (from.optDouble("available") < amount) {
            return Xml.error(code, "BM1710", "Saldo insuficiente en la cuenta a debitar");
        }
        String ref = r.bank().nextReference();
        r.bank().book(from, "PAGO LINEA DE CREDITO " + TransfersHandlers.tail(l), -amount, ref);
        r.bank().book(l, "PAGO RECIBIDO", amount, ref);
        Json.put(m, "paid", Bank.round(paidOf(m) + amount));
        Json.put(l, "minimumPayment", Math.max(0, Bank.round(l.optDouble("minimumPayment") - amount)));
        return Xml.ok(code, "Pago realizado con éxito. Referencia " + ref)
                .add("montoDisponible", Fmt.ve(l.optDouble("available")))
                .add("montoCuotas", Fmt.ve(Math.min(instalmentOf(m), pendingOf(m))))
                .add("interes", Fmt.ve(RATE)).answer();
    }
}
