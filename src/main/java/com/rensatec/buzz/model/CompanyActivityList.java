/*
 * Keeps CompanyActivity records in insertion order, backed by a Vector. Callers add activities one
 * at a time, then read them by position or copy them out as an ArrayList or an array.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class CompanyActivityList {

	private Vector<CompanyActivity> assetList = new Vector<CompanyActivity>();

	public int getCount() {
		return assetList.size();
	}

	@CheckForNull
	public CompanyActivity elementAt(int position) {
		CompanyActivity companyActivity = null;
		// A position at or past the end gives null instead of an exception; for example, with
		// three items, position 3 returns null.
		if (position < assetList.size())
			companyActivity = assetList.elementAt(position);

		return companyActivity;
	}

	public int getActivityPosition(CompanyActivity companyActivity) {
		return assetList.indexOf(companyActivity);
	}

	public void addActivity(CompanyActivity companyActivity) {
		// Null activities are dropped, so getCount counts only the activities actually stored.
		if (companyActivity != null) {
			assetList.addElement(companyActivity);
		}
	}

	public void clearData() {
		assetList.removeAllElements();
	}

	@CheckForNull
	public CompanyActivity[] getCompanyActivities() {

		CompanyActivity[] companyAssets = null;

		ArrayList<CompanyActivity> list = this.getCompanyActivityList();

		if (list != null) {

			companyAssets = new CompanyActivity[list.size()];
			list.toArray(companyAssets);
		}

		return companyAssets;
	}

	public ArrayList<CompanyActivity> getCompanyActivityList() {

		ArrayList<CompanyActivity> list = new ArrayList<CompanyActivity>();

		for (CompanyActivity companyAsset : assetList) {

			list.add(companyAsset);
		}

		return list;
	}
}
