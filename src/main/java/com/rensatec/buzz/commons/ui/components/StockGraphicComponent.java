package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.widget.CustomWidgetUtils;
import com.rensatec.buzz.model.BuzzStockGraphicInformation;
import com.rensatec.buzz.model.BuzzStockGraphicInformation.BuzzStockGraphicAbscissaMarker;
import com.rensatec.buzz.model.BuzzStockGraphicInformation.BuzzStockGraphicPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A view that draws a stock graphic with its trade line, volume bars and amounts.
 */
public class StockGraphicComponent extends View implements Runnable {

    /**
     * For the global graphic view
     */
    public static final int GLOBAL_VIEW_MODE = 0;
    /**
     * For the stock point view.
     */
    public static final int POINT_STOCK_VIEW_MODE = 1;
    /**
     * The period of the change in the loop.
     */
    private static final long LOOP_PERIOD = 40;

    /**
     * The threshold that must reach the finger motion to consider it is a fling.
     */
    private static final int FLING_THRESHOLD = 50;

    /**
     * The time below which we consider a pulse be short (in milliseconds).
     */
    private static final long SHORT_PRESS_TIME = 200;

    /**
     * The number of decimal for a stock trade.
     */
    private static final int DECIMAL_COUNT = 3;

    /**
     * Width kept free of the plot at the right for the amount labels.
     */
    private static final float RIGHT_MARGIN_DP = 50;

    /**
     * Distance from the view bottom to firstLine, where the time strip starts and the volume bars
     * stand.
     */
    private static final float FIRST_LINE_MARGIN_BOTTOM_DP = 50;

    private static final float TIME_RECT_HEIGHT_DP = 30;

    private static final float TIME_RECT_EXTRA_WIDTH_DP = 0;

    private static final int FILL_CHART_GRADIENT_TOP_COLOR = 0x80009ee5;

    private static final int FILL_CHART_GRADIENT_BOTTOM_COLOR = 0x80ffffff;

    private static final int LIGHT_GRAY_COLOR = 0xffaeaeae;

    private static final int WHITE_COLOR = 0xaaffffff;

    private Context context;

    private Paint backgroundPaint;

    private Paint thickLinePaint;

    private Paint thinLinePaint;

    private Paint pathPaint;

    private Paint pathBorderPaint;

    private Path path;

    private Path pathBorder;

    private Paint timeRectPaint;

    private Paint dateLabelPaint;

    private Paint amountLabelPaint;

    private Paint amountBackgroundPaint;

    private Paint volumePaint;

    private Paint bubbleLabelTextPaint;

    private Paint bubbleValueTextPaint;

    private Paint bubbleSmallValueTextPaint;

    private Paint bubbleDateTextPaint;

    private Drawable ballDrawable;

    private Drawable bubbleDrawable;

    private float displayDensity;

    private int height;

    private BuzzStockGraphicInformation.BuzzStockGraphicPoint selectedPoint;

    private BuzzStockGraphicInformation info;

    private Point selectedCoordinate = null;

    private volatile boolean endLoop;

    private int viewMode;

    private Thread paintThread;

    double minStockTradeToRepresent;

    private String currency;

    private double graphicScale;

    private double maxStockVolume = 0;

    private double mainDivision;

    private double smallestStockTradeLine;

    private double yAxixSmallestStockTradePosition;

    private double minStockTrade = 0;

    private double maxStockTrade = 0;

    private float initialPosX, scrollSpeed;

    private int width;

    private double timeScale;

    private boolean graphicHidden;

    /**
     * null when no amount label fits the view.
     */
    private GraphicAmountStringInformation[] amountInfo;

    /* The position of the first point of the graphic. */
    private int fistPointXPosition;

    /**
     * -1 means no press is being tracked.
     */
    private float pressedX = -1;

    private float pressedY = -1;

    private float upX = -1;

    private float upY = -1;

    /**
     * 0 lets run() take its first step at once.
     */
    private long lastTime = 0;

    private long timeInitial;

    private boolean calculatingSpeed;

    private boolean shortPress;

    private long shortPressTime = -1;

    private double widthGraph = 0;

    private Vector<BuzzStockGraphicAbscissaMarker> abscissaMarkerUsed;

    private boolean flagAmounts = true;

    private GraphicPointChangeListener pointChangeListener;

    private float bubbleValueMaxWidth = 0;

    public GraphicPointChangeListener getPointChangeListener() {
        return this.pointChangeListener;
    }

    public void setPointChangeListener(
            GraphicPointChangeListener pointChangeListener) {
        this.pointChangeListener = pointChangeListener;
    }

    /**
     * The only way to stop the thread the constructor starts. The thread exits after its current
     * iteration.
     */
    public void endLoop() {
        this.endLoop = true;
        paintThread = null;
    }

    public StockGraphicComponent(final Context context) {
        super(context);
        initializeComponent(context);

    }

