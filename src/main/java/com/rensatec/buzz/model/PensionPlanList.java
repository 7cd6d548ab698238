package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * <p>
 * This class encapsulates a list of pension plans.
 * </p>
 */
public class PensionPlanList extends ProductList {


    /**
     * Adds a Pension Plan to the list
     * @param pensionPlan Pension Plan to be added
     */
    public void addPensionPlan(PensionPlan pensionPlan)
    {
        // Null plans are skipped silently, so the count does not change.
        if(pensionPlan != null)
        {
            super.addProduct(pensionPlan);
        }
    }


    /**
     * Gets a pension plan with the specified identification number.
     *
     * @param pensionPlanId the pension plan identifier.
     * @return a pension plan with the specified identification number.
     */
    @CheckForNull
    public PensionPlan getPensionPlanFromPensionPlanIdentifier(String pensionPlanId) {
        // A match that is some other Product type yields null, just as no match does.
        Product p = getProductFromProductIdentifier(pensionPlanId);
        PensionPlan pensionPlan = null;

        if(p != null)
        {
            if (p instanceof PensionPlan)
            {
                pensionPlan = (PensionPlan) p;
            }
        }

        return pensionPlan;
    }


    /**
     * Returns all pension plans in the list as an array
     *
     * @return the array of pension plans
     */
    @CheckForNull
    public PensionPlan[] getPensionPlans() {
        PensionPlan[] pensionPlan = null;

        if (productList != null){
            // Every element must be a PensionPlan, or copyInto throws ArrayStoreException. A
            // missing productList gives null, not an empty array.
            pensionPlan = new PensionPlan[productList.size()];
            productList.copyInto(pensionPlan);

        }

        return pensionPlan;
    }


    /**
     * Returns the pension plan at a specified position
     *
     * @return the pension plan requested
     */
    @CheckForNull
    public PensionPlan getPensionPlanAtPosition(int position) {
        PensionPlan result = null;

        // Out-of-range positions, and elements that are not a PensionPlan, yield null instead of
        // throwing.
        if  ((position >= 0) && (position < productList.size())){

            Product p = super.elementAt(position);
            if(p instanceof PensionPlan) {
                result = (PensionPlan) p;
            }
        }

        return result;
    }

    /**
     * Returns only the pension plan belonging to the user
     *
     * @return the list of all the pension plan filtered
     */
    public PensionPlanList getOwnProducts() {
        // The returned list holds the same PensionPlan instances, not copies. Which plans count as
        // own is decided by isOwn.
        PensionPlanList products = new PensionPlanList();
        int size = getCount();
        for(int i=0; i < size; i++)
        {
            PensionPlan product = getPensionPlanAtPosition(i);
            if((product != null) && product.isOwn())
            {
                products.addPensionPlan(product);
            }
        }
        return products;
    }


    /**
     * Adds all products from another Pension Plan list to the current pension plan list if the products from the source list don't exist in the current list.
     * Operation does nothing if source list is null.
     *
     * @param anotherPensionPlanList Candidate products to be added
     */
    public void addNonOwnProductsToProductListIfNecessary(PensionPlanList anotherPensionPlanList) {
        if (anotherPensionPlanList != null) {
            int anotherPensionPlanSize = anotherPensionPlanList.getCount();
            for(int k = 0; k < anotherPensionPlanSize; k++)
            {
                PensionPlan anotherPensionPlan = anotherPensionPlanList.getPensionPlanAtPosition(k);
                if(anotherPensionPlan != null)
                {
                    String anotherPensionPlanId = anotherPensionPlan.getProductId();
                    // Presence is checked against this list, which grows during the loop, so a
                    // plan repeated in the source is added only once. Ownership is not tested
                    // here.
                    Product innerProduct = this.getProductFromProductIdentifier(anotherPensionPlanId);
                    boolean exists = innerProduct != null;
                    if(!exists)
                    {
                        this.addPensionPlan(anotherPensionPlan);
                    }
                }
            }
        }
    }

}
