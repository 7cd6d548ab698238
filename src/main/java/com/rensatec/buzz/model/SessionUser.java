/*
 * Holds one session's user identifiers. The host session id, card number and client number are
 * fixed at construction. The identity document is split into an indicator and a number. The
 * profile code and the other text field start null and are filled later through setters.
 */
package com.rensatec.buzz.model;

public class SessionUser {
	private String codeProfile, provimillas;
	private String hostSessionId;
	private String cardNumber;
	private String clientNumber;
	private String numCedula;
	private String indCedula;

	public SessionUser(String hostSessionId, String cardNumber,
			String clientNumber, String numCedula) {
		super();
		this.hostSessionId = hostSessionId;
		this.cardNumber = cardNumber;
		this.clientNumber = clientNumber;
		// The input needs at least three characters, or substring throws, and null throws too. Its
		// first character becomes indCedula and everything from index 3 on becomes numCedula, so
		// "ABC123" gives "A" and "123", dropping "B" and "C".
		this.numCedula = numCedula.substring(3);
		this.indCedula = numCedula.substring(0,1);
		
	}

	public String getHostSessionId() {
		return hostSessionId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public String getIndCedula() {
		return indCedula;
	}

	public void setIndCedula(String indCedula) {
		this.indCedula = indCedula;
	}

	public String getNumCedula() {
		return numCedula;
	}

	public void setNumCedula(String numCedula) {
		this.numCedula = numCedula;
	}

	public String getProvimillas() {
		return provimillas;
	}

	public void setProvimillas(String provimillas) {
		this.provimillas = provimillas;
	}

	public String getCodeProfile() {
		return codeProfile;
	}

	public void setCodeProfile(String codeProfile) {
		this.codeProfile = codeProfile;
	}
	


}
