package com.rensatec.buzz.commons.ui.widget.utils;

import android.text.Editable;

import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * Para sincronizar los estados de error de dos vistas, ya sea con un TextView o EditText asociado.
 */
public class TextWatcherErrorWithAssociatedView extends TextWatcherError {

    /**
     * Only one of these two is set, depending on which constructor ran. The other stays null, and
     * its check below is skipped.
     */
    private CustomTextView associatedCustomTextView;
    private CustomEditText associatedCustomEditText;

    public TextWatcherErrorWithAssociatedView(CustomEditText customEditText,
                                              CustomTextView associatedCustomTextView) {
        super(customEditText);
        this.associatedCustomTextView = associatedCustomTextView;
    }

    public TextWatcherErrorWithAssociatedView(CustomEditText customEditText,
                                              CustomEditText associatedCustomEditText) {
        super(customEditText);
        this.associatedCustomEditText = associatedCustomEditText;
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The associated views are cleared only when the main field was in error. An error shown
        // only on the associated view is kept while the user types.
        if(customEditText != null && customEditText.isError()) {
            // Desactivando el error del customEditText
            customEditText.setError(false);

            if (associatedCustomTextView != null && associatedCustomTextView.isError()) {
                // Desactivando el error del associatedCustomTextView
                associatedCustomTextView.setError(false);
            }

            if (associatedCustomEditText != null && associatedCustomEditText.isError()) {
                // Desactivando el error del associatedCustomEditText
                associatedCustomEditText.setError(false);
            }
        }
    }
}
