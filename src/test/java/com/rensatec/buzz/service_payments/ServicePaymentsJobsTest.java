package com.rensatec.buzz.service_payments;

import static com.rensatec.buzz.service_payments.ServicesApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * SP-0..SP-6: choosing a service in the service payments screen and paying it through form,
 * confirmation, special or digital key and summary; the bank keeps the debts and the payment
 * moves the money, which the next form shows. Then the rules these flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServicePaymentsJobsTest {

    /**
     * The app under test; open, servicePayments or login replace it in each test, and balance,
     * reopen and the sign helpers all act on whatever it holds.
     */
    private AppDriver app;

    /**
     * Runs once before any test of the class, so every test talks to the same bank and sees what
     * earlier payments left there.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ServicesApp.startServer();
    }

    /**
     * Waiting for the form's first field makes sure the form has loaded before the caller starts
     * to type or tap.
     */
    private void open(String service, String firstField) {
        app = ServicesApp.servicePayments();
        app.tap(service);
        waitFor(app, firstField);
    }

    /** Closes the summary and opens the service again (the session's products are reloaded first). */
    private void reopen(String service, String firstField) {
        // Closing the summary must lead to the main activity; the wait keeps the menu taps from
        // landing on the summary screen.
        app.tap("btn_close");
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        app.tap("Pago de servicios");
        app.tap(service);
        waitFor(app, firstField);
    }

    /** The balance the form shows for a payment product, e.g. 15230.5 for "15.230,50 Bs.". */
    private double balance(String product) {
        // The screen dump has one view per line; a balance row is a line ending in "] " plus the
        // product name, and the line after it holds its amountTextView.
        String[] lines = app.screen().split("\n");
        // Stopping at i + 1 < length keeps lines[i + 1] inside the array when the product is on
        // the last line.
        for (int i = 0; i + 1 < lines.length; i++) {
            if (lines[i].endsWith("] " + product) && lines[i + 1].contains("[amountTextView]")) {
                // For "[amountTextView] 15.230,50 Bs." the text after "] " is "15.230,50 Bs.";
                // dropping " Bs." leaves "15.230,50".
                String amount = lines[i + 1].substring(lines[i + 1].indexOf(']') + 2).replace(" Bs.", "");
                // Removing the thousands dots gives "15230,50"; the decimal comma then becomes a
                // dot, so parseDouble returns 15230.5.
                return Double.parseDouble(amount.replace(".", "").replace(",", "."));
            }
        }
        // The message carries the whole screen, so a failure shows what the form held instead.
        throw new AssertionError("No balance of " + product + " on\n" + app.screen());
    }

    private void signWithSpecialKey(String key) {
        waitFor(app, "specialKeyEditText");
        app.type("specialKeyEditText", key);
        app.tap("specialKeyAcceptButton");
    }

    /** Special key, then the one-time key the bank sends when the payee is not a frequent one. */
    private void signWithDigitalKey() {
        // The same special key the other tests use is typed first; the SMS step follows it.
        signWithSpecialKey("12341234");
        waitFor(app, "smsEditText");
        // lastKey is read only after smsEditText is on screen, which is after the special key step
        // that leads to the SMS.
        app.type("smsEditText", ServicesApp.lastKey());
        app.tap("smsAcceptButton");
    }

    @Test
    public void sp0ChoosesAmongTheSixServices() {
        app = ServicesApp.servicePayments();
        // The service name is the assertion message, so a failure tells which of the six names is
        // missing.
        for (String service : new String[] {"CANTV", "Electricidad de Caracas", "Movilnet pospago", "Movistar pospago",
                "Recarga Movistar", "Recarga Digitel"}) {
            assertTrue(service, app.shows(service));
        }
        app.tap("Movilnet pospago");
        waitFor(app, "Pago Movilnet pospago");
    }

    @Test
    public void sp1PaysCantvBillOfAFrequentLineWithTheSpecialKey() {
        open("CANTV", "areaCodeEditText");
        // Read on the first form, before anything is paid, as the reference for the check after
        // the reopen.
        double before = balance("Cuenta corriente *2345");
        app.tap("frecuentSelectorButton");
        waitFor(app, "Teléfono casa");
        app.tap("Teléfono casa");
        // Picking the frequent entry must fill in both the area code and the number.
        assertTrue(app.screen(), app.shows("[areaCodeEditText] 0212") && app.shows("[phoneNumberEditText] 9512233"));
        app.tap("3. Monto");
        // The text is matched as written, two spaces included.
        waitFor(app, "Deuda total  318,40 Bs.");
        app.tap("total_amount_radio_button");
        app.tap("acceptButton");
        waitFor(app, "MARIA F GONZALEZ P");
        app.tap("acceptButton");
        signWithSpecialKey("12341234");
        waitFor(app, "Pago realizado");
        assertTrue(app.screen(), app.shows("318,40 Bs."));

        reopen("CANTV", "areaCodeEditText");
        // The delta of 0.001 absorbs rounding, because the amounts are parsed into doubles.
        assertEquals(before - 318.40, balance("Cuenta corriente *2345"), 0.001);
        app.type("areaCodeEditText", "0212");
        app.type("phoneNumberEditText", "9512233");
        app.tap("3. Monto");
        // The same line shows no debt once its total has been paid.
        waitFor(app, "Deuda total  0,00 Bs.");
    }

    @Test
    public void sp2PaysEdcOverdueDebtWithTheDigitalKey() {
        open("Electricidad de Caracas", "contractNumberBeneficiary");
        app.type("contractNumberBeneficiary", "100234567");
        app.tap("3. Monto");
        waitFor(app, "Deuda vencida 150,00 Bs.");
        // Only the overdue part is chosen, so after the reopen the overdue debt is zero while a
        // total debt is still shown.
        app.tap("Deuda vencida 150,00 Bs.");
        app.tap("acceptButton");
        waitFor(app, "Número de contrato");
        app.tap("acceptButton");
        signWithDigitalKey();
        waitFor(app, "Pago realizado");
        assertTrue(app.screen(), app.shows("150,00 Bs."));

        reopen("Electricidad de Caracas", "contractNumberBeneficiary");
        app.type("contractNumberBeneficiary", "100234567");
        app.tap("3. Monto");
        waitFor(app, "Deuda vencida 0,00 Bs.");
        assertTrue(app.screen(), app.shows("Deuda total 412,30 Bs."));
    }

    @Test
    public void sp3PaysMovilnetPostpaidLine() {
        open("Movilnet pospago", "accountNumberEditText");
        double before = balance("Cuenta corriente *2345");
        app.type("accountNumberEditText", "4165550011");
        // The amount comes from a preset button, not from typing it.
        app.tap("100,00 Bs.");
        app.tap("acceptButton");
        waitFor(app, "4165550011");
        app.tap("acceptButton");
        signWithDigitalKey();
        waitFor(app, "Pago realizado");

        reopen("Movilnet pospago", "accountNumberEditText");
        assertEquals(before - 100, balance("Cuenta corriente *2345"), 0.001);
    }

    @Test
    public void sp4PaysMovistarPostpaidDebtOfAFrequentLine() {
        open("Movistar pospago", "accountNumberEditText");
        app.tap("contactSelectorButton");
        waitFor(app, "Celular de José");
        app.tap("Celular de José");
        app.tap("3. Monto");
        // This label is both waited for and tapped, so it is the amount option itself.
        waitFor(app, "410,00 Bs. Deuda a pagar");
        app.tap("410,00 Bs. Deuda a pagar");
        app.tap("acceptButton");
        waitFor(app, "Cuenta contrato");
        app.tap("acceptButton");
        signWithSpecialKey("12341234");
        waitFor(app, "Pago realizado");
        assertTrue(app.screen(), app.shows("410,00 Bs."));

        reopen("Movistar pospago", "accountNumberEditText");
        app.type("accountNumberEditText", "4245558800");
        app.tap("3. Monto");
        // Waiting for "Otro monto" makes sure the amount step has loaded; without it the
        // assertFalse below could pass on a screen that had not shown the options yet.
        waitFor(app, "Otro monto");
        assertFalse(app.screen(), app.shows("410,00 Bs."));
    }

    @Test
    public void sp5RechargesMovistarPrepaidOfAFrequentLine() {
        open("Recarga Movistar", "mobileEditText");
        double before = balance("Cuenta corriente *2345");
        app.type("areaCodeEditText", "0414");
        app.type("mobileEditText", "5551234");
        app.type("amountEditText", "50");
        app.tap("acceptButton");
        waitFor(app, "Recarga de saldo Movistar");
        app.tap("acceptButton");
        signWithSpecialKey("12341234");
        waitFor(app, "Operación realizada con éxito");
        assertTrue(app.screen(), app.shows("50,00 Bs."));

        reopen("Recarga Movistar", "mobileEditText");
        assertEquals(before - 50, balance("Cuenta corriente *2345"), 0.001);
    }

    /** SP-5 with points: the points switch pays the whole recharge with the customer's points. */
    @Test
    public void sp5PaysTheRechargeWithPoints() throws Exception {
        open("Recarga Movistar", "mobileEditText");
        double before = balance("Cuenta corriente *2345");
        org.json.JSONObject customer = com.rensatec.buzz.startup.StandInServer.get().getBank()
                .customerByLogin("V12345678").data();
        // Points before the payment; the assertion after it reads the same object again.
        long points = customer.optLong("provimillas");
        app.type("areaCodeEditText", "0414");
        app.type("mobileEditText", "5551234");
        app.type("amountEditText", "30");
        // The expected text "Puntos disponibles" is passed with the tap on the payment method
        // section, before the switch is turned on.
        ServicesApp.tapAndSee(app, "3. Forma de pago", "Puntos disponibles");
        app.tap("switchItem");
        app.tap("acceptButton");
        waitFor(app, "Recarga de saldo Movistar");
        app.tap("acceptButton");
        signWithSpecialKey("12341234");
        waitFor(app, "Operación realizada con éxito");

        // The test expects 300 points to be taken for this 30 Bs. recharge.
        assertEquals(points - 300, customer.optLong("provimillas"));
        reopen("Recarga Movistar", "mobileEditText");
        // Paid entirely with points, so the account balance must stay the same.
        assertEquals(before, balance("Cuenta corriente *2345"), 0.001);
    }

    @Test
    public void sp6RechargesDigitelPrepaidFromTheCreditCard() {
        open("Recarga Digitel", "mobileEditText");
        // The card option must be chosen before balance can find the card's row; it is chosen
        // again after the reopen for the same reason.
        app.tap("accountCardCardsRadioButton");
        double before = balance("VISA CLASICA *1234");
        app.type("areaCodeEditText", "0412");
        app.type("mobileEditText", "5550099");
        app.tap("3. Monto");
        app.type("amountEditText", "40");
        // choosing how to pay asks the bank what the customer's points are worth (BM1101)
        ServicesApp.tapAndSee(app, "2. Forma de pago", "Puntos disponibles");
        app.tap("acceptButton");
        waitFor(app, "Recarga de saldo Digitel");
        assertTrue(app.screen(), app.shows("VISA CLASICA *1234"));
        app.tap("acceptButton");
        signWithDigitalKey();
        waitFor(app, "Operación realizada con éxito");

        reopen("Recarga Digitel", "mobileEditText");
        app.tap("accountCardCardsRadioButton");
        assertEquals(before - 40, balance("VISA CLASICA *1234"), 0.001);
    }

    @Test
    public void formRulesAndTheBanksRefusalsAreShown() {
        // a required field left empty is flagged before anything is sent
        open("CANTV", "areaCodeEditText");
        // Only the number is typed, so the empty area code is the field flagged.
        app.type("phoneNumberEditText", "9512233");
        ServicesApp.tapAndSee(app, "acceptButton", "Ingrese el código de área.");
        // a line the bank does not know: the bank's message
        app.type("areaCodeEditText", "0212");
        app.type("phoneNumberEditText", "1112233");
        // The bank's message shows the area code and the number joined: "0212" and "1112233" give
        // "02121112233".
        ServicesApp.tapAndSee(app, "3. Monto", "El número 02121112233 no tiene facturas de CANTV por pagar");
    }

    @Test
    public void aWrongSpecialKeyIsRefusedWithTheBanksMessage() {
        open("Recarga Movistar", "mobileEditText");
        app.type("areaCodeEditText", "0414");
        app.type("mobileEditText", "5551234");
        app.type("amountEditText", "20");
        app.tap("acceptButton");
        waitFor(app, "Recarga de saldo Movistar");
        app.tap("acceptButton");
        waitFor(app, "specialKeyEditText");
        // Any key other than the 12341234 used by the other tests.
        app.type("specialKeyEditText", "99999999");
        ServicesApp.tapAndSee(app, "specialKeyAcceptButton", "La clave especial no es correcta");
    }

    /** The CANTV debt left after the payment is shown in bolívares, also after a dollar transfer. */
    @Test
    public void cantvDebtLeftIsInBolivaresAfterADollarTransfer() {
        // Starts from the login, not the payment screen, to make a dollar transfer first.
        app = ServicesApp.login();
        app.tap("contextualOptionsView");
        app.tap("Operar");
        app.tap("makeTransferBetweenAccountsButtonDiv");
        app.tap("makeTransferBetweenAccountsButtonDivUSD");
        waitFor(app, "amountEditText");
        app.type("amountEditText", "10");
        app.tap("acceptButton");
        waitFor(app, "btn_back");
        app.tap("acceptButton");
        signWithSpecialKey("12341234");
        waitFor(app, "Transferencia realizada");
        app.tap("btn_close");
        // Closing the transfer summary lands on the transfers screen; going back from there
        // reaches the main activity.
        waitFor(app, "== GlobalPositionTransfersActivity");
        app.back();
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        app.tap("Pago de servicios");
        app.tap("CANTV");
        waitFor(app, "areaCodeEditText");
        app.type("areaCodeEditText", "0212");
        app.type("phoneNumberEditText", "2634455");
        app.tap("3. Monto");
        waitFor(app, "total_amount_radio_button");
        app.tap("total_amount_radio_button");
        app.tap("acceptButton");
        waitFor(app, "Fecha de la última factura");
        // The pattern checks only that the total debt line ends in " Bs.", with any amount made of
        // digits, dots, commas or a minus sign, not a particular value.
        assertTrue(app.screen(), java.util.regex.Pattern.compile(
                "Deuda total\\n  \\[variableValueTextView\\] [-0-9.,]+ Bs\\.\\n").matcher(app.screen()).find());
    }
}
