/*
 * Lets callers tell checks made in code from checks made by the user: programmaticCheck records
 * the id it checks, and checkUserSelection compares a reported id with that record.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.rensatec.buzz.commons.tools.Tools;

public class CustomRadioGroup extends RadioGroup {
    protected int programmaticId = -1;

    private boolean error;

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void programmaticCheck(int id) {
        Tools.logLine("CustomRadioGroup", "programmaticCheck to: " + id);
        programmaticId = id;
        check(id);
    }

    /**
     * Gives true only when id differs from the recorded id and is 0 or more, and a differing id is
     * recorded either way. Example: after programmaticCheck(5), checkUserSelection(5) gives false
     * and checkUserSelection(7) gives true.
     */
    public boolean checkUserSelection(int id) {
        boolean isUserSelection = false;
        int previousProgrammedId = programmaticId;
        if (previousProgrammedId != id) {
            programmaticId = id;
            // Obtain user selection
            if (programmaticId >= 0) {
                isUserSelection = true;
            }
        }
        return isUserSelection;
    }

    public void setError(final boolean error) {
        this.error = error;
        refreshDrawableState();
    }
}
