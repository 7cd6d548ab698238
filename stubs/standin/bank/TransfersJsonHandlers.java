/*
 * Stand-in for the bank's servers: the JSON operations that move money or go with a transfer:
 * the limits of accounts, cards and mobile cash (Retrieve{Accounts,Cards,MobileCashes}LimitsJson),
 * the mobile carriers (RetrieveMobilePhonesCarriersJson), loading a card from an account or a card
 * (Retrieve{Account,Card}CardChargeSimulationJson, Create{Account,Card}CardChargeJson), unloading a
 * card into an account (RetrieveCardDischargeSimulationJson, CreateCardDischargeJson), an account
 * to card transfer (RetrieveAccountCardTransferSimulationJson, CreateCardTransferJson), a mobile
 * recharge (Create{Account,Card}MobilePhoneRecharge{Simulation,}Json), the simulation of a mobile
 * cash order (CreateAccountMobileCashSimulationJson) and of a transfer to another bank
 * (RetrieveAccountExternalTransferSimulationJson), sending a transfer's detail
 * (CreateAccount{,Internal}TransferSendingJson), telling the beneficiary
 * (CreateAccountTransferNotificationJson), saving a contact (CreateContactJson), sending a
 * conditions document (CreateDocumentSendingJson), paying a card purchase in instalments
 * (RetrieveCardMovementCustomPaymentCalculation, CreateCardMovementCustomPaymentJson) and returning
 * a direct debit receipt (DeleteDirectDebitJson). Every movement of money is booked on both sides.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

public class TransfersJsonHandlers implements BankServer.HandlerModule {

    /** Limits of the operations, in the main currency. */
    static final double MIN_AMOUNT = 1;
    static final double MAX_TRANSFER = 50000;
    static final double MAX_CARD_CHARGE = 10000;
    static final double MIN_MOBILE_CASH = 10;
    static final double MAX_MOBILE_CASH = 5000;
    /** Commission of a transfer to another bank, per cent of the amount (at least MIN_FEE). */
    static final double EXTERNAL_FEE_RATE = 0.5;
    static final double MIN_FEE = 2;
    /** Yearly interest (APR, per cent) of a card purchase paid in instalments. */
    static final double INSTALMENT_APR = 28;
    static final int[] INSTALMENT_TERMS = {3, 6, 12};

    @Override
    public void register(BankServer server) {
        String r = BankServer.ROOT;
        server.route("*", r + "/RetrieveAccountsLimitsJson", this::accountsLimits);
        server.route("*", r + "/RetrieveCardsLimitsJson", this::cardsLimits);
        server.route("*", r + "/RetrieveMobileCashesLimitsJson", this::mobileCashLimits);
        server.route("*", r + "/RetrieveMobilePhonesCarriersJson", this::carriers);
        server.route("*", r + "/RetrieveAccountCardChargeSimulationJson/{sourceAccountId}", q -> charge(q, false, true));
        server.route("*", r + "/RetrieveCardCardChargeSimulationJson/{sourceCardId}", q -> charge(q, true, true));
        server.route("*", r + "/CreateAccountCardChargeJson/{sourceAccountId}", q -> charge(q, false, false));
        server.route("*", r + "/CreateCardCardChargeJson/{sourceCardId}", q -> charge(q, true, false));
        server.route("*", r + "/RetrieveCardDischargeSimulationJson/{sourceCardId}", q -> discharge(q, true));
        server.route("*", r + "/CreateCardDischargeJson/{sourceCardId}", q -> discharge(q, false));
        server.route("*", r + "/RetrieveAccountCardTransferSimulationJson/{sourceAccountId}", q -> accountToCard(q, true));
        server.route("*", r + "/CreateCardTransferJson/{sourceAccountId}", q -> accountToCard(q, false));
        server.route("*", r + "/CreateAccountMobilePhoneRechargeSimulationJson/{sourceAccountId}", q -> recharge(q, false, true));
        server.route("*", r + "/CreateCardMobilePhoneRechargeSimulationJson/{sourceCardId}", q -> recharge(q, true, true));
        server.route("*", r + "/CreateAccountMobilePhoneRechargeJson/{sourceAccountId}", q -> recharge(q, false, false));
        server.route("*", r + "/CreateCardMobilePhoneRechargeJson/{sourceCardId}", q -> recharge(q, true, false));
        server.route("*", r + "/CreateAccountMobileCashSimulationJson/{sourceAccountId}", this::mobileCashSimulation);
        server.route("*", r + "/RetrieveAccountExternalTransferSimulationJson/{sourceAccountId}", this::externalSimulation);
        server.route("*", r + "/CreateAccountTransferSendingJson/{sourceAccountId}/{transferId}", q -> sending(q, "transferId"));
        server.route("*", r + "/CreateAccountInternalTransferSendingJson/{sourceAccountId}/{internalTransferId}",
                q -> sending(q, "internalTransferId"));
        server.route("*", r + "/CreateAccountTransferNotificationJson/{sourceAccountId}/{transferId}", this::notification);
        // a transfer the app knows no id of (an XML transfer) is sent with an empty one
        server.route("*", r + "/CreateAccountTransferNotificationJson/{sourceAccountId}", this::notification);
        server.route("*", r + "/CreateContactJson", this::createContact);
        server.route("*", r + "/CreateDocumentSendingJson", this::documentSending);
        server.route("*", r + "/RetrieveCardMovementCustomPaymentCalculation/{cardId}/{movementId}", q -> instalments(q, true));
        server.route("*", r + "/CreateCardMovementCustomPaymentJson/{cardId}/{movementId}", q -> instalments(q, false));
        server.route("*", r + "/DeleteDirectDebitJson/{directDebitId}", this::returnReceipt);
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject limit(double min, double max) {
        return Json.obj("min", min, "max", max);
    }

    static double amount(JSONObject body) {
        Object a = body.opt("amount");
        if (a instanceof Number) {
            return Bank.round(((Number) a).doubleValue());
        }
        return a == null ? 0 : Bank.round(Fmt.parse(String.valueOf(a)));
    }

    /** The answer of a simulation: the commission and its currency. */
    static Answer simulation(double commission, String currency) {
        JSONObject o = Json.ok();
        Json.put(o, "comission", commission);
        Json.put(o, "currency", currency);
        return Answer.json(o);
    }

    /** A done operation: its id and order (reference). */
    static Answer done(String reference) {
        JSONObject o = Json.ok();
        Json.put(o, "id", reference);
        Json.put(o, "order", reference);
        return Answer.json(o);
    }

    /** Whether the bank lets this card do an operation (its "transactions", as a card answer names them). */
    static boolean can(JSONObject card, String capability) {
        JSONObject t = card.optJSONObject("transactions");
        return t != null && t.optBoolean(capability, false);
    }

    static Answer insufficient() {
        return Json.error("TRF010", "Saldo insuficiente en el producto de origen");
    }

    static Answer checkAmount(double amount, double available, double max) {
        if (amount <= 0) {
            return Json.error("TRF011", "El monto debe ser mayor que cero");
        }
        if (amount > max) {
            return Json.error("TRF012", "El monto supera el máximo permitido (" + Fmt.ve(max) + ")");
        }
        if (available < amount) {
            return insufficient();
        }
        return null;
    }

    // ------------------------------------------------------------------ limits

    Answer accountsLimits(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONArray accounts = new JSONArray();
        for (JSONObject a : c.allAccounts()) {
            accounts.put(Json.obj("id", a.optString("number"),
                    "accountTransferLimit", limit(MIN_AMOUNT, MAX_TRANSFER),
                    "accountToCardTransferLimit", limit(MIN_AMOUNT, MAX_TRANSFER),
                    "pensionPlanContributionLimit", limit(MIN_AMOUNT, MAX_TRANSFER),
                    "otherCardChargeLimit", limit(MIN_AMOUNT, MAX_CARD_CHARGE)));
        }
        JSONObject o = Json.ok();
        Json.put(o, "accounts", accounts);
        return Answer.json(o);
    }

    Answer cardsLimits(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONArray cards = new JSONArray();
        for (String list : new String[] {"creditCards", "debitCards", "electronicCards"}) {
            for (JSONObject k : c.list(list)) {
                cards.put(Json.obj("id", k.optString("number"),
                        "rechargeLimit", limit(MIN_AMOUNT, MAX_CARD_CHARGE),
                        "chargeLimit", limit(MIN_AMOUNT, MAX_CARD_CHARGE),
                        "dischargeLimit", limit(MIN_AMOUNT, MAX_CARD_CHARGE),
                        "transferToAccountLimit", limit(MIN_AMOUNT, MAX_TRANSFER),
                        "otherCardChargeLimit", limit(MIN_AMOUNT, MAX_CARD_CHARGE)));
            }
        }
        JSONObject o = Json.ok();
        Json.put(o, "cards", cards);
        return Answer.json(o);
    }

    Answer mobileCashLimits(Request q) {
        if (q.customer() == null) {
            return Json.sessionGone();
        }
        JSONObject o = Json.ok();
        Json.put(o, "limits", limit(MIN_MOBILE_CASH, MAX_MOBILE_CASH));
        JSONArray amounts = new JSONArray();
        for (double a : new double[] {100, 200, 500, 1000}) {
            amounts.put(Double.valueOf(a));
        }
        Json.put(o, "rechargeAllowedAmounts", amounts);
        return Answer.json(o);
    }

    // ------------------------------------------------------------------ mobile carriers and recharges

    /** The carriers: their prefixes and the amounts they take, from the services of the data file. */
    static JSONArray carriers(Bank bank) {
        JSONObject services = bank.root().optJSONObject("services");
        JSONObject prefixes = services != null ? services.optJSONObject("operatorPrefixes") : null;
        JSONArray out = new JSONArray();
        String[][] known = {{"movistar", "Movistar", "023"}, {"digitel", "Digitel", "029"}, {"movilnet", "Movilnet", ""}};
        for (String[] k : known) {
            JSONArray amounts = new JSONArray();
            JSONObject byCode = services != null ? services.optJSONObject("rechargeAmounts") : null;
            JSONArray given = byCode != null ? byCode.optJSONArray(k[2]) : null;
            java.util.TreeSet<Double> sorted = new java.util.TreeSet<Double>();
            for (int i = 0; given != null && i < given.length(); i++) {
                sorted.add(Fmt.parse(given.optString(i)));
            }
            if (sorted.isEmpty()) {
                sorted.add(20.0);
                sorted.add(50.0);
                sorted.add(100.0);
            }
            for (Double d : sorted) {
                amounts.put(d);
            }
            JSONArray p = prefixes != null ? prefixes.optJSONArray(k[0]) : null;
            out.put(Json.obj("code", k[0].toUpperCase(Locale.ROOT), "description", k[1],
                    "nfcCode", p != null && p.length() > 0 ? p.optString(0) : "", "rechargeAllowedAmounts", amounts));
        }
        return out;
    }

    Answer carriers(Request q) {
        if (q.customer() == null) {
            return Json.sessionGone();
        }
        JSONObject o = Json.ok();
        Json.put(o, "carriers", carriers(q.bank()));
        return Answer.json(o);
    }

    /** The carrier of a phone number by its prefix, or null. */
    static String carrierOf(Bank bank, String phone) {
        JSONObject services = bank.root().optJSONObject("services");
        JSONObject prefixes = services != null ? services.optJSONObject("operatorPrefixes") : null;
        String digits = Bank.digits(phone);
        if (!digits.startsWith("0")) {
            digits = "0" + digits;
        }
        for (String key : prefixes != null ? prefixes.keySet() : new java.util.HashSet<String>()) {
            JSONArray list = prefixes.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                if (digits.startsWith(list.optString(i))) {
                    return key.toUpperCase(Locale.ROOT);
                }
            }
        }
        return null;
    }

    /** A phone recharge paid from an account or a card; the simulation only checks it. */
    Answer recharge(Request q, boolean fromCard, boolean simulate) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        String sourceId = q.var(fromCard ? "sourceCardId" : "sourceAccountId");
        JSONObject source = fromCard ? CardsHandlers.card(c, sourceId) : c.account(sourceId);
        if (source == null) {
            return Json.error("TRF001", "El producto de origen no pertenece al cliente");
        }
        String phone = Bank.digits(body.optString("destinationPhone"));
        String carrier = carrierOf(q.bank(), phone);
        if (phone.length() < 10 || carrier == null) {
            return Json.error("TRF020", "El número de teléfono no es válido");
        }
        String asked = body.optString("destinationMobileOperatorCode");
        if (!asked.isEmpty() && !asked.equalsIgnoreCase(carrier)) {
            return Json.error("TRF021", "El número no pertenece a la operadora elegida");
        }
        double amount = amount(body);
        Answer refused = checkAmount(amount, source.optDouble("available"), MAX_CARD_CHARGE);
        if (refused != null) {
            return refused;
        }
        if (simulate) {
            return simulation(0, "Bs.");
        }
        String ref = q.bank().nextReference();
        q.bank().book(source, "RECARGA " + carrier + " " + phone, -amount, ref);
        return done(ref);
    }

    // ------------------------------------------------------------------ cards

    /** A card is loaded from an account or another card: a card of the customer or any card of the bank. */
    Answer charge(Request q, boolean fromCard, boolean simulate) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        String sourceId = q.var(fromCard ? "sourceCardId" : "sourceAccountId");
        JSONObject source = fromCard ? CardsHandlers.card(c, sourceId) : c.account(sourceId);
        if (source == null) {
            return Json.error("TRF001", "El producto de origen no pertenece al cliente");
        }
        if (fromCard && !can(source, "canDoCardCharges")) {
            return Json.error("TRF004", "La tarjeta de origen no admite envíos a otras tarjetas");
        }
        String destinationId = body.optString("destinationCardId");
        if (destinationId.isEmpty()) {
            destinationId = body.optString("destinationCardPan");
        }
        Bank.Owned destination = q.bank().card(destinationId);
        if (destination == null) {
            return Json.error("TRF002", "La tarjeta a recargar no existe en el banco");
        }
        if (destination.product == source) {
            return Json.error("TRF003", "La tarjeta de origen y la de destino deben ser distintas");
        }
        if (!can(destination.product, "canReceiveCardCharges")) {
            return Json.error("TRF004", "La tarjeta indicada no admite recargas");
        }
        double amount = amount(body);
        Answer refused = checkAmount(amount, source.optDouble("available"), MAX_CARD_CHARGE);
        if (refused != null) {
            return refused;
        }
        if (simulate) {
            return simulation(0, "Bs.");
        }
        String ref = q.bank().nextReference();
        q.bank().book(source, "RECARGA TARJETA " + TransfersHandlers.tail(destination.product), -amount, ref);
        q.bank().book(destination.product, "RECARGA DESDE " + TransfersHandlers.tail(source), amount, ref);
        return done(ref);
    }

    /** A prepaid card gives its balance back to an account of the customer. */
    Answer discharge(Request q, boolean simulate) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        JSONObject card = CardsHandlers.card(c, q.var("sourceCardId"));
        JSONObject to = c.account(body.optString("destinationAccountId"));
        if (card == null || !can(card, "canDoCardDischarges")) {
            return Json.error("TRF004", "La tarjeta indicada no admite descargas");
        }
        if (to == null) {
            return Json.error("TRF005", "La cuenta de destino no pertenece al cliente");
        }
        double amount = amount(body);
        Answer refused = checkAmount(amount, card.optDouble("available"), MAX_CARD_CHARGE);
        if (refused != null) {
            return refused;
        }
        if (simulate) {
            return simulation(0, "Bs.");
        }
        String ref = q.bank().nextReference();
        q.bank().book(card, "DESCARGA A CUENTA " + TransfersHandlers.tail(to), -amount, ref);
        q.bank().book(to, "DESCARGA DE TARJETA " + TransfersHandlers.tail(card), amount, ref);
        return done(ref);
    }

    /** Money from an account to one of the customer's cards (a credit card's debt falls). */
    Answer accountToCard(Request q, boolean simulate) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        JSONObject from = c.account(q.var("sourceAccountId"));
        JSONObject card = CardsHandlers.card(c, body.optString("destinationCardId"));
        if (from == null) {
            return Json.error("TRF001", "La cuenta de origen no pertenece al cliente");
        }
        if (card == null || !card.has("available")) {
            return Json.error("TRF002", "La tarjeta de destino no pertenece al cliente");
        }
        double amount = amount(body);
        Answer refused = checkAmount(amount, from.optDouble("available"), MAX_TRANSFER);
        if (refused != null) {
            return refused;
        }
        if (simulate) {
            return simulation(0, "Bs.");
        }
        String ref = q.bank().nextReference();
        JSONObject m = q.bank().book(from, "TRASPASO A TARJETA " + TransfersHandlers.tail(card), -amount, ref);
        Json.put(m, "family", "cardTransfer");
        Json.put(m, "card", card.optString("number"));
        q.bank().book(card, "TRASPASO DESDE CUENTA " + TransfersHandlers.tail(from), amount, ref);
        return done(ref);
    }

    // ------------------------------------------------------------------ simulations

    Answer mobileCashSimulation(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        JSONObject from = c.account(q.var("sourceAccountId"));
        if (from == null) {
            return Json.error("TRF001", "La cuenta de origen no pertenece al cliente");
        }
        if (Bank.digits(body.optString("destinationPhone")).length() < 10) {
            return Json.error("TRF020", "El número de teléfono no es válido");
        }
        double amount = amount(body);
        if (amount < MIN_MOBILE_CASH) {
            return Json.error("TRF013", "El monto mínimo es " + Fmt.ve(MIN_MOBILE_CASH));
        }
        Answer refused = checkAmount(amount, from.optDouble("available"), MAX_MOBILE_CASH);
        return refused != null ? refused : simulation(0, "Bs.");
    }

    Answer externalSimulation(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        JSONObject from = c.account(q.var("sourceAccountId"));
        if (from == null) {
            return Json.error("TRF001", "La cuenta de origen no pertenece al cliente");
        }
        if (Bank.digits(body.optString("destinationAccountIban")).length() != 20) {
            return Json.error("TRF006", "El número de cuenta destino debe tener 20 dígitos");
        }
        double amount = amount(body);
        Answer refused = checkAmount(amount, from.optDouble("available"), MAX_TRANSFER);
        if (refused != null) {
            return refused;
        }
        boolean sameBank = Bank.digits(body.optString("destinationAccountIban")).startsWith(q.bank().info().optString("code"));
        double fee = sameBank ? 0 : Math.max(MIN_FEE, Bank.round(amount * EXTERNAL_FEE_RATE / 100));
        return simulation(fee, from.optString("currency", "Bs."));
    }

    // ------------------------------------------------------------------ after a transfer

    /** The movement of this reference on one of the customer's accounts, or null. */
    static JSONObject movementByReference(Bank.Customer c, String reference) {
        for (JSONObject a : c.allAccounts()) {
            JSONArray ms = a.optJSONArray("movements");
            for (int i = 0; ms != null && i < ms.length(); i++) {
                JSONObject m = ms.optJSONObject(i);
                if (m != null && (reference.equals(m.optString("reference")) || reference.equals(m.optString("id")))) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The customer asks for the detail of a transfer by email: it goes to the customer's address. */
    Answer sending(Request q, String idName) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        String id = q.var(idName);
        if (c.account(q.var("sourceAccountId")) == null || movementByReference(c, id) == null) {
            return Json.error("TRF030", "No se encontró la transferencia");
        }
        c.array("sentEmails").put(Json.obj("to", c.s("email"), "subject", "Detalle de la transferencia " + id));
        JSONObject o = Json.ok();
        Json.put(o, "email", c.s("email"));
        return Answer.json(o);
    }

    /** The beneficiary of a transfer is told by SMS or email. */
    Answer notification(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        String phone = Bank.digits(body.optString("notificationPhone"));
        String email = body.optString("notificationEmail").trim();
        if (phone.isEmpty() && email.isEmpty()) {
            return Json.error("TRF031", "Indique un teléfono o un correo electrónico");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Json.error("TRF032", "El correo electrónico no es válido");
        }
        if (!phone.isEmpty() && phone.length() < 10) {
            return Json.error("TRF033", "El teléfono no es válido");
        }
        String id = q.var("transferId");
        if (c.account(q.var("sourceAccountId")) == null || (id != null && !id.isEmpty() && !"null".equals(id)
                && movementByReference(c, id) == null)) {
            return Json.error("TRF030", "No se encontró la transferencia");
        }
        c.array("transferNotifications").put(Json.obj("transfer", id, "phone", phone, "email", email));
        return Answer.json(Json.ok());
    }

    /** A contact joins the customer's payees, so the contact book (RetrieveContactsJson) shows it. */
    Answer createContact(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject body = q.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return Json.error("CNT001", "Indique el nombre del contacto");
        }
        JSONArray accounts = body.optJSONArray("accounts");
        JSONArray cards = body.optJSONArray("cards");
        int added = 0;
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            String iban = Bank.digits(a.optString("iban"));
            if (iban.length() != 20) {
                return Json.error("CNT002", "El número de cuenta debe tener 20 dígitos");
            }
            String bankCode = iban.substring(0, 4);
            boolean ours = bankCode.equals(q.bank().info().optString("code"));
            c.array("payees").put(Json.obj("id", "P" + q.bank().nextReference(), "alias", a.optString("alias", name),
                    "kind", ours ? "third" : "other", "bank", bankCode, "bankName", TransfersHandlers.bankName(q.bank(), bankCode),
                    "account", iban, "beneficiary", name, "email", body.optString("email"), "phone", body.optString("phone"),
                    "currency", "Bs."));
            added++;
        }
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject k = cards.optJSONObject(i);
            String pan = Bank.digits(k.optString("pan"));
            Bank.Owned ours = q.bank().card(pan);
            c.array("payees").put(Json.obj("id", "P" + q.bank().nextReference(), "alias", k.optString("alias", name),
                    "kind", ours != null ? "thirdCard" : "otherCard", "account", pan, "beneficiary", name,
                    "email", body.optString("email"), "phone", body.optString("phone"), "currency", "Bs."));
            added++;
        }
        if (added == 0) {
            c.array("payees").put(Json.obj("id", "P" + q.bank().nextReference(), "alias", body.optString("alias", name),
                    "kind", "contact", "beneficiary", name, "email", body.optString("email"), "phone", body.optString("phone")));
        }
        return Answer.json(Json.ok());
    }

    /** A conditions document is sent to the customer's email address. */
    Answer documentSending(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        String document = q.json().optString("document");
        if (document.isEmpty()) {
            return Json.error("DOC001", "Indique el documento que desea recibir");
        }
        c.array("sentEmails").put(Json.obj("to", c.s("email"), "subject", "Documento " + document));
        JSONObject o = Json.ok();
        Json.put(o, "email", c.s("email"));
        return Answer.json(o);
    }

    // ------------------------------------------------------------------ card purchase in instalments

    /**
     * A purchase of a credit card paid in instalments: the terms offered with their fee, or (on
     * creation) the purchase is marked to be paid in the terms chosen.
     */
    Answer instalments(Request q, boolean calculate) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = c.product("creditCards", q.var("cardId"));
        JSONObject m = card != null ? AccountsHandlers.movement(card, q.var("movementId")) : null;
        if (m == null || m.optDouble("amount") >= 0) {
            return Json.error("CRD010", "La compra indicada no puede pagarse a plazos");
        }
        if (m.has("instalments")) {
            return Json.error("CRD011", "La compra ya se paga en " + m.optInt("instalments") + " cuotas");
        }
        double amount = Math.abs(m.optDouble("amount"));
        String termText = calculate ? q.param("term") : String.valueOf(q.json().opt("terms"));
        int term = termOf(termText);
        if (!calculate && !offered(term)) {
            return Json.error("CRD012", "Seleccione el número de cuotas");
        }
        if (calculate) {
            JSONObject o = Json.ok();
            JSONArray terms = new JSONArray();
            int shown = term > 0 ? term : INSTALMENT_TERMS[0];
            for (int t : INSTALMENT_TERMS) {
                terms.put(Json.obj("currency", "Bs.", "fee", fee(amount, t)));
            }
            Json.put(o, "terms", terms);
            double interest = Bank.round(fee(amount, shown) * shown - amount);
            Json.put(o, "commission", 0.0);
            Json.put(o, "interestAmount", interest);
            Json.put(o, "finalAmount", Bank.round(amount + interest));
            Json.put(o, "apr", INSTALMENT_APR);
            return Answer.json(o);
        }
        Json.put(m, "instalments", term);
        Json.put(m, "instalmentFee", fee(amount, term));
        Json.put(m, "instalmentsDate", Fmt.iso(new Date()));
        return Answer.json(Json.ok());
    }

    /**
     * The instalment fields of a credit card purchase in the JSON movements: one that may still be
     * paid in instalments (customizablePayment), or the instalments it is paid in (customizedPayment).
     */
    static void instalmentFields(JSONObject card, JSONObject m, JSONObject out) {
        if (!card.has("limit") || m.optDouble("amount") >= 0) {
            return;
        }
        double amount = Math.abs(m.optDouble("amount"));
        if (m.has("instalments")) {
            int term = m.optInt("instalments");
            double fee = m.optDouble("instalmentFee");
            String day = Fmt.date(m.optString("instalmentsDate", m.optString("date")), "yyyy-MM-dd");
            Json.put(out, "customizedPayment", Json.obj("term", term, "pendingAmount", amount, "pendingTerm", term,
                    "termFee", fee, "firstFee", fee, "totalAmount", Bank.round(fee * term), "requestDate", day, "valueDate", day));
        } else {
            Json.put(out, "customizablePayment", Json.obj("amount", amount, "minTerm", INSTALMENT_TERMS[0],
                    "maxTerm", INSTALMENT_TERMS[INSTALMENT_TERMS.length - 1]));
        }
    }

    private static int termOf(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean offered(int term) {
        for (int t : INSTALMENT_TERMS) {
            if (t == term) {
                return true;
            }
        }
        return false;
    }

    /** The monthly fee of an amount paid in this many instalments at INSTALMENT_APR. */
    static double fee(double amount, int terms) {
        double rate = INSTALMENT_APR / 100 / 12;
        return Bank.round(amount * rate / (1 - Math.pow(1 + rate, -terms)));
    }

    // ------------------------------------------------------------------ direct debit receipts

    /** A direct debit receipt still in its return period goes back: the account gets its amount. */
    Answer returnReceipt(Request q) {
        Bank.Customer c = q.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        Object[] found = AccountsHandlers.familyMovement(c, "directDebit", q.var("directDebitId"));
        if (found == null) {
            return Json.error("DDB001", "No se encontró el recibo");
        }
        JSONObject account = (JSONObject) found[0];
        JSONObject m = (JSONObject) found[1];
        if (m.optBoolean("returned", false)) {
            return Json.error("DDB002", "El recibo ya fue devuelto");
        }
        Date bill = Fmt.date(m.optString("date"));
        Date max = m.has("maxReturnDate") ? Fmt.date(m.optString("maxReturnDate"))
                : new Date(bill.getTime() + AccountsHandlers.DIRECT_DEBIT_RETURN_DAYS * 24L * 3600 * 1000);
        if (new Date().after(new Date(max.getTime() + 24L * 3600 * 1000))) {
            return Json.error("DDB003", "El plazo para devolver el recibo ha vencido");
        }
        String reason = q.param("reasonCode");
        Json.put(m, "returned", true);
        Json.put(m, "returnReason", reason);
        String ref = q.bank().nextReference();
        q.bank().book(account, "DEVOLUCION " + m.optString("description"), Math.abs(m.optDouble("amount")), ref);
        return Answer.json(Json.ok());
    }
}
