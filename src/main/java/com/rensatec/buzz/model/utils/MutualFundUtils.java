package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundList;

import java.util.ArrayList;

/**
 * Static helpers for mutual fund display names and operation availability.
 */
public class MutualFundUtils {

        /**
         * <p> Defines the operation availability of all mutual funds on a {@link MutualFundList} instance.</p>
         *
         */
    	public static class MutualFundOperationsAvailability {

            //
    		// Member Variables
    		//

            /**
             * Indicates whether an advance can be applied.
             */
            public boolean canDoApplyAdvance;

            /**
             * Indicates whether a loan can be applied.
             */
            public boolean canDoApplyLoan;


    	}
        //
        // Operations
        //

        /**
         * Gets the display name for the specified {@link MutualFund}.
         *
         * @param mutualFund The desired fund.
         * @return The corresponding display name.
         */
        public static String getFriendlyName(MutualFund mutualFund) {

            String result = null;

            if (mutualFund != null) {

                String mutualFundName 	= mutualFund.getName();
                // An empty or missing name falls back to the alias, mutual fund description and
                // formatted number.
                result = TextUtils.isEmpty(mutualFundName) ? Tools.getFriendlyName(mutualFund.getAlias(), mutualFund.getMutualFundDescription(), mutualFund.getFormattedNumber()) : mutualFundName;
            }

            return result;
        }

        /**
         * Retrieves the operations capabilities of the mutual funds in the specified
         * mutual fund list.
         *
         * @param list 			The desired mutual fund list.
         * @param operationsAvailability 	The object to store the result.
         */
        public static void getMutualFundOperationAvailability(MutualFundList list, MutualFundOperationsAvailability operationsAvailability) {


                if (operationsAvailability != null) {

                    // Both flags are reset before the list is walked, so values left in a reused
                    // holder never survive.
                    operationsAvailability.canDoApplyAdvance = false;
                    operationsAvailability.canDoApplyLoan = false;

                    // A null list or a null inner list leaves both flags false.
                    ArrayList<MutualFund> accountList = list != null ? list.getMutualFundList() : null;

                    if (accountList != null) {

                        for (MutualFund mutualFund : accountList) {

                            // Each fund is checked by the per-fund overload, which skips null
                            // entries.
                            MutualFundUtils.getMutualFundOperationAvailability(mutualFund,operationsAvailability);
                        }
                    }
                }
        }

        /**
         * Retrieves the operations capabilities of the specified mutual fund.
         * No capability is set at present.
         *
         * @param mutualFund The desired MutualFund.
         * @param operationsAvailability The object to store the result.
         */
        public static void getMutualFundOperationAvailability(MutualFund mutualFund, MutualFundOperationsAvailability operationsAvailability) {

            if (operationsAvailability != null && mutualFund != null) {

                mutualFund.getTransferCapabilities();
            }
        }

        /**
         * Determines whether the session has at least one mutual fund supporting operations.
         *
         * @param session The session containing the mutual funds.
         * @return {@code true} if there's at least one mutual fund supporting operations,
         * {@code false} otherwise.
         */
        public static boolean canDoGlobalPositionOperations(Session session) {

            boolean result = false;

            if (session != null) {

                MutualFundList list =  session.getMutualFundList();

                if (list != null) {

                    // A fresh holder, so the result depends only on the current list.
                    MutualFundOperationsAvailability accountOperationsAvailability = new MutualFundOperationsAvailability();

                    getMutualFundOperationAvailability(list, accountOperationsAvailability);

                    // Either capability alone is enough to report that operations are possible.
                    result = accountOperationsAvailability.canDoApplyAdvance || accountOperationsAvailability.canDoApplyLoan;
                }
            }

            return result;
        }


        /**
         * Determines whether the specified mutual fund can do operations.
         *
         * @param Mutualfund The desired MutualFund.
         * @return Always {@code false} at present.
         */
        public static boolean canDoOperations(MutualFund Mutualfund) {

            boolean result = false;

            if (Mutualfund != null) {

                Mutualfund.getTransferCapabilities();
            }

            return result;
        }
}
