/*
 * Shows the dashboard's investment and financing pie charts full screen. The slices arrive as
 * serializable intent extras read by initializeParams. newAppRootFragment forwards them into a
 * GraphicSwipeableFragment for the container id given by getIdRootFragmentContainer. An
 * OrientationDetector, enabled only while the activity is resumed, lets the screen close itself
 * once the device returns to portrait after landscape has been seen; the close button also
 * finishes it.
 */
package com.rensatec.buzz.modules.dashboard.charts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.OrientationDetector;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.List;

public class GlobalPositionGraphicActivity extends BaseNavigableActivity implements OrientationDetector.OrientationDetectorListener {

    public static final String PARAM_FINANCING_SLICE = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICE";
    public static final String PARAM_INVESTMENT_SLICE = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICE";
    public static final String PARAM_FINANCING_SLICES = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICES";
    public static final String PARAM_INVESTMENT_SLICES = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICES";
    public static final String PARAM_DEFAULT_SELECTED = "com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_DEFAULT_SELECTED";

    private PieGraphicView.PieSlice financingPieSlice;
    private PieGraphicView.PieSlice investmentPieSlice;
    private List<PieGraphicView.PieSlice> financingPieSlices;
    private List<PieGraphicView.PieSlice> investmentPieSlices;

    private OrientationDetector orientationListener;
    /**
     * Has three states: null before any reading, true when the first reading was portrait, and
     * false once landscape has been seen. Only the false state makes a portrait reading finish the
     * activity.
     */
    private Boolean detectedFirstOrientation;

    @ViewById(R.id.closeButton)
    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeParams();
        setContentView(R.layout.activity_dashboard_chart_full_screen);
        // The detector is created here but enabled only in onResume and disabled in onPause,
        // through the null-checked helpers below.
        orientationListener = new OrientationDetector(this, this);
        initializeUI();
    }

    private void enableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Any missing extra leaves its field null. The raw List casts accept whatever serialized list
     * was stored, because generic element types are erased and get checked only when the slices
     * are used.
     */
    private void initializeParams() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                //CHECKSTYLE:OFF
                financingPieSlice = (PieGraphicView.PieSlice) b.getSerializable(PARAM_FINANCING_SLICE);
                investmentPieSlice = (PieGraphicView.PieSlice) b.getSerializable(PARAM_INVESTMENT_SLICE);
                financingPieSlices = (List) b.getSerializable(PARAM_FINANCING_SLICES);
                investmentPieSlices = (List) b.getSerializable(PARAM_INVESTMENT_SLICES);
                //CHECKSTYLE:ON
            }
        }
    }

    /**
     * This full-screen chart supplies no custom action bar, back icon or title, so these hooks
     * return null or 0.
     */
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return null;
    }

    @Override
    protected int getBackDrawableIconId() {
        return 0;
    }

    @Override
    protected String getStringTitle() {
        return null;
    }

    private void initializeUI() {
        // Injection fills closeButton from the layout set in onCreate, so initializeUI must run
        // after setContentView.
        IdInjector.injectView(this, getLogger());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public BaseFragment newAppRootFragment() {
        // Investment comes first, matching the parameter order of
        // GraphicSwipeableFragment.newInstance; any slice left null by initializeParams is passed
        // on as null.
        return GraphicSwipeableFragment.newInstance(investmentPieSlice, financingPieSlice, investmentPieSlices, financingPieSlices);
    }

    @Override
    protected int getIdRootFragmentContainer() {
        return R.id.containerLayout;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return false;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolsTracing.collectLiveData();
        // Orientation listening starts after tracing resumes, and onPause stops it before tracing
        // pauses.
        enableOrientationListener();
    }

    @Override
    public void onPause() {
        disableOrientationListener();
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    @Override
    public void onLoginCanceled() {
        //NO_OPS
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        //NO-OP
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        return null;
    }

    @Override
    public void onLandscapeDetection() {
        detectedFirstOrientation = false;
    }

    /**
     * If the first reading is portrait, the field becomes true and the screen stays. A later
     * landscape reading sets false, and the next portrait reading then finishes. Starting in
     * landscape sets false at once, so the first portrait reading finishes.
     */
    @Override
    public void onPortraitDetection() {
        if (detectedFirstOrientation == null) {
            detectedFirstOrientation = true;
        }

        if (!detectedFirstOrientation) {
            finish();
        }
    }
}
