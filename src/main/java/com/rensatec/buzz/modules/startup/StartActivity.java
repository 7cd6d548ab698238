package com.rensatec.buzz.modules.startup;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.rensatec.bbva_tagger.Tagger;
import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.AccessControl;
import com.rensatec.buzz.model.BuzzConfiguration;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.startup.operations.BuzzConfigurationJsonOperation;
import com.rensatec.buzz.modules.startup.operations.CSAPIAppVersionJsonOperation;
import com.rensatec.buzz.modules.startup.operations.RetrievePublicConfigurationJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash and startup screen. Startup steps run strictly in this order: the stored access control,
 * the configuration request, the received access control, the public configuration, the version
 * check, the debugging and rooted device notices, legal terms, application startup and finally the
 * public area. Each step starts the next one, either directly or from a callback.
 */
public class StartActivity extends BaseActivity implements BuzzApplication.StartupListener {

	private static final String TAG = "StartActivity";

	private static final int LEGAL_TERMS_ACCEPTANCE_REQUEST_CODE = 1;
	private static final int INITIAL_MESSAGE_REQUEST_CODE = 2;
	private static final int FIRST_EXPERIENCE_REQUEST_CODE = 3;
	private static final int DEBUGGING_DEVICE_MESSAGE_REQUEST_CODE = 4;
	private static final int ROOTED_DEVICE_MESSAGE_REQUEST_CODE = 5;

	private static final int FIRST_EXPERIENCE_RESULT_ALREADY_USER_AND_PASSWORD = 1;
	private static final int FIRST_EXPERIENCE_RESULT_DONT_REMEMBER_USER = 2;
	private static final int FIRST_EXPERIENCE_RESULT_FIRST_TIME = 3;

	private static final String BUNDLE_KEY_PROCESS_ACCESS_CONTROL_ON_RESUME = "com.rensatec.buzz.modules.startup.StartActivity.BUNDLE_KEY_PROCESS_ACCESS_CONTROL_ON_RESUME";

	public static final String PARAM_SESSION_EXPIRATION = "PARAM_SESSION_EXPIRATION";

	private long mStartupTime;
	private boolean mParamSessionExpiration;
	private boolean mIsBackButtonPressed;
	private TextView welcomeTextView;
	private boolean mProcessAccessControlOnResume;
	private boolean showingAccessControlError;
	private Handler handlerProgress;
	private Runnable showProgressRunnable;
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrasar la presentación del indicador de progreso durante 3 segundos
		handlerProgress = new Handler();
		// The progress indicator appears only if startup is still running after 3000 ms. Every
		// operation response calls hideProgressIndicator.
		showProgressRunnable = new Runnable() {
			@Override
			public void run() {
				showProgressIndicator();
			}
		};
		handlerProgress.postDelayed(showProgressRunnable, 3000);

		Intent intent = this.getIntent();
		if (intent != null) {
			mParamSessionExpiration = intent.getBooleanExtra(PARAM_SESSION_EXPIRATION, false);
		}

