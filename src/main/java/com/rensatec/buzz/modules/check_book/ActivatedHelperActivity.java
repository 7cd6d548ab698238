/*
 * Shows a helper screen that closes itself when its close button is pressed or when the device
 * returns to portrait after having been in landscape. Four pie-slice extras are read from the
 * intent at creation. The orientation detector is created in onCreate, enabled in onResume and
 * disabled in onPause, together with starting and pausing live-data tracing. The tri-state
 * detectedFirstOrientation field links the two orientation callbacks.
 */
package com.rensatec.buzz.modules.check_book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.OrientationDetector;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class ActivatedHelperActivity extends Activity implements OrientationDetector.OrientationDetectorListener {
    // Fields to initialize
    private PieGraphicView.PieSlice financingPieSlice;
    private PieGraphicView.PieSlice investmentPieSlice;
    private List<PieGraphicView.PieSlice> financingPieSlices;
    private List<PieGraphicView.PieSlice> investmentPieSlices;
    /**
     * Stays null until the first orientation callback. It becomes true if that first callback is
     * portrait and false after any landscape callback.
     */
    private Boolean detectedFirstOrientation;

    // UI

    @ViewById(R.id.closeButton)
    private ImageButton closeButton;

    // Orientation Listener

    private OrientationDetector orientationListener;

    /* ****************************************************************************
     *
     *
     * CONSTANTS
     *
     *
     ******************************************************************************/

    // Params
    public static final String PARAM_INVESTMENT_SLICE = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICE";
    public static final String PARAM_FINANCING_SLICE = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICE";
    public static final String PARAM_INVESTMENT_SLICES = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICES";
    public static final String PARAM_FINANCING_SLICES = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICES";
    public static final String PARAM_DEFAULT_SELECTED = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_DEFAULT_SELECTED";

    /* ****************************************************************************
     *
     *
     * OVERRIDES (ACTIVITY MANAGMENT)
     *
     *
     ******************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only reads intent extras and touches no views, so calling it before setContentView is
        // fine.
        initializeParams();

        setContentView(R.layout.activity_activated_helper);

        // Created here but not listening until onResume enables it.
        orientationListener = new OrientationDetector(this, this);

        // Set buttons
        ImageButton buttonExit = (ImageButton)findViewById(R.id.closeButton);
        // Pressing close ends the activity the same way a return to portrait does.
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void enableOrientationListener(){
        // Both helpers do nothing while the detector is null.
        if(orientationListener != null){
            orientationListener.enable();
        }
    }

    private void disableOrientationListener() {
        if(orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * initializeParams
     * Initialization of the params
     */
    private void initializeParams() {
        // Get the intent
        Intent intent = getIntent();
        // When there is no intent or no extras, all four slice fields stay null.
        if (intent != null) {
            // Get the extras
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Initialize Investment data
                financingPieSlice = (PieGraphicView.PieSlice) extras.getSerializable(PARAM_FINANCING_SLICE);
                investmentPieSlice = (PieGraphicView.PieSlice) extras.getSerializable(PARAM_INVESTMENT_SLICE);
                financingPieSlices = (List<PieGraphicView.PieSlice>) extras.getSerializable(PARAM_FINANCING_SLICES);
                investmentPieSlices = (List<PieGraphicView.PieSlice>) extras.getSerializable(PARAM_INVESTMENT_SLICES);
            }
        }
    }

    private void initializeUI() {

        // Set close button
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracing starts before the detector is enabled. onPause undoes the two steps in reverse
        // order before calling super.
        ToolsTracing.collectLiveData();
        enableOrientationListener();
    }

    @Override
    public void onPause() {
        disableOrientationListener();
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /* ****************************************************************************
     *
     *
     * ORIENTATION LISTENER
     *
     *
     ******************************************************************************/

    @Override
    public void onLandscapeDetection() {
        // Every landscape callback sets false, overriding an earlier true.
        detectedFirstOrientation = false;
    }

    @Override
    public void onPortraitDetection() {
        // Example: opening in portrait sets true and the screen stays open; rotating to landscape
        // sets false; the next portrait callback finishes the activity. Opening in landscape sets
        // false, so the first portrait callback closes it.
        if(detectedFirstOrientation == null) {
            detectedFirstOrientation = true;
        }
        if (!detectedFirstOrientation) {
            finish();
        }
    }
}
