package com.rensatec.buzz.model;

/**
 * A bank from the tables list (lisBancos): its code and its name.
 */
public class Bank {

	private String code;
	private String description;

	public Bank(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
