/*
 * Mutable holder pairing an int count with a Double amount; the no-argument constructor leaves the
 * count at 0 and the amount null until the setters run.
 */
package com.rensatec.buzz.model;

public class Provimillas {
	private int cantProvimillas;
	private Double montProvimillas;
	
	public Provimillas(int cantProvimillas, Double montProvimillas) {
		super();
		this.cantProvimillas = cantProvimillas;
		this.montProvimillas = montProvimillas;
	}

	public Provimillas() {
		super();
	}

	public int getCantProvimillas() {
		return cantProvimillas;
	}

	public void setCantProvimillas(int cantProvimillas) {
		this.cantProvimillas = cantProvimillas;
	}

	public Double getMontProvimillas() {
		return montProvimillas;
	}

	public void setMontProvimillas(Double montProvimillas) {
		this.montProvimillas = montProvimillas;
	}
	
	
	
}
