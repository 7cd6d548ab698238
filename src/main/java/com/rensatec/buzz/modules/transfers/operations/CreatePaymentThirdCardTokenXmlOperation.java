/*
 * Builds the request for a token-authorised payment to a third party's card and keeps the
 * description text from the reply. The constructor copies the session ID and card number from the
 * session user, plus the caller's card, amount, debit account, identity number and token. setup
 * runs the base setup, sets the notification ID and, if the operation code is non-empty, builds
 * the XML body from those fields. When a reply arrives, processXmlResponse stores desRespuesta in
 * desResult, and processResponse turns an error code of "0" into a success result.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.app.Activity;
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

/**
 * The type Create payment third card xml operation.
 */
public class CreatePaymentThirdCardTokenXmlOperation extends BaseXmlOperation {

    /**
     * The constant OPERATION_ID.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreatePaymentThirdCardXmlOperation";

    /**
     * Passed to the base constructor, and also the name of the reply element under which
     * codRespuesta and desRespuesta are declared.
     */
    private static final String OPERATION_CODE = "BM1607";

    /**
     * Despite its name, this is used as the root element of the request body.
     */
    private static final String OPERATION_TAG_RESPONSE = "bbva";

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{new ElementDescription(OPERATION_CODE, new ElementDescription[]{new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta")})});

    /**
     * Set through addOtpSecurity and read by getOtp; the request body does not use it and sends
     * numToken instead.
     */
    private String otp;

    /**
     * Text of desRespuesta from the last reply, null until processXmlResponse runs.
     */
    protected String desResult;


    protected String sessionId;

    protected String cardNumber;

    /**
     * Kept as the caller's string and sent unchanged, unlike the other card payments here, which
     * format a Double to two decimals.
     */
    protected String amount;

    protected String numTdc;

    protected String accountToDebit;

    protected String id;

    protected String numToken;


    /**
     * Instantiates a new Create payment third card xml operation.
     *
     * @param toolbox         the toolbox
     * @param numTdc          the num tdc
     * @param amount          the amount
     * @param accountToDebit  the account to debit
     * @param id              the id
     */
    public CreatePaymentThirdCardTokenXmlOperation(ToolBox toolbox, String numTdc, String amount, String accountToDebit, String id , String numToken) {
        // The session ID and card number are read once from the session user; a null session or
        // session user throws NullPointerException here.
        super(toolbox, RESPONSE_DECLARATION, OPERATION_CODE);
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.sessionId = sessionUser.getHostSessionId();
        this.cardNumber = sessionUser.getCardNumber();
        this.numTdc = numTdc;
        this.amount = amount;
        this.accountToDebit = accountToDebit;
        this.id = id;
        this.numToken = numToken;


    }

    @Override
    public void setup() {
        super.setup();
        // The same ID string is posted by CreatePaymentThirdCardXmlOperation, so the two
        // operations cannot be told apart by this ID.
        notificationToPost = OPERATION_ID;

        // With a null or empty code no request is built, and the request field keeps whatever the
        // base setup left in it.
        if (!TextUtils.isEmpty(code)) {
            this.request = createRequest(toolbox, code, sessionId, cardNumber, numTdc, amount,accountToDebit, id, numToken);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber, String numTdc, String amount, String accountToDebit, String id,String numToken) {

        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;
        if (toolbox != null) {
            application = toolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }

        // Without a toolbox, application or context the method returns null and builds no body;
        // the context itself is not used in the body.
        if (context != null) {

            // Define body section
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element(OPERATION_TAG_RESPONSE, new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("numTdc").setText(numTdc),
                            new Element("monPago").setText(amount),
                            new Element("numCtaDebitar").setText(accountToDebit),
                            new Element("cedula").setText(id),
                            new Element("numToken").setText(numToken),
                    }));
            // The finished body becomes the request information that setup stores.
            request = new XmlHttpClient.XMLRequestInformation(body);

        }
        return request;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Delegates to parseResult and discards its return value, because desResult already holds
        // the text.
        parseResult( rootElement);
    }

    /**
     * Parse result string.
     *
     * @param rootElement the root element
     * @return the string
     */
    public String parseResult(Element rootElement) {
        // Reads desRespuesta as a direct child of the element passed in and keeps its text in
        // desResult.
        desResult = rootElement.getElement("desRespuesta").getText();
        return desResult;
    }


    @Override
    public String getProcess() {
        return getString(R.string.payment_third);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }



    /**
     * Gets otp.
     *
     * @return the otp
     */
    public String getOtp() {
        return otp;
    }

    @Override
    public void addOtpSecurity(String result) {
        // Stores the value in otp only; numToken and any request already built stay unchanged.
        otp = result;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_tdc_sucess);
    }

    /**
     * Gets session id.
     *
     * @return the session id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets card number.
     *
     * @return the card number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Gets amount.
     *
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Gets num tdc.
     *
     * @return the num tdc
     */
    public String getNumTdc() {
        return numTdc;
    }

    /**
     * Gets account to debit.
     *
     * @return the account to debit
     */
    public String getAccountToDebit() {
        return accountToDebit;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    public String getNumToken() {

        return numToken;
    }

    /**
     * The new token only reaches the body if it is set before setup builds the request.
     */
    public void setNumToken(String numToken) {
        this.numToken = numToken;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // Only the exact string "0" builds a result here, from the success message, the ok code,
        // the number 6 and Activity.RESULT_OK; any other code leaves result as it was.
        if(errorCode.equals("0")){
            String message = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, Activity.RESULT_OK);
        }
    }
}
