package com.rensatec.buzz.commons.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for ListView Items, managing the tag of the view.
 *
 */
public abstract class BaseItem {

    /**
     * Inflates a new view from the given layout and sets its tag.
     *
     * @param context
     *            The context to use
     * @param parent
     *            Parent used for the layout params, not attached to
     * @param typeData
     *            Tag set on the new view
     * @param layoutId
     *            Layout to inflate
     * @return The inflated view
     */
    public static View inflateView(final Context context, final ViewGroup parent, final String typeData, final int layoutId) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // attachToRoot is false: parent only supplies layout params, and the list adds the view
        // itself.
        View newView = layoutInflater.inflate(layoutId, parent, false);
        if (newView != null) {
            // The tag marks the row with its type string so a recycled view can be matched to its
            // item type.
            newView.setTag(typeData);
        }

        return newView;
    }

}
