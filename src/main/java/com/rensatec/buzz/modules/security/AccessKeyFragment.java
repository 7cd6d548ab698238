/*
 * Asks for the access password that authorizes a waiting operation, checks that it is not empty
 * and meets the session's minimum length, and attaches it to the security extra operation if there
 * is one, otherwise to the pending operation, before sending it. An atomic flag blocks repeated
 * submits until a notification arrives. When the reply belongs to the extra operation, that
 * operation is cleared from the fragment and the session and the pending operation is sent next.
 * Any other reply finishes with success, and the field is cleared when onAccessPassword runs.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccessKeyFragment extends BaseSecurityFragment {

	public static final String TAG = "com.rensatec.buzz.modules.security.AccessKeyFragment";

	public static AccessKeyFragment newInstance() {
		return new AccessKeyFragment();
	}

	@ViewById(R.id.accessKeyEditText)
	private CustomEditText accessKeyEditText;

	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;

	/**
	 * Set once an operation has been sent and cleared when its notification arrives. While it is
	 * set, invokeCurrentOperation returns at once.
	 */
	private AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_access_key;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.signature);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Session session = getSession();
		// Stays 0 without a session or a configured maximum. A LengthFilter of 0 accepts no
		// characters, so none is set then.
		int maxAccessKeyLength = 0;

		if (session != null) {
			Integer configuredMaxAccessKeyLength = session
					.getConfiguredMaxLengthAccessPassword();
			if (configuredMaxAccessKeyLength != null) {
				maxAccessKeyLength = configuredMaxAccessKeyLength;
			}
		}

		if (maxAccessKeyLength > 0) {
			// With a configured maximum of 4, a fifth character is rejected.
			InputFilter filter = new InputFilter.LengthFilter(maxAccessKeyLength);
			accessKeyEditText.setFilters(new InputFilter[] { filter });
		}

		accessKeyEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

							invokeCurrentOperation();
						}

						return false;
					}
				});

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				invokeCurrentOperation();
			}
		});

		accessKeyEditText.requestFocus();
		// The keyboard is opened after focus has been requested, so the typing goes into the
		// password field.
		openKeyboardForcedDelayed();
	}

	private void invokeCurrentOperation() {

		if (isInvokingOperation.get()) {
			return;
		}

		String accesskey = null;

		accesskey = accessKeyEditText.getText().toString();
		if (accesskey != null) {
			accesskey = accesskey.trim();
		}

		Session session = getSession();
		Integer minAccesKeyLength = null;

		if (session != null) {
			minAccesKeyLength = session.getConfiguredMinLengthAccessPassword();
		}

		// The empty check comes before the length check. With a minimum of 6, a trimmed key "1234"
		// shows the error formatted with 6 and sends nothing.
		if (TextUtils.isEmpty(accesskey)) {

			showErrorMessage(null, getString(R.string.lg009));

		} else if ((minAccesKeyLength != null)
				&& (accesskey.length() < minAccesKeyLength)) {

			showErrorMessage(null,
					getString(R.string.cus1100007, minAccesKeyLength));

		} else {
			doInvokeCurrentOperation(accesskey);
		}
	}

	@SuppressWarnings("rawtypes")
	private void doInvokeCurrentOperation(String accesskey) {

		BaseOperation currentOperation = null;

		// The security extra operation takes priority. The pending operation is used only when
		// there is no extra operation.
		if (securityExtraOperation != null) {
			currentOperation = securityExtraOperation;
		} else {
			currentOperation = pendingOperation;
		}

		// With neither operation present, the password is not used and the flag stays false.
		if (currentOperation != null) {

			showProgressIndicator();

			// The password is attached to the chosen operation before it is sent.
			currentOperation.addAccessPasswordSecurity(accesskey);
			doInvokeOperation(currentOperation);

			isInvokingOperation.set(true);
		}
	}

	@Override
	protected void onNotificationPosted(String operationId,
			Object operationResult) {

		hideProgressIndicator();
		// Cleared for every reply, before parsing, so a reply that is not JSON still re-enables
		// submitting.
		isInvokingOperation.set(false);

		JSONParser parser = JSONParserResponse.getJSONParser(operationResult);
		if (parser instanceof BaseJsonOperation) {

			final BaseJsonOperation response = (BaseJsonOperation) parser;

			processResponse(response, new Runnable() {

				@Override
				public void run() {
					processCurrentOperationResponse(response);
				}
			}, false);
		}

	}

	private void processCurrentOperationResponse(BaseJsonOperation response) {

		processCommonSecurityResponse(response);

		// Compares identity, so only the same instance that was sent as the extra operation leads
		// on to the pending one.
		if ((securityExtraOperation != null)
				&& (securityExtraOperation == response)) {

			securityExtraOperation = null;

			Session session = getSession();

			if (session != null) {
				session.setSecurityExtraOperation(null);
			}

			if (pendingOperation != null) {

				showProgressIndicator();
				doInvokeOperation(pendingOperation);

				// Set again because the pending operation is now in flight and its notification
				// will clear the flag.
				isInvokingOperation.set(true);

			} else {
				finishWithSuccess();
			}

		} else {

			finishWithSuccess();
		}
	}

	@Override
	protected void onAccessPassword(BaseJsonOperation operation) {
		// Empties the typed password when this hook runs, so a retry starts from a blank field.
		accessKeyEditText.setText("");
	}

}
