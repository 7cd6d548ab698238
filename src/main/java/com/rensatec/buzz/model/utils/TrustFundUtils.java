/*
 * Static helpers that read each trust fund's transaction capabilities to build a display name,
 * combine which operations the customer's funds allow, and check conditions before starting the
 * advance and loan flows. Combining works by OR-ing flags into a TrustFundOperationsAvailability
 * that the caller owns. The list overload clears the advance and loan flags, then passes each fund
 * to the single-fund overload, which only ever sets flags to true. canDoGlobalPositionOperations
 * applies that combination to the session's fund list. The two invoke methods check an optional
 * destination fund and count the funds that can receive contributions, then open OperationActivity
 * and finish the calling activity.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.util.ArrayList;

/** Contains utility methods to deal with objects TrustFund */
public class TrustFundUtils {

    /**
     * Mutable result holder that is shared across calls. Its flags start false and the helpers
     * here only switch them to true, so one instance accumulates an OR over several funds.
     */
    public static class TrustFundOperationsAvailability {
        public boolean canDoApplyAdvance = false;
        public boolean canDoApplyLoan = false;
        public boolean canReceiveContribution = false;
    }

    /**
     * Returns null for a null fund. Otherwise it returns the fund's own name when that is
     * non-empty, and falls back to a name composed by Tools from the alias, type description and
     * formatted number.
     */
    public static String getFriendlyName(TrustFund trustFund) {
        String name = null;
        if (trustFund != null) {
            String trustFundName = trustFund.getName();
            if (TextUtils.isEmpty(trustFundName)) {
                String alias = trustFund.getAlias();
                String typeDescription = trustFund.getTrustFundDescription();
                String formattedNumber = trustFund.getFormattedNumber();
                name = Tools.getFriendlyName(alias, typeDescription, formattedNumber);
            } else {
                name = trustFundName;
            }
        }
        return name;
    }

    public static void getTrustFundOperationAvailability(TrustFundList trustFundList,
                                                         TrustFundOperationsAvailability accountsOperationAvailability) {
        // A null holder makes the whole call a no-op, since there is nowhere to write results.
        if (accountsOperationAvailability != null) {

            // Initializes object
            accountsOperationAvailability.canDoApplyAdvance = false;
            // Only the advance and loan flags are reset here; canReceiveContribution keeps
            // whatever value the caller's instance already held.
            accountsOperationAvailability.canDoApplyLoan = false;

            ArrayList<TrustFund> list = null;
            // A null TrustFundList or a null inner list leaves both flags false after the reset
            // above.
            if (trustFundList != null) list = trustFundList.getTrustFundList();
            if (list != null) {
                for (TrustFund trustFund : list) {
                    // Each fund can only raise flags, so a flag ends true if any fund allows it.
                    // For example, funds with (loan=false, advance=true) and (loan=true,
                    // advance=false) leave both flags true.
                    getTrustFundOperationAvailability(trustFund, accountsOperationAvailability);
                }
            }
        }
    }

    /**
     * Merges one fund's advance and loan capabilities into the holder without clearing earlier
     * values. A null fund, null holder or null capabilities object changes nothing.
     */
    public static void getTrustFundOperationAvailability(TrustFund trustFund,
                                                         TrustFundOperationsAvailability accountsOperationAvailability) {
        if (accountsOperationAvailability != null && trustFund != null) {

            // Gets the transfers capabilities
            TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
            if (capabilities != null) {

                // Asks if a loan can be applied
                boolean canDoApplyLoan = capabilities.getCanDoApplyLoan();
                if (canDoApplyLoan) {
                    accountsOperationAvailability.canDoApplyLoan = true;
                }

                // Asks if an advance can be applied
                boolean canDoApplyAdvance = capabilities.getCanDoApplyAdvance();
                if (canDoApplyAdvance) {
                    accountsOperationAvailability.canDoApplyAdvance = true;
                }

            }
        }
    }

    /** Asks if either an advance or a loan can be applied with any of the customer's trust funds */
    public static boolean canDoGlobalPositionOperations(Session session) {
        // Stays false when there is no session or the session has no fund list.
        boolean canDoOperations = false;
        if (session != null) {
            TrustFundList trustFundList = session.getTrustFundList();
            if (trustFundList != null) {
                // A new holder is created on each call, so the answer reflects only the current
                // session list and not earlier results.
                TrustFundOperationsAvailability accountsOperationAvailability = new TrustFundOperationsAvailability();
                TrustFundUtils.getTrustFundOperationAvailability(trustFundList, accountsOperationAvailability);
                if (accountsOperationAvailability.canDoApplyAdvance
                    || accountsOperationAvailability.canDoApplyLoan) {
                    canDoOperations = true;
                }
            }
        }
        return canDoOperations;
    }

    /** Asks if operations can be done with the trust fund */
    public static boolean canDoOperations(TrustFund trustFund) {
        // Returns false unless the fund exists and exposes capabilities; in that case it returns
        // the capabilities' allows-operate flag directly.
        boolean canDoOperations = false;
        if (trustFund != null) {
            TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
            if (capabilities != null) {
                canDoOperations = capabilities.getAllowsOperate();
            }
        }
        return canDoOperations;
    }

