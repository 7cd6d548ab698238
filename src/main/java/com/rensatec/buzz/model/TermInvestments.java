/*
 * A plain holder of seven string values for a term investment, all set once by the constructor and
 * returned unchanged by the getters. No value is parsed or checked here, so amounts, rates, terms
 * and the due date stay as the exact text they were given.
 */
package com.rensatec.buzz.model;

public class TermInvestments {
	
	protected String numContrato;
	protected String codTipo;
	protected String desTipo;
	protected String fecVencimiento;
	protected String monto;
	protected String monTasa;
	protected String cantPlazo;

	public TermInvestments (
		String numContrato,
		String codTipo,
		String desTipo,
		String fecVencimiento,
		String monto,
		String monTasa,
		String cantPlazo
	)
	{

		this.numContrato = numContrato;
		this.codTipo = codTipo;
		this.desTipo = desTipo;
		this.fecVencimiento = fecVencimiento;
		this.monto = monto;
		this.monTasa = monTasa;
		this.cantPlazo = cantPlazo;

	}

	public String getNumContrato() {
		return numContrato;
	}

	public String getCodTipo() {
		return codTipo;
	}

	public String getDesTipo() {
		return desTipo;
	}	

	public String getFecVencimiento() {
		return fecVencimiento;
	}

	public String getMonto() {
		return monto;
	}

	public String getMonTasa() {
		return monTasa;
	}

	public String getCantPlazo() {
		return cantPlazo;
	}
}
