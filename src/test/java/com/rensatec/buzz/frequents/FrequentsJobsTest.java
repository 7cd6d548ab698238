package com.rensatec.buzz.frequents;

import static com.rensatec.buzz.check_book.JobFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.check_book.JobFlow;
import com.rensatec.buzz.transfers.TransfersApp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.bank.BankServer;

/**
 * FR-1..FR-12 (not FR-6: mobile cash has no way in): a frequent of each kind is saved from the
 * add-frequent button of a done payment's summary, then changed and deleted from the frequents of
 * its payment form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that every frequent of the lists is laid out
public class FrequentsJobsTest {

    /**
     * Shared by every test of the class and set once before them; frequent reads it, so it is null
     * until startServer has run.
     */
    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobFlow.server();
        // payAndSave and the summary test type TransfersApp.lastKey() into the SMS field, so this
        // capture has to be in place before any payment asks for a one-time key.
        TransfersApp.server(); // its capture of the printed one-time keys
    }

    /** The customer's frequent of this list ("payees" or "frequents") with this number, or null. */
    static JSONObject frequent(String list, String key, String number) {
        // Returns the first entry whose field named by key equals number. optString gives an empty
        // string for a missing field, so an entry without that field never matches a non-empty
        // number. For example, frequent("frequents", "number", "04141112233") finds the Movistar
        // frequent saved from area code 0414 and mobile 1112233.
        for (JSONObject f : server.getBank().customerByLogin("V12345678").list(list)) {
            if (number.equals(f.optString(key))) {
                return f;
            }
        }
        return null;
    }

    /**
     * Accepts a filled payment form and its confirmation, signs with the keys the bank asks for,
     * then taps the add-frequent button of the summary.
     */
    static void payAndSave(AppDriver app, String confirmation) {
        // The first accept submits the form. The confirmation screen is known by a text of its
        // own, such as the beneficiary name, and is then accepted in turn.
        app.tap("acceptButton");
        await(app, confirmation).tap("acceptButton");
        // Polls every 300 ms for up to 60 seconds. The bank may ask for the special key, the SMS
        // key or both, and each round answers whichever prompt is shown.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            app.settle();
            // The summary labels this button in one of two ways depending on the payment. The
            // first label shown is tapped and the method returns right away, so the caller must
            // wait for the alias form itself.
            for (String button : new String[] {"Guardar como frecuente", "Añadir frecuente"}) {
                if (app.shows(button)) {
                    app.tap(button);
                    return;
                }
            }
            // The special key is checked before the SMS field. Once both prompts are gone, the
            // loop keeps settling until the add-frequent button appears or time runs out.
            if (app.find("specialKeyEditText") != null) {
                JobFlow.sign(app, JobFlow.KEY);
            } else if (app.find("smsEditText") != null) {
                app.type("smsEditText", TransfersApp.lastKey());
                app.tap("smsAcceptButton");
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no add-frequent button\n" + app.screen());
    }

    /** Taps the view with this id in the row that shows this text. */
    static AppDriver tapInRow(AppDriver app, String text, String id) {
        // Starts at the view that shows the text and climbs one parent at a time, searching each
        // ancestor's subtree depth-first. The row's own icon is found before any icon of another
        // row. If the text is not on screen, row starts as null and the method fails at once.
        View row = app.find(text);
        while (row != null) {
            View found = find(row, id);
            if (found != null) {
                found.performClick();
                app.settle();
                return app;
            }
            // Stops when the parent is no longer a View, which is the case above the window's root
            // view.
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        throw new AssertionError("no " + id + " by " + text + "\n" + app.screen());
    }

    /**
     * A view must be visible to match, but the search still goes into the children of hidden
     * groups. A view with an id but no resource name throws, and the catch skips it.
     */
    private static View find(View v, String id) {
        if (v.getId() != View.NO_ID && v.getVisibility() == View.VISIBLE) {
            try {
                if (id.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    return v;
                }
            } catch (RuntimeException e) {
                // no name
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a screen from the global position. */
    interface Step {
        /**
         * Lets lifecycle take both the save path and the way back to the form as lambdas.
         */
        void run(AppDriver app) throws Exception;
    }

    /** A payment or transfer form from the operations hub of the global position. */
    static Step hub(String option) {
        // Goes through the contextual Operar of the global position and taps the option once the
        // hub shows it.
        return app -> JobFlow.operate(app, option);
    }

    /** A service payment form from the menu. */
    static Step service(String name) {
        // Reaches the service through the side menu's Pago de servicios. It waits for the
        // service's name before tapping, because the list fills in after the tap.
        return app -> {
            app.tap("openMenu");
            app.tap("Pago de servicios");
            await(app, name).tap(name);
        };
    }

    /** Accepts the screens of a save or change until the bank holds what is expected. */
    static void acceptUntil(AppDriver app, java.util.function.BooleanSupplier done) {
        // The condition is checked before each round, so nothing is tapped if the bank already
        // holds the expected data. Each round signs or accepts, then lets 10 seconds of message
        // time pass on the main looper. The final assertion shows the screen if the bank never
        // caught up within 30 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (app.find("specialKeyEditText") != null) {
                JobFlow.sign(app, JobFlow.KEY);
            } else if (app.find("acceptButton") != null) {
                app.tap("acceptButton");
            }
            JobFlow.pass(app);
        }
        assertTrue(app.screen(), done.getAsBoolean());
    }

    /** Closes the summary and whatever it was opened from, back to the global position. */
    static void closeTo(AppDriver app, String text) {
        // Tries at most 8 rounds. Each round prefers a dialog's positive button, then a close
        // button, then the back key. The closing await fails if the text still does not appear.
        for (int i = 0; i < 8 && !app.shows(text); i++) {
            if (app.find("positiveButton") != null) {
                app.tap("positiveButton");
            } else if (app.find("btn_close") != null) {
                app.tap("btn_close");
            } else {
                app.back();
            }
            JobFlow.pass(app);
        }
        await(app, text);
    }

    /**
     * Saves a frequent (the step ends on its form), then from the payment form's
     * frequents changes its alias and deletes it; the bank's frequents follow each step.
     */
    static void lifecycle(Step save, String aliasField, String list, String key, String number,
            Step form, String selector, String editField) throws Exception {
        // Uses the changed alias as the text to look for in the list before deleting.
        lifecycle(save, aliasField, list, key, number, form, selector, editField, "Frecuente cambiado");
    }

    /**
     * listedAfterChange is the row text used to find the delete icon, for lists that show
     * something other than the alias.
     */
    static void lifecycle(Step save, String aliasField, String list, String key, String number,
            Step form, String selector, String editField, String listedAfterChange) throws Exception {
        AppDriver app = JobFlow.login();
        // The save step must end on the alias form of the add-frequent screen; the next await
        // depends on that.
        save.run(app);
        await(app, aliasField);
        app.type(aliasField, "Frecuente nuevo");
        // The save is confirmed on the bank's side, not only on screen, before the alias is
        // checked.
        acceptUntil(app, () -> frequent(list, key, number) != null);
        assertEquals("Frecuente nuevo", frequent(list, key, number).optString("alias"));
        closeTo(app, "Mis productos");

        // The frequent is now reached from a freshly opened payment form. The selector button
        // opens that form's frequents list.
        form.run(app);
        await(app, selector).tap(selector);
        await(app, "Frecuente nuevo");
        // In a frequent's row, imageView01 leads to the edit screen and imageView02 to deletion.
        tapInRow(app, "Frecuente nuevo", "imageView01");
        await(app, editField);
        app.type(editField, "Frecuente cambiado");
        acceptUntil(app, () -> "Frecuente cambiado".equals(frequent(list, key, number).optString("alias")));
        // Backing out lands on the payment form, where the selector is visible again, and not on
        // the global position.
        closeTo(app, selector);

        app.tap(selector);
        await(app, listedAfterChange);
        tapInRow(app, listedAfterChange, "imageView02");
        // The delete asks for confirmation in a dialog. Only after its positive button does the
        // bank drop the entry, which the final assertion checks.
        await(app, "positiveButton").tap("positiveButton");
        await(app, "El frecuente se ha eliminado correctamente.");
        assertNull(frequent(list, key, number));
    }

    @Test
    public void fr01_thirdPartyTransfer() throws Exception {
        // The confirmation screen is recognised by the beneficiary's full name as the bank returns
        // it, not by the short name typed.
        lifecycle(app -> {
            JobFlow.operate(app, "Transferencia a terceros");
            await(app, "accountNumberEditText").type("accountNumberEditText", "01080078910200099001");
            app.type("beneficiaryEditText", "Ana");
            app.type("emailbeneficiaryEditText", "ana@correo.com");
            app.type("amountEditText", "250");
            payAndSave(app, "ANA LUCÍA TORRES BLANCO");
        }, "aliasEditText", "payees", "account", "01080078910200099001",
                hub("Transferencia a terceros"), "contactSelectorButton", "aliasEditText");
    }

    @Test
    public void fr02_thirdPartyTransferInCurrency() throws Exception {
        // The currency transfer is a mode of the third-party form. Both the save step and the way
        // back switch to it the same way, so the frequent is looked for in the right list.
        lifecycle(app -> {
            JobFlow.hub(app, "Transferencia a terceros");
            app.tap("makeTransferThirdPartyAccountsButtonDiv");
            app.tap("makeTransferBetweenAccountsButtonDivUSD");
            await(app, "accountNumberEditText").type("accountNumberEditText", "01080045650300044444");
            app.type("beneficiaryEditText", "José");
            app.type("emailbeneficiaryEditText", "jose@correo.com");
            app.type("amountEditText", "40");
            payAndSave(app, "40,00 US$");
        }, "aliasEditText", "payees", "account", "01080045650300044444", app -> {
            JobFlow.hub(app, "Transferencia a terceros");
            app.tap("makeTransferThirdPartyAccountsButtonDiv");
            app.tap("makeTransferBetweenAccountsButtonDivUSD");
        }, "contactSelectorButton", "aliasEditText");
    }

    @Test
    public void fr03_otherBankTransfer() throws Exception {
        // This form names the alias field AliasEditText, with a capital A, unlike the third-party
        // transfer's aliasEditText.
        lifecycle(app -> {
            JobFlow.operate(app, "Transferencia a otros bancos");
            await(app, "accountNumberEditText").type("accountNumberEditText", "01020501120000777777");
            app.type("beneficiaryEditText", "Pedro Perez");
            app.type("documentbeneficiaryEditText", "11222333");
            app.type("emailbeneficiaryEditText", "pedro@correo.com");
            app.type("amountEditText", "300");
            app.type("subjectEditText", "Alquiler");
            payAndSave(app, "V11222333");
        }, "AliasEditText", "payees", "account", "01020501120000777777",
                hub("Transferencia a otros bancos"), "contactSelectorButton", "AliasEditText");
    }

    /** FR-3 by its way in: the add-frequent button of a done other-bank transfer's summary. */
    @Test
    public void fr03_savedFromTheTransferSummary() throws Exception {
        TransfersApp.server(); // its capture of the printed one-time keys
        // Here each step is explicit and not left to payAndSave's loop: the special key first,
        // then the captured SMS key, then the summary's button.
        AppDriver app = JobFlow.login();
        JobFlow.operate(app, "Transferencia a otros bancos");
        await(app, "accountNumberEditText").type("accountNumberEditText", "01020501120000654321");
        app.type("beneficiaryEditText", "Luisa Mercado");
        app.type("documentbeneficiaryEditText", "14222333");
        app.type("emailbeneficiaryEditText", "luisa@correo.com");
        app.type("amountEditText", "300");
        app.type("subjectEditText", "Alquiler");
        app.tap("acceptButton");
        await(app, "V14222333").tap("acceptButton");
        JobFlow.sign(app, JobFlow.KEY);
        await(app, "smsEditText").type("smsEditText", TransfersApp.lastKey());
        app.tap("smsAcceptButton");
        await(app, "Guardar como frecuente").tap("Guardar como frecuente");
        await(app, "AliasEditText").type("AliasEditText", "Luisa");
        acceptUntil(app, () -> frequent("payees", "account", "01020501120000654321") != null);
        JSONObject saved = frequent("payees", "account", "01020501120000654321");
        assertEquals("Luisa", saved.optString("alias"));
        // The saved payee must carry the holder's name as the form took it. Comparing in upper
        // case lets the check pass however the bank stores it.
        assertTrue(saved.toString(), saved.toString().toUpperCase().contains("LUISA MERCADO"));
    }

    @Test
    public void fr04_thirdPartyCardPayment() throws Exception {
        // the bank's only third-party card is José's, which the customer keeps as a payee: she no longer does
        org.json.JSONArray payees = server.getBank().customerByLogin("V12345678").data().optJSONArray("payees");
        // Removing entries from the end keeps the indices of the entries not yet visited in place.
        for (int i = payees.length() - 1; i >= 0; i--) {
            if ("4540987698769876".equals(payees.optJSONObject(i).optString("account"))) {
                payees.remove(i);
            }
        }
        // With the payee gone, the payment can offer to save it again and the lifecycle starts
        // from an empty list.
        lifecycle(app -> {
            JobFlow.operate(app, "Pagar tarjeta de terceros");
            await(app, "cardNumberBeneficiary").type("cardNumberBeneficiary", "4540987698769876");
            app.type("amountEditText", "500");
            payAndSave(app, "Número de tarjeta");
        }, "AliasEditText", "payees", "account", "4540987698769876",
                hub("Pagar tarjeta de terceros"), "contactSelectorButton", "AliasEditText");
    }

    @Test
    public void fr05_otherBankCardPayment() throws Exception {
        lifecycle(app -> {
            JobFlow.operate(app, "Pagar tarjetas de otros bancos");
            // The card number, the amount chip and the bank picked by position together fill the
            // other-bank card form. The confirmation is known by its Nombre del titular row.
            await(app, "cardNumberPaymentEditText").type("cardNumberPaymentEditText", "4111111111111111");
            app.type("cvvEditText", "321");
            app.type("holderNameEditText", "Luisa Mercado");
            app.type("identityCardEditText", "14222333");
            TransfersApp.select(app, "banksSpinnerDestination", 2);
            app.tap("500,00 Bs.");
            app.type("subjectEditText", "Pago tarjeta");
            payAndSave(app, "Nombre del titular");
        }, "AliasEditText", "payees", "account", "4111111111111111",
                hub("Pagar tarjetas de otros bancos"), "aliasContactSelectorButton", "AliasEditText");
    }

    /** FR-5: the screens that save the paid card as a frequent keep its security code hidden. */
    @Test
    public void fr05_savingTheCardKeepsItsSecurityCodeHidden() throws Exception {
        AppDriver app = JobFlow.login();
        JobFlow.operate(app, "Pagar tarjetas de otros bancos");
        await(app, "cardNumberPaymentEditText").type("cardNumberPaymentEditText", "4012888888881881");
        app.type("cvvEditText", "987");
        app.type("holderNameEditText", "Luisa Mercado");
        app.type("identityCardEditText", "14222333");
        TransfersApp.select(app, "banksSpinnerDestination", 2);
        app.tap("500,00 Bs.");
        app.type("subjectEditText", "Pago tarjeta");
        payAndSave(app, "Nombre del titular");
        await(app, "AliasEditText").type("AliasEditText", "Tarjeta de Luisa");
        // Accepting the alias leads to a screen that lists the card's data, including its CVV row.
        // The typed code must show only as asterisks both there and after the save.
        app.tap("acceptButton");
        await(app, "CVV");
        assertTrue(app.screen(), app.shows("***") && !app.shows("987"));
        acceptUntil(app, () -> frequent("payees", "account", "4012888888881881") != null);
        await(app, "El frecuente se ha guardado correctamente.");
        assertTrue(app.screen(), app.shows("CVV") && app.shows("***") && !app.shows("987"));
    }

    @Test
    public void fr07_movistarRecharge() throws Exception {
        lifecycle(app -> {
            service("Recarga Movistar").run(app);
            // The form is known by its mobile field, but the area code is typed first. The bank
            // stores the two as one number, so 0414 and 1112233 become 04141112233.
            await(app, "mobileEditText").type("areaCodeEditText", "0414");
            app.type("mobileEditText", "1112233");
            app.type("amountEditText", "50");
            payAndSave(app, "Recarga de saldo Movistar");
        }, "AliasEditText", "frequents", "number", "04141112233",
                service("Recarga Movistar"), "frecuentSelectorButton", "AliasEditText");
    }

    @Test
    public void fr08_digitelRecharge() throws Exception {
        lifecycle(app -> {
            service("Recarga Digitel").run(app);
            await(app, "mobileEditText").type("areaCodeEditText", "0412");
            app.type("mobileEditText", "1112233");
            app.tap("3. Monto");
            app.type("amountEditText", "40");
            payAndSave(app, "Recarga de saldo Digitel");
        }, "AliasEditText", "frequents", "number", "04121112233",
                service("Recarga Digitel"), "frecuentSelectorButton", "AliasEditText");
    }

    @Test
    public void fr09_movistarPostpaid() throws Exception {
        lifecycle(app -> {
            service("Movistar pospago").run(app);
            // The postpaid account number is stored as typed, with no area code joined to it.
            await(app, "accountNumberEditText").type("accountNumberEditText", "4145551234");
            app.tap("3. Monto");
            await(app, "275,50 Bs. Deuda a pagar").tap("275,50 Bs. Deuda a pagar");
            payAndSave(app, "Cuenta contrato");
        }, "AliasEditText", "frequents", "number", "4145551234",
                service("Movistar pospago"), "contactSelectorButton", "AliasEditText");
    }

    @Test
    public void fr10_movilnetPostpaid() throws Exception {
        lifecycle(app -> {
            service("Movilnet pospago").run(app);
            await(app, "accountNumberEditText").type("accountNumberEditText", "4165550011");
            // Tapping the amount chip fills the amount, so no amount field is typed here.
            app.tap("100,00 Bs.");
            payAndSave(app, "4165550011");
        }, "AliasEditText", "frequents", "number", "4165550011",
                service("Movilnet pospago"), "contactSelectorButton", "AliasEditText");
    }

    @Test
    public void fr11_cantvBill() throws Exception {
        lifecycle(app -> {
            service("CANTV").run(app);
            await(app, "areaCodeEditText").type("areaCodeEditText", "0212");
            app.type("phoneNumberEditText", "2634455");
            app.tap("3. Monto");
            await(app, "total_amount_radio_button").tap("total_amount_radio_button");
            payAndSave(app, "JOSE L RODRIGUEZ M");
            // the alias is required
            await(app, "AliasEditText");
            // Accepting with an empty alias must show the required-alias message and keep the
            // form. The pass lets the message time run out before lifecycle types the alias.
            app.tap("acceptButton");
            assertTrue(app.screen(), app.shows("Ingrese un alias."));
            JobFlow.pass(app);
        }, "AliasEditText", "frequents", "number", "02122634455",
                service("CANTV"), "frecuentSelectorButton", "AliasEditText");
    }
    @Test
    public void fr12_edcBill() throws Exception {
        lifecycle(app -> {
            service("Electricidad de Caracas").run(app);
            // The electricity bill is keyed by its contract number, which is also the number the
            // bank stores for the frequent.
            await(app, "contractNumberBeneficiary").type("contractNumberBeneficiary", "100234567");
            app.tap("3. Monto");
            await(app, "Deuda vencida 150,00 Bs.").tap("Deuda vencida 150,00 Bs.");
            payAndSave(app, "Número de contrato");
        }, "AliasEditText", "frequents", "number", "100234567",
                service("Electricidad de Caracas"), "contactSelectorButton", "AliasEditText");
    }
}
