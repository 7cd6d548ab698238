package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanList;

import java.util.Date;

/**
 * Static helpers for pension plan display values and for checking whether plans can receive
 * contributions.
 */
public class PensionPlanUtils {

    //
    // Definitions
    //

    /**
     * <p> Defines the operations availability of all pensionPlans on a {@link PensionPlanList} instance.</p>
     *
     */
    public static class PensionPlanOperationCapabilities {

        //
        // Member Variables
        //

        /**
         * Indicates whether the pensionPlan can receive contribution.
         */
        public boolean canReceiveContribution;
    }

    //
    // Operations
    //

    /**
     * Gets the display name for the specified {@link PensionPlan}.
     *
     * @param pensionPlan The desired pensionPlan.
     * @return The corresponding display name.
     */
    public static String getFriendlyName(PensionPlan pensionPlan) {

        String result = null;

        if (pensionPlan != null) {

            String pensionPlanName 	= pensionPlan.getName();
            // An empty or missing name falls back to the alias, type description and formatted
            // number.
            result = TextUtils.isEmpty(pensionPlanName) ? Tools.getFriendlyName(pensionPlan.getAlias(), pensionPlan.getTypeDescription(), pensionPlan.getFormattedNumber()) : pensionPlanName;
        }

        return result;
    }

    /**
     * Gets the formatted shares for the raw values in the specified pension plan.
     *
     * @param pensionPlan The desired pension plan.
     *
     * @return The formatted shares corresponding to the pension plan.
     */
    public static String getFormattedShares(PensionPlan pensionPlan) {

        PensionPlan.PensionPlanDetails pensionPlanDetail  = pensionPlan != null ? pensionPlan.getDetails() : null;
        // A null plan or missing details pass null to the formatter.
        Double shares = pensionPlanDetail != null ? pensionPlanDetail.getShares() : null;
        // Shares are formatted with no currency, unlike the monetary values below.
        return Tools.formatAmount(shares);
    }

    /**
     * Gets the formatted live value for the raw values in the specified pension plan.
     *
     * @param pensionPlan The desired pension plan.
     *
     * @return The formatted liquid value corresponding to the pension plan.
     */
    public static String getFormattedLiquidValue(PensionPlan pensionPlan) {

        PensionPlan.PensionPlanDetails pensionPlanDetail  = pensionPlan != null ? pensionPlan.getDetails() : null;
        Double liquidValue = pensionPlanDetail != null ? pensionPlanDetail.getLiquidValue() : null;
        // A null plan gives a null currency, which is still passed to the formatter.
        String balanceCurrency = pensionPlan != null ? pensionPlan.getCurrency() : null;
        return Tools.formatAmount(liquidValue, balanceCurrency);
    }

    /**
     * Gets the formatted live value date for the raw values in the specified pension plan.
     *
     * @param pensionPlan The desired pension plan.
     *
     * @return The formatted liquid value date corresponding to the pension plan.
     */
    public static String getFormattedLiquidValueDate(PensionPlan pensionPlan) {

        PensionPlan.PensionPlanDetails pensionPlanDetail  = pensionPlan != null ? pensionPlan.getDetails() : null;
        Date liquidValueDate = pensionPlanDetail != null ? pensionPlanDetail.getLiquidValueDate() : null;
        // A null plan or missing details pass a null date to the formatter.
        return Tools.formatDate(liquidValueDate);
    }

    /**
     * Gets the formatted amount for the raw values in the specified pension plan.
     *
     * @param pensionPlan The desired pension plan.
     *
     * @return The formatted amount corresponding to the pension plan.
     */
    public static String getFormattedConsolidatedRights(PensionPlan pensionPlan) {

        String result = null;

        if (pensionPlan != null) {

            String balanceCurrency = pensionPlan.getCurrency();
            Double consolidatedRights = pensionPlan.getConsolidatedRights();
            result = Tools.formatAmount(consolidatedRights, balanceCurrency);
        }

        return result;
    }

