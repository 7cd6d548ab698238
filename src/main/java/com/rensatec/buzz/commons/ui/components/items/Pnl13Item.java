/*
 * Binds one of two summary layouts for a custody account: a portfolio card and a per-company card.
 * Both use the same inflated layout. Each setData overload formats model values through Tools,
 * then writes a heading text and a decimal amount into fixed views. It then clears the inner
 * LinearLayout and appends one inflated line view per detail row. View lookups are cached in a
 * ViewHolder stored as the view's tag, so repeated binds of the same view skip findViewById, and
 * the nested line item follows the same caching pattern for each title/value row.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Portfolio;

/**
 * La página PNL13 tiene dos diseños: Uno para el portfolio y otra para las compañias por cada portfolio de la cuenta de custodia.
 * 
 * El primer diseño está en el método {@link #setData(View, Portfolio)}.
 * 
 * El segundo diseño está en el método {@link #setData(View, Company)}.
 * 
 * Para ambo casos se describen a continuación:
 * 1) Portfolio
 * 
 * textView01: "Valoración a ...".
 * amount01TextView: "33.721,28 USD".
 * Data1: "Tipo de cartera" -> "INTERNACIONAL GLOBAL"
 * Data2: "Perfil inversor" -> "BBVA GLOBAL PERSPECTIVES"
 * Data3: "Rentabilidad anual total" -> "23,30 %"
 *
 * 2) Compañias
 * 
 * textView01: "Valoración a ...".
 * amount01TextView: "33.721,28 USD".
 * Data1 : "Nº de acciones" -> "362.563,00"
 * Data2 : "Valor liquidativo de las acciones" -> "6,296769 USD"
 */
public class Pnl13Item extends BaseItem {

    /**
     * The fully qualified class name, passed to BaseItem.inflateView together with the item
     * layout.
     */
    public static final String TAG = Pnl13Item.class.getName();

    protected Pnl13Item() {
        super();
    }

