/*
 * Drives the app's checkbook operations against the server returned by JobFlow.server(), checking
 * the screens and the checkbooks of customer V12345678 on the server. JobFlow's login, family,
 * operate, await and sign move the app through login, a product family, an operation and its
 * signing with a key. book and check read a checkbook by its first check number and a check within
 * it, so each test can confirm the status the server stores after the signed operation.
 */
package com.rensatec.buzz.check_book;

import static com.rensatec.buzz.check_book.JobFlow.await;
import static com.rensatec.buzz.check_book.JobFlow.family;
import static com.rensatec.buzz.check_book.JobFlow.operate;
import static com.rensatec.buzz.check_book.JobFlow.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.buzz.AppDriver;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bank.Bank;
import standin.bank.BankServer;

/** CB-1..CB-5: checkbooks of V12345678's current account (books 000051-75, 000101-125 active, 000126-150 to activate). */
@RunWith(RobolectricTestRunner.class)
public class CheckBookJobsTest {

    static BankServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobFlow.server();
    }

    /**
     * Linear search of V12345678's checkbooks by firstCheck; returns null when no book matches.
     */
    static JSONObject book(String firstCheck) {
        for (JSONObject b : server.getBank().customerByLogin("V12345678").list("checkbooks")) {
            if (b.optString("firstCheck").equals(firstCheck)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Rereads the book on each pass and returns the check with that number. A missing check yields
     * an empty JSONObject, whose status reads as empty, so the equality assert fails rather than
     * throwing.
     */
    static JSONObject check(String firstCheck, String number) {
        for (int i = 0; i < book(firstCheck).optJSONArray("checks").length(); i++) {
            JSONObject k = book(firstCheck).optJSONArray("checks").optJSONObject(i);
            if (k.optString("number").equals(number)) {
                return k;
            }
        }
        return new JSONObject();
    }

    static AppDriver checkbooks() throws Exception {
        // Logs in and opens the checkbooks family, waiting until the Chequera *0125 row shows.
        return family(JobFlow.login(), "Chequeras", "Chequera *0125");
    }

    @Test
    public void cb1_checkbooksAndDetail() throws Exception {
        AppDriver app = checkbooks();
        assertTrue(app.shows("Cuenta corriente *2345") && app.shows("Chequera *0075"));
        app.tap("Chequera *0125");
        await(app, "Desde el cheque");
        // The detail must show the book's range 000101 to 000125, its active status and its
        // branch.
        assertTrue(app.screen(), app.shows("000101") && app.shows("000125") && app.shows("Activa")
                && app.shows("Oficina Chacao"));
    }

    @Test
    public void cb2_requestCheckbookPickedUpAtBranch() throws Exception {
        // Requesting a checkbook starts from the accounts family, once Saldo disponible shows.
        AppDriver app = family(JobFlow.login(), "Cuentas", "Saldo disponible");
        operate(app, "Solicitar chequera");
        await(app, "2 chequeras");
        app.tap("1 chequera");
        app.tap("acceptButton");
        // Accepting before choosing a branch brings up the branch prompt.
        assertTrue(app.screen(), app.shows("Seleccione la oficina donde recogerá la chequera."));
        // Places the device at a fixed position before the branch selector opens.
        JobFlow.standAt(10.4850, -66.8590);
        JobFlow.pass(app).tap("officeSelectorButton");
        JobFlow.chooseBranch(app, "Calle Paris con Av. Principal de Las Mercedes, Las Mercedes");
        // The branch's phone number confirms which branch was picked.
        await(app, "0212-5035678");
        app.tap("acceptButton");
        await(app, "Número de chequeras").tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "Operación realizada con éxito");
        // The new book starts at 000151, right after the last seeded book, with status SOLICITADA
        // and the chosen branch's office code.
        JSONObject requested = book("000151");
        assertEquals("SOLICITADA", requested.optString("status"));
        assertEquals("0456", requested.optString("office"));
    }

    @Test
    public void cb3_activateCheckbookWithTheDigitsOfItsFirstCheck() throws Exception {
        AppDriver app = checkbooks();
        app.tap("Chequera *0015");
        operate(app, "Activar chequera");
        await(app, "subjectEditText");
        // the hint about the digits opens its helper screen, which closes back to the form
        app.tap("Ingrese los tres últimos dígitos del primer cheque de la chequera.");
        assertEquals("ActivatedHelperActivity", app.current().getClass().getSimpleName());
        app.tap("closeButton");
        await(app, "subjectEditText");
        app.tap("acceptButton");
        // Validation runs in order: an empty field first, then fewer than three digits, each with
        // its own message.
        assertTrue(app.screen(), app.shows("Ingrese los dígitos del cheque."));
        JobFlow.pass(app).type("subjectEditText", "12");
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("Debe ingresar los tres dígitos del cheque."));
        JobFlow.pass(app).type("subjectEditText", "999");
        app.tap("acceptButton");
        await(app, "Activar chequera").tap("acceptButton");
        sign(app, JobFlow.KEY);
        // The digits 999 pass the form and are refused by the server only after signing.
        await(app, "Los dígitos del cheque no corresponden a la chequera");
        // 126 are the last three digits of first check 000126, so this time the book activates and
        // shows as Activa.
        JobFlow.pass(app).type("subjectEditText", "126");
        app.tap("acceptButton");
        await(app, "Activar chequera").tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "closeButton").tap("closeButton");
        await(app, "Activa");
        assertEquals("ACTIVA", book("000126").optString("status"));
    }

    @Test
    public void cb4_suspendOneCheck() throws Exception {
        AppDriver app = checkbooks();
        app.tap("Chequera *0125");
        operate(app, "Suspender cheque");
        app.type("subjectEditText", "000110");
        app.tap("acceptButton");
        await(app, "Número de cheque").tap("acceptButton");
        sign(app, "11111111");
        // A wrong special key is refused first; the same check is then resubmitted and signed with
        // the right key.
        await(app, "La clave especial no es correcta");
        JobFlow.pass(app).tap("acceptButton");
        await(app, "Número de cheque").tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "closeButton");
        // Check 000110 lies in the 000101 book, which the server now marks SUSPENDIDO.
        assertEquals("SUSPENDIDO", check("000101", "000110").optString("status"));
        app.tap("closeButton");
        await(app, "Chequera *0125");
        operate(app, "Suspender cheque");
        app.type("subjectEditText", "000110");
        app.tap("acceptButton");
        await(app, "Número de cheque").tap("acceptButton");
        sign(app, JobFlow.KEY);
        // A second suspension of the same check is refused with a message naming it.
        await(app, "El cheque 000110 ya está suspendido");
    }

    @Test
    public void cb4_suspendCheckbook() throws Exception {
        AppDriver app = checkbooks();
        app.tap("Chequera *0075");
        operate(app, "Suspender chequera");
        await(app, "acceptButton").tap("acceptButton");
        sign(app, JobFlow.KEY);
        await(app, "La chequera se ha suspendido correctamente.");
        app.tap("closeButton");
        await(app, "Suspendida");
        // Suspending the *0075 book changes the book that starts at 000051 on the server.
        assertEquals("SUSPENDIDA", book("000051").optString("status"));
    }

    @Test
    public void cb5_shapeCheck() throws Exception {
        AppDriver app = JobFlow.login();
        operate(app, "Conformar cheque");
        await(app, "accountNumberEditText");
        app.tap("acceptButton");
        // Accepting the empty form reports the missing destination account first.
        assertTrue(app.screen(), app.shows("Ingrese el número de cuenta destino."));
        app.type("accountNumberEditText", "01080023400100012345");
        app.type("checkNumberEditText", "000120");
        app.type("beneficiaryEditText", "Pedro Pérez");
        // Two fields share the documentEditText id, so typeNth picks each one by its index.
        JobFlow.typeNth(app, "documentEditText", 0, "11222333");
        app.type("amountEditText", "1500");
        JobFlow.typeNth(app, "documentEditText", 1, "12345678");
        app.tap("acceptButton");
        await(app, "Conformación de cheque").tap("acceptButton");
        await(app, "Código de conformación");
        JSONObject check = check("000101", "000120");
        assertEquals("CONFORMADO", check.optString("status"));
        // The screen must show the reference that the server stored for the conformed check.
        assertTrue(app.shows(check.optString("reference")));
        Bank.Owned account = server.getBank().account("01080023400100012345");
        // After conforming, the account's available balance must be below its total.
        assertTrue(account.product.optDouble("available") < account.product.optDouble("total"));
    }

    @Test
    public void cb5_shapeCheckWithAShortAccountNumber() throws Exception {
        AppDriver app = JobFlow.login();
        operate(app, "Conformar cheque");
        await(app, "accountNumberEditText");
        app.type("accountNumberEditText", "010");
        // A three-digit account number is refused before any summary shows.
        app.tap("acceptButton");
        assertTrue(app.screen(), app.shows("El número de cuenta no es válido."));
    }

    /** CB-5 by V8765432, who holds no current account: closing the summary ends the operation. */
    @Test
    public void cb5_shapeCheckByACustomerWithoutCurrentAccount() throws Exception {
        // This customer holds no current account, yet the conformed check is still looked up in
        // book 000101.
        AppDriver app = JobFlow.login("8765432", "clave2");
        operate(app, "Conformar cheque");
        await(app, "accountNumberEditText");
        app.type("accountNumberEditText", "01080023400100012345");
        app.type("checkNumberEditText", "000122");
        app.type("beneficiaryEditText", "Pedro Pérez");
        JobFlow.typeNth(app, "documentEditText", 0, "11222333");
        app.type("amountEditText", "100");
        JobFlow.typeNth(app, "documentEditText", 1, "12345678");
        app.tap("acceptButton");
        await(app, "Conformación de cheque").tap("acceptButton");
        await(app, "Código de conformación");
        // btn_close on the summary returns to the global position and ends the operation.
        app.tap("btn_close");
        await(app, "Mis productos");
        assertEquals("CONFORMADO", check("000101", "000122").optString("status"));
    }
}
