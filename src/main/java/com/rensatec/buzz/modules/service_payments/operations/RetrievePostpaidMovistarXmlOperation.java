/*
 * Sends a BM1115 request that carries an amount, a contract number and a debit account with type,
 * together with the session's identifiers and a special key. It turns a zero error code into a
 * success Result. The constructor copies everything into fields. setup() reads the fields back
 * through the getters and hands them to createRequest, which serialises them into one <bbva> XML
 * body. Responses of any content type are parsed as XML against RESPONSE_DECLARATION.
 * processResponse runs after the base class has filled in errorCode.
 */
package com.rensatec.buzz.modules.service_payments.operations;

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

public class RetrievePostpaidMovistarXmlOperation extends BaseXmlOperation {

    /**
     * The expected response is a BM1115 root holding only a response code and description, so no
     * payment data is read back from it.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            //
            new ElementDescription("BM1115", //
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")));

    //BM1115
    public static String OPERATION_ID = "BBVA.Buzz.RetrievePostpaidMovistarXmlOperation";

    private String idSesion;
    private String numCard;
    private String idUser;
    private String SpecialKey;
    private Double amount;
    private String numContract;
    private String accountNumber;
    private String accountType;
    private String numClient;

    /**
     * setup() tests and sends this value, and the constructor assigns it again after super(), so
     * the code sent is BM1115.
     */
    protected String code = "BM1115";

    /**
     * The session user is read at construction, so the session id, card, customer id and client
     * number sent are the ones current at that moment, not when setup() runs. The toolbox, its
     * session and the session user must be non-null.
     */
    public RetrievePostpaidMovistarXmlOperation(ToolBox toolbox, Double amount, String contract, String accountNumber, String accountType, String specialKey) {
        super(toolbox, RESPONSE_DECLARATION, "BM1115");
        final Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        code = "BM1115";

        // Setting common request attributes
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        idUser = session.getLastLoggedCustomerId();

        // Setting payment attributes
        this.SpecialKey = specialKey;
        this.amount = amount;
        this.numContract = contract;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        numClient = sessionUser.getClientNumber();
    }

    @Override
    public void setup() {
        super.setup();
        // Set the operation
        this.notificationToPost = OPERATION_ID;

        // Set HTTP request object
        if (!TextUtils.isEmpty(this.code)) {
            // The argument order must match createRequest's parameter order. getCardCode()
            // supplies the contract number that was given to the constructor.
            this.request = createRequest(this.toolbox, this.code, getIdSesion(), getNumCard(), getIdUser(), getSpecialKey(), getAmount(), getCardCode(), getAccountNumber(), getAccountType(), getNumClient());
        }
    }

    /**
     * Returns null when the toolbox, its application or the application context is missing, and
     * the context serves only as this check. Otherwise each value becomes one child element of
     * <bbva>, in the fixed order below.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox, String operationCode, String idSesion, String numCard, String idUser, String SpecialKey,Double amount, String numContract, String accountNumber, String accoountType, String numClient) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication buzzApplication = null;
        final Context context;

        if(toolBox != null){
            buzzApplication = toolBox.getApplication();
        }
        if (buzzApplication != null) {
            context = buzzApplication.getApplicationContext();
        } else {
            context = null;
        }

        if(context != null){
            // monto is formatted with two decimals in the default locale, and any comma is then
            // turned into a dot. So 1234.5 becomes 1234,50 in a comma-decimal locale and is sent
            // as 1234.50.
            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", //
                            new Element("cod").setText(operationCode),
                            new Element("idSesion").setText(idSesion),
                            new Element("numTarjeta").setText(numCard),
                            new Element("claveEspecial").setText(SpecialKey),
                            new Element("numCliente").setText(numClient),
                            new Element("idUser").setText(idUser),
                            new Element("monto").setText(String.format("%.2f", amount).replace(",",".")),
                            new Element("numContrato").setText(numContract),
                            new Element("numCuenta").setText(accountNumber),
                            new Element("tipCuenta").setText(accoountType)
            ));
            requestInformation = new XmlHttpClient.XMLRequestInformation(requestBody);
        }

        return requestInformation;
    }


    /**
     * Any content type is parsed as text/xml. Returns null when there is no response object, or
     * when parsing throws IOException, in which case hasError is set to true.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream dataInputStream, String originalContentType, String encoding)
            throws IOException {
        DocumentParserResponse response = getResponse();
        byte[] respData = null;

        if (response != null) {
            try {
                respData = response.processContent(dataInputStream, "text/xml", encoding);
            } catch (IOException e) {
                this.hasError = true;
            }
        }

        return respData;
    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_postpaid_movistar);
    }

    @Override
    protected void processXmlResponse(Element responseElement) {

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

    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getSpecialKey(){ return SpecialKey; }

    public Double getAmount() {
        return amount;
    }

    /**
     * Returns the contract number passed to the constructor as contract. setup() sends it as
     * numContrato.
     */
    public String getCardCode() {
        return numContract;
    }

    public String getAccountNumber(){
        return accountNumber;
    }

    public String getAccountType(){
        return accountType;
    }

    public String getNumClient() {
        return numClient;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // errorCode is filled by super.processResponse() and must be non-null here. Only "0"
        // builds a new success Result; any other code leaves result untouched by this method.
        if (errorCode.equals("0")) {
            // This class does not override getSuccessMessage(), so the inherited message is used.
            final String resultMessage = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, resultMessage, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }
}
