package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and sets its height so that the image keeps its
 * aspect ratio (banners and full-width pictures).
 */
public class PreserveAspectRatioImageView extends ImageView {

    public PreserveAspectRatioImageView(Context context) {
        super(context);
    }

    public PreserveAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreserveAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        final int intrinsicWidth = drawable != null ? drawable.getIntrinsicWidth() : -1;
        final int intrinsicHeight = drawable != null ? drawable.getIntrinsicHeight() : -1;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Without an image of known size, or without a width to follow, the usual measure stands.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0 || widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int contentWidth = width - getPaddingLeft() - getPaddingRight();
            int height = Math.round((float) contentWidth * intrinsicHeight / intrinsicWidth)
                    + getPaddingTop() + getPaddingBottom();
            height = resolveSize(height, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }
}
