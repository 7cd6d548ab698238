/*
 * Carries a phone bill payment from data entry to submission. It holds the source account, area
 * code, phone number, debt and amount, checks them, and sends the server operations through the
 * inherited invokeOperation. A typical run splits a combined phone string in the constructor,
 * looks up the debt, stores it with setCantvDebt and requires validate to return OK. It then
 * checks frequent status in invokeConfirmationOperation and sends the payment token with the
 * one-time key in invokeTransferOperation. showContactList only works after setManager and
 * setInformationCollapsibleUnit have been called.
 */
package com.rensatec.buzz.modules.service_payments.processes;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.units.CantvPhoneNumberCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CantvDebt;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.operations.CreateCantvPaymentTokenOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveCantvDebtXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.utils.ServiceCantvPaymentUtils;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

public class CantvServicePaymentProcess extends BaseTransferOperationProcess {

    /**
     * Receives both the contact selection and contact action callbacks from the contact list
     * dialog.
     */
    private CantvPhoneNumberCollapsibleUnit informationCollapsibleUnit;

    /**
     * Stays null until setManager is called, and while it is null showContactList does nothing.
     */
    private FragmentManager manager;

    /**
     * Outcomes returned by validate and validatePhoneNumber, each of which reports only the first
     * check that fails.
     */
    public static enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,

        EMPTY_AREA_CODE,
        INVALID_AREA_CODE,
        INVALID_AREA_CODE_LENGHT,
        INVALID_PHONE_NUMBER,
        INVALID_PHONE_NUMBER_LENGHT,

        INVALID_BENEFICIARY,
        INVALID_LENGHT_BENEFICIARY,


        INVALID_AMOUNT,
        GREATER_AMOUNT,
        AMOUNT_GREATER_THAN_DEBT,

