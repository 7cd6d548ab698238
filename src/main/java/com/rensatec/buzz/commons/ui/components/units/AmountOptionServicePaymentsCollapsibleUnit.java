/*
 * Presents payment amounts as radio buttons, each labelled with a prefix from amountList, beside a
 * decimal entry field, and keeps the two in step. onFormViewCreated or addItemFromCollection turn
 * each non-null amount into a button whose list position is its view id, tag and optionsMap key.
 * Picking a button goes through radioGroupHelper, which writes its amount to the field. User
 * typing is matched back to a button in afterTextChanged, which falls back to the EMPTY_VALUE id.
 * onCollapsibleToggle passes the checked button's amount to updateOptionPayment.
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
import java.util.Map;

public class AmountOptionServicePaymentsCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {


    @Restore
    @ViewById(R.id.iteminclude)
    private LinearLayout iteminclude;

    @Restore
    @ViewById(android.R.id.message)
    private TextView informationRequired;

    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;

    // Radio id checked when the typed amount matches no option
    public final static Integer EMPTY_VALUE = -1;
    /**
     * Label prefixes indexed by button position. The default array is empty, so setAmountList must
     * supply an entry for every position holding a non-negative amount before the buttons are
     * built.
     */
    public String[] amountList = {};

    /**
     * Maps each button's tag to its amount. Positional keys are Integers equal to their own
     * hashCode, so a matched key casts straight to the radio id.
     */
    private HashMap<Object, Double> optionsMap = new HashMap<Object, Double>();

    private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {

        @Override
        protected void onSetup() {
        }

        // The EMPTY_VALUE id (-1) empties and focuses the field only on a user pick. An amount of
        // -1.0 always empties and focuses it. Any other amount becomes the option and, on a user
        // pick, is written into the field.
        @Override
        protected void onValueSelected(int radioId) {

            int emptyValue = EMPTY_VALUE.hashCode();
            final Double amount = getOption(radioId);
            boolean userSelection = amountRadioGroup.checkUserSelection(radioId);

            if(radioId == emptyValue){
                if(userSelection){
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }

            } else if(amount.equals(-1.0)) {
                amountEditText.setProgrammaticText("");
                amountEditText.requestFocus();
            } else {
                updateOption(amount);
                if(userSelection){
                    amountEditText.setProgrammaticText(amount);;
                }
            }

        }

    };


    /**
     * The two shorter constructors below delegate here with isOptional false; the two-argument one
     * also passes autoSelectOption true.
     */
    public AmountOptionServicePaymentsCollapsibleUnit(int unitViewId, BaseFragment parentFragment, boolean isOptional, boolean autoSelectOption) {
        super(unitViewId, parentFragment, isOptional, autoSelectOption);
    }

    public AmountOptionServicePaymentsCollapsibleUnit(int unitViewId, BaseFragment parentFragment) {
        this(unitViewId, parentFragment, false, true);
    }

    public AmountOptionServicePaymentsCollapsibleUnit(int unitViewId, BaseFragment parentFragment, boolean autoSelectOption) {
        this(unitViewId, parentFragment, false, autoSelectOption);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton, final Double amount) {
        if (amount != null) {
            final String code = amount.toString();
            if (null != code) {
                optionsMap.put(code, amount);
                radioButton.setText(getFormattedOption(amount));
                radioButton.setTag(code);
                radioButton.setId(code.hashCode());
            }
        }
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double item, Integer position) {
        // For position 3, the key, the tag and the view id are all 3, and the label is
        // amountList[3] followed by the formatted amount.
        if (item != null && position != null) {
            optionsMap.put(position.hashCode(), item);
            radioButton.setText(getFormattedOption(item, position));
            radioButton.setTag(position);
            radioButton.setId(position.hashCode());
        }
    }

    @Override
    public void onFormViewCreated(String itemCode, String itemName, List<Double> amountList) {
        super.onFormViewCreated(itemCode, itemName, amountList);

        CustomRadioGroup radioGroup = getCustomRadioGroup();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Views and optionsMap are cleared before rebuilding, so stale ids cannot match typed
        // amounts.
        radioGroup.removeAllViews();
        optionsMap.clear();

        if (!amountList.isEmpty()) {
            if (inflater != null) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0, size = amountList.size(); i < size; i++) {
                    final Double amount = amountList.get(i);
                    // Every non-null amount gets a button, including zero and negatives. Nulls are
                    // skipped but still use up a position, so for [10.0, null, -1.0] the ids are 0
                    // and 2.
                    if (amount != null) {
                        final CustomRadioButton radioButton = (CustomRadioButton) inflater.inflate(R.layout.component_general_radio_button, radioGroup, false);
                        if (radioButton != null) {
                            setupCustomRadioButton(radioButton, amount, i);
                            radioGroup.addView(radioButton, params);
                        }
                    }
                }

            }
            amountEditText.addTextChangedListener(this);
        }

        // radioGroupHelper is set up even when the list is empty.
        radioGroupHelper.setup(radioGroup);
    }

    /**
     * Like onFormViewCreated, optionsMap is cleared here before the options are rebuilt. This
     * watcher stays registered only once however often this is called.
     */
    public void addItemFromCollection(String itemCode, String itemName, List<Double> amountList) {

        final CustomRadioGroup radioGroup = getCustomRadioGroup();
        optionsMap.clear();
        // A null list just empties the group; radioGroupHelper and the watcher are still set up
        // below.
        if (amountList != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            radioGroup.removeAllViews();

            if (inflater != null) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0, size = amountList.size(); i < size; i++) {
                    final Double amount = amountList.get(i);
                    if (amount != null) {
                        // The field becomes focusable once any amount is accepted.
                        amountEditText.setFocusable(true);
                        final CustomRadioButton optionView = (CustomRadioButton) inflater.inflate(R.layout.component_general_radio_button, radioGroup, false);
                        if (optionView != null) {
                            setupCustomRadioButton(optionView, amount, i);
                            radioGroup.addView(optionView, params);
                        }
                    }
                }
            }
        } else {
            radioGroup.removeAllViews();
        }
        radioGroupHelper.setup(radioGroup);

        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    /**
     * Finds the view with this id and looks up its tag in optionsMap. Returns null when the group,
     * the view or the map entry is missing, as for an id that no button has.
     */
    @Override
    protected Double getOption(int id) {

        Double option = null;
        View radioButton = null;
        if (amountRadioGroup != null) {
            radioButton = amountRadioGroup.findViewById(id);
        }
        if (radioButton != null) {
            Object tag = radioButton.getTag();
            option = optionsMap.get(tag);
        }
        return option;
    }

    @Override
    protected String getFormattedOption(Double amount) {
        // Button labels in this unit come from the two-argument overload; this one returns null.
        return null;
    }

    protected String getFormattedOption(Double amount, Integer data) {
        String result = "";
        if (amount != null) {
            // Negative amounts show the other-amount text. Otherwise the label is amountList at
            // this position, followed directly by the formatted amount, a space and the currency
            // symbol; no separator is added after the prefix. A null amount gives an empty string.
            if(amount < 0) {
                result = getContext().getString(R.string.other_amount);
            } else if (amount != null) {
                result = amountList[data] + Tools.formatAmount(amount) + " " +
                        Tools.getMainCurrencySymbol();
            } else {
                result = null;
            }
        }
        return result;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable e) {

        if (amountEditText != null) {

            // The parsed value always becomes the option. The radio group is re-checked only when
            // checkUserEdition reports the change as the user's.
            Double amount = amountEditText.getDecimal();
            updateOption(amount);
            final boolean userEdition = amountEditText.checkUserEdition(e);

            if(userEdition) {
                int id = -1;
                // Typing 25 with buttons for [10.0, 25.0] checks id 1, while unmatched or empty
                // text checks -1. With duplicate amounts, the HashMap's iteration order decides
                // which id is checked.
                for (Map.Entry<Object, Double> entry : optionsMap.entrySet()) {
                    final Double option = entry.getValue();
                    if (amount != null && option != null) {
                        if (amount.equals(option)) {
                            entry.getKey();
                            id = (int) entry.getKey();
                            break;
                        }
                    }
                }
                if(id == -1) {
                    id = EMPTY_VALUE;
                }
                amountRadioGroup.programmaticCheck(id);
                // Errors are cleared and the interaction reported only while the unit is resumed.
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }

        }
    }

    /**
     * Reports the checked button's amount through updateOptionPayment. When the checked id
     * resolves to nothing, as with -1 or an id no view has, nothing is reported and typed text is
     * not read here.
     */
    @Override
    protected void onCollapsibleToggle() {

        Double option;
        int radioButtonId = radioGroupHelper.getCheckedRadioButtonId();
        option = getOption(radioButtonId);
        if(option != null) {
            updateOptionPayment(option);
        }
    }

    /**
     * Sets the option from code and checks the equal button or EMPTY_VALUE. Unlike
     * afterTextChanged, it skips the user-edition check, and it does not write the field.
     */
    public void setAmount(Double amount) {
        updateOption(amount);
        int id = -1;
        amountRadioGroup.checkUserSelection(2);
        for (Map.Entry<Object, Double> entry : optionsMap.entrySet()) {
            final Double option = entry.getValue();
            if(amount != null && option != null){
                if (amount.equals(option)){
                    id = (int)  entry.getKey();
                    break;
                }
            }
        }
        if(id == -1) {
            id = EMPTY_VALUE;
        }
        amountRadioGroup.programmaticCheck(id);

        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    /**
     * Clears errors and passes -1, the EMPTY_VALUE id, to both radio group calls.
     */
    public void clearRadioButton() {
        clearErrors();
        amountRadioGroup.checkUserSelection(-1);
        amountRadioGroup.programmaticCheck(-1);
    }

    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    public TextView getInformationRequired() {
        return informationRequired;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Replaces the label prefixes. Buttons already built keep their labels until the options are
     * rebuilt.
     */
    public void setAmountList(String[] amountList) {
        this.amountList = amountList;
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }

}
