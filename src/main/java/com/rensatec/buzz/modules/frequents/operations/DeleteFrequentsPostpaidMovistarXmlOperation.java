/*
 * Deletes a saved frequent entry by contract number through one XML request and reports success as
 * a Result. Session identifiers are captured in the constructor. setup() combines them with the
 * inherited code through the static createRequest. The reply is parsed against a declaration whose
 * root holds codRespuesta and desRespuesta, and desRespuesta ends up in desResult. processResponse
 * relies on the base class having set errorCode, and only a "0" produces the success Result.
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class DeleteFrequentsPostpaidMovistarXmlOperation extends BaseXmlOperation{
    public static String OPERATION_ID = "BBVA.Buzz.DeleteFrequentsPostpaidMovistarXmlOperation";
    /**
     * Expected reply: a root named like the code passed to super, containing the two fields read
     * by parseResult.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1928", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")
            })
    });

    protected String sessionId;
    protected String cardNumber;
    protected String idUser;
    protected String numberClient;
    protected String numberContract;
    protected String desResult;

    /**
     * The four session values are copied now rather than at send time, so a valid session user is
     * a precondition for construction.
     */
    public DeleteFrequentsPostpaidMovistarXmlOperation(ToolBox toolbox, String numberContract) {
        super(toolbox, RESPONSE_DECLARATION, "BM1928");
        this.sessionId= toolbox.getSession().getSessionUser().getHostSessionId();
        this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();
        this.numberClient = toolbox.getSession().getSessionUser().getClientNumber();
        this.numberContract = numberContract;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // With a null or empty inherited code, setup() leaves request untouched.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code,sessionId,cardNumber,idUser,numberClient,numberContract);
        }
    }

    /**
     * Returns null when there is no toolbox, application or context. Parameters are positional:
     * setup() supplies sessionId, cardNumber, idUser, numberClient, numberContract in that order.
     */
    private static XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code,String idSesion,String idTarjeta, String idUser, String numCliente, String cuentaContrato) {
        XmlHttpClient.RequestInformation request = null;
        // Build request
        BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (application != null) ? application.getApplicationContext() : null;
        if (context != null) {
            // The body lists cod, idSesion, numCliente, numTarjeta, idUser and cuentaContrato in
            // this order under the bbva root.
            String xmlToSend = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSesion),
                            new Element("numCliente").setText(numCliente),
                            new Element("numTarjeta").setText(idTarjeta),
                            new Element("idUser").setText(idUser),
                            new Element("cuentaContrato").setText(cuentaContrato)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(xmlToSend);
        }
        return request;
    }


    /**
     * Forces content of an unhandled type through the XML parser as text/xml. A read failure is
     * recorded in hasError and gives null, as does a missing parser response.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream inputStream, String contentType, String contentEncoding) throws IOException {
        byte[] result = null;
        DocumentParserResponse xmlResponse = getResponse();
        if (xmlResponse != null) {
            try {
                result = xmlResponse.processContent(inputStream, "text/xml", contentEncoding);
            } catch (IOException e) {
                hasError = true;
            }
        }
        return result;
    }

    @Override
    public void processXmlResponse(Element xmlResponse) {
            parseResult(xmlResponse);
    }

    /**
     * Reads the text of the desRespuesta child of the given element, stores it in desResult and
     * also returns it.
     */
    public String parseResult(Element xml) {
        desResult = xml.getElement("desRespuesta").getText();

        return desResult;
    }

    @Override
    public String getProcess() {
        return getString(R.string.Movilnet_Postpaid);
    }

    @Override
    public boolean mustBeLoggedIn() {

        return false;
    }

    @Override
    public int getBbvaMethod() {

        return 0;
    }

    /**
     * Exposes the result field, which processResponse replaces only when errorCode is "0".
     */
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.delete_frequent_sucess);
    }

    /**
     * The base processing fills errorCode first. A "0" then builds an ok Result from the success
     * message, the constant 6 and the configured minimum milliseconds from the session.
     */
    @Override
    protected void processResponse() {
        super.processResponse();
        if(errorCode.equals("0")) {
            final String successMessage = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, successMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
        }
    }
}
