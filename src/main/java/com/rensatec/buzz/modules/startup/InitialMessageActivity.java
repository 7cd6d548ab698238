/*
 * Hosts InitialMessageFragment as the root fragment in rootLayout, under an action bar titled with
 * the attention string. There are no right-side items and no contextual menu, and back presses are
 * ignored, so the screen closes only through the fragment's own actions. Live-data tracing runs
 * between onResume and onPause.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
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
 * Activity that hosts the InitialMessageFragment
 *
 */
public class InitialMessageActivity extends BaseNavigableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before IdInjector runs, so the views it looks up exist, and only then
        // is the title set on the action bar.
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_initial_message);

        // Inject view
        IdInjector.injectView(this, getLogger());

        // Set default title
        actionBarCustomView.setTitle(getString(R.string.attention));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Collect live data
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        // Pause collecting live data
        ToolsTracing.pauseCollectLiveData();

        // Tracing is paused before super.onPause, mirroring onResume, where it starts after super.
        super.onPause();
    }

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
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
        // No string title here; the title is set directly in onCreate.
        return null;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        return null;
    }

    @Override
    public BaseFragment newAppRootFragment() {
        // A new fragment instance is returned on each call.
        return new InitialMessageFragment();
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

    /**
     * Back is swallowed; the fragment finishes this activity when an action with an empty URL is
     * tapped.
     */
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