    /**
     * Works like the single-fund overload above but also merges canReceiveContribution. It never
     * resets flags, so a holder reused across several funds accumulates an OR of their
     * capabilities.
     */
    public static void getTrustFundOperationsAvailability(TrustFund trustFund,
                                                          TrustFundOperationsAvailability operations) {
        if (operations != null && trustFund != null) {
            TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
            if (capabilities != null) {

                // Asks if either can do an advance
                if (capabilities.getCanDoApplyAdvance()) {
                    operations.canDoApplyAdvance = true;
                }

                // Asks if either can do a loan
                if (capabilities.getCanDoApplyLoan()) {
                    operations.canDoApplyLoan = true;
                }

                // Asks if either can receive a contribution
                if (capabilities.getCanReceiveContribution()) {
                    operations.canReceiveContribution = true;
                }
            }
        }
    }

    /**
     * Starts the advance flow only when the session has at least one fund. With a null session, a
     * null list or a count of zero, the method returns without showing any message.
     */
    public static void invokeAdvanceTrustFund(BaseActivity activity, Session session,
                                              String fundDstIdentifier) {
        if (session != null) {

            TrustFundList trustFundList = session.getTrustFundList();

            int count = 0;
            if (trustFundList != null) count = trustFundList.getCount();
            if (count > 0) {

                // Checks if fundDstIdentifier is sent
                if (!TextUtils.isEmpty(fundDstIdentifier)) {

                    // Checks if the fund can receive contributions
                    TrustFund trustFund = trustFundList.getTrustFundFromFundIdentifier(fundDstIdentifier);
                    // A given destination must exist in the list and accept contributions. An
                    // unknown identifier leaves capabilities null and is handled the same way as a
                    // fund that refuses contributions.
                    TrustFund.TrustFundTransactionsCapabilities capabilities = null;
                    if (trustFund != null) {
                        capabilities = trustFund.getTransferCapabilities();
                    }
                    // Invalid fund is selected
                    if (capabilities == null || !capabilities.getCanReceiveContribution()) {
                        activity.showErrorMessage(null,
                            activity.getString(R.string.fund_not_valid_for_contributions));
                        // Returning here skips the capable-fund count and the navigation once the
                        // error has been shown.
                        return;
                    }
                }

                // Counts capable funds across the whole list, independent of any destination. An
                // empty identifier therefore still requires at least one fund that can receive
                // contributions.
                int capableCount = 0;
                for (int index = 0; index < count; index++) {
                    TrustFund account = trustFundList.getTrustFundAtPosition(index);
                    if (account != null) {
                        TrustFund.TrustFundTransactionsCapabilities capabilities1 = account.getTransferCapabilities();
                        if (capabilities1 != null) {
                            if (capabilities1.getCanReceiveContribution()) {
                                capableCount++;
                            }
                        }
                    }
                }

                // If there are no funds with capabilities
                if (capableCount == 0) {
                    activity.showErrorMessage(null,
                        activity.getString(R.string.no_fund_to_do_contribution));
                } else {

                    // The identifier is passed through unchanged and may be empty. The caller is
                    // finished right after the new screen is launched.
                    OperationActivity.invokeAdvanceTrustFund(activity, fundDstIdentifier);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Runs the same checks as invokeAdvanceTrustFund, including the can-receive-contribution test
     * on both the destination and the counted funds, but opens the loan flow instead.
     */
    public static void invokeLoanTrustFund(BaseActivity activity, Session session,
                                           String fundDstidentifier) {
        if (session != null) {

            TrustFundList trustFundList = session.getTrustFundList();

            int count = 0;
            if (trustFundList != null) count = trustFundList.getCount();
            if (count > 0) {

                // Checks if fundDstIdentifier is sent
                if (!TextUtils.isEmpty(fundDstidentifier)) {

                    // Checks if the fund can receive contributions
                    TrustFund trustFund = trustFundList.getTrustFundFromFundIdentifier(fundDstidentifier);
                    TrustFund.TrustFundTransactionsCapabilities capabilities = null;
                    if (trustFund != null) {
                        capabilities = trustFund.getTransferCapabilities();
                    }
                    // Invalid fund is selected
                    if (capabilities == null || !capabilities.getCanReceiveContribution()) {
                        activity.showErrorMessage(null,
                            activity.getString(R.string.fund_not_valid_for_contributions));
                        return;
                    }
                }

                int capableCount = 0;
                for (int index = 0; index < count; index++) {
                    TrustFund account = trustFundList.getTrustFundAtPosition(index);
                    if (account != null) {
                        TrustFund.TrustFundTransactionsCapabilities capabilities1 = account.getTransferCapabilities();
                        if (capabilities1 != null) {
                            if (capabilities1.getCanReceiveContribution()) {
                                capableCount++;
                            }
                        }
                    }
                }

                // If there are no funds with such capabilities
                if (capableCount == 0) {
                    activity.showErrorMessage(null,
                        activity.getString(R.string.no_fund_to_do_contribution));
                } else {

                    // Launches the new screen and then finishes the caller, in the same order as
                    // the advance path.
                    OperationActivity.invokeLoanTrustFund(activity, fundDstidentifier);
                    activity.finish();
                }
            }
        }
    }

}
