/*
 * Stand-in for the bank's servers: an answer (status, content type, body, headers) that a handler
 * returns.
 */
package standin.bank;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Answer {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Answer(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Answer json(JSONObject object) {
        return json(200, object);
    }

    public static Answer json(int status, JSONObject object) {
        return new Answer(status, "application/json; charset=UTF-8", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Answer xml(String document) {
        return new Answer(200, "text/xml; charset=UTF-8", document.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer empty(int status) {
        return new Answer(status, null, null);
    }

    public Answer header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int getStatus() {
        return status;
    }

    public String getBodyText() {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
