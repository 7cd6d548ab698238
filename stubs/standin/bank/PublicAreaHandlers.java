/*
 * Stand-in for the bank's servers: what a customer does before logging in: enrolling in online
 * banking for the first time (identification BM2105, one-time key BM2101, enrollment BM2103,
 * which sets the access password) and resetting a forgotten password (identification BM2100,
 * one-time key BM2101, new password BM2102); and the JSON enrollment with a card (card check,
 * enrollment with access and operations passwords, then the contact email and phone).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

public class PublicAreaHandlers implements BankServer.HandlerModule {

    static final String TOKEN = "enrollmentToken";
    static final String PURPOSE = "purpose";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(BankServer server) {
        server.xml("BM2105", r -> identify(r, "BM2105", false));
        server.xml("BM2100", r -> identify(r, "BM2100", true));
        server.xml("BM2101", this::token);
        server.xml("BM2103", this::enroll);
        server.xml("BM2102", this::resetPassword);
        server.route("POST", BankServer.ROOT + "/RetrieveCardIsValidJson", this::cardIsValid);
        server.route("POST", BankServer.ROOT + "/CreateEnrollmentJson", this::enrollJson);
        server.route("GET", BankServer.ROOT + "/RetrieveEmailPhoneClientJson/{clientId}", this::emailPhone);
        server.route("PUT", BankServer.ROOT + "/UpdateClientEmailJson", r -> updateContact(r, "email"));
        server.route("PUT", BankServer.ROOT + "/UpdateClientContactPhoneJson", r -> updateContact(r, "phone"));
        server.route("POST", BankServer.ROOT + "/CreateClientContactMethodsJson/{clientId}", this::contactMethods);
    }

    /** The pre-login session named by the request's idSesion, or null. */
    static Sessions.Session preSession(Request r) {
        for (String n : new String[] {"idSesion", "idsesion"}) {
            Sessions.Session s = r.server.getSessions().get(r.x(n));
            if (s != null) {
                return s;
            }
        }
        return r.session();
    }

    /**
     * Finds the customer by document: for enrollment one who has not enrolled yet, for a
     * forgotten password one who has; answers the contact data and a session id for the steps
     * that follow.
     */
    Answer identify(Request r, String code, boolean mustBeEnrolled) {
        Bank.Customer c = r.bank().customerByLogin(r.xs("cedula"));
        if (c == null) {
            return Xml.error(code, "BM2106", "No encontramos un cliente con ese documento de identidad");
        }
        boolean enrolled = c.data().optBoolean("enrolled", true);
        if (enrolled && !mustBeEnrolled) {
            return Xml.error(code, "BM2107", "Usted ya está afiliado a la banca en línea. Ingrese con su usuario y clave");
        }
        if (!enrolled && mustBeEnrolled) {
            return Xml.error(code, "BM2108", "Usted aún no está afiliado a la banca en línea. Afíliese primero");
        }
        Sessions.Session s = r.server.getSessions().open(c.id());
        s.data.put(PURPOSE, mustBeEnrolled ? "reset" : "enroll");
        String phone = c.s("phone");
        return Xml.ok(code)
                .add("numerotelefono", phone.length() > 4 ? "***" + phone.substring(phone.length() - 4) : phone)
                .add("numCliente", c.s("clientNumber"))
                .add("email", c.s("email"))
                .add("nombreCliente", c.fullName())
                .add("idSesion", s.id)
                .answer();
    }

    /**
     * Sends the one-time key of the enrollment or password reset (here, in the answer's message,
     * since there is no SMS).
     */
    Answer token(Request r) {
        Sessions.Session s = preSession(r);
        Bank.Customer c = s != null ? r.bank().customer(s.customerId) : r.bank().customerByClientNumber(r.xs("numCliente"));
        if (c == null) {
            return Xml.sessionGone("BM2101");
        }
        if (s == null) {
            s = r.server.getSessions().open(c.id());
        }
        String token = String.format("%06d", random.nextInt(1000000));
        s.data.put(TOKEN, token);
        System.out.println("[banco] clave de un solo uso para " + c.s("documentType") + c.s("documentNumber") + ": " + token);
        sms(r, c, "Su clave de un solo uso es " + token + ". No la comparta con nadie.");
        String phone = c.s("phone");
        return Xml.ok("BM2101", "Le enviamos la clave " + token + " por SMS al ***"
                + phone.substring(Math.max(0, phone.length() - 4))).answer();
    }

    /** The bank's SMS service number. */
    static final String SMS_NUMBER = "2200";

    /**
     * Sends an SMS to the customer's phone: kept, newest last, in the bank's outbox
     * ("smsOutbox": to, from, text), where the start command and the tests pick it up.
     */
    static void sms(Request r, Bank.Customer c, String text) {
        JSONArray outbox = r.bank().root().optJSONArray("smsOutbox");
        if (outbox == null) {
            outbox = new JSONArray();
            Json.put(r.bank().root(), "smsOutbox", outbox);
        }
        outbox.put(Json.obj("to", c.s("phone"), "from", SMS_NUMBER, "text", text));
    }

    private static Answer checkToken(Sessions.Session s, String code, String token) {
        if (s == null || s.data.get(TOKEN) == null) {
            return Xml.sessionGone(code);
        }
        if (!s.data.get(TOKEN).equals(token)) {
            return Xml.error(code, "BM2109", "La clave recibida por SMS no es correcta");
        }
        return null;
    }

    private static Answer checkPassword(String code, String password) {
        if (password == null || !password.matches("[A-Za-z0-9]{6,8}")) {
            return Xml.error(code, "BM2110", "La clave debe tener entre 6 y 8 letras o números");
        }
        return null;
    }

    Answer enroll(Request r) {
        Sessions.Session s = preSession(r);
        Answer refused = checkToken(s, "BM2103", r.xs("token"));
        if (refused != null) {
            return refused;
        }
        Bank.Customer c = r.bank().customer(s.customerId);
        String password = r.x("claveNueva");
        refused = checkPassword("BM2103", password);
        if (refused != null) {
            return refused;
        }
        Json.put(c.data(), "password", password.toUpperCase());
        Json.put(c.data(), "enrolled", true);
        String email = r.x("nuevoEmail");
        if (email != null && email.contains("@")) {
            Json.put(c.data(), "email", email);
        }
        r.server.getSessions().close(s.id);
        return Xml.ok("BM2103", "Su afiliación se realizó con éxito. Ya puede ingresar con su documento y su clave").answer();
    }

    Answer resetPassword(Request r) {
        Sessions.Session s = preSession(r);
        Answer refused = checkToken(s, "BM2102", r.xs("token"));
        if (refused != null) {
            return refused;
        }
        Bank.Customer c = r.bank().customer(s.customerId);
        String password = r.x("claveNueva");
        refused = checkPassword("BM2102", password);
        if (refused != null) {
            return refused;
        }
        Json.put(c.data(), "password", password.toUpperCase());
        r.server.getSessions().close(s.id);
        return Xml.ok("BM2102", "Su clave de acceso se cambió con éxito").answer();
    }

    // ---------------------------------------------------------------- JSON enrollment with a card

    /** The request object, inside its wrapper when the app sends one. */
    static JSONObject body(Request r, String wrapper) {
        JSONObject o = r.json();
        JSONObject inner = o.optJSONObject(wrapper);
        return inner != null ? inner : o;
    }

    /** The customer's card of this number, debit or credit, or null. */
    static JSONObject card(Bank.Customer c, String pan) {
        for (String list : new String[] {"debitCards", "creditCards", "electronicCards"}) {
            JSONObject card = c.product(list, Bank.digits(pan));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /**
     * Checks the document and the card's PIN and CVV (the CVV when the card has one); answers
     * null when they hold, else the refusal.
     */
    static Answer checkCard(Bank.Customer c, JSONObject b) {
        if (c == null) {
            return Json.error("ENR01", "No encontramos un cliente con ese documento de identidad");
        }
        JSONObject card = card(c, b.optString("pan"));
        if (card == null) {
            return Json.error("ENR02", "La tarjeta no pertenece al cliente indicado");
        }
        if (!card.optString("pin").equals(b.optString("pin"))
                || (card.has("cvv") && !card.optString("cvv").equals(b.optString("cvv")))) {
            return Json.error("ENR03", "Los datos de la tarjeta no son correctos");
        }
        return null;
    }

    Answer cardIsValid(Request r) {
        JSONObject b = body(r, "retrieveCardIsValidRequest");
        Bank.Customer c = r.bank().customerByLogin(b.optString("accessType") + b.optString("fiscalId"));
        Answer refused = checkCard(c, b);
        if (refused != null) {
            return refused;
        }
        JSONObject o = Json.ok();
        Json.put(o, "clientId", c.s("clientNumber"));
        Json.put(o, "fiscalId", c.s("documentType") + c.s("documentNumber"));
        Json.put(o, "cardId", card(c, b.optString("pan")).optString("number"));
        Json.put(o, "name", c.s("name"));
        Json.put(o, "surname", c.s("surname"));
        Json.put(o, "surname2", c.s("surname2"));
        return Answer.json(o);
    }

    /**
     * Enrolls the card's owner: sets the access and operations passwords and opens a session
     * (its cookie) for the contact data steps that follow.
     */
    Answer enrollJson(Request r) {
        JSONObject b = body(r, "createEnrollmentRequest");
        Bank.Customer c = r.bank().customerByClientNumber(b.optString("clientId"));
        Answer refused = checkCard(c, b);
        if (refused != null) {
            return refused;
        }
        if (c.data().optBoolean("enrolled", true)) {
            return Json.error("ENR04", "Usted ya está afiliado a la banca en línea. Ingrese con su usuario y clave");
        }
        String password = b.optString("password");
        if (!password.matches("[A-Za-z0-9]{6,8}")) {
            return Json.error("ENR05", "La clave debe tener entre 6 y 8 letras o números");
        }
        String operationPassword = b.optString("operationPassword");
        if (!operationPassword.matches("[0-9]{4,6}")) {
            return Json.error("ENR06", "La clave de operaciones debe tener entre 4 y 6 números");
        }
        Json.put(c.data(), "password", password.toUpperCase());
        Json.put(c.data(), "transactionPassword", operationPassword);
        Json.put(c.data(), "enrolled", true);
        r.openSession(c);
        JSONObject o = Json.withResult("ok", "Su afiliación se realizó con éxito");
        Json.put(o, "userId", c.s("documentType") + c.s("documentNumber"));
        return Answer.json(o);
    }

    static JSONObject contactMethods(Bank.Customer c) {
        JSONObject m = c.data().optJSONObject("contactMethods");
        if (m == null) {
            m = Json.obj("email", c.s("email"), "phone", c.s("phone"));
            Json.put(c.data(), "contactMethods", m);
        }
        return m;
    }

    Answer emailPhone(Request r) {
        Bank.Customer c = r.bank().customerByClientNumber(r.var("clientId"));
        if (c == null) {
            return Json.error("ENR01", "Cliente no encontrado");
        }
        JSONObject m = contactMethods(c);
        JSONObject o = Json.ok();
        Json.put(o, "email", Json.obj("email", m.optString("email"), "status", m.optString("emailStatus", "N"),
                "displayable", true, "editable", true));
        Json.put(o, "phone", Json.obj("phone", m.optString("phone"), "status", m.optString("phoneStatus", "NOVALIDADO"),
                "displayable", true, "editable", true));
        return Answer.json(o);
    }

    /** Changes the email or phone of the customer whose session the request carries. */
    Answer updateContact(Request r, String field) {
        Sessions.Session s = r.anySession();
        Bank.Customer c = s != null ? r.bank().customer(s.customerId) : null;
        if (c == null) {
            return Json.sessionGone();
        }
        String value = body(r, "email".equals(field) ? "updateClientEmailRequest" : "updateClientContactPhoneRequest")
                .optString(field).trim();
        if ("email".equals(field) ? !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !value.matches("[0-9+() -]{7,}")) {
            return Json.error("ENR07", "email".equals(field) ? "El correo electrónico no es válido" : "El número de teléfono no es válido");
        }
        JSONObject m = contactMethods(c);
        Json.put(m, field, value);
        Json.put(m, field + "Status", "email".equals(field) ? "N" : "NOVALIDADO");
        Json.put(c.data(), field, value);
        return Answer.json(Json.withResult("ok", "email".equals(field) ? "Correo electrónico actualizado" : "Teléfono actualizado"));
    }

    /** Keeps the contact methods sent and whether the customer accepts commercial information. */
    Answer contactMethods(Request r) {
        Bank.Customer c = r.bank().customerByClientNumber(r.var("clientId"));
        if (c == null) {
            return Json.error("ENR01", "Cliente no encontrado");
        }
        JSONObject b = body(r, "updateClientContactPhoneRequest");
        JSONObject m = contactMethods(c);
        JSONArray list = b.optJSONArray("contactMethods");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject method = list.optJSONObject(i);
            String type = method != null ? method.optString("typeCode").toLowerCase() : "";
            if (type.contains("mail")) {
                Json.put(m, "email", method.optString("value"));
            } else if (type.contains("phone") || type.contains("mobile") || type.contains("sms")) {
                Json.put(m, "phone", method.optString("value"));
            }
        }
        if (b.has("allowsCommercialInfo")) {
            Json.put(m, "allowsCommercialInfo", b.optBoolean("allowsCommercialInfo"));
        }
        return Answer.json(Json.withResult("ok", "Medios de contacto registrados"));
    }
}
