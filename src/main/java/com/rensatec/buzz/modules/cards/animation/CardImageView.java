/*
 * Draws card details over a card picture shown in this ImageView. The front gets a cvv arrow icon,
 * the pan, expiry date, holder name and an optional message box with an icon, an upper-case title
 * and a wrapped description. The back gets only the cvv. Callers set the bitmap, the text fields
 * and the side, and onDraw then places everything as fractions of the canvas width and of the
 * image's scaled height. Paints and description lines are built lazily on the first draw that
 * needs them and then cached, and clearMesasge drops the message caches so the next draw rebuilds
 * them. None of the setters request a redraw themselves.
 */
package com.rensatec.buzz.modules.cards.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.widget.CustomWidgetUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends {@link android.widget.ImageView} for drawing a decorated image
 * containing front/back info depending on the current display side of the image.
 */
public class CardImageView extends ImageView {

    /**
     * Caps the description at this many drawn lines. Any text past the last kept line is folded
     * into it and ellipsized.
     */
    private static final int MAX_MESSAGE_BOX_TEXT_LINES = 8;
    // card extra info
    private String pan;
    private String name;
    private String expDate;
    private String cvv;
    // message attributes
    private String message;
    private String messageDescription;

    /**
     * Decoded once in init and drawn on every front pass, scaled into cvvRect.
     */
    private Bitmap cvvIndicator;
    /**
     * Reused for each draw so onDraw does not allocate a Rect per frame. The same goes for
     * messageBitmapRect and messageBoxRect.
     */
    private Rect cvvRect = new Rect();
    /**
     * Built by ensureFrontPainter and never reset in this class, so its text size stays tied to
     * the canvas height seen on the first front draw.
     */
    private TextPaint frontPainter;
    private TextPaint backPainter;
    private TextPaint messagePainter;
    private Paint messageBackgroundPainter;
    // Tells whether the front or back of the card should be painted
    private AtomicBoolean isPaintingFront = new AtomicBoolean(true);
    // information about the image shown in this card image view
    private int hBitmap;
    private int wBitmap;
    private RectF messageBoxRect;

    private Bitmap messageBitmap;
    private Rect messageBitmapRect = new Rect();
    private int messageBackgroundColor;
    /**
     * One entry per drawn description line, computed for a given width by
     * ensureMessageDescriptionTexts. It is null until then and after clearMesasge.
     */
    private String[] messageDescriptionTexts;
    /**
     * Number of description lines, at most MAX_MESSAGE_BOX_TEXT_LINES. onDraw uses it to grow the
     * message box height.
     */
    private int textLinesSize;

