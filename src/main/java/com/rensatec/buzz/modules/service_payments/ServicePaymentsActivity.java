/*
 * Lets a logged-in user pick one of six service payment or recharge flows from a button group and
 * passes the choice to ServicePaymentsUtils. onCreate requests the opening transition, checks the
 * session, reads the payment extras from the launching intent, inflates the layout and injects the
 * annotated view, and only then builds the buttons, so initializeUI depends on that order. Each
 * button uses the activity as its click listener, and onClick maps the button id to the matching
 * ServicePaymentsUtils call. That call gets the session and, for two flows, the source account id.
 * The action bar shows a single close item, and finish requests the closing transition.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.ServicePaymentsUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que permite seleccionar operaciones de pago de servicios.
 */
public class ServicePaymentsActivity extends BaseCustomActionBarActivity
		implements View.OnClickListener {
	
	/**
	 * Extra keys read by parseIntentParams; callers must use these exact strings, because a
	 * missing key leaves the matching field null.
	 */
	public final static String	PARAM_SRC_ACCOUNT_ID	= "com.rensatec.buzz.modules.service_payments.ServicePaymentsActivity.PARAM_SRC_ACCOUNT_ID";
	public final static String	PARAM_DST_ACCOUNT_ID	= "com.rensatec.buzz.modules.service_payments.ServicePaymentsActivity.PARAM_DST_ACCOUNT_ID";
	public final static String	PARAM_DST_ACCOUNT_NAME	= "com.rensatec.buzz.modules.service_payments.ServicePaymentsActivity.PARAM_DST_ACCOUNT_NAME";
	public final static String	PARAM_AMOUNT			= "com.rensatec.buzz.modules.service_payments.ServicePaymentsActivity.PARAM_AMOUNT";

	/**
	 * Filled by IdInjector.injectView in onCreate, so it stays null until after setContentView and
	 * must not be used before that.
	 */
	@ViewById(R.id.buttonGroupComponentServicePayment)
	private ViewGroup			buttonGroupComponent;
	
	/**
	 * Set from the intent extras by parseIntentParams; each stays null when the intent has no
	 * extras or no value for its key.
	 */
	private String				sourceAccountId;
	private String				destinationAccountId;
	private String				destinationAccountName;
	private String				destinationAccountEmail;
	/**
	 * Boxed so that null can stand for no amount; see parseIntentParams.
	 */
	private Double				amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The bottom-to-top opening transition is requested before super.onCreate; finish requests
		// the matching closing one.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
						
		Session session = getSession();
		// A null session is let through; only an existing session that is not logged in triggers
		// the login callback with a null argument and finishes the activity.
		if(session != null && !session.isLogged()) {
			getBuzzApplication().onLoginCredentialsForPingResponse( null );
			finish();
		}
		
		// Parsed before the UI is built, so sourceAccountId is already set when the buttons can be
		// clicked.
		parseIntentParams();
		actionBarCustomView.setTitle(getString(R.string.choose_operation));
		
		setContentView(R.layout.activity_service_payments);	
		
		// Must follow setContentView: the injector fills buttonGroupComponent from the inflated
		// layout, and initializeUI then writes into it.
		IdInjector.injectView(this, getLogger());		
		
		initializeUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes tracing collection, then reports the screen path as a fixed three-step list
		// together with the current session; onPause pauses collection again.
		ToolsTracing.collectLiveData();
		Session session = getSession();
		ArrayList<String> pathStrings = new ArrayList<String>();
		pathStrings.add("inicio");
		pathStrings.add("login");
		pathStrings.add("pagos de servicios");
		ToolsTracing.sendDate(pathStrings, session);
		
	}

	@Override
	protected void onPause() {
		// Paused before super.onPause, the reverse of onResume, which resumes collection after
		// super.onResume.
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}




	/**
	 * Parsea parametros del intent para obtener los datos del pago
	 */
	private void parseIntentParams() {
		Intent intent = getIntent();
		
		if(intent != null) {
			
			Bundle extras = intent.getExtras();
			
			if(extras != null) {
				sourceAccountId = extras.getString(PARAM_SRC_ACCOUNT_ID);
				destinationAccountId = extras.getString(PARAM_DST_ACCOUNT_ID);
				destinationAccountName = extras.getString(PARAM_DST_ACCOUNT_NAME);
				
				// A missing key yields the default 0.00, so the next check turns both an absent
				// amount and an explicit zero into null; an extra of 0.0 leaves amount null, while
				// 15.75 is kept.
				amount = extras.getDouble(PARAM_AMOUNT, 0.00);
				if (amount == 0) amount = null;
			}
		}
	}
	
	/**
	 * Inicializa la UI
	 */
	private void initializeUI() {
		
		List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
		
		Session session = getSession();
		BankAccountList accountList = session!=null?session.getBankAccountList():null;
		
		// With no session, a null account list or zero accounts, setData is never called and the
		// group shows no buttons.
		if (accountList != null && accountList.getCount() > 0){
			
			accountList.getAccountFromAccountIdentifier(this.sourceAccountId);
			
			// Set the buttons
			ButtonGroupsComponent.ButtonDefinition buttonCantv = new ButtonGroupsComponent.ButtonDefinition(R.id.CANTVButton, this, this.getString(R.string.CANTV), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonCantv);
			
			ButtonGroupsComponent.ButtonDefinition buttonEdc = new ButtonGroupsComponent.ButtonDefinition(R.id.EDCButton, this, this.getString(R.string.EDC), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonEdc);
			
			ButtonGroupsComponent.ButtonDefinition buttonMovilnetPostpaid = new ButtonGroupsComponent.ButtonDefinition(R.id.MovilnetPostpaidButton, this, this.getString(R.string.Movilnet_Postpaid), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonMovilnetPostpaid);
			
			ButtonGroupsComponent.ButtonDefinition buttonMovistarPostpaid = new ButtonGroupsComponent.ButtonDefinition(R.id.MovistarPostpaidButton, this, this.getString(R.string.Movistar_Postpaid), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonMovistarPostpaid);

			ButtonGroupsComponent.ButtonDefinition buttonMovistarRecharge = new ButtonGroupsComponent.ButtonDefinition(R.id.MovistarRechargeButton, this, this.getString(R.string.Movistar_Recharge), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonMovistarRecharge);

			ButtonGroupsComponent.ButtonDefinition buttonDigitelRecharge = new ButtonGroupsComponent.ButtonDefinition(R.id.DigitelRechargeButton, this, this.getString(R.string.Digitel_Recharge), R.drawable.icn_t_iconlib_b13_b1);
			buttons.add(buttonDigitelRecharge);

			// Hands the full list of six definitions to the injected group view in a single call.
			ButtonGroupsComponent.setData(buttonGroupComponent, buttons);
			
			
		}
	}
	
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
	}
	
	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}
	
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}
	
	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}
	
	@Override
	public OptionMenu onCreateActionBarRightItems() {
		// The id 781659 is a literal shared with onActionBarItemClicked, so both must change
		// together; the item gets the largest possible order value.
		OptionMenu menu = new OptionMenu();
		menu.newMenuItem(781659)
				.title(getString(R.string.close))
				.order(Integer.MAX_VALUE)
				.icon(R.drawable.icon_icn_t_iconlib_g14);
		return menu;
	}
	
	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
		
		// Clicks on any other item id are ignored.
		if (item.getId() == 781659) {
			finish();
		}
	}
	
	@Override
	public void onLoginCanceled() {
		Session session = getSession();
		// Closes the screen only while the session reports not logged in; with a null session the
		// activity stays open.
		if(session != null && !session.isLogged()) {
			finish();
		}
	}
	
	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem item) {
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
	public void finish() {
		// The closing transition is requested right after super.finish, mirroring the opening one
		// in onCreate; the close item and the login checks all finish through here.
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Every call passes this activity, true, false and the current session; the remaining
		// arguments are null except sourceAccountId, which goes to the first and fifth branches in
		// different argument positions. Unknown ids fall through with no action.
		if (id == R.id.CANTVButton) {
			ServicePaymentsUtils.invokeCantvPayment(this, true, false, getSession(), this.sourceAccountId, null, null);
		} else if (id == R.id.EDCButton) {
			ServicePaymentsUtils.invokeEDCPayment(this, true, false, getSession());
		} else if (id == R.id.MovilnetPostpaidButton) {
			ServicePaymentsUtils.invokeMovilnetPosPayment(this, true, false, getSession(), null, null, null, null, null, null, null);
		} else if (id == R.id.MovistarPostpaidButton) {
			ServicePaymentsUtils.invokePostpaidMovistar(this, true, false, getSession(), null, null, null, null, null, null, null);
		} else if (id == R.id.MovistarRechargeButton) {
			ServicePaymentsUtils.invokeMovistarRecharge(this, true, false, getSession(), null, this.sourceAccountId, null, null, null);
		} else if (id == R.id.DigitelRechargeButton) {
			ServicePaymentsUtils.invokeDigitelRecharge(this, true, false, getSession(), null, null, null, null);
		}
	}
	
}
