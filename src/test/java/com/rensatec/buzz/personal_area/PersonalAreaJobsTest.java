package com.rensatec.buzz.personal_area;

import static com.rensatec.buzz.dashboard.LoggedInApp.login;
import static com.rensatec.buzz.dashboard.LoggedInApp.openMenu;
import static com.rensatec.buzz.dashboard.LoggedInApp.passMessages;
import static com.rensatec.buzz.dashboard.LoggedInApp.server;
import static com.rensatec.buzz.dashboard.LoggedInApp.top;
import static com.rensatec.buzz.dashboard.LoggedInApp.waitFor;
import static com.rensatec.buzz.dashboard.LoggedInApp.waitForText;
import static com.rensatec.buzz.dashboard.LoggedInApp.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.dashboard.LoggedInApp;
import com.rensatec.buzz.modules.personal_area.AboutFragment;
import com.rensatec.buzz.modules.personal_area.ContactExecutiveConfirmationFragment;
import com.rensatec.buzz.modules.personal_area.ContactExecutiveSummaryFragment;
import com.rensatec.buzz.modules.personal_area.PersonalAreaFragment;
import com.rensatec.buzz.modules.personal_area.ProvitextoConfirmationFragment;
import com.rensatec.buzz.modules.personal_area.ProvitextoFragment;
import com.rensatec.buzz.modules.personal_area.ProvitextoSummaryFragment;
import com.rensatec.buzz.modules.personal_area.SecurityFragment;
import com.rensatec.buzz.modules.personal_area.VIPAreaFragment;
import com.rensatec.buzz.modules.startup.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.bank.Bank;