    public CardImageView(Context context) {
        super(context);
        init();
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cvvIndicator = BitmapFactory.decodeResource(getResources(),
                R.drawable.ico_arrows_cvv);
        messageBoxRect = new RectF();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap zeroes both sizes, which turns off the overlay drawing in onDraw.
        if (bm == null) {
            wBitmap = hBitmap = 0;
        } else {
            wBitmap = bm.getWidth();
            hBitmap = bm.getHeight();
        }
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setMessage(String message, String messageDescription,
                           int messageIconResourceID, int messageAssociatedCardColorResourceID) {
        // clear previous message attributes
        clearMesasge();
        // The message is always shown in upper case
        this.message = (message != null) ? message
                .toUpperCase(Tools.getStringCaseComparisonLocale()) : "";
        this.messageDescription = messageDescription;
        // The decode may give null. onDraw then draws the title without an icon.
        messageBitmap = BitmapFactory.decodeResource(getResources(),
                messageIconResourceID);
        Resources res = getResources();
        // If resources are unavailable, the color stays at the -1 set by clearMesasge.
        if (res != null) {
            messageBackgroundColor =
                    res.getColor(messageAssociatedCardColorResourceID);
        }
    }

    /**
     * Clears all message attributes. The message painters and description
     * lines are recalculated on the next draw.
     */
    public void clearMesasge() {
        message = null;
        messageDescription = null;
        messageBitmap = null;
        // Stored as an ARGB int. ensureMessageBackgroundPainter copies it only when it creates a
        // new paint.
        messageBackgroundColor = -1;
        messagePainter = null;
        messageBackgroundPainter = null;
        messageDescriptionTexts = null;
    }

    public void setPaintFront() {
        isPaintingFront.set(true);
    }

    public void setPaintBack() {
        isPaintingFront.set(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        // Lets ImageView draw the picture first, so the text and icons below are painted on top of
        // it. The canvas size is read from the canvas rather than the view.
        super.onDraw(canvas);
        final Context context = getContext();
        if (w <= 0 || h <= 0 || hBitmap <= 0 || wBitmap <= 0 || context == null) {
            return;
        }
        canvas.save();
        /*
         * Calculate the real height of the image contained in this image view,
         * according to the width of this view and the aspect ratio of that
         * image.
         *
         * Based on that height, calculate the real y offset of the image in
         * this view.
         */
        final double division = (double) (hBitmap * w) / (double) wBitmap;
        final int realH = (int) Math.ceil(division);
        final int offsetY = (h - realH) / 2;
        if (isPaintingFront.get()) {
            ensureFrontPainter(h, context);
            /*
             * The cvv indicator is drawn as a square whose side is one eighth
             * of the view width
             */
            final int realCvvWidth = w / 8;
            // Calculate the coordinates of the cvv rectangle in this canvas
            final int cvvLeft = (w / 2) - (realCvvWidth / 2);
            final int cvvTop = offsetY;
            final int cvvRight = cvvLeft + realCvvWidth;
            final int cvvBottom = cvvTop + realCvvWidth;
            /*
             * Set the coordinates of the cvv rectangle
             */
            cvvRect.set(cvvLeft, cvvTop, cvvRight, cvvBottom);
            // Draw the cvv indicator bitmap inside the rectangle.
            canvas.drawBitmap(cvvIndicator, null, cvvRect, frontPainter);
            if (!TextUtils.isEmpty(pan)) {
                final float textSize = frontPainter.getTextSize();
                // The shared painter is enlarged only for the pan and restored right after, so the
                // later fields keep the base size.
                frontPainter.setTextSize(1.7f * textSize);
                float panTextX = w * 0.10f;
                float panTextY = offsetY + realH * 0.66f;
                canvas.drawText(pan, panTextX, panTextY, frontPainter);
                frontPainter.setTextSize(textSize);
            }
            if (!TextUtils.isEmpty(expDate)) {
                float expirationDateTextX = w * 0.54f;
                float expirationDateTextY = offsetY + realH * 0.80f;
                canvas.drawText(expDate, expirationDateTextX, expirationDateTextY,
                        frontPainter);
            }
            if (!TextUtils.isEmpty(name)) {
                float nameTextX = w * 0.10f;
                float nameTextY = offsetY + realH * 0.92f;
                // The name is cut with an ellipsis to 61% of the width so it cannot reach the
                // right side of the card.
                float realNameWidth = w * 0.61f;
                String ellipsizedText =
                        TextUtils.ellipsize(name, frontPainter, realNameWidth,
                                TextUtils.TruncateAt.END).toString();
                canvas.drawText(ellipsizedText, nameTextX, nameTextY, frontPainter);
            }
            if (!TextUtils.isEmpty(message)) {
                // With w = 500 the box spans x 25..475 (width 450), the margin is 18 and the inner
                // text width is 414.
                final float messageBoxLeft = w * 0.05f;
                final float messageBoxTop = offsetY + realH * 0.22f;
                final float messageBoxRight = w * 0.95f;
                final float messageBoxWidth = (messageBoxRight - messageBoxLeft);
                final float messageBoxMargin = messageBoxWidth * 0.04f;
                float messageTextWidth = messageBoxWidth - 2 * messageBoxMargin;
                final float messageBoxInnerWidth = messageTextWidth;
                final float messageBoxMinHeight = realH * 0.20f;
                // The painter must exist before the description lines are computed, since
                // ensureMessageDescriptionTexts measures with it and does nothing while it is
                // null.
                ensureMessagePainter(h, context);
                ensureMessageDescriptionTexts(messageBoxInnerWidth);
                float messageTextSize = messagePainter.getTextSize();
                // Example: 3 lines at text size 20 add 60 px. With realH 315 and top 111.3, the
                // bottom becomes 111.3 + 63 + 60 = 234.3.
                final float messageBoxTextLinesHeight = textLinesSize * messageTextSize;
                float messageBoxBottom =
                        messageBoxTop + messageBoxMinHeight + messageBoxTextLinesHeight;
                // Keeps the box bottom above h - offsetY, less a small fraction of the margin.
                float maxBoxHeight = h - offsetY - 0.22f * messageBoxMargin;
                if (messageBoxBottom > maxBoxHeight) {
                    messageBoxBottom = maxBoxHeight;
                }
                final float messageCornerRadius = messageBoxMargin;
                ensureMessageBackgroundPainter();
                messageBoxRect.set(messageBoxLeft, messageBoxTop, messageBoxRight,
                        messageBoxBottom);
                canvas.drawRoundRect(messageBoxRect, messageCornerRadius,
                        messageCornerRadius, messageBackgroundPainter);
                int messageBitmapWidth = 0;
                int messageBitmapHeight = 0;
                if (messageBitmap != null) {
                    // The icon is scaled to the text size in height, keeping its aspect ratio. A
                    // 64x48 icon at size 20 becomes 26x20 with integer division. The title width
                    // then shrinks by three icon widths (414 - 78 = 336) to leave room beside it.
                    messageBitmapHeight =
                            (int) (messageTextSize);
                    messageBitmapWidth =
                            (messageBitmap.getWidth() * messageBitmapHeight) /
                                    messageBitmap.getHeight();
                    messageTextWidth -= messageBitmapWidth * 3;
                }
                String ellipsizedText = TextUtils.ellipsize(this.message, messagePainter,
                        messageTextWidth, TextUtils.TruncateAt.END).toString();
                // Centres the title across the full box width. The description lines are centred
                // within the inner width instead.
                float messageTextX =
                        messageBoxLeft + (messageBoxWidth - messagePainter
                                .measureText(ellipsizedText)) / 2f;
                // Places the baseline so the glyphs' bottom (baseline plus descent) lands one text
                // size below the box top plus margin.
                float messageTextY =
                        messageBoxTop + messageBoxMargin
                                + messageTextSize - messagePainter.descent();
                // ascent() is negative, so this point lies half an ascent above the baseline,
                // roughly the middle of the upper-case letters.
                float messageTextCenterY =
                        messageTextY + messagePainter.ascent() / 2f;
                // Draw the message text
                canvas.drawText(ellipsizedText, messageTextX, messageTextY,
                        messagePainter);
                if (messageBitmap != null) {
                    // The icon's right edge sits half an icon width left of the title, leaving a
                    // gap, and the icon is vertically centred on messageTextCenterY.
                    int messageBitmapRight = (int) (messageTextX - messageBitmapWidth / 2);
                    int messageBitmapBottom =
                            (int) (messageBitmapHeight / 2 + messageTextCenterY);
                    int messageBitmapLeft = messageBitmapRight - messageBitmapWidth;
                    int messageBitmapTop = messageBitmapBottom - messageBitmapHeight;
                    messageBitmapRect.set(messageBitmapLeft,
                            messageBitmapTop,
                            messageBitmapRight,
                            messageBitmapBottom);
                    canvas.drawBitmap(messageBitmap, null, messageBitmapRect, messagePainter);

                }
                // Together with the per-line step below, the first description baseline falls 1.5
                // text sizes under the title baseline. Each later line is one text size lower.
                messageTextY += messageTextSize / 2f;
                final int descriptionCount = messageDescriptionTexts != null ?
                        messageDescriptionTexts.length : 0;
                for (int i = 0; i < descriptionCount; i++) {
                    String messageText = messageDescriptionTexts[i];
                    messageTextY += messageTextSize;
                    if (messageText != null) {
                        // Calculate the message text position in the canvas
                        messageTextX =
                                messageBoxLeft + messageBoxMargin + (messageBoxInnerWidth -
                                        messagePainter.measureText(messageText)) / 2f;
                        // Draw the message text
                        canvas.drawText(messageText, messageTextX, messageTextY,
                                messagePainter);
                    }
                }
            }
        } else {
            // The back shows only the cvv, in black with no shadow, at a slightly larger size
            // (h/20) than the front text.
            ensureBackPainter(h, context);
            if (!TextUtils.isEmpty(cvv)) {
                float cvvTextX = w * 0.68f;
                float cvvTextY = offsetY + realH * 0.60f;
                canvas.drawText(cvv, cvvTextX, cvvTextY, backPainter);
            }
        }
        canvas.restore();
    }

    /**
     * The color is fixed when the paint is created. setMessage clears the paint through
     * clearMesasge so a new color takes effect.
     */
    private void ensureMessageBackgroundPainter() {
        if (messageBackgroundPainter == null) {
            messageBackgroundPainter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            messageBackgroundPainter.setColor(messageBackgroundColor);
        }
    }

    private void ensureMessagePainter(int canvasHeight, Context context) {
        if (messagePainter == null) {
            messagePainter = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            messagePainter.setTextAlign(Paint.Align.LEFT);
            messagePainter.setColor(Color.WHITE);
            // Text size relative to the canvas height
            float textSize = canvasHeight / 22.0f;
            messagePainter.setTextSize(textSize);
            FontManager fontManager =
                    CustomWidgetUtils.getFontManager(context);
            messagePainter.setTypeface(fontManager.getTypeFace(
                    FontManager.FontStyles.HELVETICA_NEUE,
                    FontManager.FontTextStyles.NORMAL));
        }
    }

    /**
     * Split the message description into multiple lines in a way that all of
     * them fit the specified width
     */
    private void ensureMessageDescriptionTexts(float maxWidth) {
        // The lines are computed once per message. A later draw with a different maxWidth reuses
        // the cached lines until clearMesasge resets them.
        if (messageDescriptionTexts == null) {
            if (messagePainter != null) {
                // Trimming drops leading and trailing blanks so they don't create empty wrapped
                // lines. A null description is treated as an empty string.
                final String fullText = messageDescription == null ?
                        "" : messageDescription.trim();
                final int fullTextSize = fullText.length();
                /*
                 * We want a line spacing of 1.1
                 */
                StaticLayout staticLayout = new StaticLayout(fullText, messagePainter,
                        (int) maxWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.1f, 0, false);

                this.textLinesSize = staticLayout.getLineCount();
                if (textLinesSize > MAX_MESSAGE_BOX_TEXT_LINES) {
                    textLinesSize = MAX_MESSAGE_BOX_TEXT_LINES;
                }
                messageDescriptionTexts = new String[textLinesSize];
                for (int i = 0; i < textLinesSize; i++) {
                    String messageText;
                    // Every line except the last is cut exactly at the StaticLayout line bounds.
                    if (i < textLinesSize - 1) {
                        messageText = fullText.substring(staticLayout.getLineStart(i),
                                staticLayout.getLineEnd(i));
                    } else {
                        messageText = fullText.substring(staticLayout.getLineStart(i),
                                fullTextSize);
                        /*
                         * Note that the text might not have all the space needed to get
                         * drawn, so we must ellipsize it
                         */
                        messageText = TextUtils.ellipsize(messageText + "",
                                messagePainter, maxWidth,
                                TextUtils.TruncateAt.END).toString();
                    }
                    messageDescriptionTexts[i] = messageText;
                }

            }
        }
    }

    private void ensureFrontPainter(int canvasHeight, Context context) {

        if (frontPainter == null) {

            frontPainter = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            frontPainter.setColor(Color.WHITE);

            // Example: h = 440 gives a text size of 20 and a shadow radius of 20/22 ≈ 0.91, which
            // is raised to the 2 px floor.
            float textSize = canvasHeight / 22.0f;
            float shadowRadius = textSize / 22.f;

            if (shadowRadius < 2) {
                shadowRadius = 2;
            }

            final float shadowDistance = shadowRadius;
            frontPainter.setTextSize(textSize);

            FontManager fontManager =
                    CustomWidgetUtils.getFontManager(context);

            frontPainter.setTypeface(fontManager.getTypeFace(
                    FontManager.FontStyles.HELVETICA_NEUE,
                    FontManager.FontTextStyles.BOLD));

            // The shadow is offset by its own radius both right and down, which keeps the white
            // text readable on light card art.
            frontPainter.setShadowLayer(shadowRadius, shadowDistance,
                    shadowDistance, Color.BLACK);

        }

    }

    private void ensureBackPainter(int h, Context context) {

        if (backPainter == null) {

            backPainter = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            backPainter.setColor(Color.BLACK);

            // The size is taken from the canvas height on the first back draw only, because the
            // painter is then cached.
            float textSize = h / 20.0f;

            backPainter.setTextSize(textSize);

            FontManager fontManager =
                    CustomWidgetUtils.getFontManager(context);

            backPainter.setTypeface(fontManager.getTypeFace(
                    FontManager.FontStyles.HELVETICA_NEUE,
                    FontManager.FontTextStyles.BOLD));

        }

    }
}
