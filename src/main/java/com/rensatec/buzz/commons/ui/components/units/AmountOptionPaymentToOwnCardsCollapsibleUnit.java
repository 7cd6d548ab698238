/*
 * Offers payment amounts as radio buttons beside a decimal field for typing an amount, keeping the
 * two in step. onFormViewCreated only defers to the superclass, so addItemFromCollection builds
 * the buttons. Each non-null amount gets its list index as id and tag, with index to amount stored
 * in amountsMap and labels from getFormattedOptionTitle. Picking a button goes through
 * radioGroupHelper, which fills or clears the field. Editing the field goes through
 * afterTextChanged, which checks the matching button or the EMPTY_VALUE one. setAmount does the
 * same from code, and each path reports the value via updateOption.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup.LayoutParams;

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
public class AmountOptionPaymentToOwnCardsCollapsibleUnit extends BaseOptionCollapsibleUnit<Double>
        implements TextWatcher {

    /**
     * This is compared with button ids, which are list indexes, so the button at index 2 counts as
     * the empty choice.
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

    /**
     * Keyed by each button's tag so getOption can map a checked button back to its amount;
     * addItemFromCollection clears and refills it.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<>();


    /**
     * Defaults to a required unit that auto-selects a value; the other constructors only choose
     * these two flags.
     */
    public AmountOptionPaymentToOwnCardsCollapsibleUnit(final int id, final BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public AmountOptionPaymentToOwnCardsCollapsibleUnit(final int id, final BaseFragment fragment,
                                                        boolean isAutoSelectValue) {
        this(id, fragment, false, isAutoSelectValue);
    }

    public AmountOptionPaymentToOwnCardsCollapsibleUnit(final int id, final BaseFragment fragment,
                                                        boolean isOptional, boolean isAutoSelectValue) {
        super(id, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Tag and id come from the amount's String form, so 80.0 gives tag "80.0", and equal amounts
     * share one button id and map entry.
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
     * Integer.hashCode returns the value, so index 1 gives key 1, tag 1 and id 1. These are boxed
     * Integers, which getOption matches through getTag.
     */
    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton,
                                          final Double option, final Integer tag) {
        if (option != null && tag != null) {
            amountsMap.put(tag.hashCode(), option);
            radioButton.setText(getFormattedOptionTitle(tag,option));
            radioButton.setTag(tag.hashCode());
            radioButton.setId(tag.hashCode());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFormViewCreated(final String previousTag, final String unwantedParam,
                                  final List<Double> options) {
        // No buttons are built and no watcher is attached here; they appear only after
        // addItemFromCollection.
        super.onFormViewCreated(previousTag, unwantedParam, options);
    }

    @Override
    protected Double getOption(final int checkedButtonId)
    {
        // Returns null when the group is absent, no child has that id, or the tag has no map
        // entry.
        final View radioButton = amountRadioGroup != null ? amountRadioGroup.findViewById(checkedButtonId) : null;
        return radioButton != null ? amountsMap.get(radioButton
                .getTag()) : null;
    }

    @Override
    protected String getFormattedOption(final Double amount)
    {
        // A null amount yields an empty label and a negative one the other-amount text. Otherwise
        // the label is the formatted number, a space and the main currency symbol.
        String option = "";
        //Default value
        if (amount != null) {
            if (amount < 0.00) {
                option = getContext().getString(R.string.other_amount_services);
            }
            else {
                option = amount != null ? Tools.formatAmount(amount) +
                        " " + Tools.getMainCurrencySymbol() : null;
            }
        }
        return option;
    }

    /**
     * Labels by position: index 0 puts the minimum-payment text and index 1 the total-payment text
     * before the amount. For example, index 1 with 2000.0 gives that text, the formatted amount
     * and the currency symbol, separated by spaces. Higher indexes keep an empty description, so
     * their label starts with a space, and negative amounts show the other-amount text at any
     * index.
     */
    protected String getFormattedOptionTitle(final Integer tag, final Double amount)
    {
        String option = "";
        String description = "";
        //Default value
        if (amount != null) {
            if (amount < 0.00) {
                option = getContext().getString(R.string.other_amount_services);
            }
            else {
                if (tag.intValue() == 0)
                {
                    description =  getContext().getString(R.string.min_payment);
                }
                if (tag.intValue() == 1) {
                    description =  getContext().getString(R.string.payment_total);
                }
                option = amount != null ? description + " " + Tools.formatAmount(amount) +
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

        // Every text change first reports the parsed amount through updateOption; only user edits
        // move the radio selection.
        if (amountEditText != null) {
            final Double option = amountEditText.getDecimal();
            updateOption(option);

            final boolean isUserEdition = amountEditText.checkUserEdition(editable);

            if (isUserEdition) {
                Integer position = -1;
                // Linear search by value. With duplicate amounts, the key found depends on HashMap
                // iteration order. Keys are cast to Integer, matching the index keys
                // addItemFromCollection stores.
                final Iterator<Entry<Object, Double>> iterator = amountsMap.entrySet().iterator();
                Entry<Object, Double> entry;
                Double entryAmount;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    entryAmount = entry.getValue();
                    if (option != null && entryAmount != null && option.equals(entryAmount)) {
                        position = (Integer) entry.getKey();
                        break;
                    }
                }
                // With [300.0, 2000.0, -1.0], typing 2000.0 checks id 1, while 750.0 matches
                // nothing and checks id 2, the third button.
                if (position == -1) {
                    position = EMPTY_VALUE;
                }

                amountRadioGroup.programmaticCheck(position.hashCode());

                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * Unlike the watcher path, this runs without any edit and leaves the field's text untouched,
     * but it still checks the matching or EMPTY_VALUE button.
     */
    public void setAmount(Double value) {
        updateOption(value);

        Integer position = -1;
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

    /**
     * Builds the buttons that onFormViewCreated leaves out; the two String parameters are not
     * read.
     */
    public void addItemFromCollection(final String previousTag, final String unwantedParam,
                              final List<Double> options) {
        final CustomRadioGroup customRadioGroup = getCustomRadioGroup();
        // Views are removed and the amount map is cleared, so only indexes of the new list stay
        // mapped.
        customRadioGroup.removeAllViews();
        amountsMap.clear();
        if (options != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                for (int index = 0, len = options.size(); index < len; index++) {
                    final Double option = options.get(index);
                    if (option != null) {


                        if (option != null) {
                            // Set for each non-null amount, so a list with none leaves
                            // focusability unchanged.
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
        }
        else
            customRadioGroup.removeAllViews();
        radioGroupHelper.setup(customRadioGroup);
        // The watcher is registered even when options is null. It is registered only once.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCollapsibleToggle() {
        // The checked id is a list index from the helper.
        final int checkedButtonId = radioGroupHelper.getCheckedRadioButtonId();
        Double option = getOption(checkedButtonId);
        final String otherValue = amountEditText.getText().toString();
        // Typed text replaces the button amount only on the EMPTY_VALUE button: "99.9" gives 99.9.
        // Unparseable text makes Double.valueOf throw NumberFormatException.
        if (checkedButtonId == EMPTY_VALUE && !TextUtils.isEmpty(otherValue))
            option = Double.valueOf(otherValue);

        updateOption(option);
    }

    private final BaseCollapsibleUnit.CustomRadioGroupHelper radioGroupHelper = new BaseCollapsibleUnit.CustomRadioGroupHelper() {

        @Override
        protected void onValueSelected(final int checkedId) {
            // EMPTY_VALUE.hashCode() is just 2, the id of the third button.
            final int emptyId = EMPTY_VALUE.hashCode();
            final Double option = getOption(checkedId);
            final boolean userSelectedValue = amountRadioGroup.checkUserSelection(checkedId);

            // On the EMPTY_VALUE button the field is cleared and focused only for a user choice;
            // otherwise nothing is reported.
            if (checkedId == emptyId) {
                if (userSelectedValue) {
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else if (option.equals(-1.0)) {
                amountEditText.setProgrammaticText("");
                amountEditText.requestFocus();
            } else {
                // Other amounts are reported, and are written into the field via
                // setProgrammaticText only when the user picked them.
                updateOption(option);
                if (userSelectedValue)
                    amountEditText.setProgrammaticText(option);
            }
        }

        @Override
        protected void onSetup() {
        }
    };

    /**
     * Uses plain setText, so the registered watcher's afterTextChanged runs on the emptied field.
     */
    public void clearAmountEditTextValue()
    {
        amountEditText.setText("");
    }
}
