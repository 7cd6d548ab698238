/*
 * Holds an executive's main branch code, vpe code, name and email, set once in the constructor and
 * only read afterwards.
 */
package com.rensatec.buzz.model;

public class Executive {

	private String mainBranchCode, vpeCode, name, email;

	public Executive(String mainBranchCode, String vpeCode, String name,
			String email) {
		super();
		this.mainBranchCode = mainBranchCode;
		this.vpeCode = vpeCode;
		this.name = name;
		this.email = email;
	}

	public String getMainBranchCode() {
		return mainBranchCode;
	}

	public String getVpeCode() {
		return vpeCode;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

}
