package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class AccountLimitsList {

    /**
     * Entries keep their insertion order. addAccountLimits never stores null, but subclasses can
     * write this protected vector directly, which is why the readers below still skip nulls.
     */
    protected Vector<AccountLimits> accountLimitsList = new Vector<>();

    /**
     * Returns the count of accounts available
     *
     */
    public int getCount () {
        // Counts every stored entry, including any null a subclass placed in the vector.
        return accountLimitsList.size();
    }

    /**
     * Returns the AccountLimits for the given position in the list
     *        of accounts limits, null if invalid index
     */
    @CheckForNull
    public AccountLimits getAccountLimitsAtPosition (int position) {
        AccountLimits accountLimits = null;
        // A negative or too large position returns null rather than throwing.
        if (position >= 0 && position < accountLimitsList.size()) {
            accountLimits = accountLimitsList.elementAt(position);
        }
        return accountLimits;
    }

    /**
     * Returns the AccountLimits for the given account id
     *
     * @param accountId
     *        of the account
     */
    @CheckForNull
    public AccountLimits getAccountLimitsFromAccountId(String accountId) {
        AccountLimits result = null;
        if (accountId != null) {
            int size = accountLimitsList.size();
            // The loop stops at the first match, so if two entries share an id the one added first
            // wins. A null id returns null without scanning.
            for (int i = 0; i < size && result == null; i++) {
                AccountLimits accountLimits = accountLimitsList.elementAt(i);
                if (accountLimits != null && accountId.equals(accountLimits.getAccountId())) {
                    result = accountLimits;
                }
            }
        }
        return result;
    }

    /**
     * returns the accounts list, with non null only values
     *
     */
    public ArrayList<AccountLimits> getAccountLimitsList() {
        // A new list is built on each call, so adding to or removing from it leaves this list
        // untouched.
        ArrayList<AccountLimits> result = new ArrayList<AccountLimits>();
        for (AccountLimits accountLimits : accountLimitsList) {
            if (accountLimits != null) {
                result.add (accountLimits);
            }
        }
        return result;
    }

    /**
     * Adds a new account limits to the list
     *
     * @param accountLimits
     *        needs to be added
     */
    public void addAccountLimits (AccountLimits accountLimits) {
        if(accountLimits != null) {
            accountLimitsList.addElement (accountLimits);
        }
    }

    /**
     * Clears the accounts limits list
     *
     */
    public void clearData () {
        // Afterwards the count is 0 and every lookup returns null until entries are added again.
        accountLimitsList.removeAllElements();
    }

}
