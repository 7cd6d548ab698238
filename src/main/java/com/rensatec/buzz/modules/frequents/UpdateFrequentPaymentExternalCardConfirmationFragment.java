/*
 * Shows a read-only review of an external card frequent payment before it is updated, then sends
 * the update. onViewCreated reads the alias, card number, holder, identity card, bank name and CVV
 * from the process and adds one row for each non-empty value to the inherited details container.
 * Both the accept button and the inherited completion hook go through invokeCurrentOperation,
 * which starts the confirmation operation only once and records it in the session. The reply
 * arrives in onNotificationPosted. On success the server result is stored in the process and the
 * summary screen opens; on failure the guard is reset and the form is shown again.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentPaymentExternalXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment to change frequent data.
 *
 *
 */
public class UpdateFrequentPaymentExternalCardConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentPaymentExternalCardProcess> {
	
	//region Static
	
	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentMovistarRechargeConfirmationFragment";
	
	/**
	 * Instantiates a new update frequent payment external card confirmation fragment.
	 *
	 * @param processId
	 *            the process id
	 * @return the update frequent payment external card confirmation fragment
	 */
	public static UpdateFrequentPaymentExternalCardConfirmationFragment newInstance(String processId) {
		// Passes this class and the process id to the inherited factory; the same id is handed on
		// to the summary screen after a successful reply.
		return newInstance(UpdateFrequentPaymentExternalCardConfirmationFragment.class, processId);
	}
	
	//endregion
	
	//region Instances
	private View mdl04Item;
	/**
	 * Guards against sending the update twice. It is set to true just before the operation is
	 * invoked and reset to false only when the reply reports failure. After a successful reply it
	 * stays true while the fragment navigates away.
	 */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	//endregion
	
	//region Overrides
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		UpdateFrequentPaymentExternalCardProcess process = getProcess();

		if(process != null){
			BankAccount bankAccountOrigin = getBankAccountFromList(process.getNumCtaDebitar(), process.getSourceAccounts());
			BankAccountUtils.getFriendlyName(bankAccountOrigin);
			ToolBox toolBox = getToolBox();
			String bankcode = process.getCodBanco();
			// BankUtils turns the process bank code into a display name; if that name is empty,
			// the bank row is left out.
			String bankname = BankUtils.getBankName(bankcode, toolBox);
			String cardNumber = process.getNumTdc();
			String cvv = process.getCvvTdc();
			String holderName = process.getTitular();
			String identityCardHolder = process.getCedula();
			process.getSubject();
			String alias = process.getDescripcion();
			process.getNumCtaDebitar();

			//item where alias
			if(!TextUtils.isEmpty(alias)) {
				View view3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view3, getString(R.string.alias), alias);
				otherInformationLinearLayout.addView(view3);
			}

