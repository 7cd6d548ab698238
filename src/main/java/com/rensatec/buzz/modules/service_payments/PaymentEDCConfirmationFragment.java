/*
 * Shows the confirmation screen for an EDC payment held in a PaymentEDCOperationProcess and, on
 * accept, hands that same process on to the special-key screen. When the view is created it sends
 * a tracing path, lets the parent draw the transaction, then puts two rows at the top of the
 * other-information layout: the friendly name of the debit account and the contract number. The
 * form must already have stored the source account id and contract number in the process before
 * this screen is shown.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.security.SpecialKeyServicePaymentsEDCFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

import java.util.ArrayList;
import java.util.List;

public class PaymentEDCConfirmationFragment extends TransferConfirmationFragment<PaymentEDCOperationProcess> {
	public static final String TAG = "com.rensatec.buzz.modules.transfers.PaymentEDCConfirmationFragment";
	private View mdl04Item;

	public static  PaymentEDCConfirmationFragment newInstance(String processId) {
		return newInstance(PaymentEDCConfirmationFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_service_payments_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// TRACKING
		Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("pagos de servicios");
		path.add("pago edc");
		path.add("datos");
		ToolsTracing.sendDate(path,session);
		Context context = getActivity();
		final PaymentEDCOperationProcess process = getProcess();

		if (process != null) {
			drawTransaction();
			mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);
			//Traemos la informacion de Account origen.
			BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts(getSession()));
			String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);
			View view01 = LstDat01Item
					.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(
					view01, getString(R.string.account_number_debit), ibanNumer);
			// Indexes 0 and 1 put the debit account row first and the contract row second, above
			// any rows the parent already added to this layout.
			otherInformationLinearLayout.addView(view01, 0);
			//Traemos la informacion del contrato edc.
			View view02 = LstDat01Item
					.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(
					view02, getString(R.string.contract_number_debit),process.getContractNumber());
			otherInformationLinearLayout.addView(view02, 1);
		}
	}


	/**
	 * Scans the whole list and keeps the last account whose product id equals the given id, so a
	 * duplicate id resolves to the later entry. It returns null for an empty list or when nothing
	 * matches. The list itself must not be null.
	 */
	private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts){
		BankAccount bankAccount = null;
		int accountsSize = bankAccounts.size();
		if (accountsSize > 0) {
			for (int i = 0; i < accountsSize; i++) {
				BankAccount bankAccountTemp = bankAccounts.get(i);
				if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
					bankAccount = bankAccountTemp;
				}
			}
		}
		return bankAccount;
	}
	
	
	@Override
	protected void onAcceptButtonClick() {
		final PaymentEDCOperationProcess process = getProcess();
		if (process != null) {
			// Traced as step 2 of the EDC payment flow; step 1 is sent from the form's accept
			// button.
			ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos edc", "operaciones;operaciones:pago de servicios+edc");
			navigateToFragment(SpecialKeyServicePaymentsEDCFragment.newInstance(getProcess().getId()));
		}
	}
}
