/*
 * Looks up banks by code in the Session's bank list, returning either the bank's description or
 * the Bank object itself.
 */
package com.rensatec.buzz.model.utils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Bank;

import java.util.List;

public class BankUtils {


    /**
     * Scans the whole list without stopping, so when several banks share a code the last match
     * wins. Returns null when the session is null or no code matches. bankId must be non-null
     * because equals is called on it.
     */
    public static String getBankName(final String bankId, final ToolBox toolBox) {
        String bankName = null;
        Session session = toolBox.getSession();
        if (session != null) {
            List<Bank> bankList = session.getBankList();
            Bank bank;
            for (int i = 0; i < bankList.size(); i++) {
                bank = bankList.get(i);
                if (bank != null) {
                    if (bankId.equals(bank.getCode())) {
                        bankName = bank.getDescription();
                    }
                }
            }
        }
        return bankName;
    }

    /**
     * Uses the same full scan as getBankName but returns the matching Bank rather than its
     * description.
     */
    public static Bank getBankFromCode(final String bankId, final ToolBox toolBox) {
        Bank bank = null;
        Session session = toolBox.getSession();
        if (session != null) {
            List<Bank> bankList = session.getBankList();
            Bank candidate;
            for (int i = 0; i < bankList.size(); i++) {
                candidate = bankList.get(i);
                if (candidate != null) {
                    if (bankId.equals(candidate.getCode())) {
                        bank = candidate;
                    }
                }
            }
        }
        return bank;
    }
}
