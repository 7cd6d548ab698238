// Stand-in for com.polites.android.GestureImageView (gesture image view library, not served by any
// registry): an ImageView that shows its image fitted to the view, zooms with a pinch or a double tap,
// pans a zoomed image with a drag, and with setRecycle frees its bitmap when it leaves the window.
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean recycle;
    /** Zoom over the fitted size: 1 shows the whole image. */
    private float zoom = 1f;
    private float panX;
    private float panY;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panX -= distanceX;
                panY -= distanceY;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > 1f) {
                    zoom = 1f;
                    panX = 0f;
                    panY = 0f;
                    updateMatrix();
                } else {
                    zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** With recycle set, the bitmap shown is recycled when the view is detached from its window. */
    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        panX = 0f;
        panY = 0f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recycle) {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                super.setImageDrawable(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /** Zooms to the given factor keeping the point (focusX, focusY) of the view in place. */
    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        float factor = newZoom / zoom;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The image centre sits at (cx + panX, cy + panY); scale its offset from the focus.
        panX = (cx + panX - focusX) * factor + focusX - cx;
        panY = (cy + panY - focusY) * factor + focusY - cy;
        zoom = newZoom;
        updateMatrix();
    }

    /** Fits the image inside the view, applies zoom and pan, and keeps the image over the view. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float fit = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float scale = fit * zoom;
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;
        // A side smaller than the view stays centred; a larger one may move up to its edges.
        float maxPanX = Math.max(0f, (scaledWidth - viewWidth) / 2f);
        float maxPanY = Math.max(0f, (scaledHeight - viewHeight) / 2f);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - scaledWidth) / 2f + panX, (viewHeight - scaledHeight) / 2f + panY);
        setImageMatrix(matrix);
    }
}
