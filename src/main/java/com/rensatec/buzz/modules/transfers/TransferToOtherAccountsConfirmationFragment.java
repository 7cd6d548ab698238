/*
 * Shows the confirmation screen for a transfer to other banks. onResume sends tracing path labels
 * with the session. onViewCreated appends four rows to otherInformationLinearLayout: the balance
 * after the transfer, the formatted destination account, the beneficiary document and the
 * description. Accept reports step 2 and moves to the special key screen. Once the confirmation
 * operation completes, it moves to the summary screen, passing the process id each time.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.security.SpecialKeyTransferToOtherAccountsFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

import java.util.ArrayList;
import java.util.List;

public class TransferToOtherAccountsConfirmationFragment extends TransferConfirmationFragment<TransferToOtherAccountsProcess> {
	

	public static final String TAG = TransferToOtherAccountsConfirmationFragment.class.getName();


	
	public static TransferToOtherAccountsConfirmationFragment newInstance(String processId){
		
		TransferToOtherAccountsConfirmationFragment fragment = newInstance(TransferToOtherAccountsConfirmationFragment.class, processId);
		
		return fragment;
		
	}
	 @Override
		public void onResume() {
			super.onResume();
			Session session = getSession();
			ArrayList<String> list=new ArrayList<String>();
		    list.add("inicio");
		    list.add("login");
		    list.add("cuentas");
		    list.add("operaciones");
		    list.add("transferecia a otros bancos");
		    list.add("datos");
		    ToolsTracing.sendDate(list,session);

	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TransferToOtherAccountsProcess process = getProcess();
		

		// Stays 0 when the source id is empty or the account list is null, so the balance row then
		// shows 0.
		double availableAfter = 0;
		
		List<BankAccount> bankAccountList = process.getSourceAccounts();
		
		if(!TextUtils.isEmpty(process.getSourceAccountId()) && bankAccountList != null){	
			
			BankAccount bankAccountOrigin = 
					getBankAccountFromList(process.getSourceAccountId(), bankAccountList);
			
			// Available balance minus the transfer amount: 1000 available and 250 sent shows 750
			// with the "Bs." suffix.
			availableAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();
							
		}
		
		// Each row is inflated against the layout and then added explicitly, so the order of the
		// addView calls sets the display order.
		View inc_od = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		
		LstDat01Item.setVariableTitleDecimalValue(inc_od, getString(R.string.amount_origin_after), availableAfter, "Bs.");	
		
		otherInformationLinearLayout.addView(inc_od);
		
		
		View inc_da = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		
		// Formats the destination IBAN by passing 4 and a single space to
		// BankAccountUtils.getFormattedAccount.
		LstDat01Item.setVariableTitleVariableValue(inc_da, getString(R.string.destination_account), BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(),4," "));	
		
		otherInformationLinearLayout.addView(inc_da);
		

		View inc_bued = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		
		// String.valueOf turns the identity card value into the text shown.
		LstDat01Item.setVariableTitleVariableValue(inc_bued, getString(R.string.beneficiary_document_transfer_other_bank), String.valueOf(process.getIdentityCardComplete()));	
		
		otherInformationLinearLayout.addView(inc_bued);
		
		
		View inc_ds = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		
		// The description row also receives the activity's window manager.
		LstDat01Item.setVariableTitleVariableValue(inc_ds, getString(R.string.description), process.getSubject(),getBaseActivity().getWindowManager());	
		
		otherInformationLinearLayout.addView(inc_ds);
	}	
	
	/**
	 * Linear scan comparing productId with the id. The last match wins, and null is returned when
	 * the list is empty or nothing matches.
	 */
	private BankAccount getBankAccountFromList( 
			String sourceAccountId, List<BankAccount> bankAccounts) {
				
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
	protected void onNotificationPosted(String notificationID, Object results) {
		// Only delegates; this screen adds no notification handling of its own.
		super.onNotificationPosted(notificationID, results);
	}
	
	@Override
	protected void onAcceptButtonClick() {
		
		BaseTransferOperationProcess process = getProcess();
		 
		if (process != null) {
			// Step 2 is reported before navigating to the special key screen.
			ToolsTracing.sendOperationStepAction(2
					,"paso2:confirmacion datos a otros bancos"
					,"operaciones;operaciones:transferencia+a otros bancos");
			navigateToFragment(SpecialKeyTransferToOtherAccountsFragment.newInstance(getProcess().getId()));	
		
		}				
	}		
	
	@Override
	protected void onCompleteConfirmationOperation() {
		
		BaseTransferOperationProcess process = getProcess();
		 
		if (process != null) {			
									
			// Passes the same process id on to the summary fragment.
			navigateToFragment(TransferToOtherAccountsSummaryFragment.newInstance(process.getId()));	
			
		}				
		
	}	
	
	
}
