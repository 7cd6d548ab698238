package com.rensatec.buzz.model;

import java.util.Date;

/**
 * A file attached to a movement. Size is in Kb; content is the file's data as the server sends it
 * (Base64 text), and is null in list entries.
 */
public class AssociatedFile {

	private String id;
	private String name;
	private Double size;
	private String format;
	private Date modifiedDate;
	private String content;

	public AssociatedFile(String id, String name, Double size, String format, Date modifiedDate,
			String content) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.format = format;
		this.modifiedDate = modifiedDate;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getSize() {
		return size;
	}

	public void setSize(Double size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
