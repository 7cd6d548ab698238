/*
 * Drives the app through the credit line LCI *0001 of customer V12345678 under Robolectric,
 * against one bank server shared by the whole class, and checks both the screens and the server's
 * stored JSON. customer() and line() look the data up again on each call, so reads made after an
 * operation see its effects. lineDetail() is the common way in: it logs in, opens the credit-line
 * family, taps the line and waits for its cash-advance movement. The two lc4 tests both pay
 * movements of this line, and the total-payment test removes the "paid" field at its end.
 */
package com.rensatec.buzz.lci;

import static com.rensatec.buzz.check_book.JobFlow.await;
import static com.rensatec.buzz.check_book.JobFlow.family;
import static com.rensatec.buzz.check_book.JobFlow.operate;
import static com.rensatec.buzz.check_book.JobFlow.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.check_book.JobFlow;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.bank.Bank;
import standin.bank.BankServer;

/** LC-1..LC-4: V12345678's credit line LCI *0001 (a 2.000,00 cash advance in 6 instalments). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that every movement of the lists is laid out
public class LciJobsTest {

    /**
     * Set once per class in startServer(); nothing here resets it between tests, so changes one
     * test makes stay visible to the others.
     */
    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobFlow.server();
    }

    static Bank.Customer customer() {
        return server.getBank().customerByLogin("V12345678");
    }

    static JSONObject line() {
        return customer().product("creditLines", "4540123499990001");
    }

    static AppDriver lineDetail() throws Exception {
        AppDriver app = family(JobFlow.login(), "Línea de crédito", "LCI *0001");
        app.tap("LCI *0001");
        return await(app, "AVANCE DE EFECTIVO");
    }

    @Test
    public void lc1_creditLineAndItsMovements() throws Exception {
        AppDriver app = lineDetail();
        assertTrue(app.screen(), app.shows("LCI - LCI *0001") && app.shows("2.000,00 Bs.") && app.shows("Pendiente"));
    }

    @Test
    public void lc2_movementDetailSentByEmail() throws Exception {
        AppDriver app = lineDetail();
        app.tap("AVANCE DE EFECTIVO");
        await(app, "Número de cuotas canceladas");
        // The 2.000,00 advance in 6 instalments gives 2000 / 6 = 333,33 per instalment.
        assertTrue(app.screen(), app.shows("Monto de las cuotas") && app.shows("333,33 Bs."));
        // the mail goes through the device's mail app: the chooser is looked at before the driver follows it
        View button = app.find("Enviar detalle");
        // The text "Enviar detalle" may sit in a child of the clickable view, so the loop climbs
        // the parents until it reaches the view that holds the click listener.
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        // peekNextStartedActivity reads the started chooser without taking it off the queue; the
        // chooser carries the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("333,33"));
    }

    @Test
    public void lc3_transferCardPurchaseToTheLine() throws Exception {
        AppDriver app = JobFlow.login();
        operate(app, "Solicitar traspaso de consumo");
        await(app, "contactSelectorButton");
        // Accepting before a line is chosen must be refused with the validation message checked
        // below.
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Seleccione la línea de crédito."));
        JobFlow.pass(app).tap("contactSelectorButton");
        await(app, "FARMACIA SALUD").tap("FARMACIA SALUD");
        Spinner instalments = (Spinner) app.find("cuotaSpinner");
        // The option is picked by its label "6", not by position; if no item reads "6", the
        // spinner keeps its current selection.
        for (int i = 0; i < instalments.getCount(); i++) {
            if ("6".equals(String.valueOf(instalments.getItemAtPosition(i)))) {
                instalments.setSelection(i);
            }
        }
        app.tap("acceptButton");
        await(app, "Monto de las cuotas");
        assertTrue(app.screen(), app.shows("600,00 Bs.") && app.shows("6"));
        app.tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "Operación realizada con éxito");
        // The transfer is expected as the first entry of the line's movements, stored with a
        // negative amount.
        JSONObject moved = line().optJSONArray("movements").optJSONObject(0);
        assertEquals("TRASPASO DE CONSUMO FARMACIA SALUD", moved.optString("description"));
        assertEquals(6, moved.optInt("instalments"));
        assertEquals(-600.0, moved.optDouble("amount"), 0.001);
    }

    @Test
    public void lc4_payPartOfAMovementOfTheLine() throws Exception {
        // Read before paying, so the last assertion can check that exactly 500 left the account.
        double available = customer().account("01080023400100012345").optDouble("available");
        AppDriver app = JobFlow.login();
        operate(app, "Pagar línea de crédito");
        await(app, "contactSelectorButton");
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Seleccione la línea de crédito."));
        JobFlow.pass(app).tap("contactSelectorButton");
        await(app, "AVANCE DE EFECTIVO").tap("AVANCE DE EFECTIVO");
        app.tap("Pago parcial");
        app.type("amountEditText", "500");
        app.tap("acceptButton");
        await(app, "Monto pendiente").tap("acceptButton");
        // A wrong special key is signed first and must be rejected; only then is JobFlow.KEY
        // given.
        sign(app, "11111111");
        await(app, "La clave especial no es correcta");
        sign(JobFlow.pass(app), JobFlow.KEY);
        await(app, "Operación realizada con éxito");
        // The last movement of the line is taken as the one just paid.
        JSONObject advance = line().optJSONArray("movements").optJSONObject(line().optJSONArray("movements").length() - 1);
        assertEquals(500.0, advance.optDouble("paid"), 0.001);
        assertEquals(available - 500, customer().account("01080023400100012345").optDouble("available"), 0.001);
    }

    /** LC-4, total payment: what is left of the movement leaves the account; the movement is left paid. */
    @Test
    public void lc4_payAllOfAMovementOfTheLine() throws Exception {
        JSONObject advance = null;
        for (int i = 0; i < line().optJSONArray("movements").length(); i++) {
            if ("30001".equals(line().optJSONArray("movements").optJSONObject(i).optString("id"))) {
                advance = line().optJSONArray("movements").optJSONObject(i);
            }
        }
        // optDouble falls back to 0 when "paid" is absent, so an unpaid advance gives 2000; after
        // an earlier payment of 500 it gives 1500.
        double pending = 2000 - advance.optDouble("paid", 0);
        double available = customer().account("01080023400100012345").optDouble("available");
        AppDriver app = JobFlow.login();
        operate(app, "Pagar línea de crédito");
        // Unlike the partial payment, this flow skips the check that a line must be chosen.
        await(app, "contactSelectorButton").tap("contactSelectorButton");
        await(app, "AVANCE DE EFECTIVO").tap("AVANCE DE EFECTIVO");
        app.tap("Pago total");
        app.tap("acceptButton");
        await(app, "Monto pendiente").tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "Operación realizada con éxito");
        // Reads "paid" from the object found before the payment, expecting the full 2000 after the
        // total payment.
        assertEquals(2000.0, advance.optDouble("paid"), 0.001);
        assertEquals(available - pending, customer().account("01080023400100012345").optDouble("available"), 0.001);
        advance.remove("paid"); // the partial payment's test pays from an unpaid movement
    }
}
