/*
 * Immutable pairing of a product identifier string with a digit count, used as the input entries
 * that ProductDecimalsList indexes by product.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class ProductDecimals {

    protected String product;
    protected Integer digits;

    public ProductDecimals(String product, Integer digits) {
        this.product = product;
        this.digits = digits;
    }

    @CheckForNull
    public String getProduct() {
        return product;
    }

    @CheckForNull
    public Integer getDigits() {
        return digits;
    }

}
