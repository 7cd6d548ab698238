package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.FontManager;

/**
 * TextView custom widget
 * <p/>
 */
public class CustomTextView extends TextView {

    private FontManager.FontTextStyles currentTextStyle;
    private FontManager.FontStyles currentFontStyle;
    private LinearGradient fadingGradient;
    /**
     * 0 means no fade. A positive value is the width in pixels of the faded zone at the right end
     * of the text area.
     */
    private float fadingMargin = 0f;
    private int fadingGradientColor;
    private boolean error;

    private static final int[] STATE_ERROR = {R.attr.state_error};

    public CustomTextView(Context context) {
        super(context);
        initializeComponent(context, null, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeComponent(context, attrs, defStyle);
    }

    private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            currentFontStyle = CustomWidgetUtils.retrieveFontStyle(context, attrs, defStyle);
            if (currentTextStyle == null) {
                currentTextStyle = CustomWidgetUtils.retrieveTextStyle(attrs);
            }
            setCurrentTypeface();

            if (context != null && attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView,
                        defStyle, 0);
                if (a != null) {
                    // This reads the first CustomTextView attribute as a dimension in pixels. Zero
                    // or negative values are ignored.
                    float fadeMargin = a.getDimension(0, 0f);
                    if (fadeMargin > 0f) {
                        setFadingGradient(fadeMargin);
                    }
                    a.recycle();
                }
            }

            //Without an explicit fade margin, replace Android's own fading edge with the gradient.
            if (fadingMargin == 0f) {
                // Android's fading edge is turned off and its length reused as the gradient width,
                // so the two effects never draw together.
                int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
                if (horizontalFadingEdgeLength > 0) {
                    setHorizontalFadingEdgeEnabled(false);
                    setFadingGradient(horizontalFadingEdgeLength);
                }
            }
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
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            //Let's set the corresponding style that we used in our custom XML file
            currentTextStyle = CustomWidgetUtils.retrieveTextStyleFromInt(style);
            setCurrentTypeface();
        }
    }

    /**
     * This function is to set the size of gradient
     *
     * @param fadingMargin It is received set the size
     */
    public void setFadingGradient(final float fadingMargin) {
        // This only stores the width. The gradient is built in onSizeChanged, so a call after
        // layout takes effect on the next size change.
        this.fadingMargin = fadingMargin;
    }

    /**
     * Set the corresponding typeFace for current Font Style
     */
    private void setCurrentTypeface() {
        // Obtain the corresponding typeface.
        final Typeface typeface = CustomWidgetUtils.retrieveTypeface(getContext(), currentFontStyle, currentTextStyle);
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fadingMargin > 0) {
            buildFadingGradient(w);
        }

    }

    /**
     * Builds the fade in the current text color for a view of the given width. Example: width 300,
     * compound paddings 10 and 20, margin 50 give a text area of 270, with the fade running from
     * 220 to 270.
     */
    private void buildFadingGradient(int w) {
        int color = getCurrentTextColor();
        //Get color without alpha component
        int colorTransparent = color & 0x00FFFFFF;
        int leftPadding = getCompoundPaddingLeft();
        int rightPadding = getCompoundPaddingRight();
        float textWidth = w - leftPadding - rightPadding;
        //The gradient starts fadingMargin before the right edge of the text area.
        float fadingMargins = textWidth > fadingMargin ? textWidth - fadingMargin : 0;
        // When the text area is narrower than the margin, the fade covers all of it from 0.
        fadingGradient = new LinearGradient(fadingMargins, 0, textWidth, 0, color, colorTransparent, Shader.TileMode.CLAMP);
        fadingGradientColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Fading applies only to single-line text once a gradient has been built. Otherwise the
        // text draws normally.
        if (fadingGradient == null || layout == null || layout.getLineCount() != 1) {
            super.onDraw(canvas);
            return;
        }

        Paint paint = getPaint();
        int textHeight = getHeight();
        int textWidth = getWidth();

        // Example: width 300 with paddings 10 and 20 gives 271, and the fade is drawn only if the
        // line is wider.
        final float visibleWidth = textWidth + 1 - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final float textLineWidth = layout.getLineWidth(0);

        // The text is drawn twice: once clipped to the plain part, and once with the shader
        // clipped to the faded part.
        if (visibleWidth < textLineWidth) {
            final float gradientSize = visibleWidth > fadingMargin ? visibleWidth - fadingMargin
                    : 0;
            //Clip canvas to let the text normal in left side
            canvas.save();
            canvas.clipRect(0, 0, gradientSize, textHeight);
            super.onDraw(canvas);
            canvas.restore();

            //Clip canvas to convert the right side of the text in a gradient
            if (getCurrentTextColor() != fadingGradientColor) {
                buildFadingGradient(textWidth);
            }
            paint.setShader(fadingGradient);
            paint.clearShadowLayer();
            canvas.save();
            canvas.clipRect(gradientSize, 0, textWidth, textHeight);
            super.onDraw(canvas);
            canvas.restore();
            //Return paint to original state for the next draw
            paint.setShader(null);
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        } else {
            // This clears any shader left on the shared paint so text that fits is drawn in its
            // plain color.
            paint.setShader(null);
            super.onDraw(canvas);
        }
    }

    /**
     * Returns if this view is in error state.
     *
     * @return error if this view is in an error state.
     */
    @SuppressWarnings("unused")
    public boolean isError() {
        return error;
    }

    /**
     * Puts this component to error state.
     * <p/>
     * Refreshes the drawable state through {@link android.view.View#refreshDrawableState()}
     *
     * @param error The error state.
     */
    public void setError(final boolean error) {
        // Unlike the other widgets, this refreshes even when the value is unchanged.
        this.error = error;
        refreshDrawableState();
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

            // One slot was reserved above for this state.
            if (error) {
                // Add the error drawable state.
                mergeDrawableStates(drawableState, STATE_ERROR);
            }
        }

        return drawableState;
    }

}
