/*
 * Shows a list of payment amounts as radio buttons beside a free-entry decimal field and keeps the
 * two in step. onFormViewCreated or addItemFromCollection build one button per usable amount and
 * store the amount in amountsMap under the button's list position, which is also its view id and
 * tag. Picking a button goes through radioGroupHelper, which copies the amount into the field.
 * Typing fires afterTextChanged, which looks the typed value up in amountsMap and checks the
 * matching button or the EMPTY_VALUE id. onCollapsibleToggle later reports the checked amount, or
 * the typed one, through updateOptionAmount.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.Editable;
import android.text.TextUtils;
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

public class AmountOptionPostpaidMovistarCollapsibleUnit extends BaseOptionCollapsibleUnit<Double> implements TextWatcher {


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
    public final static Integer EMPTY_VALUE = 4;

    /**
     * Maps each button's tag to its amount. Buttons built by position use the Integer position as
     * key, and that equals its own hashCode. This lets getOption find an amount from a view's tag,
     * and lets afterTextChanged cast a matched key straight back to the radio id.
     */
    private HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();

    private CustomEditTextHelper amountEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(final String text) {
            // Resolves to the helper's own clearError, the same call clearErrors makes on it, so
            // the field's error goes away as soon as its text changes.
            clearError();
        }

    };


    private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {

        @Override
        protected void onSetup() {
        }

        // An EMPTY_VALUE id empties and focuses the field only on a user pick, because
        // afterTextChanged also checks that id programmatically for unmatched text. An amount of
        // -1.0 marks the free-entry option and always empties and focuses the field. Any other
        // amount becomes the unit's option and, on a user pick, is written into the field.
        @Override
        protected void onValueSelected(int radioId) {

            // EMPTY_VALUE.hashCode() is 4, the Integer's own value.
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
     * The two shorter constructors pass isOptional false. This one also passes autoSelectOption
     * true.
     */
    public AmountOptionPostpaidMovistarCollapsibleUnit(int unitViewId, BaseFragment parentFragment) {
        this(unitViewId, parentFragment, false, true);
    }

    public AmountOptionPostpaidMovistarCollapsibleUnit(int unitViewId, BaseFragment parentFragment, boolean autoSelectOption) {
        this(unitViewId, parentFragment, false, autoSelectOption);
    }

    public AmountOptionPostpaidMovistarCollapsibleUnit(int unitViewId, BaseFragment parentFragment, boolean isOptional, boolean autoSelectOption) {
        super(unitViewId, parentFragment, isOptional, autoSelectOption);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Keys the button by the amount's string form: 25.0 gives the code "25.0", which serves as map
     * key and tag, and the string's hashCode serves as view id.
     */
    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton, final Double amount) {
        if (amount != null) {
            final String code = amount.toString();
            if (null != code) {
                amountsMap.put(code, amount);
                radioButton.setText(getFormattedOption(amount));
                radioButton.setTag(code);
                radioButton.setId(code.hashCode());
            }
        }
    }

    /**
     * Keys the button by its list position. For position 2, the map key, the tag and the view id
     * are all 2, and the label comes from getFormattedOptionTitle.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton radioButton, Double item, Integer position) {

        if (item != null && position != null) {
            amountsMap.put(position.hashCode(), item);
            radioButton.setText(getFormattedOptionTitle(position, item));
            radioButton.setTag(position);
            radioButton.setId(position.hashCode());
        }
    }

    @Override
    public void onFormViewCreated(String itemCode, String itemName, List<Double> amountList) {
        super.onFormViewCreated(itemCode, itemName, amountList);

        // Views and amountsMap are both emptied before rebuilding, so ids from an earlier list
        // cannot match typed amounts.
        CustomRadioGroup radioGroup = getCustomRadioGroup();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        radioGroup.removeAllViews();
        amountsMap.clear();

        if (!amountList.isEmpty()) {
            if (inflater != null) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0, size = amountList.size(); i < size; i++) {
                    final Double amount = amountList.get(i);
                    // Keeps positive amounts at any position, and negative ones only after the
                    // first; zero is dropped. For [80.0, 0.0, -1.0], buttons get ids 0 and 2, and
                    // no button has id 1.
                    if (amount != null && (amount > 0 || (amount < 0 && i > 0))) {
                        final CustomRadioButton radioButton = (CustomRadioButton) inflater.inflate(R.layout.component_general_radio_button, radioGroup, false);
                        if (radioButton != null) {
                            setupCustomRadioButton(radioButton, amount, i);
                            radioGroup.addView(radioButton, params);
                        }
                    }
                }

            }
            // The watcher is attached only when the list has amounts. Any earlier registration
            // is removed first, so repeated setup keeps a single registration.
            amountEditText.removeTextChangedListener(this);
            amountEditText.addTextChangedListener(this);
        }

        // Both helpers are set up even for an empty list, so the radio listener and the field's
        // error clearing stay active.
        radioGroupHelper.setup(radioGroup);
        amountEditTextHelper.setup(amountEditText, null);
    }

    /**
     * Rebuilds the buttons from a new list. As in onFormViewCreated, amountsMap is cleared, so
     * only positions the new list fills can match typed amounts.
     */
    public void addItemFromCollection(String itemCode, String itemName, List<Double> amountList) {

        final CustomRadioGroup radioGroup = getCustomRadioGroup();
        amountsMap.clear();
        // A null list leaves the group empty; the watcher is still re-registered below.
        if (amountList != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            radioGroup.removeAllViews();

            if (inflater != null) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0, size = amountList.size(); i < size; i++) {
                    final Double amount = amountList.get(i);
                    if (amount != null && (amount > 0 || (amount < 0 && i > 0))) {
                        // The field is made focusable once at least one amount is accepted.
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
     * Resolves a radio id to an amount by finding the view in the group and using its tag as the
     * map key. Returns null when the group is missing, no view has that id, or the tag has no
     * entry.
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
            option = amountsMap.get(tag);
        }
        return option;
    }

    @Override
    protected String getFormattedOption(Double amount) {
        // Yields the formatted amount, a space and the main currency symbol; a null amount gives
        // an empty string.
        String result = "";
        if (amount != null) {
            result = Tools.formatAmount(amount) + " " + Tools.getMainCurrencySymbol();
        }
        return result;
    }

    protected String getFormattedOptionTitle(Integer position, Double amount) {
        String result = "";
        String concept = "";
        if (amount != null) {
            // -1.0 shows the other-amount text. Otherwise position 0 appends the debt-to-pay text.
            // Later positions end with a trailing space, because concept stays empty.
            if(amount.equals(-1.0)) {
                result = getContext().getString(R.string.other_amount_services);
            } else {
                if( position == 0){
                    concept = getContext().getString(R.string.debt_to_pay);
                }
                result = Tools.formatAmount(amount) + " " +
                        Tools.getMainCurrencySymbol() + " " + concept;
            }
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing
    }

    /**
     * Parses the typed value into the option, then scans amountsMap for an equal amount and checks
     * that key's id. With buttons for [80.0, 35.5], text 35.5 checks id 1, while 40 or empty text
     * checks EMPTY_VALUE. HashMap order is unspecified, so when two positions hold the same amount
     * either id may win.
     */
    @Override
    public void afterTextChanged(Editable e) {

        if (amountEditText != null) {

            Double amount = amountEditText.getDecimal();
            updateOption(amount);

            int id = -1;
            for (Map.Entry<Object, Double> entry : amountsMap.entrySet()) {
                final Double option = entry.getValue();
                if(amount != null && option != null){
                    if (amount.equals(option)){
                        entry.getKey();
                        id = (int)  entry.getKey();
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


    /**
     * Reports the current choice when the unit is toggled. A checked button gives its stored
     * amount. With EMPTY_VALUE checked, text such as "12,5" becomes "12.5" and is parsed as 12.5.
     * Empty text sets optionAmount true, with option left as getOption returned it.
     */
    @Override
    protected void onCollapsibleToggle() {

        Double option;
        boolean optionAmount = false;
        int radioButtonId = radioGroupHelper.getCheckedRadioButtonId();
        option = getOption(radioButtonId);

        String amount = amountEditText.getText().toString().replaceAll(",", ".");
        if (radioButtonId == EMPTY_VALUE && !TextUtils.isEmpty(amount) ){
            option = Double.valueOf(amount);
        } else if (radioButtonId == EMPTY_VALUE && TextUtils.isEmpty(amount)){
            optionAmount = true;
        }
        updateOptionAmount(option, optionAmount);
    }

    /**
     * Sets the amount from code. It becomes the option, and the same scan as afterTextChanged
     * checks the equal button or EMPTY_VALUE. The field's text is not written here.
     */
    public void setAmount(Double amount) {
        updateOption(amount);
        int id = -1;
        amountRadioGroup.checkUserSelection(2);
        for (Map.Entry<Object, Double> entry : amountsMap.entrySet()) {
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
     * Marks both the field, through its helper, and the unit as in error. The field's next text
     * change clears the helper's error.
     */
    public void showAmountError() {
        amountEditTextHelper.showError();
        showError();
    }

    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Clears the field's error through its helper, then the unit's own error.
     */
    @Override
    protected void clearErrors() {
        amountEditTextHelper.clearError();
        clearError();
    }

    public TextView getInformationRequired() {
        return informationRequired;
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }

}
