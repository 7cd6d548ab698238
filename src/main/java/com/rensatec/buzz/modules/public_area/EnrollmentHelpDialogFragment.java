package com.rensatec.buzz.modules.public_area;

import com.rensatec.buzz.commons.ui.base.BaseDialogFragment;

/**
 * Help of the password forms (enrollment, forgotten and changed password).
 */
public class EnrollmentHelpDialogFragment extends BaseDialogFragment {

    /**
     * Told when the user taps the password help button; the form then opens the help page.
     */
    public interface EnrollmentHelpButtonClicked {
        void onEnrollmentHelpButtonClicked();
    }
}
