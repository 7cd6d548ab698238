/*
 * Stand-in for the bank's servers: service payments. The debts of CANTV phone lines (BM1110), of
 * Electricidad de Caracas contracts (BM1108) and of Movistar postpaid lines (BM1114) are kept in
 * the data file's "services"; paying one (CANTV BM1111/BM1112, EDC BM1106/BM1107, Movilnet
 * BM1119/BM1120, Movistar BM1115/BM1116) lowers that debt and charges the account. Movistar and
 * Digitel prepaid recharges (BM1121/BM1122, BM1102-BM1105) take their amounts from BM1123 and may be
 * paid in part or in full with the customer's provimillas, valued by BM1101. Each payment is
 * authorised by the special key, or by the one-time key sent with BM0105 (numToken).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class ServicePaymentsHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.xml("BM1110", this::cantvDebt);
        server.xml("BM1111", r -> cantvPayment(r, "BM1111"));
        server.xml("BM1112", r -> cantvPayment(r, "BM1112"));
        server.xml("BM1108", this::edcContract);
        server.xml("BM1106", r -> edcPayment(r, "BM1106"));
        server.xml("BM1107", r -> edcPayment(r, "BM1107"));
        server.xml("BM1119", r -> movilnetPayment(r, "BM1119"));
        server.xml("BM1120", r -> movilnetPayment(r, "BM1120"));
        server.xml("BM1114", this::movistarDebt);
        server.xml("BM1115", r -> movistarPayment(r, "BM1115"));
        server.xml("BM1116", r -> movistarPayment(r, "BM1116"));
        server.xml("BM1123", this::rechargeAmounts);
        server.xml("BM1101", this::provimillasValue);
        server.xml("BM1121", r -> recharge(r, "BM1121", "movistar", "RECARGA MOVISTAR "));
        server.xml("BM1122", r -> recharge(r, "BM1122", "movistar", "RECARGA MOVISTAR "));
        server.xml("BM1102", r -> recharge(r, "BM1102", "digitel", "RECARGA DIGITEL "));
        server.xml("BM1103", r -> recharge(r, "BM1103", "digitel", "RECARGA DIGITEL "));
        server.xml("BM1104", r -> cardRecharge(r, "BM1104"));
        server.xml("BM1105", r -> cardRecharge(r, "BM1105"));
    }

    // ------------------------------------------------------------------ state

    private static JSONObject services(Request r) {
        JSONObject s = r.bank().root().optJSONObject("services");
        return s != null ? s : new JSONObject();
    }

    /**
     * The entry of a service list ("cantv", "edc"...) whose key holds this number, or null; leading
     * zeros aside (the mobile lines are given as 4165550011 or 04165550011).
     */
    private static JSONObject find(Request r, String list, String key, String number) {
        JSONArray a = services(r).optJSONArray(list);
        String n = Bank.digits(number).replaceFirst("^0+", "");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && !n.isEmpty() && Bank.digits(o.optString(key)).replaceFirst("^0+", "").equals(n)) {
                return o;
            }
        }
        return null;
    }

    /** Charges the account and books the movement; null when done, else the refusal. */
    private static Answer charge(Request r, String code, JSONObject account, double amount, String description, String ref) {
        if (account == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (account.optDouble("available") < amount) {
            return Xml.error(code, "BM1710", "Saldo insuficiente en la cuenta a debitar");
        }
        r.bank().book(account, description, -amount, ref);
        return null;
    }

    private static Answer paid(String code, String what, String ref) {
        return Xml.ok(code, what + " realizado con éxito. Referencia " + ref).add("referencia", ref).answer();
    }

    /** The operator of a mobile number by its prefix ("movistar", "digitel", "movilnet"), or "". */
    private static String operator(Request r, String number) {
        String n = Bank.digits(number);
        JSONObject prefixes = services(r).optJSONObject("operatorPrefixes");
        if (prefixes != null) {
            for (String op : prefixes.keySet()) {
                JSONArray a = prefixes.optJSONArray(op);
                for (int i = 0; a != null && i < a.length(); i++) {
                    if (n.startsWith(a.optString(i))) {
                        return op;
                    }
                }
            }
        }
        return "";
    }

    private static String operatorName(String op) {
        return op.isEmpty() ? op : op.substring(0, 1).toUpperCase(Locale.ROOT) + op.substring(1);
    }

    // ------------------------------------------------------------------ CANTV

    Answer cantvDebt(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM1110");
        }
        String phone = r.xs("codArea") + r.xs("numTelefono");
        JSONObject line = find(r, "cantv", "number", phone);
        if (line == null) {
            return Xml.error("BM1110", "BM1150", "El número " + phone + " no tiene facturas de CANTV por pagar");
        }
        return Xml.ok("BM1110").add("desNombreTitular", line.optString("holder"))
                .add("monDeudaTotal", Fmt.ve(line.optDouble("debt"))).add("monOtro", Fmt.ve(line.optDouble("other")))
                .add("fecha", line.optString("billDate")).answer();
    }

    Answer cantvPayment(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject line = find(r, "cantv", "number", r.xs("numTelefono"));
        double amount = TransfersHandlers.amount(r, "monto");
        if (line == null) {
            return Xml.error(code, "BM1150", "El número " + r.xs("numTelefono") + " no tiene facturas de CANTV por pagar");
        }
        if (amount > line.optDouble("debt") + 0.001) {
            return Xml.error(code, "BM1151", "El monto a pagar supera la deuda con CANTV");
        }
        String ref = r.bank().nextReference();
        refused = charge(r, code, c.account(r.xs("numCuenta")), amount, "PAGO CANTV " + line.optString("number"), ref);
        if (refused != null) {
            return refused;
        }
        Json.put(line, "debt", Bank.round(line.optDouble("debt") - amount));
        return paid(code, "Pago a CANTV", ref);
    }

    // ------------------------------------------------------------------ Electricidad de Caracas

    Answer edcContract(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM1108");
        }
        JSONObject contract = find(r, "edc", "contract", r.xs("codContrato"));
        if (contract == null) {
            return Xml.error("BM1108", "BM1152", "El contrato " + r.xs("codContrato") + " no existe en Electricidad de Caracas");
        }
        double overdue = contract.optDouble("overdue");
        double current = contract.optDouble("current");
        return Xml.ok("BM1108").add("monDeudaTotal", Fmt.ve(overdue + current))
                .add("monDeudaVencida", Fmt.ve(overdue)).add("monDeudaVigente", Fmt.ve(current)).answer();
    }

    /** tipDeuda T pays the whole debt, V the overdue part, A a part (overdue first). */
    Answer edcPayment(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject contract = find(r, "edc", "contract", r.xs("codContrato"));
        if (contract == null) {
            return Xml.error(code, "BM1152", "El contrato " + r.xs("codContrato") + " no existe en Electricidad de Caracas");
        }
        double overdue = contract.optDouble("overdue");
        double current = contract.optDouble("current");
        double amount = TransfersHandlers.amount(r, "monto");
        String type = r.xs("tipDeuda");
        double expected = "T".equals(type) ? overdue + current : "V".equals(type) ? overdue : amount;
        if (Math.abs(expected - amount) > 0.001 || amount > overdue + current + 0.001) {
            return Xml.error(code, "BM1153", "El monto no corresponde a la deuda del contrato");
        }
        String ref = r.bank().nextReference();
        refused = charge(r, code, c.account(r.xs("numCuentaDebito")), amount,
                "PAGO ELECTRICIDAD CONTRATO " + contract.optString("contract"), ref);
        if (refused != null) {
            return refused;
        }
        double toOverdue = Math.min(overdue, amount);
        Json.put(contract, "overdue", Bank.round(overdue - toOverdue));
        Json.put(contract, "current", Bank.round(current - (amount - toOverdue)));
        return paid(code, "Pago a Electricidad de Caracas", ref);
    }

    // ------------------------------------------------------------------ postpaid lines

    Answer movilnetPayment(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject line = find(r, "movilnet", "number", r.xs("codTarjeta"));
        if (line == null) {
            return Xml.error(code, "BM1154", "El número " + r.xs("codTarjeta") + " no es una línea pospago de Movilnet");
        }
        double amount = TransfersHandlers.amount(r, "monto");
        String ref = r.bank().nextReference();
        refused = charge(r, code, c.account(r.xs("numCuenta")), amount, "PAGO MOVILNET " + line.optString("number"), ref);
        if (refused != null) {
            return refused;
        }
        Json.put(line, "debt", Bank.round(line.optDouble("debt") - amount));
        return paid(code, "Pago a Movilnet", ref);
    }

    Answer movistarDebt(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM1114");
        }
        JSONObject line = find(r, "movistarPostpaid", "number", r.xs("numContrato"));
        if (line == null) {
            return Xml.error("BM1114", "BM1155", "El número " + r.xs("numContrato") + " no es una línea pospago de Movistar");
        }
        return Xml.ok("BM1114").add("monDeuda", Fmt.ve(Math.max(0, line.optDouble("debt")))).answer();
    }

    Answer movistarPayment(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject line = find(r, "movistarPostpaid", "number", r.xs("numContrato"));
        if (line == null) {
            return Xml.error(code, "BM1155", "El número " + r.xs("numContrato") + " no es una línea pospago de Movistar");
        }
        double amount = TransfersHandlers.amount(r, "monto");
        String ref = r.bank().nextReference();
        refused = charge(r, code, c.account(r.xs("numCuenta")), amount, "PAGO MOVISTAR " + line.optString("number"), ref);
        if (refused != null) {
            return refused;
        }
        Json.put(line, "debt", Bank.round(line.optDouble("debt") - amount));
        return paid(code, "Pago a Movistar", ref);
    }

    // ------------------------------------------------------------------ prepaid recharges

    Answer rechargeAmounts(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM1123");
        }
        JSONObject all = services(r).optJSONObject("rechargeAmounts");
        JSONArray amounts = all != null ? all.optJSONArray(r.xs("codOperadora")) : null;
        if (amounts == null) {
            return Xml.error("BM1123", "BM1156", "La operadora indicada no admite recargas");
        }
        Xml x = Xml.ok("BM1123");
        for (int i = 0; i < amounts.length(); i++) {
            x.add(Xml.el("listMonto").add("recargasMontos", amounts.optString(i)));
        }
        return x.answer();
    }

    private static double provimillaValue(Request r) {
        return services(r).optDouble("provimillaValue", 0.10);
    }

    /** How many of the customer's provimillas pay the amount, and what they are worth. */
    Answer provimillasValue(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1101");
        }
        double amount = TransfersHandlers.amount(r, "monto");
        double value = provimillaValue(r);
        long available = c.data().optLong("provimillas");
        long needed = (long) Math.ceil(amount / value - 1e-9);
        long used = Math.min(available, needed);
        double worth = Math.min(amount, Bank.round(used * value));
        return Xml.ok("BM1101").add("cantProvimillas", used).add("montProvimillas", Fmt.ve(worth)).answer();
    }

    /**
     * tipPago 1 charges the account the whole amount; 2 pays monPuntos with cantPuntos provimillas
     * and the rest from the account; 3 pays it all with provimillas.
     */
    Answer recharge(Request r, String code, String op, String description) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        refused = checkNumber(r, code, op);
        if (refused != null) {
            return refused;
        }
        double amount = TransfersHandlers.amount(r, "monto");
        String type = r.xs("tipPago").isEmpty() ? "1" : r.xs("tipPago");
        long points = "1".equals(type) ? 0 : (long) TransfersHandlers.amount(r, "cantPuntos");
        double pointsWorth = "1".equals(type) ? 0 : TransfersHandlers.amount(r, "monPuntos");
        if (points > c.data().optLong("provimillas")) {
            return Xml.error(code, "BM1158", "No tiene provimillas suficientes para esta recarga");
        }
        if (pointsWorth > Bank.round(points * provimillaValue(r)) + 0.001 || pointsWorth > amount + 0.001) {
            return Xml.error(code, "BM1159", "El valor de las provimillas no corresponde a la recarga");
        }
        double fromAccount = Bank.round(amount - pointsWorth);
        if ("3".equals(type) && fromAccount > 0.001) {
            return Xml.error(code, "BM1159", "Las provimillas no cubren el monto de la recarga");
        }
        String ref = r.bank().nextReference();
        String number = Bank.digits(r.xs("numTelefono"));
        if (fromAccount > 0.001 || amount <= 0) {
            refused = charge(r, code, c.account(r.xs("numCuenta")), fromAccount, description + number, ref);
            if (refused != null) {
                return refused;
            }
        }
        if (points > 0) {
            Json.put(c.data(), "provimillas", c.data().optLong("provimillas") - points);
        }
        return paid(code, "Recarga " + operatorName(op), ref);
    }

    Answer cardRecharge(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = TransfersHandlers.authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        refused = checkNumber(r, code, "digitel");
        if (refused != null) {
            return refused;
        }
        JSONObject card = CardsHandlers.card(c, r.xs("numTdc"));
        double amount = TransfersHandlers.amount(r, "monto");
        if (card == null || !card.has("limit")) {
            return Xml.error(code, "BM1601", "La tarjeta indicada no pertenece al cliente");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (card.optDouble("available") < amount) {
            return Xml.error(code, "BM1710", "Disponible insuficiente en la tarjeta");
        }
        String ref = r.bank().nextReference();
        r.bank().book(card, "RECARGA DIGITEL " + Bank.digits(r.xs("numTelefono")), -amount, ref);
        return paid(code, "Recarga Digitel", ref);
    }

    private static Answer checkNumber(Request r, String code, String op) {
        String number = Bank.digits(r.xs("numTelefono"));
        if (number.length() != 11) {
            return Xml.error(code, "BM1157", "El número de teléfono debe tener 11 dígitos");
        }
        if (!op.equals(operator(r, number))) {
            return Xml.error(code, "BM1157", "El número " + number + " no es una línea de " + operatorName(op));
        }
        return null;
    }
}
