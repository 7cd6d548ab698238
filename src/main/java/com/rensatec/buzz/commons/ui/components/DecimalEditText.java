/*
 * An edit text for amounts that draws a currency symbol as its right-hand compound drawable and
 * converts its content to Double or Integer. Digit limits come from input filters installed by
 * setDecimalsNumber (two decimals by default), setIntegerOnly or setMaxDigits, each of which
 * replaces the whole filter array. nDecimals remembers the mode for saveState and restoreState,
 * which key a Bundle by the view's tag and rebuild the filters before the text. A change of text
 * size or currency rebuilds the currency drawable.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.interfaces.ISaveableInjector;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.annotation.CheckForNull;

public class DecimalEditText extends CustomEditText implements ISaveableInjector {

    /* -------------------------- */
    /* Definitions / Constants    */
    /* -------------------------- */
    private static final String NUMBER_OF_DECIMALS = "com.rensatec.buzz.commons.ui.components.DecimalEditText.NUMBER_OF_DECIMALS";
    /**
     * Both prefixes get the view's tag appended, so several instances can share one Bundle as long
     * as their tags differ.
     */
    private static final String TEXT_STR = "com.rensatec.buzz.commons.ui.components.DecimalEditText.TEXT_STR";
    private static final String TAG = "DecimalEditText";
    /**
     * Sizes in dp, converted to pixels with Tools.toPx each time the currency drawable is rebuilt.
     */
    private static final int CURRENCY_TEXT_SIZE_DP = 20;
    private static final int PADDING_BETWEEN_CURRENCY_AND_TEXT_DP = 5;
    /* -------------------------- */
    /* /Definitions / Constants   */
    /* -------------------------- */

    /* -------------------------- */
    /* Private members            */
    /* -------------------------- */
    private int nDecimals;
    /**
     * Starts as Tools.getMainCurrencySymbol(); setCurrency turns null into an empty string, so the
     * drawable is never built with null text.
     */
    private String currency = Tools.getMainCurrencySymbol();
    /* -------------------------- */
    /* /Private members           */
    /* -------------------------- */

    /* -------------------------- */
    /* Constructors               */
    /* -------------------------- */
    public DecimalEditText(Context context) {
        super(context);
        init();
    }
    public DecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /* -------------------------- */
    /* /Constructors              */
    /* -------------------------- */

    /* -------------------------- */
    /* Exposed methods            */
    /* -------------------------- */
    public void setText(Double decimalValue) {
        // Formats with the default locale's NumberFormat and no grouping, so 1234.5 becomes
        // "1234.5" or "1234,5" depending on locale, rounded to NumberFormat's default of three
        // fraction digits (1.23456 becomes "1.235").
        if (decimalValue != null) {
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setGroupingUsed(false);
            String decimalText = formatter.format(decimalValue);
            setText(decimalText);
        } else {
            setText("");
        }
    }
    public void setProgrammaticText(Double decimalValue) {
        // Same formatting as setText(Double), handed to the inherited setProgrammaticText(String).
        if (decimalValue != null) {
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setGroupingUsed(false);
            String decimalText = formatter.format(decimalValue);
            setProgrammaticText(decimalText);
        } else {
            setProgrammaticText("");
        }
    }

    @CheckForNull
    public Double getDecimal() {
        Editable text = getText();
        if (text != null) {
            String textStr = text.toString();
            if (!TextUtils.isEmpty(textStr)) {
                try {
                    // Accepts either separator by turning ',' into '.', so "12,5" gives 12.5;
                    // empty text gives null, and unparsable text such as "1.2.3" is logged and
                    // gives null.
                    return Double.parseDouble(textStr.replace(',', '.'));
                } catch (NumberFormatException e) {
                    Tools.logThrowable(TAG, e);
                }
            }
        }
        return null;
    }

    public Integer getInteger(){
        Editable text = getText();
        if (text != null) {
            String textStr = text.toString();
            if (!TextUtils.isEmpty(textStr)) {
                try {
                    // Parses the raw text, so any separator fails: "12.5" is logged and gives
                    // null.
                    return Integer.parseInt(textStr);
                } catch (NumberFormatException e) {
                    Tools.logThrowable(TAG, e);
                }
            }
        }
        return null;
    }

    public String getTextWithDotDecimalSeparator(){
        // Swaps the default locale's separator for '.', e.g. "12,5" becomes "12.5" under a comma
        // locale. Unlike getDecimal, a ',' typed under a dot locale is left as it is.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        String text = getText().toString();
        return text.replace(decimalFormatSymbols.getDecimalSeparator(), '.');
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The drawable is rebuilt, but its symbol keeps the fixed CURRENCY_TEXT_SIZE_DP rather
        // than following the new text size.
        super.setTextSize(unit, size);
        reconstructCurrency();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        reconstructCurrency();
    }
    /* -------------------------- */
    /* /Exposed methods           */
    /* -------------------------- */

    /* -------------------------- */
    /* Helper methods             */
    /* -------------------------- */
    private void reconstructCurrency() {
        // A fresh TextDrawable reads the view's typeface when built, so rebuilding also picks up
        // any typeface set before this call.
        TextDrawable d = new TextDrawable(currency, Tools.toPx(getResources(), CURRENCY_TEXT_SIZE_DP));
        setCompoundDrawables(null, null, d, null);
        setCompoundDrawablePadding(Tools.toPx(getResources(), PADDING_BETWEEN_CURRENCY_AND_TEXT_DP));
    }

    private void init() {
        // Every constructor ends here, so each instance starts with left gravity, two-decimal
        // filters and the currency symbol, whatever its XML set for these.
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setDefaultDecimals();
        reconstructCurrency();
    }

    /**
     * Allows 12 integer digits plus the given decimals, and the length cap adds one for the
     * separator: with 2 decimals at most 15 characters, e.g. "123456789012.34".
     */
    public void setDecimalsNumber(int decimals) {
        nDecimals = decimals;
        InputFilter[] decimalFilters = new InputFilter[2];
        decimalFilters[0] = new InputFilter.LengthFilter(12 + decimals + 1);
        decimalFilters[1] = new ConstrainedDecimalFilter(12, decimals);

        setFilters(decimalFilters);

        setTransformationMethod(new DecimalSeparatorTransformation());
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setDefaultDecimals() {
        setDecimalsNumber(2);
    }

    /**
     * A single 12-character cap with no digit filter; nDecimals 0 is what restoreState reads back
     * as this mode.
     */
    public void setIntegerOnly() {
        nDecimals = 0;
        InputFilter[] integerFilters = new InputFilter[1];
        integerFilters[0] = new InputFilter.LengthFilter(12);

        setFilters(integerFilters);

        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Replaces the filters only; nDecimals and the input type are not changed, so saved state
     * still records the previous decimal count. E.g. (4, 1) allows 6 characters, such as "1234.5".
     */
    public void setMaxDigits(int integerDigits, int decimalDigits) {
        InputFilter[] integerFilters = new InputFilter[2];
        integerFilters[0] = new InputFilter.LengthFilter(integerDigits + decimalDigits + 1);
        integerFilters[1] = new ConstrainedDecimalFilter(integerDigits, decimalDigits);
        setFilters(integerFilters);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency == null ? "" : currency;
        reconstructCurrency();
    }
    /* -------------------------- */
    /* /Helper methods            */
    /* -------------------------- */

    /* -------------------------- */
    /* AUXILIARY METHODS          */
    /* -------------------------- */
    private class TextDrawable extends Drawable {

        /**
         * Inner rather than static, so it can use the enclosing view's typeface and resources.
         */
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Pixel box of the text measured by the paint, recomputed on each size change; draw uses
         * its centre to centre the glyphs.
         */
        private Rect textBounds = new Rect();

        public TextDrawable(String drawableText, float textSize) {
            this.text = drawableText;
            paint.setTypeface(getTypeface());
            paint.setColor(getResources().getColor(R.color.b1));
            // STROKE draws the outlines of the glyphs rather than filled letters.
            paint.setStyle(Paint.Style.STROKE);
            // Resolves to TextDrawable.setTextSize, which shadows the view's method of the same
            // name inside this inner class.
            setTextSize(textSize);
        }

        public void setTextSize(float textSize) {
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            setBounds(0, textBounds.height(), textBounds.width(), 0);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Offsets by the text's own centre to centre it horizontally in the bounds; y 0 is the
            // baseline.
            canvas.drawText(text, bounds.centerX() - textBounds.centerX(), 0, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Display-only: each '.' in the stored text is shown as the default locale's decimal
     * separator, while getText() keeps the '.', e.g. "12.5" shows as "12,5" under a comma locale.
     */
    public static class DecimalSeparatorTransformation extends ReplacementTransformationMethod {
        @Override
        protected char[] getOriginal() {
            char original[] = { '.' };
            return original;
        }

        @Override
        protected char[] getReplacement() {
            // Read on every call, so it follows the default locale of that moment.
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            char replacement[] = { decimalFormatSymbols.getDecimalSeparator() };

            return replacement;
        }
    }

    /**
     * Checks the text an edit would produce and refuses it when the integer or the decimal part is
     * longer than allowed, splitting at the first '.' or, if there is none, the first ','.
     */
    public static class ConstrainedDecimalFilter implements InputFilter {
        private int maxDecimal;
        private int maxInteger;

        public ConstrainedDecimalFilter(int maxInteger, int maxDecimal) {
            this.maxDecimal = maxDecimal;
            this.maxInteger = maxInteger;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Under the InputFilter contract, null keeps the edit as typed and "" drops the
            // inserted characters.
            CharSequence result = null;

            try {
                CharSequence newText = source.subSequence(start, end);
                String existing = dest.toString();
                // New Text
                String attempted = existing.substring(0, dstart) + newText + existing.substring(dend);
                int decimalPos = attempted.indexOf(".");

                if (decimalPos == -1) {
                    decimalPos = attempted.indexOf(",");
                }

                String integer;
                String decimal;
                if (decimalPos < 0) {
                    integer = attempted;
                    decimal = "";
                } else {
                    // A leading separator counts as zero integer digits: ".5" gives integer "" and
                    // decimal "5".
                    if (decimalPos == 0) {
                        integer = "";
                        decimal = attempted.substring(1);

                    } else {
                        integer = attempted.substring(0, decimalPos);
                        decimal = attempted.substring(decimalPos + 1);
                    }
                }

                // With 12 and 2, typing a third decimal into "1.23" gives "1.234", which is
                // refused.
                if (integer.length() > maxInteger) {
                    result = "";
                }

                else {
                    if (decimal.length() > maxDecimal) {
                        result = "";
                    }
                }

                // When the edit shortens the text but too many integer digits remain, the replaced
                // characters are handed back so the text stays as it was: with limit 2, deleting
                // the last digit of "1234" gives "123", returns "4" and keeps "1234", whereas
                // deleting down to "12" is allowed.
                if (integer.length() > maxInteger && existing.length() > attempted.length()) {
                    result = existing.substring(dstart, dend);
                }

            } catch (NumberFormatException ex) {
                Tools.logThrowable(TAG, ex);
            }
            return result;
        }
    }

    /* -------------------------- */
    /* /AUXILIARY METHODS         */
    /* -------------------------- */

    /*---------- IMPLEMENTATION OF ISaveableInjector ----------*/
    @Override
    public void saveState(Bundle bundle) {
        // Saves nothing without both a bundle and a tag; keys are a prefix plus the tag's string
        // form.
        if (bundle != null) {
            Object tag = getTag();
            if (tag != null) {
                bundle.putInt(NUMBER_OF_DECIMALS + tag, nDecimals);
                Editable text = getText();
                if (text != null) {
                    bundle.putString(TEXT_STR + tag, text.toString());
                }
            }
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            Object tag = getTag();
            if (tag != null) {
                // The mode is restored before the text, so the text is set under the matching
                // filters; 0 maps to setIntegerOnly and any other count to setDecimalsNumber,
                // which always allows 12 integer digits.
                if (bundle.containsKey(NUMBER_OF_DECIMALS + tag)) {
                    int anInt = bundle.getInt(NUMBER_OF_DECIMALS + tag);
                    if (anInt == 0) {
                        setIntegerOnly();
                    } else {
                        setDecimalsNumber(anInt);
                    }
                }
                if (bundle.containsKey(TEXT_STR + tag)) {
                    setText(bundle.getString(TEXT_STR + tag));
                }
            }
        }
    }
}
