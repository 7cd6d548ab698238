/*
 * Drives the app's card flows against the bank server shared through JobsSupport: card details and
 * sheets, searches, movement detail and e-mail, limit changes, PIN changes and activation. Most
 * tests log in, open a card with openProduct and reach an operation through menu. They confirm the
 * operation with the special key and then read the card's JSON from the server's bank through
 * card(). requests() lets a test check which operation codes were sent. fragment finds the shown
 * fragment of a given type when a screen must be told apart by its fragment.
 */
package com.rensatec.buzz.cards;

import static com.rensatec.buzz.accounts.JobsSupport.SPECIAL_KEY;
import static com.rensatec.buzz.accounts.JobsSupport.backTo;
import static com.rensatec.buzz.accounts.JobsSupport.login;
import static com.rensatec.buzz.accounts.JobsSupport.openProduct;
import static com.rensatec.buzz.accounts.JobsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.accounts.JobsSupport;
import com.rensatec.buzz.modules.cards.CardDetailFragment;
import com.rensatec.buzz.startup.StandInServer;

import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.bank.BankServer;

/** Cards: credit, debit and electronic card details, searches, movements, limits, PIN, activation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h5000dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CardsJobsTest {

    /**
     * Row text of the credit card; openVisa waits for its RESTAURANTE EL AVILA movement to know
     * that the detail has loaded.
     */
    static final String VISA = "VISA CLASICA *1234";
    /**
     * Number under which the server's bank keeps the VISA card; card() reads its product JSON by
     * it.
     */
    static final String VISA_NUMBER = "4540123412341234";
    static final String DEBIT = "Tarjeta de débito *1234";
    /**
     * Number of the inactive card that the activation test turns active and gives a PIN.
     */
    static final String PENDING_NUMBER = "4540123455559012";

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobsSupport.server();
    }

    /**
     * Returns the product JSON of the card in the server's bank, so reads after an operation show
     * the server's state.
     */
    static JSONObject card(String number) {
        return server.getBank().card(number).product;
    }

    static void menu(AppDriver app, String item) {
        app.tap("contextualOptionsView");
        app.tap(item);
    }

    static AppDriver openVisa() {
        return openProduct(login(), "Tarjetas", VISA, "RESTAURANTE EL AVILA");
    }

    /**
     * Scans the current activity's support fragments and returns the first of the given type. It
     * throws if the activity is not a FragmentActivity, and it fails the test if no fragment of
     * that type is shown.
     */
    static <T extends Fragment> T fragment(AppDriver app, Class<T> type) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * The whole request log as one string, searched with contains for operation codes such as
     * BM0901.
     */
    static String requests() {
        return server.getRequestLog().toString();
    }

    // CA-1
    @Test
    public void creditCardShowsItsBalancesMovementsAndSheet() {
        AppDriver app = openVisa();
        assertTrue(app.shows("26.550,00 Bs."));
        assertTrue(app.shows("30.000,00 Bs."));
        assertTrue(app.shows("LIBRERIA NACIONAL"));
        assertTrue(app.shows("TIENDA DEPORTES"));

        menu(app, "Más información");
        waitFor(app, "Compras en comercios nacionales");
        assertTrue(app.shows("************1234"));
        assertTrue(app.shows("20.000,00 Bs."));
        // BM0901 ties the sheet to its server request.
        assertTrue(requests().contains("BM0901"));
        app.tap("copyCardNumberToClipboardImageView");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Spaces are stripped first, so the copied number passes whatever its grouping, as long as
        // its digits contain 1234.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace(" ", "").contains("1234"));
    }

    // CA-2
    @Test
    public void debitCardShowsItsLimits() {
        // This debit card has no movements, so the empty-list text is what tells openProduct that
        // the detail has loaded.
        AppDriver app = openProduct(login(), "Tarjetas", DEBIT, "No hay movimientos en esta tarjeta de débito.");
        menu(app, "Más información");
        // The sheet lists the limit with its daily and monthly amounts, checked in the Bs. format.
        waitFor(app, "Retiros en cajeros nacionales");
        assertTrue(app.shows("6.000,00 Bs."));
        assertTrue(app.shows("60.000,00 Bs."));
    }

    // CA-3
    @Test
    public void electronicCardMovementIsSearchedAndShown() {
        AppDriver app = openProduct(login(), "Tarjetas", "Tarjeta X *5555", "SUSCRIPCION DE MUSICA");
        // Both movements show on the detail before the search, so the later absence is due to the
        // search range.
        assertTrue(app.shows("850,00 Bs."));
        assertTrue(app.shows("COMPRA EN LINEA LIBRERIA"));
        menu(app, "Buscar movimientos");
        app.tap("searchButton");
        waitFor(app, "Resultados de la búsqueda");
        waitFor(app, "SUSCRIPCION DE MUSICA");
        // The default search range keeps the music subscription but leaves out the online book
        // purchase.
        assertFalse(app.shows("COMPRA EN LINEA LIBRERIA"));
        app.tap("SUSCRIPCION DE MUSICA");
        waitFor(app, "buttonLauncher");
        app.tap("buttonLauncher");
        assertTrue(app.shows("Banca en línea"));
        // The card movement's bank detail also uses BM0702, as for accounts.
        assertTrue(requests().contains("BM0702"));
    }

    /** CA-3 by V8765432, whose electronic card has no movements: back from its operations, its detail is not left loading. */
    @Test
    public void electronicCardWithoutMovementsIsNotLeftLoading() throws Exception {
        // Starts from the public area directly, because login() signs in with its fixed user only.
        AppDriver app = StandInServer.toPublicArea();
        app.tap("loginButton");
        app.type("userEditText", "8765432");
        app.type("passEditText", "clave2");
        app.tap("enterButton");
        // coordValTextView names the coordinate asked for, and that text is the key into the
        // customer's coordinates card values on the server.
        String position = ((TextView) waitFor(app, "coordValTextView").find("coordValTextView")).getText().toString();
        app.type("coordValEditText", server.getBank().customerByLogin("V8765432").data()
                .getJSONObject("coordinatesCard").getJSONObject("values").getString(position));
        app.tap("enterButton");
        // Goes back from the screen reached after login so that the global position comes next.
        waitFor(app, "action_bar_title").back();
        // Reuses the signed-in app without login(); this card has no movements, so the empty-list
        // text marks its detail as loaded.
        openProduct(waitFor(app, "Mis productos"), "Tarjetas", "Tarjeta X *6666", "No hay movimientos en esta cuenta.");
        menu(app, "Operar");
        waitFor(app, "Gestionar límites");
        // Going back from the operations must leave the card detail, not the loading view.
        app.back();
        // Settles up to 100 times, about ten seconds, while the progress container is present.
        for (int i = 0; i < 100 && app.find("containerProgress") != null; i++) {
            Thread.sleep(100);
            app.settle();
        }
        // Fails with the screen dump as its message if the progress container is still there.
        assertNull(app.screen(), app.find("containerProgress"));
    }

    // CA-4
    @Test
    public void cardSearchShowsTheMovementsOfTheChosenDays() {
        AppDriver app = openVisa();
        menu(app, "Buscar movimientos");
        app.tap("searchButton");
        waitFor(app, "Resultados de la búsqueda");
        waitFor(app, "LIBRERIA NACIONAL");
        assertTrue(app.shows("PAGO RECIBIDO GRACIAS"));
        assertFalse(app.shows("RESTAURANTE EL AVILA"));
        // The search keeps the bookshop purchase and the payment but not the restaurant, and
        // BM1623 is the card search request.
        assertTrue(requests().contains("BM1623"));
    }

    // CA-5
    @Test
    public void cardMovementDetailIsSentByEmail() {
        AppDriver app = openVisa();
        app.tap("RESTAURANTE EL AVILA");
        // Enviar detalle marks the movement detail as loaded; the e-mail text must carry both the
        // amount and the date shown.
        waitFor(app, "Enviar detalle");
        assertTrue(app.shows("18/05/2024"));
        app.find("sendByEmailButton").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("850,00"));
        assertTrue(text, text.contains("18/05/2024"));
    }

    // CA-7
    @Test
    public void cardLimitIsChangedWithTheSpecialKey() {
        AppDriver app = openVisa();
        menu(app, "Operar");
        app.tap("Gestionar límites");
        waitFor(app, "dailyLimitEditText");
        // Tapping the 3. Valores header opens the value fields before typing.
        app.tap("3. Valores");
        app.type("dailyLimitEditText", "4000");
        app.type("monthlyLimitEditText", "50000");
        app.tap("acceptButton");
        // The summary shows Límite diario and the typed daily limit in the Bs. format.
        waitFor(app, "Límite diario");
        assertTrue(app.shows("4.000,00 Bs."));
        // Picks the card's limit operation whose description the summary shows, rereading the
        // server's JSON on each pass. If several match, the last one wins, and if none matches,
        // limit stays null.
        JSONObject limit = null;
        for (int i = 0; i < card(VISA_NUMBER).optJSONArray("limitOperations").length(); i++) {
            JSONObject o = card(VISA_NUMBER).optJSONArray("limitOperations").optJSONObject(i);
            if (app.shows(o.optString("description"))) {
                limit = o;
            }
        }
        // Accepting the summary and then entering the special key sends the change to the server.
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "closeButton");
        // The object captured before the send is checked, so the test relies on the server
        // updating that limit JSON in place.
        assertEquals(4000, limit.optDouble("day"), 0.001);
        assertEquals(50000, limit.optDouble("month"), 0.001);
    }

    @Test
    public void debitCardSheetShowsItsChangedLimit() {
        AppDriver app = openProduct(login(), "Tarjetas", DEBIT, "No hay movimientos en esta tarjeta de débito.");
        menu(app, "Operar");
        app.tap("Gestionar límites");
        waitFor(app, "dailyLimitEditText");
        // typed on the values the form shows, without the switch or the "3. Valores" header
        app.pick("cardLimitsSpinner", "Compras en comercios nacionales");
        app.type("dailyLimitEditText", "7000");
        app.type("monthlyLimitEditText", "50000");
        app.tap("acceptButton");
        waitFor(app, "Límite diario");
        // Back from the summary returns to the form with the chosen limit still selected, and
        // accepting again must rebuild the same summary.
        app.back();
        assertTrue(app.screen(), app.shows("Compras en comercios nacionales"));
        app.tap("acceptButton");
        waitFor(app, "Límite diario");
        // The rebuilt summary must show the limit as active, with both new amounts.
        assertTrue(app.screen(), app.shows("Compras en comercios nacionales") && app.shows("Activo")
                && app.shows("7.000,00 Bs.") && app.shows("50.000,00 Bs."));
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "closeButton");
        // Closing the result leads back to the card detail, whose sheet must then show the new
        // amounts.
        app.tap("closeButton");
        waitFor(app, "No hay movimientos en esta tarjeta de débito.");
        menu(app, "Más información");
        waitFor(app, "Compras en comercios nacionales");
        String sheet = app.screen();
        // Requires the limit's name, then its daily amount two lines below and its monthly amount
        // two lines after that, as they appear in the screen dump.
        assertTrue(sheet, Pattern.compile("Compras en comercios nacionales\n.*\n.*7\\.000,00 Bs\\.\n.*\n.*50\\.000,00 Bs\\.").matcher(sheet).find());
    }

    @Test
    public void cardLimitAboveTheMaximumIsFlagged() {
        AppDriver app = openVisa();
        menu(app, "Operar");
        app.tap("Gestionar límites");
        waitFor(app, "dailyLimitEditText");
        app.tap("3. Valores");
        // A daily limit of 90000 exceeds what the form accepts, so accept keeps the form shown and
        // no summary appears.
        app.type("dailyLimitEditText", "90000");
        app.type("monthlyLimitEditText", "50000");
        app.tap("acceptButton");
        assertTrue(app.shows("dailyLimitEditText"));
        assertFalse(app.shows("Límite diario"));
    }

    // CA-8
    @Test
    public void debitCardPinIsChanged() {
        AppDriver app = openProduct(login(), "Tarjetas", DEBIT, "No hay movimientos en esta tarjeta de débito.");
        menu(app, "Operar");
        app.tap("Cambiar clave");
        waitFor(app, "oldPasswordEditText");
        // The current PIN is read from the server so that the form gets the right one; afterwards
        // the server must hold the new PIN.
        app.type("oldPasswordEditText", card("5899410000001234").optString("pin"));
        app.type("newPasswordEditText", "654321");
        app.type("newPasswordConfirmationEditText", "654321");
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "se ha cambiado correctamente");
        assertEquals("654321", card("5899410000001234").optString("pin"));
    }

    @Test
    public void creditCardPinChangeWithAWrongPinIsRefused() {
        AppDriver app = openVisa();
        menu(app, "Operar");
        app.tap("Cambiar PIN");
        waitFor(app, "oldPasswordEditText");
        String pin = card(VISA_NUMBER).optString("pin");
        // A wrong current PIN gets through the form and the special key and is refused by the
        // server; the stored PIN must stay as read before.
        app.type("oldPasswordEditText", "0000");
        app.type("newPasswordEditText", "4321");
        app.type("newPasswordConfirmationEditText", "4321");
        // The credit card's PIN form also asks for a validation code.
        app.type("validationCodeEditText", "123");
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "La clave actual de la tarjeta no es correcta");
        assertEquals(pin, card(VISA_NUMBER).optString("pin"));
    }

    /**
     * CA-9 and CA-10: the new card's row of the cards sub-home opens its detail, whose operations
     * (the card is inactive) offer its activation; the card is activated with the code of its
     * letter and then, from the activation's summary, gets its PIN.
     */
    @Test
    public void newCardIsActivatedAndGetsItsPin() {
        // Opens the pending card by its masked ending; contextualOptionsView marks its detail as
        // loaded, and fragment() checks that the detail is a CardDetailFragment.
        AppDriver app = openProduct(login(), "Tarjetas", "*9012", "contextualOptionsView");
        fragment(app, CardDetailFragment.class);
        menu(app, "Operar");
        app.tap("Activar tarjeta");
        // A wrong security code first; the error only comes after the special key, and the card
        // stays inactive on the server.
        app.type("validationCodeEditText", "000");
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "El código de seguridad no es correcto");
        assertFalse(card(PENDING_NUMBER).optBoolean("active"));

        // backTo returns to the code form so the same form can be retried with 321.
        backTo(app, "validationCodeEditText");
        app.type("validationCodeEditText", "321");
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "se ha activado correctamente");
        assertTrue(card(PENDING_NUMBER).optBoolean("active"));

        // The activation summary offers Asignar PIN, whose form asks for the same validation code
        // again.
        app.tap("Asignar PIN");
        waitFor(app, "newPasswordEditText");
        app.type("newPasswordEditText", "2468");
        app.type("newPasswordConfirmationEditText", "2468");
        app.type("validationCodeEditText", "321");
        app.tap("acceptButton");
        app.type("specialKeyEditText", SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "se ha asignado correctamente");
        assertEquals("2468", card(PENDING_NUMBER).optString("pin"));
    }
}
