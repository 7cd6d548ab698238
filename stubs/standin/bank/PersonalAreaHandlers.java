/*
 * Stand-in for the bank's servers: the personal area: the SMS alerts service (RetrieveProvitextoXml
 * BM1301, CreateProvitextoXml BM1302), the VIP service (contact the executive: BM1501, BM1502;
 * meeting rooms: BM1503 rooms, BM1504 hours of a day, BM1505 booking), the internet banking
 * limits (the Provinet channel of the card limits operations BM0901, BM0902), the customer's data
 * (RetrieveClientJson) and the contact book (RetrieveContactsJson, built from the payees).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PersonalAreaHandlers implements BankServer.HandlerModule {

    /** Subjects of a request to the executive: code, description. */
    static final String[][] SUBJECTS = {
            {"01", "Productos de inversión"},
            {"02", "Financiamiento"},
            {"03", "Tarjetas de crédito"}};
    /** Sub-subjects: code, description, subject code. */
    static final String[][] SUB_SUBJECTS = {
            {"0101", "Depósitos a plazo", "01"},
            {"0102", "Fondos mutuales", "01"},
            {"0201", "Préstamo de vehículo", "02"},
            {"0202", "Crédito hipotecario", "02"},
            {"0301", "Aumento de límite", "03"},
            {"0302", "Tarjeta adicional", "03"}};
    /** VIP meeting rooms: code, name, address, phone. */
    static final String[][] ROOMS = {
            {"S01", "Sala Ávila", "Av. Francisco de Miranda, Torre Centro, piso 10, Chacao", "0212-5032001"},
            {"S02", "Sala Los Roques", "Av. Principal de Las Mercedes, Centro Empresarial, piso 3", "0212-5032002"}};
    /**
     * Internet banking (Provinet) limits of each customer, by operation: code, description, daily
     * limit, maximum daily limit.
     */
    static final Object[][] PROVINET_LIMITS = {
            {"BN31", "Transferencias a terceros en el Centro", 20000.0, 50000.0},
            {"BN32", "Transferencias a otros bancos", 15000.0, 40000.0},
            {"BN35", "Pagos de tarjetas de crédito de terceros", 10000.0, 30000.0},
            {"BNR1", "Recargas de telefonía móvil", 500.0, 2000.0}};
    /** Time slots of a room: code, description (the description starts with the HH:mm start). */
    static final String[][] SLOTS = {
            {"1", "08:00 - 09:00"}, {"2", "09:00 - 10:00"}, {"3", "10:00 - 11:00"}, {"4", "11:00 - 12:00"},
            {"5", "14:00 - 15:00"}, {"6", "15:00 - 16:00"}, {"7", "16:00 - 17:00"}};

    static final String PROVINET_CHANNEL = "BNET";

    @Override
    public void register(BankServer server) {
        server.xml("BM1301", this::retrieveAlerts);
        server.xml("BM1302", this::updateAlerts);
        server.xml("BM1501", this::executiveContact);
        server.xml("BM1502", this::executiveRequest);
        // The Provinet limits travel in the card limits operations (channel BNET, the login card).
        // Modules register in name order, so these answers replace the ones CardsHandlers gave and
        // hand every other channel back to them.
        CardsHandlers cards = new CardsHandlers();
        server.xml("BM0901", r -> PROVINET_CHANNEL.equals(r.xs("codCanal")) ? provinetLimits(r) : cards.limits(r));
        server.xml("BM0902", r -> PROVINET_CHANNEL.equals(r.xs("codCanal")) ? updateProvinetLimit(r) : cards.updateLimit(r));
        server.xml("BM1503", this::rooms);
        server.xml("BM1504", this::roomHours);
        server.xml("BM1505", this::bookRoom);
        // op 115, GET
        server.route("GET", BankServer.ROOT + "/RetrieveClientJson", this::client);
        // op 9, GET
        server.route("GET", BankServer.ROOT + "/RetrieveContactsJson", this::contacts);
    }

    // ------------------------------------------------------------------ SMS alerts

    /** Affiliation code of a product: the phone the alerts go to, or "" when not enrolled. */
    private static String affiliation(Bank.Customer c, JSONObject product) {
        return product.optBoolean("smsAlerts", false) ? Bank.digits(c.s("phone")) : "";
    }

    private static Xml alerts(Bank.Customer c, Xml x) {
        for (JSONObject a : c.list("accounts")) {
            x.add(Xml.el("lisCuentas").add("codAfiliacion", affiliation(c, a))
                    .add("codProducto", a.optString("formatted")).add("codSelCta", a.optString("type"))
                    .add("codTipo", "CTA").add("desProducto", a.optString("typeDescription")));
        }
        for (JSONObject card : c.list("creditCards")) {
            x.add(Xml.el("lisTarjetasCredito").add("codAfiliacion", affiliation(c, card))
                    .add("codProducto", card.optString("formatted")).add("codSelCta", card.optString("brandCode"))
                    .add("codTipo", "TDC").add("desProducto", card.optString("brand")));
        }
        for (JSONObject e : c.list("electronicCards")) {
            x.add(Xml.el("lisTarjetasX").add("codAfiliacion", affiliation(c, e))
                    .add("codProducto", e.optString("formatted", e.optString("number"))).add("codSelCta", "X")
                    .add("codTipo", "TDX").add("desProducto", "Tarjeta electrónica"));
        }
        return x;
    }

    Answer retrieveAlerts(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1301");
        }
        return alerts(c, Xml.ok("BM1301")).answer();
    }

    /**
     * Enrols or removes each product: indCuentas, indTarjetas and indTarjetasX hold one S or N per
     * product, in the order of the lists BM1301 sends.
     */
    Answer updateAlerts(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1302");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM1302", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        String[][] lists = {{"accounts", request.xs("indCuentas")}, {"creditCards", request.xs("indTarjetas")},
                {"electronicCards", request.xs("indTarjetasX")}};
        for (String[] l : lists) {
            java.util.List<JSONObject> products = c.list(l[0]);
            for (int i = 0; i < products.size() && i < l[1].length(); i++) {
                Json.put(products.get(i), "smsAlerts", l[1].charAt(i) == 'S');
            }
        }
        return alerts(c, Xml.ok("BM1302", "Su afiliación al servicio de alertas se actualizó con éxito")).answer();
    }

    // ------------------------------------------------------------------ Provinet limits

    private static JSONArray provinetLimitsOf(Bank.Customer c) {
        JSONArray l = c.data().optJSONArray("provinetLimits");
        if (l == null) {
            l = new JSONArray();
            for (Object[] d : PROVINET_LIMITS) {
                l.put(Json.obj("code", d[0], "description", d[1], "day", d[2], "maxDay", d[3], "active", true));
            }
            Json.put(c.data(), "provinetLimits", l);
        }
        return l;
    }

    /** Refusal when the card asked for is not the customer's login card, else null. */
    private static Answer notLoginCard(Bank.Customer c, String code, Request request) {
        if (!Bank.digits(request.xs("codTarjeta")).equals(Bank.digits(c.s("cardNumber")))) {
            return Xml.error(code, "BM0901", "La tarjeta indicada no es la tarjeta de acceso del cliente");
        }
        return null;
    }

    Answer provinetLimits(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0901");
        }
        Answer refused = notLoginCard(c, "BM0901", request);
        if (refused != null) {
            return refused;
        }
        Xml x = Xml.ok("BM0901");
        JSONArray l = provinetLimitsOf(c);
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.optJSONObject(i);
            String on = o.optBoolean("active", true) ? "S" : "N";
            x.add(Xml.el("lisOperacionesOP")
                    .add("codClienteDia", Fmt.ve(o.optDouble("day"))).add("codClienteMes", Fmt.ve(o.optDouble("day") * 30))
                    .add("codClienteTra", Fmt.ve(o.optDouble("day")))
                    .add("codIndicaDia", on).add("codIndicaMes", on)
                    .add("codMaximoDia", Fmt.ve(o.optDouble("maxDay"))).add("codMaximoMes", Fmt.ve(o.optDouble("maxDay") * 30))
                    .add("codMaximoTra", Fmt.ve(o.optDouble("maxDay")))
                    .add("codMininoDia", Fmt.ve(10)).add("codMinimoMes", Fmt.ve(10))
                    .add("codOperacionCO", o.optString("code")).add("desOperacion", o.optString("description")));
        }
        return x.answer();
    }

    /** Switches one Provinet limit on or off and sets its daily amount (monDiario). */
    Answer updateProvinetLimit(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0902");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0902", request.x("claveEspecial"));
        if (refused == null) {
            refused = notLoginCard(c, "BM0902", request);
        }
        if (refused != null) {
            return refused;
        }
        JSONArray l = provinetLimitsOf(c);
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.optJSONObject(i);
            if (o.optString("code").equals(request.xs("codOperacion"))) {
                boolean active = !"N".equalsIgnoreCase(request.xs("indActivacion"));
                double day = Fmt.parse(request.x("monDiario"));
                if (active && day > o.optDouble("maxDay")) {
                    return Xml.error("BM0902", "BM0903", "El monto indicado supera el límite máximo permitido");
                }
                if (active) {
                    Json.put(o, "day", day);
                }
                Json.put(o, "active", active);
                return Xml.ok("BM0902", "El límite de " + o.optString("description").toLowerCase(Locale.ROOT)
                        + (active ? " quedó en Bs. " + Fmt.ve(day) : " quedó desactivado")).answer();
            }
        }
        return Xml.error("BM0902", "BM0904", "Operación de límite desconocida");
    }

    // ------------------------------------------------------------------ VIP: executive

    Answer executiveContact(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1501");
        }
        JSONObject m = c.data().optJSONObject("manager");
        if (m == null) {
            return Xml.error("BM1501", "BM1501", "No tiene un ejecutivo asignado");
        }
        Xml x = Xml.ok("BM1501");
        for (String[] s : SUBJECTS) {
            x.add(Xml.el("lisRubros").add("codRubro", s[0]).add("desRubro", s[1]));
        }
        for (String[] s : SUB_SUBJECTS) {
            x.add(Xml.el("lisSubRubros").add("codSubRubro", s[0]).add("desSubRubro", s[1]).add("codRubro", s[2]));
        }
        x.add("numTelefono", c.s("phone"));
        x.add("desCiudad", c.data().optString("city", "Caracas"));
        x.add("desEmail", c.s("email"));
        x.add(Xml.el("regGestor").add("codOficinaPrincipal", m.optString("officeCode", "0234"))
                .add("codVpEjecutivo", m.optString("code", "VP" + c.s("clientNumber")))
                .add("desNombreEjecutivo", (m.optString("name") + " " + m.optString("surname")).trim())
                .add("desEmailEjecutivo", m.optString("email")));
        return x.answer();
    }

    Answer executiveRequest(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1502");
        }
        String message = request.xs("desMensaje");
        String subject = request.xs("codRubro");
        if (message.isEmpty() || subject.isEmpty()) {
            return Xml.error("BM1502", "BM1502", "Debe indicar el asunto y el mensaje de su solicitud");
        }
        String reference = request.bank().nextReference();
        c.array("executiveRequests").put(Json.obj("reference", reference, "date", Fmt.iso(new Date()),
                "subject", subject, "subSubject", request.xs("codSubrubro"), "message", message,
                "phone", request.xs("numTelefono"), "city", request.xs("desCiudad"),
                "email", request.xs("desEmailCliente"), "executive", request.xs("codVpEjecutivo")));
        return Xml.ok("BM1502", "Su solicitud fue enviada a su ejecutivo. Número de referencia " + reference).answer();
    }

    // ------------------------------------------------------------------ VIP: rooms

    Answer rooms(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1503");
        }
        Xml x = Xml.ok("BM1503");
        for (String[] r : ROOMS) {
            x.add(Xml.el("lisSalas").add("codSala", r[0]).add("desSala", r[1]).add("desDireccion", r[2])
                    .add("numTelefono", r[3]));
        }
        return x.answer();
    }

    /** The bank-wide list of bookings. */
    private static JSONArray bookings(Bank bank) {
        JSONArray a = bank.root().optJSONArray("roomBookings");
        if (a == null) {
            a = new JSONArray();
            Json.put(bank.root(), "roomBookings", a);
        }
        return a;
    }

    private static boolean booked(Bank bank, String room, String date, String slot) {
        JSONArray a = bookings(bank);
        for (int i = 0; i < a.length(); i++) {
            JSONObject b = a.optJSONObject(i);
            if (b.optString("room").equals(room) && b.optString("date").equals(date) && b.optString("slot").equals(slot)) {
                return true;
            }
        }
        return false;
    }

    private static boolean knownRoom(String code) {
        for (String[] r : ROOMS) {
            if (r[0].equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String slotDescription(String code) {
        for (String[] s : SLOTS) {
            if (s[0].equals(code)) {
                return s[1];
            }
        }
        return null;
    }

    /** Today at midnight. */
    private static Date today() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    Answer roomHours(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1504");
        }
        String room = request.xs("codSala");
        Date day = AccountsHandlers.parseVE(request.x("fecha"));
        if (!knownRoom(room) || day == null) {
            return Xml.error("BM1504", "BM1504", "Indique una sala y una fecha válidas");
        }
        if (day.before(today())) {
            return Xml.error("BM1504", "BM1506", "No puede reservar en una fecha pasada");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
            return Xml.error("BM1504", "BM1507", "Las salas sólo pueden reservarse de lunes a viernes");
        }
        String date = Fmt.format(day, "dd-MM-yyyy");
        Xml x = Xml.ok("BM1504");
        for (String[] s : SLOTS) {
            x.add(Xml.el("lisHorarios").add("codHorario", s[0]).add("desHorario", s[1])
                    .add("indDisponible", booked(request.bank(), room, date, s[0]) ? "0" : "1"));
        }
        return x.answer();
    }

    Answer bookRoom(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1505");
        }
        String room = request.xs("codSala");
        String slot = request.xs("codHorario");
        Date day = AccountsHandlers.parseVE(request.x("fecha"));
        if (!knownRoom(room) || day == null || slotDescription(slot) == null) {
            return Xml.error("BM1505", "BM1505", "Indique una sala, una fecha y un horario válidos");
        }
        if (day.before(today())) {
            return Xml.error("BM1505", "BM1506", "No puede reservar en una fecha pasada");
        }
        String date = Fmt.format(day, "dd-MM-yyyy");
        if (booked(request.bank(), room, date, slot)) {
            return Xml.error("BM1505", "BM1508", "El horario seleccionado ya no está disponible");
        }
        String reference = request.bank().nextReference();
        bookings(request.bank()).put(Json.obj("reference", reference, "room", room, "date", date, "slot", slot,
                "customer", c.id(), "account", request.xs("numCuenta")));
        return Xml.ok("BM1505", "Su reserva quedó registrada para el " + date.replace('-', '/') + ", "
                + slotDescription(slot) + ". Número de referencia " + reference).answer();
    }

    // ------------------------------------------------------------------ JSON

    Answer client(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject methods = c.data().optJSONObject("contactMethods");
        JSONObject o = Json.ok();
        Json.put(o, "name", c.s("name"));
        Json.put(o, "surname", c.s("surname"));
        Json.put(o, "surname2", c.s("surname2"));
        Json.put(o, "operationphone", c.s("phone"));
        JSONArray phones = new JSONArray();
        String contactPhone = methods != null ? methods.optString("phone", "") : "";
        if (!contactPhone.isEmpty()) {
            phones.put(Json.obj("contactPhoneNumber", contactPhone));
        }
        Json.put(o, "contactsphones", phones);
        Json.put(o, "email", methods != null ? methods.optString("email", c.s("email")) : c.s("email"));
        boolean vip = "IF02".equals(c.s("profile"));
        Json.put(o, "standardClasificationID", c.s("profile"));
        Json.put(o, "standardClasificationDescription", vip ? "Cliente VIP" : "Cliente personal");
        Json.put(o, "preferredContactMethods", Json.obj("email", !c.s("email").isEmpty(),
                "transactionPhone", !c.s("phone").isEmpty()));
        return Answer.json(o);
    }

    /** The contact book: one contact per payee, with its account or card. */
    Answer contacts(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        boolean onlyAccounts = "true".equals(request.param("onlyAccounts"));
        boolean onlyCards = "true".equals(request.param("onlyCards"));
        JSONArray list = new JSONArray();
        for (JSONObject p : c.list("payees")) {
            boolean card = p.optString("kind").toLowerCase(Locale.ROOT).contains("card");
            if ((onlyAccounts && card) || (onlyCards && !card)) {
                continue;
            }
            JSONObject contact = Json.obj("id", p.optString("id"), "alias", p.optString("alias"),
                    "name", p.optString("beneficiary"));
            String number = Bank.digits(p.optString("account"));
            if (card) {
                String pan = number.length() == 16
                        ? number.substring(0, 4) + " **** **** " + number.substring(12) : number;
                Json.put(contact, "cards", new JSONArray().put(Json.obj("alias", p.optString("bankName"), "pan", pan)));
            } else {
                String ccc = number.length() == 20 ? number.substring(0, 4) + "-" + number.substring(4, 8) + "-"
                        + number.substring(8, 10) + "-" + number.substring(10) : number;
                Json.put(contact, "accounts", new JSONArray().put(Json.obj("alias", p.optString("bankName"),
                        "ccc", ccc, "iban", ccc)));
            }
            list.put(contact);
        }
        JSONObject o = Json.ok();
        Json.put(o, "contacts", list);
        return Answer.json(o);
    }
}
