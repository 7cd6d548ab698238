/*
 * Stand-in for the bank's servers: the open online-banking sessions, each tied to one customer, by
 * id (sent back as a cookie and as the host session id of the XML operations).
 */
package standin.bank;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Sessions {

    public static final String COOKIE = "BANKSESSION";
    /** A session unused for this long is gone. */
    public static final long TIMEOUT_MILLIS = 15 * 60 * 1000L;

    public static class Session {
        public final String id;
        public final String customerId;
        /** Second login phase pending: the coordinate asked for, e.g. "B4". */
        public String pendingCoordinate;
        public boolean loggedIn;
        long lastUse;
        public final Map<String, Object> data = new HashMap<String, Object>();

        Session(String id, String customerId) {
            this.id = id;
            this.customerId = customerId;
            this.lastUse = System.currentTimeMillis();
        }
    }

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();

    public synchronized Session open(String customerId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        Session s = new Session(sb.toString().toUpperCase(), customerId);
        sessions.put(s.id, s);
        return s;
    }

    /** The live session with this id, or null when unknown or timed out (then it is dropped). */
    public synchronized Session get(String id) {
        if (id == null) {
            return null;
        }
        Session s = sessions.get(id);
        if (s == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - s.lastUse > TIMEOUT_MILLIS) {
            sessions.remove(id);
            return null;
        }
        s.lastUse = now;
        return s;
    }

    public synchronized void close(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }
}
