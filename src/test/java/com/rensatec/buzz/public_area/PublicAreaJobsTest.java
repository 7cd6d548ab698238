package com.rensatec.buzz.public_area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.CreateClientContactMethodsJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.CreateEnrollmentJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.RetrieveCardIsValidJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.RetrieveEmailPhoneClientJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.UpdateClientContactPhoneJsonOperation;
import com.rensatec.buzz.modules.public_area.enrollment_operations.UpdateClientEmailJsonOperation;
import com.rensatec.buzz.startup.StandInServer;
import com.rensatec.buzz.startup.StartupJobsTest;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.bank.Bank;
import standin.bank.BankServer;

/**
 * The public area against the stand-in bank server: the enrollment as an online banking user
 * (identification, terms, one-time key by SMS, new access password), the JSON enrollment with a
 * card and its contact data, and the mobile cash app.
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

    /** Sends a JSON operation as the app's code does and waits for its answer. */
    static <T extends BaseJsonOperation> T invoke(T operation) throws Exception {
        final Object[] answer = new Object[1];
        ToolBox toolbox = BuzzApplication.getToolBox(null);
        NotificationCenter.NotificationListener listener = (name, info) -> answer[0] = info;
        toolbox.getUpdater().invokeOperation(operation, listener, null);
        AppDriver waiter = new AppDriver();
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            waiter.settle();
        }
        assertTrue("no answer", answer[0] != null);
        @SuppressWarnings("unchecked")
        T parsed = (T) JSONParserResponse.getJSONParser(answer[0]);
        return parsed;
    }

    // PU-3 (no way in: the operations sent as the code that would call them does)
    @Test
    public void jsonEnrollmentWithACardAndContactData() throws Exception {
        StartupJobsTest.toPublicArea();
        ToolBox toolbox = BuzzApplication.getToolBox(null);

        RetrieveCardIsValidJsonOperation card = invoke(new RetrieveCardIsValidJsonOperation(toolbox, "V", "20111222",
                "5899410000009001", "9001", "", null));
        assertTrue(!card.hasError());
        assertEquals("00099001", card.getClientId());
        assertEquals("Ana Lucía", card.getName());

        CreateEnrollmentJsonOperation enrollment = invoke(new CreateEnrollmentJsonOperation(toolbox, card.getClientId(),
                "V", "20111222", "5899410000009001", "9001", "", "clave789", "4321", null));
        assertTrue(!enrollment.hasError());
        assertEquals("V20111222", enrollment.getUserId());
        assertTrue(customer().data().optBoolean("enrolled"));

        RetrieveEmailPhoneClientJsonOperation contact = invoke(new RetrieveEmailPhoneClientJsonOperation(toolbox, card.getClientId()));
        assertEquals("ana.torres@correo.example", contact.getEmail());
        assertEquals("0416-5550011", contact.getPhoneNumber());

        assertTrue(!invoke(new UpdateClientEmailJsonOperation(toolbox, "ana.lucia@correo.example")).hasError());
        assertTrue(!invoke(new UpdateClientContactPhoneJsonOperation(toolbox, "0424-5550099")).hasError());
        assertTrue(!invoke(new CreateClientContactMethodsJsonOperation(toolbox, card.getClientId(), new ArrayList<>(), true)).hasError());

        contact = invoke(new RetrieveEmailPhoneClientJsonOperation(toolbox, card.getClientId()));
        assertEquals("ana.lucia@correo.example", contact.getEmail());
        assertEquals("0424-5550099", contact.getPhoneNumber());
    }

    // PU-3: a wrong card PIN is refused with the bank's message
    @Test
    public void jsonEnrollmentWithAWrongPinIsRefused() throws Exception {
        StartupJobsTest.toPublicArea();
        RetrieveCardIsValidJsonOperation card = invoke(new RetrieveCardIsValidJsonOperation(BuzzApplication.getToolBox(null),
                "V", "20111222", "5899410000009001", "0000", "", null));
        assertTrue(card.hasError());
        assertEquals("Los datos de la tarjeta no son correctos", card.getErrorMessage());
    }

    // PU-4
    @Test
    public void mobileCashOpensItsAppInTheStore() {
        AppDriver app = StartupJobsTest.toPublicArea();
        app.tap("mobileCashButton");
        assertEquals("market://details?id=com.dinerorapido.bancamovil", String.valueOf(app.outside().getData()));
    }
}
