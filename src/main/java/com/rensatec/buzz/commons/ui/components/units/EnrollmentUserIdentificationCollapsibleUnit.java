/*
 * Collapsible form unit that collects an identification type from a spinner, an identification
 * number from a text field and, for passports, a country picked through a button. Spinner
 * selections and text edits arrive through helper callbacks into updateIdentificationType and
 * updateIdentificationNumber, which store the value and recompute the unit's current value. The
 * selected type also decides whether the number field and the country button are shown.
 * onFormViewCreated must run first to bind the helpers to their views, and their onSetup callbacks
 * then apply the initial visibility. Picking a country is handed to an
 * OnCountryButtonClickListener, and the chosen country comes back through setCountry.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Country;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.modules.transfers.adapters.IdentificationTypeCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * Implements OnClickListener so the unit itself can be handed to the country button helper as its
 * click handler in onFormViewCreated.
 */
public class EnrollmentUserIdentificationCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener {

    @Restore
    @ViewById(R.id.identificationSpinner)
    private CustomSpinner identificationSpinner;
    @Restore
    @ViewById(R.id.identificationEditText)
    private CustomEditText identificationEditText;
    @Restore
    @ViewById(R.id.countriesButton)
    private CustomButton countriesButton;

    /**
     * Last type chosen in the spinner; while it is null, setCurrentValue leaves the unit's value
     * as null.
     */
    private IdentificationType identificationType;
    private String identificationNumber;

    /**
     * Set only by the listener constructor; with the boolean constructor it stays null and country
     * button taps do nothing.
     */
    private OnCountryButtonClickListener onCountryButtonClickListener;
    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * unit; notifyOpen uses it to defer focus and keyboard work.
     */
    private Handler handler = new Handler();

    /**
     * When setup finishes, onSetup reads the spinner's current selection to show or hide the
     * number field for it; each later selection goes through updateIdentificationType.
     */
    private CustomSpinnerHelper<IdentificationType> identificationSpinnerHelper = new CustomSpinnerHelper<IdentificationType>() {
        @Override
        protected void onSetup() {
            IdentificationType identificationType = identificationSpinnerHelper.getSelectedValue();
            ensureIdentificationNumberAvailability(identificationType);
        }

        @Override
        protected void onValueSelected(IdentificationType value) {
            updateIdentificationType(value);
        }
    };

    /**
     * Its onSetup repeats the visibility check using the spinner's selection, so the number field
     * matches the type once this helper is bound after the spinner.
     */
    private CustomEditTextHelper identificationNumberEditTextHelper = new CustomEditTextHelper(false) {
        @Override
        protected void onSetup() {
            IdentificationType identificationType = identificationSpinnerHelper.getSelectedValue();
            ensureIdentificationNumberAvailability(identificationType);
        }

        @Override
        protected void onTextChanged(String text) {
            updateIdentificationNumber(text);
        }
    };

    /**
     * On setup the button is shown only when the spinner's current type is a passport; the chosen
     * country is stored through setCountry, not through onCountrySelected.
     */
    private CountryButtonHelper countryButtonHelper = new CountryButtonHelper() {
        @Override
        protected void onSetup() {
            IdentificationType identificationType = identificationSpinnerHelper.getSelectedValue();
            ensureCountryVisibility(identificationType);
        }

        @Override
        protected void onCountrySelected(Country country) {

        }
    };

    public EnrollmentUserIdentificationCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional) {
        super(id, fragment, isOptional);
    }

    /**
     * The only constructor that registers a country listener, and it always makes the unit
     * required (isOptional false).
     */
    public EnrollmentUserIdentificationCollapsibleUnit(int id, BaseFragment fragment, OnCountryButtonClickListener onCountryButtonClickListener) {
        this(id, fragment, false);
        this.onCountryButtonClickListener = onCountryButtonClickListener;
    }

    /**
     * The spinner is bound before the text field and country button because their onSetup
     * callbacks read its selected value; when getContext() returns null none of the helpers are
     * bound.
     */
    public void onFormViewCreated(String currentValue, String logTag, List<IdentificationType> identificationTypes) {
        super.onFormViewCreated(currentValue, logTag);

        Context context = getContext();
        if (context != null) {
            IdentificationTypeCollectionSpinnerAdapter collectionSpinnerAdapter = new IdentificationTypeCollectionSpinnerAdapter(context);
            identificationSpinnerHelper.setup(identificationSpinner, collectionSpinnerAdapter, identificationTypes);

            identificationNumberEditTextHelper.setup(identificationEditText, null);

            countryButtonHelper.setup(countriesButton, this);
        }
    }

    /**
     * Shows the country button only for the code "PASSPORT", compared ignoring case, so "passport"
     * shows it and any other code hides it; a null type or null fragment leaves visibility
     * unchanged.
     */
    private void ensureCountryVisibility(IdentificationType identificationType) {
        if (identificationType != null) {
            String code = identificationType.getCode();
            boolean isPassportSelected = "PASSPORT".equalsIgnoreCase(code);

            if (fragment != null) {
                if (isPassportSelected) {
                    countryButtonHelper.setVisibility(View.VISIBLE);
                } else {
                    countryButtonHelper.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null type counts as not requiring an id, so the field is hidden and the keyboard closed;
     * when an id is required the field takes focus before the keyboard is forced open so typing
     * lands there.
     */
    private void ensureIdentificationNumberAvailability(IdentificationType identificationType) {
        boolean requiresId = (identificationType != null && identificationType.requiresId());

        if (fragment != null) {
            if (requiresId) {
                identificationNumberEditTextHelper.setVisibility(View.VISIBLE);
                identificationNumberEditTextHelper.requestFocus();
                fragment.openKeyboardForced();
            } else {
                identificationNumberEditTextHelper.setVisibility(View.GONE);
                fragment.closeKeyboard();
            }
        }
    }

    public IdentificationType getIdentificationType() {
        return identificationType;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public Country getCountry() {
        return countryButtonHelper.getCountry();
    }

    /**
     * Clearing errors here also removes the mark set by showEmptyCountryError once a country is
     * supplied.
     */
    public void setCountry(Country country) {
        countryButtonHelper.setCountry(country);

        //ensure errors are cleared
        clearErrors();
    }

    /**
     * The type is stored before setCurrentValue runs because that method reads the field, and
     * visibility is updated after.
     */
    private void updateIdentificationType(IdentificationType identificationType) {
        this.identificationType = identificationType;
        setCurrentValue();

        ensureIdentificationNumberAvailability(identificationType);
        ensureCountryVisibility(identificationType);
    }

    private void updateIdentificationNumber(String value) {
        this.identificationNumber = value;
        setCurrentValue();
    }

    /**
     * Derives the unit's value from the stored fields: with a type that requires an id and a
     * number "123" it sets (type, "123"); with the same type and an empty or null number it sets
     * (null, null) so the unit counts as unset; a type that needs no id sets (type, its
     * description); a null type sets (null, null).
     */
    private void setCurrentValue() {
        if (identificationType != null) {
            if (identificationType.requiresId()) {
                if (TextUtils.isEmpty(this.identificationNumber)) {
                    this.setCurrentValue(null, null);
                } else {
                    this.setCurrentValue(identificationType, identificationNumber);
                }
            } else {
                this.setCurrentValue(identificationType, identificationType.getDescription());
            }
        } else {
            this.setCurrentValue(null, null);
        }
    }

    public void showIdentificationTypeError() {
        identificationSpinnerHelper.showError();

        showError();
    }

    /**
     * Unlike the other error methods, this one opens the unit rather than calling showError.
     */
    public void showEmptyIdentificationTypeError() {
        identificationSpinnerHelper.showEmptyError();

        open();
    }

    public void showIdentificationNumberError() {
        identificationNumberEditTextHelper.showError();

        showError();
    }

    public void showEmptyCountryError() {
        countriesButton.setError(true);

        showError();
    }

    /**
     * Resets each control's error mark first, then the unit-level error.
     */
    @Override
    protected void clearErrors() {
        identificationSpinnerHelper.clearError();
        identificationNumberEditTextHelper.clearError();
        countriesButton.setError(false);

        clearError();
    }

    /**
     * Focus and keyboard are posted to run on a later pass of the message loop, after this open
     * notification returns; fragment is checked again inside because it may change before the
     * Runnable runs.
     */
    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    identificationEditText.requestFocus();

                    if (fragment != null) {
                        fragment.openKeyboardForced();
                    }
                }
            });
        }

        super.notifyOpen();
    }

    /**
     * The keyboard is closed before the base class is told the unit is closing.
     */
    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * Only taps on the country button are forwarded, and only when a listener was given.
     */
    @Override
    public void onClick(View view) {
        if (view == countriesButton) {
            if (onCountryButtonClickListener != null) {
                onCountryButtonClickListener.onCountryButtonClick();
            }
        }
    }

    /**
     * Implemented by the host; called with no arguments when the country button is tapped.
     */
    public interface OnCountryButtonClickListener {

        public void onCountryButtonClick();
    }
}
