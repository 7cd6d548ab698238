package com.rensatec.buzz.commons.ui.widget.utils;

import android.view.View;
import android.widget.AdapterView;

import com.rensatec.buzz.commons.ui.widget.CustomSpinner;

/**
 * AdapterView.OnItemSelectedListener que actualiza el estado del campo de error que se le asigne.
 * Se debe configurar el campo de error con setOnItemSelectedListener(this)
 */
public class OnItemSelectedErrorListener implements AdapterView.OnItemSelectedListener {

    protected CustomSpinner customSpinner;

    /**
     * customSpinner may be null, in which case selecting an item changes nothing.
     */
    public OnItemSelectedErrorListener(CustomSpinner customSpinner) {
        this.customSpinner = customSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Any selection clears the error flag, whether or not the spinner was flagged before.
        if(customSpinner != null) {
            // Desactivando el error del spinner
            customSpinner.setError(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
