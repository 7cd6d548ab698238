/*
 * Trampoline activity with no layout of its own. On a VIEW intent it passes the intent's data URI
 * to the application's navigateTo; with any other action, or an application of another type, it
 * skips navigation. It finishes at the end of onCreate in every case.
 */
package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.ToolsTracing;

public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent newIntent = getIntent();
		if (newIntent != null) {
			Application application = getApplication();
			if (application instanceof BuzzApplication) {
				BuzzApplication buzzApplication = (BuzzApplication) application;
				
				String action = newIntent.getAction();
				// The data URI is passed as is, even when null.
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri linkUri = newIntent.getData();
					buzzApplication.navigateTo(linkUri);
				}
			}
		}
		
		finish();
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
}
