/*
 * Offers a list of reasons as radio buttons plus a text field, kept in step inside a collapsible
 * option unit whose option is a String. addItemFromCollection rebuilds the buttons from a Reasons
 * list: the button for list index i gets id i, and mHashMap maps i to that reason's description.
 * Picking a button writes its code into the text field. Edits to the text field map back to a
 * button through mHashMap, falling back to the EMPTY_VALUE id. The unit registers itself as the
 * text field's TextWatcher. A warning panel can be filled with a message and flips on each
 * collapse toggle while enableShowWarningReasons is set.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.FixAlrtItem;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReasonOptionTrustFundsCollapsibleUnit extends BaseOptionCollapsibleUnit<String>
        implements TextWatcher {

    @Restore @ViewById(R.id.amountRadioGroup) private CustomRadioGroup amountRadioGroup;
    @Restore @ViewById(R.id.amountEditText) private CustomEditText amountEditText;
    @Restore @ViewById(R.id.iteminclude) private LinearLayout iteminclude;
    @ViewById(R.id.warning_layout) private LinearLayout warningLayout;

    /**
     * Id checked in the radio group when a text matches no stored description; setEMPTY_VALUE
     * replaces it.
     */
    public Integer EMPTY_VALUE = 6;
    public String[] amountList = new String[]{};
    /**
     * Last list given to addItemFromCollection. getFormattedOption searches it by code to build
     * button labels.
     */
    private List<Reasons> actived = new ArrayList<>();

    private boolean enableShowWarningReasons;

    MovistarRechargeProcess.EventAmountOption eventAmountOption;

    public ReasonOptionTrustFundsCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional,
                                                 boolean hasToShowOptionWhenCollapsed) {

        super(componentId, fragment, isOptional, hasToShowOptionWhenCollapsed);

        // On a user pick, the option becomes the button id as a string, while the text field
        // receives the button's tag, which is the reason's code.
        this.radioGroupHelper = new CustomRadioGroupHelper() {

            @Override
            protected void onSetup() {
            }

            @Override
            protected void onValueSelected(int valueId) {
                amountRadioGroup.checkUserSelection(valueId);

                String currentValue = getOption(valueId);
                updateOption(String.valueOf(valueId));
                amountEditText.setProgrammaticText(currentValue);
            }
        };
    }

    /**
     * Keys are list positions as Integer and values are descriptions. lookup by description
     * returns the position, which is also the button id.
     */
    private HashMap<Object, String> mHashMap = new HashMap<>();

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton button, String item) {
        if (item != null && item != null) {
            button.setText(getFormattedOption(item));
            button.setTag(item);
            button.setId(Integer.valueOf(item));
        }
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, String item, Integer itemPosition) {

    }

    /**
     * Used by addItemFromCollection. Integer.hashCode() is the int value itself, so for position 2
     * both the map key and the button id are 2. The label is built from the code through actived,
     * and the tag holds the code.
     */
    protected void setupCustomRadioButton(CustomRadioButton button, Reasons item, Integer itemPosition) {
        if (item != null && itemPosition != null) {
            mHashMap.put(itemPosition.hashCode(), item.getDescription());
            button.setText(getFormattedOption(item.getCode()));
            button.setTag(item.getCode());
            button.setId(itemPosition.hashCode());
        }
    }

    /**
     * Returns the tag, which is the reason code, of the child with that id. Returns null if the
     * group is missing or no child has that id.
     */
    @Override
    protected String getOption(int resourceId) {
        View view = null;
        if (amountRadioGroup != null) {
            view = amountRadioGroup.findViewById(resourceId);
        }

        return view != null ? (String) view.getTag() : null;
    }

    /**
     * Finds the reason by code in actived and returns its description followed by one space.
     * Returns an empty string when item is null or unknown, and null when the reason has no
     * description.
     */
    @Override
    protected String getFormattedOption(String item) {
        String value = "";
        if (item != null) {
            Reasons amount1 = Reasons.getReason(actived, item);
            if (amount1 != null) {
                value = amount1.getDescription() != null ? amount1.getDescription() + " " : null;
            }
        }
        return value;
    }

    /**
     * Resets the warning flag to false, so setEnableShowWarningReasons only takes effect when
     * called after this.
     */
    @Override
    public void onFormViewCreated(String currentValue, String mainLabel, List<String> list) {
        super.onFormViewCreated(currentValue, mainLabel, list);
        this.enableShowWarningReasons = false;
    }

    /**
     * Replaces all buttons and map entries. A reason with a null description gets no button but
     * still uses up its index. Example: for [A, B with null description, C], the buttons have ids
     * 0 and 2. actived keeps the whole list. With a null list the group is emptied, but actived
     * keeps the previous reasons.
     */
    public void addItemFromCollection(List<Reasons> amounts) {
        CustomRadioGroup radioGroup = getCustomRadioGroup();

        radioGroup.removeAllViews();
        mHashMap.clear();

        if (amounts != null) {
            if (actived != null) {
                actived.clear();
                actived.addAll(amounts);
            } else {
                actived.addAll(amounts);
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                Reasons item;
                String textoAmout;
                int size = amounts.size();
                for (int i = 0; i < size; i++) {
                    item = amounts.get(i);
                    textoAmout = item.getDescription();
                    if (textoAmout != null) {
                        amountEditText.setFocusable(true);
                        CustomRadioButton radioButton = (CustomRadioButton) inflater.inflate(
                                R.layout.component_general_radio_button, radioGroup, false);
                        if (radioButton != null) {
                            setupCustomRadioButton(radioButton, item, i);

                            radioGroup.addView(radioButton, params);
                        }
                    }
                }
            }
        } else {
            radioGroup.removeAllViews();
        }

        // Removing the watcher before adding it keeps the unit registered only once, however often
        // the list is rebuilt.
        radioGroupHelper.setup(radioGroup);
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    /**
     * After the base handling, the summary is replaced with a Tools-derived form of its own text.
     * While warnings are enabled, the panel flips between visible and gone on each toggle;
     * otherwise it is forced gone.
     */
    @Override
    protected void onCollapsibleToggle() {

        super.onCollapsibleToggle();

        String text = this.getSummaryText().getText().toString();
        text = Tools.obfuscateDescription(text);
        showTextSummaryTextView(text);

        if (isEnableShowWarningReasons()) {
            if (warningLayout.getVisibility() == View.VISIBLE) {
                this.warningLayout.setVisibility(View.GONE);
            } else {
                this.warningLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.warningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a newly inflated radio button with full-width, wrap-height layout to the amount
     * group.
     */
    public void addRadioOption(Integer option, int radioButtonId) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        addRadioOption(amountRadioGroup, params, option, radioButtonId);
    }

    private void addRadioOption(CustomRadioGroup radioGroup, RadioGroup.LayoutParams params, Integer option,
                                int radioButtonId) {
        CustomRadioButton radioButton = (CustomRadioButton) LayoutInflater.from(getContext()).inflate(
                R.layout.component_general_radio_button, radioGroup, false);

        if (radioButton != null) {
            radioGroup.addView(radioButton, params);
        }
    }

    /**
     * Only the views go. mHashMap and actived are untouched, so description lookups still return
     * the old ids until the next rebuild.
     */
    public void clearRadioGroup() {
        if (amountRadioGroup != null) {
            amountRadioGroup.removeAllViews();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged1(Editable s) {
        if (amountEditText != null) {
            String amountStr = amountEditText.getProgrammaticText().toString();

            updateOption(amountStr);

            int idOption = amountStr.hashCode();

            this.amountRadioGroup.programmaticCheck(idOption);

            if (isResumed()) {
                clearErrors();

                notifyCollapsibleUnitUserInteraction();
            }
        }
    }

    /**
     * The option is updated for every change. The radio group is re-checked only for edits that
     * checkUserEdition reports as the user's. Text equal to a known description checks that
     * reason's button; any other text checks EMPTY_VALUE.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (amountEditText != null) {
            String amountStr = amountEditText.getProgrammaticText().toString();
            updateOption(amountStr);
            boolean userEdition = this.amountEditText.checkUserEdition(s);
            if (userEdition) {
                int idOption = findIdForDescription(amountStr);

                this.amountRadioGroup.programmaticCheck(idOption);
                // isResumed gates the error clearing and the interaction notice. While the
                // fragment is not resumed, an edit only updates the option and the checked button.
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }
            }
        }
    }

    /**
     * Does the same description lookup as findIdForDescription, inline, and falls back to
     * EMPTY_VALUE. Unlike setAmount, it leaves the text field unchanged.
     */
    public void setAmount1(String amount) {
        updateOption(String.valueOf(amount));
        Integer resultKey = -1;
        for (Map.Entry<Object, String> entry : mHashMap.entrySet()) {
            String valueShow = entry.getValue();
            boolean isEq = amount != null && valueShow != null && amount.equals(valueShow);
            if (isEq) {
                resultKey = (Integer) entry.getKey();
                break;
            }
        }

        if (resultKey == -1)
            resultKey = EMPTY_VALUE;

        amountRadioGroup.programmaticCheck(resultKey.hashCode());
        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    /**
     * Programmatic path: sets the option and the field text, then checks the button whose
     * description equals amount. Example: with descriptions {0: "Savings", 1: "Travel"},
     * setAmount("Travel") checks id 1, and setAmount("Other") checks id 6 under the default
     * EMPTY_VALUE.
     */
    public void setAmount(String amount) {
        updateOption(amount);
        amountEditText.setProgrammaticText(amount);
        int idArrayItem = findIdForDescription(amount);
        amountRadioGroup.programmaticCheck(idArrayItem);
        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }
    }

    /**
     * HashMap iteration order is unspecified, so if two reasons share a description, either id may
     * come back. A null description never matches.
     */
    private int findIdForDescription(String description) {
        for (Map.Entry<Object, String> entry : mHashMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(description)) {
                return (Integer) entry.getKey();
            }
        }
        return EMPTY_VALUE.hashCode();
    }

    public CustomEditText getAmountEditText() {
        return amountEditText;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    public void setAmountList(String[] amountList) {
        this.amountList = amountList;
    }

    public void setEMPTY_VALUE(Integer EMPTY_VALUE) {
        this.EMPTY_VALUE = EMPTY_VALUE;
    }

    public LinearLayout getIteminclude() {
        return iteminclude;
    }

    /**
     * Replaces the panel's contents with one warning item but leaves its visibility as it is. Only
     * onCollapsibleToggle or hideWarningLayout changes that.
     */
    public void showWarningLayoutWithMessage(String message, Context context) {
        this.warningLayout.removeAllViews();
        View view = FixAlrtItem.inflateView(context, this.warningLayout);
        FixAlrtItem.setData(view, message, FixAlrtItem.MessageItemStyle.WARNING);
        this.warningLayout.addView(view);
    }

    public void hideWarningLayout() {
        this.warningLayout.removeAllViews();
        this.warningLayout.setVisibility(View.GONE);
    }

    public boolean isEnableShowWarningReasons() {
        return enableShowWarningReasons;
    }

    public void setEnableShowWarningReasons(boolean enableShowWarningReasons) {
        this.enableShowWarningReasons = enableShowWarningReasons;
    }
}
