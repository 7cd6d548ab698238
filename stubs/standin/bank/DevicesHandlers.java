/*
 * Stand-in for the bank's servers: automatic access (the customer's devices and the app registered
 * on each, whose access token lets the app log in without the password): the device list
 * (RetrieveDevicesJson), registering this device's app (CreateDeviceAppJson, signed with a
 * one-time key sent by SMS), its access token (RetrieveDeviceAccessTokenJson), its alias
 * (UpdateDeviceAliasJson) and removing an app (DeleteDeviceAppJson, signed with the access
 * password) or a whole device (DeleteDeviceJson, signed with the operations key). Also the keys that
 * sign a JSON operation: the app sends them as BBVA-Access-Password, BBVA-Transaction-Password and
 * BBVA-OTP headers and asks the customer for a missing one when the answer's result code names it.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Date;

public class DevicesHandlers implements BankServer.HandlerModule {

    /** The result code that asks for each key, and the header that carries it. */
    public static final String ACCESS_PASSWORD = "accessPassword";
    public static final String TRANSACTION_PASSWORD = "transactionPassword";
    public static final String OTP = "otp";
    /** The customer's pending one-time key (kept with the customer, as the SMS was sent to them). */
    static final String PENDING_OTP = "pendingOtp";
    /** Most devices a customer may register. */
    static final int MAX_DEVICES = 3;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BankServer server) {
        String root = BankServer.ROOT;
        server.route("GET", root + "/RetrieveDevicesJson", this::devices);
        server.route("POST", root + "/CreateDeviceAppJson/{deviceId}/{appCode}", this::createApp);
        server.route("GET", root + "/RetrieveDeviceAccessTokenJson/{deviceId}/{appCode}", this::accessToken);
        server.route("PUT", root + "/UpdateDeviceAliasJson/{deviceId}", this::alias);
        server.route("DELETE", root + "/DeleteDeviceAppJson/{deviceId}/{appCode}", this::deleteApp);
        server.route("DELETE", root + "/DeleteDeviceJson/{deviceId}", this::deleteDevice);
    }

    // ------------------------------------------------------------------ keys that sign

    /**
     * Null when the request carries the right key of this kind; else the answer that asks for it
     * (none sent) or refuses it (a wrong one). A one-time key is made and "sent" when asked for.
     */
    static Answer challenge(Request r, Bank.Customer c, String kind) {
        if (OTP.equals(kind)) {
            String otp = r.header("BBVA-OTP");
            String pending = c.s(PENDING_OTP);
            if (otp == null || otp.isEmpty() || pending.isEmpty()) {
                pending = String.format("%06d", RANDOM.nextInt(1000000));
                Json.put(c.data(), PENDING_OTP, pending);
                String phone = c.s("phone");
                System.out.println("[banco] clave de un solo uso para " + c.s("documentType") + c.s("documentNumber") + ": " + pending);
                PublicAreaHandlers.sms(r, c, "Su clave de operación es " + pending + ". No la comparta con nadie.");
                return Answer.json(Json.withResult(OTP, "Introduzca la clave que le enviamos por SMS al ***"
                        + phone.substring(Math.max(0, phone.length() - 4))));
            }
            if (!pending.equals(otp)) {
                return refuse("OTP01", "La clave recibida por SMS no es correcta");
            }
            c.data().remove(PENDING_OTP);
            return null;
        }
        if (ACCESS_PASSWORD.equals(kind)) {
            String password = r.header("BBVA-Access-Password");
            if (password == null || password.isEmpty()) {
                return Answer.json(Json.withResult(ACCESS_PASSWORD, "Confirme la operación con su clave de acceso"));
            }
            return password.equalsIgnoreCase(c.s("password")) ? null
                    : refuse("ACC01", "La clave de acceso no es correcta");
        }
        String key = r.header("BBVA-Transaction-Password");
        if (key == null || key.isEmpty()) {
            return Answer.json(Json.withResult(TRANSACTION_PASSWORD, "Confirme la operación con su clave de operaciones"));
        }
        return key.equals(c.s("transactionPassword")) ? null
                : refuse("TRX01", "La clave de operaciones no es correcta");
    }

    /** A refused JSON answer: result code error with this text. */
    static Answer refuse(String code, String description) {
        JSONObject root = Json.withResult("error", description);
        JSONArray errors = new JSONArray();
        errors.put(Json.obj("code", code));
        Json.put(root.optJSONObject("result"), "errors", errors);
        return Answer.json(root);
    }

    // ------------------------------------------------------------------ devices

    /** The texts of the automatic access screen, for the private configuration ("texts"). */
    static JSONObject texts() {
        JSONArray values = new JSONArray();
        values.put(Json.obj("id", "registrationExplanation", "type", "text", "text",
                "Con el acceso automático entra desde este dispositivo sin escribir su clave. Puede registrar hasta "
                        + MAX_DEVICES + " dispositivos."));
        values.put(Json.obj("id", "noDevices", "type", "text", "text", "No tiene dispositivos registrados"));
        return Json.obj("module", "devices", "values", values);
    }

    private static JSONObject device(Bank.Customer c, String id) {
        for (JSONObject d : c.list("devices")) {
            if (d.optString("id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static JSONObject app(JSONObject device, String code) {
        JSONArray apps = device != null ? device.optJSONArray("apps") : null;
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject a = apps.optJSONObject(i);
            if (a != null && a.optString("code").equals(code)) {
                return a;
            }
        }
        return null;
    }

    Answer devices(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONArray list = new JSONArray();
        for (JSONObject d : c.list("devices")) {
            JSONArray apps = new JSONArray();
            JSONArray kept = d.optJSONArray("apps");
            for (int i = 0; kept != null && i < kept.length(); i++) {
                JSONObject a = kept.optJSONObject(i);
                boolean active = "A".equals(a.optString("statusCode"));
                apps.put(Json.obj("code", a.optString("code"),
                        "description", a.optString("description"),
                        "statusCode", a.optString("statusCode"),
                        "statusDescription", active ? "Activo" : "Caducado",
                        "registrationDate", a.optString("registrationDate") + "Z",
                        "lastAccessDate", a.has("lastAccessDate") ? a.optString("lastAccessDate") + "Z" : null));
            }
            list.put(Json.obj("id", d.optString("id"), "alias", d.optString("alias"), "apps", apps));
        }
        JSONObject o = Json.ok();
        Json.put(o, "devices", list);
        return Answer.json(o);
    }

    /** Registers the app on this device (the device too, when new), signed with an SMS key. */
    Answer createApp(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        String deviceId = r.var("deviceId");
        String code = r.json().optString("appCode", r.var("appCode"));
        JSONObject device = device(c, deviceId);
        if (device == null && c.list("devices").size() >= MAX_DEVICES) {
            return refuse("DEV01", "Ya tiene " + MAX_DEVICES + " dispositivos registrados. Elimine uno para registrar este");
        }
        Answer asked = challenge(r, c, OTP);
        if (asked != null) {
            return asked;
        }
        String message = null;
        if (device == null) {
            device = Json.obj("id", deviceId, "alias", "Mi dispositivo", "apps", new JSONArray());
            c.array("devices").put(device);
            message = "Su dispositivo quedó registrado para el acceso automático. Puede darle un nombre";
        }
        JSONObject app = app(device, code);
        if (app == null) {
            app = Json.obj("code", code, "description", "Banca Móvil");
            device.optJSONArray("apps").put(app);
        }
        Json.put(app, "statusCode", "A");
        Json.put(app, "registrationDate", Fmt.iso(new Date()));
        String token = newToken(c, deviceId, code);
        Json.put(app, "accessToken", token);
        JSONObject o = Json.withResult("ok", message);
        Json.put(o, "accessToken", token);
        return Answer.json(o);
    }

    /** A new access token for an app registered on this device. */
    Answer accessToken(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject app = app(device(c, r.var("deviceId")), r.var("appCode"));
        if (app == null) {
            return refuse("DEV02", "Este dispositivo no tiene el acceso automático activado");
        }
        String token = newToken(c, r.var("deviceId"), r.var("appCode"));
        Json.put(app, "accessToken", token);
        Json.put(app, "statusCode", "A");
        Json.put(app, "lastAccessDate", Fmt.iso(new Date()));
        JSONObject o = Json.ok();
        Json.put(o, "accessToken", token);
        return Answer.json(o);
    }

    private static String newToken(Bank.Customer c, String deviceId, String app) {
        return StartupHandlers.hmac(c.id(), deviceId + ":" + app + ":" + System.nanoTime()).substring(0, 32);
    }

    Answer alias(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject device = device(c, r.var("deviceId"));
        if (device == null) {
            return refuse("DEV03", "El dispositivo no está registrado");
        }
        String alias = r.json().optString("alias").trim();
        if (alias.isEmpty() || alias.length() > 30) {
            return refuse("DEV04", "El nombre del dispositivo debe tener entre 1 y 30 caracteres");
        }
        Json.put(device, "alias", alias);
        return Answer.json(Json.ok());
    }

    /** Removes the app from the device (automatic access off), signed with the access password. */
    Answer deleteApp(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject device = device(c, r.var("deviceId"));
        if (app(device, r.var("appCode")) == null) {
            return refuse("DEV02", "Este dispositivo no tiene el acceso automático activado");
        }
        Answer asked = challenge(r, c, ACCESS_PASSWORD);
        if (asked != null) {
            return asked;
        }
        JSONArray apps = device.optJSONArray("apps");
        for (int i = apps.length() - 1; i >= 0; i--) {
            if (apps.optJSONObject(i).optString("code").equals(r.var("appCode"))) {
                apps.remove(i);
            }
        }
        return Answer.json(Json.withResult("ok", "El acceso automático quedó desactivado en este dispositivo"));
    }

    /** Removes a device with all its apps, signed with the operations key. */
    Answer deleteDevice(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        if (device(c, r.var("deviceId")) == null) {
            return refuse("DEV03", "El dispositivo no está registrado");
        }
        Answer asked = challenge(r, c, TRANSACTION_PASSWORD);
        if (asked != null) {
            return asked;
        }
        JSONArray devices = c.array("devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.optJSONObject(i).optString("id").equals(r.var("deviceId"))) {
                devices.remove(i);
            }
        }
        return Answer.json(Json.withResult("ok", "El dispositivo fue eliminado"));
    }
}
