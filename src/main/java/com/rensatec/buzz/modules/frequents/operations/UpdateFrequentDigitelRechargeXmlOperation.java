/*
 * Builds and sends the server request that updates a saved frequent recharge entry, identified by
 * contract number, with a new reference. The constructor stores the request code in cod along with
 * the session user's identifiers, and setup builds the XML request only while cod is non-empty. On
 * reply, processXmlResponse keeps the desRespuesta text in desResult, and processResponse produces
 * an ok Result with the update success message when the error code is "0". Login is required.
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

/**
 * Operacion para actualizar una recarga Digitel frecuente
 */
public class UpdateFrequentDigitelRechargeXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateFrequentDigitelRechargeXmlOperation";

    /**
     * The reply root must be BM1914 with codRespuesta and desRespuesta; cod and the super call use
     * the same code.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1914", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"), })
    });

    /**
     * Unlike the inherited code, cod is a protected field of this class, and it is the value
     * written into the request's cod element.
     */
    protected String cod;
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;
    protected String cuentaContrato;
    protected String referencia;

    protected String desResult;
    protected String sessionId;
    protected String codTarjeta;

    public UpdateFrequentDigitelRechargeXmlOperation(
            ToolBox _toolbox,
            String _cuentaContrato,
            String _referencia) {
        super(_toolbox, RESPONSE_DECLARATION, "BM1914");

        cod = "BM1914";
        // Every session value is read through the _toolbox parameter and copied here once, so a
        // later change in the session does not reach the request.
        idSesion = _toolbox.getSession().getSessionUser().getHostSessionId();
        numTarjeta = _toolbox.getSession().getSessionUser().getCardNumber();
        numCliente = _toolbox.getSession().getSessionUser().getClientNumber();
        idUser = _toolbox.getSession().getLastLoggedCustomerId();
        cuentaContrato = _cuentaContrato;
        referencia = _referencia;

    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // The constructor always sets cod to "BM1914", so this check fails only if cod is later
        // changed to null or empty; in that case request keeps whatever value it already had.
        if (!TextUtils.isEmpty(getCod())) {
            request = createRequest(toolbox);
        }
    }

    public String getCod() {
        return cod;
    }

    @Override
    public void processXmlResponse(final Element xmlResponse) {
        parseResult(xmlResponse);

    }

    public String parseResult(Element xmlResponse) {
        desResult = xmlResponse.getElement("desRespuesta").getText();
        return desResult;
    }



    /**
     * Returns null at the first missing toolbox, application or context; the context is only
     * tested. The bbva body puts numCliente before numTarjeta, followed by idUser, cuentaContrato
     * and referencia.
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
                    new Element("cod").setText(cod),
                    new Element("idSesion").setText(idSesion),
                    new Element("numCliente").setText(numCliente),
                    new Element("numTarjeta").setText(numTarjeta),
                    new Element("idUser").setText(idUser),
                    new Element("cuentaContrato").setText(cuentaContrato),
                    new Element("referencia").setText(referencia),

            }));

            request = new XmlHttpClient.XMLRequestInformation(body);

        }
        return request;
    }


    @Override
    public String getProcess() {
        return getString(R.string.modify_frequent);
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
        return getString(R.string.update_frequent_sucess);
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only "0" yields an ok Result, built with 6 and -1; for other codes result keeps its
        // earlier value.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, -1);
    }}
}
