/*
 * Sends card verification data for a transfer: card id, CVV and expiry date, together with the
 * source and destination accounts, the session id, the client number and the user identification.
 * The constructor captures the session values and the caller's card and account data. setup()
 * always builds the request body from them. The reply declares only a response code and
 * description, and processXmlResponse reads nothing. Instead, processResponse turns an errorCode
 * of "0" into an "ok" Result carrying the success message. An OTP value can be stored through
 * addOtpSecurity and read back with getOtp().
 */
package com.rensatec.buzz.modules.transfers.operations;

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

public class VerifyCardCvvDataXmlOperation extends BaseXmlOperation {

    private static final String TAG = VerifyCardCvvDataXmlOperation.class.getSimpleName();
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;
    /**
     * Only codRespuesta and desRespuesta are expected under the "BM2209" root. The outcome is
     * judged from errorCode in processResponse rather than from parsed fields.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM2209",
                            new ElementDescription[]{new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta")
                            })
            });
    private String idSesion;
    private String identificationUser;
    private String dateDue;
    private String cardId;
    private String codCvv;
    private String otp;
    private String clientNumber;
    private String sourceAccount;
    private String destinationAccount;

    /**
     * Needs a non-null toolBox, session and session user, which are dereferenced directly. The
     * user identification comes from the session's last logged user, not from the session user
     * object.
     */
    public VerifyCardCvvDataXmlOperation(ToolBox toolBox, String cardId, String codCvv,
            String dateDue, String sourceAccount, String destinationAccount) {
        super(toolBox, RESPONSE_DECLARATION, "BM2209");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        idSesion = sessionUser.getHostSessionId();
        identificationUser = session.getLastLoggedUserIdentification();
        clientNumber = sessionUser.getClientNumber();

        this.cardId = cardId;
        this.codCvv = codCvv;
        this.dateDue = dateDue;
        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        // creamos el request con los parametros necesarios
        request = createRequest(toolbox);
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
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    public void addAccessPasswordSecurity(String value) {
    }

    @Override
    public void addTransactionPasswordSecurity(String value) {
    }

    @Override
    public void addOtpSecurity(String value) {
        // Stores the OTP on the operation so that getOtp() can return it.
        otp = value;
    }

    @Override
    protected void processXmlResponse(Element element) {

    }

    /**
     * Returns null when the toolbox, the application or its context is absent. Otherwise it wraps
     * the generated body in an XML request.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        final BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            //Body request
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    //Codigo operación
                    new Element("cod").setText(code),
                    //idSesion
                    new Element("idSesion").setText(getIdSesion()),
                    //numCliente
                    new Element("numCliente").setText(getClientNumber()),
                    //numCuentaDebitar
                    new Element("numCuentaDebitar").setText(getSourceAccount()),
                    //numCuentaAbonar
                    new Element("numCuentaAbonar").setText(getDestinationAccount()),
                    //nroIdentificacion
                    new Element("nroIdentificacion").setText(getIdentificationUser()),
                    //tarjeta
                    new Element("tarjeta").setText(getCardId()),
                    //fecVencimiento
                    new Element("fecVencimiento").setText(getDateDue()),
                    //cvv
                    new Element("cvv").setText(getCodCvv())}));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getIdentificationUser() {
        return identificationUser;
    }

    public String getDateDue() {
        return dateDue;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCodCvv() {
        return codCvv;
    }

    public String getOtp() {
        return otp;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public String getDestinationAccount() {
        return destinationAccount;
    }

    @Override
    public boolean isCancelled() {
        // Always reports the operation as not cancelled.
        return false;
    }

    @Override
    protected void processResponse() {
        // Base processing runs first, and errorCode is examined only afterwards. When errorCode is
        // not "0", the result from the base is left as it is.
        super.processResponse();

        if (errorCode.equals("0")) {
            final String successMessage = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            // creamos el resultado
            result = new Result(resultCode, null, null, successMessage,
                    6, -1);

        }
    }

}
