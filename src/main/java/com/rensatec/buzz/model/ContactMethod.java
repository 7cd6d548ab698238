/*
 * Holds one way of reaching the customer: a type code, a mode code, a value and a flag for whether
 * it needs validation. The constructor turns the enum type into a string code through a static
 * map, so getTypeCode returns that string rather than the enum. MAIL and MOVIL have entries in the
 * map, but UNKNOWN does not, so it produces a null type code.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;

public class ContactMethod {

    public enum ContactMethodTypeCode {

        MAIL, MOVIL, UNKNOWN;

    }

    private String typeCode;
    private String modeCode;
    private String value;
    private Boolean needsValidation;


    /**
     * Filled once in the static block below, and only read afterwards through typeCodeForTypeCode.
     */
    private static HashMap<ContactMethodTypeCode, String> CONTACT_METHOD_TYPE_CODE_TO_TYPE_CODE = new HashMap<ContactMethod.ContactMethodTypeCode, String>();
    static {
        CONTACT_METHOD_TYPE_CODE_TO_TYPE_CODE.put(ContactMethodTypeCode.MAIL, "MC");
        CONTACT_METHOD_TYPE_CODE_TO_TYPE_CODE.put(ContactMethodTypeCode.MOVIL, "SM");
    }

    public ContactMethod(ContactMethodTypeCode typeCode, String modeCode, String value, Boolean needsValidation) {
        this.typeCode = typeCodeForTypeCode(typeCode);
        this.modeCode = modeCode;
        this.value = value;
        this.needsValidation = needsValidation;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getModeCode() {
        return modeCode;
    }

    public String getValue() {
        return value;
    }

    public Boolean getNeedsValidation() {
        return needsValidation;
    }

    /**
     * HashMap.get returns null for UNKNOWN and for a null argument, so the resulting typeCode is
     * null in both cases.
     */
    public static String typeCodeForTypeCode(ContactMethodTypeCode documentType) {
        return CONTACT_METHOD_TYPE_CODE_TO_TYPE_CODE.get(documentType);
    }

}
