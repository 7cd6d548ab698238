/*
 * Holds a customer's profile: identifier, document, name parts, phone and email with their
 * validation flags, last access date, identification and client types, segments, and flags for
 * signed contracts and device-token access. Every value is set in the single constructor and there
 * are no setters. getFullName builds a display name from the three name parts and skips any part
 * that is empty, and the nested Segment class holds one code and description pair.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class CustomerInformation {

	protected String id;
	protected String document;
	protected String name;
	protected String surname;
	protected String surname2;
	protected String phone;
	protected boolean isPhoneValidated;
	protected String email;
	protected boolean isEmailValidated;
	protected Date lastAccessDate;
	private String identificationTypeCode;
	private String identificationTypeDescription;
	private String clientTypeCode;
	private String clientTypeDescription;
	/**
	 * Stored as given rather than copied, so the caller and getSegments share one list.
	 */
	private ArrayList<Segment> segments;
	protected boolean hasSignedMultichannelContract;
	protected boolean hasSignedServiceAppendix;
	protected boolean canAccessWithDeviceToken;

	public CustomerInformation(String id, String document, String name, 
			String surname, String surname2, String phone, 
			boolean isPhoneValidated, String email, 
			boolean isEmailValidated, Date lastAccessDate, 
			String identificationTypeCode, String identificationTypeDescription, String clientTypeCode,
			String clientTypeDescription, ArrayList<Segment> segments,
			boolean hasSignedMultichannelContract,
			boolean hasSignedServiceAppendix,
			boolean canAccessWithDeviceToken) {
		super();
		this.id = id;
		this.document = document;
		this.name = name;
		this.surname = surname;
		this.surname2 = surname2;
		this.phone = phone;
		this.isPhoneValidated = isPhoneValidated;
		this.email = email;
		this.isEmailValidated = isEmailValidated;
		this.lastAccessDate = lastAccessDate;
		this.identificationTypeCode = identificationTypeCode;
		this.identificationTypeDescription = identificationTypeDescription;
		this.clientTypeCode = clientTypeCode;
		this.clientTypeDescription = clientTypeDescription;
		this.isPhoneValidated = isPhoneValidated;
		this.segments = segments;
		this.hasSignedMultichannelContract = hasSignedMultichannelContract;
		this.hasSignedServiceAppendix = hasSignedServiceAppendix;
		this.canAccessWithDeviceToken = canAccessWithDeviceToken;
	}

	@CheckForNull
	public String getId() {
		return id;
	}

	@CheckForNull
	public String getDocument() {
		return document;
	}

	@CheckForNull
	public String getName() {
		return name;
	}

	@CheckForNull
	public String getSurname() {
		return surname;
	}

	@CheckForNull
	public String getSurname2() {
		return surname2;
	}
	/**
	 * A space goes in only when the builder already holds text, so empty parts leave no leading or
	 * doubled spaces. For example, name "Ana", a null surname and surname2 "Pérez" give "Ana
	 * Pérez", and if all three parts are empty the result is "".
	 */
	public String getFullName() {
		final StringBuilder name = new StringBuilder();
		if (!TextUtils.isEmpty(this.name)) {
			name.append(this.name);
		}
		if (!TextUtils.isEmpty(this.surname)) {
			// TextUtils.isEmpty accepts any CharSequence, so here it checks whether the
			// StringBuilder has any length yet.
			if (!TextUtils.isEmpty(name)) {
				name.append(' ');
			}
			name.append(this.surname);
		}
		if (!TextUtils.isEmpty(this.surname2)) {
			if (!TextUtils.isEmpty(name)) {
				name.append(' ');
			}
			name.append(this.surname2);
		}
		return name.toString();
	}

	@CheckForNull
	public String getPhone() {
		return phone;
	}

	public boolean isPhoneValidated() {
		return isPhoneValidated;
	}

	@CheckForNull
	public String getEmail() {
		return email;
	}

	public boolean isEmailValidated() {
		return isEmailValidated;
	}

	@CheckForNull
	public String getIdentificationTypeCode() {
		return identificationTypeCode;
	}

	@CheckForNull
	public String getIdentificationTypeDescription() {
		return identificationTypeDescription;
	}

	@CheckForNull
	public String getClientTypeCode() {
		return clientTypeCode;
	}

	@CheckForNull
	public String getClientTypeDescription() {
		return clientTypeDescription;
	}

	/**
	 * 
	 * Customer's Segment
	 *
	 */
	public static class Segment {

		protected String code;
		protected String description;

        /**
         * Either value may be null; the getters return them as given.
         */
        public Segment(String code, String description) {
			super();
			this.code = code;
			this.description = description;
		}

		@CheckForNull
		public String getCode() {
			return code;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

	}

	@CheckForNull
	public ArrayList<Segment> getSegments() {
		return segments;
	}

	public boolean hasSignedMultichannelContract() {
		return hasSignedMultichannelContract;
	}
	
	public boolean hasSignedServiceAppendix() {
		return hasSignedServiceAppendix;
	}

	/**
	 * Returns the flag exactly as it was passed to the constructor.
	 */
	public boolean canAccessWithDeviceToken() {
		return canAccessWithDeviceToken;
	}

    /**
     * The Date is stored and returned by reference, so a caller that changes the returned object
     * also changes this instance's value.
     */
    public Date getLastAccessDate() { return lastAccessDate; }

}
