/*
 * Builds a BM1601 XML request carrying the code, session id, card number and credit card number,
 * then turns the BM1601 response into one card's details and its list of movements. The
 * constructor only stores the request values; setup() runs the base setup, sets the notification
 * id and builds the request only when the inherited code is non-empty. When the response arrives,
 * processUnsupportedContent sends the body through the XML parser, and processXmlResponse fills
 * cardDetails and cardMovementList. Callers read these back through the getters afterwards.
 * RESPONSE_DECLARATION tells the parser which elements and nested fields to expect.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class RetrieveCardXmlOperation extends BaseXmlOperation{

    /**
     * setup() posts this value as notificationToPost, so listeners can tell this operation's
     * completion from that of other operations.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardXmlOperation";

    protected String sessionId;
    protected String cardNumber;
    protected String creditCardNumber;
    /**
     * Caller-supplied flag kept for isInitialRequest(); it is not sent in the request body.
     */
    private boolean initialRequest;

    /**
     * Both result fields are set by processXmlResponse. They stay null until a response is parsed,
     * and each is null again if the response lacks the matching element.
     */
    private CardMovementList cardMovementList;
    private Card.CardDetails cardDetails;
    private CardMovementList lciMovementList;

    /**
     * Expected response shape: a BM1601 root holding the response code and text, repeated
     * lisMovimientos entries with five fields each, and one regDetalleTarjeta block with nine
     * fields.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1601", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),

                    new ElementDescription("lisMovimientos", new ElementDescription[]{
                            new ElementDescription("monto"),
                            new ElementDescription("fecOperacion"),
                            new ElementDescription("numTarjeta"),
                            new ElementDescription("descripcion"),
                            new ElementDescription("numAutorizacion")
                    }),

                    new ElementDescription("regDetalleTarjeta", new ElementDescription[]{
                            new ElementDescription("numTarjeta"),
                            new ElementDescription("desTipo"),
                            new ElementDescription("fecVencimiento"),
                            new ElementDescription("desEstado"),
                            new ElementDescription("monLimite"),
                            new ElementDescription("monSaldoActual"),
                            new ElementDescription("monSaldoDisponible"),
                            new ElementDescription("monUltFacturacion"),
                            new ElementDescription("monPagoMinimo")
                    })
            })
    });
    /**
     * Only stores the arguments. The request body is built later, in setup(), so any change made
     * to the protected fields before setup() reaches the request.
     */
    public RetrieveCardXmlOperation(ToolBox aToolbox, String sessionId, String cardNumber, String creditCardNumber, boolean initialRequest) {
        super(aToolbox, RESPONSE_DECLARATION, "BM1601");
        this.sessionId = sessionId;
        this.cardNumber = cardNumber;
        this.creditCardNumber = creditCardNumber;
        this.initialRequest=initialRequest;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // The inherited code must be non-empty. Otherwise no body is built, and request keeps
        // whatever value the base setup left.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox,code, sessionId, cardNumber, creditCardNumber);
        }
    }


    /**
     * Returns null when the toolbox, its application or the application context is null. Otherwise
     * it wraps the four values as children of a bbva root, in the order cod, idSesion, numTarjeta,
     * numTarjetaCredito, and serializes them into an XML request body. The context is only checked
     * for presence.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox aToolbox, String code, String sessionId, String card, String creditCard) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication application = (aToolbox != null ? aToolbox.getApplication() : null);
        Context context = (application != null ? application.getApplicationContext() : null);
        if (context != null) {

            Element xmlElement = new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(card),
                    new Element("numTarjetaCredito").setText(creditCard)
            });

            String content = XmlHttpOperation.XmlRequestInformation.generateBody(xmlElement);
            requestInformation = new XmlHttpClient.XMLRequestInformation(content);
        }

        return requestInformation;
    }

    /**
     * The server's reported content type is ignored: the body is handed to the response parser as
     * text/xml, so a response labelled otherwise is still parsed as XML. Returns null when there
     * is no parser response. It also returns null when parsing throws an IOException, in which
     * case hasError is set and the exception does not propagate.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream input, String contentType, String encoding) throws IOException {
        byte[] contents = null;

        DocumentParserResponse rspn = getResponse();
        if (rspn != null) {
            try {
                contents = rspn.processContent(input, "text/xml", encoding);
            }
            catch (IOException e) {
                hasError = true;
            }
        }

        return contents;
    }


    /**
     * Details are parsed before movements, and the two do not depend on each other. A response
     * with movements but no detail block therefore yields a null cardDetails and a filled movement
     * list.
     */
    @Override
    protected void processXmlResponse(Element root) {

        cardDetails = cardDetailsFromXml(root);
        cardMovementList = cardMovementListFromXML(root);
    }


    /**
     * Returns null, not an empty list, when root is null or holds no lisMovimientos entries. Each
     * entry becomes a CardMovement that gets the literal "Bs." and null for the remaining trailing
     * arguments.
     */
    private CardMovementList cardMovementListFromXML(Element root) {
        CardMovementList cardMovementList = null;
        if (root != null) {
            Element cardsListElement = null;
            int cardsListElementCount = 0;

            cardsListElementCount = root.getElementCount("lisMovimientos");
            if (cardsListElementCount > 0) {
                cardMovementList = new CardMovementList();
                // Order numbers count down from the entry count, so the first entry gets the
                // highest. With 3 entries the movements get 3, 2 and 1, and sorting by descending
                // originalOrder restores the response order.
                long originalOrder = cardsListElementCount;

                for (int i = 0; i < cardsListElementCount; i++) {

                    cardsListElement = root.getElement("lisMovimientos", i);
                    Double monto = null;
                    Date date = null;
                    String cardNumber = null;
                    String description = null;


                    monto = Tools.decimalFromElement(cardsListElement.getElement("monto"));
                    // The date text is converted by Tools.parseVEDate. The amount goes through
                    // Tools.decimalFromElement, which receives the element itself rather than its
                    // text.
                    date = Tools.parseVEDate(cardsListElement.getElement("fecOperacion").getText());
                    cardNumber = cardsListElement.getElement("numTarjeta").getText();
                    description = cardsListElement.getElement("descripcion").getText();
                    String numAutorization = cardsListElement.getElement("numAutorizacion").getText();
                    CardMovement cardmovement = new CardMovement(cardNumber, description, date, monto, numAutorization, "Bs.", null, null, null, null, null,null);
                    cardmovement.setOriginalOrder(originalOrder--);
                    cardMovementList.addMovement(cardmovement);


                }
            }
        }

        return cardMovementList;
    }

    /**
     * Returns null when root is null or the response has no regDetalleTarjeta block. When the
     * block is present, the details are built with CardType.CREDIT, CardStatusCode.ACTIVE and the
     * literal "Bs.", plus the type and expiry texts and the five amounts.
     */
    private Card.CardDetails cardDetailsFromXml(Element root) {

        if (root != null) {
            //De momento se asume que siempre es true
            Card.CardTransactionsCapabilities transaction = new Card.CardTransactionsCapabilities(true,true,true,true,
                    true,true ,true,true,true,true,true,true,true,true,true,true,true,true, true);

            Element cardsListCurrency;

            cardsListCurrency = root.getElement("regDetalleTarjeta");
            if (cardsListCurrency != null) {
                String number = cardsListCurrency.getElement("numTarjeta").getText();
                String descriptionType = cardsListCurrency.getElement("desTipo").getText();
                String dateExpiration = cardsListCurrency.getElement("fecVencimiento").getText();
                String statusCode = cardsListCurrency.getElement("desEstado").getText();
                Double creditLimit=Tools.decimalFromElement(cardsListCurrency.getElement("monLimite"));
                Double amountDisposed = Tools.decimalFromElement(cardsListCurrency.getElement("monSaldoActual"));
                Double amountAvailable = Tools.decimalFromElement(cardsListCurrency.getElement("monSaldoDisponible"));
                Double lastBilling = Tools.decimalFromElement(cardsListCurrency.getElement("monUltFacturacion"));
                Double minPayment=Tools.decimalFromElement(cardsListCurrency.getElement("monPagoMinimo"));

                // The read order differs from the constructor's argument order. monSaldoActual
                // goes in as the disposed amount and monSaldoDisponible as the available amount,
                // followed by last billing, then the limit, then the minimum payment.
                return new Card.CardDetails(Card.CardType.CREDIT, descriptionType,dateExpiration, "Bs.",amountDisposed, amountAvailable, lastBilling, creditLimit, minPayment, Card.CardStatusCode.ACTIVE,null);
            }
        }
        return null;
    }

    @Override
    public String getProcess() {
        return getString(R.string.card_details);
    }

    /**
     * Declares that this operation does not require a logged-in session, unlike
     * RetrieveDebitCardXmlOperation and RetrieveCardsPendingActivateXmlOperation.
     */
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
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    /**
     * The three security hooks are empty, so no access, transaction or OTP token is added to this
     * request.
     */
    @Override
    public void addAccessPasswordSecurity(String token) {

    }

    @Override
    public void addTransactionPasswordSecurity(String token) {

    }


    @Override
    public void addOtpSecurity(String token) {

    }

    public CardMovementList getCardMovementList() {
        return cardMovementList;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public Card.CardDetails getCardDetails() {
        return cardDetails;
    }

    public boolean isInitialRequest() {
        return initialRequest;
    }
}
