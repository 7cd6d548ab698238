/*
 * Binds a movement row: a concept, a decimal amount, and an icon that becomes clickable when the
 * movement carries a FUC. Two overloads take card movements and one takes bank account movements.
 * They all reset the overlays, fill the texts, swap the icon when a FUC is present, reveal one
 * overlay according to isValidFucPoi, and then attach or clear the icon's click listener.
 * setProgressIndicator toggles the progress bar separately from setData.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Lci;

public class Pnl15Item extends BaseItem {

    public static final String TAG = Pnl15Item.class.getName();

    /**
     * Called with the clicked icon view when the icon was made clickable by setData.
     */
    public interface OnPnl15ItemClickListener {
        void onPnl15ItemClickListener(View view);
    }

    protected Pnl15Item() {
        super();
    }

    public static View inflateView(final Context context, final ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl15);
    }

    /**
     * The icon and both overlays are reset first, so a reused view does not keep the previous
     * movement's state; zoomView and unavailableViewGroup are null-checked, so a view without them
     * is tolerated.
     */
    public static void setData(final View view, final CardMovement movement, final OnPnl15ItemClickListener listener) {
        final CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final ImageView zoomView = (ImageView) view.findViewById(R.id.zoomView);
        final ViewGroup unavailableViewGroup = (ViewGroup) view.findViewById(R.id.unavailableViewGroup);

        imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);

        if (unavailableViewGroup != null) {
            unavailableViewGroup.setVisibility(View.GONE);
        }

        if (zoomView != null) {
            zoomView.setVisibility(View.GONE);
        }

        boolean mustApplyListener = false;

        if (movement != null) {

            final String concept = movement.getConcept();
            final String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());

            textView01.setText(concept);
            textView02.setDecimal(amount);

            final String fuc = movement.getFuc();
            // A null or empty FUC leaves the default icon in place and ends with no listener.
            if (!TextUtils.isEmpty(fuc)) {

                imageView.setImageResource(R.drawable.icn_detmov_s1);

                // Tri-state value: TRUE shows the zoom overlay, FALSE shows the unavailable
                // overlay, and null shows neither.
                final Boolean isValidFucPoi = movement.isValidFucPoi();

                if (isValidFucPoi != null) {
                    if (isValidFucPoi) {
                        if (zoomView != null) {
                            zoomView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (unavailableViewGroup != null) {
                            unavailableViewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Evaluates to false only when isValidFucPoi is FALSE; TRUE and null both enable
                // the click. Trace: null makes the first operand false, so the result is true;
                // FALSE gives true && true, so the result is false.
                mustApplyListener = (isValidFucPoi != null && (isValidFucPoi == null || !isValidFucPoi)) ? false : true;

            } else {
                // No tiene FUC.
                mustApplyListener = false;
            }

        } else {
            // No tiene movimiento.
            mustApplyListener = false;
        }

        // The else branch clears the listener so that a reused view does not keep the callback
        // from a previously bound movement.
        if (mustApplyListener) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener is checked at click time, so passing null gives an icon that
                    // reacts to clicks but does nothing.
                    if (listener != null) {
                        listener.onPnl15ItemClickListener(view);
                    }
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }
    }

    /**
     * Same flow as the previous card overload but with a different default icon drawable.
     */
    public static void setData(final View view, final CardMovement movement,
                               final OnPnl15ItemClickListener listener, Lci lci) {
        final CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final ImageView zoomView = (ImageView) view.findViewById(R.id.zoomView);
        final ViewGroup unavailableViewGroup = (ViewGroup) view.findViewById(R.id.unavailableViewGroup);

        imageView.setImageResource(R.drawable.icn_t_iconlib_b10_b1_xl);

        if (unavailableViewGroup != null) {
            unavailableViewGroup.setVisibility(View.GONE);
        }

        if (zoomView != null) {
            zoomView.setVisibility(View.GONE);
        }

        boolean mustApplyListener = false;

        if (movement != null) {

            final String concept = movement.getConcept();
            final String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());

            textView01.setText(concept);
            textView02.setDecimal(amount);

            final String fuc = movement.getFuc();
            if (!TextUtils.isEmpty(fuc)) {

                imageView.setImageResource(R.drawable.icn_detmov_s1);

                final Boolean isValidFucPoi = movement.isValidFucPoi();

                if (isValidFucPoi != null) {
                    if (isValidFucPoi) {
                        if (zoomView != null) {
                            zoomView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (unavailableViewGroup != null) {
                            unavailableViewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }

                mustApplyListener = (isValidFucPoi != null && (isValidFucPoi == null || !isValidFucPoi)) ? false : true;

            } else {
                // No tiene FUC.
                mustApplyListener = false;
            }

        } else {
            // No tiene movimiento.
            mustApplyListener = false;
        }

        if (mustApplyListener) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPnl15ItemClickListener(view);
                    }
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }
    }

    /**
     * Bank account variant: reads getDescription for the text, and unlike the card overloads it
     * uses zoomView, unavailableViewGroup and progressBar without null checks, so the inflated
     * view must contain all three.
     */
    public static void setData(final View view, final BankAccountMovement movement, final OnPnl15ItemClickListener listener) {
        final CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final ImageView zoomView = (ImageView) view.findViewById(R.id.zoomView);
        final ViewGroup unavailableViewGroup = (ViewGroup) view.findViewById(R.id.unavailableViewGroup);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);

        unavailableViewGroup.setVisibility(View.GONE);
        zoomView.setVisibility(View.GONE);
        // Hiding the progress bar on every bind keeps an indicator from an earlier use of this
        // view from staying visible.
        progressBar.setVisibility(View.GONE);

        boolean mustApplyListener = false;

        if (movement != null) {

            final String concept = movement.getDescription();
            final String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());

            textView01.setText(concept);
            textView02.setDecimal(amount);

            final String fuc = movement.getFuc();
            if (!TextUtils.isEmpty(fuc)) {

                imageView.setImageResource(R.drawable.icn_detmov_s1);

                final Boolean isValidFucPoi = movement.isValidFucPoi();

                if (isValidFucPoi != null) {
                    if (isValidFucPoi) {
                        zoomView.setVisibility(View.VISIBLE);
                    } else {
                        unavailableViewGroup.setVisibility(View.VISIBLE);
                    }
                }

                // Same rule as the card overloads: only FALSE disables the click.
                mustApplyListener = (isValidFucPoi != null && (isValidFucPoi == null || !isValidFucPoi)) ? false : true;

            } else {
                // No tiene FUC.
                mustApplyListener = false;
            }

        } else {
            // No tiene movimiento.
            mustApplyListener = false;
        }

        if (mustApplyListener) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPnl15ItemClickListener(view);
                    }
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }
    }

    /**
     * The lookup is null-checked, so on a view without a progress bar this does nothing.
     */
    public static void setProgressIndicator(final View view, final boolean visible) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the view's tag equals TAG.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

}