    /**
     * Validates a contribution to a pension plan.
     * <p>
     * The activity is needed to show error messages.
     * </p>
     *
     * @param act The current activity.
     * @param session The session containing the pension plans.
     * @param dstPensionPlanId The identifier of the desired pensionPlan to do the contribution.
     */
    public static void invokeContributionToPensionPlan(BaseActivity act, Session session, String dstPensionPlanId) {

        if (session != null) {

            PensionPlanList pensionPlanList = session.getPensionPlanList();
            // A missing list counts as empty, and then nothing is checked and no message is shown.
            int count = pensionPlanList != null ? pensionPlanList.getCount() : 0;

            // This method never opens an operation screen or finishes the activity. It only
            // reports errors, and otherwise returns silently.
            if (count > 0) {

                /*
                 * Validate whether the given pension plan is valid for contributions
                 */
                if (!TextUtils.isEmpty(dstPensionPlanId)) {

                    // A requested plan that is not in the list is treated the same as one that
                    // cannot receive contributions.
                    PensionPlan dstPensionPlan = pensionPlanList.getPensionPlanFromPensionPlanIdentifier(dstPensionPlanId);
                    PensionPlan.PensionPlanTransactionsCapabilities transferCapabilities = dstPensionPlan != null ? dstPensionPlan.getTransferCapabilities() : null;

                    // Returning right after this error keeps the no-valid-plan message from also
                    // being shown.
                    if (transferCapabilities == null || !transferCapabilities.getCanReceiveContribution()) {

                        act.showErrorMessage(null, act.getString(R.string.pension_plan_not_valid_for_contributions));
                        return;
                    }
                }

                // This scan decides the outcome when no destination is given. A valid destination
                // already guarantees a count of at least one.
                int validCount = 0;
                for (int i = 0; i < count; i++) {

                    PensionPlan pensionPlan = pensionPlanList.getPensionPlanAtPosition(i);

                    if (pensionPlan != null) {

                        PensionPlan.PensionPlanTransactionsCapabilities transferCapabilities = pensionPlan.getTransferCapabilities();

                        if (transferCapabilities != null && transferCapabilities.getCanReceiveContribution()) {

                            validCount++;
                        }
                    }
                }

                /*
                 * If there's no valid pension plan to do the contribution, show error message
                 */
                if (validCount == 0) {

                    act.showErrorMessage(null, act.getString(R.string.no_pension_plan_to_do_contribution));
                }
            }
        }
    }

    /**
     * Determines whether the specified pension plan can receive contributions.
     *
     * @param pensionPlan The desired pension plan.
     * @return {@code true} if the specified pension plan can be used in any operation,
     * {@code false} otherwise.
     */
    public static boolean canDoOperations(PensionPlan pensionPlan) {

        boolean result = false;

        if (pensionPlan != null) {

            PensionPlan.PensionPlanTransactionsCapabilities transferCapabilities = pensionPlan.getTransferCapabilities();
            // Missing capabilities mean the plan cannot receive contributions.
            result = transferCapabilities != null ? transferCapabilities.getCanReceiveContribution() : false;
        }

        return result;
    }

    /**
     * Retrieves the operation capabilities of the pension plans in the specified
     * pension plan list.
     *
     * @param list 			The desired pension plan list.
     * @param operationsAvailability 	The object to store the result.
     */
    public static void getPensionPlanOperationsAvailability(PensionPlanList list, PensionPlanOperationCapabilities operationsAvailability) {

        if (operationsAvailability != null) {

            // Reset first so the flag reflects only this list. Each plan can only raise the flag,
            // never clear it.
            operationsAvailability.canReceiveContribution = false;
            // list must not be null here. canDoOperations(Session) checks this before calling.
            int count = list.getCount();

            for (int i = 0; i < count; i++) {

                PensionPlan fund = list.getPensionPlanAtPosition(i);

                // Null entries are ignored by the per-plan overload.
                PensionPlanUtils.getPensionPlanOperationsAvailability(fund, operationsAvailability);
            }
        }
    }

    /**
     * Retrieves the operations capabilities of the specified pension plan.
     *
     * @param pensionPlan The desired pensionPlan.
     * @param operationsAvailability The object to store the result.
     */
    public static void getPensionPlanOperationsAvailability(PensionPlan pensionPlan, PensionPlanOperationCapabilities operationsAvailability) {

        if (operationsAvailability != null && pensionPlan != null) {

            PensionPlan.PensionPlanTransactionsCapabilities transferCapabilities = pensionPlan.getTransferCapabilities();

            if (transferCapabilities != null) {

                boolean canReceiveContribution = transferCapabilities.getCanReceiveContribution();

                // The flag is only ever set to true, so a plan without permission never undoes one
                // found earlier in the same pass.
                if (canReceiveContribution) {

                    operationsAvailability.canReceiveContribution = true;
                }
            }
        }
    }

    /**
     * Determines whether there's at least one pension plan supporting operations.
     *
     * @param session The session containing the pension plans.
     * @return {@code true} if there's at least one pension plans supporting operations,
     * {@code false} otherwise.
     */
    public static boolean canDoOperations(Session session) {

        boolean result = false;

        if (session != null) {

            PensionPlanList list =  session.getPensionPlanList();

            if (list != null) {

                // A fresh holder, so nothing from earlier calls carries over.
                PensionPlanOperationCapabilities pensionPlanOperationCapabilities = new PensionPlanOperationCapabilities();

                PensionPlanUtils.getPensionPlanOperationsAvailability(list, pensionPlanOperationCapabilities);

                // True when at least one plan can receive contributions. An empty list gives
                // false.
                result = pensionPlanOperationCapabilities.canReceiveContribution;
            }
        }

        return result;
    }


}
