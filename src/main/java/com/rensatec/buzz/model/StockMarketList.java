/*
 * Keeps an ordered Vector of StockMarket entries and looks them up by position, by any of a
 * market's codes, by RIC, or as the default market. Lookups scan in insertion order and return the
 * first match or null. addStockMarket ignores null, and clearData empties the list so it can be
 * refilled.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class StockMarketList {

	protected Vector<StockMarket> stockMarketList = new Vector<>();
	
	public StockMarketList(){
	}
	
	public int getCount() {
		return stockMarketList.size();
	}

	/**
	 * Returns the backing vector itself, so callers that change it change this list.
	 */
	public List<StockMarket> getStockMarkets() {
		return this.stockMarketList;
	}

	@CheckForNull
	protected StockMarket elementAt(int position) {
		StockMarket market = null;
		// A position equal to or past the size yields null instead of an exception.
		if (position<stockMarketList.size()){
			market = stockMarketList.elementAt(position);
		}
		return market;
	}

	public int getStockMarketPosition(StockMarket stockMarket) {
		return stockMarketList.indexOf(stockMarket);
	}

	@CheckForNull
	public StockMarket getStockMarketFromStockMarketCode(String code) {
		StockMarket market = null;
		if(code!=null){
			final int stockMarketCount =stockMarketList.size();
			// Both loop conditions test market == null, so the search stops at the first hit. If
			// code "X" appears in the codes of the second and third markets, the second market is
			// returned.
			for (int i=0; i<stockMarketCount && market == null ; i++ ){
				StockMarket auxMarket = stockMarketList.elementAt(i);
				if(auxMarket!=null){
					ArrayList<String> auxMarketCodes=auxMarket.getCodes();
					if(auxMarketCodes!=null){
						final int marketCodesCount=auxMarketCodes.size();
						for(int j=0;j<marketCodesCount && market==null;j++){
							String auxMarketCode = auxMarketCodes.get(j);
							if(auxMarketCode!=null && code.equals(auxMarketCode)){
								market=auxMarket;
							}
						}
					}
				}
			}
		}
		return market;
	}

	@CheckForNull
	public StockMarket getStockMarketFromStockMarketRic(String ric) {
		StockMarket market = null;
		if(ric != null ){
			int count = stockMarketList.size();
			for (int i=0; i<count && market == null; i++ ){
				StockMarket auxMarket = stockMarketList.elementAt(i);
				if(auxMarket!=null && ric.equals(auxMarket.getRic())){
					market=auxMarket;
				}
			}
		}
		return market;
	}

	@CheckForNull
	public StockMarket getDefaultStockMarket() {
		StockMarket market = null;
		final int count = stockMarketList.size();
		for (int i=0; i<count && market == null ; i++ ){
			StockMarket auxMarket = stockMarketList.elementAt(i);
			if(auxMarket!=null){
				if(auxMarket.isDefaultMarket()){
					market=auxMarket;
				}
			}
		}
		// When no entry is flagged as default, falls back to a RIC lookup with
		// Constants.DEFAULT_STOCK_MARKET; the result can still be null.
		if(market==null){
			market=getStockMarketFromStockMarketRic(Constants.DEFAULT_STOCK_MARKET);
		}
		
		return market;
	}

	public void addStockMarket(StockMarket stockMarket) {
		if(stockMarket!=null){
			this.stockMarketList.addElement(stockMarket);
		}
	}

	public void clearData(){
		this.stockMarketList.removeAllElements();
	}
}
