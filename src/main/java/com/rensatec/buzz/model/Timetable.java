/*
 * Models one timetable entry as a code, a description and an availability indicator, with a static
 * helper that looks up an entry in a list by its code.
 */
package com.rensatec.buzz.model;

import java.util.List;

public class Timetable {

	String codTimetable;
	String desTimeTable;
	String indDisponible;

	public Timetable (
		String codTimetable,
		String desTimeTable,
		String indDisponible
	)
	{

		this.codTimetable = codTimetable;
		this.desTimeTable = desTimeTable;
		this.indDisponible = indDisponible;
	}

	/**
	 * Linear scan that returns the first entry whose code equals id, or null when none does; a
	 * null id just returns null, but an entry with a null code throws NullPointerException.
	 */
	public static Timetable getTimetable(List<Timetable> timetable, String id){
		for (Timetable list : timetable) {
			if(list.getCodTimetable().equals(id)){
				return list;
			}
		}	
		return null;
	}

	public String getCodTimetable() {
		return codTimetable;
	}

	public String getIndDisponible(){
		return indDisponible;
	}

	public String getDesTimeTable(){
		return this.desTimeTable;
	}
}
