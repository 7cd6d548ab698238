/*
 * Value type for a coded entry that also carries the code and description of its parent entry. All
 * four fields are set only by the constructor. toString joins the parent description and the entry
 * description for display.
 */
package com.rensatec.buzz.model;

import java.util.List;

public class Subject {
    private String code;
    private String description;
    private String parentCode;
    private String parentDescription;

    public Subject(String code, String description, String parentCode, String parentDescription) {
        this.code = code;
        this.description = description;
        this.parentCode = parentCode;
        this.parentDescription = parentDescription;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getParentDescription() {
        return parentDescription;
    }

    @Override
    public String toString() {
        // Plain concatenation with no null handling: parentDescription "Loans" and description
        // "Personal" give "Loans - Personal"; a null parent gives "null - Personal".
        return parentDescription +" - "+ description;
    }

    public List<Subject> getSubItemsFromCode(String codRubro) {
        return null;
    }


}
