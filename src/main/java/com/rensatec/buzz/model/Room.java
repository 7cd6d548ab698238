/*
 * Holds four strings for a room, set once at construction with no setters; getRoom picks a room
 * from a list by its desRoom value.
 */
package com.rensatec.buzz.model;

import java.util.List;

public class Room {

	String codRoom;
	String desRoom;
	String desAddress;
	String numPhone;

	public Room(String codRoom, String desRoom, String desAddress,
			String numPhone) {
		super();
		this.codRoom = codRoom;
		this.desRoom = desRoom;
		this.desAddress = desAddress;
		this.numPhone = numPhone;
	}

	/**
	 * Returns the first room whose desRoom equals the argument exactly, case included, or null
	 * when none matches or the list is empty.
	 */
	public static Room getRoom(List<Room> rooms, String room) {
		for (Room r : rooms) {
			if (r.getDesRoom().equals(room)) {
				return r;
			}
		}
		return null;

	}

	public String getCodRoom() {
		return this.codRoom;
	}

	public String getNumPhone() {
		return this.numPhone;
	}

	public String getDesAddress() {
		return this.desAddress;
	}

	public String getDesRoom() {
		return this.desRoom;
	}

}
