/*
 * Read-only holder, through its getters, of one debt record: holder name, total and partial
 * amounts as nullable Double, and the date kept as text.
 */
package com.rensatec.buzz.model;

public class CantvDebt {

	String holderName;
	Double totalDebt;
	Double partialDebt;
	String date;
	
	public CantvDebt(String holderName, Double totalDebt, Double partialDebt, String date) {
		this.holderName = holderName;
		this.totalDebt = totalDebt;
		this.partialDebt = partialDebt;
		this.date = date;
	}

	public String getHolderName() {
		return holderName;
	}

	public Double getTotalDebt() {
		return totalDebt;
	}

	public Double getPartialDebt() {
		return partialDebt;
	}

	public String getDate() {
		return date;
	}

	
}
