/*
 * Presents the payment amount as a radio group plus a decimal entry field. A radio built from 0.0
 * stands for a partial payment and reveals the entry field, while any other amount is labelled as
 * the total payment. Each radio carries its Double as tag and id, and amountsMap turns a checked
 * radio's tag back into that Double through getOption. The radio helper records the chosen kind in
 * tipoPago. Typing in the entry field (afterTextChanged) or calling setAmount stores the amount
 * through updateOption and checks the radio whose id is 0. onFormViewCreated or
 * addItemFromCollection must run before these callbacks, since they set up the helper and register
 * the text watcher.
 */
package com.rensatec.buzz.modules.lci;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class PaymentLciAmountOptionCollapsibleUnit.
 */
public class PaymentLciAmountOptionCollapsibleUnit extends BaseOptionCollapsibleUnit<Double>

        implements TextWatcher {


    /**
     * The Constant EMPTY_VALUE.
     */
    public static final Double EMPTY_VALUE = 0.0D;

    /**
     * Buttons created by the latest addItemFromCollection call; each such call empties the list
     * first, and onFormViewCreated never adds to it.
     */
    public ArrayList<CustomRadioButton> radios = new ArrayList<CustomRadioButton>();
    @ViewById(R.id.iteminclude)
    @Restore
    private View iteminclude;
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;
    @ViewById(R.id.amountRadioGroup)
    @Restore
    private CustomRadioGroup amountRadioGroup;
    /**
     * Payment kind chosen in the radio helper: 2 when the partial-payment radio is checked and 1
     * for any other radio. It stays 0 until a selection happens or setTipoPago(0) resets it.
     */
    private int tipoPago = 0;
    //"areglo" para seleccionar monto total como primer radioboton. el  mapa funciona a la inversa, el radio contiene el double
    private  HashMap<Object, Double> amountsMap = new HashMap<Object, Double>();

    /**
     * Reacts to radio checks and decides whether the amount entry field is shown; onSetup does
     * nothing, so all behaviour sits in onValueSelected.
     */
    private final BaseCollapsibleUnit.CustomRadioGroupHelper radioGroupHelper = new BaseCollapsibleUnit.CustomRadioGroupHelper() {

        @Override
        protected void onSetup() {
        }

        @Override
        protected void onValueSelected(int checkedId) {

            // Hash of the text form of EMPTY_VALUE, compared against the checked id alongside 0.
            int pagoParcial = EMPTY_VALUE.toString().hashCode();

            String pagoSelecto = String.valueOf(getOption(checkedId));

            // The entry field is only focused or cleared when checkUserSelection returns true, but
            // tipoPago is updated on every call.
            boolean isFinal = amountRadioGroup.checkUserSelection(checkedId);

            // Both setup methods derive the partial-payment radio's id from 0.0 (intValue and
            // Double.hashCode both give 0), so an id of 0 selects the partial branch.
            if (checkedId == pagoParcial || checkedId == 0) {

            	tipoPago = 2;
                if (isFinal) {
                    amountEditText.setVisibility(View.VISIBLE);
                    amountEditText.requestFocus();
                }
            } else {
            	// Any other radio means the total amount, so the entry field is hidden and, on a
            	// final selection, its text is cleared programmatically.
            	tipoPago = 1;
                amountEditText.setVisibility(View.GONE);
                if (isFinal) {
                    amountEditText.setProgrammaticText("");
                }
            }
        }
    };

    /**
     * Instantiates a new pay amount option collapsible unit.
     *
     * @param id  the id
     * @param ctx the ctx
     */
    public PaymentLciAmountOptionCollapsibleUnit(int id, BaseFragment ctx) {
        // Defaults to a unit that is not optional and auto-selects its first option.
        this(id, ctx, false, true);
    }

    /**
     * Instantiates a new amount collapsible unit.
     *
     * @param id              the id
     * @param ctx             the ctx
     * @param optional        whether the unit is optional
     * @param autoSelectFirst the auto select first
     */
    public PaymentLciAmountOptionCollapsibleUnit(int id, BaseFragment ctx, boolean optional, boolean autoSelectFirst) {
        super(id, ctx, optional, autoSelectFirst);
    }

    /**
     * Instantiates a new pay amount option collapsible unit.
     *
     * @param id              the id
     * @param ctx             the ctx
     * @param autoSelectFirst the auto select first
     */
    public PaymentLciAmountOptionCollapsibleUnit(int id, BaseFragment ctx, boolean autoSelectFirst) {
        this(id, ctx, false, autoSelectFirst);
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return amountRadioGroup;
    }

    /**
     * Removes every radio from the group without touching amountsMap or the radios list;
     * PaymentLciCollapsibleUnit calls it before rebuilding the group.
     */
    public void clearViewsCustomRadioGroup() {
        amountRadioGroup.removeAllViews();
    }

    /**
     * Used by onFormViewCreated for the single partial-payment radio. It clears any current check
     * and shows the group. A non-null option is stored in amountsMap and labelled, zero with the
     * partial-payment text and anything else with the total text. The option also becomes the tag,
     * and its int part becomes the id, so 0.0 gets id 0. A null option leaves the button
     * unlabelled and untagged.
     */
    @Override
    public void setupCustomRadioButton(CustomRadioButton radio, Double option) {

        amountRadioGroup.clearCheck();

        amountRadioGroup.setVisibility(View.VISIBLE);

        if (option != null) {

          //double a tag del radio boton
            amountsMap.put(option, option);

            if (option != 0){

                radio.setText(getContext().getString(R.string.payment_total));
            }
            else{

                radio.setText(getFormattedOption(option));
            }

            //Pago Total Primer Radio
            radio.setTag(option);
            radio.setId(option.intValue());
        }
    }


    /**
     * Used by addItemFromCollection for each non-null item. Unlike the two-argument version, it
     * also shows the entry field and does not clear the check. It sets the radio's id from
     * Double.hashCode, which is 0 for 0.0, so programmaticCheck(0) still reaches a zero option;
     * position is not read.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton radio, Double option, Integer position) {

        amountRadioGroup.setVisibility(View.VISIBLE);
        amountEditText.setVisibility(View.VISIBLE);

        if (option != null) {

            //double a tag del radio boton
            amountsMap.put(option, option);


            if (option != 0){

                radio.setText(getContext().getString(R.string.payment_total));
            }
            else{

                radio.setText(getFormattedOption(option));
            }


            radio.setTag(option);
            radio.setId(option.hashCode());
        }
    }

    /**
     * Runs the base setup and empties the entry field. It then appends one radio built from 0.0,
     * the partial-payment choice, and sets up the helper on the group. setMessage(null) at the end
     * hides the message area.
     */
    @Override
    public void onFormViewCreated(String configTag, String label, List<Double> collection) {
        super.onFormViewCreated(configTag, label, collection);

        CustomRadioGroup group = getCustomRadioGroup();

        amountEditText.setText("");

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (inflater != null) {

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Double label2 = 0D;

            int lastIndex = collection.size();

            CustomRadioButton button = (CustomRadioButton) inflater
                    .inflate(R.layout.component_general_radio_button, group, false);

            if (button != null) {

                setupCustomRadioButton(button, label2);

                group.addView(button, params);
            }

        }
        radioGroupHelper.setup(group);

        // Any earlier registration is removed first, so repeated calls keep a single listener.
        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);

        setMessage(null);
    }

    /**
     * Maps a checked id back to its amount by finding the radio with that id and looking its tag
     * up in amountsMap. Returns null when the group is not bound or no radio has that id, for
     * example after clearViewsCustomRadioGroup.
     */
    @Override
    protected Double getOption(int checkedId) {

        View view = amountRadioGroup != null ? amountRadioGroup.findViewById(checkedId) : null;

        return view != null ? amountsMap.get(view.getTag())  : null;
    }

    /**
     * Builds the label for an option. null gives an empty string and EMPTY_VALUE gives the
     * partial-payment text. Other values are formatted with Tools.formatAmount followed by a space
     * and the main currency symbol.
     */
    @Override
    protected String getFormattedOption(Double option) {
        String value = "";
        if (option != null) {

            if (option.equals(EMPTY_VALUE)) {
                value = getContext().getString(R.string.payment_part);
            } else {
               // Any option equal to 1.0 is formatted as 0.0; because afterTextChanged stores a
               // typed zero as 1.0, that value reads back as zero.
               if (option.equals(1.0)){
                   option = 0.0;
               }

                // TODO: Formatear cantidad en funcion de su divisa
                value = option != null ? Tools.formatAmount(option) + " " + Tools.getMainCurrencySymbol() : null;
            }
        }
        return value;
    }

    // ------------------------------------------------------------------------------------------
    // ---- TextWatcher IMPLEMENTATION ----------------------------------------------------------
    // ------------------------------------------------------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Empty implementation: Intentionally left blank
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty implementation: Intentionally left blank
    }

    /**
     * Keeps the unit's value in step with the entry field. updateOption runs on every call, but
     * the partial radio is checked and the change reported only when checkUserEdition accepts the
     * edit.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (amountEditText != null) {
            // Get the custom decimal edit text value
            Double option = amountEditText.getDecimal();

            // A typed zero becomes 1.0, so the stored value never equals EMPTY_VALUE, the 0.0 that
            // tags the partial-payment radio. For example, entering 0 stores 1.0 and entering 25.5
            // stores 25.5; a null decimal passes through unchanged.
            if (option != null && option == 0D) {
                option = 1D;
            }


            updateOption(option);
            // Notify the helper that user is interacting
            boolean isFinal = amountEditText.checkUserEdition(s);

            // Check if the group must be programmatically checked
            if (isFinal) {

                amountsMap.containsValue(option);

                // Checks the radio with id 0, the partial-payment one, so a typed amount is paired
                // with that choice.
                amountRadioGroup.programmaticCheck(0);

                // Errors are cleared and the interaction reported only while the unit is resumed.
                if (isResumed()) {
                    clearErrors();
                    notifyCollapsibleUnitUserInteraction();
                }

            }

        }

    }

    @Override
    protected void onCollapsibleToggle() {
        // Do nothing for this type of unit
    }

    /**
     * Sets an amount from code: stores it and checks the partial-payment radio as a final edit
     * would. It skips both the zero-to-1.0 substitution and the user-edit check.
     */
    public void setAmount(Double amount) {

        updateOption(amount);

        amountsMap.containsValue(amount);

        amountRadioGroup.programmaticCheck(0);

        if (isResumed()) {
            clearErrors();
            notifyCollapsibleUnitUserInteraction();
        }

    }


    /**
     * Marks both the radio group and the unit as in error; clearErrors undoes both.
     */
    public void showAmountError() {
        radioGroupHelper.showError();
        showError();
    }

    /**
     * Rebuilds the group from collection. Existing radios and the radios list are cleared first,
     * then one button per non-null item is inflated and added in list order. A null collection
     * leaves the group empty. Unlike onFormViewCreated, this adds no partial-payment radio unless
     * the collection contains 0.0, and amountsMap is not cleared, so earlier amounts stay mapped.
     */
    public void addItemFromCollection(String configTag, String label, List<Double> collection) {


        CustomRadioGroup group = getCustomRadioGroup();

        group.removeAllViews();
        radios.clear();

        if (collection != null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (inflater != null) {

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0, size = collection.size(); i < size; i++) {

                    Double item = collection.get(i);

                    if (item != null) {

                        CustomRadioButton button = (CustomRadioButton) inflater
                                .inflate(R.layout.component_general_radio_button, group, false);

                        if (button != null) {

                            setupCustomRadioButton(button, item, i);

                            group.addView(button, params);

                            // The radios list holds the buttons added by the latest call.
                            radios.add(button);
                        }
                    }
                }
            }
        }

        radioGroupHelper.setup(group);

        amountEditText.removeTextChangedListener(this);
        amountEditText.addTextChangedListener(this);
    }

    @Override
    protected void clearErrors() {
        radioGroupHelper.clearError();
        clearError();
    }

    /**
     * Null or empty text hides the message view; otherwise Mssg01Item fills it and it is shown.
     * Nothing happens if the view is not bound.
     */
    public void setMessage(String text) {

        if (iteminclude != null) {

            if (TextUtils.isEmpty(text)) {
                iteminclude.setVisibility(View.GONE);
            } else {
                Mssg01Item.setData(iteminclude, text);
                iteminclude.setVisibility(View.VISIBLE);
            }
        }
    }

    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    /**
     * Replaces the bound field without registering this unit as a text watcher on the new one.
     */
    public void setAmountEditText(DecimalEditText amountEditText) {
        this.amountEditText = amountEditText;
    }

    public int getTipoPago() {
        return tipoPago;
    }

    /**
     * PaymentLciCollapsibleUnit calls this with 0 to reset the kind when a new movement is
     * selected.
     */
    public void setTipoPago(int tipoPago) {
        this.tipoPago = tipoPago;
    }

    public CustomRadioGroup getAmountRadioGroup() {
        return amountRadioGroup;
    }

    public View getIteminclude() {
        return iteminclude;
    }


}
