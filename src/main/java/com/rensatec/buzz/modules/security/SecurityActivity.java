/*
 * Hosts one security step, chosen by intent extras: login credentials, access key, operations key
 * or OTP. doOnNewIntent reads the extras both in onCreate and in onNewIntent, and
 * newAppRootFragment turns them into the root fragment, falling back to login. The activity ends
 * with an OK or canceled result. A canceled login either ends the session or, on token expiration
 * while still logged in, reports OK. Multichannel results and incoming SMS go to the top fragment,
 * and that fragment's back option decides whether back navigation is allowed.
 */
package com.rensatec.buzz.modules.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.receivers.SmsListener;
import com.rensatec.buzz.modules.startup.MainActivity;

import java.io.Serializable;

public class SecurityActivity extends BaseNavigableActivity implements SmsListener.SmsReceivedListener {

	/**
	 * Consecutive codes: 55550, 55551, 55552 and 55553.
	 */
	public static final int SECURITY_ACTIVITY_LOGIN_CREDENTIALS_REQUEST_CODE = 55550, 
			SECURITY_ACTIVITY_ACCESS_KEY_REQUEST_CODE = SECURITY_ACTIVITY_LOGIN_CREDENTIALS_REQUEST_CODE + 1,
			SECURITY_ACTIVITY_OPERATIONS_KEY_REQUEST_CODE = SECURITY_ACTIVITY_ACCESS_KEY_REQUEST_CODE + 1,
			SECURITY_ACTIVITY_OTP_KEY_REQUEST_CODE = SECURITY_ACTIVITY_OPERATIONS_KEY_REQUEST_CODE + 1;
	
	/**
	 * Results for this code are handled in onActivityResult instead of being passed to the
	 * superclass.
	 */
	public static final int REQUEST_CODE_MULTICHANNEL = 10001;
	
	/**
	 * Keys of the extras read in doOnNewIntent.
	 */
	public static String REQUEST_TYPE_EXTRA = "com.rensatec.buzz.security.request_type", 
			SECURITY_OPTION_EXTRA = "com.rensatec.buzz.security.security_option", 
			IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION_EXTRA = "com.rensatec.buzz.security.ignore_current_operation";

	public enum SecurityRequestType {
		LOGIN_CREDENTIALS,
		ACCESS_KEY,
		OPERATIONS_KEY,
		OTP_KEY
	}

	public enum SecurityOption {
		SESSION_EXPIRATION,
		SESSION_TOKEN_EXPIRATION,
		SESSION_TOKEN_DEVICE_CANCELLATION,
		SESSION_TOKEN_ERROR
	}

