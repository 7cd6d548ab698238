/*
 * Stand-in for the bank's servers: the customer's special key (the key that signs operations):
 * its check, with the lock after too many wrong tries, its creation (BM0301), change (BM0310) and
 * unlock (BM0302) with the data of one of the customer's cards, and the list of the customer's
 * cards about to expire (BM1624).
 */
package standin.bank;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SpecialKeyHandlers implements BankServer.HandlerModule {

    /** Wrong special keys in a row that lock it. */
    static final int MAX_FAILURES = 3;
    /** A card whose expiry is this many days away or less is about to expire. */
    static final int EXPIRY_NOTICE_DAYS = 60;
    /** Days to expiry sent for a card that is not about to expire. */
    static final String NOT_EXPIRING = "99";

    @Override
    public void register(BankServer server) {
        server.xml("BM0301", this::create);
        server.xml("BM0310", this::change);
        server.xml("BM0302", this::unlock);
        server.xml("BM1624", this::cardsToExpire);
        for (Bank.Customer c : server.getBank().customers()) {
            for (String list : new String[] {"creditCards", "debitCards"}) {
                for (JSONObject card : c.list(list)) {
                    expiration(card);
                }
            }
        }
    }

    // ------------------------------------------------------------------ the check

    /**
     * Checks the special key that signs an operation: null when right, else the refusal. A locked
     * key refuses everything; a wrong key counts, and the third in a row locks it.
     */
    static Answer check(Bank.Customer c, String code, String key) {
        String[] refusal = refusal(c, key);
        return refusal == null ? null : Xml.error(code, refusal[0], refusal[1]);
    }

    /** The check of {@link #check}: null when right, else the error code and its message. */
    static String[] refusal(Bank.Customer c, String key) {
        if (c.data().optBoolean("specialKeyLocked", false)) {
            return new String[] {"BM0312", "Su clave especial está bloqueada. Desbloquéela en Área personal > Seguridad"};
        }
        if (key == null || key.isEmpty() || !key.equals(c.s("specialKey"))) {
            int failures = c.data().optInt("specialKeyFailures", 0) + 1;
            Json.put(c.data(), "specialKeyFailures", failures);
            if (failures >= MAX_FAILURES) {
                Json.put(c.data(), "specialKeyLocked", true);
                return new String[] {"BM0312", "Su clave especial ha sido bloqueada por exceder los intentos permitidos"};
            }
            return new String[] {"BM0310", "La clave especial no es correcta"};
        }
        Json.put(c.data(), "specialKeyFailures", 0);
        return null;
    }

    // ------------------------------------------------------------------ create, change, unlock

    /** BM0301: a customer without a special key creates one with the data of a card. */
    Answer create(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0301");
        }
        if (!c.s("specialKey").isEmpty()) {
            return Xml.error("BM0301", "BM0304", "Usted ya tiene una clave especial. Puede cambiarla o desbloquearla en Área personal > Seguridad");
        }
        Answer refused = checkCard(r, c, "BM0301", r.xs("codTarjeta"), r.xs("codCvv"), r.xs("desFechaVenc"), r.xs("cedula"));
        if (refused == null) {
            refused = setKey(c, "BM0301", r.xs("claveEspecial"));
        }
        return refused != null ? refused : Xml.ok("BM0301", "Su clave especial se creó con éxito").answer();
    }

    /** BM0310: the current special key, the data of a card and the new key. */
    Answer change(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0310");
        }
        Answer refused = checkCard(r, c, "BM0310", r.xs("codTarjeta"), r.xs("codCvv"), r.xs("desFechaVencimiento"), r.xs("cedula"));
        if (refused == null) {
            refused = check(c, "BM0310", r.x("codClaveActual"));
        }
        if (refused == null && r.xs("codClaveNueva").equals(c.s("specialKey"))) {
            refused = Xml.error("BM0310", "BM0305", "La nueva clave especial debe ser distinta de la actual");
        }
        if (refused == null) {
            refused = setKey(c, "BM0310", r.xs("codClaveNueva"));
        }
        return refused != null ? refused : Xml.ok("BM0310", "Su clave especial se cambió con éxito").answer();
    }

    /** BM0302: a locked special key is replaced by a new one, with the data of a card. */
    Answer unlock(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0302");
        }
        if (!c.data().optBoolean("specialKeyLocked", false)) {
            return Xml.error("BM0302", "BM0306", "Su clave especial no está bloqueada");
        }
        Answer refused = checkCard(r, c, "BM0302", r.xs("codTarjeta"), r.xs("codCvv"), r.xs("desFechaVenc"), r.xs("cedula"));
        if (refused == null) {
            refused = setKey(c, "BM0302", r.xs("claveEspecial"));
        }
        if (refused != null) {
            return refused;
        }
        Json.put(c.data(), "specialKeyLocked", false);
        return Xml.ok("BM0302", "Su clave especial se desbloqueó con éxito").answer();
    }

    /**
     * The card must be the customer's, with its security code and expiry as given; the last three
     * digits of the customer's document confirm the holder.
     */
    private static Answer checkCard(Request r, Bank.Customer c, String code, String number, String cvv,
                                    String expiry, String document) {
        JSONObject card = CardsHandlers.card(c, number);
        if (card == null) {
            return Xml.error(code, "BM0307", "La tarjeta indicada no pertenece al cliente");
        }
        String doc = c.s("documentNumber");
        if (!doc.endsWith(document) || document.length() < 3) {
            return Xml.error(code, "BM0308", "Los datos de identificación no coinciden con los del titular");
        }
        int[] given = monthYear(expiry);
        int[] expected = monthYear(expiration(card));
        if (!card.optString("cvv").equals(cvv) || given == null || expected == null
                || given[0] != expected[0] || given[1] != expected[1]) {
            return Xml.error(code, "BM0309", "Los datos de la tarjeta no son correctos");
        }
        return null;
    }

    private static Answer setKey(Bank.Customer c, String code, String key) {
        if (!key.matches("[0-9]{8}")) {
            return Xml.error(code, "BM0303", "La clave especial debe tener 8 dígitos");
        }
        Json.put(c.data(), "specialKey", key);
        Json.put(c.data(), "specialKeyFailures", 0);
        return null;
    }

    /**
     * Month and four-digit year of an expiry written MM/yy, MM-yyyy, MMyyyy or dd/MM/yyyy; null
     * when it is none of them.
     */
    static int[] monthYear(String text) {
        String d = text == null ? "" : text.replaceAll("[^0-9]", "");
        int month;
        int year;
        if (d.length() == 4) {
            month = Integer.parseInt(d.substring(0, 2));
            year = 2000 + Integer.parseInt(d.substring(2));
        } else if (d.length() == 6) {
            month = Integer.parseInt(d.substring(0, 2));
            year = Integer.parseInt(d.substring(2));
        } else if (d.length() == 8) {
            month = Integer.parseInt(d.substring(2, 4));
            year = Integer.parseInt(d.substring(4));
        } else {
            return null;
        }
        return month >= 1 && month <= 12 ? new int[] {month, year} : null;
    }

    // ------------------------------------------------------------------ expiry

    /**
     * The card's expiry as the bank shows it (MM/yy). A card of the data file given with
     * "expiresInDays" instead expires that many days after the server started.
     */
    static String expiration(JSONObject card) {
        if (!card.has("expiration") && card.has("expiresInDays")) {
            Date day = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(card.optInt("expiresInDays")));
            Json.put(card, "expiresOn", Fmt.format(day, "yyyy-MM-dd"));
            Json.put(card, "expiration", Fmt.format(day, "MM/yy"));
        }
        return card.optString("expiration", "12/28");
    }

    /** Days from today to the card's expiry (its exact day, else the month's last day); 0 when past. */
    static long daysToExpiry(JSONObject card) {
        String expiration = expiration(card);
        Calendar end = Calendar.getInstance();
        Date exact = card.has("expiresOn") ? Fmt.date(card.optString("expiresOn")) : null;
        if (exact != null) {
            end.setTime(exact);
        } else {
            int[] my = monthYear(expiration);
            if (my == null) {
                return Long.MAX_VALUE;
            }
            end.clear();
            end.set(my[1], my[0] - 1, 1);
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long days = TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - today.getTimeInMillis() + TimeUnit.HOURS.toMillis(12));
        return Math.max(0, days);
    }

    /** BM1624: each of the customer's cards with the days to its expiry, 99 when it is not near. */
    Answer cardsToExpire(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1624");
        }
        List<JSONObject> cards = new ArrayList<JSONObject>(c.list("creditCards"));
        cards.addAll(c.list("debitCards"));
        Xml x = Xml.ok("BM1624");
        for (JSONObject card : cards) {
            long days = daysToExpiry(card);
            boolean soon = days <= EXPIRY_NOTICE_DAYS;
            x.add(Xml.el("listTarjetas")
                    .add("numTarjeta", card.optString("number"))
                    .add("indiceVenc", soon ? (days == 0 ? "V" : "P") : "N")
                    .add("diasPorVencer", soon ? Long.toString(days) : NOT_EXPIRING)
                    .add("desTipo", c.list("creditCards").contains(card) ? "CREDITO" : "DEBITO"));
        }
        return x.answer();
    }
}
