/*
 * An AutoCompleteTextView whose typeface is built from a font style plus a text style, resolved
 * through CustomWidgetUtils, and which can add an error drawable state. The constructors call
 * initializeComponent, which reads both styles from the XML attributes. Later calls to
 * setTypeface, setTextStyle or setFontStyle change one style and reapply the combined typeface.
 * setError toggles the flag that onCreateDrawableState turns into state_error.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.FontManager;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private static final int[] STATE_ERROR = { R.attr.state_error };

    private FontManager.FontStyles currentFontStyle;
    private FontManager.FontTextStyles currentTextStyle;

    private boolean error;

    public CustomAutoCompleteTextView(Context context) {
        super(context);

        initializeComponent(context, null, 0);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeComponent(context, attrs, 0);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeComponent(context, attrs, defStyle);
    }

    private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
        // Skipped in the layout editor, where only the framework's own typeface handling runs.
        if (!isInEditMode()) {
            // Font style
            currentFontStyle = CustomWidgetUtils.retrieveFontStyle(context, attrs, defStyle);

            // Text style
            if (currentTextStyle == null) {
                // The superclass constructor may already have set this field by calling the
                // overridden setTypeface; the field has no initializer, so that value survives and
                // this check keeps it.
                currentTextStyle = CustomWidgetUtils.retrieveTextStyle(attrs);
            }

            // Apply typeface
            setCurrentTypeface();
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            // Outside the editor the given Typeface is ignored: only its style number is kept and
            // mapped to a text style, then the typeface is rebuilt from both stored styles.
            currentTextStyle = CustomWidgetUtils.retrieveTextStyleFromInt(style);

            setCurrentTypeface();
        }
    }

    private void setCurrentTypeface() {
        Typeface typeface = CustomWidgetUtils.retrieveTypeface(getContext(), currentFontStyle,
                currentTextStyle);
        // If the lookup returns null, the current typeface stays as it is.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public void setTextStyle(FontManager.FontTextStyles textStyle) {
        this.currentTextStyle = textStyle;
        setCurrentTypeface();
    }

    public void setFontStyle(FontManager.FontStyles fontStyle) {
        this.currentFontStyle = fontStyle;
        setCurrentTypeface();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;

        if (isInEditMode()) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // Reserves one extra slot so mergeDrawableStates has room to append state_error
            // without overflowing the array.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (error) {
                mergeDrawableStates(drawableState, STATE_ERROR);
            }
        }

        return drawableState;
    }

    public void setError(boolean error) {
        this.error = error;
        refreshDrawableState();
    }

    public boolean isError() {
        return this.error;
    }

}
