package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.LoanList;
import com.rensatec.buzz.model.MortgageList;

/**
 * Static helpers for loan display names and for finding a loan in the session's loan or mortgage
 * list.
 */
public class LoanUtils {

    /**
     * Gets the display name for the specified {@link Loan}.
     *
     * @param loan The desired loan.
     * @return The corresponding display name.
     */
    public static String getFriendlyName(Loan loan) {

        String result = null;

        if (loan != null) {

            String loanName = loan.getName();
            // An empty or missing name falls back to the alias, loan description and formatted
            // number.
            result = TextUtils.isEmpty(loanName) ? Tools.getFriendlyName(loan.getAlias(), loan.getLoanDescription(), loan.getFormattedNumber()) : loanName;
        }

        return result;
    }

    /**
     * Determines whether the specified {@link Loan} is a mortgage.
     *
     * @param session 	The session containing the mortgage list.
     * @param loan The desired loan.
     * @return {@code true} if the specified {@link Loan} is a mortgage, {@code false} otherwise.
     */
    public static boolean isMortgage(Session session, Loan loan) {

        boolean result = false;

        if (session != null) {

            MortgageList mortgageList = session.getMortgageList();

            // A missing or empty mortgage list gives false without looking at the loan.
            if (mortgageList != null && mortgageList.getCount() > 0) {

                // Membership is decided by the product identifier alone, and loan must be non-null
                // once the list has entries.
                result = mortgageList.getMortgageFromMortgageIdentifier(loan.getProductId()) != null;
            }
        }

        return result;
    }

    /**
     * Determines whether the specified {@link Loan} is a {@link Loan}.
     *
     * @param session 	The session containing the loan list.
     * @param loan The desired loan.
     * @return {@code true} if the specified {@link Loan} is a loan, {@code false} otherwise.
     */
    public static boolean isLoan(Session session, Loan loan) {

        boolean result = false;

        if (session != null) {

            LoanList loanList = session.getLoanList();

            // A missing or empty loan list gives false without looking at the loan.
            if (loanList != null && loanList.getCount() > 0) {

                // Membership is decided by the product identifier alone, and loan must be non-null
                // once the list has entries.
                result = loanList.getLoanFromLoanIdentifier(loan.getProductId()) != null;
            }
        }

        return result;
    }
}
