package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Insurance;

/**
 * Item con una linea de texto y otra de sobre texto.
 *
 */
public class Lst07AItem extends BaseItem {

    /**
     * Log tag.
     */
    public static final String TAG = "Lst07AItem";

    /**
     * Constructor.
     */
    private Lst07AItem() {
    }

    /**
     * Inflate de la vista. Se debe invocar a {@link #setData(android.view.View, String, String)} o
     * {@link #setDataManager(android.view.View, String, String)} para rellenar la vista.
     *
     * @param context el contexto
     * @param parent  the parent
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_lst07a);
    }


    /**
     * Establece los datos en la vista.
     *
     * @param view  la vista
     * @param title titulo
     * @param info  informaci&oacute;n
     */
    public static void setData(View view, String title, String info) {
        // A null view is ignored.
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);

            // Subtitle visibility is not touched. A row hidden by the single-argument
            // setDataManager stays hidden.
            viewHolder.subtitleTextView.setText(info);
            viewHolder.titleTextView.setText(title);
        }
    }

    /**
     * Establece los datos del titular en la vista.
     *
     * @param view   la vista
     * @param holder el titular
     */
    public static void setData(View view, Holder holder) {
        if (view != null) {
            // This overload looks the views up directly and neither creates nor uses the tagged
            // holder.
            CustomTextView txtTitle = (CustomTextView) view.findViewById(R.id.titleTextView);
            CustomTextView txtinfo = (CustomTextView) view.findViewById(R.id.subtitleTextView);
            // A null holder leaves the previous texts in place.
            if (holder != null) {
                txtTitle.setText(holder.getName());
                txtinfo.setText(holder.getHoldingDescription());
            }
        }
    }

    /**
     * Establece los datos en la vista.
     *
     * @param view el Layout del item
     * @param item el Item
     */
    public static void setDataManager(View view, String item) {
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);

            viewHolder.titleTextView.setText(item);
            // A single-line manager row hides the subtitle and always uses the d01_k icon.
            viewHolder.subtitleTextView.setVisibility(View.GONE);

            viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_d01_k);
        }
    }

    /**
     * Establece los datos en la vista.
     *
     * @param view     el Layout del item
     * @param title    titulo
     * @param subtitle subtitulo
     */
    public static void setDataManager(View view, String title, String subtitle) {
        // Starts from the single-line manager state, then shows the subtitle again with the given
        // text.
        setDataManager(view, title);
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);

            viewHolder.titleTextView.setText(title);
            viewHolder.subtitleTextView.setVisibility(View.VISIBLE);
            viewHolder.subtitleTextView.setText(subtitle);

            viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_d01_k);
        }
    }

    /**
     * Establece los datos en el item.
     *
     * @param view the view
     * @param item el item
     */
    public static void setData(View view, Insurance.InsuranceHolder item) {
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);
            // A null item leaves the previous texts in place.
            if (item != null) {
                viewHolder.titleTextView.setText(item.getName());
                viewHolder.subtitleTextView.setText(item.getHoldingDescription());
            }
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
            // The layout must provide the image, title and subtitle ids with these types.
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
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
        /**
         * Imagen.
         */
        ImageView imageView;
    }
}
