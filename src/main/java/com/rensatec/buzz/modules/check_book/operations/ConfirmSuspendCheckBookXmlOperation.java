/*
 * Sends the BM0203 request that confirms suspending the checks from a starting number to an ending
 * number on an account, and turns the XML reply into a Result. The constructor captures session
 * identifiers together with the caller's account, range and special key, and setup builds the
 * request body from those fields. processResponse later reads codRespuesta and desRespuesta from
 * the reply root. A code of "0" yields an ok Result carrying the suspension success message, after
 * which processXmlResponse rebuilds that Result and stores desRespuesta in desResult; any other
 * code produces an error Result, and an unexpected root produces a generic error.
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

public class ConfirmSuspendCheckBookXmlOperation
        extends BaseXmlOperation
{

    private static final String TAG = "ConfirmSuspendCheckBookXmlOperation";
    /**
     * Assigned to notificationToPost in setup; the concatenation gives
     * "BBVA.Buzz.ConfirmSuspendCheckBookXmlOperation".
     */
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    /**
     * Written into the request's cod element; setup skips building the request when getCod returns
     * an empty value.
     */
    protected String cod = "BM0203";
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;
    protected String numCuenta;
    protected String numChequeInicial;
    protected String numChequeFin;
    protected String claveEspecial;

    /**
     * Set by parseResult; on error replies processResponse never reaches it, so it stays null.
     */
    protected String desResult;

    /**
     * Reads the session user eagerly, so the session must already hold a SessionUser when the
     * operation is built; the caller supplies only the account, the check range and the special
     * key.
     */
    public ConfirmSuspendCheckBookXmlOperation(ToolBox toolbox, String numCuenta,
                                               String numChequeInicial,
                                               String numChequeFin,
                                               String claveEspecial){
        super(toolbox, RESPONSE_DECLARATION, "BM0203");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numTarjeta = sessionUser.getCardNumber();
        numCliente = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.numCuenta = numCuenta;
        this.numChequeInicial = numChequeInicial;
        this.numChequeFin = numChequeFin;
        this.claveEspecial = claveEspecial;

    }

    /**
     * Static fields initialize when the class loads, so this description is ready for the
     * constructor's super call even though it is declared below it. processResponse and
     * parseResult read its two children.
     */
    private static DocumentDescription RESPONSE_DECLARATION =
            new DocumentDescription(
                    new ElementDescription[] {
                    new ElementDescription("BM0203",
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
        // Replaces the Result that processResponse has just set, keeping the same ok code and
        // descriptionMessage but putting -1 in place of the configured minimum milliseconds.
        result = new Result(Result.resultCodeForString("ok"), null,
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
        // A null toolbox, application or context leaves the request null instead of throwing.
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        Context context = app != null ? app.getApplicationContext() : null;
        XmlHttpClient.RequestInformation request = null;
        if (context != null) {
            Element e = new Element("bbva",
                    new Element[] {
                    new Element("cod").setText(cod),
                    new Element("idSesion").setText(idSesion),
                    new Element("numTarjeta").setText(numTarjeta),
                    new Element("numCliente").setText(numCliente),
                    new Element("idUser").setText(idUser),
                    new Element("numCuenta").setText(numCuenta),
                    new Element("numChequeInicial").setText(numChequeInicial),
                    new Element("numChequeFin").setText(numChequeFin),
                    new Element("codClaveEspecial").setText(claveEspecial)
            });
            request = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(e));
        }
        return request;
    }


    @Override
    public String getProcess() {
        return getString(R.string.suspend_checkBook);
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

    public String getDesResult() {
        return desResult;
    }



    @Override
    protected void processResponse()
    {
        // With a null rootElement only clearError runs, so this method leaves result with whatever
        // value it had before.
        clearError();

        if (this.rootElement != null)
        {
            // code holds the value given to super, "BM0203", so a reply under any other root takes
            // the generic error branch below.
            if (this.code.equals(this.rootElement.getName()))
            {
                this.errorCode = this.rootElement.getElement("codRespuesta").getText();
                if (!(this.errorCode.equals("0")))
                {
                    // ERROR PARSED OK FROM RESPONSE XML
                    this.hasError = true;
                    this.errorCodeMessage = this.rootElement.getElement("desRespuesta").getText();
                    Result.ResultCode error;
                    // Only "-3" maps to server_session_unavailable; any other non-zero code, such
                    // as "-1", maps to error. Both carry desRespuesta as the message.
                    if (this.errorCode.equals("-3"))
                    {
                        error = Result.resultCodeForString("server_session_unavailable");
                    }
                    else
                    {
                        error = Result.resultCodeForString("error");
                    }

                    this.result = new Result( error, null,
                            null,
                            this.errorCodeMessage,
                            Integer.valueOf(6),
                            Integer.valueOf(this.toolbox.getSession().getConfiguredMinimumMilliseconds()));
                }
                else
                {
                    // BUSINESS SPECIFIC LOGIC TO PROCESS RESPONSE
                    descriptionMessage = getString(R.string.check_suspend_ok);
                    // descriptionMessage, set just above, must be assigned before
                    // processXmlResponse runs, because that method copies it into the Result it
                    // rebuilds.
                    result =
                            new Result(Result.resultCodeForString("ok"), null,
                                    descriptionMessage,
                                    "",
                                    Integer.valueOf(6),
                                    Integer.valueOf(
                                            this.toolbox.getSession().getConfiguredMinimumMilliseconds()));

                    processXmlResponse(this.rootElement);
                }
            }
            else
            {
                // ROOT ELEMENT DOESNT MATCH
                this.hasError = true;
                // An empty errorCode with hasError true marks a reply whose root did not match, as
                // opposed to an error code sent by the server.
                this.errorCode = "";
                this.errorCodeMessage = getString(R.string.slod_generic_error);
                this.result = new Result(Result.resultCodeForString("error"), null, "",
                        this.errorCodeMessage,
                        Integer.valueOf(6),
                        Integer.valueOf(this.toolbox.getSession().getConfiguredMinimumMilliseconds()));
            }
        }
    }
}
