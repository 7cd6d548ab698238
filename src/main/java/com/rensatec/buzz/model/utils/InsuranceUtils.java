package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Insurance;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Static helpers for insurance display values.
 */
public class InsuranceUtils {

    /**
     * Gets the display name for the specified {@link Insurance}.
     *
     * @param insurance The desired insurance.
     * @return The corresponding display name.
     */
    public static String getFriendlyName(Insurance insurance) {

        String result = null;

        if (insurance != null) {

            String insuranceName = insurance.getName();
            // An empty or missing name falls back to the alias, type description and policy.
            result = TextUtils.isEmpty(insuranceName) ? Tools.getFriendlyName(insurance.getAlias(), insurance.getTypeDescription(), insurance.getPolicy()) : insuranceName;
        }

        return result;
    }

    /**
     * Gets the formatted insured risk for the insurance.
     *
     * @param insurance The insurance.
     * @return The insured risk. {@code null} if there are no insured risks.
     */
    @CheckForNull
    public static String getFormattedInsuredRisk(Insurance insurance) {

        String result = null;
        StringBuilder builder = new StringBuilder();
        Insurance.InsuranceDetails details = insurance != null ? insurance.getDetails() : null;
        List insuredRisks = details != null ? details.getInsuredRisksList() : null;
        int count = insuredRisks != null ? insuredRisks.size() : 0;

        // Descriptions are joined one per line, so two risks with descriptions "A" and "B" give
        // "A\nB".
        for (int i = 0; i < count; i++) {

            if (i > 0) {

                builder.append('\n');
            }

            Insurance.InsuranceInsuredRisk insuredRisk = (Insurance.InsuranceInsuredRisk) insuredRisks.get(i);
            builder.append(insuredRisk.getDescription());
        }

        // An empty result, as when there are no details or no risks, returns null instead of an
        // empty string.
        return !TextUtils.isEmpty(builder) ? builder.toString() : result;
    }

}
