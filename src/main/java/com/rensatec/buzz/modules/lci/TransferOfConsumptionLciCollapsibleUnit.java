/*
 * Drives a collapsible form section for a consumption transfer, made of three edit fields, a
 * read-only alias label and a contact-selector button. Each edit field is wired to a
 * CustomEditTextHelper whose onTextChanged callback stores the cleaned text in a private field,
 * and the public getters return those fields. The first field's text is turned into an IBAN
 * account number and is also pushed to the collapsible header. onFormViewCreated must run after
 * the views are bound, because it attaches the helpers, the length filters and the click listener.
 * When a card movement is picked in the dialog, onContactSelected fills the fields and forwards
 * the rest of the movement data to the owning form fragment.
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
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Contact;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Acts as the click listener for the contact-selector button and as both listeners of
 * LciConsumeDialogFragment, so the dialog reports a chosen item or a delete action straight back
 * to this unit.
 */
public class TransferOfConsumptionLciCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, LciConsumeDialogFragment.ContactSelectedListener, LciConsumeDialogFragment.ContactActionListener {


    /**
     * Bound from the layout and kept across state restores through Restore; its text feeds
     * updateAccountNumber, so getIbanAccountNumber reflects what is typed here.
     */
    @Restore
    @ViewById(R.id.fechaEditText)
    private CustomEditText fechaEditText;

    /**
     * Its text, with blank mapped to null, is what getBeneficiaryEmail returns.
     */
    @Restore
    @ViewById(R.id.consumptionEditText)
    private CustomEditText consumptionEditText;

    /**
     * Its text, with blank mapped to null, is what getBeneficiary returns.
     */
    @Restore
    @ViewById(R.id.descriptionEditText)
    private CustomEditText descriptionEditText;

    /**
     * Written only by setAlias; it is a text view, so the user cannot type into it.
     */
    @Restore
    @ViewById(R.id.aliasEditText)
    private CustomTextView aliasEditText;

    /**
     * May be absent from the layout; onFormViewCreated attaches the listener only when it is
     * bound.
     */
    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

   private CustomEditTextHelper cuotaCollapsibleComponent;

    private Handler handler = new Handler();

    /**
     * Called on every button click when not null; only the four-argument constructor sets it.
     */
    private LciConsumeDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    /**
     * Holds the IBAN form produced by updateAccountNumber, not the raw typed text.
     */
    private String accountNumber;

    private String beneficiary;

    private String beneficiaryEmail;

    private String alias;

    /**
     * When null, button clicks send no tracing event; it is set through setupTracingEvents.
     */
    private String contactDialogNavigationTracingEvent;

    /**
     * Only the four-argument constructor sets it, and onContactSelected dereferences it directly,
     * so a selection requires a unit built with that constructor.
     */
    private TransferOfConsumptionLciFormFragment fragmentListener;

    /**
     * Leaves the listener and fragmentListener null, so button clicks notify no listener and
     * deletes are not forwarded.
     */
    public TransferOfConsumptionLciCollapsibleUnit(int id, BaseFragment fragment, boolean optional) {
        super(id, fragment, optional);

    }


    /**
     * Delegates with optional set to false, which makes the section mandatory; the session
     * argument is not stored.
     */
    public TransferOfConsumptionLciCollapsibleUnit(int id, TransferOfConsumptionLciFormFragment fragment, LciConsumeDialogFragment.ContactListButtonClicked contactListButtonClickedListener,Session session) {
        this(id, fragment, false);
        this.contactListButtonClickedListener = contactListButtonClickedListener;
        fragmentListener =fragment;
    }

