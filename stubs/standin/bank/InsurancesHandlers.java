/*
 * Stand-in for the bank's servers: the customer's insurance policies (kept in the customer's
 * "insurances"): the detail of one policy (RetrieveInsuranceJson) and its alias
 * (UpdateInsuranceAliasJson), which the next detail shows.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsurancesHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.route("GET", BankServer.ROOT + "/RetrieveInsuranceJson/{insuranceId}", this::detail);
        server.route("PUT", BankServer.ROOT + "/UpdateInsuranceAliasJson/{insuranceId}", this::alias);
    }

    private static JSONObject insurance(Bank.Customer c, String id) {
        for (JSONObject i : c.list("insurances")) {
            if (i.optString("id").equals(id)) {
                return i;
            }
        }
        return null;
    }

    /** The name the bank gives the policy: its alias when the customer set one. */
    private static String displayName(JSONObject insurance) {
        String alias = insurance.isNull("alias") ? "" : insurance.optString("alias");
        return alias.isEmpty() ? insurance.optString("name") : alias;
    }

    Answer detail(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject i = insurance(c, r.var("insuranceId"));
        if (i == null) {
            return Json.error("INS001", "La póliza indicada no pertenece al cliente");
        }
        JSONObject o = Json.withResult("ok", null);
        for (String key : new String[] {"name", "alias", "policy", "typeCode", "typeDescription", "currency", "premium",
                "revaluation", "openingDate", "maturityDate", "durationCode", "durationDescription", "paymentMethodCode",
                "paymentMethodDescription", "incidencePhone", "insuredRisks", "coveredGuarantees", "beneficiaries", "phones"}) {
            if (i.has(key) && !i.isNull(key)) {
                Json.put(o, key, i.opt(key));
            }
        }
        Json.put(o, "name", displayName(i));
        Json.put(o, "insuresOtherRisks", false);
        Json.put(o, "holders", new JSONArray().put(Json.obj("document", c.s("documentType") + c.s("documentNumber"),
                "name", c.fullName(), "holdingCode", "T", "holdingDescription", "Tomador y asegurado")));
        JSONObject branch = i.optJSONObject("branch");
        if (branch != null) {
            Json.put(o, "managingBranch", branch);
        }
        JSONObject account = c.account(i.optString("account"));
        if (account != null) {
            Json.put(o, "associatedAccount", Json.obj("id", account.optString("number"),
                    "name", account.optString("typeDescription"), "alias", account.opt("alias"),
                    "iban", account.optString("formatted"), "currency", account.optString("currency"),
                    "availableBalance", account.optDouble("available")));
        }
        Json.put(o, "transactions", Json.obj("allowsConsult", true, "allowsOperate", false, "allowsDetailConsult", true));
        return Answer.json(o);
    }

    Answer alias(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject i = insurance(c, r.var("insuranceId"));
        if (i == null) {
            return Json.error("INS001", "La póliza indicada no pertenece al cliente");
        }
        String alias = r.json().optString("alias", "").trim();
        if (alias.length() > 20) {
            return Json.error("INS002", "El alias no puede tener más de 20 caracteres");
        }
        Json.put(i, "alias", alias.isEmpty() ? JSONObject.NULL : alias);
        JSONObject o = Json.withResult("ok", "El alias se ha guardado");
        Json.put(o, "name", displayName(i));
        return Answer.json(o);
    }
}
