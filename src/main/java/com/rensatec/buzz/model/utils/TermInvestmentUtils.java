/*
 * Works out operation availability and display names for term investments. The list overload
 * clears the advance and loan flags of a caller-owned TermInvestmentOperationsAvailability. It
 * then passes each investment to the single-investment overload, which returns early on a null
 * investment or holder. canDoGlobalPositionOperations runs this over the session's list with a
 * fresh holder and reports whether either flag is set.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TermInvestmentList;

import java.util.ArrayList;

public class TermInvestmentUtils {
	
	/**
	 * Returns without touching the holder when either argument is null; otherwise it reads the
	 * investment's transfer capabilities.
	 */
	public static void getTermInvestmentOperationAvailability(TermInvestment termInvestment,
														   TermInvestmentOperationsAvailability availabilityStates) {
		if (availabilityStates == null)
			return;
		if (termInvestment == null)
			return;

        termInvestment.getTransferCapabilities();
	}
	
	
	public static void getTermInvestmentOperationAvailability(TermInvestmentList termInvestmentList,
														   TermInvestmentOperationsAvailability availabilityStates) {
		if (availabilityStates == null)
			return;
		
		// Only these two flags are reset; canReceiveContribution keeps whatever value the holder
		// already had.
		availabilityStates.canDoApplyAdvance =
        availabilityStates.canDoApplyLoan = false;
		
		ArrayList<TermInvestment> termInvestmentList_ =
	            (termInvestmentList != null) ?
	                    termInvestmentList.getTermInvestmentList() : null;
		if (termInvestmentList_ != null) {
			for (TermInvestment termInvestment : termInvestmentList_) {
				getTermInvestmentOperationAvailability(termInvestment, availabilityStates);
			}
		}
	}
	
	/**
	 * Prefers the investment's name; when that is null or empty, Tools.getFriendlyName builds one
	 * from alias, description and formatted number. Returns null only for a null investment.
	 */
	public static String getFriendlyName(TermInvestment investmentAccount) {
        String name = null;
        if ( investmentAccount != null ) {
            name = investmentAccount.getName();
            if ( TextUtils.isEmpty( name ) ) {
                name = Tools.getFriendlyName(
                        investmentAccount.getAlias(),
                        investmentAccount.getTermInvestmentDescription(),
                        investmentAccount.getFormattedNumber() );
            }
        }
        return name;
    }
	
	/**
	 * Returns false when the session or its term investment list is null.
	 */
	public static boolean canDoGlobalPositionOperations(Session session) {
		boolean canDo = false;
		
		if (session != null) {
			    TermInvestmentList accountList = session.getTermInvestmentList();
			if (accountList != null) {
				TermInvestmentOperationsAvailability availabilityStates =
						new TermInvestmentOperationsAvailability();
				getTermInvestmentOperationAvailability(accountList, availabilityStates);
				
				canDo =
                        availabilityStates.canDoApplyAdvance ||
                        availabilityStates.canDoApplyLoan;
			}
		}
		
		return canDo;
	}
	
	/**
	 * Returns the capabilities' contribution flag; false for a null account or missing
	 * capabilities.
	 */
	public static boolean canDoOperations(TermInvestment account) {
	    boolean can = false;
	    if ( account != null ) {
	        TermInvestment.TermInvestmentTransactionsCapabilities transactionsCapabilities
	                = account.getTransferCapabilities();
	        if ( transactionsCapabilities != null ) {
	            can = transactionsCapabilities.getCanReceiveContribution();
	        }
	    }
	    
	    return can;
	}
	
	/**
	 * Mutable result holder that the availability methods fill in place; its fields start as
	 * false.
	 */
	public static class TermInvestmentOperationsAvailability {
        public boolean canDoApplyAdvance;
        public boolean canDoApplyLoan;
        public boolean canReceiveContribution;
	}

}
