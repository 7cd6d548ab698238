/*
 * Displays a help overlay that stays until the user taps it. The tap marks the help as shown in
 * the current session, when one exists, and closes the activity. Live-data tracing runs only
 * between onResume and onPause, and no contextual options menu is offered.
 */
package com.rensatec.buzz.modules.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class HelpActivity extends BaseActivity {

    @ViewById(R.id.helpLayout)
    private ViewGroup helpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Fills the @ViewById fields from the inflated layout, so it must follow setContentView
        // and come before helpLayout is used below.
        IdInjector.injectView(this, getLogger());

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session s = getSession();
                // With no session the activity still closes, but the help is not recorded as
                // shown.
                if (s != null) {
                    s.setHelpShowed();
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        // Tracing is paused before super.onPause, the reverse of onResume, which starts it after
        // super.onResume.
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    @Override
    public void onLoginCanceled() {
        //NO-OP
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
}
