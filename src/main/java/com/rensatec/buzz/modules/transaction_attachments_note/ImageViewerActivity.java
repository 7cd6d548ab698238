/*
 * Full-screen image viewer. onCreate reads a process id from the launching intent, finds that
 * ImageViewerProcess in the session, inflates the layout and wires the close button to finish the
 * activity. The root fragment is an ImageViewerFragment built from that process's id. Most
 * remaining overrides switch off the action bar, title and contextual menus by returning null, 0
 * or false. Live-data tracing runs only between onResume and onPause.
 */
package com.rensatec.buzz.modules.transaction_attachments_note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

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
import com.rensatec.buzz.modules.transaction_attachments_note.processes.ImageViewerProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class ImageViewerActivity extends BaseNavigableActivity {
	private static final String TAG = "FileViewerActivity";

	/**
	 * Intent extra key. The caller puts the id of an ImageViewerProcess that is already registered
	 * in the session under this key.
	 */
	public static final String PARAM_PROCESS_ID = "com.rensatec.buzz.modules.transaction_attachments_note.ImageViewerActivity.PARAM_PROCESS_ID";

	private ImageViewerProcess process;

	@ViewById(R.id.closeButton)
	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Parameters are read before the layout is set, so process is assigned before any later
		// setup that reads it.
		initializeParams();

		setContentView(R.layout.activity_image_viewer);

		initializeUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		// Tracing is paused before super.onPause, which mirrors the order used in onResume.
		ToolsTracing.pauseCollectLiveData();

		super.onPause();
	}

	private void initializeParams() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Session session = getSession();
				if (session != null) {
					// Any failure is logged and leaves process null. This includes a
					// ClassCastException when the id names a process of another type.
					try {
						// Bundle.getString returns null when the extra is missing.
						String processId = bundle.getString(PARAM_PROCESS_ID);
						ImageViewerProcess imageViewerProcess = (ImageViewerProcess) session.findProcessById(processId);
						process = imageViewerProcess;
					}
					catch (Throwable t) {
						Tools.logThrowable(TAG, t);
					}
				}
			}
		}
	}

	private void initializeUI() {
		// Fills the @ViewById fields such as closeButton. It has to run before the listener is
		// attached, or closeButton would still be null.
		IdInjector.injectView(this, getLogger());

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Abstract Methods

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return null;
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
	public BaseFragment newAppRootFragment() {
		// Without a process, the fragment is created with a null id.
		String processId = (process != null) ? process.getId() : null;
		return ImageViewerFragment.newInstance(processId);
	}

	@Override
	protected int getIdRootFragmentContainer() {
		return R.id.containerLayout;
	}

	/**
	 * Contextual option taps and login cancellation are deliberately ignored in this viewer.
	 */
	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem item) {
	}

	@Override
	public void onLoginCanceled() {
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
	public boolean hasRightOptionsItems() {
		return false;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		return null;
	}
}
