/*
 * Stand-in for the bank's servers: the customer's frequents: saving, changing and deleting a
 * frequent payee of each kind of transfer or payment (BM1901-BM1935), and the list of service
 * frequents the payment forms offer (RetrieveServicesFrequentsXml BM1006). Transfer and card
 * payees are kept in the customer's "payees" (which the transfer forms list), service frequents
 * in "frequents".
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class FrequentsHandlers implements BankServer.HandlerModule {

    /** A kind of frequent: where it is kept and the service type code the app filters on. */
    enum Kind {
        THIRD("payees", "third", null, "transferencia a terceros"),
        THIRD_CURRENCY("payees", "third", null, "transferencia a terceros en divisas"),
        OTHER("payees", "other", null, "transferencia a otros bancos"),
        THIRD_CARD("payees", "thirdCard", null, "pago de tarjeta de terceros"),
        OTHER_CARD("payees", "otherCard", null, "pago de tarjeta de otros bancos"),
        MOBILE_CASH("frequents", "mobileCash", "059", "Dinero móvil"),
        CANTV("frequents", "cantv", "011", "CANTV"),
        EDC("frequents", "edc", "012", "Electricidad de Caracas"),
        MOVISTAR("frequents", "movistar", "021", "Movistar pospago"),
        MOVILNET("frequents", "movilnet", "022", "Movilnet pospago"),
        MOVISTAR_RECHARGE("frequents", "movistarRecharge", "023", "Recarga Movistar"),
        DIGITEL("frequents", "digitel", "029", "Recarga Digitel");

        final String list;
        final String name;
        final String code;
        final String label;

        Kind(String list, String name, String code, String label) {
            this.list = list;
            this.name = name;
            this.code = code;
            this.label = label;
        }

        String numberKey() {
            return "payees".equals(list) ? "account" : "number";
        }
    }

    enum Action { CREATE, UPDATE, DELETE }

    @Override
    public void register(BankServer server) {
        server.xml("BM1006", this::serviceFrequents);
        op(server, "BM1911", Kind.THIRD, Action.CREATE);
        op(server, "BM1922", Kind.THIRD, Action.UPDATE);
        op(server, "BM1933", Kind.THIRD, Action.DELETE);
        server.xml("BM1935", this::thirdCurrency);
        op(server, "BM1910", Kind.OTHER, Action.CREATE);
        op(server, "BM1921", Kind.OTHER, Action.UPDATE);
        op(server, "BM1932", Kind.OTHER, Action.DELETE);
        op(server, "BM1909", Kind.THIRD_CARD, Action.CREATE);
        op(server, "BM1920", Kind.THIRD_CARD, Action.UPDATE);
        op(server, "BM1931", Kind.THIRD_CARD, Action.DELETE);
        op(server, "BM1908", Kind.OTHER_CARD, Action.CREATE);
        op(server, "BM1919", Kind.OTHER_CARD, Action.UPDATE);
        op(server, "BM1930", Kind.OTHER_CARD, Action.DELETE);
        op(server, "BM1901", Kind.MOBILE_CASH, Action.CREATE);
        op(server, "BM1912", Kind.MOBILE_CASH, Action.UPDATE);
        op(server, "BM1923", Kind.MOBILE_CASH, Action.DELETE);
        op(server, "BM1907", Kind.MOVISTAR_RECHARGE, Action.CREATE);
        op(server, "BM1918", Kind.MOVISTAR_RECHARGE, Action.UPDATE);
        op(server, "BM1929", Kind.MOVISTAR_RECHARGE, Action.DELETE);
        op(server, "BM1903", Kind.DIGITEL, Action.CREATE);
        op(server, "BM1914", Kind.DIGITEL, Action.UPDATE);
        op(server, "BM1925", Kind.DIGITEL, Action.DELETE);
        op(server, "BM1906", Kind.MOVISTAR, Action.CREATE);
        op(server, "BM1917", Kind.MOVISTAR, Action.UPDATE);
        op(server, "BM1928", Kind.MOVISTAR, Action.DELETE);
        op(server, "BM1905", Kind.MOVILNET, Action.CREATE);
        op(server, "BM1916", Kind.MOVILNET, Action.UPDATE);
        op(server, "BM1927", Kind.MOVILNET, Action.DELETE);
        op(server, "BM1902", Kind.CANTV, Action.CREATE);
        op(server, "BM1913", Kind.CANTV, Action.UPDATE);
        op(server, "BM1924", Kind.CANTV, Action.DELETE);
        op(server, "BM1904", Kind.EDC, Action.CREATE);
        op(server, "BM1915", Kind.EDC, Action.UPDATE);
        op(server, "BM1926", Kind.EDC, Action.DELETE);
    }

    private void op(BankServer server, String code, Kind kind, Action action) {
        server.xml(code, r -> manage(r, code, kind, action, null));
    }

    // ------------------------------------------------------------------ list

    static Kind kindOf(JSONObject f) {
        for (Kind k : Kind.values()) {
            if (k.code != null && (k.name.equals(f.optString("kind")) || k.code.equals(f.optString("kind")))) {
                return k;
            }
        }
        return null;
    }

    Answer serviceFrequents(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1006");
        }
        Xml x = Xml.ok("BM1006");
        for (JSONObject f : c.list("frequents")) {
            Kind k = kindOf(f);
            if (k != null && k != Kind.MOBILE_CASH) {
                x.add(Xml.el("lisServicios").add("codContrato", f.optString("number")).add("codTipo", k.code)
                        .add("desTipo", k.label).add("descripcion", f.optString("alias")));
            }
        }
        return x.answer();
    }

    /**
     * The mobile cash frequents (RetrieveMobileCashFrequentsXml), which share the code BM2206 with
     * the cards for CVV: told apart by the card number the request carries.
     */
    static Answer mobileCashFrequents(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM2206");
        }
        Xml x = Xml.ok("BM2206");
        for (JSONObject f : c.list("frequents")) {
            if (kindOf(f) == Kind.MOBILE_CASH) {
                String document = f.optString("documentNumber");
                x.add(Xml.el("lisServiciosDineroMovil").add("codContrato", f.optString("number"))
                        .add("codTipo", Kind.MOBILE_CASH.code).add("desTipo", Kind.MOBILE_CASH.label)
                        .add("descripcion", f.optString("alias")).add("nombreBeneficiario", f.optString("holder"))
                        .add("cedulaBeneficiario", document.isEmpty() || Character.isLetter(document.charAt(0))
                                ? document : f.optString("documentType", "V") + document));
            }
        }
        return x.answer();
    }

    // ------------------------------------------------------------------ save, change, delete

    static JSONObject find(Bank.Customer c, Kind kind, String number, String currency) {
        String n = Bank.digits(number);
        for (JSONObject f : c.list(kind.list)) {
            boolean sameKind = kind.code != null ? kindOf(f) == kind : kind.name.equals(f.optString("kind"));
            if (sameKind && Bank.digits(f.optString(kind.numberKey())).equals(n)
                    && (currency == null || currency.equals(f.optString("currency", "Bs.")))) {
                return f;
            }
        }
        return null;
    }

    static String first(Request r, String... names) {
        return TransfersHandlers.first(r, names);
    }

    /** Checks the number of a new frequent of this kind; null when it is fine. */
    private String refusal(Request r, Bank.Customer c, Kind kind, String number) {
        String n = Bank.digits(number);
        switch (kind) {
            case THIRD: {
                Bank.Owned target = r.bank().account(n);
                if (target == null) {
                    return "La cuenta indicada no existe en el banco";
                }
                if (target.owner == c) {
                    return "La cuenta indicada es suya: no hace falta guardarla como frecuente";
                }
                return null;
            }
            case THIRD_CURRENCY:
                if (n.length() != 20 || !n.startsWith(r.bank().info().optString("code", "0108"))) {
                    return "Indique una cuenta en divisas de este banco (20 dígitos)";
                }
                return c.account(n) != null ? "La cuenta indicada es suya: no hace falta guardarla como frecuente" : null;
            case OTHER:
                if (n.length() != 20) {
                    return "El número de cuenta debe tener 20 dígitos";
                }
                return n.startsWith(r.bank().info().optString("code", "0108"))
                        ? "La cuenta indicada es de este banco: guárdela como frecuente de terceros" : null;
            case THIRD_CARD: {
                Bank.Owned card = r.bank().card(n);
                if (n.length() != 16) {
                    return "El número de tarjeta debe tener 16 dígitos";
                }
                return card != null && card.owner == c ? "La tarjeta indicada es suya: no hace falta guardarla como frecuente" : null;
            }
            case OTHER_CARD:
                return n.length() < 15 || n.length() > 16 ? "El número de tarjeta no es válido" : null;
            case MOBILE_CASH:
            case MOVISTAR:
            case MOVILNET:
            case MOVISTAR_RECHARGE:
            case DIGITEL:
            case CANTV:
                return n.length() < 10 || n.length() > 11 ? "El número de teléfono no es válido" : null;
            case EDC:
                return n.isEmpty() ? "Indique el número de contrato" : null;
            default:
                return null;
        }
    }

    private void fill(Request r, Bank.Customer c, Kind kind, JSONObject f, String alias) {
        Json.put(f, "alias", alias);
        String holder = first(r, "desBeneficiario", "nomBeneficiario", "nombreBeneficiario");
        String email = first(r, "correoBeneficiario");
        String document = first(r, "cedulaBeneficiario", "numCedula");
        switch (kind) {
            case THIRD:
            case THIRD_CURRENCY: {
                Bank.Owned target = r.bank().account(f.optString("account"));
                Json.put(f, "bank", r.bank().info().optString("code", "0108"));
                Json.put(f, "bankName", r.bank().info().optString("name"));
                Json.put(f, "beneficiary", target != null ? target.owner.fullName() : holder);
                if (target != null) {
                    Json.put(f, "documentType", target.owner.s("documentType"));
                    Json.put(f, "documentNumber", target.owner.s("documentNumber"));
                }
                break;
            }
            case THIRD_CARD: {
                Bank.Owned card = r.bank().card(f.optString("account"));
                Json.put(f, "bank", r.bank().info().optString("code", "0108"));
                Json.put(f, "bankName", r.bank().info().optString("name"));
                if (card != null) {
                    Json.put(f, "beneficiary", card.owner.fullName());
                    Json.put(f, "documentType", card.owner.s("documentType"));
                    Json.put(f, "documentNumber", card.owner.s("documentNumber"));
                }
                break;
            }
            case OTHER:
            case OTHER_CARD: {
                String bank = first(r, "idBancoBeneficiario");
                if (bank.isEmpty() && kind == Kind.OTHER) {
                    bank = Bank.digits(f.optString("account")).substring(0, 4);
                }
                if (!bank.isEmpty()) {
                    Json.put(f, "bank", bank);
                }
                if (!holder.isEmpty()) {
                    Json.put(f, "beneficiary", holder);
                }
                if (!document.isEmpty()) {
                    String letter = document.substring(0, 1).toUpperCase(Locale.ROOT);
                    boolean typed = Character.isLetter(letter.charAt(0));
                    Json.put(f, "documentType", typed ? letter : "V");
                    Json.put(f, "documentNumber", typed ? document.substring(1) : document);
                }
                break;
            }
            default:
                if (!holder.isEmpty() && kind != Kind.MOBILE_CASH) {
                    Json.put(f, "holder", holder);
                }
                if (!document.isEmpty()) {
                    Json.put(f, "documentNumber", document);
                }
                String service = first(r, "numServicio");
                if (!service.isEmpty()) {
                    Json.put(f, "serviceNumber", service);
                }
        }
        if (!email.isEmpty()) {
            Json.put(f, "email", email);
        }
    }

    Answer manage(Request r, String code, Kind kind, Action action, String currency) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone(code);
        }
        String number = first(r, "cuentaContrato");
        if (Bank.digits(number).isEmpty()) {
            return Xml.error(code, "BM1940", "Indique el número del frecuente");
        }
        // mobile cash frequents carry their alias as the beneficiary's name
        String alias = kind == Kind.MOBILE_CASH ? first(r, "nombreBeneficiario") : first(r, "referencia", "alias");
        if (currency == null && kind == Kind.THIRD) {
            currency = "Bs.";
        }
        JSONObject existing = find(c, kind, number, currency);
        switch (action) {
            case CREATE: {
                if (existing != null) {
                    return Xml.error(code, "BM1941", "Ya tiene un frecuente de " + kind.label + " con ese número");
                }
                if (alias.isEmpty()) {
                    return Xml.error(code, "BM1942", "Indique el alias del frecuente");
                }
                String refused = refusal(r, c, kind, number);
                if (refused != null) {
                    return Xml.error(code, "BM1943", refused);
                }
                JSONObject f = Json.obj("id", r.bank().nextReference(), "kind", kind.name,
                        kind.numberKey(), Bank.digits(number));
                if ("payees".equals(kind.list)) {
                    Json.put(f, "currency", currency != null ? currency : "Bs.");
                }
                fill(r, c, kind, f, alias);
                c.array(kind.list).put(f);
                return Xml.ok(code, "El frecuente " + alias + " fue guardado").answer();
            }
            case UPDATE: {
                if (existing == null) {
                    return Xml.error(code, "BM1944", "No tiene un frecuente de " + kind.label + " con ese número");
                }
                if (alias.isEmpty()) {
                    return Xml.error(code, "BM1942", "Indique el alias del frecuente");
                }
                fill(r, c, kind, existing, alias);
                return Xml.ok(code, "El frecuente " + alias + " fue modificado").answer();
            }
            default: {
                if (existing == null) {
                    return Xml.error(code, "BM1944", "No tiene un frecuente de " + kind.label + " con ese número");
                }
                JSONArray list = c.array(kind.list);
                for (int i = 0; i < list.length(); i++) {
                    if (list.optJSONObject(i) == existing) {
                        list.remove(i);
                        break;
                    }
                }
                return Xml.ok(code, "El frecuente " + existing.optString("alias") + " fue eliminado").answer();
            }
        }
    }

    /** Third-party frequents in a foreign currency: opcion 1 saves, 2 changes, 3 deletes. */
    Answer thirdCurrency(Request r) {
        // the currency as the account type names it ("CCE-USD") or alone ("USD")
        String code = r.xs("moneda").toUpperCase(Locale.ROOT);
        String currency = code.endsWith("USD") ? "USD" : code.endsWith("EUR") ? "EUR" : "";
        if (currency.isEmpty()) {
            return Xml.error("BM1935", "BM1945", "Indique la moneda del frecuente (USD o EUR)");
        }
        switch (r.xs("opcion")) {
            case "1":
                return manage(r, "BM1935", Kind.THIRD_CURRENCY, Action.CREATE, currency);
            case "2":
                return manage(r, "BM1935", Kind.THIRD_CURRENCY, Action.UPDATE, currency);
            case "3":
                return manage(r, "BM1935", Kind.THIRD_CURRENCY, Action.DELETE, currency);
            default:
                return Xml.error("BM1935", "BM1946", "Opción no válida");
        }
    }
}
