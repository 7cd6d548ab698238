package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.cybenor.blocks.annotations.internal.IdInjector;

/**
 * Activity to show an insecure device message
 */
public class InsecureDeviceMessageActivity extends BaseNavigableActivity {

    /**
     * Constant to identify a debugging device
     */
    public static final int DEBUGGING_DEVICE = 0;

    /**
     * Constant to identify a rooted device
     */
    public static final int ROOTED_DEVICE = 1;

    /**
     * Intent extra key for the insecurity type
     */
    public static final String PARAM_INSECURITY_TYPE = InsecureDeviceMessageActivity.class.getCanonicalName() + ".PARAM_INSECURITY_TYPE";

    /**
     * Field to hold the insecurity type
     */
    private int insecurityType = DEBUGGING_DEVICE;

    /**
     * insecurityType keeps its DEBUGGING_DEVICE default until parseIntentParams runs at the end of
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_insecure_device_message);

        // Inject view
        IdInjector.injectView(this, getLogger());

        // Set default title
        actionBarCustomView.setTitle(getString(R.string.attention));

        // Parse intent params
        parseIntentParams();
    }

    /**
     * Live-data tracing runs only while this activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Collect live data
        ToolsTracing.collectLiveData();
    }

    /**
     * Paused before super.onPause, the mirror of resuming after super.onResume.
     */
    @Override
    protected void onPause() {
        // Pause collecting live data
        ToolsTracing.pauseCollectLiveData();

        super.onPause();
    }

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    /**
     * Parses activity params
     */
    private void parseIntentParams() {

        Intent intent = getIntent();

        if (intent != null) {

            Bundle b = intent.getExtras();

            if (b != null) {
                // Bundle.getInt returns 0 for an absent key, and 0 equals DEBUGGING_DEVICE. So a
                // missing key, missing extras or a null intent all mean a debugging device. The
                // value is not checked against the two constants.
                insecurityType = b.getInt(PARAM_INSECURITY_TYPE);
            }
        }
    }

    /**
     * This method gets the constant about insecurity type
     * @return int , can be {@link #ROOTED_DEVICE} or {@link #DEBUGGING_DEVICE}
     */
    public int getInsecurityType() {
        // Any int from the intent is returned as is, not limited to the two constants.
        return insecurityType;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return false;
    }

    @Override
    protected int getBackDrawableIconId() {
        return R.drawable.icon_nav01_icn1;
    }

    @Override
    protected String getStringTitle() {
        return null;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        return null;
    }

    /**
     * Root content is InsecureDeviceMessageFragment.
     */
    @Override
    public BaseFragment newAppRootFragment() {
        return new InsecureDeviceMessageFragment();
    }

    @Override
    protected int getIdRootFragmentContainer() {
        return R.id.rootLayout;
    }

    @Override
    public void onLoginCanceled() {
        // Nothing to do
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        // Nothing to do
    }

    @Override
    public void onBackPressed() {
        // Back press is disabled
    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        // No contextual operation menu
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        // No contextual menu
        return null;
    }
}
