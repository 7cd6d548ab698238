/*
 * Stand-in for the bank's servers: the "result" object of the JSON answers (code ok, error,
 * login...), as the app's operations read it.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

    /** An answer object holding result code "ok". */
    public static JSONObject ok() {
        return withResult("ok", null);
    }

    public static JSONObject withResult(String code, String description) {
        JSONObject root = new JSONObject();
        JSONObject result = new JSONObject();
        put(result, "code", code);
        if (description != null) {
            put(result, "description", description);
        }
        put(result, "severityLevel", "ok".equals(code) ? 6 : 4);
        put(root, "result", result);
        return root;
    }

    /** A refused answer: result code "error" with one error of this code and text. */
    public static Answer error(String errorCode, String description) {
        JSONObject root = withResult("error", description);
        JSONArray errors = new JSONArray();
        JSONObject e = new JSONObject();
        put(e, "code", errorCode);
        put(e, "description", description);
        errors.put(e);
        put(root.optJSONObject("result"), "errors", errors);
        return Answer.json(root);
    }

    /**
     * The answer for a request without a live session: the bank's logon page (an XML "logon"
     * document), which the app reads as a request to log in again.
     */
    public static Answer sessionGone() {
        return Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<logon></logon>");
    }

    /** put without the checked exception of older org.json versions. */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                put(o, (String) keyValues[i], keyValues[i + 1]);
            }
        }
        return o;
    }
}
