/*
 * Holds optional extra settings: a MobileCashLimits object and a list of MobileOperator entries.
 * Each stays null until its setter is called, and the getters return the stored references
 * directly.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class ExtraConfiguration {
	private MobileCashLimits mobileCashLimits;
	private ArrayList<MobileOperator> mobileOperatorList;

	@CheckForNull
	public ArrayList<MobileOperator> getMobileOperatorList() {
		return mobileOperatorList;
	}

	@CheckForNull
	public void setMobileOperatorList(
			ArrayList<MobileOperator> mobileOperatorList) {
		this.mobileOperatorList = mobileOperatorList;
	}

	@CheckForNull
	public MobileCashLimits getMobileCashLimits() {
		return mobileCashLimits;
	}

	@CheckForNull
	public void setMobileCashLimits(MobileCashLimits mobileCashLimits) {
		this.mobileCashLimits = mobileCashLimits;
	}
}
