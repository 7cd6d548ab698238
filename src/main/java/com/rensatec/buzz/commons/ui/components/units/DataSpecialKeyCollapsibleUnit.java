/*
 * Gathers three pieces of card data in one collapsible unit: a verification code, the last three
 * digits of an identification, and a due date picked with a date button. Each helper callback
 * stores its input and then calls updateCardData. That method publishes the date as the unit's
 * current value only while all three are present, and otherwise sets it to null. Setup starts the
 * date at the current moment and gives both text fields the same optional length cap. Error
 * methods mark a field and the unit, and closing hides the keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.InputFilter;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.Calendar;
import java.util.Date;

public class DataSpecialKeyCollapsibleUnit extends BaseCollapsibleUnit {
	
    @Restore
	@ViewById(R.id.verificationCodeEditText)
    private CustomEditText verificationCodeEditText;

    @Restore
	@ViewById(R.id.threeLastDigitIdEditText)
    private CustomEditText threeLastDigitIdEditText;

    @Restore
    @ViewById(R.id.dateDueEditText)
    private CustomButton dateDueButton;

    /**
     * Due date from the date button; one of the three values updateCardData requires before it
     * publishes anything.
     */
    private Date selectedDate;
    private String verificationCode;
    private String threeLastDigitId;

    
    public DataSpecialKeyCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }
    
    private DateButtonHelper dateDueEditTextHelper = new DateButtonHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onDateSelected(Date date){
        	updateSelectedDate(date);
        }
    };

    private CustomEditTextHelper verificationCodeEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
        	// Whitespace-only text becomes null because TextUtils.isEmpty counts "  " as
        	// non-empty; without this, typing spaces would count as a present code.
        	if(text != null && text.trim().length() == 0) {
        		text = null;
        	}

        	updateVerificationCode(text);
        }
    };

    private CustomEditTextHelper threeLastDigitIdEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
        	// Same normalisation as for the verification code, so a field holding only spaces
        	// counts as missing.
        	if(text != null && text.trim().length() == 0) {
        		text = null;
        	}

        	updateThreeLastDigitId(text);

        }
    };

    public void onFormViewCreated(String collapsibleId, String title,
                                  boolean monthWithOneCharacter, int maxlengthFilter) {
        super.onFormViewCreated(collapsibleId, title);

        // The date button starts at the current moment, including the time of day.
        Date currentDate = Calendar.getInstance().getTime();
        dateDueEditTextHelper.setup(dateDueButton, monthWithOneCharacter);
        dateDueEditTextHelper.setDate(currentDate);

        // Starts as an empty array, not null, so both fields receive a filter array; a positive
        // limit such as 3 caps each field at 3 characters. The same array is shared by both
        // fields.
        InputFilter[] NumberFilters = new InputFilter[0];
        if (maxlengthFilter > 0) {
            InputFilter maxLenghtFilter = new InputFilter.LengthFilter(maxlengthFilter);
            NumberFilters = new InputFilter[]{maxLenghtFilter};
        }
        verificationCodeEditTextHelper.setup(verificationCodeEditText, NumberFilters);
        threeLastDigitIdEditTextHelper.setup(threeLastDigitIdEditText, NumberFilters);
    }
    
    private void updateSelectedDate(Date date) {
    	this.selectedDate = date;
    	updateCardData();
    }

    /**
     * Worked case: a date, code "123" and digits "456" give value = date and a label from
     * Tools.formatExpirationDate. If the digits are null or blank, the call becomes
     * setCurrentValue(null, null), so the unit reports no value until every part is filled.
     */
    private void updateCardData() {
        Date value = null;
        String label = null;

        if (selectedDate != null
                && !TextUtils.isEmpty(verificationCode)
                && !TextUtils.isEmpty(threeLastDigitId)) {
            value = this.selectedDate;
            label = Tools.formatExpirationDate(value);
        }

        setCurrentValue(value, label);
    }

    private void updateVerificationCode(String value) {
    	this.verificationCode = value;
    	updateCardData();
    }

    private void updateThreeLastDigitId(String value) {
    	this.threeLastDigitId = value;
    	updateCardData();
    }

	@Override
	protected void clearErrors() {
		verificationCodeEditTextHelper.clearError();
		threeLastDigitIdEditTextHelper.clearError();

		clearError();

	}

	public void showVerificationCodeError(){
		verificationCodeEditTextHelper.showError();
		showError();
	}

	public void showThreeLastDigitIdentificationError(){
		threeLastDigitIdEditTextHelper.showError();
		showError();
	}

	/**
	 * Sets only the unit-level error; no field marker is shown for the date.
	 */
	public void showDateError(){

		showError();
	}
	
    @Override
    protected void onCollapsibleToggle() {
    }

    @Override
    protected void notifyOpen() {
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * These setters assign the fields directly and do not call updateCardData, so the unit's
	 * current value stays as last computed.
	 */
	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public String getThreeLastDigitId() {
		return threeLastDigitId;
	}

	public void setThreeLastDigitId(String threeLastDigitId) {
		this.threeLastDigitId = threeLastDigitId;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	/**
	 * Writes into the field through the helper, unlike setVerificationCode, which only assigns the
	 * stored value.
	 */
	public void setVerificationCodeEditText(String verificationCodeEditText) {
		this.verificationCodeEditTextHelper.setText(verificationCodeEditText);
	}

	public void setThreeLastDigitIdEditText(String threeLastDigitIdEditText) {
		this.threeLastDigitIdEditTextHelper.setText(threeLastDigitIdEditText);
	}

}
