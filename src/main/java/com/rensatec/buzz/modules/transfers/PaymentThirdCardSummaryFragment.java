/*
 * Shows the summary screen after a payment to another person's card and offers follow-up actions.
 * onViewCreated sets the process title, adds the destination card number as the first
 * extra-information row, and builds the button row when a logged customer is known. onClick routes
 * by view id to e-mail sending, contact creation, notification sending, or launching
 * OperationActivity to save the card as a frequent. The list of buttons is rebuilt by addButtons,
 * both on first display and when onActivityResult receives result code 1780. onNotificationPosted
 * handles the JSON transfer-sending response and then always passes the notification to the
 * parent.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdCardFormFragment;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class PaymentThirdCardSummaryFragment extends
		TransferSummaryFragment<PaymentThirdCardProcess> implements
		View.OnClickListener {

	/**
	 * Reused between calls to addButtons, which clears it first so rebuilding the row never
	 * duplicates buttons.
	 */
	private List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();

	public static PaymentThirdCardSummaryFragment newInstance(String processId) {
        return newInstance(PaymentThirdCardSummaryFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("pago a tarjetas terceros");
        path.add("datos");
        path.add("confirm");
        // Sends the seven-segment screen path for tracing each time the fragment resumes.
        ToolsTracing.sendDate(path, session);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Session session = getSession();
		PaymentThirdCardProcess process = getProcess();
		// Set before super.onViewCreated, so the title is already on the process when the parent's
		// view setup runs.
		process.setTitleOperation(getString(R.string.payment_card_success));
		super.onViewCreated(view, savedInstanceState);
		
		// Uses the linear search overridden below; the result is null when no source account
		// matches.
		BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
		BankAccountUtils.getFriendlyName(bankAccountOrigin);

		//destination card
		View otherInformationView = LstDat01Item
				.inflateView(getActivity(), otherInformationLinearLayout);

		LstDat01Item.setShortTitleVariableValue(otherInformationView,
				getString(R.string.card_number),
				CardUtils.formatCleanPANNumberNew(process.getDestinationAccountIban()));
		// Index 0 places the destination card row above any rows already in the layout.
		otherInformationLinearLayout.addView(otherInformationView, 0);
		
		// Buttons are added only when both the session and its last logged customer information
		// are present; otherwise the button row is left unset.
		if(session != null) {
			CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
			if(cusInfo != null) {
				addButtons(true);
			}
		}

		ToolsTracing.sendOperationStepAction(7,  "operacion realizada", "operaciones;operaciones:pagos+tarjeta a terceros");

	}

	/**
	 * The add-frequent button appears only when the payment is not already a frequent,
	 * hasCustomerInformation is true and Constants.ENABLE_FREQUENTS is set; the send-by-email
	 * button is always added, after it.
	 */
	private void addButtons(boolean hasCustomerInformation){

		PaymentThirdCardProcess process = getProcess();

		buttonDefinitions01.clear();

		ButtonGroupsComponent.ButtonDefinition frequentButtonDefinition;
		if (!process.isFrequent() && hasCustomerInformation
				&& Constants.ENABLE_FREQUENTS) {
			frequentButtonDefinition = new ButtonGroupsComponent.ButtonDefinition(
					R.id.addFrequentButton, this,
					getString(R.string.add_frequent),
					R.drawable.icn_t_iconlib_f21_b1);
			buttonDefinitions01.add(frequentButtonDefinition);

		}

		ButtonGroupsComponent.ButtonDefinition emailButtonDefinition = new ButtonGroupsComponent.ButtonDefinition(
				R.id.sendByEmailButton, this,
				getString(R.string.send_detail),
				R.drawable.icn_t_iconlib_m06_b1);
		buttonDefinitions01.add(emailButtonDefinition);

		ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);

	}
	
	/**
	 * Scans the whole list without stopping at a match, so with duplicate product ids the last
	 * matching account is returned; an empty list or no match yields null.
	 */
	@Override
	protected BankAccount getBankAccountFromList(String sourceAccountId,
			 List<BankAccount> bankAccounts) {
			BankAccount bankAccount = null;
			int accountsSize = bankAccounts.size();
			if(accountsSize > 0) {
				for(int i = 0; i< accountsSize;i++) {
					BankAccount bankAccountTemp = bankAccounts.get(i);
					if(bankAccountTemp.getProductId().equals(sourceAccountId)){
						bankAccount = bankAccountTemp;
					}
				}
			}
			return bankAccount;
	}

	@Override
	public void onClick(final View view) {
		// The parent's click handling runs first; the branches below only add behaviour for this
		// screen's own button ids.
		super.onClick(view);
		final int viewId = view.getId();
		
		if (viewId == R.id.sendByEmailButton) {
			doInvokeMailSending();
			traceUserInteraction("appStandaloneSendReceiptEmail");
		} else if (viewId == R.id.addRecipient) {
			createContactWithParameters();
		} else if (viewId == R.id.sendNotificationButton) {
			sendOperationNotification();
		} else if(viewId == R.id.addFrequentButton) {
			ToolsTracing.sendFrecuenteAction();
			PaymentThirdCardProcess process = getProcess();
			Bundle bundle = new Bundle();

			CreateFrequentThirdCardProcess process2 = CreateFrequentThirdCardProcess
					.newInstance(
							getBaseActivity(),
							null,
							process.getDestinationAccountIban());

			// The current payment process is moved to its next fragment before the
			// frequent-creation screen is launched.
			process.navigateToNextFragment(true);

			// The bundle carries only the new frequent process id, which the form fragment uses to
			// find that process.
			CreateFrequentThirdCardFormFragment.loadBundleFromArguments(
					bundle, process2.getId());

			Intent openFavoriteOperationIntent = new Intent(getBaseActivity(),
					OperationActivity.class);
			openFavoriteOperationIntent
					.putExtra(
							"com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT",
							bundle);
			openFavoriteOperationIntent
					.putExtra(
							"com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
							OperationActivity.OperationType.CREATE_FREQUENT_THIRD_CARD
									.ordinal());
			// Launched with request code 1780; onActivityResult compares the returned result code
			// against the same number.
			startActivityForResult(openFavoriteOperationIntent,
					1780);
		}
	}

	/**
	 * Builds a plain-text body of label and value lines: holder full name, destination account
	 * formatted by BankAccountUtils, and amount formatted with the "Bs." prefix, then opens an
	 * e-mail addressed to the destination account's e-mail.
	 */
	private void doInvokeMailSending() {
		BaseTransferOperationProcess baseProcess = getProcess();
		if (baseProcess != null) {
			Session session = getToolBox().getSession();
			PaymentThirdCardProcess process = (PaymentThirdCardProcess) baseProcess;
			StringBuilder message = new StringBuilder();

			message.append(getString(R.string.email_detail_payment_card_third_parties));

			message.append(getString(R.string.titular_account)).append("\n")
					.append(session.getLastLoggedCustomerInformation()
							.getFullName()).append("\n");

			message.append(getString(R.string.payment_card_destination)).append("\n")
					.append(BankAccountUtils.getFormattedAccount(process
							.getDestinationAccountIban(),4)).append("\n");

			message.append(getString(R.string.amount_transfer)).append("\n")
					.append(Tools.formatAmount(process.getAmount(),"Bs.")).append("\n");


			Tools.sendEmail(getBaseActivity(), null, new String[] {process
							.getDestinationAccountEmail() },
					getString(R.string.subject_payment_third_cards),
					message.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing false to addButtons drops the add-frequent button, so after this result only the
		// send-by-email button remains.
		if (resultCode == 1780) {
            addButtons(false);
        }
	}
	
	/**
	 * Opens contact creation prefilled with the selected beneficiary and the destination card
	 * number.
	 */
	private void createContactWithParameters(){
		PaymentThirdCardProcess process = getProcess();
		OperationActivity.invokeCreateContactWithParameters(getActivity(),
				process.getSelectedBeneficiary(),
				process.getDestinationAccountIban());
	}

	/**
	 * The notification is tied to the transfer through the source account id and the transfer id
	 * stored on the process.
	 */
	private void sendOperationNotification() {
		PaymentThirdCardProcess process = getProcess();
		String sourceAccountId = process.getSourceAccountId();
		String transferId = process.getTransferId();
		OperationActivity.invokeCreateAccountTransferNotification(
				getActivity(), sourceAccountId, transferId);
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Hidden for every notification, before checking which operation it belongs to.
		hideProgressIndicator();

		if (CreateAccountTransferSendingJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			// Only a parsed document of the transfer-sending type is handled; anything else falls
			// through to the parent.
			if (document instanceof CreateAccountTransferSendingJsonOperation) {
				final CreateAccountTransferSendingJsonOperation response = (CreateAccountTransferSendingJsonOperation) document;
				resetCurrentOperation(response);
				// The empty Runnable means no further step runs after the response is processed on
				// this screen.
				processResponse(response, new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}

		// Reached for every notification, handled or not, so the parent sees all of them.
		super.onNotificationPosted(notification, info);
	}

}
