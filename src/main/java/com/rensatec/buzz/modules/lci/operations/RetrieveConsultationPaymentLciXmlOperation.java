/*
 * Queries the BM2502 LCI payment listing for a card and turns the reply into card details plus a
 * list of payment movements. The constructor stores the given session id, card number and
 * initial-request flag, and reads the client number from the session user. setup builds the
 * request, falling back to the session's first LCI entry when no card number was given.
 * processXmlResponse then produces lciDetails and lciMovementList for callers to read through
 * getters. Both stay null when the reply has no lisDetalle entries. position and initialRequest
 * are only stored and returned.
 */
package com.rensatec.buzz.modules.lci.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

public class RetrieveConsultationPaymentLciXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveConsultationPaymentLciXmlOperation";

    /**
     * Reply layout: a BM2502 root with the response code, description and montoDisponible, plus
     * repeating lisDetalle entries that each describe one movement.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM2502", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("montoDisponible"),
                    new ElementDescription("lisDetalle", new ElementDescription[]{
                            new ElementDescription("indPago"),
                            new ElementDescription("numTdc"),
                            new ElementDescription("tipoLci"),
                            new ElementDescription("fecha"),
                            new ElementDescription("monto"),
                            new ElementDescription("codOper"),
                            new ElementDescription("cuota"),
                            new ElementDescription("interes"),
                            new ElementDescription("numExt"),
                            new ElementDescription("movimiento"),


                    }),
            }),
    });

    protected String sessionId;
    protected String numClient;
    protected String cardNumber;
    private CardMovementList lciMovementList;
    private Lci.CardDetails lciDetails;
    /**
     * Set by callers through setPosition and returned by getPosition; no other code in this class
     * reads it.
     */
    private String position;


    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Initial request for the transactions.
     */
    private boolean initialRequest;

    /**
     * sessionId comes from the caller, while numClient is read from the session user at
     * construction.
     */
    public RetrieveConsultationPaymentLciXmlOperation(ToolBox toolbox,
                                                      String sessionId, String cardNumber, String accountNumber, boolean initialRequest) {

        super(toolbox, RESPONSE_DECLARATION, "BM2502");

        Session session = toolbox.getSession();
        SessionUser user = session.getSessionUser();
        this.sessionId = sessionId;
        this.numClient = user.getClientNumber();

        this.cardNumber = cardNumber;
        this.initialRequest = initialRequest;

    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;

        /**
         * Add the request information only when the operation code is available
         */
        if (!TextUtils.isEmpty(this.code)) {
            /** Add the necessary params */
            this.request = createRequest(this.toolbox, this.code, this.sessionId, this.numClient, this.cardNumber);
        }

    }



    /**
     * Returns null when the toolbox, its application or the context is missing, and setup then
     * stores that null as the request. number is the card number sent as numTdc.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId,
                                                           String numCliente, String number) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = (toolbox != null ? toolbox.getApplication() : null);
        Context context = (application != null ? application.getApplicationContext() : null);
        if (context != null) {

            Session session = toolbox.getSession();

            // Without a card number, fall back to the first card of the session
            if (number == null || number.equals("")) {

                Lci loanCard = null;
                // String.valueOf turns the Lci object into its toString text, or into "null" when
                // position 0 yields null.
                loanCard = session.getLciList().getLciAtPosition(0);
                number = String.valueOf(loanCard);

            }
            Element operation = new Element("bbva", new Element[]{
                    new Element("cod").setText("BM2502"),
                    new Element("numTdc").setText(number),
                    new Element("numCliente").setText(numCliente),
                    new Element("idUser").setText("adminf"),
                    new Element("idSesion").setText(sessionId)
            });
            String content = XmlHttpOperation.XmlRequestInformation.generateBody( operation);


            request = new XmlHttpClient.XMLRequestInformation(content);


        }

        return request;
    }

    /**
     * Card details are parsed before the movement list, and each parser returns null for a null
     * root.
     */
    @Override
    public void processXmlResponse(Element rootNode) {
        lciDetails = lciDetailsFromXml(rootNode);
        lciMovementList = lciMovementListFromXML(rootNode);

        this.toolbox.getSession();
    }

    /**
     * Builds one CardMovement per lisDetalle entry, in reply order. Returns null, never an empty
     * list, when the root is null or has no entries.
     */
    private CardMovementList lciMovementListFromXML(Element response){

        CardMovementList cardMovementList = null;

        if (response != null) {


            final int PaymentMovementLength = response.getElementCount("lisDetalle");
            if (PaymentMovementLength > 0) {

                /** create the new list */
                cardMovementList = new CardMovementList();
                // Positions count down while original order counts up. With 3 entries, entry 0
                // gets order 0 and position "2", entry 1 gets order 1 and position "1", and entry
                // 2 gets order 2 and position "0".
                long reversDOrder = PaymentMovementLength;
                for (int i=0; i<PaymentMovementLength; i++) {
                    final Element listElement = response.getElement("lisDetalle", i);

                    Double amount = Tools.decimalFromElement(listElement.getElement("monto"));
                    // Dates are parsed with Tools.parseVEDate, while monto goes through
                    // Tools.decimalFromElement. The other fields are taken as raw text.
                    Date movementDate = Tools.parseVEDate(listElement.getElement("fecha").getText());
                    String cardNumber = listElement.getElement("numTdc").getText();
                    String cuota = listElement.getElement("cuota").getText();
                    String description =listElement.getElement("tipoLci").getText();
                    String numInteres = listElement.getElement("interes").getText();
                    String numExt = listElement.getElement("numExt").getText();
                    String numMov = listElement.getElement("movimiento").getText();
                    String codOper = listElement.getElement("codOper").getText();


                    // tipoLci fills both description arguments, the currency is fixed to "Bs.",
                    // and the fifth argument is null.
                    CardMovement cardMovement = new CardMovement (cardNumber, description, movementDate, amount, null, "Bs.", cuota, description, numInteres, numExt, numMov,codOper);

                    /** set the movement position */
                    cardMovement.setOriginalOrder(i);
                    reversDOrder = reversDOrder-1;
                    cardMovement.setPosition(String.valueOf(reversDOrder));
                    /** add the new movement */
                    cardMovementList.addMovement(cardMovement);
                }
            }
        }
        return cardMovementList;
    }



    /**
     * Returns null when the response is null or has no lisDetalle element. Otherwise it returns an
     * active credit card in "Bs.", with the amount read from montoDisponible directly under
     * BM2502.
     */
    private Lci.CardDetails lciDetailsFromXml(Element response) {
        if (response != null) {
            // all transaction capabilities enabled
            final Lci.CardTransactionsCapabilities capabilities = new Lci.CardTransactionsCapabilities(
                    true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, true, true
            );


            // get the card details
            Element cardElement = response.getElement("lisDetalle");
            if (cardElement != null) {
                Double amountDisposed = Tools.decimalFromElement(response.getElement("montoDisponible"));
                return new Lci.CardDetails(Lci.CardType.CREDIT, null, null,
                        "Bs.", amountDisposed, null,null, null, null,
                        Lci.CardStatusCode.ACTIVE, null);

            }

        }
        return null;
    }
    @Override
    public String getProcess() {
        // The process label shown for this operation comes from the term_investments string
        // resource.
        return getString(R.string.term_investments);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    @Override
    public void addAccessPasswordSecurity(String password) {
    }

    @Override
    public void addTransactionPasswordSecurity(String password) {
    }

    @Override
    public void addOtpSecurity(String token) {
    }


    public String getSessionId() {
        return sessionId;
    }


    public String getCardNumber() {
        return cardNumber;
    }


    public String getNumClient() {
        return numClient;
    }
    /**
     * Null before a reply is processed, and also after a reply with no lisDetalle element.
     */
    public Lci.CardDetails getLciDetails() {
        return lciDetails;
    }

    public CardMovementList getLciMovementList() {
        return lciMovementList;
    }

    /**
     * Set only by the constructor and returned here.
     */
    public boolean isInitialRequest() {
        return initialRequest;
    }


}
