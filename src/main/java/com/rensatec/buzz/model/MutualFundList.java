package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Product list of mutual funds with typed access and a total balance.
 */
public class MutualFundList extends ProductList {

    /**
     * Constructor para hacerlo vacio
     */

    public MutualFundList() {
        super();
    }


    /**
     * Add mutual fund to list
     *
     * @param mutualfunds
     */
    public void addMutualFunds(MutualFund mutualfunds) {
        // Null funds are ignored.
        if (mutualfunds != null) {
            super.addProduct(mutualfunds);
        }
    }

    /**
     * Retrieves a mutual fund from a given identifier
     *
     * @param identifier
     */
    @CheckForNull
    public MutualFund getMutualFundFromFundIdentifier(String identifier) {
        Product p = getProductFromProductIdentifier(identifier);
        MutualFund mutualfunds = null;
        // A null or non-fund product fails instanceof, so the method returns null in both cases.
        if (p instanceof MutualFund) {
            mutualfunds = (MutualFund) p;
        }
        return mutualfunds;
    }

    /**
     * Retrieves array list with only mutual funds
     */
    public ArrayList<MutualFund> getMutualFundList() {
        ArrayList<MutualFund> list = new ArrayList<MutualFund>();
        // Requires productList to be non-null; iterating a null list throws NullPointerException.
        // Keeps list order and skips non-fund products.
        for (Product product : productList) {
            if (product instanceof MutualFund) {
                list.add((MutualFund) product);
            }
        }
        return list;
    }

    /**
     * Retrieves array with only mutual funds
     */
    @CheckForNull
    public MutualFund[] getAccounts() {
        // The array follows the order of getMutualFundList.
        MutualFund[] mutualfunds = null;
        ArrayList<MutualFund> list = getMutualFundList();
        if (list != null) {
            mutualfunds = new MutualFund[list.size()];
            list.toArray(mutualfunds);
        }
        return mutualfunds;
    }

    /**
     * Obtiene el saldo total de los fondos que se encuentran en la lista
     *
     */
    public Double getBalanceFunds(){
        int lenghtList = getMutualFundList().size();
        Double balanceFunds = Double.valueOf(0.0);
        Double balanceAmount;
        for(int i=0;i < lenghtList; i++){
            balanceAmount = getMutualFundList().get(i).getBalanceAmount();
            if (balanceAmount != null) {
                balanceFunds = balanceFunds + balanceAmount;
            }
        }
        return balanceFunds;
    }



}
