/*
 * Stand-in for the bank's servers: builds the XML answers of the operations: the root element
 * named by the operation code, codRespuesta 0 for success, desRespuesta the message, -3 when the
 * session is gone.
 */
package standin.bank;

import java.util.ArrayList;
import java.util.List;

public class Xml {

    public static final String SESSION_GONE = "-3";

    private final String name;
    private String text;
    private final List<Xml> children = new ArrayList<Xml>();

    public Xml(String name) {
        this.name = name;
    }

    public static Xml el(String name) {
        return new Xml(name);
    }

    public static Xml el(String name, Object text) {
        Xml x = new Xml(name);
        x.text = text != null ? String.valueOf(text) : null;
        return x;
    }

    /** Adds a child element with this text and returns this element. */
    public Xml add(String name, Object text) {
        children.add(el(name, text));
        return this;
    }

    /** Adds a child element and returns this element. */
    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** A successful answer of the operation with this code. */
    public static Xml ok(String code) {
        return el(code).add("codRespuesta", "0").add("desRespuesta", "Operacion realizada con exito");
    }

    public static Xml ok(String code, String message) {
        return el(code).add("codRespuesta", "0").add("desRespuesta", message);
    }

    /** A refused answer of the operation with this code. */
    public static Answer error(String code, String errorCode, String message) {
        return el(code).add("codRespuesta", errorCode).add("desRespuesta", message).answer();
    }

    /** The answer for a request whose session is gone. */
    public static Answer sessionGone(String code) {
        return error(code, SESSION_GONE, "Su sesion ha expirado. Por favor, ingrese nuevamente");
    }

    public Answer answer() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(sb);
        return Answer.xml(sb.toString());
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name).append('>');
        if (text != null) {
            escape(text, sb);
        }
        for (Xml c : children) {
            c.write(sb);
        }
        sb.append("</").append(name).append(">");
    }

    private static void escape(String s, StringBuilder sb) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }
}
