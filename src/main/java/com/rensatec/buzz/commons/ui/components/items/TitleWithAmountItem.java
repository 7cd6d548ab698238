/*
 * Binds a section header row that shows a title, an icon, a caption and an optional amount, along
 * with a notification bubble container and an optional wallet bubble. SummaryHeader carries the
 * row's data and sorts by its optional order value. setData finds or builds a view holder cached
 * in the view's tag, picks the icon and caption by matching the title case-insensitively, shows or
 * hides the amount, and then hands the header's notifications to the bubble container. The
 * five-argument setData configures the wallet bubble first and then delegates to the
 * three-argument one.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.NotificationBubbleContainerComponent;
import com.rensatec.buzz.commons.ui.components.WalletBubbleComponent;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.PublicConfiguration;

import java.util.Vector;

public class TitleWithAmountItem extends BaseItem {

    public static final String TAG = "TitleWithAmountItem";

    /**
     * Protected and empty because every member used here is static, though subclasses can still
     * extend the class.
     */
    protected TitleWithAmountItem() {

    }

    /**
     * Value object for one header; equality and hashing use title, amount, currency, order and
     * subtitle, while compareTo looks only at order.
     */
    public static class SummaryHeader implements Comparable<SummaryHeader> {

        /**
         * Stays null until setNotifications is called, and that null is passed as-is to the bubble
         * container by checkForNotification.
         */
        protected Vector<Notification> notifications;

        private String title;
        private Double amount;
        /**
         * Boxed so that null can mean "no order"; only the four-argument constructor sets it.
         */
        private Integer order;
        private String currency;
        /**
         * Settable only through setSubtitle; it takes part in equals and hashCode but setData
         * never displays it.
         */
        private String subtitle;
        /**
         * Set only by the tag constructor, and left out of equals and hashCode.
         */
        private String tag;
        /**
         * Defaults to false, so the wallet bubble stays hidden unless showWalletBubble(true) is
         * called.
         */
        private boolean showWalletBubble;

        public SummaryHeader(String title) {
            this.title = title;
        }

        public SummaryHeader(String title, Double amount, String currency) {
            this.title = title;
            this.amount = amount;
            this.currency = currency;
        }

        public SummaryHeader(String title, Double amount, String currency, int order) {
            this.title = title;
            this.amount = amount;
            this.currency = currency;
            this.order = order;
        }

        public SummaryHeader(String title, Double amount, String currency, String tag) {
            this.title = title;
            this.amount = amount;
            this.currency = currency;
            this.tag = tag;
        }

        public String getTitle() {
            return this.title;
        }

        public Double getAmount() {
            return this.amount;
        }

        public Integer getOrder() {
            return this.order;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getTag() {
            return this.tag;
        }

        /**
         * A null argument counts as having no order, and a header without an order sorts before
         * one with an order; for example order 2 against null gives 1, null against 5 gives -1,
         * and two nulls give 0.
         */
        @Override
        public int compareTo(final SummaryHeader another) {
            Integer anotherOrder = null;
            int result = 0;
            if (another != null) {
                anotherOrder = another.getOrder();
            }
            if (this.order != null) {
                if (anotherOrder != null) {
                    result = this.order.compareTo(anotherOrder);
                } else {
                    result = 1;
                }

            } else {
                if (anotherOrder != null) {
                    result = -1;
                }
            }
            return result;
        }


        /**
         * Mixes exactly the five fields that equals compares, so equal headers always produce the
         * same hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.amount == null) ? 0 : this.amount.hashCode());
            result = prime * result + ((this.currency == null) ? 0 : this.currency.hashCode());
            result = prime * result + ((this.order == null) ? 0 : this.order.hashCode());
            result = prime * result + ((this.subtitle == null) ? 0 : this.subtitle.hashCode());
            result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
            return result;
        }

        /**
         * Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
         * SummaryHeader even when all fields match.
         */
        @Override
        public boolean equals(final Object obj) {
            boolean result = true;
            if (this == obj) {
                result = true;
            } else if (obj == null) {
                result = false;
            } else if (this.getClass() != obj.getClass()) {
                result = false;
            } else {
                SummaryHeader other = (SummaryHeader) obj;
                if (this.amount == null) {
                    if (other.amount != null) {
                        return false;
                    }
                } else if (!this.amount.equals(other.amount)) {
                    return false;
                }
                if (this.currency == null) {
                    if (other.currency != null) {
                        return false;
                    }
                } else if (!this.currency.equals(other.currency)) {
                    return false;
                }
                if (this.order == null) {
                    if (other.order != null) {
                        return false;
                    }
                } else if (!this.order.equals(other.order)) {
                    return false;
                }
                if (this.subtitle == null) {
                    if (other.subtitle != null) {
                        return false;
                    }
                } else if (!this.subtitle.equals(other.subtitle)) {
                    return false;
                }
                // The title mismatch sets result instead of returning early; both paths end with
                // false.
                if (this.title == null) {
                    if (other.title != null) {
                        result = false;
                    }
                } else if (!this.title.equals(other.title)) {
                    result = false;
                }
            }
            return result;
        }

        public void setNotifications(Vector<Notification> notifications) {
            this.notifications = notifications;
        }

        public Vector<Notification> getNotifications() {
            return notifications;
        }

        public boolean isShowingWalletBubble() {
            return showWalletBubble;
        }

        public void showWalletBubble(boolean show) {
            showWalletBubble = show;
        }
    }

    /**
     * Delegates to BaseItem's inflateView with this class's TAG and header layout.
     */
    public static View inflateView(Context ctx, ViewGroup parent) {
        return inflateView(ctx, parent, TAG, R.layout.item_title_with_amount);
    }

    private static void checkForNotification(TitleWithAmountItemViewHolder holder, SummaryHeader pinnedHeader, BubbleNotificationsListener listener) {
        Vector<Notification> notifications = pinnedHeader.getNotifications();
        holder.notificationBubbleContainer.setNotificationsData(notifications, listener);
    }

    /**
     * Requires a non-null title, because every branch calls equalsIgnoreCase on it; for example
     * "PRÉSTAMOS" matches the loans branch and sets the caption to "Total Deuda".
     */
    public static void setData(View view, SummaryHeader currentItem, BubbleNotificationsListener listener) {
        TitleWithAmountItemViewHolder holder = constructViewHolder(view);

        if (currentItem.getTitle().equalsIgnoreCase("Cuentas")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b07_b1_r2_c2_pg);
            holder.totalDisp.setText("Total Disp.");
        } else if (currentItem.getTitle().equalsIgnoreCase("Tarjetas")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl_pg);
            holder.totalDisp.setText("Total Disp.");
        } else if (currentItem.getTitle().equalsIgnoreCase("Línea de Crédito Instantánea")) {
            // Writes the fixed literal instead of the title, so a differently cased input such as
            // "línea de crédito instantánea" is shown in canonical casing.
            holder.titleTextView.setText("Línea de Crédito Instantánea");
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b10_b1_xl_pg);
            holder.totalDisp.setText("Total Disp.");
        } else if (currentItem.getTitle().equalsIgnoreCase("Fideicomisos")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b06_b1_xl_pg);
            holder.totalDisp.setText("Saldo Disp.");
        } else if (currentItem.getTitle().equalsIgnoreCase("Préstamos")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b16_b2_xl_pg);
            holder.totalDisp.setText("Total Deuda");
        } else if (currentItem.getTitle().equalsIgnoreCase("Inversiones Plazo")
                || currentItem.getTitle().equalsIgnoreCase("Inversion Plazo")
                || currentItem.getTitle().equalsIgnoreCase("Inversiones")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b02_b1_pg);
            holder.totalDisp.setText("Saldo Total");
        } else if (currentItem.getTitle().equalsIgnoreCase("Fondos Mutuales")) {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b05_b1_xl_pg);
            holder.totalDisp.setText("Saldo Total");
        } else {
            holder.titleTextView.setText(currentItem.getTitle());
            holder.iconHeader.setImageResource(R.drawable.icn_t_iconlib_b07_b1_r2_c2_pg);
            holder.totalDisp.setText("Saldo Disp.");
        }

        // A null amount hides the field and clears its text, so a recycled row does not keep
        // showing the previous item's amount.
        Double totalItem = currentItem.getAmount();
        if (totalItem != null) {
            holder.amountTextView.setVisibility(View.VISIBLE);
            holder.amountTextView.setDecimal(totalItem, currentItem.getCurrency());
        } else {
            holder.amountTextView.setVisibility(View.GONE);
            holder.amountTextView.setText("");
        }

        // Runs last, after the title and amount are bound, and forwards the listener together with
        // the notifications.
        checkForNotification(holder, currentItem, listener);


    }

    /**
     * The bubble data is set even when the bubble will be hidden, and visibility follows
     * isShowingWalletBubble; the remaining fields are then bound by the three-argument overload.
     */
    public static void setData(View view, SummaryHeader currentItem, BubbleNotificationsListener listener, PublicConfiguration.WalletBubble walletBubble, WalletBubbleItem.WalletBubbleListener walletBubbleListener) {
        TitleWithAmountItemViewHolder holder = constructViewHolder(view);

        holder.walletBubbleComponent.setNotificationData(walletBubble, walletBubbleListener);
        if (currentItem.isShowingWalletBubble()) {
            holder.walletBubbleComponent.setVisibility(View.VISIBLE);
        } else {
            holder.walletBubbleComponent.setVisibility(View.GONE);
        }

        setData(view, currentItem, listener);
    }

    /**
     * True only when the tag already holds this class's holder, which constructViewHolder stores
     * on the first bind.
     */
    public static boolean canManageView(View v) {
        return v != null && (v.getTag() instanceof TitleWithAmountItem.TitleWithAmountItemViewHolder);
    }

    /**
     * Looks up the child views only once per view and then reuses the holder kept in the tag on
     * later binds.
     */
    private static TitleWithAmountItemViewHolder constructViewHolder(View view) {
        TitleWithAmountItemViewHolder holder;
        Object tag = view.getTag();
        if (tag instanceof TitleWithAmountItemViewHolder) {
            holder = (TitleWithAmountItemViewHolder) tag;
        } else {
            holder = new TitleWithAmountItemViewHolder();

            holder.amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
            holder.titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
            holder.notificationBubbleContainer = (NotificationBubbleContainerComponent) view.findViewById(R.id.notificationBubbleContainer);
            holder.walletBubbleComponent = (WalletBubbleComponent) view.findViewById(R.id.walletBubbleComponent);

            holder.iconHeader = (ImageView) view.findViewById(R.id.iconHeader);
            holder.totalDisp = (CustomTextView) view.findViewById(R.id.totalDisp);
            // Replaces whatever tag the view had before; canManageView depends on the tag being
            // this holder.
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches child views so that rebinding a recycled row skips the findViewById calls.
     */
    static class TitleWithAmountItemViewHolder {

        DecimalTextView amountTextView;
        CustomTextView titleTextView;
        NotificationBubbleContainerComponent notificationBubbleContainer;

        ImageView iconHeader;
        CustomTextView totalDisp;
        WalletBubbleComponent walletBubbleComponent;
    }
}