	private SecurityRequestType request;
	private SecurityOption option;
	private boolean ignoreCurrentOperationOnSessionExpiration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// The entry transition is set before super.onCreate.
		Tools.overridePendingTransactionCreateBottomToTop(this);

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_security);

		this.doOnNewIntent(this.getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolsTracing.collectLiveData();
	}

	@Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.doOnNewIntent(intent);
	}

	private void doOnNewIntent(Intent intent) {
		// request and the ignore flag are reset for each intent, but option is not, so an intent
		// without SECURITY_OPTION_EXTRA keeps the previous option.
		this.request = null;
		this.ignoreCurrentOperationOnSessionExpiration = false;
		if (intent != null) {
			Serializable serializable = intent.getSerializableExtra(REQUEST_TYPE_EXTRA);			
			// The instanceof checks turn a missing extra or one of the wrong type into no value.
			if (serializable instanceof SecurityRequestType) this.request = (SecurityRequestType) serializable;
			serializable = intent.getSerializableExtra(SECURITY_OPTION_EXTRA);			
			if (serializable instanceof SecurityOption) this.option = (SecurityOption) serializable;
			this.ignoreCurrentOperationOnSessionExpiration = intent.getBooleanExtra(IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION_EXTRA, false);
		}
	}

	@Override
	protected int getIdRootFragmentContainer() { return R.id.rootLayout; }

	@Override
	public BaseFragment newAppRootFragment() {
		BaseFragment fragment = null;
		if (this.request != null) {
			switch (this.request) {
			// Only the login screen receives the option and the ignore flag.
			case LOGIN_CREDENTIALS: fragment = LoginFragment.newInstance(this.option, this.ignoreCurrentOperationOnSessionExpiration); break;
			case ACCESS_KEY: fragment = AccessKeyFragment.newInstance(); break;
			case OPERATIONS_KEY: fragment = OperationsKeyFragment.newInstance(); break;
			case OTP_KEY: fragment = OtpFragment.newInstance(); break;
			}
		}
		// A null request falls back to a login fragment built with no arguments.
		if (fragment == null) fragment = LoginFragment.newInstance();
		return fragment;
	}

	@Override
	protected String getStringTitle() { return null; }

	@Override
	protected int getBackDrawableIconId() { return R.drawable.nav01_icn1_p; }

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) { return new BBVAActionBarCustomView(context, R.layout.actionbar_main); }

	@Override
	protected OptionMenu getContextualOptionsMenu() { return null; }

	@Override
	protected View getContextualOptionsView() { return null; }

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) { }

	public void finishWithSuccess() {
		Intent data = new Intent();
		// An empty Intent is returned as data, so callers only see the result code.
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	public boolean isLoginCredentialsRequest() {
		boolean result = false;
		if (SecurityRequestType.LOGIN_CREDENTIALS == this.request) result = true;
		return result;
	}

	/**
	 * Three outcomes: a login request on token expiration with a logged-in session reports OK; any
	 * other login request reports CANCELED and ends the session; a request of another type just
	 * reports CANCELED.
	 */
	public void finishWithCanceled() {
		Intent data = new Intent();
		if (this.isLoginCredentialsRequest()) {
			Session session = getSession();
			boolean isLogged = ((session != null) && (session.isLogged()));
			if ((SecurityOption.SESSION_TOKEN_EXPIRATION == this.option) && (isLogged)) {
				this.setResult(RESULT_OK, data); // Result is set to ok
			} else {
				setResult(RESULT_CANCELED, data);
				doEndSessionDueToLoginCancelation();
			}
		} else {
			setResult(RESULT_CANCELED, data);
		}
		this.finish();
	}

	public void finishWithNewUser() {
		// Relaunches the main screen before finishing this one.
		MainActivity.relaunch(this);
		this.finish();
	}

	@Override
	public void onLoginCanceled() { }

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the exit uses the bottom-to-top transition.
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// RESULT_CANCELED closes this activity; RESULT_OK goes to the top fragment; any other
		// result code is ignored.
		if (requestCode == REQUEST_CODE_MULTICHANNEL) {
			if (resultCode == RESULT_CANCELED) {
				this.finishWithCanceled();
			} else if (resultCode == RESULT_OK) {
				// The top fragment is captured now; the Handler runs the delivery on a later pass
				// of this thread's message loop.
				final BaseFragment topFragment = this.getTopFragment();
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only LoginFragment and AccessKeyChangeFragment receive the result; other
						// top fragments get nothing.
						if (topFragment instanceof LoginFragment) {
							((LoginFragment)topFragment).onActivityResult(requestCode, resultCode, data);
						} else if (topFragment instanceof AccessKeyChangeFragment) {
							((AccessKeyChangeFragment)topFragment).onActivityResult(requestCode, resultCode, data);
						}
					}
				});
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean hasLeftOptionsItems() {
		// Left items are offered only when the top fragment allows going back.
		return this.isBackSupported();
	}

	@Override
	public void onBackPressed() {		
		// An open message view is dismissed first and uses up the back press.
		boolean cancelled = cancelMsgView();
		if (!cancelled) {
			boolean hasBackSupport = this.isBackSupported();
			if (hasBackSupport) {
				super.onBackPressed();
			}
		}
	}

	private boolean isBackSupported() {
		boolean hasBackSupport = false;
		BaseFragment topFragment = this.getTopFragment();
		// Back is refused when there is no top fragment or when it is not a BaseSecurityFragment.
		if (topFragment instanceof BaseSecurityFragment) {
			BaseSecurityFragment securityFragment = (BaseSecurityFragment) topFragment;
			hasBackSupport = securityFragment.hasBackOption();
		}
		return hasBackSupport;
	}

	@Override
	public boolean hasRightOptionsItems() { return true; }

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		// The close item's id is 781659, and onActionBarItemClicked matches that same number;
		// Integer.MAX_VALUE gives it the highest order value.
		OptionMenu optionMenu = new OptionMenu();
		// Close item
		optionMenu.newMenuItem(781659).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g14);
		return optionMenu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {		
		if (item.getId() == 781659) {			
			BaseFragment myFragment = this.getTopFragment();
			// From the coordinates card, closing returns to a new login fragment instead of ending
			// the activity.
			if (myFragment instanceof CoordinatesCardFragment) {
				navigateToFragment(LoginFragment.newInstance(this.option, this.ignoreCurrentOperationOnSessionExpiration));
			} else {
				this.finishWithCanceled();
			}
		} else {
			super.onActionBarItemClicked(item);
		}
	}

	@Override
	public void onSmsReceived(final String from, final String text) {
		// The top fragment is captured on the calling thread, and delivery happens on the UI
		// thread; fragments that do not implement the listener never see the SMS.
		final BaseFragment topFragment = this.getTopFragment();
		if (topFragment instanceof SmsListener.SmsReceivedListener) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((SmsListener.SmsReceivedListener)topFragment).onSmsReceived(from, text);
				}
			});
		}
	}
}
