package com.rensatec.buzz.public_area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.startup.StandInServer;
import com.rensatec.buzz.startup.StartupJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bank.Bank;
import standin.bank.BankServer;

/**
 * The public area against the stand-in bank server: the enrollment as an online banking user
 * (identification, terms, one-time key by SMS, new access password) and the mobile cash app (PU-3,
 * the JSON enrollment with a card, has no way in).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAreaJobsTest {

    static BankServer server;
    /** The customer not yet enrolled, as the bank's data file has it. */
    static String notEnrolled;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.get();
        notEnrolled = customer().data().toString();
    }

    @Before
    public void newProcess() {
        StandInServer.freshProcess();
    }

    /** The customer V20111222 back as the data file has it: not enrolled. */
    @After
    public void restoreCustomer() throws Exception {
        JSONObject original = new JSONObject(notEnrolled);
        JSONObject data = customer().data();
        for (java.util.Iterator<String> keys = original.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, original.get(key));
        }
        data.remove("transactionPassword");
    }

    static Bank.Customer customer() {
        return server.getBank().customerByLogin("V20111222");
    }

    /** The one-time key of the last SMS the bank sent. */
    static String lastSmsKey() {
        JSONArray outbox = server.getBank().root().optJSONArray("smsOutbox");
        String text = outbox.optJSONObject(outbox.length() - 1).optString("text");
        return text.replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** Public area > registration: the form, filled in with this document and password. */
    static AppDriver enrollmentForm(String document, String password, String confirmation) {
        AppDriver app = StartupJobsTest.toPublicArea();
        app.tap("enrollmentButton");
        app.tap("continueButton");
        app.type("documentEditText", document);
        app.type("newPasswordEditText", password);
        app.type("newPasswordConfirmationEditText", confirmation);
        return app;
    }

    // PU-2
    @Test
    public void enrollmentGivesOnlineAccess() {
        AppDriver app = enrollmentForm("20111222", "nueva123", "nueva123");
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Ana Lucía Torres Blanco"));
        assertTrue(app.screen(), app.shows("V20111222"));
        assertTrue(app.screen(), app.shows("ana.torres@correo.example"));

        app.tap("acceptCheckBox");
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Le hemos enviado una clave por SMS"));

        app.type("smsEditText", lastSmsKey());
        app.tap("smsAcceptButton");
        assertTrue(app.screen(), app.shows("Se ha registrado correctamente"));
        assertTrue(customer().data().optBoolean("enrolled"));
        assertEquals("NUEVA123", customer().data().optString("password"));

        // the new user logs in with the new password
        app.tap("acceptButton");
        app.type("userEditText", "20111222");
        app.type("passEditText", "nueva123");
        app.tap("enterButton");
        assertTrue(app.screen(), BuzzApplication.getSession().isLogged());
    }

    // PU-2: the form flags a password of the wrong length, as the code flags it
    @Test
    public void enrollmentPasswordOfWrongLengthIsFlagged() {
        AppDriver app = enrollmentForm("20111222", "corta1", "corta1");
        int asked = server.getRequestLog().size();
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("8"));
        assertTrue(app.screen(), app.shows("clave"));
        assertEquals(asked, server.getRequestLog().size());
    }

    // PU-2: the bank refuses a customer who already has online banking, with its message
    @Test
    public void enrollmentOfAnEnrolledCustomerShowsTheBanksMessage() {
        AppDriver app = enrollmentForm("12345678", "nueva123", "nueva123");
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Usted ya está afiliado a la banca en línea"));
    }

    // PU-2: a wrong one-time key is refused and nothing changes
    @Test
    public void enrollmentWithAWrongKeyIsRefused() {
        AppDriver app = enrollmentForm("20111222", "nueva123", "nueva123");
        app.tap("acceptButton");
        app.tap("acceptCheckBox");
        app.tap("acceptButton");
        String key = lastSmsKey();
        app.type("smsEditText", key.equals("000000") ? "111111" : "000000");
        app.tap("smsAcceptButton");
        assertTrue(app.screen(), app.shows("La clave recibida por SMS no es correcta"));
        assertTrue(!customer().data().optBoolean("enrolled"));
    }

    // PU-4
    @Test
    public void mobileCashOpensItsAppInTheStore() {
        AppDriver app = StartupJobsTest.toPublicArea();
        app.tap("mobileCashButton");
        assertEquals("market://details?id=com.dinerorapido.bancamovil", String.valueOf(app.outside().getData()));
    }
}
