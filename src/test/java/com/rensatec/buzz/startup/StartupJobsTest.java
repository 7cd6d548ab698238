package com.rensatec.buzz.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bank.BankServer;

/**
 * The start of the app against the stand-in bank server: splash, configuration and version check,
 * legal terms, what's new, the first-use question and the public area; the version check's
 * answers, the server's initial message, the rooted-device notice, the access control and the
 * in-app web viewer (ST-8, the language selection, has no way in).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.get();
    }

    @Before
    public void newProcess() {
        StandInServer.freshProcess();
    }

    @After
    public void restoreBank() throws Exception {
        server.getBank().info().put("appVersion", "5.0");
        server.getBank().info().remove("initialMessage");
        server.getBank().info().remove("accessControl");
        server.getBank().info().remove("outOfService");
    }

    /** A first start, from the splash to the public area, the user already having a password. */
    public static AppDriver toPublicArea() {
        AppDriver app = new AppDriver().start();
        app.tap("acceptButton");
        app.back();
        app.tap("continueButton");
        return app;
    }

    private static String screenName(AppDriver app) {
        return app.current() == null ? "" : app.current().getClass().getSimpleName();
    }

    // ST-1, ST-2, ST-6, ST-4, PU-1
    @Test
    public void startReachesThePublicAreaWithItsTexts() {
        int logged = server.getRequestLog().size();
        AppDriver app = new AppDriver().start();

        String asked = server.getRequestLog().subList(logged, server.getRequestLog().size()).toString();
        assertTrue(asked, asked.contains("GET /ve/SessionJson"));
        assertTrue(asked, asked.contains("POST /ve/RetrievePublicConfigurationJson"));
        assertTrue(asked, asked.contains("/csapi/app/version.json"));
        assertEquals("LegalTermsActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Aviso legal"));
        assertTrue(app.screen(), app.shows("Este documento recoge"));

        app.tap("acceptButton");
        assertEquals("ReleaseNotesActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Ver novedades"));

        app.back();
        assertEquals("FirstExperienceActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Ya tengo usuario y clave"));

        app.tap("continueButton");
        assertEquals("PublicAreaActivity", screenName(app));
        assertTrue(app.screen(), app.shows("[loginButton] Entrar"));
        assertTrue(app.screen(), app.shows("[enrollmentButton] Registro"));
        assertTrue(app.screen(), app.shows("Tarifas y comisiones"));
        assertTrue(app.screen(), app.shows("Seguridad en línea"));
    }

    // ST-2: the terms to accept are the general ones, not the LCI terms
    @Test
    public void legalTermsShowTheGeneralTerms() {
        AppDriver app = new AppDriver().start();
        assertEquals("LegalTermsActivity", screenName(app));
        assertTrue(app.screen(), app.shows("la información de condiciones vigente"));
    }

    // ST-2: accepted terms are not asked for again
    @Test
    public void acceptedTermsAreNotAskedForAgain() {
        toPublicArea();
        AppDriver again = new AppDriver().start();
        assertFalse(again.screen(), "LegalTermsActivity".equals(screenName(again)));
        assertFalse(again.screen(), "ReleaseNotesActivity".equals(screenName(again)));
    }

    // ST-4: a first-time user is taken to the registration
    @Test
    public void firstTimeUserIsTakenToRegistration() {
        AppDriver app = new AppDriver().start();
        app.tap("acceptButton");
        app.back();
        app.tap("noFirstTimeRadioButton");
        app.tap("continueButton");
        assertEquals("OperationActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Registro de usuario"));
    }

    // ST-1: the version check's optional update lets the user go on
    @Test
    public void optionalUpdateCanBeLeftForLater() throws Exception {
        server.getBank().info().put("appVersion", "5.1");
        AppDriver app = new AppDriver().start();
        assertTrue(app.screen(), app.shows("Hay una nueva versión de la aplicación disponible"));
        app.tap("Cancelar");
        assertEquals("LegalTermsActivity", screenName(app));
    }

    // ST-1: a mandatory update sends the user to the store and closes the app
    @Test
    public void mandatoryUpdateOpensTheStore() throws Exception {
        server.getBank().info().put("appVersion", "6.0");
        AppDriver app = new AppDriver().start();
        assertTrue(app.screen(), app.shows("Debe instalar la nueva versión"));
        app.tap("Aceptar");
        assertEquals("market://details?id=com.rensatec.bbvacontigo.ve", String.valueOf(app.outside().getData()));
        // the app closes a second later
        Thread.sleep(1200);
        app.settle();
        assertTrue(app.current() == null);
    }

    // ST-5
    @Test
    public void initialMessageIsShownBeforeGoingOn() throws Exception {
        server.getBank().info().put("initialMessage", new org.json.JSONObject(
                "{\"title\":\"Mantenimiento programado\",\"message\":\"El domingo de 2:00 a 4:00 no habrá servicio.\","
                        + "\"actions\":[{\"description\":\"Entendido\",\"url\":\"\"}]}"));
        AppDriver app = new AppDriver().start();
        assertEquals("InitialMessageActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Mantenimiento programado"));
        assertTrue(app.screen(), app.shows("El domingo de 2:00 a 4:00 no habrá servicio."));
        app.tap("Entendido");
        assertEquals("LegalTermsActivity", screenName(app));
    }

    // ST-3
    @Test
    public void rootedDeviceNoticeIsShownOnce() throws Exception {
        // A system built with test keys: the app takes the device for rooted when it starts.
        org.robolectric.shadows.ShadowBuild.setTags("test-keys");
        StandInServer.freshProcess();
        AppDriver app = new AppDriver().start();
        assertEquals("InsecureDeviceMessageActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Dispositivo no seguro"));
        app.tap("Continuar");
        assertEquals("LegalTermsActivity", screenName(app));

        AppDriver again = new AppDriver().start();
        assertFalse(again.screen(), "InsecureDeviceMessageActivity".equals(screenName(again)));
    }

    // ST-1: the access control blocks the app until the bank lifts it
    @Test
    public void accessControlBlocksUntilLifted() throws Exception {
        server.getBank().info().put("accessControl", new org.json.JSONObject(
                "{\"active\":true,\"serial\":5,\"updateTimeInSeconds\":0}"));
        AppDriver app = new AppDriver().start();
        assertTrue(app.screen(), app.shows("La aplicación no está disponible en este momento."));

        server.getBank().info().put("accessControl", new org.json.JSONObject(
                "{\"active\":false,\"serial\":6,\"updateTimeInSeconds\":0}"));
        app.tap("retryButton");
        assertEquals("LegalTermsActivity", screenName(app));
    }

    // ST-1: the bank out of service: the connection error tells so, and a retry goes on
    @Test
    public void bankOutOfServiceIsToldAndRetried() throws Exception {
        server.getBank().info().put("outOfService", true);
        AppDriver app = new AppDriver().start();
        assertTrue(app.screen(), app.shows("Error de comunicaciones"));
        assertTrue(app.screen(), app.shows("El servicio no está disponible temporalmente."));

        server.getBank().info().put("outOfService", false);
        app.tap("retryButton");
        assertEquals("LegalTermsActivity", screenName(app));
    }

    // ST-7
    @Test
    public void webLinkOpensInTheAppViewer() {
        AppDriver app = toPublicArea();
        app.tap("Tarifas y comisiones");
        assertTrue(app.screen(), app.shows("[webView] Tarifas"));
        assertTrue(app.screen(), app.shows("[titleTextView] Tarifas"));
    }

    // ST-7: a form's help link opens the in-app viewer over the form
    @Test
    public void passwordHelpOpensTheViewer() {
        AppDriver app = toPublicArea();
        app.tap("enrollmentButton");
        app.tap("continueButton");
        app.tap("newPasswordHelpImageButton");
        assertEquals("WebViewActivity", screenName(app));
        assertTrue(app.screen(), app.shows("[webView] Ayuda clave"));
        app.back();
        assertTrue(app.screen(), app.find("documentEditText") != null);
    }

    // ST-6: what's new, again from the menu's about
    @Test
    public void whatsNewFromAbout() {
        AppDriver app = toPublicArea();
        app.tap("openMenu");
        app.tap("Acerca de");
        app.tap("Ver novedades");
        assertEquals("ReleaseNotesActivity", screenName(app));
        assertTrue(app.screen(), app.shows("Nuevo diseño más claro y sencillo."));
        app.back();
        assertEquals("PublicAreaActivity", screenName(app));
        assertTrue(app.screen(), app.shows("[titleTextView] Acerca de"));
    }
}
