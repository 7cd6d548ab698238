package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

import com.rensatec.buzz.commons.ui.FontManager;

/**
 * Switch custom widget
 * <p/>
 */
public class CustomSwitch extends Switch {

    /**
     * These fields have no initializers because setTypeface may set currentTextStyle during the
     * super constructor, and an initializer would then reset it.
     */
    private FontManager.FontTextStyles currentTextStyle;
    private FontManager.FontStyles currentFontStyle;

    public CustomSwitch(Context context) {
        super(context);
        initializeComponent(context, null, 0);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent(context, attrs, 0);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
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
     * @param tf    The {@link android.graphics.Typeface} to be set according to custom XML file.
     * @param style The style to be set for this widget.
     */
    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // Outside edit mode only the style int is used. The typeface comes from the font manager.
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
        // A null typeface, from a missing font style or a missing BaseActivity context, leaves the
        // current typeface unchanged.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

}
