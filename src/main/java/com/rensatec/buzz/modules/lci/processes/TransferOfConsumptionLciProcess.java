/*
 * Runs a transfer that takes a credit-card (LCI) consumption as its source and sends it to a bank
 * account, keeping the form values and card-movement details in fields that callers fill through
 * setters. Callers pick source cards from the session with getSourceCards, check the form with
 * validate, and then call the invoke methods, which build server operations and pass them to the
 * base invokeOperation. Simulation and transfer-creation responses come back through
 * onNotificationPosted, which stores commission, order and transfer id in inherited and local
 * fields. Later calls read those fields, so invokeTransferSendingOperation needs a transfer id
 * stored by an earlier creation response. The currency value is static, so it is shared across
 * every instance of this process.
 */
package com.rensatec.buzz.modules.lci.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationTransferLciXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveConsultationTransferLciXmlOperation;
import com.rensatec.buzz.modules.security.operations.CreateTransferConsumptionLciXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Process responsible for handling the transfer of an LCI consumption to an account
 */
public class TransferOfConsumptionLciProcess extends BaseTransferOperationProcess {

    /**
     * Beneficiary name that validate requires and that the simulation request sends. It is also
     * what getDestinationSubtitle shows.
     */
    private String selectedBeneficiary;
    private String alias;
    private String destinationAccountName;
    private String destinationAccountEmail;
    private String destinationAccountIban;
    private String order;
    /**
     * Transfer id taken from a successful external-transfer creation response and sent back by
     * invokeTransferSendingOperation. It stays null until such a response arrives and is set to an
     * empty string after a third-party transfer response.
     */
    private String transferId;
    private boolean isContactFromContactList;
    private Result operationResult;
    private Double saldoDis;
    private String srcCardId;
    private String destinationAccountNumber;

    /**
     * Card-movement details set by callers through the setters below. They are passed, together
     * with specialKey, to the consumption-transfer operation in
     * invokeRetrieveTransferConsumptionLciOperation, and any field not set is passed as null.
     */
    private String cuota;
    private String descripcion;
    private String card;
    private String fechaOperacion;
    private String codigoOperacion;
    private String montoOperacion;
    private String lugarOperacion;
    private String numAuto;
    private String fechaContrado;
    private String tipoOperacion;
    private String numMovimiento;
    private String numExtra;
    private String numEmision;
    private String cuentaOrigen;
    private String tipoTarjeta;
    private String specialKey;
    private String fecha;
    private String concepto;
    /**
     * Consumption value sent with cuota in the confirmation request built by
     * invokeRetrieveTransferLciConfirmationOperation.
     */
    private String consumo;
    private String interes;
    private String montoCuota;
    /**
     * Plain flags with accessors further down. No method in this class reads them apart from those
     * accessors.
     */
    private boolean isRetrieve = false;
    private boolean frequent;
    /**
     * Optional title that getTitleMovement shows instead of the generic transfer label; it can be
     * set through setTitleOperation or written directly, since it is public.
     */
    public String titleOperation;

    public Double getSaldoDis() {
        return saldoDis;
    }

    public void setSaldoDis(Double saldoDis) {
        this.saldoDis = saldoDis;
    }

    public String getInteres() {
        return interes;
    }

    public void setInteres(String interes) {
        this.interes = interes;
    }

    public String getMontoCuota() {
        return montoCuota;
    }

    public void setMontoCuota(String montoCuota) {
        this.montoCuota = montoCuota;
    }

    /**
     * Card movements held only for callers; none of the invoke methods here reads them.
     */
    private CardMovement cardMovement;

    private CardMovement selectedMovement;

    /**
     * Stores the source card, destination account number, amount, subject and installment value
     * taken from the caller. The constructor is protected, so other code creates instances through
     * newInstance, which also starts the process.
     */
    protected TransferOfConsumptionLciProcess(String srcCardId, String dstAccountId, Double amount, String subject,
                                              String cuota) {
        this.srcCardId = srcCardId;
        this.destinationAccountNumber = dstAccountId;
        this.amount = amount;
        this.subject = subject;
        this.cuota = cuota;
        // currency is static, so this reset to an empty string also affects any other live
        // instance of this process.
        currency = "";
    }

