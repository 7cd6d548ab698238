/*
 * Confirmation step that lists the alias, holder and formatted phone number from the process. On
 * accept it shows progress and starts the process's transfer operation.
 * onCompleteConfirmationOperation then closes the keyboard and opens the summary fragment for the
 * same process.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentCantvProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

public class CreateFrequentCantvConfirmationFragment extends TransferConfirmationFragment<CreateFrequentCantvProcess>
{
	public static final String TAG = CreateFrequentCantvConfirmationFragment.class.getName();

	public static CreateFrequentCantvConfirmationFragment newInstance(String processId)
	{
		return newInstance(CreateFrequentCantvConfirmationFragment.class, processId);
	}

	@Override
	protected int onCreateViewId()
	{
		return R.layout.fragment_frequent_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Context context = getActivity();
		registerListenerButton();
        Mdl04Item.inflateView(context, otherInformationLinearLayout);
		// The process is not null-checked in this method, so one must be attached before the view
		// is created.
		CreateFrequentCantvProcess process = getProcess();

		String alias = process.getAlias();
		String beneficiary = process.getBeneficiary();
		String phone  = process.getPhoneNumber();

		// Rows are appended in the order alias, holder, phone, and each is skipped when its value
		// is null or empty.
		if (!TextUtils.isEmpty(alias))
		{
			View itemPAlias  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(itemPAlias, getString(R.string.alias),
					alias);
			otherInformationLinearLayout.addView(itemPAlias);
		}


		if (!TextUtils.isEmpty(beneficiary))
		{
			View itemPBeneficiary  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			// The beneficiary value is shown under the phone-holder label.
			LstDat01Item.setShortTitleVariableValue(itemPBeneficiary, getString(R.string.phone_number_holder),
					beneficiary);
			otherInformationLinearLayout.addView(itemPBeneficiary);
		}


		if (!TextUtils.isEmpty(phone))
		{
			View itemPhone  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			// The number is shown through Tools.formatPhoneNumberVE instead of as stored.
			LstDat01Item.setShortTitleVariableValue(itemPhone, getString(R.string.phone_number),
					Tools.formatPhoneNumberVE(phone));
			otherInformationLinearLayout.addView(itemPhone);
		}
	}

	@Override
	protected void onAcceptButtonClick()
	{
        CreateFrequentCantvProcess process = getProcess();

        // Without a process, the tap does nothing and no progress indicator appears.
        if(process != null)
        {
            showProgressIndicator();
            // Navigation does not happen here; it waits for onCompleteConfirmationOperation.
            process.invokeTransferOperation();
        }
	}

    @Override
    protected void onCompleteConfirmationOperation()
    {
    	CreateFrequentCantvProcess process = getProcess();

        if(process != null)
        {
           closeKeyboard();
           navigateToFragment(CreateFrequentCantvSummaryFragment.newInstance(process.getId()));
        }
    }
}
