/*
 * Collects the data for a Digitel mobile recharge through setters and UI callbacks, validates it,
 * and sends it as a recharge request. validate and validateAmount check the area code, the number
 * and the amount against amountDigitelList, then check the balance of the chosen source,
 * optionally net of a provimillas value. invokeTransferOperation then builds a
 * CreateDigitelRechargeXmlOperation along one of three paths: card only, account only, or
 * provimillas with or without an account. The request is run through the inherited
 * invokeOperation. Source identifiers, the amount list, the provimillas fields and typeRequest
 * must all be set before validating or sending.
 */
package com.rensatec.buzz.modules.service_payments.processes;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.units.MobileNumberCollapsibleUnit;
import com.rensatec.buzz.model.AmountProvimillas;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.operations.CreateDigitelRechargeXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveProvimillasValueXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Maneja el procesamiento de información de la operación de recarga Digitel
 * mediante la captura de la información proveniente de la interfaz gráfica a
 * través de eventos y la notificación de cambios en un modelo de datos. Opera
 * como controlador (acoplable a un fragment común) para los campos de la
 * operación de recarga.
 *
 */
public class DigitelRechargeOperationProcess extends BaseTransferOperationProcess {

    /**
     * Identifier of the source bank account. When it is non-null, validate and
     * invokeTransferOperation look it up in the session's account list.
     */
    private String sourceAccountId;

    /**
     * Identifier of the source card. It is looked up in the session's card list and sent as the
     * source on the card-only path.
     */
    private String sourceCardId;

    /**
     * Subscriber part of the phone number. It is always sent as codeMobileNumber followed by this
     * value.
     */
    private String mobileNumber;

    /**
     * Area-code prefix of the phone number. validate requires it to have at least four characters
     * and to start with "0".
     */
    private String codeMobileNumber;

    /**
     * Together with isProvimillas, chooses between the card path and the account path, and sets
     * the payment type code that is sent.
     */
    private boolean isAccount = false;

    private ContactListToServicesFragment.ContactSelectedListener mobileCollapsibleUnit;

    /**
     * Registered in showContactList as both the selection listener and the action listener of the
     * contact dialog, so a picked contact can fill in the number.
     */
    private MobileNumberCollapsibleUnit informationCollapsibleUnit;

    /**
     * Minimum, maximum and step for the recharge amount. They are parsed again from
     * amountDigitelList at the start of every validation and keep their last values, initially 0,
     * while the list is null.
     */
    private int amountDigitelMin;

    private int amountDigitelMax;

    private int multiple;

    private boolean frequent = false;

    /**
     * showContactList opens nothing while this is null.
     */
    private FragmentManager manager;

    /**
     * Ordered as minimum, maximum and multiple at positions 0, 1 and 2. Each entry is passed to
     * Integer.parseInt, so all three must be integer text.
     */
    private ArrayList<String> amountDigitelList;

    // para recargar desde provimillas
    private int cantProvimillas;

    /**
     * Amount covered by provimillas. Balance checks subtract it from the recharge amount, so only
     * the remainder must be funded.
     */
    private double amountProvimillas;

    /**
     * When true, the request is sent on the account path with payment type "2" or "3", and
     * validate checks the amount against the cached provimillas amounts.
     */
    private boolean isProvimillas = false;

    // indica si la clave se envía como OTP
    private Boolean typeRequest;

