/*
 * Binds one list row to either an associated bank account or an associated card. The caller
 * inflates the row with inflateView, then calls one of the two setData overloads, which show a
 * friendly name and make the whole frame clickable. A click reports the item's product id to
 * OnLst14ClickListener. canManageView lets a recycling adapter check by tag whether a row came
 * from this layout.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;

public class Lst14Item extends BaseItem {

    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Lst14Item";

    private Lst14Item() {
    }

    public static View inflateView(Context context, ViewGroup container) {
        return BaseItem.inflateView(context, container, TAG, R.layout.item_lst14);
    }

    /**
     * Does nothing when the view or the account is null, so a reused row keeps its previous title
     * and click handler. The id is read once here and captured by the click handler, so later
     * changes to the account object do not reach the click.
     */
    public static void setData(View v, final BankAccount.AssociatedBankAccount associatedBankAccount, final OnLst14ClickListener listener) {
        if (v != null && associatedBankAccount != null) {
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
            CustomTextView titleTextView = (CustomTextView) v.findViewById(R.id.titleTextView);
            final String associatedAccountId = associatedBankAccount.getProductId();
            frameLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checked at click time: a null listener, or a null or empty product id, makes
                    // the click do nothing.
                    if (listener != null && !TextUtils.isEmpty(associatedAccountId)) {
                        listener.onLst14Click(associatedAccountId);
                    }
                }
            });
            titleTextView.setText(BankAccountUtils.getFriendlyName(associatedBankAccount));
        }
    }

    /**
     * Same binding as the bank-account overload, but with the card's product id and CardUtils'
     * friendly name.
     */
    public static void setData(View v, final Card.AssociatedCard associatedCard, final OnLst14ClickListener listener) {
        if (v != null && associatedCard != null) {
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
            CustomTextView titleTextView = (CustomTextView) v.findViewById(R.id.titleTextView);
            final String associatedAccountId = associatedCard.getProductId();
            frameLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null && !TextUtils.isEmpty(associatedAccountId)) {
                        listener.onLst14Click(associatedAccountId);
                    }
                }
            });
            titleTextView.setText(CardUtils.getFriendlyName(associatedCard));
        }
    }

    /**
     * The view must be non-null. Its tag is compared to TAG with equals, so a null or different
     * tag gives false.
     */
    public static boolean canManageView(View view) {
        return TAG.equals(view.getTag());
    }

    public interface OnLst14ClickListener {

        /**
         * Receives the product id of the clicked account or card.
         */
        void onLst14Click(String url);
    }
}
