/*
 * Shows one URL in a WebView. newInstance packs the title, URL and progress flag into the
 * arguments, and onCreate unpacks them before prepareUI reads them. While a page loads, getTitle
 * returns the loading string. onPageFinished clears that state, sets the stored title and hides
 * the progress indicator. Links whose scheme is not http-like are sent to an external browser
 * instead of the WebView.
 */
package com.rensatec.buzz.modules.startup;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.cybenor.blocks.annotations.ViewById;

/**
 * This fragment is used to show a web page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment {

	// Tag used to log strings.
	private static final String TAG = "com.rensatec.buzz.modules.startup.WebViewFragment";

	private static final String PARAM_TITLE = "com.rensatec.buzz.modules.startup.WebViewFragment.PARAM_TITLE";
	private static final String PARAM_URL = "com.rensatec.buzz.modules.startup.WebViewFragment.PARAM_URL";
	private static final String PARAM_USE_PROGRESS_INDICATOR = "com.rensatec.buzz.modules.startup.WebViewFragment.PARAM_USE_PROGRESS_INDICATOR";

	/**
	 * Defaults the progress indicator to on.
	 */
	public static WebViewFragment newInstance(String title, String url) {
		return newInstance(title, url, true);
	}

	public static WebViewFragment newInstance(String title, String url, boolean useProgressIndicator) {
		WebViewFragment fragment = new WebViewFragment();

		Bundle args = new Bundle();
		args.putString(PARAM_TITLE, title);
		args.putString(PARAM_URL, url);
		args.putBoolean(PARAM_USE_PROGRESS_INDICATOR, useProgressIndicator);

		// Values travel in the arguments bundle, so they are available again when the framework
		// recreates the fragment.
		fragment.setArguments(args);
		return fragment;
	}

	private void setupFragmentParameters(Bundle arguments) {
		if (arguments != null) {
			title = arguments.getString(PARAM_TITLE);
			url = arguments.getString(PARAM_URL);
			// Falls back to false when the key is missing; both newInstance forms set it.
			useProgressIndicator = arguments.getBoolean(PARAM_USE_PROGRESS_INDICATOR, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are filled here, before onViewCreated calls prepareUI and reads them.
		setupFragmentParameters(getArguments());
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	// UI
	@ViewById(R.id.webView)
	private WebView webView;
	
	private String title;
	private String url;
	private boolean useProgressIndicator;

	// estado de cargando o no
	private boolean loading;

	@Override
	public String getTitle(Resources resources) {
		//al cargar la url muestro loading... pero luego recupero el title y muestro ese.
		String resultTitle = title;
		// While loading, and when resources is given, the loading string replaces the stored
		// title. Otherwise the stored title is returned, which may be null.
		if (loading) {
			if (resources != null) {
				resultTitle = resources.getString(R.string.loading);
			}
		}
		return resultTitle;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_webview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		prepareUI();
	}

	private void prepareUI() {
		// With a null or empty url nothing loads and loading stays false, so getTitle shows the
		// stored title.
		if (!TextUtils.isEmpty(url)) {

			if (useProgressIndicator) {
				showProgressIndicator();
			}

			webView.loadUrl(url);
			// onPageFinished later clears this flag.
			loading = true;
		} else {
			loading = false;
		}

		webView.setWebViewClient(new CustomWebViewClient());
		WebSettings webSettings = webView.getSettings();
		if (webSettings != null) {
			// JavaScript is enabled for every page loaded in this WebView.
			webSettings.setJavaScriptEnabled(true);
		}
	}

	private class CustomWebViewClient extends WebViewClient {

		// Non-http schemes are handed over to the browser
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// For example, "mailto:" goes to the browser and returns true, so the WebView skips
			// it. "https" starts with "http" and returns false, so the WebView loads it. A URL
			// with no scheme also stays in the WebView.
			if (!TextUtils.isEmpty(scheme) && !scheme.startsWith("http")) {
				if (useProgressIndicator) {
					hideProgressIndicator();
				}
				Tools.launchBrowser(getActivity(), url);
				handled = true;
			}
			return handled;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loading = false;
			// Replaces the loading text with the stored title. This runs on every finished page,
			// not only the first.
			setTitle(title);
			if (useProgressIndicator) {
				hideProgressIndicator();
			}
		}

	}
}
