package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.PaymentPosMovilnetFormFragment;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Unidad colapsable para introducir el número, el beneficiario y el correo del pago.
 */
public class InformationMovilnetCollapsibleUnit extends
        BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener,
        ContactListToServicesFragment.ContactActionListener {

    private Handler handler = new Handler();
    private String accountNumber;
    private String beneficiary;
    private String beneficiaryEmail;
    private String contactDialogNavigationTracingEvent;
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;
    private boolean isFrequent = false;
    private PaymentPosMovilnetFormFragment fragmentListener;

    @Restore
    @ViewById(R.id.accountNumberEditText)
    private CustomEditText accountNumberEditText;

    @Restore
    @ViewById(R.id.beneficiaryEditText)
    private CustomTextView beneficiaryEditText;

    @Restore
    @ViewById(R.id.beneficiaryEmailEditText)
    private CustomEditText beneficiaryEmailEditText;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    private CustomEditTextHelper accountNumberEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                }

                @Override
                protected void onTextChanged(String text) {
                    // Account text is passed on unchanged, with no blank-to-null mapping.
                    // ToolsBanking turns it into the IBAN form.
                    updateAccountNumber(text);
                }
            };

    private CustomEditTextHelper beneficiaryEmailEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                }

                @Override
                protected void onTextChanged(String text) {
                    String beneficiaryEmail =
                            text == null ? null : (text.trim().length() == 0 ? null : text);
                    updateBeneficiaryEmail(beneficiaryEmail);
                }
            };

    /**
     * Only this constructor stores the contact-list listener. With the other one, onClick can only
     * trace.
     */
    public InformationMovilnetCollapsibleUnit(int id, PaymentPosMovilnetFormFragment fragment, ContactListDialogFragment.ContactListButtonClicked contactListButtonClicked) {
        this(id, fragment, false);
        contactListButtonClickedListener = contactListButtonClicked;
    }

    public InformationMovilnetCollapsibleUnit(int id, PaymentPosMovilnetFormFragment fragment, boolean currentState) {
        super(id, fragment, currentState);
        // The fragment is also kept with its concrete type so edit and delete callbacks can reach
        // it.
        fragmentListener = fragment;
    }

    /**
     * Tareas que debe realizar una vez creada la vista del fragment contenedor.
     *
     * @param toggleLabel       Etiqueta para mostrar en el encabezado de la unidad
     * @param unitLabel         Etiqueta descriptiva de la información que va en unit.
     * @param beneficiaryLenght número máximo de caracteres para el campo correo del beneficiario.
     */
    public void onFormViewCreated(final String toggleLabel, String unitLabel, int beneficiaryLenght,
                                  int accountbeneficiaryMaxLength) {
        super.onFormViewCreated(toggleLabel, unitLabel);
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, null);

        InputFilter[] accountNumberFilters = null;
        if (accountbeneficiaryMaxLength > 0) {
            InputFilter accountNumberLengthFilter = new InputFilter.LengthFilter(accountbeneficiaryMaxLength);
            accountNumberFilters = new InputFilter[]{accountNumberLengthFilter};
        }
        // The IBAN watcher and the optional length filter are attached together. A max length of
        // zero or less means no limit.
        accountNumberEditTextHelper.setup(accountNumberEditText, accountNumberFilters, new IbanAccountTextWatcher());

        InputFilter[] beneficiaryFilters = null;
        if (beneficiaryLenght > 0) {
            InputFilter emailFilter = new InputFilter.LengthFilter(beneficiaryLenght);
            beneficiaryFilters = new InputFilter[]{emailFilter};
        }

        // This second setup supplies the email field's length filter. A length of zero or less
        // leaves the field unfiltered.
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, beneficiaryFilters);
        // Any key event on the account field clears the beneficiary name, shown and stored, so a
        // name picked from contacts does not stay after the number is typed over.
        accountNumberEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                beneficiaryEditText.setText("");
                beneficiary = null;
                isFrequent = false;
                // Returning false leaves the event unconsumed, so the key still reaches the
                // account field.
                return false;
            }
        });

        // The selector button may be absent from the layout, so its click listener is set only
        // when it exists.
        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    /**
     * Establece el texto del campo cuenta de débito
     *
     * @param accountNumber el número de cuenta a editar.
     */
    public void setAccountNumber(String accountNumber) {
        accountNumberEditTextHelper.setText(accountNumber);
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
        beneficiaryEditText.setText(beneficiary);
    }

    /**
     * Establece el texto del campo Beneficiario email
     *
     * @param email El correo del beneficiario a editar.
     */
    public void setBeneficiaryEmail(String email) {
        beneficiaryEmailEditTextHelper.setText(email);
    }

    /**
     * @return obtiene el número de cuenta de débito completo.
     */
    public String getIbanAccountNumber() {
        return accountNumber;
    }

    /**
     * @return obtiene el beneficiario.
     */
    public String getBeneficiary() {
        return beneficiary;
    }

    /**
     * @return obtiene el correo del beneficiario.
     */
    public String getBeneficiaryEmail() {
        return beneficiaryEmail;
    }

    private void updateAccountNumber(String inputAccountNumber) {
        // The derived IBAN is stored and used as both the data and the header of the unit.
        String ibanAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(inputAccountNumber);
        this.accountNumber = ibanAccountNumber;
        setCurrentValue(ibanAccountNumber, ibanAccountNumber);
    }

    /**
     * Unlike the account number, the email does not update the unit's current value or header.
     */
    private void updateBeneficiaryEmail(String beneficiaryEmail) {
        this.beneficiaryEmail = beneficiaryEmail;
    }

    /**
     * Muestra el error correspondiente al campo cuenta de débito
     */
    public void showAccountNumberError() {
        accountNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Muestra el error correspondiente a la dirección de correo para el envío de la constancia
     * de pago.
     */
    public void showBeneficiaryEmailError() {
        beneficiaryEmailEditTextHelper.showError();
        showError();
    }

    /**
     * Oculta cualquier error anterior que se esté mostrando.
     */
    @Override
    protected void clearErrors() {
        accountNumberEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        //Metodo no implementados
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Focus and keyboard are posted so they run after super.notifyOpen below. The account
            // number field always receives focus.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    accountNumberEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            // The keyboard is closed before the superclass handles the closing.
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    public void onClick(View view) {
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }
        // An event is traced only if setupTracingEvents was given a non-null one.
        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContacEditButtonClicked(Contact id) {
        // Edit and delete are forwarded only when a fragment was given to the constructor.
        if (fragmentListener != null) {
            fragmentListener.onEditButtonClicked(id);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact id) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(id);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // The contact id fills the account field and the name becomes the beneficiary.
        // isFrequent is reset when the number is typed over.
        accountNumberEditTextHelper.setText(contact.getId());
        setBeneficiary(contact.getName());
        isFrequent = true;
    }

    public boolean isFrequent() {
        return isFrequent;
    }
}
