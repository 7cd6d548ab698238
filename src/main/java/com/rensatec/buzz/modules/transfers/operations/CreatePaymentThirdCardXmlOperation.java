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
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

/**
 * The type Create payment third card xml operation.
 */
public class CreatePaymentThirdCardXmlOperation extends BaseXmlOperation {

    /**
     * The constant OPERATION_ID.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreatePaymentThirdCardXmlOperation";

    /**
     * This variant sends code BM1606 with the special key, client number and user id instead of a
     * token. Its notification id text matches the token variant's.
     */
    private static final String OPERATION_CODE = "BM1606";

    /**
     * This is the root tag of the request body, not of the response.
     */
    private static final String OPERATION_TAG_RESPONSE = "bbva";

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{new ElementDescription(OPERATION_CODE, new ElementDescription[]{new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta")})});


    protected String desResult;


    protected String sessionId;

    protected String cardNumber;

    /**
     * Kept as a Double and formatted to two decimals only when the request body is built.
     */
    protected Double amount;

    protected String numTdc;

    protected String accountToDebit;

    protected String id;

    protected String specialKey;

    protected String numberClient;

    protected String idUser;


    /**
     * Instantiates a new Create payment third card xml operation.
     *
     * @param toolbox         the toolbox
     * @param numTdc          the num tdc
     * @param amount          the amount
     * @param accountToDebit  the account to debit
     * @param id              the id
     * @param specialKey       the key
     */
    public CreatePaymentThirdCardXmlOperation(ToolBox toolbox, String numTdc, Double amount, String accountToDebit, String id , String specialKey) {
        // Session values are copied once. idUser comes from the last logged customer id, not from
        // the session user.
        super(toolbox, RESPONSE_DECLARATION, OPERATION_CODE);
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.sessionId = sessionUser.getHostSessionId();
        this.cardNumber = sessionUser.getCardNumber();
        this.numTdc = numTdc;
        this.amount = amount;
        this.accountToDebit = accountToDebit;
        this.id = id;
        this.specialKey = specialKey;
        this.numberClient = sessionUser.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        if (!TextUtils.isEmpty(code)) {
            // The request is built from the field values at this moment. Later changes to the
            // fields are not sent.
            this.request = createRequest(toolbox, code, sessionId, cardNumber, numTdc, amount,accountToDebit, id, specialKey, numberClient, idUser);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber, String numTdc, Double amount, String accountToDebit, String id,String specialKey, String numberClient, String idUser) {

        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;
        if (toolbox != null) {
            application = toolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }

        // %.2f rounds half up using the default locale: 99.999 becomes "100.00", and a comma
        // locale gives "100,00". The replace below restores the point in monPago.
        if (context != null) {

            // Format amount with two decimals
            String monto = String.format("%.2f", amount);

            // Define body section
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element(OPERATION_TAG_RESPONSE, new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("numTdc").setText(numTdc),
                            new Element("monPago").setText(monto.replace(",", ".")),
                            new Element("numCtaDebitar").setText(accountToDebit),
                            new Element("cedula").setText(id),
                            new Element("claveEspecial").setText(specialKey),
                            new Element("numCliente").setText(numberClient),
                            new Element("idUser").setText(idUser)
                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);

        }
        return request;
    }

    /**
     * Content of any type the client does not support is still parsed as text/xml with the given
     * encoding. This returns null when there is no parser or when processContent throws
     * IOException, and in that case hasError is set to true.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream is, String contentType, String encoding) throws IOException {
        byte[] result = null;

        DocumentParserResponse responseProcessor = getResponse();

        if (responseProcessor != null) {
            try {
                result = responseProcessor.processContent(is, "text/xml", encoding);
            } catch (IOException e) {
                hasError = true;
            }
        }

        return result;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        parseResult( rootElement);
    }

    /**
     * Parse result string.
     *
     * @param rootElement the root element
     * @return the string
     */
    public String parseResult(Element rootElement) {
        // Reads desRespuesta directly under the given element. desResult holds the result of the
        // latest parse.
        desResult = rootElement.getElement("desRespuesta").getText();
        return desResult;
    }


    @Override
    public String getProcess() {
        return getString(R.string.payment_third);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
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
    public Double getAmount() {
        return amount;
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getSpecialKey() {
        return specialKey;
    }

    /**
     * Gets user.
     *
     * @return the user
     */
    public String getIdUser() {
        return idUser;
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

    /**
     * Gets number client.
     *
     * @return the number client
     */
    public String getNumberClient() {
        return numberClient;
    }

    /**
     * Getid user string.
     *
     * @return the string
     */
    public String getidUSer(){
        // Returns the same field as getIdUser.
        return idUser;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // errorCode must be non-null here. Only "0" builds a success Result; any other code leaves
        // result untouched by this method.
        if(errorCode.equals("0")){
            String message = getSuccessMessage();

            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, Activity.RESULT_OK);
        }
    }
}
