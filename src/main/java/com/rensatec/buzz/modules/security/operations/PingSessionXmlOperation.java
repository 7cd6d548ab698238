package com.rensatec.buzz.modules.security.operations;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends the current session user's host session id and client number under code BM1802. It runs
 * without a logged-in user and keeps the cookies from earlier calls.
 */
public class PingSessionXmlOperation extends BaseXmlOperation {

    //Model data

    /**
     * Operation ID used to notify to the observers
     */
    public static String OPERATION_ID = "BBVA.Buzz.PingSessionXmlOperation";

    //Data

    private String idSessionHost;

    private String clientNumber;

    private String updateDate;

    private String updateHour;

    private final boolean isOnDemand;

    // Parsing references

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription("BM1802",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("codCliente"),
                    new ElementDescription("correo"),
                    new ElementDescription("idHost"),
                    new ElementDescription("fecha"),
                    new ElementDescription("hora"),
                    new ElementDescription("numTarjeta")));

    //region Lifecycle

    /**
     * Constructor.
     */
    public PingSessionXmlOperation(ToolBox toolbox, boolean isOnDemand) {
        // The code BM1802 must match the root element of RESPONSE_DECLARATION, because
        // processResponse treats any other root name as a generic error.
        super(toolbox, PingSessionXmlOperation.RESPONSE_DECLARATION, "BM1802");

        //Reference session
        Session session = toolbox.getSession();
        // Precondition: the toolbox must hold a session with a session user; otherwise
        // construction throws before any request exists.
        SessionUser sessionUser = session.getSessionUser();

        idSessionHost = sessionUser.getHostSessionId();
        clientNumber = sessionUser.getClientNumber();

        // The date is read once at construction, so a later change to the last logged date is not
        // seen by this instance. SimpleDateFormat.format throws on a null date.
        Date date = session.getLastLoggedDate();
        // Gives a two-digit day, a two-digit month and a four-digit year, separated by slashes.
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        updateDate = simpleDate.format(date);
        // Here hh is a 12-hour clock from 01 to 12 with the AM/PM marker appended and no space.
        // Locale.US keeps the marker as AM or PM whatever the device locale is.
        SimpleDateFormat simpleTime = new SimpleDateFormat("hh:mm:ssa", Locale.US);
        updateHour = simpleTime.format(date);

        this.isOnDemand = isOnDemand;
    }

    //endregion

    //region Data management

    /**
     * This operation is allowed when there is no logged in user.
     *
     * @return true if the user must be logged in to perform this operation
     */
    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    /**
     * Sets up the request, keeping the current cookies.
     */
    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        // Cookies from earlier calls stay on this request instead of being cleared by the base
        // setup.
        clearCookies = false;

        //Create the request
        request = createRequest(toolbox, idSessionHost, clientNumber, updateDate, updateHour);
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
        return getString(R.string.operation_success);
    }

    /**
     * This operation does not include any security data
     *
     * @param accessKey Access key value
     */
    @Override
    public void addAccessPasswordSecurity(String accessKey) {}

    /**
     * This operation does not include any security data
     *
     * @param operationKey Operation password
     */
    @Override
    public void addTransactionPasswordSecurity(String operationKey) {}

    /**
     * This operation does not include any security data
     *
     * @param otp The one time password
     */
    @Override
    public void addOtpSecurity(String otp) {}

    @Override
    public String getProcess() {
        return getString(R.string.client_access);
    }

    /**
     * Process the service response.
     */
    @Override
    protected void processResponse() {
        //Clear operation error
        this.clearError();

        //Process response
        if (this.rootElement != null) {
            // Only a root named after the operation code is read as a service answer. When
            // rootElement is null, no branch runs and result is not assigned here.
            if (this.code.equals(this.rootElement.getName())) {
                // Relies on codRespuesta being present under a BM1802 root.
                this.errorCode = this.rootElement.getElement("codRespuesta").getText();

                // Every code other than "0", including an empty one, is an error.
                if (!this.errorCode.equals("0")) {
                    //Indicate error
                    this.hasError = true;

                    //Assign an error message
                    this.errorCodeMessage = this.rootElement.getElement("desRespuesta").getText();

                    //Error code -3 maps to a login result
                    Result.ResultCode resultCode;
                    // Only -3 gives a "login" result code; every other non-zero code gives
                    // "error".
                    if (this.errorCode.equals("-3")) {
                        resultCode = Result.resultCodeForString("login");
                    } else {
                        resultCode = Result.resultCodeForString("error");
                    }

                    //Create da result
                    this.result = new Result(resultCode,
                            null,
                            null,
                            this.errorCodeMessage,
                            6,
                            this.toolbox.getSession().getConfiguredMinimumMilliseconds());
                } else {
                    this.descriptionMessage = this.rootElement.getElement("desRespuesta").getText();
                    this.result = new Result(Result.resultCodeForString("ok"),
                            null,
                            this.descriptionMessage,
                            "",
                            6,
                            this.toolbox.getSession().getConfiguredMinimumMilliseconds());

                    // Body processing runs only on success, after result is set.
                    this.processXmlResponse(this.rootElement);
                }
            } else {
                //Indicate error
                this.hasError = true;
                // An empty error code marks an unexpected root rather than a server code;
                // getSlodErrorCode returns it as is.
                this.errorCode = "";
                this.errorCodeMessage = getString(R.string.slod_generic_error);

                //Create da result
                this.result = new Result(Result.resultCodeForString("error"),
                        null,
                        "",
                        this.errorCodeMessage,
                        6,
                        this.toolbox.getSession().getConfiguredMinimumMilliseconds());
            }
        }
    }

    /**
     * This operation does not include custom body data
     *
     * @param rootElement Root XML element
     */
    @Override
    protected void processXmlResponse(Element rootElement) {}

    //endregion

    /**
     * @return SLOD error code associated with the response of the operation.
     */
    public String getSlodErrorCode() {
        return this.getErrorCode();
    }

    //region Helper methods

    /**
     * Construct the operation request. It will insert the following elements into the body:
     * <code>
     * <cod></cod> : Operation code
     * <numCliente></numCliente> : Client number
     * <idSessionHost></idSessionHost> : Session id
     * <fechaUpdate></fechaUpdate> : Date value (sent empty)
     * <horaUpdate></horaUpdate> : Hour value (sent empty)
     * </code>
     *
     * @param toolbox Toolbox instance
     * @return The request information
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String idSessionHost, String numCliente,
                                                          String updateDate, String updateHour) {
        // Yields null unless the toolbox, its application and the application context are all
        // non-null. In that case setup leaves request null.
        XmlHttpClient.RequestInformation request = null;
        Context appContext = null;
        BuzzApplication application;

        if (toolbox != null) {
            application = toolbox.getApplication();
        } else {
            application = null;
        }

        if (application != null) {
            appContext = application.getApplicationContext();
        }

        if (appContext != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element("cod").setText(code),
                    new Element("numCliente").setText(numCliente),
                    new Element("idSessionHost").setText(idSessionHost),
                    new Element("fechaUpdate").setText(""),
                    new Element("horaUpdate").setText("")));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    /**
     * The flag is only stored and returned; the request body does not depend on it.
     */
    public boolean isOnDemand() {
        return isOnDemand;
    }

    //endregion
}
