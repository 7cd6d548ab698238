package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * CustomTextView that can show its text justified: every line but the last one of each paragraph
 * is stretched to the full width by widening the spaces between its words.
 */
public class CustomJustifiedTextView extends CustomTextView {

    private boolean justified;

    public CustomJustifiedTextView(Context context) {
        super(context);
    }

    public CustomJustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomJustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the text, justified or not.
     */
    public void setText(String text, boolean justified) {
        this.justified = justified;
        setText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Layout layout = getLayout();
        if (!justified || layout == null) {
            super.onDraw(canvas);
            return;
        }

        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        final CharSequence text = layout.getText();
        final float left = getTotalPaddingLeft();
        final float top = getTotalPaddingTop();
        final float availableWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();

        for (int line = 0; line < layout.getLineCount(); line++) {
            final int start = layout.getLineStart(line);
            final int end = layout.getLineEnd(line);
            String lineText = text.subSequence(start, end).toString();
            // A line that ends its paragraph (or the text) keeps its natural spacing.
            final boolean lastOfParagraph = line == layout.getLineCount() - 1
                    || lineText.endsWith("\n");
            lineText = lineText.replace("\n", "");
            final float baseline = top + layout.getLineBaseline(line);

            if (lastOfParagraph) {
                canvas.drawText(lineText, left + layout.getLineLeft(line), baseline, paint);
            } else {
                drawJustifiedLine(canvas, lineText.trim(), left, baseline, availableWidth, paint);
            }
        }
    }

    private void drawJustifiedLine(Canvas canvas, String lineText, float left, float baseline,
                                   float availableWidth, Paint paint) {
        final String[] words = lineText.split(" +");
        if (words.length < 2) {
            canvas.drawText(lineText, left, baseline, paint);
            return;
        }
        float wordsWidth = 0f;
        for (String word : words) {
            wordsWidth += paint.measureText(word);
        }
        // The space left over is shared equally between the gaps of the line.
        final float gap = Math.max(paint.measureText(" "),
                (availableWidth - wordsWidth) / (words.length - 1));
        float x = left;
        for (String word : words) {
            canvas.drawText(word, x, baseline, paint);
            x += paint.measureText(word) + gap;
        }
    }
}
