/*
 * Formats deposit fields for display: the friendly name, current balance, maturity date and
 * associated account number. Each method tolerates a null deposit, and the nested getters also
 * tolerate null links along the chain.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Deposit;

import java.util.Date;

public class DepositUtils {

    /**
     * Prefers the deposit's own name; when that is empty, it falls back to Tools.getFriendlyName
     * with the alias and formatted number. The result is null for a null deposit.
     */
    public static String getFriendlyName(Deposit deposit) {

        String result = null;

        if (deposit != null) {
            String depositName = deposit.getName();
            // Always preference deposit name, if name
            // is empty, then check alias
            if (TextUtils.isEmpty(depositName)) {
                String friendlyName = Tools.getFriendlyName(deposit.getAlias(),
                        null, deposit.getFormattedNumber());
                result = friendlyName;
            } else {
                result = depositName;
            }
        }

        return result;
    }

    /**
     * Pairs the current balance with the deposit's ISO currency code through Tools.formatAmount;
     * the result is null, not empty, for a null deposit.
     */
    public static String getFormattedCurrentBalance(Deposit deposit) {
        String result = null;
        if (deposit != null) {
            Double currentBalance = deposit.getCurrentBalance();
            String currencyIso = deposit.getCurrency();
            result = Tools.formatAmount(currentBalance, currencyIso);
        }
        return result;
    }

    /**
     * Returns an empty string rather than null when the deposit or its details are missing, so
     * callers can display the result directly.
     */
    public static String getFormattedMaturityDate(Deposit deposit) {
        String result = "";
        Deposit.DepositDetails details = null;
        if (deposit != null) {
            details = deposit.getDetails();
        }

        if (details != null) {
            Date maturityDate = details.getMaturityDate();
            result = Tools.formatDate(maturityDate);
        }
        return result;
    }

    /**
     * Walks from deposit to details to associated account, returning the account's CCC, or an
     * empty string at the first missing link.
     */
    public static String getFormattedAssociatedCurrentAccountNumber(Deposit deposit) {
        String result = "";
        BankAccount.AssociatedBankAccount account = null;
        Deposit.DepositDetails details = null;
        if (deposit != null) {
            details = deposit.getDetails();
        }
        if (details != null) {
            account = details.getAssociatedAccount();
        }
        if (account != null) {
            result = account.getCcc();
        }
        return result;
    }
}
