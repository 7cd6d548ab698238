/*
 * Saves a third-party card as a frequent entry. A caller starts the process through newInstance
 * with an alias and an account number. It then runs validate, which only checks that the alias is
 * present, and after that invokeTransferOperation sends the create request through the base
 * process. Titles come from string resources. No separate confirmation request exists, since
 * invokeConfirmationOperation returns null. Once saved, the frequent-cards list is flagged for
 * reload but the global position is not.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.modules.frequents.operations.CreateThirdCardFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class CreateFrequentThirdCardProcess extends BaseTransferOperationProcess {

    /**
     * Outcomes of validate: EMPTY_ALIAS for a null or empty alias, OK otherwise.
     */
    public enum ValidationResult {
        OK,
        EMPTY_ALIAS;
    }
    private String alias;
    private String accountNumber;

    public CreateFrequentThirdCardProcess(String alias, String accountNumber) {
        this.alias = alias;
        this.accountNumber = accountNumber;
    }

    /**
     * The process is started on the given activity before it is returned, so callers always
     * receive a running instance.
     */
    public static CreateFrequentThirdCardProcess newInstance(Activity activity, String alias, String accountNumber) {
        CreateFrequentThirdCardProcess p = new CreateFrequentThirdCardProcess(alias, accountNumber);
        p.start(activity);
        return p;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.create_frequent_third_card);
    }

    @Override
    public boolean isNeedsFrequentCardsRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.add_frequent);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.third_card);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation oi = null;

        ToolBox tb = this.getToolBox();
        // With no toolbox nothing is sent and the method returns null.
        if (tb != null) {
            // Reuses the operation the session already holds; it must be a
            // CreateThirdCardFrequentXmlOperation or the cast throws. When the session holds none,
            // a new one is built from the stored account number and alias.
            CreateThirdCardFrequentXmlOperation currentOperation = (CreateThirdCardFrequentXmlOperation) getSession().getCurrentOperation();
            if (currentOperation == null) {
                currentOperation = new CreateThirdCardFrequentXmlOperation(getToolBox(),
                        getAccountNumber(), getAlias());
            }
            // The operation, whether reused or new, is registered as the session's confirmation
            // operation before it is sent.
            tb.getSession().setCurrentConfirmationOperation(currentOperation);
            oi = invokeOperation(currentOperation);
        }
        return oi;
    }

    public ValidationResult validate() {
        ValidationResult result;
        if (TextUtils.isEmpty(this.alias)) {
            result = ValidationResult.EMPTY_ALIAS;
        } else {
            result = ValidationResult.OK;
            // A passing alias also clears any confirmation advice message set earlier.
            this.setConfirmationAdviceMessage(null);
        }
        return result;
    }
    // region Getters/ Setters
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
    // endregion
}