			//item where card_number
			if(!TextUtils.isEmpty(cardNumber)) {
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.card_number), cardNumber);
				otherInformationLinearLayout.addView(view5);
			}

			//item where holder_name
			if(!TextUtils.isEmpty(holderName)) {
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.holder_name), holderName);
				otherInformationLinearLayout.addView(view5);
			}

			//item where identity_card
			if(!TextUtils.isEmpty(identityCardHolder)) {
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.identity_card), identityCardHolder);
				otherInformationLinearLayout.addView(view5);
			}

			//item where bank
			if(!TextUtils.isEmpty(bankname)) {
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.bank), bankname);
				otherInformationLinearLayout.addView(view5);
			}

			//item where cvv
			if(!TextUtils.isEmpty(cvv)) {
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				// The CVV is never shown in clear. The regex "." replaces every character, so
				// "123" becomes "***" and keeps its length.
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.cvv), cvv.replaceAll(".", "*"));
				otherInformationLinearLayout.addView(view5);
			}

			// Events
			acceptButton.setOnClickListener(this);
		}
		
	}

	@Override
	protected void onAcceptButtonClick() {
		doInvokeConfirmationProcedure();
	}

	/**
	 * Do invoke confirmation procedure.
	 */
	private void doInvokeConfirmationProcedure() {
		UpdateFrequentPaymentExternalCardProcess process = getProcess();
		Session session = getSession();

		// Both the process and the session are required, because doInvokeCurrentOperation stores
		// the operation in the session; without either, the click is ignored.
		if((process != null) && (session != null)) {
			invokeCurrentOperation();
		}
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.modify_frequent);
	}
	
	@Override
	protected void onCompleteConfirmationOperation() {
        UpdateFrequentPaymentExternalCardProcess process = getProcess();

		if(process != null) {
			// Takes the same single-shot path as the accept button; if an operation is already in
			// flight, nothing is sent.
			invokeCurrentOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String action, Object info) {
		// The progress indicator is hidden for every notification, not only for this operation's
		// reply, and before the base class handles it.
		hideProgressIndicator();

		super.onNotificationPosted(action, info);

		// Only replies whose action matches this operation id and whose parsed document has the
		// expected type are handled here.
		if(UpdateFrequentPaymentExternalXmlOperation.OPERATION_ID.equals(action)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);

			if(document instanceof UpdateFrequentPaymentExternalXmlOperation) {
				final UpdateFrequentPaymentExternalXmlOperation response = (UpdateFrequentPaymentExternalXmlOperation) document;

				// The success callback copies the server result into the process and opens the
				// summary for the same process id. The boolean that processResponse returns drives
				// the failure branch below.
				boolean success = processResponse(response, new Runnable() {
					@Override
					public void run() {
						UpdateFrequentPaymentExternalCardProcess process = getProcess();

						if(process != null) {
							process.setOperationResult(response.getResult());
							navigateToFragment(UpdateFrequentPaymentExternalCardSummaryFragment.newInstance(process.getId()));
						}
					}
				}, true, false);

				// On failure the guard is released so the user can retry, and the flow returns to
				// the process's form fragment.
				if(!success) {
					isInvokingOperation.set(false);
					closeKeyboard();
					goToFormFragment();
				}
			}
		}
	}

	protected void invokeCurrentOperation() {
		// Reads the guard; a second call while a request is pending does nothing.
		boolean invoked = isInvokingOperation.get();

		if(!invoked) {
			doInvokeCurrentOperation();
		}
	}


	protected void doInvokeCurrentOperation() {

		final UpdateFrequentPaymentExternalCardProcess process = getProcess();
		final Session session = getSession();

		if((process != null) && (session != null)) {
			// The flag is raised before the request, so calls made while it is running see it.
			isInvokingOperation.set(true);

			showProgressIndicator();

			// The process builds and sends the confirmation request; the parser taken from the
			// returned information is the response object.
			final XmlHttpClient.OperationInformation info = process.invokeConfirmationOperation();

			final DocumentParser operation = DocumentParserResponse.getDocumentParser(info);
			// The parser is stored in the session as the current confirmation operation; the cast
			// requires it to be a BaseOperation.
			session.setCurrentConfirmationOperation((BaseOperation) operation);
		}
	}


	/**
	 * Go to form fragment.
	 */
	public void goToFormFragment() {
		// Requires a non-null process, whose form fragment is the destination.
		navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
	}

	@Override
	public boolean requiresConfirmationOnClose() {
		return true;
	}
	
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}
	//endregion

	/**
	 * This method get a BankAccount from an source accounts list.
	 *
	 * @param sourceAccountId account to find
	 * @param bankAccounts  source accounts
	 * @return params of accounts
	 */
	protected BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts){
		// Linear scan over the list comparing product ids. There is no early exit, so with ids [A,
		// B, A] and a search for A the third element is returned. The result is null when the list
		// is empty or nothing matches.
		BankAccount bankAccount =null;
		int accountsSize = bankAccounts.size();
		if(accountsSize>0){
			for(int i=0; i<accountsSize; i++){
				BankAccount bankAccountTemp = bankAccounts.get(i);
				if(bankAccountTemp.getProductId().equals(sourceAccountId)){
					bankAccount =bankAccountTemp;

				}
			}
		}
		return bankAccount;
	}

}
