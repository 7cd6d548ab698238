package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.ToolsTracing;

/**
 * {@link PushMessageActivity} is opened from a notification, hands it over to the application and finishes.
 */
public class PushMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = getApplication();
        // Other Application types skip the hand-over, but the activity still finishes.
        if (application instanceof BuzzApplication) {
            BuzzApplication buzzApplication = (BuzzApplication) application;
            buzzApplication.invokeApplicationFromNotification();
        }
        // We finish the activity always
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enable the lifecycle tools information gathering
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        // Tracing is paused before super.onPause, mirroring onResume, which re-enables it after
        // super.onResume.
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

}
