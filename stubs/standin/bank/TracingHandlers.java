/*
 * Stand-in for the bank's servers: the tracing services the app reports to: the sumidero event
 * listener, the hydra directory of listeners and the MCB analytics proxy (app details, device
 * position, invoked methods). Events are kept, newest last, while the server runs.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TracingHandlers implements BankServer.HandlerModule {

    /** At most this many events are kept. */
    static final int KEEP = 500;

    private static final List<String> EVENTS = new ArrayList<String>();

    /** The events received so far (kind and body), oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(EVENTS);
    }

    static synchronized void keep(String kind, String body) {
        EVENTS.add(kind + " " + (body != null ? body.trim() : ""));
        while (EVENTS.size() > KEEP) {
            EVENTS.remove(0);
        }
    }

    @Override
    public void register(BankServer server) {
        server.route("*", "/sumidero", this::sumidero);
        server.route("*", "/sumidero/{path}", this::sumidero);
        server.route("*", "/hydra", this::hydra);
        server.route("*", "/hydra/{path}", this::hydra);
        server.route("GET", "/hydra/app/{name}", this::hydra);
        server.route("*", "/mcb/details", r -> mcb(r, "details"));
        server.route("*", "/mcb/position", r -> mcb(r, "position"));
        server.route("*", "/mcb/method", r -> mcb(r, "method"));
    }

    Answer sumidero(Request request) {
        keep("sumidero", request.body);
        return Answer.json(Json.obj("result", Json.obj("code", "200", "info", "Evento recibido")));
    }

    /** The listeners (sink URLs) of the app named in the path, to send events to: a JSON array. */
    Answer hydra(Request request) {
        keep("hydra", request.path);
        JSONArray sinks = new JSONArray().put(StartupHandlers.server(request) + "/sumidero");
        return new Answer(200, "application/json; charset=utf-8", sinks.toString().getBytes(StandardCharsets.UTF_8));
    }

    Answer mcb(Request request, String kind) {
        String body = request.body != null && !request.body.isEmpty() ? request.body : String.valueOf(request.query);
        keep("mcb/" + kind, body);
        return Answer.json(Json.obj("result", "OK"));
    }
}
