/*
 * Builds a case-insensitive lookup from product identifier to digit count out of a list of
 * ProductDecimals entries. The constructor lowercases each identifier with the default locale
 * before storing it, and getProductDecimals lowercases its argument the same way before the
 * lookup, so both sides follow the same locale rule.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.CheckForNull;

public class ProductDecimalsList {

    protected HashMap<String, ProductDecimals> map = new HashMap<String, ProductDecimals>();

    public ProductDecimalsList(ArrayList<ProductDecimals> listOfDecimals) {
        if (listOfDecimals != null) {
            int count = listOfDecimals.size();
            for (int i=0; i<count; i++) {
                ProductDecimals element = listOfDecimals.get(i);
                if (element != null) {
                    String productId = element.getProduct();
                    Integer digits = element.getDigits();
                    // Entries missing either value are skipped. Duplicates after lowercasing
                    // overwrite: given "ABC" with 2 and then "abc" with 4, the key "abc" ends up
                    // mapping to 4.
                    if (productId != null && digits != null) {
                        productId = productId.toLowerCase(Locale.getDefault());
                        map.put(productId, element);
                    }
                }
            }
        }
    }
    
    @CheckForNull
    public Integer getProductDecimals(String productId) {
        // Stays null for a null id or for an id with no entry.
        Integer result = null;
        if (productId != null) {
            productId = productId.toLowerCase(Locale.getDefault());
            ProductDecimals element = map.get(productId);
            if (element != null) {
                result = element.getDigits();
            }
        }
        return result;
    }

}
