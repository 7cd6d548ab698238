/*
 * Binds a compact row with a label, a decimal amount, a secondary text and an icon, shared by four
 * models: bank movements, card movements, portfolio asset summaries and portfolio activities. Each
 * setData overload maps its model onto the same view ids differently, and each casts those ids to
 * the view types it expects; for bank movements the decimal view is textView03, while for the
 * others it is textView02.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.PortfolioAssetsSummary;

public class Pnl16Item extends BaseItem {

    public static final String TAG = Pnl16Item.class.getName();

    protected Pnl16Item() {
        super();
    }

    public static View inflateView(final Context context, final ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl16);
    }

    /**
     * For bank movements, textView01 is cleared, textView02 shows the total_amount label,
     * textView03 shows the formatted amount, and the icon comes from the movement's type code.
     */
    public static void setData(final View view,
                               final BankAccountMovement detailMovement) {
        final CustomTextView textView01 = (CustomTextView) view
                .findViewById(R.id.textView01);
        final CustomTextView textView02 = (CustomTextView) view
                .findViewById(R.id.textView02);

        final DecimalTextView textView03 = (DecimalTextView) view
                .findViewById(R.id.textView03);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imageView);

        // A null movement leaves every view untouched, so a reused view keeps its earlier values.
        if (detailMovement != null) {

            Context context = view.getContext();

            String number = null;
            if (context != null) {
                number = context.getString(R.string.total_amount);
            }

            final String movementTypeDescription = null;

            final String amount = Tools.formatAmount(
                    detailMovement.getAmount(), detailMovement.getCurrency());

            textView01.setText(movementTypeDescription);
            textView02.setText(number);
            textView03.setDecimal(amount);

            // The icon is chosen from the type code through the model's static lookup rather than
            // being fixed.
            final int iconResId = BankAccountMovement.getIconResourceIdForTypeCode(detailMovement.getTypeCode());
            imageView.setImageResource(iconResId);
        }
    }

    /**
     * Card variant: hides textView01 before the null check, so it is hidden even for a null
     * movement, then shows the amount, the concept and a fixed icon.
     */
    public static void setData(final View view, final CardMovement movement) {
        final CustomTextView textView01 = (CustomTextView) view
                .findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view
                .findViewById(R.id.textView02);
        final CustomTextView textView03 = (CustomTextView) view
                .findViewById(R.id.textView03);

        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imageView);

        textView01.setVisibility(View.GONE);

        if (movement != null) {

            final String amount = Tools.formatAmount(movement.getAmount(),
                    movement.getCurrency());
            final String concept = movement.getConcept();

            textView02.setDecimal(amount);
            textView03.setText(concept);

            imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
        }
    }

    /**
     * Portfolio asset row: the icon is always hidden, and each field is written only when its
     * value is non-null, so a missing value keeps what the view showed before.
     */
    public static void setData(final View view,
                               final PortfolioAssetsSummary assetsSummary) {
        final CustomTextView textView01 = (CustomTextView) view
                .findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view
                .findViewById(R.id.textView02);
        final CustomTextView textView03 = (CustomTextView) view
                .findViewById(R.id.textView03);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imageView);

        imageView.setVisibility(View.GONE);

        if (assetsSummary != null) {
            final Double amount = assetsSummary.getAmount();
            final String patrimony = assetsSummary.getName();
            final Double percent = assetsSummary.getPercent();

            if (patrimony != null) {
                textView03.setText(patrimony);
            }

            if (amount != null) {
                // Formatted in the main currency literal regardless of any currency the summary
                // may hold.
                final String equity = Tools.formatAmount(
                        assetsSummary.getAmount(),
                        Tools.getMainCurrencyLiteral());
                textView02.setDecimal(equity);
            }

            if (percent != null) {
                // Formats the percent with formatRate and substitutes it into the patrimony string
                // through String.format.
                textView01.setText(String.format(view.getContext()
                        .getString(R.string.patrimony), Tools
                        .formatRate(percent)));
            }
        }
    }

    /**
     * Activity row: the type text goes to textView01, the equity in the main currency goes to
     * textView02, and the icon is hidden.
     */
    public static void setData(final View view,
                               final PortfolioActivity activity) {
        final CustomTextView textView01 = (CustomTextView) view
                .findViewById(R.id.textView01);
        final DecimalTextView textView02 = (DecimalTextView) view
                .findViewById(R.id.textView02);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imageView);

        imageView.setVisibility(View.GONE);

        if (activity != null) {
            final String equity = Tools.formatAmount(activity.getEquity(),
                    Tools.getMainCurrencyLiteral());
            final String type = activity.getType();

            textView01.setText(type);
            textView02.setDecimal(equity);
        }
    }

    /**
     * True only when the view's tag equals TAG.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

}
