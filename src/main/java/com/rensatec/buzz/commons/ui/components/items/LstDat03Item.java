/*
 * Fills one inflated list row that holds a short title slot, a variable title slot and several
 * value slots, all looked up by id on the row passed in. Every setter is static and keeps no
 * state: it finds the child views, sets the visibility of the ones it uses and writes the text, so
 * the same row can be refilled in another mode later. The overloads taking a WindowManager first
 * read the screen width in pixels. They use it either to cap the value width or to choose between
 * a justified and a single-line value view. Each setter does nothing when the row is null.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomJustifiedTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class LstDat03Item extends BaseItem {

    /**
     * Tag string handed to the shared inflater and compared by canManageView; changing it changes
     * which rows canManageView accepts.
     */
    public static final String TAG = "LstDat03Item";

    protected LstDat03Item() {
        // Empty constructor
    }

    /**
     * Delegates to BaseItem with this class's TAG and the item_lst_dat03 layout; the setters below
     * expect a row containing that layout's ids.
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_lst_dat03);
    }

    /**
     * Short-title / variable-value mode: shows the short title and the variable value and hides
     * the other two. Each found view is used without a null check, so all four ids must exist in
     * the row.
     */
    public static void setShortTitleVariableValue(View view, String shortTitle, String valor) {
        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            shortTitleTextView.setVisibility(View.VISIBLE);
            shortValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.GONE);
            variableValueTextView.setVisibility(View.VISIBLE);

            shortTitleTextView.setText(shortTitle);
            // Forces the short title onto one line in this mode.
            shortTitleTextView.setSingleLine();
            variableValueTextView.setText(valor);
        }
    }

    /**
     * Same pairing as the three-argument overload, plus a pixel cap on the value width chosen from
     * the screen width, so the value cannot grow past a fixed width.
     */
    public static void setShortTitleVariableValue(View view, String shortTitle, String valor, WindowManager windowManager) {
        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            // Buckets the screen width: below 720 gives 200, 720 to 1079 gives 375, 1080 to 1439
            // gives 650, and 1440 or more gives 950. For example, a 1080-pixel-wide screen takes
            // the third branch and caps the value at 650 px.
            if (widthPixels < 720) {
                variableValueTextView.setMaxWidth(200);
            } else if (widthPixels < 1080 && widthPixels >= 720) {
                variableValueTextView.setMaxWidth(375);
            } else if (widthPixels < 1440 && widthPixels >= 1080) {
                variableValueTextView.setMaxWidth(650);
            } else {
                variableValueTextView.setMaxWidth(950);
            }

            shortTitleTextView.setVisibility(View.VISIBLE);
            shortValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.GONE);
            variableValueTextView.setVisibility(View.VISIBLE);

            shortTitleTextView.setText(shortTitle);
            shortTitleTextView.setSingleLine();
            variableValueTextView.setText(valor);
        }
    }

    /**
     * Variable-title / short-value mode, the inverse pairing of setShortTitleVariableValue. The
     * value goes through setDecimal as a string rather than setText, so its display is whatever
     * that view's formatting produces.
     */
    public static void setVariableTitleShortValue(View view, String variableTitle, String shortValue) {
        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            shortTitleTextView.setVisibility(View.GONE);
            variableValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            shortValueTextView.setVisibility(View.VISIBLE);

            variableTitleTextView.setText(variableTitle);
            shortValueTextView.setDecimal(shortValue);
        }
    }

    /**
     * Variable-title / variable-value mode without any width handling; both short views are hidden
     * and the text is written as given.
     */
    public static void setVariableTitleVariableValue(View view, String variableTitle, String variableValue) {
        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            shortTitleTextView.setVisibility(View.GONE);
            shortValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            variableValueTextView.setVisibility(View.VISIBLE);

            variableTitleTextView.setText(variableTitle);
            variableValueTextView.setText(variableValue);
        }
    }

    /**
     * Variable-title / variable-value mode that picks the value view by measured text width. It
     * writes to the justified and single-line value views and hides variableValueTextView.
     * variableValue must be non-null because its length is read for measuring.
     */
    public static void setVariableTitleVariableValue(View view, String variableTitle, String variableValue, WindowManager windowManager) {

        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            CustomJustifiedTextView variableValueTextView = (CustomJustifiedTextView) view.findViewById(R.id.justifiedValueTextView);
            CustomTextView singleLineTextView = (CustomTextView) view.findViewById(R.id.singleLineValueTextView);
            DecimalTextView regularValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            // Forces the title onto one line in this mode.
            variableTitleTextView.setSingleLine();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;


            shortTitleTextView.setVisibility(View.GONE);
            shortValueTextView.setVisibility(View.GONE);
            regularValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            variableTitleTextView.setText(variableTitle);

            // Measures the whole string with the justified view's Paint, so the width reflects
            // that view's font and size.
            Rect bounds = new Rect();
            Paint textPaint = variableValueTextView.getPaint();
            textPaint.getTextBounds(variableValue, 0, variableValue.length(), bounds);
            int width = bounds.width();
            // The threshold is 70% of the screen width. On a 1080 px screen it is 756: a value
            // measuring 800 px goes to the justified view through setText with true, while one
            // measuring 500 px goes to the single-line view. One of the two is shown and the other
            // hidden.
            if (width >= (widthPixels * 0.7)) {
                singleLineTextView.setVisibility(View.GONE);
                variableValueTextView.setVisibility(View.VISIBLE);
                variableValueTextView.setText(variableValue, true);
            } else {
                singleLineTextView.setVisibility(View.VISIBLE);
                variableValueTextView.setVisibility(View.GONE);
                singleLineTextView.setText(variableValue);
            }

        }
    }

    /**
     * Same pairing as the three-argument variable-title / variable-value setter, with a
     * single-line title and a value width cap taken from the screen width. It keeps the regular
     * value view rather than switching to the justified one.
     */
    public static void setVariableTitleVariableValueMail(View view, String variableTitle, String variableValue, WindowManager windowManager) {

        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

            variableTitleTextView.setSingleLine();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            // Same width buckets as setShortTitleVariableValue, but each cap is 25 px larger: 225,
            // 400, 675 and 975. A 720-pixel screen therefore gets 400.
            if (widthPixels < 720) {
                variableValueTextView.setMaxWidth(225);
            } else if (widthPixels < 1080 && widthPixels >= 720) {
                variableValueTextView.setMaxWidth(400);
            } else if (widthPixels < 1440 && widthPixels >= 1080) {
                variableValueTextView.setMaxWidth(675);
            } else {
                variableValueTextView.setMaxWidth(975);
            }

            shortTitleTextView.setVisibility(View.GONE);
            shortValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            variableValueTextView.setVisibility(View.VISIBLE);

            variableTitleTextView.setText(variableTitle);
            variableValueTextView.setText(variableValue);
        }
    }

    /**
     * Like setVariableTitleShortValue, but hands a Double and a currency symbol to setDecimal for
     * formatting instead of a prepared string.
     */
    public static void setVariableTitleDecimalValue(View view, String variableTitle, Double decimalValue, String currencySymbol) {
        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);


            shortTitleTextView.setVisibility(View.GONE);
            variableValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            shortValueTextView.setVisibility(View.VISIBLE);

            variableTitleTextView.setText(variableTitle);
            shortValueTextView.setDecimal(decimalValue, currencySymbol);

        }
    }

    /**
     * Returns true only when the view's tag equals TAG; getTag is called directly, so the view
     * must be non-null.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }

    /**
     * Shows the variable title and short value and hides the others. The title is built from three
     * strings, and the value is formatted from decimalValue and currencySymbol.
     */
    public static void setShortTitleProvimillasValue(View view,
                                                     String shortTitle, String canProvi,
                                                     String variableTitle,
                                                     Double decimalValue, String currencySymbol) {

        if (view != null) {
            CustomTextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
            CustomTextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);

            DecimalTextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
            DecimalTextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);


            shortTitleTextView.setVisibility(View.GONE);
            variableValueTextView.setVisibility(View.GONE);

            variableTitleTextView.setVisibility(View.VISIBLE);
            shortValueTextView.setVisibility(View.VISIBLE);

            // The three strings are joined with no separator, so any spacing must come with the
            // arguments; "A", "12", " B" yields "A12 B". Java concatenation appends a null
            // argument as the text null.
            variableTitleTextView.setText(shortTitle + canProvi + variableTitle);
            shortValueTextView.setDecimal(decimalValue, currencySymbol);
        }
    }
}
