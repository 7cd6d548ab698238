/*
 * Shows the outcome screen once the stored operation has finished. It reports the process's
 * operation result through processResultMessage, then rebuilds the detail list with up to two
 * label-value rows taken from the same process. The layout and most behaviour come from
 * TransferSummaryFragment; this class only chooses the view, the title and the detail rows.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class AddFrequentPaymentEDCSummaryFragment extends TransferSummaryFragment<AddFrequentPaymentEDCProcess>
{
    private View mdl04Item;

    /**
     * Builds the fragment through the inherited factory, which ties it to the process with this
     * id; onViewCreated later reads that process through getProcess.
     */
    public static AddFrequentPaymentEDCSummaryFragment newInstance (String processId)
    {
        return newInstance(AddFrequentPaymentEDCSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId ()
    {
        return R.layout.fragment_add_frequent_movistar_recharge_summary;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        getActivity();
        AddFrequentPaymentEDCProcess process = getProcess();

        // With no process, nothing is shown beyond the layout itself, not even the result message.
        if(process != null)
        {
            String alias = process.getReferencia();
            String contract = process.getCuentaContrato();

            Result operationResult = process.getOperationResult();

            processResultMessage(operationResult);

            // Emptying the container first makes the rows added below its only children, so index
            // 0 is the top of the list.
            otherInformationLinearLayout.removeAllViews();

            // The reference value is shown under the alias label and is skipped when null or
            // empty; inserted at index 0, it becomes the first row.
            if(!TextUtils.isEmpty(alias))
            {
                View itemAlias  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemAlias, getString(R.string.alias), alias);
                otherInformationLinearLayout.addView(itemAlias,0);
            }

            if(!TextUtils.isEmpty(contract))
            {
                View itemContract  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemContract, getString(R.string.contract_number_debit), contract);
                // Appending places the contract directly below the alias row, when there is one.
                otherInformationLinearLayout.addView(itemContract, otherInformationLinearLayout.getChildCount());
            }
        }
    }


    @Override
    public String getTitle (Resources resources)
    {
        return getString(R.string.add_frequent);
    }

    @Override
    public void onClick (View v)
    {
        super.onClick(v);
    }


	@Override
	public boolean hasRightOptionsItems()
	{
		return true;
	}
}