    public StockGraphicComponent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initializeComponent(context);
    }

    public StockGraphicComponent(final Context context,
                                 final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeComponent(context);
    }

    private void initializeComponent(final Context context) {

        this.context = context;
        // Density is read before initColors, because text sizes and the border stroke are given in
        // dp. Example: 12 dp at density 2 is 24 px.
        this.displayDensity = getResources().getDisplayMetrics().density;

        this.abscissaMarkerUsed = new Vector<BuzzStockGraphicInformation.BuzzStockGraphicAbscissaMarker>();

        initColors();

        ballDrawable = this.getResources().getDrawable(R.drawable.bgraphic_ball_icon);
        bubbleDrawable = this.getResources().getDrawable(R.drawable.bg_graphic_label);

        this.path = new Path();
        this.pathBorder = new Path();

        this.viewMode = GLOBAL_VIEW_MODE;

        selectedPoint = null;

        // Every instance starts its own animation thread, and it runs until endLoop is called.
        paintThread = new Thread(this);
        paintThread.start();
    }

    public BuzzStockGraphicInformation.BuzzStockGraphicPoint getSelectedPoint() {
        return this.selectedPoint;
    }

    private void initColors() {

        Typeface helveticaTF = null;
        Typeface stagTF = null;

        final FontManager fontManager = CustomWidgetUtils
                .getFontManager(context);
        // Without a font manager, the paints keep the default typeface.
        if (fontManager != null) {
            helveticaTF = fontManager.getTypeFace(
                    FontManager.FontStyles.HELVETICA_NEUE,
                    FontManager.FontTextStyles.NORMAL);
            stagTF = fontManager.getTypeFace(
                    FontManager.FontStyles.STAG_SANS,
                    FontManager.FontTextStyles.NORMAL);
        }

        // Graphic background color
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(this.getResources()
                .getColor(R.color.kmw));

        this.thinLinePaint = new Paint();
        this.thinLinePaint.setAntiAlias(true);
        this.thinLinePaint.setStyle(Paint.Style.STROKE);
        this.thinLinePaint.setColor(this.getResources()
                .getColor(R.color.kmw));

        // Horizontal lines color
        this.thickLinePaint = new Paint();
        this.thickLinePaint.setAntiAlias(true);
        this.thickLinePaint.setStyle(Paint.Style.STROKE);
        this.thickLinePaint.setColor(LIGHT_GRAY_COLOR);

        this.dateLabelPaint = new Paint();
        this.dateLabelPaint.setAntiAlias(true);
        this.dateLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.dateLabelPaint.setTextSize(12 * displayDensity);
        // Abscissa labels color
        this.dateLabelPaint.setColor(this.getResources().getColor(
                R.color.km4));
        if (helveticaTF != null) {
            this.dateLabelPaint.setTypeface(helveticaTF);
        }

        this.pathBorderPaint = new Paint();
        this.pathBorderPaint.setAntiAlias(true);
        this.pathBorderPaint.setStyle(Paint.Style.STROKE);
        this.pathBorderPaint.setStrokeWidth(2 * displayDensity);
        this.pathBorderPaint.setColor(this.getResources()
                .getColor(R.color.b1));

        this.timeRectPaint = new Paint();
        this.timeRectPaint.setAntiAlias(true);
        this.timeRectPaint.setStyle(Paint.Style.FILL);
        this.timeRectPaint.setColor(WHITE_COLOR);

        this.amountLabelPaint = new Paint();
        this.amountLabelPaint.setAntiAlias(true);
        this.amountLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.amountLabelPaint.setTextSize(12 * displayDensity);

        this.amountLabelPaint.setColor(this.getResources().getColor(
                R.color.km3));
        this.amountLabelPaint.setTextAlign(Paint.Align.RIGHT);
        if (helveticaTF != null) {
            this.amountLabelPaint.setTypeface(helveticaTF);
        }

        this.amountBackgroundPaint = new Paint();
        this.amountBackgroundPaint.setAntiAlias(true);
        this.amountBackgroundPaint.setStyle(Paint.Style.FILL);
        this.amountBackgroundPaint.setColor(LIGHT_GRAY_COLOR);

        this.pathPaint = new Paint();
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.volumePaint = new Paint();
        this.volumePaint.setAntiAlias(true);
        this.volumePaint.setStyle(Paint.Style.FILL);
        this.volumePaint.setColor(this.getResources()
                .getColor(R.color.bm3));

        this.bubbleLabelTextPaint = new Paint();
        this.bubbleLabelTextPaint.setAntiAlias(true);
        this.bubbleLabelTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bubbleLabelTextPaint.setTextSize(11 * displayDensity);
        this.bubbleLabelTextPaint.setColor(this.getResources()
                .getColor(R.color.kmw));
        this.bubbleLabelTextPaint.setTextAlign(Paint.Align.LEFT);
        if (helveticaTF != null) {
            this.bubbleLabelTextPaint.setTypeface(stagTF);
        }

        this.bubbleValueTextPaint = new Paint();
        this.bubbleValueTextPaint.setAntiAlias(true);
        this.bubbleValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bubbleValueTextPaint.setTextSize(15 * displayDensity);
        this.bubbleValueTextPaint.setColor(this.getResources()
                .getColor(R.color.kmw));
        this.bubbleValueTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (helveticaTF != null) {
            this.bubbleValueTextPaint.setTypeface(stagTF);
        }

        this.bubbleSmallValueTextPaint = new Paint();
        this.bubbleSmallValueTextPaint.setAntiAlias(true);
        this.bubbleSmallValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bubbleSmallValueTextPaint.setTextSize(13 * displayDensity);
        this.bubbleSmallValueTextPaint.setColor(this.getResources()
                .getColor(R.color.kmw));
        this.bubbleSmallValueTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (helveticaTF != null) {
            this.bubbleSmallValueTextPaint.setTypeface(stagTF);
        }

        this.bubbleDateTextPaint = new Paint();
        this.bubbleDateTextPaint.setAntiAlias(true);
        this.bubbleDateTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.bubbleDateTextPaint.setTextSize(9 * displayDensity);
        this.bubbleDateTextPaint.setColor(this.getResources()
                .getColor(R.color.kmw));
        this.bubbleDateTextPaint.setTextAlign(Paint.Align.LEFT);
        if (helveticaTF != null) {
            this.bubbleDateTextPaint.setTypeface(stagTF);
        }

    }

    /**
     * Set all contents of an stock info
     *
     * @param info            the stock info to plot on screen
     * @param currency        the currency used to format the amounts
     * @param currencyFollows currently not used
     */
    public void setContents(final BuzzStockGraphicInformation info, final String currency, final boolean currencyFollows) {
        // A null info is ignored, and the previous contents stay.
        if (info != null) {
            this.info = info;
            this.currency = currency;
            // The order matters: the layout needs the time scale, and the markers and amounts need
            // the width, division and grid line the layout computes.
            calculateTimeScale();
            calculateGraphicLayout();
            storeAbscissaMarkersToDisplay();
            this.amountInfo = generateAmountsInfo(this.height);
            postInvalidate();
            // Hides the amount labels until onDraw has drawn a grid line for the new amounts.
            flagAmounts = true;
            // Reserves bubble width for the wider of the plain texts of the maximum volume and the
            // maximum trade.
            this.bubbleValueMaxWidth = Math.max(this.bubbleValueTextPaint.measureText(String.valueOf(info.getStockMaxVolume())), this.bubbleValueTextPaint.measureText(String.valueOf(info.getStockMaxTrade())));
        }

    }

    /**
     * timeScale is pixels per normalized time unit, proportional to the usable width with a factor
     * per graphic type. Types outside the switch keep the previous value, which starts at 0. The
     * measured width must already be known: with 0, the usable width, and so the scale, is
     * negative.
     */
    private void calculateTimeScale() {
        // The size of the control
        int graphicType = info.getGraphicType();
        this.width = (int) (this.getMeasuredWidth() - RIGHT_MARGIN_DP
                * displayDensity);

        // The graphic time scale. It gives the number of pixels of the control
        // per normalized time unit
        switch (graphicType) {
            case 0:
                this.timeScale = 2.5e-08 * width;
                break;
            case 1:
                this.timeScale = 6.4e-09 * width;
                break;
            case 2:
                this.timeScale = 5.833333333333333e-10 * width;
                break;
            case 5:
                this.timeScale = 9.500000000000001e-11 * width;
                break;
            case 6:
                this.timeScale = 4.666666666666666e-11 * width;
                break;
        }

    }

    /**
     * Calculates the layout of an graphic.
     * The point objects stored in the array should be sorted by the property stockTradeTime.
     */
    private void calculateGraphicLayout() {
        // Analyze the stock minimum and maximum
        analyzeStockInformationToDisplay();
        // Calculates all the parameter to be used for represent all points and
        // lines on screen
        calculateGraphicParameters();
    }

    /**
     * Analyze the stock info to obtain the maximum and the minimum values.
     */
    private void analyzeStockInformationToDisplay() {
        this.maxStockTrade = info.getStockMaxTrade();
        this.minStockTrade = info.getStockMinTrade();
        this.maxStockVolume = info.getStockMaxVolume();
    }

    /**
     * Lays out the trade area vertically from the measured size, so it must run after measurement.
     * Example: a usable width of 620 px and a height of 400 give a bottom padding of 15, a volume
     * band of 21 (15 + 6) and a top padding of 7. Trades then occupy y 7 to 364, a range of 357
     * px.
     */
    private void calculateGraphicParameters() {

        // The size of the control
        this.width = (int) (this.getMeasuredWidth() - RIGHT_MARGIN_DP
                * displayDensity);
        this.height = this.getMeasuredHeight();

        // The nominal height of the bottom available part of the graphic
        final int NOMINAL_GRAPHIC_BOTTOM_POINT = 1 * this.width / 40;
        // The height of the bars representing the maximum volume
        final int MAX_STOCK_VOLUME_HEIGHT = this.width / 40
                + this.width / 100;
        // The height of the upper bar to clean the border of the line graphic
        final int TOP_GRAPHIC_PADDING = this.width / 80;

        final long timeSpan = info.getNormalizedTimeSpan();

        // Retrieves de pixels in an abscissa generated by a time unit in the
        // graphic

        final double timeToAbscissaRate = getTimeSpanToGraphicPointsRate();

        // The two parameters that divide the content of the graphic, so we can
        // calculate the rate.
        int graphicBottomPoint = this.height - NOMINAL_GRAPHIC_BOTTOM_POINT
                - MAX_STOCK_VOLUME_HEIGHT;
        final int graphicTopPoint = TOP_GRAPHIC_PADDING;

        final int graphicRange = graphicBottomPoint - graphicTopPoint;
        // Prices for the minimum and maximum points in the time series

        double tradeRange = this.maxStockTrade - this.minStockTrade;
        // The total amount range represented in the graphic

        final double TOP_GRAPHIC_RANGE_MULTIPLIER = 0.4;
        final double BOTTOM_GRAPHIC_RANGE_MULTIPLIER = 0.65;

        double tradeRangeRepresented;
        // A flat series would give a zero range and an infinite scale. With volume, it is shown in
        // a window from 90 % to 110 % of its price. With neither range nor volume, a fixed window
        // from -10 to 0 is used.
        if (tradeRange == 0) {
            if (this.maxStockVolume != 0) {
                this.minStockTradeToRepresent = this.maxStockTrade * 0.9;
                tradeRangeRepresented = this.maxStockTrade * 0.2;
            } else {
                this.minStockTradeToRepresent = -10;
                tradeRangeRepresented = 10;
            }
        } else {
            // Pads the window by 0.4 of the range below the minimum and 0.25 above the maximum
            // (1.65 - 0.4). Example: prices from 100 to 120 are shown over 92 to 125, a span of
            // 33, giving 357 / 33, about 10.8 px per unit.
            this.minStockTradeToRepresent = this.minStockTrade
                    - tradeRange * TOP_GRAPHIC_RANGE_MULTIPLIER;
            tradeRangeRepresented = tradeRange
                    * (1.0 + BOTTOM_GRAPHIC_RANGE_MULTIPLIER);
        }

        // The number of pixel by minimum variation in the amount of transaction
        // rate
        this.graphicScale = (graphicRange) / tradeRangeRepresented;

        // The exact amount difference between horizontal lines
        this.mainDivision = tradeRangeRepresented / 7.0;
        this.mainDivision = Tools
                .roundToOneNonZeroDigit(this.mainDivision);

        // Number of minimum divisions (lines) to get as smaller or equal at an
        // intercept of the axis y
        double divisions = minStockTrade / this.mainDivision;
        // The lowest grid line is the largest multiple of the division not above the real minimum.
        // Example: a division of 5 and a minimum of 103 give 100.
        double floor = Math.floor(divisions);
        this.smallestStockTradeLine = floor * this.mainDivision;

        // Screen y of that grid line, the reference every amountToY call uses: 364 - 10.8 * (100 -
        // 92), about 277.
        this.yAxixSmallestStockTradePosition = graphicBottomPoint
                - this.graphicScale
                * (this.smallestStockTradeLine - this.minStockTradeToRepresent);

        // The position of the first point of the graphic. 0 on real coordinates
        this.fistPointXPosition = 0;
        // The first point is shifted so the whole graphic fits
        int type = info.getGraphicType();

        // Types other than 0 are centred when they fit, and otherwise shifted left so their end
        // meets the right edge. Example: a 400 px graphic in 620 px starts at 110, and a 900 px
        // one starts at -280.
        if (type != 0) {

            final int graphicWidthNominalExtension = (int) (timeSpan * timeToAbscissaRate);
            if (graphicWidthNominalExtension < this.width) {
                this.fistPointXPosition = (this.width - graphicWidthNominalExtension) / 2;
            } else {
                this.fistPointXPosition = this.width
                        - graphicWidthNominalExtension;
            }
            this.widthGraph = graphicWidthNominalExtension;

        } else {
            // Type 0 keeps its first point at x 0 here; run() clamps it through scrollDay on its
            // next tick.
            if (type == 0) {

                final int graphicWidthNominalExtension = (int) (timeSpan * timeToAbscissaRate);
                this.widthGraph = graphicWidthNominalExtension;
            }
        }
    }

    /**
     * Stores the abscissa markers used to paint the time labels.
     */
    private void storeAbscissaMarkersToDisplay() {
        final int NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET = this.width / 160;

        int type = info.getGraphicType();

        final Vector<BuzzStockGraphicAbscissaMarker> markerVector = info
                .getAbscissaMarkers();
        // Cleared first, so repeated setContents calls don't accumulate markers.
        this.abscissaMarkerUsed.removeAllElements();

        // Both branches of the overlap test keep the marker. minimalTextLeft only tracks where the
        // next label may start.
        if (type == 0 || type == 2) {
            // All the markers are kept, tracking where the next text may start
            double duration = this.getTimeSpanToGraphicPointsRate();
            double minimalTextLeft = NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;

            for (int index = 0; index < markerVector.size(); index++) {

                final BuzzStockGraphicAbscissaMarker marker = markerVector
                        .elementAt(index);

                final double x = marker.getAbscissaPoint() * duration;
                final String text = marker.getAbscissaText();

                final double textLeft = x
                        + NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;

                final int textWidth = (int) this.dateLabelPaint
                        .measureText(text);

                double textRight = textLeft + textWidth;

                if (textLeft >= minimalTextLeft) {
                    // The text does not overlap the previous one
                    this.abscissaMarkerUsed.addElement(marker);
                    minimalTextLeft = textRight + NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;
                } else {
                    // The text overlaps the previous one, so minimalTextLeft is
                    // calculated from the marker position
                    textRight = x - NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;
                    this.abscissaMarkerUsed.addElement(marker);
                    minimalTextLeft = textRight + NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;
                }
            }
        } else {

            // Other types keep only markers with non-empty text, and the text must not be null.
            for (int index = 0; index < markerVector.size(); index++) {
                final BuzzStockGraphicAbscissaMarker marker = markerVector
                        .elementAt(index);
                final String text = marker.getAbscissaText();

                if (text.length() > 0) {
                    this.abscissaMarkerUsed.addElement(marker);
                }
            }
        }

    }

    /**
     * This procedure generates an array with all the information about how to show the amounts in the horizontal axis.
     *
     * @param controlHeight The height used to generate the amount set.
     * @return The amount information items, or null when there is none.
     */
    private GraphicAmountStringInformation[] generateAmountsInfo(
            final int controlHeight) {

        // Builds one label per grid step, from one step below the lowest grid line up to the top
        // of the view. A label is kept only if its box, borderHeight tall with borderOffset around
        // it, fits vertically. With a width of 620 and a height of 400 the box is 15 px and the
        // offset 5, so a line at y 20 is dropped and one at y 30 is kept. Returns null when no
        // label fits.
        final int NOMINAL_TRADE_BORDER_HEIGHT = 1 * this.width / 40;
        final int NOMINAL_TRADE_BORDER_VERTICAL_OFFSET = this.height / 77;
        final int AMOUNT_MAX_TEXT_WIDTH = this.width / 80;
        int decimalCount = 0;
        int maxTextWidth = AMOUNT_MAX_TEXT_WIDTH;

        GraphicAmountStringInformation[] amountsInfo = null;
        Vector<GraphicAmountStringInformation> amountTextInformation = new Vector<GraphicAmountStringInformation>();

        int borderHeight = NOMINAL_TRADE_BORDER_HEIGHT;
        int borderOffset = NOMINAL_TRADE_BORDER_VERTICAL_OFFSET;

        // The first position
        double divisions = this.smallestStockTradeLine / this.mainDivision;
        int floor = (int) (divisions);
        // Starts one division below the lowest grid line, e.g. at 95 for a line at 100 with a
        // division of 5.
        double amountToStart = (floor - 1) * this.mainDivision;

        // Position for the amount
        int y = amountToY(amountToStart,
                (int) this.yAxixSmallestStockTradePosition,
                this.smallestStockTradeLine, this.graphicScale);

        // Decimals are shown only when the division is below one
        if (this.mainDivision > 0 && this.mainDivision < 1) {
            decimalCount = DECIMAL_COUNT;
        }
        int borderTop, borderBottom;

        // While there is right place to draw the amounts text
        while (y > 0) {

            // The drawing rectangle
            borderBottom = y - borderOffset;
            borderTop = borderBottom - borderHeight;

            // Check if the amount is inside the limits of the view
            if ((borderTop - borderOffset) >= 0
                    && (borderBottom + borderOffset) < controlHeight) {

                String formattedAmount = null;
                formattedAmount = Tools.formatAmount(Double.valueOf(amountToStart),
                        this.currency, decimalCount, false);

                // Keep track of the widest amount text
                int textWidth = (int) this.dateLabelPaint
                        .measureText(formattedAmount);

                if (textWidth > maxTextWidth) {
                    maxTextWidth = textWidth;
                }

                GraphicAmountStringInformation amountInfo = new GraphicAmountStringInformation(
                        formattedAmount, textWidth, borderTop, 0,
                        borderHeight, amountToStart, y);
                amountTextInformation.addElement(amountInfo);

            }
            // Now the next amount
            amountToStart += this.mainDivision;

            // Position for the amount
            y = amountToY(amountToStart, (int) this.yAxixSmallestStockTradePosition,
                    this.smallestStockTradeLine, this.graphicScale);

        }
        // The array is created with size only if some items have been added to
        // the vector
        if (amountTextInformation.size() > 0) {

            amountsInfo = new GraphicAmountStringInformation[amountTextInformation
                    .size()];
            amountTextInformation.copyInto(amountsInfo);
        }

        return amountsInfo;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (info != null) {

            final int width = (int) (this.getMeasuredWidth() - this.displayDensity * RIGHT_MARGIN_DP);
            final int height = this.getMeasuredHeight();
            // firstLine is the bottom of the plot, 50 dp above the view bottom. The time strip
            // starts there and the volume bars stand on it, while grid lines and amounts stay
            // above it.
            final int firstLine = height
                    - (int) (FIRST_LINE_MARGIN_BOTTOM_DP * displayDensity);

            // The drawing order sets the layering: the fill covers the grid lines, the amount
            // column painted by drawAmounts covers whatever lies under it, and the bubble comes
            // last so nothing hides it.
            if (!this.graphicHidden) {

                // Draw the horizontal amount lines, and determine if the
                // amounts should be written in the graphic or not.
                drawHorizontalTradeLines(canvas, this.amountInfo, firstLine);

                // Draw the filled trade graphic and its border.
                drawTradeBackground(canvas, this.fistPointXPosition, width,
                        height);

                // Draw the values for the x axis.
                drawAbscissaText(canvas, this.fistPointXPosition,
                        this.getMeasuredWidth(), height);

                // Draw the volume bars at the bottom of the graphic.
                drawVolume(canvas, this.fistPointXPosition, width, height);

                if (this.viewMode == POINT_STOCK_VIEW_MODE) {
                    this.drawPoint(canvas, this.fistPointXPosition, firstLine);
                }

                // Amount labels are drawn only after drawHorizontalTradeLines has drawn a line and
                // cleared the flag. This also means amountInfo is not null when drawAmounts reads
                // its length.
                if (this.flagAmounts) {
                    this.flagAmounts = true;
                } else {
                    // Draw the amount string in the right position.
                    drawAmounts(canvas, this.amountInfo, firstLine);
                }

                if (this.viewMode == POINT_STOCK_VIEW_MODE) {
                    this.drawBubble(canvas, this.fistPointXPosition);
                }
            }

        }
    }

    /**
     * Draws a grid line for each positive amount above the time strip. Drawing any line clears
     * flagAmounts, so onDraw then writes the labels.
     */
    private void drawHorizontalTradeLines(final Canvas canvas,
                                          final GraphicAmountStringInformation[] amountInfo,
                                          final int firstPosition) {
        int position, theX;
        double value;
        int amountCount;
        GraphicAmountStringInformation amountInformation;

        if (amountInfo != null) {
            // The initial x of the stroke
            theX = 0;

            // Only if the position of the horizontal line is greater than 0 and
            // inside the bounds of the view
            amountCount = amountInfo.length;
            for (int index = 0; index < amountCount; index++) {

                amountInformation = amountInfo[index];

                if (amountInformation != null) {

                    // Position for the amount
                    position = amountInformation.getAmountYPosition();
                    value = amountInformation.getAmountValue();

                    if ((value > 0) && (position < firstPosition)) {

                        this.flagAmounts = false;

                        canvas.drawLine(theX, position,
                                (int) (this.getWidth() - RIGHT_MARGIN_DP
                                        * displayDensity), position,
                                this.thickLinePaint);
                    }
                }
            }
        }
    }

    /**
     * This method draws the shape limited by the graphic and the bottom of the view.
     *
     * @param canvas             Canvas where to draw.
     * @param aFistPointXPosition The position of the first point to draw.
     * @param width              Width used in the canvas.
     * @param height             Height used in the canvas.
     */
    private void drawTradeBackground(final Canvas canvas,
                                     final int aFistPointXPosition, final int width, final int height) {

        if (info.getGraphicPointCount() > 1) {

            // Generates the stock polygon path and the stock line path
            createGenericGraphicPathsWithGraphicsFirstPointPosition(canvas,
                    aFistPointXPosition, width, height);
        }
    }

    /**
     * This function creates a generic path that does forms an closed graphic starting in the points defined for the
     * stock graphic property and ending at the bottom of the canvas, fills it with a linear gradient and draws its
     * border.
     *
     * @param canvas             Canvas where to draw.
     * @param aFistPointXPosition The position for the first point.
     * @param width              The with of the canvas.
     * @param height             The height of the canvas.
     */
    private void createGenericGraphicPathsWithGraphicsFirstPointPosition(
            final Canvas canvas, final int aFistPointXPosition,
            final int width, final int height) {
        double stockTrade;
        long stockTradeTime;
        BuzzStockGraphicPoint point;
        long viewTimeMin;

        // Points must be sorted by normalized time in ascending order, because the loop stops at
        // the first point right of the width. A point's x is (time - viewTimeMin) * scale, which
        // matches fistPointXPosition + time * scale up to rounding.
        final double horizontalGraphicScale = getTimeSpanToGraphicPointsRate();

        path.reset();
        pathBorder.reset();

        if (horizontalGraphicScale > 0) {

            // The beginning of time to draw in the canvas
            viewTimeMin = (long) ((-aFistPointXPosition) / horizontalGraphicScale);

        } else {
            viewTimeMin = 0;
        }

        // the current x coordinate to be evaluated
        int pointAbscissaPositionToBeEvaluated;
        // The position of the last point evaluated
        int previousAbscissaPoint = 0;
        // The y coordinate for the previous point
        int previousOrderPosition = 0;

        int pointAbscissaPosition = 0;

        boolean firstPoint = false;

        final int count = info.getGraphicPointCount();

        // Is the coordinate of the point beyond the limits of the view?
        boolean outParea = false;

        if (count > 1) {
            for (int index = 0; index < count && !outParea; index++) {

                // as a note, the points are sorted by the normalized stock
                // trade time in ascendant order

                point = info.getStockGraphicPointAtIndex(index);
                // retrieves the amount value of the point and transforms it to
                // y coordinate
                stockTrade = point.getStockTrade();

                stockTradeTime = point.getNormalizedStockTradeTime();

                // The x position for the current point to be evaluated
                pointAbscissaPositionToBeEvaluated = (int) (((double) (stockTradeTime - viewTimeMin) * horizontalGraphicScale));
                // Is this point far away out the view bounds, if is so the loop
                // ends
                if (pointAbscissaPositionToBeEvaluated > width) {
                    outParea = true;
                } else {
                    // update the pointAbscissaPosition
                    pointAbscissaPosition = pointAbscissaPositionToBeEvaluated;
                    // We get the position from the money
                    int pointOrderedPosition = amountToY(stockTrade,
                            (int) this.yAxixSmallestStockTradePosition,
                            this.smallestStockTradeLine, this.graphicScale);

                    if (pointAbscissaPosition >= 0) {
                        // is the first point already set?
                        if (!firstPoint) {
                            // A visible index 0 means the series starts inside the view. Otherwise
                            // the previous point lies left of x 0, and the paths start there so
                            // the line reaches the left edge.
                            if (index == 0) {

                                // Is the first counted point
                                pathBorder.moveTo(pointAbscissaPosition,
                                        pointOrderedPosition);

                                // Store the first point visible in the axis x
                                path.moveTo(pointAbscissaPosition,
                                        height);
                                // The fill starts at the view bottom below the first point, so the
                                // closed shape rests on the bottom edge.
                                path.lineTo(pointAbscissaPosition,
                                        pointOrderedPosition);

                                previousAbscissaPoint = pointAbscissaPosition;
                                previousOrderPosition = pointOrderedPosition;

                            } else {

                                // It is not the first point.
                                // The previous point is out of the canvas to
                                // the left
                                pathBorder.moveTo(previousAbscissaPoint,
                                        height);
                                pathBorder.lineTo(previousAbscissaPoint,
                                        previousOrderPosition);
                                pathBorder.lineTo(pointAbscissaPosition,
                                        pointOrderedPosition);

                                path.moveTo(previousAbscissaPoint,
                                        height);
                                path.lineTo(previousAbscissaPoint,
                                        previousOrderPosition);
                                path.lineTo(pointAbscissaPosition,
                                        pointOrderedPosition);
                            }

                            firstPoint = true;

                        } else {

                            pathBorder.lineTo(pointAbscissaPosition,
                                    pointOrderedPosition);
                            path.lineTo(pointAbscissaPosition,
                                    pointOrderedPosition);

                        }

                    } else {
                        // The pointAbscissaPosition is out of the canvas at the
                        // left side, so we update the value of
                        // previousAbscissaPoint
                        previousAbscissaPoint = pointAbscissaPosition;
                        previousOrderPosition = pointOrderedPosition;
                    }

                }

            }

            // Drops the fill to the bottom under the last drawn point; filling then closes it back
            // to its start.
            path.lineTo(pointAbscissaPosition, height);

            final int topColor = FILL_CHART_GRADIENT_TOP_COLOR;
            final int bottomColor = FILL_CHART_GRADIENT_BOTTOM_COLOR;

            // The gradient runs over the full view height, from the top color at y 0 to the bottom
            // color at this.height.
            final Shader shader = new LinearGradient(0, 0, 0,
                    this.height, topColor, bottomColor,
                    Shader.TileMode.MIRROR);

            pathPaint.setShader(shader);

            // Now draw the closed path in the bottom so it appears filled
            canvas.drawPath(path, pathPaint);

            // Draw the border of the polygon
            canvas.drawPath(pathBorder, this.pathBorderPaint);

        }
    }

    /**
     * Draw the abscissa symbols about the time.
     *
     * @param canvas             Canvas where to draw.
     * @param aFirstPointXPosition The position of the first point of the graphic.
     * @param width              The width of the canvas.
     * @param height             The height of the canvas.
     */
    private void drawAbscissaText(final Canvas canvas,
                                  final int aFirstPointXPosition, final int width, final int height) {
        int graphicType = info.getGraphicType();

        switch (graphicType) {
            case 0: {

                drawSkippedMarkersAbscissaText(canvas, aFirstPointXPosition, this.width * 5 / 16 + width, height);
                break;
            }
            case 1: {

                drawLabeledAndEmptyMarkersAbscissaText(canvas, aFirstPointXPosition, width, height);

                break;
            }
            case 2: {

                drawSkippedMarkersAbscissaText(canvas, aFirstPointXPosition, width, height);
                break;
            }
            case 5: {

                drawLabeledAndEmptyMarkersAbscissaText(canvas, aFirstPointXPosition, width, height);

                break;
            }
            case 6: {

                drawLabeledAndEmptyMarkersAbscissaText(canvas, aFirstPointXPosition, width, height);

                break;
            }
            default:
                break;
        }
    }

    private void drawSkippedMarkersAbscissaText(final Canvas canvas, final int aFirstPointXPosition, final int width, final int height) {

        final int NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET = this.width / 160;

        final int TIME_RECT_HEIGHT = (int) (TIME_RECT_HEIGHT_DP * displayDensity) / 2;

        // y is the centre line of the 30 dp time strip, whose top is firstLine. Example: a height
        // of 400 at density 2 puts firstLine at 300, y at 330 and the strip from 300 to 360.
        final int y = this.height - (int) (FIRST_LINE_MARGIN_BOTTOM_DP * displayDensity)
                + TIME_RECT_HEIGHT;

        double duration = this.getTimeSpanToGraphicPointsRate();
        int textLeft;

        // the x position of the current marker
        double x = 0;
        String text = null;

        final int textHorizontalOffset = NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;

        // Baseline half a text size below the centre: 330 + 12 = 342 for 24 px text.
        int textTop = y + (int) (this.dateLabelPaint.getTextSize() / 2f);

        final int type = info.getGraphicType();

        drawTimeRect(canvas, aFirstPointXPosition, y);

        for (int index = 0; index < this.abscissaMarkerUsed.size(); index++) {

            final BuzzStockGraphicAbscissaMarker marker = this.abscissaMarkerUsed
                    .elementAt(index);

            // the first point is located at fistPointXPosition
            x = aFirstPointXPosition + marker.getAbscissaPoint() * duration;
            text = marker.getAbscissaText();

            textLeft = (int) (x + textHorizontalOffset);

            // Only one of every interval markers shows its text
            int interval = 4;
            // storeAbscissaMarkersToDisplay keeps every marker for these types, so the labels are
            // thinned here. Only indexes 0, 4, 8 and so on get a label, or 0, 2, 4 and so on for
            // type 2.
            if (type == 2) {
                interval = 2;
            }

            if (((index) % interval) == 0) {
                canvas.drawText(text, textLeft, textTop, this.dateLabelPaint);
            }
        }
    }

    /**
     * Centres each label in the gap between its marker and the next one. For the last marker, the
     * gap ends at the last point. A label is skipped when it is wider than the gap less the
     * offset, starts past width, or ends past the graphic end. Example: markers at 100 and 200
     * with an offset of 3 allow 97 px, and a 60 px label runs from round((200 + 100 - 60) / 2) =
     * 120 to 180.
     */
    private void drawLabeledAndEmptyMarkersAbscissaText(final Canvas canvas, final int aFirstPointXPosition, final int width, final int height) {

        final int NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET = this.width / 160;

        final int TIME_RECT_HEIGHT = (int) (TIME_RECT_HEIGHT_DP * displayDensity) / 2;

        final int y = this.height - (int) (FIRST_LINE_MARGIN_BOTTOM_DP * displayDensity)
                + TIME_RECT_HEIGHT;

        // The maximum time span of the graphic.
        final long timeSpan = info.getMaxTimeSpan();

        double duration = this.getTimeSpanToGraphicPointsRate();
        int textLeft;

        // The right end of the graphic
        final double graphicEnd = timeSpan * duration + aFirstPointXPosition;
        double x = -1;
        int textWidth;
        int widthAllowed;
        double currentMaxima = -1;
        final int textHorizontalOffset = NOMINAL_ABSCISSA_TEXT_HORIZONTAL_OFFSET;

        int textTop = y + (int) (this.dateLabelPaint.getTextSize() / 2f);

        final int markerCount = this.abscissaMarkerUsed.size();

        final int markerCountVariable = markerCount - 1;
        BuzzStockGraphicAbscissaMarker nextMarker = null;
        BuzzStockGraphicAbscissaMarker marker = null;
        double abscissaValue;

        int type = info.getGraphicType();

        // The beginning of the time rectangle
        drawTimeRect(canvas, aFirstPointXPosition, y);

        for (int index = 0; index < markerCount; index++) {

            marker = this.abscissaMarkerUsed.elementAt(index);

            // the first point is located at fistPointXPosition
            x = aFirstPointXPosition + marker.getAbscissaPoint() * duration;

            if (index < markerCountVariable) {
                nextMarker = this.abscissaMarkerUsed.elementAt(index + 1);
                abscissaValue = nextMarker.getAbscissaPoint() * duration
                        + aFirstPointXPosition;
            } else {
                // The last marker is bounded by the last point, so the series needs at least one
                // point here.
                BuzzStockGraphicPoint point = info
                        .getStockGraphicPointAtIndex(info.getGraphicPointCount() - 1);
                double normalizedTime = point.getNormalizedStockTradeTime();
                abscissaValue = normalizedTime * duration + aFirstPointXPosition;
            }

            boolean showText = false;
            widthAllowed = (int) (abscissaValue - x - textHorizontalOffset);

            String text = marker.getAbscissaText();

            // Type 6 shows only the first three characters of a label.
            if (6 == type) {
                if ((null != text) && (text.length() >= 3)) {
                    text = text.substring(0, 3);
                }
            }

            String printableString = text;
            boolean firstTry = false;

            while ((printableString != null) && (printableString.length() > 0)
                    && !showText) {

                textWidth = (int) this.dateLabelPaint
                        .measureText(printableString);

                if (textWidth <= widthAllowed) {

                    currentMaxima = Math
                            .round((abscissaValue + x - textWidth) / 2.0);
                    final double textRight = currentMaxima + textWidth;

                    if (currentMaxima < width && textRight < graphicEnd) {
                        showText = true;
                    }
                }

                if (!showText) {
                    if (firstTry) {
                        printableString = text;
                    } else {
                        printableString = null;
                    }
                }

                firstTry = false;
            }

            if (showText) {

                textLeft = (int) currentMaxima;

                canvas.drawText(text, textLeft, textTop, this.dateLabelPaint);
            }

        }
    }

    /**
     * The strip runs from the first point to whichever is farther, the graphic end or the last
     * marker. It is filled first and then outlined with the grid line paint.
     */
    private void drawTimeRect(final Canvas canvas, final int aFirstPointXPosition, final int y) {
        // First the rectangle with the times is drawn
        final int TIME_RECT_HEIGHT = (int) (TIME_RECT_HEIGHT_DP * displayDensity) / 2;
        final int EXTRA_TIME_RECT_WIDTH = (int) (TIME_RECT_EXTRA_WIDTH_DP * displayDensity);

        double x = 0;
        double duration = this.getTimeSpanToGraphicPointsRate();
        BuzzStockGraphicAbscissaMarker marker;

        if ((this.abscissaMarkerUsed != null)
                && (this.abscissaMarkerUsed.size() > 0)) {
            marker = this.abscissaMarkerUsed
                    .elementAt(this.abscissaMarkerUsed.size() - 1);
            x = marker.getAbscissaPoint() * duration;
        }

        double endRectangle = Math.max(aFirstPointXPosition + this.widthGraph,
                aFirstPointXPosition + x);

        canvas.drawRect(aFirstPointXPosition - EXTRA_TIME_RECT_WIDTH, y
                - TIME_RECT_HEIGHT, (float) (endRectangle + EXTRA_TIME_RECT_WIDTH), y
                + TIME_RECT_HEIGHT, this.timeRectPaint);

        canvas.drawRect(aFirstPointXPosition - EXTRA_TIME_RECT_WIDTH, y
                - TIME_RECT_HEIGHT, (float) (endRectangle + EXTRA_TIME_RECT_WIDTH), y
                + TIME_RECT_HEIGHT, this.thickLinePaint);
    }

    /**
     * Draws the volume bars, scaled to the maximum volume (<code>maxStockVolume</code>).
     *
     * @param canvas             Canvas where to draw.
     * @param aFirstPointXPosition The position of the first point to draw.
     * @param width              Width of the canvas.
     * @param height             Height of the canvas.
     */
    private void drawVolume(final Canvas canvas,
                            final int aFirstPointXPosition, final int width, final int height) {

        // The height of the bars representing the maximum volume
        final int MAX_STOCK_VOLUME_HEIGHT = this.height / 10
                - this.height / 100;

        // The total number of points
        final int count = info.getGraphicPointCount();

        if (count > 1) {

            final double horizontalGraphicScale = getTimeSpanToGraphicPointsRate();

            // The normalized time of the current point
            long stockTradeTime;
            BuzzStockGraphicPoint point;
            // The volume of the current point
            double volume;
            // The x position of the current point in the graphic
            int pointOrderedPosition;
            int barHeight;

            final int bottonPosition = height
                    - (int) (FIRST_LINE_MARGIN_BOTTOM_DP * displayDensity);

            // The max amount of pixels to be used per the bar.
            int maxVolumeHeight;
            // Bars are at most height / 10 - height / 100 tall, 36 px for a height of 400, and
            // stand on firstLine.
            maxVolumeHeight = MAX_STOCK_VOLUME_HEIGHT;

            for (int index = 0; index < count; index++) {
                // as a note, the points are sorted by the normalized stock
                // trade time in ascendant order

                point = info.getStockGraphicPointAtIndex(index);

                stockTradeTime = point.getNormalizedStockTradeTime();

                // The x position for the current point to be evaluated
                pointOrderedPosition = (int) (aFirstPointXPosition + stockTradeTime
                        * horizontalGraphicScale);

                // Bars outside 0 to width are skipped. Unlike the line, the loop goes on past the
                // right edge.
                if (pointOrderedPosition >= 0 && pointOrderedPosition <= width) {

                    volume = point.getStockVolume();

                    // Depending on the total volume calculate the height of the
                    // bar (in pixels).
                    barHeight = (int) (volume / this.maxStockVolume * maxVolumeHeight);

                    canvas.drawLine(pointOrderedPosition, bottonPosition,
                            pointOrderedPosition,
                            bottonPosition - barHeight, this.volumePaint);
                }

            }

        }

    }

    /**
     * This procedure draws all the amount information items at the right side of the canvas.
     *
     * @param canvas     Canvas where to draw.
     * @param amountInfo The array of amounts to draw.
     */
    private void drawAmounts(final Canvas canvas,
                             final GraphicAmountStringInformation[] amountInfo, final int firstPosition) {

        GraphicAmountStringInformation info;

        String theAmount;
        int y;
        int x;

        // Right margin for writing the prices
        int RIGHT_MARGIN = (int) (5 * displayDensity);

        // The amount column is 60 dp wide, more than the 50 dp right margin of the plot, and is
        // painted over the full height, so the parts of the fill, strip and bars under it are
        // hidden. Example: at density 2 it covers the last 120 px, while the plot stops 100 px
        // from the edge.
        int amountBackgroundXLeft = (int) (this.getMeasuredWidth() - 60 * displayDensity);
        final int amountBackgroundXRight = this.getMeasuredWidth();
        final float amountBackgroundYTop = 0;
        final float amountBackgroundYBottom = this.height;

        // This paint fills the amount background with the background color.

        canvas.drawRect(amountBackgroundXLeft, amountBackgroundYTop,
                amountBackgroundXRight, amountBackgroundYBottom,
                this.backgroundPaint);

        // For each amount fill the corresponding label.
        for (int index = 0; index < amountInfo.length; index++) {

            info = amountInfo[index];

            theAmount = info.getAmount();
            y = info.getAmountYPosition();
            x = this.getMeasuredWidth() - (RIGHT_MARGIN);

            // Only amounts above the first line are written
            if (y > 0 && y < firstPosition) {

                // Labels are right-aligned 5 dp from the edge and moved down by width / 400 px, 1
                // px at a width of 620.
                canvas.drawText(theAmount, x, y + this.width / 400,
                        this.amountLabelPaint);
            }
        }
    }

    /**
     * This method allows draws the point that represents the point selected by the user in the graphic.
     *
     * @param canvas             Canvas where to draw.
     * @param aFistPointXPosition The position of the first point to draw.
     * @param fisrtLine          The position of the abscissa first line.
     */
    private void drawPoint(final Canvas canvas, final int aFistPointXPosition, final int fisrtLine) {
        int type = info.getGraphicType();
        // Half sizes of the ball, so it is centred on the point.
        int drawableW2 = this.ballDrawable.getIntrinsicWidth() / 2;
        int drawableH2 = this.ballDrawable.getIntrinsicHeight() / 2;
        int posYGraph;
        int xpoint;

        if (type == 2) {
            if (this.selectedPoint != null && this.selectedCoordinate != null) {
                xpoint = this.selectedCoordinate.x;

                posYGraph = amountToY(
                        this.selectedPoint.getStockTrade(),
                        (int) this.yAxixSmallestStockTradePosition,
                        this.smallestStockTradeLine, this.graphicScale);

                // Keeps the ball on the graphic: inside it, the ball is at the snapped x; left of
                // the first point, it sits on the first point; right of the end, it sits on the
                // end. A thin vertical line joins it to firstLine.
                if (xpoint > aFistPointXPosition
                        && xpoint <= (this.widthGraph + aFistPointXPosition)) {
                    canvas.drawLine(xpoint, posYGraph, xpoint, fisrtLine,
                            this.thinLinePaint);
                    ballDrawable.setBounds(xpoint - drawableW2, posYGraph
                            - drawableH2, xpoint + drawableW2, posYGraph
                            + drawableH2);
                    ballDrawable.draw(canvas);
                }
                if (xpoint < aFistPointXPosition) {
                    canvas.drawLine(aFistPointXPosition, posYGraph,
                            aFistPointXPosition, fisrtLine, this.thinLinePaint);
                    ballDrawable.setBounds(aFistPointXPosition - drawableW2,
                            posYGraph - drawableH2, aFistPointXPosition
                                    + drawableW2, posYGraph + drawableH2);
                    ballDrawable.draw(canvas);
                }
                if (xpoint > (this.widthGraph + aFistPointXPosition)) {
                    canvas.drawLine((float) (this.widthGraph + aFistPointXPosition),
                            posYGraph, (float) (this.widthGraph + aFistPointXPosition),
                            fisrtLine, this.thinLinePaint);
                    ballDrawable
                            .setBounds((int) (this.widthGraph
                                            + aFistPointXPosition - drawableW2),
                                    posYGraph - drawableH2, (int) (this.widthGraph
                                            + aFistPointXPosition + drawableW2),
                                    posYGraph + drawableH2);
                    ballDrawable.draw(canvas);

                }
            }
        } else {
            if (this.selectedPoint != null && this.selectedCoordinate != null) {
                xpoint = this.selectedCoordinate.x;

                posYGraph = amountToY(
                        this.selectedPoint.getStockTrade(),
                        (int) this.yAxixSmallestStockTradePosition,
                        this.smallestStockTradeLine, this.graphicScale);

                if (xpoint > aFistPointXPosition
                        && xpoint <= (this.widthGraph + aFistPointXPosition)) {
                    canvas.drawLine(xpoint, posYGraph, xpoint, fisrtLine,
                            this.thinLinePaint);
                    ballDrawable.setBounds(xpoint - drawableW2, posYGraph
                            - drawableH2, xpoint + drawableW2, posYGraph
                            + drawableH2);
                    ballDrawable.draw(canvas);
                }
                if (xpoint < aFistPointXPosition) {
                    canvas.drawLine(aFistPointXPosition, posYGraph,
                            aFistPointXPosition, fisrtLine, this.thinLinePaint);
                    ballDrawable.setBounds(aFistPointXPosition - drawableW2,
                            posYGraph - drawableH2, aFistPointXPosition
                                    + drawableW2, posYGraph + drawableH2);
                    ballDrawable.draw(canvas);
                }
                if (xpoint > (this.widthGraph + aFistPointXPosition)) {
                    canvas.drawLine((float) (this.widthGraph + aFistPointXPosition),
                            posYGraph, (float) (this.widthGraph + aFistPointXPosition),
                            fisrtLine, this.thinLinePaint);
                    ballDrawable
                            .setBounds((int) (this.widthGraph
                                            + aFistPointXPosition - drawableW2),
                                    posYGraph - drawableH2, (int) (this.widthGraph
                                            + aFistPointXPosition + drawableW2),
                                    posYGraph + drawableH2);
                    ballDrawable.draw(canvas);

                }
            }
        }
    }

    /**
     * This procedure draws the bubble which displays all the information about the current point.
     *
     * @param canvas             Canvas where to draw.
     * @param aFistPointXPosition The position of the first point to draw.
     */
    private void drawBubble(final Canvas canvas, final int aFistPointXPosition) {
        // The bubble is drawn only if a point is selected.
        int type = info.getGraphicType();
        Integer bubbleX = null;
        Integer bubbleBaseY = null;
        // The bubble's bottom sits on the top of the ball, half the ball height above the point.
        int drawableH2 = this.ballDrawable.getIntrinsicHeight() / 2;
        if (type == 2) {

            if (this.selectedPoint != null && this.selectedCoordinate != null) {
                int x = this.selectedCoordinate.x;

                int y = amountToY(this.selectedPoint.getStockTrade(),
                        (int) this.yAxixSmallestStockTradePosition,
                        this.smallestStockTradeLine, this.graphicScale)
                        - drawableH2;

                if (x > aFistPointXPosition
                        && x <= (this.widthGraph + aFistPointXPosition)) {

                    bubbleX = x;

                    bubbleBaseY = y;

                }
                if (x < aFistPointXPosition) {
                    bubbleX = aFistPointXPosition;

                    bubbleBaseY = y;

                }
                if (x > (this.widthGraph + aFistPointXPosition)) {
                    bubbleX = (int) (this.widthGraph + aFistPointXPosition);

                    bubbleBaseY = y;
                }
            }
        } else {
            if (this.selectedPoint != null && this.selectedCoordinate != null) {
                int x = this.selectedCoordinate.x;

                int y = amountToY(this.selectedPoint.getStockTrade(),
                        (int) this.yAxixSmallestStockTradePosition,
                        this.smallestStockTradeLine, this.graphicScale)
                        - drawableH2;

                if (x > aFistPointXPosition
                        && x <= (this.widthGraph + aFistPointXPosition)) {

                    bubbleX = x;

                    bubbleBaseY = y;

                }
                if (x < aFistPointXPosition) {
                    bubbleX = aFistPointXPosition;

                    bubbleBaseY = y;

                }
                if (x > (this.widthGraph + aFistPointXPosition)) {
                    bubbleX = (int) (this.widthGraph + aFistPointXPosition);

                    bubbleBaseY = y;
                }
            }
        }

        // Here the bubble is drawn over the selected point

        // Horizontal text margin of the bubble
        final float MARGIN = 40 * displayDensity;

        final float bubbleWidthDueToTextWidth = (this.bubbleValueMaxWidth + this.bubbleValueTextPaint.measureText(this.getResources().getString(R.string.volume)) + MARGIN) / 2;

        if (bubbleX != null && bubbleBaseY != null) {
            // Half width of the bubble: the larger of half the drawable width and half of the
            // widest value plus the volume label plus 40 dp.
            final int bubbleWidth = (int) Math.max(this.bubbleDrawable
                    .getIntrinsicWidth() / 2, bubbleWidthDueToTextWidth);

            final int bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();

            // The bottom of the bubble drawing is in the coordinates of the
            // point
            this.bubbleDrawable.setBounds(bubbleX - bubbleWidth, bubbleBaseY
                    - bubbleHeight, bubbleX + bubbleWidth, bubbleBaseY);

            this.bubbleDrawable.draw(canvas);

            // And now we proceed with the text painting
            if (this.selectedPoint != null) {

                String text = Tools.formatAmount(
                        Double.valueOf(this.selectedPoint.getStockTrade()),
                        this.currency);

                // Each amount is split at its last '.' or ',' so the part after it can be drawn
                // smaller. Example: "1,234.56" gives "1,234" and ".56". The formatted text must
                // contain one of the two, or substring receives -1 and throws.
                int separatorPosition = Math.max(text.lastIndexOf("."),
                        text.lastIndexOf(","));

                String amountTextLeft = text.substring(0, separatorPosition);
                String amountTextRight = text.substring(separatorPosition,
                        text.length());

                text = Tools.formatAmount(
                        Double.valueOf(this.selectedPoint.getStockVolume()),
                        this.currency);

                separatorPosition = Math.max(text.lastIndexOf("."),
                        text.lastIndexOf(","));

                String volumeTextLeft = text.substring(0, separatorPosition);
                String volumeTextRigth = text.substring(separatorPosition,
                        text.length());

                // Date text will be formated also
                long date = this.selectedPoint.getStockTradeTime();

                SimpleDateFormat dateFormat;
                // Type 0 shows the time as well as the day.
                if (type == 0) {
                    dateFormat = Tools.getDateFormatter("dd/MM/yyyy - HH:mm");
                } else {
                    dateFormat = Tools.getDateFormatter("dd/MM/yyyy");
                }

                Date dateObj = new Date(date);
                text = dateFormat.format(dateObj);

                float dateX = bubbleX - bubbleWidth + 10 * displayDensity;
                float dateRightX = bubbleX + bubbleWidth - 10 * displayDensity;
                float dateY = bubbleBaseY - bubbleHeight + 5 * displayDensity;
                float amountY = bubbleBaseY - 10 * displayDensity;
                dateY += this.bubbleValueTextPaint.getTextSize();

                canvas.drawText(this.getResources().getString(R.string.stock_value), dateX,
                        dateY, this.bubbleLabelTextPaint);

                // Now the text in the same line but on the right
                canvas.drawText(amountTextRight, dateRightX, dateY,
                        this.bubbleSmallValueTextPaint);

                // This text must use the x and final width
                canvas.drawText(amountTextLeft,
                        (dateRightX - this.bubbleSmallValueTextPaint.measureText(amountTextRight)),
                        dateY, this.bubbleValueTextPaint);

                // Another separator line
                dateY += 5 * displayDensity;

                canvas.drawLine(dateX, dateY, dateRightX, dateY,
                        this.bubbleLabelTextPaint);

                dateY += this.bubbleValueTextPaint.getTextSize() + 5 * displayDensity;
                // The volume text
                canvas.drawText(this.getResources().getString(R.string.volume), dateX,
                        dateY, this.bubbleLabelTextPaint);

                // Now the text in the same line but on the right
                canvas.drawText(volumeTextRigth, dateRightX, dateY,
                        this.bubbleSmallValueTextPaint);

                // This text must use the x and final width
                canvas.drawText(volumeTextLeft,
                        (dateRightX - this.bubbleSmallValueTextPaint.measureText(volumeTextRigth)),
                        dateY, this.bubbleValueTextPaint);

                dateY += 5 * displayDensity;
                // The second separator line
                canvas.drawLine(dateX, dateY, dateRightX, dateY,
                        this.bubbleLabelTextPaint);
                // The date text
                dateY = amountY - this.bubbleDateTextPaint.getTextSize();
                canvas.drawText(text, dateX, dateY, this.bubbleDateTextPaint);

            }

        }

    }

    /**
     * Round to the nearest integer, with ties rounding away from zero, e.g. round(65.5) = 66.
     *
     * @param value Value to round.
     * @return Rounded value.
     */
    private long roundValue(final double value) {
        // Unlike Math.round, which rounds -2.5 to -2, this gives -3, so offsets below and above
        // the reference line round alike.
        if (value >= 0) {
            return (long) (value + 0.5);
        } else {
            return (long) (value - 0.5);
        }
    }

    /**
     * This method translate an amount (ordinate) to the y position on screen.
     *
     * @param anAmount             The amount to transform into y.
     * @param anYMinPosition       The y position that represents the min amount.
     * @param anAmountMin          The min value of amount.
     * @param aDisplayingRateScale The numbers of pixels for every deltaY amount.
     * @return The y position of the amount.
     */
    private int amountToY(final double anAmount, final int anYMinPosition,
                          final double anAmountMin, final double aDisplayingRateScale) {

        // The number of positive pixels (geometric) that must be traveled up in
        // the axis y orientation.
        double deltaYInPixels = aDisplayingRateScale
                * (anAmount - anAmountMin);

        // The normal position of the real geometric axis so 0 corresponds to
        // the top of the canvas and Y grows to the bottom.
        int result = (anYMinPosition - (int) roundValue(deltaYInPixels));

        // Amounts above anAmountMin move up the screen. Example: a scale of 2 px per unit,
        // anYMinPosition 400 and anAmountMin 10 put an amount of 15 at 400 - 10 = 390.
        return result;
    }

    /**
     * Returns the number of pixels for every normalized time unit.
     *
     * @return The number of pixel for every normalized time unit.
     */
    private double getTimeSpanToGraphicPointsRate() {

        return this.timeScale;
    }

    /**
     * Handles the touches: drags and flings the graphic in global mode and selects points in point mode.
     *
     * @param event The touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        int action = event.getAction();
        // Touches right of this are clamped to it, so a selection can't land in the amount column.
        // Example: a 360 dp view at density 2 gives 720 - 120 = 600 px.
        int maxRight = (int) (this.getMeasuredWidth() - (RIGHT_MARGIN_DP + 10)
                * displayDensity);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.shortPressTime = System.currentTimeMillis();
                this.pressedX = event.getX();
                this.pressedY = event.getY();

                // A press right of maxRight starts from maxRight.
                if (this.pressedX > maxRight) {
                    this.pressedX = maxRight;
                }
                this.initialPosX = this.pressedX;
                // A new press stops any fling still running.
                this.scrollSpeed = 0;

                invalidate();

                processed = true;
                break;

            }

            case MotionEvent.ACTION_MOVE: {
                if (pressedX != -1) {
                    // pressedX holds the previous event position, so dX is the step since the last
                    // move, not since the press. A value of -1 means no press is tracked, and the
                    // step is skipped.
                    int dX = (int) (event.getX() - pressedX);
                    if (viewMode == GLOBAL_VIEW_MODE) {
                        synchronized (this) {
                            this.fistPointXPosition = this.fistPointXPosition + dX;
                            scrollSpeed = 0;
                            // Clamps the dragged position to the limits of the graphic type straight
                            // away, before the next frame.
                            scroll();
                        }
                        // The time and x of the first move are kept until ACTION_UP, so the fling
                        // speed covers the whole drag.
                        if (!calculatingSpeed) {
                            calculatingSpeed = true;
                            timeInitial = System.currentTimeMillis();
                            initialPosX = event.getX();
                        }

                    }
                }
                pressedX = event.getX();
                if (viewMode == POINT_STOCK_VIEW_MODE) {
                    if (pressedX > maxRight) {
                        pressedX = maxRight;
                    }
                    selectedPoint = getSelectedPoint(pressedX, pressedY);
                    // The x is snapped to the nearest point of the series. drawPoint and
                    // drawBubble read only x and take the y from the point's amount.
                    selectedCoordinate = new Point((int) nearestPointToCoordinate(pressedX), (int) pressedY);
                    // The listener is used without a check, so it must be set before the view
                    // receives moves in point mode.
                    this.pointChangeListener.stockPointChanged();
                } else {
                    selectedCoordinate = null;
                }
                invalidate();
                processed = true;
                break;

            }
            case MotionEvent.ACTION_UP: {
                // Use the method performClick that use in the accessibility.
                boolean flingMovement;

                this.shortPress = ((System.currentTimeMillis() - this.shortPressTime) < SHORT_PRESS_TIME);
                this.upX = event.getX();
                this.upY = event.getY();

                if (this.upX > maxRight) {
                    this.upX = maxRight;
                }

                float evtX = event.getX();
                long time = System.currentTimeMillis() - timeInitial;
                float dx = evtX - initialPosX;
                if (calculatingSpeed) {

                    if (Math.abs(dx) > FLING_THRESHOLD) {
                        // Fling speed in pixels per millisecond, measured from the first move of
                        // the drag. Example: 200 px in 400 ms gives 0.5 px/ms, which run() turns
                        // into a 20 px step on its next tick. Drags of 50 px or less leave the
                        // speed at the 0 set on every move.
                        scrollSpeed = dx / time;
                    }
                    calculatingSpeed = false;
                }
                // True when the finger ended less than FLING_THRESHOLD away from initialPosX.
                // Together with a press shorter than SHORT_PRESS_TIME, it makes the touch a tap.
                flingMovement = Math.abs(dx) < FLING_THRESHOLD;

                // Is the movement that was captured a short press instead of a
                // fling?
                boolean shortTouch = shortPress && flingMovement;
                if (shortTouch) {
                    this.performClick();
                    graphicClicked(this.upX, this.upY);
                } else {
                    this.pressedX = -1;
                    this.pressedY = -1;
                }
                // Read after graphicClicked, so a tap that just entered point mode shows the ball
                // at once, and a tap that left point mode clears the coordinate.
                if (viewMode == POINT_STOCK_VIEW_MODE) {

                    selectedCoordinate = new Point((int) nearestPointToCoordinate(upX), (int) upY);

                } else {
                    selectedCoordinate = null;
                }
                processed = true;
                break;

            }


        }

        // DOWN, MOVE and UP are always consumed. Only other action values, including pointer
        // actions, since getAction is not masked, reach super.onTouchEvent.
        invalidate();

        if ((!processed)) {
            processed = super.onTouchEvent(event);
        }
        return processed;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void graphicClicked(final float x, final float y) {
        if (viewMode == POINT_STOCK_VIEW_MODE) {
            gotoGlobalViewMode();
        } else if (viewMode == GLOBAL_VIEW_MODE) {
            // The point mode is entered only if a point is found at the
            // clicked position.
            selectedPoint = getSelectedPoint(x, y);

            if (selectedPoint != null) {
                viewMode = POINT_STOCK_VIEW_MODE;
                invalidate();
                this.pointChangeListener.visualModeChanged();
            }
        }

    }

    /**
     * Sets this graphic in global view mode and clears the selected point.
     */
    public void gotoGlobalViewMode() {
        viewMode = GLOBAL_VIEW_MODE;
        invalidate();
        // The listener runs before the selection is cleared, so getSelectedPoint still returns the
        // old point during visualModeChanged. It must also be set before this is called.
        this.pointChangeListener.visualModeChanged();
        selectedPoint = null;
        selectedCoordinate = null;
    }

    /**
     * The view mode controls the mechanics of interaction of this component. Selection of points is allowed only in
     * point mode. Drag is only allowed in global mode.
     *
     * @return The current view mode.
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * The type of the current graphic.
     *
     * @return The graphic type.
     */
    public int getGraficType() {
        return info.getGraphicType();
    }

    private BuzzStockGraphicPoint getSelectedPoint(final float x, final float y) {

        BuzzStockGraphicPoint result = null;

        final double horizontalGraphicScale = getTimeSpanToGraphicPointsRate();

        // timeScale stays 0 until setContents sets a known graphic type, and a zero scale cannot
        // map x to a time.
        if (horizontalGraphicScale > 0 && info != null) {

            // The earliest normalized time shown
            final long viewTimeMin = (long) ((-fistPointXPosition) / horizontalGraphicScale);

            // Turns a view x into a normalized time. viewTimeMin is the time at x = 0: with 0.001
            // px per unit and fistPointXPosition at -500 it is 500000, so x = 200 searches for
            // time 700000. The y argument plays no part.
            final long timeToSearch = (long) ((x) / horizontalGraphicScale + viewTimeMin);

            final int index = info.getNearestIndexToNormalizedTime(timeToSearch);

            // Rejects an index outside the series before it is used.
            if (index >= 0 && index < info.getGraphicPointCount()) {

                result = info.getStockGraphicPointAtIndex(index);
            }

        }

        return result;

    }

    /**
     * Return the distance from the left part of the component to the coordinate of the point nearest to the one which
     * has suffered an press.
     */
    private double nearestPointToCoordinate(final float pressedX) {

        double result = 0;

        final double horizontalGraphicScale = getTimeSpanToGraphicPointsRate();

        if (horizontalGraphicScale > 0 && info != null) {

            // The earliest normalized time shown
            final long viewTimeMin = (long) ((-fistPointXPosition) / horizontalGraphicScale);

            final long timeToSearch = (long) ((pressedX) / horizontalGraphicScale + viewTimeMin);

            final int index = info.getNearestIndexToNormalizedTime(timeToSearch);

            if (index >= 0 && index < info.getGraphicPointCount()) {

                final BuzzStockGraphicPoint point = info
                        .getStockGraphicPointAtIndex(index);

                final long normalTime = point.getNormalizedStockTradeTime();

                // Maps the found point's time back to a view x. Continuing the example, a point at
                // 700500 gives (700500 - 500000) * 0.001 = 200.5.
                result = (normalTime - viewTimeMin) * horizontalGraphicScale;
            }

        }

        return result;

    }

    /**
     * The inner class used to store the information of an amount that is being displayed on screen for the horizontal
     * axis.
     */
    private class GraphicAmountStringInformation {

        /**
         * The amount value being displayed.
         */
        private String amount;

        private double amountValue;

        /**
         * The position in y axis.
         */
        private int amountYPosition;

        /**
         * Constructor for this inner class.
         *
         * @param amountString The string to display which represents the amount.
         * @param textWidth    The width of the text to print.
         * @param borderTop    The top position of the rectangle surrounding the text.
         * @param borderWidth  The width of the surrounding rectangle.
         * @param borderHeight The height of the surrounding rectangle.
         * @param amountValue  The value of the trade represented by the string passed as the first parameter.
         */
        public GraphicAmountStringInformation(String amountString,
                                              int textWidth, int borderTop, int borderWidth, int borderHeight,
                                              double amountValue, int amountYPosition) {

            this.amount = amountString;
            this.amountValue = amountValue;
            this.amountYPosition = amountYPosition;
        }

        /**
         * Returns the string representation for the amount.
         *
         * @return The amount string.
         */
        public String getAmount() {
            return amount;
        }

        /**
         * Returns the amount value on the y axis which is represented by this amount information item.
         *
         * @return The amount value.
         */
        public double getAmountValue() {
            return amountValue;
        }

        /**
         * Returns the y position of the point interecting the y axis which is represented by this amount information
         * item.
         *
         * @return The ordinated position.
         */
        public int getAmountYPosition() {
            return amountYPosition;
        }

    }


    /**
     * Scrolls the Graphic depending on the type.
     */
    private void scroll() {

        if (info != null) {
            int type = info.getGraphicType();
            switch (type) {
                case 0: {
                    scrollDay();
                    break;
                }
                case 1: {
                    scrollLimit();
                    break;
                }
                case 2: {
                    scrollLimit();
                    break;
                }
                case 5: {
                    scrollLimit();
                    break;
                }
                case 6: {
                    scrollLimit();
                    break;
                }
            }
        }

    }

    /**
     * Scrolls horizontally for the graphic, depending on the width of the screen and the fistPointPosition value which
     * is modified accordingly to de position of the touch input and the markers used to show the time.
     */
    private void scrollDay() {

        int mariginLeft;
        int marginRight;

        final double WIDTH_PORCENTAGE_MARGIN_LEFT = 5.3;
        final double WIDTH_PORCENTAGE_MARGIN_RIGHT = 1.2;

        // A type 0 graphic narrower than the view can be dragged with its first point no further
        // right than width / 5.3 and its last marker no further left than width / 1.2: 116 and 516
        // for a width of 620. Wider graphics get the same margins on their full width, and an
        // equal width gets no limit.
        if (widthGraph < width) {

            mariginLeft = (int) (this.width / WIDTH_PORCENTAGE_MARGIN_LEFT);
            marginRight = (int) (this.width / WIDTH_PORCENTAGE_MARGIN_RIGHT);

            double x = 0;
            double duration = this.getTimeSpanToGraphicPointsRate();
            BuzzStockGraphicAbscissaMarker marker;

            if ((this.abscissaMarkerUsed != null)
                    && (this.abscissaMarkerUsed.size() > 0)) {
                marker = this.abscissaMarkerUsed
                        .elementAt(this.abscissaMarkerUsed.size() - 1);
                x = marker.getAbscissaPoint() * duration;
            }
            if (this.fistPointXPosition > mariginLeft) {
                this.fistPointXPosition = mariginLeft;
                // Reaching a limit also stops a fling.
                scrollSpeed = 0;
            } else if ((this.fistPointXPosition + x) < marginRight) {

                this.fistPointXPosition = (int) (marginRight - x);
                scrollSpeed = 0;

            }
        } else if (widthGraph > width) {
            mariginLeft = (int) (this.width / WIDTH_PORCENTAGE_MARGIN_LEFT);
            marginRight = (int) (this.width / WIDTH_PORCENTAGE_MARGIN_RIGHT);

            scrollLimitMoreWidth(mariginLeft, marginRight);

        }
    }

    private void scrollLimit() {
        // Other types narrower than the view are centred again on every call, so they cannot be
        // dragged.
        if (widthGraph < width) {

            scrollLimitLowerWidth();
        } else if (widthGraph > width) {

            // Same margins as in scrollDay: 116 and 516 for a width of 620.
            scrollLimitMoreWidth((int) (this.width / 5.3), (int) (this.width / 1.2));
        }

    }

    private void scrollLimitLowerWidth() {
        this.fistPointXPosition = (int) ((width - widthGraph) / 2);
    }

    /**
     * Keeps the start at or left of mariginLeft and the end at or right of marginRight. The left
     * test is checked first.
     */
    private void scrollLimitMoreWidth(int mariginLeft, int marginRight) {
        if (this.fistPointXPosition > mariginLeft) {
            this.fistPointXPosition = mariginLeft;
            this.scrollSpeed = 0;
        } else if ((this.fistPointXPosition + widthGraph) < marginRight) {
            this.fistPointXPosition = (int) (marginRight - widthGraph);
            this.scrollSpeed = 0;

        }
    }

    @Override
    public void run() {
        // Runs on its own thread for the whole life of the view, and only endLoop stops it. Every
        // LOOP_PERIOD (40 ms) it moves the graphic by scrollSpeed pixels per millisecond, clamps
        // it through scroll() and lets the speed decay, so a fling glides to a stop. Example: a
        // speed of 1.0 px/ms moves the graphic 40 px on the first tick and falls by 0.05 per tick,
        // reaching 0 after about 18 ticks.
        while (!endLoop) {
            long diff = System.currentTimeMillis() - lastTime;
            if (diff > LOOP_PERIOD) {
                lastTime = System.currentTimeMillis();
                synchronized (this) {
                    this.fistPointXPosition = (int) (this.fistPointXPosition + scrollSpeed
                            * LOOP_PERIOD);
                    scroll();
                }
                if (Math.abs(this.scrollSpeed) > 0.1f) {
                    if (this.scrollSpeed > 0) {
                        this.scrollSpeed -= 0.05f;
                    } else {
                        this.scrollSpeed += 0.05f;
                    }
                } else {
                    scrollSpeed = 0;
                }
                // This thread is not the UI thread, so it must use postInvalidate rather than
                // invalidate.
                this.postInvalidate();

                long duration = System.currentTimeMillis() - lastTime;
                // Sleeps only for what is left of the period, so the step rate stays near 40 ms
                // however long the step itself took.
                long sleepTime = LOOP_PERIOD - duration;
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

}
