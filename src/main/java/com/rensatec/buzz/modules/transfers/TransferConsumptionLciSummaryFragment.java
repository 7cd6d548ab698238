/*
 * Shows the completed consumption transfer to LCI, reusing the generic summary fragment's layout
 * and notification handling. When the view is created, it reports a tracing step. It then fills
 * the transaction row with the amount converted from the process's text, the origin and
 * destination panel and four detail rows built from the process values. The send-by-email button
 * traces the interaction, and a notification for the account transfer sending operation is handled
 * before the superclass also sees it. After an activity result with a specific code, the button
 * group is rebuilt without the add-frequents button.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Summary fragment of a consumption transfer to LCI
 */
public class TransferConsumptionLciSummaryFragment extends TransferSummaryFragment<TransferOfConsumptionLciProcess> implements View.OnClickListener{
	
	/**
	 * Detail values copied from the process as text in onViewCreated; saldoDis and montoCuota must
	 * parse with Double.valueOf, and interes is shown only up to its first comma.
	 */
	String saldoDis;
	String montoCuota;
	String interes;
	String cuotas;
	/**
	 * Reused by addButtons, which clears it before refilling it.
	 */
	List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
	
	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.transfer_consumption);
	}
	/**
	 * Fragment delivery
	 * 
	 * @param processId
	 *            the process identifier
	 * @return the fragment instance built
	 */
	public static TransferConsumptionLciSummaryFragment newInstance(String processId) {
		TransferConsumptionLciSummaryFragment fragment;
		fragment = newInstance(
				TransferConsumptionLciSummaryFragment.class, processId);
		return fragment;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) {
        /* ensure super is called */
        super.onViewCreated(view, savedInstanceState);
        
        TransferOfConsumptionLciProcess process = getProcess();
        Session session = getSession();
        
        // Reports step 7 of the consumption transfer flow with the session origin appended; this
        // happens before the process null check, so it is sent even without a process.
        ToolsTracing.sendOperationStepAction(7, "paso4_operacion_realizada:" + session.getOrigin() , "operaciones;operaciones:traspaso de consumo");
        
        if (process != null) {
            
            Result operationResult = process.getOperationResult();
            
            processResultMessage(operationResult);
            
            
            otherInformationLinearLayout.removeAllViews();
            // Converts the process's grouped decimal text to a plain decimal, for example
            // "1.234,56" loses its dots to give "1234,56" and then its comma becomes a dot, giving
            // "1234.56".
            String monto = process.getConsumo();
            
            String newmonto = monto.replace(".", "");
            newmonto = newmonto.replace(",", ".");
    		
    		TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), process.getConcepto(),
    				null, newmonto, Tools.getMainCurrencySymbol(), false);
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(), process.getOriginTitle(), process.getDescripcion());
            
            saldoDis = String.valueOf(process.getSaldoDis());
            montoCuota = String.valueOf(process.getMontoCuota());
            interes = String.valueOf(process.getInteres());
            cuotas = process.getCuota();
            
            // Keeps the integer part of a comma-decimal rate, for example "12,50" gives "12" and
            // is shown as "12%"; a value without a comma is used whole, and one that is empty or
            // only commas makes nextToken throw NoSuchElementException.
            StringTokenizer tokens = new StringTokenizer(String.valueOf(interes), ",");
            String i = tokens.nextToken();
            
            // The four rows are inserted at indexes 0 to 3, so they sit at the top of the cleared
            // layout in the order balance, number of installments, installment amount and
            // interest.
            View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The currency label is the literal "Bs." here, while the transaction row uses
            // Tools.getMainCurrencySymbol().
            LstDat01Item.setVariableTitleDecimalValue(view01, getString(R.string.balance_available), Double.valueOf(saldoDis), "Bs.");
            otherInformationLinearLayout.addView(view01, 0);
            
            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.numero_cuotas), cuotas);
            otherInformationLinearLayout.addView(view02, 1);
            
            View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleDecimalValue(view03, getString(R.string.monto_cuotas), Double.valueOf(montoCuota), "Bs.");
            otherInformationLinearLayout.addView(view03, 2);
            
            View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view04, getString(R.string.interes), i+"%");
            otherInformationLinearLayout.addView(view04, 3);
        }
        	
	}
	
    @Override
    public void onClick(View view) {
        // The superclass runs first so the buttons it handles keep working; only the send-by-email
        // id is handled here.
        super.onClick(view);
        
        final int viewId = view.getId();
        if (viewId == R.id.sendByEmailButton) {
            this.doInvokeMailSending();
            this.traceUserInteraction("appStandaloneSendReceiptEmail");
        }
    }
    
    private void doInvokeMailSending(){
    	
    }
    
    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        /* Hide the progress */
        hideProgressIndicator();       

        // Only a JSON response of the account transfer sending operation is handled here; it is
        // reset as the current operation and processed with a completion action that does nothing
        // further.
        if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateAccountTransferSendingJsonOperation) {
                final CreateAccountTransferSendingJsonOperation response = (CreateAccountTransferSendingJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                    	
                    }
                });
            }
        }
            
        // The superclass is always called afterwards, so its own handling also runs, including for
        // the notification just handled.
        super.onNotificationPosted(notification, info);

    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The add-frequents button is hidden in the current group, and then the group is rebuilt
        // with showAddFrequent set to false.
        if (resultCode == 1780) {
        	this.buttonGroupsLayout.findViewById(R.id.addFrequentsButton).setVisibility(View.GONE);
        	addButtons(false);
        }
    }
    
    private void addButtons(boolean showAddFrequent) {        
        // frequent is never assigned, so the first condition below reduces to showAddFrequent &&
        // Constants.ENABLE_FREQUENTS.
        Boolean frequent = null;
        Session session = getSession();
        if (session != null) {
        	
            CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
            buttonDefinitions01.clear();
            
            ButtonGroupsComponent.ButtonDefinition definition01 = null;
            ButtonGroupsComponent.ButtonDefinition definition02 = null;
        
            if ((frequent == null || !frequent) && showAddFrequent && Constants.ENABLE_FREQUENTS) {
        
                definition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addFrequentsButton, this, getString(R.string.add_frequents), 
                        R.drawable.icn_t_iconlib_f21_b1);
                
            }
            
            // The send-detail button is offered only when the last logged customer's email is
            // validated.
            if (cusInfo.isEmailValidated()){
                
                definition02 = new ButtonGroupsComponent.ButtonDefinition(R.id.sendByEmailButton, this, 
                        getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
                
            }
        
            // The list always gets two entries in this order, add-frequents then send-detail, and
            // an entry stays null when its button is not offered.
            buttonDefinitions01.add(definition01);
            buttonDefinitions01.add(definition02);
        
            ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
            
        }       
    }

}
