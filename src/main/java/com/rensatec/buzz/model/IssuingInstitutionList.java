package com.rensatec.buzz.model;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;

import java.util.List;
import java.util.Vector;

/**
 * Class that represents the List of Issuing Institutions.
 * 
 */
public class IssuingInstitutionList {
	
	/** the Institution List. */
	protected Vector<IssuingInstitution> institutionList = new Vector<IssuingInstitution>();

	/**
	 * get size of the list of Institution
	 * @return int
	 */
	public int getCount() {
		return institutionList.size();
	}
	
	/**
	 * get an Issuing Institution by position
	 * @param pos
	 * @return {@link IssuingInstitution}
	 */
	public IssuingInstitution elementAt(int pos) {
		IssuingInstitution result = null;
		// Positions at or past the end give null instead of throwing.
		if (pos < institutionList.size()) {
			result = institutionList.elementAt(pos);
		}
		return result;
	}
	
	/**
	 * Obtains the position of the desired institution
	 * @param institution
	 * @return int
	 */
	public int getInstitutionPosition(IssuingInstitution institution) {
		// Lookup is by identity, because IssuingInstitution does not override equals here. Returns
		// -1 when absent.
		return institutionList.indexOf(institution);
	}
	
	/** 
	 * get the institution that matches a CIF
	 * @param cif
	 * @return {@link IssuingInstitution}
	 */
	public IssuingInstitution getInstitutionFromCif(String cif) {
		// Matches the CIF exactly against the bank code, then the institution id, with no zero
		// stripping. So "005" does not match "5", unlike in getInstitutionFromCifAndSuffix.
		IssuingInstitution institution = null;
		if (cif != null) {
			IssuingInstitution candidate;
			int count = institutionList.size();
			for (int i=0; i<count && institution==null; i++) {
				candidate = institutionList.elementAt(i);
				if (candidate != null) {
					if (cif.equals(candidate.getBankCode())) {
						institution = candidate;
					}
					else if (cif.equals(candidate.getIssuingInstitutionId()))
						institution = candidate;
				}
					
			}
		}
		return institution;
	}
	
	/** 
	 * get the institution that matches the CIF and Suffix
	 * (if not found then attempts to localize the 999 suffixId)
	 * 
	 * @param cif optionally zero-padded
	 * @param suffix optional (null supported)
	 * @return {@link IssuingInstitution}
	 */
	public IssuingInstitution getInstitutionFromCifAndSuffix(String cif, String suffix) {

		// Example: cif "00123" with suffix "7" first looks for code or id 123 with suffix 7. If
		// none, it tries suffix 999 for the same code. A null suffix has no fallback.
		IssuingInstitution result = doGetInstitutionFromCifAndSuffix(cif, suffix);
		if ((result == null) && (suffix != null)) {
			// "999" acts as the catch-all suffix for a CIF when the requested suffix is absent.
			result = doGetInstitutionFromCifAndSuffix(cif, "999");
		}

		return result;
	}
	
	/** 
	 * get the institution that matches the CIF and Suffix
	 * @param cif optionally zero-padded
	 * @param suffix optional (zero-padded)
	 * @return {@link IssuingInstitution}
	 */
	private IssuingInstitution doGetInstitutionFromCifAndSuffix(String cif, String suffix) {
		IssuingInstitution institution = null;
		if (!TextUtils.isEmpty(cif)) {
			// Both the CIF and the stored code and id go through removeLeftZeroes, so padded and
			// unpadded forms compare alike.
			String id = Tools.removeLeftZeroes(cif);
			IssuingInstitution candidate;
			String auxIssuingBankCode;
			String auxIssuingInstitutionId;
			String auxTypeIssuing;
			String auxSuffix;
			int count = institutionList.size();
			// The first matching institution in list order wins.
			for (int i=0; i<count && institution==null; i++) {
				candidate = institutionList.elementAt(i);
				if (candidate != null) {
					auxIssuingBankCode = Tools.removeLeftZeroes(candidate.getBankCode());
					auxIssuingInstitutionId = Tools.removeLeftZeroes(candidate.getIssuingInstitutionId());
					if (id.equals(auxIssuingBankCode) || id.equals(auxIssuingInstitutionId)) {
						// With no suffix, only an institution typed "TRIBUTO" (any case)
						// qualifies.
						if (suffix == null) {
							auxTypeIssuing = candidate.getTypeIssuing();
							if ("TRIBUTO".equalsIgnoreCase(auxTypeIssuing)) {
								institution = candidate;
							}
						}
						else {
							auxSuffix = candidate.getSuffix();
							// Compared as integers, so "005" equals "5". When either side parses
							// to null, there is no match.
							final Integer intSuffix = Tools.parseInteger(suffix);
							final Integer intAuxSuffix = Tools.parseInteger(auxSuffix);
							if (intSuffix != null && intAuxSuffix != null && intSuffix.equals(intAuxSuffix)) {
								institution = candidate;
							}
						}
					}

				}

			}
		}
		return institution;
	}

	
	/**
	 * Add an item to the list
	 * @param institution
	 */
	public void addInstitution(IssuingInstitution institution) {
		// Null is ignored, so the lookups only skip nulls defensively.
		if (institution != null) {
			institutionList.addElement(institution);
		}
	}
	
	/**
	 * clear item of the list
	 */
	public void clearData() {
		institutionList.removeAllElements();
	}

	public List<IssuingInstitution> getIssuingInstitutions() {
		// Returns the backing Vector itself, so changes made through it alter this list.
		return institutionList;
	}
}
