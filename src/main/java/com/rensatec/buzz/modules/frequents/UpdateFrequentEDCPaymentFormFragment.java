/*
 * Lets the user change the alias of a saved frequent payment held by an
 * UpdateFrequentPaymentEDCProcess, which is shared by id with the screens that follow. When the
 * form view is created, the alias field is filled from the process reference and the accept button
 * is pointed at this fragment. On restore, the field is filled again when a process and a session
 * exist. Accept copies the field text into the process, asks the process to validate, and then
 * either shows the missing-alias message or opens the confirmation fragment for the same process
 * id.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentEDCProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentEDCPaymentFormFragment extends BaseUpdateFrecuentFormFragment<UpdateFrequentPaymentEDCProcess> implements View.OnClickListener {

	/**
	 * The full class name, returned by getFragmentTag and used as the prefix of the two unit tags
	 * so that they are unique to this fragment.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentEDCPaymentFormFragment";	
	
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	
	/**
	 * Bound to the AliasEditText view and kept across restoration; its text becomes the process
	 * reference each time accept is pressed.
	 */
	@Restore
	@ViewById(R.id.AliasEditText)
	private CustomEditText aliasEditText;	
	
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);	
	
	/********************************
     * CREATION *
     ********************************/
    public static UpdateFrequentEDCPaymentFormFragment newInstance(String processId)
    {
		// Hands this class and the process id to the base-class factory; the same id is later
		// passed to the confirmation screen.
		return newInstance(UpdateFrequentEDCPaymentFormFragment.class, processId);		
    }
    
    @Override
    protected int onCreateViewId() {
    	// Uses the same layout resource as the Movistar recharge form, so that layout must keep an
    	// AliasEditText for both screens.
    	return R.layout.fragment_form_add_frequent_movistar_recharge;
    }    
    
    @Override
    public String getFragmentTag() {
        return TAG;
    }       
    
    /********************************
     * LIFECYCLE *
     ********************************/
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);               
    }
    
    @Override
    public void onFormViewCreated() {   
    	
    	final UpdateFrequentPaymentEDCProcess process = getProcess();
    	
    	// Fills the field with the stored reference so the user edits the current alias instead of
    	// typing it from scratch.
    	String alias = process.getReferencia();
    	aliasEditText.setText(alias);
    	
    	// Servicio "Aceptar" en el formulario
    	if(acceptButton != null) {
    		// Only a button that exists in the layout gets this fragment as listener; onClick
    		// compares against the same field.
    		acceptButton.setOnClickListener(this);
    	}

    	aliasEditText.setHint(getString(R.string.alias));
    }    
    
    @Override
    protected void onFormRestoration() {
        final Session session = getSession();

        final UpdateFrequentPaymentEDCProcess process = getProcess();
    	// Both the process and the session must exist. A null reference leaves whatever text the
    	// field already holds.
    	if (process != null && session != null) {
            
    		String alias = process.getReferencia();

    		if(alias != null) {
    			aliasEditText.setText(alias);
    		}			
    		
    	}
    }
    
    /********************************
     * FORM *
     ********************************/
    
    @Override
    public void onFormInitialization() {
        final Session session = getSession();
        final UpdateFrequentPaymentEDCProcess process = getProcess();
    }  
    
    @Override
    public void onOperationSetupCompleted() {
        final UpdateFrequentPaymentEDCProcess process = getProcess();
        
        if(process != null) {
            // The process flag is read once and then reset with navigateToNextFragment(false), so
            // a later setup callback does not see it still set.
            if(process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);
            }
        }
    }
    
    /**
     * Returns true only for a process that exists and reports OK. A missing process gives false
     * with no message.
     */
    private boolean validateFields() {
    	
    	boolean validated = false;
    	final UpdateFrequentPaymentEDCProcess process = getProcess();
        
        if (process != null) {
        	// The field text must be written into the process first, otherwise validate would
        	// check the previous reference.
        	setProcessData(process);
        	UpdateFrequentPaymentEDCProcess.ValidationResult validationResult = process.validate();
            
            if (validationResult == UpdateFrequentPaymentEDCProcess.ValidationResult.OK) {
            	validated = true;
            }
            else {
            	showError(validationResult);
            }
        }
        return validated;
    }
    
    private void setProcessData(UpdateFrequentPaymentEDCProcess process) {
    	
    	if(process != null) {
    		
    		// The text is passed on exactly as typed, with no trimming, so any checks on it are
    		// left to validate.
    		String alias = aliasEditText.getText().toString();
    		process.setReferencia(alias); 
			
			String CuentaContrato = process.getCuentaContrato();
			process.setCuentaContrato(CuentaContrato);
    	}    	
    }
    
    private void showError(UpdateFrequentPaymentEDCProcess.ValidationResult result) {
        
    	// Only MISSING_ALIAS shows a message. Every other non-OK result falls to default, so the
    	// tap has no visible effect.
    	switch (result) {
    	
            case MISSING_ALIAS: {
                showErrorMessage(null, getString(R.string.missing_alias));                
                break;
            }
            default: {
            	break;
            }
    	
        }
    }    
    
    private void continueOperation() {
        // The keyboard is closed before navigating so it does not stay over the next screen.
        closeKeyboard();

        final UpdateFrequentPaymentEDCProcess process = getProcess();
        
        if (process != null) {
        	
        	// The confirmation fragment gets only the process id, so it works on the same process
        	// that now holds the edited reference.
        	UpdateFrequentEDCPaymentConfirmationFragment transferFormFragment = UpdateFrequentEDCPaymentConfirmationFragment.newInstance(process.getId());
        	navigateToFragment(transferFormFragment);
        }
    }
    
    /********************************
     * CALLBACKS *
     ********************************/
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Validation and navigation run only for the accept button, matched by identity.
        if (view == acceptButton) {
            if (validateFields()) {            	
            	continueOperation();
            }
        }
    }
    
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }       
    
    /** {@inheritDoc} */
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    } 
    
    /** {@inheritDoc} */
    @Override
    public void onClosing() {
        // Records the abort event under the same name as the transfer forms when this screen is
        // closed.
        traceUserInteraction("appStandaloneAbortTransferData");
    }  


}
