/*
 * Pairs a radio group with a decimal text field and reports the amount through updateOption.
 * Typing in the field parses the decimal and updates the option. A radio selection either clears
 * and focuses the field or writes the selected amount into it. Buttons come only from
 * addItemFromCollection, and both setupCustomRadioButton overrides are empty, so this class gives
 * them no text, tag or id. onFormViewCreated skips the base setup and only registers the watcher
 * and hides the message.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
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
public class TrustLciAmountOptionCollapsibleUnit
        extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {

    /**
     * Stands for the "other amount" choice; typed amounts with no entry in amountsMap are matched
     * to its id.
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
     * Read by tag in getOption, and tested with containsValue when the group is synced to typed
     * text.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();
    private Double selectedAmount;

    public TrustLciAmountOptionCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public TrustLciAmountOptionCollapsibleUnit(int id, BaseFragment fragment, boolean autoSelect) {
        this(id, fragment, false, autoSelect);
    }

    public TrustLciAmountOptionCollapsibleUnit(int id, BaseFragment fragment, boolean optional,
            boolean autoSelect) {
        super(id, fragment, optional, autoSelect);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Only the views are removed; amountsMap keeps its entries.
     */
    public void clearViewsCustomRadioGroup() {
        amountRadioGroup.removeAllViews();
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount) {
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double amount,
            Integer index) {

    }

    /**
     * The base version is not called, so the label, currency and options list are not used here.
     */
    @Override
    public void onFormViewCreated(String resourceLabel, String currency, List<Double> options) {
        amountEditText.addTextChangedListener(this);
        setMessage(null);
    }

    /**
     * Returns null when the group is unbound, no view has that id, or the tag has no map entry.
     */
    @Override
    protected Double getOption(int identifier) {
        View targetRadioButton =
                amountRadioGroup == null ? null : amountRadioGroup.findViewById(identifier);
        return targetRadioButton == null ? null : amountsMap.get(targetRadioButton.getTag());
    }

    /**
     * Gives every option an empty label.
     */
    @Override
    protected String getFormattedOption(Double amount) {
        return "";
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
     * Every change sends the parsed decimal to updateOption. Only when checkUserEdition returns
     * true is the group re-checked: the amount's own id if amountsMap contains it, otherwise the
     * id of 0.0, which is 0. Errors are cleared and the interaction reported only while resumed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (amountEditText != null) {
            Double amount = amountEditText.getDecimal();
            updateOption(amount);
            boolean toggled = amountEditText.checkUserEdition(s);
            if (toggled) {
                int identifier = amountsMap.containsValue(amount) ? amount.hashCode() : EMPTY_VALUE
                        .hashCode();
                amountRadioGroup.programmaticCheck(identifier);
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * The amount goes to updateOption before the group is re-checked. Errors are cleared and the
     * interaction reported only while resumed.
     */
    public void setAmount(Double amount) {
        updateOption(amount);
        int identifier = amountsMap.containsValue(amount) ? amountEditText.toString().hashCode()
                : EMPTY_VALUE.toString().hashCode();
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

    @Override
    protected void onCollapsibleToggle() {
        updateOption(amountEditText.getDecimal());
    }

    /**
     * Identifier 0 counts as the other-amount choice, since the int is widened for the comparison
     * with 0.0; a user tap on it clears and focuses the field. Any other id resolves through
     * getOption and goes to updateOption even when null. A user tap with a non-null amount writes
     * it to the field, but 1.0 is written as 0.0 while updateOption still receives 1.0.
     */
    private final BaseCollapsibleUnit.CustomRadioGroupHelper radioGroupHelper =
            new BaseCollapsibleUnit.CustomRadioGroupHelper() {

                @Override
                protected void onSetup() {
                    //do nothing
                }

                @Override
                protected void onValueSelected(int identifier) {
                    int defaultIdentifier = EMPTY_VALUE.toString().hashCode();
                    boolean userSelection = amountRadioGroup.checkUserSelection(identifier);
                    if (identifier == defaultIdentifier || identifier == 0.0) {
                        if (userSelection) {
                            amountEditText.setProgrammaticText("");
                            amountEditText.requestFocus();
                        }
                    } else {
                        Double selectedAmount = getOption(identifier);
                        updateOption(selectedAmount);
                        if (userSelection && selectedAmount != null) {
                            if (selectedAmount.equals(1.0)) {
                                selectedAmount = 0.0;
                            }
                            amountEditText.setProgrammaticText(selectedAmount);
                        }
                    }
                }
            };

    /**
     * Rebuilds the group from the list. A null list leaves it empty, null entries are skipped, and
     * the index passed is the list position. The helper is then set up and the watcher registered
     * again.
     */
    public void addItemFromCollection(String resourceLabel, String currency, List<Double> amounts) {
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        CustomRadioButton customRadioButton;

        radioGroup.removeAllViews();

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
            }
        }

        radioGroupHelper.setup(radioGroup);
        // Removing before adding keeps a single registration across repeated calls.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    /**
     * A null or empty message hides the box. Otherwise the box is filled through Mssg01Item and
     * shown.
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

    /**
     * Replaces the field that the watcher callbacks and the helper use. The new field gets this
     * watcher only when onFormViewCreated or addItemFromCollection registers it.
     */
    public void setAmountEditText(DecimalEditText amountEditText) {
        this.amountEditText = amountEditText;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    public View getIteminclude() {
        return iteminclude;
    }
}
