package com.rensatec.buzz.model;

/**
 * A note that the user keeps on a movement: its id on the server and its text.
 */
public class Note {

	private String id;
	private String note;

	public Note(String id, String note) {
		this.id = id;
		this.note = note;
	}

	public String getId() {
		return id;
	}

	public String getNote() {
		return note;
	}
}
