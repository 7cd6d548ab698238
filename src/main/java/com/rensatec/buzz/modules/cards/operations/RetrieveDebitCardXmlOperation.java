/*
 * Requests the BM1621 list of debit cards tied to a session, card and client number, and turns
 * each returned card number into a debit Card in cardList. The constructor stores the three
 * request values, and setup() builds the XML request when the inherited code is non-empty.
 * processXmlResponse rebuilds cardList from the response, and getCardList() returns it. Before any
 * response is parsed, cardList is null.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveDebitCardXmlOperation extends BaseXmlOperation{

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDebitCardXmlOperation";

    protected String sessionId;
    protected String cardNumber;
    /**
     * Set from the constructor's accountNumber argument and sent in the request as numCliente.
     */
    protected String clientNumber;
    private CardList cardList;
    private LciList lciList;

    public CardList getCardList() {
        return cardList;
    }

    /**
     * Expected response shape: the BM1621 root with the response code and text, and repeated
     * lisTarjetasDeDebito entries that each hold one numTarjeta.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1621", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("lisTarjetasDeDebito", new ElementDescription[]{
                            new ElementDescription("numTarjeta")
                    }),
            })
    });
    public RetrieveDebitCardXmlOperation(ToolBox aToolbox, String sessionId, String cardNumber, String accountNumber) {
        super(aToolbox, RESPONSE_DECLARATION, "BM1621");

        this.sessionId = sessionId;
        this.cardNumber = cardNumber;
        this.clientNumber = accountNumber;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // Without a non-empty inherited code, no request body is built and request keeps whatever
        // value the base setup left.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox,code, sessionId, cardNumber, clientNumber);
        }
    }

    /**
     * Returns null when the toolbox, application or context is missing. Otherwise it serializes a
     * bbva root with cod, idSesion, numTarjeta and numCliente, where numCliente carries the
     * account number argument.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox aToolbox, String code, String sessionId, String card, String accountNumber) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication application = (aToolbox != null ? aToolbox.getApplication() : null);
        Context context = (application != null ? application.getApplicationContext() : null);
        if (context != null) {

            Element xmlElement = new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(card),
                    new Element("numCliente").setText(accountNumber)
            });

            String content = XmlHttpOperation.XmlRequestInformation.generateBody(xmlElement);
            requestInformation = new XmlHttpClient.XMLRequestInformation(content);
        }

        return requestInformation;
    }

    /**
     * Public here, unlike the protected override in RetrieveCardXmlOperation. Its only job is to
     * rebuild cardList.
     */
    @Override
    public void processXmlResponse(Element root) {
        parseCardList(root);
    }

    /**
     * cardList is replaced before the count check. A response with no entries therefore yields an
     * empty list rather than null, and a second parse discards the cards from the first.
     */
    private void parseCardList(Element root) {
        Element listCreditCards = null;
        String cardNumber = "";

        int lengthListCreditCards = root.getElementCount("lisTarjetasDeDebito");
        cardList = new CardList();

        if (lengthListCreditCards > 0) {
            cardList = new CardList();
            for (int i = 0; i < lengthListCreditCards; i++) {
                listCreditCards = root.getElement("lisTarjetasDeDebito", i);
                cardNumber = listCreditCards.getElement("numTarjeta").getText();
                // Every debit card gets the same positional capability flags, so their meaning
                // depends on the order of the CardTransactionsCapabilities constructor's
                // parameters.
                Card.CardTransactionsCapabilities transferCapabilities = new Card.CardTransactionsCapabilities(true, false,
                        true, false, false, false, false, false,
                        false, false, false, false, false, true, false,
                        true, false, true, false);
                // Each card is an own product of DEBIT type and family, with the literal "cards"
                // as its first two text arguments and "debit" after the type. Only the card number
                // comes from the response.
                Card card = new Card(Product.ProductType.OWN_PRODUCT,"cards","cards",
                        Card.CardType.DEBIT,"debit",
                        cardNumber, Card.CardFamily.DEBIT, transferCapabilities);
                // The type description comes from a string resource, not from the response.
                card.setTypeDescription(getString(R.string.debit_card_description));
                cardList.addCard(card);
            }
        }

    }

    private void parseLciList(Element root){
        Element listCreditCards = null;
        String cardNumber = "";

        int lengthListCreditCards = root.getElementCount("lisTarjetasDeDebito");
        lciList=new LciList();

        if (lengthListCreditCards > 0) {
            lciList = new LciList();
            for (int i = 0; i < lengthListCreditCards; i++) {
                listCreditCards = root.getElement("lisTarjetasDeDebito", i);
                cardNumber = listCreditCards.getElement("numTarjeta").getText();
                Lci.CardTransactionsCapabilities transferCapabilities = new Lci.CardTransactionsCapabilities(true, false,
                        true, false, false, false, false, false,
                        false, false, false, false, false, true, false,
                        true, false, true, false);
                Lci card = new Lci(Product.ProductType.OWN_PRODUCT,"lci","lci",
                        Lci.CardType.DEBIT,"debit",
                        cardNumber, Lci.CardFamily.DEBIT, transferCapabilities);
                card.setTypeDescription(getString(R.string.debit_card_description));
                lciList.addCard(card);
            }
        }


    }
    @Override
    public String getProcess() {
        return getString(R.string.card_details);
    }

    /**
     * Requires a logged-in session, unlike RetrieveCardXmlOperation.
     */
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

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getClientNumber() {
        return clientNumber;
    }
}
