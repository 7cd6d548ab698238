/*
 * Typed wrapper over the base product list for Insurance entries. Null insurances are ignored on
 * add, and lookups by identifier or position return null unless the stored product is an
 * Insurance. getOwnProducts builds a new list holding only the entries whose isOwn is true, in
 * their original order.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class InsuranceList extends ProductList {

    public void addInsurance(Insurance insurance) {
        if(insurance != null) {
            super.addProduct(insurance);
        }
    }

    @CheckForNull
    public Insurance getInsuranceFromInsuranceIdentifier(String number) {
        Insurance insurance = null;
        Product p = getProductFromProductIdentifier(number);
        if(p != null && p instanceof Insurance) {
            insurance = (Insurance) p;
        }
        return  insurance;
    }

    @CheckForNull
    public Insurance[] getInsurances() {
        Insurance[] insurances = null;
        if(productList != null) {
            insurances = new Insurance[productList.size()];
            productList.copyInto(insurances);
        }
        return insurances;
    }

    @CheckForNull
    public Insurance getInsuranceAtPosition(int position) {
        Insurance result = null;
        // Bounds are checked first, so a position such as -1 or the current size yields null
        // instead of an exception.
        if(position >= 0 && position < productList.size()) {
            Product p = super.elementAt(position);
            if(p instanceof Insurance) {
                result = (Insurance) p;
            }
        }
        return result;
    }

    public InsuranceList getOwnProducts() {
        InsuranceList products = new InsuranceList();
        int size = getCount();
        for(int i = 0; i < size; i++) {
            Insurance product = getInsuranceAtPosition(i);
            if(product != null && product.isOwn()) {
                products.addInsurance(product);
            }
        }
        return products;
    }

}
