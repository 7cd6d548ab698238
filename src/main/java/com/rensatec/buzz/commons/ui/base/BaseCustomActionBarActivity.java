/*
 * Installs a subclass-supplied view as the whole action bar content and ties tracing's live-data
 * collection to resume and pause. onCreate asks newBBVAActionBarCustomView for the view, registers
 * this activity as its item listener, stretches it across the bar and builds both item sides. The
 * invalidate methods let subclasses rebuild either side later.
 */
package com.rensatec.buzz.commons.ui.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;

/**
 * Base Activity that shows a custom view in the action bar
 * 
 */
public abstract class BaseCustomActionBarActivity extends BaseActivity
        implements BBVAActionBarCustomView.BBVAActionBarItemListener {

	public static final int MENU_ID_CLOSE = 781659;

	protected BBVAActionBarCustomView actionBarCustomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();

		if (actionBar != null) {

			// A null view throws here, so subclasses must return one whenever the activity has an
			// action bar.
			actionBarCustomView = newBBVAActionBarCustomView(this);
			if (actionBarCustomView == null) {
				throw new RuntimeException("Seems that \"newBBVAActionBarCustomView\" method is not implemented " +
						"because it returns null.");
			}

            actionBarCustomView.setListener(this);

			// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the title and
			// home areas are hidden and only the custom view shows.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(actionBarCustomView, layoutParams);

			actionBarCustomView.invalidateActionBarItemsOnLeft();
			actionBarCustomView.invalidateActionBarItemsOnRight();
        }
	}

	protected abstract BBVAActionBarCustomView newBBVAActionBarCustomView(Context context);

    @Override
    protected void onResume() {
        super.onResume();
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        // Collection pauses before super.onPause, mirroring onResume, where it starts after
        // super.onResume.
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

	/**
	 * The null check covers activities without an action bar, where onCreate never creates the
	 * view.
	 */
	public void invalidateLeftOptionsMenu() {
		if (this.actionBarCustomView != null) {
			this.actionBarCustomView.invalidateActionBarItemsOnLeft();
		}
	}

	public void invalidateRightOptionsMenu() {
		if (this.actionBarCustomView != null) {
			this.actionBarCustomView.invalidateActionBarItemsOnRight();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		/*
		 * Since now this is implemented as a CustomView, this method must return always false
		 */
		return false;
	}

}
