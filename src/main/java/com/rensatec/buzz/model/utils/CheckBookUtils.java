/*
 * Static helpers for checkbook screens. They fold each checkbook's capability flags into a
 * caller-owned availability holder, build display names, and filter accounts and checkbooks by
 * status from the Session. They also gate the launch of OperationActivity flows. The invoke
 * methods read the Session's bank account list and show an error message when the chosen origin
 * account, or every account, lacks the needed capability; otherwise they start the flow and may
 * finish the calling activity. The list overload of getCheckBookOperationAvailability resets the
 * holder before the single-checkbook overload ORs flags into it.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckBookUtils {

    /**
     * Merges one checkbook's capabilities into the holder by only ever setting flags to true,
     * never clearing them. Calling it for several checkbooks therefore yields the OR of their
     * capabilities. A null holder, checkbook or capabilities object leaves the holder unchanged.
     */
    public static void getCheckBookOperationAvailability(CheckBook checkBook,
                                                         CheckBookUtilsOperationsAvailability checkBookUtilsOperationsAvailability) {

        if ((checkBookUtilsOperationsAvailability != null) && (checkBook != null)) {

            final CheckBook.CheckBookTransactionsCapabilities transferCapabilities =
                  checkBook.getTransferCapabilities();

            if (transferCapabilities != null) {
                if (transferCapabilities.getCanDoActivatedCheckBook() == true) {
                    checkBookUtilsOperationsAvailability.canDoActivatedCheckBook = true;
                }

                if (transferCapabilities.getCanDoSuspendCheckBook() == true) {
                    checkBookUtilsOperationsAvailability.canDoSuspendCheckBook= true;
                }

                if (transferCapabilities.getCanDoShapeCheck() == true) {
                    checkBookUtilsOperationsAvailability.canDoShapeCheck = true;
                }

                if (transferCapabilities.getCanDoSuspendCheck() == true) {
                    checkBookUtilsOperationsAvailability.canDoSuspendCheck= true;
                }

            }
        }
    }

    /**
     * Resets all four flags to false first so results from an earlier call cannot carry over, then
     * ORs in each checkbook. For example, if one checkbook can suspend and another can shape a
     * check, those two flags end true and the other two false. A null list or null inner list
     * leaves every flag false.
     */
    public static void getCheckBookOperationAvailability(CheckBookList checkBookList,
                                                         CheckBookUtilsOperationsAvailability checkBookUtilsOperationsAvailability) {

        if (checkBookUtilsOperationsAvailability != null) {

            checkBookUtilsOperationsAvailability.canDoActivatedCheckBook = false;
            checkBookUtilsOperationsAvailability.canDoSuspendCheckBook = false;
            checkBookUtilsOperationsAvailability.canDoSuspendCheck = false;
            checkBookUtilsOperationsAvailability.canDoShapeCheck = false;

            // Stays null when the list wrapper is null, which makes the loop below run zero times.
            ArrayList<CheckBook> checkBooks;

            if (checkBookList != null) {
                checkBooks = checkBookList.getTCheckBookList();
            } else {
                checkBooks = null;
            }

            if (checkBooks != null) {
                for (CheckBook checkBook : checkBooks) {
                    getCheckBookOperationAvailability(checkBook, checkBookUtilsOperationsAvailability);
                }
            }
        }
    }

    /**
     * Starts the activation flow whenever the session holds at least one bank account; unlike the
     * suspend methods, it checks no account capability. With a null session or an empty account
     * list nothing happens and the caller is not finished.
     */
    public static void invokeActivatedCheckBook(BaseActivity launcherActivity,
                                                boolean shouldFinish,
                                                boolean shouldJumpToStep5,
                                                Session session,
                                                String cuentaOrigen,
                                                CheckBook checkbookDestino,
                                                Double amount,
                                                String currency,
                                                String codeTransfer)
    {
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null && bankAccountList.getCount() > 0) {

                    OperationActivity.invokeActivatedCheckBook(launcherActivity,
                            shouldJumpToStep5, cuentaOrigen, checkbookDestino, amount, currency, codeTransfer);

                // Finishing happens only after the new flow has been launched, so every early exit
                // leaves the caller open.
                if (shouldFinish) {
                    launcherActivity.finish();
                }
                return;
            }
        }
    }

    /**
     * Two checks gate the suspend-checkbook flow, both based on external-transfer capability. If
     * an origin identifier is given and matches an account, that account itself must be capable,
     * or an error is shown. An identifier that matches no account skips this first check. Then at
     * least one account in the list must be capable.
     */
    public static void invokeSuspendCheckBook(BaseActivity launcherActivity,
                                             boolean shouldFinish,
                                             boolean shouldJumpToStep4,
                                             Session session,
                                             String cuentaOrigen)
    {
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null && bankAccountList.getCount() > 0) {
                boolean hasCapableSourceAccounts = false;
                if (!TextUtils.isEmpty(cuentaOrigen)) {
                    BankAccount src = bankAccountList.getAccountFromAccountIdentifier(cuentaOrigen);
                    if (src != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = src.getTransferCapabilities();
                        // A missing capabilities object counts as not capable, so it gives the
                        // same error as an explicit false.
                        if (transferCapabilities == null || !transferCapabilities.getCanDoAccountExternalTransfers()) {
                            launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_origin_account_capable_other_transfer));
                            return;
                        }
                    }
                }
                // Stops at the first capable account because only the presence of one matters, not
                // which one it is.
                for (int i = 0; i < bankAccountList.getCount(); i++) {
                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
                        if (transferCapabilities != null) {
                            if (transferCapabilities.getCanDoAccountExternalTransfers() == true) {
                                hasCapableSourceAccounts = true;
                                break;
                            }
                        }
                    }

                }
                if (hasCapableSourceAccounts) {
                    OperationActivity.invokeSuspendCheckBook(launcherActivity,
                            shouldJumpToStep4, cuentaOrigen);

                } else {
                    // Returns before the finish step so the calling activity stays open and the
                    // error remains visible.
                    launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
                    return;
                }
                if (shouldFinish) {
                    launcherActivity.finish();
                }
            }
        }

    }

    /**
     * Uses the same two-step external-transfer gating as invokeSuspendCheckBook, but opens the
     * confirmation step and passes the current checkbook along to it.
     */
    public static void invokeSuspendCheckBookConfirmation(BaseActivity launcherActivity,
                                                  boolean shouldFinish,
                                                  boolean shouldJumpToStep5,
                                                  Session session,
                                                  String cuentaOrigen,
                                                  CheckBook currentCheckBook)
    {
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null && bankAccountList.getCount() > 0) {
                boolean hasCapableSourceAccounts = false;
                if (!TextUtils.isEmpty(cuentaOrigen)) {
                    BankAccount src = bankAccountList.getAccountFromAccountIdentifier(cuentaOrigen);
                    if (src != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = src.getTransferCapabilities();
                        if (transferCapabilities == null || !transferCapabilities.getCanDoAccountExternalTransfers()) {
                            launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_origin_account_capable_other_transfer));
                            return;
                        }
                    }
                }
                for (int i = 0; i < bankAccountList.getCount(); i++) {
                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
                        if (transferCapabilities != null) {
                            if (transferCapabilities.getCanDoAccountExternalTransfers() == true) {
                                hasCapableSourceAccounts = true;
                                break;
                            }
                        }
                    }

                }
                if (hasCapableSourceAccounts) {
                    OperationActivity.invokeSuspendCheckBookConfirmation(launcherActivity,
                            shouldJumpToStep5, cuentaOrigen, currentCheckBook);

                } else {
                    launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
                    return;
                }
                if (shouldFinish) {
                    launcherActivity.finish();
                }
            }
        }
    }

    /**
     * Uses the same two-step external-transfer gating again, this time for suspending a single
     * check of the given checkbook.
     */
    public static void invokeSuspendCheck(BaseActivity launcherActivity,
                                                          boolean shouldFinish,
                                                          boolean shouldJumpToStep4,
                                                          Session session,
                                                          String cuentaOrigen,
                                                          CheckBook currentCheckBook)
    {
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null && bankAccountList.getCount() > 0) {
                boolean hasCapableSourceAccounts = false;
                if (!TextUtils.isEmpty(cuentaOrigen)) {
                    BankAccount src = bankAccountList.getAccountFromAccountIdentifier(cuentaOrigen);
                    if (src != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = src.getTransferCapabilities();
                        if (transferCapabilities == null || !transferCapabilities.getCanDoAccountExternalTransfers()) {
                            launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_origin_account_capable_other_transfer));
                            return;
                        }
                    }
                }
                for (int i = 0; i < bankAccountList.getCount(); i++) {
                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
                        if (transferCapabilities != null) {
                            if (transferCapabilities.getCanDoAccountExternalTransfers() == true) {
                                hasCapableSourceAccounts = true;
                                break;
                            }
                        }
                    }

                }
                if (hasCapableSourceAccounts) {
                    OperationActivity.invokeSuspendCheck(launcherActivity,
                            shouldJumpToStep4, cuentaOrigen, currentCheckBook);

                } else {
                    launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
                    return;
                }
                if (shouldFinish) {
                    launcherActivity.finish();
                }
            }
        }
    }


    /**
     * Returns the checkbook's own name when it is non-empty. Otherwise it builds one through
     * Tools.getFriendlyName from the alias, product description and product id. A null checkbook
     * gives null.
     */
    public static String getFriendlyName(CheckBook checkBook) {

        String result = null;

        if (checkBook != null) {
            String checkBookName = checkBook.getName();
            // Always preference checkbook name, if name
            // is empty, then check alias
            if (TextUtils.isEmpty(checkBookName)) {
                String checkBookProductId;
                // For a checkbook in exactly this status, compared case-sensitively, the last
                // character of the product id is dropped before building the name; for example
                // "0012345" becomes "001234". Any other status uses the product id unchanged.
                if ("ENTREGADA AL CLIENTE SIN ACTIVAR".equals(checkBook.getCodEstatus())){
                    checkBookProductId = checkBook.getProductId().substring(0,(checkBook.getProductId().length())-1);
                }else {
                    checkBookProductId = checkBook.getProductId();
                }
                String friendlyName = Tools.getFriendlyName(checkBook.getAlias(),
                        checkBook.getProductDescription(), checkBookProductId);

                result = friendlyName;
            } else {
                result = checkBookName;
            }
        }

        return result;
    }

    /**
     * Reports the checkbook's getCanReceiveContribution capability; the result is false when the
     * checkbook or its capabilities object is null.
     */
    public static boolean canDoOperations(CheckBook checkbook) {
        boolean canDoOperations = false;

        if (checkbook != null) {
            CheckBook.CheckBookTransactionsCapabilities capabilities =
                    checkbook.getTransferCapabilities();
            if (capabilities != null) {
                canDoOperations = capabilities.getCanReceiveContribution();
            }
        }

        return canDoOperations;
    }

    /**
     * Mutable result holder filled by getCheckBookOperationAvailability. Each flag is true when at
     * least one examined checkbook allows that operation.
     */
    public static class CheckBookUtilsOperationsAvailability {
        public boolean canDoActivatedCheckBook;
        public boolean canDoSuspendCheckBook;
        public boolean canDoSuspendCheck;
        public boolean canDoShapeCheck;
    }



    /**
     * Collects the distinct bank accounts of checkbooks whose status code equals Active exactly,
     * in order of first appearance. The session is used without a null check, so callers must pass
     * a non-null one. Checkbooks with no linked account are skipped.
     */
    public static List<BankAccount> getCCActiveSourceAccounts(Session session,String Active, String canActive) {
        ArrayList<BankAccount> result = new ArrayList<BankAccount>();
        CheckBookList checkBookList = session.getCheckBookList();
        if (checkBookList != null) {
            final int size = checkBookList.getCount();
            BankAccount currentAccount;
            for (int i = 0; i < size; i++) {
                CheckBook checkBook = checkBookList.getCheckBookAtPosition(i);
                currentAccount = checkBook.getBankAccount();
                String StatusChequera = checkBook.getCodEstatus();
                if (currentAccount != null && StatusChequera.equals(Active)) {
                    // contains relies on BankAccount.equals. For example, checkbooks A1 and A2 on
                    // account X plus B1 on account Y yield [X, Y].
                    if (!result.contains(currentAccount)) { // De todas las chequeras sacamos sus cuentas pero no repetidas
                        result.add(currentAccount);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the checkbooks linked to currentAccount, compared with equals, whose status matches
     * either Active or canActive. The result is an empty list, never null, when the session or its
     * checkbook list is missing.
     */
    public static List<CheckBook> getDestinationCheckBook(BankAccount currentAccount , Session session,String Active, String canActive) {
        ArrayList<CheckBook> result = new ArrayList<CheckBook>();
        if (session != null) {
            CheckBookList checkBookList = session.getCheckBookList();
            if (checkBookList != null) {
                final int size = checkBookList.getCount();

                for (int i = 0; i < size; i++) {
                    CheckBook checkBook = checkBookList.getCheckBookAtPosition(i);
                    // Null checks on the checkbook and its account come first, so the equals and
                    // status comparisons only run on populated entries.
                    if(checkBook != null && checkBook.getBankAccount() != null && checkBook.getBankAccount().equals(currentAccount)&& (checkBook.getCodEstatus().equals(Active)|| checkBook.getCodEstatus().equals(canActive))) {
                        result.add(checkBook);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Launches the shape-check flow and then always finishes the caller; no account or capability
     * check is made here. A null activity or session does nothing.
     */
    public static void invokeShapeCheck(BaseActivity launcherActivity, Session session) {

        if ((launcherActivity != null) && (session != null)) {

                OperationActivity.invokeShapeCheck(launcherActivity);
                launcherActivity.finish();
        }
    }

    /**
     * Gates a checkbook request on the getCanDoCheckbookRequest capability, using the same
     * origin-then-any-account pattern as the suspend methods. Unlike those methods, it never
     * finishes the calling activity.
     */
    public static void invokeCheckbookRequest(BaseActivity launcherActivity,
                                              Session session,
                                              String accountIdentifier) {
        if (session != null) {

            boolean hasCapableSourceAccounts = false;

            BankAccountList bankAccountList = session.getBankAccountList();

            if (bankAccountList != null && bankAccountList.getCount() > 0) {

                if (!TextUtils.isEmpty(accountIdentifier)) {
                    BankAccount src = bankAccountList.getAccountFromAccountIdentifier(accountIdentifier);
                    if (src != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = src.getTransferCapabilities();
                        if (transferCapabilities == null || !transferCapabilities.getCanDoCheckbookRequest()) {
                            launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_origin_account_capable_checkbook_request));
                            return;
                        }
                    }
                }

                for (int i = 0; i < bankAccountList.getCount(); i++) {

                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {

                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
                        if (transferCapabilities != null) {
                            if (transferCapabilities.getCanDoCheckbookRequest() == true) {
                                hasCapableSourceAccounts = true;
                                break;
                            }
                        }
                    }

                }
            }

            // With a null or empty account list the flag is still false at this point, so the
            // error message is shown instead of the request flow.
            if (hasCapableSourceAccounts) {

                OperationActivity.invokeRequestCheckbook(launcherActivity, accountIdentifier);

            } else {
                launcherActivity.showErrorMessage(null, launcherActivity.getString(R.string.error_no_more_than_one_account_capable_checkbook_request));
            }
        }
    }

    /**
     * Returns true when any account in the session can request a checkbook and false otherwise,
     * including when the list is null. The boxed result is never null. The session must be
     * non-null.
     */
    public static Boolean verifyAccountToRequestCheckbook(Session session) {

        Boolean hasCapableSourceAccounts = false;

        BankAccountList bankAccountList = session.getBankAccountList();


        if (bankAccountList != null) {

            for (int i = 0; i < bankAccountList.getCount(); i++) {

                BankAccount account = bankAccountList.getAccountAtPosition(i);
                if (account != null) {

                    BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
                    if (transferCapabilities != null) {
                        if (transferCapabilities.getCanDoCheckbookRequest() == true) {
                            hasCapableSourceAccounts = true;
                            break;
                        }
                    }
                }

            }
        }
        return hasCapableSourceAccounts;
    }


}