    /**
     * Creates a new instance of this process
     */
    public static TransferOfConsumptionLciProcess newInstance(Activity act,
                                                              String srcCardId, String dstAccountId, Double amount, String subject,
                                                              String cuota) {

        // Builds the process and starts it on the given Activity before returning it, so callers
        // always receive a started process.
        TransferOfConsumptionLciProcess p = new TransferOfConsumptionLciProcess(srcCardId,
                dstAccountId, amount, subject, cuota);
        p.start(act);
        return p;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return this.getString(R.string.third_party_transfer);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        // Only null falls back to the generic transfer label; an empty title set by a caller is
        // shown as it is.
        return titleOperation == null ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
		return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
        // The destination subtitle is the beneficiary name, so it is null until
        // setSelectedBeneficiary has been called.
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
    }

    public String getSrcCardId() {
        return this.srcCardId;
    }

    /**
     * Set the source account ID
     *
     * @param sourceAccountId
     */
    public void setSrcCardId(String sourceAccountId) {
        this.srcCardId = sourceAccountId;
    }

    public String getDestinationAccountNumber() {
        return this.destinationAccountNumber;
    }

    /**
     * Returns the destination account name
     *
     * @return
     */
    public String getDestinationAccountName() {
        return this.destinationAccountName;
    }

    public String getDestinationAccountEmail() {
        return this.destinationAccountEmail;
    }

    /**
     * Set the destination account email
     *
     * @param email
     */
    public void setDestinationAccountEmail(String email) {
        destinationAccountEmail = email;
    }

    public CardMovement getCardMovement() {
        return cardMovement;
    }

    public void setCardMovement(CardMovement cardMovement) {
        this.cardMovement = cardMovement;
    }

    public String getDestinationAccountIban() {
        return this.destinationAccountIban;
    }

    public CardMovement getSelectedMovement() {
        return selectedMovement;
    }

    public void setSelectedMovement(CardMovement selectedMovement) {
        this.selectedMovement = selectedMovement;
    }

    public String getCuota() {
        return cuota;
    }

