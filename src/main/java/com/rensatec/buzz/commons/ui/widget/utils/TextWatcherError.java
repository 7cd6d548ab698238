package com.rensatec.buzz.commons.ui.widget.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.rensatec.buzz.commons.ui.widget.CustomEditText;

/**
 * Quita el estado de error del campo en cuanto el usuario cambia su texto.
 */
public class TextWatcherError implements TextWatcher {

    protected CustomEditText customEditText;

    public TextWatcherError(CustomEditText customEditText) {
        this.customEditText = customEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (customEditText != null && customEditText.isError()) {
            // Desactivando el error del customEditText
            customEditText.setError(false);
        }
    }
}
