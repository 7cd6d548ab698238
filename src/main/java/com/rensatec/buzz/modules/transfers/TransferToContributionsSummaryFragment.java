/*
 * Drives the summary screen shown after a transfer to contributions, and lets the user ask for the
 * receipt by email. onResume and onViewCreated send tracing data, and onViewCreated looks up the
 * source account in the process. A click on the email button opens a yes/no dialog that targets
 * this fragment with request code 0. A "yes" comes back through onActivityResult, which shows a
 * progress indicator and starts the process's sending operation. The reply arrives in
 * onNotificationPosted, which hides the indicator, resets the current operation and hands the
 * parsed response to processResponse before delegating to the superclass.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferToContributionsSummaryFragment extends TransferSummaryFragment<TransferToContributionsProcess> implements View.OnClickListener{
	

	/**
	 * Request code given to the dialog through setTargetFragment; onActivityResult matches it to
	 * start the sending operation.
	 */
	public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;
	
	public static TransferToContributionsSummaryFragment newInstance(String pId){
		return newInstance(TransferToContributionsSummaryFragment.class, pId);		
	}

	@Override
	public void onResume() {
	    super.onResume();
	    Session session = getSession();
	    // Ordered screen-path labels passed with the session to ToolsTracing.sendDate each time
	    // the fragment resumes.
	    ArrayList<String> list=new ArrayList<String>();
	    list.add("inicio");
	    list.add("login");
	    list.add("cuentas");
	    list.add("operaciones");
	    list.add("donacion fe y alegria");
	    list.add("datos");
	    list.add("confirm");
	    ToolsTracing.sendDate(list,session);

	   }
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TransferToContributionsProcess process = getProcess();
		
		BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId()
													, process.getSourceAccounts());
		
		@SuppressWarnings("unused")
		double availableAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();
		
		// Reports operation step 7 with its action label and the operations path.
		ToolsTracing.sendOperationStepAction(7
				,"operacion realizada"
				, "operaciones;operaciones:donacion");
	}
	
	/**
	 * Scans every account and compares its productId with the given id, calling equals on the
	 * account side. The loop keeps going after a hit, so the last matching account wins. An empty
	 * list or no match returns null.
	 */
	@Override
	protected BankAccount getBankAccountFromList( 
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

	private void doInvokeMailSending() {
		String subject = Tools.getStringLiteral(getSession(),"products", "movementSending");
		StringBuilder message = new StringBuilder();
		Session session = getSession();
		if (session != null) {
			CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
			if (customerInformation != null) {
				String mail = customerInformation.getEmail();
				// The message is filled only when both the trimmed subject and the customer's
				// email are non-empty, giving "S M?" for subject S and mail M. Otherwise the
				// dialog shows an empty message.
				if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(mail)) {
					subject = subject.trim();
					message.append(subject);
					message.append(" ");
					message.append(mail);
					message.append("?");
				}
			}
		}
		

		MessageOkCancelDialogFragment fragment = MessageOkCancelDialogFragment.
				newInstance(null,message.toString(), getString(R.string.yes), getString(R.string.no));
		
		// Targeting this fragment routes the dialog's answer to onActivityResult with
		// REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG.
		fragment.setTargetFragment(this, REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG);
		fragment.show(getFragmentManager(), MessageOkCancelDialogFragment.class.getName());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on; any other result reaches only the superclass call above.
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
			
				case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG:
									
					BaseTransferOperationProcess baseProcess = getProcess();
					
					if(baseProcess instanceof TransferToContributionsProcess){
						
						// The indicator shown here is hidden in onNotificationPosted when the
						// operation reports back.
						showProgressIndicator();
						
						TransferToContributionsProcess process = (TransferToContributionsProcess)baseProcess;
						process.invokeTransferSendingOperation();
					}
				
				break;
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		
		// Only the email button is handled here, after the superclass has seen the click.
		if (v.getId() == R.id.sendByEmailButton){
			doInvokeMailSending();
			traceUserInteraction("appStandaloneSendReceiptEmail");
		}
					
	}
	
	@Override
	protected void onNotificationPosted(String notificationID, Object results) {
				
		// Hidden for every notification, not only the sending one.
		hideProgressIndicator();
		
		if( CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(notificationID) ){
			
			JSONParser document = JSONParserResponse.getJSONParser(results);
			
			// The parsed document is used only when it is the sending operation type; otherwise
			// control falls through to the superclass.
			if ( document instanceof CreateAccountInternalTransferSendingJsonOperation ) {
				
				CreateAccountInternalTransferSendingJsonOperation response = (CreateAccountInternalTransferSendingJsonOperation)document;
				
				// The current operation is reset before the response is processed.
				resetCurrentOperation(response);
				
				processResponse(response,  new Runnable() {
					@Override
					public void run() {
								    
					}  
			     });
			} 
			
		} 
					
		// The superclass always receives the notification, including after the sending response
		// has been handled here.
		super.onNotificationPosted(notificationID, results);
	}	
}
