/*
 * Binds a sort-control row: a text view shows the current sort concept's label, and an image
 * button shows the sort direction, both driven by one SortableManager. setData fills both views
 * from the manager and installs two click listeners that hold the manager by reference as their
 * shared state. Tapping the text moves to the next concept in list order, wrapping to the first.
 * Tapping the button flips the direction and keeps the concept. Each listener first updates the
 * manager, then notifies its OnSortChangedListener with the old and new values, then refreshes the
 * views.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

import java.util.List;

/**
 * SortableItem
 */
public class SortableItem extends BaseItem {

    public static final String TAG = "SortableItem";

    /**
     * Private constructor: every member is static and used through the class.
     */
    private SortableItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_sortable);
    }

    public static <T> void setData(View view, final SortableManager<T>
            sortableManager) {
        // With no manager or no concepts, it returns before touching the views or installing
        // listeners. Otherwise the manager's current concept must exist.
        if ((sortableManager == null)
                || (sortableManager.getSortableConcepts() == null)
                || (sortableManager.getSortableConcepts().size() == 0)) {
            return;
        }

        final ImageButton sortOrderButton =
                (ImageButton) view.findViewById(R.id.sortOrderButton);
        final CustomTextView sortDescTextView =
                (CustomTextView) view.findViewById(R.id.sortDescTextView);

        // Current concept
        if (sortableManager.getCurrentSortableConcept().getLabel() == -1) {
            // A label of -1 means the concept has no string resource, so its plain string label is
            // shown. In the other branch the int goes to setText(int), which treats it as a
            // resource id.
            sortDescTextView.setText(sortableManager.getCurrentSortableConcept().getLabelStr());
        } else {
            sortDescTextView.setText(sortableManager.getCurrentSortableConcept().getLabel());
        }

        // Order
        boolean ascendent = sortableManager.isAscendent();
        sortOrderButton.setImageResource(ascendent ? R.drawable.asc : R.drawable.desc);
        // ctx is also captured by the button listener; the accessibility description is only set
        // when a context is available.
        final Context ctx = view.getContext();
        if (ctx != null) {
            final Resources r = ctx.getResources();
            sortOrderButton.setContentDescription(ascendent ? r.getString
                    (R.string.ascending_order) : r.getString(R.string.descending_order));
        }

        sortDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values before the change are read first, so the listener can be told both
                // the old and the new concept.
                boolean oldAscendent = sortableManager.isAscendent();
                int oldSortConcept = sortableManager.getCurrentSortConcept();
                List<? extends SortableManager.SortableConcept<T>> sortableConcepts =
                        sortableManager.getSortableConcepts();
                // Cycles through the concepts, e.g. with 3 concepts and current index 2: 2 + 1 = 3
                // >= 3, so the index wraps to 0.
                int newSortConcept = oldSortConcept + 1;
                if (newSortConcept >= sortableConcepts.size()) {
                    newSortConcept = 0;
                }
                // The manager is updated before notifying, so the listener sees the new concept as
                // current.
                sortableManager.setCurrentSortConcept(newSortConcept);

                SortableManager.OnSortChangedListener<T> onSortChangedListener =
                        sortableManager.getOnSortChangedListener();
                SortableManager.SortableConcept<T> sortableConcept =
                        sortableConcepts.get(newSortConcept);
                if (onSortChangedListener != null) {
                    // The direction does not change here, so oldAscendent is passed as both the
                    // old and the new direction.
                    onSortChangedListener.onSortChanged(oldAscendent, oldAscendent,
                            sortableConcepts.get(oldSortConcept), sortableConcept);
                }

                if (sortableConcept.getLabel() == -1) {
                    sortDescTextView.setText(sortableConcept.getLabelStr());
                } else {
                    sortDescTextView.setText(sortableConcept.getLabel());
                }
            }
        });

        sortOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean oldAscendent = sortableManager.isAscendent();
                boolean newAscendent = !oldAscendent;
                int oldSortConcept = sortableManager.getCurrentSortConcept();
                List<? extends SortableManager.SortableConcept<T>> sortableConcepts =
                        sortableManager.getSortableConcepts();
                // As with the concept cycle, the manager changes before the listener runs.
                sortableManager.setAscending(newAscendent);
                SortableManager.OnSortChangedListener<T> onSortChangedListener =
                        sortableManager.getOnSortChangedListener();
                if (onSortChangedListener != null) {
                    // Only the direction changed, so the same concept is passed as both old and
                    // new.
                    onSortChangedListener.onSortChanged(oldAscendent, newAscendent,
                            sortableConcepts.get(oldSortConcept), sortableConcepts.get
                                    (oldSortConcept));
                }

                // The icon is read back from the manager after the listener ran, so it shows
                // whatever direction the manager holds then.
                boolean ascendent = sortableManager.isAscendent();
                sortOrderButton.setImageResource(ascendent ? R.drawable.asc :
                        R.drawable.desc);
                if (ctx != null) {
                    Resources r = ctx.getResources();
                    if (r != null) {
                        sortOrderButton.setContentDescription(newAscendent ? r
                                .getString(R.string.ascending_order) : r.getString(R.string
                                .descending_order));
                    }
                }
            }
        });
    }

    /**
     * TAG.equals keeps a view with no tag from throwing, returning false; v itself must be
     * non-null.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}
