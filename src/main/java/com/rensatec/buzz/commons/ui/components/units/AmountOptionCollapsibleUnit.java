/*
 * Offers preset amounts in a radio group plus a decimal field for any other amount, and keeps the
 * selection, the field and the unit's option value in step. onFormViewCreated adds a single button
 * for EMPTY_VALUE (0.0), labelled as the other-amount choice; each amount is its own map key and
 * tag, and its hashCode is the button id. Picking a button writes its amount into the field
 * through radioGroupHelper. Typing or calling setAmount checks the button holding that amount, or
 * else the 0.0 button, and onCollapsibleToggle takes the typed value when the 0.0 button is
 * checked. Errors are shown and cleared on the field, the group and the unit together.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.HashMap;
import java.util.List;

public class AmountOptionCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {

	@ViewById(R.id.amountRadioGroup)
	@Restore
	private CustomRadioGroup amountRadioGroup;

	@ViewById(R.id.amountEditText)
	@Restore
	private DecimalEditText amountEditText;

	@ViewById(R.id.iteminclude)
    @Restore
	private View iteminclude;

	private Double selectedAmount;


	/**
	 * Keys are the Double amounts themselves, the same objects set as button tags.
	 */
	private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();
	/**
	 * An amount of 0.0 is the other-amount choice: getFormattedOption labels it that way and
	 * onCollapsibleToggle swaps in the typed value.
	 */
	public static final Double EMPTY_VALUE = 0.0;

	private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {

		@Override
		protected void onSetup() {

		}

		@Override
		protected void onValueSelected(int checkedId) {
			int emptyValueCode = EMPTY_VALUE.toString().hashCode();
			boolean isEmptyValueSelected = checkedId == emptyValueCode;
			boolean isUserSelected = amountRadioGroup.checkUserSelection(checkedId);
			// The 0.0 button's id is Double.valueOf(0.0).hashCode(), which is 0, so checkedId == 0
			// is the test that matches it. The string-hash test covers ids built from "0.0".
			if (checkedId == 0 || isEmptyValueSelected) {
				if(isUserSelected){
					amountEditText.setProgrammaticText("");
					amountEditText.requestFocus();
				}

			} else {
				Double currentAmount = getOption(checkedId);
				updateOption(currentAmount);
				// A programmatic check, as made from afterTextChanged, does not overwrite what the
				// user typed.
				if(isUserSelected){
					amountEditText.setProgrammaticText(currentAmount);
				}
			}
		}
	};

    /**
     * Has no-op hooks and is used only to set the field's text and to show or clear its error.
     */
    private CustomEditTextHelper amountEditTextHelper = new CustomEditTextHelper(false) {

        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
        }
    };

	public AmountOptionCollapsibleUnit(int componentId, BaseFragment fragment) {
		this(componentId, fragment, false, true);
	}

	public AmountOptionCollapsibleUnit(int componentId, BaseFragment fragment, boolean isAutoSelectValue) {
        this(componentId, fragment, false, isAutoSelectValue);
    }
 
    public AmountOptionCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue) {
		super(componentId, fragment, isOptional, isAutoSelectValue);
	}

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    @Override
	protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount) {
		if (amount != null) {
			amountsMap.put(amount, amount);
			final String formattedOption = getFormattedOption(amount);
			radioButton.setText(formattedOption);
			radioButton.setTag(amount);
            // For example, 25.0 gets key and tag 25.0 and id Double.valueOf(25.0).hashCode(), the
            // id afterTextChanged and setAmount check.
            radioButton.setId(amount.hashCode());
		}
	}

    @SuppressWarnings("UnusedParameters")
    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount, Integer id) {
        // Nothing to do here
    }

	@Override
	public void onFormViewCreated(String tag, String title, List<Double> amounts) {
        super.onFormViewCreated(tag, title, amounts);
        // The field helper is attached before this unit registers as its text listener.
        amountEditTextHelper.setup(amountEditText, null);

        final CustomRadioGroup radioGroup = getCustomRadioGroup();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (inflater != null) {
            RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // The only button built here is the other-amount choice; preset amounts come through
            // the base setup or addItemFromCollection.
            Double amount = EMPTY_VALUE;
            CustomRadioButton customRadioButton = (CustomRadioButton) inflater
                    .inflate(R.layout.component_general_radio_button, radioGroup,
                            false);
            if (customRadioButton != null) {
                setupCustomRadioButton(customRadioButton, amount);
                radioGroup.addView(customRadioButton, buttonLayoutParams);
            }
        }

        radioGroupHelper.setup(radioGroup);
        amountEditText.addTextChangedListener(this);
        // The message item starts hidden.
        setMessage(null);
	}

	@Override
	protected Double getOption(int id) {
		View checkedRadioButton = null;
		if (amountRadioGroup != null) {
			checkedRadioButton = amountRadioGroup.findViewById(id);
		}
        Object amountKey = (checkedRadioButton != null) ? checkedRadioButton.getTag() : null;
        return (amountKey != null) ? amountsMap.get(amountKey) : null;
    }

	@Override
	protected String getFormattedOption(Double amount) {
		String formattedAmount = "";
		if ((amount != null)) {
			if ((amount.equals(EMPTY_VALUE))) {
				// 0.0 gets the other-amount label; any other amount is formatted by
				// Tools.formatAmount, followed by a space and the currency symbol.
				formattedAmount = this.getContext().getString(R.string.other_amount_services);
			} else  {
				formattedAmount = Tools.formatAmount(amount) + " " + Tools.getMainCurrencySymbol();
			}
		}
		return formattedAmount;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do here
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (this.amountEditText != null) {
			Double amount = this.amountEditText.getDecimal();
			this.updateOption(amount);

			boolean isUserEdited = this.amountEditText.checkUserEdition(s);
            // A typed 25.0 with a 25.0 button checks id 25.0.hashCode(). A typed 17.5, or a null
            // from an empty field, finds no value and checks EMPTY_VALUE's id 0.
            int amountKey = amountsMap.containsValue(amount) ? amount.hashCode() : EMPTY_VALUE.hashCode();
            amountRadioGroup.programmaticCheck(amountKey);
			if (this.isResumed()) {
				this.clearErrors();
				this.notifyCollapsibleUnitUserInteraction();
			}
		}
	}

	public void setAmount(Double amount) {
		// A null amount is ignored entirely: option, field and selection stay as they are.
		if (amount != null) {
			this.updateOption(amount);
            // The text is the Double's string form, for example "25.0" for 25.0.
            this.amountEditTextHelper.setText(amount.toString());
            int amountKey = amountsMap.containsValue(amount) ? amount.hashCode() : EMPTY_VALUE.hashCode();
            amountRadioGroup.programmaticCheck(amountKey);
			if (this.isResumed()) {
				this.clearErrors();
				this.notifyCollapsibleUnitUserInteraction();
			}
		}
	}

    /**
     * Marks the field, the radio group and the unit itself as in error together.
     */
    public void showAmountError() {
        amountEditTextHelper.showError();
        radioGroupHelper.showError();
        this.showError();
    }

    @Override
    protected void clearErrors() {
        amountEditTextHelper.clearError();
        radioGroupHelper.clearError();
        this.clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // When no checked id maps to a stored amount, getOption returns null and the option is
        // left unchanged.
        int checkedRadioButtonId = radioGroupHelper.getCheckedRadioButtonId();
        Double selectedAmount = getOption(checkedRadioButtonId);
        if (selectedAmount != null) {
            // With the other-amount button checked, the typed decimal becomes the option instead
            // of 0.0.
            if ((selectedAmount.equals(EMPTY_VALUE))) {
                selectedAmount = this.amountEditText.getDecimal();
            }
            updateOption(selectedAmount);
        }
    }

    /**
     * Replaces the radio buttons with one button per amount
     */
    public void addItemFromCollection(String tag, String title, List<Double> amounts) {
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        // This also removes the other-amount button added by onFormViewCreated.
        radioGroup.removeAllViews();

        if (amounts != null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            if (inflater != null) {
                RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int amountsSize = amounts.size();
                for (int i = 0; i < amountsSize; i++) {
                    Double amount = amounts.get(i);
                    if (amount != null) {
                        CustomRadioButton customRadioButton = (CustomRadioButton) inflater
                                .inflate(R.layout.component_general_radio_button, radioGroup,
                                        false);
                        if (customRadioButton != null) {
                            setupCustomRadioButton(customRadioButton, amount, i);
                            radioGroup.addView(customRadioButton, buttonLayoutParams);
                        }
                    }
                }
            }
        }
        radioGroupHelper.setup(radioGroup);
        // Removing before adding keeps this listener registered once, because TextView calls every
        // added listener, including duplicates.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    public void setMessage(String message) {
        if (iteminclude != null) {
            // A null or empty message hides the item; otherwise Mssg01Item fills it and it is
            // shown.
            if (TextUtils.isEmpty(message)) {
                iteminclude.setVisibility(View.GONE);
            } else {
                Mssg01Item.setData(iteminclude, message);
                iteminclude.setVisibility(View.VISIBLE);
            }
        }
    }

    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    public View getIteminclude() {
        return iteminclude;
    }
}
