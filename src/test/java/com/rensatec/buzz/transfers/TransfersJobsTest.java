package com.rensatec.buzz.transfers;

import static com.rensatec.buzz.transfers.TransfersApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.bank.Bank;

/**
 * TR-1..TR-20 (not TR-12..TR-15, TR-17, TR-18, nor TR-21..TR-26: no way in, see the README):
 * the operation hubs and each transfer, payment and card operation from its way in, through form,
 * confirmation, special key or SMS key and summary; the bank moves the money and the next screen
 * that reads it shows it. Then the rules these flows rest on and the bank's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w400dp-h5000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransfersJobsTest {

    static final String CURRENT = "01080023400100012345";
    static final String SAVINGS = "01080023410200054321";
    static final String USD_1 = "01080023450300011111";
    static final String USD_2 = "01080023450300022222";
    static final String JOSE_ACCOUNT = "01080045600100067890";
    static final String JOSE_USD = "01080045650300044444";
    static final String ANA_ACCOUNT = "01080078910200099001";
    static final String VISA = "4540123412341234";
    static final String LCI = "4540123499990001";

    private AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        TransfersApp.server();
    }

    @After
    public void logout() {
        // This only logs out while MainActivity shows. A test that ends on a result screen leaves
        // the session open, and the next login clears the static toolbox through toPublicArea.
        TransfersApp.logout(app);
    }

    // ------------------------------------------------------------------ helpers

    /** A product of the bank (account or card), as the bank keeps it now. */
    static JSONObject product(String number) throws Exception {
        // Reads the bank's own state, not what the app shows, so assertions see the money the bank
        // actually moved.
        Bank bank = TransfersApp.server().getBank();
        Bank.Owned owned = bank.account(number);
        // Falls back to cards only when no account has this number.
        return owned != null ? owned.product : bank.card(number).product;
    }

    static double available(String number) throws Exception {
        // optDouble returns NaN when the field is missing, and a delta comparison against NaN
        // fails, so a wrong number fails the test rather than comparing zero.
        return product(number).optDouble("available");
    }

    /** The description of the newest movement of a product. */
    static String lastMovement(String number) throws Exception {
        // Takes element 0 as the newest movement, which assumes the bank lists movements newest
        // first.
        return product(number).optJSONArray("movements").optJSONObject(0).optString("description");
    }

    static String text(int id, Object... args) {
        // Formats the resource with the running application, so the expected message is the app's
        // own text with its arguments filled in.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Logs in and opens the global position's operations hub. */
    void operations() {
        app = TransfersApp.login();
        // login ends on the global position, whose contextual options offer Operar; the hub is
        // then awaited by its activity name.
        app.tap("contextualOptionsView");
        app.tap("Operar");
        waitFor(app, "== GlobalPositionTransfersActivity");
    }

    void signWithSpecialKey(String key) {
        // Only types and submits the key. Each caller waits for whatever screen the bank's answer
        // brings.
        waitFor(app, "specialKeyEditText");
        app.type("specialKeyEditText", key);
        app.tap("specialKeyAcceptButton");
    }

    void signWithSmsKey() {
        waitFor(app, "smsEditText");
        // lastKey reads the last key the server printed, so this step must come after the bank
        // sent the SMS; lastKey fails the test when no key was printed.
        app.type("smsEditText", TransfersApp.lastKey());
        app.tap("smsAcceptButton");
    }

    /** Confirms the shown confirmation and signs it with the special key. */
    void confirmAndSign() {
        // btn_back marks a confirmation screen. Its acceptButton opens the special key prompt.
        waitFor(app, "btn_back");
        app.tap("acceptButton");
        signWithSpecialKey(TransfersApp.SPECIAL_KEY);
    }

    // ------------------------------------------------------------------ TR-1

    @Test
    public void tr01HubsOfferTheOperationsOfTheProducts() {
        operations();
        for (String operation : new String[] {"Traspaso entre cuentas propias", "Transferencia a terceros",
                "Transferencia a otros bancos", "Traspaso entre cuentas propias en divisas",
                "Transferencia a terceros en divisas", "Donación a Fe y Alegría", "Pagar tarjetas propias",
                "Pagar tarjeta de terceros", "Pagar tarjetas de otros bancos", "Traspasar efectivo a cuenta",
                "Bloquear tarjeta", "Solicitar avance de efectivo"}) {
            // Every listed operation must show on the global position's hub; the test fails naming
            // the first one that is missing.
            assertTrue(operation + "\n" + app.screen(), app.shows(operation));
        }
        // The currency own-transfer button opens a second hub that chooses the currency. btn_close
        // dismisses it and back returns to MainActivity.
        app.tap("makeTransferBetweenAccountsButtonDiv");
        waitFor(app, "== GlobalPositionTransfersActivityDivisa");
        assertTrue(app.shows("Transferencia en dólares"));
        assertTrue(app.shows("Transferencia en euros"));
        app.tap("btn_close");
        app.back();

        // the accounts family: its hub adds the returned card payments
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        // The same Operar entry from the accounts list opens a different hub
        // (SubHomeTransfersActivity) with a different set of operations.
        app.tap("Cuentas");
        waitFor(app, "Cuenta corriente");
        app.tap("contextualOptionsView");
        app.tap("Operar");
        waitFor(app, "== SubHomeTransfersActivity");
        assertTrue(app.shows("Devoluciones de pagos a tarjetas de otros bancos"));
        // A card-only operation is absent from the accounts family's hub.
        assertFalse(app.shows("Bloquear tarjeta"));
    }

    @Test
    public void tr01CardDetailHubOffersTheOperationsOfThatCard() {
        app = TransfersApp.login();
        app.tap("openMenu");
        app.tap("Tarjetas");
        waitFor(app, "VISA CLASICA *1234");
        // The card detail's own hub offers this card's operations and none of the account
        // transfers.
        app.tap("VISA CLASICA *1234");
        waitFor(app, "Límite de crédito");
        app.tap("contextualOptionsView");
        app.tap("Operar");
        waitFor(app, "== CardTransfersActivity");
        assertTrue(app.shows("Pagar esta tarjeta"));
        assertTrue(app.shows("Traspasar efectivo a cuenta"));
        assertTrue(app.shows("Bloquear tarjeta"));
        assertFalse(app.shows("Transferencia a terceros"));
    }

    @Test
    public void tr01AccountAndCreditLineDetailHubs() {
        app = TransfersApp.login();
        app.tap("openMenu");
        app.tap("Cuentas");
        // The currency account may sit below the visible rows, so tapRow scrolls the lists until
        // the row appears before tapping it.
        TransfersApp.tapRow(app, "Cuenta electrónica en divisas *1111");
        waitFor(app, "Saldo bloqueado");
        app.tap("contextualOptionsView");
        app.tap("Operar");
        waitFor(app, "== AccountTransfersActivity");
        // a currency account offers only the currency transfers
        assertTrue(app.shows("Traspaso entre cuentas propias en divisas"));
        // A bolivar-only operation must be missing from the currency account's hub.
        assertFalse(app.shows("Transferencia a otros bancos"));
        app.tap("makeTransferThirdPartyAccountsButtonDiv");
        waitFor(app, "== AccountTransfersActivityDivisa");
        assertTrue(app.shows("Transferencia en dólares"));
        // Two backs: the first closes the currency sub-hub and the second leaves the account hub.
        app.back();
        app.back();
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        app.tap("Línea de crédito");
        waitFor(app, "LCI *0001");
        app.tap("LCI *0001");
        waitFor(app, "LCI - LCI *0001");
        app.tap("contextualOptionsView");
        app.tap("Operar");
        waitFor(app, "== LciTransfersActivity");
        // The credit line's hub is reached through its own menu entry and detail screen, not
        // through the accounts list.
        assertTrue(app.shows("Solicitar avance de efectivo") && app.shows("Pagar línea de crédito"));
    }

    // ------------------------------------------------------------------ TR-2, TR-3

    @Test
    public void tr02OwnAccountTransferMovesTheMoneyAndShowsInTheMovements() throws Exception {
        // Snapshots taken before acting; the bank's balances carry over from earlier tests.
        double current = available(CURRENT);
        double savings = available(SAVINGS);
        operations();
        app.tap("makeTransferBetweenAccountsButton");
        waitFor(app, "amountEditText");
        assertTrue(app.shows("Cuenta corriente *2345"));
        assertTrue(app.shows("Cuenta de ahorro *4321"));
        // The amount is typed with a decimal comma, as the app expects. For example, 100,50 leaves
        // the current account at its snapshot minus 100.50 and the savings account at its snapshot
        // plus 100.50.
        app.type("amountEditText", "100,50");
        app.tap("acceptButton");
        waitFor(app, "Monto en la cuenta destino");
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        assertTrue(app.shows("100,50 Bs."));

        // Checks the bank itself, not the summary screen, for both sides of the own transfer.
        assertEquals(current - 100.50, available(CURRENT), 0.001);
        assertEquals(savings + 100.50, available(SAVINGS), 0.001);
        app.tap("btn_close");
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        app.tap("Cuentas");
        TransfersApp.tapRow(app, "Cuenta corriente *2345");
        waitFor(app, "Saldo bloqueado");
        // scrollTo fails after 20 s if the movement never shows, so this is the assertion that the
        // movement appears in the list.
        TransfersApp.scrollTo(app, "TRASPASO A CUENTA ***4321");
    }

    @Test
    public void tr02OwnTransferReceiptByEmailStatesTheAmountInBolivares() {
        operations();
        app.tap("makeTransferBetweenAccountsButton");
        waitFor(app, "amountEditText");
        app.type("amountEditText", "20");
        app.tap("acceptButton");
        waitFor(app, "Monto en la cuenta destino");
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        app.tap("sendByEmailButton");
        // The email goes out through a chooser intent. The mail intent itself is its EXTRA_INTENT
        // extra, and the receipt body is that intent's EXTRA_TEXT.
        android.content.Intent mail = app.outside().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        String receipt = mail.getStringExtra(android.content.Intent.EXTRA_TEXT);
        // A typed 20 must appear in the receipt with two decimals and the bolivar sign.
        assertTrue(receipt, receipt.contains("20,00 Bs."));
    }

    @Test
    public void tr03OwnTransferInDollarsBetweenCurrencyAccounts() throws Exception {
        double from = available(USD_1);
        double to = available(USD_2);
        operations();
        app.tap("makeTransferBetweenAccountsButtonDiv");
        // The currency sub-hub's dollar button has this id. The same id also picks dollars on the
        // third-party currency sub-hub.
        app.tap("makeTransferBetweenAccountsButtonDivUSD");
        waitFor(app, "amountEditText");
        assertTrue(app.screen(), app.shows("Cuenta electrónica en divisas *1111"));
        app.type("amountEditText", "50");
        app.tap("acceptButton");
        // The amount in dollars on the confirmation is what marks that the confirmation has
        // opened.
        waitFor(app, "50,00 US$");
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        assertEquals(from - 50, available(USD_1), 0.001);
        assertEquals(to + 50, available(USD_2), 0.001);
    }

    // ------------------------------------------------------------------ TR-4, TR-5, TR-6

    /** Third-party transfer form, filled and accepted; ends on the confirmation. */
    void thirdPartyTransfer(String account, String amount) {
        // Shared by the third-party tests. It stops on the confirmation so each caller can check
        // the beneficiary name the bank returned and choose how to sign.
        operations();
        app.tap("makeTransferThirdPartyAccountsButton");
        waitFor(app, "accountNumberEditText");
        app.type("accountNumberEditText", account);
        app.type("beneficiaryEditText", "Beneficiario");
        app.type("emailbeneficiaryEditText", "beneficiario@correo.com");
        app.type("amountEditText", amount);
        app.tap("acceptButton");
        // btn_back marks the confirmation; the bank has resolved the account by then.
        waitFor(app, "btn_back");
    }

    @Test
    public void tr04ThirdPartyTransferToAPayeeTakesTheSpecialKey() throws Exception {
        double mine = available(CURRENT);
        double his = available(JOSE_ACCOUNT);
        thirdPartyTransfer(JOSE_ACCOUNT, "250");
        assertTrue(app.shows("JOSÉ LUIS RODRÍGUEZ MÁRQUEZ"));
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        assertEquals(mine - 250, available(CURRENT), 0.001);
        assertEquals(his + 250, available(JOSE_ACCOUNT), 0.001);
        // The receiving account's newest movement names the sender in the wording the bank uses.
        assertEquals("TRANSFERENCIA DE MARÍA GONZÁLEZ", lastMovement(JOSE_ACCOUNT));
        // a payee already is a frequent one
        assertFalse(app.shows("Añadir frecuente"));
    }

    @Test
    public void tr04NewBeneficiaryAboveTheLimitChecksACardAndTheSmsKey() throws Exception {
        double his = available(ANA_ACCOUNT);
        // An amount of 6000 is above the limit for a beneficiary who is not a payee, so the card
        // check follows the special key.
        thirdPartyTransfer(ANA_ACCOUNT, "6000");
        assertTrue(app.shows("ANA LUCÍA TORRES BLANCO"));
        confirmAndSign();
        // not a payee and 5.000 Bs. or more: the data of one of the customer's cards
        waitFor(app, "verificationCodeEditText");
        // pickDate takes the month as 1 to 12 and passes month minus one to the picker. The card
        // data typed here must match the bank's record, because the wrong code 999 in
        // ruleWrongCardData is refused.
        TransfersApp.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        app.tap("acceptButton");
        // The SMS key comes after the card check, so the bank has sent it by the time this step
        // reads it.
        signWithSmsKey();
        waitFor(app, "Transferencia realizada");
        // After a first transfer to this beneficiary, the summary offers to save it as frequent.
        assertTrue(app.shows("Añadir frecuente"));
        assertEquals(his + 6000, available(ANA_ACCOUNT), 0.001);
    }

    @Test
    public void tr05ThirdPartyTransferInDollarsTakesTheSmsKey() throws Exception {
        double his = available(JOSE_USD);
        operations();
        app.tap("makeTransferThirdPartyAccountsButtonDiv");
        // On the third-party currency sub-hub, the dollar choice uses the same button id as the
        // own-transfer one.
        app.tap("makeTransferBetweenAccountsButtonDivUSD");
        waitFor(app, "accountNumberEditText");
        app.type("accountNumberEditText", JOSE_USD);
        app.type("beneficiaryEditText", "José");
        app.type("emailbeneficiaryEditText", "jose@correo.com");
        app.type("amountEditText", "40");
        app.tap("acceptButton");
        waitFor(app, "40,00 US$");
        confirmAndSign();
        // A third-party transfer in dollars asks for the SMS key after the special key, even for a
        // payee account.
        signWithSmsKey();
        waitFor(app, "Transferencia realizada");
        assertEquals(his + 40, available(JOSE_USD), 0.001);
    }

    @Test
    public void tr06TransferToAnotherBankLeavesTheAccount() throws Exception {
        double mine = available(CURRENT);
        operations();
        app.tap("makeTransferButton");
        waitFor(app, "accountNumberEditText");
        // An account number of another bank; the bank only debits the customer's side.
        app.type("accountNumberEditText", "01020501120000123456");
        app.type("beneficiaryEditText", "Luisa Mercado");
        app.type("documentbeneficiaryEditText", "14222333");
        app.type("emailbeneficiaryEditText", "luisa@correo.com");
        app.type("amountEditText", "300");
        app.type("subjectEditText", "Alquiler");
        app.tap("acceptButton");
        // The confirmation shows the typed document 14222333 with a V prefix, and waiting for that
        // text marks the confirmation.
        waitFor(app, "V14222333");
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        assertTrue(app.shows("Número de referencia"));
        assertEquals(mine - 300, available(CURRENT), 0.001);
        // The newest movement of the debited account names the beneficiary in upper case.
        assertEquals("TRANSF. OTROS BANCOS LUISA MERCADO", lastMovement(CURRENT));
    }

    // ------------------------------------------------------------------ TR-7

    @Test
    public void tr07DonationToFeYAlegria() throws Exception {
        double mine = available(CURRENT);
        operations();
        app.tap("donationFeAlegriaButton");
        waitFor(app, "subjectEditText");
        // The amount is a preset option picked by its label, not a typed value.
        app.tap("500,00 Bs.");
        app.type("subjectEditText", "Aporte anual");
        app.tap("acceptButton");
        waitFor(app, "Fe y Alegría");
        confirmAndSign();
        waitFor(app, "Operación realizada con éxito");
        assertEquals(mine - 500, available(CURRENT), 0.001);
        assertEquals("DONACION FE Y ALEGRIA", lastMovement(CURRENT));
    }

    // ------------------------------------------------------------------ TR-8, TR-9, TR-10, TR-11

    @Test
    public void tr08OwnCardPaymentOfTheMinimumLowersTheDebt() throws Exception {
        // Debt and minimum are read from the bank before paying, so the expected values follow
        // whatever earlier tests left.
        double debt = product(VISA).optDouble("balance");
        double minimum = product(VISA).optDouble("minimumPayment");
        operations();
        app.tap("paymentOwnCards");
        waitFor(app, "destinationCardsSpinner");
        // choosing the card brings its debt from the bank
        TransfersApp.select(app, "destinationCardsSpinner", 1);
        // Picking position 0 while it is already selected would not count as a change, so the test
        // first picks 1 and then picks 0 to make the form ask for that card's debt.
        TransfersApp.select(app, "destinationCardsSpinner", 0);
        // The German locale gives a dot for thousands and a comma for decimals. For example, a
        // minimum of 1234.5 gives "Pago mínimo 1.234,50 Bs.", which matches the option's label.
        String option = "Pago mínimo " + String.format(java.util.Locale.GERMANY, "%,.2f", minimum) + " Bs.";
        waitFor(app, option);
        assertTrue(app.shows("Fecha de pago"));
        app.tap(option);
        app.tap("acceptButton");
        // The confirmation for paying an own card asks for no key, so its accept goes straight to
        // the bank.
        waitFor(app, "btn_back");
        app.tap("acceptButton");
        waitFor(app, "El pago de la tarjeta se ha realizado correctamente.");
        assertEquals(debt - minimum, product(VISA).optDouble("balance"), 0.001);
        // Paying the minimum leaves no minimum due on the card.
        assertEquals(0, product(VISA).optDouble("minimumPayment"), 0.001);
    }

    @Test
    public void tr08OwnCardPaymentOffersTheDebtOfTheCardShownFirst() throws Exception {
        double debt = product(VISA).optDouble("balance");
        operations();
        app.tap("paymentOwnCards");
        waitFor(app, "destinationCardsSpinner");
        // the card the form shows first brings its debt without picking it again
        waitFor(app, "Pago total " + String.format(java.util.Locale.GERMANY, "%,.2f", debt) + " Bs.");
    }

    @Test
    public void tr08OwnCardPaymentAboveTheAccountLimitStaysOnTheForm() throws Exception {
        operations();
        app.tap("paymentOwnCards");
        // Waiting for the total payment option ensures the debt has loaded before "Otro monto" is
        // chosen.
        waitFor(app, "Pago total " + String.format(java.util.Locale.GERMANY, "%,.2f", product(VISA).optDouble("balance")) + " Bs.");
        app.tap("Otro monto");
        // 60000 is above what the paying account allows, so accepting must leave the form as it
        // is.
        app.type("amountEditText", "60000");
        app.tap("acceptButton");
        assertTrue(app.shows("Otro monto"));
        // The assertions run without waiting, so they check that the confirmation (btn_back) did
        // not open at once.
        assertTrue(app.find("btn_back") == null);
    }

    @Test
    public void tr09ThirdPartyCardPayment() throws Exception {
        String card = "4540987698769876";
        double debt = product(card).optDouble("balance");
        operations();
        app.tap("paymentThirdCardButton");
        waitFor(app, "cardNumberBeneficiary");
        app.type("cardNumberBeneficiary", card);
        app.type("amountEditText", "500");
        app.tap("acceptButton");
        waitFor(app, "Número de tarjeta");
        confirmAndSign();
        waitFor(app, "El pago de la tarjeta se ha realizado correctamente.");
        // Only the paid card's debt is checked; the paying account is not.
        assertEquals(debt - 500, product(card).optDouble("balance"), 0.001);
    }

    /** Other-bank card payment form, filled with this card and signed with both keys. */
    void payOtherBankCard(String card) {
        // Shared by the other-bank card tests. Both the special key and the SMS key are needed,
        // and the result screen is the same whether or not the bank later returns the money.
        operations();
        app.tap("paymentOtherBankCard");
        waitFor(app, "cardNumberPaymentEditText");
        app.type("cardNumberPaymentEditText", card);
        app.type("cvvEditText", "321");
        app.type("holderNameEditText", "Luisa Mercado");
        app.type("identityCardEditText", "14222333");
        // Position 2 of the banks spinner is the bank that the confirmation is checked for below.
        TransfersApp.select(app, "banksSpinnerDestination", 2);
        app.tap("500,00 Bs.");
        app.type("subjectEditText", "Pago tarjeta");
        app.tap("acceptButton");
        waitFor(app, "Nombre del titular");
        assertTrue(app.shows("Mercantil"));
        confirmAndSign();
        signWithSmsKey();
        waitFor(app, "El pago de la tarjeta se ha realizado correctamente.");
    }

    @Test
    public void tr10OtherBankCardPaymentLeavesTheAccount() throws Exception {
        double mine = available(CURRENT);
        // A card number the other bank accepts, so the money leaves the account for good.
        payOtherBankCard("4111111111111111");
        assertEquals(mine - 500, available(CURRENT), 0.001);
        assertEquals("PAGO TDC MERCANTIL *1111", lastMovement(CURRENT));
    }

    @Test
    public void tr11PaymentToACardTheOtherBankDoesNotKnowComesBack() throws Exception {
        double mine = available(CURRENT);
        // A card number the other bank does not know: the payment still completes in the app, but
        // the bank puts the money back, so the balance ends where it started and the newest
        // movement is the return.
        payOtherBankCard("4111222233334444");
        assertEquals(mine, available(CURRENT), 0.001);
        assertEquals("DEVOLUCION PAGO TDC *4444", lastMovement(CURRENT));

        app.tap("btn_close");
        waitFor(app, "== MainActivity");
        app.tap("openMenu");
        app.tap("Cuentas");
        waitFor(app, "Cuenta corriente");
        app.tap("contextualOptionsView");
        app.tap("Operar");
        // Returned payments are offered only on the accounts family's hub.
        app.tap("Devoluciones de pagos a tarjetas de otros bancos");
        waitFor(app, "4111222233334444");
        // imageViewGroup opens the detail of the returned payment, with the reason the other bank
        // gave.
        app.tap("imageViewGroup");
        waitFor(app, "El número de tarjeta no existe en el banco destino");
        assertTrue(app.shows("Verifique el número de la tarjeta y realice el pago nuevamente"));
    }

    // ------------------------------------------------------------------ TR-16, TR-19

    @Test
    public void tr16CardCashToAccountTakesTheSmsKey() throws Exception {
        double mine = available(CURRENT);
        // The card's available credit falls by the amount that reaches the account.
        double card = available(VISA);
        operations();
        app.tap("transferCashToAccountButton");
        waitFor(app, "amountEditText");
        app.type("amountEditText", "1000");
        app.tap("acceptButton");
        waitFor(app, "btn_back");
        // The confirmation of this operation leads straight to the SMS key, with no special key.
        app.tap("acceptButton");
        signWithSmsKey();
        waitFor(app, "Operación realizada con éxito");
        assertEquals(mine + 1000, available(CURRENT), 0.001);
        assertEquals(card - 1000, available(VISA), 0.001);
    }

    @Test
    public void tr19BlockCardWithTheSpecialKey() throws Exception {
        String mastercard = "5412753412345678";
        operations();
        app.tap("blockCardButton");
        waitFor(app, "Tarjeta a bloquear");
        // Position 1 of the source cards spinner is the card whose name the confirmation must
        // show.
        TransfersApp.select(app, "sourceCardsSpinner", 1);
        app.tap("acceptButton");
        waitFor(app, "Una vez bloqueada, la tarjeta no podrá volver a usarse.");
        assertTrue(app.shows("MASTERCARD ORO *5678"));
        confirmAndSign();
        waitFor(app, "La tarjeta se ha bloqueado correctamente.");
        // The bank records the block as a flag on the card product.
        assertTrue(product(mastercard).optBoolean("blocked"));
    }

    // ------------------------------------------------------------------ TR-20

    @Test
    public void tr20CreditLineCashAdvanceInInstalments() throws Exception {
        // The advance moves money from the credit line's available amount into the current
        // account.
        double line = available(LCI);
        double mine = available(CURRENT);
        operations();
        app.tap("RequestAdvanceButton");
        // Waiting for "Cuota" marks that the instalment form has opened.
        waitFor(app, "Cuota");
        app.type("amountEditText", "2000");
        app.tap("acceptButton");
        // The confirmation carries a checkbox that must be ticked before accepting, so
        // confirmAndSign, which only waits for btn_back and taps accept, is not used here.
        waitFor(app, "acceptCheckBox");
        assertTrue(app.shows("Monto de las cuotas"));
        app.tap("acceptCheckBox");
        app.tap("acceptButton");
        signWithSpecialKey(TransfersApp.SPECIAL_KEY);
        waitFor(app, "Operación realizada con éxito");
        assertEquals(line - 2000, available(LCI), 0.001);
        assertEquals(mine + 2000, available(CURRENT), 0.001);
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void ruleOwnTransferFlagsAMissingAmountAndAnAmountAboveTheBalance() {
        operations();
        app.tap("makeTransferBetweenAccountsButton");
        waitFor(app, "amountEditText");
        // An empty amount is flagged by a message that shows only briefly, so tapAndSee moves the
        // clock in small steps to catch it.
        TransfersApp.tapAndSee(app, "acceptButton", text(R.string.ct002));
        // the message goes; then the amount above the available balance
        TransfersApp.sleep(100);
        app.settle();
        app.type("amountEditText", "99999999");
        TransfersApp.tapAndSee(app, "acceptButton", text(R.string.transfer_min_amount));
        // Neither check may reach the confirmation.
        assertFalse(app.shows("Monto en la cuenta destino"));
    }

    @Test
    public void ruleWrongSpecialKeyIsRefusedWithTheBanksMessage() throws Exception {
        double mine = available(CURRENT);
        operations();
        app.tap("makeTransferBetweenAccountsButton");
        waitFor(app, "amountEditText");
        app.type("amountEditText", "10");
        app.tap("acceptButton");
        waitFor(app, "btn_back");
        app.tap("acceptButton");
        // Any key other than SPECIAL_KEY is wrong.
        signWithSpecialKey("87654321");
        // back on the form, with the bank's message
        waitFor(app, "La clave especial no es correcta");
        assertTrue(app.shows("acceptButton"));
        // A refused key moves no money.
        assertEquals(mine, available(CURRENT), 0.001);
        // the next right key clears the failures
        app.tap("acceptButton");
        // confirmAndSign waits for the confirmation again, and this time signs with the right key.
        confirmAndSign();
        waitFor(app, "Transferencia realizada");
        assertEquals(mine - 10, available(CURRENT), 0.001);
    }

    @Test
    public void ruleUnknownAccountAndWrongSmsKeyAreRefused() throws Exception {
        // First, a transfer to an unknown account is refused. That helper logs out, so the login
        // below starts again from the public area.
        thirdPartyTransferRefused();
        double his = available(ANA_ACCOUNT);
        operations();
        app.tap("makeTransferThirdPartyAccountsButton");
        waitFor(app, "accountNumberEditText");
        app.type("accountNumberEditText", ANA_ACCOUNT);
        app.type("beneficiaryEditText", "Ana");
        app.type("emailbeneficiaryEditText", "ana@correo.com");
        app.type("amountEditText", "10");
        app.tap("acceptButton");
        // No beneficiary name is checked here; the confirmation only needs to open.
        confirmAndSign();
        waitFor(app, "smsEditText");
        // Types a six-digit key that differs from the last one the bank printed: 000000, or 111111
        // when that was the sent key. The entry is therefore always wrong.
        app.type("smsEditText", "000000".equals(TransfersApp.lastKey()) ? "111111" : "000000");
        app.tap("smsAcceptButton");
        waitFor(app, "La clave de operaciones recibida por SMS no es correcta");
        // A refused SMS key moves no money.
        assertEquals(his, available(ANA_ACCOUNT), 0.001);
    }

    private void thirdPartyTransferRefused() {
        operations();
        app.tap("makeTransferThirdPartyAccountsButton");
        waitFor(app, "accountNumberEditText");
        // An account number the bank does not hold; the bank's refusal comes before any
        // confirmation.
        app.type("accountNumberEditText", "01089999990000000001");
        app.type("beneficiaryEditText", "Nadie");
        app.type("emailbeneficiaryEditText", "nadie@correo.com");
        app.type("amountEditText", "10");
        app.tap("acceptButton");
        waitFor(app, "La cuenta indicada no existe en el banco");
        // Logs out here because the caller logs in again and the driver field is about to be
        // replaced.
        TransfersApp.logout(app);
    }

    @Test
    public void ruleWrongCardDataSendsBackToTheForm() throws Exception {
        double his = available(ANA_ACCOUNT);
        // 5000 is exactly the threshold, so the card check is asked here as well.
        thirdPartyTransfer(ANA_ACCOUNT, "5000");
        confirmAndSign();
        waitFor(app, "verificationCodeEditText");
        TransfersApp.pickDate(app, "dateDueEditText", 2028, 12, 1);
        // 999 is not the code used in the successful tr04 test, so the card data does not match.
        app.type("verificationCodeEditText", "999");
        app.type("threeLastDigitIdEditText", "678");
        app.tap("acceptButton");
        waitFor(app, "Los datos de la tarjeta no son correctos");
        // back on the transfer's form, its units closed on what was entered
        assertTrue(app.screen(), app.shows("Transferencia a terceros") && app.shows("*9001"));
        // Nothing moves when the card data is wrong.
        assertEquals(his, available(ANA_ACCOUNT), 0.001);
    }

    /** TR-10: a 15-digit card number (the form takes 15 or more) shows on the confirmation, not "********null". */
    @Test
    public void tr10FifteenDigitCardShowsOnTheConfirmation() {
        operations();
        app.tap("paymentOtherBankCard");
        waitFor(app, "cardNumberPaymentEditText");
        // A 15-digit number is the shortest the form takes; the confirmation must show it in full.
        app.type("cardNumberPaymentEditText", "371449635398431");
        app.type("cvvEditText", "321");
        app.type("holderNameEditText", "Luisa Mercado");
        app.type("identityCardEditText", "14222333");
        TransfersApp.select(app, "banksSpinnerDestination", 2);
        app.tap("500,00 Bs.");
        app.type("subjectEditText", "Pago tarjeta");
        app.tap("acceptButton");
        waitFor(app, "Nombre del titular");
        assertTrue(app.screen(), app.shows("371449635398431") && !app.shows("********null"));
    }
}
