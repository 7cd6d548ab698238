/*
 * Static helpers for bank accounts held in the session. They format account numbers and balance
 * amounts, classify an account by its family and type codes, and decide whether an operation
 * screen can be opened. Each invoke method follows the same path: it reads the account list (and,
 * for card operations, the card list) from the Session, rejects an explicitly chosen source
 * account that lacks the needed capability, counts the accounts that have it, and then either
 * shows an error through the calling activity or starts OperationActivity. Most of them then
 * finish the caller. The availability methods merge per-account capability flags into an
 * AccountOperationsAvailability holder, which canDoGlobalPositionOperations reads. The helper
 * class keeps no state of its own.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.util.ArrayList;

public class BankAccountUtils {

    /**
     * Mutable holder of per-operation flags, filled by getBankAccountOperationsAvailability. A
     * flag is true when at least one merged account reports the matching capability. A freshly
     * built instance starts with every flag false, because Java defaults boolean fields to false.
     */
    public static class AccountOperationsAvailability {
        public boolean canDoDonationFeAlegria;

        public boolean canDoPaymentThirdCard;
        public boolean canDoTransferDivEUR;

        public boolean canDoTransferDivUSD;

        public boolean canDoAccountExternalTransfers;
        public boolean canDoAccountInternalTransfers;
        public boolean canDoAccountThirdPartyTransfers;
        public boolean canDoAccountToCardTransfers;
        public boolean canDoAccountPaymentOtherBankCard;
        public boolean canDoPaymentOwnCard;

        public boolean canDoMobileCashes;
        public boolean canDoMobilePhoneRecharges;

        public boolean canDoCardCharges;

    }

    /**
     * Copies the account number character by character and inserts a dash after any non-space
     * character whose index modulo holderCriteria is 1. An empty input returns null rather than an
     * empty string. A null input throws NullPointerException when length is called.
     */
    public static String getFormattedAccount(String destinationAccount, int holderCriteria) {
        String destinationAccountFormatted = null;

        if (destinationAccount.length() > 0) {
            StringBuilder sbAccountFormatted = new StringBuilder();
            for (int index = 0; index < destinationAccount.length(); index++) {
                char c = destinationAccount.charAt(index);
                sbAccountFormatted.append(c);
                // Worked example with holderCriteria 4 and "12345678": indexes 1 and 5 match,
                // giving "12-3456-78". A holderCriteria of 1 never matches, because every index
                // modulo 1 is 0. A holderCriteria of 0 throws ArithmeticException from the integer
                // modulo.
                if (c != ' ' && index % holderCriteria == 1) {
                    sbAccountFormatted.append('-');
                }
            }

            destinationAccountFormatted = sbAccountFormatted.toString();
        }

        return destinationAccountFormatted;
    }

    /**
     * Masking variant. It groups the number into blocks of holderCriteria characters joined by the
     * given separator, then replaces the first 20 characters of that grouped text with twelve
     * asterisks. As in the other overload, an empty input returns null.
     */
    public static String getFormattedAccount(String destinationAccount, int holderCriteria, String character) {
        String destinationAccountFormatted = null;

        if (destinationAccount.length() > 0) {
            StringBuilder sbAccountFormatted = new StringBuilder();
            for (int index = 0; index < destinationAccount.length(); index++) {
                char c = destinationAccount.charAt(index);
                sbAccountFormatted.append(c);
                // The second test keeps a separator from being added after the final character, so
                // a length that is an exact multiple of holderCriteria does not end with a
                // trailing separator.
                if ((index + 1) % holderCriteria == 0 && index < destinationAccount.length() - 1) {
                    sbAccountFormatted.append(character);
                }
            }

            // Example with a 20-digit number, holderCriteria 4 and a space separator: the grouped
            // text is 24 characters long, substring(20) keeps the last block "7890", and the
            // result is "************7890". A grouped text shorter than 20 characters throws
            // StringIndexOutOfBoundsException.
            destinationAccountFormatted = "************" + sbAccountFormatted.toString().substring(20);
        }

        return destinationAccountFormatted;
    }

    /**
     * Returns the account's own name when it is set. Otherwise it builds a name from the alias,
     * the account type code and the IBAN through Tools.getFriendlyName. A null account yields
     * null.
     */
    public static String getFriendlyName(BankAccount userAccount) {
        String name = null;
        if (userAccount != null) {
            name = userAccount.getName();
            // TextUtils.isEmpty treats both null and "" as missing, so an empty stored name also
            // triggers the fallback.
            if (TextUtils.isEmpty(name)) {
                name = Tools.getFriendlyName(userAccount.getAlias(), userAccount.getCodTipoCuenta(), userAccount.getIBAN());
            }
        }
        return name;
    }

    /**
     * Same rule for an associated account. There is no type code here, so null is passed in its
     * place and the product id stands in for the IBAN.
     */
    public static String getFriendlyName(BankAccount.AssociatedBankAccount userAccount) {
        String name = null;
        if (userAccount != null) {
            name = userAccount.getName();
            if (TextUtils.isEmpty(name)) {
                name = Tools.getFriendlyName(userAccount.getAlias(), null, userAccount.getProductId());
            }
        }
        return name;
    }

    /**
     * Formats the available balance in the account currency. A null account passes null amount and
     * null currency to Tools.formatAmount, so what is shown for a missing account depends on how
     * that formatter treats nulls.
     */
    public static String getFormattedAvailableBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            amount = account.getAvailableBalance();
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Associated-account counterpart of the method above. It reads the same two values from the
     * associated account type.
     */
    public static String getFormattedAvailableBalance(BankAccount.AssociatedBankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            amount = account.getAvailableBalance();
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Reads the current balance from the account details. When details are absent, the amount
     * stays null but the account currency is still passed, so the formatter receives a currency
     * with no amount.
     */
    public static String getFormattedCurrentBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getCurrentBalance();
            }
            // The currency is taken outside the details check on purpose, because currency belongs
            // to the account itself and not to its details.
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Same pattern as the current balance, applied to the disposed balance in the account
     * currency.
     */
    public static String getFormattedDisposedBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getDisposedBalance();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Same pattern, applied to the retained balance from the details.
     */
    public static String getFormattedRetainedBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getRetainedBalance();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Same pattern, applied to the credit limit from the details, formatted in the account
     * currency.
     */
    public static String getFormattedCreditLimit(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getCreditLimit();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Uses the original-currency amount and getOriginalCurrency instead of the account currency.
     * Mixing an original-currency amount with the account currency would label the amount wrongly.
     */
    public static String getFormattedAvailableBalanceInOriginalCurrency(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            amount = account.getAvailableBalanceInOriginalCurrency();
            currency = account.getOriginalCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Current balance in original currency. The details must be present for the amount, while the
     * original currency comes from the account.
     */
    public static String getFormattedCurrentBalanceInOriginalCurrency(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getCurrentBalanceInOriginalCurrency();
            }
            currency = account.getOriginalCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Disposed balance in original currency, following the same null handling as the method above.
     */
    public static String getFormattedDisposedBalanceInOriginalCurrency(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getDisposedBalanceInOriginalCurrency();
            }
            currency = account.getOriginalCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Retained balance in original currency, following the same null handling.
     */
    public static String getFormattedRetainedBalanceInOriginalCurrency(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getRetainedBalanceInOriginalCurrency();
            }
            currency = account.getOriginalCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Credit limit in original currency. A null details object leaves the amount null.
     */
    public static String getFormattedCreditLimitInOriginalCurrency(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getCreditLimitInOriginalCurrency();
            }
            currency = account.getOriginalCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Deferred balance from the details, formatted in the account currency.
     */
    public static String getFormattedDeferredBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getDeferredBalance();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Deferred provincial balance from the details, formatted in the account currency.
     */
    public static String getFormattedDeferredProvincialBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getDeferredProvincialBalance();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Overdraft balance from the details, formatted in the account currency.
     */
    public static String getFormattedOverdraftBalance(BankAccount account) {
        Double amount = null;
        String currency = null;
        if (account != null) {
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {
                amount = details.getOverdraftBalance();
            }
            currency = account.getCurrency();
        }

        return Tools.formatAmount(amount, currency);
    }

    /**
     * Classifies by family code first and consults the type code only when the family code matches
     * none of the five listed values. A null account returns false.
     */
    public static boolean isPersonalOnCurrency(BankAccount account) {
        boolean isPersonalOnCurrency = false;
        if (account != null) {
            // Switching on an enum reference throws NullPointerException when that reference is
            // null, so a non-null account with no family code throws instead of returning false.
            switch (account.getFamilyCode()) {
                case PERSONAL_ON_CURRENCY:
                    isPersonalOnCurrency = true;
                    break;
                case CREDIT_ON_CURRENCY:
                case PERSONAL:
                case CREDIT:
                case OTHER:
                    isPersonalOnCurrency = false;
                    break;

                // Fallback for family codes outside the five listed values. Only the type code
                // PERSONAL_IN_CURRENCY counts here. The type-code constant is spelled IN while the
                // family-code constant is spelled ON.
                default:
                    switch (account.getTypeCode()) {
                        case PERSONAL_IN_CURRENCY:
                            isPersonalOnCurrency = true;
                            break;
                        default:
                            isPersonalOnCurrency = false;
                            break;

                    }
                    break;
            }
        }
        return isPersonalOnCurrency;
    }

    /**
     * Same two-level check as isPersonalOnCurrency, but the positive cases are the PERSONAL family
     * code or, in the fallback, the PERSONAL type code.
     */
    public static boolean isPersonal(BankAccount account) {
        boolean isPersonal = false;
        if (account != null) {
            switch (account.getFamilyCode()) {
                case PERSONAL:
                    isPersonal = true;
                    break;
                case CREDIT_ON_CURRENCY:
                case PERSONAL_ON_CURRENCY:
                case CREDIT:
                case OTHER:
                    isPersonal = false;
                    break;

                // Any family code other than the five listed values defers to the type code. For
                // example, an account whose family code falls through and whose type code is
                // PERSONAL returns true.
                default:
                    switch (account.getTypeCode()) {
                        case PERSONAL:
                            isPersonal = true;
                            break;
                        default:
                            isPersonal = false;
                            break;
                    }
                    break;
            }
        }
        return isPersonal;
    }

    /**
     * Two-level check whose positive cases are the CREDIT family code or the CREDIT type code. The
     * same null-family rule as the sibling checks applies.
     */
    public static boolean isCredit(BankAccount account) {
        boolean isCredit = false;
        if (account != null) {
            switch (account.getFamilyCode()) {
                case CREDIT:
                    isCredit = true;
                    break;
                case CREDIT_ON_CURRENCY:
                case PERSONAL_ON_CURRENCY:
                case PERSONAL:
                case OTHER:
                    isCredit = false;
                    break;

                default:
                    switch (account.getTypeCode()) {
                        case CREDIT:
                            isCredit = true;
                            break;
                        default:
                            isCredit = false;
                            break;
                    }
                    break;
            }
        }
        return isCredit;
    }

    /**
     * Two-level check for credit accounts in currency. The family constant CREDIT_ON_CURRENCY
     * matches directly, and the type constant CREDIT_IN_CURRENCY matches in the fallback.
     */
    public static boolean isCreditOnCurrency(BankAccount account) {
        boolean isCreditOnCurrency = false;
        if (account != null) {
            switch (account.getFamilyCode()) {
                case CREDIT_ON_CURRENCY:
                    isCreditOnCurrency = true;
                    break;
                case PERSONAL_ON_CURRENCY:
                case PERSONAL:
                case CREDIT:
                case OTHER:
                    isCreditOnCurrency = false;
                    break;

                default:
                    switch (account.getTypeCode()) {
                        case CREDIT_IN_CURRENCY:
                            isCreditOnCurrency = true;
                            break;
                        default:
                            isCreditOnCurrency = false;
                            break;
                    }
                    break;
            }
        }
        return isCreditOnCurrency;
    }

    /**
     * Returns true only when the session exists, holds an account list, and that list resolves the
     * identifier to an account. A null session or a null list returns false.
     */
    public static boolean isValidBankAccountId(Session session, String bankAccountId) {
        boolean isValid = false;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null) {
            BankAccount account = accounts.getAccountFromAccountIdentifier(bankAccountId);
            if (account != null) {
                isValid = true;
            } else {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Returns an IBAN or null. A valid CCC number is first converted to IBAN form, and the result,
     * or the untouched input, is kept only if it then passes IBAN validation.
     */
    public static String getIBANFromCCCOrIBAN(String destinationAccountNumber) {
        String iban = null;
        // A CCC is checked before the IBAN test because a CCC would fail IBAN validation in its
        // raw form. An input that is already a valid IBAN skips the conversion.
        if (ToolsBanking.isValidCccAccountNumber(destinationAccountNumber)) {
            destinationAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountNumber);
        }

        // Anything that is neither a valid CCC nor a valid IBAN, including a CCC whose conversion
        // does not validate, ends here with iban still null.
        if (ToolsBanking.isValidIbanAccountNumber(destinationAccountNumber)) {
            iban = destinationAccountNumber;
        }

        return iban;
    }

    /**
     * Opens the mobile-cash screen when the session has at least one account capable of mobile
     * cash. If a source account is named, found and not capable, an error is shown and nothing
     * opens.
     */
    public static void invokeMobileCash(BaseActivity act, Session session, String srcAccountNumber, Double amount) {
        boolean canDoMobiles = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        // With no session, no list or an empty list, the method returns without any message and
        // without opening a screen.
        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                // A source identifier that is not found in the list is not treated as an error.
                // The flow continues to the global count and still passes that identifier on to
                // the screen.
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        // A source account without a capabilities object counts as not capable and
                        // ends in the same error as an explicit false.
                        canDoMobiles = txCapabilities.getCanDoMobileCashes();
                    } else {
                        canDoMobiles = false;
                    }

                    if (!canDoMobiles) {
                        act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_mobile_cash));
                        return;
                    }
                }
            }

            // Counts every account with the mobile-cash capability. Only the zero versus non-zero
            // result is used below, so the exact count does not matter.
            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoMobileCashes()) {
                        numAccounts++;
                    }
                }
            }
            if (numAccounts == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_origin_accounts_capable_mobile_cash));
            } else {
                // The calling activity is finished right after the launch, so the user does not
                // return to it from the operation screen.
                OperationActivity.invokeMobileCashes(act, srcAccountNumber, null, null, null, amount, null);
                act.finish();
            }
        }
    }

    /**
     * Same gate as invokeMobileCash, but it checks the mobile phone recharge capability and uses
     * the recharge error strings and the recharge screen.
     */
    public static void invokeMobileRecharge(BaseActivity act, Session session, String srcAccountNumber, Double amount) {
        boolean canDoMobiles = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            // An empty or null source skips the source check, and only the global count decides
            // whether the screen opens.
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoMobiles = txCapabilities.getCanDoMobilePhoneRecharges();
                    } else {
                        canDoMobiles = false;
                    }

                    if (!canDoMobiles) {
                        act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_recharge_mobile));
                        return;
                    }
                }
            }

            // Counts accounts able to do phone recharges. Accounts that are null or lack
            // capabilities are skipped.
            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoMobilePhoneRecharges()) {
                        numAccounts++;
                    }
                }
            }
            if (numAccounts == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_origin_accounts_capable_recharge_mobile));
            } else {
                OperationActivity.invokeAccountMobileRecharge(act, srcAccountNumber, null, null, null, amount, null);
                act.finish();
            }
        }
    }

    /**
     * Gates the contributions transfer on the internal-transfer capability. The source is checked
     * first, then the list is scanned for any capable account.
     */
    public static void invokeTransferToContributions(BaseActivity activity, boolean navigateToMainFragment,
                                                     boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                     String destinationAccountNumber, Double amount, String currency, String description) {
        boolean canDoOwnTransfers = true;
        BankAccountList ownAccounts = null;
        if (session != null) {
            ownAccounts = session.getBankAccountList();
        }

        if (ownAccounts != null && ownAccounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = ownAccounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoOwnTransfers = txCapabilities.getCanDoAccountInternalTransfers();
                    } else {
                        canDoOwnTransfers = false;
                    }

                    // An explicitly chosen source that cannot do internal transfers stops here,
                    // before the list is scanned.
                    if (!canDoOwnTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_own_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            // accountId ends up holding the product id of the last capable account in list order.
            // It is used only to test for null, not to choose an account.
            String accountId = null;
            int size = ownAccounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = ownAccounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoAccountInternalTransfers()) {
                        numAccounts++;
                        accountId = account.getProductId();
                    }
                }
            }
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (accountId == null) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else {
                OperationActivity.invokeTransferToContributions(activity, navigateToSummaryFragment, srcAccountNumber, destinationAccountNumber, amount, currency, description);
                // Unlike the mobile operations, the caller is finished only when
                // navigateToMainFragment is true. navigateToSummaryFragment is passed through to
                // the screen.
                if (navigateToMainFragment) {
                    activity.finish();
                }

            }
        }

    }

    /**
     * Gates a transfer between the user's own accounts. At least one account must be able to send
     * internal transfers and at least one must be able to receive them, and the two cannot
     * collapse to the same single account.
     */
    public static void invokeTransferToOwnAccounts(BaseActivity activity, boolean navigateToMainFragment,
                                                   boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                   String dstAccountNumber, Double amount, String currency, String description) {
        boolean canDoOwnTransfers = true;
        BankAccountList ownAccounts = null;
        if (session != null) {
            ownAccounts = session.getBankAccountList();
        }

        if (ownAccounts != null && ownAccounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = ownAccounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoOwnTransfers = txCapabilities.getCanDoAccountInternalTransfers();
                    } else {
                        canDoOwnTransfers = false;
                    }

                    if (!canDoOwnTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_own_transfer));
                        return;
                    }
                }
            }

            // First scan: the origin-capable accounts. The count is kept together with the product
            // id of the last match.
            int numAccounts = 0;
            String accountId = null;
            int size = ownAccounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = ownAccounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoAccountInternalTransfers()) {
                        numAccounts++;
                        accountId = account.getProductId();
                    }
                }
            }

            // Second scan over the same list, for accounts able to receive internal transfers. The
            // capability tested is a receive flag, so the two counts can differ.
            int numDestinationAccounts = 0;
            String dstAccountId = null;
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = ownAccounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanReceiveAccountInternalTransfers()) {
                        numDestinationAccounts++;
                        dstAccountId = account.getProductId();
                    }
                }
            }

            // The checks run in order, and the first one that matches shows its message. For
            // example, if only account A can send and only A can receive, both counts are 1 and
            // the ids are equal, so the error fires because there is no other account to transfer
            // to.
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (numDestinationAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (accountId == null || dstAccountId == null) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if ((numAccounts == 1 && numDestinationAccounts == 1) && accountId.equals(dstAccountId)) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));

            }

            // Multiples cuentas capaces y la destion solo puede recibir en la de origen
            else if ((numAccounts > 1 && numDestinationAccounts == 1) && (srcAccountNumber != null && srcAccountNumber.equals(dstAccountId))) {
                // Example: A can send and receive, B can only send. The counts are 2 and 1, and
                // dstAccountId is A's product id. A source identifier equal to that id is
                // rejected, while a source of B proceeds. The source identifier is compared as-is
                // against a product id.
                activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_own_transfer));
            } else {
                OperationActivity.invokeTransferToOwnAccounts(activity, navigateToSummaryFragment, srcAccountNumber, dstAccountNumber, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Foreign-currency variant of the own-account transfer. The currency argument selects which
     * capability counts: "CCE-USD" uses the USD flag and "CCE-EUR" uses the EUR flag, ignoring
     * case.
     */
    public static void invokeTransferToOwnAccountsDivisas(BaseActivity activity, boolean navigateToMainFragment,
                                                          boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                          String dstAccountNumber, Double amount, String currency, String description) {
        boolean canDoOwnTransfers = true;
        BankAccountList ownAccounts = null;
        if (session != null) {
            ownAccounts = session.getBankAccountList();
        }

        if (ownAccounts != null && ownAccounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = ownAccounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        // For an explicitly chosen source, either currency flag is enough,
                        // whichever currency was requested.
                        canDoOwnTransfers = txCapabilities.getCanDoTransferDivUSD() || txCapabilities.getCanDoTransferDivEUR();
                    } else {
                        canDoOwnTransfers = false;
                    }

                    if (!canDoOwnTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_own_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            String accountId = null;
            int size = ownAccounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = ownAccounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    // currency is dereferenced only after a capability flag tests true. A null
                    // currency therefore throws NullPointerException as soon as a scanned account
                    // has the USD or EUR flag set. Any other currency string matches nothing and
                    // leads to the zero-count error.
                    if (txCapabilities != null && txCapabilities.getCanDoTransferDivUSD() && currency.equalsIgnoreCase("CCE-USD")) {
                        numAccounts++;
                        accountId = account.getProductId();
                    } else if (txCapabilities != null && txCapabilities.getCanDoTransferDivEUR() && currency.equalsIgnoreCase("CCE-EUR")) {
                        numAccounts++;
                        accountId = account.getProductId();
                    }
                }
            }

            // This destination scan applies exactly the same test as the origin scan.
            // numDestinationAccounts therefore equals numAccounts, and dstAccountId equals
            // accountId.
            int numDestinationAccounts = 0;
            String dstAccountId = null;
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = ownAccounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoTransferDivUSD() && currency.equalsIgnoreCase("CCE-USD")) {
                        numDestinationAccounts++;
                        dstAccountId = account.getProductId();
                    } else if (txCapabilities != null && txCapabilities.getCanDoTransferDivEUR() && currency.equalsIgnoreCase("CCE-EUR")) {
                        numDestinationAccounts++;
                        dstAccountId = account.getProductId();
                    }
                }
            }

            // Because the two counts and ids match, exactly one qualifying account always reaches
            // the equal-ids error. With two or more, the destination count exceeds 1, so only the
            // earlier checks can stop the launch.
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (numDestinationAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (accountId == null || dstAccountId == null) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if ((numAccounts == 1 && numDestinationAccounts == 1) && accountId.equals(dstAccountId)) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));

            }

            // Multiples cuentas capaces y la destion solo puede recibir en la de origen
            else if ((numAccounts > 1 && numDestinationAccounts == 1) && (srcAccountNumber != null && srcAccountNumber.equals(dstAccountId))) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_own_transfer));
            } else {
                OperationActivity.invokeTransferToOwnAccountsDivisas(activity, navigateToSummaryFragment, srcAccountNumber, dstAccountNumber, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Gates a transfer to other accounts on the external-transfer capability. It checks the chosen
     * source first and then looks for any capable account.
     */
    public static void invokeTransferToOtherAccounts(BaseActivity activity, boolean navigateToMainFragment,
                                                     boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                     String destinationAccountNumber, String destinationAccountName, Double amount, String currency,
                                                     String description) {
        boolean canDoExternalTransfers = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoExternalTransfers = txCapabilities.getCanDoAccountExternalTransfers();
                    } else {
                        canDoExternalTransfers = false;
                    }

                    if (!canDoExternalTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoAccountExternalTransfers()) {
                        numAccounts++;
                        // The loop stops at the first capable account, so numAccounts is only ever
                        // 0 or 1 and acts as an existence flag.
                        break;
                    }
                }
            }
            if (numAccounts == 0) {
                // The error shown here is for the case where no account in the list can make
                // external transfers at all.
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
            } else {
                OperationActivity.invokeTransferToOtherAccounts(activity, navigateToSummaryFragment, srcAccountNumber, destinationAccountNumber, destinationAccountName, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Third-party account transfer. It applies the same external-transfer gate as
     * invokeTransferToOtherAccounts and forwards the extra detailsDescription to the screen.
     */
    public static void invokeTransferThirdPartyAccounts(BaseActivity activity, boolean navigateToMainFragment,
                                                        boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                        String destinationAccountNumber, String destinationAccountName, String detailsDescription, Double amount,
                                                        String currency, String description) {
        boolean canDoExternalTransfers = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        // The third-party flow uses the external-transfer flag, not the separate
                        // third-party flag that the availability holder tracks.
                        canDoExternalTransfers = txCapabilities.getCanDoAccountExternalTransfers();
                    } else {
                        canDoExternalTransfers = false;
                    }

                    if (!canDoExternalTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoAccountExternalTransfers()) {
                        numAccounts++;
                        break;
                    }
                }
            }
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
            } else {
                OperationActivity.invokeTransferThirdPartyAccounts(activity, navigateToSummaryFragment, srcAccountNumber, destinationAccountNumber, destinationAccountName, detailsDescription, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Third-party transfer in foreign currency. A source, and at least one account in the list,
     * must have either the USD or the EUR capability. Unlike the own-account variant, the currency
     * argument is not consulted here.
     */
    public static void invokeTransferThirdPartyAccountsDivisas(BaseActivity activity, boolean navigateToMainFragment,
                                                               boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                               String destinationAccountNumber, String destinationAccountName, String detailsDescription, Double amount,
                                                               String currency, String description) {
        boolean canDoExternalTransfers = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoExternalTransfers = txCapabilities.getCanDoTransferDivUSD() || txCapabilities.getCanDoTransferDivEUR();
                    } else {
                        canDoExternalTransfers = false;
                    }

                    if (!canDoExternalTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    // Existence check: the first account with either currency flag ends the scan.
                    if (txCapabilities != null && (txCapabilities.getCanDoTransferDivUSD() || txCapabilities.getCanDoTransferDivEUR())) {
                        numAccounts++;
                        break;
                    }
                }
            }
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
            } else {
                OperationActivity.invokeTransferThirdPartyAccountsDivisas(activity, navigateToSummaryFragment, srcAccountNumber, destinationAccountNumber, destinationAccountName, detailsDescription, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Payment to a third party's card, gated by the external-transfer capability in the same way
     * as the other third-party flows.
     */
    public static void invokePaymentThirdCardAccounts(BaseActivity activity, boolean navigateToMainFragment,
                                                      boolean navigateToSummaryFragment, Session session, String srcAccountNumber,
                                                      String destinationAccountNumber, String destinationAccountName, String detailsDescription, Double amount,
                                                      String currency, String description) {
        boolean canDoExternalTransfers = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoExternalTransfers = txCapabilities.getCanDoAccountExternalTransfers();
                    } else {
                        canDoExternalTransfers = false;
                    }

                    if (!canDoExternalTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    // Only the existence of one externally capable account matters, since the loop
                    // breaks on the first match.
                    if (txCapabilities != null && txCapabilities.getCanDoAccountExternalTransfers()) {
                        numAccounts++;
                        break;
                    }
                }
            }
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
            } else {
                OperationActivity.invokePaymentThirdCardAccounts(activity, navigateToSummaryFragment, srcAccountNumber, destinationAccountNumber, destinationAccountName, detailsDescription, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Payment to a card at another bank, gated by the external-transfer capability of the source
     * and of at least one account.
     */
    public static void invokePaymentOtherBanksCard(BaseActivity activity, boolean navigateToMainFragment,
                                                   boolean navigateToSummaryFragment, Session session,
                                                   String tipoDocumento, String numeroDocumento, String cardNumber,
                                                   String securecode, String nombreCompleto, String detail,
                                                   String detailType, String srcAccountNumber, Double amount, String currency, String description) {
        boolean canDoExternalTransfers = true;
        BankAccountList accounts = null;
        if (session != null) {
            accounts = session.getBankAccountList();
        }

        if (accounts != null && accounts.getCount() > 0) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoExternalTransfers = txCapabilities.getCanDoAccountExternalTransfers();
                    } else {
                        canDoExternalTransfers = false;
                    }

                    if (!canDoExternalTransfers) {
                        activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
                        return;
                    }
                }
            }

            int numAccounts = 0;
            int size = accounts.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = accounts.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoAccountExternalTransfers()) {
                        numAccounts++;
                        break;
                    }
                }
            }
            // Zero capable accounts ends in the generic other-transfer error, and no screen opens.
            if (numAccounts == 0) {
                activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
            } else {
                OperationActivity.invokePaymentOtherBanksCard(activity, navigateToSummaryFragment, srcAccountNumber, amount, currency, description);
                if (navigateToMainFragment) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Opens the account-to-card transfer. An account able to send to a card and a card able to
     * receive from an account must both exist, and an explicitly chosen account or card that lacks
     * its capability stops the flow early.
     */
    public static void invokeTransferAccountToCard(BaseActivity act, Session session, String srcAccountNumber, String cardNumber, Double amount) {
        // A null session does nothing, with no message shown.
        if (session != null) {
            boolean canDoOwnTransfers = true;
            boolean canDoCardTransfers = true;
            int numAccounts = 0;
            BankAccountList accounts = session.getBankAccountList();

            // Unlike the earlier flows, a missing or empty account list does not return silently:
            // numAccounts stays 0, and the zero-account error is shown below.
            if (accounts != null && accounts.getCount() > 0) {
                if (!TextUtils.isEmpty(srcAccountNumber)) {
                    BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                    if (srcAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                        if (txCapabilities != null) {
                            canDoOwnTransfers = txCapabilities.getCanDoAccountToCardTransfers();
                        } else {
                            canDoOwnTransfers = false;
                        }

                        if (!canDoOwnTransfers) {
                            act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_own_transfer));
                            return;
                        }
                    }
                }

                int size = accounts.getCount();
                for (int pos = 0; pos < size; pos++) {
                    BankAccount account = accounts.getAccountAtPosition(pos);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                        if (txCapabilities != null && txCapabilities.getCanDoAccountToCardTransfers()) {
                            numAccounts++;
                            break;
                        }
                    }
                }
            }

            int numCards = 0;
            CardList cards = session.getCardList();

            if (cards != null && cards.getCount() > 0) {
                // The card is checked only after the source account passes. When both are
                // unsuitable, only the account error appears.
                if (!TextUtils.isEmpty(cardNumber)) {
                    Card srcCard = cards.getCardFromCardIdentifier(cardNumber);
                    if (srcCard != null) {
                        Card.CardTransactionsCapabilities txCapabilities = srcCard.getTransferCapabilities();
                        if (txCapabilities != null) {
                            canDoCardTransfers = txCapabilities.getCanReceiveAccountToCardTransfers();
                        } else {
                            canDoCardTransfers = false;
                        }

                        // The message key shown when the chosen card cannot receive
                        // account-to-card transfers is the origin-account one.
                        if (!canDoCardTransfers) {
                            act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_account_to_card_transfer));
                            return;
                        }
                    }
                }

                int size = cards.getCount();
                for (int pos = 0; pos < size; pos++) {
                    Card card = cards.getCardAtPosition(pos);
                    if (card != null) {
                        Card.CardTransactionsCapabilities txCapabilities = card.getTransferCapabilities();
                        if (txCapabilities != null && txCapabilities.getCanReceiveAccountToCardTransfers()) {
                            numCards++;
                            break;
                        }
                    }
                }
            }

            // Accounts are checked before cards. With no capable account and no capable card, only
            // the account error is shown.
            if (numAccounts == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (numCards == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_cards_capable_account_to_card_transfer));
            } else {
                // The trailing null goes to the screen's last parameter, and the caller is always
                // finished after a successful launch.
                OperationActivity.invokeTransferToCard(act, srcAccountNumber, cardNumber, amount, null);
                act.finish();
            }
        }
    }

    /**
     * Payment to one of the user's own cards. It uses the same account and card capability gates
     * as invokeTransferAccountToCard and differs only in the screen it opens.
     */
    public static void invokePaymentToOwnCard(BaseActivity act, Session session, String srcAccountNumber, String cardNumber, Double amount) {

        if (session != null) {
            boolean canDoTransfers = true;
            boolean canDoCardTransfers = true;
            int numAccounts = 0;
            BankAccountList accounts = session.getBankAccountList();

            // Check bank accounts

            if (accounts != null && accounts.getCount() > 0) {
                if (!TextUtils.isEmpty(srcAccountNumber)) {
                    BankAccount srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountNumber);
                    if (srcAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                        if (txCapabilities != null) {
                            // The payment uses the account-to-card transfer flag and not the
                            // separate own-card payment flag that the availability holder records.
                            canDoTransfers = txCapabilities.getCanDoAccountToCardTransfers();
                        } else {
                            canDoTransfers = false;
                        }

                        if (!canDoTransfers) {
                            act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_own_transfer));
                            return;
                        }
                    }
                }

                int size = accounts.getCount();
                for (int pos = 0; pos < size; pos++) {
                    BankAccount account = accounts.getAccountAtPosition(pos);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                        if (txCapabilities != null && txCapabilities.getCanDoAccountToCardTransfers()) {
                            numAccounts++;
                            break;
                        }
                    }
                }
            }

            //Check cards

            int numCards = 0;
            CardList cards = session.getCardList();

            // A missing or empty card list leaves numCards at 0, which ends in the
            // no-capable-cards error once an account has passed.
            if (cards != null && cards.getCount() > 0) {
                if (!TextUtils.isEmpty(cardNumber)) {
                    Card srcCard = cards.getCardFromCardIdentifier(cardNumber);
                    if (srcCard != null) {
                        Card.CardTransactionsCapabilities txCapabilities = srcCard.getTransferCapabilities();
                        if (txCapabilities != null) {
                            canDoCardTransfers = txCapabilities.getCanReceiveAccountToCardTransfers();
                        } else {
                            canDoCardTransfers = false;
                        }

                        if (!canDoCardTransfers) {
                            act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_account_to_card_transfer));
                            return;
                        }
                    }
                }

                int size = cards.getCount();
                for (int pos = 0; pos < size; pos++) {
                    Card card = cards.getCardAtPosition(pos);
                    if (card != null) {
                        Card.CardTransactionsCapabilities txCapabilities = card.getTransferCapabilities();
                        if (txCapabilities != null && txCapabilities.getCanReceiveAccountToCardTransfers()) {
                            numCards++;
                            break;
                        }
                    }
                }
            }

            if (numAccounts == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
            } else if (numCards == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_cards_capable_account_to_card_transfer));
            } else {
                OperationActivity.invokePaymentToOwnCard(act, srcAccountNumber, cardNumber, amount, null);
                act.finish();
            }
        }
    }

    /**
     * Opens the card-charge screen. At least one account able to do card charges and at least one
     * card able to receive them must exist. Both lists must be non-null, while empty lists simply
     * count as zero.
     */
    public static void invokeCardCharge(BaseActivity act, Session session, String srcAccountNumber, Double amount) {
        boolean canDoCardCharges = true;
        BankAccountList bankAccountList = null;
        CardList cardList = null;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
            cardList = session.getCardList();
        }

        // A null session or a missing list of either kind returns without a message.
        if (bankAccountList != null && cardList != null) {
            if (!TextUtils.isEmpty(srcAccountNumber)) {
                BankAccount srcAccount = bankAccountList.getAccountFromAccountIdentifier(srcAccountNumber);
                if (srcAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = srcAccount.getTransferCapabilities();
                    if (txCapabilities != null) {
                        canDoCardCharges = txCapabilities.getCanDoCardCharges();
                    } else {
                        canDoCardCharges = false;
                    }
                    if (!canDoCardCharges) {
                        act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_account_to_card_charge));
                        return;
                    }
                }
            }

            // first get the number of accounts capable to do card charges
            int numAccounts = 0;
            // Unlike the transfer checks, these loops count every match without breaking. Only
            // zero versus non-zero is tested afterwards.
            int size = bankAccountList.getCount();
            for (int pos = 0; pos < size; pos++) {
                BankAccount account = bankAccountList.getAccountAtPosition(pos);
                if (account != null) {
                    BankAccount.BankAccountTransactionsCapabilities txCapabilities = account.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanDoCardCharges()) {
                        numAccounts++;
                    }
                }
            }

            // now get the number of cards capable to receive card charges
            int numCards = 0;
            // The size variable is reused for the card list, so it must be reassigned here before
            // the card loop.
            size = cardList.getCount();
            for (int pos = 0; pos < size; pos++) {
                Card card = cardList.getCardAtPosition(pos);
                if (card != null) {
                    Card.CardTransactionsCapabilities txCapabilities = card.getTransferCapabilities();
                    if (txCapabilities != null && txCapabilities.getCanReceiveCardCharges()) {
                        numCards++;
                    }
                }
            }
            if (numAccounts == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_origin_account_capable_account_to_card_charge));
            } else if (numCards == 0) {
                act.showErrorMessage(null, act.getString(R.string.error_no_cards_capable_card_charge));
            } else {
                // No card is chosen up front, so the card argument is null and only the source
                // account and amount are forwarded.
                OperationActivity.invokeCardCharge(act, srcAccountNumber, null, null, amount);
                act.finish();
            }
        }
    }

    /**
     * Returns true when the account's capabilities contain at least one of eight flags: external,
     * internal, phone recharge, mobile cash, card charge, USD, EUR or account-to-card. A null
     * account or missing capabilities returns false.
     */
    public static boolean canDoOperations(BankAccount account) {
        boolean canDoOperations = false;
        if (account != null) {
            BankAccount.BankAccountTransactionsCapabilities transactionCapabilities = account.getTransferCapabilities();
            if (transactionCapabilities != null) {
                if (!transactionCapabilities.getCanDoAccountExternalTransfers() && !transactionCapabilities.getCanDoAccountInternalTransfers() && !transactionCapabilities.getCanDoMobilePhoneRecharges() &&
                        !transactionCapabilities.getCanDoMobileCashes() && !transactionCapabilities.getCanDoCardCharges() && !transactionCapabilities.getCanDoTransferDivUSD() && !transactionCapabilities.getCanDoTransferDivEUR() && !transactionCapabilities.getCanDoAccountToCardTransfers()) {
                    canDoOperations = false;
                } else {
                    canDoOperations = true;
                }
                transactionCapabilities.getCanDoAccountPaymentOtherBankCard();
            }
        }
        return canDoOperations;
    }


    /**
     * Builds list-level availability by clearing the flags set below and then merging each account
     * into the holder. A null holder does nothing, and a null list leaves the cleared flags false.
     */
    public static void getBankAccountOperationsAvailability(BankAccountList bankAccountList, AccountOperationsAvailability accountOperationsAvailability) {
        if (accountOperationsAvailability != null) {
            // Clearing first matters because the per-account merge only ever sets flags to true. A
            // reused holder would otherwise keep results from an earlier list.
            accountOperationsAvailability.canDoAccountExternalTransfers = false;
            accountOperationsAvailability.canDoAccountInternalTransfers = false;
            accountOperationsAvailability.canDoMobilePhoneRecharges = false;
            accountOperationsAvailability.canDoMobileCashes = false;
            accountOperationsAvailability.canDoAccountToCardTransfers = false;
            accountOperationsAvailability.canDoCardCharges = false;
            accountOperationsAvailability.canDoDonationFeAlegria = false;
            accountOperationsAvailability.canDoAccountThirdPartyTransfers = false;
            accountOperationsAvailability.canDoAccountPaymentOtherBankCard = false;
            accountOperationsAvailability.canDoPaymentOwnCard = false;
            accountOperationsAvailability.canDoTransferDivUSD = false;
            accountOperationsAvailability.canDoTransferDivEUR = false;


            ArrayList<BankAccount> accountsList = null;
            if (bankAccountList != null) {
                accountsList = bankAccountList.getAccountList();
            }

            // Each account is merged by the overload below. Null entries are ignored there,
            // because it checks the account for null.
            if (accountsList != null) {
                for (BankAccount userAccount : accountsList) {
                    getBankAccountOperationsAvailability(userAccount, accountOperationsAvailability);
                }
            }
        }
    }

    /**
     * Merges one account into the holder as a logical OR. A flag is raised when the account has
     * the capability and is never lowered. On a fresh holder this yields the account's own flags,
     * while on a used holder it adds to earlier results.
     */
    public static void getBankAccountOperationsAvailability(BankAccount account, AccountOperationsAvailability accountOperationsAvailability) {
        if (accountOperationsAvailability != null && account != null) {
            BankAccount.BankAccountTransactionsCapabilities userTxCapabilities = account.getTransferCapabilities();
            if (userTxCapabilities != null) {
                // Each flag is tested independently, so one account can raise several holder flags
                // at once.
                if (userTxCapabilities.getCanDoAccountExternalTransfers()) {
                    accountOperationsAvailability.canDoAccountExternalTransfers = true;
                }

                if (userTxCapabilities.getCanDoAccountInternalTransfers()) {
                    accountOperationsAvailability.canDoAccountInternalTransfers = true;
                }

                if (userTxCapabilities.getCanDoAccountThirdPartyTransfers()) {
                    accountOperationsAvailability.canDoAccountThirdPartyTransfers = true;
                }

                if (userTxCapabilities.getCanDoMobilePhoneRecharges()) {
                    accountOperationsAvailability.canDoMobilePhoneRecharges = true;
                }

                if (userTxCapabilities.getCanDoMobileCashes()) {
                    accountOperationsAvailability.canDoMobileCashes = true;
                }

                if (userTxCapabilities.getCanDoCardCharges()) {
                    accountOperationsAvailability.canDoCardCharges = true;
                }

                if (userTxCapabilities.getCanDoAccountToCardTransfers()) {
                    accountOperationsAvailability.canDoAccountToCardTransfers = true;
                }

                if (userTxCapabilities.getCanDoDonationFeAlegria()) {
                    accountOperationsAvailability.canDoDonationFeAlegria = true;
                }

                if (userTxCapabilities.getCanDoPaymentThirdCard()) {
                    accountOperationsAvailability.canDoPaymentThirdCard = true;
                }

                if (userTxCapabilities.getCanDoAccountPaymentOtherBankCard()) {
                    accountOperationsAvailability.canDoAccountPaymentOtherBankCard = true;
                }

                if (userTxCapabilities.isCanDoPaymentCardOwn()) {
                    accountOperationsAvailability.canDoPaymentOwnCard = true;
                }

                if (userTxCapabilities.isCanDoTransferDivUSD()) {
                    accountOperationsAvailability.canDoTransferDivUSD = true;
                }

                if (userTxCapabilities.isCanDoTransferDivEUR()) {
                    accountOperationsAvailability.canDoTransferDivEUR = true;
                }
            }
        }
    }

    /**
     * True when any account in the session has at least one of five operations: external or
     * internal transfer, account-to-card transfer, mobile cash or phone recharge. A null session
     * or a null list returns false.
     */
    public static boolean canDoGlobalPositionOperations(Session session) {
        boolean canDoOperations = false;
        if (session != null) {
            BankAccountList accounts = session.getBankAccountList();
            if (accounts != null) {
                // A new holder starts with every flag false, so the result reflects only the
                // current account list.
                AccountOperationsAvailability availableOperations = new AccountOperationsAvailability();
                getBankAccountOperationsAvailability(accounts, availableOperations);
                // Card charges, currency transfers and payments are not part of this test. For
                // example, an account list whose only capability is card charges returns false.
                if (!availableOperations.canDoAccountExternalTransfers && !availableOperations.canDoAccountInternalTransfers &&
                        !availableOperations.canDoAccountToCardTransfers && !availableOperations.canDoMobileCashes &&
                        !availableOperations.canDoMobilePhoneRecharges) {
                    canDoOperations = false;
                } else {
                    canDoOperations = true;
                }
            }
        }
        return canDoOperations;
    }

    /**
     * Per-account test over six capabilities, the five used by canDoGlobalPositionOperations plus
     * card charges. It returns true as soon as one of them holds.
     */
    public static boolean canDoSubHomeOperations(BankAccount account) {
        boolean canDoOperations = false;
        if (account != null) {
            BankAccount.BankAccountTransactionsCapabilities transactionCapabilities = account.getTransferCapabilities();
            if (transactionCapabilities != null) {
                if (transactionCapabilities.getCanDoAccountExternalTransfers() ||
                        transactionCapabilities.getCanDoCardCharges() ||
                        transactionCapabilities.getCanDoAccountInternalTransfers() ||
                        transactionCapabilities.getCanDoAccountToCardTransfers() ||
                        transactionCapabilities.getCanDoMobileCashes() ||
                        transactionCapabilities.getCanDoMobilePhoneRecharges()) {
                    canDoOperations = true;
                } else {
                    canDoOperations = false;
                }
            }
        }
        return canDoOperations;
    }

    /**
     * Opens the returns screen for payments to other banks' cards. It needs only a non-null
     * session and checks no capabilities, and it finishes the caller when navigateToMainFragment
     * is true.
     */
    public static void invokeReturnsPaymentCardsOtherBanks(BaseActivity activity,
                                                           boolean navigateToMainFragment, boolean navigateToSummaryFragment, Session session) {
        if (session != null) {
            OperationActivity.invokeReturnsPaymentCardsOtherBanks(activity, navigateToSummaryFragment);
            if (navigateToMainFragment) {
                activity.finish();
            }
        }
    }

}
