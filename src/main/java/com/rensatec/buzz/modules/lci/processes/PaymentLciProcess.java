/*
 * Drives the payment of an LCI credit card's movements from a bank account, on top of the shared
 * transfer process base class. A caller gets a started instance from newInstance and then fills
 * many plain properties (amounts, interest, dates, codes, special key). The invoke methods send
 * consultation, movement detail and total or partial confirmation requests, reading the movement
 * chosen at the session's current position. validate checks the destination IBAN, beneficiary and
 * optional email, and onNotificationPosted copies order, commission and transfer id from external
 * or third-party transfer responses into the process. getSourceCards and getSourceAccounts filter
 * the session's cards and accounts.
 */
package com.rensatec.buzz.modules.lci.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationPaymentLciPartialXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationPaymentLciTotalXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveConsultationPaymentLciXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciMovementsXmlOperation;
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

public class PaymentLciProcess extends BaseTransferOperationProcess {

    /**
     * Set through setIsContactFromContactList; nothing in this class reads it apart from its
     * getter.
     */
    private boolean isContactFromContactList;
    private String transferId;
    private String alias;
    private String cuota;
    private String descripcion;
    private String card;
    private String fechaOperacion;
    private String codigoOperacion;
    private String montoOperacion;
    private String lugarOperacion;
    private String numAuto;
    private String fechaContrato;
    private String tipoOperacion;
    private String numMovimiento;
    private String numExtra;
    private String numEmision;
    private String cuentaOrigen;
    private String tipoTarjeta;
    private String srcCardId;
    private String destinationAccountNumber;
    private String destinationAccountName;
    private String destinationAccountEmail;
    private String destinationAccountIban;
    private String fecha;
    private String monto;
    private String consumo;
    private String concepto;
    /**
     * Boxed Double, so it stays null until setSaldoDis is called; callers must handle null before
     * unboxing.
     */
    private Double saldoDis;
    /**
     * Overrides the base class's special key accessors, and both confirmation requests below send
     * this value, so it must be set before invoking them.
     */
    private String specialKey;
    /**
     * Public and also settable; getTitleMovement uses it when non-null and otherwise falls back to
     * the generic transfer string.
     */
    public String titleOperation;
    private String interes;
    private String montoCuota;
    public String numExt;
    /**
     * Outstanding amount sent by the total confirmation request, while montoParcial is stored for
     * callers and not sent by any request here.
     */
    private String montoPendiente;
    private String montoParcial;

    /**
     * Primitive int, so it reads 0 until setTipoPago is called; nothing in this class branches on
     * it.
     */
    private int tipoPago;

    public  int getTipoPago() {
        return tipoPago;
    }

    public  void setTipoPago(int tipoPago) {
        this.tipoPago = tipoPago;
    }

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


    public String getNumExt() {
        return numExt;
    }

    public void setNumExt(String numExt) {
        this.numExt = numExt;
    }

    /**
     * Held only for callers; the invoke methods below do not read it and instead take the movement
     * at session.getPosition().
     */
    private CardMovement selectedMovement;

    public String getMontoPendiente() {
        return montoPendiente;
    }

    public void setMontoPendiente(String montoPendiente) {
        this.montoPendiente = montoPendiente;
    }

    public String getMontoParcial() {
        return montoParcial;
    }

    public void setMontoParcial(String montoParcial) {
        this.montoParcial = montoParcial;
    }

    /**
     * Outcome codes for validation; validate in this class returns only OK,
     * EMPTY_DESTINATION_ACCOUNT, EMPTY_BENEFICIARY or INVALID_BENEFICIARY_EMAIL.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_CARD,
        MISSING_DESTINATION_ACCOUNT,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,
        EMPTY_DESTINATION_ACCOUNT,
        EMPTY_BENEFICIARY,
        INVALID_BENEFICIARY,
        INVALID_BENEFICIARY_EMAIL,
        INVALID_ACCOUNT_NUMBER_LENGTH,
        INVALID_AMOUNT,
        NOT_AVAILABLE_AMOUNT,
        EMPTY_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        EQUALS_ACCOUNT,
        ACCOUNT_ERROR,
    }

    /**
     * Beneficiary name checked by validate and shown as the destination subtitle.
     */
    private String selectedBeneficiary;
    /**
     * Stored here through the overridden accessors rather than in the base class, and may be null,
     * as the annotation on the getter says.
     */
    private Result operationResult;

