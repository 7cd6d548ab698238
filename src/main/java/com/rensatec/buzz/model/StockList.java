/*
 * Holds a list of stocks on top of ProductList. It adds lookups by identifier, RIC, ISIN plus
 * market code, and type; each scans the inherited productList vector in order and returns the
 * first match. updateSecuritiesFromStockAccount copies held and available securities counts from
 * the stock list inside an account's details into the matching stocks here. shortSearchResults
 * reorders this list in place, and getOwnProducts builds a new filtered list.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class StockList extends ProductList {

	/**
	 * A null argument is ignored, so this method never adds null entries.
	 */
	public void addStock(Stock stock){
		if(stock!=null){
			super.addProduct(stock);
		}
	}

	/**
	 * Returns null when no product has that identifier or when the match is not a Stock.
	 */
	public Stock getStockFromStockIdentifier(String number){
		Stock stock = null;
		Product p = super.getProductFromProductIdentifier(number);
		if(p != null && p instanceof Stock){
			stock = (Stock) p;
		}
		return stock;
	}

	@CheckForNull
	public Stock getStockFromRIC(String RIC) {
		Stock stock = null;
		if(RIC != null) {
			int size = productList.size();
			for(int i=0; i<size; i++){
				Product product = productList.elementAt(i);
				if (product != null && product instanceof Stock) {
					Stock auxStock = (Stock) product;
					if (RIC.equals(auxStock.getRIC())){
						stock = auxStock;
						break;
					}
				}
			}
		}
		return stock;
	}

	@CheckForNull
	public Stock getStockFromISIN(String isin, String marketCode) {
		Stock stock = null;
		if(isin != null && marketCode!=null) {
			int size = productList.size();
			for(int i=0; i<size; i++){
				Product product = productList.elementAt(i);
				if (product != null && product instanceof Stock) {
					Stock auxStock = (Stock) product;
					if (isin.equals(auxStock.getISIN()) && marketCode.equals(auxStock.getMarketCode())){
						stock = auxStock;
						break;
					}
				}
			}
		}
		return stock;
	}

	@CheckForNull
	public ArrayList<Stock> getStocksForType(Stock.StockType type) {
		ArrayList<Stock> stocks = null;
		if((productList!=null)&&(type!=null)) {
			stocks = new ArrayList<>();
			int size = productList.size();
			for(int i=0; i<size; i++){
				Product product = productList.elementAt(i);
				if (product instanceof Stock) {
					Stock stock = (Stock) product;
					if(type.equals(Stock.StockType.ALL) || type.equals(stock.getTypeCode()))
						stocks.add(stock);
				}
			}
		}
		return stocks;
	}

	@CheckForNull
	public Stock getStockAtPosition(int position){
		Stock result = null;
		if(position >= 0 && position <= this.productList.size()){
			Product p = super.elementAt(position);
			if(p instanceof Stock){
				result = (Stock) p;
			}
		}
		return result;
	}

	public void updateSecuritiesFromStockAccount(StockAccount stockAccount) {
		Vector<Product> productListFromAccount = null;
		Stock stock;
		StockList stockListFromAccount;
		// The account's details may not be loaded; in that case there is no source list and
		// nothing is updated.
		StockAccount.StockAccountDetails details = stockAccount.getDetails();
		if(details!=null) {
			stockListFromAccount = details.getStockList();
		}else{
			stockListFromAccount=null;
		}
		
		if(stockListFromAccount!=null){
			productListFromAccount = stockListFromAccount.productList;
		}
		
		// Update current stocks in stock list with securities number from stock account stock list
		
		if(this.productList!=null && productListFromAccount!=null) {
			int size = this.productList.size();
			for(int i=0; i<size; i++){
				Product product = this.productList.elementAt(i);
				if (product instanceof Stock) {
					stock = (Stock) product;
					// Matching relies on Stock's own equals. A stock not found in the account's
					// list keeps its current counts.
					int index = productListFromAccount.indexOf(stock);
					if(index!=-1){
						Stock stockFromkStockAccount = (Stock) productListFromAccount.get(index);
						stock.setSecurities(stockFromkStockAccount.getSecurities());
						stock.setAvailableSecurities(stockFromkStockAccount.getAvailableSecurities());
					}
				}
			}
		}
	
	}

	/**
	 * Collects the stocks whose securities count is null or not positive and skips everything
	 * else. For example, [A(5), B(null), C(0), D(2)] collects B and C.
	 */
	public void shortSearchResults() {
		Vector<Product> products = new Vector<>();
		for (Product product : productList) {
			if(product instanceof Stock){
				Stock stock = (Stock) product;
				Integer securities = stock.getSecurities();
				if (securities != null){
					if (securities.intValue() > 0){
						continue;
					}
				}
			}else{
				continue;
			}
			products.add(product);
		}
		// Removing the collected stocks and appending them again moves them to the end in their
		// scanned order, so the example above becomes [A, D, B, C].
		this.productList.removeAll(products);
		this.productList.addAll(products);
	}
	
	/**
	 * Returns a new list holding only the "own" stocks of this list
	 */
	public StockList getOwnProducts() {
		// The new list shares the same Stock objects as this one; only the containing list is new.
		StockList products = new StockList();
		int size = getCount();
		for (int i = 0; i < size; i++) {
			Stock product = getStockAtPosition(i);
			if (product != null && product.isOwn()) {
				products.addStock(product);
			}
		}
		return products;
	}

}
