/*
 * Collects a one-time password, either typed or filled in from an incoming SMS, checks it against
 * the session's length bounds, attaches it to the inherited security extra operation (or to the
 * pending operation) and submits it. Responses follow the same path as the operations key screen:
 * onNotificationPosted clears the in-flight flag, and processCurrentOperationResponse either sends
 * the pending operation after the extra one or finishes with success. The SMS pattern is loaded
 * from the session in onViewCreated. onSmsReceived uses it to fill the field, but only for
 * messages from a configured sender whose text fully matches a configured expression.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.receivers.SmsListener;
import com.rensatec.buzz.model.PublicConfiguration;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpFragment extends BaseSecurityFragment implements SmsListener.SmsReceivedListener {

	public static final String TAG = "com.rensatec.buzz.modules.security.OtpFragment";

	public static OtpFragment newInstance() {
		return new OtpFragment();
	}

	@ViewById(R.id.smsHintTextView) private CustomTextView smsHintTextView;
	@ViewById(R.id.smsEditText) private CustomEditText smsEditText;
	@ViewById(R.id.smsAcceptButton) private CustomButton smsAcceptButton;
	@ViewById(R.id.automaticOtpMessage) private LinearLayout automaticOtpMessage;

	/**
	 * Set after dispatch and cleared when a notification arrives; it blocks repeated submissions.
	 */
	private AtomicBoolean isInvokingOperation = new AtomicBoolean(false);
	/**
	 * Stays null when there is no session, and then every incoming SMS is ignored.
	 */
	private PublicConfiguration.OTPPattern otpPattern;

	@Override
	protected int onCreateViewId() { return R.layout.fragment_otp; }

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.signature);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Session session = this.getSession();
		if (session != null) {
			this.otpPattern = session.getConfiguredOTPPattern();
			String literal = session.getConfiguredOTPDescription();
			this.smsHintTextView.setText(literal);

			Integer maxOTPLength = session.getConfiguredMaxLengthOTP();
			// Without a configured maximum, this code adds no length filter.
			if (maxOTPLength != null) {
				InputFilter pinLengthFilter = new InputFilter.LengthFilter(maxOTPLength);
				this.smsEditText.setFilters(new InputFilter[]{ pinLengthFilter });
			}

			boolean automaticOtpEnabled = session.isAutomaticOtpEnabled();
			// The message is shown when automatic OTP is disabled and hidden when it is enabled.
			this.automaticOtpMessage.setVisibility(automaticOtpEnabled ? View.GONE : View.VISIBLE);
		}

		this.smsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Fires on the IME Done action or a hardware Enter key; returning false leaves the
				// event unconsumed.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					invokeCurrentOperation();
				}
				return false;
			}
		});

		this.smsAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCurrentOperation();
			}
		});

		this.closeKeyboard();
	}

	private void invokeCurrentOperation() {
		if (!this.isInvokingOperation.get()) {
			// Reads null-safely, so a missing view or text yields a null otp, which the empty
			// check then reports.
			Editable otpText = (this.smsEditText != null) ? this.smsEditText.getText() : null;
			String otp = (otpText != null) ? otpText.toString() : null;
			if (otp != null) otp = otp.trim();

			Session session = this.getSession();

			Integer minOtpLength = null;
			if (session != null) minOtpLength = session.getConfiguredMinLengthOTP();

			// TextUtils.isEmpty covers both null and "".
			if (TextUtils.isEmpty(otp)) {
				showErrorMessage(null, getString(R.string.otp_process_must_provide_otp));
			} else if ((minOtpLength != null) && (otp.length() < minOtpLength)) {
				showErrorMessage(null, getString(R.string.otp_process_not_valid_otp, minOtpLength));
			} else {
				this.doInvokeCurrentOperation(otp);
			}
		}
	}

	private void doInvokeCurrentOperation(String otp) {
		// The security extra operation takes priority; if both operations are null, the call does
		// nothing.
		BaseOperation securityExtraOperation = (this.securityExtraOperation != null) ? this.securityExtraOperation : this.pendingOperation;		
		if (securityExtraOperation != null) {
			this.showProgressIndicator();

			securityExtraOperation.addOtpSecurity(otp);

			this.doInvokeOperation(securityExtraOperation);
			this.isInvokingOperation.set(true);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		this.hideProgressIndicator();
		// Cleared for every notification, so a response that is not a BaseJsonOperation still
		// re-enables submission.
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

		// Reference comparison: only the very object stored as the security extra operation
		// triggers the chained send.
		if ((this.securityExtraOperation != null) && (this.securityExtraOperation == response)) {
			this.securityExtraOperation = null;

			Session session = this.getSession();
			if (session != null) session.setSecurityExtraOperation(null);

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
	 * Empties the OTP field so a new code can be entered.
	 */
	@Override
	protected void onOTP(BaseJsonOperation operation) { this.smsEditText.setText(""); }

	@Override
	public void onSmsReceived(String from, String text) {
		Tools.logLine(TAG, "onSmsReceived: from = " + from);
		// Both the sender list and the expression list must be present, or the SMS is ignored.
		if (this.otpPattern != null) {
			Vector<String> smsNumbers = this.otpPattern.getSmsNumbers(),
					regExps = this.otpPattern.getRegExps();
			if ((smsNumbers != null) && (regExps != null)) {
				boolean numberFound = false;
				// The scan stops at the first listed number equal to the sender; comparison is
				// exact string equality, so a number formatted differently does not match.
				for (int i = 0; (i < smsNumbers.size()) && (!numberFound); i++) {
					if ((from != null) && (from.equals(smsNumbers.get(i)))) {
						numberFound = true;
						boolean regexpMatches = false;
						// Expressions are tried in list order and the first one that matches wins.
						for (int j = 0; (j < regExps.size()) && (!regexpMatches); j++) {
							String regexp = regExps.get(j);
							Tools.logLine(TAG, "onSmsReceived: regexp = " + regexp);
							// Empty expressions are skipped, and a null text skips them all.
							if ((!TextUtils.isEmpty(regexp)) && (text != null)) {
								Pattern pattern = Pattern.compile(regexp);
								Matcher matcher = pattern.matcher(text);
								// matches() needs the whole text to match: "Code (\\d+)" accepts
								// "Code 123456", giving "123456", but rejects "Code 123456
								// thanks".
								if (matcher.matches()) {
									regexpMatches = true;
									// The first capture group holds the OTP
									String otp = matcher.group(1);
									Tools.logLine(TAG, "onSmsReceived: matches");
									// The field is only filled; sending still needs the accept
									// button or the Done action.
									this.smsEditText.setText(otp);
								}
							}
						}
					}
				}
			}
		}
	}
}