    public String getOrder() {
        return order;
    }
    public boolean isFrequent() {
        return frequent;

    }
    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Filled from the external transfer response in processOperation, or reset to an empty string
     * after a third-party transfer response.
     */
    private String order;
    private boolean frequent;

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }
    public void setAlias(String alias){
        this.alias = alias;
    }
    public String getAlias(){
        return this.alias;
    }


    /**
     * Plain flag with a false default; only its accessors touch it.
     */
    private boolean isRetrieve = false;

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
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

    public String getFechaContrato() {
        return fechaContrato;
    }

    public void setFechaContrato(String fechaContrato) {
        this.fechaContrato = fechaContrato;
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



    public void setDestinationAccountIban(String destinationAccountIban) {
        this.destinationAccountIban = destinationAccountIban;
    }
    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public void setSelectedBeneficiary(String selectedBeneficiary) {
        this.selectedBeneficiary = selectedBeneficiary;
    }

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    public void setIsContactFromContactList(boolean isContactFromContactList) {
        this.isContactFromContactList = isContactFromContactList;
    }

    /**
     * Protected, so outside code in other packages gets instances through newInstance, which also
     * starts the process.
     */
    protected PaymentLciProcess(String srcCardId, String dstAccountId, Double amount,
                                String subject, String cuota) {
        this.srcCardId = srcCardId;
        this.destinationAccountNumber = dstAccountId;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        // currency is static, so this assignment clears the shared value for every live instance
        // each time a process is constructed.
        this.currency = "";
        this.subject = subject;
        this.cuota = cuota;
    }

    /**
     * Builds the process and immediately calls start(activity) before returning it, so the
     * returned object is already running.
     */
    public static PaymentLciProcess newInstance(Activity activity, String srcCardId, String dstAccountId, Double amount,
                                                String subject, String cuota) {
        final PaymentLciProcess transfer
                = new PaymentLciProcess(srcCardId, dstAccountId, amount, subject, cuota);

        transfer.start(activity);

        return transfer;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.third_party_transfer);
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
        // Only null selects the fallback; an empty titleOperation is returned as is.
        return (titleOperation == null) ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        // Looks up the movement subtitle from the session's literals under the transactions
        // section.
        return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
        // May return null when no beneficiary has been selected.
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        // Returns false so the base process skips fetching account limits for this flow.
        return false;
    }

    public String getSrcCardId() {
        return srcCardId;
    }

    public void setSrcCardId(String srcCardId) {
        this.srcCardId = srcCardId;
    }

    public String getDestinationAccountNumber() {
        return destinationAccountNumber;
    }

    public String getDestinationAccountName() {
        return destinationAccountName;
    }

    public String getDestinationAccountEmail() {
        return destinationAccountEmail;
    }

    public void setDestinationAccountEmail(String destinationAccountEmail) {
        this.destinationAccountEmail = destinationAccountEmail;
    }

    /**
     * Returns the IBAN that both validate and invokeConfirmationOperation use as the destination
     * account.
     */
    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    public CardMovement getSelectedMovement() {
        return selectedMovement;
    }

    public void setSelectedMovement(CardMovement selectedMovement) {
        this.selectedMovement = selectedMovement;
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

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    @CheckForNull
    @Override
    public Result getOperationResult() {
        return operationResult;
    }


    /**
     * Walks the session's LCI list by index and keeps only cards whose capabilities allow
     * card-to-account transfers and whose type code is CREDIT. A null session or list yields an
     * empty list, and null entries or cards without capabilities are skipped.
     */
    public List<Lci> getSourceCards(Session session) {

        List<Lci> result = new ArrayList<Lci>();

        if (session != null) {

            final LciList cardList = session.getLciList();

            if (cardList != null) {

                final int count = cardList.getCount();

                for (int i = 0; i < count; i++) {

                    final Lci card = cardList.getLciAtPosition(i);

                    if (card != null) {

                        final Lci.CardTransactionsCapabilities transactionsCapabilities
                                = card.getTransferCapabilities();

                        if (transactionsCapabilities != null
                                && transactionsCapabilities.getCanDoCardToAccountTransfers()) {

                            Lci.CardType cardType = card.getTypeCode();


                                // The capability check above runs first, so only transfer-capable
                                // cards reach this type test.
                                if ( cardType.equals(Lci.CardType.CREDIT) ) {
                                    result.add(card);
                                }

                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Keeps the session accounts whose capabilities allow receiving card-to-account transfers; a
     * null session or account list gives an empty list and null entries are skipped.
     */
    public List<BankAccount> getSourceAccounts(Session session) {

        List<BankAccount> result = new ArrayList<BankAccount>();

        if (session != null) {

            final BankAccountList bankAccountList = session.getBankAccountList();

            if (bankAccountList != null) {

                final int count = bankAccountList.getCount();

                for (int i = 0; i < count; i++) {

                    final BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);

                    if (bankAccount != null) {

                        final BankAccount.BankAccountTransactionsCapabilities transactionsCapabilities = bankAccount.getTransferCapabilities();

                        if (transactionsCapabilities != null
                                && transactionsCapabilities.getCanReceiveCardToAccountTransfers()) {

                            result.add(bankAccount);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends the payment consultation request for srcCardId with the host session id of the logged
     * user. The OperationInformation from invokeOperation is not kept, so this method returns null
     * in every case.
     */
    public XmlHttpClient.OperationInformation invokeRetrievePayLciOperation() {
        final ToolBox toolBox = getToolBox();
        getSrcCardId();
        if (toolBox != null) {
            // getSession() is not null-checked here, so a session with a user must exist whenever
            // a tool box is available.
            final SessionUser sessionUser = getSession().getSessionUser();
            final RetrieveConsultationPaymentLciXmlOperation operation =
                    new RetrieveConsultationPaymentLciXmlOperation(toolBox, sessionUser.getHostSessionId(),
                            srcCardId,null,true);

            invokeOperation(operation);
        }

        return null;
    }


    /**
     * Requests the details of one LCI movement: the movement at session.getPosition() in the
     * session's LCI movement list supplies card id, movement number, extra number, interest,
     * instalment, type and operation date. Like the other invoke methods here it returns null.
     */
    public XmlHttpClient.OperationInformation invokeRetrievePaymentLciConfirmationOperation() {
        final ToolBox toolBox = getToolBox();
            if (toolBox != null) {
                final Session session = getSession();
                final SessionUser sessionUser = getSession().getSessionUser();
                final CardMovementList cardMovementList = session.getLciMovementsListList();
                // The list and the position come from the session, so the caller must set both
                // before this call; no null check guards the list or the chosen movement.
                CardMovement cardMovement=cardMovementList.elementAt(session.getPosition());
                final RetrieveLciMovementsXmlOperation operation =
                        new RetrieveLciMovementsXmlOperation(toolBox, sessionUser.getHostSessionId()
                                ,null,cardMovement.getCardId(), cardMovement.getNumMov(), cardMovement.getNumExt(),
                                cardMovement.getNumInteres(),cardMovement.getCuota(), cardMovement.getTipoLci(),
                                cardMovement.getOperationDate());

                invokeOperation(operation);
            }

        return null;
    }

    /**
     * Confirms a total payment. The amount fields (montoPendiente, interes, montoCuota), the
     * operation date, code, concept and special key come from this process, while extra and
     * movement numbers come from the movement at the session position. All of these should be set
     * before the call; the method returns null.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveConfirmationPaymentLciXmlOperation() {
        final ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            final Session session = getSession();
            final CardMovementList cardmovementList = session.getLciMovementsListList();
            CardMovement cardMovement= cardmovementList.elementAt(session.getPosition());

            final RetrieveConfirmationPaymentLciTotalXmlOperation operation =
                    new RetrieveConfirmationPaymentLciTotalXmlOperation(toolBox,srcCardId ,cuentaOrigen,montoPendiente,interes,montoCuota,
                            cardMovement.getNumExt(), cardMovement.getNumMov(),fechaOperacion, codigoOperacion, concepto,specialKey);

            invokeOperation(operation);
        }

        return null;
    }

    /**
     * Confirms a partial payment with consumo and monto instead of the pending amount and
     * instalment fields, plus interest and the special key. The movement at the session position
     * again supplies its movement and extra numbers.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveConfirmationPaymentLciPartialXmlOperation() {
        final ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            final Session session = getSession();
            final SessionUser sessionUser = getSession().getSessionUser();
            final CardMovementList cardmovementList = session.getLciMovementsListList();
            CardMovement cardMovement= cardmovementList.elementAt(session.getPosition());
            final RetrieveConfirmationPaymentLciPartialXmlOperation operation =
                    new RetrieveConfirmationPaymentLciPartialXmlOperation(toolBox,srcCardId ,cuentaOrigen,
                            consumo,monto,cardMovement.getNumMov(), cardMovement.getNumExt(),interes,
                            specialKey);
            invokeOperation(operation);
        }

        return null;
    }

    /**
     * Checks run in a fixed order and the first failure wins, e.g. IBAN set, beneficiary empty and
     * email malformed returns EMPTY_BENEFICIARY. The email is optional: an empty value passes and
     * only a non-empty malformed one fails.
     */
    public ValidationResult validate() {
        ValidationResult result = null;
        // Validation reads the IBAN field, not destinationAccountNumber, so a process built with
        // only an account number still reports an empty destination.
        final String destinationAccount = destinationAccountIban;
        final String beneficiaryName = selectedBeneficiary;
        final String email = destinationAccountEmail;

        if (TextUtils.isEmpty(destinationAccount)) {
            result = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        } else if (TextUtils.isEmpty(beneficiaryName)) {
            result = ValidationResult.EMPTY_BENEFICIARY;
        } else if(!TextUtils.isEmpty(email) && !Tools.isValidEmailAddress(email)) {
            result = ValidationResult.INVALID_BENEFICIARY_EMAIL;
        } else {
            result = ValidationResult.OK;
            // A passing validation clears any confirmation advice message left over from an
            // earlier attempt.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    @CheckForNull
    public Double getMinimumAmount() {
        return Constants.MIN_AMOUNT_TRANSFER;
    }

    /**
     * The upper bound is the card's available balance, and null when no card is given, so callers
     * must treat null as unknown.
     */
    @CheckForNull
    public Double getMaximumAmount(Lci card) {
        return (card != null) ? card.getAvailableBalance() : null;
    }

    /**
     * Sends the frequent-transfer verification for the destination IBAN with the fixed flag "C"
     * and, unlike the LCI invoke methods, returns the OperationInformation from invokeOperation,
     * or null with no tool box.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            final RetrieveVerifyTransferFrequentXmlOperation operation
                    = new RetrieveVerifyTransferFrequentXmlOperation(toolBox, getDestinationAccountIban(),"C");
            result = invokeOperation(operation);
        }

        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // Not needed. This process uses invokeTransferSendingOperation
        return null;
    }

    /**
     * Sends the transfer using the id stored by processOperation. It therefore depends on a prior
     * external transfer response; after a third-party response the id is an empty string.
     */
    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            final CreateAccountTransferSendingJsonOperation operation
                    = new CreateAccountTransferSendingJsonOperation(toolBox, null, getTransferId());

            result = invokeOperation(operation);
        }

        return result;
    }

    /**
     * Does nothing when there is no updater or the URL is null or empty; otherwise it asks the
     * updater for the resource, tagging the request with this method's name and passing this
     * process as the last argument.
     */
    public void retrieveLegalInfoUrlHead(String legalInfoUrl) {
        final Updater updater = getUpdater();

        if (updater != null && !TextUtils.isEmpty(legalInfoUrl)) {
            updater.retrieveResource(
                    legalInfoUrl,
                    5,
                    "retrieveLegalInfoUrlHead",
                    this
            );
        }
    }

    /**
     * The base class handles every notification first. Then only three operation ids are acted on
     * here, and each response is used only when its parser has the expected operation type and
     * successfulResponse accepts it, so mismatched or failed responses are ignored silently.
     */
    @Override
    protected void onNotificationPosted(String msg, Object response) {
        super.onNotificationPosted(msg, response);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(msg)) {
            final JSONParser jsonResponse = JSONParserResponse.getJSONParser(response);
            if (jsonResponse instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                final RetrieveAccountExternalTransferSimulationJsonOperation operation
                        = (RetrieveAccountExternalTransferSimulationJsonOperation) jsonResponse;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(msg)) {
            final JSONParser jsonResponse = JSONParserResponse.getJSONParser(response);
            if (jsonResponse instanceof CreateAccountExternalTransferJsonOperation) {
                final CreateAccountExternalTransferJsonOperation operation
                        = (CreateAccountExternalTransferJsonOperation) jsonResponse;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        } else if (CreateAccountThirdPartyTransferXmlOperation.OPERATION_ID.equals(msg)) {
            final DocumentParser xmlResponse = DocumentParserResponse.getDocumentParser(response);
            if (xmlResponse instanceof CreateAccountThirdPartyTransferXmlOperation) {
                final CreateAccountThirdPartyTransferXmlOperation operation
                        = (CreateAccountThirdPartyTransferXmlOperation) xmlResponse;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        }
    }

    /**
     * Copies only commission and its currency from a simulation; order and transfer id are left
     * untouched.
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation operation) {
        if (operation != null) {
            final Double orderComission = operation.getOrderCommission();
            final String orderComissionCurrency = operation.getOrderCommissionCurrency();

            setComission(orderComission);
            setComissionCurrency(orderComissionCurrency);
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

    /**
     * Stores everything later steps need from an external transfer response. The id becomes the
     * transfer id read by invokeTransferSendingOperation, and the origin subtitle becomes the last
     * logged user name, or null without a session.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {
        if (operation != null) {
            final String order = operation.getOrder();
            final Double orderComission = operation.getOrderCommission();
            final String orderComissionCurrency = operation.getOrderCommissionCurrency();
            final String id = operation.getId();
            final Session session = getSession();
            final String currentUserName
                    = (session != null) ? session.getLastLoggedUserName() : null;

            setOrder(order); // Save it for later
            setComission(orderComission);
            setComissionCurrency(orderComissionCurrency);
            setOriginSubtitle(currentUserName);
            setTransferId(id);
        }
    }

    /**
     * A third-party transfer response carries no order data here, so order, currency and id are
     * reset to empty strings and commission to 0.0, while the origin subtitle still gets the last
     * logged user name.
     */
    private void processOperation(CreateAccountThirdPartyTransferXmlOperation operation) {
        if (operation != null) {
            final String order = "";
            final Double orderComission = 0.0;
            final String orderComissionCurrency = "";
            final String id = "";
            final Session session = getSession();
            final String currentUserName
                    = (session != null) ? session.getLastLoggedUserName() : null;

            setOrder(order); // Save it for later
            setComission(orderComission);
            setComissionCurrency(orderComissionCurrency);
            setOriginSubtitle(currentUserName);
            setTransferId(id);
        }
    }

    /**
     * Only traces the user's abort from the confirmation screen; no state of the process changes.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    /**
     * Traces the return to editing; the process keeps all values already set.
     */
    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
    }

    @Override
    public  void setCurrency(String currency) {
        // currency is a static member, so this value is shared by every instance of the process.
        PaymentLciProcess.currency = currency;
    }

    /**
     * Static, so it returns whatever any instance, or the constructor's reset to an empty string,
     * last stored.
     */
    public static String getCurrency() {
        return PaymentLciProcess.currency;
    }
}
