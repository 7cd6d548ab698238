/*
 * Holds three credential strings supplied together at construction, with getters only. Any of them
 * may be null, as the annotations mark, and nothing here checks or transforms them.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Security {
	
	protected String accessPassword;
	protected String transactionPassword;
	protected String otp;

	public Security(String accessPassword, String transactionPassword, String otp) {
		this.accessPassword = accessPassword;
		this.transactionPassword = transactionPassword;
		this.otp = otp;
	}
	
	@CheckForNull
	public String getAccessPassword() {
		return this.accessPassword;
	}
	
	@CheckForNull
	public String getTransactionPassword() {
		return this.transactionPassword;
	}
	
	@CheckForNull
	public String getOTP() {
		return this.otp;
	}

}