    /**
     * Every text change in the first field is converted to an IBAN and shown in the header, as
     * done in updateAccountNumber.
     */
    private CustomEditTextHelper fechaEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                    // nothing for the moment
                }

                @Override
                protected void onTextChanged(String newText) {
                    updateAccountNumber(newText);
                }
            };


    private CustomEditTextHelper descriptionEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                    // nothing for the moment
                }

                @Override
                protected void onTextChanged(String newText) {
                    String beneficiary = newText;
                    // Whitespace-only input such as three spaces trims to length 0 and is stored
                    // as null, so callers only need a null check for nothing entered.
                    if (beneficiary != null && beneficiary.trim().length() == 0) {
                        beneficiary = null;
                    }
                    updateBeneficiary(beneficiary);
                }
            };

    private CustomEditTextHelper consumptionEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                    // nothing for the moment
                }

                @Override
                protected void onTextChanged(String newText) {
                    String beneficiaryEmail = newText;
                    // Applies the same blank-to-null rule as the description field, here for the
                    // value that getBeneficiaryEmail reads back.
                    if (beneficiaryEmail != null && beneficiaryEmail.trim().length() == 0) {
                        beneficiaryEmail = null;
                    }
                    updateBeneficiaryEmail(beneficiaryEmail);
                }
            };


    /**
     * Must be called once the views are bound; it hands each bound field to its helper together
     * with optional length filters, then attaches the button listener.
     */
    public void onFormViewCreated(String collapsibleTag, String defaultValue, int beneficiaryMaxLength, int accountNumberMaxLength) {
        super.onFormViewCreated(collapsibleTag, defaultValue);
        consumptionEditTextHelper.setup(consumptionEditText, null);

        InputFilter[] accountNumberFilters = null;
        // A maximum length of zero or less means no limit, so the filter array stays null; a value
        // of 20, for example, builds a single LengthFilter(20).
        if (accountNumberMaxLength > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(accountNumberMaxLength);
            accountNumberFilters = new InputFilter[]{lengthFilter};
        }
        // The IBAN text watcher is attached to the first field alongside the length filter.
        fechaEditTextHelper.setup(fechaEditText, accountNumberFilters,
                new IbanAccountTextWatcher());

        InputFilter[] beneficiaryFilters = null;
        if (beneficiaryMaxLength > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(beneficiaryMaxLength);
            beneficiaryFilters = new InputFilter[]{lengthFilter};
        }
        descriptionEditTextHelper.setup(descriptionEditText, beneficiaryFilters);
        // The consumption field is set up again here, this time with the description field's
        // length limit.
        consumptionEditTextHelper.setup(consumptionEditText, beneficiaryFilters);

        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    /**
     * Writes the value through the helper, then locks the field so the user cannot edit it.
     */
    public void setAccountNumber(String accountNumber) {
        fechaEditTextHelper.setText(accountNumber);
        fechaEditTextHelper.setEditable(false);
    }
    /**
     * Writes the text view and stores the alias, through updateAlias, for getAlias.
     */
    public void setAlias (String alias)
    {
        aliasEditText.setText(alias);
        updateAlias(alias);
    }

    public void setBeneficiary(String beneficiary) {
        descriptionEditTextHelper.setText(beneficiary);
        descriptionEditTextHelper.setEditable(false);
    }

    /**
     * Unlike the other setters, this disables the view itself instead of calling setEditable on
     * the helper.
     */
    public void setBeneficiaryEmail(String beneficiaryEmail) {
        consumptionEditTextHelper.setText(beneficiaryEmail);
        consumptionEditText.setEnabled(false);
    }

    public String getIbanAccountNumber() {
        return accountNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getBeneficiaryEmail() {
        return beneficiaryEmail;
    }

    public String getAlias()
    {
        return alias;
    }



    /**
     * Normalises the typed text to an IBAN with ToolsBanking and keeps it for
     * getIbanAccountNumber, then gives the header both the IBAN and a display name that Tools
     * derives from it.
     */
    private void updateAccountNumber(String newNumber) {
        // save the ibanAccount in the model
        String ibanAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(newNumber);
        String accountName = Tools.obfuscateAccountNumber(ibanAccountNumber);
        this.accountNumber = ibanAccountNumber;
        // update the collapsible header
        setCurrentValue(ibanAccountNumber, accountName);
    }

    private void updateBeneficiary(String newBeneficiary) {
        this.beneficiary = newBeneficiary;
    }

    private void updateAlias(String newAlias)
    {
        this.alias=newAlias;
    }

    private void updateBeneficiaryEmail(String newBeneficiaryEmail) {
        this.beneficiaryEmail = newBeneficiaryEmail;
    }

    /**
     * Marks the first field's helper, then raises the unit-level error as well.
     */
    public void showAccountNumberError() {
        fechaEditTextHelper.showError();
        // open the component so the user can see the error
        showError();
    }

    @Override
    protected void clearErrors() {
        // Clears the three field errors and then the unit's own error, undoing what
        // showAccountNumberError set.
        fechaEditTextHelper.clearError();
        descriptionEditTextHelper.clearError();
        consumptionEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {

    }

    @Override
    public void onClick(View v) {
        // The listener and the tracing event are checked independently, so a click can open the
        // list without tracing, or trace without opening it.
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }
        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContacEditButtonClicked(Contact contact) {
        if (fragmentListener != null) {
        }

    }

    /**
     * Forwards the delete to the form fragment when one was supplied.
     */
    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }

    @Override
    public void onContactSelected(Object contact) {
        // The dialog passes an Object, and this cast assumes a CardMovement, so any other type
        // throws ClassCastException.
        CardMovement cardMovement = (CardMovement) contact;
        String fecha = Tools.formatVEDate(cardMovement.getOperationDate());
        String concepto = cardMovement.getConcept();
        // The amount goes through String.valueOf and back through Double.valueOf before
        // formatting: 1500.5 becomes "1500.5", then 1500.5 again, and is then passed to
        // Tools.formatAmount.
        String monto = String.valueOf(cardMovement.getAmount());
        String montoServicio = String.valueOf(cardMovement.getMontoServicio());
        String lugarOperacion = cardMovement.getLugarOperacion();
        String numMovimiento = cardMovement.getNumMov();
        String tipoOperacion = cardMovement.getDescription();
        String fechaContrato = cardMovement.getFechaContrado();
        String numAutorization = cardMovement.getNumAutorization();
        String fechaOperacion = cardMovement.getFechaOperacion();
        // The date, concept and formatted amount fill the three fields, and the remaining movement
        // data is handed to the form fragment below.
        fechaEditTextHelper.setText(fecha);
        descriptionEditTextHelper.setText(concepto);
        consumptionEditTextHelper.setText(Tools.formatAmount(Double.valueOf(monto)));
        fragmentListener.setMontoOperacion(montoServicio);
        fragmentListener.setLugarOperacion(lugarOperacion);
        fragmentListener.setNumMovimiento(numMovimiento);
        fragmentListener.setTipoOperacion(tipoOperacion);
        fragmentListener.setFechaContrado(fechaContrato);
        fragmentListener.setNumAuto(numAutorization);
        fragmentListener.setFechaOperacion(fechaOperacion);
    }


}
