/*
 * Lets the user pick a preset amount from radio buttons or type one into a decimal field, and
 * keeps the two in step. The base class builds one button per preset. Then onFormViewCreated adds
 * a final "other amount" button for EMPTY_VALUE. Each button's id is its Double's hashCode and its
 * tag is the key into amountsMap, so a checked id can be turned back into an amount. Picking a
 * preset writes it into the field, typing checks the matching button, and both paths record the
 * value through updateOption. onCollapsibleToggle commits the checked option, or the typed amount
 * when "other amount" is checked.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * Collapsible unit that shows a configurable set of custom radio buttons.
 *
 * @see BaseCollapsibleUnit
 */
public class AmountMovilnetOptionCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {

    /**
     * The option value used for the "other amount" radio button.
     */
    public static final Double EMPTY_VALUE = 0.0;


    /**
     * The custom amounts options radio group.
     */
    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;

    /**
     * Field for a free amount; this unit is its TextWatcher, so each change reaches
     * afterTextChanged.
     */
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    @Restore
    @ViewById(android.R.id.message)
    private TextView informationRequired;

    @Restore
    @ViewById(R.id.iteminclude)
    private LinearLayout itemRequired;

    private Double selectedAmount;

    /**
     * Filled by setupCustomRadioButton with each option keyed by itself; getOption reads it
     * through the checked button's tag.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();

    /**
     * Only clears the unit-level error on typing; the typed amount itself is handled in
     * afterTextChanged.
     */
    private BaseCollapsibleUnit.CustomEditTextHelper amountEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
            // Do nothing
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            clearError();
        }
    };


    /**
     * The custom amounts options radio group helper.
     */
    private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
        }

        /** {@inheritDoc} */
        @Override
        protected void onValueSelected(final int checkedId) {

            int customEmptyRadioButtonId = EMPTY_VALUE.toString().hashCode();
            // Tells a user tap apart from the programmaticCheck calls made by afterTextChanged and
            // setAmount, so a check made from code does not overwrite what the user typed.
            boolean isUserSelection = amountRadioGroup.checkUserSelection(checkedId);
            // The "other amount" button gets id EMPTY_VALUE.hashCode() in setupCustomRadioButton,
            // which is 0 for 0.0. Tapping it empties the field and focuses it for typing.
            if (checkedId == customEmptyRadioButtonId || checkedId == 0) {
                if (isUserSelection) {
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else if (checkedId == 0) {
                amountEditText.setProgrammaticText("");
                amountEditText.requestFocus();
            } else {
                // A preset is recorded at once and written into the field only when the user
                // tapped it.
                Double amount = getOption(checkedId);
                updateOption(amount);
                if (isUserSelection) {
                    amountEditText.setProgrammaticText(amount);
                }

            }
        }
    };

    /**
     * Defaults to a required unit with auto-selection on.
     */
    public AmountMovilnetOptionCollapsibleUnit(int id, BaseFragment fragment) {

        this(id, fragment, false, true);
    }

    public AmountMovilnetOptionCollapsibleUnit(int id, BaseFragment fragment, boolean isAutoSelectValue) {
        this(id, fragment, false, isAutoSelectValue);
    }

    /**
     * Instantiates a new collapsible amount option unit.
     *
     * @param collapsibleId   the collapsible unit identifier
     * @param fragment        the reference to the containing fragment
     * @param isOptional      indicates whether the component is optional or not
     * @param isAutoSelection indicates if the value is auto-selected when radio checked
     */
    public AmountMovilnetOptionCollapsibleUnit(int collapsibleId,
                                               BaseFragment fragment, boolean isOptional, boolean isAutoSelection) {
        super(collapsibleId, fragment, isOptional, isAutoSelection);
    }

    /** {@inheritDoc} */
    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /** {@inheritDoc} */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, Double option) {

        // The id is the Double's hashCode, the same code afterTextChanged and setAmount compute to
        // check the button for an amount, e.g. the preset 50.0 gets
        // Double.valueOf(50.0).hashCode().
        if (option != null) {
            Double optionId = option;
            if (optionId != null) {
                amountsMap.put(optionId, option);
                customRadioButton.setText(getFormattedOption(option));
                customRadioButton.setTag(optionId);
                customRadioButton.setId(optionId.hashCode());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, Double option, Integer optionId) {
    }


    /** {@inheritDoc} */
    @Override
    public void onFormViewCreated(String subject, String title, List<Double> options) {

        // The base call adds the preset buttons first, so the "other amount" button built below is
        // always appended after them.
        super.onFormViewCreated(subject, title, options);

        CustomRadioGroup customRadioGroup = getCustomRadioGroup();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            // getFormattedOption labels this EMPTY_VALUE button with the "other amount" string,
            // not a formatted number.
            Double optionId = EMPTY_VALUE;
            CustomRadioButton customRadioButton = (CustomRadioButton) inflater.inflate(
                    R.layout.component_general_radio_button, customRadioGroup, false);

            if (customRadioButton != null) {
                setupCustomRadioButton(customRadioButton, optionId);
                customRadioGroup.addView(customRadioButton, layoutParams);
            }

        }

        radioGroupHelper.setup(customRadioGroup);

        // Registers this unit as the watcher whose afterTextChanged moves the radio selection to
        // follow typed text.
        amountEditText.addTextChangedListener(this);
        amountEditText.setHint(R.string.amount);

        amountEditTextHelper.setup(amountEditText, null);
    }

    /** {@inheritDoc} */
    @Override
    protected Double getOption(int checkedId) {

        View selectedRadioButton = null;
        if (amountRadioGroup != null) {
            selectedRadioButton = amountRadioGroup.findViewById(checkedId);
        }

        // Maps checked id to button, button to tag, and tag to amount; gives null when no button
        // in the group has that id.
        return selectedRadioButton != null ? amountsMap.get(selectedRadioButton.getTag()) : null;
    }


    /** {@inheritDoc} */
    @Override
    protected String getFormattedOption(Double amount) {

        // Example: 0.0 gives the "other amount" string, 25.5 gives the formatted amount, a space
        // and the main currency symbol, and null gives an empty string.
        String formattedAmount = "";
        if (amount != null) {
            if (amount.equals(EMPTY_VALUE)) {
                formattedAmount = getContext().getString(R.string.other_amount_services);
            } else if (amount != null) {

                String stringFormatAmount = Tools.formatAmount(amount);
                String stringCurrencySymbol = Tools.getMainCurrencySymbol();
                formattedAmount = stringFormatAmount + " " + stringCurrencySymbol;

            } else {
                formattedAmount = null;
            }
        }
        return formattedAmount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Its not needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Its not needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (amountEditText != null) {
            Double newAmount = amountEditText.getDecimal();

            // The option value follows the field on every change, whether it was typed or set from
            // code.
            updateOption(newAmount);

            boolean isUserEdition = amountEditText.checkUserEdition(s);

            if (isUserEdition) {
                // Check the radio button of the typed amount, or the "other amount" one

                boolean isNewAmountAtAmountsList = amountsMap.containsValue(newAmount);
                // Typing an amount that equals a preset checks that preset, and any other amount
                // checks "other amount". With presets 10, 20 and 30, typing 30 checks the 30
                // button and typing 35 checks "other amount".
                int selectedAmountCode;

                if (isNewAmountAtAmountsList) {
                    selectedAmountCode = newAmount.hashCode();
                } else {
                    selectedAmountCode = EMPTY_VALUE.hashCode();
                }
                amountRadioGroup.programmaticCheck(selectedAmountCode);
                // Errors are cleared and the interaction reported only while isResumed() is true.
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }


    /**
     * Sets the amount.
     *
     * @param amount the new amount
     */
    public void setAmount(Double amount) {

        // Does for an amount set from code what afterTextChanged does for typed text, but leaves
        // the field untouched. A null or unlisted amount checks "other amount".
        updateOption(amount);
        boolean isNewAmountAtAmountsList = amountsMap.containsValue(amount);
        int selectedAmountCode;

        if (isNewAmountAtAmountsList) {
            selectedAmountCode = amount.hashCode();
        } else {
            selectedAmountCode = EMPTY_VALUE.hashCode();
        }

        amountRadioGroup.programmaticCheck(selectedAmountCode);

        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    /**
     * Show the amount error.
     */
    public void showAmountError() {
        // Marks the field, the radio group and the unit header as in error together; clearErrors
        // undoes all three.
        amountEditTextHelper.showError();
        radioGroupHelper.showError();
        showError();
    }

    /** {@inheritDoc} */
    @Override
    protected void clearErrors() {

        amountEditTextHelper.clearError();
        radioGroupHelper.clearError();
        clearError();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCollapsibleToggle() {
        // When "other amount" is checked, the committed value is the typed decimal. If no option
        // resolves, the current value is left as it is.
        int radioButtonId = radioGroupHelper.getCheckedRadioButtonId();
        Double optionId = getOption(radioButtonId);
        if (optionId != null) {
            Double value = optionId;
            if (optionId.equals(EMPTY_VALUE)) {
                value = amountEditText.getDecimal();
            }
            updateOption(value);
        }
    }

    /**
     * Exposes the included item and message views so the owning screen can fill or show them.
     */
    public LinearLayout getItemRequired() {
        return itemRequired;
    }

    public TextView getInformationRequired() {
        return informationRequired;
    }
}
