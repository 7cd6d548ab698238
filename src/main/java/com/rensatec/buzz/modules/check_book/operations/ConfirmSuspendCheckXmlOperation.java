/*
 * Sends the BM0202 request that confirms suspending a single check on an account, and records the
 * reply's description. The constructor captures session identifiers plus the caller's account,
 * check number and special key, and setup turns them into the request body. This class does not
 * override processResponse, so error handling comes from BaseXmlOperation. When processXmlResponse
 * runs, it sets an ok Result built from descriptionMessage and stores desRespuesta in desResult.
 */
package com.rensatec.buzz.modules.check_book.operations;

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
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class ConfirmSuspendCheckXmlOperation
        extends BaseXmlOperation
{

    private static final String TAG = "ConfirmSuspendCheckXmlOperation";
    /**
     * Assigned to notificationToPost in setup; the concatenation gives
     * "BBVA.Buzz.ConfirmSuspendCheckXmlOperation".
     */
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    /**
     * Written into the request's cod element; setup builds the request only when getCod is
     * non-empty.
     */
    protected String cod = "BM0202";
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;
    protected String numCuenta;
    protected String numCheque;
    protected String claveEspecial;

    protected String desResult;

    /**
     * Reads the session user immediately, so the session must already hold a SessionUser when this
     * operation is created.
     */
    public ConfirmSuspendCheckXmlOperation(ToolBox toolbox, String numCuenta, String numCheque,
                                           String claveEspecial){
        super(toolbox, RESPONSE_DECLARATION, "BM0202");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numTarjeta = sessionUser.getCardNumber();
        numCliente = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.numCuenta = numCuenta;
        this.numCheque = numCheque;
        this.claveEspecial = claveEspecial;
    }

    /**
     * Expected reply is root BM0202 with codRespuesta and desRespuesta; parseResult reads
     * desRespuesta under whatever element it is given.
     */
    private static DocumentDescription RESPONSE_DECLARATION =
            new DocumentDescription(
                    new ElementDescription[] {
                    new ElementDescription("BM0202",
                            new ElementDescription[] {
                             new ElementDescription("codRespuesta"),
                             new ElementDescription("desRespuesta")
                            }
                            )}
            );


    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        if (! TextUtils.isEmpty(getCod())) {
            request = createRequest(toolbox);
        }
    }

    public String getCod() {
        return cod;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Uses -1 for the last argument rather than the configured minimum milliseconds. This
        // class never assigns descriptionMessage, so the message comes from the state inherited
        // from BaseXmlOperation.
        result =
                new Result(Result.resultCodeForString("ok"), null,
                descriptionMessage,
                "",
                Integer.valueOf(6),
                Integer.valueOf(-1));
        parseResult(rootElement);
    }

    public String parseResult(Element response){
        desResult = response.getElement("desRespuesta").getText();
        return desResult;
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox)
    {
        // A null toolbox, application or context returns a null request instead of throwing.
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        Context context = app != null ? app.getApplicationContext() : null;
        XmlHttpClient.RequestInformation request = null;
        if (context != null) {
            // The client number is sent under the numCustomer tag and the user id under isUser;
            // the other tags carry the account, the check number and the special key.
            Element e = new Element("bbva",
                    new Element[] {
                    new Element("cod").setText(cod),
                    new Element("idSesion").setText(idSesion),
                    new Element("numTarjeta").setText(numTarjeta),
                    new Element("numCustomer").setText(numCliente),
                    new Element("isUser").setText(idUser),
                    new Element("numCuenta").setText(numCuenta),
                    new Element("numCheque").setText(numCheque),
                    new Element("codClaveEspecial").setText(claveEspecial)
            });
            request = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(e));
        }
        return request;
    }


    @Override
    public String getProcess() {
        return getString(R.string.suspend_check);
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

    /**
     * Null until processXmlResponse has parsed a reply.
     */
    public String getDesResult() {
        return desResult;
    }

}
