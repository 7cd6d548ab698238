/*
 * Manages a card's operation limits. It loads the current limits for the session user's card,
 * holds the limit chosen for editing and whether it is active, checks the entered amount against
 * that limit's daily range, and sends the update. setProvinetCardLimits must be called before
 * validate when activation is on, and validate should return OK before invokeConfirmationOperation
 * sends the limit, amount, activation flag and special key. invokeTransferOperation returns null,
 * so the confirmation step is the only one that sends an update.
 */
package com.rensatec.buzz.modules.personal_area.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.cards.operations.UpdateCardLimitXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveManageProvinetLimitsXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class ManageProvinetLimitsProcess extends BaseTransferOperationProcess {
    private String order;
    private String transferId;
    private boolean retrieveLimits;
    /**
     * The limit being edited; validate requires it whenever activateLimit is true, and it is
     * passed as it stands to the update operation.
     */
    private ProvincialCardLimits provinetCardLimits;
    private String specialKey;
    /**
     * When false, validate accepts any amount and clears the confirmation advice.
     */
    private boolean activateLimit;

    /**
     * Failures validate can report for an active limit: no amount, below the daily minimum, above
     * the daily maximum, or not a multiple of 10 for certain operation codes.
     */
    public enum ValidationResult {
        OK,
        INVALID_AMOUNT,
        SMALLER_AMOUNT,
        GREATER_AMOUNT,
        MULTIPLO_AMOUNT
    }

    public boolean getActivateLimit() {
        return activateLimit;
    }

    public void setActivateLimit(boolean activateLimit) {
        this.activateLimit = activateLimit;
    }

    protected ManageProvinetLimitsProcess() {
        super();
    }


    /**
     * Creates the process and starts it against the activity; the constructor is protected, so
     * this is the entry point for callers outside the package that are not subclasses.
     */
    public static ManageProvinetLimitsProcess newInstance(Activity activity) {
        ManageProvinetLimitsProcess process = new ManageProvinetLimitsProcess();
        process.start(activity);
        return process;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.manage_limits_provinet);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     * An empty override that does not call super, so the base class's handling of posted
     * notifications does not run for this process.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.manage_limits_provinet);
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(),"transactions",
                "accountInternalTransfer.type");
    }

    @Override
    public Double getComission() {
        return null;
    }

    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencyLiteral();
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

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

    public XmlHttpClient.OperationInformation invokeLimitsOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInfo = null;

        if (toolBox != null) {
            Session session = toolBox.getSession();
            SessionUser sessionUser = session.getSessionUser();
            // The card number is read from the session user on every call rather than kept in a
            // field.
            String cardId = sessionUser.getCardNumber();

            RetrieveManageProvinetLimitsXmlOperation operation =
                    new RetrieveManageProvinetLimitsXmlOperation(toolBox, cardId, "BNET");
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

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
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Returns a new empty list only when session is null; otherwise it returns whatever the
     * session holds.
     */
    public ProvincialLimitList getLimit(Session session) {
        ProvincialLimitList limits = new ProvincialLimitList();
        if (session != null) {
            limits = session.getProvinetLimitList();
        }
        return limits;
    }

    public boolean isRetrieveLimits() {
        return this.retrieveLimits;
    }

    public void setRetrieveLimits(boolean retrieveLimits) {
        this.retrieveLimits = retrieveLimits;
    }

    public void setProvinetCardLimits(ProvincialCardLimits provinetCardLimits) {
        this.provinetCardLimits = provinetCardLimits;
    }

    public ProvincialCardLimits getProvinetCardLimits() {
        return provinetCardLimits;
    }

    /**
     * Has the same effect as setActivateLimit.
     */
    public void activateLimit(boolean activate) {
        this.activateLimit = activate;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInfo = null;

        if (toolBox != null) {

            String specialKey = getSpecialKey();

            Session session = toolBox.getSession();
            SessionUser sessionUser = session.getSessionUser();
            String cardId = sessionUser.getCardNumber();

            // Sends the limit object, the inherited amount in two positions with 0 between them,
            // the activation flag and the special key.
            UpdateCardLimitXmlOperation operation =
                    new UpdateCardLimitXmlOperation(toolBox, cardId,
                            getProvinetCardLimits(),
                            amount, 0d, amount, activateLimit,
                            specialKey);
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    public ValidationResult validate() {
        ValidationResult result = ValidationResult.OK;

        if (this.activateLimit) {
            ProvincialCardLimits provincialCardLimits = this.provinetCardLimits;
            // provinetCardLimits is used without a null check, so it must be set whenever
            // activation is on.
            double maxLimit = provincialCardLimits.getDailyMaxLimit();
            double minLimit = provincialCardLimits.getDailyMinLimit();
            // A minimum of zero or less is raised to 1, so an amount of 0.5 gives SMALLER_AMOUNT
            // even when the stored minimum is 0.
            minLimit = minLimit > 0d ? minLimit : 1d;
            String operationCode = provincialCardLimits.getOperationCode();

            // Null becomes 0 only so the local has a value; the null case is caught by the first
            // check below.
            double amount = this.amount != null ? this.amount : 0d;

            if(this.amount == null) {
                result = ValidationResult.INVALID_AMOUNT;
            } else if(amount < minLimit) {
                result = ValidationResult.SMALLER_AMOUNT;
            } else if(amount > maxLimit) {
                result = ValidationResult.GREATER_AMOUNT;
            } else if ((operationCode.equals("BNR1") ||
                    operationCode.equals("BN35") ||
                    operationCode.equals("BN32")) && (amount % 10d) != 0) {
                // these operation codes only accept multiples of 10
                result = ValidationResult.MULTIPLO_AMOUNT;
            } else {
                result = ValidationResult.OK;
                // Both OK paths clear the confirmation advice; failing results leave any earlier
                // advice in place.
                setConfirmationAdviceMessage(null);
            }
        } else {
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(null);
        }


        return result;
    }
}
