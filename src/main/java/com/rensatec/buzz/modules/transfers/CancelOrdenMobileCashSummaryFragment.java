/*
 * Summary shown after a mobile cash order is cancelled. onViewCreated reads the process's bank
 * account movement and fills a header (today's day and month, concept, cancelled status, amount),
 * a second amount line, and five label/value rows rebuilt inside otherInformationLinearLayout. The
 * title comes from the process. A separate path handles transfer sending. When request code 0
 * returns RESULT_OK and the process is a TransferToContributionsProcess, progress is shown and
 * sending is invoked. When the matching operation's notification arrives, progress is hidden and
 * the response is processed. All close flags are false, so closing asks for no data refresh.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.accounts.processes.CancelOrderMobileCashProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class shows the summary of a cancelled mobile cash order.
 *
 *
 * @see BaseSummaryFragment
 */
public class CancelOrdenMobileCashSummaryFragment extends BaseSummaryFragment<CancelOrderMobileCashProcess> implements
        View.OnClickListener {

    public static final String TAG = CancelOrdenMobileCashSummaryFragment.class.getName();

    /**
     * This is the request code handled in onActivityResult; only a RESULT_OK with this code
     * triggers transfer sending.
     */
    public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;

    /**
     * The day format is shared from Tools, while each fragment gets its own short-month formatter.
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    @ViewById(R.id.transactionItem)
    protected View transactionItem;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;


    /**
     * Constructs a new instance for a processId.
     *
     * @param processId process's id
     * @return the new instance of {@link CancelOrdenMobileCashSummaryFragment}
     */
    public static CancelOrdenMobileCashSummaryFragment newInstance(String processId) {
        return newInstance(CancelOrdenMobileCashSummaryFragment.class, processId);
    }

    @Override
    public String getTitle(Resources resources) {
        // Returns null when there is no process, and otherwise the summary title the process
        // provides.
        CancelOrderMobileCashProcess process = getProcess();
        return process != null ? process.getFragmentSummaryTitle() : null;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_cancel_mobile_cash_summary;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentTransfersOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentCardsOnClose() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CancelOrderMobileCashProcess process = getProcess();
        if (process != null) {
            Context ctx = getActivity();
            LinearLayout temporalLayout = new LinearLayout(ctx);
            View transaction01 = TransactionItem.inflateView(ctx, temporalLayout);
            TransactionItem.setData(transaction01, simpleDateFormatDay, simpleDateFormatMonth,
                    process.getBankAccountMovement(), false);
            temporalLayout.addView(transaction01);
            // These header views are found directly in the fragment view and cast, so the layout
            // must declare them with these types.
            CustomTextView dayTextView = (CustomTextView) view.findViewById(R.id.dayTextView);
            CustomTextView monthTextView = (CustomTextView) view.findViewById(R.id.monthTextView);
            CustomTextView descTextView = (CustomTextView) view.findViewById(R.id.descTextView);
            CustomTextView subAuthorizationTextView = (CustomTextView)
                   view.findViewById(R.id.subAuthorizationTextView);
            DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
            Result result = process.getOperationResult();

            // The result message is handled before any field is filled.
            processResultMessage(result);
            // Day and month come from Tools.newDate, the current date, and not from the movement;
            // "--" is shown when it returns null. The month text is upper-cased with the default
            // locale.
            dayTextView.setText(Tools.newDate() != null ? simpleDateFormatDay.format(Tools.newDate(

            )) : "--");
            monthTextView.setText(Tools.newDate() != null ? simpleDateFormatMonth.format(Tools.newDate()
            ).toUpperCase(Locale.getDefault()) : "--");
            subAuthorizationTextView.setText(getString(R.string.status_movement_mobile_cash_cancelada));
            // getBankAccountMovement is dereferenced here and below without a null check, so the
            // process must already hold a movement when this view is created.
            descTextView.setText(process.getBankAccountMovement().getConceptDescription());

            subAuthorizationTextView.setVisibility(View.VISIBLE);
            // The header amount uses the movement's own currency, whereas the second amount line
            // uses Tools.getMainCurrencySymbol.
            amountTextView.setDecimal(process.getBankAccountMovement().getAmount(), process.getBankAccountMovement().getCurrency());
            Date operationDate = process.getBankAccountMovement().getOperationDate();
            // The movement's operation date, unlike the header's current date, is formatted for
            // the first detail row.
            String formattedDate = Tools.formatDate(operationDate);

            CustomTextView date = (CustomTextView) view.findViewById(R.id.textView01);
            DecimalTextView amount = (DecimalTextView) view.findViewById(R.id.textView02);

            date.setText(getString(R.string.mobile_cash_orden_cancel));
            amount.setDecimal(process.getBankAccountMovement().getAmount(), Tools.getMainCurrencySymbol());
            // The container is cleared first, so rows do not pile up if the view is created again.
            otherInformationLinearLayout.removeAllViews();
            // Each row is inflated against the container and then added to it explicitly. The
            // order is operation date, status, beneficiary phone, cedula number, then description.
            View lstDat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(lstDat01, getString(R.string.operation_date_mutual_fund), formattedDate);
            otherInformationLinearLayout.addView(lstDat01);

            lstDat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The status row reuses the same cancelled-status string shown in the header.
            LstDat01Item.setVariableTitleVariableValue(lstDat01, getString(R.string.status_description), getString(R.string.status_movement_mobile_cash_cancelada));
            otherInformationLinearLayout.addView(lstDat01);

            lstDat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(lstDat01, getString(R.string.beneficiary_phone), process.getBankAccountMovement().getPhoneBeneficiary());
            otherInformationLinearLayout.addView(lstDat01);

            lstDat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(lstDat01, getString(R.string.cedula_number), process.getBankAccountMovement().getIdentificationBeneficiary());
            otherInformationLinearLayout.addView(lstDat01);

            lstDat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(lstDat01, getString(R.string.description), process.getBankAccountMovement().getConceptDescription());
            otherInformationLinearLayout.addView(lstDat01);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG:
                    // The process is read through the BaseTransferOperationProcess type so the
                    // instanceof check below can pick out the contributions subtype.
                    BaseTransferOperationProcess process = getProcess();
                    if(process instanceof TransferToContributionsProcess){
                        // Progress is shown before sending is invoked, and onNotificationPosted
                        // hides it when the operation's notification arrives.
                        showProgressIndicator();
                        TransferToContributionsProcess contributionsProcess = (TransferToContributionsProcess) process;
                        contributionsProcess.invokeTransferSendingOperation();

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The indicator is hidden for every notification, not just the sending operation's.
        hideProgressIndicator();
        if (CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            // The instanceof check guards the cast, so a notification with this id but a different
            // parser is skipped.
            if (jsonParser instanceof CreateAccountInternalTransferSendingJsonOperation) {
                CreateAccountInternalTransferSendingJsonOperation operation =
                        (CreateAccountInternalTransferSendingJsonOperation) jsonParser;
                // The current operation is reset before its response is processed.
                resetCurrentOperation(operation);
                // The callback passed to processResponse is empty, so nothing extra runs after the
                // response is handled.
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        // super is always called last, whether or not the operation was handled above.
        super.onNotificationPosted(notificationId, data);
    }
}
