package com.rensatec.buzz.model;

import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * Holds one entry per calendar day in ascending order with no gaps, starting at getFirstDay().
 * Each entry's index is its day offset from that first day.
 */
public class BuzzAccountGraphicInformation {
	private Vector informationArray = new Vector();

	/**
	 * Function to add an account graphic information to the current one.
	 */
	public void addAccountGraphicInformation(BuzzAccountGraphicInformation info) {				
		// Days are merged in index order, and a day already present here is overwritten with
		// info's values. Null days are skipped.
		int daysSpan = info.getDaysSpan();
		
		//Add each day information to the current object
		for (int i = 0; i < daysSpan; i++) {
			BuzzAccountGraphicDay dayInfo = info.getAccountGraphicDayAt(i);
			
			if (dayInfo != null) {
				addInformation(dayInfo.dayTimeInterval, dayInfo.accountBalance, dayInfo.transactionsGrandTotal, dayInfo.hasTransactions);
			}
		}
	}
	
	/**
	 * Get the account graphic information at the given position
	 * 
	 * @param index Position of the day
	 * @return The day information, or null if the index is out of range
	 */
	@CheckForNull
	public BuzzAccountGraphicDay getAccountGraphicDayAt(int index) {						
		BuzzAccountGraphicDay result = null;
		
		if (index >= 0 && index < informationArray.size()) {
			result = (BuzzAccountGraphicDay) informationArray.elementAt(index);
		}
		
		return result;
	}
	
	/**
	 * Function to add an account balance and transactions	grand total to a date.
	 * Add the new information according to the account information already present in the object
	 * 
	 * @param dayTimeInterval Date for the given information
	 * @param accountBalance Account balance of the date
	 * @param transactionsGrandTotal Transactions grand total
	 */
	public void addInformation(long dayTimeInterval, double accountBalance, double transactionsGrandTotal, boolean hasTransactions) {				
		//Normalize date (86400000 milliseconds per day)
		long normalizedDayTimeInterval = (dayTimeInterval / 86400000L) * 86400000L;	
		
		//Position of the information to add related to the object
		int storedDays = informationArray.size();
		long firstDay = getFirstDay();
		
		// This is the offset in whole days from the first stored day. For example, a first day of
		// 2*86400000 and a normalized date of 5*86400000 give position 3. With nothing stored,
		// firstDay is 0, but the empty branch below covers that case.
		int dayPosition = (int) ((normalizedDayTimeInterval - firstDay) / 86400000L);
		
		//Day already stored - update its information
		if ((dayPosition >= 0) && (dayPosition < storedDays)) {
			BuzzAccountGraphicDay storedDayInformation = (BuzzAccountGraphicDay) informationArray.elementAt(dayPosition);
			storedDayInformation.accountBalance = accountBalance;
			storedDayInformation.transactionsGrandTotal = transactionsGrandTotal;
			storedDayInformation.hasTransactions = hasTransactions;
		} else if (storedDays == 0) {
			informationArray.addElement(new BuzzAccountGraphicDay(normalizedDayTimeInterval, accountBalance, transactionsGrandTotal, hasTransactions));
		} else if (dayPosition < 0) {			
			BuzzAccountGraphicDay firstGraphicDay = (BuzzAccountGraphicDay) informationArray.elementAt(0);
			double balance = firstGraphicDay.accountBalance;
			double grandTotal = 0;
			
			// Days missing before the first stored one are prepended with its balance, zero total
			// and no transactions. For example, position -2 inserts two days, and the earliest
			// one, now at index 0, then takes the new values.
			while (dayPosition < 0) {
				firstDay -= 86400000L;
				informationArray.insertElementAt(new BuzzAccountGraphicDay(firstDay, balance, grandTotal, false), 0);
				
				dayPosition++;
			}
			
			BuzzAccountGraphicDay graphicDay = (BuzzAccountGraphicDay) informationArray.elementAt(0);
			graphicDay.accountBalance = accountBalance;
			graphicDay.transactionsGrandTotal = transactionsGrandTotal;
			graphicDay.hasTransactions = hasTransactions;
		} else {						
			BuzzAccountGraphicDay lastGraphicDay = (BuzzAccountGraphicDay) informationArray.elementAt(storedDays - 1);
			long lastDay = lastGraphicDay.dayTimeInterval;
			// Gap days after the last stored one carry its end-of-day balance forward, so the
			// series has no holes.
			double balance = lastGraphicDay.endOfDayAccountBalance();
			double grandTotal = 0;
			
			while (dayPosition >= storedDays) {
				lastDay += 86400000L;
				informationArray.addElement(new BuzzAccountGraphicDay(lastDay, balance, grandTotal, false));
				
				dayPosition--;
			}
			
			// The loop grew the array, so the size is read again; the new day is now the last
			// element.
			storedDays = informationArray.size();
			BuzzAccountGraphicDay graphicDay = (BuzzAccountGraphicDay) informationArray.elementAt(storedDays - 1);
			graphicDay.accountBalance = accountBalance;
			graphicDay.transactionsGrandTotal = transactionsGrandTotal;
			graphicDay.hasTransactions = hasTransactions;
		}			
	}
	
	/**
	 * @return Number of days stored in the object
	 */
	public int getDaysSpan() {
		return informationArray.size();
	}
	
	/**
	 * @return First day of all information we store. 0 If no information is stored
	 */
	public long getFirstDay() {
		long result = 0;
		
		if (informationArray.size() > 0) {
			BuzzAccountGraphicDay storedGrahpicDay = (BuzzAccountGraphicDay) informationArray.elementAt(0);
			
			if (storedGrahpicDay != null) {
				result = storedGrahpicDay.getDayTimeInterval();
			}
		}
		
		return result;
	}
	
	/**
	 * @return Last day of all information we store. 0 If no information is stored
	 */
	public long getLastDay() {
		long result = 0;
		
		if (informationArray.size() > 0) {
			BuzzAccountGraphicDay storedGrahpicDay = (BuzzAccountGraphicDay) informationArray.elementAt(informationArray.size()-1);
			
			if (storedGrahpicDay != null) {
				result = storedGrahpicDay.getDayTimeInterval();
			}
		}
		
		return result;
	}
}
