/*
 * Confirms moving LCI funds to an account after the user accepts the legal terms. The view shows
 * the transaction row, the origin and destination panel and the configured LCI terms, and a
 * progress indicator stays up until a RetrieveLciToAccountXmlOperation notification arrives. That
 * response is passed to UpdateLci, which renders balance, number of installments, installment
 * amount and interest rows and keeps their text in fields. Accepting with the terms box checked
 * copies those fields into the process, reports step 2 and opens
 * SpecialKeyTransferLciToAccountsFragment for the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.modules.security.SpecialKeyTransferLciToAccountsFragment;
import com.rensatec.buzz.modules.transfers.operations.RetrieveLciToAccountXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * This fragment shows the confirmation of the money transfer.
 */
public class TransferLciToAccountConfirmationFragment extends BaseOperationFragment<TransferLciToAccountProcess> 
                                      implements IBaseNavigable, View.OnClickListener {

    /**
     * Returned by getFragmentTag as this fragment's tag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountConfirmationFragment";
    
    private LinearLayout linearLayout;
    
    /* views */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;
    @ViewById(R.id.transactionItem)
    private View transactionItem;    
    @ViewById(R.id.pnl22Item)
    private View pnl22Item;
    /** Button to accept the operation */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    @ViewById(R.id.mdl04Item)
    private View mdl04Item;

    /**
     * Date formatters passed to TransactionItem.setData with Tools.newDate(); the day formatter
     * refers to the instance held by Tools.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    
    /**
     * Filled by UpdateLci from the retrieve response and read by setProcessData; they stay null
     * until that response has been handled.
     */
    private CardMovement lciAdvance;
    String saldoDis;
    String montoCuota;
    String interes;
    String cuotas;
    
    /**
     * Fragment delivery
     * @param processId the process identifier
     * @return the fragment instance built
     */
    public static TransferLciToAccountConfirmationFragment newInstance(String processId) {
        return newInstance(TransferLciToAccountConfirmationFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }               

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The advice message is shown once when the fragment is created; a null or empty message
        // shows nothing.
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
        	String message = process.getConfirmationAdviceMessage();
        	if (!TextUtils.isEmpty(message)) {
        		showInfoMessage(null,message);
        	}
        }
    }
    
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_transfer_confirmation_lci;
    }

    /* Lifecycle */
    @Override 
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            /* show the progress indicator */
            showProgressIndicator();
            
            // The progress indicator shown just above stays until onNotificationPosted handles the
            // retrieve response; this row passes no subtitle.
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), process.getTitleMovement(), null,
                    process.getAmount(), Tools.getMainCurrencySymbol(), false);
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(), process.getOriginTitle(), process.getDestinationTitle());
            
            Session session = getSession();
            // Without a session the terms text falls back to an empty string, so Mdl04Item always
            // receives non-null text.
            String legalTermsLci = "";
            if (session != null) {
            	legalTermsLci = session.getConfiguredLegalTermsLci();
            }
            // The acceptance check box in this item is what onClick reads before allowing the
            // transfer to go on.
            Mdl04Item.setData(mdl04Item, getActivity(), getString(R.string.terms_and_contitions_acceptation),legalTermsLci,R.drawable.icn_t_iconlib_l11_b1);
            
        }
    	
    	// The listener is registered even without a process; onAcceptButtonClick then does
    	// nothing.
    	acceptButton.setOnClickListener(this);
    }
        
    /* IBaseNavigable */
    @Override
    public String getTitle(Resources resources) {
        // Fixed title, independent of the process.
        return resources.getString(R.string.transfer_lci_to_account);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }
    
    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }
    
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }
    
    /* event listeners */
    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
    	Session session = getSession();
    	if (session != null) {
    		// Only the retrieve operation's notification is handled; any other notification is
    		// ignored and does not hide the progress indicator.
    		final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (RetrieveLciToAccountXmlOperation.OPERATION_ID.equals(notification)) {
                final RetrieveLciToAccountXmlOperation response = (RetrieveLciToAccountXmlOperation) document;
                BaseTransferOperationProcess process = getProcess();
                String subject = process.getSubject();
                // The observations row is appended only for a non-empty subject, and because
                // UpdateLci then inserts its four rows at indexes 0 to 3, observations ends up
                // fifth, below them.
                if (!TextUtils.isEmpty(subject)){
                	View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.observations), process.getSubject());
                    otherInformationLinearLayout.addView(view01);
                }
                // The rows are built before progress is hidden and the response is processed, so
                // the details are in place when the indicator goes away.
                UpdateLci(response);
                hideProgressIndicator();
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                    }
                },false);
            }
        }
  
    }
    
    /**
     * Retrieve LCI data and update dialogue information 
     * @param response 
     *
     * @return void
     */
    public void UpdateLci(RetrieveLciToAccountXmlOperation response){
    	
    	// The LCI advance values are turned into text with String.valueOf; amount and installment
    	// amount must then parse with Double.valueOf, so they need a dot as the decimal separator.
    	lciAdvance = response.getLciAdvance();
        saldoDis = String.valueOf(lciAdvance.getAmount());
        cuotas = String.valueOf(lciAdvance.getCuota());
        montoCuota = String.valueOf(lciAdvance.getMontoCuota());
        interes = String.valueOf(lciAdvance.getNumInteres());
        
        // Keeps the integer part of a comma-decimal rate, for example "8,75" gives "8" and is
        // shown as "8%"; an empty value makes nextToken throw NoSuchElementException.
        StringTokenizer tokens = new StringTokenizer(String.valueOf(interes), ",");
        String i = tokens.nextToken();
        
        // Each row is inserted at a fixed index from 0 to 3, placing these four rows above
        // anything appended earlier.
        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(view01, getString(R.string.balance_available), Double.valueOf(saldoDis), "Bs.");
        otherInformationLinearLayout.addView(view01, 0);
        
        View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.numero_cuotas), String.valueOf(cuotas));
        otherInformationLinearLayout.addView(view02, 1);
       
        View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(view03, getString(R.string.monto_cuotas), Double.valueOf(montoCuota), "Bs.");
        otherInformationLinearLayout.addView(view03, 2);
        
        View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view04, getString(R.string.interes), i+"%");
        otherInformationLinearLayout.addView(view04, 3);
    }
    
    /* view click listener */
    
    @Override
    public void onClick(View view) {
        
        /* accept button click */
        if (view == acceptButton) {
        	// Without the terms box checked, only an error message is shown and nothing is stored
        	// or navigated.
        	if (Mdl04Item.isChecked(mdl04Item)) {
            onAcceptButtonClick();
        	} else {
        		showInfoMessage(null,getString(R.string.error_legal_terms_acceptation));
        	}
        }
    }
        
    /***
     * Action Accept Button
     * @return void
     */
    protected void onAcceptButtonClick() {
    	TransferLciToAccountProcess process = getProcess();
        if (process != null) {
        	// The values kept from the retrieve response are copied into the process before
        	// tracing and navigation, so they are on the process when the special key screen for
        	// the same id opens.
        	setProcessData(process);
        	Session session = getSession();
	        // Reports step 2 of the cash advance flow with the session origin appended.
	        ToolsTracing.sendOperationStepAction(2, "paso2_terminos_condiciones:" + session.getOrigin() , "operaciones;operaciones:avance de efectivo");
            navigateToFragment(SpecialKeyTransferLciToAccountsFragment.newInstance(getProcess().getId()));
        }
    }
    
    /***
     * set data process
     * @param process
     * @return void
     */
    private void setProcessData(TransferLciToAccountProcess process){
    	// If the retrieve response has not been handled yet, the fields are still null and null is
    	// stored in the process.
    	if (process != null) {
    		process.setSaldoDis(saldoDis);
    		process.setMontoCuota(montoCuota);
    		process.setInteres(interes);
    		process.setCuota(cuotas);
    	}
    }

    @Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Closing is handed to the process so it can react to leaving from the confirmation
            // step.
            process.onClosingFromConfirmation();
        }
    }

    @Override
    public void onBackNavigation() {
    	// Back navigation here only reports the LCI operation start trace at step 4 with the
    	// session origin.
    	Session session = getSession();
        /* send operation tracing*/
        ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:avance de efectivo", 4, session.getOrigin());
    }

}
