/*
 * Collects an alias, account number, beneficiary and e-mail for a third-party transfer frequent.
 * It sends them, with a currency, as a managementThirdTransferFrequentXmlOperation. A caller
 * starts the process through newInstance and may set the e-mail and currency through setters. It
 * then runs validate, after which invokeTransferOperation reads those fields to build the request.
 * No confirmation request is sent, and after the save the frequent-transfers list is flagged for
 * reload while the global position is not. The currency lives in a static field, so it is shared
 * by every instance of this class.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.modules.frequents.operations.managementThirdTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class CreateFrequentThirdTransferDivisasProcess extends BaseTransferOperationProcess {


    private String alias;
    private String email;
    private String emailTransfer;
    private String beneficiary;
    private String accountNumber;
    /**
     * Class-wide rather than per instance: each setCurrency call on any instance overwrites it for
     * all of them.
     */
    private static String currency;

        public enum ValidationResult {
            OK,
            EMPTY_ALIAS,
            EMPTY_BENEFICIARY,
            EMPTY_EMAIL,
            INVALID_EMAIL;
        }

        /**
         * The e-mail field is not set here. It stays null until setEmail is called, while
         * emailTransfer keeps the constructor value.
         */
        public CreateFrequentThirdTransferDivisasProcess(String alias, String accountNumber, String beneficiary,
                                                    String emailTransfer) {
            this.alias = alias;
            this.accountNumber = accountNumber;
            this.beneficiary = beneficiary;
            this.emailTransfer = emailTransfer;

    }

        // region static methods

        /**
         * Instantiates a frequent third transfer (foreign currency) process and starts it.
         *
         * @param activity
         *            the base activity
         * @param alias
         *            the alias
         * @param accountNumber
         *            the account number
         * @param beneficiary
         *            the beneficiary
         * @param emailTransfer
         *            the transfer e-mail
         * @return a new process
         */
    public static CreateFrequentThirdTransferDivisasProcess newInstance(Activity activity,
                                                                String alias, String accountNumber,
                                                                String beneficiary,
                                                                String emailTransfer) {
        CreateFrequentThirdTransferDivisasProcess p = new CreateFrequentThirdTransferDivisasProcess(alias, accountNumber, beneficiary, emailTransfer);
        p.start(activity);
        return p;
    }

        // endregion

        // region BaseTransferOperationProcess methods

        @Override
        public String getFragmentSummaryTitle() {
            return getString(R.string.add_frequent);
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
            return getString(R.string.third_party_transfer);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
            return null;
        }

        @Override
        public XmlHttpClient.OperationInformation invokeTransferOperation() {
            XmlHttpClient.OperationInformation oi = null;

            ToolBox tb = this.getToolBox();
            // With no toolbox nothing is sent and null is returned.
            if (tb != null) {

                // Reuses the session's current operation when present; an operation of another
                // type there fails the cast. Otherwise a new one is built from the account number,
                // alias, the e-mail from setEmail, beneficiary, the value of getCurrency and a
                // fixed "1" argument.
                managementThirdTransferFrequentXmlOperation currentOperation = (managementThirdTransferFrequentXmlOperation) getSession().getCurrentOperation();
                if (currentOperation == null) {
                    currentOperation = new managementThirdTransferFrequentXmlOperation(getToolBox(),
                            getAccountNumber(), getAlias(), getEmail(), getBeneficiary(),  getCurrency(), "1");
                }
                // Reused or new, the operation is registered as the session's confirmation
                // operation before invokeOperation sends it.
                tb.getSession().setCurrentConfirmationOperation(currentOperation);
                oi = invokeOperation(currentOperation);
            }
            return oi;
        }

    /**
     * Checks run in order and the first failure wins. Alias "" with any e-mail gives EMPTY_ALIAS.
     * Alias "Home" with a non-empty e-mail that Tools.isValidEmailAddress rejects gives
     * INVALID_EMAIL. A null or empty e-mail skips the address check, so it passes. Only the field
     * set by setEmail is checked, not emailTransfer.
     */
    public ValidationResult validate() {

            ValidationResult result = null;

            if (TextUtils.isEmpty(this.alias)) {
                 result = ValidationResult.EMPTY_ALIAS;
            }
            else if (!TextUtils.isEmpty(this.email) && !Tools.isValidEmailAddress(this.email)) {
                result = ValidationResult.INVALID_EMAIL;
            }

            else {
                result = ValidationResult.OK;
                // On success any earlier confirmation advice message is cleared.
                this.setConfirmationAdviceMessage(null);
            }

            return result;
    }
        // endregion

        // region Getters/ Setters
        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmailTransfer() {
            return emailTransfer;
        }

        public void setEmailTransfer(String emailTransfer) {
            this.emailTransfer = emailTransfer;
        }

        public String getAccountNumber() {

            return accountNumber;
    }

        public String getBeneficiary() {

        return beneficiary;
        }

        public void setBeneficiary(String beneficiary) {

        this.beneficiary = beneficiary;
        }

        @Override
        public boolean isNeedsFrequentTransfersRecharge() {
            return true;
        }

    @Override
    public void setCurrency(String currency) {
        CreateFrequentThirdTransferDivisasProcess.currency = currency;
        super.setCurrency(currency);
    }

        // endregion
}
