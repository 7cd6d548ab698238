/*
 * Keeps annuities in the product list inherited from ProductList and adds typed lookups that cast
 * stored products to Annuity, returning null when nothing fits. getOwnProducts builds a new list
 * holding just the annuities whose isOwn() is true. addNonOwnProductsToProductListIfNecessary
 * merges in annuities from another list whose product id isn't already present here.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class AnnuityList extends ProductList {

	/**
	 * Null is ignored, so this method never puts a null into the list.
	 */
	public void addAnnuity(Annuity annuity) {
		if(annuity!=null){
			super.addProduct(annuity);
		}
	}
	
	@CheckForNull
	public Annuity getAnnuityFromAnnuityIdentifier(String number) {
		Annuity annuity = null;
		Product p = getProductFromProductIdentifier(number);
		if(p!=null && p instanceof Annuity){
			annuity = (Annuity)p;
		}
		return annuity;
	}
	
	@CheckForNull
	public Annuity[] getAnnuities() {
		// Every stored product must be an Annuity, or copyInto throws ArrayStoreException; null
		// comes back only when productList itself is null.
		Annuity[] annuities = null;
		if(productList!=null){
			annuities = new Annuity[productList.size()];
			productList.copyInto(annuities);
		}
		return annuities;
	}

	@CheckForNull
	public Annuity getAnnuityAtPosition(int position) {
		Annuity result = null;
		if (position >= 0 && position <= productList.size()){
			Product p = super.elementAt(position);
			if( p instanceof Annuity){
				result = (Annuity)p;
			}
		}
		return result;
	}
	
	public AnnuityList getOwnProducts() {
		AnnuityList products = new AnnuityList();
		
		int size = getCount();
		
		for (int i = 0; i < size; i++) {
			Annuity annuity = getAnnuityAtPosition(i);
			if (annuity!=null && annuity.isOwn()) {
				products.addAnnuity(annuity);
			}
		}
		
		return products;
	}
	
	/**
	 * Add non-own product to this product list if they don't exist.
	 * @param anotherAnnuityList
	 */
	public void addNonOwnProductsToProductListIfNecessary(AnnuityList anotherAnnuityList) {
		
		if (anotherAnnuityList!=null) {
			
			int anotherAnnuitySize = anotherAnnuityList.getCount();
			for( int k = 0; k < anotherAnnuitySize; k++ ) {
				
				Annuity anotherAnnuity = anotherAnnuityList.getAnnuityAtPosition(k);
					
				if(anotherAnnuity!=null) {
					
					String anotherAnnuityId = anotherAnnuity.getProductId();
						
					// Matching is by product id alone, and any annuity whose id isn't found here
					// is added, whatever its isOwn() value.
					Product innerProduct = getProductFromProductIdentifier(anotherAnnuityId);
					
					if(innerProduct!=null) {
						//nothing to do
					} else {
						//add product
						addAnnuity(anotherAnnuity);
					}
				}
			}
		}
	}
}
