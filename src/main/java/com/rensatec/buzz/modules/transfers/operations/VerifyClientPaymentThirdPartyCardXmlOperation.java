/*
 * Checks a third-party card's holder by sending a session id, a card number and a "tdc" number,
 * then keeps the reply's description text. One constructor takes all three values from the caller.
 * The other reads the session id and card number from the current session user and takes only the
 * tdc number. setup() passes the fields to createRequest explicitly, and only when code is
 * non-empty. The reply is parsed against a "BM1626" declaration that also lists nomClienteTDC,
 * although only desRespuesta is stored.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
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

/**
 * Encargado de validar la identidad del titular
 */
public class VerifyClientPaymentThirdPartyCardXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz." + VerifyClientPaymentThirdPartyCardXmlOperation.class.getSimpleName();
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1626",
                    new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                            new ElementDescription("nomClienteTDC")
                    })
    });
    /**
     * Filled by parseResult from desRespuesta; null until a reply is processed.
     */
    protected String desResult;
    protected String sessionId;
    protected String cardNumber;
    protected String tdcNumber;

    /**
     * Values come only from the caller, so this constructor does not read the session; the toolBox
     * goes only to the super constructor.
     */
    public VerifyClientPaymentThirdPartyCardXmlOperation(ToolBox toolBox, String sessionId, String tdcNumber, String cardNumber) {
        super(toolBox, RESPONSE_DECLARATION, "BM1626");
        this.sessionId = sessionId;
        this.tdcNumber = tdcNumber;
        this.cardNumber = cardNumber;
    }

    /**
     * Needs a non-null toolBox, session and session user, which are dereferenced without checks.
     */
    public VerifyClientPaymentThirdPartyCardXmlOperation(ToolBox toolBox, String tdcNumber) {
        super(toolBox, RESPONSE_DECLARATION, "BM1626");
        final Session session = toolBox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        this.sessionId = sessionUser.getHostSessionId();
        this.tdcNumber = tdcNumber;
        this.cardNumber = sessionUser.getCardNumber();
    }


    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // creamos el request con los parametros necesarios
        if (!TextUtils.isEmpty(code)) {
            // When code is empty, request is not assigned here.
            this.request = createRequest(toolbox, code, sessionId, tdcNumber, cardNumber);
        }
    }

    /**
     * Takes its values as parameters rather than reading the fields. It returns null if the
     * toolbox, the application or its context is missing.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String codeRequest, String sessionId, String tdcNumber, String cardNumber) {
        XmlHttpClient.RequestInformation request = null;
        final BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            //Body request
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    //Codigo operación
                    new Element("cod").setText(codeRequest),
                    //Sesión
                    new Element("idSesion").setText(sessionId),
                    //Número de tdc
                    new Element("numTdc").setText(tdcNumber),
                    //Número de tarjeta
                    new Element("numTarjeta").setText(cardNumber)}));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    /**
     * Forces the stream through the XML parser as "text/xml" with the reported encoding. On an
     * IOException it sets hasError and returns null instead of throwing; with no response object
     * it also returns null.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream input, String contentType, String contentEncoding)
            throws IOException {
        byte[] result = null;
        final DocumentParserResponse response = getResponse();
        if (response != null) {
            try {
                result = response.processContent(input, "text/xml", contentEncoding);
            } catch (IOException ex) {
                hasError = true;
            }
        }

        return result;
    }

    @Override
    public void processXmlResponse(Element element) {
        // Discards the string returned by parseResult; the value stays available through the
        // desResult field.
        parseResult(element);
    }

    /**
     * Public, so any element that has a desRespuesta child can be passed in. It overwrites
     * desResult as a side effect and returns the same text.
     */
    public String parseResult(Element element) {
        desResult = element.getElement("desRespuesta").getText();
        return desResult;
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

    @Override
    public void addAccessPasswordSecurity(String value) {

    }

    @Override
    public void addTransactionPasswordSecurity(String value) {

    }

    @Override
    public void addOtpSecurity(String value) {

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

}
