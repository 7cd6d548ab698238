package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Unidad colapsable para introducir el beneficiario y su correo.
 */
public class InformationFrequentCantvCollapsibleUnit extends BaseCollapsibleUnit {

    private Handler handler = new Handler();
    private String beneficiary;
    private String beneficiaryEmail;
    private boolean beneficiaryFirst;

    @Restore
    @ViewById(R.id.beneficiaryEditText)
    private CustomEditText beneficiaryEditText;

    @Restore
    @ViewById(R.id.beneficiaryEmailEditText)
    private CustomEditText beneficiaryEmailEditText;

    private CustomEditTextHelper beneficiaryEditTextHelper =
            new CustomEditTextHelper() {
                @Override
                protected void onSetup() {
                }

                @Override
                protected void onTextChanged(String text) {
                    // Blank or whitespace-only text is stored as null, so getBeneficiary returns
                    // null rather than spaces; non-blank text is kept untrimmed.
                    String beneficiary =
                            text == null ? null : (text.trim().length() == 0 ? null : text);
                    updateBeneficiary(beneficiary);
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

    public InformationFrequentCantvCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    public InformationFrequentCantvCollapsibleUnit(int id, BaseFragment fragment, boolean currentState) {
        super(id, fragment, currentState);
    }

    /**
     * Tareas que debe realizar una vez creada la vista del fragment contenedor.
     *
     * @param toggleLabel        Etiqueta para mostrar en el encabezado de la unidad
     * @param unitLabel          Etiqueta descriptiva de la información que va en este unit.
     */
    public void onFormViewCreated(final String toggleLabel, String unitLabel,
                                  boolean beneficiaryFirst, String emailTransfer) {
        super.onFormViewCreated(toggleLabel, unitLabel);
        // Both helpers are set up before any setText call, so the seeded email is written into a
        // prepared field.
        beneficiaryEditTextHelper.setup(beneficiaryEditText, null);
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, null);
        this.beneficiaryFirst = beneficiaryFirst;
        beneficiaryEmailEditTextHelper.setText(emailTransfer);
    }


    /**
     * Establece el texto del campo Beneficiario
     *
     * @param beneficiary El beneficiario a editar.
     */
    public void setBeneficiary(String beneficiary) {
        beneficiaryEditTextHelper.setText(beneficiary);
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

    /**
     * Only the stored value changes; the header is driven by the email alone, so the beneficiary
     * never affects setCurrentValue.
     */
    private void updateBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    private void updateBeneficiaryEmail(String beneficiaryEmail) {
        this.beneficiaryEmail = beneficiaryEmail;
        updateBeneficiaryEmail();
    }

    /**
     * Header rule: an email shorter than 15 characters is shown whole; at 15 or more the first 15
     * are kept and "..." is added. A 20-character email therefore gives an 18-character header,
     * and one of exactly 15 characters also gets "...".
     */
    private void updateBeneficiaryEmail() {
        String header = null;
        String data = null;
        if (!TextUtils.isEmpty(beneficiaryEmail)) {
            data = beneficiaryEmail;
            // Para la cabecera, el correo se recorta a 15 caracteres.
            if (beneficiaryEmail.length() < 15) {
                header = data;
            } else {
                header = beneficiaryEmail.substring(0, 15) + "...";
            }
        }
        // With a null or empty email both values are null, which clears the unit's current value.
        setCurrentValue(data, header);
    }

    /**
     * Muestra el error con el mensaje de beneficiary.
     */
    public void showBeneficiaryError() {
        beneficiaryEditTextHelper.showError();
        showError();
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
        beneficiaryEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // On toggle the email is re-read from the field. Whitespace-only text is mapped to
        // null, as in onTextChanged, so it never reaches the header.
        updateEmailFromEditTexts();
    }

    private void updateEmailFromEditTexts() {
        String emailText = beneficiaryEmailEditTextHelper.getText();
        if (emailText != null && emailText.trim().length() == 0) {
            emailText = null;
        }
        updateBeneficiaryEmail(emailText);
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Focus and keyboard are posted to run after the current message, so super.notifyOpen
            // below runs first. beneficiaryFirst chooses which field gets focus.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (beneficiaryFirst) {
                        beneficiaryEditText.requestFocus();
                    } else {
                        beneficiaryEmailEditText.requestFocus();
                    }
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
}
