/*
 * Stand-in for the bank's servers: savings and investment products kept in investment portfolios
 * (the customer's "portfolios": funds, pension plans, deposits, SICAV companies, euroterms, GBPs,
 * ISSPs and annuities) and reverse mortgages: the portfolio (RetrievePortfolio{,Assets,Activity}
 * Json), each product's detail and movements (RetrieveFund{,Movements}Json,
 * RetrievePensionPlan{,Movements}Json, RetrieveDeposit{,Movements}Json, RetrieveCompany...Json,
 * Retrieve{Euroterm,Gbp,Issp,Annuity,ReverseMortgage}Json), its alias (Update...AliasJson) and the
 * contributions to funds and pension plans (Create{Fund,PensionPlan}Contribution{Simulation,}Json),
 * which take the money from an account and buy shares at the product's liquid value. Balances,
 * valuations and interest are computed from the state when asked.
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SavingsInvestmentsHandlers implements BankServer.HandlerModule {

    /** Commission of a contribution, per cent of the amount. */
    static final double CONTRIBUTION_FEE = 0.0;

    /** Lists of products a portfolio keeps, by the name the portfolio answer gives them. */
    static final String[] PORTFOLIO_LISTS = {"funds", "pensionPlans", "deposits", "companies", "euroterms", "gbps", "issps", "annuities"};

    @Override
    public void register(BankServer server) {
        String r = BankServer.ROOT;
        server.route("*", r + "/RetrievePortfolioJson/{id}", this::portfolio);
        server.route("*", r + "/RetrievePortfolioAssetsJson/{id}", this::portfolioAssets);
        server.route("*", r + "/RetrievePortfolioActivityJson/{id}", this::portfolioActivity);
        server.route("*", r + "/RetrieveFundJson/{id}", this::fund);
        server.route("*", r + "/RetrieveFundMovementsJson/{id}", q -> movements(q, "funds", "fundName"));
        server.route("*", r + "/RetrievePensionPlanJson/{id}", this::pensionPlan);
        server.route("*", r + "/RetrievePensionPlanMovementsJson/{id}", q -> movements(q, "pensionPlans", "pensionPlanName"));
        server.route("*", r + "/RetrieveDepositJson/{id}", this::deposit);
        server.route("*", r + "/RetrieveDepositMovementsJson/{id}", q -> movements(q, "deposits", null));
        server.route("*", r + "/RetrieveCompanyJson/{id}", this::company);
        server.route("*", r + "/RetrieveCompanyActivityJson/{id}", this::companyActivity);
        server.route("*", r + "/RetrieveCompanyAssetsSummaryJson/{id}", this::companyAssetsSummary);
        server.route("*", r + "/RetrieveCompanyFixedIncomeAssetsJson/{id}", q -> companyAssets(q, "fixedIncomeAssets"));
        server.route("*", r + "/RetrieveCompanyVariableIncomeAssetsJson/{id}", q -> companyAssets(q, "variableIncomeAssets"));
        server.route("*", r + "/RetrieveCompanyAlternativeInvestmentAssetsJson/{id}", q -> companyAssets(q, "alternativeInvestmentAssets"));
        server.route("*", r + "/RetrieveCompanyCashAssetsJson/{id}", q -> companyAssets(q, "cashAssets"));
        server.route("*", r + "/RetrieveEurotermJson/{id}", q -> insurance(q, "euroterms"));
        server.route("*", r + "/RetrieveGbpJson/{id}", q -> insurance(q, "gbps"));
        server.route("*", r + "/RetrieveIsspJson/{id}", q -> insurance(q, "issps"));
        server.route("*", r + "/RetrieveAnnuityJson/{id}", q -> insurance(q, "annuities"));
        server.route("*", r + "/RetrieveReverseMortgageJson/{id}", q -> insurance(q, "reverseMortgages"));
        String[][] aliases = {{"Portfolio", "portfolios"}, {"Fund", "funds"}, {"PensionPlan", "pensionPlans"}, {"Deposit", "deposits"},
                {"Euroterm", "euroterms"}, {"Gbp", "gbps"}, {"Issp", "issps"}, {"Annuity", "annuities"}, {"ReverseMortgage", "reverseMortgages"}};
        for (String[] a : aliases) {
            server.route("*", r + "/Update" + a[0] + "AliasJson/{id}", q -> alias(q, a[1]));
        }
        server.route("*", r + "/CreateFundContributionSimulationJson/{id}", q -> contribution(q, "funds", true));
        server.route("*", r + "/CreateFundContributionJson/{id}", q -> contribution(q, "funds", false));
        server.route("*", r + "/CreatePensionPlanContributionSimulationJson/{id}", q -> contribution(q, "pensionPlans", true));
        server.route("*", r + "/CreatePensionPlanContributionJson/{id}", q -> contribution(q, "pensionPlans", false));
    }

    // ------------------------------------------------------------------ state

    /** The products of one kind the customer holds: in any portfolio, or of the customer itself. */
    static List<JSONObject> products(Bank.Customer c, String list) {
        if ("portfolios".equals(list)) {
            return c.list("portfolios");
        }
        List<JSONObject> out = new ArrayList<JSONObject>(c.list(list));
        for (JSONObject portfolio : c.list("portfolios")) {
            JSONArray a = portfolio.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject find(Bank.Customer c, String list, String id) {
        for (JSONObject p : products(c, list)) {
            if (p.optString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    static JSONObject portfolioOf(Bank.Customer c, JSONObject product) {
        for (JSONObject portfolio : c.list("portfolios")) {
            if (portfolio == product) {
                return portfolio;
            }
            for (String list : PORTFOLIO_LISTS) {
                JSONArray a = portfolio.optJSONArray(list);
                for (int i = 0; a != null && i < a.length(); i++) {
                    if (a.optJSONObject(i) == product) {
                        return portfolio;
                    }
                }
            }
        }
        return null;
    }

    static JSONObject copy(JSONObject o) {
        JSONObject out = new JSONObject();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Json.put(out, k, o.opt(k));
        }
        return out;
    }

    static Answer notFound() {
        return Json.error("SAV001", "El producto indicado no pertenece al cliente");
    }

    static String today() {
        return Fmt.format(new Date(), "yyyy-MM-dd");
    }

    /** A date-time of the data file as the app reads ISO dates: yyyy-MM-dd'T'HH:mm:ss'Z'. */
    static String iso(String text) {
        return Fmt.date(text, "yyyy-MM-dd'T'HH:mm:ss") + "Z";
    }

    // ------------------------------------------------------------------ valuation

    static double fundBalance(JSONObject f) {
        return Bank.round(f.optDouble("shares") * f.optDouble("liquidValue"));
    }

    static double companyEquity(JSONObject s) {
        return Bank.round(s.optDouble("shares") * s.optDouble("netAssetValue"));
    }

    /** Interest a deposit has earned so far: simple interest, days elapsed over 360, up to its term. */
    static double depositInterest(JSONObject d) {
        long days = (new Date().getTime() - Fmt.date(d.optString("openingDate")).getTime()) / (24L * 3600 * 1000);
        days = Math.max(0, Math.min(days, d.optInt("terms")));
        return Bank.round(d.optDouble("initialInvestmentAmount") * d.optDouble("interestRate") / 100 * days / 360);
    }

    static double depositBalance(JSONObject d) {
        return Bank.round(d.optDouble("initialInvestmentAmount") + depositInterest(d));
    }

    static double assetEquity(JSONObject asset) {
        return Bank.round(asset.optDouble("quantity") * asset.optDouble("exchange"));
    }

    /** The value of a product of this kind. */
    static double value(String list, JSONObject p) {
        switch (list) {
            case "funds":
            case "pensionPlans":
                return fundBalance(p);
            case "deposits":
                return depositBalance(p);
            case "companies":
                return companyEquity(p);
            case "gbps":
            case "issps":
                return p.optDouble("accumulatedSavings");
            case "euroterms":
            case "annuities":
                return p.optDouble("premiumInvested");
            default:
                return 0;
        }
    }

    static double portfolioEquity(JSONObject portfolio) {
        double total = 0;
        for (String list : PORTFOLIO_LISTS) {
            JSONArray a = portfolio.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                total += value(list, a.optJSONObject(i));
            }
        }
        JSONArray investments = portfolio.optJSONArray("investments");
        for (int i = 0; investments != null && i < investments.length(); i++) {
            JSONArray assets = investments.optJSONObject(i).optJSONArray("assets");
            for (int j = 0; assets != null && j < assets.length(); j++) {
                total += assetEquity(assets.optJSONObject(j));
            }
        }
        return Bank.round(total);
    }

    // ------------------------------------------------------------------ common parts

    static JSONObject transactions(boolean operate) {
        return Json.obj("allowsConsult", true, "allowsOperate", operate, "allowsDetailConsult", true,
                "canReceiveContribution", operate);
    }

    /** The account a product pays into and charges, as the answers describe it. */
    static JSONObject associatedAccount(Bank.Customer c, String number) {
        JSONObject a = number.isEmpty() ? null : c.account(number);
        if (a == null) {
            return null;
        }
        return Json.obj("id", a.optString("number"), "name", a.optString("typeDescription"),
                "alias", a.optString("alias", a.optString("typeDescription")), "ccc", a.optString("formatted"),
                "iban", a.optString("number"), "currency", a.optString("currency"), "availableBalance", a.optDouble("available"));
    }

    /**
     * The answer of a product's detail: the product's own fields (lists left out), its holders,
     * what it allows, its commissions, its account, name and alias.
     */
    static JSONObject detail(Bank.Customer c, JSONObject p, boolean operate) {
        JSONObject o = Json.ok();
        Iterator<String> keys = p.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (!(p.opt(k) instanceof JSONArray)) {
                Json.put(o, k, p.opt(k));
            }
        }
        Json.put(o, "number", p.optString("id"));
        Json.put(o, "alias", p.optString("alias", ""));
        Json.put(o, "currency", p.optString("currency", "Bs."));
        Json.put(o, "holders", new JSONArray().put(Json.obj("name", c.fullName(), "holdingCode", "T", "holdingDescription", "Titular")));
        Json.put(o, "transactions", transactions(operate));
        Json.put(o, "comissions", new JSONArray());
        JSONObject portfolio = portfolioOf(c, p);
        String account = p.optString("account", portfolio != null ? portfolio.optString("account") : "");
        JSONObject associated = associatedAccount(c, account);
        if (associated != null) {
            Json.put(o, "associatedAccount", associated);
        }
        return o;
    }

    // ------------------------------------------------------------------ portfolio

    Answer portfolio(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, "portfolios", r.var("id"));
        if (p == null) {
            return notFound();
        }
        JSONObject o = detail(c, p, false);
        Json.put(o, "code", p.optString("id"));
        Json.put(o, "valuationDate", today());
        Json.put(o, "equity", portfolioEquity(p));
        JSONObject products = new JSONObject();
        Json.put(products, "accounts", new JSONArray());
        Json.put(products, "stockAccounts", new JSONArray());
        String[] balanceKeys = {"currentBalance", "consolidatedRights", "currentBalance", "equity", null, "accumulatedSavings", "accumulatedSavings", null};
        for (int i = 0; i < PORTFOLIO_LISTS.length; i++) {
            String list = PORTFOLIO_LISTS[i];
            JSONArray out = new JSONArray();
            JSONArray a = p.optJSONArray(list);
            for (int j = 0; a != null && j < a.length(); j++) {
                JSONObject item = a.optJSONObject(j);
                JSONObject e = Json.obj("productFamilyCode", "investments", "subfamilyCode", list, "subfamilyTypeCode", list,
                        "id", item.optString("id"), "name", item.optString("name"), "alias", item.optString("alias", ""),
                        "currency", item.optString("currency", "Bs."), "transactions", transactions("funds".equals(list) || "pensionPlans".equals(list)));
                if (balanceKeys[i] != null) {
                    Json.put(e, balanceKeys[i], value(list, item));
                }
                for (String k : new String[] {"deathBenefit", "capitalOnMaturity", "premiumInvested", "nextRenewalDate", "lastRenewalDate",
                        "annuityGrowth", "lastAnnuity"}) {
                    if (item.has(k)) {
                        Json.put(e, k, item.opt(k));
                    }
                }
                out.put(e);
            }
            Json.put(products, list, out);
        }
        Json.put(o, "products", products);
        return Answer.json(o);
    }

    Answer portfolioAssets(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, "portfolios", r.var("id"));
        if (p == null) {
            return notFound();
        }
        JSONArray investments = p.optJSONArray("investments");
        double total = 0;
        for (int i = 0; investments != null && i < investments.length(); i++) {
            JSONArray assets = investments.optJSONObject(i).optJSONArray("assets");
            for (int j = 0; assets != null && j < assets.length(); j++) {
                total += assetEquity(assets.optJSONObject(j));
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; investments != null && i < investments.length(); i++) {
            JSONObject inv = investments.optJSONObject(i);
            JSONArray assets = new JSONArray();
            double equity = 0;
            JSONArray a = inv.optJSONArray("assets");
            for (int j = 0; a != null && j < a.length(); j++) {
                JSONObject asset = copy(a.optJSONObject(j));
                Json.put(asset, "equity", assetEquity(asset));
                equity += assetEquity(asset);
                assets.put(asset);
            }
            out.put(Json.obj("typeCode", inv.optString("typeCode"), "type", inv.optString("type"),
                    "percentage", total > 0 ? Bank.round(equity * 100 / total) : 0, "equity", Bank.round(equity), "assets", assets));
        }
        JSONObject o = Json.ok();
        Json.put(o, "investment", out);
        return Answer.json(o);
    }

    Answer portfolioActivity(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, "portfolios", r.var("id"));
        if (p == null) {
            return notFound();
        }
        JSONObject account = c.account(p.optString("account"));
        JSONArray out = new JSONArray();
        JSONArray a = p.optJSONArray("activity");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject op = a.optJSONObject(i);
            out.put(Json.obj("date", op.optString("date"), "activityType", op.optString("activityType"),
                    "quantity", op.optDouble("quantity"), "unitPrice", op.optDouble("unitPrice"),
                    "equity", Bank.round(op.optDouble("quantity") * op.optDouble("unitPrice")),
                    "availableBalance", account != null ? account.optDouble("available") : 0));
        }
        JSONObject o = Json.ok();
        Json.put(o, "operations", out);
        return Answer.json(o);
    }

    // ------------------------------------------------------------------ funds, plans, deposits

    Answer fund(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject f = find(c, "funds", r.var("id"));
        if (f == null) {
            return notFound();
        }
        JSONObject o = detail(c, f, true);
        Json.put(o, "description", f.optString("categoryDescription"));
        Json.put(o, "currentBalance", fundBalance(f));
        Json.put(o, "liquidValueDate", today());
        double invested = 0;
        JSONArray movements = f.optJSONArray("movements");
        for (int i = 0; movements != null && i < movements.length(); i++) {
            invested += movements.optJSONObject(i).optDouble("amount");
        }
        Json.put(o, "totalInvestmentValue", Bank.round(invested));
        Json.put(o, "isNational", true);
        Json.put(o, "isGuaranteed", false);
        Json.put(o, "marketName", "Bolsa de Valores de Caracas");
        return Answer.json(o);
    }

    Answer pensionPlan(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, "pensionPlans", r.var("id"));
        if (p == null) {
            return notFound();
        }
        JSONObject o = detail(c, p, true);
        Json.put(o, "description", p.optString("categoryDescription"));
        Json.put(o, "consolidatedRights", fundBalance(p));
        Json.put(o, "consolidatedRightsDate", today());
        Json.put(o, "liquidValueDate", today());
        Json.put(o, "isGuaranteed", false);
        return Answer.json(o);
    }

    Answer deposit(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject d = find(c, "deposits", r.var("id"));
        if (d == null) {
            return notFound();
        }
        JSONObject o = detail(c, d, false);
        Json.put(o, "currentBalance", depositBalance(d));
        Json.put(o, "generatedGrossInterest", depositInterest(d));
        Json.put(o, "apr", d.optDouble("interestRate"));
        Json.put(o, "lastRenewalDate", d.optString("openingDate"));
        JSONArray movements = d.optJSONArray("movements");
        Json.put(o, "lastMovementAmount", movements != null && movements.length() > 0 ? movements.optJSONObject(0).optDouble("amount") : 0);
        return Answer.json(o);
    }

    /** Movements of a fund, plan or deposit, newest first, between the dates asked (yyyy-MM-dd). */
    Answer movements(Request r, String list, String nameKey) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, list, r.var("id"));
        if (p == null) {
            return notFound();
        }
        Date from = r.param("fromDate") != null ? Fmt.date(r.param("fromDate")) : null;
        Date to = r.param("toDate") != null ? AccountsHandlers.endOfDay(Fmt.date(r.param("toDate"))) : null;
        if (from != null && to != null && from.after(to)) {
            return Json.error("SAV002", "La fecha inicial no puede ser posterior a la final");
        }
        JSONArray out = new JSONArray();
        JSONArray a = p.optJSONArray("movements");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject m = a.optJSONObject(i);
            Date when = Fmt.date(m.optString("operationDate"));
            if ((from != null && when.before(from)) || (to != null && when.after(to))) {
                continue;
            }
            JSONObject e = Json.obj("id", m.optString("id"), "typeCode", m.optString("typeCode"),
                    "typeDescription", m.optString("typeDescription"), "description", m.optString("description"),
                    "operationDate", iso(m.optString("operationDate")), "valueDate", iso(m.optString("valueDate", m.optString("operationDate"))),
                    "currency", p.optString("currency", "Bs."), "amount", m.optDouble("amount"));
            if (nameKey != null) {
                Json.put(e, "shares", m.optDouble("shares"));
                Json.put(e, "shareAmount", m.optDouble("shareAmount"));
                Json.put(e, "order", out.length() + 1);
                Json.put(e, "participantAccount", p.optString("id"));
                Json.put(e, "holderName", c.fullName());
                Json.put(e, nameKey, p.optString("name"));
            }
            out.put(e);
        }
        JSONObject o = Json.ok();
        Json.put(o, "movements", out);
        return Answer.json(o);
    }

    // ------------------------------------------------------------------ companies (SICAV)

    Answer company(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject s = find(c, "companies", r.var("id"));
        if (s == null) {
            return notFound();
        }
        JSONObject o = detail(c, s, false);
        Json.put(o, "equity", companyEquity(s));
        Json.put(o, "valuationDate", today());
        return Answer.json(o);
    }

    Answer companyActivity(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject s = find(c, "companies", r.var("id"));
        if (s == null) {
            return notFound();
        }
        Date from = r.param("fromDate") != null ? Fmt.date(r.param("fromDate")) : null;
        Date to = r.param("toDate") != null ? AccountsHandlers.endOfDay(Fmt.date(r.param("toDate"))) : null;
        JSONArray out = new JSONArray();
        JSONArray a = s.optJSONArray("activity");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject op = a.optJSONObject(i);
            Date when = Fmt.date(op.optString("date"));
            if ((from != null && when.before(from)) || (to != null && when.after(to))) {
                continue;
            }
            out.put(Json.obj("date", op.optString("date"), "activityType", op.optString("activityType"),
                    "stockName", op.optString("stockName"), "quantity", op.optDouble("quantity"),
                    "unitPrice", op.optDouble("unitPrice"), "equity", Bank.round(op.optDouble("quantity") * op.optDouble("unitPrice"))));
        }
        JSONObject o = Json.ok();
        Json.put(o, "operations", out);
        return Answer.json(o);
    }

    static final String[] COMPANY_ASSETS = {"fixedIncomeAssets", "variableIncomeAssets", "alternativeInvestmentAssets", "cashAssets"};

    static double assetsTotal(JSONObject s, String list) {
        double total = 0;
        JSONArray a = s.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            total += a.optJSONObject(i).optDouble("currentEquity");
        }
        return Bank.round(total);
    }

    static double companyAssetsTotal(JSONObject s) {
        double total = 0;
        for (String list : COMPANY_ASSETS) {
            total += assetsTotal(s, list);
        }
        return total;
    }

    Answer companyAssetsSummary(Request r) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject s = find(c, "companies", r.var("id"));
        if (s == null) {
            return notFound();
        }
        double wealth = companyAssetsTotal(s);
        String[] names = {"fixedIncomeInvestments", "variableIncomeInvestments", "alternativeInvestments", "cashAssets"};
        JSONObject o = Json.ok();
        for (int i = 0; i < names.length; i++) {
            double total = assetsTotal(s, COMPANY_ASSETS[i]);
            Json.put(o, names[i] + "Total", total);
            Json.put(o, names[i] + "Percentage", wealth > 0 ? Bank.round(total * 100 / wealth) : 0);
        }
        double remainder = Bank.round(companyEquity(s) - wealth);
        Json.put(o, "remainderAssetsTotal", remainder);
        Json.put(o, "remainderAssetsPercentage", companyEquity(s) > 0 ? Bank.round(remainder * 100 / companyEquity(s)) : 0);
        Json.put(o, "wealthAssetsTotal", companyEquity(s));
        Json.put(o, "wealthAssetsPercentage", 100);
        return Answer.json(o);
    }

    /** One kind of the company's assets, each with its gain and weight, and a total row. */
    Answer companyAssets(Request r, String list) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject s = find(c, "companies", r.var("id"));
        if (s == null) {
            return notFound();
        }
        double wealth = companyAssetsTotal(s);
        double listTotal = assetsTotal(s, list);
        JSONArray out = new JSONArray();
        JSONArray a = s.optJSONArray(list);
        double original = 0;
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject asset = copy(a.optJSONObject(i));
            double current = asset.optDouble("currentEquity");
            original += asset.optDouble("originalEquity");
            Json.put(asset, "currency", asset.optString("currency", "Bs."));
            Json.put(asset, "totalEquity", current);
            Json.put(asset, "gainLost", Bank.round(current - asset.optDouble("originalEquity")));
            Json.put(asset, "weight", wealth > 0 ? Bank.round(current * 100 / wealth) : 0);
            Json.put(asset, "cashWeight", listTotal > 0 ? Bank.round(current * 100 / listTotal) : 0);
            Json.put(asset, "alternativeInvestmentWeight", listTotal > 0 ? Bank.round(current * 100 / listTotal) : 0);
            Json.put(asset, "total", false);
            out.put(asset);
        }
        out.put(Json.obj("name", "Total", "currency", "Bs.", "originalEquity", Bank.round(original), "currentEquity", listTotal,
                "totalEquity", listTotal, "gainLost", Bank.round(listTotal - original),
                "weight", wealth > 0 ? Bank.round(listTotal * 100 / wealth) : 0, "total", true));
        JSONObject o = Json.ok();
        Json.put(o, "assets", out);
        return Answer.json(o);
    }

    // ------------------------------------------------------------------ insurance-like products

    /** Euroterms, GBPs, ISSPs, annuities and reverse mortgages: their detail as kept. */
    Answer insurance(Request r, String list) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, list, r.var("id"));
        if (p == null) {
            return notFound();
        }
        return Answer.json(detail(c, p, false));
    }

    // ------------------------------------------------------------------ changes

    /** A new alias for a product; the answer gives the product's name. */
    Answer alias(Request r, String list) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, list, r.var("id"));
        if (p == null) {
            return notFound();
        }
        String alias = r.json().optString("alias", "").trim();
        if (alias.isEmpty()) {
            return Json.error("SAV003", "Indique el alias del producto");
        }
        if (alias.length() > 20) {
            return Json.error("SAV004", "El alias no puede tener más de 20 caracteres");
        }
        Json.put(p, "alias", alias);
        JSONObject o = Json.ok();
        Json.put(o, "name", p.optString("name"));
        return Answer.json(o);
    }

    /**
     * A contribution to a fund or pension plan from one of the customer's accounts: the
     * simulation gives its commission; the contribution itself charges the account and buys
     * shares at the product's liquid value.
     */
    Answer contribution(Request r, String list, boolean simulation) {
        Bank.Customer c = r.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject p = find(c, list, r.var("id"));
        if (p == null) {
            return notFound();
        }
        JSONObject body = r.json();
        String source = body.optString("sourceAccountId", "");
        if (source.isEmpty() || "null".equals(source)) {
            source = body.optString("sourceAccountIban", "");
        }
        JSONObject account = c.account(source);
        if (account == null) {
            return Json.error("SAV005", "La cuenta de cargo no pertenece al cliente");
        }
        double amount = Bank.round(body.optDouble("amount", 0));
        if (!(amount > 0)) {
            return Json.error("SAV006", "El importe debe ser mayor que cero");
        }
        if (p.has("minimumContribution") && amount < p.optDouble("minimumContribution")) {
            return Json.error("SAV007", "La aportación mínima es de " + Fmt.ve(p.optDouble("minimumContribution")) + " Bs.");
        }
        if (p.has("maximumContribution") && amount > p.optDouble("maximumContribution")) {
            return Json.error("SAV008", "La aportación máxima es de " + Fmt.ve(p.optDouble("maximumContribution")) + " Bs.");
        }
        double commission = Bank.round(amount * CONTRIBUTION_FEE / 100);
        if (account.optDouble("available") < amount + commission) {
            return Json.error("SAV009", "Saldo insuficiente en la cuenta de cargo");
        }
        JSONObject o = Json.ok();
        Json.put(o, "comission", commission);
        Json.put(o, "currency", account.optString("currency"));
        if (simulation) {
            return Answer.json(o);
        }
        String ref = r.bank().nextReference();
        r.bank().book(account, ("funds".equals(list) ? "SUSCRIPCION FONDO " : "APORTACION PLAN ") + p.optString("id"), -(amount + commission), ref);
        double shares = Bank.round(amount / p.optDouble("liquidValue"));
        Json.put(p, "shares", Bank.round(p.optDouble("shares") + shares));
        JSONArray movements = p.optJSONArray("movements");
        JSONArray sorted = new JSONArray();
        sorted.put(Json.obj("id", ref, "typeCode", "funds".equals(list) ? "SUS" : "APO",
                "typeDescription", "funds".equals(list) ? "Suscripción" : "Aportación",
                "description", "funds".equals(list) ? "SUSCRIPCION" : "APORTACION", "operationDate", Fmt.iso(new Date()),
                "shares", shares, "amount", amount, "shareAmount", p.optDouble("liquidValue")));
        for (int i = 0; movements != null && i < movements.length(); i++) {
            sorted.put(movements.opt(i));
        }
        Json.put(p, "movements", sorted);
        Json.put(o, "reference", ref);
        return Answer.json(o);
    }
}
