/*
 * Pairs an Executive with a contact phone number, city, email and a list of SubjectArea items. The
 * list is stored and returned as the same reference, so changes made through getItems reach this
 * object.
 */
package com.rensatec.buzz.model;

import java.util.List;

public class ExecutiveContact {

	private List<SubjectArea> items;
	private String phoneNumber, city, email;
	private Executive executive;

	public ExecutiveContact(List<SubjectArea> items, String phoneNumber,
			String city, String email, Executive executive) {
		super();
		this.items = items;
		this.phoneNumber = phoneNumber;
		this.city = city;
		this.email = email;
		this.executive = executive;
	}

	public List<SubjectArea> getItems() {
		return items;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public Executive getExecutive() {
		return executive;
	}

}
