/*
 * Fills a list row that describes one device app: its name, activation and last-access lines, a
 * status label with a colored background, and a clickable image that reports the app's code. A
 * ViewHolder caches the six child views in the row's tag the first time setData or setImage sees
 * the row, and later calls reuse it. setImage sets the first image's bitmap separately, so the
 * bitmap can arrive after the text is bound. canManageView recognises a row only once that holder
 * is in place.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Device;

public class Lst19Item extends BaseItem {

    public static final String TAG = "Lst19Item";

    private Lst19Item() {
    }

    public static View inflateView(Context context, ViewGroup container) {
        return BaseItem.inflateView(context, container, TAG, R.layout.item_lst19);
    }

    /**
     * In effect v must be non-null, because the four setText calls at the end use the holder
     * without a check. When data or the context is null, the four texts are set to null, which
     * clears a recycled row. The status color and the image's click handler keep whatever they had
     * before.
     */
    public static void setData(View v, Device.App data, final OnImageClickListener listener) {
        String appName = null;
        String statusLabel = null;
        String activationDate = null;
        String lastAccessDate = null;
        ViewHolder holder = constructViewHolder(v);
        Context ctx = v != null ? v.getContext() : null;
        Resources res = ctx != null ? ctx.getResources() : null;
        if (data != null && ctx != null && res != null) {
            appName = data.getDescription();
            statusLabel = data.getStatusDescription();
            // Each line is the label string followed by the formatted date, joined by
            // Tools.appendBySpaces.
            activationDate = Tools.appendBySpaces(ctx.getString(R.string.activation), Tools.formatDateTime(data.getRegistrationDate()));
            lastAccessDate = Tools.appendBySpaces(ctx.getString(R.string.last_access), Tools.formatDateTime(data.getLastAccessDate()));
            Device.App.StatusCode status = data.getStatusCode();
            // ACTIVE and EXPIRED each get their own color. Every other status, including a null
            // code, falls to the third color.
            if (status == Device.App.StatusCode.ACTIVE) {
                holder.textView03.setBackgroundColor(res.getColor(R.color.gm4));
            } else if (status == Device.App.StatusCode.EXPIRED) {
                holder.textView03.setBackgroundColor(res.getColor(R.color.rm3));
            } else {
                holder.textView03.setBackgroundColor(res.getColor(R.color.ym0));
            }

            final String appCode = data.getCode();
            // The listener is attached only when the app code is non-empty. Otherwise any listener
            // the image already had is removed.
            if (!TextUtils.isEmpty(appCode)) {
                holder.imageView02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is checked when the image is clicked, so with a null
                        // listener the handler stays attached but does nothing.
                        if (listener != null) {
                            listener.onImageClick(appCode);
                        }
                    }
                });
            } else {
                holder.imageView02.setOnClickListener(null);
            }
        }
        holder.titleTextView.setText(appName);
        holder.textView01.setText(activationDate);
        holder.textView02.setText(lastAccessDate);
        holder.textView03.setText(statusLabel);
    }

    public static void setImage(View v, Bitmap image) {
        ViewHolder holder = constructViewHolder(v);
        // A null bitmap leaves the current image unchanged.
        if (v != null && image != null && holder != null) {
            holder.imageView01.setImageBitmap(image);
        }
    }

    public static boolean canManageView(View view) {
        // True only after constructViewHolder has stored a holder in the tag, that is, after
        // setData or setImage has run on this view. A null view gives false.
        return view != null && view.getTag() instanceof ViewHolder;
    }

    public interface OnImageClickListener {

        void onImageClick(String code);
    }

    //
    // Private methods
    //
    private static ViewHolder constructViewHolder(View convertView) {
        // Returns null for a null view. Otherwise it reuses the holder already in the tag, or
        // builds one and stores it, replacing whatever tag the view held before.
        ViewHolder holder = null;
        if (convertView != null) {
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                holder.titleTextView = (CustomTextView) convertView.findViewById(R.id.titleTextView);
                holder.textView01 = (CustomTextView) convertView.findViewById(R.id.textView01);
                holder.textView02 = (CustomTextView) convertView.findViewById(R.id.textView02);
                holder.textView03 = (CustomTextView) convertView.findViewById(R.id.textView03);
                holder.imageView01 = (ImageView) convertView.findViewById(R.id.imageView01);
                holder.imageView02 = (ImageView) convertView.findViewById(R.id.imageView02);
                convertView.setTag(holder);
            }
        }
        return holder;
    }

    //
    // Inner classes
    //
    static class ViewHolder {

        CustomTextView titleTextView;
        CustomTextView textView01;
        CustomTextView textView02;
        CustomTextView textView03;
        ImageView imageView01;
        ImageView imageView02;
    }
}
