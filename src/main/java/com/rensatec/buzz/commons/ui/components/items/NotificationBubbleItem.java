/*
 * Inflates a list row that hosts a notification bubble container and hands it the notifications to
 * show. setData first resolves a holder, which caches the container component and is stored as the
 * view's tag. It then passes the notification vector and the listener straight to the container's
 * setNotificationsData, where drawing and click reporting are decided. Because the holder replaces
 * the view's tag, canManageView recognises a view only after setData has run on it once.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.NotificationBubbleContainerComponent;
import com.rensatec.buzz.model.Notification;

import java.util.Vector;

public class NotificationBubbleItem extends BaseItem {
    public static final String TAG = NotificationBubbleItem.class.getSimpleName();

    protected NotificationBubbleItem() {
    }

    /**
     * Inflates a vista with the layout
     *
     * @param context app
     * @param root    rootView
     * @return vista inflada
     */
    public static View inflateView(final Context context, final ViewGroup root) {
        return inflateView(context, root, TAG, R.layout.item_notification_bubble);
    }

    /**
     * Only delegates. The holder must already hold the container, so the layout needs a
     * NotificationBubbleContainerComponent with id notificationBubbleContainer, or this call
     * throws a NullPointerException.
     */
    private static void checkForNotification(final NotificationBubbleItemViewHolder holder,
                                             final Vector<Notification> notifications,
                                             BubbleNotificationsListener bubbleNotificationsListener) {

        holder.notificationBubbleContainer.setNotificationsData(notifications, bubbleNotificationsListener);
    }

    public static void setData(final View view, final Vector<Notification> notifications,
                               final BubbleNotificationsListener bubbleNotificationsListener) {
        final NotificationBubbleItemViewHolder holder = constructViewHolder(view);
        checkForNotification(holder, notifications, bubbleNotificationsListener);
    }

    public static boolean canManageView(final View view) {
        return view != null && view.getTag() instanceof NotificationBubbleItemViewHolder;
    }

    /**
     * Construye el View Holder de la vista inflada con los componentes a utilizar en el item
     *
     * @param view vista inflada
     * @return view holder del item
     */
    private static NotificationBubbleItemViewHolder constructViewHolder(final View view) {
        // Reuses a holder found in the tag. Otherwise it looks up the container once and stores a
        // new holder, so recycled rows skip the lookup. view must not be null.
        final NotificationBubbleItemViewHolder holder;
        if (view.getTag() instanceof NotificationBubbleItemViewHolder) {
            holder = (NotificationBubbleItemViewHolder) view.getTag();
        } else {
            holder = new NotificationBubbleItemViewHolder();
            holder.notificationBubbleContainer = (NotificationBubbleContainerComponent)
                    view.findViewById(R.id.notificationBubbleContainer);
            view.setTag(holder);

        }
        return holder;
    }

    static class NotificationBubbleItemViewHolder {
        NotificationBubbleContainerComponent notificationBubbleContainer;
    }

}
