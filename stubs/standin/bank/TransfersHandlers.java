/*
 * Stand-in for the bank's servers: moving money: transfers between own accounts (BM1701, in
 * currency BM1708), to third parties at this bank (check of the destination BM1707, frequent
 * check BM0103, token BM0105, transfer BM1702/BM1705/BM2208, in currency BM2827), to other banks
 * (BM1703, BM1706/BM2207), the Fe y Alegria donation (BM1704), card payments (BM1605, third-party
 * cards BM1606/BM1607/BM1627/BM1628, card data BM1610), card cash to an account (BM1612) and the
 * saved payees (RetrieveContactsXml BM1005, RetrieveContactCardsXml BM1004, cards for CVV BM2206,
 * CVV check BM2209). A transfer moves the money and books a movement on both sides.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class TransfersHandlers implements BankServer.HandlerModule {

    /** Session key of the last one-time key sent for an operation. */
    static final String TOKEN = "operationToken";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(BankServer server) {
        server.xml("BM1701", r -> ownTransfer(r, "BM1701"));
        server.xml("BM1708", r -> ownTransfer(r, "BM1708"));
        server.xml("BM1707", this::checkAccount);
        server.xml("BM0103", this::verifyFrequent);
        server.xml("BM0105", r -> sendToken(r, "BM0105"));
        server.xml("BM0104", r -> sendToken(r, "BM0104"));
        for (String code : new String[] {"BM1702", "BM1705", "BM2208", "BM2827"}) {
            server.xml(code, r -> thirdPartyTransfer(r, code));
        }
        for (String code : new String[] {"BM1703", "BM1706", "BM2207"}) {
            server.xml(code, r -> otherBankTransfer(r, code));
        }
        server.xml("BM1704", this::donation);
        server.xml("BM1605", this::payOwnCard);
        for (String code : new String[] {"BM1606", "BM1607", "BM1627", "BM1628"}) {
            server.xml(code, r -> payThirdPartyCard(r, code));
        }
        server.xml("BM1608", r -> payOtherBankCard(r, "BM1608"));
        server.xml("BM1609", r -> payOtherBankCard(r, "BM1609"));
        server.xml("BM0501", this::tables);
        server.xml("BM1602", this::returnedPayments);
        server.xml("BM1610", this::cardData);
        server.xml("BM1612", this::cardToAccount);
        server.xml("BM2504", this::advanceOptions);
        server.xml("BM2505", this::advanceSimulation);
        server.xml("BM2506", this::advance);
        server.xml("BM2204", r -> mobileCashOrder(r, "BM2204"));
        server.xml("BM2203", r -> mobileCashOrder(r, "BM2203"));
        server.xml("BM1005", this::contacts);
        server.xml("BM1004", this::contactCards);
        server.xml("BM2206", this::cardsForCvv);
        server.xml("BM2209", this::verifyCvv);
        server.xml("BM1626", this::verifyThirdPartyCard);
    }

    // ------------------------------------------------------------------ helpers

    /** The amount sent: "1234.50" or "1.234,50". */
    static double amount(Request r, String... names) {
        for (String n : names) {
            String v = r.x(n);
            if (v != null && !v.isEmpty()) {
                return Bank.round(Fmt.parse(v));
            }
        }
        return 0;
    }

    static String first(Request r, String... names) {
        for (String n : names) {
            String v = r.x(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** Checks the special key, or the one-time key when the request carries one. */
    static Answer authorize(Request r, Bank.Customer c, String code) {
        String token = r.x("numToken");
        if (token != null && !token.isEmpty()) {
            Object expected = r.session().data.get(TOKEN);
            if (!token.equals(expected)) {
                return Xml.error(code, "BM0106", "La clave de operaciones recibida por SMS no es correcta");
            }
            r.session().data.remove(TOKEN);
            return null;
        }
        return CardsHandlers.checkSpecialKey(c, code, r.x("claveEspecial"));
    }

    private static Answer insufficient(String code) {
        return Xml.error(code, "BM1710", "Saldo insuficiente en la cuenta a debitar");
    }

    private static String shortName(Bank.Customer c) {
        return (c.s("name").split(" ")[0] + " " + c.s("surname")).toUpperCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ own accounts

    Answer ownTransfer(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "numCuentaDebitar", "nunCuentaDebitar", "numcuentaDebitar"));
        JSONObject to = c.account(first(r, "numCuentaAbonar", "numcuentaAbonar"));
        double amount = amount(r, "monto");
        if (from == null || to == null) {
            return Xml.error(code, "BM1711", "Las cuentas indicadas no pertenecen al cliente");
        }
        if (from == to) {
            return Xml.error(code, "BM1712", "La cuenta de origen y la de destino deben ser distintas");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (!from.optString("currency").equals(to.optString("currency"))) {
            return Xml.error(code, "BM1714", "Las cuentas deben ser de la misma moneda");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String ref = r.bank().nextReference();
        r.bank().book(from, "TRASPASO A CUENTA " + tail(to), -amount, ref);
        r.bank().book(to, "TRASPASO DE CUENTA " + tail(from), amount, ref);
        return Xml.ok(code, "Transferencia realizada con éxito. Referencia " + ref).add("referencia", ref).answer();
    }

    static String tail(JSONObject account) {
        String n = account.optString("number");
        return "***" + n.substring(Math.max(0, n.length() - 4));
    }

    // ------------------------------------------------------------------ third parties, same bank

    Answer checkAccount(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1707");
        }
        Bank.Owned target = r.bank().account(r.xs("numCuenta"));
        if (target == null) {
            return Xml.error("BM1707", "BM1707", "La cuenta indicada no existe en el banco");
        }
        return Xml.ok("BM1707").add("ctaTitular", target.owner.fullName().toUpperCase(Locale.ROOT)).answer();
    }

    Answer verifyFrequent(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0103");
        }
        String product = Bank.digits(r.xs("numProducto"));
        boolean frequent = false;
        for (JSONObject p : c.list("payees")) {
            if (Bank.digits(p.optString("account")).equals(product)) {
                frequent = true;
            }
        }
        for (JSONObject f : c.list("frequents")) {
            if (Bank.digits(f.optString("number")).equals(product)) {
                frequent = true;
            }
        }
        return Xml.ok("BM0103").add("esFrecuente", frequent ? "S" : "N").add("numTelefono", c.s("phone"))
                .add("desEmail", c.s("email")).answer();
    }

    /**
     * Sends a one-time key for the operation. There is no SMS here: the key is given in the
     * message of the answer (and kept in the session for the operation that follows).
     */
    Answer sendToken(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        String key = r.x("claveEspecial");
        if (key != null && !key.isEmpty()) {
            Answer refused = CardsHandlers.checkSpecialKey(c, code, key);
            if (refused != null) {
                return refused;
            }
        }
        String token = String.format("%06d", random.nextInt(1000000));
        r.session().data.put(TOKEN, token);
        String phone = c.s("phone");
        String masked = phone.length() > 4 ? "***" + phone.substring(phone.length() - 4) : phone;
        System.out.println("[banco] clave de operaciones para " + c.s("documentType") + c.s("documentNumber") + ": " + token);
        return Xml.ok(code, "Le enviamos la clave de operaciones " + token + " por SMS al " + masked).answer();
    }

    Answer thirdPartyTransfer(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "nunCuentaDebitar", "numCuentaDebitar", "numcuentaDebitar"));
        Bank.Owned target = r.bank().account(first(r, "numCuentaAbonar", "numcuentaAbonar"));
        double amount = amount(r, "monto");
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (target == null) {
            return Xml.error(code, "BM1707", "La cuenta a abonar no existe en el banco");
        }
        if (target.product == from) {
            return Xml.error(code, "BM1712", "La cuenta de origen y la de destino deben ser distintas");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (!from.optString("currency").equals(target.product.optString("currency"))) {
            return Xml.error(code, "BM1714", "Las cuentas deben ser de la misma moneda");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String ref = r.bank().nextReference();
        r.bank().book(from, "TRANSFERENCIA A " + shortName(target.owner), -amount, ref);
        r.bank().book(target.product, "TRANSFERENCIA DE " + shortName(c), amount, ref);
        return Xml.ok(code, "Transferencia realizada con éxito. Referencia " + ref)
                .add("beneficiario", target.owner.fullName().toUpperCase(Locale.ROOT)).add("referencia", ref).answer();
    }

    // ------------------------------------------------------------------ other banks

    Answer otherBankTransfer(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "numCuentaDebitar", "nunCuentaDebitar"));
        String to = Bank.digits(first(r, "numCuentaAbonar"));
        double amount = amount(r, "monto");
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (to.length() != 20) {
            return Xml.error(code, "BM1715", "El número de cuenta destino debe tener 20 dígitos");
        }
        if (to.startsWith(r.bank().info().optString("code", "0108"))) {
            return Xml.error(code, "BM1716", "La cuenta destino es de este banco: use transferencia a terceros");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String ref = r.bank().nextReference();
        String beneficiary = first(r, "desBeneficiario");
        r.bank().book(from, "TRANSF. OTROS BANCOS " + beneficiary.toUpperCase(Locale.ROOT), -amount, ref);
        return Xml.ok(code, "Transferencia a otro banco registrada. Referencia " + ref)
                .add("referencia", ref).add("codTransferencia", ref).answer();
    }

    Answer donation(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1704");
        }
        Answer refused = authorize(r, c, "BM1704");
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "numCuentaDebitar"));
        double amount = amount(r, "monto");
        if (from == null || amount <= 0) {
            return Xml.error("BM1704", "BM1713", "Indique la cuenta y un monto mayor que cero");
        }
        if (from.optDouble("available") < amount) {
            return insufficient("BM1704");
        }
        String ref = r.bank().nextReference();
        r.bank().book(from, "DONACION FE Y ALEGRIA", -amount, ref);
        return Xml.ok("BM1704", "Gracias por su aporte. Referencia " + ref).answer();
    }

    // ------------------------------------------------------------------ cards

    Answer payOwnCard(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1605");
        }
        JSONObject from = c.account(first(r, "numCtaDebitar", "numCuentaDebitar"));
        JSONObject card = c.product("creditCards", first(r, "numTdc"));
        double amount = amount(r, "monPago", "monto");
        return payCard(r, "BM1605", c, from, card, amount);
    }

    private Answer payCard(Request r, String code, Bank.Customer c, JSONObject from, JSONObject card, double amount) {
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (card == null) {
            return Xml.error(code, "BM1601", "La tarjeta indicada no existe");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String ref = r.bank().nextReference();
        r.bank().book(from, "PAGO TDC " + card.optString("formatted", tail(card)), -amount, ref);
        r.bank().book(card, "PAGO RECIBIDO", amount, ref);
        Json.put(card, "minimumPayment", Math.max(0, Bank.round(card.optDouble("minimumPayment") - amount)));
        return Xml.ok(code, "Pago realizado con éxito. Referencia " + ref).add("referencia", ref).answer();
    }

    Answer payThirdPartyCard(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "numCtaDebitar", "numCuentaDebitar"));
        Bank.Owned card = r.bank().card(first(r, "numTdc"));
        return payCard(r, code, c, from, card != null ? card.product : null, amount(r, "monPago", "monto"));
    }

    /** A card of another bank: the money leaves the account for the bank chosen. */
    Answer payOtherBankCard(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(first(r, "numCtaDebitar"));
        String card = Bank.digits(first(r, "numTdc", "numTarjeta"));
        String bankCode = r.xs("codBanco");
        double amount = amount(r, "monPago");
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (card.length() < 15 || card.length() > 19) {
            return Xml.error(code, "BM1601", "El número de tarjeta no es válido");
        }
        if (bankCode.equals(r.bank().info().optString("code"))) {
            return Xml.error(code, "BM1716", "La tarjeta es de este banco: use el pago de tarjetas de terceros");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String ref = r.bank().nextReference();
        String cardTail = " *" + card.substring(card.length() - 4);
        r.bank().book(from, "PAGO TDC " + bankName(r.bank(), bankCode).toUpperCase(Locale.ROOT) + cardTail, -amount, ref);
        if (!luhn(card)) {
            // the other bank finds no such card and returns the payment
            String returned = r.bank().nextReference();
            r.bank().book(from, "DEVOLUCION PAGO TDC" + cardTail, amount, returned);
            String today = Fmt.format(new java.util.Date(), "dd/MM/yyyy");
            c.array("returnedPayments").put(Json.obj("codBancoBen", bankCode, "codBancoDestino", bankCode,
                    "codBancoOrden", r.bank().info().optString("code"), "codCuentaOrd", from.optString("number"),
                    "codDevolucion", returned, "codOficinaBenef", "0001", "codOficinaOrden", "0001", "codRefOriginal", ref,
                    "fhDevolucion", today, "fhRegistro", today, "monCD", Fmt.ve(amount), "nomArchivo", "DEV" + returned,
                    "nomBeneficiario", r.xs("titular").toUpperCase(Locale.ROOT), "nomCredito", bankName(r.bank(), bankCode),
                    "nomDebito", r.bank().info().optString("name"), "numCuentaBenef", "", "numCuentaOrden", from.optString("number"),
                    "numTarjetaBenef", card, "tipDevolucion", "TDC", "desMotivo", "El número de tarjeta no existe en el banco destino",
                    "desSugerencia", "Verifique el número de la tarjeta y realice el pago nuevamente"));
        }
        return Xml.ok(code, "Pago registrado. Referencia " + ref).answer();
    }

    /** Whether a card number passes the check digit (Luhn). */
    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The payments to other banks' cards that those banks returned (BM1602). */
    Answer returnedPayments(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1602");
        }
        Xml x = Xml.ok("BM1602");
        for (JSONObject d : c.list("returnedPayments")) {
            Xml e = Xml.el("lisDevoluciones");
            for (String key : new String[] {"codBancoBen", "codBancoDestino", "codBancoOrden", "codCuentaOrd", "codDevolucion",
                    "codOficinaBenef", "codOficinaOrden", "codRefOriginal", "fhDevolucion", "fhRegistro", "monCD", "nomArchivo",
                    "nomBeneficiario", "nomCredito", "nomDebito", "numCuentaBenef", "numCuentaOrden", "numTarjetaBenef",
                    "tipDevolucion", "desMotivo", "desSugerencia"}) {
                e.add(key, d.optString(key));
            }
            x.add(e);
        }
        return x.answer();
    }

    static String bankName(Bank bank, String code) {
        JSONArray banks = bank.root().optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            if (banks.optJSONObject(i).optString("code").equals(code)) {
                return banks.optJSONObject(i).optString("name");
            }
        }
        return code;
    }

    /** The tables asked for; this bank keeps the other banks (indBancos). */
    Answer tables(Request r) {
        if (r.customer() == null) {
            return Xml.sessionGone("BM0501");
        }
        Xml x = Xml.ok("BM0501");
        if ("1".equals(r.x("indBancos"))) {
            JSONArray banks = r.bank().root().optJSONArray("banks");
            for (int i = 0; banks != null && i < banks.length(); i++) {
                JSONObject b = banks.optJSONObject(i);
                if (!b.optString("code").equals(r.bank().info().optString("code"))) {
                    x.add(Xml.el("lisBancos").add("codigo", b.optString("code")).add("descripcion", b.optString("name")));
                }
            }
        }
        return x.answer();
    }

    Answer verifyThirdPartyCard(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1626");
        }
        Bank.Owned card = r.bank().card(first(r, "numTdc", "numTarjetaTercero", "numTarjeta"));
        if (card == null || !card.product.has("limit")) {
            return Xml.error("BM1626", "BM1601", "La tarjeta indicada no existe en el banco");
        }
        return Xml.ok("BM1626").add("desTitular", card.owner.fullName().toUpperCase(Locale.ROOT)).answer();
    }

    Answer cardData(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1610");
        }
        Bank.Owned card = r.bank().card(first(r, "numTdc"));
        if (card == null || !card.product.has("limit")) {
            return Xml.error("BM1610", "BM1601", "La tarjeta indicada no existe");
        }
        JSONObject k = card.product;
        return Xml.ok("BM1610").add(Xml.el("regPagoTdc")
                .add("pagoMinimo", Fmt.ve(k.optDouble("minimumPayment")))
                .add("pagoTotal", Fmt.ve(k.optDouble("balance")))
                .add("fecFactura", Fmt.date(k.optString("closingDate"), "dd-MM-yyyy"))
                .add("fecCancel", Fmt.date(k.optString("paymentDate"), "dd-MM-yyyy"))
                .add("tipTarjeta", k.optString("brand"))
                .add("cedula", card.owner.s("documentType") + card.owner.s("documentNumber"))
                .add("mesMora", "0")).answer();
    }

    Answer cardToAccount(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1612");
        }
        Answer refused = authorize(r, c, "BM1612");
        if (refused != null) {
            return refused;
        }
        JSONObject card = CardsHandlers.card(c, first(r, "numTdc"));
        JSONObject to = c.account(first(r, "numCuentaAbono"));
        double amount = amount(r, "monPago");
        if (card == null || to == null || amount <= 0) {
            return Xml.error("BM1612", "BM1713", "Indique la tarjeta, la cuenta y un monto mayor que cero");
        }
        if (card.optDouble("available") < amount) {
            return Xml.error("BM1612", "BM1710", "Disponible insuficiente en la tarjeta");
        }
        String ref = r.bank().nextReference();
        r.bank().book(card, "TRASPASO A CUENTA " + tail(to), -amount, ref);
        r.bank().book(to, "TRASPASO DESDE TARJETA", amount, ref);
        return Xml.ok("BM1612", "Operación realizada con éxito. Referencia " + ref).answer();
    }

    // ------------------------------------------------------------------ credit line cash advance

    /** The instalment counts a cash advance of the credit line may be paid in. */
    Answer advanceOptions(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2504");
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        if (l == null) {
            return Xml.error("BM2504", "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        if (l.optDouble("available") <= 0) {
            return Xml.error("BM2504", "BM1710", "La línea de crédito no tiene disponible para avances");
        }
        Xml options = Xml.el("lisCuotas");
        for (int i = 0; i < LciHandlers.INSTALMENT_TAGS.length; i++) {
            options.add(LciHandlers.INSTALMENT_TAGS[i], LciHandlers.INSTALMENT_OPTIONS[i]);
        }
        return Xml.ok("BM2504").add("numtarjeta", l.optString("number")).add("montoDis", Fmt.ve(l.optDouble("available")))
                .add("interes", Fmt.ve(LciHandlers.RATE)).add(options).answer();
    }

    /** What an advance of this amount in these instalments costs; null with the refusal set. */
    private static Answer checkAdvance(Request r, Bank.Customer c, String code, JSONObject l, JSONObject to, double amount, int n) {
        if (l == null) {
            return Xml.error(code, "BM2502", "La línea de crédito indicada no pertenece al cliente");
        }
        if (to == null) {
            return Xml.error(code, "BM1711", "La cuenta a abonar no pertenece al cliente");
        }
        if (amount <= 0) {
            return Xml.error(code, "BM1713", "El monto debe ser mayor que cero");
        }
        if (n == 0) {
            return Xml.error(code, "BM2512", "Seleccione el número de cuotas");
        }
        if (amount > l.optDouble("available")) {
            return Xml.error(code, "BM1710", "El monto supera el disponible de la línea de crédito");
        }
        return null;
    }

    Answer advanceSimulation(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2505");
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        JSONObject to = c.account(r.xs("cuentaAbonar"));
        double amount = amount(r, "montoSoli");
        int n = LciHandlers.instalmentCount(r.xs("cuota"));
        Answer refused = checkAdvance(r, c, "BM2505", l, to, amount, n);
        if (refused != null) {
            return refused;
        }
        return Xml.ok("BM2505").add("numTarjeta", l.optString("number")).add("tipoTarjeta", l.optString("type"))
                .add("nombre", c.fullName().toUpperCase(Locale.ROOT)).add("numContrato", l.optString("number"))
                .add("numCuenta", to.optString("number")).add("montoDip", Fmt.ve(l.optDouble("available") - amount))
                .add("fechaOperacion", Fmt.format(new java.util.Date(), "dd-MM-yyyy")).add("monSolicitado", Fmt.ve(amount))
                .add("numCuotas", n).add("interes", Fmt.ve(LciHandlers.RATE))
                .add("montoCuotas", Fmt.ve(Bank.round(amount / n + LciHandlers.monthInterest(amount))))
                .add("FechaCuotas", Fmt.format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000), "dd-MM-yyyy"))
                .add("codigo", "AV").add("tipOpera", "AVANCE").add("concepto", "AVANCE DE EFECTIVO").answer();
    }

    /** The advance: the line is charged in instalments and the account receives the money. */
    Answer advance(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2506");
        }
        Answer refused = authorize(r, c, "BM2506");
        if (refused != null) {
            return refused;
        }
        JSONObject l = c.product("creditLines", r.xs("numTdc"));
        JSONObject to = c.account(r.xs("cuentaAbonar"));
        double amount = amount(r, "montoSoli");
        int n = LciHandlers.instalmentCount(r.xs("cuota"));
        refused = checkAdvance(r, c, "BM2506", l, to, amount, n);
        if (refused != null) {
            return refused;
        }
        String ref = r.bank().nextReference();
        JSONObject m = r.bank().book(l, "AVANCE DE EFECTIVO A CUENTA " + tail(to), -amount, ref);
        Json.put(m, "type", "AVANCE");
        Json.put(m, "instalments", n);
        Json.put(m, "paid", 0);
        r.bank().book(to, "AVANCE DE EFECTIVO LINEA DE CREDITO", amount, ref);
        return Xml.ok("BM2506", "Avance de efectivo realizado. Referencia " + ref).answer();
    }

    // ------------------------------------------------------------------ mobile cash

    /**
     * A mobile cash order: its amount is held on the account (the available balance falls) until
     * the beneficiary takes the cash or the order is cancelled; the order joins the customer's list.
     */
    Answer mobileCashOrder(Request r, String code) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = authorize(r, c, code);
        if (refused != null) {
            return refused;
        }
        JSONObject from = c.account(r.xs("ctaOrdenante"));
        String phone = Bank.digits(r.xs("nroTelBenefi"));
        String document = r.xs("nroCedBenefi");
        double amount = amount(r, "importe");
        if (from == null) {
            return Xml.error(code, "BM1711", "La cuenta a debitar no pertenece al cliente");
        }
        if (phone.length() < 10) {
            return Xml.error(code, "BM2206", "El teléfono del beneficiario no es válido");
        }
        if (Bank.digits(document).isEmpty()) {
            return Xml.error(code, "BM2207", "Indique la cédula del beneficiario");
        }
        if (amount < TransfersJsonHandlers.MIN_MOBILE_CASH || amount > TransfersJsonHandlers.MAX_MOBILE_CASH) {
            return Xml.error(code, "BM1713", "El monto debe estar entre " + Fmt.ve(TransfersJsonHandlers.MIN_MOBILE_CASH)
                    + " y " + Fmt.ve(TransfersJsonHandlers.MAX_MOBILE_CASH) + " Bs.");
        }
        if (from.optDouble("available") < amount) {
            return insufficient(code);
        }
        String number = r.bank().nextReference();
        Json.put(from, "available", Bank.round(from.optDouble("available") - amount));
        c.array("mobileCashOrders").put(Json.obj("number", number, "account", from.optString("number"),
                "beneficiaryDocument", document, "phone", phone,
                "description", r.xs("descripcion").isEmpty() ? "EFECTIVO MOVIL" : r.xs("descripcion").toUpperCase(Locale.ROOT),
                "status", AccountsHandlers.MOBILE_CASH_OPEN, "amount", amount, "date", Fmt.iso(new java.util.Date())));
        return Xml.ok(code, "Orden de efectivo móvil " + number + " registrada").answer();
    }

    // ------------------------------------------------------------------ payees

    Answer contacts(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1005");
        }
        Xml x = Xml.ok("BM1005");
        for (JSONObject p : c.list("payees")) {
            String kind = p.optString("kind");
            if ("third".equals(kind)) {
                String list = "USD".equals(p.optString("currency")) ? "lisCuentasTercerosUSD"
                        : "EUR".equals(p.optString("currency")) ? "lisCuentasTercerosEUR" : "lisCuentasTerceros";
                x.add(Xml.el(list).add("numCuenta", p.optString("account")).add("desReferencia", p.optString("alias"))
                        .add("desBeneficiario", p.optString("beneficiary")).add("desEmail", p.optString("email")));
            } else if ("other".equals(kind)) {
                x.add(Xml.el("lisCuentasOtrosBancos").add("numCuenta", p.optString("account"))
                        .add("desReferencia", p.optString("alias")).add("desBeneficiario", p.optString("beneficiary"))
                        .add("desEmail", p.optString("email"))
                        .add("desCedula", p.optString("documentType") + p.optString("documentNumber"))
                        .add("codBanco", p.optString("bank")).add("desBanco", p.optString("bankName")));
            }
        }
        return x.answer();
    }

    Answer contactCards(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1004");
        }
        Xml x = Xml.ok("BM1004");
        for (JSONObject p : c.list("payees")) {
            if (p.optString("kind").endsWith("Card")) {
                x.add(Xml.el("lisTarjetas").add("numTarjeta", p.optString("account"))
                        .add("desReferencia", p.optString("alias"))
                        .add("codTipo", "thirdCard".equals(p.optString("kind")) ? "031" : "063")
                        .add("codCvv", "N")
                        .add("numCedulaTitular", p.optString("documentType") + p.optString("documentNumber"))
                        .add("desTitular", p.optString("beneficiary")).add("codBanco", p.optString("bank"))
                        .add("desBanco", p.optString("bankName")));
            }
        }
        return x.answer();
    }

    /** The customer's cards that have a security code: debit ones as DEBITO, then the credit ones. */
    Answer cardsForCvv(Request r) {
        if (r.x("numTarjeta") != null) {
            return FrequentsHandlers.mobileCashFrequents(r); // same code, the mobile cash frequents' request
        }
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2206");
        }
        Xml x = Xml.ok("BM2206");
        for (String list : new String[] {"debitCards", "creditCards"}) {
            for (JSONObject card : c.list(list)) {
                if (card.has("cvv") && card.optBoolean("active", true) && !card.optBoolean("blocked")) {
                    x.add(Xml.el("lisTarjetasCVV").add("numTarjeta", card.optString("number"))
                            .add("desTipo", "debitCards".equals(list) ? "DEBITO" : card.optString("brand")));
                }
            }
        }
        return x.answer();
    }

    /** The card must be the customer's, with its security code and expiry (MMyyyy) as given. */
    Answer verifyCvv(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2209");
        }
        JSONObject card = CardsHandlers.card(c, first(r, "tarjeta"));
        int[] given = SpecialKeyHandlers.monthYear(r.xs("fecVencimiento"));
        int[] expected = card != null ? SpecialKeyHandlers.monthYear(SpecialKeyHandlers.expiration(card)) : null;
        if (card == null || !card.optString("cvv").equals(r.xs("cvv")) || given == null || expected == null
                || given[0] != expected[0] || given[1] != expected[1]) {
            return Xml.error("BM2209", "BM2210", "Los datos de la tarjeta no son correctos");
        }
        return Xml.ok("BM2209").answer();
    }
}
