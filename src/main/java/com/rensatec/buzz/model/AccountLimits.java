package com.rensatec.buzz.model;

/**
 * Limit set for one account. Every field is set once in the constructor and none has a setter. Any
 * of the four limits may be null, because the constructor stores whatever it is given.
 */
public class AccountLimits {

    /**
     * Enumeration to represent the account limit types
     */
    public enum Operation {
        /**
         * No mapping here ties these values to the limit fields below, so callers pick the
         * matching getter themselves.
         */
        ACCOUNT_TRANSFER,
        ACCOUNT_TO_CARD_TRANSFER,
        PENSION_PLAN_CONTRIBUTION,
        OTHER_CARD_CHARGE_LIMIT,
        MOVISTAR_RECHARGE
    }

    private String accountId;
    private Limit accountTransferLimit;
    private Limit accountToCardTransferLimit;
    private Limit pensionPlanContributionLimit;
    private Limit otherCardChargeLimit;

    /**
     * Parametrized constructor
     *
     * @param accountId
     *        of the account
     */
    public AccountLimits (String accountId, Limit accountTransferLimit, Limit accountToCardTransferLimit,
                          Limit pensionPlanContributionLimit, Limit otherCardChargeLimit) {
        this.accountId = accountId;
        this.accountTransferLimit = accountTransferLimit;
        this.accountToCardTransferLimit = accountToCardTransferLimit;
        this.pensionPlanContributionLimit = pensionPlanContributionLimit;
        this.otherCardChargeLimit = otherCardChargeLimit;
    }

    /**
     * Returns the account id
     *
     */
    public String getAccountId () {
        return accountId;
    }

    public Limit getAccountTransferLimit() {
        return accountTransferLimit;
    }

    public Limit getAccountToCardTransferLimit() {
        return accountToCardTransferLimit;
    }

    public Limit getPensionPlanContributionLimit() {
        return pensionPlanContributionLimit;
    }

    public Limit getOtherCardChargeLimit() {
        return otherCardChargeLimit;
    }

    /**
     * Class representing a limit with minimum and maximum values
     */
    public static class Limit {

        /**
         * Both bounds are boxed and may be null. The constructor does not check that min is at
         * most max.
         */
        private Double min;
        private Double max;

        /**
         * Parametrized constructor
         *
         * @param min
         *        minimum value
         * @param max
         *        maximum value
         */
        public Limit(Double min, Double max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Returns the minimum value of the limit
         *
         */
        public Double getMin() {
            return min;
        }

        /**
         * Returns the maximum value of the limit
         *
         */
        public Double getMax() {
            return max;
        }
    }
}
