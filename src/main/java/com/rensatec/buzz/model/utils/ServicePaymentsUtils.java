/*
 * Decides whether each bill-payment and phone-recharge flow may start, based on the session's
 * account and card lists. Each launcher reads the session and checks its source products. When
 * none qualify it shows an error through the activity; otherwise it hands its arguments to the
 * matching OperationActivity starter and finishes the caller if finishActivity is true. A null
 * session does nothing, and all but the last launcher also do nothing on a null or empty account
 * list. Two launchers require external-transfer capability, and the last one also accepts cards.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

public class ServicePaymentsUtils {

  /**
   * Two checks run in order: an explicitly chosen source account must be able to do external
   * transfers, and then at least one account in the list must be able to. The caller is finished
   * only after the operation screen has been launched.
   */
  public static void invokeMovilnetPosPayment(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                              Session session,
                                              String sourceAccountId, String destinationAccountNumber, String destinationAccountName,
                                              String destinationAccountEmail, Double amount, String currency, String subject) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        // If a source account is passed, it must be ONE capable
        if (!TextUtils.isEmpty(sourceAccountId)) {
          BankAccount src = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
          if (src != null) {
            BankAccount.BankAccountTransactionsCapabilities capabilities = src.getTransferCapabilities();
            // A missing capabilities object counts as incapable, and the early return happens
            // before the list scan, so the caller is not finished in this case.
            if ((capabilities == null) || (!capabilities.getCanDoAccountExternalTransfers())) {
              activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
              return;
            }
          }
        }

        boolean hasCapableSourceAccounts = false;
        // Stops at the first account whose capabilities allow external transfers; for example,
        // with [null, incapable, capable] the flag is set at index 2.
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
            if ((transferCapabilities != null) && (transferCapabilities.getCanDoAccountExternalTransfers())) {
              hasCapableSourceAccounts = true;
              break;
            }
          }
        }

        if (!hasCapableSourceAccounts) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
        } else {
          // sourceAccountId is forwarded as received, possibly null or empty; the scan above only
          // decides whether to launch.
          OperationActivity.invokePaymentMovilnetPos(activity, navigateToNextFragment, sourceAccountId,
                  destinationAccountNumber, destinationAccountName, destinationAccountEmail,
                  amount, currency, subject);
          if (finishActivity) {
            activity.finish();
          }
        }
      }
    }
  }

  /**
   * Any non-null account qualifies here, and no transfer capability is checked.
   */
  public static void invokeMovistarRecharge(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                            Session session,
                                            String sourceAccountId, String destinationAccountId,
                                            Double amount, String currency, String subject) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        int capableSourceAccounts = 0;
        String capableSourceAccountId = null;
        // Counts every non-null account and keeps the product id of the last one seen; for
        // example, accounts [A with id "1", null, B with id null] give a count of 2 and a kept id
        // of null, which lands in the second error branch.
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            capableSourceAccounts++;
            capableSourceAccountId = account.getProductId();
          }
        }
        if (capableSourceAccounts == 0) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else if (capableSourceAccountId == null) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else {
          // The kept capableSourceAccountId only gates the launch; the caller's sourceAccountId is
          // what gets forwarded.
          OperationActivity.invokeMovistarRecharge(activity, navigateToNextFragment, sourceAccountId, amount, currency, subject);
          if (finishActivity) {
            activity.finish();
          }
        }
      }
    }
  }

  /**
   * Uses the same gate as the previous launcher: at least one non-null account, and the last one
   * must have a non-null product id.
   */
  public static void invokeCantvPayment(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                            Session session,
                                            String sourceAccountId, String phoneNumberBenificiary, Double amount) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        int capableSourceAccounts = 0;
        String capableSourceAccountId = null;
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            capableSourceAccounts++;
            capableSourceAccountId = account.getProductId();
          }
        }
        if (capableSourceAccounts == 0) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else if (capableSourceAccountId == null) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else {
          // Only sourceAccountId, the beneficiary phone number and the amount are passed on; the
          // counting result is not.
          OperationActivity.invokeCantvPayment(activity, navigateToNextFragment, sourceAccountId, phoneNumberBenificiary, amount);
          if (finishActivity) {
            activity.finish();
          }
        }
      }
    }
  }

  /**
   * Applies the same two-step capability gate and error messages as the first launcher, then
   * starts the flow with the destination details.
   */
  public static void invokePostpaidMovistar(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                            Session session,
                                            String sourceAccountId, String destinationAccountNumber, String destinationAccountName,
                                            String destinationAccountEmail, Double amount, String currency, String subject) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        // If a source account is passed, it must be ONE capable
        if (!TextUtils.isEmpty(sourceAccountId)) {
          BankAccount src = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
          if (src != null) {
            BankAccount.BankAccountTransactionsCapabilities capabilities = src.getTransferCapabilities();
            // A found account without the external-transfer flag ends the call here with the
            // origin-account error.
            if ((capabilities == null) || (!capabilities.getCanDoAccountExternalTransfers())) {
              activity.showErrorMessage(null, activity.getString(R.string.error_no_origin_account_capable_other_transfer));
              return;
            }
          }
        }

        boolean hasCapableSourceAccounts = false;
        // Any one capable account is enough here, because a chosen source was already checked
        // above.
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            BankAccount.BankAccountTransactionsCapabilities transferCapabilities = account.getTransferCapabilities();
            if ((transferCapabilities != null) && (transferCapabilities.getCanDoAccountExternalTransfers())) {
              hasCapableSourceAccounts = true;
              break;
            }
          }
        }

        if (!hasCapableSourceAccounts) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_other_transfer));
        } else {
          OperationActivity.invokePostpaidMovistar(activity, navigateToNextFragment, sourceAccountId,
                  destinationAccountNumber, destinationAccountName, destinationAccountEmail,
                  amount, currency, subject);
          if (finishActivity) {
            activity.finish();
          }
        }
      }
    }
  }

  /**
   * Takes no payment details: the account scan only decides whether the screen opens, and the
   * screen is started with just the navigation flag.
   */
  public static void invokeEDCPayment(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                            Session session) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        int capableSourceAccounts = 0;
        String capableSourceAccountId = null;
        // Runs the same count-and-last-id scan as the other non-transfer launchers, and both error
        // branches show one message.
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            capableSourceAccounts++;
            capableSourceAccountId = account.getProductId();
          }
        }
        if (capableSourceAccounts == 0) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else if (capableSourceAccountId == null) {
          activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_capable_own_transfer));
        } else {
          OperationActivity.invokeEDCPayment(activity, navigateToNextFragment);
          if (finishActivity) {
            activity.finish();
          }
        }
      }
    }
  }

  /**
   * The only launcher that also looks at cards and does not stop silently on a missing or empty
   * account list; either list may be empty as long as the other has a non-null entry.
   */
  public static void invokeDigitelRecharge(BaseActivity activity, boolean finishActivity, boolean navigateToNextFragment,
                                           Session session,
                                           String sourceAccountId, String sourceCardId, Double amount, String currency) {
    if (session != null) {
      BankAccountList bankAccountList = session.getBankAccountList();
      CardList cardList = session.getCardList();

      int capableSourceAccounts = 0;
      if ((bankAccountList != null) && (bankAccountList.getCount() > 0)) {
        for (int j = 0; j < bankAccountList.getCount(); j++) {
          BankAccount account = bankAccountList.getAccountAtPosition(j);
          if (account != null) {
            // FIXME : Por ahora asumimos que toda cuenta puede hacer recargas a telefonos.
            capableSourceAccounts++;
          }
        }
      }
      int capableSourceCards = 0;
      if ((cardList != null) && (cardList.getCount() > 0)) {
        // Counts non-null cards; for example, no accounts and cards [null, C] give
        // capableSourceCards 1, so the recharge opens.
        for (int j = 0; j < cardList.getCount(); j++) {
          Card card = cardList.getCardAtPosition(j);
          if (card != null) {
            capableSourceCards++;
          }
        }
      }
      // The error appears only when both counts are zero, which includes the case where both lists
      // are null.
      if ((capableSourceAccounts == 0) && (capableSourceCards == 0)) {
        activity.showErrorMessage(null, activity.getString(R.string.error_no_more_than_one_account_card_capable_digitel_recharge));
      } else {
        // Both sourceAccountId and sourceCardId are forwarded as given, and either may be null.
        OperationActivity.invokeDigitelRecharge(activity, navigateToNextFragment,
                sourceAccountId, sourceCardId,
                amount, currency);
        if (finishActivity) {
          activity.finish();
        }
      }
    }
  }
}
