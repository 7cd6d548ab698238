package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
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
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.PensionPlanMovement;

/**
 * Helper class for inflate/manage item_pnl21.xml layout items.
 */
public class Pnl21Item extends BaseItem {

    /**
     * canManageView matches a view only when its tag equals this exact string, so every view
     * handled here must carry it as its tag.
     */
    public static final String TAG = Pnl21Item.class.getName();

    /**
     * Protected because everything is done through static helpers; there is no need to create
     * instances.
     */
    protected Pnl21Item() {
    }

    /**
     * Inflate the Pnl21 cloned view
     *
     * @param context The context
     * @param parent  The parent ViewGroup
     * @return The inflated view
     */
    public static View inflateView(Context context, ViewGroup parent) {
        // TAG goes along with the layout so that canManageView can later recognize the view by its
        // tag.
        return inflateView(context, parent, TAG, R.layout.item_pnl21);
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, BankAccountMovement object) {
        // The view must be non-null and contain these ids; a null view throws here before the null
        // check on the data below.
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);


        // With null data, the texts and the icon keep whatever they showed before, so a reused
        // view shows stale content.
        if (object != null) {
            String description = object.getConceptDescription();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);

            // A non-empty status overrides the type code and always shows the EFECTIVO_MOVIL icon.
            if (TextUtils.isEmpty(object.getStatus())){
                int iconResourceId = BankAccountMovement.getIconResourceIdForTypeCode(object.getTypeCode());
                imageView01.setImageResource(iconResourceId);
            }else {
                int iconResourceId = BankAccountMovement.getIconResourceIdForTypeCode(BankAccountMovement.BankAccountMovementType.EFECTIVO_MOVIL);
                imageView01.setImageResource(iconResourceId);
            }
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, CardMovement object) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        // The icon is set before the null check, so even a null movement shows the card icon while
        // the texts stay as they were.
        imageView01.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);

        if (object != null) {
            String description = object.getConcept();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, CardMovement object, Lci lci) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        // This overload shows a different icon from the plain card overload; the texts are filled
        // the same way.
        imageView01.setImageResource(R.drawable.icn_t_iconlib_b10_b1_xl);

        if (object != null) {
            String description = object.getConcept();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, FundMovement object) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        // Fund and mutual fund movements share this icon.
        imageView01.setImageResource(R.drawable.icn_t_iconlib_b05_b1_xl);

        if (object != null) {
            String description = object.getDescription();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, MutualFundMovement object) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        imageView01.setImageResource(R.drawable.icn_t_iconlib_b05_b1_xl);
        // Only this overload sets a content description; the other overloads leave whatever the
        // image view already had.
        imageView01.setContentDescription(view.getContext().getString(R.string.fund));

        if (object != null) {
            String description = object.getDescription();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view   Current view where to set the item.
     * @param object Data to set in the item.
     */
    public static void setData(View view, PensionPlanMovement object) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        imageView01.setImageResource(R.drawable.icn_t_iconlib_pp_b1_xl);

        if (object != null) {
            String description = object.getDescription();
            String amount = Tools.formatAmount(object.getAmount(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Set the data in a previously inflated/cloned item.
     *
     * @param view        Current view where to set the item.
     * @param object      Data to set in the item.
     * @param isMortgage  Flag to distinguish between mortgage loans and personal loans.
     */
    public static void setData(View view, Loan.LoanAmortization object, boolean isMortgage) {
        CustomTextView textView01 = view.findViewById(R.id.textView01);
        DecimalTextView textView02 = view.findViewById(R.id.textView02);
        ImageView imageView01 = view.findViewById(R.id.imageView);

        // The icon depends only on the flag, so it is set even when the amortization is null.
        if (isMortgage) {
            imageView01.setImageResource(R.drawable.icn_t_iconlib_b18_b1_xl);
        } else {
            imageView01.setImageResource(R.drawable.icn_t_iconlib_b16_b1_xl);
        }

        if (object != null) {
            String description = object.getDescription();
            // Loans show the total rather than an amount, formatted in the amortization's
            // currency.
            String amount = Tools.formatAmount(object.getTotal(), object.getCurrency());
            textView01.setText(description);
            textView02.setDecimal(amount);
        }
    }

    /**
     * Manage a given view in order to identify if the {@link Pnl21Item} can be applied in it.
     *
     * @param view The given view.
     * @return Flag indicating if the current view can be used in this {@link Pnl21Item}.
     */
    public static boolean canManageView(View view) {
        // A null tag gives false, but a null view throws.
        boolean can = TAG.equals(view.getTag());

        return can;
    }
}
