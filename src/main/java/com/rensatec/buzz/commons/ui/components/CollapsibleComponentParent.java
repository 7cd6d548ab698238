/*
 * Lays out CollapsibleComponent children in a column, numbers and styles them, and serialises
 * their open and close animations. Each added child gets this view as its communicator. A
 * nextAnimate request starts at once when nothing is animating, and is queued otherwise.
 * endAnimate then starts the oldest queued request, or clears the animating flag when none is
 * left. Before a child is toggled, every other child that is open or opening is collapsed. The
 * flag and the queue are the state these calls share, and the queue only advances when endAnimate
 * is called.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CollapsibleComponentParent extends LinearLayout implements ViewGroup.OnHierarchyChangeListener,
        CollapsibleComponent.ParentCommunicationListener {

    private static final String TAG = "CollapsibleComponentParent";
    /**
     * Children in the order they were added, kept in step with the hierarchy by onChildViewAdded
     * and onChildViewRemoved, and walked in this order for numbering, styling and collapsing.
     */
    private List<CollapsibleComponent> collapsibleComponents = new ArrayList<>();
    // Queue for items not clicked with active animations
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * FIFO of requests that arrive while an animation runs; offerLast does no equality check, so a
     * child may be queued more than once.
     */
    private LinkedList<QueueEntry> willAnimate = new LinkedList<>();
    /**
     * Read from index 0 of the styleable, defaulting to true; when false, added children get no
     * number and currentNumber is left alone.
     */
    private boolean autoNumerateChilds = true;
    /**
     * Last number given by auto-numbering. It goes up only for children that are visible when
     * added, and down only for removed children that are visible.
     */
    private int currentNumber = 0;

    /* -------------------------- */
    /* Constructors               */
    /* -------------------------- */
    public CollapsibleComponentParent(Context context) {
        super(context);
        init(context, null, -1);
    }

    public CollapsibleComponentParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public CollapsibleComponentParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    /* -------------------------- */
    /* /Constructors              */
    /* -------------------------- */

    /* -------------------------- */
    /* Initializers               */
    /* -------------------------- */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Set after the superclass has read its attributes, so the layout is vertical whatever the
        // XML says.
        setOrientation(LinearLayout.VERTICAL);
        // Registering here routes every later addView, including children inflated from XML after
        // construction, through onChildViewAdded.
        setOnHierarchyChangeListener(this);
        if (attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleComponentParent, defStyle, 0);
            if (values != null) {
                try {
                    this.autoNumerateChilds = values.getBoolean(0, true);
                } catch (Throwable e) {
                    Tools.logThrowable(TAG, e);
                } finally {
                    // In finally so the TypedArray is recycled even when reading it throws.
                    values.recycle();
                }
            }
        }
    }
    /* -------------------------- */
    /* /Initializers              */
    /* -------------------------- */

    /* -------------------------- */
    /* Interface implementations  */
    /* -------------------------- */

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Fails fast on any other child type; the rest of the class casts children without
        // checking.
        if (!(child instanceof CollapsibleComponent)) {
            throw new RuntimeException(
                    "The children of this component must be of type CollapsibleComponent.");
        }
        CollapsibleComponent casted = (CollapsibleComponent) child;
        // Only children visible when added are numbered: with A visible, B gone and C visible, A
        // gets 1, C gets 2 and B gets nothing.
        if (autoNumerateChilds && casted.getVisibility() == View.VISIBLE) {
            casted.autoNumerateWith(++currentNumber);
        }
        casted.setParentCommunicator(this);
        collapsibleComponents.add((casted));
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Styles every child, visible or not, with its 1-based position and the total count, e.g.
        // three children get (1,3), (2,3) and (3,3); numbers are not reassigned here.
        int numeration = 0;
        int numberOfChildren = collapsibleComponents.size();
        for (CollapsibleComponent collapsibleComponent : collapsibleComponents) {
            collapsibleComponent.autoStyle(++numeration, numberOfChildren);
        }
    }
    /**
     * Renumbers and restyles visible children from scratch, in two passes so each autoStyle call
     * gets the final visible count: with A visible, B gone and C visible, A gets number 1 and
     * style (1,2), C gets 2 and (2,2), and currentNumber ends at 2. Unlike onChildViewAdded, this
     * does not check autoNumerateChilds.
     */
    public void autoInitChildren() {
        currentNumber = 0;
        int numeration = 0;
        int numberOfVisibleChildren = 0;
        for (CollapsibleComponent component : collapsibleComponents) {
            if (component.getVisibility() == View.VISIBLE) {
                numberOfVisibleChildren++;
            }
        }
        for (CollapsibleComponent collapsibleComponent : collapsibleComponents) {
            if (collapsibleComponent.getVisibility() == View.VISIBLE) {
                numeration++;
                collapsibleComponent.autoNumerateWith(numeration);
                collapsibleComponent.autoStyle(numeration, numberOfVisibleChildren);
                currentNumber++;
            }
        }
    }
    @Override
    public void onChildViewRemoved(View parent, View child) {
        CollapsibleComponent casted = (CollapsibleComponent) child;
        // Uses visibility at removal time, since visibility at add time is not remembered;
        // autoInitChildren recounts currentNumber from scratch.
        if (autoNumerateChilds && casted.getVisibility() == View.VISIBLE) {
            currentNumber--;
        }
        collapsibleComponents.remove(casted);
    }
    @Override
    public synchronized void nextAnimate(CollapsibleComponent child, boolean willOpen) {
        if (animating.get()) {
            Tools.logLine(TAG, "nextAnimate:" + child + "willOpen:" + willOpen);
            willAnimate.offerLast(new QueueEntry(child, willOpen));
        } else {
            Tools.logLine(TAG, "nextAnimate No queue:" + child + "willOpen:" + willOpen);
            // The flag is raised before toggling, so a nextAnimate call made during the toggle,
            // even re-entrantly on this thread, is queued rather than started.
            animating.set(true);
            toggleChild(child, willOpen);
        }
    }
    @Override
    public void animationStart(CollapsibleComponent collapsibleComponent) {
    }

    @Override
    public synchronized void endAnimate(CollapsibleComponent child) {
        if (willAnimate.size() > 0) {
            QueueEntry entry = willAnimate.pollFirst();
            toggleChild(entry.entry, entry.willOpen);
        } else {
            animating.set(false);
        }
    }
    /* -------------------------- */
    /* /Interface implementations */
    /* -------------------------- */

    /* -------------------------- */
    /* Helper methods             */
    /* -------------------------- */
    private void toggleChild(CollapsibleComponent entry, boolean willOpen) {
        Tools.logLine(TAG, "toggleChild: " + entry + ", willOpen:" + willOpen);
        collapseOpenedThatIsNot(entry);
        entry.toggle(false, willOpen);
    }

    /**
     * Null excludes no child, so every open or opening child is collapsed; this calls
     * coordinateToggle directly and neither queues nor sets the animating flag.
     */
    public void collapseAllChildren() {
        collapseOpenedThatIsNot(null);
    }
    /**
     * Collapses every open or opening child other than the given one.
     * @param child
     */
    private synchronized void collapseOpenedThatIsNot(CollapsibleComponent child) {
        for (int j = 0; j < collapsibleComponents.size(); j++) {
            CollapsibleComponent collComp = collapsibleComponents.get(j);
            if (collComp != child && (collComp.currentState == CollapsibleComponent.CollapsibleState.OPEN ||
                    collComp.currentState == CollapsibleComponent.CollapsibleState.OPENING)) {
                Tools.logLine(TAG, "collapseOpenedThatIsNot:" + collComp);
                collComp.coordinateToggle(true, false);
            }
        }
    }

    /* -------------------------- */
    /* AUXILIARY METHODS          */
    /* -------------------------- */

    @Override
    public boolean isAnimating() {
        return animating.get();
    }
    /* -------------------------- */
    /* /AUXILIARY METHODS         */
    /* -------------------------- */

    private static class QueueEntry {
        public CollapsibleComponent entry;
        public boolean willOpen;

        public QueueEntry(CollapsibleComponent entry, boolean willOpen) {
            this.entry = entry;
            this.willOpen = willOpen;
        }

        /**
         * Hash and equality look only at the child, not willOpen, so an opening and a closing
         * request for the same child compare equal; the hash is 31 + the child's hash, or 31 for a
         * null child.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((entry == null) ? 0 : entry.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            QueueEntry other = (QueueEntry) obj;
            if (entry == null) {
                if (other.entry != null) {
                    return false;
                }
            } else if (!entry.equals(other.entry)) {
                return false;
            }
            return true;
        }
    }
}
