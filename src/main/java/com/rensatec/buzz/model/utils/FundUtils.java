package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

/**
 * Static helpers for fund display values and for checking whether funds can receive contributions.
 */
public class FundUtils {

    //
    // Definitions
    //

    /**
     * <p> Defines the operations availability of all funds on a {@link FundList} instance.</p>
     *
     */
    public static class FundOperationCapabilities {

        //
        // Member Variables
        //

        /**
         * Indicates whether the fund can receive contribution.
         */
        public boolean canReceiveContribution;
    }

    //
    // Operations
    //

    /**
     * Gets the display name for the specified {@link Fund}.
     *
     * @param fund The desired fund.
     * @return The corresponding display name.
     */
    public static String getFriendlyName(Fund fund) {

        String result = null;

        if (fund != null) {

            String fundName = fund.getName();
            // An empty or missing name falls back to the alias and formatted number, with null
            // passed in place of a description.
            result = TextUtils.isEmpty(fundName) ? Tools.getFriendlyName(fund.getAlias(), null, fund.getFormattedNumber()) : fundName;
        }

        return result;
    }

    /**
     * Gets the formatted amount for the raw values in the specified fund.
     *
     * @param fund The desired fund.
     *
     * @return The formatted amount corresponding to the fund.
     */
    public static String getFormattedCurrentBalance(Fund fund) {

        String result = null;

        if (fund != null) {

            String balanceCurrency = fund.getCurrency();
            Double currentBalance = fund.getCurrentBalance();
            // The balance may be null, and formatting that case is left to Tools.formatAmount.
            result = Tools.formatAmount(currentBalance, balanceCurrency);
        }

        return result;
    }

    /**
     * Invokes the funds contribution module.
     * <p>
     * The activity is needed to show error messages and finish itself.
     * </p>
     *
     * @param act The current activity.
     * @param session The session containing the funds.
     * @param dstFundId The identifier of the desired fund to do the contribution.
     */
    public static void invokeContributionToFund(BaseActivity act, Session session, String dstFundId) {

        if (session != null) {

            FundList fundList = session.getFundList();
            // A missing fund list counts as empty, which leads to the final branch that opens the
            // contribution screen without any check.
            int count = fundList != null ? fundList.getCount() : 0;

            if (count > 0) {

                /*
                 * Validate whether the given fund is valid for contributions
                 */
                if (!TextUtils.isEmpty(dstFundId)) {

                    // A requested fund that is not in the list is treated the same as one that
                    // cannot receive contributions.
                    Fund dstFund = fundList.getFundFromFundIdentifier(dstFundId);
                    Fund.FundTransactionsCapabilities transferCapabilities = dstFund != null ? dstFund.getTransferCapabilities() : null;

                    // Missing capabilities count as no permission. The error is shown and the
                    // method returns, so the activity stays open.
                    if (transferCapabilities == null || !transferCapabilities.getCanReceiveContribution()) {

                        act.showErrorMessage(null, act.getString(R.string.fund_not_valid_for_contributions));
                        return;
                    }
                }

                // This scan decides the outcome when no destination is given. A valid destination
                // already guarantees a count of at least one.
                int validCount = 0;
                for (int i = 0; i < count; i++) {

                    Fund fund = fundList.getFundAtPosition(i);

                    if (fund != null) {

                        Fund.FundTransactionsCapabilities transferCapabilities = fund.getTransferCapabilities();

                        if (transferCapabilities != null && transferCapabilities.getCanReceiveContribution()) {

                            validCount++;
                        }
                    }
                }

                /*
                 * If there's no valid fund to do the contribution, show error message
                 */
                if (validCount == 0) {

                    act.showErrorMessage(null, act.getString(R.string.no_fund_to_do_contribution));

                } else {

                    // dstFundId is passed on unchanged, even when it is null or empty.
                    OperationActivity.invokeContributionToFund(act, dstFundId);
                    act.finish();
                }

            } else {

                // With no funds in the session, nothing is validated before the contribution
                // screen opens.
                OperationActivity.invokeContributionToFund(act, dstFundId);
                act.finish();
            }
        }
    }

    /**
     * Determines whether the specified fund can receive contributions.
     *
     * @param fund The desired fund.
     * @return {@code true} if the specified fund can be used in any operation,
     * {@code false} otherwise.
     */
    public static boolean canDoOperations(Fund fund) {

        boolean result = false;

        if (fund != null) {

            Fund.FundTransactionsCapabilities transferCapabilities = fund.getTransferCapabilities();
            // Missing capabilities mean the fund cannot receive contributions.
            result = transferCapabilities != null ? transferCapabilities.getCanReceiveContribution() : false;
        }

        return result;
    }

    /**
     * Retrieves the operation capabilities of the funds in the specified
     * fund list.
     *
     * @param list 			The desired fund list.
     * @param operationsAvailability 	The object to store the result.
     */
    public static void getFundOperationsAvailability(FundList list, FundOperationCapabilities operationsAvailability) {

        if (operationsAvailability != null) {

            // Reset first so the flag reflects only this list. Each fund can only raise the flag,
            // never clear it.
            operationsAvailability.canReceiveContribution = false;
            // A null list leaves the flag false.
            int count = list != null ? list.getCount() : 0;

            for (int i = 0; i < count; i++) {

                Fund fund = list.getFundAtPosition(i);

                // Null entries are ignored by the per-fund overload.
                FundUtils.getFundOperationsAvailability(fund, operationsAvailability);
            }
        }
    }

    /**
     * Retrieves the operations capabilities of the specified fund.
     *
     * @param fund The desired fund.
     * @param operationsAvailability The object to store the result.
     */
    public static void getFundOperationsAvailability(Fund fund, FundOperationCapabilities operationsAvailability) {

        if (operationsAvailability != null && fund != null) {

            Fund.FundTransactionsCapabilities transferCapabilities = fund.getTransferCapabilities();

            if (transferCapabilities != null) {

                boolean canReceiveContribution = transferCapabilities.getCanReceiveContribution();

                // The flag is only ever set to true, so a fund without permission never undoes one
                // found earlier in the same pass.
                if (canReceiveContribution) {

                    operationsAvailability.canReceiveContribution = true;
                }
            }
        }
    }

    /**
     * Determines whether there's at least one fund supporting operations.
     *
     * @param session The session containing the funds.
     * @return {@code true} if there's at least one funds supporting operations,
     * {@code false} otherwise.
     */
    public static boolean canDoOperations(Session session) {

        boolean result = false;

        if (session != null) {

            FundList list =  session.getFundList();

            if (list != null) {

                // A fresh holder, so nothing from earlier calls carries over.
                FundOperationCapabilities fundOperationCapabilities = new FundOperationCapabilities();

                FundUtils.getFundOperationsAvailability(list, fundOperationCapabilities);

                // True when at least one fund can receive contributions. An empty list gives
                // false.
                result = fundOperationCapabilities.canReceiveContribution;
            }
        }

        return result;
    }
}
