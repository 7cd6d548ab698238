/*
 * Builds and sends a request that creates a mobile cash order, then turns a reply error code of
 * "0" into a success result. The constructor copies the session identifiers, the payer's
 * identification and phone, and the caller's order data into fields. The request therefore
 * reflects the session as it was when the object was created. setup runs the base setup, sets the
 * notification ID and, when the operation code is non-empty, passes every field to createRequest
 * to build the XML body. processResponse runs the base processing first and then checks errorCode.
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
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * the type Create order mobile cash xml operation.
 */
public class CreateOrderMobileCashXmlOperation extends BaseXmlOperation {

    /**
     * The constant OPERATION_ID.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateOrderMobileCashXmlOperation";
    /**
     * Passed to the base constructor, and also the name of the reply element under which
     * codRespuesta and desRespuesta are declared.
     */
    private static final String OPERATION_CODE = "BM2204";
    /**
     * Reply description handed to the base constructor: one element named by the operation code,
     * holding codRespuesta and desRespuesta.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{new ElementDescription(OPERATION_CODE, new ElementDescription[]{new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta")})});
    private String idSesion;
    private String numClient;
    private String numCard;
    private String idUser;
    private String SpecialKey;
    private String accountOrden;
    private String identificationOrden;
    private String description;
    private String phoneOrden;
    private String identificationBeneficiary;
    /**
     * Kept as a Double but sent as a whole number; see createRequest.
     */
    private Double amount;
    private String phoneBeneficiary;


    /**
     * Instantiates a new Create order mobile cash xml operation.
     *
     * @param toolbox                  the toolbox
     * @param amount                   the amount
     * @param SpecialKey               the special key
     * @param accountNumber            the account number
     * @param description              the description
     * @param identificationBeneficiary the identification beneficiary
     * @param phoneBeneficiary         the phone beneficiary
     */
    public CreateOrderMobileCashXmlOperation(ToolBox toolbox, Double amount, String SpecialKey, String accountNumber,
            String description,String identificationBeneficiary, String phoneBeneficiary) {
        // Session data is read here once, so the session must already hold a session user and
        // customer information; if either is null, the calls below throw NullPointerException.
        super(toolbox, CreateOrderMobileCashXmlOperation.RESPONSE_DECLARATION, CreateOrderMobileCashXmlOperation.OPERATION_CODE);
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();

        this.idSesion = sessionUser.getHostSessionId();
        this.numClient = sessionUser.getClientNumber();
        this.numCard = sessionUser.getCardNumber();
        this.idUser = session.getLastLoggedCustomerId();
        this.SpecialKey = SpecialKey;
        this.accountOrden = accountNumber;
        // The payer identification joins the two session parts with no separator, e.g. "A" and
        // "123" give "A123".
        this.identificationOrden = sessionUser.getIndCedula() + sessionUser.getNumCedula();
        this.description = description;
        this.phoneOrden = customerInformation.getPhone();
        this.identificationBeneficiary = identificationBeneficiary;
        this.amount = amount;
        this.phoneBeneficiary = phoneBeneficiary;
    }

    @Override
    public void setup() {
        super.setup();
        // The notification ID is set on every setup, even when no request is built.
        notificationToPost = OPERATION_ID;

        // With a null or empty code no request is built, and the request field keeps whatever the
        // base setup left in it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, idSesion, numClient, numCard, idUser,
                    SpecialKey, accountOrden, identificationOrden, description, phoneOrden, identificationBeneficiary, amount, phoneBeneficiary);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSesion,
            String numClient, String numCard, String idUser, String specialKey,
            String accountOrden, String identificationOrden, String description,
            String phoneOrden, String identificationBeneficiary, Double amount, String phoneBeneficiary) {

        // Stays null, and so does the return value, when the toolbox, its application or the
        // application context is null; the context is only checked and never used in the body.
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;

        if (toolbox != null) {
            application = toolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }

        if (context != null) {

            // intValue drops the fraction toward zero, so 150.75 is sent as "150"; a null amount
            // throws NullPointerException on unboxing. The body children below are written in this
            // fixed order under one root element.
            String amountTotal = String.valueOf(amount.intValue());
            // Define body section
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSesion),
                            new Element("numCliente").setText(numClient),
                            new Element("numTarjeta").setText(numCard),
                            new Element("idUser").setText(idUser),
                            new Element("claveEspecial").setText(specialKey),
                            new Element("ctaOrdenante").setText(accountOrden),
                            new Element("nroCedOrdenante").setText(identificationOrden),
                            new Element("descripcion").setText(description),
                            new Element("telOrdenante").setText(phoneOrden),
                            new Element("nroCedBenefi").setText(identificationBeneficiary),
                            new Element("importe").setText(amountTotal),
                            new Element("nroTelBenefi").setText(phoneBeneficiary)
                    }));
            // Wraps the finished XML string as the request information that setup stores.
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    @Override
    public String getProcess() {
        // The process label comes from a string resource, not from the operation code.
        return getString(R.string.payment_movilnet);
    }

    /**
     * No reply elements are read here, so desRespuesta is not kept by this class.
     */
    @Override
    protected void processXmlResponse(Element rootElement) {

    }

    @Override
    public boolean mustBeLoggedIn() {
        // Marks the operation as needing a logged-in session.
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

    @Override
    protected void processResponse() {
        // The base processing runs first; the check below reads errorCode after it.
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
