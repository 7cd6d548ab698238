/*
 * Keeps bank accounts in the product list inherited from ProductList and adds typed lookups by id,
 * by IBAN and by position, each returning null when no BankAccount matches. getAccountList and
 * getAccounts drop stored products that aren't bank accounts. getOwnProducts builds a new list of
 * own accounts, and addNonOwnProductsToProductListIfNecessary merges in another list's non-own
 * accounts whose id is absent here.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.commons.tools.ToolsBanking;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class BankAccountList extends ProductList {

	public void addAccount(BankAccount account) {
		if(account!=null){
			super.addProduct(account);
		}
	}
	
	@CheckForNull
	public BankAccount getAccountFromAccountIdentifier(String number) {
		BankAccount account = null;
		Product p = getProductFromProductIdentifier(number);
		if(p instanceof BankAccount){
			account = (BankAccount)p;
		}
		return account;
	}
	
	@CheckForNull
	public BankAccount getAccountFromAccountIban(String accountIban) {
		
		BankAccount account = null;
		if(accountIban!=null) {
			
			// The target and each stored IBAN go through the same cleanup helper before comparing,
			// so they match on the helper's output rather than the raw text.
			String targetIban = ToolsBanking.ibanAccountNumberCleanup(accountIban);
			
			int size = getCount();
			
			// The account==null test ends the loop at the first match, so with duplicate IBANs the
			// lowest position wins.
			for(int i=0; i<size && account==null; i++)
			{
				BankAccount auxAccount = getAccountAtPosition(i);
				
				if(auxAccount!=null) {
					
					String auxIban = auxAccount.getIBAN();
					
					if(auxIban!=null) {
						auxIban = ToolsBanking.ibanAccountNumberCleanup(auxIban);
						if(targetIban.equals(auxIban)) {
							account = auxAccount;
						}
					}
				}
			}
		}
		
		return account;
	}
	
	public ArrayList<BankAccount> getAccountList() {
		ArrayList<BankAccount> list = new ArrayList<BankAccount>();
		// Products of other types are skipped, so the result can be shorter than getCount().
		for(Product product : productList) {
			if (product instanceof BankAccount) {
				list.add((BankAccount)product);
			}
		}
		return list;
	}
	
	@CheckForNull
	public BankAccount[] getAccounts() {
		BankAccount[] accounts = null;
		ArrayList<BankAccount> list = getAccountList();
		// getAccountList always returns a new list, so this yields an array, empty when there are
		// no accounts.
		if(list!=null){
			accounts = new BankAccount[list.size()];
			list.toArray(accounts);
		}
		return accounts;
	}

	@CheckForNull
	public BankAccount getAccountAtPosition(int position) {
		BankAccount result = null;
		if (position >= 0 && position <= productList.size()){
			Product p = super.elementAt(position);
			if( p instanceof BankAccount){
				result = (BankAccount)p;
			}
		}
		return result;
	}
	
	public BankAccountList getOwnProducts() {
		BankAccountList products = new BankAccountList();
		
		int size = getCount();
		
		for (int i = 0; i < size; i++) {
			BankAccount account = getAccountAtPosition(i);
			if (account!=null && account.isOwn()) {
				products.addAccount(account);
			}
		}
		
		return products;
	}
	
	/**
	 * Add non-own product to this product list if they don't exist.
	 * @param anotherAccountList
	 */
	public void addNonOwnProductsToProductListIfNecessary(BankAccountList anotherAccountList) {
		
		if (anotherAccountList!=null) {
			
			int anotherAccountSize = anotherAccountList.getCount();
			for( int k = 0; k < anotherAccountSize; k++ ) {
				
				BankAccount anotherAccount = anotherAccountList.getAccountAtPosition(k);
					
				// Own accounts from the other list are never merged; a non-own account is added
				// only when its product id isn't already found here.
				if(anotherAccount!=null && !anotherAccount.isOwn()) {
					
					String anotherAccountId = anotherAccount.getProductId();
						
					Product innerProduct = getProductFromProductIdentifier(anotherAccountId);
					
					if(innerProduct!=null) {
						//nothing to do
					} else {
						//add product
						addAccount(anotherAccount);
					}
				}
			}
		}
	}
}
