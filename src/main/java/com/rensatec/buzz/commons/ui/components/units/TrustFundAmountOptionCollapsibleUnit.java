/*
 * Shows a radio list of fixed amounts plus an "other amount" choice, kept in step with a decimal
 * text field, and reports the chosen amount to the base unit through updateOption. Each amount
 * button carries the Double as its tag and that Double's hashCode as its view id, and amountsMap
 * turns a tag back into the amount, so getOption can resolve a checked id to a value. Picking a
 * button writes its amount into the field; typing in the field checks the matching button or the
 * other-amount one. onFormViewCreated or addItemFromCollection must run first, since they build
 * the buttons and register this class as the field's watcher.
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

/**
 * CollapsibleUnit to handle an amount option CollapsibleUnit<Double>
 */
public class TrustFundAmountOptionCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {

    /**
     * Marks the "other amount" button: getFormattedOption gives it a string resource label instead
     * of a sum, and amounts with no button of their own are matched to its id.
     */
    public static final Double EMPTY_VALUE = 0.0;

    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;
    @Restore
    @ViewById(R.id.iteminclude)
    private View iteminclude;

    /**
     * Keys are the button tags, which are the same Double as the value, so a lookup by tag returns
     * the amount and containsValue tells whether an amount has its own button.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();
    private Double selectedAmount;

    public TrustFundAmountOptionCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public TrustFundAmountOptionCollapsibleUnit(int id, BaseFragment fragment, boolean autoSelect) {
        this(id, fragment, false, autoSelect);
    }

    public TrustFundAmountOptionCollapsibleUnit(int id, BaseFragment fragment, boolean optional,
            boolean autoSelect) {
        super(id, fragment, optional, autoSelect);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Views and map are emptied together so getOption cannot resolve an amount for a button that
     * no longer exists.
     */
    public void clearViewsCustomRadioGroup() {
        amountRadioGroup.removeAllViews();
        amountsMap.clear();
    }

    /**
     * A null amount leaves the button untouched. For 50.0 the button shows the formatted amount
     * followed by the main currency symbol, is tagged 50.0 and gets id 50.0.hashCode(). For 0.0
     * the id is 0, because Double 0.0 hashes to 0. Equal amounts share one id and one map entry.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount) {
        if (amount != null) {
            amountsMap.put(amount, amount);
            radioButton.setText(getFormattedOption(amount));
            radioButton.setTag(amount);
            radioButton.setId(amount.hashCode());
        }
    }

    /**
     * Buttons added through addItemFromCollection are set up as above; the index is not used.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount, Integer index) {
        setupCustomRadioButton(radioButton, amount);
    }

    /**
     * After the base setup, the "other amount" button is appended last, and only then is the
     * helper set up and the watcher registered. The message box starts hidden.
     */
    @Override
    public void onFormViewCreated(String resourceLabel, String currency, List<Double> options) {
        super.onFormViewCreated(resourceLabel, currency, options);

        CustomRadioGroup radioGroup = getCustomRadioGroup();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (inflater != null) {
            RadioGroup.LayoutParams layoutParams =
                    new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);

            // Adds the "other amount" option
            Double amount = 0.0;
            CustomRadioButton customRadioButton = (CustomRadioButton) inflater
                    .inflate(R.layout.component_general_radio_button, radioGroup, false);
            if (customRadioButton != null) {
                setupCustomRadioButton(customRadioButton, amount);
                radioGroup.addView(customRadioButton, layoutParams);
            }
        }

