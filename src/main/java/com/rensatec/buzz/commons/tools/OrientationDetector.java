/*
 * Turns raw rotation angles into single portrait or landscape events, calling the listener only
 * when the classified orientation changes. Angles within 15 degrees of 90 or 270 count as
 * landscape and within 15 degrees of 0 or 360 as portrait; angles between these bands are ignored
 * and keep the last state. The first classified reading after construction notifies, while the
 * first after disable() only updates the state.
 */
package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class OrientationDetector extends OrientationEventListener {

	private static final String TAG = "OrientationDetector";

	/**
	 * Set by disable and cleared by the next classified reading, which suppresses that one
	 * reading's event.
	 */
	private boolean previouseWasDisabled = false;
	private OrientationDetectorListener listener = null;
	/**
	 * Null until the first classified reading, so that reading always notifies unless a disable
	 * came first.
	 */
	private Boolean prevWasPortrait = null;
	private static final int THRESHOLD = 15;

	public interface OrientationDetectorListener {
		void onPortraitDetection();

		void onLandscapeDetection();
	}

	public OrientationDetector(Context ctx, OrientationDetectorListener listener) {
		super(ctx, SensorManager.SENSOR_DELAY_UI);
		this.listener = listener;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (ORIENTATION_UNKNOWN != orientation) {
			if (isLandscape(orientation)) {
				if (!previouseWasDisabled) {
					// For readings 80, 40, 10: 80 reports landscape, 40 is in no band and ignored,
					// 10 reports portrait.
					if ((prevWasPortrait == null || prevWasPortrait)) {
						if (listener != null) {
							listener.onLandscapeDetection();
						}
						Tools.logLine(TAG, "PORT TO LAND DETECTED");
					}
				}
				previouseWasDisabled = false;
				prevWasPortrait = false;
			} else if (isPortrait(orientation)) {
				if (!previouseWasDisabled) {
					if (prevWasPortrait == null || !prevWasPortrait) {
						if (listener != null) {
							listener.onPortraitDetection();
						}
						Tools.logLine(TAG, "LAND TO PORT DETECTED");
					}
				}
				previouseWasDisabled = false;
				prevWasPortrait = true;
			}
		}
	}

	@Override
	public void disable() {
		previouseWasDisabled = true;
		super.disable();
	}

	private boolean isLandscape(int orientation) {
		// Within THRESHOLD degrees of 90 or 270
		int lowerLandscapeLimit = 90 - THRESHOLD;
		// Landscape bands are 75 to 105 and 255 to 285 degrees inclusive.
		int upperLandscapeLimit = 90 + THRESHOLD;

		int lowerLandscapeLimit2 = 270 - THRESHOLD;
		int upperLandscapeLimit2 = 270 + THRESHOLD;
		return ((orientation >= lowerLandscapeLimit && orientation <= upperLandscapeLimit) || (orientation >= lowerLandscapeLimit2 && orientation <= upperLandscapeLimit2));
	}

	private boolean isPortrait(int orientation) {
		// Within THRESHOLD degrees of 0/360
		int lowerPortraitLimit = 360 - THRESHOLD;
		// Portrait bands are 345 to 360 and 0 to 15 degrees inclusive.
		int upperPortraitLimit = 360;
		int lowerPortraitLimit2 = 0;
		int upperPortraitLimit2 = 0 + THRESHOLD;
		return ((orientation >= lowerPortraitLimit && orientation <= upperPortraitLimit) || (orientation >= lowerPortraitLimit2 && orientation <= upperPortraitLimit2));

	}
}
