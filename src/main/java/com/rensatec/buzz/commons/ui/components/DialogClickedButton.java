package com.rensatec.buzz.commons.ui.components;

import android.view.View;

/**
 * Received when a button in dialog is clicked.
 */
public interface DialogClickedButton {
	
    /**
     * clickedButton identifies which button was pressed; viewClicked is the clicked view itself.
     */
    public void onClickedButton(BaseBuzzDialogFragment fragmentOfDialog, int clickedButton, View viewClicked);

}
