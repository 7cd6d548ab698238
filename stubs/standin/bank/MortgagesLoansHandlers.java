/*
 * Stand-in for the bank's servers: loan and mortgage detail (RetrieveLoanXml BM1002), their
 * alias (Update{Loan,Mortgage}AliasJson) and amortization plan (Retrieve{Loan,Mortgage}AmortizationsJson).
 */
package standin.bank;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MortgagesLoansHandlers implements BankServer.HandlerModule {

    @Override
    public void register(BankServer server) {
        server.xml("BM1002", this::loan);
        server.route("*", BankServer.ROOT + "/UpdateLoanAliasJson/{id}", this::alias);
        server.route("*", BankServer.ROOT + "/UpdateMortgageAliasJson/{id}", this::alias);
        server.route("*", BankServer.ROOT + "/RetrieveLoanAmortizationsJson/{id}", this::amortizations);
        server.route("*", BankServer.ROOT + "/RetrieveMortgageAmortizationsJson/{id}", this::amortizations);
    }

    /**
     * The instalments still to pay, monthly from the next payment date: each pays the month's
     * interest on the balance and the rest of the instalment amount as principal (the last one
     * what remains); amortized is the principal repaid once that instalment is paid.
     */
    Answer amortizations(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject l = c.product("loans", r.var("id"));
        if (l == null) {
            return Json.error("LOA001", "El préstamo indicado no pertenece al cliente");
        }
        double balance = l.optDouble("balance");
        double amount = l.optDouble("amount");
        Calendar day = Calendar.getInstance();
        day.setTime(Fmt.date(l.optString("nextPaymentDate")));
        JSONArray plan = new JSONArray();
        int total = l.optInt("instalments");
        for (int n = l.optInt("paidInstalments") + 1; n <= total && balance > 0; n++) {
            double interests = Bank.round(balance * l.optDouble("rate") / 100 / 12);
            double principal = n == total ? balance
                    : Math.min(balance, Math.max(0, Bank.round(l.optDouble("paymentAmount") - interests)));
            balance = Bank.round(balance - principal);
            plan.put(Json.obj("date", Fmt.format(day.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"), "interests", interests,
                    "principal", principal, "amortized", Bank.round(amount - balance), "total", Bank.round(interests + principal),
                    "currency", "Bs.", "description", "Cuota " + n + " de " + total));
            day.add(Calendar.MONTH, 1);
        }
        JSONObject o = Json.ok();
        Json.put(o, "amortizations", plan);
        return Answer.json(o);
    }

    /** A new alias for a loan or mortgage; the answer gives the name it now goes by. */
    Answer alias(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject l = c.product("loans", r.var("id"));
        if (l == null) {
            return Json.error("LOA001", "El préstamo indicado no pertenece al cliente");
        }
        String alias = r.json().optString("alias", "").trim();
        if (alias.isEmpty() || alias.length() > 20) {
            return Json.error("LOA002", "Indique un alias de hasta 20 caracteres");
        }
        Json.put(l, "alias", alias);
        JSONObject o = Json.ok();
        Json.put(o, "name", alias);
        return Answer.json(o);
    }

    Answer loan(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Xml.sessionGone("BM1002");
        }
        JSONObject l = c.product("loans", r.xs("numPrestamo"));
        if (l == null) {
            return Xml.error("BM1002", "BM1002", "El préstamo indicado no pertenece al cliente");
        }
        int total = l.optInt("instalments");
        int paid = l.optInt("paidInstalments");
        double payment = l.optDouble("paymentAmount");
        double rate = l.optDouble("rate");
        double accrued = Bank.round(l.optDouble("balance") * rate / 100 / 12);
        String account = c.list("accounts").isEmpty() ? "" : c.list("accounts").get(0).optString("number");
        return Xml.ok("BM1002").add(Xml.el("regDetalle")
                .add("numPrestamo", l.optString("number"))
                .add("codTipo", "mortgage".equals(l.optString("kind")) ? "HIP" : "vehicle".equals(l.optString("kind")) ? "VEH" : "CON")
                .add("cantImporteInicial", Fmt.ve(l.optDouble("amount")))
                .add("fecOtorgamiento", Fmt.date(l.optString("startDate"), "dd-MM-yyyy"))
                // term: type 1 (months) followed by the number of instalments
                .add("numPlazo", "1" + total)
                .add("cantSaldo", Fmt.ve(l.optDouble("balance")))
                .add("fecPagoCuota", Fmt.date(l.optString("nextPaymentDate"), "dd-MM-yyyy"))
                .add("cantMontoCuota", Fmt.ve(payment))
                .add("cantTasa", Fmt.ve(rate))
                .add("numCuotasCanceladas", paid)
                .add("codCuentaAsociada", account)
                .add("numCuotasPendientes", Math.max(0, total - paid))
                .add("cantIntDevengado", Fmt.ve(accrued))
                .add("numCuotasVencidas", 0)
                .add("cantPagoTotal", Fmt.ve(l.optDouble("balance") + accrued))).answer();
    }
}
