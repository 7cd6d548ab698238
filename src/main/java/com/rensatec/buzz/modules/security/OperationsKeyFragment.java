/*
 * Collects a transaction password, checks it against the session's configured length bounds,
 * attaches it to the inherited security extra operation (or to the pending operation when there is
 * none) and submits it. The answer arrives in onNotificationPosted, which clears the in-flight
 * flag and gives processResponse a callback into processCurrentOperationResponse. If the answered
 * operation was the security extra one, that operation is cleared from the fragment and the
 * session, and then the pending operation is sent; when there is no pending operation, the flow
 * finishes with success. isInvokingOperation blocks further submissions while a request is out.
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

public class OperationsKeyFragment extends BaseSecurityFragment {

	public static final String TAG = "com.rensatec.buzz.modules.security.OperationsKeyFragment";

	public static OperationsKeyFragment newInstance() {
		return new OperationsKeyFragment();
	}

	@ViewById(R.id.operationsKeyEditText) private CustomEditText operationsKeyEditText;
	@ViewById(R.id.acceptButton) private CustomButton acceptButton;

	/**
	 * True from dispatch until the next notification arrives; invokeCurrentOperation does nothing
	 * while it is set.
	 */
	private AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	@Override
	protected int onCreateViewId() { return R.layout.fragment_operations_key; }

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.signature);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Falls back to 255 characters when there is no session or no configured maximum; a
		// configured value of 8 caps input at 8 characters.
		int maxLengthFilter = 255;
		Session session = this.getSession();
		if (session != null) {
			Integer maxOperationsKeyLength = session.getConfiguredMaxLengthTransactionPassword();
			if (maxOperationsKeyLength != null) maxLengthFilter = maxOperationsKeyLength;
		}
		InputFilter pinLengthFilter = new InputFilter.LengthFilter(maxLengthFilter);
		// setFilters replaces the whole filter array, so any filters declared on the view are
		// dropped.
		this.operationsKeyEditText.setFilters(new InputFilter[]{ pinLengthFilter });

		this.operationsKeyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Fires on the IME Done action or a hardware Enter key; returning false leaves the
				// event unconsumed so default handling still runs.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					invokeCurrentOperation();
				}
				return false;
			}
		});

		this.acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCurrentOperation();
			}
		});

		// Focus is taken first so the forced keyboard opens for this field.
		this.operationsKeyEditText.requestFocus();
		openKeyboardForcedDelayed();
	}

	private void invokeCurrentOperation() {
		if (!this.isInvokingOperation.get()) {
			String operationKey = this.operationsKeyEditText.getText().toString();
			// Trimming means surrounding spaces never count toward the minimum length.
			if (operationKey != null) operationKey = operationKey.trim();

			Session session = this.getSession();

			Integer minOperationsKeyLength = null;
			if (session != null) minOperationsKeyLength = session.getConfiguredMinLengthTransactionPassword();			

			// The empty check comes before the length check; with a minimum of 6, "1234" shows the
			// validation message formatted with 6.
			if (TextUtils.isEmpty(operationKey)) {
				showErrorMessage(null, getString(R.string.error_empty_unlock_special_key));
			} else if ((minOperationsKeyLength != null) && (operationKey.length() < minOperationsKeyLength)) {
				showErrorMessage(null, getString(R.string.transaction_password_validation, minOperationsKeyLength));
			} else {
				doInvokeCurrentOperation(operationKey);
			}
		}
	}

	private void doInvokeCurrentOperation(String operationKey) {
		// If both operations are null, nothing happens: no progress indicator appears and the flag
		// stays clear.
		BaseOperation securityExtraOperation = (this.securityExtraOperation != null) ? this.securityExtraOperation : this.pendingOperation;
		if (securityExtraOperation != null) {
			this.showProgressIndicator();

			// The password is attached to the same operation object that is then sent.
			securityExtraOperation.addTransactionPasswordSecurity(operationKey);

			this.doInvokeOperation(securityExtraOperation);
			this.isInvokingOperation.set(true);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Progress and flag are cleared for every notification, so the user can retry even when
		// the response is not a BaseJsonOperation.
		this.hideProgressIndicator();
		this.isInvokingOperation.set(false);

		final JSONParser document = JSONParserResponse.getJSONParser(info);
		if (document instanceof BaseJsonOperation) {
			final BaseJsonOperation response = (BaseJsonOperation) document;

			this.processResponse(response, new Runnable() {
				@Override
				public void run() {
					processCurrentOperationResponse(response);
				}
			}, false);
		}
	}

	private void processCurrentOperationResponse(BaseJsonOperation response) {
		this.processCommonSecurityResponse(response);

		// Reference comparison: true only when the parsed response is the very object stored as
		// the security extra operation.
		if ((this.securityExtraOperation != null) && (this.securityExtraOperation == response)) {
			this.securityExtraOperation = null;

			Session session = this.getSession();
			if (session != null) session.setSecurityExtraOperation(null);

			// The pending operation is resent and its own response comes back through
			// onNotificationPosted again.
			if (this.pendingOperation != null) {
				this.showProgressIndicator();
				this.doInvokeOperation(this.pendingOperation);
				this.isInvokingOperation.set(true);
			} else {
				this.finishWithSuccess();
			}
		} else {
			this.finishWithSuccess();
		}
	}

	/**
	 * Empties the key field so the user can enter the password again.
	 */
	@Override
	protected void onTransactionPassword(BaseJsonOperation operation) { this.operationsKeyEditText.setText(""); }
}
