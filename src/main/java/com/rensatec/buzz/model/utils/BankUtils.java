package com.rensatec.buzz.model.utils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Bank;

import java.util.List;

public class BankUtils {


    /**
     * Scans the whole bank list without stopping, so if several banks share a code, the last one's
     * description wins. Returns null when there is no session or no bank matches.
     */
    public static String getBankName(final String bankId, final ToolBox toolBox) {
        String bankName = null;
        Session session = toolBox.getSession();
        if (session != null) {
            List<Bank> bankList = session.getBankList();
            Bank tmp;
            for (int i = 0; i < bankList.size(); i++) {
                tmp = bankList.get(i);
                if (tmp != null) {
                    if (bankId.equals(tmp.getCode())) {
                        bankName = tmp.getDescription();
                    }
                }
            }
        }
        return bankName;
    }

    /**
     * Uses the same scan as getBankName but returns the Bank itself. The last entry with a
     * matching code wins.
     */
    public static Bank getBankFromCode(final String bankId, final ToolBox toolBox) {
        Bank bankName = null;
        Session session = toolBox.getSession();
        if (session != null) {
            List<Bank> bankList = session.getBankList();
            Bank tmp;
            for (int i = 0; i < bankList.size(); i++) {
                tmp = bankList.get(i);
                if (tmp != null) {
                    if (bankId.equals(tmp.getCode())) {
                        bankName = tmp;
                    }
                }
            }
        }
        return bankName;
    }
}
