/*
 * Stand-in for the bank's servers: access to online banking: the login (LoginXml, with its
 * coordinates-card second phase), the session (CreateSessionJson, PingSessionXml BM1802,
 * CloseSessionXml BM2001), the change of the access password (UpdateClientAccessPasswordXml
 * BM0311), the change of the operations key (UpdateClientTransactionPasswordJson). A customer has one session
 * at a time: a new login ends the one before. A customer whose password is a one-time password
 * ("mustChangePassword") is asked for a new one, which the login that follows brings.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SecurityHandlers implements BankServer.HandlerModule {

    /** Login refused: wrong user or password. */
    public static final String WRONG_CREDENTIALS = "EAI0008";
    /** Login refused: the customer has not enrolled in online banking yet. */
    public static final String NOT_ENROLLED = "EAI0036";
    /** Login refused: wrong coordinate. */
    public static final String WRONG_COORDINATE = "EAI0000";
    /** Refused new access password: the same as the temporary one. */
    public static final String SAME_PASSWORD = "EAI0040";
    /** Login state that asks for a new access password (a login with a one-time password). */
    public static final String OTP_ACCESS_STATUS = "askNewPasswordENPP_CAS.jsp";
    /** Customer flag: the access password is a one-time password the bank gave. */
    static final String MUST_CHANGE_PASSWORD = "mustChangePassword";
    /** Session mark: the login asked for a new access password, which the next login brings. */
    static final String NEW_PASSWORD_ASKED = "newPasswordAsked";

    private final Random random = new Random();
    /** The last session opened by each customer's login: a new login ends the one before. */
    private final Map<String, String> lastLogin = new HashMap<String, String>();

    @Override
    public void register(BankServer server) {
        server.route("POST", BankServer.ROOT + "/LoginXml", this::login);
        // op 1, POST
        server.route("POST", BankServer.ROOT + "/SessionJson", this::createSession);
        server.xml("BM1802", this::ping);
        server.xml("BM2001", this::closeSession);
        server.xml("BM0311", this::changePassword);
        server.route("PUT", BankServer.ROOT + "/UpdateClientTransactionPasswordJson", this::changeTransactionPassword);
    }

    // ------------------------------------------------------------------ LoginXml

    Answer login(Request request) {
        if ("2".equals(request.x("fase"))) {
            return loginCoordinate(request);
        }
        String identification = request.xs("tarjeta");
        String password = request.xs("clave");
        Bank.Customer customer = request.bank().customerByLogin(identification);
        if (customer != null && !customer.data().optBoolean("enrolled", true)) {
            return loginError(NOT_ENROLLED, "Usted aún no está afiliado a la banca en línea. Afíliese para ingresar por primera vez.");
        }
        Sessions.Session changing = customer != null ? request.server.getSessions().get(lastLogin.get(customer.id())) : null;
        if (changing != null && changing.data.containsKey(NEW_PASSWORD_ASKED) && !changing.loggedIn) {
            // the login that follows the one-time password brings the new access password
            if (password.equalsIgnoreCase(customer.s("password"))) {
                return loginError(SAME_PASSWORD, "La nueva clave de acceso debe ser distinta de la clave temporal");
            }
            if (!password.matches("[A-Za-z0-9]{6,8}")) {
                return loginError("BM2110", "La clave debe tener entre 6 y 8 letras o números");
            }
            Json.put(customer.data(), "password", password.toUpperCase(Locale.ROOT));
            customer.data().remove(MUST_CHANGE_PASSWORD);
            changing.data.remove(NEW_PASSWORD_ASKED);
        }
        if (customer == null || password.isEmpty()
                || !password.equalsIgnoreCase(customer.s("password"))) {
            return loginError(WRONG_CREDENTIALS, "Usuario o clave de acceso incorrectos");
        }
        String earlier = lastLogin.get(customer.id());
        if (earlier != null) {
            request.server.getSessions().close(earlier);
        }
        Sessions.Session session = request.openSession(customer);
        lastLogin.put(customer.id(), session.id);
        if (customer.data().optBoolean(MUST_CHANGE_PASSWORD, false)) {
            // a one-time password given by the bank: the customer must set a new one
            session.data.put(NEW_PASSWORD_ASKED, Boolean.TRUE);
            return Xml.el("login-response")
                    .add("estado", OTP_ACCESS_STATUS)
                    .add("cod-resp", "0")
                    .add("desc", "Su clave de acceso es temporal. Elija una nueva clave de acceso")
                    .add("aplica-cord", "0")
                    .add("idsesion-dist", session.id)
                    .answer();
        }
        JSONObject coordinates = customer.data().optJSONObject("coordinatesCard");
        if (coordinates != null && coordinates.optJSONObject("values") != null) {
            // second factor: ask for one coordinate of the customer's card
            JSONObject values = coordinates.optJSONObject("values");
            String[] positions = new String[values.length()];
            Iterator<String> keys = values.keys();
            for (int i = 0; keys.hasNext(); i++) {
                positions[i] = keys.next();
            }
            session.pendingCoordinate = positions[random.nextInt(positions.length)];
            return Xml.el("login-response")
                    .add("estado", "1")
                    .add("cod-resp", "0")
                    .add("desc", "Introduzca la coordenada solicitada")
                    .add("aplica-cord", "1")
                    .add("coordenada-num", coordinates.optString("number"))
                    .add("coordenada-pos", session.pendingCoordinate)
                    .add("idsesion-dist", session.id)
                    .answer();
        }
        session.loggedIn = true;
        return loginOk(customer, session);
    }

    private Answer loginCoordinate(Request request) {
        Sessions.Session session = request.anySession();
        Bank.Customer customer = session != null ? request.bank().customer(session.customerId) : null;
        if (customer == null || session.pendingCoordinate == null) {
            return loginError(WRONG_CREDENTIALS, "Su sesión ha expirado. Ingrese nuevamente");
        }
        JSONObject values = customer.data().optJSONObject("coordinatesCard").optJSONObject("values");
        String expected = values.optString(session.pendingCoordinate, null);
        if (expected == null || !expected.equals(request.xs("coordenada-val"))) {
            request.server.getSessions().close(session.id);
            return loginError(WRONG_COORDINATE, "La coordenada introducida no es correcta");
        }
        session.pendingCoordinate = null;
        session.loggedIn = true;
        return loginOk(customer, session);
    }

    private Answer loginOk(Bank.Customer customer, Sessions.Session session) {
        return Xml.el("login-response")
                .add("estado", "0")
                .add("cod-resp", "0")
                .add("desc", "Bienvenido(a), " + customer.s("name"))
                .add("tarjeta", customer.s("cardNumber"))
                .add("cliente", customer.s("clientNumber"))
                .add("aplica-cord", "0")
                .add("idsesion-host", session.id)
                .add("idsesion-dist", session.id)
                .add("tarj-metrica", customer.s("documentType") + customer.s("documentNumber"))
                .answer();
    }

    private static Answer loginError(String code, String message) {
        return Xml.el("login-response").add("estado", "9").add("cod-resp", code).add("desc", message).answer();
    }

    // ------------------------------------------------------------------ sessions

    /** CreateSessionJson: the logged-in customer's information. */
    Answer createSession(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Answer.json(Json.withResult("login", "Debe ingresar nuevamente"));
        }
        return Answer.json(customerInformation(c));
    }

    static JSONObject customerInformation(Bank.Customer c) {
        JSONObject o = Json.ok();
        Json.put(o, "id", c.s("clientNumber"));
        Json.put(o, "document", c.s("documentType") + c.s("documentNumber"));
        Json.put(o, "name", c.s("name"));
        Json.put(o, "surname", c.s("surname"));
        Json.put(o, "surname2", c.s("surname2"));
        Json.put(o, "phone", c.s("phone"));
        Json.put(o, "isPhoneValidated", true);
        Json.put(o, "email", c.s("email"));
        Json.put(o, "isEmailValidated", true);
        if (!c.s("lastAccess").isEmpty()) {
            Json.put(o, "lastAccessDate", Fmt.date(c.s("lastAccess"), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        }
        Json.put(o, "identificationTypeCode", c.s("documentType"));
        Json.put(o, "identificationTypeDescription", "V".equals(c.s("documentType")) ? "Venezolano" : "Extranjero");
        Json.put(o, "clientTypeCode", "PN");
        Json.put(o, "clientTypeDescription", "Persona natural");
        JSONArray segments = new JSONArray();
        segments.put(Json.obj("code", c.s("profile"), "description", "IF02".equals(c.s("profile")) ? "Cliente VIP" : "Cliente"));
        Json.put(o, "segments", segments);
        Json.put(o, "hasSignedMultichannelContract", true);
        Json.put(o, "hasSignedServiceAppendix", true);
        Json.put(o, "canAccessWithDeviceToken", !c.list("devices").isEmpty());
        return o;
    }

    /** PingSessionXml (BM1802): keeps the session alive, or -3 when it is gone. */
    Answer ping(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1802");
        }
        Date now = new Date();
        return Xml.ok("BM1802", "Sesión activa")
                .add("codCliente", c.s("clientNumber"))
                .add("correo", c.s("email"))
                .add("idHost", request.session().id)
                .add("fecha", Fmt.format(now, "dd/MM/yyyy"))
                .add("hora", Fmt.format(now, "hh:mm:ssa").toUpperCase(Locale.US))
                .add("numTarjeta", c.s("cardNumber"))
                .answer();
    }

    /** CloseSessionXml (BM2001): ends the session and keeps the access time. */
    Answer closeSession(Request request) {
        Sessions.Session s = request.session();
        if (s != null) {
            Bank.Customer c = request.bank().customer(s.customerId);
            if (c != null) {
                Json.put(c.data(), "lastAccess", Fmt.iso(new Date()));
            }
            request.server.getSessions().close(s.id);
        }
        return Xml.ok("BM2001", "Sesión finalizada").answer();
    }

    /** UpdateClientAccessPasswordXml (BM0311): current password, new one and the special key. */
    Answer changePassword(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM0311");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0311", request.x("claveEspecial"));
        if (refused != null) {
            return refused;
        }
        if (!request.xs("codClaveActual").equalsIgnoreCase(c.s("password"))) {
            return Xml.error("BM0311", WRONG_CREDENTIALS, "La clave de acceso actual no es correcta");
        }
        String password = request.xs("codClaveNueva");
        if (!password.matches("[A-Za-z0-9]{6,8}")) {
            return Xml.error("BM0311", "BM2110", "La clave debe tener entre 6 y 8 letras o números");
        }
        Json.put(c.data(), "password", password.toUpperCase(Locale.ROOT));
        return Xml.ok("BM0311", "Su clave de acceso se cambió con éxito").answer();
    }

    /** UpdateClientTransactionPasswordJson: the current operations key and the new one. */
    Answer changeTransactionPassword(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject b = request.json();
        if (!b.optString("currentPassword").equals(c.s("transactionPassword"))) {
            return DevicesHandlers.refuse("TRX01", "La clave de operaciones actual no es correcta");
        }
        String password = b.optString("newPassword");
        if (!password.matches("[0-9]{4,6}")) {
            return DevicesHandlers.refuse("TRX02", "La clave de operaciones debe tener entre 4 y 6 números");
        }
        Json.put(c.data(), "transactionPassword", password);
        return Answer.json(Json.withResult("ok", "Su clave de operaciones se cambió con éxito"));
    }
}