		setContentView(R.layout.activity_start);

		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.star));
		videoView.start();

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		@SuppressWarnings("unused")
		int dp22inPx = (int) (22.0f * display.density);

		TextView version2TextView = (TextView) findViewById(R.id.version2TextView);
		BuzzApplication app 	  = getBuzzApplication();
		String build              = app != null ? app.getBuild() : null;

		StringBuilder txtVersion = new StringBuilder();
		// The label is "v5.0", followed by the trimmed build when it is not blank. For example, a
		// build of " 123 " gives "v5.0.123", and a null or blank build gives "v5.0".
		txtVersion.append("v").append("5.0");
		if(build != null) {

			build = build.trim();
			if(build.length() > 0) {
				txtVersion.append(".").append(build);
			}
		}

		version2TextView.setText(txtVersion.toString());

		mStartupTime = System.currentTimeMillis();

		// Aseguramos que se debe procesar el control de acceso
		// despues de un resume
		mProcessAccessControlOnResume = true;

		// Recuperamos parametros de estado
		if (savedInstanceState != null) {
			// IMPORTANTE:
			// Si hemos recuperado el estado de la actividad
			// es debido a que se nos ha llamado inmediatamente
			// despues de que el metodo onSaveInstanceState, por
			// lo que NO tenemos que procesar el control de acceso
			// durante el onResume al activar la actividad
			mProcessAccessControlOnResume = savedInstanceState
					.getBoolean(BUNDLE_KEY_PROCESS_ACCESS_CONTROL_ON_RESUME,
							true);

		}
		Session session = getSession();
		if (session != null) {
			// The session is marked as starting for the rest of the startup flow.
			session.setStarting(true);
		}
	}

	/**
	 * Called to retrieve per-instance state from an activity before being
	 * killed so that the state can be restored in
	 * {@link #onCreate(Bundle savedInstanceState)} or
	 * {@link #onRestoreInstanceState(Bundle savedInstanceState)} (the Bundle
	 * populated by this method will be passed to both).
	 * 
	 * @param outState
	 *            Bundle in which to place your saved state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {
			// IMPORTANTE:
			// Si vamos a salvar el estado es debido a que se nos
			// va a llamar posteriormente al metodo onCreate, por
			// lo que NO tenemos que procesar el control de acceso
			// en el onResume al reanudar
			outState.putBoolean(
					BUNDLE_KEY_PROCESS_ACCESS_CONTROL_ON_RESUME,
					mProcessAccessControlOnResume);
		}
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Live data is collected only between onResume and onPause.
		ToolsTracing.collectLiveData();
		ensureWelcomeText();

		if (mProcessAccessControlOnResume) {

			// The flag is cleared before processing so that later resumes do not repeat the access
			// control check. Those resumes include returning from the child activities this screen
			// starts for a result.
			mProcessAccessControlOnResume = false;
			processLastAccessControl();
		}
	}

	/**
	 * Collection is paused before super.onPause runs.
	 */
	@Override
	protected void onPause() {

		ToolsTracing.pauseCollectLiveData();

		super.onPause();
	}

	/**
	 * Este metodo actualiza el texto de bienvenida
	 */
	private void ensureWelcomeText() {

		if (welcomeTextView != null) {

			welcomeTextView.setText(getString(R.string.welcome_to));
		}
	}

	@Override
	protected boolean isValidSession(Session session) {

		// La pantalla de arranque no requiere una sesión válida
		return true;
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem item) { }

	@Override
	protected OptionMenu getContextualOptionsMenu() { return null; }

	@Override
	protected View getContextualOptionsView() {	return null; }

	@Override
	public void onLoginCanceled() {	}

	@Override
	public void onBackPressed() {

		// The flag is set before super so that pending startup callbacks and delayed runnables see
		// it.
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}

	private void retrieveBuzzConfiguration() {

		doInvokeOperation( new BuzzConfigurationJsonOperation(getToolBox() ) );
	}

	private void retrievePublicConfiguration() {

		doInvokeOperation( new RetrievePublicConfigurationJsonOperation(getToolBox(), this, getResources()) );
	}

	private void doContinueAfterInitialMessage() {

		doInitiateApplicationStartup();
	}

	private void doInitiateApplicationStartup() {

		BuzzApplication application = BuzzApplication.getCurrentApplication();
		if ( application.isDeviceDebugging() ) {

			invokeDebuggingDeviceMessage();
		} else {

			doContinueAfterDebuggingDeviceMessage();
		}
	}

	private void doContinueAfterFirstExperience(int resultCode) {
		// Any other result, such as RESULT_CANCELED (0), does nothing, and this screen stays open.
		switch (resultCode) {

			case FIRST_EXPERIENCE_RESULT_ALREADY_USER_AND_PASSWORD: {

				invokePublicAreaActivity();
				break;
			}
			case FIRST_EXPERIENCE_RESULT_DONT_REMEMBER_USER:
			case FIRST_EXPERIENCE_RESULT_FIRST_TIME: {

				if (getSession() != null) {

					// A pending navigation is stored so that the public area opens either the
					// forgotten password flow or registration.
					if (resultCode == FIRST_EXPERIENCE_RESULT_DONT_REMEMBER_USER){

						getSession().setPendingNavigation(Session.createNavigationUri("forgotpassword", null));}
					else {getSession().setPendingNavigation(Session.createNavigationUri("register", null));}
				}
				invokePublicAreaActivity();
				break;
			}
		}
	}
	/**
	 * Legal terms acceptance and the path without terms both lead to application startup, which
	 * reports back through onApplicationStartupCompleted.
	 */
	private void doContinueAfterLegalTermsAcceptance() {

		invokeApplicationStartup();
	}

	private boolean requiresLegalTermsAcceptance() {
		Session session = this.getSession();
		boolean result = false;

		if (session != null) {
			Date lastLegalTermsDate = session.getLastLegalTermsDate();
			Date currentLegalTermsDate = session
					.getConfiguredLegalTermsDate();

			// Terms are required whenever the accepted date and the configured date fall on
			// different days. Without a session the result is false.
			if (!Tools.isSameDay(lastLegalTermsDate, currentLegalTermsDate)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	@SuppressWarnings("unused")
	private void invokeLegalTermsAcceptance() {

		Intent intent = new Intent(this, LegalTermsActivity.class);
		startActivityForResult(intent, LEGAL_TERMS_ACCEPTANCE_REQUEST_CODE);
	}

	private void invokeDebuggingDeviceMessage() {
		// When no message is configured, or there is no session or public configuration, the flow
		// continues synchronously instead of waiting for a child result.
		boolean invokeActivityForResult = false;

		Session session = getSession();
		if (session != null) {
			PublicConfiguration publicConfiguration = session
					.getPublicConfiguration();
			if (publicConfiguration != null) {
				PublicConfiguration.InsecureDeviceMessage insecurityMessage = publicConfiguration
						.getDebuggingDeviceMessage();
				if (insecurityMessage != null) {
					invokeActivityForResult = true;
					Intent initialMessageIntent = new Intent(this,
							InsecureDeviceMessageActivity.class);
					initialMessageIntent
							.putExtra(
									"com.rensatec.buzz.modules.startup.InsecureDeviceMessageActivity.PARAM_INSECURITY_TYPE",
									0);
					startActivityForResult(initialMessageIntent,
							DEBUGGING_DEVICE_MESSAGE_REQUEST_CODE);
				}
			}
		}

		if (!invokeActivityForResult) {
			doContinueAfterDebuggingDeviceMessage();
		}
	}

	private void doContinueAfterDebuggingDeviceMessage() {
		BuzzApplication application = BuzzApplication.getCurrentApplication();
		Session session = getSession();
		// The rooted notice is considered only with a session whose rooted notice is not yet
		// marked as shown. Otherwise the flow moves on to legal terms.
		if (application.isDeviceRooted() && session != null
				&& !session.isRootedDeviceShown()) {
			invokeRootedDeviceMessage();
		} else {
			doContinueAfterRootedDeviceMessage();
		}
	}

	private void invokeRootedDeviceMessage() {
		boolean invokeActivityForResult = false;

		Session session = getSession();
		if (session != null) {
			PublicConfiguration publicConfiguration = session
					.getPublicConfiguration();
			if (publicConfiguration != null) {
				PublicConfiguration.InsecureDeviceMessage insecurityMessage = publicConfiguration
						.getRootedDeviceMessage();
				if (insecurityMessage != null) {
					invokeActivityForResult = true;
					Intent initialMessageIntent = new Intent(this,
							InsecureDeviceMessageActivity.class);
					initialMessageIntent
							.putExtra(
									"com.rensatec.buzz.modules.startup.InsecureDeviceMessageActivity.PARAM_INSECURITY_TYPE",
									1);
					startActivityForResult(initialMessageIntent,
							ROOTED_DEVICE_MESSAGE_REQUEST_CODE);
				}
			}
		}

		if (!invokeActivityForResult) {
			doContinueAfterRootedDeviceMessage();
		}
	}

	private void doContinueAfterRootedDeviceMessage() {
		if (requiresLegalTermsAcceptance()) {
			invokeLegalTermsAcceptance();
		} else
		doContinueAfterLegalTermsAcceptance();
	}

	@SuppressWarnings("unused")
	private void invokeFirstExperience() {
		Intent intent = new Intent(this, FirstExperienceActivity.class);
		startActivityForResult(intent, FIRST_EXPERIENCE_REQUEST_CODE);
	}

	/**
	 * Continues the startup flow according to the child activity that returned.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first experience step reads resultCode. Every other child continues the flow
		// whatever it returned, and unknown request codes are ignored.
		switch (requestCode) {
		case LEGAL_TERMS_ACCEPTANCE_REQUEST_CODE: {
			doContinueAfterLegalTermsAcceptance();
			break;
		}
		case INITIAL_MESSAGE_REQUEST_CODE: {
			doContinueAfterInitialMessage();
			break;
		}
		case FIRST_EXPERIENCE_REQUEST_CODE: {
			doContinueAfterFirstExperience(resultCode);
			break;
		}
		case DEBUGGING_DEVICE_MESSAGE_REQUEST_CODE: {
			doContinueAfterDebuggingDeviceMessage();
			break;
		}
		case ROOTED_DEVICE_MESSAGE_REQUEST_CODE: {
			doContinueAfterRootedDeviceMessage();
			break;
		}
		}
	}

	private void invokeApplicationStartup() {

		Application application = getApplication();

		// If the application is not a BuzzApplication, startup is never invoked and no completion
		// callback arrives.
		if (application instanceof BuzzApplication) {
			BuzzApplication buzzApplication = (BuzzApplication) application;
			buzzApplication.invokeApplicationStartup(this);
		}
	}

	@Override
	public void onApplicationStartupCompleted(boolean initiated) {
		// Si se ha pulsado el botón atrás NO se continúa con el startup

		if (!mIsBackButtonPressed) {
			if (initiated) {
				// Controlar el splash de modo que medemos los tiempos
				long millisecondsToWait = 500;
				long currentTime = System.currentTimeMillis();
				long startupDelay = currentTime - mStartupTime;
				// The splash stays up for at least 500 ms from onCreate. If startup completes
				// after 200 ms, the screen waits 300 ms more. If it completes after 700 ms, the
				// result is -200 and the screen finishes at once.
				long remainingWaitTime = millisecondsToWait - startupDelay;
				if (remainingWaitTime > 0) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Back may be pressed while the delay is pending, so the flag is
							// checked again before leaving.
							if (!mIsBackButtonPressed) {
								doFinishStartup();
							}
						}
					}, remainingWaitTime);
				} else {
					doFinishStartup();
				}

			} else {

				this.finish();
			}
		}
	}

	private void doFinishStartup() {
		if (requiresFirstExperience()) {
			invokeFirstExperience();
		} else
		invokePublicAreaActivity();
	}

	/* Lanza la actividad del área pública y finaliza esta. */
	private void invokePublicAreaActivity() {

		BuzzApplication application = getBuzzApplication();

		if (application != null) {

			Intent intent = new Intent(this, PublicAreaActivity.class);
			// The session expiration flag received in onCreate is forwarded unchanged.
			intent.putExtra("com.rensatec.buzz.modules.startup.PublicAreaActivity.PARAM_SESSION_EXPIRATION",
					mParamSessionExpiration);
			startActivity(intent);

		}

		// The screen finishes even when the application is null, so it never remains behind the
		// public area.
		finish();
	}

	@SuppressWarnings("unused")
	private boolean requiresFirstExperience() {
		boolean result = false;
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			Session session = toolbox.getSession();
			if (session != null) {
				PublicConfiguration publicConfiguration = session.getPublicConfiguration();
				if (publicConfiguration != null) {
					boolean enrollment = publicConfiguration.getEnrollment();
					// The first experience is required only when enrollment is enabled and this is
					// the first launch.
					if (enrollment && session.isFirstLaunch()) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Handles notification by this class.
	 * 
	 * @param asyncOperationId
	 *            set of strings that identifies the operation that has to be done
	 * @param body
	 *            Content of the response
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void notificationPosted(String asyncOperationId, Object body) {
		handlerProgress.removeCallbacks(showProgressRunnable);
		hideProgressIndicator();

		if (BuzzConfigurationJsonOperation.OPERATION_ID.equals(asyncOperationId)) {

			// El acceso a la configuración requiere de un resultado de
			// operación extendido para poder determinar si la petición
			// se ha efectuado correctamente o si se ha producido un
			// error

			JSONParser jsonParser = JSONParserResponse.getJSONParser(body);
			if (jsonParser instanceof BuzzConfigurationJsonOperation) {
				AccessControl accessControl = null;

				BuzzConfigurationJsonOperation buzzConfigurationJsonOperation = (BuzzConfigurationJsonOperation) jsonParser;
				if (buzzConfigurationJsonOperation.hasError()) {

					// ERROR AL RECUPERAR LA CONFIGURACION

					// Validar y salvar un control de acceso de error

					Session session = getSession();

					if (session != null) {

						// On a configuration error, null is validated and saved as the last access
						// control. The result still goes through processReceivedAccessControl.
						accessControl = session .validateAndSaveLastAccessControl(null);
					}
				} else {

					// OPERACION DE LECTURA DE CONFIGURACION REALIZADA
					// CON EXITO

					BuzzConfiguration buzzConfiguration = buzzConfigurationJsonOperation .getBuzzConfiguration();

					// Identificar, si se ha generado, el control de acceso de
					// esta
					// nueva configuración

					if (buzzConfiguration != null) {

						accessControl = buzzConfiguration.getAccessControl();
					} else {

						accessControl = null;
					}

					// Salvar los datos de la configuración y actualizar
					// el control de acceso recibido

					Session session = getSession();

					if (session != null) {

						// Se asigna la configuración recuperada al objeto
						// de sesión
						session.setBuzzConfiguration(buzzConfiguration);

						// Validar y salvar un control de acceso exitoso
						accessControl = session .validateAndSaveLastAccessControl(accessControl);
					}
				}

				// Procesar el control de acceso leido

				processReceivedAccessControl(accessControl);
			}
		} else if (RetrievePublicConfigurationJsonOperation.OPERATION_ID.equals(asyncOperationId)) {
			boolean continueAfterPublicConfiguration = false;

			JSONParser jsonParser = JSONParserResponse.getJSONParser(body);
			if (jsonParser instanceof RetrievePublicConfigurationJsonOperation) {
				RetrievePublicConfigurationJsonOperation retrievePublicConfigurationJsonOperation = (RetrievePublicConfigurationJsonOperation) jsonParser;

				if (retrievePublicConfigurationJsonOperation.hasError()) {
					showConnectionError();

				} else {

					PublicConfiguration publicConfiguration = retrievePublicConfigurationJsonOperation.getPublicConfiguration();
					// When hasError is false, the operation must return a non-null configuration,
					// because isValid is called on it directly.
					if (publicConfiguration.isValid()) {

						continueAfterPublicConfiguration = processPublicConfiguration( publicConfiguration);
					} else {
						showConnectionError();
					}

				}
			}
			// The version check runs only when the public configuration was processed and no
			// initial message was launched. After an initial message, onActivityResult goes
			// straight to doInitiateApplicationStartup, without a version check.
			if (continueAfterPublicConfiguration) {
				// Consultamos el control de version
				doInvokeOperation(new CSAPIAppVersionJsonOperation(getToolBox()));
			}

		} else if (CSAPIAppVersionJsonOperation.OPERATION_ID.equals(asyncOperationId)) {

			JSONParser jsonParser = JSONParserResponse.getJSONParser(body);
			if (jsonParser instanceof CSAPIAppVersionJsonOperation) {

				CSAPIAppVersionJsonOperation retrieveDataAppVersionJsonOperation = (CSAPIAppVersionJsonOperation) jsonParser;

				if(retrieveDataAppVersionJsonOperation != null){

					CSAPIAppVersionJsonOperation.DataCSAPI appVersionInfo = retrieveDataAppVersionJsonOperation.getDataCSAPI();

					if(appVersionInfo != null){

						// Realiza un switch con "Action"
						int action = Integer.valueOf(appVersionInfo.getAction());
						switch (action) {
							case 0:
								//INICIAMOS APP FLUJO NORMAL
								doInitiateApplicationStartup();
								break;

							case 1:
								// AppUpdate Opcional para una version Nueva y que pueda seguir usando la App
								doOptionalAppUpgrade(appVersionInfo.getUrl());

								break;
							case 2:
								// AppUpgrade obligatorio, no se puede usar la App
								doMandatoryAppUpgrade(appVersionInfo.getUrl());

								break;
							case 3:
								//INICIAMOS APP FLUJO NORMAL
								doInitiateApplicationStartup();

								break;

							default:
								//INICIAMOS APP FLUJO NORMAL
								doInitiateApplicationStartup();

								break;
						}
					}else{
						doInitiateApplicationStartup();
					}
				}
			}
		}
	}

	private void showConnectionError() {

		StartupConnectionErrorDialogFragment cnnErrDialogFragment = StartupConnectionErrorDialogFragment.newInstance();
		cnnErrDialogFragment.show(getSupportFragmentManager(), StartupConnectionErrorDialogFragment.TAG );
	}

	private boolean processPublicConfiguration(PublicConfiguration publicConfiguration) {
		boolean continueStartup = true;

		Session session = getSession();
		if (session != null) {

			//confugurar el tagger según lo recibido en la publicConfiguration
			//no se puede hacer en el resume porque en el flujo de inicio de app se llama antes al invokePublicAreaActivity()
			//que sale de esta activity, por lo tanto si la configuración requerida por el Tagger cambia desde el servidor
			// los cambios no tendrían efectos en el Tagger hasta la segunda vez que se abra la App.
			session.setPublicConfiguration(publicConfiguration);
			ToolsTracing.configureTagger(this, session);

			if (publicConfiguration != null) {

				// The static Tagger flags are compared with the received configuration. The tagger
				// is configured again, with the application as context, only when one of the four
				// flags differs.
				checkTaggerConfigChanges(publicConfiguration, session);
				PublicConfiguration.InitialMessage initialMessage = publicConfiguration.getInitialMessage();
				if (initialMessage != null) {
					// Returning false stops the caller from starting the version check. Startup
					// resumes from onActivityResult with INITIAL_MESSAGE_REQUEST_CODE.
					continueStartup = false;

					Intent initialMessageIntent = new Intent(this,InitialMessageActivity.class);
					startActivityForResult(initialMessageIntent, INITIAL_MESSAGE_REQUEST_CODE);
				}
			}
		}
		return continueStartup;
	}

	private void checkTaggerConfigChanges(PublicConfiguration publicConfiguration, Session session) {
		Log.d("TAGGER", "checkTaggerConfigChanges");
		PublicConfiguration.TaggerConfiguration taggerConf = publicConfiguration.getTaggerConfiguration();

		if (taggerConf != null) {

			Log.d("TAGGER", "taggerConf != null");
			if (Tagger.useSUMIDERO != taggerConf.useSumidero() ||
				Tagger.useGAN != taggerConf.useGAN() ||
				Tagger.useSiteCatalyst != taggerConf.useSITECATALYST() ||
				Tagger.useMAT != taggerConf.useMat()) {
				ToolsTracing.configureTagger(getBuzzApplication(), session);
			}

		}
	}

	/** --------------------- [ Gestión de versiones ] --------------------- **/

	protected void doMandatoryOsUpgrade(String version) {
		String message = String.format(getResources().getString(R.string.app_version_checking_must_install_new_version_with_new_os), version);
		BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(
				getString(R.string.warning),
				message,
				getString(com.rensatec.bbva_tagger.R.string.accept),
				null,
				new DialogClickedButton() {

					@Override
					public void onClickedButton(
							BaseBuzzDialogFragment buzzAlertDialogFragment,
							int wich, View v) {

						buzzAlertDialogFragment.dismiss();
						// The dialog cannot be cancelled, so only a button closes it. Button 2
						// ends the process, and any other button just closes the dialog.
						if (wich == 2) {

							doStopApp();
						}
					}
				});

		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
	}

	protected void doMandatoryAppUpgrade(final String url) {

		if(this != null) {

			BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(
					getString(R.string.warning),
					getString(R.string.app_version_checking_must_install_new_version),
					getString(com.rensatec.bbva_tagger.R.string.accept),
					getString(R.string.cancel),
					new DialogClickedButton() {

						@Override
						public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment,	int wich, View v) {

							buzzAlertDialogFragment.dismiss();
							// Button 2 opens the update URL, and button 1 ends the process. With
							// either button the startup flow stops here.
							if (wich == 2) {
								doUpgradeApplication(url);
							} else if (wich == 1) {

								doStopApp();
							}
						}
					});
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
		}
	}

	protected void doOptionalOsUpgrade(String version) {
		String message = String.format(getResources().getString(R.string.app_version_checking_new_version_available_with_new_os), version);
		BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(
				getString(R.string.warning),
				message,
				getString(com.rensatec.bbva_tagger.R.string.accept),
				getString(R.string.cancel),
				new DialogClickedButton() {

					@Override
					public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int wich,	View v) {

						buzzAlertDialogFragment.dismiss();
						// Button 2 ends the process, and button 1 continues the normal startup.
						if (wich == 2) {
							doStopApp();
						} else if (wich == 1) {

							doContinueAfterVersionCheck();
						}
					}
				});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
	}

	protected void doOptionalAppUpgrade(final String url) {
		BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(
				getString(R.string.warning),
				getString(R.string.app_version_checking_new_version_available),
				getString(com.rensatec.bbva_tagger.R.string.accept),
				getString(R.string.cancel),
				new DialogClickedButton() {

					@Override
					public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int wich,	View v) {
						// Dismiss dialog
						buzzAlertDialogFragment.dismiss();
						// Button 2 opens the update URL, and button 1 continues the normal
						// startup.
						if (wich == 2) {
							doUpgradeApplication(url);
						} else if (wich == 1) {
							doContinueAfterVersionCheck();
						}
					}
				});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
	}

	private void doContinueAfterVersionCheck() {
		doInitiateApplicationStartup();
	}

	public void doUpgradeApplication(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);

		// Se finaliza pasado un segundo porque no podemos leer
		// el resultado de la llamada al Intent
		final Timer time = new Timer();
		// TimerTask runs on a background thread, so finish is posted to the UI thread. It runs
		// 1000 ms after the view intent is started.
		time.schedule(new TimerTask() {

			@Override
			public void run() {
				time.cancel();
				StartActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						StartActivity.this.finish();

					}
				});

			}
		}, 1000);

	}

	protected void doVersionCheckFailed() {
		BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(
				getString(R.string.error),
				getString(R.string.temporarily_unavailable_service),
				getString(com.rensatec.bbva_tagger.R.string.accept),
				null,
				new DialogClickedButton() {

					@Override
					public void onClickedButton(
							BaseBuzzDialogFragment buzzAlertDialogFragment,
							int wich, View v) {

						buzzAlertDialogFragment.dismiss();
						if (wich == 2) {

							doStopApp();
						}
					}
				});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
	}

	private void doStopApp() {
		// This ends the whole process, not only this activity.
		System.exit(0);
	}

	/** --------------------- [ Control de acceso ] --------------------- **/

	/**
	 * Recupera el control de acceso de la sesión y lo procesa para:
	 *
	 * 1.- Si la configuración de la aplicación ha bloqueado la versión de la misma
	 * ********** 1.1.- Si estamos dentro del tiempo de guarda de actualización la bloqueamos
	 * ********** 1.2.- Si no estamos dentro del tiempo de guarda de actualización invocamos la operación de recuperación de la configuración
	 *
	 * 2.- Si la configuración de la aplicación NO ha bloqueado la versión de la misma, invocamos la operación de recuperación de la configuración
	 */
	private void processLastAccessControl() {

		Session session                  = getSession();
		AccessControl accessControl = session != null ? session .getLastAccessControl() : null;

		if (accessControl != null) {

			boolean appBlackListed        = accessControl.isAppBlackListed(session);
			boolean inUpdateGuardTime     = accessControl.isInUpdateGuardTime();
			// A blacklisted version inside the update guard time gets the error dialog with no
			// network call. Outside the guard time, the configuration is requested again so that
			// the server can lift the block.
			if ( appBlackListed ) {

				if( inUpdateGuardTime ) {
					showAccessControlError(accessControl);
				} else {

					retrieveBuzzConfiguration();
				}
			} else {

				// Si estamos en esta situación es porque
				// el control de acceso fue correcto, de forma
				// que se fuerza a la aplicación a continuar
				retrieveBuzzConfiguration();
			}
		} else {

			// Si estamos en esta situación es porque el control de acceso
			// estaba limpio o no se habia inicializado en sesión, de forma
			// que invocaremos una llamada normal de recogida de configuración
			retrieveBuzzConfiguration();
		}
	}

	/**
	 * Realiza la validación de acceso sobre el control de acceso que se ha recuperado para la recuperar la configuración
	 * En base al resultado:
	 *
	 * 1.- Si estamos bloqueados mostramos la alerta de bloqueo
	 * ********** 1.1.- En caso de reintentar continua la ejecución del startup activity
	 *
	 * 2.- Si NO estamos bloqueados saltamos a la fase de recuperación de configuración
	 *
	 * @param accessControl
	 */
	private void processReceivedAccessControl(AccessControl accessControl) {

		boolean appBlackListed  = false;

		Session session = getSession();
		// A null access control counts as not blacklisted, so the public configuration is
		// requested.
		if( accessControl != null ) {

			appBlackListed = accessControl.isAppBlackListed(session);
			if( appBlackListed ) {

				showAccessControlError(accessControl);
			}
		}

		if (!appBlackListed) {

			retrievePublicConfiguration();
		}
	}

	private void showAccessControlError(AccessControl accessControl) {

		// The flag is set by the dialog fragment when its dialog is created and cleared only on
		// retry. This stops a second error dialog from stacking on the first.
		if (!showingAccessControlError) {
			handlerProgress.removeCallbacks(showProgressRunnable);
			Session session = getSession();

			String localizedMessage = accessControl != null ? accessControl.getLocalizedMessage(session) : null;
			StartupAccessControlErrorDialogFragment dialogFragment = StartupAccessControlErrorDialogFragment .newInstance( localizedMessage,
					accessControl != null ? accessControl.getRemainingUpdateTimeInMillis() : -1);
			dialogFragment.show(getSupportFragmentManager(), StartupAccessControlErrorDialogFragment.TAG);
		}
	}

	/**
	 * Metodo que se utiliza para sincronizar actividad con fragmento
	 */
	private void onAccessControlErrorCreateDialog() {

		showingAccessControlError = true;
	}

	/**
	 * Metodo que se utiliza para sincronizar actividad con fragmento
	 */
	private void onContinueAfterControlAccessRetry() {

		showingAccessControlError = false;
		retrieveBuzzConfiguration();
	}

	/**
	 * Clase que define un Dialog Fragment que permite saber al activity responsable cuando se ha mostrado el error de control de acceso
	 */
	public static class StartupAccessControlErrorDialogFragment extends AccessControlErrorDialogFragment {

		/**
		 * The message and retry delay are passed through setupInstance. A negative delay is what
		 * showAccessControlError passes when there is no access control.
		 */
		public static StartupAccessControlErrorDialogFragment newInstance(String message, long retryButtonDelay) {

			StartupAccessControlErrorDialogFragment fragment = new StartupAccessControlErrorDialogFragment();
			AccessControlErrorDialogFragment.setupInstance(fragment, message, retryButtonDelay);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			FragmentActivity activity = getActivity();
			if (activity instanceof StartActivity) {

				StartActivity startActivity = (StartActivity) activity;
				// onCreateDialog also runs when the fragment is restored after recreation, so the
				// flag is set again on the new activity.
				startActivity.onAccessControlErrorCreateDialog();
			}
			return super.onCreateDialog(savedInstanceState);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {

			super.onDismiss(dialog);

			if (isRetryPressed()) {

				FragmentActivity activity = getActivity();
				if (activity instanceof StartActivity) {

					StartActivity startActivity = (StartActivity) activity;
					// A retry repeats the whole configuration request, so the access control is
					// checked again.
					startActivity.onContinueAfterControlAccessRetry();
				}
			}
		}
	}

	/**
	 * Clase que define un Dialog Fragment que permite saber al activity responsable cuando se debe continuar con el proceso de inicio
	 */
	public static class StartupConnectionErrorDialogFragment extends ConnectionErrorDialogFragment {

		public static StartupConnectionErrorDialogFragment newInstance () {

			StartupConnectionErrorDialogFragment fragment = new StartupConnectionErrorDialogFragment();
			// The dialog cannot be cancelled with back or by touching outside it, so the flow
			// continues only through its buttons.
			fragment.setCancelable(false);
			return fragment;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);

			if (isRetryPressed()) {
				FragmentActivity activity = getActivity();
				if (activity instanceof StartActivity) {
					StartActivity startActivity = (StartActivity) activity;
					// A retry repeats only the public configuration request, not the configuration
					// or access control steps.
					startActivity.retrievePublicConfiguration();
				}
			}
		}
	}
}
