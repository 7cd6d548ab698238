package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.rensatec.buzz.modules.personal_area.operations.CreateContactJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Process for creating contacts to own accounts or cards.
 */
public class CreateContactProcess extends BaseLoggedProcess {
    /**
     * Enumerates the validation errors for a process.
     */
    public enum ValidationResult {
        OK,
        MISSING_CONTACT_NAME,
        MISSING_ACCOUNT_ALIAS,
        INVALID_ACCOUNT_NUMBER
    }

    private String name;
    private ArrayList<BankAccount> bankAccountList;
    private ArrayList<Card> cardList;
    private Result operationResult;


    /**
     * Private so instances come only from newInstance(), which also starts them. Both lists begin
     * empty and never null, so callers can read them without checks.
     */
    private CreateContactProcess() {
        // Create empty bank-lists to avoid null-checks
        bankAccountList = new ArrayList<BankAccount>();
        cardList = new ArrayList<Card>();

    }

    /**
     * Create a new process with given params in the input fields.
     */
    private CreateContactProcess(String contactName, String contactAccount) {

        // The typed account is turned into an IBAN before any BankAccount is built from it.
        String correctIBAN = BankAccountUtils.getIBANFromCCCOrIBAN(contactAccount);
        // If no IBAN comes back, no account is built and backupAccount is null.
        BankAccount backupAccount = TextUtils.isEmpty(correctIBAN) ? null : new BankAccount(contactName, null, correctIBAN);

        // Create empty bank-lists to avoid null-checks
        bankAccountList = new ArrayList<BankAccount>();
        // The list holds one entry even when that entry is null. validate() and invokeOperation()
        // read only index 0, and both treat a null entry as no account. contactName goes only into
        // this account, not into name, so setName() is still needed before validate() can return
        // OK.
        bankAccountList.add(backupAccount);
        cardList = new ArrayList<Card>();

    }

    /**
     * Constructs a new instance of the {@link CreateContactProcess}.
     *
     * @param context the activity context.
     */
    public static CreateContactProcess newInstance(Activity context) {
        CreateContactProcess process = new CreateContactProcess();
        // start() runs before the process is returned, so callers always get a started process.
        process.start(context);
        return process;
    }

    /**
     * Constructs a new instance of the {@link CreateContactProcess} with given fields.
     *
     * @param context the activity context.
     */
    public static CreateContactProcess newInstance(Activity context,
            String contactName, String contactAccount) {
        CreateContactProcess process = new CreateContactProcess(contactName, contactAccount);
        process.start(context);
        return process;
    }

    /**
     * Gets the recipient's name.
     *
     * @return the recipient's name, or null if not set.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the recipient's name.
     *
     * @param name the new recipient's name, or null.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the bank account list filled in the form.
     *
     * @return the current bank account list.
     */
    public ArrayList<BankAccount> getBankAccountList() {
        return bankAccountList;
    }

    /**
     * Gets the operation result.
     *
     * @return the current operation result as a {@link Result} instance,
     * or {@code null} if an error happened or if the operation has not yet finished.
     */
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    /**
     * Sets the operation result.
     *
     * @param result an instance of the {@link Result} class,
     *               or {@code null}
     */
    public void setOperationResult(Result result) {
        operationResult = result;
    }

    /**
     * Adds a bank account to the process.
     *
     * @param bankAccount the bank account to add
     */
    public void addBankAccount(BankAccount bankAccount) {
        // We will use only one bankAccount, always !!
        bankAccountList.clear();
        // Because the list is cleared first, it holds at most one account, and passing null leaves
        // it empty.
        if (bankAccount != null) {
            bankAccountList.add(bankAccount);
        }
    }

    /**
     * Gets the card list filled in the form.
     *
     * @return the current card list.
     */
    public ArrayList<Card> getCardList() {
        return cardList;
    }

