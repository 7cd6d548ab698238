/*
 * Shows the outcome of updating an external card frequent payment, using the result the
 * confirmation screen stored in the process. onViewCreated hands that result to the inherited
 * message handling. It then rebuilds the details list from the same process fields the
 * confirmation screen showed, one row for each non-empty value. Nothing here sends requests or
 * navigates.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Fragment to summary frequent data.
 *
 *
 */
public class UpdateFrequentPaymentExternalCardSummaryFragment extends TransferSummaryFragment<UpdateFrequentPaymentExternalCardProcess>{
	
	//region Instances
	private View mdl04Item;
	//endregion
	
	//region Instantiation
	
	/**
	 * Instantiates a new update frequent payment external card summary fragment.
	 *
	 * @param processId
	 *            the process id
	 * @return the update frequent payment external card summary fragment
	 */
	public static UpdateFrequentPaymentExternalCardSummaryFragment newInstance(String processId) {
		// Passes this class and the process id to the inherited factory; the confirmation screen
		// calls this after a successful reply.
		return newInstance(UpdateFrequentPaymentExternalCardSummaryFragment.class, processId);
	}

	
	//endregion

	//region Overrides
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_add_frequent_movistar_recharge_summary;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity();
		final UpdateFrequentPaymentExternalCardProcess process = getProcess();
		Result result;
		
		if(process != null) {
			// This is the result copied into the process by the confirmation fragment's success
			// callback before it navigated here.
			result = process.getOperationResult();
			processResultMessage(result);
			
			// The container is emptied before rows are added, so it holds only the rows built
			// below, whatever it contained before.
			otherInformationLinearLayout.removeAllViews();

			BankAccount bankAccountOrigin = getBankAccountFromList(process.getNumCtaDebitar(), process.getSourceAccounts());
			BankAccountUtils.getFriendlyName(bankAccountOrigin);
			ToolBox toolBox = getToolBox();
			String bankcode = process.getCodBanco();
			// BankUtils turns the bank code into a display name; an empty name leaves the bank row
			// out.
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
				// Each character of the CVV is replaced by "*", so "4567" is shown as "****".
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.cvv), cvv.replaceAll(".", "*"));
				otherInformationLinearLayout.addView(view5);
			}

		}
		
	}

//endregion
	

}
