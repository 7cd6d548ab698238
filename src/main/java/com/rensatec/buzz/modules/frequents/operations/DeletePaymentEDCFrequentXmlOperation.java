/*
 * Deletes a saved payment frequent entry, identified by contract and reference, through one XML
 * request. Session identifiers are taken in the constructor. The instance method createRequest
 * adds the fixed cod plus cuentaContrato and referencia under a bbva root. Two steps write the
 * result in order: processXmlResponse first sets a provisional ok Result from descriptionMessage,
 * and processResponse replaces it with the success Result when errorCode is "0". The operation
 * requires a logged-in user.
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
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class DeletePaymentEDCFrequentXmlOperation  extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.DeletePaymentEDCFrequentXmlOperation";
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1926", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")
            })
    });

    /**
     * Code sent in the cod element. setup() checks it through getCod(), while the body uses the
     * field itself.
     */
    protected String cod = "BM1926";
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;
    protected String codTarjeta;
    protected String cuentaContrato;
    protected String referencia;

    protected String sessionId;
    protected String desResult;

    /**
     * Copies the host session id, card number, client number and customer id from the session at
     * construction. Contract and reference come from the caller.
     */
    public DeletePaymentEDCFrequentXmlOperation(ToolBox toolbox, String cuentaContrato, String referencia) {
        super(toolbox, RESPONSE_DECLARATION, "BM1926");

        this.idSesion= toolbox.getSession().getSessionUser().getHostSessionId();
        this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        this.numCliente = toolbox.getSession().getSessionUser().getClientNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();
        this.cuentaContrato = cuentaContrato;
        this.referencia = referencia;

    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        if (!TextUtils.isEmpty(getCod())) {
            request = createRequest(toolbox);
        }
    }

    public String getCod() {
        return cod;
    }

    /**
     * Result is set before parsing, so the provisional ok Result, built from descriptionMessage
     * with an empty message, 6 and -1, stays in place even if desRespuesta lookup fails
     * afterwards. When errorCode is "0", processResponse later overwrites it.
     */
    @Override
    public void processXmlResponse(Element xmlResponse) {
        result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "",6,-1);
        parseResult(xmlResponse);
    }

    /**
     * Stores and returns the text of the desRespuesta child of the given element.
     */
    public String parseResult(Element xml) {
        desResult = xml.getElement("desRespuesta").getText();

        return desResult;
    }

    /**
     * Builds nothing and returns null when the context cannot be reached. Otherwise it sends seven
     * fields, ending with cuentaContrato and referencia.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        // Build request
        BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (application != null) ? application.getApplicationContext() : null;
        if (context != null) {
            String xmlToSend = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(cod),
                            new Element("idSesion").setText(idSesion),
                            new Element("numCliente").setText(numCliente),
                            new Element("numTarjeta").setText(numTarjeta),
                            new Element("idUser").setText(idUser),
                            new Element("cuentaContrato").setText(cuentaContrato),
                            new Element("referencia").setText(referencia)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(xmlToSend);
        }
        return request;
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
    public String getSuccessMessage() {
        return getString(R.string.delete_frequent_sucess);
    }

    /**
     * Runs after the base class sets errorCode, which must not be null. On "0" the provisional
     * result is replaced by one carrying the localized success message and the session's
     * configured minimum milliseconds.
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
