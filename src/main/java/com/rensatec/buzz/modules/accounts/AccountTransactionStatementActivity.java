/*
 * Shows one account statement in its own screen. onCreate reads a process id from the intent
 * extras, looks up the matching AccountDetailProcess in the session, inflates the layout, creates
 * an orientation detector and injects the views. newAppRootFragment builds the statement fragment
 * from that process id, and getIdRootFragmentContainer names containerLayout as its container. The
 * detector is turned on in onResume and off in onPause. The activity closes when the close button
 * is tapped, or when a portrait reading follows a landscape one. The action bar and contextual
 * menu hooks return empty values.
 */
package com.rensatec.buzz.modules.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.OrientationDetector;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

/**
 * Allows displaying a statement as unique view.<br />
 * This activity allows all orientations to be displayed, but finishes when a portrait orientation is detected after a landscape one.
 */
public class AccountTransactionStatementActivity extends BaseNavigableActivity implements OrientationDetector.OrientationDetectorListener {

	private static final String TAG = "AccountTransactionStatementActivity";
	
	//---- Intent parameters
	public static final String PARAM_PROCESS_ID = "com.rensatec.buzz.modules.accounts.AccountTransactionStatementActivity.PARAM_PROCESS_ID";

	/**
	 * Stays null if there is no intent, no extras or no session, or if the lookup or cast throws;
	 * newAppRootFragment then passes a null id.
	 */
	private AccountDetailProcess process;

	@ViewById(R.id.containerLayout) private LinearLayout containerLayout;
	@ViewById(R.id.closeButton) private ImageButton closeButton;

	private OrientationDetector orientationListener;
	/**
	 * Boxed so it can hold three states: null until the first reading, true if portrait came
	 * first, and false after any landscape reading.
	 */
	private Boolean detectedFirstOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeParams();
		setContentView(R.layout.activity_transaction_statement);
		// Created here but enabled only in onResume, so it listens only while the activity is in
		// the foreground.
		orientationListener = new OrientationDetector(this, this);

		initializeUI();
	}

	private void enableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	private void disableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}
	
	private void initializeParams() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle parameters = intent.getExtras();
			if (parameters != null) {
				Session session = getSession();
				if (session != null) {
					try 
					{
						// A missing extra gives a null id. A process of another type fails the
						// cast with ClassCastException, which is caught below and leaves process
						// null.
						process = (AccountDetailProcess) session.findProcessById(parameters.getString(PARAM_PROCESS_ID));
					} 
					catch (Throwable expt) {
						Tools.logThrowable(TAG, expt);
					}						
				}
			}
		}
	}

	private void initializeUI() {
		// Must run after setContentView, because closeButton is dereferenced right after and is
		// filled only by this injection.
		IdInjector.injectView(this, getLogger());
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * Contextual menu build and listeners
	 */
	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment dialogFragment, OptionMenuItem optionMenuItem) {}

	@Override
	protected OptionMenu getContextualOptionsMenu() {return null;}

	@Override
	protected View getContextualOptionsView() {return null;}

	/*
	 * BaseNavigableActivity methods
	 */
	@Override
	public BaseFragment newAppRootFragment() {
		String processId = process != null ? process.getId() : null;
		return AccountTransactionStatementFragment.newInstance(processId);
	}

	@Override
	protected int getIdRootFragmentContainer() {
		return R.id.containerLayout;
	}

	@Override
	public void onLoginCanceled() {}

	@Override
	public void onResume() {
		super.onResume();
		ToolsTracing.collectLiveData();
		
		enableOrientationListener();
	}

	@Override
	public void onPause() {
		disableOrientationListener();
		// Paired with the enable and collectLiveData calls in onResume, in reverse order, so
		// listening and tracing stop together.
		ToolsTracing.pauseCollectLiveData();
		
		super.onPause();
	}

	/*
	 * Unavailable ActionBar
	 */
	@Override
	public boolean hasRightOptionsItems() { return false; }
	@Override
	public OptionMenu onCreateActionBarRightItems() { return null; }
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) { return null; }
	@Override
	protected int getBackDrawableIconId() { return 0; }
	@Override
	protected String getStringTitle() { return null; }

	/*
	 * Orientation changes listeners methods
	 */
	@Override
	public void onLandscapeDetection() {
		// Records that the device has been rotated; the next portrait reading will close the
		// activity.
		detectedFirstOrientation = false;
	}

	@Override
	public void onPortraitDetection() {
		// Only the first portrait reading can set true. Example: starting in portrait gives null →
		// true, so nothing happens; then landscape sets false, and the next portrait finishes the
		// activity. Starting in landscape gives false, and the first portrait finishes it.
		if(detectedFirstOrientation == null){
			detectedFirstOrientation = true;
		}
		
		if (!detectedFirstOrientation) {
			finish();
		}
	}
}
