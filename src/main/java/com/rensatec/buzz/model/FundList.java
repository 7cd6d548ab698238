/*
 * Fund view of ProductList. It offers insertion that skips nulls, lookup by identifier or by
 * position with non-Fund entries returned as null, an array copy of all entries, a filter that
 * builds a new list of own funds, and a merge that adds funds from another list whose identifier
 * is not yet present here.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class FundList extends ProductList {

    public void addFund(final Fund fund) {
        if (fund != null) {
            super.addProduct(fund);
        }
    }

    @CheckForNull
    public Fund getFundFromFundIdentifier(final String number) {
        final Product p = getProductFromProductIdentifier(number);
        Fund fund = null;
        if (p != null && p instanceof Fund) {
            fund = (Fund) p;
        }
        return fund;
    }

    @CheckForNull
    public Fund[] getFunds() {
        Fund[] funds = null;
        if (this.productList != null) {
            funds = new Fund[this.productList.size()];
            // copyInto stores each element into a Fund array, so any non-Fund element in the
            // backing list makes it throw ArrayStoreException.
            this.productList.copyInto(funds);
        }
        return funds;
    }

    @CheckForNull
    public Fund getFundAtPosition(final int position) {
        Fund result = null;
        if (position >= 0 && position <= productList.size()) {
            final Product p = super.elementAt(position);
            if (p instanceof Fund) {
                result = (Fund) p;
            }
        }
        return result;
    }


    public FundList getOwnProducts() {
        final FundList products = new FundList();
        final int size = this.getCount();
        for (int i = 0; i < size; i++) {
            final Fund product = this.getFundAtPosition(i);
            // The result is a new list holding the same Fund objects; a fund is kept only when it
            // is non-null, a Fund, and isOwn is true.
            if (product != null && product.isOwn()) {
                products.addFund(product);
            }
        }
        return products;
    }


    public void addNonOwnProductsToProductListIfNecessary(
            final FundList anotherFundList) {

        if (anotherFundList != null) {

            int anotherFundSize;

            anotherFundSize = anotherFundList.getCount();

            for (int k = 0; k < anotherFundSize; k++) {

                final Fund anotherFund = anotherFundList.getFundAtPosition(k);

                if (anotherFund != null) {

                    final String anotherFundId = anotherFund
                            .getProductId();

                    final Product innerProduct = this
                            .getProductFromProductIdentifier(anotherFundId);

                    // A fund whose identifier is already present is skipped, so this list's
                    // existing object wins. Funds added earlier in the loop are seen by later
                    // lookups, so a fund listed twice in the other list is added once.
                    if (!(innerProduct != null)) {

                        this.addFund(anotherFund);

                    }
                }
            }
        }
    }
}