        radioGroupHelper.setup(radioGroup);
        amountEditText.addTextChangedListener(this);
        setMessage(null);
    }

    /**
     * Returns null when the group is not bound, no view has that id, or the view's tag has no
     * entry in amountsMap.
     */
    @Override
    protected Double getOption(int identifier) {
        View targetRadioButton =
                amountRadioGroup == null ? null : amountRadioGroup.findViewById(identifier);
        return targetRadioButton == null ? null : amountsMap.get(targetRadioButton.getTag());
    }

    /**
     * Returns "" for null, the other-amount label for 0.0, and otherwise the formatted sum with
     * the currency symbol.
     */
    @Override
    protected String getFormattedOption(Double amount) {
        String text = "";
        if (amount != null) {
            text = amount.equals(EMPTY_VALUE) ? getContext().getString(R.string.other_amount_services)
                    : (Tools.formatAmount(amount) + " " + Tools.getMainCurrencySymbol());
        }
        return text;
    }

    /**
     * TextWatcher methods
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    /**
     * Every change sends the parsed decimal to updateOption first. The group is re-checked only
     * when checkUserEdition returns true: an amount with its own button checks that button, and
     * anything else, null included, checks the other-amount button with id 0. Errors are cleared
     * and the interaction reported only while resumed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (amountEditText != null) {
            Double amount = amountEditText.getDecimal();
            updateOption(amount);
            boolean toggled = amountEditText.checkUserEdition(s);
            if (toggled) {
                // containsValue(null) is false because only non-null amounts are stored, so
                // hashCode is never called on a null amount.
                int identifier = amountsMap.containsValue(amount) ? amount.hashCode() : EMPTY_VALUE.hashCode();
                amountRadioGroup.programmaticCheck(identifier);
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * Same sync as a user edit but always applied. With a 25.0 button present, setAmount(25.0)
     * checks it; setAmount(30.0) with no such button checks the other-amount one.
     */
    public void setAmount(Double amount) {
        updateOption(amount);
        int identifier = amountsMap.containsValue(amount) ? amount.hashCode() : EMPTY_VALUE.hashCode();
        amountRadioGroup.programmaticCheck(identifier);
        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    public void showAmountError() {
        radioGroupHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        radioGroupHelper.clearError();
        clearError();
    }

    /**
     * Re-reads the field on each toggle so the reported option matches what is typed.
     */
    @Override
    protected void onCollapsibleToggle() {
        updateOption(amountEditText.getDecimal());
    }

    /**
     * Reacts to radio selections. The other-amount button, whose id is 0, clears and focuses the
     * field, but only for a user tap. Any other button sends its amount to updateOption and, for a
     * user tap, writes that amount into the field.
     */
    private final BaseCollapsibleUnit.CustomRadioGroupHelper radioGroupHelper = new BaseCollapsibleUnit.CustomRadioGroupHelper() {

        @Override
        protected void onSetup() {
            //do nothing
        }

        @Override
        protected void onValueSelected(int identifier) {
            int defaultIdentifier = EMPTY_VALUE.toString().hashCode();
            boolean userSelection = amountRadioGroup.checkUserSelection(identifier);

            if (identifier == defaultIdentifier || identifier == 0) {
                if (userSelection) {
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else {
                Double selectedAmount = getOption(identifier);
                updateOption(selectedAmount);
                if (userSelection) {
                    amountEditText.setProgrammaticText(selectedAmount);
                }
            }
        }
    };

    /**
     * Replaces every button in the group and the amounts behind them, with the "other amount"
     * button last as in onFormViewCreated. A null list leaves the group empty, and null entries
     * are skipped. The index passed is the list position, so it counts skipped nulls.
     */
    public void addItemFromCollection(String resourceLabel, String currency, List<Double> amounts) {
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        CustomRadioButton customRadioButton;

        // The old buttons and amounts are dropped before the rebuild so getOption cannot return an
        // amount from the previous list.
        radioGroup.removeAllViews();
        amountsMap.clear();

        if (amounts != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                RadioGroup.LayoutParams layoutParams =
                        new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0, length = amounts.size(); i < length; i++) {
                    Double amount = amounts.get(i);
                    if (amount != null) {
                        customRadioButton = (CustomRadioButton) inflater
                                .inflate(R.layout.component_general_radio_button, radioGroup, false);
                        if (customRadioButton != null) {
                            setupCustomRadioButton(customRadioButton, amount, i);
                            radioGroup.addView(customRadioButton, layoutParams);
                        }
                    }
                }

                // Adds the "other amount" option
                customRadioButton = (CustomRadioButton) inflater
                        .inflate(R.layout.component_general_radio_button, radioGroup, false);
                if (customRadioButton != null) {
                    setupCustomRadioButton(customRadioButton, EMPTY_VALUE);
                    radioGroup.addView(customRadioButton, layoutParams);
                }
            }
        }

        radioGroupHelper.setup(radioGroup);
        // Removing before adding leaves a single registration of this watcher when the method runs
        // repeatedly or after onFormViewCreated.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    /**
     * A null or empty message hides the box. Otherwise the box is filled through Mssg01Item and
     * shown. Nothing happens while the view is unbound.
     */
    public void setMessage(String message) {
        if (iteminclude != null) {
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
