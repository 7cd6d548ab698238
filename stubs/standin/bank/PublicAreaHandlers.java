/*
 * Stand-in for the bank's servers: what a customer does before logging in: enrolling in online
 * banking for the first time (identification BM2105, one-time key BM2101, enrollment BM2103,
 * which sets the access password) and resetting a forgotten password (identification BM2100,
 * one-time key BM2101, new password BM2102).
 */
package standin.bank;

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
        String phone = c.s("phone");
        return Xml.ok("BM2101", "Le enviamos la clave " + token + " por SMS al ***"
                + phone.substring(Math.max(0, phone.length() - 4))).answer();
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
}
