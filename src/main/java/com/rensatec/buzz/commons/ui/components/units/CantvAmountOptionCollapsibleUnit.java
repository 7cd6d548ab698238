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
import com.rensatec.buzz.model.Charge;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.HashMap;
import java.util.List;

/**
 * Collapsible form unit that contains a radio group with suggested
 * amount options for a payment or purchase service.
 *
 */
public class CantvAmountOptionCollapsibleUnit extends BaseOptionCollapsibleUnit<Charge> implements TextWatcher {

    /**
     * Amount of the appended "other amount" option. onCollapsibleToggle reads an option holding
     * exactly this value as "take the amount from the edit text".
     */
    public static final Double EMPTY_VALUE = 0.0;

    // ui
    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;
    /**
     * The position overload keys this map by Integer position (0 is total, 1 is other amount). The
     * amount overload keys it by the Double amount. afterTextChanged only looks up the Integer
     * keys 0 and 1.
     */
    private HashMap<Object, Charge> amountsMap = new HashMap<Object, Charge>();

    @ViewById(android.R.id.message)
    @Restore
    private TextView informationRequired;

    @ViewById(R.id.iteminclude)
    @Restore
    private LinearLayout itemRequired;

    // amount edit text
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    private String[] amountDescription;

    private final CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {
        @Override
        protected void onSetup() {
            // not used
        }

        @Override
        protected void onValueSelected(int checkedId) {
            // The edit text is rewritten only when checkUserSelection is true, so
            // programmaticCheck calls from afterTextChanged leave the typed value alone.
            boolean userSelection = amountRadioGroup.checkUserSelection(checkedId);
            if (checkedId == R.id.other_amount_radio_button) {
                if (userSelection) {
                    // Choosing "other amount" empties the field and focuses it so the user can
                    // type the value.
                    amountEditText.setProgrammaticText("");
                    amountEditText.requestFocus();
                }
            } else {
                // A fixed option becomes the current value on every check, user or programmatic.
                // Only a user tap copies its amount into the edit text.
                Charge option = CantvAmountOptionCollapsibleUnit.this.getOption(checkedId);
                CantvAmountOptionCollapsibleUnit.this.updateOption(option);
                if (userSelection) {
                    amountEditText.setProgrammaticText(option.getAmount());
                }
            }
        }
    };

    private CustomEditTextHelper amountEditTextHelper = new CustomEditTextHelper(false) {
        @Override
        protected void onSetup() {
            // not used
        }

        @Override
        protected void onTextChanged(String text) {
            // not used
        }
    };

    /**
     * Creates a new amount collapsible unit.
     *
     * @param componentId id of the collapsible component.
     * @param fragment    parent fragment.
     */
    public CantvAmountOptionCollapsibleUnit(final int componentId, final BaseFragment fragment) {
        this(componentId, fragment, false, true);
    }

    /**
     * Creates a new amount collapsible unit.
     *
     * @param componentId       id of the collapsible component.
     * @param fragment          parent fragment.
     * @param isAutoSelectValue true if a value should be selected automatically
     */
    public CantvAmountOptionCollapsibleUnit(final int componentId, final BaseFragment fragment,
                                            final boolean isAutoSelectValue) {
        this(componentId, fragment, false, isAutoSelectValue);
    }

