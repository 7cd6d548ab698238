/*
 * Hosts FirstExperienceFragment as the whole content of an activity with a custom action bar and
 * no menus: the left, right and contextual option hooks all return nothing. ToolsTracing live-data
 * collection runs from resume until pause. Back is ignored, so the activity closes only through
 * onOptionSelected, which sets the result code and finishes.
 */
package com.rensatec.buzz.modules.startup;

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

public class FirstExperienceActivity extends BaseCustomActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null) {
			// A new fragment is built on every onCreate but added only on first creation; after
			// recreation the system restores the earlier one, and this instance only supplies the
			// title.
			FirstExperienceFragment fragment = FirstExperienceFragment
					.newInstance();
			if (savedInstanceState == null) {
				fragmentManager.
						beginTransaction()
						.add(android.R.id.content, fragment,
								fragment.getFragmentTag()).commit();
			}
			// The title is set on every creation, including restores, because the action bar view
			// is new each time.
			actionBarCustomView.setTitle(fragment.getTitle(getResources()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		// Collection stops before super.onPause, mirroring its start after super.onResume.
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}
	
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(
			Context context) {
		// The action bar uses the actionbar_main layout.
		return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
	}

	public void onOptionSelected(int result){
		// The given result code is returned to the caller before the activity finishes.
		setResult(result);
		finish();
	}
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
	public void onActionBarItemClicked(OptionMenuItem actionBarItem) {
	}

	@Override
	protected OptionMenu getContextualOptionsMenu() {
		return null;
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment dialog,
			OptionMenuItem contextualOptionsMenuItem) {

	}

	@Override
	public void onBackPressed() {
		// DO NOTHING
	}

	@Override
	public void onLoginCanceled() {
	}

	@Override
	protected View getContextualOptionsView() {
		return null;
	}

}
