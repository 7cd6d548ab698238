/*
 * Builds an XML request for a card's limits from the logged-in session plus the caller's card and
 * channel, and turns the reply into a ProvincialLimitList. The constructor takes a snapshot of the
 * session values. setup() turns them into a request body under a bbva root element.
 * processXmlResponse() then walks the lisOperacionesOP entries declared in RESPONSE_DECLARATION,
 * producing one ProvincialCardLimits for each non-null entry. Callers read the filled list through
 * getCardLimitsList() once a response has been processed. The operation reports itself as
 * cacheable, as allowed to fall back to cached contents on failure, and as needing a logged-in
 * session.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveCardLimitsXmlOperation extends BaseXmlOperation {

    /**
     * Posted as the notification name from setup(), so listeners can tell this operation's
     * completion apart from other operations.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardLimitsXmlOperation";
    /**
     * Tells the XML parser which response elements to expect. The static block below fills it when
     * the class is initialised, which happens before any constructor passes it to super, so super
     * never receives it unset.
     */
    private static DocumentDescription RESPONSE_DECLARATION;
    protected String  sessionId;
    protected String  cardNumber;
    protected String  cardId;
    protected String  channelCode;
    protected String  numberClient;
    protected String  idUser;
    private ProvincialLimitList cardLimitsList;

    /**
     * Copies the host session id, card number, client number and last logged customer id from the
     * session at construction time. The request built later in setup() uses these copies even if
     * the session changes in between. card and channel are kept as given, and channel is also
     * copied into every parsed limit.
     */
    public RetrieveCardLimitsXmlOperation(ToolBox toolbox, String card, String channel) {
        super(toolbox, RESPONSE_DECLARATION, "BM0901");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();
        sessionId = sessionUser.getHostSessionId();
        cardNumber = sessionUser.getCardNumber();
        cardId = card;
        channelCode = channel;
        numberClient = sessionUser.getClientNumber();
        idUser =session.getLastLoggedCustomerId();
        // Created once per operation instance. Each processed response appends to this list rather
        // than replacing it.
        cardLimitsList = new ProvincialLimitList();

    }

    static {
        // The nesting mirrors the response: a BM0901 root holding a response code, a description
        // and repeated lisOperacionesOP blocks. Each block carries the limit fields that
        // cardLimitDetails() reads by these exact names.
        RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
                new ElementDescription("BM0901", new ElementDescription[] {
                        new ElementDescription("codRespuesta"),
                        new ElementDescription("desRespuesta"),
                        new ElementDescription("lisOperacionesOP", new ElementDescription[] {
                                new ElementDescription("codClienteDia"),
                                new ElementDescription("codClienteMes"),
                                new ElementDescription("codClienteTra"),
                                new ElementDescription("codIndicaDia"),
                                new ElementDescription("codIndicaMes"),
                                new ElementDescription("codMaximoDia"),
                                new ElementDescription("codMaximoMes"),
                                new ElementDescription("codMaximoTra"),
                                new ElementDescription("codMininoDia"),
                                new ElementDescription("codMinimoMes"),
                                new ElementDescription("codOperacionCO"),
                                new ElementDescription("desOperacion")})
                })
        });
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // No request is built here when the inherited code is empty. In that case request is left
        // as super.setup() left it.
        if (! TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, cardNumber, cardId,channelCode,numberClient,idUser);
        }
    }

    /**
     * Returns null when the toolbox, its application or the application context is null, so
     * request stays null in that case. Otherwise each argument becomes the text of one child
     * element under a bbva root, in the fixed order cod, idSesion, numTarjeta, codTarjeta,
     * codCanal, numCliente, idUser. The tree is then serialised into the body of an XML request.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber, String codCardNumber, String codCanal, String numberClient, String idUser) {
        XmlHttpClient.RequestInformation request = null;
        final BuzzApplication buzz  = (toolbox != null) ? toolbox.getApplication() : null;
        final Context context = (buzz != null) ? buzz.getApplicationContext() : null;
        if (context != null) {
            //elements
            Element elementCod = new Element("cod");
            Element elementSessionId = new Element("idSesion");
            Element ellementCardNumber = new Element("numTarjeta");
            Element ellementCardCod = new Element("codTarjeta");
            Element ellementChannel = new Element("codCanal");
            Element ellementNumberClient = new Element("numCliente");
            Element ellementIdUser = new Element("idUser");

            //Set text to element
            elementCod.setText(code);
            elementSessionId.setText(sessionId);
            ellementCardNumber.setText(cardNumber);
            ellementCardCod.setText(codCardNumber);
            ellementChannel.setText(codCanal);
            ellementNumberClient.setText(numberClient);
            ellementIdUser.setText(idUser);

            Element methodRequest = new Element("bbva", new Element[] {
                    elementCod,
                    elementSessionId,
                    ellementCardNumber,
                    ellementCardCod,
                    ellementChannel,
                    ellementNumberClient,
                    ellementIdUser,
            });

            String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(methodRequest);
            request = new XmlHttpClient.XMLRequestInformation(requestBody);
        }

        return request;
    }

    @Override
    protected void processXmlResponse(Element documentElement) {
        // A null document adds nothing, and the list keeps whatever it already held.
        if (documentElement != null) {
            cardLimitDetails(documentElement);
        }

    }

    /**
     * For each lisOperacionesOP entry, reads the operation code and description as text and the
     * two indicator fields as text compared with "S". The eight numeric limits go through
     * Tools.getDoubleFromElement. The result is one appended ProvincialCardLimits per entry.
     * Entries returned as null are skipped, and with a count of zero the loop does not run.
     */
    private void cardLimitDetails(Element response) {
        if (response != null) {
            int operations = response.getElementCount("lisOperacionesOP");
            if(operations>0) {
                for(int i=0; i<operations; i++) {
                    Element elementDebitCardDetails = response.getElement("lisOperacionesOP", i);

                    if (elementDebitCardDetails != null) {
                        String codOperacion = elementDebitCardDetails.getElement("codOperacionCO").getText();
                        String desOperacion = elementDebitCardDetails.getElement("desOperacion").getText();
                        double codClienteDia = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codClienteDia"));
                        double codClienteMes = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codClienteMes"));
                        double codClienteTra = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codClienteTra"));
                        // The flag is true only for the exact text "S"; any other text, including
                        // lowercase "s", gives false.
                        boolean indicaclienteDia = elementDebitCardDetails.getElement("codIndicaDia").getText().equals("S");
                        boolean indicaclienteMes = elementDebitCardDetails.getElement("codIndicaMes").getText().equals("S");
                        double codMaximoDia = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codMaximoDia"));
                        double codMaximoMes = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codMaximoMes"));
                        double codMaximoTra = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codMaximoTra"));
                        double codMininoDia = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codMininoDia"));
                        double codMinimoMes = Tools.getDoubleFromElement(elementDebitCardDetails.getElement("codMinimoMes"));

                        // The currency label depends only on the operation code. For example, an
                        // entry whose codOperacionCO is "CAJINT" gets "US$", and every other code
                        // gets "Bs.".
                        String moneda = codOperacion.equals("CAJINT") ? "US$" : "Bs.";

                        // The description passes through Tools.unCapitalizePhrase before it is
                        // stored. channelCode comes from the constructor, not from the response.
                        ProvincialCardLimits cardLimits = new ProvincialCardLimits(codOperacion,
                                Tools.unCapitalizePhrase(desOperacion),
                                codClienteDia,
                                codClienteMes,
                                codClienteTra,
                                codMaximoDia,
                                codMaximoMes,
                                codMaximoTra,
                                codMininoDia,
                                codMinimoMes,
                                indicaclienteDia,
                                indicaclienteMes,
                                channelCode,
                                moneda
                        );

                        cardLimitsList.addLimit(cardLimits);
                    }
                }
            }

        }
    }

    /**
     * Returns the same instance the parser fills. It stays empty until a response with at least
     * one entry has been processed.
     */
    public ProvincialLimitList getCardLimitsList() {
        return cardLimitsList;
    }

    @Override
    public String getProcess() {
        return getString(R.string.limit_card);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean useCachedContentsOnFailure() {
        // Together with isCacheable(), lets the base operation fall back to cached contents when
        // the request fails.
        return true;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // Returns the inherited result field, which nothing in this class assigns.
        return result;
    }

    public String getCardId() {
        return cardId;
    }

    public String getChannelCode() {
        return channelCode;
    }
}
