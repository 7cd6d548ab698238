/*
 * Spinner that separates selections made in code from user selections and can show an error
 * drawable state. The setProgrammatic methods record a position in programmaticPosition, and
 * checkUserSelection compares each reported position with it. The one-argument setSelection also
 * remembers the last position, so that selecting the same item again can reach
 * OnItemSelectedUnchangedItemListener.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;

public class CustomSpinner extends Spinner {

    /**
     * Holds -1 until a position is recorded, and while it is negative checkUserSelection reports
     * no user selection.
     */
    protected int programmaticPosition = -1;
    /**
     * Starts at 0, so a first setSelection(0) already counts as an unchanged item.
     */
    private int lastSelected = 0;
    private OnItemSelectedUnchangedItemListener listener;

    private boolean error;

    private static final int[] STATE_ERROR = {R.attr.state_error};

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgrammaticSelection(int position, boolean animate) {
        Tools.logLine("CustomSpinner", "setProgrammaticSelection (animate) to: " + position);
        programmaticPosition = position;
        setSelection(position, animate);
    }

    public void setProgrammaticSelection(int position) {
        Tools.logLine("CustomSpinner", "setProgrammaticSelection to: " + position);
        programmaticPosition = position;
        setSelection(position);
    }

    public int getProgrammaticPosition() {
        return programmaticPosition;
    }

    public void setProgrammaticPosition(int position) {
        Tools.logLine("CustomSpinner", "setProgrammaticPosition to: " + position);
        programmaticPosition = position;
    }

    /**
     * A differing position counts as a user choice only if the recorded value is 0 or more. From a
     * negative record, the first differing position only moves the record to Integer.MAX_VALUE.
     * Example: from -1, checkUserSelection(0) gives false, then checkUserSelection(2) records 2
     * and gives true, and checkUserSelection(2) again gives false.
     */
    public boolean checkUserSelection(int newPosition) {
        boolean isUserSelection = false;
        int previousProgrammedPosition = getProgrammaticPosition();
        if (previousProgrammedPosition != newPosition) {
            if (previousProgrammedPosition >= 0) {
                setProgrammaticPosition(newPosition);
                isUserSelection = true;
            }  else {
                setProgrammaticPosition(Integer.MAX_VALUE);
            }
        }
        return isUserSelection;
    }

    /**
     * Leaves lastSelected untouched, so setProgrammaticSelection(position, true) never triggers
     * the unchanged-item listener.
     */
    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // AdapterView reports a selection only when it changes, so this listener covers selecting
        // the current position again.
        if (listener != null && lastSelected == position) {
            listener.onItemSelectedUnchangedItemListener(position);
        }
        lastSelected = position;
    }

    public void setOnItemSelectedUnchangedItemListener(OnItemSelectedUnchangedItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {

        final int[] drawableState;

        if (isInEditMode()) {

            drawableState = super.onCreateDrawableState(extraSpace);

        } else {

            // Here we combine the states with our custom ones (we may have more
            // than one).
            // Generate a new drawable state.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            // The one spare slot requested above lets mergeDrawableStates append state_error.
            if (error) {
                // Add the error drawable state.
                mergeDrawableStates(drawableState, STATE_ERROR);
            }
        }

        return drawableState;
    }

    /**
     * Puts this spinner to error state.
     * <p/>
     * Refreshes the drawable state through {@link android.view.View#refreshDrawableState()}
     *
     * @param error The error state.
     */
    public void setError(final boolean error) {
        if (this.error != error) {
            this.error = error;
            refreshDrawableState();
        }
    }

    public boolean isError() {
        return error;
    }

    public interface OnItemSelectedUnchangedItemListener {
        void onItemSelectedUnchangedItemListener(final int position);
    }

}