    /**
     * Adds a card to the process.
     *
     * @param card the card to add
     */
    public void addCard(Card card) {
        // We will use only one Card, always !!
        cardList.clear();
        // Same rule as for accounts: at most one card, and null empties the list.
        if (card != null) {
            cardList.add(card);
        }
    }

    /**
     * Validates the info in the process, to verify that a contact can be created
     * with those fields.
     *
     * @return {@link ValidationResult#OK} or a specific error
     */
    public ValidationResult validate() {
        // We will use only one bankAccount, always !!
        BankAccount bankAccount = null;
        // Only the first account is checked; any later entry would be ignored.
        if (bankAccountList != null && bankAccountList.size() > 0) {
            bankAccount = bankAccountList.get(0);
        }

        String bankAccountAlias = (bankAccount != null ? bankAccount.getAlias() : null);

        String receiverAccountNumberStr = (bankAccount != null ? bankAccount.getIBAN() : null);
        // The stored IBAN is run through the banking helper again; an empty result is what marks
        // the number as invalid.
        String IBANstr = ToolsBanking.obtainIbanAccountFromInputAccountNumber(
                receiverAccountNumberStr);

        ValidationResult result = ValidationResult.OK;

        // Checks run in this order and only the first failure is reported, so a missing name hides
        // any account problem.
        if (TextUtils.isEmpty(name)) {
            result = ValidationResult.MISSING_CONTACT_NAME;
        } else if (TextUtils.isEmpty(bankAccountAlias)) {
            result = ValidationResult.MISSING_ACCOUNT_ALIAS;
        } else if (TextUtils.isEmpty(IBANstr)) {
            result = ValidationResult.INVALID_ACCOUNT_NUMBER;
        }

        return result;
    }

    /**
     * Invokes the operation to load full contact list.
     *
     * @return metadata of the operation, or null if we are not connected
     */
    public XmlHttpClient.OperationInformation invokeRetrieveContactsOperation() {
        // Stays null when getToolBox() returns null; no request is made then.
        XmlHttpClient.OperationInformation info = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveContactsJsonOperation operation = new RetrieveContactsJsonOperation(toolBox,
                    RetrieveContactsJsonOperation.ContactType.ALL);

            info = invokeOperation(operation);
        }

        return info;
    }

    /**
     * Invokes the operation.
     *
     * @return metadata of the operation, or null if we are not connected
     */
    public XmlHttpClient.OperationInformation invokeOperation() {
        XmlHttpClient.OperationInformation info = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String recipientName = getName();

            // We will use only one bankAccount, always !!
            ArrayList<BankAccount> listAccounts = getBankAccountList();
            // Cards are never sent from here; the card list stays out of the request even after
            // addCard().
            ArrayList<Card> listCards = null;
            BankAccount bankAccount = null;
            if (listAccounts != null && listAccounts.size() > 0) {
                bankAccount = listAccounts.get(0);
            }

            String bankAccountAlias = (bankAccount != null ? bankAccount.getAlias() : null);

            // The whole account list is passed, but the alias comes from its first entry only; the
            // last three arguments are always null.
            CreateContactJsonOperation operation = new CreateContactJsonOperation(toolBox,
                    recipientName, bankAccountAlias, listAccounts,
                    listCards, null, null, null);

            info = invokeOperation(operation);
        }

        return info;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {

        // Responses are matched by operation id and then by parser type; any other id or parser is
        // ignored. successfulResponse() is the only handling on either path.
        if (CreateContactJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof CreateContactJsonOperation) {
                CreateContactJsonOperation operation = (CreateContactJsonOperation) parser;

                boolean isSuccess = successfulResponse(operation);

                if (isSuccess) {
                    //Do nothing
                }
            }
        } else if (RetrieveContactsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof RetrieveContactsJsonOperation) {
                RetrieveContactsJsonOperation operation = (RetrieveContactsJsonOperation) parser;

                boolean isSuccess = successfulResponse(operation);

                if (isSuccess) {
                    //Do nothing
                }
            }
        }
    }
}
