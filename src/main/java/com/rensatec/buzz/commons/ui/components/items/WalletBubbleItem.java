/*
 * Binds a wallet bubble configuration and its listener into a list row. setData gets the holder
 * cached in the view's tag and passes both to WalletBubbleComponent.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.WalletBubbleComponent;
import com.rensatec.buzz.model.PublicConfiguration;

public class WalletBubbleItem extends BaseItem {

    public static final String TAG = "WalletBubbleItem";

    protected WalletBubbleItem() {

    }

    /**
     * Callbacks passed to WalletBubbleComponent.setNotificationData; TitleWithAmountItem uses the
     * same listener type for its embedded bubble.
     */
    public interface WalletBubbleListener {
        void walletBubbleClicked();

        void walletBubbleDismissed();
    }

    public static View inflateView(Context ctx, ViewGroup parent) {
        return inflateView(ctx, parent, TAG, R.layout.item_wallet_bubble);
    }

    private static void checkForNotification(NotificationBubbleItemViewHolder holder, PublicConfiguration.WalletBubble walletBubble, WalletBubbleListener listener) {
        holder.walletBubbleComponent.setNotificationData(walletBubble, listener);
    }

    public static void setData(View view, PublicConfiguration.WalletBubble walletBubble, WalletBubbleListener listener) {
        NotificationBubbleItemViewHolder holder = constructViewHolder(view);

        checkForNotification(holder, walletBubble, listener);
    }

    public static boolean canManageView(View v) {
        // True only once constructViewHolder has stored this class's holder in the tag.
        return v != null && (v.getTag() instanceof WalletBubbleItem.NotificationBubbleItemViewHolder);
    }

    /**
     * Finds the bubble component only on the first bind and keeps the holder in the view's tag,
     * replacing any earlier tag.
     */
    private static NotificationBubbleItemViewHolder constructViewHolder(View view) {
        NotificationBubbleItemViewHolder holder;
        Object tag = view.getTag();
        if (tag instanceof NotificationBubbleItemViewHolder) {
            holder = (NotificationBubbleItemViewHolder) tag;
        } else {
            holder = new NotificationBubbleItemViewHolder();
            holder.walletBubbleComponent = (WalletBubbleComponent) view.findViewById(R.id.walletBubbleComponent);
            view.setTag(holder);
        }
        return holder;
    }

    static class NotificationBubbleItemViewHolder {

        WalletBubbleComponent walletBubbleComponent;
    }

}
