/*
 * Lets the user pick an amount from a radio group or type one into a decimal field, and keeps the
 * two in step with the unit's option value. addItemFromCollection builds one button per amount and
 * stores each amount in amountsMap under its list index, which is also the button's tag and id.
 * getOption maps a checked id back through the tag to the stored amount. Picking a button copies
 * its amount into the field through radioGroupHelper, while afterTextChanged and setAmount check
 * the button whose amount matches, or the EMPTY_VALUE id when none does. onFormViewCreated
 * installs the helper and text listener, and addItemFromCollection reinstalls both after
 * rebuilding the buttons.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmountOptionAdvanceTrustFundCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {

    @ViewById(R.id.amountRadioGroup)
    @Restore
    private CustomRadioGroup amountRadioGroup;

    @ViewById(R.id.amountEditText)
    @Restore
    private DecimalEditText amountEditText;

    @ViewById(R.id.iteminclude)
    @Restore
    private LinearLayout iteminclude;

    /**
     * Keys are the same objects set as button tags: the amount's string in the two-argument setup,
     * the Integer index in the three-argument one. getOption looks amounts up by tag, so key and
     * tag must stay equal.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();
    /**
     * Integer.hashCode returns the value itself, so the id compared against is 3, which
     * addItemFromCollection gives to the button at list index 3.
     */
    public static final Integer EMPTY_VALUE = 3;

    private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {

        @Override
        protected void onSetup() {
        }

        @Override
        protected void onValueSelected(int checkedId) {
            int emptyValueCode = EMPTY_VALUE.hashCode();
            boolean isEmptyValueSelected = checkedId == emptyValueCode;
            Double currentAmount = getOption(checkedId);
            boolean isUserSelected = amountRadioGroup.checkUserSelection(checkedId);
            // Only a selection that checkUserSelection reports as the user's clears the field, so
            // a programmatic check of this id from afterTextChanged leaves the typed text alone.
            if (isEmptyValueSelected) {
                if(isUserSelected) {
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else if (currentAmount.equals(-1.0)) {
                amountEditText.setProgrammaticText("");
                amountEditText.requestFocus();
            } else {
                // Stores the amount first, then writes it into the field, which again triggers
                // afterTextChanged and updateOption with the parsed value.
                updateOption(currentAmount);
                amountEditText.setProgrammaticText(currentAmount);
                amountEditText.requestFocus();
            }
        }
    };

    /**
     * Defaults to a required unit with auto-selection on.
     */
    public AmountOptionAdvanceTrustFundCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false, true);
    }

    /**
     * Keeps the unit required and only lets the caller choose auto-selection.
     */
    public AmountOptionAdvanceTrustFundCollapsibleUnit(int componentId, BaseFragment fragment, boolean isAutoSelectValue) {
        this(componentId, fragment, false, isAutoSelectValue);
    }

    public AmountOptionAdvanceTrustFundCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional,
                                                       boolean isAutoSelectValue) {
        super(componentId, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount) {
        if (amount != null) {
            String amountKey = amount.toString();
            if(amountKey != null)
            {
                amountsMap.put(amountKey, amount);
                final String formattedOption = getFormattedOption(amount);
                radioButton.setText(formattedOption);
                radioButton.setTag(amountKey);
                // The id is the string's hash, for example "50.0".hashCode() for 50.0.
                radioButton.setId(amountKey.hashCode());
            }
        }
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount, Integer id) {
        if ((amount != null) && (id != null)) {
            // Integer.hashCode is the value itself, so index 2 gives key, tag and id all equal to
            // 2. That equality lets getOption and afterTextChanged convert between ids, tags and
            // map keys.
            amountsMap.put(id.hashCode(), amount);
            final String formattedOption = getFormattedOption(amount);
            radioButton.setText(formattedOption);
            radioButton.setTag(id.hashCode());
            radioButton.setId(id.hashCode());
        }
    }

    @Override
    public void onFormViewCreated(String tag, String title,
                                  List<Double> amounts) {
        // Runs the base setup before the helper is attached to the group and the field starts
        // reporting edits.
        super.onFormViewCreated(tag, title, amounts);
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        radioGroupHelper.setup(radioGroup);
        amountEditText.addTextChangedListener(this);
    }

    /**
     * Returns null when the group, the button or its tag is missing, or when the tag has no entry
     * in amountsMap.
     */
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
        if ((amount != null))
        {
            // Negative amounts, such as -1.0, get the other-amount label.
            if(amount < 0)
                formattedAmount = this.getContext().getString(R.string.other_amount);
            else if (amount != null) {
                // For example, 50.0 becomes "50.0" followed by a space and the main currency
                // symbol.
                formattedAmount = amount.toString() + " " + Tools.getMainCurrencySymbol();
            }
            else {
                formattedAmount = null;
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
        if (amountEditText != null) {
            // Every text change is stored as the option, whether the user or the code made it.
            Double amount = amountEditText.getDecimal();
            this.updateOption(amount);

            boolean isUserEdited = amountEditText.checkUserEdition(s);
            // Only edits that checkUserEdition reports as the user's move the radio selection.
            if (isUserEdited) {
                Integer amountKey = -1;
                // Linear search by value; if two buttons hold the same amount, the one checked
                // depends on HashMap iteration order.
                for (Map.Entry<Object, Double> entry : amountsMap.entrySet()) {
                    Double currentAmount = entry.getValue();
                    boolean isEqual = (amount != null) && (currentAmount != null)
                            && (amount.equals(currentAmount));
                    if (isEqual) {
                        amountKey = (Integer) entry.getKey();
                        break;
                    }
                }
                // No matching button, or an empty or unparsable field, falls back to EMPTY_VALUE,
                // which is id 3.
                if (amountKey.intValue() == -1) {
                    amountKey = EMPTY_VALUE;
                }
                // The key's hashCode is the button id set in the three-argument setup.
                amountRadioGroup.programmaticCheck(amountKey.hashCode());
                // Errors are cleared and the interaction is reported only while the unit is
                // resumed.
                if (isResumed()) {
                    this.clearErrors();
                    this.notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * Does the same matching as afterTextChanged, without the user-edit check and without writing
     * the field; a null amount checks the EMPTY_VALUE id.
     */
    public void setAmount(Double amount) {
        this.updateOption(amount);
        Integer amountKey = -1;

        for (Map.Entry<Object, Double> entry : amountsMap.entrySet()) {
            Double currentAmount = entry.getValue();
            boolean isEqual = (amount != null) && (currentAmount != null)
                    && (amount.equals(currentAmount));
            if (isEqual) {
                amountKey = (Integer) entry.getKey();
                break;
            }
        }
        if (amountKey.intValue() == -1) {
            amountKey = EMPTY_VALUE;
        }
        amountRadioGroup.programmaticCheck(amountKey.hashCode());
        if (isResumed()) {
            this.clearErrors();
            this.notifyCollapsibleUnitUserInteraction();
        }

    }
    /**
     * Replaces the radio buttons with one button per amount, keyed by its index
     */
    public void addItemFromCollection(String tag, String title, List<Double> amounts) {
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        radioGroup.removeAllViews();
        // Clearing the map keeps amounts from the old buttons from matching typed values.
        amountsMap.clear();

        if (amounts != null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            if (inflater != null) {
                RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int amountsSize = amounts.size();
                // The index is kept even when null entries are skipped, so [10.0, null, 30.0]
                // gives ids 0 and 2.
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
        // The helper is set up again so it covers the newly added buttons.
        radioGroupHelper.setup(radioGroup);
        // Removing before adding keeps this listener registered once, because TextView calls every
        // added listener, including duplicates.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }
}