    /**
     * The amount and the currency are stored in fields inherited from the base process.
     */
    public DigitelRechargeOperationProcess(String sourceAccountId, String sourceCardId, Double amount, String currency) {
        super();
        this.sourceAccountId = sourceAccountId;
        this.sourceCardId = sourceCardId;
        this.amount = amount;
        this.currency = currency;
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setMobileCollapsibleUnit(
             MobileNumberCollapsibleUnit mobileCollapsibleUnit) {
        this.mobileCollapsibleUnit = mobileCollapsibleUnit;
    }

    /**
     * The Integer argument is unboxed into an int field, so null cannot be passed.
     */
    public void setCantProvimillas(Integer cantProvimillas) {
        this.cantProvimillas = cantProvimillas;
    }

    public void setAmountProvimillas(Double amountProvimillas) {
        this.amountProvimillas = amountProvimillas;
    }

    public double getAmountProvimillas() {
        return amountProvimillas;
    }

    public int getCantProvimillas() {
        return cantProvimillas;
    }

    public String getSourceCardId() {
        return sourceCardId;
    }

    public void setSourceCardId(String sourceCardId) {
        this.sourceCardId = sourceCardId;
    }

    public void setIsAccount(boolean isAccount) {
        this.isAccount = isAccount;
    }

    public boolean isAccount() {
        return isAccount;
    }

    public void setIsProvimillas(boolean isProvimillas) {
        this.isProvimillas = isProvimillas;
    }

    public boolean getIsProvimillas() {
        return isProvimillas;
    }

    public void setCodeMobileNumber(String codeMobileNumber) {
        this.codeMobileNumber = codeMobileNumber;
    }

    public String getCodeMobileNumber() {
        return codeMobileNumber;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.Digitel_Recharge);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.Digitel_Recharge_operation);
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    /**
     * Asks whether the full number, area code plus subscriber number, is a frequent, passing the
     * fixed flag "S". Returns null without calling anything when no ToolBox is available.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationResult = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveVerifyTransferFrequentXmlOperation confirmationTransfer = new RetrieveVerifyTransferFrequentXmlOperation(
                    toolBox, getCodeMobileNumber() + getMobileNumber(),
                    "S");

            operationResult = invokeOperation(confirmationTransfer);
        }

        return operationResult;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // Read as a boolean condition, so it must be set before this call: true sends the key as
        // an OTP, false sends it as a special key.
        Boolean tipoRequest = getTypeRequest();
        CreateDigitelRechargeXmlOperation xmlOperation;

        // Card-only path. The card object is taken from the session by getSourceCardId and sent
        // along with its identifier.
        if (!isAccount && !isProvimillas) {
            Session session = getSession();
            CardList cardList = session.getCardList();
            Card card = cardList.getCardFromCardIdentifier(getSourceCardId());

            // The OTP variant of the constructor takes an extra empty string, and the key goes
            // through setOtp instead of setSpecialKey.
            if(tipoRequest){

                xmlOperation = new CreateDigitelRechargeXmlOperation(
                        getToolBox(), getCodeMobileNumber() + getMobileNumber(),
                        getSourceCardId(), getAmount(), "", card);
                xmlOperation.setOtp(getSpecialKey());
            }else {
                xmlOperation = new CreateDigitelRechargeXmlOperation(
                        getToolBox(), getCodeMobileNumber() + getMobileNumber(),
                        getSourceCardId(), getAmount(), card);
                xmlOperation.setSpecialKey(getSpecialKey());
            }

        } else {
            // Stays empty, with account left null, when no source account is set, as when
            // provimillas are used without an account.
            String sourceAcountIdentifier = "";
            BankAccount account = null;
            if(sourceAccountId != null) {
                Session session = getSession();
                BankAccountList accountList = session.getBankAccountList();
                account = accountList
                        .getAccountFromAccountIdentifier(getSourceAccountId());

                // The type code of the account is sent as text next to its identifier.
                sourceAcountIdentifier = account.getTypeCode().toString();
            }

            // Both branches produce getCantProvimillas(), so the value passes through unchanged.
            int cantProvimillas = getCantProvimillas() != 0 ? getCantProvimillas() : 0;
            double amountProvimillas = getAmountProvimillas();

            // Payment type is "1" for an account without provimillas, "2" for provimillas with an
            // account and "3" for provimillas without one. For example, isProvimillas true and
            // isAccount false gives "3".
            String typePaymentProvi = "1";
            if (isProvimillas) {
                if (isAccount()) {
                    typePaymentProvi = "2";
                } else {
                    typePaymentProvi = "3";
                }

            } else {
                // When provimillas are not used, zero count and amount are sent even if the fields
                // still hold earlier values.
                cantProvimillas = 0;
                amountProvimillas = 0;
            }

            if(tipoRequest){

                xmlOperation = new CreateDigitelRechargeXmlOperation(
                        getToolBox(),
                        getCodeMobileNumber() + getMobileNumber(),
                        getSourceAccountId(), getAmount(),
                        sourceAcountIdentifier, typePaymentProvi,
                        cantProvimillas, amountProvimillas, "", account);
                xmlOperation.setOtp(getSpecialKey());
            }else {
                xmlOperation = new CreateDigitelRechargeXmlOperation(getToolBox(), getCodeMobileNumber() + getMobileNumber(),
                        getSourceAccountId(), getAmount(), sourceAcountIdentifier, typePaymentProvi, cantProvimillas,
                        amountProvimillas, account);
                xmlOperation.setSpecialKey(getSpecialKey());

            }
        }

        return invokeOperation(xmlOperation);
    }

    /**
     * Creates the process and starts it on the given activity through the inherited start method.
     */
    public static DigitelRechargeOperationProcess newInstance(Activity activity,
                                                              String sourceAccountId, String sourceCardId,
                                                              Double amount, String currency) {
        DigitelRechargeOperationProcess operationProcess = new DigitelRechargeOperationProcess(
                sourceAccountId, sourceCardId, amount, currency);
        operationProcess.start(activity);
        return operationProcess;
    }

