/*
 * Shows a formatted amount with its decimal part smaller than the integer part, using text
 * appearance spans. Amounts come in through the setDecimal overloads, either formatted by
 * Tools.formatAmount or passed already formatted. setFormattedAmount then splits them at the last
 * decimal separator of the es-VE locale. The decimal size comes from the styleable attribute or
 * setDecimalTextSize, or defaults to three quarters of the text size. Saved text goes to the
 * application Session rather than the Bundle, keyed by the view's tag.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.interfaces.ISaveableInjector;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalTextView extends CustomTextView implements ISaveableInjector {

    /*---------- DEFINITIONS/CONSTANTS ----------*/
    private static final float DECIMAL_SCALE_FACTOR = 0.75f;
    /**
     * The tag is appended as a string; a null tag becomes "null", so all untagged instances share
     * one key.
     */
    private static final String SAVE_STATE_TEXT = "com.rensatec.buzz.commons.ui.components.DecimalTextView.SAVE_STATE_TEXT";
    /*---------- /DEFINITIONS/CONSTANTS ----------*/

    /*---------- MEMBERS ----------*/
    private float decimalTextSize = -1;
    /*---------- /MEMBERS ----------*/

    /*---------- CONSTRUCTORS/INITIALIZATION ----------*/
    public DecimalTextView(Context context) {
        super(context);
        initializeComponent(context, null, 0);
    }
    public DecimalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent(context, attrs, 0);
    }

    public DecimalTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initializeComponent(context, attrs, defStyle);
    }

    private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
        if (context != null && attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.DecimalTextView, defStyle, 0);
            if (values != null) {
                // getDimension returns pixels; a missing or zero value leaves decimalTextSize at
                // -1.
                float decimalTextSize = values.getDimension(0, 0);
                if (decimalTextSize > 0) {
                    setDecimalTextSize(decimalTextSize);
                }
                values.recycle();
            }
        }
    }
    /*---------- /CONSTRUCTORS/INITIALIZATION ----------*/

    /*---------- EXPOSED METHODS ----------*/
    public void setDecimalTextSize(float textSize) {
        // Stored as given; -1 is the value setFormattedAmount reads as "scale the text size".
        decimalTextSize = textSize;
    }

    public void setDecimal(Double decimal, String currencyLiteral) {
        // An empty or null result from Tools.formatAmount leaves the view empty.
        String formattedNumber = Tools.formatAmount(decimal, currencyLiteral);
        setFormattedAmount(formattedNumber);
    }

    public void setDecimal(String decimal, String currencyLiteral) {
        String formattedNumber = Tools.formatAmount(decimal, currencyLiteral);
        setFormattedAmount(formattedNumber);
    }

    /**
     * The text is already formatted, no need to apply a new format
     *
     * @param formattedText
     */
    public void setDecimal(String formattedText) {
        setFormattedAmount(formattedText);
    }
    /*---------- /EXPOSED METHODS ----------*/

    /*---------- HELPER METHODS ----------*/
    private void setFormattedAmount(String formattedNumber) {
        SpannableString spanString = null;
        // Null or empty input sets null text, which TextView shows as empty.
        if (!TextUtils.isEmpty(formattedNumber)) {
            spanString = new SpannableString(formattedNumber);
            // Always the es-VE separator, not the device's, so text with no such character gets no
            // spans.
            String decimalSeparator = Character.toString(DecimalFormatSymbols.getInstance(new Locale("es", "VE")).getDecimalSeparator());
            if (formattedNumber.contains(decimalSeparator)) {
                // The last occurrence is used, so earlier grouping characters stay in the integer
                // part: if the separator is ',', "1.234,56" splits into "1.234" and ",56", and the
                // separator takes the decimal size.
                int lastIndexOfSeparator = formattedNumber.lastIndexOf(decimalSeparator);
                // integer part based on our textSize
                int textSize = (int) getTextSize();
                TextAppearanceSpan numberSpan = new TextAppearanceSpan(null, Typeface.NORMAL, textSize, null, null);
                spanString.setSpan(numberSpan, 0, lastIndexOfSeparator, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // decimal part based on our textSize or decimalTextSize
                int decimalFinalTextSize = (int) (decimalTextSize == -1 ? textSize * DECIMAL_SCALE_FACTOR : decimalTextSize);
                TextAppearanceSpan decimalSpan = new TextAppearanceSpan(null, Typeface.NORMAL, decimalFinalTextSize, null, null);
                spanString.setSpan(decimalSpan, lastIndexOfSeparator, formattedNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spanString);
    }
    /*---------- /HELPER METHODS ----------*/

    /* -------------------------- */
    /* Interface implementations  */
    /* -------------------------- */
    @Override
    public void saveState(Bundle bundle) {
        // The bundle is not used; the displayed CharSequence is stored only when the context is a
        // BaseActivity and a session exists.
        Context context = getContext();
        if (context instanceof BaseActivity) {
            Session session = BuzzApplication.getSession();
            if (session != null) {
                session.putStateValue(SAVE_STATE_TEXT + getTag(), getText());
            }
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            Session session = BuzzApplication.getSession();
            if (session != null) {
                // Only a CharSequence value is applied, and it is set directly rather than through
                // setFormattedAmount.
                Object text = session.getStateValue(SAVE_STATE_TEXT + getTag());
                if (text instanceof CharSequence) {
                    setText((CharSequence) text);
                }
            }
        }
    }
    /* -------------------------- */
    /* /Interface implementations */
    /* -------------------------- */
}
