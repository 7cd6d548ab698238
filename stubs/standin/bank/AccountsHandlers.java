/*
 * Stand-in for the bank's servers: the accounts: detail and last movements (RetrieveAccountXml
 * BM0701), movements between dates (RetrieveAccountMovementsXml BM0703 and
 * RetrieveAccountMovementsJson), one movement (RetrieveMovementDetailXml BM0702), the account
 * (RetrieveAccountJson), its alias (UpdateAccountAliasJson), the sending of a movement
 * (CreateAccountMovementSendingJson), the detail and statement of movements of a family (own
 * transfer, transfer, direct debit, card purchase, transfer to a card, securities order) and its
 * mobile cash orders
 * (RetrieveMovementsMobileCashXml BM2205, RetrieveMobileCashMovementsXml BM2202, their cancel
 * CancelOrderMobileCashXml BM2201).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountsHandlers implements BankServer.HandlerModule {

    /** Movements in the answer of the account detail. */
    static final int LAST_MOVEMENTS = 20;
    /**
     * Movement families with a detail and a statement of their own: family code, detail
     * operation, statement operation (the movement's id names it).
     */
    static final String[][] FAMILY_OPERATIONS = {
            {"accountInternalTransfer", "RetrieveAccountInternalTransferJson", "RetrieveAccountInternalTransferStatementJson"},
            {"accountTransfer", "RetrieveAccountTransferJson", "RetrieveAccountTransferStatementJson"},
            {"directDebit", "RetrieveDirectDebitJson", "RetrieveDirectDebitStatementJson"},
            {"cardOperation", "RetrieveCardOperationJson", "RetrieveCardOperationStatementJson"},
            {"cardTransfer", "RetrieveCardTransferJson", "RetrieveCardTransferStatementJson"},
            {"stockOperation", "RetrieveStockTransactionJson", "RetrieveStockTransactionStatementJson"}};
    /** Days a direct debit receipt can be returned after its charge. */
    static final int DIRECT_DEBIT_RETURN_DAYS = 56;
    /** States of a mobile cash order. */
    static final String MOBILE_CASH_OPEN = "VIGENTE";
    static final String MOBILE_CASH_CANCELLED = "CANCELADA";

    @Override
    public void register(BankServer server) {
        server.xml("BM0701", this::account);
        server.xml("BM0703", this::movementsBetween);
        server.xml("BM0702", this::movementDetail);
        server.xml("BM2205", r -> mobileCashOrders(r, "BM2205"));
        server.xml("BM2202", r -> mobileCashOrders(r, "BM2202"));
        server.xml("BM2201", this::cancelMobileCashOrder);
        server.route("GET", BankServer.ROOT + "/RetrieveAccountMovementsJson/{accountId}", this::movementsJson);
        server.route("GET", BankServer.ROOT + "/RetrieveAccountJson/{accountId}", this::accountJson);
        server.route("PUT", BankServer.ROOT + "/UpdateAccountAliasJson/{accountId}", this::alias);
        server.route("POST", BankServer.ROOT + "/CreateAccountMovementSendingJson/{accountId}/{movementId}", this::sending);
        for (String[] f : FAMILY_OPERATIONS) {
            server.route("GET", BankServer.ROOT + "/" + f[1] + "/{id}", r -> familyDetail(r, f[0]));
            server.route("GET", BankServer.ROOT + "/" + f[2] + "/{id}", r -> statement(r, f[0]));
        }
    }

    // ------------------------------------------------------------------ XML

    Answer account(Request request) {
        return accountAnswer(request, "BM0701", null, null);
    }

    Answer movementsBetween(Request request) {
        Date from = parseVE(request.x("fechaInicio"));
        Date to = parseVE(request.x("fechaFinal"));
        return accountAnswer(request, "BM0703", from, to);
    }

    private Answer accountAnswer(Request request, String code, Date from, Date to) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        JSONObject a = accountOf(c, request.xs("numCuenta"));
        if (a == null) {
            return Xml.error(code, "BM0001", "La cuenta indicada no pertenece al cliente");
        }
        Xml x = Xml.ok(code);
        x.add(Xml.el("regDetalleCuenta").add("numCuenta", a.optString("number"))
                .add("monDiferido", Fmt.ve(a.optDouble("total") - a.optDouble("available")))
                .add("monBloqueado", Fmt.ve(a.optDouble("blocked", 0)))
                .add("monDiferidoProvincial", Fmt.ve(0))
                .add("monSobregiro", Fmt.ve(a.optDouble("overdraft", 0)))
                .add("monDisponible", Fmt.ve(a.optDouble("available"))));
        int n = 0;
        for (JSONObject m : movements(a, from, to)) {
            if (from == null && n++ >= LAST_MOVEMENTS) {
                break;
            }
            x.add(Xml.el("lisMovimientos").add("numMovimiento", m.optString("id"))
                    .add("fecha", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("numReferencia", Bank.digits(m.optString("reference")).isEmpty() ? m.optString("id") : m.optString("reference"))
                    .add("descripcion", m.optString("description"))
                    .add("monto", Fmt.ve(m.optDouble("amount")))
                    .add("monSaldo", Fmt.ve(m.optDouble("balance"))));
        }
        return x.answer();
    }

    Answer movementDetail(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0702");
        }
        JSONObject a = accountOf(c, request.xs("numCuenta"));
        JSONObject m = a != null ? movement(a, request.xs("numMovimiento")) : null;
        if (m == null) {
            return Xml.error("BM0702", "BM0002", "No se encontró el movimiento");
        }
        Date d = Fmt.date(m.optString("date"));
        return Xml.ok("BM0702")
                .add("numCuentaResp", a.optString("number"))
                .add("numMovimientoResp", m.optString("id"))
                .add("fecOperacion", Fmt.format(d, "dd-MM-yyyy"))
                .add("horOperacion", Fmt.format(d, "hh:mm a").toUpperCase(Locale.US))
                .add("desCentroOrigen", m.optString("origin", "Banca en línea"))
                .add("desTipo", m.optString("type", m.optDouble("amount") < 0 ? "CARGO" : "ABONO"))
                .add("descripcion", m.optString("description"))
                .add("monto", Fmt.ve(m.optDouble("amount")))
                .add("monSaldo", Fmt.ve(m.optDouble("balance")))
                .add("numCheque", m.optString("check", "0"))
                .add("desObservacion", m.optString("note", m.optString("description")))
                .answer();
    }

    /** Mobile cash orders sent from the customer's accounts between two dates. */
    Answer mobileCashOrders(Request request, String code) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Date from = parseVE(request.x("fechaIni"));
        Date to = parseVE(request.x("fechaFin"));
        String status = request.x("status");
        Xml x = Xml.ok(code);
        for (JSONObject o : c.list("mobileCashOrders")) {
            if (o.optString("date").isEmpty()) {
                // an order of the data file without a date was placed when the server started
                Json.put(o, "date", Fmt.iso(new Date()));
            }
            Date d = Fmt.date(o.optString("date"));
            if ((from != null && d.before(from)) || (to != null && d.after(endOfDay(to)))) {
                continue;
            }
            if (status != null && !status.isEmpty() && !status.equalsIgnoreCase(o.optString("status"))) {
                continue;
            }
            // the account goes as its last ten digits and the date as yyyy-MM-dd, as the app reads them
            String account = Bank.digits(o.optString("account"));
            x.add(Xml.el("lisOrdenes").add("nroCedBene", o.optString("beneficiaryDocument"))
                    .add("numCliente", c.s("clientNumber")).add("nroCuenta", account.substring(Math.max(0, account.length() - 10)))
                    .add("descripcion", o.optString("description")).add("estatus", o.optString("status"))
                    .add("fechaOpe", Fmt.format(d, "yyyy-MM-dd")).add("montoOpe", Fmt.ve(o.optDouble("amount")))
                    .add("nroOrden", o.optString("number")).add("tarjeta", c.s("cardNumber"))
                    .add("telBenefi", o.optString("phone")));
        }
        return x.answer();
    }

    /**
     * Cancels a mobile cash order that is still open (VIGENTE): its amount, held on the account
     * since the order was placed, is released to the available balance.
     */
    Answer cancelMobileCashOrder(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM2201");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM2201", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        for (JSONObject o : c.list("mobileCashOrders")) {
            if (Bank.digits(o.optString("number")).equals(Bank.digits(request.xs("nroOrden")))
                    && !Bank.digits(o.optString("number")).isEmpty()) {
                if (!MOBILE_CASH_OPEN.equalsIgnoreCase(o.optString("status"))) {
                    return Xml.error("BM2201", "BM2203", "La orden de efectivo móvil ya no está vigente");
                }
                Json.put(o, "status", MOBILE_CASH_CANCELLED);
                JSONObject a = c.account(o.optString("account"));
                if (a != null) {
                    Json.put(a, "available", Bank.round(a.optDouble("available") + o.optDouble("amount")));
                }
                return Xml.ok("BM2201", "La orden de efectivo móvil " + o.optString("number") + " fue anulada").answer();
            }
        }
        return Xml.error("BM2201", "BM2204", "No se encontró la orden de efectivo móvil");
    }

    // ------------------------------------------------------------------ JSON

    Answer movementsJson(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject a = accountOf(c, request.var("accountId"));
        if (a == null) {
            return Json.error("ACC001", "La cuenta indicada no pertenece al cliente");
        }
        Date from = parseIsoDay(request.param("fromDate"));
        Date to = parseIsoDay(request.param("toDate"));
        String text = request.param("text");
        double fromAmount = request.param("fromAmount") != null ? Fmt.parse(request.param("fromAmount")) : -Double.MAX_VALUE;
        double toAmount = request.param("toAmount") != null ? Fmt.parse(request.param("toAmount")) : Double.MAX_VALUE;
        boolean expenses = !"false".equals(request.param("includeExpenses"));
        boolean earnings = !"false".equals(request.param("includeEarnings"));
        int offset = parseInt(request.param("offset"), 0);
        int limit = parseInt(request.param("limit"), 30);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : movements(a, from, to)) {
            double amount = m.optDouble("amount");
            if (text != null && !text.isEmpty()
                    && !m.optString("description").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (Math.abs(amount) < fromAmount || Math.abs(amount) > toAmount) {
                continue;
            }
            if ((amount < 0 && !expenses) || (amount >= 0 && !earnings)) {
                continue;
            }
            found.add(m);
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JSONObject m = found.get(i);
            double amount = m.optDouble("amount");
            double after = m.optDouble("balance");
            list.put(Json.obj("id", m.optString("id"),
                    "familyCode", m.optString("family", "other"),
                    "typeCode", m.optString("typeCode", m.optString("type", amount < 0 ? "CARGO" : "ABONO")),
                    "typeDescription", m.optString("description"),
                    "conceptCode", m.optString("type", ""),
                    "conceptDescription", m.optString("description"),
                    "description", m.optString("description"),
                    "operationDate", Fmt.date(m.optString("date"), "yyyy-MM-dd"),
                    "valueDate", Fmt.date(m.optString("valueDate", m.optString("date")), "yyyy-MM-dd"),
                    "currency", a.optString("currency"),
                    "originalCurrency", a.optString("currency"),
                    "amount", amount,
                    "originalAmount", amount,
                    "accountBalanceAfterMovement", after,
                    "accountBalanceBeforeMovement", Bank.round(after - amount),
                    "isRetained", false,
                    "hasDetail", true,
                    "hasExtract", false));
        }
        JSONObject o = Json.ok();
        boolean more = offset + limit < found.size();
        Json.put(o, "thereAreMoreMovements", more);
        if (more) {
            Json.put(o, "offset", Integer.toString(offset + limit));
        }
        Json.put(o, "movements", list);
        return Answer.json(o);
    }

    Answer accountJson(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject a = c.account(request.var("accountId"));
        if (a == null) {
            return Json.error("ACC001", "La cuenta indicada no pertenece al cliente");
        }
        JSONObject o = Json.ok();
        JSONObject t = new JSONObject();
        // Every operation permission is fixed to true here, whatever the account's type or
        // balance, so the app offers every operation on every account.
        for (String k : new String[] {"allowsConsult", "allowsOperate", "allowsDetailConsult", "canDoAccountInternalTransfers",
                "canReceiveAccountInternalTransfers", "canDoAccountTransfers", "canDoCardCharges", "canReceiveCardDischarges",
                "canDoAccountToCardTransfers", "canReceiveCardToAccountTransfers", "canDoMobileCashes", "canDoMobilePhoneRecharges",
                "canDoDirectDebit", "canDoPensionPlanContribution", "canDoFundContribution", "canDoFundReimbursement"}) {
            Json.put(t, k, true);
        }
        Json.put(o, "transactions", t);
        JSONArray holders = new JSONArray();
        // The stub always lists the customer as the sole holder, with holding code T, whatever the
        // account.
        holders.put(Json.obj("name", c.fullName(), "holdingCode", "T", "holdingDescription", "Titular"));
        Json.put(o, "holders", holders);
        // Commissions are always an empty list in this stub.
        Json.put(o, "comissions", new JSONArray());
        Json.put(o, "alias", a.optString("alias", a.optString("typeDescription")));
        Json.put(o, "ccc", a.optString("formatted"));
        Json.put(o, "typeCode", a.optString("type"));
        Json.put(o, "typeDescription", a.optString("typeDescription"));
        Json.put(o, "familyCode", "accounts");
        Json.put(o, "description", a.optString("typeDescription"));
        Json.put(o, "currency", a.optString("currency"));
        Json.put(o, "originalCurrency", a.optString("currency"));
        for (String k : new String[] {"currentBalance", "currentBalanceInOriginalCurrency"}) {
            Json.put(o, k, a.optDouble("total"));
        }
        for (String k : new String[] {"availableBalance", "availableBalanceInOriginalCurrency"}) {
            Json.put(o, k, a.optDouble("available"));
        }
        Json.put(o, "retainedBalance", Bank.round(a.optDouble("total") - a.optDouble("available")));
        Json.put(o, "retainedBalanceInOriginalCurrency", Bank.round(a.optDouble("total") - a.optDouble("available")));
        // The opening date falls back to a fixed day when the account in the data file has none.
        Json.put(o, "openingDate", a.optString("openingDate", "2015-03-02"));
        return Answer.json(o);
    }

    Answer alias(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject a = c.account(request.var("accountId"));
        if (a == null) {
            return Json.error("ACC001", "La cuenta indicada no pertenece al cliente");
        }
        String alias = request.json().optString("alias", "").trim();
        Json.put(a, "alias", alias.isEmpty() ? JSONObject.NULL : alias);
        JSONObject o = Json.withResult("ok", "El alias se ha guardado");
        if (!alias.isEmpty()) {
            // the account's name is now its alias; without one the app names it by type and number
            Json.put(o, "name", alias);
        }
        return Answer.json(o);
    }

    /** Sends an account movement to the customer's email: known movement, known email. */
    Answer sending(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject a = accountOf(c, request.var("accountId"));
        if (a == null || movement(a, request.var("movementId")) == null) {
            return Json.error("ACC002", "No se encontró el movimiento de la cuenta");
        }
        return send(request, c);
    }

    /** The answer of a sending: by email (sendEmail) to the customer's address, by SMS (sendSms) to the phone. */
    static Answer send(Request request, Bank.Customer c) {
        JSONObject body = request.json();
        boolean email = body.optBoolean("sendEmail", false);
        boolean sms = body.optBoolean("sendSms", false);
        if (!email && !sms) {
            return Json.error("SND001", "Indique cómo desea enviar el detalle");
        }
        if (email && c.s("email").isEmpty()) {
            return Json.error("SND002", "No tiene un correo electrónico registrado");
        }
        String to = (email ? c.s("email") : "") + (email && sms ? " y " : "") + (sms ? c.s("phone") : "");
        // Nothing is delivered in this stub: the destination is only printed to standard output,
        // yet the answer still tells the app that the detail was sent.
        System.out.println("[bank] detalle de movimiento enviado a " + to);
        return Answer.json(Json.withResult("ok", "El detalle se envió a " + to));
    }

    // ------------------------------------------------------------------ movement details

    /** The customer's movement of this family and id, with the account it stands on; null if none. */
    static Object[] familyMovement(Bank.Customer c, String family, String id) {
        for (JSONObject a : c.allAccounts()) {
            JSONObject m = movement(a, id);
            if (m != null && family.equals(m.optString("family"))) {
                return new Object[] {a, m};
            }
        }
        return null;
    }

    /** The merchant of the data file with this trade code, or null. */
    static JSONObject merchant(Bank bank, String fuc) {
        JSONArray list = bank.root().optJSONArray("merchants");
        for (int i = 0; list != null && i < list.length() && !Bank.digits(fuc).isEmpty(); i++) {
            JSONObject m = list.optJSONObject(i);
            if (m != null && Bank.digits(m.optString("fuc")).replaceFirst("^0+", "").equals(Bank.digits(fuc).replaceFirst("^0+", ""))) {
                return m;
            }
        }
        return null;
    }

    /** One side of a transfer: the holder's name and the account. */
    static JSONObject side(Bank.Customer c, JSONObject account, String name, String number) {
        JSONObject acc = new JSONObject();
        if (account != null) {
            Json.put(acc, "id", account.optString("number"));
            Json.put(acc, "IBAN", account.optString("formatted", account.optString("number")));
            Json.put(acc, "name", account.optString("alias", account.optString("typeDescription")));
            Json.put(acc, "availableBalance", Fmt.ve(account.optDouble("available")));
            Json.put(acc, "typeCode", account.optString("type"));
            Json.put(acc, "typeDescription", account.optString("typeDescription"));
        } else {
            Json.put(acc, "id", number);
            Json.put(acc, "IBAN", number);
            Json.put(acc, "name", name);
        }
        return Json.obj("name", name, "account", acc);
    }

    /**
     * The detail of a movement of one family: the transfer between own accounts or to another
     * account (source, destination, amount, and the transfer it can be redone as), or the direct
     * debit receipt (issuer, status, until when it can be returned).
     */
    Answer familyDetail(Request request, String family) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        Object[] found = familyMovement(c, family, request.var("id"));
        if (found == null) {
            return Json.error("MOV001", "No se encontró la operación");
        }
        JSONObject a = (JSONObject) found[0];
        JSONObject m = (JSONObject) found[1];
        double amount = m.optDouble("amount");
        JSONObject o = Json.ok();
        Json.put(o, "currency", a.optString("currency"));
        Json.put(o, "amount", Math.abs(amount));
        Json.put(o, "operationDate", Fmt.date(m.optString("date"), "yyyy-MM-dd"));
        Json.put(o, "valueDate", Fmt.date(m.optString("valueDate", m.optString("date")), "yyyy-MM-dd"));
        Json.put(o, "hasStatement", true);
        if ("directDebit".equals(family)) {
            Date bill = Fmt.date(m.optString("date"));
            Date max = m.has("maxReturnDate") ? Fmt.date(m.optString("maxReturnDate"))
                    : new Date(bill.getTime() + DIRECT_DEBIT_RETURN_DAYS * 24L * 3600 * 1000);
            boolean returned = m.optBoolean("returned", false);
            Json.put(o, "issuingInstitution", m.optString("issuer", m.optString("description")));
            Json.put(o, "billDate", Fmt.format(bill, "yyyy-MM-dd"));
            Json.put(o, "statusCode", returned ? "DEV" : "PAG");
            Json.put(o, "statusDescription", returned ? "Devuelto" : "Pagado");
            Json.put(o, "isReturnable", !returned && !new Date().after(endOfDay(max)));
            Json.put(o, "maxReturnDate", Fmt.format(max, "yyyy-MM-dd"));
            return Answer.json(o);
        }
        if ("stockOperation".equals(family)) {
            // a purchase or sale of securities charged to or paid into the account
            String ref = m.optString("reference", m.optString("id"));
            Json.put(o, "order", Json.obj("number", ref, "typeCode", amount < 0 ? "C" : "V",
                    "typeDescription", amount < 0 ? "Compra" : "Venta"));
            Json.put(o, "stockAccount", Json.obj("id", m.optString("stockAccount", a.optString("number")),
                    "name", "Cuenta de valores", "currentBalance", Fmt.ve(a.optDouble("available"))));
            Json.put(o, "stock", Json.obj("name", m.optString("stock", m.optString("description")),
                    "typeDescription", "Renta variable", "marketName", "Bolsa de Valores de Caracas",
                    "nominalAmount", Math.abs(amount), "nominalAmountCurrency", a.optString("currency")));
            Json.put(o, "account", Json.obj("id", a.optString("number"), "iban", a.optString("formatted"),
                    "name", a.optString("alias", a.optString("typeDescription"))));
            Json.put(o, "securities", m.optInt("securities", 1));
            Json.put(o, "grossAmount", Math.abs(amount));
            Json.put(o, "grossAmountCurrency", a.optString("currency"));
            Json.put(o, "netAmount", Math.abs(amount));
            Json.put(o, "netAmountCurrency", a.optString("currency"));
            Json.put(o, "channelCode", "MOV");
            Json.put(o, "channelDescription", "Banca móvil");
            Json.put(o, "conceptDescription", m.optString("description"));
            // The fee is fixed at zero here, as it is in the card and transfer details below.
            Json.put(o, "fee", 0.0);
            return Answer.json(o);
        }
        if ("cardOperation".equals(family) || "cardTransfer".equals(family)) {
            // a purchase with the debit card of the account, at a merchant named by its trade
            // code, or money moved between the account and one of the customer's cards
            JSONObject debit = "cardTransfer".equals(family) ? CardsHandlers.card(c, m.optString("card")) : null;
            for (JSONObject card : debit == null ? c.list("debitCards") : new ArrayList<JSONObject>()) {
                if (Bank.digits(card.optString("account")).equals(Bank.digits(a.optString("number")))) {
                    debit = card;
                }
            }
            JSONObject merchant = merchant(request.bank(), m.optString("fuc"));
            String pan = debit != null ? debit.optString("number") : "";
            Json.put(o, "fuc", m.optString("fuc"));
            Json.put(o, "establishment", merchant != null ? merchant.optString("name") : m.optString("description"));
            Json.put(o, "establishmentsAddress", merchant != null ? merchant.optString("address") : "");
            boolean credit = debit != null && debit.has("limit");
            Json.put(o, "cardType", credit ? "credit" : "debit");
            Json.put(o, "cardDescription", (credit ? "Tarjeta de crédito " : "Tarjeta de débito ") + (debit != null ? debit.optString("brand") : ""));
            Json.put(o, "pan", pan.length() > 4 ? "************" + pan.substring(pan.length() - 4) : pan);
            Json.put(o, "account", Json.obj("name", a.optString("typeDescription"), "alias", a.optString("alias"),
                    "productName", a.optString("typeDescription"), "number", a.optString("formatted"), "balance", a.optDouble("available")));
            Json.put(o, "conceptDescription", m.optString("description"));
            Json.put(o, "movementTypeCode", m.optString("typeCode"));
            Json.put(o, "movementTypeDescription", "cardTransfer".equals(family) ? "Traspaso a tarjeta" : "Pago con tarjeta");
            Json.put(o, "description", m.optString("description"));
            Json.put(o, "canal", "POS");
            Json.put(o, "fee", 0.0);
            return Answer.json(o);
        }
        String holder = c.fullName();
        JSONObject mine = side(c, a, holder, null);
        JSONObject other;
        if ("accountInternalTransfer".equals(family)) {
            other = side(c, c.account(m.optString("counterpart")), holder, m.optString("counterpart"));
        } else {
            other = side(c, null, m.optString("counterpartName"), m.optString("counterpart"));
        }
        Json.put(o, "source", amount < 0 ? mine : other);
        Json.put(o, "destination", amount < 0 ? other : mine);
        Json.put(o, "channelCode", "MOV");
        Json.put(o, "channelDescription", "Banca móvil");
        Json.put(o, "conceptDescription", m.optString("description"));
        Json.put(o, "comments", m.optString("note", m.optString("description")));
        Json.put(o, "fee", 0.0);
        // only a transfer the customer sent can be sent again
        Json.put(o, "canRedo", amount < 0);
        Json.put(o, "redoOperationCode", family);
        Json.put(o, "redoOperationDescription", "accountInternalTransfer".equals(family) ? "Repetir traspaso" : "Repetir transferencia");
        return Answer.json(o);
    }

    /** The receipt of a movement of one family, as a JPEG picture or a PDF document, in base64. */
    Answer statement(Request request, String family) throws Exception {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        Object[] found = familyMovement(c, family, request.var("id"));
        if (found == null) {
            return Json.error("MOV001", "No se encontró la operación");
        }
        JSONObject a = (JSONObject) found[0];
        JSONObject m = (JSONObject) found[1];
        List<String> lines = new ArrayList<String>();
        lines.add(request.bank().info().optString("name"));
        lines.add("Comprobante de operación");
        lines.add(m.optString("description"));
        lines.add("Fecha: " + Fmt.date(m.optString("date"), "dd/MM/yyyy HH:mm"));
        lines.add("Cuenta: " + a.optString("formatted", a.optString("number")));
        lines.add("Monto: " + a.optString("currency") + " " + Fmt.ve(m.optDouble("amount")));
        lines.add("Referencia: " + m.optString("reference", m.optString("id")));
        lines.add("Titular: " + c.fullName());
        // The receipt is drawn by the stub itself from the few text lines above. A format
        // parameter of pdf gives the one-page PDF, and any other value or none gives the JPEG.
        byte[] content = "pdf".equalsIgnoreCase(request.param("format")) ? pdf(lines) : jpeg(lines);
        JSONObject o = Json.ok();
        Json.put(o, "content", java.util.Base64.getEncoder().encodeToString(content));
        return Answer.json(o);
    }

    static byte[] jpeg(List<String> lines) throws java.io.IOException {
        int w = 600;
        int h = 60 + 34 * lines.size();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(0x072146));
        for (int i = 0; i < lines.size(); i++) {
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, i < 2 ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 20));
            g.drawString(lines.get(i), 30, 50 + 34 * i);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        java.nio.charset.Charset latin = java.nio.charset.StandardCharsets.ISO_8859_1;
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(latin).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder doc = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = doc.toString().getBytes(latin).length;
            doc.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = doc.toString().getBytes(latin).length;
        doc.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            doc.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        }
        doc.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return doc.toString().getBytes(latin);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The customer's account with this number, or the electronic card kept on an account of this
     * number (the app asks for an electronic card's movements by its account); null if none.
     */
    static JSONObject accountOf(Bank.Customer c, String number) {
        JSONObject a = c.account(number);
        if (a == null && !Bank.digits(number).isEmpty()) {
            for (JSONObject card : c.list("electronicCards")) {
                if (Bank.digits(card.optString("account")).equals(Bank.digits(number))) {
                    return card;
                }
            }
        }
        return a;
    }

    /** The movements of an account or card, newest first, within the dates when given. */
    static List<JSONObject> movements(JSONObject product, Date from, Date to) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray list = product.optJSONArray("movements");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = dated(list.optJSONObject(i));
            if (m == null) {
                continue;
            }
            Date d = Fmt.date(m.optString("date"));
            if ((from != null && d.before(from)) || (to != null && d.after(endOfDay(to)))) {
                continue;
            }
            out.add(m);
        }
        out.sort((p, q) -> q.optString("date").compareTo(p.optString("date")));
        return out;
    }

    /**
     * A movement of the data file given as "daysAgo" instead of a date took place that many days
     * before the server started (at ten in the morning): it gets its date on first use.
     */
    static JSONObject dated(JSONObject m) {
        if (m != null && !m.has("date") && m.has("daysAgo")) {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DAY_OF_MONTH, -m.optInt("daysAgo"));
            day.set(java.util.Calendar.HOUR_OF_DAY, 10);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            Json.put(m, "date", Fmt.iso(day.getTime()));
            Json.put(m, "valueDate", Fmt.iso(day.getTime()));
        }
        return m;
    }

    static JSONObject movement(JSONObject product, String id) {
        JSONArray list = product.optJSONArray("movements");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = dated(list.optJSONObject(i));
            if (m != null && (m.optString("id").equals(id) || Bank.digits(m.optString("id")).equals(Bank.digits(id)))) {
                return m;
            }
        }
        return null;
    }

    static Date endOfDay(Date d) {
        return new Date(d.getTime() + 24L * 3600 * 1000 - 1);
    }

    /** dd-MM-yyyy or dd/MM/yyyy; null when empty or unreadable. */
    static Date parseVE(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String p : new String[] {"dd-MM-yyyy", "dd/MM/yyyy", "yyyy-MM-dd"}) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(text.trim());
            } catch (java.text.ParseException e) {
                // next
            }
        }
        return null;
    }

    static Date parseIsoDay(String text) {
        return parseVE(text);
    }

    static int parseInt(String s, int otherwise) {
        try {
            return s != null ? Integer.parseInt(s.trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