        SMALLER_AMOUNT,
        INVALID_AMOUNT_PAYMENT,
        AMOUNT_ZERO,
        DEBT_ZERO,
        MISSING_DEBT
    }

    private BankAccount sourceBankAccount;
    private String areaCode;
    private String phoneNumber;
    private String beneficiary;
    private CantvDebt cantvDebt;
    private String sourceAccountId;
    private String alias;
    private boolean frequent;
    public String titleOperation;


    /**
     * Starts the process with the given activity before returning it, so callers get a running
     * instance.
     */
    public static CantvServicePaymentProcess newInstance(Activity activity, String sourceAcc, String phone, Double amount) {
        CantvServicePaymentProcess process = new CantvServicePaymentProcess(sourceAcc, phone, amount);
        process.start(activity);
        return process;
    }

    /**
     * Splits the combined phone string after four characters, e.g. "02121234567" gives area code
     * "0212" and number "1234567". A null phone or one of four characters or fewer leaves both
     * fields null, so validate then returns EMPTY_AREA_CODE.
     */
    public CantvServicePaymentProcess(String sourceAcc, String phone, Double amount) {
        this.sourceAccountId = sourceAcc;
        this.amount = amount;
        if (phone != null && phone.length() > 4) {
            this.areaCode = phone.substring(0, 4);
            this.phoneNumber = phone.substring(4);
        }
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.cantv_payment);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {

        // Falls back to a resource string until setTitleOperation supplies a title.
        return titleOperation == null ? getString(R.string.payment_not_resident) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.CANTV);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation operacion = null;

        if (toolbox != null) {

            // Asks the server whether the full phone number, area code plus number, is already a
            // frequent. The call returns null when there is no toolbox.
            RetrieveVerifyTransferFrequentXmlOperation freq = new RetrieveVerifyTransferFrequentXmlOperation(toolbox, getCompletePhoneNumber(), "S");

            operacion = invokeOperation(freq);

        }

        return operacion;

    }

    /**
     * Keeps only the session accounts whose transfer capabilities allow internal transfers,
     * skipping null accounts and null capabilities. A null session or account list gives an empty
     * list.
     */
    public List<BankAccount> getSourceAccounts(Session session) {

        ArrayList<BankAccount> sourceAccounts = new ArrayList<>();
        if (session != null) {
            BankAccountList bankAccounts = session.getBankAccountList();
            if (bankAccounts != null) {
                int count = bankAccounts.getCount();
                for (int i = 0; i < count; i++) {
                    BankAccount item = bankAccounts.getAccountAtPosition(i);
                    if (item != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities = item.getTransferCapabilities();
                        if (capabilities != null) {
                            if (capabilities.getCanDoAccountInternalTransfers()) {
                                sourceAccounts.add(item);
                            }
                        }
                    }
                }
            }
        }

        return sourceAccounts;
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setInformationCollapsibleUnit(CantvPhoneNumberCollapsibleUnit commerceScreenType) {
        this.informationCollapsibleUnit = commerceScreenType;
    }

    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean needsAutomaticRecharge) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveServicesFrequentsXmlOperation xml = new RetrieveServicesFrequentsXmlOperation(toolBox, needsAutomaticRecharge);
            invokeOperation(xml);
        }
    }

    @Override
    public void showContactList() {

        // The dialog is shown only when a manager is set and the inherited manualFrequent flag is
        // off. It is typed to list phone payment contacts.
        if (manager != null && !manualFrequent) {
            ContactListToServicesFragment dialog = ContactListToServicesFragment.newInstance();
            dialog.setContactSelectedListener(informationCollapsibleUnit);
            dialog.setContactActionListener(informationCollapsibleUnit);
            dialog.setType(Contact.ContactType.CANTV);
            dialog.show(manager, ContactListToServicesFragment.TAG);
        }

    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation operation = null;

        if (toolbox != null) {

            // Reuses the session's current operation, which is expected to be a payment token
            // operation. When none is stored, the next line builds one from this process's state.
            CreateCantvPaymentTokenOperation op = (CreateCantvPaymentTokenOperation) getSession().getCurrentOperation();
            String otp = getSpecialKey();
            if (op == null) {
                op = (CreateCantvPaymentTokenOperation) ServiceCantvPaymentUtils.getCreatePaymentCantvOperation(getToolBox(), this, true);
            }
            // The one-time key is set before the operation is registered as the session's
            // confirmation operation and invoked.
            op.setOtp(otp);
            toolbox.getSession().setCurrentConfirmationOperation(op);

            operation = invokeOperation(op);

        }
        return operation;
    }

    /**
     * Fetches the debt for an area code and number, returning null when there is no toolbox.
     * validate refuses to pass until a debt has been stored with setCantvDebt.
     */
    public XmlHttpClient.OperationInformation invokeRetrievePhoneNumberDebtOperation(String codeArea, String movil) {

        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operation = null;

        if (toolBox != null) {
            RetrieveCantvDebtXmlOperation xml = new RetrieveCantvDebtXmlOperation(toolBox, codeArea, movil);
            operation = invokeOperation(xml);
        }
        return operation;
    }

    public void setCantvDebt(CantvDebt cantvDebt) {
        this.cantvDebt = cantvDebt;
    }

    public CantvDebt getCantvDebt() {
        return cantvDebt;
    }

    /**
     * The checks run in a fixed order: phone fields, then source account, debt and amount, then
     * balance and amount limits. With balance 500 and amount 600 the result is GREATER_AMOUNT, and
     * a null balance gives the same. A zero balance skips that check and returns DEBT_ZERO. Amount
     * 0 returns AMOUNT_ZERO before the debt comparison. Amount 0.5 against a debt of 100 and a
     * balance of 500 returns SMALLER_AMOUNT.
     */
    public ValidationResult validate() {

        if (TextUtils.isEmpty(areaCode)) {
            return ValidationResult.EMPTY_AREA_CODE;
        } else if (!(areaCode.length() >= 4)) {
            return ValidationResult.INVALID_AREA_CODE_LENGHT;
        } else if (!areaCode.substring(0, 2).equals("02")){
            return ValidationResult.INVALID_AREA_CODE;
        }else if (TextUtils.isEmpty(phoneNumber)) {
            return ValidationResult.INVALID_PHONE_NUMBER;
        } else if (!(phoneNumber.length() >= 7)) {
            return ValidationResult.INVALID_PHONE_NUMBER_LENGHT;
        } else if (sourceBankAccount == null) {
            return ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (cantvDebt == null) {
            return ValidationResult.MISSING_DEBT;
        } else if (amount == null) {
            return ValidationResult.INVALID_AMOUNT;
        } else if (sourceBankAccount.getAvailableBalance() == null || (sourceBankAccount.getAvailableBalance() < amount &&
                sourceBankAccount.getAvailableBalance() != 0)) {
            return ValidationResult.GREATER_AMOUNT;
        } else if (sourceBankAccount.getAvailableBalance() == 0) {
            return ValidationResult.DEBT_ZERO;
        } else if (amount == 0) {
            return ValidationResult.AMOUNT_ZERO;
        } else if (cantvDebt.getTotalDebt() < amount) {
            return ValidationResult.AMOUNT_GREATER_THAN_DEBT;
        } else if (amount < 1){
            return ValidationResult.SMALLER_AMOUNT;
        }
        // The confirmation advice message is cleared only when every check passes.
        setConfirmationAdviceMessage(null);
        return ValidationResult.OK;
    }

    /**
     * Checks raw input without touching the process fields and requires exact lengths, four for
     * the area code and seven for the number. For example "0212" with "1234567" gives OK, "02123"
     * gives INVALID_AREA_CODE_LENGHT and "0212" with "123456" gives INVALID_PHONE_NUMBER_LENGHT.
     */
    public ValidationResult validatePhoneNumber(String area, String phone) {

        if (TextUtils.isEmpty(area)) {
            return ValidationResult.EMPTY_AREA_CODE;
        } else if (area.length() >= 4 && area.length() <= 4 ) {
            if(!area.substring(0, 2).equals("02")){
                return ValidationResult.INVALID_AREA_CODE;
            }
        } else {
            return ValidationResult.INVALID_AREA_CODE_LENGHT;
        }

        if (TextUtils.isEmpty(phone)) {
            return ValidationResult.INVALID_PHONE_NUMBER;
        } else if (phone.length() >= 7 && phone.length() <= 7) {

        } else {
            return ValidationResult.INVALID_PHONE_NUMBER_LENGHT;
        }

        return ValidationResult.OK;
    }

    public void setSourceBankAccount(BankAccount sourceBankAccount) {
        this.sourceBankAccount = sourceBankAccount;
    }

    public BankAccount getSourceBankAccount() {
        return sourceBankAccount;
    }

    public String getCompletePhoneNumber() {

        // Joins the two parts with no separator, giving the same shape the constructor splits,
        // e.g. "0212" and "1234567" become "02121234567".
        return areaCode + phoneNumber;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setAreaCode(String areaCode) {

        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {

        this.phoneNumber = phoneNumber;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public boolean isFrequent() {
        return frequent;
    }

    public void setFrequent(boolean frecuent) {
        this.frequent = frecuent;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    /**
     * Reads the inherited static currency, so the value is shared by every instance.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Writes the static field, so a currency set on one instance changes it for all of them.
        CantvServicePaymentProcess.currency = currency;
    }
}
