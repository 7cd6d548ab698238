/*
 * Shows a collapsible choice of payment amounts as radio buttons and keeps it in step with a
 * decimal field where an amount can also be typed. onFormViewCreated or addItemFromCollection
 * inflate one button per non-null amount. Each button uses its list index as view id and tag, and
 * amountsMap records index to amount so getOption can turn a checked id back into an amount.
 * Picking a button runs radioGroupHelper, which copies the amount into the field or clears it for
 * typing. Typing runs afterTextChanged, which checks the button with the same amount or else the
 * EMPTY_VALUE button. Both paths report the chosen value through updateOption.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup.LayoutParams;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Displays a radio list of amounts to choose from.
 */
public class AmountOptionPaymentThirdCardCollapsibleUnit extends BaseOptionCollapsibleUnit<Double>
        implements TextWatcher {

    /**
     * This is compared with button ids, which are list indexes, so the button at index 2 is the
     * empty choice: for example, the third entry of [100.0, 500.0, -1.0].
     */
    public static final Integer EMPTY_VALUE = 2; // Value to detect that the empty option is checked.

    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;

    @Restore
    @ViewById(R.id.iteminclude)
    private LinearLayout iteminclude;

    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    @Restore
    @ViewById(android.R.id.message)
    private TextView informationRequired;

    /**
     * Keys are what getTag returns for a button: the String form of the amount from the
     * two-argument setup, or the Integer index from the three-argument one. The map is emptied
     * whenever the button list is rebuilt, so stale indexes never resolve.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<>();


    /**
     * Defaults to a required unit that auto-selects a value; the other constructors only choose
     * these two flags.
     */
    public AmountOptionPaymentThirdCardCollapsibleUnit(final int id, final BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public AmountOptionPaymentThirdCardCollapsibleUnit(final int id, final BaseFragment fragment,
                                          boolean isAutoSelectValue) {
        this(id, fragment, false, isAutoSelectValue);
    }

    public AmountOptionPaymentThirdCardCollapsibleUnit(final int id, final BaseFragment fragment,
                                          boolean isOptional, boolean isAutoSelectValue) {
        super(id, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Keys the button by the amount's String form. For example, 150.0 gives tag "150.0" and id
     * "150.0".hashCode(), so equal amounts share one tag, id and map entry.
     */
    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton,
                                          final Double option) {
        if (option != null) {
            final String tag = option.toString();
            if (tag != null) {
                amountsMap.put(tag, option);
                radioButton.setText(getFormattedOption(option));
                radioButton.setTag(tag);
                radioButton.setId(tag.hashCode());
            }
        }
    }

    /**
     * Integer.hashCode returns the value itself, so index 3 gives map key 3, tag 3 and view id 3.
     * getOption finds the button by that id and maps its Integer tag back to the amount.
     */
    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton,
                                          final Double option, final Integer tag) {
        if (option != null && tag != null) {
            amountsMap.put(tag.hashCode(), option);
            radioButton.setText(getFormattedOption(option));
            radioButton.setTag(tag);
            radioButton.setId(tag.hashCode());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFormViewCreated(final String previousTag, final String unwantedParam,
                                  final List<Double> options) {
        super.onFormViewCreated(previousTag, unwantedParam, options);
        final CustomRadioGroup customRadioGroup = getCustomRadioGroup();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Views and map are cleared together so ids and keys match only the new list. A null
        // amount is skipped but its index still counts, so later buttons keep their list position
        // as id.
        customRadioGroup.removeAllViews();
        amountsMap.clear();

        //inflate/add item list
        if (!options.isEmpty()) {
            if (inflater != null) {
                final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                for (int index = 0, len = options.size(); index < len; index++) {
                    final Double option = options.get(index);
                    if (option != null) {
                        final CustomRadioButton radioButton = (CustomRadioButton) inflater
                                .inflate(R.layout.component_general_radio_button, customRadioGroup, false);
                        if (radioButton != null) {
                            setupCustomRadioButton(radioButton,option,index);
                            customRadioGroup.addView(radioButton, params);
                        }
                    }
                }
            }
            // The watcher is attached only when there are options, and unlike
            // addItemFromCollection no earlier registration is removed first.
            amountEditText.addTextChangedListener(this);
        }
        // Runs even for an empty list, so the helper is set up on whatever group results.
        radioGroupHelper.setup(customRadioGroup);
    }


    /**
     * Rebuilds the buttons from a new list without calling the superclass; a null list leaves the
     * group empty, and the two String parameters are not read.
     */
    public void addItemFromCollection(final String previousTag, final String unwantedParam,
                              final List<Double> options) {
        final CustomRadioGroup customRadioGroup = getCustomRadioGroup();
        amountsMap.clear();
        if (options != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            customRadioGroup.removeAllViews();
            if (inflater != null) {
                final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                for (int index = 0, len = options.size(); index < len; index++) {
                    final Double option = options.get(index);
                    if (option != null) {
                        // Set for each non-null amount, so a list with none leaves the field's
                        // focusability as it was.
                        amountEditText.setFocusable(true);
                        final CustomRadioButton radioButton = (CustomRadioButton) inflater
                                .inflate(R.layout.component_general_radio_button, customRadioGroup, false);
                        if (radioButton != null) {
                            setupCustomRadioButton(radioButton, option, index);
                            customRadioGroup.addView(radioButton, params);
                        }
                    }
                }
            }
        }
        else
            customRadioGroup.removeAllViews();
        radioGroupHelper.setup(customRadioGroup);
        // Removing before adding keeps this unit registered once, however often the list is
        // replaced.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    @Override
    protected Double getOption(final int checkedButtonId) {
        // Returns null when the group is absent, no child has that id, or the button's tag has no
        // map entry.
        final View radioButton = amountRadioGroup != null ? amountRadioGroup.findViewById(checkedButtonId) : null;
        return radioButton != null ? amountsMap.get(radioButton
                .getTag()) : null;
    }

    @Override
    protected String getFormattedOption(final Double amount) {
        // A null amount yields an empty label. Any negative amount, such as -1.0, shows the
        // other-amount text. Otherwise 1500.0 becomes the formatted number, a space and the main
        // currency symbol.
        String option = "";
        //Default value
        if (amount != null) {
            if (amount < 0.00){
                option =  getContext().getString(R.string.other_amount);
            }
            else{
                option = amount != null ? Tools.formatAmount(amount) +
                        " " + Tools.getMainCurrencySymbol() : null;
            }

        }
        return option;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Every text change, from the user or from code, first reports the parsed amount through
        // updateOption; only user edits go on to move the radio selection.
        if (amountEditText != null) {
            final Double option = amountEditText.getDecimal();
            updateOption(option);

            final boolean isUserEdition = amountEditText.checkUserEdition(editable);

            if (isUserEdition) {
                Integer position = -1;
                // Linear search by value. With duplicate amounts, which key is found depends on
                // HashMap iteration order. Keys are cast to Integer, matching the index keys the
                // list builders store.
                final Iterator<Entry<Object, Double>> iterator = amountsMap.entrySet().iterator();
                Entry<Object, Double> entry;
                Double entryAmount;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    entryAmount = entry.getValue();
                    if (option != null && entryAmount != null && option.equals(entryAmount)) {
                        entry.getKey();
                        position = (Integer) entry.getKey();
                        break;
                    }
                }
                // With [100.0, 500.0, -1.0], typing 500.0 checks id 1, while typing 250.0 finds no
                // match and checks id 2, the third button.
                if (position == -1) {
                    position = EMPTY_VALUE;
                }

                amountRadioGroup.programmaticCheck(position.hashCode());

                // Errors are cleared and the interaction reported only while resumed.
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * Sets the amount from code. It reports the amount via updateOption, then checks the matching
     * button or else the EMPTY_VALUE one, using the same search as afterTextChanged, but leaves
     * the field's text untouched.
     */
    public void setAmount(Double value) {
        updateOption(value);

        Integer position = -1;
        amountRadioGroup.checkUserSelection(EMPTY_VALUE);
        final Iterator<Entry<Object, Double>> iterator = amountsMap.entrySet().iterator();
        Entry<Object, Double> entry;
        Double entryAmount;
        while (iterator.hasNext())
        {
            entry = iterator.next();
            entryAmount = entry.getValue();

            if (value != null && entryAmount != null && value.equals(entryAmount))
            {
                position = (Integer) entry.getKey();
                break;
            }
        }
        if (position == -1)
        {
            position = EMPTY_VALUE;
        }

        amountRadioGroup.programmaticCheck(position.hashCode());

        if (isResumed())
        {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }


    public TextView getInformationRequired() {
        return informationRequired;
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCollapsibleToggle() {
        // The helper's checked id is a list index, or whatever id the group last had checked.
        final int checkedButtonId = radioGroupHelper.getCheckedRadioButtonId();
        Double option = getOption(checkedButtonId);
        final String otherValue = amountEditText.getText().toString();
        // Only on the EMPTY_VALUE button does typed text replace the button's own amount: "250.5"
        // gives 250.5. Text that Double.valueOf can't parse throws NumberFormatException.
        if (checkedButtonId == EMPTY_VALUE && !TextUtils.isEmpty(otherValue))
            option = Double.valueOf(otherValue);

        updateOption(option);
    }

    /**
     * Handles checked-button changes for amountRadioGroup once a list builder has set it up on the
     * group.
     */
    private final BaseCollapsibleUnit.CustomRadioGroupHelper radioGroupHelper = new BaseCollapsibleUnit.CustomRadioGroupHelper() {

        @Override
        protected void onValueSelected(final int checkedId) {
            final int emptyId = EMPTY_VALUE.hashCode();
            final Double option = getOption(checkedId);
            final boolean userSelectedValue = amountRadioGroup.checkUserSelection(checkedId);

            // The EMPTY_VALUE button clears and focuses the field only when checkUserSelection
            // reports a user choice; otherwise nothing happens, not even updateOption.
            if (checkedId == emptyId) {
                if (userSelectedValue) {
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else if (option.equals(-1.0)) {
                amountEditText.setProgrammaticText("");
                amountEditText.requestFocus();
            } else {
                // Any other amount is reported, and it is copied into the field, through
                // setProgrammaticText, only on a user choice.
                updateOption(option);
                if (userSelectedValue)
                    amountEditText.setProgrammaticText(option);
            }
        }

        @Override
        protected void onSetup() {
        }
    };
}
