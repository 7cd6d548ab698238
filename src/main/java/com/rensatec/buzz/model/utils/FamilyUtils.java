package com.rensatec.buzz.model.utils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.TrustFund;

import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Static helpers that map screen modules to product family codes and answer questions about a
 * whole family.
 */
public class FamilyUtils {

    /**
     * Gets the family code for the specified module identifier from the specified session.
     *
     * @param session The session containing the retrieved relations.
     * @param moduleIdentifier The module identifier for the desired family code.
     * @return The retrieved family code, {@code null} if the family code is not included in the
     * session or the parameters are invalid.
     */
    @CheckForNull
    public static String getFamilyCodeFromModuleIdentifier(Session session, BaseFragment.ModuleIdentifier moduleIdentifier) {

        // Stays null when the session, the module identifier or the relation map is missing, so
        // callers must handle null.
        String result = null;

        if (session != null && moduleIdentifier != null) {

            HashMap<BaseFragment.ModuleIdentifier, String> productFamilyRelations = session.getProductFamilyRelations();

            if (productFamilyRelations != null) {

                // A module with no entry in the relation map also yields null.
                result = productFamilyRelations.get(moduleIdentifier);
            }
        }

        return result;
    }

    /**
     * Determines whether is possible to perform sub-home operations with any product in the family.
     *
     * @param session The session containing the family.
     * @param familyCode 	An string identifying the desired family.
     * @return {@code true} if there's possible operations for any product in the family,
     * {@code false} otherwise.
     */
    public static boolean canDoSubHomeOperations(Session session, String familyCode) {

        boolean result = false;

        // A null session or family code, an unknown family code and a family without products all
        // give false.
        if (session != null && familyCode != null) {

            FamilyList familyList = session.getFamilyList();
            Family family = familyList != null ? familyList.getFamilyFromFamilyCode(familyCode) : null;
            List<Product> products = family != null ? family.getProducts() : null;
            int count = products != null ? products.size() : 0;

            // The loop stops at the first product that allows operations, so later products are
            // not checked.
            for (int i = 0; i < count && !result; i++) {

                Product product = products.get(i);

                /*
                 * If it's one the following instances and any of their properties
                 * let to do subhome operations
                 */
                if (product instanceof BankAccount && (result || BankAccountUtils.canDoSubHomeOperations((BankAccount)product))) {

                    result = true;

                } else if (product instanceof Card && (result || CardUtils.canDoSubHomeOperations((Card)product))) {

                    result = true;

                } else if (product instanceof Lci && (result || LciUtils.canDoSubHomeOperations((Lci)product))) {

                    result = true;

                } else if (product instanceof Fund && (result || FundUtils.canDoOperations((Fund)product))) {

                    result = true;

                } else if (product instanceof TrustFund && (result || TrustFundUtils.canDoOperations((TrustFund)product))) {

                    result = true;

                } else if (product instanceof PensionPlan && (result || PensionPlanUtils.canDoOperations((PensionPlan)product))) {

                    result = true;

                } else if (product instanceof CheckBook && (result || CheckBookUtils.canDoOperations((CheckBook)product))) {

                    result = true;
                }
            }
        }

        return result;
    }
}
