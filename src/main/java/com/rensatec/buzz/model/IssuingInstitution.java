package com.rensatec.buzz.model;

/**
 * Class that represents an issuing institution
 * 
 */
public class IssuingInstitution {

	/** Bank Code. */
	private String issuingBankCode;
	
	/** Description of Issuing Institution. */
	private String description;
	
	/** key. */
	private String key;
	
	/** Operation Code. */
	private String operationCode;
	
	/** Type of Issuing Institution, Ej TRIBUTO. */
	private String typeIssuing;
	
	/** Suffix, Ej 005 */
	private String suffix;
	
	/** List of Issuing Institution Fields. */
	private IssuingInstitutionFieldList fields;
	
	/** Id of Issuing Institution. */
	private String issuingInstitutionId;
	
	/**
	 * Constructor of {@link IssuingInstitution}.
	 * @param issuingBankCode				Bank Code.
	 * @param description					Description of Issuing Institution.
	 * @param key							Key.
	 * @param operationCode					Operation Code.
	 * @param typeIssuing					Type of Issuing Institution, Ej TRIBUTO.
	 * @param suffix						Suffix, Ej 005.
	 * @param issuingInstitutionId			Id of Issuing Institution.
	 */
	public IssuingInstitution(String issuingBankCode, String description, String key, String operationCode, String typeIssuing,
			String suffix, String issuingInstitutionId) {
		// Fields start as null here. They can be attached later through setFields, so getFields
		// may return null.
		this(issuingBankCode, description, key, operationCode, typeIssuing, suffix, null, issuingInstitutionId);
	}
	
	/**
	 * Constructor of {@link IssuingInstitution}.
	 * @param issuingBankCode				Bank Code.
	 * @param description					Description of Issuing Institution.
	 * @param key							Key.
	 * @param operationCode					Operation Code.
	 * @param typeIssuing					Type of Issuing Institution, Ej TRIBUTO.
	 * @param suffix						Suffix, Ej 005.
	 * @param fields						List of Issuing Institution fields.
	 * @param issuingInstitutionId			Id of Issuing Institution.
	 */
	public IssuingInstitution(String issuingBankCode, String description, String key, String operationCode, String typeIssuing,
			String suffix, IssuingInstitutionFieldList fields, String issuingInstitutionId) {
		
		// Values are stored exactly as given, with no null checks and no zero stripping.
		// IssuingInstitutionList strips leading zeros itself when matching by CIF and suffix.
		this.issuingBankCode = issuingBankCode;
		this.description = description;
		this.key = key;
		this.operationCode = operationCode;
		this.typeIssuing = typeIssuing;
		this.suffix = suffix;
		this.fields = fields;
		this.issuingInstitutionId = issuingInstitutionId;
	}
	
	/**
	 * IssuingInstitutionList matches a CIF against this code as well as against the institution
	 * id.
	 */
	public String getBankCode (){
		return issuingBankCode;
	}
	
	public String getDescription (){
		return description;
	}
		
	public String getKey (){
		return key;
	}
	
	public String getOperationCode (){
		return operationCode;
	}
	
	public String getTypeIssuing (){
		return typeIssuing;
	}
	
	/**
	 * IssuingInstitutionList compares the suffix as an integer, so "005" and "5" match.
	 */
	public String getSuffix (){
		return suffix;
	}
	public String getIssuingInstitutionId (){
		return issuingInstitutionId;
	}
	
	/**
	 * Lists hold this same object, so a new id takes effect at once in CIF lookups.
	 */
	public void setIssuingInstitutionId (String institutionId){
		issuingInstitutionId = institutionId;
	}
	
	public void setFields(IssuingInstitutionFieldList fields) {
		this.fields = fields;
	}

	/**
	 * Null when built with the seven-argument constructor and no later setFields call.
	 */
	public IssuingInstitutionFieldList getFields() {
		return fields;
	}
	

}
