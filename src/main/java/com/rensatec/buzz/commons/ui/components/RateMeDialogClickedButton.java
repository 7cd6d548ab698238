package com.rensatec.buzz.commons.ui.components;

import android.view.View;

import com.rensatec.buzz.modules.personal_area.RateMeDialogFragment;

/**
 * Received when a button in dialog is clicked.
 */
public interface RateMeDialogClickedButton {
	
    /**
     * Same contract as DialogClickedButton, typed for RateMeDialogFragment.
     */
    public void onClickedButton(RateMeDialogFragment fragmentOfDialog, int clickedButton, View viewClicked);

}
