/*
 * Runs a checkbook request as a confirmable operation on the transfer process base.
 * getSourceAccounts lists eligible accounts. invokeRetrieveCheckbookQtyAllowed fires a request for
 * the allowed quantity but returns nothing; the allowed count kept here changes only through
 * setCheckbookQtyAllowed. validate must return OK before invokeConfirmationOperation sends the
 * account, requested quantity, office id and special key. The office name, address and phone are
 * stored but not sent, and the currency lives in a static field shared by all instances.
 */
package com.rensatec.buzz.modules.check_book.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.modules.check_book.operations.CreateCheckbookRequestXmlOperation;
import com.rensatec.buzz.modules.check_book.operations.RetrieveCheckbookQtyAllowedXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

public class CheckbookRequestProcess extends BaseTransferOperationProcess {

        /**
         * As a primitive int, the allowed quantity is 0 until set. Any positive request then fails
         * validation with MAX_CHECKBOOK_QTY.
         */
        private int checkbookQtyAllowed;
        private String officeId, officeName, officeAddress, officePhone, sourceAccountId;
        private Integer checkbookQtyRequested;

    public enum ValidationResult {
            OK,
            MISSING_SOURCE_ACCOUNT,
            MISSING_OFFICE,
            INVALID_CHECKBOOK_QTY,
            MAX_CHECKBOOK_QTY,
    }


        /**
         * The constructor does not start the process; newInstance does.
         */
        public CheckbookRequestProcess(String sourceAccountId){
            this.sourceAccountId = sourceAccountId;

        }

        public static CheckbookRequestProcess newInstance(Activity activity, String sourceAccountId) {
            CheckbookRequestProcess mConfirmProcess = new CheckbookRequestProcess(sourceAccountId);
            mConfirmProcess.start(activity);

            return mConfirmProcess;
        }


        @Override
        public String getFragmentSummaryTitle() {
            return getString(R.string.request_checkbook);
        }

        @Override
        public boolean isNeedsGlobalPositionRecharge() {
            return false;
        }

        @Override
        public boolean isNeedsCheckBookRecharge() {
            return true;
        }

        @Override
        public String getTitleMovement() {
            return getString(R.string.request_checkbook);
        }

        @Override
        public String getSubtitleMovement() {

            // This process supplies no movement subtitle.
            return null;
        }

        @Override
        public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

            // Stays null when no tool box exists, and then no request is sent.
            XmlHttpClient.OperationInformation information = null;

            ToolBox toolBox = getToolBox();
            if (toolBox != null) {

                CreateCheckbookRequestXmlOperation mCreatePaymentOperation = new CreateCheckbookRequestXmlOperation(toolBox, sourceAccountId, checkbookQtyRequested, officeId, getSpecialKey());
                information = invokeOperation(mCreatePaymentOperation);
            }


            return information;
        }

        @Override
        public XmlHttpClient.OperationInformation invokeTransferOperation() {
            return null;
        }

        public List<BankAccount> getSourceAccounts(){

            ArrayList<BankAccount> result = new ArrayList<BankAccount>();
            // With no session or account list, the result is an empty list.
            Session session = getSession();

            if (session != null){

                BankAccountList bankAccountList = session.getBankAccountList();

                if (bankAccountList != null){

                    int size = bankAccountList.getCount();

                    for(int i=0;i<size;i++){
                        BankAccount currentAccount = bankAccountList.getAccountAtPosition(i);

                        if(currentAccount != null){

                            BankAccount.BankAccountTransactionsCapabilities bankAccountTransactionsCapabilities = currentAccount.getTransferCapabilities();
                            // Only accounts of type CC qualify. An account with internal-transfer
                            // capability but another type code is skipped.
                            boolean canIDoCheckBook = currentAccount.getTypeCode().equals(BankAccount.BankAccountType.CC);
                            // A missing capabilities object excludes the account instead of
                            // failing.
                            if(bankAccountTransactionsCapabilities != null && bankAccountTransactionsCapabilities.getCanDoAccountInternalTransfers() && canIDoCheckBook){
                                result.add(currentAccount);
                            }
                        }

                    }

                }

            }
            return result;
        }

    public void invokeRetrieveCheckbookQtyAllowed(String accountId) {

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            final RetrieveCheckbookQtyAllowedXmlOperation mRetrieveOperation = new RetrieveCheckbookQtyAllowedXmlOperation(getToolBox(), accountId);
            // The OperationInformation returned here is discarded, so callers cannot read the
            // allowed quantity from this method.
            invokeOperation(mRetrieveOperation);

        }
    }

        // region Getters
        public String getSourceAccountId() {
            return sourceAccountId;
        }

        public Integer getCheckbookQtyAllowed() {
           // Autoboxes the primitive, so this never returns null and gives 0 when nothing was set.
           return checkbookQtyAllowed;
        }

        public String getOfficeName() {
            return officeName;
        }

        public String getOfficeAddress() {
            return officeAddress;
        }

        public String getOfficePhone() {
            return officePhone;
        }

        public Integer getCheckbookQtyRequested() {
            return checkbookQtyRequested;
        }

        // endregion

        // region Setters
        public void setSourceAccountId(String sourceAccountId) {
            this.sourceAccountId = sourceAccountId;
        }

        public void setCheckbookQtyAllowed(int qtyAllowed) {
            this.checkbookQtyAllowed = qtyAllowed;
        }

        public void setCheckbookQtyRequested(Integer qtyRequested) {
            this.checkbookQtyRequested = qtyRequested;
        }

        public void setOfficeId(String officeId) {
            this.officeId = officeId;
        }

        public void setOfficeName(String officeName) {
            this.officeName = officeName;
        }

        public void setOfficeAddress(String officeAddress) {
            this.officeAddress = officeAddress;
        }

        public void setOfficePhone(String officePhone) {
            this.officePhone = officePhone;
        }

        // endregion

        public ValidationResult validate() {
            // The checks run in order and the first failure wins. With 2 allowed: a request of 0
            // or null gives INVALID_CHECKBOOK_QTY; a request of 3 gives MAX_CHECKBOOK_QTY even if
            // no office is chosen; a request of 2 with a null officeId gives MISSING_OFFICE.
            ValidationResult validationResult;

            if (sourceAccountId == null) {
                validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
            } else  if (checkbookQtyRequested == null || checkbookQtyRequested <= 0) {
                validationResult = ValidationResult.INVALID_CHECKBOOK_QTY;
            } else  if (checkbookQtyAllowed < checkbookQtyRequested) {
                validationResult = ValidationResult.MAX_CHECKBOOK_QTY;
            } else if (officeId == null){
                validationResult = ValidationResult.MISSING_OFFICE;
            } else {
                validationResult = ValidationResult.OK;
                setConfirmationAdviceMessage(null);
            }

            return (validationResult);

        }

        /**
         * Reads the static currency, which every instance shares.
         */
        public static String getCurrency() {
            return currency;
        }

    @Override
    public void setCurrency(String currency) {
        // Writes the static field, so the new currency applies to every instance at once.
        CheckbookRequestProcess.currency = currency;
    }
}
