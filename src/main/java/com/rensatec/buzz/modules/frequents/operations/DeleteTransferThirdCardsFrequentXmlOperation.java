/*
 * Builds and sends the server request that deletes a saved frequent transfer to third-party cards,
 * identified by contract number. The constructor snapshots the session user's identifiers; setup
 * builds the XML request from them, and the inherited flow passes the reply to processXmlResponse
 * and processResponse. The first keeps the desRespuesta text in desResult, the second creates an
 * ok Result with the success message when the error code is "0". Login is required and the
 * password hooks add nothing.
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Operacion para eliminar una transferencia frecuente a tarjetas de terceros
 */

public class DeleteTransferThirdCardsFrequentXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.DeleteTransferThirdCardsFrequentXmlOperation";

    /**
     * The reply must be a BM1931 element holding codRespuesta and desRespuesta, and the
     * constructor passes the same code to super, so both have to match.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1931", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"), })
    });


    private String idSesion;
    private String numCard;
    private String clientNumber;
    private String idUser;
    private String contractNumber;
    protected String desResult;
    protected String sessionId;
    protected String accountType;
    protected String cardNumber;

    public DeleteTransferThirdCardsFrequentXmlOperation(
            ToolBox toolBox,
            String contractNumber) {
        super(toolBox, RESPONSE_DECLARATION, "BM1931");

        // The inherited toolbox field is used here rather than the toolBox parameter, so this
        // depends on super having stored it; the copied session values stay fixed for the life of
        // the operation.
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.clientNumber = sessionUser.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
        this.contractNumber = contractNumber;

    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
            request = createRequest(toolbox);
    }

    /**
     * Stops with a null result at the first missing toolbox, application or context; the context
     * itself is never read. Otherwise the bbva body lists cod, idSesion, numTarjeta, numCliente,
     * idUser and cuentaContrato, in that order.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        Context context = null;
        BuzzApplication application = null;
        XmlHttpClient.RequestInformation request = null;

        if (toolbox != null) {
            application = toolbox.getApplication();
        }

        if (application != null) {
            context = application.getApplicationContext();
        }

        if (context != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] {
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(idSesion),
                    new Element("numTarjeta").setText(numCard),
                    new Element("numCliente").setText(clientNumber),
                    new Element("idUser").setText(idUser),
                    new Element("cuentaContrato").setText(contractNumber),
            }));

            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    @Override
    public void processXmlResponse(final Element xmlResponse) {
        parseResult(xmlResponse);
    }
    /**
     * Called only from processXmlResponse, which ignores the returned value; the text remains in
     * desResult.
     */
    public String parseResult(Element xmlResponse) {
        desResult = xmlResponse.getElement("desRespuesta").getText();
        return desResult;
    }
    @Override
    public String getProcess() {
        return getString(R.string.delete_frequent);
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
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.delete_frequent_sucess);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only "0" counts as success and produces an ok Result with 6 and the configured minimum
        // milliseconds; for other codes result stays as it was before this call.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
    }
}

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {

    }
    @Override
    public void addAccessPasswordSecurity(String accessKey ) {

    }

}
