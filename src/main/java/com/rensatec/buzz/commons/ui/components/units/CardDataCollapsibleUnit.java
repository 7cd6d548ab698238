/*
 * Collects card number, PIN and CVV in three length-limited text fields. Each field's helper
 * reports typing through onTextChanged. That updates the matching string, and setCurrentValue then
 * recomputes the unit's value. The value is set to the number and its masked form only while all
 * three fields are non-empty, and is cleared otherwise. Opening the unit focuses the number field
 * and forces the keyboard open on a posted task. Closing the unit closes the keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CardDataCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * The three fields are bound by id and marked for restore. onFormViewCreated attaches a helper
     * to each one.
     */
    @Restore @ViewById(R.id.cardNumberEditText)
    private CustomEditText cardNumberEditText;

    @Restore @ViewById(R.id.pinEditText)
    private CustomEditText pinEditText;

    @Restore @ViewById(R.id.cvvEditText)
    private CustomEditText cvvEditText;

    public CardDataCollapsibleUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false);
    }

    public CardDataCollapsibleUnit(int titleId, BaseFragment fragment, boolean optional) {
        super(titleId, fragment, optional);
    }

    /**
     * These strings change only through the update methods that the helpers' text callbacks call,
     * and stay null until the first edit.
     */
    private String cardNumber;

    private String cardPIN;

    private String cardCVV;

    /**
     * A Handler created without arguments is tied to the Looper of the thread that builds the
     * unit. notifyOpen posts its focus task here.
     */
    private Handler handler = new Handler();

    @Override
    public void onFormViewCreated(String formTag, String title) {
        super.onFormViewCreated(formTag, title);
        Context context = getContext();
        // Without a context the helpers are not set up, so no typing reaches the update methods.
        if (context == null)
            return;

        // The card number is capped at 16 characters.
        InputFilter[] inputFilterArray0 = {new InputFilter.LengthFilter(16)};
        cardNumberEditTextHelper.setup(cardNumberEditText, inputFilterArray0);

        // The PIN is capped at 4 characters and the CVV at 3.
        InputFilter[] inputFilterArray1 = {new InputFilter.LengthFilter(4)};
        cardPinEditTextHelper.setup(pinEditText, inputFilterArray1);

        InputFilter[] inputFilterArray2 = {new InputFilter.LengthFilter(3)};
        cardCvvEditTextHelper.setup(cvvEditText, inputFilterArray2);
    }

    /**
     * The getters return the last reported text. They can be null or empty even when the unit has
     * no value.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardPin() {
        return cardPIN;
    }

    public String getCardCvv() {
        return cardCVV;
    }

    /**
     * All three update methods store their field and then recompute the unit value, so the order
     * of edits does not matter.
     */
    private void updateCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        setCurrentValue();
    }

    private void updateCardPin(String cardPin) {
        this.cardPIN = cardPin;
        setCurrentValue();
    }

    private void updateCardCvv(String cardCvv) {
        this.cardCVV = cardCvv;
        setCurrentValue();
    }

    // The value is only set while number, PIN and CVV are all filled in
    private void setCurrentValue() {
        if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardPIN) && !TextUtils.isEmpty(cardCVV)) {
            // The value is the raw number, and the displayed text is its masked form. PIN and CVV
            // are read through their getters.
            setCurrentValue(cardNumber, Tools.obfuscateAccountNumber(cardNumber));
        } else {
            // Emptying any field clears the value, so the unit no longer counts as complete.
            setCurrentValue(null, null);
        }
    }

    private CustomEditTextHelper cardNumberEditTextHelper = new CustomEditTextHelper(false) {
        @Override
        protected void onSetup() { }

        @Override
        protected void onTextChanged(String value) {
            updateCardNumber(value);
        }
    };

    /**
     * This marks the number field and also puts the unit itself into its error state. The PIN and
     * CVV variants below work the same way.
     */
    public void showCardNumberError() {
        cardNumberEditTextHelper.showError();
        showError();
    }

    private CustomEditTextHelper cardPinEditTextHelper = new CustomEditTextHelper(false) {
        @Override
        protected void onSetup() { }

        @Override
        protected void onTextChanged(String value) {
            updateCardPin(value);
        }
    };

    public void showCardPinError() {
        cardPinEditTextHelper.showError();
        showError();
    }

    private CustomEditTextHelper cardCvvEditTextHelper = new CustomEditTextHelper(false) {
        @Override
        protected void onSetup() { }

        @Override
        protected void onTextChanged(String value) {
            updateCardCvv(value);
        }
    };

    public void showCardCvvError() {
        cardCvvEditTextHelper.showError();
        showError();
    }

    /**
     * Clears the error on every field plus the unit's own error, matching what the three show
     * methods set.
     */
    @Override
    protected void clearErrors() {
        cardNumberEditTextHelper.clearError();
        cardPinEditTextHelper.clearError();
        cardCvvEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Posting defers the focus request and the forced keyboard until after notifyOpen
            // returns, instead of running them during the open call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cardNumberEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        // The base notification runs right away, before the posted focus task.
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is closed before the base is told the unit is closing.
        if (fragment != null)
            fragment.closeKeyboard();
        super.notifyClosing();
    }
}
