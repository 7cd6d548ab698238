package com.rensatec.buzz.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rensatec.buzz.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.bank.BankServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecurityJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SecurityFlow.server();
    }

    @Before
    public void saveBank() throws Exception {
        SecurityFlow.saveBank();
    }

    @After
    public void restoreBank() throws Exception {
        SecurityFlow.restoreBank();
    }

    /** SE-1: Pub > loginButton, document and password, into the global position. */
    @Test
    public void loginReachesGlobalPosition() {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "12345678", "clave1");
        SecurityFlow.awaitMain(app);
        assertTrue(app.shows("Mis productos"));
        assertTrue(app.shows("57.230,50 Bs."));
        assertTrue(server.getRequestLog().contains("POST /ve/ServiceXml BM2711"));
    }

    /** SE-1 errors: an empty user is flagged by the app; a wrong password shows the server's message. */
    @Test
    public void loginErrors() {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "", "clave1");
        SecurityFlow.await(app, "Ingrese su usuario.");
        SecurityFlow.pass(app);
        app.type("userEditText", "12345678");
        app.type("passEditText", "otra12");
        app.tap("enterButton");
        SecurityFlow.await(app, "Usuario o clave de acceso incorrectos");
        assertEquals("SecurityActivity", app.current().getClass().getSimpleName());
    }

    /** SM-3: menu > logoutButton, confirmed: the session is closed at the bank and the public area comes back. */
    @Test
    public void logoutClosesSession() throws Exception {
        AppDriver app = SecurityFlow.login("12345678", "clave1");
        String lastAccess = SecurityFlow.customer("V12345678").s("lastAccess");
        app.tap("openMenu");
        app.tap("logoutButton");
        SecurityFlow.await(app, "¿Desea cerrar la sesión?");
        app.tap("Sí");
        SecurityFlow.await(app, "loginButton");
        assertEquals("PublicAreaActivity", app.current().getClass().getSimpleName());
        assertTrue(server.getRequestLog().contains("POST /ve/ServiceXml BM2001"));
        // the bank keeps the session's end as the last access, which the next login shows
        assertFalse(lastAccess.equals(SecurityFlow.customer("V12345678").s("lastAccess")));
    }

    /**
     * Session end: an answer -3 (the session is gone at the bank: the customer logged in elsewhere)
     * leads back to the login, after which the user is back on the form and can send it.
     */
    @Test
    public void goneSessionLeadsToLogin() throws Exception {
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("changePasswordButton");
        SecurityFlow.await(app, "currentPasswordEditText");
        SecurityFlow.loginElsewhere("V12345678", "clave1");
        app.type("currentPasswordEditText", "clave1");
        app.type("newPasswordEditText", "nueva123");
        app.type("newPasswordConfirmationEditText", "nueva123");
        app.type("oldPasswordEditText", "12341234");
        app.tap("acceptButton");
        SecurityFlow.await(app, "Su sesión ha caducado por inactividad. Vuelva a entrar.");
        assertEquals("SecurityActivity", app.current().getClass().getSimpleName());
        app.type("passEditText", "clave1");
        app.tap("enterButton");
        SecurityFlow.awaitActivity(app, "OperationActivity");
        app.tap("acceptButton");
        SecurityFlow.await(app, "La clave de acceso se ha cambiado correctamente.");
    }

    /** SE-8: PA > security > listCardToExpired: the card about to expire, then its PIN is set. */
    @Test
    public void cardAboutToExpireThenSetPin() {
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("listCardToExpiredButton");
        SecurityFlow.await(app, "Vence en 20 días");
        SecurityFlow.tapRow(app, "Tarjeta de débito *1234");
        SecurityFlow.await(app, "¿Desea asignar el PIN de la nueva Tarjeta de débito *1234?");
        app.tap("Sí");
        SecurityFlow.await(app, "newPasswordEditText");
        app.type("oldPasswordEditText", "111111");
        app.type("newPasswordEditText", "246802");
        app.type("newPasswordConfirmationEditText", "246802");
        app.tap("acceptButton");
        SecurityFlow.await(app, "specialKeyEditText");
        app.type("specialKeyEditText", "12341234");
        app.tap("specialKeyAcceptButton");
        SecurityFlow.await(app, "closeButton");
        assertTrue(app.shows("se ha cambiado correctamente"));
        assertEquals("246802", server.getBank().customerByLogin("V12345678").list("debitCards").get(0).optString("pin"));
    }

    /** SE-7: PA > security > createSpecialKey, for a customer without one, with the data of a card. */
    @Test
    public void createSpecialKey() throws Exception {
        SecurityFlow.customer("V12345678").data().put("specialKey", "");
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("createSpecialKeyButton");
        SecurityFlow.await(app, "verificationCodeEditText");
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        SecurityFlow.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("newPasswordEditText", "24682468");
        app.type("newPasswordConfirmationEditText", "24682468");
        app.tap("acceptButton");
        SecurityFlow.await(app, "closeButton");
        assertTrue(app.shows("La clave especial se ha creado correctamente."));
        assertEquals("24682468", SecurityFlow.customer("V12345678").s("specialKey"));
    }

    /** SE-7: PA > security > changeSpecialKey: card data, current key, new key. */
    @Test
    public void changeSpecialKey() throws Exception {
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("changeSpecialKeyButton");
        SecurityFlow.await(app, "oldPasswordEditText");
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        SecurityFlow.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("oldPasswordEditText", "12341234");
        app.type("newPasswordEditText", "13571357");
        app.type("newPasswordConfirmationEditText", "13571357");
        app.tap("acceptButton");
        SecurityFlow.await(app, "La clave especial se ha cambiado correctamente.");
        assertEquals("13571357", SecurityFlow.customer("V12345678").s("specialKey"));
    }

    /**
     * SE-7: a wrong current key in the change form is refused with the server's message; the third
     * wrong try in a row locks the key, which is then unlocked with the data of a card and a new key.
     */
    @Test
    public void wrongSpecialKeyLocksThenUnlock() throws Exception {
        SecurityFlow.customer("V12345678").data().put("specialKeyFailures", 2);
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("changeSpecialKeyButton");
        SecurityFlow.await(app, "oldPasswordEditText");
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        SecurityFlow.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("oldPasswordEditText", "11112222");
        app.type("newPasswordEditText", "13571357");
        app.type("newPasswordConfirmationEditText", "13571357");
        app.tap("acceptButton");
        SecurityFlow.await(app, "Su clave especial ha sido bloqueada por exceder los intentos permitidos");
        SecurityFlow.pass(app);
        app.tap("btn_close");
        app.tap("Sí");
        SecurityFlow.await(app, "unlockSpecialKeyButton");
        app.tap("unlockSpecialKeyButton");
        SecurityFlow.await(app, "verificationCodeEditText");
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        SecurityFlow.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("newPasswordEditText", "97539753");
        app.type("newPasswordConfirmationEditText", "97539753");
        app.tap("acceptButton");
        SecurityFlow.await(app, "La clave especial se ha desbloqueado correctamente.");
        assertEquals("97539753", SecurityFlow.customer("V12345678").s("specialKey"));
    }

    /** SE-6: PA > security > changePassword: current, new and the special key; the new one then logs in. */
    @Test
    public void changeAccessPassword() throws Exception {
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("changePasswordButton");
        SecurityFlow.await(app, "currentPasswordEditText");
        app.type("currentPasswordEditText", "clave1");
        app.type("newPasswordEditText", "nueva123");
        app.type("newPasswordConfirmationEditText", "nueva123");
        app.type("oldPasswordEditText", "12341234");
        app.tap("acceptButton");
        SecurityFlow.await(app, "La clave de acceso se ha cambiado correctamente.");
        assertTrue(SecurityFlow.login("12345678", "nueva123").shows("Mis productos"));
    }

    /** SE-5: Login > forgot: identification, the key sent by SMS and a new password, which then logs in. */
    @Test
    public void forgottenPassword() throws Exception {
        AppDriver app = SecurityFlow.toPublicArea();
        app.tap("loginButton");
        SecurityFlow.await(app, "forgotTextView");
        app.tap("forgotTextView");
        SecurityFlow.await(app, "identificationEditText");
        app.type("identificationEditText", "12345678");
        app.type("newPasswordEditText", "nueva456");
        app.type("newPasswordConfirmationEditText", "nueva456");
        app.tap("acceptButton");
        SecurityFlow.await(app, "smsEditText");
        app.type("smsEditText", SecurityFlow.lastSmsKey());
        app.tap("smsAcceptButton");
        SecurityFlow.await(app, "Su clave de acceso se ha cambiado correctamente. Ya puede entrar con la nueva clave.");
        assertTrue(SecurityFlow.login("12345678", "nueva456").shows("Mis productos"));
    }

    /** SE-2: a customer with a coordinates card is asked one coordinate after the password. */
    @Test
    public void coordinatesCardLogin() throws Exception {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "8765432", "clave2");
        SecurityFlow.await(app, "coordValEditText");
        app.tap("enterButton");
        SecurityFlow.await(app, "Ingrese los dígitos de la coordenada.");
        SecurityFlow.pass(app);
        String position = ((TextView) app.find("coordValTextView")).getText().toString();
        JSONObject values = SecurityFlow.customer("V8765432").data().getJSONObject("coordinatesCard").getJSONObject("values");
        app.type("coordValEditText", values.getString(position));
        app.tap("enterButton");
        SecurityFlow.awaitMain(app);
        assertTrue(app.shows("Mis productos"));
    }

    /** SE-2 error: a wrong coordinate is refused with the server's message. */
    @Test
    public void wrongCoordinate() throws Exception {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "8765432", "clave2");
        SecurityFlow.await(app, "coordValEditText");
        String position = ((TextView) app.find("coordValTextView")).getText().toString();
        JSONObject values = SecurityFlow.customer("V8765432").data().getJSONObject("coordinatesCard").getJSONObject("values");
        app.type("coordValEditText", values.getString(position).equals("000") ? "111" : "000");
        app.tap("enterButton");
        SecurityFlow.await(app, "La coordenada introducida no es correcta");
        assertTrue(SecurityFlow.customer("V8765432").s("lastAccess").startsWith("2024"));
    }

    /** SE-3: V16222333's login with the temporary password the bank gave asks for a new one, which then opens the session. */
    @Test
    public void forcedAccessKeyChange() throws Exception {
        AppDriver app = SecurityFlow.typeLogin(SecurityFlow.toPublicArea(), "16222333", "tempo1");
        SecurityFlow.await(app, "confirmationAccessKeyEditText");
        app.type("accessKeyEditText", "nueva789");
        app.type("confirmationAccessKeyEditText", "nueva789");
        app.tap("acceptButton");
        SecurityFlow.awaitMain(app);
        assertTrue(app.shows("Mis productos"));
        assertEquals("NUEVA789", SecurityFlow.customer("V16222333").s("password"));
        assertFalse(SecurityFlow.customer("V16222333").data().has("mustChangePassword"));
    }

    /** SE-7: a card expiry date already past is refused by the unlock form, before anything is sent. */
    @Test
    public void unlockRefusesPastExpiryDate() throws Exception {
        SecurityFlow.customer("V12345678").data().put("specialKeyLocked", true);
        AppDriver app = SecurityFlow.toSecurityArea(SecurityFlow.login("12345678", "clave1"));
        app.tap("unlockSpecialKeyButton");
        SecurityFlow.await(app, "verificationCodeEditText");
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        SecurityFlow.pickDate(app, "dateDueEditText", 2020, 1, 1);
        app.type("newPasswordEditText", "97539753");
        app.type("newPasswordConfirmationEditText", "97539753");
        int logged = server.getRequestLog().size();
        app.tap("acceptButton");
        SecurityFlow.await(app, "La fecha de vencimiento de la tarjeta no es válida.");
        assertFalse(server.getRequestLog().subList(logged, server.getRequestLog().size()).toString().contains("BM0302"));
        assertTrue(SecurityFlow.customer("V12345678").data().optBoolean("specialKeyLocked"));
    }
}
