/*
 * Activity that hosts the forgot-password help options. It opens with a bottom-to-top transition
 * and sets the title and layout. Views are injected after the layout exists, and
 * ForgotPasswordHelpOptionsFragment is placed as the root in rootLayout. A right close item
 * appears only while the back stack is empty and finishes with the matching reverse transition.
 * Tracing live-data collection follows resume and pause.
 */
package com.rensatec.buzz.modules.security;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class ForgotPasswordHelpOptionsActivity extends BaseNavigableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transition is set before super.onCreate so the enter animation applies to this
		// activity.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		actionBarCustomView.setTitle(getString(R.string.forgot_password));

		setContentView(R.layout.activity_security);
		// Injection must follow setContentView, because the views exist only once the layout is
		// inflated.
		IdInjector.injectView(this, getLogger());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Collection is resumed here and paused in onPause, so it runs only while this screen is
		// in the foreground.
		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return true;
	}

	@Override
	public boolean hasRightOptionsItems() {
		// The close item shows only at the root; once a fragment is pushed, the back stack is
		// non-empty and the item is hidden.
		return !hasBackStack();
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu menu = new OptionMenu();
		// This id must match the one tested in onActionBarItemClicked.
		menu.newMenuItem(781659).icon(R.drawable.icon_icn_t_iconlib_g14);
		return menu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
		if (optionMenuItem.getId() == 781659) {
			finish();
		} else {
			super.onActionBarItemClicked(optionMenuItem);
		}
	}

	@Override
	public void finish() {
		// Calling the transition after finish gives the top-to-bottom exit on every path,
		// including the close item.
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	protected int getBackDrawableIconId() {
		return R.drawable.icon_nav01_icn1_w;
	}

	@Override
	protected String getStringTitle(){
		// No title is supplied here; onCreate sets it directly on the action bar view.
		return null;
	}

	@Override
	public BaseFragment newAppRootFragment() {
		return ForgotPasswordHelpOptionsFragment.newInstance();
	}

	@Override
	protected int getIdRootFragmentContainer() {
		return R.id.rootLayout;
	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		// Invalidating the menu makes hasRightOptionsItems run again, adding or removing the close
		// item as the stack changes.
		invalidateRightOptionsMenu();
	}

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
	}

	/**
	 * This screen ignores login cancellation and offers no contextual options.
	 */
	@Override
	public void onLoginCanceled() {
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem item) {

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
