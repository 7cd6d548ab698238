/*
 * Extends CompanyAsset with the fields of a cash holding: tir, duration, period and a weight
 * within the cash group, all fixed at construction and read back through getters that may return
 * null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * The model of an investment product for a company
 * 
 */
public class CompanyCashAsset extends CompanyAsset {

  private Double tir;

  private Double duration;

  private Double period;

  private Double cashWeight;

  public CompanyCashAsset(String name, CompanyType type, Double originalEquity,
                          Double currentEquity, String currency, Double tir, Double duration,
                          Double period, Double cashWeight, Double weight, String ric,
                          String isin, String sector, String zone, Boolean isTotal) {

    // This constructor takes the equity values before the currency, while CompanyAsset takes the
    // currency first, so this call reorders them; keep both in step when adding a field.
    super(name, type, currency, originalEquity, currentEquity, weight, ric, isin, sector, zone, isTotal);

    this.tir = tir;
    this.duration = duration;
    this.period = period;
    this.cashWeight = cashWeight;
  }

  @CheckForNull
  public Double getTir() {
    return this.tir;
  }

  @CheckForNull
  public Double getDuration() {
    return this.duration;
  }

  @CheckForNull
  public Double getPeriod() {
    return this.period;
  }

  @CheckForNull
  public Double getCashWeight() {
    return this.cashWeight;
  }
}
