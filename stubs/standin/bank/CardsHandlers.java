/*
 * Stand-in for the bank's servers: the cards: credit card detail and movements (RetrieveCardXml
 * BM1601, RetrieveCardMovementsXml BM1623, RetrieveCardMovementsJson with its extracts), limits by
 * channel (RetrieveCardLimitsXml BM0901, UpdateCardLimitXml BM0902), cards to activate (BM1617)
 * and their activation (BM1618), blocking (BlockCardXml BM1622, UpdateCardIsBlockedJson), PIN
 * changes (BM1625, BM1616) and assignment (BM1615), CVV (RetrieveCardCvvJson), alias
 * (UpdateCardAliasJson), the sending of a movement (CreateCardMovementSendingJson), the merchants'
 * places (RetrievePOIsJson) and the card image.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

public class CardsHandlers implements BankServer.HandlerModule {

    /**
     * Limit operations of each channel: code, description, daily, monthly, per operation, maximum
     * daily, and the prefix of the daily and maximum daily that a card's own "limits" give it.
     */
    static final Object[][] DEFAULT_LIMITS = {
            {"CAJE", "CAJNAC", "Retiros en cajeros nacionales", 5000.0, 60000.0, 2000.0, 10000.0, "atm"},
            {"CAJE", "CAJINT", "Retiros en cajeros del exterior", 300.0, 1000.0, 300.0, 500.0, null},
            {"POS", "POSNAC", "Compras en comercios nacionales", 20000.0, 200000.0, 10000.0, 50000.0, "pos"},
            {"POS", "POSINT", "Compras en comercios del exterior", 500.0, 2000.0, 500.0, 1000.0, null}};

    @Override
    public void register(BankServer server) {
        server.xml("BM1601", r -> cardDetail(r, "BM1601"));
        server.xml("BM1623", r -> cardDetail(r, "BM1623"));
        server.xml("BM0901", this::limits);
        server.xml("BM0902", this::updateLimit);
        server.xml("BM1617", this::pendingActivation);
        server.xml("BM1618", this::activate);
        server.xml("BM1622", this::block);
        server.xml("BM1625", r -> changePin(r, "BM1625"));
        server.xml("BM1616", r -> changePin(r, "BM1616"));
        server.xml("BM1615", this::assignPin);
        server.route("GET", BankServer.ROOT + "/RetrieveCardCvvJson/{cardId}", this::cvv);
        server.route("PUT", BankServer.ROOT + "/UpdateCardAliasJson/{cardId}", this::alias);
        server.route("PUT", BankServer.ROOT + "/UpdateCardIsBlockedJson/{cardId}", this::isBlocked);
        server.route("GET", BankServer.ROOT + "/RetrieveDigitalImage", this::image);
        server.route("GET", BankServer.ROOT + "/RetrieveCardMovementsJson/{cardId}", this::movementsJson);
        server.route("POST", BankServer.ROOT + "/CreateCardMovementSendingJson/{cardId}/{movementId}", this::sending);
        server.route("GET", BankServer.ROOT + "/csapi/RetrievePOIsJson", this::merchants);
    }

    /** The customer's card (any kind) by number, or null. */
    static JSONObject card(Bank.Customer c, String number) {
        for (String list : new String[] {"creditCards", "debitCards", "electronicCards", "creditLines"}) {
            JSONObject card = c.product(list, number);
            if (card != null) {
                return card;
            }
        }
        // an electronic card is also named by the account it is kept on
        JSONObject electronic = AccountsHandlers.accountOf(c, number);
        return electronic != null && electronic.has("account") ? electronic : null;
    }

    /** Checks the customer's special key; null when right, else the refusal. */
    static Answer checkSpecialKey(Bank.Customer c, String code, String key) {
        return SpecialKeyHandlers.check(c, code, key);
    }

    // ------------------------------------------------------------------ detail

    Answer cardDetail(Request request, String code) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        JSONObject card = c.product("creditCards", request.xs("numTarjetaCredito"));
        if (card == null) {
            card = card(c, request.xs("numTarjeta"));
        }
        if (card == null) {
            return Xml.error(code, "BM1601", "La tarjeta indicada no pertenece al cliente");
        }
        Xml x = Xml.ok(code);
        for (JSONObject m : AccountsHandlers.movements(card, null, null)) {
            x.add(Xml.el("lisMovimientos").add("monto", Fmt.ve(-m.optDouble("amount")))
                    .add("fecOperacion", Fmt.date(m.optString("date"), "dd-MM-yyyy"))
                    .add("numTarjeta", card.optString("number"))
                    .add("descripcion", m.optString("description"))
                    .add("numAutorizacion", m.optString("reference")));
        }
        double lastBilling = 0;
        for (JSONObject m : AccountsHandlers.movements(card, null, null)) {
            if (m.optDouble("amount") < 0) {
                lastBilling -= m.optDouble("amount");
            }
        }
        x.add(Xml.el("regDetalleTarjeta").add("numTarjeta", card.optString("number"))
                .add("desTipo", card.optString("brand"))
                .add("fecVencimiento", card.optString("expiration", "12/28"))
                .add("desEstado", card.optBoolean("blocked") ? "BLOQUEADA" : (card.optBoolean("active", true) ? "ACTIVA" : "POR ACTIVAR"))
                .add("monLimite", Fmt.ve(card.optDouble("limit")))
                .add("monSaldoActual", Fmt.ve(card.optDouble("balance")))
                .add("monSaldoDisponible", Fmt.ve(card.optDouble("available")))
                .add("monUltFacturacion", Fmt.ve(lastBilling))
                .add("monPagoMinimo", Fmt.ve(card.optDouble("minimumPayment"))));
        return x.answer();
    }

    // ------------------------------------------------------------------ limits

    static JSONArray limitsOf(JSONObject card) {
        JSONArray l = card.optJSONArray("limitOperations");
        if (l == null) {
            l = new JSONArray();
            // the card's own daily limits (atmDaily, atmDailyMax, posDaily, posDailyMax) where it has them
            JSONObject own = card.optJSONObject("limits");
            for (Object[] d : DEFAULT_LIMITS) {
                double day = own != null && d[7] != null ? own.optDouble(d[7] + "Daily", (Double) d[3]) : (Double) d[3];
                double maxDay = own != null && d[7] != null ? own.optDouble(d[7] + "DailyMax", (Double) d[6]) : (Double) d[6];
                l.put(Json.obj("channel", d[0], "code", d[1], "description", d[2], "day", day, "month", d[4],
                        "operation", d[5], "maxDay", maxDay, "maxMonth", maxDay * 30, "maxOperation", maxDay,
                        "active", true));
            }
            Json.put(card, "limitOperations", l);
        }
        return l;
    }

    Answer limits(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0901");
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            return Xml.error("BM0901", "BM0901", "La tarjeta indicada no pertenece al cliente");
        }
        String channel = request.xs("codCanal");
        Xml x = Xml.ok("BM0901");
        JSONArray l = limitsOf(card);
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.optJSONObject(i);
            if (!channel.isEmpty() && !channel.equals(o.optString("channel"))) {
                continue;
            }
            String on = o.optBoolean("active", true) ? "S" : "N";
            x.add(Xml.el("lisOperacionesOP")
                    .add("codClienteDia", Fmt.ve(o.optDouble("day"))).add("codClienteMes", Fmt.ve(o.optDouble("month")))
                    .add("codClienteTra", Fmt.ve(o.optDouble("operation")))
                    .add("codIndicaDia", on).add("codIndicaMes", on)
                    .add("codMaximoDia", Fmt.ve(o.optDouble("maxDay"))).add("codMaximoMes", Fmt.ve(o.optDouble("maxMonth")))
                    .add("codMaximoTra", Fmt.ve(o.optDouble("maxOperation")))
                    .add("codMininoDia", Fmt.ve(0)).add("codMinimoMes", Fmt.ve(0))
                    .add("codOperacionCO", o.optString("code")).add("desOperacion", o.optString("description")));
        }
        return x.answer();
    }

    Answer updateLimit(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0902");
        }
        Answer refused = checkSpecialKey(c, "BM0902", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            return Xml.error("BM0902", "BM0901", "La tarjeta indicada no pertenece al cliente");
        }
        JSONArray l = limitsOf(card);
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.optJSONObject(i);
            if (o.optString("code").equals(request.xs("codOperacion"))) {
                double day = Fmt.parse(request.x("monDiario"));
                double month = Fmt.parse(request.x("monMensual"));
                double op = Fmt.parse(request.x("monTransaccion"));
                if (day > o.optDouble("maxDay") || month > o.optDouble("maxMonth") || op > o.optDouble("maxOperation")) {
                    return Xml.error("BM0902", "BM0903", "El monto indicado supera el límite máximo permitido");
                }
                Json.put(o, "day", day);
                Json.put(o, "month", month);
                Json.put(o, "operation", op);
                Json.put(o, "active", !"N".equalsIgnoreCase(request.xs("indActivacion")));
                return Xml.ok("BM0902", "Los límites de su tarjeta se modificaron con éxito").answer();
            }
        }
        return Xml.error("BM0902", "BM0904", "Operación de límite desconocida");
    }

    // ------------------------------------------------------------------ activation, blocking, PIN

    Answer pendingActivation(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1617");
        }
        Xml x = Xml.ok("BM1617");
        for (String list : new String[] {"creditCards", "debitCards"}) {
            for (JSONObject card : c.list(list)) {
                if (!card.optBoolean("active", true)) {
                    x.add(Xml.el("lisTarjetasPorActivar").add("numTarjeta", card.optString("number")));
                }
            }
        }
        return x.add("numCedula", c.s("documentNumber")).add("desRespuesta1", "").add("desRespuesta2", "")
                .add("desOcurrencia", "").answer();
    }

    Answer activate(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1618");
        }
        Answer refused = checkSpecialKey(c, "BM1618", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            card = card(c, request.xs("numTarjeta"));
        }
        if (card == null) {
            return Xml.error("BM1618", "BM1618", "La tarjeta indicada no pertenece al cliente");
        }
        String cvv = request.xs("codCvv");
        if (card.has("cvv") && !cvv.isEmpty() && !cvv.equals(card.optString("cvv"))) {
            return Xml.error("BM1618", "BM1619", "El código de seguridad no es correcto");
        }
        Json.put(card, "active", true);
        return Xml.ok("BM1618", "Su tarjeta ha sido activada").answer();
    }

    Answer block(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1622");
        }
        Answer refused = checkSpecialKey(c, "BM1622", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            card = card(c, request.xs("numTarjeta"));
        }
        if (card == null) {
            return Xml.error("BM1622", "BM1622", "La tarjeta indicada no pertenece al cliente");
        }
        Json.put(card, "blocked", true);
        return Xml.ok("BM1622", "Su tarjeta ha sido bloqueada. Referencia " + request.bank().nextReference()).answer();
    }

    Answer changePin(Request request, String code) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        Answer refused = checkSpecialKey(c, code, request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            card = card(c, request.xs("numTarjeta"));
        }
        if (card == null) {
            return Xml.error(code, "BM1625", "La tarjeta indicada no pertenece al cliente");
        }
        String cvv = request.xs("codCvv");
        if (card.has("cvv") && !cvv.isEmpty() && !cvv.equals(card.optString("cvv"))) {
            return Xml.error(code, "BM1619", "El código de seguridad no es correcto");
        }
        String current = request.x("codClaveActual");
        if (current != null && card.has("pin") && !current.equals(card.optString("pin"))) {
            return Xml.error(code, "BM1626", "La clave actual de la tarjeta no es correcta");
        }
        // a debit card's PIN has six digits (BM1625), a credit card's four (BM1616)
        int digits = "BM1625".equals(code) ? 6 : 4;
        String pin = request.xs("codClaveNueva");
        if (!pin.matches("[0-9]{" + digits + "}")) {
            return Xml.error(code, "BM1627", "La nueva clave debe tener " + digits + " dígitos");
        }
        Json.put(card, "pin", pin);
        return Xml.ok(code, "La clave de su tarjeta se cambió con éxito").answer();
    }

    Answer assignPin(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1615");
        }
        Answer refused = checkSpecialKey(c, "BM1615", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject card = card(c, request.xs("codTarjeta"));
        if (card == null) {
            card = card(c, request.xs("numTarjeta"));
        }
        if (card == null) {
            return Xml.error("BM1615", "BM1615", "La tarjeta indicada no pertenece al cliente");
        }
        String cvv = request.xs("codCvv");
        if (card.has("cvv") && !cvv.isEmpty() && !cvv.equals(card.optString("cvv"))) {
            return Xml.error("BM1615", "BM1619", "El código de seguridad no es correcto");
        }
        String pin = request.x("codClaveNueva") != null ? request.x("codClaveNueva") : request.xs("codClave");
        if (!pin.matches("[0-9]{4}")) {
            return Xml.error("BM1615", "BM1627", "La clave debe tener 4 dígitos");
        }
        Json.put(card, "pin", pin);
        return Xml.ok("BM1615", "La clave de su tarjeta fue asignada con éxito").answer();
    }

    // ------------------------------------------------------------------ JSON

    Answer cvv(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = card(c, request.var("cardId"));
        if (card == null || !card.has("cvv")) {
            return Json.error("CRD001", "La tarjeta indicada no pertenece al cliente");
        }
        JSONObject o = Json.ok();
        Json.put(o, "cvv", card.optString("cvv"));
        return Answer.json(o);
    }

    Answer alias(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = card(c, request.var("cardId"));
        if (card == null) {
            return Json.error("CRD001", "La tarjeta indicada no pertenece al cliente");
        }
        String alias = request.json().optString("alias", "").trim();
        Json.put(card, "alias", alias);
        JSONObject o = Json.ok();
        Json.put(o, "name", alias.isEmpty() ? card.optString("brand") : alias);
        return Answer.json(o);
    }

    Answer isBlocked(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = card(c, request.var("cardId"));
        if (card == null) {
            return Json.error("CRD001", "La tarjeta indicada no pertenece al cliente");
        }
        Json.put(card, "blocked", request.json().optBoolean("isBlocked", true));
        Json.put(card, "blockReason", request.json().optString("reasonCode", ""));
        return Answer.json(Json.ok());
    }

    /**
     * The card's movements, newest first, a page at a time: all of them, those of one extract
     * month (extractDate yyyy-MM) or those a search picks (text, dates, amounts, expenses and
     * earnings). Purchases go as positive amounts, as in the card's XML detail.
     */
    Answer movementsJson(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = card(c, request.var("cardId"));
        if (card == null) {
            return Json.error("CRD001", "La tarjeta indicada no pertenece al cliente");
        }
        Date from = AccountsHandlers.parseIsoDay(request.param("fromDate"));
        Date to = AccountsHandlers.parseIsoDay(request.param("toDate"));
        String extract = request.param("extractDate");
        if (extract != null && extract.matches("[0-9]{4}-[0-9]{2}")) {
            from = AccountsHandlers.parseIsoDay(extract + "-01");
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.setTime(from);
            end.add(java.util.Calendar.MONTH, 1);
            end.add(java.util.Calendar.DAY_OF_MONTH, -1);
            to = end.getTime();
        }
        String text = request.param("text");
        double fromAmount = request.param("fromAmount") != null ? Fmt.parse(request.param("fromAmount")) : -Double.MAX_VALUE;
        double toAmount = request.param("toAmount") != null ? Fmt.parse(request.param("toAmount")) : Double.MAX_VALUE;
        boolean expenses = !"false".equals(request.param("includeExpenses"));
        boolean earnings = !"false".equals(request.param("includeEarnings"));
        int offset = AccountsHandlers.parseInt(request.param("offset"), 0);
        int limit = 30;
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        double liquidation = 0;
        for (JSONObject m : AccountsHandlers.movements(card, from, to)) {
            double amount = m.optDouble("amount");
            if (text != null && !text.isEmpty() && !m.optString("description").toLowerCase(java.util.Locale.ROOT)
                    .contains(text.toLowerCase(java.util.Locale.ROOT))) {
                continue;
            }
            if (Math.abs(amount) < fromAmount || Math.abs(amount) > toAmount
                    || (amount < 0 && !expenses) || (amount >= 0 && !earnings)) {
                continue;
            }
            found.add(m);
            // the extract's amount: its purchases
            liquidation += amount < 0 ? -amount : 0;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JSONObject m = found.get(i);
            double amount = -m.optDouble("amount");
            JSONObject o = Json.obj("id", m.optString("id"),
                    "concept", m.optString("description"),
                    "operationDate", Fmt.date(m.optString("date"), "yyyy-MM-dd"),
                    "valueDate", Fmt.date(m.optString("valueDate", m.optString("date")), "yyyy-MM-dd"),
                    "currency", "Bs.", "originalCurrency", "Bs.",
                    "amount", amount, "originalAmount", amount,
                    "isPurchase", amount > 0, "isAuthorized", true, "isDebit", false, "isVirtualTPV", false,
                    // every movement belongs to the extract (statement) of its month
                    "hasExtract", true,
                    "extractDate", Fmt.date(m.optString("date"), "yyyy-MM"),
                    "extractCardDate", Fmt.date(m.optString("date"), "yyyy-MM"));
            if (m.has("fuc")) {
                Json.put(o, "fuc", m.optString("fuc"));
            }
            TransfersJsonHandlers.instalmentFields(card, m, o);
            list.put(o);
        }
        JSONObject o = Json.ok();
        boolean more = offset + limit < found.size();
        Json.put(o, "thereAreMoreMovements", more);
        if (more) {
            Json.put(o, "offset", Integer.toString(offset + limit));
        }
        if (extract != null) {
            Json.put(o, "extractLiquidationAmount", Bank.round(liquidation));
        }
        Json.put(o, "movements", list);
        return Answer.json(o);
    }

    /** Sends a card movement to the customer's email: known movement, known email. */
    Answer sending(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject card = card(c, request.var("cardId"));
        if (card == null || AccountsHandlers.movement(card, request.var("movementId")) == null) {
            return Json.error("CRD002", "No se encontró el movimiento de la tarjeta");
        }
        return AccountsHandlers.send(request, c);
    }

    /**
     * The places of the merchants a filter names: "merchant.*.*.fuc.=.&lt;code&gt;" picks the
     * merchant with that trade code (the fuc of a card movement).
     */
    Answer merchants(Request request) {
        if (request.customer() == null) {
            return Json.sessionGone();
        }
        String filter = request.param("filter") != null ? request.param("filter") : "";
        String prefix = "merchant.*.*.fuc.=.";
        String fuc = filter.startsWith(prefix) ? filter.substring(prefix.length()) : null;
        JSONArray pois = new JSONArray();
        JSONObject m = fuc != null ? AccountsHandlers.merchant(request.bank(), fuc) : null;
        if (m != null) {
            pois.put(Json.obj("id", m.optString("fuc"), "category", "merchant", "country", "VE",
                    "coordinates", Json.obj("lat", m.optString("lat"), "lng", m.optString("lng"), "accuracy", "5"),
                    "attributes", Json.obj("name", m.optString("name"), "address1", m.optString("address"),
                            "locality", m.optString("city"), "telephone", m.optString("phone"))));
        }
        JSONObject o = new JSONObject();
        Json.put(o, "result", Json.obj("code", "ok"));
        Json.put(o, "pois", pois);
        return Answer.json(o);
    }

    /** The card picture: a card-sized PNG in the requested size (width, height parameters). */
    Answer image(Request request) throws Exception {
        int w = Math.max(60, Math.min(1000, AccountsHandlers.parseInt(request.param("width"), 300)));
        int h = Math.max(40, Math.min(1000, AccountsHandlers.parseInt(request.param("height"), 190)));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x072146));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xD4AF37));
        g.fillRoundRect(w / 10, h * 2 / 5, w / 7, h / 5, 6, 6);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 10)));
        g.drawString("Centro", w / 10, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    static String today() {
        return Fmt.format(new Date(), "dd-MM-yyyy");
    }
}
