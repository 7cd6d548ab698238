package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * Patr&oacute;n: T&iacute;tulo y detalle.
 *
 */
public class Lst07Item extends BaseItem {

    /**
     * Log tag.
     */
    public static final String TAG = "Lst07Item";

    /**
     * Constructor.
     */
    private Lst07Item() {
    }

    /**
     * Inflate de la vista. Se debe invocar a {@link #setData(android.view.View, String, String)} para rellenar la
     * vista.
     *
     * @param context el contexto
     * @param parent  the parent
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_lst07);
    }

    /**
     * Establece los datos en la vista.
     *
     * @param view  la vista
     * @param title el t&iacute;tulo
     * @param info  la informaci&oacute;n
     */
    public static void setData(View view, String title, String info) {
        // A null view is ignored.
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);

            // Neither text changes visibility here, so both rows keep the state from the layout or
            // an earlier bind.
            viewHolder.subtitleTextView.setText(info);
            viewHolder.titleTextView.setText(title);
        }
    }

    /**
     * Devuelve si la vista puede ser gestionada con estas utilidades.
     *
     * @param view vista
     * @return {@code true} si la vista puede ser gestionada por esta utilidad
     */
    public static boolean canManageView(View view) {
        return (view != null && view.getTag() instanceof ViewHolder);
    }

    /**
     * Construye el {@link ViewHolder} a partir de la vista.
     *
     * @param view La vista
     * @return ViewHolder
     */
    private static ViewHolder constructViewHolder(View view) {
        ViewHolder viewHolder;
        if (view.getTag() instanceof Lst02Item.Lst02ItemViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            // Only the title and subtitle ids are required from the layout.
            viewHolder.titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
            viewHolder.subtitleTextView = (CustomTextView) view.findViewById(R.id.subtitleTextView);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    /**
     * ViewHolder.
     */
    static class ViewHolder {
        /**
         * TextView.
         */
        CustomTextView titleTextView;
        /**
         * TextView.
         */
        CustomTextView subtitleTextView;
    }
}
