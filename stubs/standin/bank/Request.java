/*
 * Stand-in for the bank's servers: one request as the handlers see it (method, path and its
 * variables, query or form parameters, headers, body as text, XML or JSON) and the session it
 * belongs to.
 */
package standin.bank;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Request {

    final BankServer server;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> pathVars = new HashMap<String, String>();
    final Map<String, String> headers;
    public final String body;
    String newSessionCookie;

    private Element xmlRoot;
    private boolean xmlParsed;
    private JSONObject json;
    private boolean jsonParsed;

    Request(BankServer server, String method, String path, Map<String, String> query,
            Map<String, String> headers, String body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    public Bank bank() {
        return server.getBank();
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String param(String name) {
        return query.get(name);
    }

    public String var(String name) {
        return pathVars.get(name);
    }

    // ---------------------------------------------------------------- XML body

    /** Root element of an XML body, or null. */
    public Element xmlRoot() {
        if (!xmlParsed) {
            xmlParsed = true;
            String text = body != null ? body.trim() : "";
            if (text.startsWith("<")) {
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    f.setExpandEntityReferences(false);
                    Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                    xmlRoot = d.getDocumentElement();
                } catch (Exception e) {
                    xmlRoot = null;
                }
            }
        }
        return xmlRoot;
    }

    /** The cod element of an XML operation body, or null. */
    public String xmlCode() {
        return x("cod");
    }

    /** Text of the first element with this name anywhere in the XML body, trimmed; null when absent. */
    public String x(String name) {
        Element root = xmlRoot();
        if (root == null) {
            return null;
        }
        if (root.getTagName().equals(name)) {
            return root.getTextContent().trim();
        }
        NodeList list = root.getElementsByTagName(name);
        if (list.getLength() == 0) {
            return null;
        }
        Node n = list.item(0);
        return n.getTextContent() != null ? n.getTextContent().trim() : "";
    }

    /** Like {@link #x(String)}, but "" for an absent element. */
    public String xs(String name) {
        String v = x(name);
        return v != null ? v : "";
    }

    // ---------------------------------------------------------------- JSON body

    /**
     * The JSON body, unwrapped when it holds a single "...Request" object; an empty object when
     * the body is not JSON.
     */
    public JSONObject json() {
        if (!jsonParsed) {
            jsonParsed = true;
            String text = body != null ? body.trim() : "";
            JSONObject o = null;
            if (text.startsWith("{")) {
                try {
                    o = new JSONObject(text);
                } catch (Exception e) {
                    o = null;
                }
            }
            if (o != null && o.length() == 1) {
                Iterator<String> keys = o.keys();
                String k = keys.next();
                if (k.endsWith("Request") && o.optJSONObject(k) != null) {
                    o = o.optJSONObject(k);
                }
            }
            json = o != null ? o : new JSONObject();
        }
        return json;
    }

    // ---------------------------------------------------------------- session

    /** Id of the session cookie sent, or null. */
    public String cookieSessionId() {
        String cookie = header("cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith(Sessions.COOKIE + "=")) {
                return p.substring(Sessions.COOKIE.length() + 1);
            }
        }
        return null;
    }

    /**
     * The logged-in session of this request: by cookie, else by the host session id an XML body
     * carries (idSesion, idSessionHost, idSessionhost, idsesion-host); null when there is none.
     */
    public Sessions.Session session() {
        Sessions sessions = server.getSessions();
        Sessions.Session s = sessions.get(cookieSessionId());
        if (s == null) {
            for (String name : new String[] {"idSesion", "idSessionHost", "idSessionhost", "idsesion-host", "idSession"}) {
                s = sessions.get(x(name));
                if (s != null) {
                    break;
                }
            }
        }
        return (s != null && s.loggedIn) ? s : null;
    }

    /** Any session of this request, logged in or halfway through the login. */
    public Sessions.Session anySession() {
        Sessions.Session s = server.getSessions().get(cookieSessionId());
        if (s == null) {
            s = server.getSessions().get(x("idsesion-dist"));
        }
        return s;
    }

    /** The customer of the logged-in session, or null. */
    public Bank.Customer customer() {
        Sessions.Session s = session();
        return s != null ? bank().customer(s.customerId) : null;
    }

    /** Opens a session for this customer and sends its cookie with the answer. */
    public Sessions.Session openSession(Bank.Customer customer) {
        Sessions.Session s = server.getSessions().open(customer.id());
        newSessionCookie = s.id;
        return s;
    }
}
