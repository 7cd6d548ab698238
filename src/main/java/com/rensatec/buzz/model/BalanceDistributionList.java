/*
 * Indexes balance distributions by code for case-insensitive lookup: both storing and querying
 * lowercase the code with the default locale.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.CheckForNull;

public class BalanceDistributionList {

    protected HashMap<String, BalanceDistribution> map;

    public BalanceDistributionList() {
        map = new HashMap<>();
    }

    public BalanceDistributionList(ArrayList<BalanceDistribution> list) {
        this();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                BalanceDistribution balanceDistribution = list.get(i);
                // Null entries and entries with a null code are skipped; when two codes match
                // after lowercasing, the later replaces the earlier, e.g. 'Financing' then
                // 'financing' leave only the second under 'financing'.
                if (balanceDistribution != null) {
                    String code = balanceDistribution.getCode();
                    if (code != null) {
                        code = code.toLowerCase(Locale.getDefault());
                        map.put(code, balanceDistribution);
                    }
                }
            }
        }
    }

    @CheckForNull
    public BalanceDistribution getBalanceDistribution(String code) {
        BalanceDistribution result = null;
        if (code != null) {
            // A null code returns null, as does a code with no entry.
            String key = code.toLowerCase(Locale.getDefault());
            result = map.get(key);
        }
        return result;
    }

    public void clearData() {
        map.clear();
    }
}
