/*
 * Changes a card PIN through an XML request with code BM1625 that carries the current and new PIN
 * and the special key, with no card validation data. The constructor copies session identity,
 * setup builds the body from those fields, and processResponse replaces the base class reply
 * handling entirely. Code "0" gives a success Result and stores desRespuesta in desResult. Code
 * "-3" is classed as an unavailable server session, any other code is an error, and a reply whose
 * root is not this operation's code gets a generic error.
 */
package com.rensatec.buzz.modules.cards.operations;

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

@SuppressWarnings("unused")
public class UpdateCardPinXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardPinXmlOperation";
    private static final String TAG = "UpdateCardPinXmlOperation";

    /**
     * The request body uses this field, while the reply root is checked against the inherited
     * code. Both must therefore match, as they do when the constructor passes BM1625.
     */
    protected String cod = "BM1625";
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;

    protected String codTarjeta;
    protected String codClaveActual;
    protected String codClaveNueva;
    protected String claveEspecial;
    protected String desResult;

    /**
     * Expected reply: a BM1625 root with codRespuesta and desRespuesta children.
     */
    private static DocumentDescription RESPONSE_DECLARATION
            = new DocumentDescription(
            new ElementDescription("BM1625",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")));

    public UpdateCardPinXmlOperation(ToolBox toolbox,
                                     String codTarjeta,
                                     String codClaveActual,
                                     String codClaveNueva,
                                     String claveEspecial) {
        super(toolbox, RESPONSE_DECLARATION, "BM1625");
        this.idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
        this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        this.numCliente = toolbox.getSession().getSessionUser().getClientNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();

        this.codTarjeta = codTarjeta;
        this.codClaveActual = codClaveActual;
        this.codClaveNueva = codClaveNueva;
        this.claveEspecial = claveEspecial;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        // Skips building the body when getCod() is null or empty, which leaves request unset.
        if (!TextUtils.isEmpty(getCod())) {
            request = createRequest(toolbox);
        }
    }

    public String getCod() {
        return cod;
    }

    @Override
    public void processXmlResponse(final Element rootElement) {
        this.desResult = parseResult(rootElement);
    }

    /**
     * Reads the desRespuesta text, so the reply must contain that element.
     */
    public String parseResult(final Element rootElement) {
        final Element opCode = rootElement.getElement("desRespuesta");
        this.desResult = opCode.getText();
        return this.desResult;
    }

    /**
     * Returns null when the toolbox, application or context is missing; children are written in
     * the listed order under a bbva root.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    new Element("cod").setText(cod),
                    new Element("idSesion").setText(this.idSesion),
                    new Element("numTarjeta").setText(this.numTarjeta),
                    new Element("codTarjeta").setText(this.codTarjeta),
                    new Element("codClaveActual").setText(this.codClaveActual),
                    new Element("codClaveNueva").setText(this.codClaveNueva),
                    new Element("claveEspecial").setText(this.claveEspecial),
                    new Element("numCliente").setText(this.numCliente),
                    new Element("idUser").setText(this.idUser)
            }));
            request = new XmlHttpClient.XMLRequestInformation(requestBody);
        }
        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.change_pin);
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
        // Error state is cleared first; with a null rootElement nothing else is set.
        clearError();

        if (rootElement != null) {
            // A reply rooted at BM1625 is read further, while any other root name falls to the
            // generic error below.
            if (code.equals(rootElement.getName())) {
                Element errorCodeElement = rootElement.getElement("codRespuesta");
                // codRespuesta must be present, since its text is read directly.
                errorCode = errorCodeElement.getText();

                if (!errorCode.equals("0")) {
                    hasError = true;
                    errorCodeMessage = rootElement.getElement("desRespuesta").getText();
                    // For example, "-3" gives result code server_session_unavailable and "12"
                    // gives error; both kinds of error Result use the session's configured minimum
                    // milliseconds.
                    String resultCode = errorCode.equals("-3") ? "server_session_unavailable" : "error";

                    result = new Result(Result.resultCodeForString(resultCode), null, null, errorCodeMessage,
                            6, toolbox.getSession().getConfiguredMinimumMilliseconds());
                } else {
                    // Success uses a generic success string resource rather than the server
                    // description, which reaches only desResult through processXmlResponse.
                    descriptionMessage = getString(R.string.operation_success);
                    result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage,
                            "", 6, -1);
                    processXmlResponse(rootElement);
                }
            } else {
                hasError = true;
                // errorCode is set to empty, so callers see no server code for a mismatched root.
                errorCode = "";
                errorCodeMessage = getString(R.string.slod_generic_error);
                result = new Result(Result.resultCodeForString("error"), null, "", errorCodeMessage, 6,
                        toolbox.getSession().getConfiguredMinimumMilliseconds());
            }
        }
    }
}
