package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Device;

/**
 * Lst06 Item.
 *
 */
public class Lst06Item extends BaseItem {

    /**
     * Log tag.
     */
    public static final String TAG = "Lst07Item";

    /**
     * Constructor.
     */
    private Lst06Item() {
    }

    /**
     * Inflate de la vista.
     *
     * @param context el contexto
     * @param parent  the parent
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_lst06);
    }

    /**
     * Establece los datos en la vista.
     *
     * @param view  la vista
     * @param title titulo
     * @param info  informaci&oacute;n
     * @param icon  icono
     */
    public static void setData(View view, String title, String info, int icon) {
        // A null view is ignored.
        if (view != null) {
            ViewHolder viewHolder = constructViewHolder(view);

            viewHolder.subtitleTextView.setText(info);
            viewHolder.titleTextView.setText(title);
            viewHolder.imageView.setImageResource(icon);
            // The subtitle is hidden when info is empty and shown otherwise, so a reused row
            // shows it again.
            if (TextUtils.isEmpty(info)) {
                viewHolder.subtitleTextView.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Establece los datos en la vista.
     *
     * @param view el Layout
     * @param item el Item
     */
    public static void setData(View view, Device item) {
        ViewHolder viewHolder = constructViewHolder(view);

        // Visibility is reset on every bind: the title and icon are shown, and a device row never
        // shows a subtitle.
        viewHolder.titleTextView.setVisibility(View.VISIBLE);
        viewHolder.subtitleTextView.setVisibility(View.GONE);
        viewHolder.imageView.setVisibility(View.VISIBLE);
        String deviceName = null;
        if (item != null) {
            deviceName = item.getAlias();

            // Colour and icon change only when resources are reachable. Otherwise the previous
            // colour and icon remain.
            Context context = view != null ? view.getContext() : null;
            Resources resources = context != null ? context.getResources() : null;
            if(resources != null) {
                // The current device gets the gm4 colour and icon, and every other device gets b1.
                if(Tools.isThisDevice(context, item.getId())){
                    viewHolder.titleTextView.setTextColor(resources.getColor(R.color.gm4));
                    viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_e06_gm4);
                } else {
                    viewHolder.titleTextView.setTextColor(resources.getColor(R.color.b1));
                    viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_e06_b1);
                }
            }

        }
        // A null item clears the title, because deviceName is still null.
        viewHolder.titleTextView.setText(deviceName);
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
        // A null view yields a null holder.
        ViewHolder viewHolder = null;
        if (view != null) {
            if (view.getTag() instanceof Lst02Item.Lst02ItemViewHolder) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                // The layout must provide title, subtitle and image ids with these types.
                viewHolder.titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
                viewHolder.subtitleTextView = (CustomTextView) view.findViewById(R.id.subtitleTextView);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(viewHolder);
            }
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
