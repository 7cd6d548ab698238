/*
 * Holds the trade points of one stock chart, kept sorted by trade time, and lazily maps them onto
 * a compressed x axis with labelled axis markers. Adding a point only inserts it and flags the
 * data as stale. The next call to a limit, span, nearest-point or nearest-marker getter runs
 * normalizeStockTime. That method clears the markers, recomputes price and volume limits, then
 * runs the pass for the graphic type. The intraday pass keeps real elapsed time and marks every 15
 * minutes, while the week, month and multi-month passes remove gaps between days so nights and
 * non-trading days take no width.
 */
package com.rensatec.buzz.model;

import android.content.Context;

import com.rensatec.buzz.commons.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class BuzzStockGraphicInformation {
	/**
	 * Log tag passed to Tools.logLine by the intraday pass.
	 */
	private static final String TAG = "BuzzStockGraphicInformation";
	
	/**
	 * Selects the normalization pass: 0 intraday, 1 one week, 2 one month, 5 six months, 6 one
	 * year; 0 also makes getMaxTimeSpan return the fixed intraday span.
	 */
	private int graphicType;
	/**
	 * Ordered ascending by stockTradeTime with no two equal times;
	 * addStockGraphicPointWithStockTime keeps this order, and every pass and the nearest-index
	 * search rely on it.
	 */
	private Vector<BuzzStockGraphicPoint> informationArray;
	/**
	 * Rebuilt from scratch on each normalization; positions are in normalized milliseconds, the
	 * same scale as the points' normalized times.
	 */
	private Vector<BuzzStockGraphicAbscissaMarker> abscissaMarkers;
	
	private double stockMaxTrade;
	private double stockMinTrade;
	private double stockMaxVolume;
	/**
	 * Localized month names from Tools, indexed by Calendar.MONTH value when the multi-month pass
	 * labels months.
	 */
	private String[] monthsArray;
	
	/**
	 * Set when a point is added and cleared after normalization; normalized times, markers and
	 * limits are stale while it is true.
	 */
	private boolean normalizationNeeded;

	/**
	 * Multiplied by 1000 to get the 86,400,000 ms day used to truncate epoch times to whole days.
	 */
	private static final long SECONDS_IN_A_DAY = 86400; // (s)
	
	/**
	 * Returned by getMaxTimeSpan for type 0 whatever the points are: 32,400,000 ms.
	 */
	private static final long MAXIMUM_INTRADAY_TIME_SPAN = 9L * 60 * 60 * 1000; // (ms) - 09 hours
	/**
	 * Intraday marker spacing; 15 * 60 * 1000 gives 900,000 ms.
	 */
	private static final long INTRADAY_INTERVAL_MINUTES = 15; // (m) - 15 minutes
	
	
	/**
	 * Axis label at a normalized x position; an inner (non-static) class, so each marker belongs
	 * to a BuzzStockGraphicInformation instance, and its text is empty for unlabelled ticks.
	 */
	public class BuzzStockGraphicAbscissaMarker {
		private long abscissaPoint;
		private String abscissaText;
	
		public BuzzStockGraphicAbscissaMarker() {
			this.abscissaPoint = 0;
			this.abscissaText = null;
		}
		
		public BuzzStockGraphicAbscissaMarker(long point, String text) {
			this.abscissaPoint = point;
			this.abscissaText = text;
		}

		public long getAbscissaPoint() {
			return abscissaPoint;
		}

		public void setAbscissaPoint(long abscissaPoint) {
			this.abscissaPoint = abscissaPoint;
		}

		public String getAbscissaText() {
			return abscissaText;
		}

	}
	
	/**
	 * One trade sample: stockTradeTime is epoch milliseconds as given by the caller, and
	 * normalizedStockTradeTime is the compressed x value written by a normalization pass; the
	 * three-argument constructor leaves it 0 until then.
	 */
	public static class BuzzStockGraphicPoint {
		private long normalizedStockTradeTime;
		private long stockTradeTime;
		private double stockTrade;
		private double stockVolume;
		
		public BuzzStockGraphicPoint() {
			this.normalizedStockTradeTime = 0;
			this.stockTrade = 0;
			this.stockTradeTime = 0;
			this.stockVolume = 0;
		}
		
		public BuzzStockGraphicPoint(long time, double value, double volume) {
			this.stockTradeTime = time;
			this.stockTrade = value;
			this.stockVolume = volume;
		}

		public void setNormalizedStockTradeTime(long time) {
			this.normalizedStockTradeTime = time;
		}

		public long getNormalizedStockTradeTime() {
			return normalizedStockTradeTime;
		}

		public long getStockTradeTime() {
			return stockTradeTime;
		}
		
		public void setStockTradeTime(long time) {
			stockTradeTime = time;
		}

		public double getStockTrade() {
			return stockTrade;
		}
		
		public void setStockTrade(double stock) {
			stockTrade = stock;
		}

		public double getStockVolume() {
			return stockVolume;
		}

		public void setStockVolume(double stockVolume) {
			this.stockVolume = stockVolume;
		}
		
	}
	
	public BuzzStockGraphicInformation(Context context) {
		// Intraday graphic by default
		this(0, context);
	}
	
	/**
	 * type is stored unchecked; a value with no case in normalizeStockTime gets its limits
	 * recomputed but no normalized times or markers.
	 */
	public BuzzStockGraphicInformation(int type, Context context) {
		this.graphicType = type;
		this.informationArray = new Vector<BuzzStockGraphicPoint>();
		this.abscissaMarkers = new Vector<BuzzStockGraphicAbscissaMarker>();
		this.monthsArray = Tools.getLocalizedMonthNames(context);
	}

	public int getGraphicType() {
		return graphicType;
	}
	
	/**
	 * The limit getters refresh stale data first, so the result covers every point added so far.
	 */
	public double getStockMaxTrade() {
		if (normalizationNeeded)
			normalizeStockTime();
		
		return stockMaxTrade;
	}

	public double getStockMinTrade() {
		if (normalizationNeeded)
			normalizeStockTime();
		
		return stockMinTrade;
	}

	public double getStockMaxVolume() {
		if (normalizationNeeded)
			normalizeStockTime();
		
		return stockMaxVolume;
	}

	public int getGraphicPointCount() {
		return informationArray.size();
	}

	/**
	 * Returns the normalized time of the last point, which ends the normalized x range because
	 * points are sorted; 0 when there are no points.
	 */
	public long getNormalizedTimeSpan() {
		BuzzStockGraphicPoint graphicPoint;
		long graphicDefinedSpan = 0;
		int count;
		
		if (normalizationNeeded)
			normalizeStockTime();
			
		count = informationArray.size();
		if (count > 0) {
			graphicPoint = informationArray.elementAt(count - 1);
			graphicDefinedSpan = graphicPoint.getNormalizedStockTradeTime();
		}
		
		return graphicDefinedSpan;
	}
	
	public long getMaxTimeSpan() {
		long maxTimeSpan;
		
		// Graphic types other than intraday use the span of their points
		if (graphicType != 0)
			maxTimeSpan = getNormalizedTimeSpan();
		else
			maxTimeSpan = MAXIMUM_INTRADAY_TIME_SPAN;
		
		return maxTimeSpan;
	}

	/**
	 * Inserts before the first point with a later time, or appends, so the vector stays ascending;
	 * if a point with exactly the same time exists nothing changes and null is returned. Example:
	 * times 10, 20, 30 and time 25 give position 2, while time 40 leaves position -1 and appends.
	 */
	public BuzzStockGraphicPoint addStockGraphicPointWithStockTime(long time, double stockValue, double stockVolume) {
		BuzzStockGraphicPoint graphicPoint = null;
		BuzzStockGraphicPoint element;
		int position;
		int count;
		boolean equalTimeObjectFound;

		position = - 1;
		count = informationArray.size();
		
		// Determine the appropriate index to store the new point, so that the vector is always sorted ascendent
		equalTimeObjectFound = false;
		for (int i = 0; i < count; i++) {
			element = informationArray.elementAt(i);
			if (element.stockTradeTime == time) {
				equalTimeObjectFound = true;
				break;
			}
			
			if (element.stockTradeTime > time) {
				position = i;
				break;
			}
		}
		
		if (!equalTimeObjectFound) {
			graphicPoint = new BuzzStockGraphicPoint(time, stockValue, stockVolume);
			if (position < 0)
				informationArray.add(graphicPoint);
			else 
				informationArray.insertElementAt(graphicPoint, position);
			
			// Defers normalization to the next getter, so a batch of adds costs one pass.
			normalizationNeeded = true;
		}
		
		return graphicPoint;
	}

	/**
	 * Does not normalize; call a normalizing getter first if the point's normalized time must be
	 * current.
	 */
	public BuzzStockGraphicPoint getStockGraphicPointAtIndex(int index) {
		return informationArray.elementAt(index);
	}
    
    /**
     * Linear scan over the markers by absolute distance in normalized ms; on ties the earlier
     * marker wins, since only a strictly smaller distance replaces it, and null comes back when
     * there are no markers.
     */
    public BuzzStockGraphicAbscissaMarker getNearestAbscissaMarker(long point) {
    	int i;
    	int size;
    	BuzzStockGraphicAbscissaMarker drawable;
    	BuzzStockGraphicAbscissaMarker result = null;
    	long minimumDistance = Long.MAX_VALUE;
    	long distance;

	   	// Markers only exist after normalization, so stale ones are rebuilt before the search.
	   	if (normalizationNeeded)
    		normalizeStockTime();
	   	
    	size = abscissaMarkers.size();
    	for (i = 0; i < size; i++) {
    		drawable = abscissaMarkers.elementAt(i);
    		if (result == null) {
    			result = drawable;
    			minimumDistance = Tools.longAbs(point - result.abscissaPoint);
    		} else {
    			distance = Tools.longAbs(point - drawable.abscissaPoint);
        		if (distance < minimumDistance) {
        			result = drawable;
        			minimumDistance = distance;
        		}
    		}
    	}
       	
    	return result;
    }

	private void normalizeStockTime() {
		// Cleared first because every pass only appends markers.
		abscissaMarkers.clear();
		obtainStockLimitInformation();
		
		switch (graphicType) {
			case 0: // intraday
				normalizeStockTimeForIntradayGraphic();
				break;
			case 1: // one week
				normalizeStockTimeForOneWeekGraphic();
				break;
			case 2: // one month
				normalizeStockTimeForOneMonthGraphic();
				break;
			case 5: // six months
				normalizeStockTimeForSixMonthGraphic();
				break;
			case 6: // one year
				normalizeStockTimeForOneYearGraphic();
				break;
		}
		
		normalizationNeeded = false;
	}

	/**
	 * Normalized time is plain elapsed ms since the first point; markers start at the first
	 * multiple of 15 minutes since the epoch at or after that point.
	 */
	private void normalizeStockTimeForIntradayGraphic() {
		int i;
		int count;
		long baseTimeInterval;
		BuzzStockGraphicPoint graphicPoint;
		BuzzStockGraphicAbscissaMarker drawable;
		long normalizedTime;
		String abscissaText;
		long abscissaReference;
		long numberOfIntervals;
		boolean lessThanBaseInterval;
		Date date;
		SimpleDateFormat format;
		String dateText;
		long timeDivision;
		long dateTimestamp;
		
		count = informationArray.size();
		if (count > 0) {
			graphicPoint = informationArray.elementAt(0);
			baseTimeInterval = graphicPoint.getStockTradeTime();
			date = new Date(baseTimeInterval);
			format = Tools.getDateFormatter("HH:mm");
			dateText = format.format(date);
			Tools.logLine(TAG, dateText);
			
			for (i = 0; i < count; i++) {
				graphicPoint = informationArray.elementAt(i);
				normalizedTime = graphicPoint.getStockTradeTime() - baseTimeInterval;
				graphicPoint.setNormalizedStockTradeTime(normalizedTime);
			}
			graphicPoint = informationArray.elementAt(informationArray.size() - 1);

			// Add markers in each 15 minute interval to the abscissa, so that the reference lines match the marker points.
			// Markers cover at least 10 hours and always reach the last point.
			timeDivision = INTRADAY_INTERVAL_MINUTES * 60 * 1000;
			// Offset from the first point back to the previous 15-minute boundary, zero or
			// negative; a negative offset moves forward one interval. Example: a first point 7
			// minutes past a boundary gives -7 min, then 8 min, so the first marker sits 8 minutes
			// in.
			abscissaReference = ((baseTimeInterval / timeDivision) * timeDivision) - baseTimeInterval;
			abscissaReference = (abscissaReference < 0) ? (abscissaReference + timeDivision) : abscissaReference;
			numberOfIntervals = 0;
			lessThanBaseInterval = true; 
			// Runs until 36,000,000 ms (10 hours, 40 markers) are covered and the last marker
			// added is not before the last point; lessThanBaseInterval is set before the step, so
			// the loop ends on the first marker at or after that point.
			while ((numberOfIntervals < 36000000L) || (lessThanBaseInterval)) {
				dateTimestamp = abscissaReference + baseTimeInterval; 
				lessThanBaseInterval = (dateTimestamp < graphicPoint.getStockTradeTime()) ? true : false;
				date = new Date(dateTimestamp);
				abscissaText = format.format(date);
				drawable = new BuzzStockGraphicAbscissaMarker(abscissaReference, abscissaText);
				abscissaMarkers.add(drawable);
				numberOfIntervals += (INTRADAY_INTERVAL_MINUTES * 60 * 1000);
				abscissaReference += (INTRADAY_INTERVAL_MINUTES * 60 * 1000);
			}
		}
	}

	/**
	 * Keeps real time within a day but collapses the gap before each new day's first point, giving
	 * it the normalized time of the point before it. Example: points at 9:00 and 17:00, then 9:00
	 * next day; the 16 h gap goes into lastDayLength, so the second 9:00 maps to 8 h like the
	 * 17:00 point.
	 */
	private void normalizeStockTimeForOneWeekGraphic() {
		int i;
		int count;
		int lastDay;
		int lastMonth;
		long baseTimeInterval;
		BuzzStockGraphicPoint graphicPoint;
		long normalizedTime;
		long lastStockTradeTime;
		long stockTradeTime;
		long lastIntervalLength;
		long lastDayLength;
		int pointDay;
		int monthOfPoint;
		String abscissaText;
		Date date;
		Calendar calendar;
		SimpleDateFormat format;
		boolean createNewAbscissaMarker;
		BuzzStockGraphicAbscissaMarker drawable;
		
		count = informationArray.size();
		if (count > 0) {
			lastDayLength = 0;
			lastDay = -1;
			lastMonth = -1;
			
			graphicPoint = informationArray.elementAt(0);
			baseTimeInterval = graphicPoint.getStockTradeTime();
			lastStockTradeTime = baseTimeInterval;
			format = Tools.getDateFormatter("dd/MM");
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
			for (i = 0; i < count; i++) {
				createNewAbscissaMarker = false;
				graphicPoint = informationArray.elementAt(i);
				stockTradeTime = graphicPoint.stockTradeTime;
				date = new Date(stockTradeTime);
				calendar.setTime(date);
				pointDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				monthOfPoint = calendar.get(Calendar.MONTH);
				
				// A new day is a different weekday or month from the previous point; the first
				// point always counts, with a zero gap, so it gets normalized time 0 and the first
				// marker.
				if ((pointDay != lastDay) || (monthOfPoint != lastMonth)) {
					lastDay = pointDay;
					lastMonth = monthOfPoint;
					createNewAbscissaMarker = true;
					lastIntervalLength = stockTradeTime - lastStockTradeTime;
					lastDayLength += lastIntervalLength;
				}

				normalizedTime = stockTradeTime - baseTimeInterval - lastDayLength;
				graphicPoint.setNormalizedStockTradeTime(normalizedTime);
				
				lastStockTradeTime = stockTradeTime;
				// The marker sits at the new day's first point and is labelled dd/MM.
				if (createNewAbscissaMarker) {
					abscissaText = format.format(date);
					drawable = new BuzzStockGraphicAbscissaMarker(normalizedTime, abscissaText);
					abscissaMarkers.add(drawable);
				}
			}
		}
	}
	
	/**
	 * Works in whole days: times are truncated to their 86,400,000 ms day, so points on one day
	 * share a normalized time and a gap of n days shrinks to one. Example: a point on day D and
	 * the next on D+3 add 2 days to lastDayLength, so the second lands one day after the first.
	 */
	private void normalizeStockTimeForOneMonthGraphic() {
		int i;
		int count;
		int lastDay;
		int lastMonth;
		long baseTimeInterval;
		long baseTimeIntervalDay;
		BuzzStockGraphicPoint graphicPoint;
		long normalizedTime;
		long lastStockTradeTimeDay;
		long stockTradeTimeDay;
		long stockTradeTime;
		long lastIntervalLengthDays;
		long lastDayLength;
		int pointDay;
		int pointMonth;
		String abscissaText;
		SimpleDateFormat format;
		Date date;
		Calendar calendar;
		boolean createNewAbscissaMarker;
		BuzzStockGraphicAbscissaMarker drawable;
		
		count = informationArray.size();
		if (count > 0) {
			lastDayLength = 0;
			lastDay = -1;
			lastMonth = -1;
			
			graphicPoint = informationArray.elementAt(0);
			baseTimeIntervalDay = graphicPoint.getStockTradeTime() / (SECONDS_IN_A_DAY * 1000);
			baseTimeInterval = baseTimeIntervalDay * (SECONDS_IN_A_DAY * 1000);
			lastStockTradeTimeDay = baseTimeIntervalDay;
			format = Tools.getDateFormatter("dd/MM");
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
			for (i = 0; i < count; i++) {
				createNewAbscissaMarker = false;
				
				graphicPoint = informationArray.elementAt(i);
				stockTradeTimeDay = graphicPoint.getStockTradeTime() / (SECONDS_IN_A_DAY * 1000);
				stockTradeTime = stockTradeTimeDay * (SECONDS_IN_A_DAY * 1000);
				date = new Date(stockTradeTime);
				calendar.setTime(date);
				pointDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				pointMonth = calendar.get(Calendar.MONTH);

				if ((pointDay != lastDay) || (pointMonth != lastMonth)) {
					lastDay = pointDay;
					lastMonth = pointMonth;
					createNewAbscissaMarker = true;
	
					lastIntervalLengthDays = stockTradeTimeDay - lastStockTradeTimeDay;
					// A one-day step adds nothing, so consecutive days stay one day apart.
					if (lastIntervalLengthDays > 1)
						lastDayLength += (lastIntervalLengthDays - 1) * (SECONDS_IN_A_DAY * 1000);
				}
				
				normalizedTime = stockTradeTime - baseTimeInterval - lastDayLength;
				graphicPoint.setNormalizedStockTradeTime(normalizedTime);
				
				lastStockTradeTimeDay = stockTradeTimeDay;
				if (createNewAbscissaMarker) {
					abscissaText = format.format(date);
					drawable = new BuzzStockGraphicAbscissaMarker(normalizedTime, abscissaText);
					abscissaMarkers.add(drawable);
				}
			}
		}
	}
	
	/*
	 * This code is valid for both of the following cases:
	 * 1) 6 month graphic request
	 * 2) 52 week graphic request 
	 */
	private void normalizeStockTimeForMoreThanOneMonthGaphic() {
		int i;
		int count;
		int lastDay;
		int lastMonth;
		int monthOfPoint;
		int dayOfPoint;
		int counter;
		long baseTimeInterval;
		long baseTimeIntervalDay;
		BuzzStockGraphicPoint graphicPoint;
		long normalizedTime;
		long lastStockTradeTimeDay;
		long stockTradeTimeDay;
		long stockTradeTime;
		long lastIntervalLengthDays;
		long lastDayLength;
		String abscissaText;
		boolean createNewAbscissaMarker;
		boolean createEmptyAbscissaMarker;
		Date date;
		Calendar calendar;
		BuzzStockGraphicAbscissaMarker drawable;
		
		// Compresses days as the one-month pass does, but the first point of each new month gets a
		// marker with its upper-cased month name, and within a month every third new day gets a
		// marker with empty text.
		count = informationArray.size();
		if (count > 0) {
			counter = 0;
			lastDayLength = 0;
			lastDay = -1;
			lastMonth = -1;
			
			graphicPoint = informationArray.elementAt(0);
			baseTimeIntervalDay = (int) Math.floor((graphicPoint.getStockTradeTime() / (SECONDS_IN_A_DAY * 1000)));
			baseTimeInterval = baseTimeIntervalDay * (SECONDS_IN_A_DAY * 1000);
			lastStockTradeTimeDay = baseTimeIntervalDay;
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
			for (i = 0; i < count; i++) {
				createNewAbscissaMarker = false;
				createEmptyAbscissaMarker = false;
				graphicPoint = informationArray.elementAt(i);
				stockTradeTimeDay = graphicPoint.getStockTradeTime() / (SECONDS_IN_A_DAY * 1000);
				stockTradeTime = stockTradeTimeDay * (SECONDS_IN_A_DAY * 1000);
				date = new Date(stockTradeTime);
				calendar.setTime(date);
				dayOfPoint = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				monthOfPoint = calendar.get(Calendar.MONTH);

				// Presetting lastDay leaves only the month check to fire for the first point,
				// since lastMonth is -1, so it gets the first month marker at normalized time 0.
				if (i == 0)
					lastDay = dayOfPoint;

				if ((dayOfPoint != lastDay) || (monthOfPoint != lastMonth)) {
					lastIntervalLengthDays = stockTradeTimeDay - lastStockTradeTimeDay;
					if (lastIntervalLengthDays > 1)
						lastDayLength += (lastIntervalLengthDays - 1) * (SECONDS_IN_A_DAY * 1000);

					if (monthOfPoint != lastMonth) {
						createNewAbscissaMarker = true;
						// counter counts day changes since the month began; the 3rd, 6th, 9th and
						// later multiples of 3 get empty markers.
						counter = 0;
					} else {
						counter++;
						if ((counter % 3) == 0)
							createEmptyAbscissaMarker = true;
					}
						
					lastDay = dayOfPoint;
					lastMonth = monthOfPoint;
				}
				
				normalizedTime = stockTradeTime - baseTimeInterval - lastDayLength;
				graphicPoint.setNormalizedStockTradeTime(normalizedTime);
				
				lastStockTradeTimeDay = stockTradeTimeDay;
				if (createNewAbscissaMarker) {
					// lastMonth already holds this point's month, so the label names the month
					// just entered.
					abscissaText = monthsArray[lastMonth].toUpperCase(Tools.getStringCaseComparisonLocale());
					drawable = new BuzzStockGraphicAbscissaMarker(normalizedTime, abscissaText);
					abscissaMarkers.add(drawable);
				} else {
					if (createEmptyAbscissaMarker) {
						drawable = new BuzzStockGraphicAbscissaMarker(normalizedTime, "");
						abscissaMarkers.add(drawable);
					}
				}
			}
		}
	}

	private void normalizeStockTimeForSixMonthGraphic() {
		normalizeStockTimeForMoreThanOneMonthGaphic();
	}

	private void normalizeStockTimeForOneYearGraphic() {
		normalizeStockTimeForMoreThanOneMonthGaphic();
	}

	public Vector<BuzzStockGraphicAbscissaMarker> getAbscissaMarkers() {
		return abscissaMarkers;
	}

	/**
	 * Walks forward while distances shrink and returns the index before the first one that grows,
	 * relying on non-decreasing normalized times; equal distances keep walking, so ties go to the
	 * later point. Example: times 0, 10, 20, 30 and target 12 give distances 12, 2, 8, stopping at
	 * index 1. Returns -1 with no points and the last index when distance never grows.
	 */
	public int getNearestIndexToNormalizedTime(long normalizedTime) {
		int count;
		int index;
		long minimumDistance;
		long distance;
		BuzzStockGraphicPoint graphicPoint;
		long graphicPointNormalizedTime;
		boolean found;
		
		index = -1;
		if (normalizationNeeded)
			normalizeStockTime();

		count = informationArray.size();
		if (count > 0) {
			minimumDistance = 0;
			found = false;
			for (int i = 0; (i < count) && (!found); i++) {
				graphicPoint = informationArray.elementAt(i);
				graphicPointNormalizedTime = graphicPoint.getNormalizedStockTradeTime();
				distance = Tools.longAbs(graphicPointNormalizedTime - normalizedTime);
				if (i == 0)
					minimumDistance = distance;
				else {
					if (distance > minimumDistance) {
						index = i - 1;
						found = true;
					} else
						minimumDistance = distance;
				}
			}
			
			// Return the last index if none of the conditions is true
			if (index < 0)
				index = count - 1;
		}
		
		return index;
	}
	
    /**
     * One pass over every point for the highest and lowest trade and the highest volume; with no
     * points the fields keep their starting values.
     */
    private void obtainStockLimitInformation() {
    	int i;
    	int size;
    	double auxDecimalNumber;
    	BuzzStockGraphicPoint graphicPoint;

    	stockMaxTrade = Double.MIN_VALUE;
    	stockMinTrade = Double.MAX_VALUE;
    	stockMaxVolume = Double.MIN_VALUE;
       	
    	size = informationArray.size();
		for (i = 0; i < size; i++) {
			graphicPoint = informationArray.elementAt(i);

			auxDecimalNumber = graphicPoint.stockTrade;
			if (stockMaxTrade < auxDecimalNumber)
				stockMaxTrade = auxDecimalNumber;
			if (stockMinTrade > auxDecimalNumber)
				stockMinTrade = auxDecimalNumber;
			
			auxDecimalNumber = graphicPoint.stockVolume;
			if (stockMaxVolume < auxDecimalNumber)
				stockMaxVolume = auxDecimalNumber;
		}
    }
}
