/*
 * Serializable holder of card movement search criteria, built either as a date range with expense
 * and earning flags or as an extract filter from a start date only.
 */
package com.rensatec.buzz.modules.cards;

import java.io.Serializable;
import java.util.Date;

public class CardSearchFilter implements Serializable {

    private static final long serialVersionUID = -1L;
    private String searchText;
    private Double initialAmount;
    private Double finalAmount;
    private Date fromDate;
    private Date toDate;
    private boolean includeExpenses;
    private boolean includeEarnings;
    /**
     * True only when built by the single-date constructor.
     */
    private boolean extract;

    public CardSearchFilter(Date fromDate, Date toDate, boolean includeExpenses, boolean includeEarnings) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.includeExpenses = includeExpenses;
        this.includeEarnings = includeEarnings;
    }

    /**
     * Extract form: toDate stays null and both include flags stay false.
     */
    public CardSearchFilter(Date fromDate) {
        this.fromDate = fromDate;

        this.extract = true;
    }

    /**
     * searchText and the two amounts have no setter or constructor argument, so their getters
     * always return null.
     */
    public String getSearchText() {
        return searchText;
    }

    public Double getInitialAmount() {
        return initialAmount;
    }

    public Double getFinalAmount() {
        return finalAmount;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public boolean includeExpenses() {
        return includeExpenses;
    }

    public boolean includeEarnings() {
        return includeEarnings;
    }

    public boolean isExtract(){
        return extract;
    }
}
