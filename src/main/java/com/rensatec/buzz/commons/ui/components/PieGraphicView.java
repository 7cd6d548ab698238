package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * Pie Graphic Chart.
 */
public class PieGraphicView extends View {

    /**
     * The TOTAL Cirunfereance.
     */
    private static final double TOTAL_CIRCUNFERENCE = 360;

    /**
     * Mask Pie Chart.
     */
    private RectF maskPieChart;

    /**
     * Slices to draw.
     */
    private List<PieSlice> pieSliceList;

    /**
     * Paint.
     */
    private Paint paint;

    /**
     * Data total.
     */
    private double dataTotal;

    /**
     * Default Constructor.
     *
     * @param context Application Context.
     */
    public PieGraphicView(Context context) {
        super(context);
        initializeComponent();
    }

    /**
     * Default Constructor.
     *
     * @param context      Application Context.
     * @param attrs
     * @param defaultStyle
     */
    public PieGraphicView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initializeComponent();
    }

    /**
     * Default Constructor.
     *
     * @param context Application Context.
     * @param attrs
     */
    public PieGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent();
    }

    /**
     * Set Paint display.
     */
    private void initializeComponent() {
        // Anti-aliasing smooths the arc edges; FILL draws solid wedges.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Calculate Geometry
     *
     * @param w View with.
     * @param h - View height.
     */
    public void calcGeometry(int w, int h) {
        // Zero or negative sizes, such as from UNSPECIFIED specs, keep the previous rectangle.
        // Until a positive size arrives, maskPieChart is null.
        if (w > 0 && h > 0) {
            float left = 0, top = 0, right = 0, bottom = 0;

            // The pie is a square with the shorter side, centred along the longer side. Example:
            // w=300, h=500 gives existingDim 300, delta 100, rect (0,100,300,400).
            int existingDim = Math.min(w, h);
            int realDim = Math.max(w, h);
            int diff = realDim - existingDim;
            // Integer division means an odd difference leaves the extra pixel after the square.
            int delta = diff / 2;

            // portrait view
            if (w < h) {
                left = 0;
                top = delta;

                right = existingDim;
                bottom = existingDim + delta;
            } else {
                // Example: w=500, h=300 gives rect (100,0,400,300).
                left = delta;
                top = 0;

                right = delta + existingDim;
                bottom = existingDim;
            }

            maskPieChart = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Sets the measured dimension for this view.
     * Calls {@link #calcGeometry(int, int)}
     *
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Uses the raw spec sizes, which for EXACTLY and AT_MOST match what View's default
        // onMeasure sets.
        calcGeometry(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draw the slices of Pie Chart
     *
     * @param canvas - Drawing host.
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (pieSliceList != null) {
            int size = pieSliceList.size();
            // 270 degrees is 12 o'clock in Canvas angles; slices go clockwise from there.
            float currentAngle = 270;
            for (int indexPie = 0; indexPie < size; indexPie++) {
                PieSlice pieSlice = pieSliceList.get(indexPie);
                if (pieSlice != null) {
                    float deltaAngle = 0;
                    // A slice with a percentage ignores value and dataTotal; 25 becomes 90
                    // degrees.
                    if (pieSlice.percentage != null) {
                        double percentage = pieSlice.percentage;
                        if (percentage > 0) {
                            deltaAngle = (float) ((TOTAL_CIRCUNFERENCE * percentage) / 100.0);
                        }
                    } else {
                        // Value slices take their share of dataTotal. Example: values 1 and 3 give
                        // 90 and 270 degrees.
                        if (dataTotal > 0 && pieSlice.value != null) {
                            double value = pieSlice.value;
                            if (value > 0) {
                                deltaAngle = (float) ((TOTAL_CIRCUNFERENCE * value) / dataTotal);
                            }
                        }
                    }
                    // Zero, negative or unusable slices draw nothing and do not advance the angle,
                    // so the next slice starts where the last drawn one ended.
                    if (deltaAngle > 0) {
                        paint.setColor(pieSlice.color);
                        // Relies on calcGeometry having run with a positive size; otherwise
                        // maskPieChart is null.
                        canvas.drawArc(maskPieChart, currentAngle, deltaAngle, true, paint);
                        // Nothing limits the running angle to 360, so percentages summing above
                        // 100 overlap earlier slices.
                        currentAngle += deltaAngle;
                    }
                }
            }
        }
    }

    /**
     * Update the data of Pie Chart.
     *
     * @param data - Data to represent.
     */
    public void setAdapter(List<PieSlice> data) {
        // The list is held by reference; later changes to it need another setAdapter call to
        // update dataTotal and the drawing.
        pieSliceList = data;
        if (pieSliceList != null) {
            int size = pieSliceList.size();
            // Reset only for a non-null list; with a null list the old total remains, but onDraw
            // draws nothing.
            dataTotal = 0;
            for (int index = 0; index < size; index++) {
                PieSlice pieSlice = pieSliceList.get(index);
                if (pieSlice != null) {
                    if (pieSlice.value != null) {
                        double sliceValue = pieSlice.value;
                        if (sliceValue > 0) {
                            // Only positive values count, matching onDraw, which skips
                            // non-positive ones. Percentage slices have a null value and add
                            // nothing.
                            dataTotal += sliceValue;
                        }
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Helper Class of Data Graphic Pie.
     */
    public static class PieSlice implements Serializable {
        /**
         * Serial Version Id.
         */
        private static final long serialVersionUID = -5269003034973567943L;

        /**
         * Slice Description.
         */
        private String description;

        /**
         * Slice Value.
         */
        private Double value;
        
        /**
         * Slice Currency.
         */
        private String currency;

        /**
         * Slice Percentage.
         */
        private Double percentage;

        /**
         * The Slice color.
         */
        private int color = android.R.color.black;

        /**
         * If true, indicates that some important info has been found inside the category.
         */
        private boolean hasAdditionalData;
        
        /**
         * Constructor.
         * @param description Slice Description.
         * @param percentage Slice percentage.
         * @param color The Slice color.
         * @param hasAdditionalData If true, indicates that some important info has been found inside the category.
         */
        public PieSlice(String description, Double percentage, int color, boolean hasAdditionalData) {
            this.description = description;
            // A null value marks a percentage slice, so onDraw uses percentage only; a null
            // percentage here draws nothing.
            this.value = null;

            this.percentage = percentage;
            this.color = color;
            this.hasAdditionalData = hasAdditionalData;
        }
        
        /**
         * Constructor.
         * @param description Slice Description.
         * @param value Slice Value.
         * @param currency Slice Currency.
         * @param color The Slice color.
         * @param hasAdditionalData If true, indicates that some important info has been found inside the category.
         */
        public PieSlice(String description, Double value, String currency, int color, boolean hasAdditionalData) {
            this.description = description;
            // A null value becomes 0.0, so the slice stays in value mode but draws nothing.
            this.value = (value == null) ? 0.0 : value;
            this.currency = currency;

            this.color = color;
            this.hasAdditionalData = hasAdditionalData;
        }
        
        /**
         * Constructor.
         * @param description Slice Description.
         * @param value Slice Value.
         * @param currency Slice Currency.
         * @param color The Slice color.
         */
        public PieSlice(String description, Double value, String currency, int color) {
            this(description, value, currency, color, false);
        }
        
        /**
         * Constructor.
         * @param description Slice Description.
         * @param percentage Slice percentage.
         * @param color The Slice color.
         */
        public PieSlice(String description, Double percentage, int color) {
            this(description, percentage, color, false);
        }

        /**
         * Set data of PieSlice.
         *
         * @param description Slice Description.
         * @param value       Slice Value.
         * @param currency    Slice Currency.
         */
        public void setData(String description, Double value, String currency) {
            setData(description, value, currency, false);
        }
        
        /**
         * Set data of PieSlice.
         *
         * @param description Slice Description.
         * @param percentage  Slice Percentage.
         * @param hasAdditionalData If true, indicates that some important info has been found inside the category.
         */
        public void setData(String description, Double percentage, boolean hasAdditionalData) {
            this.description = description;
            // Switching to percentage mode clears value so setAdapter leaves this slice out of
            // dataTotal.
            this.value = null;

            this.percentage = (percentage == null) ? 0.0 : percentage;
            this.hasAdditionalData = hasAdditionalData;
        }
        
        /**
         * Set data of PieSlice.
         *
         * @param description Slice Description.
         * @param value       Slice Value.
         * @param currency    Slice Currency.
         * @param hasAdditionalData If true, indicates that some important info has been found inside the category.
         */
        public void setData(String description, Double value, String currency, boolean hasAdditionalData) {
            this.description = description;
            // Does not clear percentage; if one is set, it still takes precedence in onDraw.
            this.value = (value == null) ? 0.0 : value;
            this.currency = currency;

            this.hasAdditionalData = hasAdditionalData;
        }

        /**
         * Set data of PieSlice.
         *
         * @param description Slice Description.
         * @param percentage  Slice Percentage.
         */
        public void setData(String description, Double percentage) {
            this.description = description;
            this.value = null;

            // A null percentage becomes 0.0, which draws nothing; hasAdditionalData is left
            // unchanged.
            this.percentage = (percentage == null) ? 0.0 : percentage;
        }
        
        /**
         * @return if is indicated that some important info has been found inside the category.
         */
        public boolean hasAdditionalData() {
        	return this.hasAdditionalData;
        }

        /**
         * Reset the value.
         */
        public void resetValue() {
            // Keeps value non-null. A value slice then draws nothing, and a percentage slice still
            // draws by percentage; setAdapter must run again to refresh dataTotal.
            value = 0.0;
        }

        /**
         * @return value.
         */
        public Double getValue() {
            return value;
        }

        /**
         * @return currency.
         */
        public String getCurrency() {
			return currency;
		}

        /**
         * @return percentage.
         */
        public Double getPercentage() {
            return percentage;
        }

        /**
         * @return color.
         */
        public int getColor() {
            return color;
        }

        /**
         * @return description.
         */
        public String getDescription() {
            return description;
        }
    }
}
