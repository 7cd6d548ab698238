/*
 * Code and description pair, with a static helper that returns the first entry in a list whose
 * code equals a given id, or null when none matches.
 */
package com.rensatec.buzz.model;

import java.util.Iterator;
import java.util.List;

public class Reasons {
	String code;
	String description;
	
	

	public Reasons(String code, String description) {
		super();
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
	
	public static Reasons getReason (List<Reasons> reason, String dstProductId) {
		Iterator<Reasons> iterator = reason.iterator();
		while (iterator.hasNext()) {
			Reasons reasons = iterator.next();
			// Both the list and each entry's code must be non-null, or this throws
			// NullPointerException.
			if (reasons.getCode().equals(dstProductId)) {
				return reasons;
			}
		}
		
		return null;
	}
	
}
