package com.rensatec.buzz.model;

/**
 * An area (rubro) of the subjects the user can contact the executive about: code and description.
 */
public class SubjectArea {

	private String code;
	private String description;

	public SubjectArea(String code, String description) {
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
