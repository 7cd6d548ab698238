/*
 * Shows a screen of operation buttons for one entry of the session's Lci list, picked by an id
 * passed in the launching intent. onCreate reads that id, sets the title and layout, injects the
 * annotated views and then builds the buttons. onResume starts live-data collection and sends a
 * navigation path, and onPause stops the collection. A button tap sends a tracking event, shows a
 * progress indicator, stores an origin in the session and passes the card id to an LciUtils call
 * for the chosen operation. The right action-bar close item finishes the screen with a
 * bottom-to-top transition.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

public class LciTransfersActivity extends BaseCustomActionBarActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which callers put the card id as a String; if the key is absent,
	 * cardId stays null.
	 */
	public static final String PARAM_SRC_CARD_ID = "com.rensatec.buzz.modules.transfers.LciTransfersActivity.PARAM_SRC_CARD_ID";

	/**
	 * Set only by parseIntentParams and passed unchanged both to the list lookup and to every
	 * LciUtils call in onClick.
	 */
	private String cardId;

	// View binding
	@ViewById(R.id.buttonGroupComponent)
	private ViewGroup buttonGroupComponent;
	/**
	 * Filled by IdInjector in onCreate, so the annotated fields are null until then.
	 */
	@ViewById(R.id.listView)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);

		// Must run before initializesUI, which looks up the card with cardId.
		parseIntentParams();

		actionBarCustomView.setTitle(getString(R.string.choose_operation));

		setContentView(R.layout.activity_card_transfers);

		// bind view
		IdInjector.injectView(this, getLogger());

		// Runs after view injection because it passes buttonGroupComponent to setData, and that
		// field would still be null before injection.
		initializesUI();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with pauseCollectLiveData in onPause, so collection is active only while the
		// screen is resumed.
		ToolsTracing.collectLiveData();
		Session  session = getSession();
		
	    // Navigation path sent as four ordered segments together with the current session.
	    ArrayList<String> pathDate = new ArrayList<String>();
	    pathDate.add("inicio");
	    pathDate.add("login");
	    pathDate.add("tarjetas");
	    pathDate.add("operaciones");
	    ToolsTracing.sendDate(pathDate, session);
		
	}

	@Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	/**
	 * A missing intent or missing extras leave cardId unchanged, which is null on the first run.
	 */
	private void parseIntentParams() {
		Intent intent = getIntent();

		if (intent != null) {
			Bundle e = intent.getExtras();
			if (e != null) {
				cardId = e.getString(PARAM_SRC_CARD_ID);
			}
		}
	}

	/**
	 * Buttons are built only when the session exists, its Lci list is non-empty, the card id is
	 * found and that card has transfer capabilities; otherwise setData is never called.
	 */
	private void initializesUI() {

		List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
		LciList lciList = null;

		Session session = getSession();
		if (session != null) {
			lciList = session.getLciList();
		}

		// process data
		if (lciList != null && lciList.getCount() > 0) {

			Lci lci = lciList.getCardFromCardIdentifier(cardId);

			Lci.CardTransactionsCapabilities cardTransactionsCapabilities = null;
			if (lci != null) {
				cardTransactionsCapabilities = lci.getTransferCapabilities();
			}

			if (cardTransactionsCapabilities != null) {
				BankAccountList bankAccountList = session.getBankAccountList();
				BankAccountUtils.AccountOperationsAvailability operationsAvailability = new BankAccountUtils.AccountOperationsAvailability();
				BankAccountUtils.getBankAccountOperationsAvailability(
						bankAccountList, operationsAvailability);

				// All three flags come from the same hasCreditLci(session) call, so either all
				// three buttons appear or none do.
				boolean canLciDoTransfersAccountToLci = LciUtils
						.hasCreditLci(session);
				boolean canLciDoTransfersLciToLci = LciUtils
						.hasCreditLci(session);
				boolean canLciDoLciPayments = LciUtils.hasCreditLci(session);

				// Buttons are added in a fixed order: cash advance, then consumption transfer,
				// then credit line payment.
				if (canLciDoLciPayments) {

					// Request A Request advance
					ButtonGroupsComponent.ButtonDefinition button01 = new ButtonGroupsComponent.ButtonDefinition(
							R.id.RequestAdvanceButton,
							this,
							getString(R.string.cash_advance_request),
							R.drawable.icn_t_iconlib_c10_b1);

					buttonDefinitions.add(button01);
				}

				if (canLciDoTransfersLciToLci) {
					// Transfers for consum

					ButtonGroupsComponent.ButtonDefinition button02 = new ButtonGroupsComponent.ButtonDefinition(
							R.id.TransferRequestButton,
							this,
							getString(R.string.request_trasfer_of_consumption),
							R.drawable.icn_t_iconlib_c10_b1);

					buttonDefinitions.add(button02);
				}

				if (canLciDoTransfersAccountToLci) {
					// Payment To LCI from Account

					ButtonGroupsComponent.ButtonDefinition button03 = new ButtonGroupsComponent.ButtonDefinition(
							R.id.PaymentCreditLineButton,
							this,
							getString(R.string.pay_credit_line),
							R.drawable.icn_t_iconlib_c13_b1);

					buttonDefinitions.add(button03);
				}

				if (cardTransactionsCapabilities.getCanDoMobilePhoneRecharges()) {

				}

				// Called even when no flag is true, in which case it receives an empty list.
				ButtonGroupsComponent.setData(buttonGroupComponent,
						buttonDefinitions);
			}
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

		OptionMenu menu = new OptionMenu();
		// This id must match the one checked in onActionBarItemClicked; order is set to the
		// largest int value.
		menu.newMenuItem(781659).title(getString(R.string.close)).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g14);

		return menu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
		int itemId = item.getId();

		// Any other item id is ignored.
		if (itemId == 781659) {

			finish();

		}
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem item) {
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
	public void onLoginCanceled() {
	}

	@Override
	public void finish() {
		// Every finish, including the one from the close item, plays the bottom-to-top exit
		// transition.
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	public void onClick(View v) {
		// Each button was built in initializesUI with this activity as its listener, so the view
		// id selects the branch.
		final int viewID = v.getId();

		if (viewID == R.id.RequestAdvanceButton) {

			//TRACKING
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:avance de efectivo", 3, null);
					
			showProgressIndicator();

			// Set card detail as origin
			getSession().setOrigin("detail_card_lci");
			// The origin is stored in the session before this call, which receives that same
			// session.
			LciUtils.invokeLciToAccountTransfer(this, getSession(), cardId);

		} else if (viewID == R.id.TransferRequestButton) {

			//TRACKING
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:traspaso de consumo", 3, null);
			
			showProgressIndicator();

			// Set card detail as origin
			getSession().setOrigin("detail_card_lci");
			LciUtils.invokeTransferOfConsumer(this, getSession(), cardId);

		} else if (viewID == R.id.PaymentCreditLineButton) {

			if (listView != null) {
				listView.getAdapter();
			}

			//TRACKING
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:pagar linea credito", 3, null);

			// Set card detail as origin
			getSession().setOrigin("detail_card_lci");
			// In this branch the progress indicator is shown after the origin is set, while the
			// other branches show it before.
			showProgressIndicator();

			LciUtils.invokePayment(this, getSession(), cardId);

		}
	}
}
