/*
 * Forgot-password form built from an identification unit and a new-password unit. Tapping accept
 * calls validateFields, which copies the inputs into ChangeUserPasswordsProcess and asks it to
 * validate. If validation passes, invokeOperation shows progress and starts the process operation.
 * onNotificationPosted hides progress and dispatches by operation id. The forgotten-password and
 * update responses lead to the summary screen. The identification-data response stores email and
 * phone, which showRequestKey later passes to the digital-key screen once the token response
 * arrives. A nested AsyncTask can check connectivity with SSL pinning before invoking.
 */
package com.rensatec.buzz.modules.security;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.TagReplacer;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.NewPassword2CollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.UserIdentificationCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.public_area.EnrollmentHelpDialogFragment;
import com.rensatec.buzz.modules.security.operations.RetrieveDataIdentificationXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveTokenChangePasswordXmlOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientAccessPasswordXmlOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientForgottenAccessPasswordJsonOperation;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.startup.WebViewActivity;
import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.SSLPinning;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ForgotPasswordFormFragment extends BaseOperationFormFragment<ChangeUserPasswordsProcess>
		implements View.OnClickListener, EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked {

	/**
	 * Returned as the fragment tag and used as the prefix for the unit tags below.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.security.ForgotPasswordFragment";

	/**
	 * Derived tags, e.g. TAG + ".Identification", identify each collapsible unit.
	 */
	public static final String IDENTIFICATION_UNIT_TAG = TAG + ".Identification";
	public static final String NEW_PASSWORD_UNIT_TAG = TAG + ".NewPassword";

	public static final String CARD_DATA_UNIT_TAG = TAG + ".CardData";

	/**
	 * Both units are created in onCreate before super.onCreate, because the base class receives
	 * them there.
	 */
	private UserIdentificationCollapsibleUnit userIdentificationCollapsibleUnit;

	private NewPassword2CollapsibleUnit newPasswordCollapsibleUnit;
	
	/**
	 * Filled from the identification-data response and handed to the digital-key screen by
	 * showRequestKey; they stay null until that response is processed.
	 */
	private String email;
	private String phone;

	@ViewById(R.id.mssg01)
	private View mssg01;

	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;



	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_forgot_user_password;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.forgot_password);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		userIdentificationCollapsibleUnit = new UserIdentificationCollapsibleUnit(R.id.identificationCollapsibleComponent, this);
		newPasswordCollapsibleUnit = new NewPassword2CollapsibleUnit(R.id.newPasswordCollapsibleComponent, this, this);

		// The units must exist before this call, since the base registers them during its own
		// onCreate.
		super.onCreate(savedInstanceState, userIdentificationCollapsibleUnit, newPasswordCollapsibleUnit);
	}

	@Override
	public void onResume(){
		super.onResume();

		// Screen path reported to tracing on every resume.
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("olvido de contrasena");

		ToolsTracing.sendState(path, null, null);
	}

	@Override
	public void onFormViewCreated() {


		Session session = getSession();

		List<String> documentLetter = Tools.getDocumentLetters(getResources());
		if (userIdentificationCollapsibleUnit != null)
			userIdentificationCollapsibleUnit.onFormViewCreated(IDENTIFICATION_UNIT_TAG, getString(R.string.identification), documentLetter);

		if (newPasswordCollapsibleUnit != null) {
			// The password field's length filter comes from the session: a configured 8 gives 8,
			// and a missing value leaves 0.
			int maxLengthFilter = 0;
			Integer maxLength = session.getConfiguredMaxLengthAccessPassword();
			if (maxLength != null)
				maxLengthFilter = maxLength;
			newPasswordCollapsibleUnit.onFormViewCreated(NEW_PASSWORD_UNIT_TAG, getString(R.string.new_password_to_access), maxLengthFilter);
		}

		// Views bound by @ViewById are null-checked before use.
		if (acceptButton != null)
			acceptButton.setOnClickListener(this);

		if (mssg01 != null) {
			// The message string has its tags replaced before being shown as HTML.
			Mssg01Item.setDataHtml(mssg01, TagReplacer.replaceTags(getString(R.string.recovery_password_message_form)));
			mssg01.setOnClickListener(this);
		}
		
	}




	/**
	 * Valida los campos del formulario de olvidé mí contraseña
	 * @return Si cumple con las validaciones
	 */
	private boolean validateFields() {
		// Stays false when there is no process, so onClick never invokes.
		boolean validated = false;
		ChangeUserPasswordsProcess process = getProcess();

		if (process != null) {
			// Fields are copied first so validation sees the current input, not values from an
			// earlier attempt.
			setProcessData(process);
			ChangeUserPasswordsProcess.ForgotPasswordValidationResult result = process.validateForgotPassword(getSession());

			if (result == ChangeUserPasswordsProcess.ForgotPasswordValidationResult.OK)
				validated = true;

			else
				showError(result);
		}

		return validated;
	}
	
	/**
	 * Asigna los valores ingresados por el usuario al proceso de Olvidé mi contraseña
	 * @param process Proceso a asignar información
	 */
	private void setProcessData(ChangeUserPasswordsProcess process) {
		// If any unit is missing, nothing is copied and the process keeps whatever values it
		// already had.
		if (process != null && userIdentificationCollapsibleUnit != null && newPasswordCollapsibleUnit != null) {
			
			String identificationType = userIdentificationCollapsibleUnit.getIdentificationType();
			String identificationNumber = userIdentificationCollapsibleUnit.getIdentificationNumber();

			String newPassword = newPasswordCollapsibleUnit.getNewPassword();
			String newPasswordConfirmation = newPasswordCollapsibleUnit.getNewPasswordConfirmation();

			process.setIdentificationType(identificationType, identificationNumber);
			process.setNewPassword(newPassword);
			process.setNewPasswordConfirmation(newPasswordConfirmation);
		}
	}
	
	/**
	 * Método que muestra un mensaje de error dependiendo del motivo de la falla
	 * @param result Validación encontrada
	 */
	private void showError(ChangeUserPasswordsProcess.ForgotPasswordValidationResult result) {
		Session session = getSession();
		if (session != null) {
			// The minimum length feeds the INVALID_NEW_PASSWORD message; a configured 6 formats
			// cus1100007 with 6, and null gives 0.
			int minLengthPassword = 0;
			Integer minLength = session.getConfiguredMinLengthUpdateAccessPassword();
			if (minLength != null)
				minLengthPassword = minLength;

			// Identification and new-password errors also highlight their unit. Card errors only
			// show a message because this form has no card unit. A mismatch highlights both
			// password fields, and OK or unknown results do nothing.
			switch (result) {

			case MISSING_IDENTIFICATION_TYPE:
				showErrorMessage(null, getString(R.string.lg003));
				userIdentificationCollapsibleUnit.showEmptyIdentificationTypeError();
				break;
			case MISSING_IDENTIFICATION_NUMBER:
				showErrorMessage(null, getString(R.string.lg003));
				userIdentificationCollapsibleUnit.showIdentificationNumberError();
				break;
			case INVALID_IDENTIFICATION_NUMBER_NIF:
				showErrorMessage(null, getString(R.string.lg001));
				userIdentificationCollapsibleUnit.showIdentificationNumberError();
				break;
			case INVALID_IDENTIFICATION_NUMBER_NIE:
				showErrorMessage(null, getString(R.string.lg002));
				userIdentificationCollapsibleUnit.showIdentificationNumberError();
				break;
			case MISSING_CARD_NUMBER:
				showErrorMessage(null, getString(R.string.lg006));
				break;
			case INVALID_CARD_NUMBER:
				showErrorMessage(null, getString(R.string.cus1100003));
				break;
			case MISSING_CARD_PIN:
				showErrorMessage(null, getString(R.string.lg007));
				break;
			case INVALID_CARD_PIN:
				showErrorMessage(null, getString(R.string.cus1100028));
				break;
			case MISSING_CARD_CVV:
				showErrorMessage(null, getString(R.string.lg008));
				break;
			case INVALID_CARD_CVV:
				showErrorMessage(null, getString(R.string.cus1100041));
				break;
			case MISSING_NEW_PASSWORD:
				showErrorMessage(null, getString(R.string.lg009));
				newPasswordCollapsibleUnit.showNewPasswordError();
				break;
			case INVALID_NEW_PASSWORD:
				showErrorMessage(null, getString(R.string.cus1100007, minLengthPassword));
				newPasswordCollapsibleUnit.showNewPasswordError();
				break;
			case MISSING_NEW_PASSWORD_CONFIRMATION:
				showErrorMessage(null, getString(R.string.lg010));
				newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
				break;
			case NEW_PASSWORDS_NOT_MATCH:
				showErrorMessage(null, getString(R.string.msg006));
				newPasswordCollapsibleUnit.showAllErrors();
				break;
			default:
				break;
			}
		}
	}

	private void invokeOperation() {
		ChangeUserPasswordsProcess process = getProcess();
		if (process != null) {
			// Progress is shown before the call and hidden again by onNotificationPosted when the
			// response arrives.
			showProgressIndicator();
			process.invokeOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Progress is hidden for every notification, whichever operation it belongs to.
		hideProgressIndicator();

		// The notification id picks the branch, and the instanceof check guards the parsed type; a
		// response of the wrong type is silently ignored.
		if (UpdateClientForgottenAccessPasswordJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof UpdateClientForgottenAccessPasswordJsonOperation) {
				final UpdateClientForgottenAccessPasswordJsonOperation response = (UpdateClientForgottenAccessPasswordJsonOperation) document;
				// The current operation is cleared before processResponse runs; the success
				// runnable then stores the result and opens the summary.
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						ChangeUserPasswordsProcess process = getProcess();
						if (process != null) {
							process.setOperationResult(response.getResult());
							navigateToFragment(ChangeUserPasswordsSummaryFragment.newInstance(process.getId()));
						}
					}
				}, false);
			}
		} else if (RetrieveDataIdentificationXmlOperation.OPERATION_ID.equals(notification)) {

			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveDataIdentificationXmlOperation) {
				
				final RetrieveDataIdentificationXmlOperation response = (RetrieveDataIdentificationXmlOperation) document;
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						ChangeUserPasswordsProcess process = getProcess();
						// The identification data is copied onto the process so later operations
						// in the flow can use the session id and client number.
						process.setEmail(response.getEmail());
						process.setPhone(response.getNumberTelephone());
						process.setIdSesion(response.getIdSesion());
						process.setNumClient(response.getNumCliente());
						
						// Kept in fields too, because showRequestKey passes them to the
						// digital-key screen.
						email = response.getEmail();
						phone = response.getNumberTelephone();

						// Progress stays visible until the next notification or showRequestKey
						// hides it.
						showProgressIndicator();

					}
				});
			}
		} else if (RetrieveTokenChangePasswordXmlOperation.OPERATION_ID.equals(notification)) {

			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveTokenChangePasswordXmlOperation) {
				
				final RetrieveTokenChangePasswordXmlOperation response = (RetrieveTokenChangePasswordXmlOperation) document;
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						// An accepted token response moves the flow on to the digital-key screen.
						showRequestKey();
					}
				});
			}
		} else if (UpdateClientAccessPasswordXmlOperation.OPERATION_ID.equals(notification)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof UpdateClientAccessPasswordXmlOperation) {
				// This branch navigates on any parsed response of this type, without calling
				// processResponse.
				ChangeUserPasswordsProcess process = getProcess();
				if (process != null) {
					navigateToFragment(ChangeUserPasswordsSummaryFragment.newInstance(process.getId()));
				}
			}

		}


	}

	@Override
	public void onClick(View view) {

		// Only the accept button is handled; clicks on mssg01 reach this method but match nothing.
		if (view == acceptButton) {
			if (validateFields()) {
				invokeOperation();
			}
		}

	}

	protected void showRequestKey() {

		// Hides the progress shown after the identification-data response.
		hideProgressIndicator();

		ChangeUserPasswordsProcess process = getProcess();
		if (process != null) {
			navigateToFragment(DigitalKeyForgotPasswordFragment.newInstance(process.getId(), this.email, this.phone));
		}
	}

	@Override
	public void onEnrollmentHelpButtonClicked(){
		Session session = getSession();
		Context context = getActivity();

		// The help URL is opened only when both the session and a host activity exist; it is
		// passed as a WebViewActivity extra with a localized title.
		if (session != null && context != null) {
			String helpUrl = session.getConfiguredHelpPassword();

			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", getString(R.string.information_related));
			intent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", helpUrl);
			startActivity(intent);
		}
	}

	/**
	 * Runs an SSL-pinned connection check in the background. A pass calls invokeOperation.
	 * Otherwise an error is shown: pinningFailed picks the service-unavailable text, and any other
	 * failure picks the connection text.
	 */
	private static class requestHasInternetAccess extends AsyncTask<Context, Void, Boolean> {

		private ForgotPasswordFormFragment forgotPasswordFormFragment;
		private ToolBox toolbox;
		private boolean pinningFailed;

		public requestHasInternetAccess(ForgotPasswordFormFragment forgotPasswordFormFragment) {
			this.forgotPasswordFormFragment = forgotPasswordFormFragment;
			this.toolbox = toolbox;
		}

		@Override
		protected void onPreExecute() {

			// isAdded guards against touching the UI of a fragment that has been detached.
			if (forgotPasswordFormFragment.isAdded()){
				super.onPreExecute();
				forgotPasswordFormFragment.showProgressIndicator();
			}
		}

		@Override
		protected Boolean doInBackground(Context... context) {
			// Any exception in the block below leaves this false and pinningFailed unset, which
			// produces the connection error.
			Boolean hasInternetAccess = false;

			try {
				// The check targets the first entry of the first server row.
				String url = Constants.TARGET_SERVERS[0][0];
				SSLPinning sslPinning = SSLPinning.getInstance(toolbox.getApplication(),
						R.raw.scatalogbbvalibproutvebanmo);

				SSLChecker checker = sslPinning.getChecker();

				URL u = new URL(url);
				HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
				// Gives up connecting after 5000 ms.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);

				// Start the connection
				try {
					// Connection errors are only printed; the pinning check still runs on the
					// connection.
					conn.connect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Make the check
				CheckResult result;
				try {
					result = checker.checkEstablished(new HttpsSSLPinningConnection(conn));
				} finally {
					conn.disconnect();
				}

				if (!result.isSuccess()) {
					pinningFailed = true;
				} else {
					hasInternetAccess = true;
				}


			} catch(Exception ex) {
			}

			return hasInternetAccess;
		}


		@Override
		protected void onPostExecute(Boolean hasInternetAccess) {
			if (forgotPasswordFormFragment.isAdded()) {
				super.onPostExecute(hasInternetAccess);
				// Unboxing cannot fail here, because doInBackground always returns a non-null
				// Boolean.
				if (hasInternetAccess) {
					forgotPasswordFormFragment.invokeOperation();
				} else {
					// Progress is hidden only if it is showing, before the error message is
					// displayed.
					if (forgotPasswordFormFragment.isShowingProgressIndicator()) {
						forgotPasswordFormFragment.hideProgressIndicator();
					}
					forgotPasswordFormFragment.showErrorMessage(null, forgotPasswordFormFragment.getString(pinningFailed ? R.string.temporarily_unavailable_service : R.string.unable_to_connect_to_bbva_check_connection_short));

				}

			}
		}

	}




}
