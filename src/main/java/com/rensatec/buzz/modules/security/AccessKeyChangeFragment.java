/*
 * Collects a new access password twice, checks it against the session's configured length limits,
 * and sends the stored login again for the same user with that password. A successful login stores
 * the session user and requests a session for the returned user id. The create-session result,
 * whether it arrives as a notification or through the multichannel activity result, starts the
 * session and then either sends the pending operation or finishes. An atomic flag is set when the
 * login is sent and cleared on every notification, and while it is set further submits are
 * ignored. Any other JSON response goes through the security extra operation handling.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccessKeyChangeFragment extends BaseSecurityFragment {

	public static final String TAG = "com.rensatec.buzz.modules.security.AccessKeyChangeFragment";

	public static AccessKeyChangeFragment newInstance() {
		return new AccessKeyChangeFragment();
	}

	@ViewById(R.id.accessKeyEditText)
	private CustomEditText accessKeyEditText;

	@ViewById(R.id.confirmationAccessKeyEditText)
	private CustomEditText confirmationAccessKeyEditText;

	@ViewById(R.id.mssg01)
	private View mssg01;

	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;

	/**
	 * True from the moment the re-login or a pending operation is sent until the next notification
	 * arrives. While it is true, invokeLoginOperation ignores both the Done key and the accept
	 * button.
	 */
	private AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	/**
	 * The login taken from the session in onCreate. It supplies the user id and identification for
	 * the re-login, and when it is null, pressing accept does nothing.
	 */
	private LoginXmlOperation currentLoginOperation;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_access_key_change;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.change_access_password);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset first so that when there is no session no earlier value remains.
		currentLoginOperation = null;
		Session session = getSession();

		if (session != null) {
			currentLoginOperation = session.getCurrentLoginOperation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final Session session = getSession();

		// The path segments are passed in order, from the first screen down to this one, together
		// with the session on every resume.
		ArrayList<String> disintegratedPathTag = new ArrayList<String>();
		disintegratedPathTag.add("inicio");
		disintegratedPathTag.add("login");
		disintegratedPathTag.add("area personal");
		disintegratedPathTag.add("seguridad");
		disintegratedPathTag.add("cambiar clave de acceso");
		ToolsTracing.sendDate(disintegratedPathTag, session);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Asks the window to show the soft keyboard when this screen gets input focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		super.onViewCreated(view, savedInstanceState);

		Mssg01Item.setData(mssg01, getString(R.string.one_access_password_message));

		Session session = getSession();
		// Stays unlimited when there is no session or no configured maximum, so typing is not
		// blocked.
		int passwordMaxLength = Integer.MAX_VALUE;

		if (session != null) {
			Integer configuredPasswordMaxLength = session
					.getConfiguredMaxLengthAccessPassword();
			if (configuredPasswordMaxLength != null) {
				passwordMaxLength = configuredPasswordMaxLength;
			}
		}

		// Both fields get a filter with the same maximum, so neither can be typed longer than the
		// other; with a maximum of 8, a ninth character is rejected in either field.
		InputFilter filterAccessPasswordLength = new InputFilter.LengthFilter(
				passwordMaxLength);
		accessKeyEditText.setFilters(new InputFilter[] { filterAccessPasswordLength });

		InputFilter filterConfirmationAccessPasswordLength = new InputFilter.LengthFilter(
				passwordMaxLength);
		confirmationAccessKeyEditText.setFilters(new InputFilter[] { filterConfirmationAccessPasswordLength });

		confirmationAccessKeyEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Either the IME Done action or a hardware Enter submits. Returning false
						// still lets the editor run its default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							invokeLoginOperation();
						}
						return false;
					}
				});

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				invokeLoginOperation();
			}
		});

		accessKeyEditText.requestFocus();
	}

	private void invokeLoginOperation() {

		// While a request is in flight, repeated submits are dropped without any message.
		if (!isInvokingOperation.get()) {

			String accesskey = null;
			String confirmationAccessKey = null;

			accesskey = accessKeyEditText.getText().toString();
			if (accesskey != null) {
				accesskey = accesskey.trim();
			}

			confirmationAccessKey = confirmationAccessKeyEditText.getText()
					.toString();
			if (confirmationAccessKey != null) {
				confirmationAccessKey = confirmationAccessKey.trim();
			}

			Session session = getSession();
			Integer minAccesKeyLength = null;

			if (session != null) {
				minAccesKeyLength = session
						.getConfiguredMinLengthAccessPassword();
			}

			// The checks run in this order: key empty, key shorter than the minimum, confirmation
			// empty, then mismatch, and only the first failure is shown. With a minimum of 6 and
			// the key "abc12", the error is formatted with 6 and the confirmation is never
			// checked. Because both values are trimmed first, " abc123 " counts as 6 characters.
			if (TextUtils.isEmpty(accesskey)) {
				showErrorMessage(null, getString(R.string.lg009));

			} else if ((minAccesKeyLength != null)
					&& (accesskey.length() < minAccesKeyLength)) {
				showErrorMessage(null,
						getString(R.string.cus1100007, minAccesKeyLength));

			} else if (TextUtils.isEmpty(confirmationAccessKey)) {
				showErrorMessage(null, getString(R.string.lg010));

			} else if (!confirmationAccessKey.equals(accesskey)) {
				showErrorMessage(null, getString(R.string.msg006));

			} else {
				doInvokeLoginOperation(accesskey);
			}
		}
	}

	private void doInvokeLoginOperation(String accesskey) {
		// Without a stored login, no progress indicator is shown and the flag stays false.
		if (currentLoginOperation != null) {
			// The login is sent again, for the same user, with the new access password.
			isInvokingOperation.set(true);
			showProgressIndicator();
			doInvokeOperation(new LoginXmlOperation(getToolBox(), currentLoginOperation.getUserId(),
					currentLoginOperation.getIdentification(), accesskey));
		}
	}

	/**
	 * Sends a session creation for the given identification, which the login callback supplies as
	 * the returned user id. Nothing is sent when there is no ToolBox.
	 */
	private void requestCreateSession(String identification) {

		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			showProgressIndicator();
			CreateSessionJsonOperation operation = new CreateSessionJsonOperation(toolBox,
					identification);

			doInvokeOperation(operation);
		}
	}

	@Override
	protected void onNotificationPosted(String operationId,
			Object operationResult) {

		// Runs for every operation id, even when the parser is not of the expected type, so the
		// progress indicator and the flag never stay on after a reply.
		hideProgressIndicator();
		isInvokingOperation.set(false);

		// Dispatches on the operation id: a login reply leads to a session request, a
		// create-session reply starts the session, and anything else is treated as a security or
		// pending operation.
		if (LoginXmlOperation.OPERATION_ID.equals(operationId)) {
			DocumentParser parser = DocumentParserResponse.getDocumentParser(operationResult);
			if (parser instanceof LoginXmlOperation) {

				final LoginXmlOperation response = (LoginXmlOperation) parser;

				processLoginResponse(response, new Runnable() {

					@Override
					public void run() {
						// The session user is stored before the session request is sent, in that
						// order.
						getSession().setSessionUser(response.getSessionUser());
						requestCreateSession(response.getUserId());
					}
				});
			}

		} else if (CreateSessionJsonOperation.OPERATION_ID.equals(operationId)) {

			JSONParser parser = JSONParserResponse.getJSONParser(operationResult);
			if (parser instanceof CreateSessionJsonOperation) {

				final CreateSessionJsonOperation response = (CreateSessionJsonOperation) parser;

				processResponse(response, new Runnable() {

					@Override
					public void run() {
						processCreateSessionResponse(response);
					}
				});
			}
		} else {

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

	}

	/**
	 * When the reply is the security extra operation, it is cleared from both the fragment and the
	 * session, and then the pending operation is sent or the screen finishes. Any other reply
	 * finishes straight away.
	 */
	private void processCurrentOperationResponse(BaseJsonOperation response) {

		processCommonSecurityResponse(response);

		// Compares object identity, so only that exact operation instance counts as the extra
		// operation.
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
				isInvokingOperation.set(true);
			} else {
				finishWithSuccess();
			}

		} else {
			finishWithSuccess();
		}
	}

	private void processCreateSessionResponse(
			CreateSessionJsonOperation operation) {

		processCreatedSession(operation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the multichannel request with RESULT_OK is handled. The create-session operation
		// kept in the session is taken out and cleared so that it is processed only once.
		switch (requestCode) {
		case SecurityActivity.REQUEST_CODE_MULTICHANNEL:
			if (resultCode == Activity.RESULT_OK) {

				Session session = getSession();
				if (session != null) {

					CreateSessionJsonOperation operation = session.getLastCreatedSessionOperation();
					session.setLastCreatedSessionOperation(null);

					processCreatedSession(operation);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The session is started only when both the session and the operation exist. Sending the
	 * pending operation or finishing happens in either case.
	 */
	private void processCreatedSession(CreateSessionJsonOperation operation) {

		Session session = getSession();
		if (session != null && operation != null) {

			CustomerInformation customerInformation = operation.getCustomerInformation();
			String createSessionResponse = operation.getCreateSessionResponse();
			String currentIdentification = operation.getIdentification();

			session.startSession(currentIdentification, customerInformation,
                                 createSessionResponse);
		}

		if (pendingOperation != null) {
			showProgressIndicator();
			doInvokeOperation(pendingOperation);
		} else {
			finishWithSuccess();
		}
	}

}
