/*
 * Drives an edit of one frequent Movilnet postpaid contact through the transfer-process flow
 * inherited from BaseTransferOperationProcess. newInstance stores the contact's id as
 * numberContact and its name as username, then starts the process on the activity. validate checks
 * username, and invokeTransferOperation sends numberContact, username, name and email in an
 * UpdateMovilnetPospaidFrequentsXmlOperation. name and email start null and are filled only
 * through their setters, so screens must set them before the transfer step for them to reach the
 * request. The other overrides supply the titles, drawables, account lists and trace events for
 * the shared screens.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.UpdateMovilnetPospaidFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

public class UpdateMovilnetPostPaidFrequentsProcess extends BaseTransferOperationProcess {

    /**
     * validate returns only OK and USERNAME_EMPTY; the other three values are not produced
     * anywhere in this class.
     */
    public enum ValidationResult {
        OK, USERNAME_EMPTY, EMAIL_EMPTY, INVALID_EMAIL, NAME_EMPTY
    }
    private String order;
    private String transferId;
    private String numberContact;
    private String username;
    private String email;
    private String name;
    private String previewFragment;

    /**
     * Public and read by getTitleMovement, where null selects the default transfer string.
     */
    public String titleOperation;
    private String sourceAccountId;
    private String destinationAccountId;

    public String getTag() {
        return previewFragment;
    }
    
    /**
     * Copies both arguments directly; email, name and the account and order fields stay null until
     * their setters run.
     */
    protected UpdateMovilnetPostPaidFrequentsProcess(String numberContract,
                                                     String username)
    {
       
        this.numberContact = numberContract;
        this.username = username;
    }

    /**
     * Passes contact.getId() and contact.getName() to the constructor and starts the process
     * immediately, so the returned instance is always already started. A null contact throws
     * NullPointerException.
     */
    public static UpdateMovilnetPostPaidFrequentsProcess newInstance(Activity activity, Contact contact){
        UpdateMovilnetPostPaidFrequentsProcess process = new UpdateMovilnetPostPaidFrequentsProcess(contact.getId(),contact.getName());
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.edit_frequents);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     * Uses the transfer string resource until titleOperation is given a value.
     */
    @Override
    public String getTitleMovement() {
        return titleOperation==null?getString(R.string.transfer):titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "accountInternalTransfer.type");
    }

    @Override
    public Double getComission() {
        return null;
    }

    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencySymbol();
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

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getDestinationAccountId() {
        return destinationAccountId;
    }

    public void setDestinationAccountId(String destinationAccountId) {
        this.destinationAccountId = destinationAccountId;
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

    /**
     * Gathers each non-null session account whose transfer capabilities allow internal transfers,
     * in list order, and skips accounts without capabilities. With no session or no account list
     * the result is an empty list rather than null.
     */
    public List<BankAccount> getSourceAccounts() {
    List<BankAccount> validSourceAccounts = new ArrayList<BankAccount>();
    BankAccount.BankAccountTransactionsCapabilities capabilities;
    Session session = getSession();
        if (session != null) {
        BankAccountList accountList = session.getBankAccountList();
        if (accountList != null) {
            int count = accountList.getCount();
            for (int i=0; i<count; i++) {
                BankAccount bankAccount = accountList.getAccountAtPosition(i);
                if (bankAccount != null) {
                    capabilities= bankAccount.getTransferCapabilities();
                    if (capabilities != null && capabilities.getCanDoAccountInternalTransfers()) {
                        validSourceAccounts.add(bankAccount);
                    }
                }
            }
        }
    }
    return validSourceAccounts;
}

    public List<BankAccount> getDestinationAccounts() {
        return getDestinationAccounts(null);
    }

    /**
     * Keeps accounts that can receive internal transfers, minus any account equal to
     * sourceBankAccount. For example, with receivers A, B and C and source A, the result is [B,
     * C]. Called with null, as the overload does, it excludes nothing by the equals contract.
     */
    public List<BankAccount> getDestinationAccounts(BankAccount sourceBankAccount) {
        List<BankAccount> validDestinationAccounts = new ArrayList<BankAccount>();
        BankAccount.BankAccountTransactionsCapabilities capabilities;
        Session session = getSession();
        if (session != null)
        {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null)
            {
                int count = accountList.getCount();
                for (int i=0; i<count; i++)
                {
                    BankAccount bankAccount = accountList.getAccountAtPosition(i);
                    if (bankAccount != null && !bankAccount.equals(sourceBankAccount))
                    {
                        capabilities= bankAccount.getTransferCapabilities();
                        if (capabilities != null && capabilities.getCanReceiveAccountInternalTransfers())
                        {
                            validDestinationAccounts.add(bankAccount);
                        }
                    }
                }
            }
        }

        return validDestinationAccounts;
    }

    /**
     * Checks only username; null and "" both give USERNAME_EMPTY. On OK, the base class's
     * confirmation advice message is reset to null.
     */
    public ValidationResult validate(){
        ValidationResult result;
        if(TextUtils.isEmpty(username))
             result = ValidationResult.USERNAME_EMPTY;
        else{
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(null);
        }
        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // Remains null when no ToolBox is available, in which case nothing is invoked.
        XmlHttpClient.OperationInformation operationInfo = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            // numberContact fills two argument positions. name and email carry whatever the
            // setters stored, or null if they were never called.
            UpdateMovilnetPospaidFrequentsXmlOperation operation = new UpdateMovilnetPospaidFrequentsXmlOperation(toolBox,numberContact, username, numberContact, name, email);
            operationInfo = invokeOperation(operation);
        }
        return operationInfo;
    }

    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneInternalTransferEdit");
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public String getNumberContact() {
        return numberContact;
    }

    public void setNumberContact(String numberContact) {
        this.numberContact = numberContact;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns true, while the global-position and checkbook flags return false.
     */
    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }
}