/**
 * Jobs of the personal area: the hub, the SMS alerts, the VIP service's executive, about and the
 * manager (PE-4, PE-5 and PE-8..PE-11 have no way in, see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class PersonalAreaJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LoggedInApp.startServer();
    }

    private static Bank.Customer maria() {
        return server.getBank().customerByLogin("V12345678");
    }

    /** Opens the personal area from the side menu. */
    private static void personalArea(AppDriver app) {
        openMenu(app);
        app.tap("Área personal");
        waitForTop(app, PersonalAreaFragment.class);
    }

    /** PE-1: the personal area offers security, SMS alerts and, to a VIP customer, the VIP service. */
    @Test
    public void personalAreaHub() {
        AppDriver app = login();
        personalArea(app);
        assertTrue(app.screen(), app.shows("Seguridad") && app.shows("Alertas SMS") && app.shows("Servicio VIP"));
        app.tap("Seguridad");
        waitForTop(app, SecurityFragment.class);
        assertNotNull(app.find("changeSpecialKeyButton"));
        app.back();
        waitForTop(app, PersonalAreaFragment.class);
        app.tap("Servicio VIP");
        waitForTop(app, VIPAreaFragment.class);
        assertNotNull(app.find("contactExecutiveButton"));
    }

    /** PE-2: a product joins the SMS alerts with the special key; the service then shows it enrolled. */
    @Test
    public void smsAlerts() {
        AppDriver app = login();
        personalArea(app);
        app.tap("Alertas SMS");
        waitFor(app, "the products", () -> top(app) instanceof ProvitextoFragment && app.shows("Cuenta corriente *2345"));
        assertTrue(app.screen(), app.shows("VISA CLASICA *1234"));
        app.tap("switchItem"); // the current account, first in the list
        app.tap("button");
        waitForTop(app, ProvitextoConfirmationFragment.class);
        // the terms must be accepted first
        app.tap("button");
        waitForText(app, "Debe aceptar los términos y condiciones para continuar.");
        passMessages(app);
        app.tap("acceptCheckBox");
        app.tap("button");
        waitFor(app, "the special key", () -> app.find("specialKeyEditText") != null);
        // a wrong key is refused by the bank and the form shows again
        app.type("specialKeyEditText", "99999999");
        app.tap("specialKeyAcceptButton");
        waitForText(app, "La clave especial no es correcta");
        waitForTop(app, ProvitextoFragment.class);
        assertFalse(maria().list("accounts").get(0).optBoolean("smsAlerts"));
        passMessages(app);
        app.tap("button");
        waitForTop(app, ProvitextoConfirmationFragment.class);
        app.tap("acceptCheckBox");
        app.tap("button");
        waitFor(app, "the special key", () -> app.find("specialKeyEditText") != null);
        app.type("specialKeyEditText", "12341234");
        app.tap("specialKeyAcceptButton");
        waitForTop(app, ProvitextoSummaryFragment.class);
        assertTrue(app.screen(), app.shows("Activo"));
        assertTrue(maria().list("accounts").get(0).optBoolean("smsAlerts"));

        // opened again, the service shows the account enrolled, with the phone it reaches
        app.tap("btn_close");
        waitFor(app, "the main screen", () -> app.current() instanceof MainActivity);
        personalArea(app);
        app.tap("Alertas SMS");
        waitFor(app, "the products", () -> app.shows("04145551234"));
        maria().list("accounts").get(0).remove("smsAlerts");
    }

    /** PE-3: a VIP customer sends a message to the executive; the email is checked first. */
    @Test
    public void contactExecutive() {
        AppDriver app = login();
        personalArea(app);
        app.tap("Servicio VIP");
        waitForTop(app, VIPAreaFragment.class);
        app.tap("contactExecutiveButton");
        waitForText(app, "Carlos Andrés Mendoza");
        app.type("messageEditText", "Quisiera información sobre depósitos a plazo");
        app.type("emailEditText", "maria@correo");
        app.type("emailConfirmationEditText", "maria@correo");
        app.tap("acceptButton");
        waitForText(app, "El correo electrónico no es válido.");
        passMessages(app);
        app.type("emailEditText", "maria@correo.com");
        app.type("emailConfirmationEditText", "maria@correo.com");
        app.tap("acceptButton");
        waitForTop(app, ContactExecutiveConfirmationFragment.class);
        app.tap("acceptButton");
        waitForTop(app, ContactExecutiveSummaryFragment.class);
        JSONArray requests = maria().data().optJSONArray("executiveRequests");
        JSONObject last = requests.optJSONObject(requests.length() - 1);
        assertEquals("Quisiera información sobre depósitos a plazo", last.optString("message"));
        assertEquals("0101", last.optString("subSubject"));
    }

    /** PE-6: about shows the app's data and reaches the store and the support mailbox. */
    @Test
    public void about() {
        AppDriver app = login();
        openMenu(app);
        app.tap("Acerca de");
        waitForTop(app, AboutFragment.class);
        assertTrue(app.screen(), app.shows("Versión de la aplicación") && app.shows("Android"));
        app.tap("rateApplicationButton");
        assertTrue(String.valueOf(app.outside()), String.valueOf(app.outside().getData()).contains("details?id=com.rensatec.bbvacontigo.ve"));
        app.tap("reportErrorButton");
        Intent mail = app.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("atencion@provinet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** PE-7: from the public area, with no manager known, the bank's line is offered and called. */
    @Test
    public void callTheBankFromThePublicArea() {
        AppDriver app = LoggedInApp.publicArea();
        app.tap("contactYourManagerButton");
        waitForText(app, "¿Desea llamar a la línea de atención al cliente al 0500-5072222?");
        app.tap("positiveButton");
        assertEquals("0500-5072222", app.outside().getData().getSchemeSpecificPart());
    }

    /** The public area's manager button, reached from the side menu's home link. */
    private static void managerButton(AppDriver app) {
        openMenu(app);
        app.tap("Inicio");
        waitFor(app, "the public area", () -> app.find("contactYourManagerButton") != null);
        app.tap("contactYourManagerButton");
    }

    /** PE-7: a logged-in customer sees the manager the bank gave and calls them. */
    @Test
    public void contactYourManager() {
        AppDriver app = login();
        waitFor(app, "the manager", () -> server.getRequestLog().contains("GET /ve/RetrieveManagerJson"));
        managerButton(app);
        waitForText(app, "Carlos Andrés Mendoza");
        app.tap("callManagerButton");
        waitForText(app, "¿Desea llamar a su gestor al 0212-5031234?");
        app.tap("positiveButton");
        assertEquals("0212-5031234", app.outside().getData().getSchemeSpecificPart());
    }

    /** PE-7: a customer without a manager is offered to request one, by phone. */
    @Test
    public void requestAManager() throws Exception {
        JSONObject manager = (JSONObject) maria().data().remove("manager");
        try {
            AppDriver app = login();
            waitFor(app, "the manager", () -> server.getRequestLog().contains("GET /ve/RetrieveManagerJson"));
            managerButton(app);
            waitForText(app, "Solicitar un gestor personal");
            assertTrue(app.screen(), app.shows("0212-5031111"));
            app.tap("requestManagerButton");
            waitForText(app, "0500-5074444");
            app.tap("positiveButton");
            assertEquals("0500-5074444", app.outside().getData().getSchemeSpecificPart());
        } finally {
            maria().data().put("manager", manager);
        }
    }

}
