/*
 * Holds the inputs for a mobile recharge payment, checks them, and turns them into the server
 * operations run by the inherited transfer flow. validate() works in a fixed order: area code,
 * phone number, the amount against a three-entry rule list (minimum, maximum, multiple), then the
 * source account balance. When part of the amount is paid with Provimillas, the amount must match
 * an entry in a cached list, and the balance only has to cover the rest. invokeTransferOperation()
 * builds the create operation from this state and the session user. The other invoke methods start
 * retrieval operations through the toolbox, and each of them does nothing when there is no
 * toolbox.
 */
package com.rensatec.buzz.modules.service_payments.processes;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.units.MobileNumberCollapsibleUnit;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.AmountProvimillas;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.operations.BaseCreateMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreateMovistarRechargeTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveProvimillasValueXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class MovistarRechargeProcess extends BaseTransferOperationProcess {


    /**
     * Order fields and the token-based specialKey are kept here as plain state;
     * invokeTransferOperation sends specialKey as the token.
     */
    private String order;
    private long originalOrder;
    private String specialKey;
    private Result operationResult;
    private String sourceAccountId;
    private String alias;
    /**
     * Expected to hold at least three integer strings in order: minimum, maximum and multiple.
     * Both validation methods parse them again on every call.
     */
    private ArrayList<String> amountMovistarList;
    /**
     * These default to 0 until a rule list has been parsed. With multiple at 0, amount % 0 on a
     * double is NaN, and NaN != 0 is true, so validate() returns MULTIPLO_AMOUNT for any nonzero
     * amount.
     */
    private int amountMovistarMin;
    private int amountMovistarMax;
    private int multiple;
    private String idSesion;
    private String tipoCuenta;
    private String tipPago = "5";
    private Integer cantProvimillas;
    private String cantPuntos;
    private String monPuntos;
    /**
     * Portion of the amount covered by Provimillas. validate() subtracts it from the balance the
     * account must have.
     */
    private Double amountProvimillas;

    private String numTarjeta;
    private String numTelefono;
    private String numCuenta;
    private String indCedula;
    private String numCedula;
    private String numToken;

    private boolean isContactFromContactList;

    private Double currentProvimillas;
    private boolean retrievePromivillas = true;
    private FragmentManager manager;
    private ContactListToServicesFragment.ContactSelectedListener mobileCollapsibleUnit;
    private MobileNumberCollapsibleUnit informationCollapsibleUnit;

    private String codeMobileNumber;

    /**
     * Lazily created cache of amounts that are valid for Provimillas, filled through
     * addAmountProvimillas.
     */
    private ArrayList<AmountProvimillas> amountProvimillasList;

    private Double calculateAmountProvimillas = Double.valueOf(0);
    private Double useProvimillas = Double.valueOf(0);
    private int points;

    /**
     * Together with isProvimillas, this picks the payment type code sent by
     * invokeTransferOperation.
     */
    private boolean isAccount = false;
    private boolean isProvimillas;
    private String transferId;
    private boolean selectSource;
    private boolean frequent;
    private boolean isRetrieve = false;

    private Boolean typeRequest;

    public String getCodeMobileNumber() {
        return codeMobileNumber;
    }

    public void setCodeMobileNumber(String codeMobileNumber) {
        this.codeMobileNumber = codeMobileNumber;
    }

    /**
     * currency is written through the class name, so it is a static field: building one process
     * changes the currency seen by every instance.
     */
    public MovistarRechargeProcess(String sourceAccountId, Double amount, String currency, String subject) {

        this.sourceAccountId = sourceAccountId;
        this.amount = amount;
        MovistarRechargeProcess.currency = currency;
        this.subject = subject;

    }

    /**
     * Calls start(activity) before returning, so the caller gets a process that has already
     * started.
     */
    public static MovistarRechargeProcess newInstance(Activity activity, String sourceAccountId, Double amount, String currency,
                                                      String subject) {
        MovistarRechargeProcess process = new MovistarRechargeProcess(sourceAccountId, amount, currency, subject);
        process.start(activity);
        return process;
    }

    /**
     * Keeps only accounts whose transfer capabilities allow internal account transfers. It returns
     * an empty list when the session or its account list is null, and it skips null accounts or
     * accounts with null capabilities.
     */
    public List<BankAccount> getSourceAccounts(Session session) {

        ArrayList<BankAccount> result = new ArrayList<>();
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null) {
                int size = accountList.getCount();
                for (int i = 0; i < size; i++) {
                    BankAccount account = accountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities = account.getTransferCapabilities();
                        if (capabilities != null && capabilities.getCanDoAccountInternalTransfers()) {
                            result.add(account);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first failing check, in this order: area code, phone, amount zero, multiple,
     * minimum, maximum, then Provimillas or balance. Example with rules min 10, max 100, multiple
     * 5 and an amount of 3: the multiple check fires first and gives MULTIPLO_AMOUNT.
     */
    public ValidationResult validate() {

        ValidationResult result = null;
        Session session = getSession();
        BankAccountList bankAccountList = session != null ? session.getBankAccountList() : null;
        // The source account can be missing here. That only matters for the balance checks at the
        // end.
        BankAccount sourceAccount = bankAccountList != null ? bankAccountList.getAccountFromAccountIdentifier(sourceAccountId) : null;


        String telefono = getNumTelefono();
        if (amountMovistarList != null) {
            // parseInt throws on non-integer text, and get() throws if the list has fewer than
            // three entries.
            amountMovistarMin = Integer.parseInt(amountMovistarList.get(0));
            amountMovistarMax = Integer.parseInt(amountMovistarList.get(1));
            multiple = Integer.parseInt(amountMovistarList.get(2));
        }

        result = ValidationResult.OK;
        Double sourceAvailableBalance = sourceAccount != null ? sourceAccount.getAvailableBalance() : null;

        // The area code must be non-empty, at least four characters long and start with "0"; a
        // longer code that starts with "0" also passes.
        if (TextUtils.isEmpty(codeMobileNumber)) {
            result = ValidationResult.EMPTY_AREA_CODE;
        } else if (codeMobileNumber.length() < 4) {
            result = ValidationResult.INVALID_AREA_CODE_LENGHT;
        } else if (!codeMobileNumber.startsWith("0")) {
            result = ValidationResult.INVALID_AREA_CODE;
        } else if (TextUtils.isEmpty(telefono)) {
            result = ValidationResult.MISSING_CELL_PHONE;
        } else if (telefono.length() < 7) {
            result = ValidationResult.INVALID_CELL_PHONE;
        } else if (amount == null || amount.doubleValue() == 0) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (amount % multiple != 0) {
            result = ValidationResult.MULTIPLO_AMOUNT;
        } else if (amount < amountMovistarMin) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amount > amountMovistarMax) {
            result = ValidationResult.GREATER_AMOUNT;
        } else {
            // Provimillas path: the amount must exactly equal (Double.equals) the amount of some
            // cached AmountProvimillas entry, otherwise the result is REQUEST_PROVIMILLA.
            if (amountProvimillas != null && isProvimillas) {
                ArrayList<AmountProvimillas> list = getCacheAmountProvimillas();
                boolean founded = false;
                for (int i = 0; i < list.size(); i++) {
                    AmountProvimillas ap = list.get(i);
                    if (ap.getAmount().equals(amount)) {
                        founded = true;
                        break;
                    }
                }

                if (founded) {
                    // If the Provimillas portion covers the full amount, no balance check is made
                    // and OK is returned. For example, amount 50 with Provimillas 30 requires a
                    // balance of at least 20.
                    if (amountProvimillas < amount) {
                        if (sourceAccount == null) {
                            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
                        } else if (sourceAvailableBalance.equals(0.0)) {
                            result = ValidationResult.INSUFFICIENT_BALANCE;
                        } else if (sourceAvailableBalance < (amount - amountProvimillas)) {
                            result = ValidationResult.SMALLER_BALANCE;
                        }
                    }
                    return result;
                } else {
                    result = ValidationResult.REQUEST_PROVIMILLA;
                    return result;
                }
            }
            // Plain payment: the whole amount must be covered by the available balance. A zero
            // balance gives INSUFFICIENT_BALANCE, and a positive balance below the amount gives
            // SMALLER_BALANCE.
            if (amount > Double.valueOf(0.0)) {
                if (sourceAccount == null) {
                    result = ValidationResult.MISSING_SOURCE_ACCOUNT;
                } else if (sourceAvailableBalance.equals(0.0)) {
                    result = ValidationResult.INSUFFICIENT_BALANCE;
                } else if (sourceAvailableBalance < amount) {
                    result = ValidationResult.SMALLER_BALANCE;
                }

            } else {
                result = ValidationResult.OK;
                setConfirmationAdviceMessage(null);
            }
        }
        return result;
    }


    /**
     * Checks the same rules as validate() but checks range before multiple. With min 10, max 100,
     * multiple 5 and an amount of 3, this returns SMALLER_AMOUNT where validate() returns
     * MULTIPLO_AMOUNT.
     */
    public ValidationResult validateAmount(Double amountAux) {
        ValidationResult result = null;
        if (amountMovistarList != null) {
            amountMovistarMin = Integer.parseInt(amountMovistarList.get(0));
            amountMovistarMax = Integer.parseInt(amountMovistarList.get(1));
            multiple = Integer.parseInt(amountMovistarList.get(2));
        }

        if (amountAux == null) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (amountAux < amountMovistarMin) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amountAux > amountMovistarMax) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (amountAux % multiple != 0) {
            result = ValidationResult.MULTIPLO_AMOUNT;
        } else {
            result = ValidationResult.OK;
        }


        return result;
    }

    /**
     * Delegates to the inherited account-limit lookup for the recharge operation; the result is
     * null when no limit is found.
     */
    @CheckForNull
    public Double getMinimumAmount(String accountId) {
        Double result = null;
        result = getMinimumAccountLimit(AccountLimits.Operation.MOVISTAR_RECHARGE, accountId);
        return result;
    }

    @CheckForNull
    public Double getMaximumAmount(String accountId) {
        Double result = null;
        result = getMaximumAccountLimit(AccountLimits.Operation.MOVISTAR_RECHARGE, accountId);
        return result;
    }

    public ArrayList<String> getAmountMovistarList() {
        return amountMovistarList;
    }

    public void setAmountMovistarList(ArrayList<String> amountMovistarList) {
        this.amountMovistarList = amountMovistarList;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        BaseCreateMovistarRechargeXmlOperation operation;
        String typeCodeString = "";
        String phoneString = getCodeMobileNumber() + getNumTelefono();

        String cuentaString = getSourceAccountId();
        String tokenString = getSpecialKey();
        Session session = getSession();
        // The session and its user are dereferenced without a null check, so this must only run
        // with a logged-in session.
        SessionUser sessionUser = session.getSessionUser();
        String indCedula = sessionUser.getIndCedula();
        String numCedula = sessionUser.getNumCedula();
        // The account type code is looked up only when a source account id is set; otherwise an
        // empty string is sent.
        if (null != sourceAccountId) {
            BankAccountList bankAccountList = getSession().getBankAccountList();
            BankAccount account;
            account = bankAccountList.getAccountFromAccountIdentifier(getSourceAccountId());
            typeCodeString = account.getTypeCode().toString();
        }

        Integer cantProvi = getCantProvimillas();
        Double amountProvi = getAmountProvimillas();
        Double total = getAmount();

        String tipPago;


        // Payment type code: "2" for Provimillas with an account, "3" for Provimillas without one,
        // and "1" with no Provimillas. For "1", the Provimillas count and amount are forced to
        // zero.
        if (isProvimillas) {
            if (isAccount) {
                tipPago = "2";
            } else {
                tipPago = "3";
            }

        } else {
            tipPago = "1";
            cantProvi = 0;
            amountProvi = 0.0;
        }
        // cantProvi.toString() requires a Provimillas count to have been set whenever
        // isProvimillas is true.
        operation =
                new CreateMovistarRechargeTokenXmlOperation(getToolBox(), phoneString, cuentaString, typeCodeString, total,
                                                            tipPago, cantProvi.toString(), amountProvi, indCedula, numCedula, tokenString);

        return invokeOperation(operation);

    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolbox != null) {
            RetrieveVerifyTransferFrequentXmlOperation operation =
                    new RetrieveVerifyTransferFrequentXmlOperation(toolbox, getCodeMobileNumber() + getNumTelefono(), "S");

            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }


    public String getIdSesion() {
        return idSesion;
    }

    public void setIdSesion(String idSesion) {
        this.idSesion = idSesion;
    }

    public String getNumTarjeta() {
        return numTarjeta;
    }

    public void setNumTarjeta(String numTarjeta) {
        this.numTarjeta = numTarjeta;
    }


    public String getNumTelefono() {
        return numTelefono;
    }

    public void setNumTelefono(String numTelefono) {
        this.numTelefono = numTelefono;
    }




    public String getTipoCuenta() {
        return tipoCuenta;
    }

    public void setTipoCuenta(String tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }

    public String getNumCuenta() {
        return numCuenta;
    }

    public void setNumCuenta(String numCuenta) {
        this.numCuenta = numCuenta;
    }


    public String getCantPuntos() {
        return cantPuntos;
    }


    public String getMonPuntos() {
        return monPuntos;
    }


    public String getIndCedula() {
        return indCedula;
    }

    public void setIndCedula(String indCedula) {
        this.indCedula = indCedula;
    }

    public String getNumCedula() {
        return numCedula;
    }

    public void setNumCedula(String numCedula) {
        this.numCedula = numCedula;
    }

    public long getOriginalOrder() {
        return originalOrder;
    }

    public void setOriginalOrder(long originalOrder) {
        this.originalOrder = originalOrder;
    }

    /**
     * Overrides the base accessors so that the token and the result live in this class's own
     * fields.
     */
    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    @Override
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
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

    public String getNumToken() {
        return numToken;
    }

    public void setNumToken(String numToken) {
        this.numToken = numToken;
    }

    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }


    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public FragmentManager getManager() {
        return manager;
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }


    public void setMobileCollapsibleUnit(ContactListToServicesFragment.ContactSelectedListener mobileCollapsibleUnit) {
        this.mobileCollapsibleUnit = mobileCollapsibleUnit;
    }

    public Integer getCantProvimillas() {
        return cantProvimillas;
    }

    public void setCantProvimillas(Integer cantProvimillas) {
        this.cantProvimillas = cantProvimillas;
    }

    public Double getAmountProvimillas() {
        return amountProvimillas;
    }

    public void setAmountProvimillas(Double amountProvimillas) {
        this.amountProvimillas = amountProvimillas;
    }

    public Double getCalculateAmountProvimillas() {
        return calculateAmountProvimillas;
    }

    public void setCalculateAmountProvimillas(Double calculateAmountProvimillas) {
        this.calculateAmountProvimillas = calculateAmountProvimillas;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Double getUseProvimillas() {
        return useProvimillas;
    }

    public void setUseProvimillas(Double useProvimillas) {
        this.useProvimillas = useProvimillas;
    }

    public boolean getIsAccount() {
        return isAccount;
    }

    public void setIsAccount(boolean isAccount) {
        this.isAccount = isAccount;
    }

    public boolean isSelectSource() {
        return selectSource;
    }

    public void setSelectSource(boolean selectSource) {
        this.selectSource = selectSource;
    }

    public boolean isRetrievePromivillas() {
        return retrievePromivillas;
    }


    public void setIsProvimillas(boolean isProvimillas) {
        this.isProvimillas = isProvimillas;
    }

    public boolean getIsProvimillas() {
        return isProvimillas;
    }


    /**
     * Callback that receives a single amount value.
     */
    public interface EventAmountOption {
        public void changeValueSelected(Double amount);
    }


    /**
     * Starts a request for the Provimillas value of the given amount. The operation's result is
     * not returned here.
     */
    public void invokeRetrieveProvimillas(Double amount) {


        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveProvimillasValueXmlOperation operation = new RetrieveProvimillasValueXmlOperation(toolBox, amount);
            invokeOperation(operation);
        }


    }

    /**
     * Only records the user interaction for tracing when the confirmation screen is closed or left
     * by back navigation.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }


    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
    }

    /**
     * Does nothing until a FragmentManager has been set. The information unit is registered as
     * both the selection listener and the action listener, and the list is limited to recharge
     * contacts.
     */
    @Override
    protected void showContactList() {
        if (null != manager) {
            ContactListToServicesFragment contactListDialogFragment = ContactListToServicesFragment.newInstance();
            contactListDialogFragment.setContactSelectedListener(informationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(informationCollapsibleUnit);
            contactListDialogFragment.setType(Contact.ContactType.MOVISTAR_RECHARGE);

            contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);
        }
    }


    /**
     * Starts the same frequent-services retrieval as
     * invokeRetrieveServicesPaymentContactsOperation.
     */
    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean isNeedShowList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveServicesFrequentsXmlOperation operation = new RetrieveServicesFrequentsXmlOperation(toolBox, isNeedShowList);
            invokeOperation(operation);
        }

    }

    public boolean isFrequent() {
        return frequent;
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.Movistar_Recharge);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.Movistar_Recharge_operation);
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    public void invokeRetrieveServicesPaymentContactsOperation(Boolean isNeedShowList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveServicesFrequentsXmlOperation operation = new RetrieveServicesFrequentsXmlOperation(toolBox, isNeedShowList);
            invokeOperation(operation);
        }
    }

    /**
     * Never returns null, because the list is created on first access.
     */
    public ArrayList<AmountProvimillas> getCacheAmountProvimillas() {
        verifyAmountProvimillasList();
        return amountProvimillasList;
    }

    /**
     * Skips entries already present according to AmountProvimillas.equals. hasAmountProvimillas
     * creates the list first, so the add cannot hit a null list.
     */
    public void addAmountProvimillas(AmountProvimillas amountProvimillas) {
        if (!hasAmountProvimillas(amountProvimillas)) {
            amountProvimillasList.add(amountProvimillas);
        }
    }

    public boolean hasAmountProvimillas(AmountProvimillas amountProvimillas) {
        verifyAmountProvimillasList();
        return amountProvimillasList.contains(amountProvimillas);
    }

    public void verifyAmountProvimillasList() {
        if (amountProvimillasList == null) {
            amountProvimillasList = new ArrayList<>();
        }
    }

    public void setInformationCollapsibleUnit(MobileNumberCollapsibleUnit informationCollapsibleUnit) {
        this.informationCollapsibleUnit = informationCollapsibleUnit;
    }

    /**
     * Reads the shared static currency, so the value is the one last set by any instance.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        MovistarRechargeProcess.currency = currency;
    }

    /**
     * Results of validate() and validateAmount(); OK means all checks passed.
     */
    public enum ValidationResult {
        OK,
        MISSING_AMOUNT,
        MISSING_METHOD_OF_PAYMENT,
        MISSING_CELL_PHONE,
        INVALID_CELL_PHONE,
        MISSING_SOURCE_ACCOUNT,
        INVALID_SOURCE_ACCOUNT,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        INVALID_AMOUNT_TRANSFER,
        INSUFFICIENT_BALANCE,
        SMALLER_BALANCE,
        MULTIPLO_AMOUNT,
        REQUEST_PROVIMILLA,
        EMPTY_AREA_CODE,
        INVALID_AREA_CODE_LENGHT,
        INVALID_AREA_CODE
    }
}
