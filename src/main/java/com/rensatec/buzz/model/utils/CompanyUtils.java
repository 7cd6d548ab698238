/*
 * Produces a display name for a company, preferring its own name when that is non-empty and null
 * for a null company.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Company;

public class CompanyUtils {

    public static String getFriendlyName(Company company) {

        String result = null;

        if (company != null) {
            String companyName = company.getName();
            // Always preference company name, if name
            // is empty, then check alias
            if (TextUtils.isEmpty(companyName)) {
                // Reached only when the name is null or empty, so the alias is what mainly feeds
                // Tools.getFriendlyName here.
                String friendlyName = Tools.getFriendlyName(company.getAlias(), company.getName(), null);

                result = friendlyName;
            } else {
                result = companyName;
            }
        }

        return result;
    }

}
