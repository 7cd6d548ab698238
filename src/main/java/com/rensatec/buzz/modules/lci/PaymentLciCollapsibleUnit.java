/*
 * Shows a card movement being paid: date, alias, description and consumption fields, a
 * contact-selector button and a linked amount unit. CustomEditTextHelper callbacks copy text typed
 * into the date, description and consumption fields into matching String fields, which the getters
 * return. When onContactSelected receives a CardMovement, it fills those fields and rebuilds the
 * amount unit around the movement's amount. onFormViewCreated must run first to attach the helpers
 * and the click listener. Clicks and contact edit or delete actions are forwarded to the listener
 * and form fragment given to the five-argument constructor.
 */
package com.rensatec.buzz.modules.lci;

import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Contact;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class PaymentLciCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, LciConsumeDialogFragment.ContactSelectedListener, LciConsumeDialogFragment.ContactActionListener {


    /**
     * The Constant TAG.
     */
    public static final String TAG = "com.rensatec.buzz.modules.lci.PaymentLciCollapsibleUnit";


    /**
     * Config tag passed to the amount unit when onContactSelected rebuilds it.
     */
    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.lci.PaymentLciCollapsibleUnit.Amount";

    @Restore
    @ViewById(R.id.fechaEditText)
    private CustomEditText fechaEditText;

    @Restore
    @ViewById(R.id.aliasEditText)
    private CustomTextView aliasEditText;

    @Restore
    @ViewById(R.id.descriptionEditText)
    private CustomEditText descriptionEditText;

    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;


    @Restore
    @ViewById(R.id.consumptionEditText)
    private CustomEditText consumptionEditText;

    @Restore
    @ViewById(R.id.amountRadioGroup)
    private CustomRadioGroup amountRadioGroup;


    private Handler handler = new Handler();

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    /**
     * The amount collapsible unit listener.
     */
    private PaymentLciFormFragment fragmentListener;

    /**
     * The collapsible unit used to select the amount
     */
    private PaymentLciAmountOptionCollapsibleUnit amountCollapsibleUnit;


    /**
     * Mirrors the date field as typed. The description and consumption fields below hold null
     * instead of whitespace-only text, while alias is set only by setAlias.
     */
    private String fecha;


    private String description;

    private String consumption;

    private String alias;

    /**
     * The contact dialog navigation tracing event.
     */
    private String contactDialogNavigationTracingEvent;

    /**
     * The contact list button clicked listener.
     */
    private LciConsumeDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    /**
     * On its own this leaves the contact listener and form fragment null, so onClick and the edit
     * and delete callbacks do nothing.
     */
    public PaymentLciCollapsibleUnit(int id, BaseFragment ctx, boolean optional) {
        super(id, ctx, optional);
    }

    /**
     * Keeps the contact-list listener, the form fragment that receives edit and delete callbacks,
     * and the amount unit that onContactSelected resets.
     */
    public PaymentLciCollapsibleUnit(int id, PaymentLciFormFragment ctx, LciConsumeDialogFragment.ContactListButtonClicked listener, Session session, PaymentLciAmountOptionCollapsibleUnit amountCollapsibleUnit) {
        this(id, ctx, false);
        this.contactListButtonClickedListener = listener;
        this.fragmentListener = ctx;
        this.amountCollapsibleUnit = amountCollapsibleUnit;
    }


    /**
     * Copies date text unchanged into fecha.
     */
    private final CustomEditTextHelper fechaEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            updateFecha(text);
        }
    };

    private final CustomEditTextHelper descriptionEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            // Whitespace-only text is stored as null, so getDescription returns null instead of
            // blanks. For example, "   " becomes null while " a " is kept as typed.
            text = (text != null && text.trim().length() == 0) ? null : text;
            updateDescription(text);
        }
    };


    private final CustomEditTextHelper consumptionEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            // Same blank-to-null rule as the description field, feeding getConsumption.
            text = (text != null && text.trim().length() == 0) ? null : text;
            updateConsumption(text);
        }
    };


    /**
     * Attaches the helpers and the contact button. A positive accontBeneficiaryLength caps the
     * date field length and a positive beneficiaryLength caps the description; zero or negative
     * means no length filter. The date field also gets an IbanAccountTextWatcher.
     */
    public void onFormViewCreated(String configTag, String label, int beneficiaryLength, int accontBeneficiaryLength) {

        super.onFormViewCreated(configTag, label);

        consumptionEditTextHelper.setup(consumptionEditText, null);

        InputFilter[] fechaEditTextFilters = null;

        if (accontBeneficiaryLength > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(accontBeneficiaryLength);
            fechaEditTextFilters = new InputFilter[]{lengthFilter};
        }

        fechaEditTextHelper.setup(fechaEditText, fechaEditTextFilters, new IbanAccountTextWatcher());

        InputFilter[] descriptionEditTextFilters = null;

        if (beneficiaryLength > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(beneficiaryLength);
            descriptionEditTextFilters = new InputFilter[]{lengthFilter};
        }

        descriptionEditTextHelper.setup(descriptionEditText, descriptionEditTextFilters);

        // After its unfiltered setup above, the consumption helper is set up again here with the
        // description length filter.
        consumptionEditTextHelper.setup(consumptionEditText, descriptionEditTextFilters);


        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    /**
     * Setup tracing events.
     *
     * @param contactDialogNavigation the contact dialog navigation
     */
    public void setupTracingEvents(String contactDialogNavigation) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigation;
    }

    /**
     * Shows the date through the helper and locks the field against editing.
     */
    public void setFecha(String fecha) {
        fechaEditTextHelper.setText(fecha);
        fechaEditTextHelper.setEditable(false);
    }


    /**
     * Alias has no helper, so the stored value is updated directly alongside the view.
     */
    public void setAlias(String alias) {
        aliasEditText.setText(alias);
        updateAlias(alias);

    }

    public void setDescription(String description) {

        descriptionEditTextHelper.setText(description);
        descriptionEditTextHelper.setEditable(false);

    }

    /**
     * Unlike setFecha and setDescription, this disables the view itself rather than calling
     * setEditable on the helper.
     */
    public void setConsumption(String consumption) {
        consumptionEditTextHelper.setText(consumption);
        consumptionEditText.setEnabled(false);

    }

    public String getFecha() {
        return fecha;
    }

    public String getDescription() {
        return description;
    }

    public String getConsumption() {
        return consumption;
    }

    public String getAlias() {
        return alias;
    }

    private void updateFecha(String fecha) {
        this.fecha = fecha;
    }

    private void updateDescription(String description) {
        this.description = description;
    }

    private void updateAlias(String alias){
        this.alias = alias;
    }

    private void updateConsumption(String consumption) {
        this.consumption = consumption;
    }

    /**
     * Show account number error.
     */
    public void showAccountNumberError() {
        // Flags the date field and the unit itself as in error.
        fechaEditTextHelper.showError();
        showError();
    }

    /**
     * Clears the error on each of the three edit helpers and on the unit.
     */
    @Override
    protected void clearErrors() {
        fechaEditTextHelper.clearError();
        descriptionEditTextHelper.clearError();
        consumptionEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
    }


    /**
     * Notifies the contact-list listener when one is present, then records the tracing event if
     * setupTracingEvents gave one.
     */
    @Override
    public void onClick(View v) {
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }

        // Add tracing if any
        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    /**
     * Forwards to the form fragment; nothing happens when none was provided.
     */
    @Override
    public void onContacEditButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }

    /**
     * Expects a CardMovement; any other type throws ClassCastException at the cast. It fills the
     * date (formatted by Tools.formatVEDate), description and consumption, then resets the amount
     * unit.
     */
    @Override
    public void onContactSelected(Object contact) {

        CardMovement cardMovement = (CardMovement) contact;

        String getOperationDate = Tools.formatVEDate(cardMovement.getOperationDate());

        String getDescription = cardMovement.getConcept();

        // The amount goes through its String form and back to a Double. The resulting
        // single-element list is the collection handed to the amount unit.
        String getAmount = String.valueOf(cardMovement.getAmount());


            List<Double> item = new ArrayList<Double>();

            item.add(Double.valueOf(getAmount));

            fechaEditTextHelper.setText(getOperationDate);
            descriptionEditTextHelper.setText(getDescription);

        consumptionEditTextHelper.setText(Tools.formatAmount(Double.valueOf(getAmount)));
        // The radios are removed before onFormViewCreated, which appends its own partial-payment
        // radio each time it runs. Then tipoPago is reset to 0, the entry field is shown and
        // emptied, and any check is cleared before the rebuild.
        amountCollapsibleUnit.clearViewsCustomRadioGroup();

        amountCollapsibleUnit.setTipoPago(0);

        amountCollapsibleUnit.getAmountEditText().setVisibility(View.VISIBLE);

        amountCollapsibleUnit.getAmountEditText().setProgrammaticText("");

        amountCollapsibleUnit.getCustomRadioGroup().clearCheck();

            // Rebuilds the unit under AMOUNT_UNIT_TAG, which also re-registers its text watcher
            // and hides its message.
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, "MONTO", item);
    }

}
