package com.rensatec.buzz.model;

/**
 * Three values stored side by side. Nothing here computes provimillas from the amount, so keeping
 * them consistent is up to whoever builds the object.
 */
public class AmountProvimillas {

    private Double amount;



    private Double amountProvimillas;
    /**
     * Boxed, so it may be null, unlike a primitive count.
     */
    private Integer provimillas;

    /**
     * Parametrized constructor
     *
     * @param amount
     *        amount of consume
     * @param amountProvimillas
     *        provimilla amount
     * @param provimillas
     *        equivalent provimillas
     */
    public AmountProvimillas(Double amount, Double amountProvimillas, Integer provimillas) {
        this.amount = amount;
        this.amountProvimillas = amountProvimillas;
        this.provimillas = provimillas;
    }

    /**
     * Returns the amount of consumption
     *
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * Returns the amount of provimilla
     *
     */
    public Double getAmountProvimillas() {
        return amountProvimillas;
    }

    /**
     * Returns the equivalent number of provimillas
     *
     */
    public Integer getProvimillas() {
        return provimillas;
    }
}