    public void setCuota(String cuota) {
        this.cuota = cuota;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public void setFechaOperacion(String fechaOperacion) {
        this.fechaOperacion = fechaOperacion;
    }

    public String getCodigoOperacion() {
        return codigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
    }

    public String getMontoOperacion() {
        return montoOperacion;
    }

    public void setMontoOperacion(String montoOperacion) {
        this.montoOperacion = montoOperacion;
    }

    public String getLugarOperacion() {
        return lugarOperacion;
    }

    public void setLugarOperacion(String lugarOperacion) {
        this.lugarOperacion = lugarOperacion;
    }

    public String getNumAuto() {
        return numAuto;
    }

    public void setNumAuto(String numAuto) {
        this.numAuto = numAuto;
    }

    public String getFechaContrado() {
        return fechaContrado;
    }

    public void setFechaContrado(String fechaContrado) {
        this.fechaContrado = fechaContrado;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public String getNumMovimiento() {
        return numMovimiento;
    }

    public void setNumMovimiento(String numMovimiento) {
        this.numMovimiento = numMovimiento;
    }

    public String getNumExtra() {
        return numExtra;
    }

    public void setNumExtra(String numExtra) {
        this.numExtra = numExtra;
    }

    public String getNumEmision() {
        return numEmision;
    }

    public void setNumEmision(String numEmision) {
        this.numEmision = numEmision;
    }

    public String getCuentaOrigen() {
        return cuentaOrigen;
    }

    public void setCuentaOrigen(String cuentaOrigen) {
        this.cuentaOrigen = cuentaOrigen;
    }

    public String getTipoTarjeta() {
        return tipoTarjeta;
    }

    public void setTipoTarjeta(String tipoTarjeta) {
        this.tipoTarjeta = tipoTarjeta;
    }

    /**
     * Set the destination account IBAN
     *
     * @param destinationAccountIban
     */
    public void setDestinationAccountIban(String destinationAccountIban) {
        this.destinationAccountIban = destinationAccountIban;
    }

    /**
     * Returns the beneficiary selected by the user
     *
     * @return the beneficiary
     */
    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    /**
     * Set the beneficiary selected by the user
     *
     * @param selectedBeneficiary the beneficiary
     */
    public void setSelectedBeneficiary(String selectedBeneficiary) {
        this.selectedBeneficiary = selectedBeneficiary;
    }

    /**
     * Returns the order generated in the operation
     *
     * @return the order generated
     */
    public String getOrder() {
        return order;
    }

    /**
     * Set the order
     *
     * @param order the generated order
     */
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Get the transferId
     *
     * @return the transferId
     */
    public String getTransferId() {
        return transferId;
    }

    /**
     * Set the transferId
     *
     * @param id the transfer id
     */
    public void setTransferId(String id) {
        this.transferId = id;
    }

    /**
     * Indicates if the user selected the contact from the contact list
     *
     * @return true if the contact was selected from the list
     */
    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    /**
     * Set the isContactFromContactList flag
     *
     * @param isContactFromContactList true if the contact was chosen from the contact list
     */
    public void setIsContactFromContactList(boolean isContactFromContactList) {
        this.isContactFromContactList = isContactFromContactList;
    }

    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getConsumo() {
        return consumo;
    }

    public void setConsumo(String consumo) {
        this.consumo = consumo;
    }

    /**
     * The valid source cards for this type of transfer are selected here: credit cards
     * that can do card to account transfers.
     *
     * @param session
     * @return valid source cards for the current context
     */
    public List<Lci> getSourceCards(Session session) {
        // Returns a new list on every call, and it is empty rather than null when the session or
        // its card list is missing.
        ArrayList<Lci> valid = new ArrayList<Lci>();
        if (session != null) {
            LciList cardList = session.getLciList();
            if (cardList != null) {
                int size = cardList.getCount();
                for (int i = 0; i < size; i++) {
                    Lci card = cardList.getLciAtPosition(i);
                    if (card != null) {
                        Lci.CardTransactionsCapabilities capabilities =
                                card.getTransferCapabilities();
                        // A card is kept only when it has transfer capabilities, allows
                        // card-to-account transfers and has the credit type code. For example,
                        // among a debit card with the capability, a credit card with no
                        // capabilities and a credit card with the capability, only the last one is
                        // returned. A card with capabilities whose getTypeCode returns null would
                        // throw here.
                        if (capabilities != null
                                && capabilities.getCanDoCardToAccountTransfers()
                                && card.getTypeCode().equals(Lci.CardType.CREDIT)) {
                            valid.add(card);
                        }
                    }
                }
            }
        }
        return valid;
    }


  /**
   * Builds the LCI consultation request from the session's host session id, card number and the
   * source card id, then hands it to invokeOperation. It does nothing when there is no toolbox.
   */
  public XmlHttpClient.OperationInformation invokeRetrieveTransferLciOperation() {
    ToolBox toolbox = getToolBox();
    String accountNumber = getSrcCardId();
    if (toolbox != null) {
      Session session = getSession();
      // Needs a session that holds a session user once a toolbox exists; the user supplies both
      // the host session id and the card number.
      SessionUser sessionUser = session.getSessionUser();
      RetrieveConsultationTransferLciXmlOperation operation =
              new RetrieveConsultationTransferLciXmlOperation(toolbox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(),
                      accountNumber, true);
      invokeOperation(operation);
    }
    // Returns null whether or not the request was started, so callers cannot track the request
    // through this return value.
    return null;
  }

  public XmlHttpClient.OperationInformation invokeRetrieveTransferLciConfirmationOperation() {
    ToolBox toolbox = getToolBox();
    if (toolbox != null) {
      Session session = getSession();

      // The first account of the session receives the transfer
      BankAccount bankAccount = session.getBankAccountList().getAccountList().get(0);
      // The session must hold at least one bank account, because get(0) on an empty list throws
      // IndexOutOfBoundsException. The IBAN of that account becomes the destination of the
      // confirmation request.
      String cuentaCAD = bankAccount.getIBAN();
      RetrieveConfirmationTransferLciXmlOperation lciOperation =
              new RetrieveConfirmationTransferLciXmlOperation(toolbox, srcCardId, cuentaCAD, consumo, cuota);
      invokeOperation(lciOperation);
    }
    return null;
  }

    /**
     * Validate if all the fields are OK
     *
     * @return if all fields are OK
     */
    public ValidationResult validate() {

        getSession();
        String destinationAccount = destinationAccountIban;
        String beneficiary = selectedBeneficiary;
        String email = destinationAccountEmail;

        ValidationResult result;

        // The checks run in a fixed order and the first one that fails decides the result. For
        // example, with an IBAN set, an empty beneficiary and an amount of 0, the result is
        // EMPTY_BENEFICIARY, not SMALLER_AMOUNT.
        if (TextUtils.isEmpty(destinationAccount)) {
            result = ValidationResult.EMPTY_DESTINATION_ACCOUNT;

        } else if (TextUtils.isEmpty(beneficiary)) {
            result = ValidationResult.EMPTY_BENEFICIARY;

        } else if (!TextUtils.isEmpty(email)
                && !Tools.isValidEmailAddress(email)) {
            // Email is optional: an empty value passes, and a non-empty value must pass
            // Tools.isValidEmailAddress.
            result = ValidationResult.INVALID_BENEFICIARY_EMAIL;

        } else if (amount < 1) {
            // Amounts below 1 are rejected, so 0.5 gives SMALLER_AMOUNT while 1.0 passes. amount
            // is unboxed here, so a null amount throws instead of returning a result.
            result = ValidationResult.SMALLER_AMOUNT;

        } else {
            result = ValidationResult.OK;
            // A successful check also clears any confirmation advice message left over from
            // earlier.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    private AmountValidation isValidAmount(Double amount, String sourceAccount) {
        AmountValidation result = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount(sourceAccount);
            Double maximumAmount = getMaximumAmount(sourceAccount);

            if (amount > 0
                    && (minimumAmount == null || amount >= minimumAmount)
                    && (maximumAmount == null || amount <= maximumAmount)) {
                result = AmountValidation.VALID;

            } else if (amount > 0 && minimumAmount != null
                    && amount < minimumAmount) {
                result = AmountValidation.SMALLER;

            } else if (maximumAmount != null && amount > maximumAmount) {
                result = AmountValidation.GREATER;

            } else if (amount <= 0) {
                result = AmountValidation.INVALID;
            }
        }
        return result;
    }

    @CheckForNull
    public Double getMinimumAmount(String sourceAccount) {
        // Looks up the base-class limit for the ACCOUNT_TRANSFER operation on the given source
        // account. The result may be null when no limit is known.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER,
                    sourceAccount);

    }

    @CheckForNull
    public Double getMaximumAmount(String sourceAccount) {
        // Same lookup as getMinimumAmount but for the upper bound; it may also return null.
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER,
                    sourceAccount);

    }

