package com.rensatec.buzz.model;

/**
 * @brief ModuleLiteralString class: one configured literal of a module (id, type and text)
 */
public class ModuleLiteralString {

	protected String id;
	protected String type;
	protected String text;

	public ModuleLiteralString(String id, String type, String text) {
		this.id = id;
		this.type = type;
		this.text = text;
	}

	public String getId() {
		return this.id;
	}

	public String getText() {
		return this.text;
	}
}