    public static View inflateView(final Context context, final ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl13);
    }

    /**
     * Every string starts as null, so a null portfolio, or one without details, overwrites the
     * values left by a previous bind instead of keeping them.
     */
    public static void setData(final View view, final Portfolio portfolio) {
        Context context = view.getContext();

        final ViewHolder viewHolder = constructViewHolder(view);

        String amount01 = null;
        String text01 = null;
        String data1 = null;
        String data2 = null;
        String data3 = null;

        if (portfolio != null) {
            // The equity is always shown in the main currency literal, not in a currency carried
            // by the portfolio.
            amount01 = Tools.formatAmount(portfolio.getEquity(), Tools
                    .getMainCurrencyLiteral());
            text01 = portfolio.getTypeDescription();

            // Details are optional; without them the heading, investor profile and profitability
            // stay null, while the amount and the type description still come from the portfolio
            // itself.
            final Portfolio.PortfolioDetails details = portfolio.getDetails();
            if (details != null) {
                // The formatted valuation date is substituted into the valuation_at_format string;
                // the result becomes the heading, not a line row.
                data1 = context.getString(R.string.valuation_at_format,
                        Tools.formatDate(details.getValuationDate()));
                data2 = details.getInvestorProfile();
                data3 = (Tools.formatRate(details.getAnualProfitability()));
            }
        }

        // data1, the valuation text, fills the heading, while text01, the type description, is
        // used below as the portfolio type row.
        viewHolder.text01TextView.setText(data1);
        viewHolder.amount01TextView.setDecimal(amount01);

        // Linear layout
        viewHolder.linearLayout.removeAllViews();
        // addLineAndSetData drops rows whose value is null or empty, whereas the profitability row
        // is always added even when data3 is null.
        addLineAndSetData(context, viewHolder.linearLayout,
                R.string.portfolio_type, text01);
        addLineAndSetData(context, viewHolder.linearLayout,
                R.string.investor_profile, data2);
        addLineAndSetDecimalData(context, viewHolder.linearLayout,
                R.string.yearly_total_profitability, data3);
    }

    /**
     * Same flow as the portfolio overload, but the heading comes from the company's own valuation
     * date, and the details feed the shares and net asset value rows.
     */
    public static void setData(final View view, final Company company) {
        Context context = view.getContext();

        final ViewHolder viewHolder = constructViewHolder(view);

        String amount01 = null;
        String text01 = null;
        String data1 = null;
        String data2 = null;

        if (company != null) {
            amount01 = Tools.formatAmount(company.getEquity(),
                    Tools.getMainCurrencyLiteral());
            // Guards the getString call; with a null context the heading stays null.
            if (context != null) {
                text01 = context.getString(R.string.valuation_at_format, Tools
                        .formatDate(company.getValuationDate()));
            }

            final Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                // The net asset value is formatted as an amount in the main currency, while the
                // share count goes through formatInteger.
                data1 = Tools.formatAmount(details.getNetAssetValue(), Tools
                        .getMainCurrencyLiteral());
                data2 = Tools.formatInteger(details.getShares());
            }
        }

        viewHolder.text01TextView.setText(text01);
        viewHolder.amount01TextView.setDecimal(amount01);

        // Linear layout
        viewHolder.linearLayout.removeAllViews();
        // The shares row appears only when the formatted count is non-empty; the net value row is
        // always added.
        addLineAndSetData(context, viewHolder.linearLayout,
                R.string.shares_number, data2);
        addLineAndSetDecimalData(context, viewHolder.linearLayout,
                R.string.net_shares_value, data1);
    }

    /**
     * Returns false for a null view and true only when the tag holds this class's ViewHolder,
     * which constructViewHolder stores during setData.
     */
    public static boolean canManageView(final View view) {
        return (view != null) && (view.getTag() instanceof ViewHolder);
    }

    /**
     * Returns the cached holder when the tag already holds one; otherwise looks up the three child
     * views once and stores the new holder as the tag, replacing whatever tag the view carried.
     */
    private static ViewHolder constructViewHolder(final View view) {
        ViewHolder viewHolder;

        if (view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.text01TextView = (CustomTextView) view
                    .findViewById(R.id.text01TextView);
            viewHolder.amount01TextView = (DecimalTextView) view
                    .findViewById(R.id.amount01TextView);
            viewHolder.linearLayout = (LinearLayout) view
                    .findViewById(R.id.linearLayout);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    /**
     * Adds a title/value row only when text is non-empty; a null context leaves the title null but
     * still inflates and adds the row.
     */
    public static void addLineAndSetData(final Context context,
                                         final LinearLayout linearLayout, final int titleResId,
                                         final String text) {
        if (!TextUtils.isEmpty(text)) {
            String title = null;
            if (context != null) {
                title = context.getString(titleResId);
            }

            View lineView = Pnl13ItemLine.inflateView(context, linearLayout);
            Pnl13ItemLine.setData(lineView, title, text);
            linearLayout.addView(lineView);
        }
    }

    /**
     * Unlike addLineAndSetData, always inflates and adds the row, passing the value to the decimal
     * view even when it is null or empty.
     */
    public static void addLineAndSetDecimalData(final Context context,
                                                final LinearLayout linearLayout, final int titleResId,
                                                final String decimal) {
        String title = null;
        if (context != null) {
            title = context.getString(titleResId);
        }

        View lineView = Pnl13ItemLine.inflateView(context, linearLayout);
        Pnl13ItemLine.setDecimalData(lineView, title, decimal);
        linearLayout.addView(lineView);
    }

    /**
     * One title/value row inside the outer item's LinearLayout, with its own tag-cached holder.
     */
    private static class Pnl13ItemLine extends BaseItem {

        /**
         * Built from the outer class name plus a suffix, so it differs from the outer TAG.
         */
        public static final String TAG = Pnl13Item.class.getName()
                + ".Pnl13ItemLine";

        public static View inflateView(final Context context,
                                       final ViewGroup root) {
            return BaseItem.inflateView(context, root, TAG,
                    R.layout.item_pnl13_line);
        }

        /**
         * Sets both texts with plain setText; used for non-numeric values such as the portfolio
         * type.
         */
        public static void setData(final View view, final String text,
                                   final String value) {
            final ViewHolder viewHolder = constructViewHolder(view);

            viewHolder.textTextView.setText(text);
            viewHolder.valueTextView.setText(value);
        }

        /**
         * Same as setData except that the value goes through DecimalTextView.setDecimal.
         */
        public static void setDecimalData(final View view, final String text,
                                          final String decimal) {
            final ViewHolder viewHolder = constructViewHolder(view);

            viewHolder.textTextView.setText(text);
            viewHolder.valueTextView.setDecimal(decimal);
        }

        /**
         * Same caching as the outer constructViewHolder, looking up the title and value views of
         * the line layout.
         */
        private static ViewHolder constructViewHolder(final View view) {
            ViewHolder viewHolder;

            if (view.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                viewHolder.textTextView = (CustomTextView) view
                        .findViewById(R.id.textTextView);
                viewHolder.valueTextView = (DecimalTextView) view
                        .findViewById(R.id.valueTextView);

                view.setTag(viewHolder);
            }

            return viewHolder;
        }

        /**
         * A separate class from the outer ViewHolder, so a line view's tag never satisfies the
         * outer canManageView.
         */
        static class ViewHolder {
            CustomTextView textTextView;
            DecimalTextView valueTextView;
        }
    }

    /**
     * Outer holder: the heading text, the amount view and the container that the rows are appended
     * to.
     */
    static class ViewHolder {
        CustomTextView text01TextView;
        DecimalTextView amount01TextView;
        LinearLayout linearLayout;
    }

}
