/*
 * Confirmation step of a donation transfer, bound to a TransferToContributionsProcess. After the
 * inherited view setup it adds a row with the source account's available balance minus the
 * donation amount, shown in the process's commission currency. Accepting records step 2 and moves
 * on to the special-key fragment for the same process id. Each resume sends the screen breadcrumb.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.security.SpecialKeyTransferToContributionsFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;

import java.util.ArrayList;
import java.util.List;

public class TransferToContributionsConfirmationFragment extends TransferConfirmationFragment<TransferToContributionsProcess> {

	/**
	 * Create a new instance of {@link TransferToContributionsConfirmationFragment}.
	 *
	 * @param processId The process id associated to this fragment.
	 * @return A new instance of {@link TransferToContributionsConfirmationFragment}.
	 */
	public static TransferToContributionsConfirmationFragment newInstance(final String processId) {
		return newInstance(TransferToContributionsConfirmationFragment.class, processId);
	}



	@Override
	public void onResume() {
		super.onResume();
		final Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("cuentas");
		path.add("operaciones");
		path.add("donacion fe y alegria");
		path.add("datos");
		// Sends the donation data-screen breadcrumb with the session on every resume.
		ToolsTracing.sendDate( path, session);
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		// Call the super implementation.
		super.onViewCreated(view, savedInstanceState);

		final TransferToContributionsProcess process = getProcess();
		final BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
		// The projected balance is available balance minus amount. For example, 1500.00 available
		// and a 200.00 donation gives 1300.00.
		final double amountOriginAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();

		final View amountOriginAfterView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setVariableTitleDecimalValue(amountOriginAfterView, getString(R.string.amount_origin_after), amountOriginAfter, process.getComissionCurrency());
		// With no index, this row goes after any rows already in otherInformationLinearLayout.
		otherInformationLinearLayout.addView(amountOriginAfterView);
	}

	/**
	 * Linear scan with no early exit, so the last account whose product id matches is returned. It
	 * returns null when the list is empty or nothing matches.
	 */
	private BankAccount getBankAccountFromList(final String sourceAccountId, final List<BankAccount> bankAccounts) {
		BankAccount bankAccount = null;
		final int accountsSize = bankAccounts.size();
		if (accountsSize > 0) {
			for (int i = 0; i < accountsSize; i++) {
				final BankAccount bankAccountTemp = bankAccounts.get(i);
				if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
					bankAccount = bankAccountTemp;
				}
			}
		}
		return bankAccount;
	}

	@Override
	protected void onAcceptButtonClick() {
		final BaseTransferOperationProcess process = getProcess();
		// With no process, accepting does nothing: no trace and no navigation.
		if (process != null) {

			ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos donacion",
					"operaciones;operaciones:donacion");

			// The special-key fragment gets the same process id, so the next step works on this
			// donation's data.
			navigateToFragment(SpecialKeyTransferToContributionsFragment.newInstance(process.getId()));
		}
	}
}
