/*
 * A ProductList that accepts only portfolios and hands its products back typed as Portfolio,
 * returning null for entries of another type. getOwnProducts builds a new list holding only the
 * portfolios whose isOwn() is true, in their original order.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class PortfolioList extends ProductList {

    public void addPortfolio(Portfolio portfolio) {
        if (portfolio != null) {
            super.addProduct(portfolio);
        }
    }

    @CheckForNull
    public Portfolio getPortfolioFromPortfolioIdentifier(String portfolioIdentifier){
        Product product = super.getProductFromProductIdentifier(portfolioIdentifier);
        Portfolio portfolio = null;
        if((product != null) && (product instanceof Portfolio)){
            portfolio = (Portfolio) product;
        }
        return portfolio;
    }

    @CheckForNull
    public Portfolio[] getPortfolios() {
        Portfolio   array[] = null;

        if (productList != null) {
            array = new Portfolio[productList.size()];
            productList.copyInto(array);
        }

        return array;
    }

    @CheckForNull
    public Portfolio getPortfolioAtPosition(int position) {
        Portfolio result = null;
        if ((position >= 0) && (position <= productList.size())) {

            Product product = super.elementAt(position);

            if (product instanceof Portfolio) {
                result = (Portfolio) product;
            }
        }

        return result;
    }

    /**
     * The new list holds the same Portfolio objects, not copies; an empty source gives an empty
     * list.
     */
    public PortfolioList getOwnProducts() {

        PortfolioList        outputProductList;
        Portfolio portfolio;

        outputProductList = new PortfolioList();

        int count = getCount();
        for (int j = 0; j < count; j++) {
            portfolio = getPortfolioAtPosition(j);
            if ((portfolio != null) && portfolio.isOwn()) {
                outputProductList.addPortfolio(portfolio);
            }
        }

        return outputProductList;
    }
}
