package com.rensatec.buzz.model;

import java.util.Vector;

/**
 * Class that represents the list of Issuing Institutions Fields
 * 
 */
public class IssuingInstitutionFieldList {
	
	/** The field List. */
	protected Vector<IssuingInstitutionField> fieldList = new Vector<IssuingInstitutionField>();

	/**
	 * get size of the list of fields
	 * @return int
	 */
	public int getCount() {
		return fieldList.size();
	}
	
	/**
	 * get a field by position
	 * @param pos
	 * @return {@link IssuingInstitutionField}
	 */
	public IssuingInstitutionField elementAt(int pos) {
		// Positions at or past the end give null instead of throwing.
		IssuingInstitutionField result = null;
		if (pos < fieldList.size()) {
			result = fieldList.elementAt(pos);
		}
		return result;
	}
	
	/**
	 * Obtains the position of the desired field
	 * @param institutionField
	 * @return int
	 */
	public int getInstitutionFieldPosition(IssuingInstitutionField institutionField) {
		// indexOf uses equals, which IssuingInstitutionField does not override here, so lookup is
		// by identity. Returns -1 when absent.
		return fieldList.indexOf(institutionField);
	}
	
	/** 
	 * get the field that matches an "id"
	 * @param id
	 * @return {@link IssuingInstitutionField}
	 */
	public IssuingInstitutionField getInstitutionFieldFromId(String id) {
		// A null id returns null without scanning. When several fields share an id, the first in
		// list order wins.
		IssuingInstitutionField field = null;
		if (id != null) {
			IssuingInstitutionField candidate;
			int count = fieldList.size();
			for (int i=0; i<count && field==null; i++) {
				candidate = fieldList.elementAt(i);
				if (candidate != null) {
					if (id.equals(candidate.getId())) {
						field = candidate;
					}
				}
					
			}
		}
		return field;
	}
	
	/**
	 * Add an item to the list
	 * @param field
	 */
	public void addInstitutionField(IssuingInstitutionField field) {
		// Null is ignored. Duplicate ids are accepted, and lookups by id return the first one.
		if (field != null) {
			fieldList.addElement(field);
		}
	}
	
	/**
	 * clear item of the list
	 */
	public void clearData() {
		fieldList.removeAllElements();
	}
}
