/*
 * Stand-in for the bank's servers: checkbooks: the checkbooks of an account and their status
 * (RetrieveRequestCheckBookStatusXml BM0211), how many more may be requested
 * (RetrieveCheckbookQtyAllowedXml BM0206), a request picked up at a branch
 * (CreateCheckbookRequestXml BM0207), activation (CreateActivateCheckBookXml BM0209), suspending
 * a checkbook (ConfirmSuspendCheckBookXml BM0203) or one check (ConfirmSuspendCheckXml BM0202)
 * and conforming a check (CreateShapeCheckXml BM0201). Each changes the checkbooks of the data,
 * so the next status list shows it.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

public class CheckBookHandlers implements BankServer.HandlerModule {

    /** Status texts as the app compares them. */
    static final String ACTIVE = "ACTIVA";
    static final String NOT_ACTIVATED = "ENTREGADA AL CLIENTE SIN ACTIVAR";
    static final String REQUESTED = "SOLICITADA";
    static final String SUSPENDED = "SUSPENDIDA";
    /** Answer to an account without checkbooks: the app reads exactly this text with code -2. */
    static final String NO_CHECKBOOKS = "NO EXISTEN CHEQUERAS PARA ESTA CUENTA";
    /** Checkbooks an account may have requested and not yet delivered. */
    static final int MAX_PENDING = 2;
    /** Checks in a new checkbook. */
    static final int CHECKS_PER_BOOK = 25;

    @Override
    public void register(BankServer server) {
        server.xml("BM0211", this::status);
        server.xml("BM0206", this::quantityAllowed);
        server.xml("BM0207", this::request);
        server.xml("BM0209", this::activate);
        server.xml("BM0203", this::suspendCheckBook);
        server.xml("BM0202", this::suspendCheck);
        server.xml("BM0201", this::shapeCheck);
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject checkbook(Bank.Customer c, String account, String firstCheck) {
        for (JSONObject b : c.list("checkbooks")) {
            if (Bank.digits(b.optString("account")).equals(Bank.digits(account))
                    && b.optString("firstCheck").equals(firstCheck)) {
                return b;
            }
        }
        return null;
    }

    /** The code of a checkbook: first check, series, last check, check digit. */
    static String code(JSONObject b) {
        return b.optString("firstCheck") + b.optString("series", "00") + b.optString("lastCheck")
                + b.optString("checkDigit", "0");
    }

    static int pending(Bank.Customer c, String account) {
        int n = 0;
        for (JSONObject b : c.list("checkbooks")) {
            if (Bank.digits(b.optString("account")).equals(Bank.digits(account)) && REQUESTED.equals(b.optString("status"))) {
                n++;
            }
        }
        return n;
    }

    static boolean checkingAccount(JSONObject account) {
        return account != null && "CC".equals(account.optString("type"));
    }

    /** The check with this number of the account, in an issued checkbook, or null. */
    static JSONObject bookOfCheck(Bank.Customer c, String account, String check) {
        long number;
        try {
            number = Long.parseLong(Bank.digits(check));
        } catch (NumberFormatException e) {
            return null;
        }
        for (JSONObject b : c.list("checkbooks")) {
            if (!Bank.digits(b.optString("account")).equals(Bank.digits(account))) {
                continue;
            }
            long first = Long.parseLong(b.optString("firstCheck"));
            long last = Long.parseLong(b.optString("lastCheck"));
            if (number >= first && number <= last) {
                return b;
            }
        }
        return null;
    }

    static JSONObject check(JSONObject book, String number, boolean create) {
        JSONArray checks = book.optJSONArray("checks");
        if (checks == null) {
            checks = new JSONArray();
            Json.put(book, "checks", checks);
        }
        String n = String.format(Locale.ROOT, "%06d", Long.parseLong(Bank.digits(number)));
        for (int i = 0; i < checks.length(); i++) {
            JSONObject k = checks.optJSONObject(i);
            if (k != null && n.equals(k.optString("number"))) {
                return k;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject k = Json.obj("number", n);
        checks.put(k);
        return k;
    }

    // ------------------------------------------------------------------ status list

    Answer status(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0211");
        }
        String account = r.xs("numCuenta");
        Xml x = null;
        for (JSONObject b : c.list("checkbooks")) {
            if (!Bank.digits(b.optString("account")).equals(Bank.digits(account))) {
                continue;
            }
            if (x == null) {
                x = Xml.ok("BM0211");
            }
            x.add(Xml.el("lisEstatusChequeras").add("codChequera", code(b)).add("codEstatus", b.optString("status"))
                    .add("fecha", Fmt.date(b.optString("date"), "dd/MM/yyyy"))
                    .add("codOficina", b.optString("office")).add("desOficina", b.optString("officeName")));
        }
        if (x == null) {
            return Xml.error("BM0211", "-2", NO_CHECKBOOKS);
        }
        return x.answer();
    }

    // ------------------------------------------------------------------ request

    Answer quantityAllowed(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0206");
        }
        JSONObject account = c.account(r.xs("numCuenta"));
        if (!checkingAccount(account)) {
            return Xml.error("BM0206", "-2", "La cuenta seleccionada no admite chequeras");
        }
        return Xml.ok("BM0206").add("cantPermitidas", Math.max(0, MAX_PENDING - pending(c, r.xs("numCuenta")))).answer();
    }

    Answer request(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0207");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0207", r.x("codClaveEspecial"));
        if (refused != null) {
            return refused;
        }
        String number = r.xs("numCuenta");
        JSONObject account = c.account(number);
        if (!checkingAccount(account)) {
            return Xml.error("BM0207", "-2", "La cuenta seleccionada no admite chequeras");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(r.xs("monSolicitar"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        int allowed = Math.max(0, MAX_PENDING - pending(c, number));
        if (quantity <= 0) {
            return Xml.error("BM0207", "BM0208", "Indique cuántas chequeras desea solicitar");
        }
        if (quantity > allowed) {
            return Xml.error("BM0207", "-2", "Solo puede solicitar " + allowed + " chequera(s) más para esta cuenta");
        }
        String office = r.xs("codOficina");
        if (office.isEmpty()) {
            return Xml.error("BM0207", "BM0208", "Indique la oficina donde retirará la chequera");
        }
        long next = 1;
        for (JSONObject b : c.list("checkbooks")) {
            if (Bank.digits(b.optString("account")).equals(Bank.digits(number))) {
                next = Math.max(next, Long.parseLong(b.optString("lastCheck")) + 1);
            }
        }
        JSONArray books = c.array("checkbooks");
        for (int i = 0; i < quantity; i++) {
            books.put(Json.obj("account", account.optString("number"),
                    "firstCheck", String.format(Locale.ROOT, "%06d", next),
                    "lastCheck", String.format(Locale.ROOT, "%06d", next + CHECKS_PER_BOOK - 1),
                    "status", REQUESTED, "date", Fmt.iso(new Date()), "office", office,
                    "officeName", officeName(r, office), "checks", new JSONArray()));
            next += CHECKS_PER_BOOK;
        }
        return Xml.ok("BM0207", "Su solicitud de " + quantity + " chequera(s) fue registrada. Podrá retirarla en la "
                        + officeName(r, office) + ". Referencia " + r.bank().nextReference())
                .add("cantPermitidas", allowed - quantity).answer();
    }

    /** The name of the branch with this office code (the data file's "branches"). */
    static String officeName(Request r, String office) {
        JSONArray branches = r.bank().root().optJSONArray("branches");
        for (int i = 0; branches != null && i < branches.length(); i++) {
            JSONObject b = branches.optJSONObject(i);
            if (b != null && office.equals(b.optString("codoficina"))) {
                return b.optString("name");
            }
        }
        return "Oficina " + office;
    }

    // ------------------------------------------------------------------ activate, suspend

    Answer activate(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0209");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0209", r.x("codClaveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject b = checkbook(c, r.xs("numCuenta"), r.xs("numChequeInicial"));
        if (b == null || !NOT_ACTIVATED.equals(b.optString("status"))) {
            return Xml.error("BM0209", "BM0210", "La chequera indicada no está pendiente de activación");
        }
        String first = b.optString("firstCheck");
        if (!first.substring(first.length() - 3).equals(r.xs("codDigitoEspecial"))) {
            return Xml.error("BM0209", "BM0211", "Los dígitos del cheque no corresponden a la chequera");
        }
        Json.put(b, "status", ACTIVE);
        return Xml.ok("BM0209", "Chequera activada").answer();
    }

    Answer suspendCheckBook(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0203");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0203", r.x("codClaveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject b = checkbook(c, r.xs("numCuenta"), r.xs("numChequeInicial"));
        if (b == null || !(ACTIVE.equals(b.optString("status")) || NOT_ACTIVATED.equals(b.optString("status")))) {
            return Xml.error("BM0203", "BM0204", "La chequera indicada no se puede suspender");
        }
        Json.put(b, "status", SUSPENDED);
        return Xml.ok("BM0203", "La chequera " + b.optString("firstCheck") + "-" + b.optString("lastCheck")
                + " ha sido suspendida. Referencia " + r.bank().nextReference()).answer();
    }

    Answer suspendCheck(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0202");
        }
        Answer refused = CardsHandlers.checkSpecialKey(c, "BM0202", r.x("codClaveEspecial"));
        if (refused != null) {
            return refused;
        }
        JSONObject b = bookOfCheck(c, r.xs("numCuenta"), r.xs("numCheque"));
        if (b == null || !ACTIVE.equals(b.optString("status"))) {
            return Xml.error("BM0202", "BM0205", "El cheque indicado no pertenece a una chequera activa de la cuenta");
        }
        JSONObject k = check(b, r.xs("numCheque"), true);
        if (k.has("status")) {
            return Xml.error("BM0202", "BM0206", "El cheque " + k.optString("number") + " ya está " + k.optString("status").toLowerCase(Locale.ROOT));
        }
        Json.put(k, "status", "SUSPENDIDO");
        Json.put(k, "date", Fmt.iso(new Date()));
        return Xml.ok("BM0202", "El cheque " + k.optString("number") + " ha sido suspendido. Referencia " + r.bank().nextReference()).answer();
    }

    // ------------------------------------------------------------------ conform

    Answer shapeCheck(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM0201");
        }
        Bank.Owned owned = r.bank().account(r.xs("numCuenta"));
        if (owned == null) {
            return Xml.error("BM0201", "BM0207", "La cuenta indicada no existe en el banco");
        }
        String holderDoc = owned.owner.s("documentType") + owned.owner.s("documentNumber");
        if (!holderDoc.equalsIgnoreCase(r.xs("numCedulaTitular"))) {
            return Xml.error("BM0201", "BM0208", "La cédula del titular no corresponde a la cuenta");
        }
        JSONObject b = bookOfCheck(owned.owner, r.xs("numCuenta"), r.xs("numCheque"));
        if (b == null || !ACTIVE.equals(b.optString("status"))) {
            return Xml.error("BM0201", "BM0205", "El cheque indicado no pertenece a una chequera activa de la cuenta");
        }
        JSONObject k = check(b, r.xs("numCheque"), true);
        if (k.has("status")) {
            return Xml.error("BM0201", "BM0206", "El cheque " + k.optString("number") + " ya está " + k.optString("status").toLowerCase(Locale.ROOT));
        }
        double amount = TransfersHandlers.amount(r, "monImporte");
        if (amount <= 0) {
            return Xml.error("BM0201", "BM1713", "El monto debe ser mayor que cero");
        }
        if (owned.product.optDouble("available") < amount) {
            return Xml.error("BM0201", "BM1710", "Saldo insuficiente en la cuenta para conformar el cheque");
        }
        String ref = r.bank().nextReference();
        Json.put(k, "status", "CONFORMADO");
        Json.put(k, "amount", amount);
        Json.put(k, "beneficiary", r.xs("nomBeneficiario"));
        Json.put(k, "beneficiaryDocument", r.xs("numCedulaBeneficiario"));
        Json.put(k, "issueDate", r.xs("fecGiro"));
        Json.put(k, "reference", ref);
        // the conformed amount stays held for the check
        Json.put(owned.product, "available", Bank.round(owned.product.optDouble("available") - amount));
        return Xml.ok("BM0201", "Cheque conformado").add("codConfirmacion", ref).answer();
    }
}
