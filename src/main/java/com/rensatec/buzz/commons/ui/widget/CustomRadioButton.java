package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.FontManager;

/**
 * RadioButton custom widget
 * <p/>
 */
public class CustomRadioButton extends RadioButton {

    /**
     * These fields have no initializers on purpose. The super constructor may call setTypeface,
     * which sets currentTextStyle before field initializers run, and an initializer would
     * overwrite that value.
     */
    private FontManager.FontTextStyles currentTextStyle;
    private FontManager.FontStyles currentFontStyle;

    private boolean error;

    /**
     * This extra drawable state is set while the button is in error, so state list drawables can
     * style it.
     */
    private static final int[] STATE_ERROR = {R.attr.state_error};

    public CustomRadioButton(Context context) {
        super(context);
        initializeComponent(context, null, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeComponent(context, attrs, defStyle);
    }

    private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            currentFontStyle = CustomWidgetUtils.retrieveFontStyle(context, attrs, defStyle);
            // The text style is read from attrs only if setTypeface, called from the super
            // constructor, has not already set it.
            if (currentTextStyle == null) {
                currentTextStyle = CustomWidgetUtils.retrieveTextStyle(attrs);
            }
            setCurrentTypeface();
        }
    }

    /**
     * This method is invoked by Android OS while creating layout bases on XML file.
     *
     * @param tf    The {@link Typeface} to be set according to custom XML file.
     * @param style The style to be set for this widget.
     */
    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // Outside edit mode the passed typeface is ignored. Only the style int is kept, and the
        // font comes from the font manager.
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            //Let's set the corresponding style that we used in our custom XML file
            currentTextStyle = CustomWidgetUtils.retrieveTextStyleFromInt(style);
            setCurrentTypeface();
        }
    }

    private void setCurrentTypeface() {
        // Obtain the corresponding typeface.
        final Typeface typeface = CustomWidgetUtils.retrieveTypeface(getContext(), currentFontStyle, currentTextStyle);
        // The typeface is null when there is no font style or no BaseActivity context, and the
        // current typeface is then kept.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Sets the text style of this widget.
     *
     * @param textStyle The style to be set for this widget.
     */
    @SuppressWarnings("unused")
    public void setTextStyle(final FontManager.FontTextStyles textStyle) {
        currentTextStyle = textStyle;
        setCurrentTypeface();
    }

    @SuppressWarnings("unused")
    public void setFontStyle(FontManager.FontStyles fontStyle) {
        currentFontStyle = fontStyle;
        setCurrentTypeface();
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {

        final int[] drawableState;

        if (isInEditMode()) {

            drawableState = super.onCreateDrawableState(extraSpace);

        } else {

            // Here we combine the states with our custom ones (we may have more
            // than one).
            // Generate a new drawable state.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            // One slot was reserved above for this state. Each further custom state needs
            // extraSpace raised by one more.
            if (error) {
                // Add the error drawable state.
                mergeDrawableStates(drawableState, STATE_ERROR);
            }
        }

        return drawableState;
    }

    /**
     * Puts this radio button to error state.
     * <p/>
     * Refreshes the drawable state through {@link android.view.View#refreshDrawableState()}
     *
     * @param error The error state.
     */
    public void setError(final boolean error) {
        // The drawable state is refreshed only when the value actually changes.
        if (this.error != error) {
            this.error = error;
            refreshDrawableState();
        }
    }

    @SuppressWarnings("unused")
    public boolean isError() {
        return error;
    }
}
