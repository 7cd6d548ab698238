/*
 * Final screen after the entry has been created. It reports the result that the confirmation step
 * stored in the process, then lists the submitted values below it. The container is emptied first,
 * and rows are appended in the same order the confirmation screen uses: alias, formatted card
 * number, holder, identity document, bank name and masked CVV. Each row is left out when its value
 * is null or empty.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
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
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class AddFrequentPaymentExternalCardSummaryFragment extends TransferSummaryFragment<AddFrequentPaymentExternalCardProcess>
{
    private View mdl04Item;

    /**
     * The process id must be the one the confirmation fragment passed, since the result shown here
     * was stored on that process.
     */
    public static AddFrequentPaymentExternalCardSummaryFragment newInstance (String processId)
    {
        return newInstance(AddFrequentPaymentExternalCardSummaryFragment.class, processId);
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
        AddFrequentPaymentExternalCardProcess process = getProcess();

        // Without a process, neither the result message nor any row is shown.
        if(process != null)
        {

            // This result was set by the confirmation step just before it navigated here.
            Result operationResult = process.getOperationResult();

            processResultMessage(operationResult);

            // Clearing first leaves the container holding only the rows built below, so the alias
            // row, when present, is at the top.
            otherInformationLinearLayout.removeAllViews();

            BankAccount bankAccountOrigin = getBankAccountFromList(process.getNumCtaDebitar(),
                    process.getSourceAccounts());
            BankAccountUtils.getFriendlyName(bankAccountOrigin);
            ToolBox toolBox = getToolBox();

            String bankcode = process.getCodBanco();
            // An empty name from BankUtils drops the bank row.
            String bankname = BankUtils.getBankName(bankcode, toolBox);
            String cardNumber = process.getNumTdc();
            String cvv = process.getCvvTdc();
            String holderName = process.getTitular();
            String identityCardHolder = process.getCedula();
            process.getSubject();
            String alias = process.getDesFrecuente();
            process.getNumCtaDebitar();

        if (!TextUtils.isEmpty(alias)) {
            View itemAlias = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(itemAlias, getString(R.string.alias),
                    alias);
            otherInformationLinearLayout.addView(itemAlias);
        }

            if (!TextUtils.isEmpty(cardNumber)) {
                View itemCardNumber = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                // Shown through formatPANNumber rather than as stored in the process.
                LstDat01Item.setShortTitleVariableValue(itemCardNumber, getString(R.string.card_number),
                        CardUtils.formatPANNumber(cardNumber));
                otherInformationLinearLayout.addView(itemCardNumber);
            }
            if (!TextUtils.isEmpty(holderName)) {
                View itemHolderName = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemHolderName, getString(R.string.holder_name),
                        holderName);
                otherInformationLinearLayout.addView(itemHolderName);
            }

            if (!TextUtils.isEmpty(identityCardHolder)) {
                View itemIdentityCardHolder = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemIdentityCardHolder, getString(R.string.identity_card),
                        identityCardHolder);
                otherInformationLinearLayout.addView(itemIdentityCardHolder);
            }

            if (!TextUtils.isEmpty(bankname))
            {
                View itemBank  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemBank, getString(R.string.bank),
                        bankname);
                otherInformationLinearLayout.addView(itemBank);
            }
            if (!TextUtils.isEmpty(cvv))
            {
                View itemCVV  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                // The regex dot matches each character, so a four-character value becomes four
                // asterisks and the real digits never appear.
                LstDat01Item.setShortTitleVariableValue(itemCVV, getString(R.string.cvv),
                        cvv.replaceAll(".", "*"));
                otherInformationLinearLayout.addView(itemCVV);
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
