package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.ReturnsPayment;
import com.rensatec.buzz.model.ReturnsPaymentList;
import com.rensatec.buzz.modules.transfers.operations.RetrieveReturnsPaymentCardsOtherBanksXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

/**
 * Encapsulates the logic for the returns payment of cards of other banks.
 *
 */
public class ReturnsPaymentCardsOtherBanksProcess extends BaseTransferOperationProcess {

    /**
     * Nothing in this class reads these fields except their getters. They only carry values set
     * from outside between screens.
     */
    private String order;
    private String transferId;
    private String specialKey;
    private ReturnsPayment returnsPayment;
    private ReturnsPaymentList returnsPaymentList;

    /**
     * Creates and starts a new instance of this process.
     *
     * @param activity The currently active activity.
     * @return The new instance.
     */
    public static ReturnsPaymentCardsOtherBanksProcess newInstance(Activity activity) {
        // The process is started before it is returned.
        ReturnsPaymentCardsOtherBanksProcess process = new ReturnsPaymentCardsOtherBanksProcess();
        process.start(activity);
        return process;
    }

    /**
     * Protected constructor so that the process is instantiated from the {@code newInstance}
     * method
     */
    protected ReturnsPaymentCardsOtherBanksProcess() {
        super();
    }

    /**
     * @return The title shown in the summary fragment.
     */
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.returns_payment_cards_other_banks);
    }

    /**
     * Returns true if the operation needs update of the global position
     */
    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    /**
     * Returns true if the operation needs update of the check book
     */
    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     * Returns the movement title for the transaction.
     *
     * @return The movement title.
     */
    @Override
    public String getTitleMovement() {
        return getString(R.string.returns_payment_cards_other_banks);
    }

    /**
     * @return The subtitle for the transaction.
     */
    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(),
                        "transactions",
                        "accountInternalTransfer.type");
    }

    /**
     * Get the comission.
     *
     * @return The comission.
     */
    @Override
    public Double getComission() {
        // No commission is reported for this operation, although a currency is still returned.
        return null;
    }

    /**
     * Get the comission currency.
     *
     * @return The comission currency.
     */
    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencyLiteral();
    }

    /**
     * Function to return the origin drawable id.
     *
     * @return The origin drawable id.
     */
    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    /**
     * Function to return the destination drawable id.
     *
     * @return The destination drawable id.
     */
    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getArrowDirectionDrawable() {
        return R.drawable.mdl10_bkg01;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operation = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            // The request is built from the toolbox alone. order, transferId, specialKey and the
            // stored returns payment are not passed to it.
            final RetrieveReturnsPaymentCardsOtherBanksXmlOperation op = new RetrieveReturnsPaymentCardsOtherBanksXmlOperation(
                    toolbox);
            operation = invokeOperation(op);
        }
        return operation;
    }

    /**
     * The body is empty, so arriving responses leave this process unchanged.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {}

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneInternalTransferEdit");
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(final String specialKey) {
        this.specialKey = specialKey;
    }

    public ReturnsPayment getReturnsPayment() {
        return returnsPayment;
    }

    public void setReturnsPayment(ReturnsPayment returnsPayment) {
        this.returnsPayment = returnsPayment;
    }

    public void setReturnsPaymentList(
            ReturnsPaymentList returnsPaymentList) {
        this.returnsPaymentList = returnsPaymentList;
    }

    public ReturnsPaymentList getReturnsPaymentList() {
        return returnsPaymentList;
    }

}
