/*
 * Stand-in for the bank's servers: the global position (GlobalPosition BM2711: every product of
 * the customer with its balances and totals), the debit cards (RetrieveDebitCardXml BM1621), the
 * customer's manager (RetrieveManagerJson), the game status (RetrieveGameStatusJson) and the
 * notifications (RetrieveNotificationsJson).
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class DashboardHandlers implements BankServer.HandlerModule {

    /** Global position list name of each loan kind, and whether it shows the debt as monDeudaTotal. */
    static final String[][] LOAN_LISTS = {
            {"consumer", "lisConsumos", "Consumos"},
            {"tourism", "lisPrestamosTurismo", "PrestamosTurismo"},
            {"liquidCredit", "lisPrestamosCreditoLiquido", "PrestamosCreditoLiquido"},
            {"mortgage", "lisPrestamosHipotecarios", "PrestamosHipotecarios"},
            {"vehicle", "lisPrestamosVehiculo", "PrestamosVehiculo"},
            {"creditLine", "lisLineasCredito", "LineasCredito"},
            {"manufacturing", "lisManufactura", "Manufactura"},
            {"microcredit", "lisMicrocreditos", "Microcreditos"},
            {"promissoryNote", "lisPagares", "Pagares"},
            {"specialProgram", "lisProgramasEspeciales", "ProgramasEspeciales"},
            {"planMayor", "lisPlanMayor", "PlanMayor"},
            {"policy", "lisPolizas", "Polizas"}};

    @Override
    public void register(BankServer server) {
        server.xml("BM2711", this::globalPosition);
        server.xml("BM1621", this::debitCards);
        // op 2, GET
        server.route("GET", BankServer.ROOT + "/RetrieveManagerJson", this::manager);
        server.route("GET", BankServer.ROOT + "/RetrieveGameStatusJson", this::gameStatus);
        server.route("GET", BankServer.ROOT + "/RetrieveNotificationsJson", this::notifications);
    }

    // ------------------------------------------------------------------ BM2711

    Answer globalPosition(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM2711");
        }
        Xml x = Xml.ok("BM2711");
        java.util.Date last = c.s("lastAccess").isEmpty() ? new java.util.Date() : Fmt.date(c.s("lastAccess"));
        x.add(Xml.el("regCliente")
                .add("numCliente", c.s("clientNumber"))
                .add("indCedula", c.s("documentType"))
                .add("numCedula", c.s("documentNumber"))
                .add("numTarjeta", c.s("cardNumber"))
                .add("codPerfil", c.s("profile"))
                .add("idUser", c.s("clientNumber"))
                .add("desNombre", c.fullName().toUpperCase(Locale.ROOT))
                .add("desEmail", c.s("email"))
                .add("desTelefono", c.s("phone"))
                .add("fecNacimiento", Fmt.date(c.s("birthDate"), "dd/MM/yyyy"))
                .add("indClaveVencida", "N")
                .add("indDatosActualizados", "S")
                .add("cantProvimillas", c.data().optInt("provimillas"))
                .add("fecUltimoAcceso", Fmt.format(last, "dd/MM/yyyy"))
                .add("horUltimoAcceso", Fmt.format(last, "hh:mm:ssa").toUpperCase(Locale.US))
                .add("indInterfaz", "M"));

        double accAvailable = 0, accTotal = 0;
        for (JSONObject a : c.list("accounts")) {
            x.add(account("lisCuentas", a));
            accAvailable += a.optDouble("available");
            accTotal += a.optDouble("total");
        }
        double extAvailable = 0, extTotal = 0;
        for (JSONObject a : c.list("foreignAccounts")) {
            x.add(account("lisCuentasExt", a));
            extAvailable += a.optDouble("available");
            extTotal += a.optDouble("total");
        }
        double trust = 0;
        for (JSONObject t : c.list("trustFunds")) {
            x.add(Xml.el("lisFideicomisos").add("numContrato", t.optString("number"))
                    .add("descripcion", t.optString("description")).add("desTipo", t.optString("type"))
                    .add("desFideicomiso", t.optString("name")).add("monTotal", Fmt.ve(t.optDouble("total"))));
            trust += t.optDouble("total");
        }
        for (JSONObject f : c.list("mutualFunds")) {
            x.add(Xml.el("lisFondosMutuales").add("numContrato", f.optString("number"))
                    .add("codChaso", f.optString("chaso")).add("codTipo", f.optString("type"))
                    .add("descricion", f.optString("description")).add("codStatus", f.optString("status"))
                    .add("desStatus", f.optString("statusDescription")).add("monSaldo", Fmt.ve(f.optDouble("balance")))
                    .add("monValorAccion", Fmt.ve(f.optDouble("shareValue"))).add("cantNumAcciones", Fmt.ve(f.optDouble("shares"))));
        }
        double investments = 0;
        for (JSONObject t : c.list("termInvestments")) {
            x.add(Xml.el("lisInversionesPlazo").add("numContrato", t.optString("number"))
                    .add("codTipo", t.optString("type")).add("desTipo", t.optString("typeDescription"))
                    .add("fecVencimiento", Fmt.date(t.optString("dueDate"), "yyyy-MM-dd"))
                    .add("monto", Fmt.ve(t.optDouble("amount"))).add("monTasa", Fmt.ve(t.optDouble("rate")))
                    .add("cantPlazo", t.optString("term")));
            investments += t.optDouble("amount");
        }
        double[] loanPayment = new double[LOAN_LISTS.length];
        double[] loanBalance = new double[LOAN_LISTS.length];
        for (JSONObject l : c.list("loans")) {
            for (int i = 0; i < LOAN_LISTS.length; i++) {
                if (LOAN_LISTS[i][0].equals(l.optString("kind"))) {
                    boolean mortgage = "mortgage".equals(LOAN_LISTS[i][0]);
                    x.add(Xml.el(LOAN_LISTS[i][1]).add("numContrato", l.optString("number"))
                            .add("numContratoFormateado", l.optString("formatted"))
                            .add("fecProximoPago", Fmt.date(l.optString("nextPaymentDate"), "dd/MM/yyyy"))
                            .add("montoAPagar", Fmt.ve(l.optDouble("paymentAmount")))
                            .add(mortgage ? "monDeudaTotal" : "monSaldo", Fmt.ve(l.optDouble("balance"))));
                    loanPayment[i] += l.optDouble("paymentAmount");
                    loanBalance[i] += l.optDouble("balance");
                }
            }
        }
        double tdcAvailable = 0, tdcBalance = 0;
        for (JSONObject card : c.list("creditCards")) {
            if (!card.optBoolean("active", true)) {
                continue; // a card still to activate comes in the cards to activate (BM1617)
            }
            x.add(Xml.el("lisTarjetasCredito").add("numTarjeta", card.optString("number"))
                    .add("numTarjetaFormateada", card.optString("formatted"))
                    .add("codMarca", card.optString("brandCode")).add("desMarca", card.optString("brand"))
                    .add("cantAdicionales", card.optInt("additional"))
                    .add("monDisponible", Fmt.ve(card.optDouble("available")))
                    .add("monLimite", Fmt.ve(card.optDouble("limit")))
                    .add("monPagoMinimo", Fmt.ve(card.optDouble("minimumPayment")))
                    .add("monSaldo", Fmt.ve(card.optDouble("balance"))));
            tdcAvailable += card.optDouble("available");
            tdcBalance += card.optDouble("balance");
        }
        double lciAvailable = 0;
        for (JSONObject l : c.list("creditLines")) {
            x.add(Xml.el("listaTarjeLci").add("numTarjetaTdc", l.optString("number"))
                    .add("tipo", l.optString("type")).add("disponible", Fmt.ve(l.optDouble("available"))));
            lciAvailable += l.optDouble("available");
        }
        double xAvailable = 0, xTotal = 0;
        for (JSONObject e : c.list("electronicCards")) {
            x.add(Xml.el("lisTarjetasX").add("numCuenta", e.optString("account")).add("numTarjeta", e.optString("number"))
                    .add("monDisponible", Fmt.ve(e.optDouble("available"))).add("monTotal", Fmt.ve(e.optDouble("total"))));
            xAvailable += e.optDouble("available");
            xTotal += e.optDouble("total");
        }
        // The debit cards are not listed here: the app asks for them apart (RetrieveDebitCardXml,
        // BM1621) once the global position has arrived.
        x.add("monTotalCuentasDisponible", Fmt.ve(accAvailable));
        x.add("monTotalCuentasTotal", Fmt.ve(accTotal));
        x.add("monTotalCuentasExtDisponible", Fmt.ve(extAvailable));
        x.add("monTotalCuentasExtTotal", Fmt.ve(extTotal));
        x.add("monTotalFideicomisos", Fmt.ve(trust));
        x.add("monTotalInversionesPlazo", Fmt.ve(investments));
        for (int i = 0; i < LOAN_LISTS.length; i++) {
            String n = LOAN_LISTS[i][2];
            x.add("monTotal" + n + "Monto", Fmt.ve(loanPayment[i]));
            x.add("monTotal" + n + ("mortgage".equals(LOAN_LISTS[i][0]) ? "Deuda" : "Saldo"), Fmt.ve(loanBalance[i]));
        }
        x.add("montoTDCDisponible", Fmt.ve(tdcAvailable));
        x.add("montoTDCSaldo", Fmt.ve(tdcBalance));
        x.add("montoTDCTercerosDisponible", Fmt.ve(0));
        x.add("montoTDCTercerosSaldo", Fmt.ve(0));
        x.add("monTotalTarjetasXDisponible", Fmt.ve(xAvailable));
        x.add("monTotalTarjetasXTotal", Fmt.ve(xTotal));
        x.add("montoLCIDisponible", Fmt.ve(lciAvailable));
        return x.answer();
    }

    private static Xml account(String list, JSONObject a) {
        return Xml.el(list).add("numCuenta", a.optString("number"))
                .add("numCuentaFormateada", a.optString("formatted"))
                .add("codTipo", a.optString("type"))
                .add("desTipo", a.optString("typeDescription"))
                .add("monDisponible", Fmt.ve(a.optDouble("available")))
                .add("monTotal", Fmt.ve(a.optDouble("total")));
    }

    // ------------------------------------------------------------------ BM1621

    Answer debitCards(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Xml.sessionGone("BM1621");
        }
        Xml x = Xml.ok("BM1621");
        for (JSONObject d : c.list("debitCards")) {
            x.add(Xml.el("lisTarjetasDeDebito").add("numTarjeta", d.optString("number")));
        }
        return x.answer();
    }

    // ------------------------------------------------------------------ JSON

    Answer manager(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONObject m = c.data().optJSONObject("manager");
        JSONObject bank = request.bank().info();
        if (m == null) {
            JSONObject o = Json.withResult("nonexistent", "No tiene un gestor asignado");
            Json.put(o, "phoneRequestManager", bank.optString("requestManagerPhone"));
            Json.put(o, "generalPhone", bank.optString("customerCarePhone"));
            Json.put(o, "urlBBVAContigo", StartupHandlers.base(request) + "/docs/contigo.html");
            return Answer.json(o);
        }
        JSONObject o = Json.ok();
        Json.put(o, "name", (m.optString("name") + " " + m.optString("surname")).trim());
        Json.put(o, "mobilePhone", m.optString("phone"));
        Json.put(o, "sectionPhone", m.optString("phone"));
        Json.put(o, "generalPhone", bank.optString("customerCarePhone"));
        Json.put(o, "email", m.optString("email"));
        Json.put(o, "officeName", m.optString("office"));
        Json.put(o, "officePhone", m.optString("phone"));
        Json.put(o, "officeAddress", m.optString("office") + ", Caracas");
        Json.put(o, "phoneRequestManager", bank.optString("requestManagerPhone"));
        Json.put(o, "urlBBVAContigo", StartupHandlers.base(request) + "/docs/contigo.html");
        return Answer.json(o);
    }

    /** The game: points come from the customer's provimillas. */
    Answer gameStatus(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        int points = c.data().optInt("provimillas");
        List<Bank.Customer> all = request.bank().customers();
        int position = 1;
        for (Bank.Customer other : all) {
            if (other.data().optInt("provimillas") > points) {
                position++;
            }
        }
        JSONObject o = Json.ok();
        Json.put(o, "nick", c.s("name").split(" ")[0]);
        Json.put(o, "totalUsers", all.size());
        Json.put(o, "medals", points / 5000);
        Json.put(o, "achievedPoints", points);
        Json.put(o, "blockedPoints", 0);
        Json.put(o, "exchangedPoints", 0);
        Json.put(o, "availablePoints", points);
        Json.put(o, "generalRankingPoints", points);
        Json.put(o, "monthRankingPoints", points / 10);
        Json.put(o, "generalRankingPosition", position);
        Json.put(o, "monthRankingPosition", position);
        Json.put(o, "cityRankingPosition", position);
        Json.put(o, "postalCodeRankingPosition", position);
        Json.put(o, "segmentRankingPosition", position);
        return Answer.json(o);
    }

    /** Notifications: a notice for each credit card whose payment is due. */
    Answer notifications(Request request) {
        Bank.Customer c = request.customer();
        if (c == null) {
            return Json.sessionGone();
        }
        JSONArray list = new JSONArray();
        for (JSONObject card : c.list("creditCards")) {
            if (card.optDouble("minimumPayment") > 0) {
                JSONObject n = Json.obj("id", "N" + Bank.digits(card.optString("number")),
                        "displayType", "banner",
                        "description", "El pago mínimo de su tarjeta " + card.optString("formatted") + " es de Bs. "
                                + Fmt.ve(card.optDouble("minimumPayment")) + " antes del "
                                + Fmt.date(card.optString("paymentDate"), "dd/MM/yyyy"),
                        "locations", new JSONArray().put("globalPosition"),
                        "actions", new JSONArray());
                list.put(n);
            }
        }
        JSONObject o = Json.ok();
        Json.put(o, "notifications", list);
        return Answer.json(o);
    }
}
