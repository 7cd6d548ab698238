package com.rensatec.buzz.model;

/**
 * A contact phone of a product: its type (code and description) and its number.
 */
public class Phone {

	private String typeCode;
	private String typeDescription;
	private String phoneNumber;

	public Phone(String typeCode, String typeDescription, String phoneNumber) {
		this.typeCode = typeCode;
		this.typeDescription = typeDescription;
		this.phoneNumber = phoneNumber;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
