/*
 * Confirmation screen for a checkbook request held in a CheckbookRequestProcess. When the view is
 * created it sends a tracing path and then appends summary rows: account, quantity, branch,
 * address and phone. Each row appears only when its value is present. Accepting moves to the
 * special-key step with the same process id.
 */
package com.rensatec.buzz.modules.check_book;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.check_book.processes.CheckbookRequestProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

import java.util.ArrayList;

public class CheckbookRequestConfirmationFragment extends BaseSimpleConfirmationFragment {
	
	
    /**
     * Android re-creates fragments through a public no-argument constructor, so this one is kept.
     */
    public CheckbookRequestConfirmationFragment() {
    }

    /**
     * Delegates to the base generic factory, which binds the fragment to the given process id.
     */
    public static CheckbookRequestConfirmationFragment newInstance(String processId) {
        return newInstance(CheckbookRequestConfirmationFragment.class, processId);
    }
    
	 @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
		 Session session = getSession();
         ArrayList<String> arrayAdress = new ArrayList<String>();
         arrayAdress.add("inicio");
         arrayAdress.add("login");
         arrayAdress.add("operaciones");
         arrayAdress.add("solicitar chequera");
         arrayAdress.add("datos");
         ToolsTracing.sendDate(arrayAdress, session);

         // Runs before any row is appended to otherInformationLinearLayout, a field this class
         // uses but does not create.
         super.onViewCreated(view, savedInstanceState);

         // The cast assumes the bound process is a CheckbookRequestProcess; any other type throws
         // ClassCastException.
         CheckbookRequestProcess process = (CheckbookRequestProcess) getProcess();
         BankAccount requestedFund = null;
         // The account row needs the session, its account list and the source id all non-null;
         // otherwise requestedFund stays null and the row is skipped.
         if (getSession() != null
                 && (getSession().getBankAccountList() != null
                 && process.getSourceAccountId() != null)) {
        	 requestedFund = getSession().getBankAccountList()
                             .getAccountFromAccountIdentifier(process.getSourceAccountId());
         } 	       
        
         if (requestedFund != null) {
             // Cuenta origen
             View sourceAccountListItem = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
             LstDat01Item.setVariableTitleVariableValue(sourceAccountListItem,
            		 getString(R.string.account), BankAccountUtils.getFriendlyName(requestedFund));
             otherInformationLinearLayout.addView(sourceAccountListItem);
         }
         
         // Cantidad
         if (process.getCheckbookQtyRequested() != null) {
             View itemAmount = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
             LstDat01Item.setVariableTitleShortValue(itemAmount,
            		 getString(R.string.checkbook_number),
            		 process.getCheckbookQtyRequested().toString());
             otherInformationLinearLayout.addView(itemAmount);
         }
         
         // Sucursal
         if (process.getOfficeName() != null) {
        	 View nameOffice = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        	 LstDat01Item.setVariableTitleVariableValue(nameOffice, 
        			 getString(R.string.branch), process.getOfficeName());
        	 otherInformationLinearLayout.addView(nameOffice);
         }
         
         // Dirección
         if (process.getOfficeAddress() != null) {
        	 View adressOffice = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        	 LstDat01Item.setVariableTitleVariableValue(adressOffice, getString(R.string.address), process.getOfficeAddress());
        	 otherInformationLinearLayout.addView(adressOffice);
         }
         
         // Teléfono
         if (process.getOfficePhone() != null && !process.getOfficePhone().isEmpty()) {
        	 View adressOffice = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        	 LstDat01Item.setVariableTitleVariableValue(adressOffice, 
        			 getString(R.string.telephone), process.getOfficePhone());
        	 otherInformationLinearLayout.addView(adressOffice);
         }

         // Sends the tracing step on every view creation, after all rows are built.
         ToolsTracing.sendOperationStepAction(
                 7, "operacion realizada",
                 "operaciones;operaciones:chequeras");
    }
	 
	 @Override
	 protected void onAcceptButtonClick() {
		 BaseTransferOperationProcess transferOperationProcess = this.getProcess();
		 // With no bound process the accept tap does nothing.
		 if (transferOperationProcess != null) {
			 this.navigateToFragment(SpecialKeyCheckbookRequestFragment
					 .newInstance(transferOperationProcess.getId()));
		 }
	 }
}
