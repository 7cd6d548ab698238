/*
 * Sends a BM1903 XML request that adds a frequent, identified by contract account and reference,
 * for the logged-in user, and handles the whole reply itself. The constructor copies session
 * identifiers, and setup() builds the body only when getCod() is non-empty. processResponse clears
 * earlier errors and checks that the root name matches the inherited code. It then builds an error
 * or success Result from codRespuesta. On success it calls processXmlResponse, which replaces that
 * result and stores desRespuesta in desResult.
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

public class CreateFrequentDigitelRechargeXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateFrequentDigitelRechargeXmlOperation";
    /**
     * Sent as the cod element; setup reads it through getCod(), so a subclass returning an empty
     * value skips building the request.
     */
    protected String cod = "BM1903";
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
     * The expected reply: a BM1903 root whose codRespuesta and desRespuesta children
     * processResponse reads directly.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1903", new ElementDescription[] {
                    new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")
            })
    });

    protected String ctaOrdenante;


    /**
     * The toolbox session and its user must be non-null; their values are copied once here.
     */
    public CreateFrequentDigitelRechargeXmlOperation(final ToolBox toolbox, final String cuentaContrato, final String referencia) {
        super(toolbox, RESPONSE_DECLARATION, "BM1903");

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
     * When getCod() is empty, request is left as the base setup set it.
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
     * Replaces the success result built in processResponse with one whose last argument is -1
     * instead of the configured minimum. descriptionMessage was set just before, in
     * processResponse.
     */
    @Override
    public void processXmlResponse(Element response) {
        result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "",
                6,
                -1);
        parseResult(response);
    }

    public String parseResult(final Element response) {

        desResult = response.getElement("desRespuesta").getText();

        return desResult;

    }

    /**
     * Returns null when the toolbox, application or context is missing. Only the seven listed
     * fields are sent.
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

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    protected void processResponse() {

        // Errors are reset first so state from an earlier reply does not carry over.
        clearError();

        // With no parsed root, the method returns after clearing errors and leaves result as it
        // was.
        if (rootElement == null) {
            return;
        }

        // The inherited code is compared with the root name; for example, a root named BM1903
        // passes when code holds that value.
        if (code.equals(rootElement.getName())) {

            errorCode = rootElement.getElement("codRespuesta").getText();

            if (!errorCode.equals("0")) {
                hasError = true;
                errorCodeMessage = rootElement.getElement("desRespuesta").getText();
                // For example, "-3" maps to server_session_unavailable, while "12" or any other
                // non-zero code maps to error; desRespuesta becomes the message.
                Result.ResultCode code = errorCode.equals("-3") ? Result.resultCodeForString("server_session_unavailable") : Result.resultCodeForString("error");
                result = new Result(code, null, "",
                        errorCodeMessage, 6,
                        toolbox.getSession().getConfiguredMinimumMilliseconds());
            } else {
                descriptionMessage = getSuccessMessage();
                // This result is built before processXmlResponse, which then overwrites it, so the
                // order of these two steps decides which result remains.
                result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "",
                        6,
                        toolbox.getSession().getConfiguredMinimumMilliseconds());
                processXmlResponse(rootElement);
            }
        } else {
            // A root with any other name is treated as a generic failure with an empty error code
            // and a localized message.
            hasError = true;
            errorCode = "";
            errorCodeMessage = getString(R.string.slod_generic_error);
            result = new Result(Result.resultCodeForString("error"), null, "",
                    errorCodeMessage, 6,
                    toolbox.getSession().getConfiguredMinimumMilliseconds());
        }
    }
}
