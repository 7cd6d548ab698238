package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Unidad colapsable para introducir los datos de una transferencia a terceros guardada en contactos frecuentes.
 */
public class InformationFrequentThirdTransferCollapsibleUnit extends BaseCollapsibleUnit {

    private Handler handler = new Handler();
    private String beneficiaryEmail;

    @ViewById(R.id.beneficiaryEmailEditText)
    @Restore
    private CustomEditText beneficiaryEmailEditText;

    private CustomEditTextHelper beneficiaryEmailEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                }

                @Override
                protected void onTextChanged(String text) {
                    // Blank or whitespace-only text is stored as null, so getBeneficiaryEmail
                    // never returns only spaces.
                    String beneficiaryEmail =
                            text == null ? null : (text.trim().length() == 0 ? null : text);
                    updateBeneficiaryEmail(beneficiaryEmail);
                }
            };

    public InformationFrequentThirdTransferCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    public InformationFrequentThirdTransferCollapsibleUnit(int id, BaseFragment fragment, boolean currentState) {
        super(id, fragment, currentState);
    }

    /**
     * Tareas que debe realizar una vez creada la vista del fragment contenedor.
     *
     * @param header             Etiqueta para mostrar en el encabezado de la unidad
     * @param unitLabel          Etiqueta descriptiva de la información que va en este unit.
     */
    public void onFormViewCreated(final String header, String unitLabel, int beneficiaryEmailLength) {
        super.onFormViewCreated(header, unitLabel);
        InputFilter[] beneficiaryEmailFilters = null;
        // A length of zero or less means no limit; null filters are then passed to the helper.
        if (beneficiaryEmailLength > 0) {
            InputFilter emailFilter = new InputFilter.LengthFilter(beneficiaryEmailLength);
            beneficiaryEmailFilters = new InputFilter[]{emailFilter};
        }
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, beneficiaryEmailFilters);
    }

    /**
     * Establece el texto del campo Beneficiario email
     *
     * @param email El email del beneficiario a editar.
     */
    public void setBeneficiaryEmail(String email) {
        beneficiaryEmailEditTextHelper.setText(email);
    }

    /**
     * @return obtiene el correo del beneficiario.
     */
    public String getBeneficiaryEmail() {
        return beneficiaryEmail;
    }

    private void updateBeneficiaryEmail(String beneficiaryEmail) {
        this.beneficiaryEmail = beneficiaryEmail;
        // The email is used as both data and header without truncation. A null email clears the
        // current value.
        setCurrentValue(beneficiaryEmail, beneficiaryEmail);
    }

    /**
     * Muestra el error correspondiente al correo del beneficiario.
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
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    /**
     * Toggling does nothing here, so the stored email changes only through text-change callbacks.
     */
    @Override
    protected void onCollapsibleToggle() {
        //Metodo no implementado
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Focus and keyboard are posted so they run after super.notifyOpen below has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    beneficiaryEmailEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is closed before the superclass handles the closing.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }
}
