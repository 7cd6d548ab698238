/*
 * Requests the BM1617 list of cards awaiting activation for the logged-in user and turns it into a
 * CardList of inactive cards. The constructor copies the host session id and card number from the
 * toolbox session, and setup() builds the XML request from them and the inherited code. After a
 * response, processResponse lets the base class read it first. Only when errorCode is "0" does it
 * store the description, build a success Result and parse the cards; for any other code
 * cardsPending stays null.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveCardsPendingActivateXmlOperation extends BaseXmlOperation {


    private static final String TAG = "RetrieveCardsPendingActivateXmlOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardsPendingActivateXmlOperation";

    /**
     * idSesion and numCard are captured once, in the constructor. numCedula and the three
     * description fields are filled only from the response.
     */
    private String idSesion;
    private String numCard;
    private String numCedula;

    private CardList cardsPending;
    private LciList lciPending;

    private String desRespuesta1;
    private String desRespuesta2;
    private String desOcurrencia;

    /**
     * Expected response shape: the BM1617 root with the response code and text, repeated
     * lisTarjetasPorActivar entries with one numTarjeta each, and four further top-level text
     * fields.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1617", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),

                    new ElementDescription("lisTarjetasPorActivar", new ElementDescription[]{
                            new ElementDescription("numTarjeta"),
                    }),

                    new ElementDescription("numCedula"),
                    new ElementDescription("desRespuesta1"),
                    new ElementDescription("desRespuesta2"),
                    new ElementDescription("desOcurrencia")
            })
    });


    /**
     * The toolbox, its session and the session user must all be non-null here, since each is
     * dereferenced directly. The values are copied now, so later changes to the session do not
     * reach this operation.
     */
    public RetrieveCardsPendingActivateXmlOperation(ToolBox toolbox) {
        super(toolbox, RESPONSE_DECLARATION, "BM1617");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // The request is built without checking the inherited code. createRequest still returns
        // null when no application context is available.
        request = createRequest(toolbox);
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
    public String getProcess() {
        return getString(R.string.pending_card);
    }

    @Override
    public void addAccessPasswordSecurity(String token) {
    }

    @Override
    public void addTransactionPasswordSecurity(String token) {
    }


    /**
     * cardsPending is replaced by a new list on each call, so a response with zero entries leaves
     * an empty list rather than null. Every pending card receives a CardDetails built from the
     * same three response-wide texts, not from per-card data.
     */
    @Override
    protected void processXmlResponse(Element root) {
        numCedula = root.getElement("numCedula").getText();
        desRespuesta1 = root.getElement("desRespuesta1").getText();
        desRespuesta2 = root.getElement("desRespuesta2").getText();
        desOcurrencia = root.getElement("desOcurrencia").getText();
        cardsPending = new CardList();
        Element cardsPendingActivate;
        int quantityCards = root.getElementCount("lisTarjetasPorActivar");
        if (quantityCards > 0) {
            for (int i = 0; i < quantityCards; i++) {
                cardsPendingActivate = root.getElement("lisTarjetasPorActivar", i);
                String cardNumber = cardsPendingActivate.getElement("numTarjeta", 0).getText();

                // Every pending card gets the same fixed capabilities. The flags are positional,
                // so their meaning depends on the order of the CardTransactionsCapabilities
                // constructor's parameters.
                Card.CardTransactionsCapabilities transferCapabilities = new Card.CardTransactionsCapabilities(true, true,
                        true, true, false, false, false, false,
                        false, false, true, true, true, true, true,
                        true, true, true, false );
                // Each card is labelled with the literal "inactive" and CardStatusCode.INACTIVE;
                // no status is read from the response.
                Card cardpending = new Card("inactive", cardNumber,
                        Card.CardStatusCode.INACTIVE, transferCapabilities);

                Card.CardDetails cards = new Card.CardDetails(desRespuesta1, desRespuesta2, desOcurrencia);
                cardpending.setDetails(cards);
                cardsPending.addCard(cardpending);
            }
        }
    }

    /**
     * Returns null when the toolbox, application or context is missing. Otherwise it serializes a
     * bbva root with cod, idSesion and numTarjeta, in that order.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox aToolbox) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication application = (aToolbox != null ? aToolbox.getApplication() : null);
        Context context = (application != null ? application.getApplicationContext() : null);
        if (context != null) {

            Element xmlElement = new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(getIdSesion()),
                    new Element("numTarjeta").setText(getNumCard()),
            });

            String content = XmlHttpOperation.XmlRequestInformation.generateBody(xmlElement);
            requestInformation = new XmlHttpClient.XMLRequestInformation(content);
        }
        return requestInformation;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // errorCode must be non-null here, because equals is called on it. Card parsing runs only
        // after the base class has processed the response.
        if (errorCode.equals("0")) {
            descriptionMessage = rootElement.getElement("desRespuesta").getText();
            // The success Result carries the operation_success text and the session's configured
            // minimum milliseconds; its other arguments are fixed values.
            result = new Result(Result.resultCodeForString("ok"), null, getString(R.string.operation_success), "", Integer.valueOf(6), Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));
            processXmlResponse(rootElement);
        }
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getNumCedula() {
        return numCedula;
    }

    /**
     * Always reports the operation as not cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    public CardList getCardsPending() {
        return cardsPending;
    }

    public LciList getLciPending() {
        return lciPending;
    }
}
