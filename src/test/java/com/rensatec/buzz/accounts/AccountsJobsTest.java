/*
 * Drives the app's accounts flows under Robolectric against the bank server shared through
 * JobsSupport, and checks both what the screens show and what the server's bank holds afterwards.
 * Each test logs in again through openCurrentAccount or openProduct. It opens operations with menu
 * and uses waitFor to settle the app until a text appears. It then reads the server's JSON for
 * customer C0001 through account. Checks on the request log confirm that the operation code behind
 * a screen was sent. The very tall screen configuration lets lists lay out more rows at once.
 */
package com.rensatec.buzz.accounts;

import static com.rensatec.buzz.accounts.JobsSupport.backTo;
import static com.rensatec.buzz.accounts.JobsSupport.login;
import static com.rensatec.buzz.accounts.JobsSupport.openProduct;
import static com.rensatec.buzz.accounts.JobsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.BankServer;

/** Accounts: detail and movements, sheet, search, movement detail, mobile cash orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h5000dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountsJobsTest {

    /**
     * Row text of the account exactly as the app shows it; openCurrentAccount taps this text, so
     * it must match the screen.
     */
    static final String CURRENT_ACCOUNT = "Cuenta corriente *2345";
    /**
     * Number under which the server's bank keeps the account; account() looks it up, and a
     * movement's e-mail text must contain it.
     */
    static final String CURRENT_ACCOUNT_NUMBER = "01080023400100012345";

    /**
     * Set once in startServer; JobsSupport.server() hands every test class in the JVM the same
     * instance.
     */
    static BankServer server;

    /**
     * Runs before any test, so the server's URL is in the system property before the first app
     * start reads it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = JobsSupport.server();
    }

    /**
     * Logs in and opens the current account, returning only once the ATM withdrawal row shows, so
     * callers always start with loaded movements.
     */
    static AppDriver openCurrentAccount() {
        return openProduct(login(), "Cuentas", CURRENT_ACCOUNT, "RETIRO CAJERO AUTOMATICO");
    }

    /**
     * Reads the account's JSON from the server's bank, so a value read after an operation shows
     * the server's result rather than the screen's.
     */
    static JSONObject account(String number) {
        return server.getBank().customer("C0001").account(number);
    }

    /** An amount as the app shows it, e.g. 15.230,50 Bs. */
    static String money(double amount) {
        // %,.2f rounds to two decimals, so 1234.567 gives 1.234,57 Bs.; a negative amount keeps
        // its sign, and -500 gives -500,00 Bs.
        return String.format(java.util.Locale.GERMANY, "%,.2f Bs.", amount);
    }

    /**
     * Opens the contextual options, then taps the item by its visible text.
     */
    static void menu(AppDriver app, String item) {
        app.tap("contextualOptionsView");
        app.tap(item);
    }

    // AC-1
    @Test
    public void accountDetailShowsBalancesAndMovements() {
        AppDriver app = openCurrentAccount();
        JSONObject account = account(CURRENT_ACCOUNT_NUMBER);
        // Balances are compared with the server's values formatted by money, so the test holds for
        // whatever balances the bank holds.
        assertTrue(app.shows(money(account.optDouble("available"))));
        assertTrue(app.shows(money(account.optDouble("total"))));
        assertTrue(app.shows("DEPOSITO EN EFECTIVO"));
        assertTrue(app.shows("PAGO NOMINA MAYO"));
        // BM0701 in the log shows that the app sent that operation to load the detail.
        assertTrue(server.getRequestLog().toString().contains("BM0701"));
    }

    // AC-2
    @Test
    public void accountNumberIsCopiedAndAliasChangedFromTheSheet() {
        AppDriver app = openCurrentAccount();
        // Tapping the account image opens its sheet, which shows the number grouped with dashes.
        app.tap("imageViewGroup");
        waitFor(app, "0108-0234-00-0100012345");
        app.tap("copyIbanButton");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text keeps the dashes; it is read back from the system clipboard service.
        assertEquals("0108-0234-00-0100012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(app, "Más información");
        // The masked number tells that the more-information screen has loaded.
        waitFor(app, "************2345");
        // the sheet hides the alias' edit icon; its edit mode is what the icon would open
        LstDat02EditableItem alias = (LstDat02EditableItem) app.find("aliasTitleValueEditable");
        alias.setEditMode();
        app.type("valueClearEditText", "Gastos de casa");
        ((TextView) app.find("valueClearEditText")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Sending IME_ACTION_DONE submits the alias; waiting for it to show waits for the server's
        // answer.
        waitFor(app, "Gastos de casa");
        // The server's bank holds the new alias, so the change went through the server and not
        // only the screen.
        assertEquals("Gastos de casa", account(CURRENT_ACCOUNT_NUMBER).optString("alias"));
        // Goes back to the account detail, which must then show the new alias.
        backTo(app, "RETIRO CAJERO AUTOMATICO");
        assertTrue(app.shows("Gastos de casa"));
    }

    // AC-3
    @Test
    public void searchFindsTheMovementsOfTheChosenDays() {
        AppDriver app = openCurrentAccount();
        menu(app, "Buscar movimientos");
        app.tap("searchButton");
        waitFor(app, "Resultados de la búsqueda");
        waitFor(app, "RETIRO CAJERO AUTOMATICO");
        assertTrue(app.shows("DEPOSITO EN EFECTIVO"));
        // The preset dates of the search keep the ATM withdrawal and the deposit but leave out the
        // payroll movement.
        assertFalse(app.shows("PAGO NOMINA MAYO"));
        // BM0703 ties the results to the search operation.
        assertTrue(server.getRequestLog().toString().contains("BM0703"));
    }

    /**
     * The from-date is set through the date picker to a day beyond the allowed history, and the
     * search is refused with no results screen.
     */
    @Test
    public void searchFurtherBackThanTheLimitIsRefused() {
        AppDriver app = openCurrentAccount();
        menu(app, "Buscar movimientos");
        app.tap("fecha_desde");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, so 4 picks the fifth month, as the field's text then
        // confirms.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dialog's callback write the date into the form before its text is
        // checked.
        app.settle();
        assertTrue(app.shows("01/05/2024"));
        app.tap("searchButton");
        // The refusal is checked at once, with no wait for a server answer.
        assertTrue(app.shows("Solo puede consultar movimientos de los últimos"));
        assertFalse(app.shows("Resultados de la búsqueda"));
    }

    // AC-4
    @Test
    public void movementDetailShowsTheBankDetailAndIsSentByEmail() {
        AppDriver app = openCurrentAccount();
        app.tap("RETIRO CAJERO AUTOMATICO");
        waitFor(app, "buttonLauncher");
        // buttonLauncher opens the bank's detail of the movement, which is loaded with BM0702.
        app.tap("buttonLauncher");
        assertTrue(app.shows("Banca en línea"));
        assertTrue(server.getRequestLog().toString().contains("BM0702"));

        app.find("sendByEmailButton").performClick();
        // The share started by the click is caught as the next started activity of Robolectric's
        // shadow application.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The app starts a chooser that wraps the e-mail intent in EXTRA_INTENT, so the text is
        // read from the inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(CURRENT_ACCOUNT_NUMBER));
        assertTrue(text, text.contains("-500,00"));
        assertTrue(text, text.contains("Banca en línea"));
    }

    // AC-5
    @Test
    public void mobileCashOrderIsCancelledWithTheSpecialKey() {
        AppDriver app = openCurrentAccount();
        // The available balance is read before the cancel so that the refund can be checked
        // against it.
        double available = account(CURRENT_ACCOUNT_NUMBER).optDouble("available");
        menu(app, "Buscar movimientos");
        ((Spinner) app.find("movementFilter")).setSelection(1);
        app.tap("searchButton");
        waitFor(app, "VIGENTE");
        app.tap("EFECTIVO MOVIL CARMEN PEREZ");
        app.tap("Anular orden");
        // positiveButton confirms the cancel dialog, after which the special key is asked.
        app.tap("positiveButton");

        // A wrong key first: the error must show, and the same field then takes the right key.
        app.type("specialKeyEditText", "99999999");
        app.tap("specialKeyAcceptButton");
        waitFor(app, "La clave especial no es correcta");

        app.type("specialKeyEditText", JobsSupport.SPECIAL_KEY);
        app.tap("specialKeyAcceptButton");
        waitFor(app, "CANCELADA");
        assertEquals("CANCELADA", server.getBank().customer("C0001").list("mobileCashOrders").get(0).optString("status"));
        // Cancelling gives 500 back to the available balance; the 0.001 delta absorbs double
        // rounding.
        assertEquals(available + 500, account(CURRENT_ACCOUNT_NUMBER).optDouble("available"), 0.001);
    }

    @Test
    public void euroMovementDetailIsSentByEmailInEuros() {
        // A euro account's movement is mailed as -30,00 with no Bs. suffix, so the currency
        // follows the account.
        AppDriver app = openProduct(login(), "Cuentas", "Cuenta electrónica en divisas *3333", "DOMICILIACION SUSCRIPCION PRENSA");
        app.tap("DOMICILIACION SUSCRIPCION PRENSA");
        waitFor(app, "sendByEmailButton");
        app.find("sendByEmailButton").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("-30,00"));
        assertFalse(text, text.contains("Bs."));
    }
}
