/*
 * Adds mobile recharge details to the base transfer confirmation screen and, once the confirmation
 * completes, moves on to the recharge summary. For a MobileRechargeProcess the destination number
 * row goes first, but only when a beneficiary is set, and the operator row follows at the next
 * position. An operator message from the session literals is appended last for any process type.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileRechargeProcess;

public class MobileRechargeConfirmationFragment
        extends TransferConfirmationFragment<MobileRechargeProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.MobileRechargeConfirmationFragment";

    public static MobileRechargeConfirmationFragment newInstance(
            String processId) {

        return newInstance(MobileRechargeConfirmationFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseTransferOperationProcess baseProcess = getProcess();

        if (baseProcess instanceof MobileRechargeProcess) {

            MobileRechargeProcess process = (MobileRechargeProcess) baseProcess;

            // Next insert position in the information list; it becomes 1 only when the destination
            // row is added, so with an empty beneficiary the operator row is inserted at 0.
            int index = 0;

            String beneficiary = process.getBeneficiary();
            // The destination row is gated on the beneficiary being non-empty, although the row
            // itself shows the mobile number.
            if (!TextUtils.isEmpty(beneficiary)) {

                String mobileNumber = process.getMobileNumber(); // Numero de
                // destino

                { // PHONE
                    View info = LstDat01Item.inflateView(getActivity(),
                            otherInformationLinearLayout);

                    LstDat01Item.setShortTitleVariableValue(info,
                            getString(R.string.destination), mobileNumber);

                    otherInformationLinearLayout.addView(info, index);
                }

                index++;
            }

            {

                String mobileOperatorDescription = process
                        .getMobileOperatorDescription();

                { // PHONE_OPERATOR
                    View info = LstDat01Item.inflateView(getActivity(),
                            otherInformationLinearLayout);

                    LstDat01Item.setShortTitleVariableValue(
                            info,
                            getString(R.string.operator),
                            mobileOperatorDescription);

                    // Inserting at index keeps both rows ahead of any rows already in the list.
                    otherInformationLinearLayout.addView(info, index);
                }
            }

        }

        {
            // Obtener mensaje de operadora

            String mobilePhoneOperator = Tools.getStringLiteral(getSession(),
                    "transactions", "mobilePhoneOperator");

            // The literal is read from the transactions group under mobilePhoneOperator; a null or
            // empty value skips the message. Because this block sits outside the process type
            // check, it runs for any process.
            if (!TextUtils.isEmpty(mobilePhoneOperator)) {

                // Inflated with no parent, then appended without an index, so it ends up after
                // every other row.
                View info = Mssg01Item.inflateView(getActivity(), null);

                Mssg01Item.setData(info, mobilePhoneOperator);

                otherInformationLinearLayout.addView(info);
            }
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        BaseTransferOperationProcess process = getProcess();

        // With no process nothing happens and the screen stays; otherwise the summary is opened
        // for the same process id, so confirmation and summary work on one process.
        if (process != null) {

            navigateToFragment(MobileRechargeSummaryFragment
                    .newInstance(process.getId()));

        }
    }

}
