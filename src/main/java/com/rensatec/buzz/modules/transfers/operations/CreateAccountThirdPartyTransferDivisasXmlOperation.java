/*
 * Builds a request to transfer an amount in a chosen currency from one of the logged-in customer's
 * accounts to a third party's account, and turns a reply whose error code is "0" into a success
 * result. Each constructor copies session identifiers and the transfer data into fields. The
 * constructors differ in the response declaration and operation code they pass up, and in whether
 * a special key, card data and a CVV are supplied. Callers may then add an OTP or a CVV, and setup
 * must run after that, because it picks one of three request builders from which of specialKey,
 * otp and codCvv are present.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.math.BigDecimal;

public class CreateAccountThirdPartyTransferDivisasXmlOperation extends BaseXmlOperation {

    /**
     * Reply layout expected by the first constructor: a BM2827 root with codRespuesta,
     * desRespuesta and beneficiario children.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{new ElementDescription("BM2827", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario")
            })}
    );

    /**
     * Used only by the constructor that takes no special key and no card data; its reply root is
     * BM1705 instead of BM2827.
     */
    private static DocumentDescription RESPONSE_DECLARATION_TRANSFER_TOKEN = new DocumentDescription(
            new ElementDescription[]{new ElementDescription("BM1705", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario")
            })}
    );

    /**
     * Same layout as RESPONSE_DECLARATION, kept as a separate instance for the card-and-CVV
     * constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION_TRANSFER_TOKEN_CVV = new DocumentDescription(
            new ElementDescription[]{new ElementDescription("BM2827", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario")
            })}
    );

    /**
     * setup posts OPERATION_ID when a special key is present, and posts OPERATION_ID_TOKEN below
     * when it falls back to an OTP.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountThirdPartyTransferDivisasXmlOperationToken";
    public static String OPERATION_ID_TOKEN = "BBVA.Buzz.CreateAccountThirdPartyTransferDivisasXmlOperation";

    private static final String TAG = "CreateAccountThirdPartyTransferDivisasXmlOperation";
    public CodeTransfer codeBeneficiary;
    /**
     * The session-derived values below are captured once at construction, so later changes to the
     * session do not reach this operation's request.
     */
    private String idSesion;
    private String numCard;
    private String idUser;
    private String numClient;
    private String sourceAccount;
    private String destinationAccount;
    private String beneficiary;
    private String emailBeneficiary;
    private String identificationUser;
    private String dateDue;
    private String cardId;
    private String codCvv;
    /**
     * Sent as plain decimal text in every request, so it must be non-null by the time a request is
     * built, because it is unboxed for BigDecimal.valueOf.
     */
    private Double amount;
    /**
     * specialKey and otp decide setup's branch: a non-empty specialKey wins, and otherwise a
     * non-empty otp is required.
     */
    private String specialKey;
    private String otp;
    private String currency;
    private String email;

    /**
     * Special-key variant, read against the BM2827 declaration. Card data, CVV and OTP start null,
     * so with a non-empty specialKey setup builds the request through createRequest.
     */
    public CreateAccountThirdPartyTransferDivisasXmlOperation(ToolBox aToolbox, String sourceAccount,
                                                              String destinationAccount, String beneficiary,
                                                              String emailBeneficiary, Double amount,
                                                              String specialKey, String currency) {
        super(aToolbox, RESPONSE_DECLARATION, "BM2827");
        Session session = aToolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        numClient = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();

        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.emailBeneficiary = emailBeneficiary;
        this.amount = amount;
        this.specialKey = specialKey;
        this.currency = currency;
        this.identificationUser = session.getLastLoggedUserIdentification();
        this.dateDue = null;
        this.codCvv = null;
        this.otp = null;
        this.cardId = null;
        // Sent as correoEmisor and taken from the last logged customer's information.
        this.email = session.getLastLoggedCustomerInformation().getEmail();
    }

    /**
     * Variant without a special key or card data, read against the BM1705 declaration. A request
     * is built only after addOtpSecurity supplies a non-empty OTP. setup then uses
     * createRequestToken, or createRequestCVV if addCVVSecurity ran first with a non-null value.
     */
    public CreateAccountThirdPartyTransferDivisasXmlOperation(ToolBox aToolbox, String sourceAccount,
                                                              String destinationAccount, String beneficiary,
                                                              String emailBeneficiary, Double amount, String currency) {
        super(aToolbox, RESPONSE_DECLARATION_TRANSFER_TOKEN, "BM1705");
        Session session = aToolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        idUser = session.getLastLoggedCustomerId();
        numClient = sessionUser.getClientNumber();

        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.amount = amount;
        this.emailBeneficiary = emailBeneficiary;
        this.identificationUser = session.getLastLoggedUserIdentification();
        this.dateDue = null;
        this.codCvv = null;
        this.cardId = null;
        this.currency = currency;
        // getSpecialKey returns this same field, which has not been assigned yet, so specialKey
        // stays null here and only the OTP branch of setup can apply.
        this.specialKey = getSpecialKey();
        this.email = session.getLastLoggedCustomerInformation().getEmail();
    }

    /**
     * Card variant carrying the card id, CVV and expiry date. The specialKeyPB argument, not
     * specialKey, becomes the stored special key. If it is non-empty, setup uses createRequest.
     * Otherwise an OTP must be added, and because codCvv is then non-null unless null was passed,
     * createRequestCVV is chosen.
     */
    public CreateAccountThirdPartyTransferDivisasXmlOperation(ToolBox aToolbox, String sourceAccount,
                                                              String destinationAccount, String beneficiary,
                                                              String emailBeneficiary, Double amount,
                                                              String cardId, String codCvv,
                                                              String dateDue, String specialKey,
                                                              String specialKeyPB, String currency) {
        super(aToolbox, RESPONSE_DECLARATION_TRANSFER_TOKEN_CVV, "BM2827");
        Session session = aToolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.idSesion = sessionUser.getHostSessionId();
        this.numClient = sessionUser.getClientNumber();
        this.numCard = sessionUser.getCardNumber();

        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.amount = amount;
        this.emailBeneficiary = emailBeneficiary;
        this.identificationUser = session.getLastLoggedUserIdentification();
        this.cardId = cardId;
        this.codCvv = codCvv;
        this.dateDue = dateDue;
        this.idUser = session.getLastLoggedCustomerId();
        this.specialKey = specialKeyPB;
        this.currency = currency;
        this.email = session.getLastLoggedCustomerInformation().getEmail();
    }


    @Override
    protected void processResponse() {
        super.processResponse();
        // Only an error code of "0" replaces result with an ok result carrying the success
        // message. Any other code leaves result as it stood after super.processResponse().
        if (errorCode.equals("0")) {
            final String message = getSuccessMessage();
            final Result.ResultCode code = Result.resultCodeForString("ok");
            result = new Result(code, null, null, message, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    protected void processXmlResponse(Element rootElement) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }


    @Override
    public void setup() {
        // TextUtils.isEmpty treats null and "" alike. If neither specialKey nor otp is non-empty,
        // no request or notification is assigned here. For example, the third constructor with an
        // empty specialKeyPB, followed by addOtpSecurity and a CVV, leads to OPERATION_ID_TOKEN
        // and createRequestCVV.
        super.setup();
        if (!TextUtils.isEmpty(getSpecialKey())) {
            this.notificationToPost = OPERATION_ID;
            request = createRequest(toolbox);
        } else if (!TextUtils.isEmpty(getOtp())) {
            this.notificationToPost = OPERATION_ID_TOKEN;
            // Only a null CVV selects the token request; an empty CVV string still goes to
            // createRequestCVV.
            if (getCodCvv() == null) {
                request = createRequestToken(toolbox);
            } else {
                request = createRequestCVV(toolbox);
            }
        }

    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getProcess() {
        // Returns the client information string resource, the same label for every transfer
        // variant.
        return getString(R.string.client_information);
    }

    /**
     * Must be called before setup for the OTP branch to be taken; the value is sent as numToken.
     */
    @Override
    public void addOtpSecurity(String aOtp) {
        this.otp = aOtp;
    }

    /**
     * Access and transaction passwords are ignored, so the only credentials this operation sends
     * are the special key, the OTP and the CVV.
     */
    @Override
    public void addAccessPasswordSecurity(String aKey) {
    }

    @Override
    public void addTransactionPasswordSecurity(String aKey) {
    }

    /**
     * Despite the parameter name, this stores the CVV. A non-null value makes setup choose
     * createRequestCVV on the OTP branch.
     */
    public void addCVVSecurity(String aOtp) {
        this.codCvv = aOtp;
    }

    /**
     * Helper method to create the XMlOperationRequest Object.
     *
     * @param aToolBox ToolBox instance.
     * @return XMLRequestInformation Object.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox aToolBox) {
        // A missing toolbox, application or context makes this method return null instead of a
        // request.
        BuzzApplication application = aToolBox != null ? aToolBox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        XmlHttpClient.RequestInformation requestInformation = null;
        if (context != null) {
            // Every element is sent whether or not its value is null. BigDecimal.valueOf goes
            // through Double.toString, and toPlainString removes the exponent form, so 1.0E7
            // becomes "10000000" while 1500.5 stays "1500.5". indSoftToken is always "0".
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.getIdSesion()),
                            new Element("numcuentaDebitar").setText(this.getSourceAccount()),
                            new Element("numcuentaAbonar").setText(this.getDestinationAccount()),
                            new Element("monto").setText(BigDecimal.valueOf(this.getAmount()).toPlainString()),
                            new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                            new Element("numToken").setText(this.getOtp()),
                            new Element("cedula").setText(this.getIdentificationUser()),
                            new Element("fecVencimiento").setText(this.getDateDue()),
                            new Element("tarjeta").setText(this.getCardId()),
                            new Element("cvv").setText(this.getCodCvv()),
                            new Element("numCliente").setText(this.getNumClient()),
                            new Element("claveEspecial").setText(this.getSpecialKey()),
                            new Element("moneda").setText(currency),
                            new Element("indSoftToken").setText("0"),
                            new Element("idUser").setText(this.getIdUser()),
                            new Element("correoEmisor").setText(this.email),
                            new Element("numTarjeta").setText(this.getNumCard())
                    })

            );
            // The generated body is wrapped as XML request information, which setup stores in
            // request.
            requestInformation = new XmlHttpClient.XMLRequestInformation(body);
        }
        return requestInformation;
    }

    /**
     * Builds the same element list as createRequest, reading the special key from the field
     * directly. setup chooses it when an OTP is present and codCvv is null, so tarjeta, cvv and
     * fecVencimiento carry nulls here when the second constructor was used.
     */
    private XmlHttpClient.RequestInformation createRequestToken(ToolBox aToolBox) {
        BuzzApplication application = aToolBox != null ? aToolBox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        XmlHttpClient.RequestInformation requestInformation = null;
        if (context != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.getIdSesion()),
                            new Element("numcuentaDebitar").setText(this.getSourceAccount()),
                            new Element("numcuentaAbonar").setText(this.getDestinationAccount()),
                            new Element("monto").setText(BigDecimal.valueOf(this.getAmount()).toPlainString()),
                            new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                            new Element("numToken").setText(this.getOtp()),
                            new Element("cedula").setText(this.getIdentificationUser()),
                            new Element("fecVencimiento").setText(this.getDateDue()),
                            new Element("tarjeta").setText(this.getCardId()),
                            new Element("cvv").setText(this.getCodCvv()),
                            new Element("numCliente").setText(this.getNumClient()),
                            new Element("claveEspecial").setText(specialKey),
                            new Element("moneda").setText(currency),
                            new Element("indSoftToken").setText("0"),
                            new Element("idUser").setText(this.getIdUser()),
                            new Element("correoEmisor").setText(this.email),
                            new Element("numTarjeta").setText(this.getNumCard())
                    })

            );
            requestInformation = new XmlHttpClient.XMLRequestInformation(body);
        }
        return requestInformation;
    }

    /**
     * Same element list again, reading idUser from the field. setup chooses it when both an OTP
     * and a non-null CVV are present.
     */
    private XmlHttpClient.RequestInformation createRequestCVV(ToolBox aToolBox) {
        BuzzApplication application = aToolBox != null ? aToolBox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        XmlHttpClient.RequestInformation requestInformation = null;
        if (context != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.getIdSesion()),
                            new Element("numcuentaDebitar").setText(this.getSourceAccount()),
                            new Element("numcuentaAbonar").setText(this.getDestinationAccount()),
                            new Element("monto").setText(BigDecimal.valueOf(this.getAmount()).toPlainString()),
                            new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                            new Element("numToken").setText(this.getOtp()),
                            new Element("cedula").setText(this.getIdentificationUser()),
                            new Element("fecVencimiento").setText(this.getDateDue()),
                            new Element("tarjeta").setText(this.getCardId()),
                            new Element("cvv").setText(this.getCodCvv()),
                            new Element("numCliente").setText(this.getNumClient()),
                            new Element("claveEspecial").setText(specialKey),
                            new Element("moneda").setText(currency),
                            new Element("indSoftToken").setText("0"),
                            new Element("idUser").setText(idUser),
                            new Element("correoEmisor").setText(this.email),
                            new Element("numTarjeta").setText(this.getNumCard())
                    })
            );
            requestInformation = new XmlHttpClient.XMLRequestInformation(body);
        }
        return requestInformation;
    }

    /**
     * Host session id captured from the session user at construction; sent as idSesion.
     */
    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getNumClient() {
        return numClient;
    }

    /**
     * Last logged customer id, set by every constructor and sent as idUser.
     */
    public String getIdUser() {
        return idUser;
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public String getDestinationAccount() {
        return destinationAccount;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getEmailBeneficiary() {
        return emailBeneficiary;
    }

    public String getIdentificationUser() {
        return identificationUser;
    }

    /**
     * Null except when the card-and-CVV constructor supplies an expiry date.
     */
    public String getDateDue() {
        return dateDue;
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * Set by the third constructor or by addCVVSecurity, and tested for null in setup.
     */
    public String getCodCvv() {
        return codCvv;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Read by setup to choose the request path, and by the second constructor before this field
     * has been assigned.
     */
    public String getSpecialKey() {
        return specialKey;
    }

    /**
     * Null until addOtpSecurity runs, because no constructor sets it to any other value.
     */
    public String getOtp() {
        return otp;
    }
}
