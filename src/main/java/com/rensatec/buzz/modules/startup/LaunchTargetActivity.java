/*
 * Navigable activity that slides in from the bottom and hosts a root fragment chosen from the
 * session's pending navigation URI. newAppRootFragment consumes a pending URI whose authority is
 * "manager" and picks a manager fragment; any other URI yields no fragment and stays pending. A
 * close item on the right of the action bar finishes with the matching bottom-to-top exit
 * transition, and back first dismisses any message view.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment;
import com.rensatec.buzz.modules.personal_area.RequestManagerFragment;

public class LaunchTargetActivity extends BaseNavigableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transition is set before super.onCreate runs.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launch_target);
		
		Intent intent = getIntent();
		doOnNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tag use of activity
		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		// Pause tag use of activity
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		doOnNewIntent(intent);
	}

	private void doOnNewIntent(Intent intent) {
		
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit animation applies whether closing comes from the
		// close item or from back.
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	protected int getBackDrawableIconId() {
		return R.drawable.nav01_icn1_p;
	}

	@Override
	protected String getStringTitle() {
		return null;
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return isBackSupported();
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem optionMenuItem) {
		
	}

	@Override
	public void onLoginCanceled() {
		
	}

	@Override
	public void onBackPressed() {
		// When a message view was open, that view is dismissed and the back press is consumed.
		boolean msgCanceled = cancelMsgView();
		if (!msgCanceled) {
			boolean backSupported = isBackSupported();
			if (backSupported) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Always true, so the left item is shown and back is always handed to the base class.
	 */
	private boolean isBackSupported() {
		return true;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu optionMenu = new OptionMenu();
		// Close button
		optionMenu.newMenuItem(781659)
					.order(Integer.MAX_VALUE)
					.icon(R.drawable.icon_icn_t_iconlib_g14);
		return optionMenu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
		if (optionMenuItem.getId() == 781659) {
			finish();
		} else {
			// Any other item id is handled by the base class.
			super.onActionBarItemClicked(optionMenuItem);
		}
	}

	@Override
	public BaseFragment newAppRootFragment() {
		BaseFragment fragment = null;
		
		Session session = getSession();
		if (session != null) {
			Uri navigation = session.getPendingNavigation();
			// The authority match ignores case, so a pending URI with authority "Manager" matches;
			// a URI with another authority returns null and is left pending.
			if (navigation != null
					&& "manager".equalsIgnoreCase(navigation.getAuthority())) {
				// Cleared before building the fragment so the navigation is handled only once.
				session.setPendingNavigation(null);
				fragment = getManagerFragment();
			}
		}
		
		return fragment;
	}

	private BaseFragment getManagerFragment() {
		BaseFragment fragment = null;

		Session session = getSession();
		if (session != null) {
			RemoteManager offlineRemoteManager = session.getOfflineRemoteManager();
			// An offline remote manager with contents leads to the contact fragment; a missing or
			// empty one leads to the request fragment, and a null session gives null.
			if (offlineRemoteManager != null
					&& offlineRemoteManager.hasContents()) {
				fragment = ContactYourManagerFragment.newInstance();
			} else {
				fragment = RequestManagerFragment.newInstance();
			}
		}

		return fragment;
	}

	@Override
	protected int getIdRootFragmentContainer() {
		return R.id.rootLayout;
	}

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(
			Context baseContext) {
		return new BBVAActionBarCustomView(baseContext, R.layout.actionbar_launch_target);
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
