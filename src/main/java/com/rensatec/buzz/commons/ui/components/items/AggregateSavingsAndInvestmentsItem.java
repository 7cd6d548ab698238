/*
 * Static helper for a list row that shows a pending-amount title and amount for savings and
 * investments. inflateView builds it from item_savings_and_investments_agregate through BaseItem
 * with TAG, setData fills it from an AggregateSavingAndInvestmentData, and canManageView checks a
 * view's tag against TAG. Only the static methods are usable, since the constructor is private.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class AggregateSavingsAndInvestmentsItem extends BaseItem {

    /**
     * Derived from the simple class name, so renaming the class changes the tag that canManageView
     * looks for.
     */
    public static final String TAG = AggregateSavingsAndInvestmentsItem.class.getSimpleName();

    private AggregateSavingsAndInvestmentsItem(){}

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent,
                AggregateSavingsAndInvestmentsItem.TAG,
                R.layout.item_savings_and_investments_agregate);
    }

    /**
     * Reads the same pendingAmountTitleTextView and pendingAmountTextView ids as the
     * mortgages-and-loans row, but from its own layout. The data object must be non-null.
     */
    public static void setData(View view, AggregateSavingAndInvestmentData data) {

        CustomTextView pendingAmountTitleTextView = (CustomTextView)view
                .findViewById(R.id.pendingAmountTitleTextView);
        DecimalTextView pendingAmountTextView = (DecimalTextView)view
                .findViewById(R.id.pendingAmountTextView);

        pendingAmountTitleTextView.setText(data.getPendingAmountTitle());
        pendingAmountTextView.setDecimal(data.getPendingAmount(), data.getPendingAmountCurrency());

    }

    public static boolean canManageView(View v){
        return AggregateSavingsAndInvestmentsItem.TAG.equals(v.getTag());
    }

    /**
     * Plain holder of title, amount and currency; unset values stay null.
     */
    public static class AggregateSavingAndInvestmentData{
        private String pendingAmountTitle;
        private Double pendingAmount;
        private String pendingAmountCurrency;

        public Double getPendingAmount() {
            return pendingAmount;
        }

        public void setPendingAmount(Double pendingAmount) {
            this.pendingAmount = pendingAmount;
        }

        public String getPendingAmountCurrency() {
            return pendingAmountCurrency;
        }

        public void setPendingAmountCurrency(String pendingAmountCurrency) {
            this.pendingAmountCurrency = pendingAmountCurrency;
        }

        public String getPendingAmountTitle() {
            return pendingAmountTitle;
        }

        public void setPendingAmountTitle(String pendingAmountTitle) {
            this.pendingAmountTitle = pendingAmountTitle;
        }
    }
}
