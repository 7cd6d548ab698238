/*
 * Builds a legend row for a pie chart slice: setData puts the slice description in the text view
 * and a round dot of the slice colour to its left, drawn by the nested CircleDrawable. The dot's
 * edge size comes from Tools.toPx for 12 with the view's resources, and canManageView compares the
 * row's tag with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class ColorTextItem extends BaseItem {

    public static final String TAG = "ColorTextItem";

    private ColorTextItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_color_text);
    }

    public static void setData(View view, PieGraphicView.PieSlice pieSlice) {

        CustomTextView textView = (CustomTextView) view.findViewById(R.id.textView);

        // The drawable goes in the left slot; setCompoundDrawablesWithIntrinsicBounds sizes it
        // from getIntrinsicWidth and getIntrinsicHeight, both equal to pixelsEdge, so the dot sits
        // in a square box.
        textView.setCompoundDrawablesWithIntrinsicBounds(new CircleDrawable(pieSlice.getColor(), Tools.toPx(view.getResources(), 12)), null, null, null);

        textView.setText(pieSlice.getDescription());
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }


    /**
     * Draws a filled circle of the given color, used as the dot next to the text.
     */
    static class CircleDrawable extends Drawable {

        private Paint circlePainter;

        private int pixelsEdge;

        public CircleDrawable(int color, int pixelsEdge) {
            super();
            this.circlePainter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            this.circlePainter.setColor(color);
            this.pixelsEdge = pixelsEdge;
        }

        public void setColor(int color) {

            circlePainter.setColor(color);

            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {

            // Integer division: an edge of 30 gives radius 15 and a circle centred at (15, 15)
            // filling the 30 by 30 box; an odd edge such as 25 gives radius 12, so the circle is
            // 24 pixels wide and one pixel of the box stays empty.
            int radius = pixelsEdge / 2;

            canvas.drawCircle(radius, radius, radius, circlePainter);

        }

        @Override
        public void setAlpha(int alpha) {
            circlePainter.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            circlePainter.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicHeight() {
            return pixelsEdge;
        }

        @Override
        public int getIntrinsicWidth() {
            return pixelsEdge;
        }

    }
}