    /**
     * Creates a new amount collapsible unit.
     *
     * @param componentId       id of the collapsible component.
     * @param fragment          parent fragment.
     * @param isOptional        true if the unit is optional
     * @param isAutoSelectValue true if a value should be selected automatically
     */
    public CantvAmountOptionCollapsibleUnit(final int componentId, final BaseFragment fragment,
                                            final boolean isOptional, final boolean isAutoSelectValue) {
        super(componentId, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Options with equal amounts overwrite one map entry, so the map size, and with it the id,
     * does not grow for the duplicate.
     */
    @Override
    protected void setupCustomRadioButton(final CustomRadioButton radioButton, final Charge option) {
        if (option != null) {
            final Double amount = option.getAmount();
            if (amount != null) {
                amountsMap.put(amount, option);

                radioButton.setText(getFormattedOptionTitle(option));
                radioButton.setTag(amount);
                radioButton.setId(amountsMap.size());
            }
        }
    }
	    
    /**
     * Position 0 gets the total-amount id and the appended option the other-amount id. Other positions
     * use the map size after insertion, e.g. position 2 gives 3 entries and id 3. The tag is the
     * Charge itself, which getOption casts back.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton button, Charge option, Integer position) {
        if (option != null && position != null) {
            amountsMap.put(position, option);

            button.setText(getFormattedOptionTitle(option));
            button.setTag(option);

            int id = position == 0? R.id.total_amount_radio_button : //Total Amount Option
                    isOtherAmountOption(option)? R.id.other_amount_radio_button : //Other Amount Option
                    amountsMap.size(); //Remaining options
            button.setId(id);
        }
    }
    /**
     * Sets the title of the collapsible component and fills the radio group with the given amounts.
     *
     * @param componentTag component tag
     * @param title        item title
     * @param amountsList  option amounts
     */
    @Override
    public void onFormViewCreated(final String componentTag, final String title,
                                  final List<Charge> amountsList) {
        super.onFormViewCreated(componentTag, title, amountsList);

        amountEditTextHelper.setup(amountEditText, null);
        initRadioGroup(amountsList);
    }

    /**
     * Inits the radio group with all the option amounts passed by parameter.
     *
     * @param amounts option amounts
     */
    public void initRadioGroup(List<Charge> amounts) {
        // A null or empty list clears the group and the summary and hides the edit text, which
        // keeps its layout space.
        if (amounts != null && !amounts.isEmpty()) {

            // Other amount option
            amounts.add(new Charge(EMPTY_VALUE, getContext().getString(R.string.other_amount_services)));

            // The list now ends with the appended option and was changed in place for the caller.
            // With one charge passed, the appended option lands at position 1, the id reserved for
            // it.
            addOptionsFromCollection(amounts);

            // The helper and the text watcher are attached only once the buttons exist.
            radioGroupHelper.setup(amountRadioGroup);
            amountEditText.removeTextChangedListener(this);
            amountEditText.addTextChangedListener(this);
            amountEditText.setVisibility(View.VISIBLE);
        } else {
            clearSummaryTextView();
            clearRadioGroup();
            amountEditText.setVisibility(View.INVISIBLE);
        }
    }

    public void clearRadioGroup() {
        // Does nothing before the group view is bound.
        if (amountRadioGroup != null) {
            amountRadioGroup.clearCheck();
            amountRadioGroup.removeAllViews();
        }
    }

    /**
     * Counts every child, including the appended other-amount option. The count is 0 before the
     * view is bound.
     */
    public int getOptionsAmountCount() {
        int count = 0;
        if (amountRadioGroup != null) {
            count = amountRadioGroup.getChildCount();
        }

        return count;
    }

    /**
     * Each charge's index in the list is passed as its position, which decides its button id.
     */
    public void addOptionsFromCollection(List<Charge> optionsAmounts) {
        final int size = optionsAmounts.size();
        for (int i = 0; i < size; i++) {
            final Charge amount = optionsAmounts.get(i);
            addRadioOption(amount, i);
        }
    }

    public void addRadioOption(Charge amount, int position) {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        addRadioOption(amountRadioGroup, layoutParams, amount, position);
    }

    private void addRadioOption(CustomRadioGroup radioGroup, RadioGroup.LayoutParams layoutParams,
                                Charge option, int position) {

        // Inflated without attaching so the given layout params apply in addView. A null inflation
        // adds nothing.
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final CustomRadioButton radioButton = (CustomRadioButton) layoutInflater.inflate(
                R.layout.component_general_radio_button, radioGroup, false);

        if (radioButton != null) {
            setupCustomRadioButton(radioButton, option, position);
            radioGroup.addView(radioButton, layoutParams);
        }
    }

    /**
     * Gets the amount object of a radio button view.
     * Each <code>Charge</code> object contains the amount value and title.
     *
     * @param viewId radio button view id
     * @return object <code>Charge</code>
     */
    @Override
    protected Charge getOption(final int viewId) {
        // Returns null when the group is not bound or no child has the id. The tag must be a
        // Charge.
        Charge amount = null;

        final View view;
        if (amountRadioGroup != null) {
            view = amountRadioGroup.findViewById(viewId);
        } else {
            view = null;
        }

        if (view != null) {
            amount = (Charge) view.getTag();
        }

        return amount;
    }

    /**
     * The other-amount option shows only its description. Others read description, two spaces,
     * formatted amount and " Bs.", and a null amount leaves the amount part empty.
     */
    protected String getFormattedOptionTitle(Charge optionAmount) {
        String amount = "";
        if (optionAmount != null) {
            String description = (optionAmount.getDescription() != null) ? optionAmount.getDescription() : "";
            amount = (optionAmount.getAmount() != null) ? Tools.formatAmount(optionAmount.getAmount()) : "";
            amount = description + (description.equals(getContext().
                    getString(R.string.other_amount_services)) ? "" : "  "+ amount + " Bs.");
        }

        return amount;
    }

    /**
     * Summary text is the formatted amount, a space, then the main currency symbol. The
     * other-amount option with no amount typed shows its label instead.
     */
    @Override
    protected String getFormattedOption(Charge optionAmount) {
        String amount = "";
        if (optionAmount != null) {
          if(optionAmount.getAmount() == null && isOtherAmountOption(optionAmount)){  //other amount option
          amount = getContext().getString(R.string.other_amount_services);
          }else{
           amount = Tools.formatAmount(optionAmount.getAmount()) + " " + Tools.getMainCurrencySymbol();
          }
        }

        return amount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not used
    }

    /**
     * Runs on every change of the edit text, including text set programmatically.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (amountEditText != null) {
            final Double amount = amountEditText.getDecimal();

            int checkButtonId;
            // A typed amount equal to the position 0 option selects the total option. Anything
            // else, including a null decimal, selects other amount.
            if (amountsMap.get(0)!= null && amountsMap.get(0).getAmount().equals(amount)) {
                checkButtonId = R.id.total_amount_radio_button; //Total Amount Option
                updateOption(amountsMap.get((Integer)0));
            } else {

			    checkButtonId = R.id.other_amount_radio_button; // Other Amount Option
                //Refresh Other Amount Option Tag Value
				CustomRadioButton otherAmountOption = (CustomRadioButton) amountRadioGroup
                            .findViewById(R.id.other_amount_radio_button);
                // Writes the typed value into the other-amount Charge and stores it under key 1.
                // updateOption receives the entry that key held before.
                if(otherAmountOption != null && otherAmountOption.getTag() != null) {
                    Charge otherAmount = (Charge)otherAmountOption.getTag();
                    otherAmount.setAmount(amount);
                    otherAmountOption.setTag(otherAmount);
                    Charge optionSelected = amountsMap.put(1, otherAmount);
                    updateOption(optionSelected);
                }
            }
            amountRadioGroup.programmaticCheck(checkButtonId);

            // Errors are cleared and interaction reported only while the fragment is resumed.
            // Changes made before that stay silent.
            if (isResumed()) {
                clearErrors();
                notifyCollapsibleUnitUserInteraction();
            }
        }
    }


    /**
     * amount must not be null. It is written unformatted, e.g. 150.5 becomes "150.5".
     */
    public void setAmount(final Double amount) {
        updateOption(amount);
        amountEditTextHelper.setText(amount.toString()); // without formatting

        int checkButtonId;
        final View matchingOption = findOptionView(amount);
        if (matchingOption != null) {
            checkButtonId = matchingOption.getId();
        } else {
            checkButtonId = R.id.other_amount_radio_button;
        }
        amountRadioGroup.programmaticCheck(checkButtonId);

        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }


    private boolean isOtherAmountOption(Charge option) {
        return getContext().getString(R.string.other_amount_services).equals(option.getDescription());
    }

    private View findOptionView(final Double amount) {
        for (int i = 0; i < amountRadioGroup.getChildCount(); i++) {
            final View child = amountRadioGroup.getChildAt(i);
            if (child.getTag() instanceof Charge && amount.equals(((Charge) child.getTag()).getAmount())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Updates the amount description text view and set the amount as attribute of the component.
     *
     * @param amountValue amount value of an option
     */
    private void updateOption(final Double amountValue) {
        // Wraps the value in a Charge with an empty description for the base summary, then stores
        // it with its formatted text.
        super.updateOption(new Charge(amountValue, ""));
        this.setCurrentValue(amountValue, Tools.formatAmount(amountValue));
    }

    public void showAmountError() {
        // Marks the field, the radio group and the unit itself.
        amountEditTextHelper.showError();
        radioGroupHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        amountEditTextHelper.clearError();
        radioGroupHelper.clearError();
        clearError();
    }

    /**
     * Updates the summary with the selected option when the collapsible component is toggled.
     */
    @Override
    protected void onCollapsibleToggle() {
        final int selectedId = radioGroupHelper.getCheckedRadioButtonId();
        // With nothing checked the option is null and nothing is updated.
        final Charge selectedAmount = getOption(selectedId);

        boolean needsTotalClearVisibility = false;
        if (selectedAmount != null) {
			// The "other amount" option takes its amount from the edit text; an option without amount clears the summary.
            if (selectedAmount.getAmount()  != null && selectedAmount.getAmount().equals(EMPTY_VALUE)) {
                selectedAmount.setAmount(amountEditText.getDecimal());
            } else if (selectedAmount.getAmount() == null) {
                clearSummaryTextView();
                needsTotalClearVisibility = true;
            }

            // The total is cleared only when the chosen option had no amount. The other-amount
            // Charge was changed in place to the typed value.
            updateOptionAmount(selectedAmount, needsTotalClearVisibility);
        }
    }

    public void setAmountDescription(String[] amountsDescription) {
        amountDescription = amountsDescription;
    }
    
    public TextView getInformationRequired() {
        return informationRequired;
    }
    
    public LinearLayout getItemRequired() {
        return itemRequired;
    }
	
    public DecimalEditText getAmountEditText(){
		return amountEditText;
	}
}