    /**
     * Returns only accounts whose transfer capabilities allow fund contributions. The list is
     * empty, not null, when the session or its account list is missing.
     */
    public List<BankAccount> getSourceAccounts(Session session) {
        List<BankAccount> sourceAccounts = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null) {
                int count = accountList.getCount();
                for (int i = 0; i < count; i++) {
                    BankAccount account = accountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities = account
                                .getTransferCapabilities();
                        if (capabilities != null
                                && capabilities.getCanDoFundContribution()) {
                            sourceAccounts.add(account);
                        }
                    }
                }
            }
        }

        return sourceAccounts;
    }

    /**
     * Keeps only CREDIT cards that can do mobile phone recharges. The list is empty when the
     * session or its card list is missing.
     */
    public List<Card> getSourceCard(Session session) {
        List<Card> sourceCard = new ArrayList<Card>();
        if (session != null) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                int count = cardList.getCount();
                for (int i = 0; i < count; i++) {
                    Card card = cardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities capabilities = card
                                .getTransferCapabilities();
                        if (capabilities != null
                                && capabilities.getCanDoMobilePhoneRecharges()) {
                            if (card.getTypeCode().equals(
                                    Card.CardType.CREDIT))
                                sourceCard.add(card);
                        }
                    }
                }
            }
        }

        return sourceCard;
    }

    public ArrayList<String> getAmountDigitelList() {
        return amountDigitelList;
    }

    /**
     * Whatever list is passed here becomes the Digitel limits list read by both validation
     * methods.
     */
    public void setAmountDigitelList(
            ArrayList<String> amountMovistarList) {
        this.amountDigitelList = amountMovistarList;
    }

    public void setmobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    /**
     * True means the key is sent as an OTP, false as a special key. See invokeTransferOperation.
     */
    public void setTypeRequest(Boolean typeRequest) {
        this.typeRequest = typeRequest;
    }

    public Boolean getTypeRequest() {
        return typeRequest;
    }

    /**
     * Enumeración con los valores posibles de resultado al realizar la validación de
     * la operación de recarga. Se utiliza para mostrar los mensajes de error al
     * usuario.
     *
     */
    public enum ValidationResult {
        OK, INVALID_AMOUNT, NOT_AVAILABLE_AMOUNT, MISSING_SOURCE_ACCOUNT, MISSING_SOURCE_CARD, INSUFFICIENT_BALANCE, SMALLER_BALANCE, MISSING_MOBILE_NUMBER, EMPTY_AREA_CODE, INVALID_AREA_CODE_LENGHT, INVALID_AREA_CODE, INVALID_CELL_PHONE, INSUFFICIENT_BALANCE_CARD, SMALLER_AMOUNT, GREATER_AMOUNT, MULTIPLO_AMOUNT, SMALLER_BALANCE_CARD, REQUEST_PROVIMILLA
    }

    /**
     * Checks a candidate amount against the limits alone, without looking at phone or balance. The
     * order is null, then multiple, then minimum, then maximum. With the list "10","500","5": 12
     * gives MULTIPLO_AMOUNT because 12 % 5 = 2, 5 gives SMALLER_AMOUNT, 505 gives GREATER_AMOUNT
     * and 100 gives OK.
     */
    public ValidationResult validateAmount(Double montorecarga) {

        // Parsed again on every call so a list replaced since the last call takes effect.
        if (amountDigitelList != null) {
            amountDigitelMin = Integer.parseInt(amountDigitelList.get(0));
            amountDigitelMax = Integer.parseInt(amountDigitelList.get(1));
            multiple = Integer.parseInt(amountDigitelList.get(2));
        }

        ValidationResult validation = null;

        if (montorecarga == null) {
            // error: el monto no tiene valor
            validation = ValidationResult.INVALID_AMOUNT;
        } else if ((montorecarga % multiple) != 0) {
            // monto que no es múltiplo del permitido
            validation = ValidationResult.MULTIPLO_AMOUNT;
        }  else if (montorecarga < amountDigitelMin) {
            // monto menor al mínimo permitido
            validation = ValidationResult.SMALLER_AMOUNT;
        } else if (montorecarga > amountDigitelMax) {
            // monto mayor al máximo permitido
            validation = ValidationResult.GREATER_AMOUNT;


        } else {
            validation = ValidationResult.OK;
        }
        return validation;
    }

    public ValidationResult validate() {

        BankAccount sourceAccount = null;
        Card sourceCard = null;
        // Start at 0.0 and become null when an identifier is set but the session has no such
        // entry. Later checks test the account or card for null before reading these.
        Double sourceAvailableBalance = 0.0;
        Double sourceCardAvailableBalance = 0.0;

        Session session = getSession();


        if (amountDigitelList != null) {
            amountDigitelMin = Integer.parseInt(amountDigitelList.get(0));
            amountDigitelMax = Integer.parseInt(amountDigitelList.get(1));
            multiple = Integer.parseInt(amountDigitelList.get(2));
        }

        if (session != null) {
            if (sourceAccountId != null) {
                BankAccountList bankAccountList = session.getBankAccountList();
                sourceAccount = bankAccountList != null ? bankAccountList
                        .getAccountFromAccountIdentifier(sourceAccountId)
                        : null;
                sourceAvailableBalance = sourceAccount != null ? sourceAccount.getAvailableBalance() : null;
            }

            if (sourceCardId != null) {
                CardList cardList = session.getCardList();
                sourceCard = cardList != null ? cardList
                        .getCardFromCardIdentifier(sourceCardId)
                        : null;
                sourceCardAvailableBalance = sourceCard != null ? sourceCard.getAvailableBalance() : null;
            }
        }

        // Starts as OK, and the else-if chain replaces it with the first failing check. Phone
        // checks run before amount checks, and amount checks before balance checks.
        ValidationResult validation = ValidationResult.OK;

        // For example, a code of three characters gives INVALID_AREA_CODE_LENGHT. A four-character
        // code that does not start with "0" gives INVALID_AREA_CODE. A subscriber number under
        // seven characters gives INVALID_CELL_PHONE.
        if (TextUtils.isEmpty(getCodeMobileNumber())) {
            validation = ValidationResult.EMPTY_AREA_CODE;
        } else if (getCodeMobileNumber().length() < 4) {
            validation = ValidationResult.INVALID_AREA_CODE_LENGHT;
        } else if (!getCodeMobileNumber().startsWith("0")) {
            validation = ValidationResult.INVALID_AREA_CODE;
        } else if (TextUtils.isEmpty(getMobileNumber())) {
            validation = ValidationResult.MISSING_MOBILE_NUMBER;
        } else if (getMobileNumber().length() < 7) {
            validation = ValidationResult.INVALID_CELL_PHONE;
        } else if (amount == null || amount == 0) {
            // error: el monto no tiene valor
            validation = ValidationResult.INVALID_AMOUNT;
        } else if ((amount % multiple) != 0) {
            // MULTIPLO permitido
            validation = ValidationResult.MULTIPLO_AMOUNT;
        } else if (amount < amountDigitelMin) {
            // monto menor al mínimo permitido
            validation = ValidationResult.SMALLER_AMOUNT;
        } else if (amount > amountDigitelMax) {
            // monto mayor al máximo permitido
            validation = ValidationResult.GREATER_AMOUNT;
        } else if (amountProvimillas > 0 && isProvimillas) {
            // el monto debe estar entre los valores de provimillas consultados
            boolean encontrado = false;
            // Provimillas can only be used for an amount equal to one of the cached provimillas
            // amounts. If none matches, REQUEST_PROVIMILLA is returned.
            ArrayList<AmountProvimillas> amountProvimillasList = getCacheAmountProvimillas();
            for (int i = 0; i < amountProvimillasList.size(); i++) {
                AmountProvimillas amount1 = amountProvimillasList.get(i);
                if (amount1.getAmount().equals(amount)) {
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                validation = ValidationResult.REQUEST_PROVIMILLA;
            } else
                if (amountProvimillas < amount) {
                    // Only when provimillas cover less than the amount must the rest come from the
                    // source account, and this branch checks the account whatever isAccount holds.
                    // For example, amount 100, provimillas 60 and balance 30 gives
                    // SMALLER_BALANCE, since 30 < 40.
                    if (sourceAccount == null) {
                        // error: no tiene la cuenta de origen del dinero
                        validation = ValidationResult.MISSING_SOURCE_ACCOUNT;
                    } else if (sourceAvailableBalance.equals(0.0)) {
                        validation = ValidationResult.INSUFFICIENT_BALANCE;
                    } else if (sourceAvailableBalance < (amount - amountProvimillas)) {
                        // error: la cuenta no tiene fondos
                        validation = ValidationResult.SMALLER_BALANCE;
                    }

                }
        } else if (amount > 0) {
            // The account balance must cover the whole amount first. The provimillas-adjusted
            // check after it is reached only if that one passes.
            if (isAccount) {
                if (sourceAccount == null) {
                    // error: no tiene la cuenta de origen del dinero
                    validation = ValidationResult.MISSING_SOURCE_ACCOUNT;
                } else if (sourceAvailableBalance < amount) {
                    // error: la cuenta no tiene fondos
                    validation = ValidationResult.INSUFFICIENT_BALANCE;
                } else if (amountProvimillas > 0 && (sourceAvailableBalance < (amount - amountProvimillas))) {
                    // error: la cuenta no tiene fondos para cubrir monto a recargar
                    validation = ValidationResult.SMALLER_BALANCE;
                }
            } else {

                // Card path: the card's available balance must cover the amount, then the amount
                // less any provimillas.
                if (sourceCard == null) {
                    // error: no tiene la tarjeta de origen del dinero
                    validation = ValidationResult.MISSING_SOURCE_CARD;
                } else if (sourceCardAvailableBalance < amount) {
                    // error: la tarjeta no tiene fondos
                    validation = ValidationResult.INSUFFICIENT_BALANCE_CARD;
                } else if (sourceCardAvailableBalance
                        < amount - amountProvimillas) {
                    // error: la tarjeta no tiene fondos para cubrir monto a
                    // recargar
                    validation = ValidationResult.SMALLER_BALANCE_CARD;
                }
            }
        }

        // The confirmation advice message is cleared only on success. Failures leave any earlier
        // message in place.
        if (validation == ValidationResult.OK) {
            setConfirmationAdviceMessage(null);
        }

        return validation;
    }

    public boolean isFrequent() {
        return frequent;
    }

    // para settear el boolean frecuente

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    /**
     * Invoca el servicio de frecuentes de servicios del cliente.
     */
    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean actiontype) {
        // Requests the client's frequent services with the given action type. Does nothing when no
        // ToolBox is available.
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveServicesFrequentsXmlOperation operation = new RetrieveServicesFrequentsXmlOperation(
                    toolBox, actiontype);
            invokeOperation(operation);
        }
    }

    /**
     * Requests the provimillas value for the given amount. Does nothing when no ToolBox is
     * available.
     */
    public void invokeRetrieveProvimillas(Double amount) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveProvimillasValueXmlOperation operation = new RetrieveProvimillasValueXmlOperation(
                    toolBox, amount);
            invokeOperation(operation);
        }
    }


    /**
     * Mostrar lista de contactos del cliente para utilizar la información de
     * alguno de sus contactos para autollenar el número a recargar.
     */
    @Override
    public void showContactList() {
        // The dialog is typed DIGITEL and shown under ContactListToServicesFragment.TAG on the
        // stored FragmentManager.
        if (manager != null) {

            ContactListToServicesFragment contactListDialogFragment = ContactListToServicesFragment
                    .newInstance();
            contactListDialogFragment
                    .setContactSelectedListener(informationCollapsibleUnit);
            contactListDialogFragment
                    .setContactActionListener(informationCollapsibleUnit);
            contactListDialogFragment
                    .setType(Contact.ContactType.DIGITEL);
            contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);

        }
    }

    /**
     * Cache of provimillas amounts that validate matches the recharge amount against. It is
     * created empty on first access.
     */
    private ArrayList<AmountProvimillas> amountProvimillasList;

    /**
     * Never returns null, because verifyAmountProvimillasList creates the list first.
     */
    public ArrayList<AmountProvimillas> getCacheAmountProvimillas() {
        verifyAmountProvimillasList();
        return amountProvimillasList;
    }

    /**
     * Adds only if the list does not already contain an equal entry. hasAmountProvimillas creates
     * the list before this add runs.
     */
    public void addAmountProvimillas(AmountProvimillas adviceLocation) {
        if (!hasAmountProvimillas(adviceLocation))
            amountProvimillasList.add(adviceLocation);
    }

    public boolean hasAmountProvimillas(AmountProvimillas adviceLocation) {
        verifyAmountProvimillasList();
        return amountProvimillasList.contains(adviceLocation);
    }

    public void verifyAmountProvimillasList() {
        if (amountProvimillasList == null) {
            amountProvimillasList = new ArrayList<AmountProvimillas>();
        }
    }

    public void setInformationCollapsibleUnit(MobileNumberCollapsibleUnit informationCollapsibleUnit) {
        this.informationCollapsibleUnit = informationCollapsibleUnit;
    }

    public interface EventAmountOption {
        public void changeValueSelected(Double amount);
    }


    public interface EventAccountCardOption {
        public void changeAccountCardSelected(boolean isAccount);
    }

    /**
     * Static accessor, so it reads a currency field shared by every instance instead of one
     * process's own value.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
