/*
 * Holds one company activity record with a date, an activity type, a stock name, a quantity, a
 * unit price and an equity value. All six are fixed at construction and read back through getters
 * that may return null. Instances are gathered in CompanyActivityList.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * The model of an activity of a company 
 * 
 */
public class CompanyActivity {
  
  private Date date;
  
	private String activityType;
	
  private String stockName;
  
  private Double quantity;

  private Double unitPrice;

	private Double equity;
	

	/**
	 * Stores every argument as given, with no checks, so any of the six fields may be null.
	 */
	public CompanyActivity(Date date, String activityType, String stockName,
	                       Double quantity, Double unitPrice, Double equity) {
		super();
		this.date = date;
		this.activityType = activityType;
		this.stockName = stockName;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.equity = equity;
	}

	@CheckForNull
  public Date getDate() {
    return this.date;
  }
  
  @CheckForNull
  public Double getEquity() {
    return this.equity;
  }
  
  @CheckForNull
  public String getActivityType() {
    return this.activityType;
  }
	
	@CheckForNull
	public Double getUnitPrice() {
	  return this.unitPrice;
	}
  
  @CheckForNull
	public Double getQuantity() {
	  return this.quantity;
	}
  
  @CheckForNull
	public String getStockName() {
	  return this.stockName;
	}
}