    /**
     * Requests a simulation of the transfer to the destination IBAN for the beneficiary and
     * amount, in the main currency literal. Its response is handled in onNotificationPosted, which
     * stores the quoted commission.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        XmlHttpClient.OperationInformation operationInfo = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String destinationAccount = getDestinationAccountIban();
            String selectedBeneficiary = getSelectedBeneficiary();
            Double amount = getAmount();

            RetrieveAccountExternalTransferSimulationJsonOperation op =
                    new RetrieveAccountExternalTransferSimulationJsonOperation(toolBox, null,
                            destinationAccount, selectedBeneficiary, Tools.getMainCurrencyLiteral(), amount);
            // operationInfo stays null when there is no toolbox, so a null return means nothing
            // was sent.
            operationInfo = invokeOperation(op);
        }
        return operationInfo;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            // Builds a frequent-transfer verification request for the destination IBAN. It returns
            // the operation info, or null when there is no toolbox.
            RetrieveVerifyTransferFrequentXmlOperation operation =
                    new RetrieveVerifyTransferFrequentXmlOperation(toolbox,
                            getDestinationAccountIban(), "C");
            return invokeOperation(operation);
        }
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        getToolBox();
        return null;
    }

    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
        XmlHttpClient.OperationInformation operationInfo = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // Sends the stored transfer id, so a successful external-transfer creation response
            // must have been processed first; otherwise the id is null, or empty after a
            // third-party response.
            CreateAccountTransferSendingJsonOperation op =
                    new CreateAccountTransferSendingJsonOperation(toolBox, null, getTransferId());
            operationInfo = invokeOperation(op);
        }
        return operationInfo;
    }

    public XmlHttpClient.OperationInformation invokeRetrieveTransferConsumptionLciOperation() {
        ToolBox toolBox = getToolBox();

        // Passes every card-movement field plus cuota and specialKey to the operation. Unlike the
        // other invoke methods, this one does not check for a toolbox before building the request,
        // and it always returns null.
        CreateTransferConsumptionLciXmlOperation lciOperation = new CreateTransferConsumptionLciXmlOperation(
                toolBox, card, fechaOperacion, codigoOperacion, montoOperacion, lugarOperacion, numAuto, fechaContrado, descripcion, numMovimiento,
                numExtra, numEmision, cuentaOrigen, tipoTarjeta, cuota, specialKey);

        invokeOperation(lciOperation);

        return null;
    }

    /**
     * Process the retrieval of the head of the legal info URL
     *
     * @param url the url to retrieve
     */
    public void retrieveLegalInfoUrlHead(String url) {
        Updater updater = getUpdater();
        // The request is made only when an updater exists and the URL is not empty. This object is
        // passed as the receiver, together with a fixed tag string.
        if (updater != null && !TextUtils.isEmpty(url)) {
            updater.retrieveResource(url,
                    5,
                    "retrieveLegalInfoUrlHead", this);
        }
    }

