/*
 * Sends a BM1904 XML request that adds a frequent, identified by contract account and reference,
 * for the logged-in user. The constructor copies session identifiers from the toolbox, and setup()
 * sets the notification id and builds the body only when getCod() is non-empty. There is no
 * processResponse override, so general reply handling is left to BaseXmlOperation.
 * processXmlResponse sets a success result and stores desRespuesta in desResult.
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

public class CreateFrequentPaymentEDCXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateFrequentPaymentEDCXmlOperation";
    /**
     * Sent as the cod element; setup checks it through getCod(), so an empty value means no
     * request is built.
     */
    protected String cod = "BM1904";
    protected String idSesion;
    protected String numCliente;
    protected String numTarjeta;
    protected String idUser;
    protected String cuentaContrato;
    protected String referencia;
    protected String codTarjeta;
    protected String desResult;
    protected String sessionId;

    /**
     * The expected reply is a BM1904 root with codRespuesta and desRespuesta.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1904", new ElementDescription[] {
                    new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")
            })
    });


    /**
     * The toolbox session and its user must be non-null; their values are copied once, at
     * construction.
     */
    public CreateFrequentPaymentEDCXmlOperation(final ToolBox toolbox, final String cuentaContrato, final String referencia) {
        super(toolbox, RESPONSE_DECLARATION, "BM1904");

        idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
        numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        numCliente = toolbox.getSession().getSessionUser().getClientNumber();
        idUser = toolbox.getSession().getLastLoggedCustomerId();

        this.cuentaContrato = cuentaContrato;
        this.referencia = referencia;
    }

    @Override
    public String getProcess() {
        return getString(R.string.add_frequent);
    }


    @Override
    public String getSuccessMessage() {
        return getString(R.string.add_frequent_sucess);
    }

    /**
     * If getCod() is empty, request stays as the base setup left it.
     */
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
     * The success result is built from descriptionMessage as it stands when this runs, with -1 as
     * its last argument. desRespuesta is then read into desResult.
     */
    @Override
    public void processXmlResponse(Element response) {
        result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "",
                6,
                -1);
        parseResult(response);
    }

    /**
     * Assumes the reply has a desRespuesta element.
     */
    public String parseResult(final Element response) {

        desResult = response.getElement("desRespuesta").getText();

        return desResult;

    }

    /**
     * Returns null when the toolbox, application or context is missing. The body holds the code,
     * the session identifiers, the contract account and the reference.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {

        XmlHttpClient.RequestInformation request = null;
        Context context = null;

        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;

        context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] {
                            new Element("cod").setText(cod),
                            new Element("idSesion").setText(idSesion),
                            new Element("numCliente").setText(numCliente),
                            new Element("numTarjeta").setText(numTarjeta),
                            new Element("idUser").setText(idUser),
                            new Element("cuentaContrato").setText(cuentaContrato),
                            new Element("referencia").setText(referencia)

                    }

            ));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;

    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    /**
     * Always reports method 0.
     */
    @Override
    public int getBbvaMethod() {
        return 0;
    }
}
