/*
 * Stand-in for the bank's servers: the free-text search over the customer's movements
 * (ElasticSearchJson): the movements of the accounts named in "contracts" (every account when
 * empty) whose description holds the text, within the amounts, dates and kinds asked, ordered and
 * paged as asked.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        // op 40, GET
        server.route("GET", BankServer.ROOT + "/ElasticSearchJson", this::search);
    }

    Answer search(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        List<String> contracts = new ArrayList<String>();
        String contractsParam = request.param("contracts");
        if (contractsParam != null) {
            for (String s : contractsParam.split("[,;]")) {
                if (!Bank.digits(s).isEmpty()) {
                    contracts.add(Bank.digits(s));
                }
            }
        }
        String text = request.param("text");
        String needle = text != null ? text.trim().toLowerCase(Locale.ROOT) : "";
        Date from = AccountsHandlers.parseVE(request.param("fromDate"));
        Date to = AccountsHandlers.parseVE(request.param("toDate"));
        double min = request.param("minimumAmount") != null ? Fmt.parse(request.param("minimumAmount")) : -Double.MAX_VALUE;
        double max = request.param("maximumAmount") != null ? Fmt.parse(request.param("maximumAmount")) : Double.MAX_VALUE;
        boolean expenses = !"false".equals(request.param("includeExpenses"));
        boolean earnings = !"false".equals(request.param("includeEarnings"));
        if (!expenses && !earnings) {
            // a search by text alone asks for neither kind: every movement counts
            expenses = true;
            earnings = true;
        }

        List<JSONObject[]> found = new ArrayList<JSONObject[]>();
        for (JSONObject a : c.allAccounts()) {
            if (!contracts.isEmpty() && !contracts.contains(Bank.digits(a.optString("number")))) {
                continue;
            }
            for (JSONObject m : AccountsHandlers.movements(a, from, to)) {
                double amount = m.optDouble("amount");
                if (!needle.isEmpty() && !m.optString("description").toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
                if (Math.abs(amount) < min || Math.abs(amount) > max) {
                    continue;
                }
                if ((amount < 0 && !expenses) || (amount >= 0 && !earnings)) {
                    continue;
                }
                found.add(new JSONObject[] {a, m});
            }
        }
        Comparator<JSONObject[]> order = "AMOUNT".equals(request.param("orderField"))
                ? Comparator.comparingDouble(p -> p[1].optDouble("amount"))
                : Comparator.comparing(p -> p[1].optString("date"));
        if (!"ASCEND".equals(request.param("orderType"))) {
            order = order.reversed();
        }
        found.sort(order);

        int offset = AccountsHandlers.parseInt(request.param("offset"), 0);
        int limit = AccountsHandlers.parseInt(request.param("limit"),
                AccountsHandlers.parseInt(request.param("maxResults"), 100));
        JSONArray list = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JSONObject a = found.get(i)[0];
            JSONObject m = found.get(i)[1];
            double amount = m.optDouble("amount");
            double after = m.optDouble("balance");
            list.put(Json.obj("contract", a.optString("number"),
                    "id", m.optString("id"),
                    "familyCode", amount < 0 ? "CARGO" : "ABONO",
                    "typeCode", m.optString("type", amount < 0 ? "CARGO" : "ABONO"),
                    // the result rows show the type description as the movement's text
                    "typeDescription", m.optString("description"),
                    "conceptCode", m.optString("type", ""),
                    "conceptDescription", m.optString("description"),
                    "description", m.optString("description"),
                    "operationDate", Fmt.date(m.optString("date"), "yyyy-MM-dd"),
                    "valueDate", Fmt.date(m.optString("valueDate", m.optString("date")), "yyyy-MM-dd"),
                    "currency", a.optString("currency"),
                    "originalCurrency", a.optString("currency"),
                    "amount", amount,
                    "originalAmount", amount,
                    "accountBalanceAfterMovement", after,
                    "accountBalanceBeforeMovement", Bank.round(after - amount),
                    "isRetained", false,
                    "hasDetail", false,
                    "hasExtract", false));
        }
        JSONObject o = Json.ok();
        boolean more = offset + limit < found.size();
        Json.put(o, "thereAreMoreMovements", more);
        if (more) {
            Json.put(o, "offset", Integer.toString(offset + limit));
        }
        Json.put(o, "movements", list);
        return Answer.json(o);
    }
}
