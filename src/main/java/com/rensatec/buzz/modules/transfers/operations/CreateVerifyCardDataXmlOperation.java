/*
 * Asks the XML service, as request "BM1610", for a credit card's payment data and turns the reply
 * into a Card.CardDetails. Callers either pass the session id, credit card number and card number
 * explicitly, or give only the credit card number. In that case the constructor reads the rest
 * from the session user. setup builds the XML body from these three fields. processXmlResponse
 * later reads the regPagoTdc block of the reply into cardDetails, which getCardDetails exposes.
 * Content of an unsupported type is also routed through the XML parser.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class CreateVerifyCardDataXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.CreateVerifyCardDataXmlOperation";

    /**
     * The reply is expected to hold codRespuesta, desRespuesta and a regPagoTdc block of seven
     * child elements, which cardDataFromXml reads by name.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1610", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("regPagoTdc", new ElementDescription[]{
                            new ElementDescription("pagoMinimo"),
                            new ElementDescription("pagoTotal"),
                            new ElementDescription("fecFactura"),
                            new ElementDescription("fecCancel"),
                            new ElementDescription("tipTarjeta"),
                            new ElementDescription("cedula"),
                            new ElementDescription("mesMora")
                    })
            })
    });

    protected String sessionId;
    protected String tdcNumber;
    protected String cardNumber;
    private Card.CardDetails cardDetails;

    /**
     * Uses the given session and card values as they are, so it works without reading the session
     * user.
     */
    public CreateVerifyCardDataXmlOperation(final ToolBox toolbox, final String idSesion, final String tdcNumber, final String cardNumber) {
        super(toolbox, RESPONSE_DECLARATION, "BM1610");
        this.sessionId = idSesion;
        this.tdcNumber = tdcNumber;
        this.cardNumber = cardNumber;
    }

    public CreateVerifyCardDataXmlOperation(final ToolBox toolbox, final String tdcNumber) {
        super(toolbox, RESPONSE_DECLARATION, "BM1610");
        // Requires a session with a session user, which supplies the host session id and card
        // number.
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.sessionId = sessionUser.getHostSessionId();
        this.tdcNumber = tdcNumber;
        this.cardNumber = sessionUser.getCardNumber();
    }

    @Override
    public void setup(){
        super.setup();
        this.notificationToPost = OPERATION_ID;

        // The request is only built when code is non-empty; otherwise request keeps whatever
        // super.setup left.
        if(!TextUtils.isEmpty(this.code)) {
            this.request = createRequest(this.toolbox, code, this.sessionId, this.tdcNumber, this.cardNumber);
        }

    }

    /**
     * Returns null if the toolbox, application or context is missing; the body carries only cod,
     * idSesion, numTdc and numTarjeta.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSession, String tdcNumber, String cardNumber) {

        BuzzApplication buzzApplication = toolbox != null ? toolbox.getApplication() : null;
        Context context = buzzApplication != null ? buzzApplication.getApplicationContext() : null;
        if (context != null) {
            String xml = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element(("bbva"), new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSession),
                            new Element("numTdc").setText(tdcNumber),
                            new Element("numTarjeta").setText(cardNumber)
                    })
            );

            return new XmlHttpClient.XMLRequestInformation(xml);
        } else {
            return null;
        }
    }


    @Override
    public byte[] processUnsupportedContent(InputStream inputStream, String mimeType, String xmlEncoding) throws IOException {
        // Stays null when there is no response parser or reading fails, so the caller gets null
        // bytes in both cases.
        byte[] dataReaded = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
            try{
                // The content is handed to the parser as "text/xml" whatever mimeType was
                // received, so a reply declared with another type is still parsed as XML.
                dataReaded = response.processContent(inputStream, "text/xml", xmlEncoding);
            }
            catch(IOException exp){
                // A read failure sets hasError to true and returns null instead of propagating
                // the IOException.
                hasError = true;
            }

        }
        return dataReaded;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Replaces any earlier details; a reply without regPagoTdc sets cardDetails to null.
        cardDetails = cardDataFromXml(rootElement);
    }

    private Card.CardDetails cardDataFromXml(Element data) {
        Element elementDataCard = data.getElement("regPagoTdc");

        Card.CardDetails cardDetails;
        if (elementDataCard != null) {
            // Both amounts go through Tools.decimalFromElement, while the other five children are
            // taken as raw text; the last constructor argument is always null here.
            Double minPay = Tools.decimalFromElement(elementDataCard.getElement("pagoMinimo"));
            Double fullPay = Tools.decimalFromElement(elementDataCard.getElement("pagoTotal"));
            String dateFact = elementDataCard.getElement("fecFactura").getText();
            String dateCancel = elementDataCard.getElement("fecCancel").getText();
            String typeCard = elementDataCard.getElement("tipTarjeta").getText();
            String id = elementDataCard.getElement("cedula").getText();
            String momMora = elementDataCard.getElement("mesMora").getText();
            cardDetails = new Card.CardDetails(minPay,fullPay, dateFact, dateCancel,typeCard,id,momMora,null);
        } else {
            cardDetails = null;
        }

        return cardDetails;
    }

    @Override
    public String getProcess() {
        return getString(R.string.card_details);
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
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    /**
     * The password and OTP hooks are no-ops, so calls to them leave this operation unchanged.
     */
    @Override
    public void addAccessPasswordSecurity(String password){
        //Not needed
    }

    @Override
    public void addTransactionPasswordSecurity(String password){
        //Not needed
    }

    @Override
    public void addOtpSecurity(String otp){
        //Not needed
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }
    public String getTdcNumber() {
        return tdcNumber;
    }

    /**
     * Null before a reply is processed, and also when the reply lacked regPagoTdc.
     */
    public Card.CardDetails getCardDetails() {
        return cardDetails;
    }

}
