package com.rensatec.buzz.model;

/**
 * Class that represents an field of Issuing Institution
 * 
 */
public class IssuingInstitutionField {

	/** TYPE Date. */
	public static final String TYPE_DATE = "F4";
	
	/** Field Id. */
	private String id;
	
	/** compulsory. */
	private boolean compulsory;
	
	/** internallyProcessed. */
	private boolean internallyProcessed;
	
	/** isInputToPayment. */
	private boolean isInputToPayment;
	
	/** Type of field. */
	private String type;
	
	/** Maximum length. */
	private int maximumLength;
	
	/** value. */
	private String value;
	
	/** Control code. */
	private String controlCode;
	
	/** Literal Code. */
	private String literalCode;
	
	/** Help Description 1 field. */
	private String helpDescription1;
	
	/** Help Description 2 field. */
	private String helpDescription2;
	
	/** Name of the field that appears in App. */
	private final String name;

	/** Flag to indicate visibility of field in App. */
	private final boolean isVisible;

	
	/**
	 * Constructor of {@link IssuingInstitutionField}.
	 * @param id							Field Id.
	 * @param compulsory					Compulsory.
	 * @param internallyProcessed			Internally Processed.
	 * @param isInputToPayment				Is Input to Payment.
	 * @param type							Type of field.
	 * @param maximumLength					Maximum length.
	 * @param value							Value.
	 * @param controlCode					Control code.
	 * @param literalCode					Literal code.
	 * @param helpDescription1				Help Description 1.
	 * @param helpDescription2				Help Description 2.
	 * @param name							Name of the field.
	 * @param isVisible						Visibility of the field.
	 */
	public IssuingInstitutionField(String id, boolean compulsory, boolean internallyProcessed,
			boolean isInputToPayment, String type, int maximumLength, String value, String controlCode,
			String literalCode, String helpDescription1, String helpDescription2, String name,
			boolean isVisible) {
		
		// Only value can change after construction. Name and visibility are final, and the other
		// fields have no setters.
		this.id = id;
		this.compulsory = compulsory;
		this.internallyProcessed = internallyProcessed;
		this.isInputToPayment = isInputToPayment;
		this.type = type;
		this.maximumLength = maximumLength;
		this.value = value;
		this.controlCode = controlCode;
		this.literalCode = literalCode;
		this.helpDescription1 = helpDescription1;
		this.helpDescription2 = helpDescription2;
		this.name = name;
		this.isVisible = isVisible;

	}
	
	public String getId (){
		return id;
	}
	
	public boolean isCompulsory (){
		return compulsory;
	}
		
	public boolean isInternallyProcessed (){
		return internallyProcessed;
	}
	
	public boolean isInputToPayment (){
		return isInputToPayment;
	}

	/**
	 * Compare with TYPE_DATE using equals, since the type is a String.
	 */
	public String getType (){
		return type;
	}
	
	/**
	 * Stored as given. This class never checks value against it, and setValue accepts any length.
	 */
	public int getMaximumLength (){
		return maximumLength;
	}
	
	public String getValue () {
		return value;
	}
	
	/**
	 * The only setter. It checks neither the length nor the compulsory flag, so callers must
	 * validate before storing.
	 */
	public void setValue (String value){
		this.value =  value;
	}
	
	public String getControlCode (){
		return controlCode;
	}
	
	public String getLiteralCode (){
		return literalCode;
	}
	
	public String getHelpDescription1 (){
		return helpDescription1;
	}
	public String getHelpDescription2 (){
		return helpDescription2;
	}

	public String getName() {
		return name;
	}

	/**
	 * Fixed at construction, because the field is final.
	 */
	public boolean isVisible() {
		return isVisible;
	}
	

}
