package com.rensatec.buzz.modules.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.CaptivePortalTester;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.MssgErrorItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

/**
 * Dialog displayed when a communications error occurs
 */
public class ConnectionErrorDialogFragment extends BaseCustomizableDialogFragment
	implements CaptivePortalTester.CaptivePortalTesterListener {

	public static String TAG = "com.rensatec.buzz.modules.startup.ConnectionErrorDialogFragment";
	@ViewById(R.id.errorMsgItem)
	private View errorMsgItem;
	@ViewById(R.id.retryButton)
	private CustomButton retryButton;
	private boolean retryButtonPressed;

	public static ConnectionErrorDialogFragment newInstance() {
		ConnectionErrorDialogFragment dialogFragment = new ConnectionErrorDialogFragment();
		// Not cancelable: back and outside taps don't close it, which leaves the retry button as
		// the way out.
		dialogFragment.setCancelable(false);
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_connection_error);
		IdInjector.injectView(this, view, getLogger());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.communications_error);
		closeButton.setVisibility(View.INVISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss, so isRetryPressed is already true by the time the dialog
				// closes.
				retryButtonPressed = true;
				dismiss();
			}
		});

		// Probing starts with each view creation; its result arrives through the callbacks below.
		handleMiscommunication();
	}



	/**
	 * Tells if the retry button have been pressed.
	 * @return true if a retry was requested, false otherwise
	 */
	public boolean isRetryPressed() {
		return retryButtonPressed;
	}


	/**
	 * Starts the captive portal tester to find out the cause of the failure.
	 */
	private void handleMiscommunication() {
		//Check the captive portal
		CaptivePortalTester captivePortalContentsDownloader =
				new CaptivePortalTester(toolbox, this);
		captivePortalContentsDownloader.start();
	}

	/**
	 * Each result only picks the message shown; all three also reveal the retry button. A result
	 * that arrives once the dialog has gone (dismissed or recreated) is dropped.
	 */
	@Override
	public void onResultServiceUnavailable() {
		if (isAdded()) {
			updateState(getString(R.string.temporarily_unavailable_service));
		}
	}

	@Override
	public void onResultCheckConnection() {
		if (isAdded()) {
			updateState(getString(R.string.unable_to_connect_to_bbva_check_connection));
		}
	}

	@Override
	public void onResultCheckConnectionAuthentication() {
		if (isAdded()) {
			updateState(getString(R.string.unable_to_connect_to_bbva_check_connection_authentication));
		}
	}


	/**
	 * Every tester result that reaches a shown dialog passes through here. This class makes the
	 * message and the retry button visible only at this point.
	 */
	private void updateState(String errorMssg) {
		MssgErrorItem.setData(errorMsgItem, errorMssg);
		errorMsgItem.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
	}

}
