/*
 * Keeps an ordered vector of Product objects and offers lookups by position, by object and by
 * product id. It also has two bulk operations: dropping non-own products that appear in another
 * list, and refreshing each product's notifications from a NotificationsList. Lookups by object go
 * through Product.equals, which compares only product ids.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import java.util.Vector;

import javax.annotation.CheckForNull;

public class ProductList {
    
    protected Vector<Product> productList = new Vector<Product>();

    public ProductList() {
        
    }

    public int getCount() {
        return productList.size();
    }

    @CheckForNull
    protected Product elementAt(int index) {
        Product result = null;
        // An index at or past the end gives null instead of throwing; a negative index is passed
        // to Vector and throws, so callers must pass index >= 0.
        if (index < productList.size()) {
            result = productList.elementAt(index);
        }
        return result;
    }

    @CheckForNull
    public Product getProductAtPosition(int position) {
        Product result = null;
        // Negative positions give null here; positions at or past the size get null from
        // elementAt.
        if ((position >= 0) && (position <= productList.size())) {
            result = elementAt(position);
        }
        return result;
    }

    public int getProductPosition(Product product) {
        // Matches by productId through Product.equals; returns -1 when no product has that id.
        return productList.indexOf(product);
    }

    @CheckForNull
    public Product getProductFromProductIdentifier(String productId) {
        Product result = null;
        if (productId != null) {
            int count = productList.size();
            // Stops at the first product whose id equals the argument.
            for (int i=0; i<count && result == null; i++) {
        	Product candidate = productList.elementAt(i);
        	if (candidate != null) {
        	    if (productId.equals(candidate.getProductId())) {
        		result = candidate;
        	    }
        	}
            }
        }
        return result;
    }

    protected void addProduct(Product product) {
        if (product != null) {
            productList.addElement(product);
        }
    }
    
    public void clearData() {
        productList.removeAllElements();
    }

    public void removeNonOwnProductsFromProductList(ProductList productsFull) {
        if (productList != null && productsFull != null) {
            int accountSize = productsFull.getCount();
            for (int accountIndex = 0; accountIndex < accountSize; accountIndex++) {
        	Product currentAccount = productsFull.elementAt(accountIndex);
        	if (currentAccount != null) {
        	    String currentAccountNumber = currentAccount.getProductId();
        	    Product currentAccountWithinAccountList = getProductFromProductIdentifier(currentAccountNumber);
        	    // A product counts as non-own only when it is found in this list by id and that
        	    // entry's type is not OWN_PRODUCT; ids missing from this list are left alone.
        	    boolean isNonOwnAccount = (currentAccountWithinAccountList == null || currentAccountWithinAccountList.isOwn()) ? false : true;
        	    // remove uses equals, so this drops the first entry in this list with the same id,
        	    // even though currentAccount comes from productsFull.
        	    if (isNonOwnAccount) {
        		// This is a non-own account that should be removed from the list
        		productList.remove(currentAccount);
        	    }
        	}
            }
        }
    }

    @CheckForNull
    public void updateNotifications(NotificationsList notificationsList) {
        Vector<Notification> currentProductNotifications = null;
        int accountsCount = productList.size();
        for (int i=0; i<accountsCount; i++) {
            Product account = productList.elementAt(i);
            if (account != null) {
                // The previous vector is emptied in place before it is replaced, so any other
                // holder of that vector also sees it empty.
                if (account.getNotifications() != null) {
                    account.getNotifications().clear();
                }
                String productId = account.getProductId();
                currentProductNotifications = null;
                // Products with a null or empty id get null notifications; for any other product
                // notificationsList must be non-null, or the call throws.
                if (!TextUtils.isEmpty(productId)) {
                    currentProductNotifications = notificationsList.getNotificationsFromProductId(productId);
                }
                account.setNotifications(currentProductNotifications);
            }
        }
    }

}
