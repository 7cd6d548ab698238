/*
 * Shows the release notes as a web page by hosting a WebViewFragment as the root fragment of a
 * navigable activity. The title and URL come from the session's public configuration. Back and the
 * right-hand close item both notify the application before finishing, and finish plays the
 * bottom-to-top exit transition.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.PublicConfiguration;

public class ReleaseNotesWebActivity  extends BaseNavigableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is set before super.onCreate and pairs with the exit transition in
		// finish.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_notes_web);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		// Tracing collection is paused before super.onPause, mirroring its start after
		// super.onResume.
		ToolsTracing.pauseCollectLiveData();

		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}
	
	// ActionBar

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context contextParameter) {
		return new BBVAActionBarCustomView(contextParameter, R.layout.actionbar_main);
	}

	@Override
	public BaseFragment newAppRootFragment() {
		// Both stay null without a session or public configuration. The fragment then gets an
		// empty URL and loads nothing.
		String welcomeTitle = null;
		String welcomeURL = null;
		Session session = getSession();
		if (session != null) {
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			if (publicConfiguration != null) {
				welcomeTitle = publicConfiguration.getReleaseNotesTitle(getResources());
				welcomeURL = publicConfiguration.getReleaseNotesUrl(session);
			}
		}
		
		// true shows the progress indicator until the page finishes loading.
		return WebViewFragment.newInstance(welcomeTitle, welcomeURL, true);
	}

	@Override
	protected int getIdRootFragmentContainer() {
		// The root fragment is placed in rootLayout of activity_release_notes_web.
		return R.id.rootLayout;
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
	public void onLoginCanceled() {
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment fragment, OptionMenuItem item) {
	}

	@Override
	protected int getBackDrawableIconId() {
		return 0;
	}

	@Override
	protected String getStringTitle() {
		return null;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu menu = new OptionMenu();
		// The literal id 781659 must match the check in onActionBarItemClicked.
		menu.newMenuItem(781659).title(getString(R.string.close)).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g15);
		return menu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
		// The close item notifies the application and then finishes, like back.
		if (item.getId() == 781659) {
			notifyClose();
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		notifyClose();
		finish();
	}

	/**
	 * Tells the application the notes were closed so it can continue. Nothing is sent if
	 * getBuzzApplication returns null.
	 */
	private void notifyClose() {
		// Notificar cerrado
		BuzzApplication application = getBuzzApplication();
		if (application != null) {
			application.continueAfterReleaseNotesActivity();
		}
	}

}
