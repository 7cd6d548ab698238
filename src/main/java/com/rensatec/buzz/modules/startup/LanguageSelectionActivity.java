/*
 * Hosts a language-selection step that the user cannot back out of. On first creation it adds a
 * language fragment, built with newInstance(false), to the content area, and it takes the action
 * bar title from that fragment. The action bar has no option items, so the menu and option
 * callbacks are empty or return null. languageSelected reports RESULT_OK to the starting activity
 * and finishes.
 */
package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.modules.personal_area.LanguageFragment;

public class LanguageSelectionActivity extends BaseCustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			LanguageFragment languageFragment = LanguageFragment
					.newInstance(false);
			// Only added when there is no saved state, since after recreation the fragment manager
			// restores the earlier fragment and adding again would stack a second copy; the new
			// instance is still built so its title can be read.
			if (savedInstanceState == null) {
				fragmentManager.beginTransaction()
						.add(android.R.id.content, languageFragment, languageFragment.getTag())
						.commit();
			}
			
			// The title comes from the language fragment, not from the activity.
			actionBarCustomView.setTitle(languageFragment.getTitle(getResources()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tag use of activity
		ToolsTracing.collectLiveData();
	}

	/**
	 * Tracing is paused before super.onPause, the reverse of onResume, which resumes it after
	 * super.onResume.
	 */
	@Override
	protected void onPause() {
		// Pause tag use of activity
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context baseContext) {
		return new BBVAActionBarCustomView(baseContext, R.layout.actionbar_main);
	}

	/**
	 * No left or right action bar items, which is why the related callbacks below do nothing.
	 */
	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return false;
	}

	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		return null;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {

	}

	@Override
	public void onLoginCanceled() {

	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem option) {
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
	public void onBackPressed() {
		// It will avoid the back press. On this step the user must select a
		// option to continue the application.
	}

	/**
	 * Sets the result before finishing so the caller receives RESULT_OK.
	 */
	public void languageSelected() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}
