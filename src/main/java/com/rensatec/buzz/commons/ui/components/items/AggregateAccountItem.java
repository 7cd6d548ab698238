/*
 * Static helper for a list row showing an available-balance title and amount. inflateView builds
 * the row from item_accounts_agregate through BaseItem with this class's TAG, setData writes an
 * AggregateAccountData into it, and canManageView checks a view's tag against TAG. The private
 * constructor means the class is used only through its static methods.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class AggregateAccountItem extends BaseItem {

    public static final String TAG = AggregateAccountItem.class.getSimpleName();

    private AggregateAccountItem(){}

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, AggregateAccountItem.TAG, R.layout.item_accounts_agregate);
    }

    /**
     * The view must contain both ids and data must be non-null, since its getters are called
     * without checks. The amount goes to DecimalTextView together with its currency code.
     */
    public static void setData(View view, AggregateAccountData data) {

        CustomTextView availableTitleTextView = (CustomTextView)view
                .findViewById(R.id.availableTitleTextView);
        DecimalTextView availableAmountTextView = (DecimalTextView)view
                .findViewById(R.id.availableAmountTextView);

        availableTitleTextView.setText(data.getAvailableBalanceTitle());
        availableAmountTextView.setDecimal(data.getAvailableBalance(), data.getAvailableBalanceCurrency());

    }

    /**
     * Compares the view's tag with equals, so a view with no tag gives false.
     */
    public static boolean canManageView(View v){
        return AggregateAccountItem.TAG.equals(v.getTag());
    }

    /**
     * Plain holder; each value stays null if its setter is never called.
     */
    public static class AggregateAccountData{
        private String availableTitle;
        private Double availableBalance;
        private String availableCurrency;

        public String getAvailableBalanceTitle() {
            return availableTitle;
        }

        public void setAvailableBalanceTitle(String availableTitle) {
            this.availableTitle = availableTitle;
        }

        public Double getAvailableBalance() {
            return availableBalance;
        }

        public void setAvailableBalance(Double availableBalance) {
            this.availableBalance = availableBalance;
        }

        public String getAvailableBalanceCurrency() {
            return availableCurrency;
        }

        public void setAvailableBalanceCurrency(String availableCurrency) {
            this.availableCurrency = availableCurrency;
        }
    }
}
