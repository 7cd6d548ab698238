/*
 * Static helper for a list row that shows a pending-amount title and amount for mortgages and
 * loans. inflateView builds it from item_mortgages_and_loans_agregate through BaseItem with TAG,
 * setData fills it from an AggregateMortgageAndLoanData, and canManageView checks a view's tag
 * against TAG. The private constructor limits use to these static methods.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class AggregateMortgagesAndLoansItem extends BaseItem {

    /**
     * A fixed literal rather than the class name, so canManageView matches any view whose tag
     * equals this exact string.
     */
    public static final String TAG = "AggregateMortgageAndLoanItem";

    private AggregateMortgagesAndLoansItem(){}

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, AggregateMortgagesAndLoansItem.TAG, R.layout.item_mortgages_and_loans_agregate);
    }

    /**
     * Requires a non-null data object and a view containing both ids. The amount is shown with its
     * currency code through DecimalTextView.
     */
    public static void setData(View view, AggregateMortgageAndLoanData data) {

        CustomTextView pendingAmountTitleTextView = (CustomTextView)view
                .findViewById(R.id.pendingAmountTitleTextView);
        DecimalTextView pendingAmountTextView = (DecimalTextView)view
                .findViewById(R.id.pendingAmountTextView);

        pendingAmountTitleTextView.setText(data.getPendingAmountTitle());
        pendingAmountTextView.setDecimal(data.getPendingAmount(), data.getPendingAmountCurrency());

    }

    public static boolean canManageView(View v){
        return AggregateMortgagesAndLoansItem.TAG.equals(v.getTag());
    }

    /**
     * Plain holder of title, amount and currency; unset values stay null.
     */
    public static class AggregateMortgageAndLoanData{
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
