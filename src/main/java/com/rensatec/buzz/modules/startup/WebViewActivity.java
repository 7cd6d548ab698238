/*
 * Opens a page given by title and URL Intent extras in a WebViewFragment, hosted as the root
 * fragment of a navigable activity. onCreate copies the extras into fields that newAppRootFragment
 * passes to the fragment. On each resume, if the URL equals one of the session's two configured
 * legal-terms URLs, a tracing state for the terms step is sent. The close item only finishes with
 * the bottom-to-top exit transition and does not notify the application.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class WebViewActivity extends BaseNavigableActivity {

	/**
	 * Extras keys that callers put in the launching Intent.
	 */
	public static final String PARAM_TITLE = "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE";
	public static final String PARAM_URL = "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL";

	private static final String TAG = "WebViewActivity";

	private String title;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is set before super.onCreate and pairs with the exit transition in
		// finish.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		// Extras are read first so that title and url are filled before any later lifecycle step
		// reads them in newAppRootFragment.
		initializeParams();
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolsTracing.collectLiveData();

		Session session = getSession();
		if (session != null){
			// url is the argument of equals, so a null url just fails the match. Without a session
			// nothing is sent.
			String brchLegalTermsUrl = session.getConfiguredLegalTermsUrl();
			if(brchLegalTermsUrl.equals(url)){
				ArrayList  <String> levels = new ArrayList<String> ();
				levels.add("inicio");
				levels.add("informacion registro");
				levels.add("solicitud registro");
				levels.add("datos");
				levels.add("terminos");

				ToolsTracing.sendState(levels, null,null);
			}
		}

		// A second check against the LCI terms URL sends the same levels. If both configured URLs
		// equal url, the state is sent twice.
		if (session != null){
			String lciLegalTerms = session.getConfiguredLegalTermsLci();
			if(lciLegalTerms.equals(url)){
				ArrayList  <String> levels = new ArrayList<String> ();
				levels.add("inicio");
				levels.add("informacion registro");
				levels.add("solicitud registro");
				levels.add("datos");
				levels.add("terminos");
				ToolsTracing.sendState(levels, null,null);
			}
		}
	}

	@Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	private void initializeParams() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Any failure is logged and leaves title and url null, so the fragment loads
				// nothing.
				try {
					title = bundle.getString(PARAM_TITLE);
					url = bundle.getString(PARAM_URL);
				} catch (Throwable t) {
					Tools.logThrowable(TAG, t);
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	// ActionBar
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context contextParameter) {
		return new BBVAActionBarCustomView(contextParameter, R.layout.actionbar_operation);
	}

	@Override
	public BaseFragment newAppRootFragment() {
		// The two-argument form turns the progress indicator on.
		return WebViewFragment.newInstance(title, url);
	}

	@Override
	protected int getIdRootFragmentContainer() {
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
		menu.newMenuItem(781659).title(getString(R.string.close)).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g14);
		return menu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
		if (item.getId() == 781659) {
			// Unlike the release-notes activities, closing here only finishes.
			finish();
		}
	}

}
