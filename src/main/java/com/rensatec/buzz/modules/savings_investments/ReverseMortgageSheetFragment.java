/*
 * Builds a static sheet of the reverse mortgage held by a ReverseMortgageDetailProcess, filled
 * once in onViewCreated; nothing here retrieves the mortgage itself. It shows the alias, name,
 * product number and four amount rows, plus holders, associated account and commissions when
 * details exist. Editing the alias calls the process's update operation, and the notification
 * handler rewrites the alias field from the process afterwards. Tapping the associated account
 * opens its account detail when the session accepts the id.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateReverseMortgageAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.ReverseMortgageDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class ReverseMortgageSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<ReverseMortgageDetailProcess>
			implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {
	
	/**
	 * Returned by getFragmentTag.
	 */
	public final static String TAG = ReverseMortgageSheetFragment.class.getName();
	
	/**
	 * The editable alias field. Edits reach onEdit, which starts the alias update.
	 */
	@ViewById(R.id.lstDat02_01)
	private LstDat02EditableItem lstDat02_01;
	
	@ViewById(R.id.lstDat02_02)
	private LstDat02Item lstDat02_02;
	
	@ViewById(R.id.lstDat02_03)
	private LstDat02Item lstDat02_03;
	
	/**
	 * The four title/value amount rows, filled through LstDat03Item.setShortTitleVariableValue.
	 */
	@ViewById(R.id.lstDat03_01)
	private View lstDat03_01;
	
	@ViewById(R.id.lstDat03_02)
	private View lstDat03_02;
	
	@ViewById(R.id.lstDat03_03)
	private View lstDat03_03;
	
	@ViewById(R.id.lstDat03_04)
	private View lstDat03_04;
	
	/**
	 * Filled in every case, even when no mortgage is available.
	 */
	@ViewById(R.id.mssg01)
	private View mssg01;
	
	/**
	 * In this and the other containers, a header is inserted at index 0 and item rows are appended
	 * after it.
	 */
	@ViewById(R.id.holdersLinearLayout)
	private LinearLayout holdersLinearLayout;
	
	@ViewById(R.id.associatedAccountLinearLayout)
	private LinearLayout associatedAccountLinearLayout;
	
	// Commissions
	@ViewById(R.id.commissionsSheetComponent)
	private CommissionsSheetComponent commissionsSheetComponent;
	
	// Conditions
	@ViewById(R.id.conditionsLinearLayout)
	private LinearLayout conditionsLinearLayout;
	
	// Config
	@ViewById(R.id.configurationLinearLayout)
	private LinearLayout configurationLinearLayout;
	
	// Postal address
	@ViewById(R.id.postalAddressLinearLayout)
	private LinearLayout postalAddressLinearLayout;
	
	
	public static ReverseMortgageSheetFragment newInstance(String id) {
		return newInstance(ReverseMortgageSheetFragment.class, id);
	}
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_reverse_mortgage_sheet;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ReverseMortgage reverseMortgage = getReverseMortgage();
        // Without a mortgage, only the message area is filled and the rest stays as the layout
        // defines it.
        if (reverseMortgage != null) {
        	Context context = getActivity();
        	String currency = reverseMortgage.getCurrency();
        	
        	String name = reverseMortgage.getName();
        	// These stay null when details are missing and are passed as null to the text and
        	// amount rows.
        	String product = null;
        	String loan = null;
        	String disposedCapitalValue = null;
        	String insurancePremiumAnnuityValue = null;
        	String monthlyIncomeValue = null;
        	
        	ReverseMortgage.ReverseMortgageDetails details = reverseMortgage.getDetails();
        	if (details != null) {
        		product = details.getNumber();
        		loan = "";
        		disposedCapitalValue = Tools.formatAmount(details.getTotalReceivedAnnuities(), currency);
        		// The premium and monthly income are read from the mortgage itself, but they are
        		// formatted only when details exist.
        		insurancePremiumAnnuityValue = Tools.formatAmount(reverseMortgage.getInsurancePremium(), currency);
        		monthlyIncomeValue = Tools.formatAmount(reverseMortgage.getMonthlyIncome(), currency);
        		
        		// Holders
            	ArrayList<Holder> holders = details.getHoldersList();
            	// The holders header is added only when there is at least one holder. Index 0
            	// places it before the rows appended by the loop.
            	if (holders != null && holders.size() > 0) {
            		View holdersHeader = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
            		HeaderSubHomeItem.setData(holdersHeader, getString(R.string.holders));
            		holdersLinearLayout.addView(holdersHeader, 0);
            		for (Holder holder : holders) {
            			View holderView = Lst07AItem.inflateView(context, holdersLinearLayout);
            			Lst07AItem.setData(holderView, holder);
            			holdersLinearLayout.addView(holderView);
            		}
            	}
        		
            	// Associated Account
        		BankAccount.AssociatedBankAccount associatedBankAccount = details.getAssociatedAccount();
        		if (associatedBankAccount != null) {
        			View associatedAccountHeader = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);
        			HeaderSubHomeItem.setData(associatedAccountHeader, getString(R.string.associated_account));
        			associatedAccountLinearLayout.addView(associatedAccountHeader, 0);
        			View accountView = Lst14Item.inflateView(context, associatedAccountLinearLayout);
        			// Passing this as the listener routes taps to onLst14Click with the account
        			// id.
        			Lst14Item.setData(accountView, associatedBankAccount, this);
        			associatedAccountLinearLayout.addView(accountView);
        		}
        		
        		// Commissions
        		List<Product.ProductCommissions> commissions = details.getCommissions();
        		commissionsSheetComponent.setCommisions(commissions);
        	}
        	
        	// Conditions
        	View conditionsHeader = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);
    		HeaderSubHomeItem.setData(conditionsHeader, getString(R.string.conditions));
    		conditionsLinearLayout.addView(conditionsHeader, 0);
    	
    		// The alias field shows the friendly name, the same text the detail screen uses as its
    		// title.
    		String alias = SavingsInsuranceUtils.getFriendlyName(reverseMortgage);
    		
            lstDat02_01.setText(alias);
            lstDat02_02.setText(name);
            lstDat02_03.setText(product);
            
            LstDat03Item.setShortTitleVariableValue(lstDat03_01, getString(R.string.loan_amount), loan);
            LstDat03Item.setShortTitleVariableValue(lstDat03_02, getString(R.string.disposed_capital), disposedCapitalValue);
            LstDat03Item.setShortTitleVariableValue(lstDat03_03, getString(R.string.insurance_premium_annuity), insurancePremiumAnnuityValue);
            LstDat03Item.setShortTitleVariableValue(lstDat03_04, getString(R.string.net_monthly_annuity), monthlyIncomeValue);
           
            // Alias input is limited to 20 characters.
            lstDat02_01.setFilterLength(20);
            lstDat02_01.setOnEditListener(this);
        }
        
        // The text comes from the session's literal for more product information.
        Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));
	}
	
    @Override
    public String getTitle(Resources resources) {
        // A fixed title, unlike the detail screen, which uses the mortgage's friendly name.
        return resources.getString(R.string.more_information);
    }
    
    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }
    
	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.REVERSE_MORTGAGES;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
    
    /**
     * Null when there is no process or no mortgage loaded.
     */
    private ReverseMortgage getReverseMortgage() {
    	ReverseMortgage result = null;
    	
    	ReverseMortgageDetailProcess process = getProcess();
    	if (process != null) {
    		result = process.getReverseMortgage();
    	}
    	
    	return result;
    }
	
	
    ///////////////////////////////////////////////////////////////////////////////////////
    // Update alias Operation 
    ///////////////////////////////////////////////////////////////////////////////////////
    
    private void updateProductAlias(final String newAlias) {
        // Progress is shown until onNotificationPosted hides it; nothing is sent when the process
        // is absent.
        ReverseMortgageDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateAliasOperation(newAlias);
        }
    }
    
    @Override
    protected void onNotificationPosted(String notificationId, Object object) {
        // Progress is hidden for any notification. Only an alias update response is processed
        // further.
        hideProgressIndicator();
 
        if (UpdateReverseMortgageAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser response = JSONParserResponse.getJSONParser(object);
            if (response instanceof UpdateReverseMortgageAliasJsonOperation) {
            	UpdateReverseMortgageAliasJsonOperation operation = (UpdateReverseMortgageAliasJsonOperation) response;
                resetCurrentOperation(operation);
                // The Runnable rereads the friendly name from the process, so the field shows the
                // alias as the process now holds it.
                processResponse(operation, new Runnable() {
                    @Override public void run() {                       
                    	ReverseMortgage reverseMortgage = getReverseMortgage();
                        String alias = SavingsInsuranceUtils.getFriendlyName(reverseMortgage);
                        lstDat02_01.setText(alias);
                    }
                });
            }
        }
    }


	@Override
	public void onEdit(String text) {
		// Each confirmed edit sends one update request with the text as given.
		updateProductAlias(text);
	}

	
	@Override
	public void onLst14Click(String associatedAccountId) {
		// Ids the session rejects are ignored. Each accepted tap creates a new
		// AccountDetailProcess and passes its id to AccountDetailFragment.
		if (BankAccountUtils.isValidBankAccountId(getSession(), associatedAccountId)) {
			AccountDetailFragment fragment =
					AccountDetailFragment.newInstance(AccountDetailProcess
							.newInstance(getActivity(), associatedAccountId).getId());
			navigateToFragment(fragment);
		}
	}

}
