/*
 * Places a mobile cash order confirmed with a token, sent as XML, and turns a zero error code into
 * a success Result. The constructor pulls the sender's session id, client number, card number,
 * user id, ID number and phone from the current session. It combines them with the caller's
 * amount, special key, account, description, beneficiary data and token. setup builds the XML body
 * only when the inherited code is non-empty. The reply body is not read, and the outcome comes
 * from errorCode alone. A logged-in session is required.
 */
package com.rensatec.buzz.modules.transfers.operations;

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

public class CreateOrderMobileCashTokenXmlOperation extends BaseXmlOperation {

    //region Constant
    public static String OPERATION_ID = "BBVA.Buzz.CreateOrderMobileCashTokenXmlOperation";
    /**
     * Expected reply shape: a BM2203 root with codRespuesta and desRespuesta. The same tag is
     * given to the superclass.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM2203", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                    })
            }

    );
    //endregion

    //region Fields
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
    private Double amount;
    private String phoneBeneficiary;
    private String numToken;
    //endregion


    //region Constructor
    public CreateOrderMobileCashTokenXmlOperation(ToolBox toolbox, Double amount, String SpecialKey,
                                                  String accountNumber, String description,
                                                  String identificationBeneficiary,
                                                  String phoneBeneficiary, String numToken) {
        super(toolbox, RESPONSE_DECLARATION, "BM2203");
        // The constructor reads the session, its user and the last logged customer information
        // with no null checks. Those three, and toolbox itself, must be non-null when the object
        // is created.
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
        this.idSesion = sessionUser.getHostSessionId();
        this.numClient = sessionUser.getClientNumber();
        this.numCard = sessionUser.getCardNumber();
        this.idUser = session.getLastLoggedCustomerId();
        this.SpecialKey = SpecialKey;
        this.accountOrden = accountNumber;
        // The sender ID is the two session values joined with no separator. For example, "A" and
        // "123" give "A123".
        this.identificationOrden = sessionUser.getIndCedula() + sessionUser.getNumCedula();
        this.description = description;
        this.phoneOrden = customerInformation.getPhone();
        this.identificationBeneficiary = identificationBeneficiary;
        this.amount = amount;
        this.phoneBeneficiary = phoneBeneficiary;
        this.numToken = numToken;
    }
    //endregion

    //region Implemented

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;

        // code is inherited and is not assigned in this class, so it must be set before setup for
        // a request to be built. If it is empty, the request field is not touched here.
        if (!TextUtils.isEmpty(this.code))
            this.request = createRequest(this.toolbox,
                    this.code, this.idSesion, this.numClient, this.numCard, this.idUser,
                    this.SpecialKey,
                    this.accountOrden, this.identificationOrden, this.description, this.phoneOrden,
                    this.identificationBeneficiary, this.amount, this.phoneBeneficiary, this.numToken);

    }
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
                                                           String code, String idSesion,
                                                           String numClient,
                                                           String numCard, String idUser,
                                                           String specialKey,
                                                           String accountOrden,
                                                           String identificationOrden,
                                                           String description, String phoneOrden,
                                                           String identificationBeneficiary,
                                                           Double amount,
                                                           String phoneBeneficiary,
                                                           String numToken) {
        XmlHttpClient.RequestInformation request = null;
        // A null toolbox, application or context makes this method return null.
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            // The amount is sent as a whole number because intValue drops the fraction. For
            // example, 150.75 is sent as "150". amount must be non-null here.
            String amountTotal = String.valueOf(amount.intValue());
            // The elements come out in this order: cod, idSesion, numCliente, numTarjeta, idUser,
            // claveEspecial, ctaOrdenante, nroCedOrdenante, descripcion, telOrdenante,
            // nroCedBenefi, importe, nroTelBenefi, numToken.
            String xmlBody = XmlHttpOperation.XmlRequestInformation.generateBody(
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
                            new Element("nroTelBenefi").setText(phoneBeneficiary),
                            new Element("numToken").setText(numToken)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(xmlBody);

        }
        return request;
    }
    //endregion

    //region Overrides
    @Override
    public String getProcess() {
        return getString(R.string.payment_movilnet);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // The session must be logged in, which matches the constructor pulling its data from the
        // current session.
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    //endregion

    //region Getters and Setters
    @Override
    public Result getResult() {
        return result;
    }
    //endregion
    @Override
    protected void processXmlResponse(Element rootElement) {

    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only the code "0" sets an "ok" Result. getSuccessMessage is not overridden here, so the
        // message comes from the superclass. Other codes keep the result that
        // super.processResponse set.
        if ((this.errorCode.equals("0"))) {
            String successMessage = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            this.result = new Result(resultCode, null, null, successMessage, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }

}
