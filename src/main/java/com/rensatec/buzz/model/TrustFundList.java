package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * This class represents a collection of Trust Funds.
 */
public class TrustFundList extends ProductList {
    /**
     * Add a trust Fund to this list
     *
     * @param trustFund The trust Fund to add
     */
    public void addFund(TrustFund trustFund) {
        // Null is ignored, so this method never adds a null product.
        if (trustFund != null) {
            super.addProduct(trustFund);
        }
    }

    /**
     * Gets a trust Fund by fund identifier.
     *
     * @param fundIdentifier The fund identifier
     * @return The trust Fund identified by the given identifier
     */
    @CheckForNull
    public TrustFund getTrustFundFromFundIdentifier(String fundIdentifier) {
        TrustFund result = null;

        // Null when no product has this identifier or when that product is not a TrustFund.
        Product product = this.getProductFromProductIdentifier(fundIdentifier);
        if (product instanceof TrustFund) {
            result = (TrustFund) product;
        }

        return result;
    }

    /**
     * Gets a list of trust Funds.
     *
     * @return The trust Fund list
     */
    public ArrayList<TrustFund> getTrustFundList() {
        ArrayList<TrustFund> out = new ArrayList<TrustFund>();

        // Keeps only TrustFund entries, in list order.
        for (Product prod : this.productList) {
            if (prod instanceof TrustFund) {
                out.add((TrustFund) prod);
            }
        }

        return out;
    }

    /**
     * Gets an array of trust Funds.
     *
     * @return The trust Fund array
     */
    @CheckForNull
    public TrustFund[] getTrustFunds() {
        TrustFund[] out = null;

        ArrayList<TrustFund> array = getTrustFundList();
        // getTrustFundList always returns a list, so this branch always runs. With no trust funds
        // the result is an empty array.
        if (array != null) {
            out = new TrustFund[array.size()];
            array.toArray(out);
        }

        return out;
    }

    /**
     * Gets a trust Fund from a given position.
     *
     * @param position Position of the trust Fund
     * @return The trust Fund at the given position
     */
    @CheckForNull
    public TrustFund getTrustFundAtPosition(int position) {
        TrustFund trustFund = null;
        if(position >= 0 && position <= productList.size()) {
            Product product = super.elementAt(position);
            // Products of other types at this position give null.
            if (product instanceof TrustFund) {
                trustFund = (TrustFund) product;
            }
        }
        return trustFund;
    }
}
