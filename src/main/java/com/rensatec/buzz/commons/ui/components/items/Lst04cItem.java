package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Loan;

/**
 * Patr&oacute;n: ... (Tabla-&gt;Filas, Columnas),...
 *
 */
public class Lst04cItem extends BaseItem {

    /**
     * Log tag.
     */
    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Lst04cItem";

    /**
     * Constructor.
     */
    private Lst04cItem() {
    }

    /**
     * Re-usable.
     *
     * @param context el contexto
     * @param parent  the parent
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_lst04c);
    }

    /**
     * Actualiza la vista con los datos del modelo.
     *
     * @param view  the view
     * @param model El modelo
     */
    public static void setData(View view, Loan.LoanAmortization model) {
        // The holder is cached in the view tag, so a recycled row binds without new lookups.
        Lst04ViewHolder viewHolder = constructViewHolder(view);

        viewHolder.textView01.setText(model.getDescription());

        String currency = model.getCurrency();
        Double total = model.getTotal();
        // Every amount in the row uses the amortization's currency. Null values are passed
        // straight through to DecimalTextView.
        viewHolder.textView02.setDecimal(total, currency);

        // The labels are fixed resources and only the values come from the model. The rows pair as
        // 03/04 principal, 05/06 interests and 07/08 amortized amount.
        viewHolder.textView03.setText(R.string.principal);
        Double principal = model.getPrincipal();
        viewHolder.textView04.setDecimal(principal, currency);

        viewHolder.textView05.setText(R.string.interests);
        Double interests = model.getInterests();
        viewHolder.textView06.setDecimal(interests, currency);

        viewHolder.textView07.setText(R.string.amortized_amount);
        Double amortized = model.getAmortized();
        viewHolder.textView08.setDecimal(amortized, currency);
    }

    /**
     * Devuelve si la vista puede ser gestionada con estas utilidades.
     *
     * @param view vista
     * @return {@code true} si la vista puede ser gestionada por esta utilidad
     */
    public static boolean canManageView(View view) {
        // Only views already tagged with a Lst04ViewHolder by constructViewHolder are recognised.
        return (view != null && view.getTag() instanceof Lst04ViewHolder);
    }

    /**
     * Construye el {@link Lst04ViewHolder} a partir de la vista.
     *
     * @param view La vista
     * @return Lst04ViewHolder
     */
    private static Lst04ViewHolder constructViewHolder(View view) {
        Lst04ViewHolder viewHolder;
        // Any other tag value is replaced by a new holder.
        if (view.getTag() instanceof Lst04ViewHolder) {
            viewHolder = (Lst04ViewHolder) view.getTag();
        } else {
            viewHolder = new Lst04ViewHolder();
            // Odd ids must be plain text views and even ids decimal views, or the casts fail.
            viewHolder.textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            viewHolder.textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
            viewHolder.textView03 = (CustomTextView) view.findViewById(R.id.textView03);
            viewHolder.textView04 = (DecimalTextView) view.findViewById(R.id.textView04);
            viewHolder.textView05 = (CustomTextView) view.findViewById(R.id.textView05);
            viewHolder.textView06 = (DecimalTextView) view.findViewById(R.id.textView06);
            viewHolder.textView07 = (CustomTextView) view.findViewById(R.id.textView07);
            viewHolder.textView08 = (DecimalTextView) view.findViewById(R.id.textView08);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    /**
     * ViewHolder.
     */
    static class Lst04ViewHolder {
        /**
         * TextView.
         */
        private CustomTextView textView01;
        /**
         * DecimalTextView.
         */
        private DecimalTextView textView02;
        /**
         * TextView.
         */
        private CustomTextView textView03;
        /**
         * DecimalTextView.
         */
        private DecimalTextView textView04;
        /**
         * TextView.
         */
        private CustomTextView textView05;
        /**
         * DecimalTextView.
         */
        private DecimalTextView textView06;
        /**
         * TextView.
         */
        private CustomTextView textView07;
        /**
         * DecimalTextView.
         */
        private DecimalTextView textView08;

    }
}
