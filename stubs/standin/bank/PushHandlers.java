/*
 * Stand-in for the bank's servers: the push notification platform (the "notifier" service the
 * push library talks to): push users are created and updated, devices disassociated and
 * messages confirmed, and kept while the server runs.
 */
package standin.bank;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushHandlers implements BankServer.HandlerModule {

    /** Push users by id, each with its last registration body. */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> messages = new LinkedHashMap<String, String>();

    @Override
    public void register(BankServer server) {
        server.route("POST", "/notifier/users", this::createUser);
        server.route("PUT", "/notifier/users/{userId}", this::updateUser);
        server.route("DELETE", "/notifier/users/{userId}/devices/{deviceId}", this::disassociate);
        server.route("PUT", "/notifier/messages/{messageId}", this::message);
    }

    static Answer status(int http, String code, String info, JSONObject data) {
        JSONObject o = new JSONObject();
        Json.put(o, "result", Json.obj("code", code, "info", info));
        if (data != null) {
            Json.put(o, "data", data);
        }
        return Answer.json(http, o);
    }

    Answer createUser(Request request) {
        JSONObject body = request.json();
        JSONObject user = body.optJSONObject("user");
        String id = user != null ? user.optString("id", "") : body.optString("userId", "");
        if (id.isEmpty()) {
            id = "PU" + (users.size() + 1);
        }
        Json.put(body, "registered", Fmt.iso(new Date()));
        users.put(id, body);
        return status(201, "201", "Usuario creado", Json.obj("userId", id));
    }

    Answer updateUser(Request request) {
        String id = request.var("userId");
        JSONObject body = request.json();
        Json.put(body, "updated", Fmt.iso(new Date()));
        users.put(id, body);
        return status(200, "200", "Usuario actualizado", Json.obj("userId", id));
    }

    Answer disassociate(Request request) {
        boolean known = users.remove(request.var("userId")) != null;
        return status(200, "200", known ? "Dispositivo desasociado" : "Usuario no registrado",
                Json.obj("deleted", known ? "true" : "false"));
    }

    Answer message(Request request) {
        JSONObject message = request.json().optJSONObject("message");
        String status = message != null ? message.optString("status", "RECEIVED") : "RECEIVED";
        messages.put(request.var("messageId"), status);
        return status(200, "200", "Mensaje " + status, Json.obj("messageId", request.var("messageId"), "status", status));
    }
}
