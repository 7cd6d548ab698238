package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccountMovement;

/**
 * Helper class for inflate/manage item_pnl22.xml layout items.
 */
public class Pnl22Item extends BaseItem {

    /**
     * Passed to inflateView, but canManageView checks for a ViewHolder tag instead, and
     * constructViewHolder replaces the view tag with one.
     */
    public static final String TAG = Pnl22Item.class.getName();

    protected Pnl22Item() {
    }

    /**
     * Inflate the Pnl22 cloned view
     *
     * @param context The context
     * @param parent  The parent ViewGroup
     * @return The inflated view
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_pnl22);
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view        Current view where to set the item.
     * @param session     The current session.
     * @param firstImage  The image used for first icon
     * @param secondImage The image used for second icon
     * @param firstValue  Data to set in the item
     * @param secondValue Data to set in the item
     */
    public static void setData(View view, Session session, int firstImage, int secondImage,
                               String firstValue, String secondValue) {
        // A null view is ignored silently in every overload.
        if (view != null) {
            // The holder is cached in the view tag, so the lookups by id run only on the first
            // call for each view.
            ViewHolder holder = constructViewHolder(view);

            holder.sourceImageView.setImageResource(firstImage);
            holder.destinationImageView.setImageResource(secondImage);
            holder.sourceTextView.setText(firstValue);
            holder.destinationTextView.setText(secondValue);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view        Current view where to set the item.
     * @param session     The current session.
     * @param firstValue  Data to set in the item
     * @param secondValue Data to set in the item
     */
    public static void setData(View view, Session session, String firstValue, String secondValue) {
        if (view != null) {
            ViewHolder holder = constructViewHolder(view);

            // These are the fixed default icons used when the caller gives none.
            holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);
            holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_e06_w);
            holder.sourceTextView.setText(firstValue);
            holder.destinationTextView.setText(secondValue);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view        Current view where to set the item.
     * @param session     The current session.
     * @param firstValue  Data to set in the item
     * @param secondValue Data to set in the item
     * @param visibility  The visibility for the firstImage, secondImage and the arrow
     */
    public static void setData(View view, Session session, String firstValue, String secondValue, int visibility) {
        if (view != null) {
            ViewHolder holder = constructViewHolder(view);

            // Only visibility changes here; the images keep whatever resources were set before.
            holder.sourceImageView.setVisibility(visibility);
            holder.destinationImageView.setVisibility(visibility);
            holder.directionImageView.setVisibility(visibility);
            holder.sourceTextView.setText(firstValue);
            holder.destinationTextView.setText(secondValue);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view    Current view where to set the item.
     * @param session The current session, used for the last logged user name.
     * @param object  Data to set in the item.
     */
    public static void setData(View view, Session session, BankAccountMovement object) {
        // A null movement leaves the view untouched, including any texts from a previous binding.
        if (view != null && object != null) {
            ViewHolder holder = constructViewHolder(view);

            // Both texts start as null so the setText calls after the switch clear old values.
            // destinationText is never reassigned, so the destination text is always cleared.
            String sourceText = null;
            String destinationText = null;

            // With no session, the EFECTIVO_MOVIL source text ends up cleared.
            String lastLoggedUserName = (session != null) ? session.getLastLoggedUserName() : null;

            BankAccountMovement.BankAccountMovementType type = object.getTypeCode();

            // A null type, or one without a case, leaves both images as they were and only clears
            // the texts.
            if (type != null) {
                switch (type) {
                    case INGRESO_POR_CANCELACION_DE_IMPOSICION:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b06_w);

                        break;
                    case INGRESO_POR_VENCIMIENTO_DE_DEPOSITO:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b06_w);

                        break;
                    // Pension plan cases set only the source image and clear the destination image.
                    case INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageDrawable(null);
                        break;
                    case INGRESO_POR_PLAN_DE_PENSIONES_RENTA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageDrawable(null);
                        break;
                    case AMORTIZACION_DE_PRESTAMO:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b16_w);

                        break;
                    case ABONO_CAPITAL_DE_PRESTAMO:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b16_w);

                        break;
                    case DESCARGA_TARJETA_PREPAGO:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_b09_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);

                        break;
                    case APORTACION_A_FONDOS_DE_INVERSION:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b05_w);

                        break;
                    case APORTACION_INICIAL_DE_DEPOSITOS:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b06_w);

                        break;
                    // Only the source image is set for this type; the destination image is cleared.
                    case TRASPASO_A_PLANES:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageDrawable(null);

                        break;
                    case TRANSFERENCIA_REALIZADA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);

                        break;
                    case TRANSFERENCIA_RECIBIDA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);

                        break;
                    case TRASPASO_A_CUENTA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);

                        break;
                    case TRASPASO_DESDE_CUENTA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);

                        break;
                    case RECARGA_DE_MOVIL:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_c17_w);

                        break;
                    case RECARGA_DE_TARJETAS_PREPAGO:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b09_w);

                        break;
                    case REMESA_RECIBIDA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);

                        break;
                    case REMESA_ENVIADA:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_b07_w);

                        break;
                    case EFECTIVO_MOVIL:
                        holder.sourceImageView.setImageResource(R.drawable.icn_t_iconlib_j03_w);
                        holder.destinationImageView.setImageResource(R.drawable.icn_t_iconlib_e06_w);

                        // This is the only type that fills a text: the last logged user name shows
                        // as the source.
                        sourceText = lastLoggedUserName;

                        break;
                }
            }

            // The texts are set after the switch, so they are reset for every movement whatever
            // its type.
            holder.sourceTextView.setText(sourceText);
            holder.destinationTextView.setText(destinationText);
        }
    }

    /**
     * Manage a given view in order to identify if the {@link Pnl22Item} can be applied in it.
     *
     * @param view The given view.
     * @return Flag indicating if the current view can be used in this {@link Pnl22Item}.
     */
    public static boolean canManageView(View view) {
        // This is null-safe, and true only after constructViewHolder has run on the view.
        return view != null && view.getTag() instanceof ViewHolder;
    }

    /**
     * Holder the views from view.
     *
     * @param view the given view.
     * @return Holder the views from view.
     */
    private static ViewHolder constructViewHolder(View view) {
        ViewHolder holderView;

        // The holder is reused when present, so repeated binding of a reused view skips the
        // lookups by id.
        if (view.getTag() instanceof ViewHolder) {
            holderView = (ViewHolder) view.getTag();
        } else {
            holderView = new ViewHolder();

            holderView.sourceImageView = (ImageView) view.findViewById(R.id.sourceImageView);
            holderView.destinationImageView = (ImageView) view.findViewById(R.id.destinationImageView);

            holderView.sourceTextView = (CustomTextView) view.findViewById(R.id.sourceTextView);
            holderView.destinationTextView = (CustomTextView) view.findViewById(R.id.destinationTextView);

            holderView.directionImageView = (ImageView) view.findViewById(R.id.directionImageView);

            // This overwrites any earlier tag on the view, including a TAG string set at
            // inflation.
            view.setTag(holderView);
        }

        return holderView;
    }

    /**
     * Internal ViewHolder.
     */
    private static class ViewHolder {
        /**
         * These fields are filled once when the holder is built; a layout without one of these ids
         * leaves that field null.
         */
        ImageView sourceImageView;
        ImageView destinationImageView;

        CustomTextView sourceTextView;
        CustomTextView destinationTextView;

        ImageView directionImageView;
    }
}
