package com.rensatec.buzz.model;

/**
 * An amount option of a payment (for example the total debt) with its description.
 */
public class Charge {

	private Double amount;
	private String description;

	public Charge(Double amount, String description) {
		this.amount = amount;
		this.description = description;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}
}