    @Override
    protected void onNotificationPosted(String id, Object data) {
        // The base handler runs first for every notification; this override then dispatches only
        // on the three operation ids below and leaves all other ids to the base handling.
        super.onNotificationPosted(id, data);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser response = JSONParserResponse.getJSONParser(data);
            // The instanceof checks make sure a parser of a different type under the same id is
            // ignored instead of causing a ClassCastException. Only responses that pass
            // successfulResponse update any state.
            if (response instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                if (successfulResponse((RetrieveAccountExternalTransferSimulationJsonOperation) response)) {
                    processOperationSimulation((RetrieveAccountExternalTransferSimulationJsonOperation) response);
                }
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser response = JSONParserResponse.getJSONParser(data);
            if (response instanceof CreateAccountExternalTransferJsonOperation) {
                if (successfulResponse((CreateAccountExternalTransferJsonOperation) response)) {
                    processOperation((CreateAccountExternalTransferJsonOperation) response);
                }
            }
        } else if (CreateAccountThirdPartyTransferXmlOperation.OPERATION_ID.equals(id)) {
            DocumentParser response = DocumentParserResponse.getDocumentParser(data);
            if (response instanceof CreateAccountThirdPartyTransferXmlOperation) {
                if (successfulResponse((CreateAccountThirdPartyTransferXmlOperation) response)) {
                    processOperation((CreateAccountThirdPartyTransferXmlOperation) response);
                }
            }
        }
    }

    private void processOperationSimulation(
            RetrieveAccountExternalTransferSimulationJsonOperation op) {
        if (op != null) {
            // Copies the quoted commission and its currency into the inherited fields; order and
            // transfer id are not touched by a simulation.
            Double commission = op.getOrderCommission();
            String comissionCurrency = op.getOrderCommissionCurrency();
            setComission(commission);
            setComissionCurrency(comissionCurrency);
        }
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    private void processOperation(CreateAccountExternalTransferJsonOperation op) {
        if (op != null) {
            // Takes order, commission, commission currency and transfer id from the creation
            // response, and uses the session's last logged user name as the origin subtitle, or
            // null without a session. The stored transfer id is what
            // invokeTransferSendingOperation later sends.
            String order = op.getOrder();
            Double commission = op.getOrderCommission();
            String comissionCurrency = op.getOrderCommissionCurrency();
            String transferId = op.getId();
            Session session = getSession();

            String originSubtitle = null;
            if (session != null) {
                originSubtitle = session.getLastLoggedUserName();
            }
            setOrder(order);
            setComission(commission);
            setComissionCurrency(comissionCurrency);
            setOriginSubtitle(originSubtitle);
            setTransferId(transferId);
        }
    }

    private void processOperation(CreateAccountThirdPartyTransferXmlOperation op) {
        if (op != null) {
            // The third-party XML response supplies no values here, so order, commission currency
            // and transfer id are set to empty strings and commission to 0.0. Only the origin
            // subtitle comes from the session.
            String order = "";
            Double commission = 0.0;
            String comissionCurrency = "";
            String transferId = "";
            Session session = getSession();

            String originSubtitle = null;
            if (session != null) {
                originSubtitle = session.getLastLoggedUserName();
            }
            setOrder(order);
            setComission(commission);
            setComissionCurrency(comissionCurrency);
            setOriginSubtitle(originSubtitle);
            setTransferId(transferId);
        }
    }

    @Override
    public void onClosingFromConfirmation() {
        // Records the user closing the confirmation screen under a fixed trace name.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records the user going back from confirmation to edit the transfer.
        traceUserInteraction("appStandaloneTransferEdit");
    }

    /**
     * Within this class, validate yields only OK, EMPTY_DESTINATION_ACCOUNT, EMPTY_BENEFICIARY,
     * INVALID_BENEFICIARY_EMAIL and SMALLER_AMOUNT.
     */
    public static enum ValidationResult {
        OK, MISSING_SOURCE_ACCOUNT, INVALID_DESTINATION_ACCOUNT, EMPTY_DESTINATION_ACCOUNT, EMPTY_BENEFICIARY, INVALID_BENEFICIARY, INVALID_BENEFICIARY_EMAIL, INVALID_ACCOUNT_NUMBER_LENGTH, INVALID_AMOUNT, NOT_AVAILABLE_AMOUNT, EMPTY_AMOUNT, GREATER_AMOUNT, SMALLER_AMOUNT, EQUALS_ACCOUNT, ACCOUNT_ERROR;
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public boolean isFrequent() {
        return this.frequent;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Reads the static currency, which the constructor resets to an empty string and setCurrency
     * overwrites for every instance.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Writes the static field, so a value set through one instance is seen by every instance
        // of this process.
        TransferOfConsumptionLciProcess.currency = currency;
    }
}
