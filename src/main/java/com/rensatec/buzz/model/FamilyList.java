package com.rensatec.buzz.model;

import java.util.Vector;

import javax.annotation.CheckForNull;

public class FamilyList {

    /**
     * Families held in memory.
     */
    protected Vector<Family> familyList;
    
    public FamilyList() {
        familyList = new Vector<Family>();
    }

    public int getCount() {
        return familyList.size();
    }

    @CheckForNull
    public Family getFamilyAtPosition(final int position) {

    	Family family = null;

        // Positions at or beyond the size give null.
        if(position < familyList.size()) {
        	family = familyList.elementAt(position);
        }

        return family;

    }

    public int getFamilyPosition(final Family family) {
        return familyList.indexOf(family);
    }

    @CheckForNull
    public Family  getFamilyFromFamilyCode(final String code) {
    	Family family = null;
        if (code != null) {
        	int i = 0;
            final int count = familyList.size();
            // Linear scan that stops at the first family whose code equals the argument, so with
            // duplicate codes the earliest one wins; a null code gives null.
            while (i < count && family == null) {
            	Family auxFamily = familyList.elementAt(i);
                if (auxFamily != null && code.equals(auxFamily.getCode())) {
                    family = auxFamily;
                }
                i++;
            }
        }
        return family;
    }

    public void addFamily(final Family family) {
        if (family != null) {
        	familyList.addElement(family);
        }
    }

    public void clearData() {
    	familyList.removeAllElements();
    }

    public Vector<Family> getFamilyList() {
        // Shallow copy: adding or removing through the result leaves this list unchanged, but the
        // Family objects are shared.
        return (Vector<Family>) familyList.clone();
    }

    public void setFamilyList(final Vector<Family> familyList) {
        this.familyList = familyList;
    }


}
