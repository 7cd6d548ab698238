/*
 * Sends an XML request that registers a transfer to a third-party account, using one of three
 * request bodies. Each constructor copies session data and the transfer details into fields, and
 * passes the parent a response declaration with the matching request code. setup reads which of
 * OTP, CVV and special key are present and builds the matching body. Any addOtpSecurity or
 * addCVVSecurity call must therefore come before setup. processResponse turns an error code of "0"
 * into an ok Result carrying the success message.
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

public class CreateAccountThirdPartyTransferXmlOperation extends BaseXmlOperation {

    /**
     * These are the notification names setup posts: OPERATION_ID on the special-key path and
     * OPERATION_ID_TOKEN on both OTP paths.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountThirdPartyTransferXmlOperationToken";
    public static String OPERATION_ID_TOKEN = "BBVA.Buzz.CreateAccountThirdPartyTransferXmlOperation";


    private static final String TAG = "CreateAccountThirdPartyTransferXmlOperation";

    /**
     * Session values are read once in the constructor, so the request carries the session as it
     * was when the operation was built, not when setup runs.
     */
    private String idSesion;
    private String numCard;
    private String numClient;
    private String idUser;
    private String specialKey;
    private String identificationUser;
    private String cardId;
    private String codCvv;
    private String otp;
    private String dateDue;
    private String emailBeneficiary;

    private String sourceAccount;

    private String destinationAccount;
    private String beneficiary;
    /**
     * Boxed amount, written with two decimals into every request body.
     */
    private Double amount;
    public CodeTransfer codeBeneficiary;
    private String email;


    /**
     * Special-key variant, sent with code BM1702. It alone captures the last logged customer id,
     * which only createRequest writes. Unless addOtpSecurity is called later, setup takes the
     * special-key branch with this variant.
     */
    public CreateAccountThirdPartyTransferXmlOperation(ToolBox tb, String sourceAccount, String destinationAccount, String beneficiary, String emailBeneficiary, Double amount, String specialKey) {
        super(tb, RESPONSE_DECLARATION, "BM1702");
        Session session = tb.getSession();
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
        // The sender's email comes from the last logged customer information, which must be
        // non-null or construction fails.
        this.email = session.getLastLoggedCustomerInformation().getEmail();

    }

    /**
     * Token variant, sent with code BM1705. It sets no special key, so setup assigns a request
     * only after addOtpSecurity has supplied a non-empty OTP. Without one, neither branch in setup
     * runs.
     */
    public CreateAccountThirdPartyTransferXmlOperation(ToolBox tb, String sourceAccount, String destinationAccount, String beneficiary, String emailBeneficiary, Double amount) {
        super(tb, RESPONSE_DECLARATION_TRANSFER_TOKEN, "BM1705");
        Session session = tb.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.amount = amount;
        this.emailBeneficiary = emailBeneficiary;
        this.email = session.getLastLoggedCustomerInformation().getEmail();
    }

    /**
     * Card variant, sent with code BM2208. It adds the user identification, card id, CVV and
     * expiry date. The specialKey field takes the value of specialKeyPB. Because codCvv is set
     * here, an OTP request goes to createRequestCVV unless codCvv is null.
     */
    public CreateAccountThirdPartyTransferXmlOperation(ToolBox tb, String sourceAccount, String destinationAccount, String beneficiary, String emailBeneficiary, Double amount, String cardId, String codCvv, String dateDue, String specialKey, String specialKeyPB) {
        super(tb, RESPONSE_DECLARATION_TRANSFER_TOKEN_CVV, "BM2208");
        Session session = tb.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numClient = sessionUser.getClientNumber();
        numCard = sessionUser.getCardNumber();
        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.amount = amount;
        this.emailBeneficiary = emailBeneficiary;
        this.identificationUser = session.getLastLoggedUserIdentification();
        this.cardId = cardId;
        this.codCvv = codCvv;
        this.dateDue = dateDue;
        this.email = session.getLastLoggedCustomerInformation().getEmail();
        this.specialKey = specialKeyPB;

    }

    @Override
    public void setup() {
        // The parent setup runs first, so a request set there stays in place when neither branch
        // below assigns one.
        super.setup();

        // The OTP takes precedence over the special key. For example, an OTP of "123456" with a
        // null CVV gives the token body, the same OTP with a CVV gives the CVV body, and an empty
        // OTP with a special key gives createRequest. TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(this.getOtp())) {
            notificationToPost = OPERATION_ID_TOKEN;
            // This is a null test, not an emptiness test, so an empty CVV string still selects the
            // CVV body.
            if (getCodCvv() == null)
                request = createRequestToken(toolbox);
            else
                request = createRequestCVV(toolbox);

        } else if (!TextUtils.isEmpty(this.getSpecialKey())) {
            notificationToPost = OPERATION_ID;
            request = createRequest(toolbox);
        }
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    /**
     * Each declaration expects a response root named after its request code, holding codRespuesta,
     * desRespuesta and beneficiario. Static fields are initialised when the class loads, before
     * any constructor passes one to super.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1702", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario"),
            })
    });

    private static DocumentDescription RESPONSE_DECLARATION_TRANSFER_TOKEN = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1705", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario"),
            })
    });

    private static DocumentDescription RESPONSE_DECLARATION_TRANSFER_TOKEN_CVV = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM2208", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("beneficiario"),
            })
    });

    /**
     * The stored OTP does two things: it switches setup onto the token paths and it fills the
     * numToken element.
     */
    @Override
    public void addOtpSecurity(String otp) {
        this.otp = otp;
    }

    /**
     * The argument is ignored; the special key only ever comes from a constructor.
     */
    @Override
    public void addAccessPasswordSecurity(String specialKey) {
    }

    @Override
    public void addTransactionPasswordSecurity(String codeTransfer) {

    }

    /**
     * Replaces the CVV set by the constructor. A non-null value sends an OTP request through
     * createRequestCVV.
     */
    public void addCVVSecurity(String codCvv) {
        this.codCvv = codCvv;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    /**
     * Nothing is read from the XML tree here; the outcome is taken from errorCode in
     * processResponse.
     */
    @Override
    protected void processXmlResponse(Element rootElement) {

    }

    /**
     * The context serves only as a guard. If the toolbox, application or context is missing, this
     * returns null and setup assigns a null request. The cod element carries the inherited code
     * field.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        Context context = null;
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        if (application != null) {
            context = application.getApplicationContext();
        }
        if (context != null) {
            Element e;
            // The amount uses "%.2f" in the default locale, then any comma becomes a dot. Under a
            // comma-decimal locale, 1500.5 formats to "1500,50" and is sent as "1500.50".
            e = new Element("bbva", new Element[]{
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(this.getIdSesion()),
                    new Element("numTarjeta").setText(this.getNumCard()),
                    new Element("numCliente").setText(this.getNumClient()),
                    new Element("idUser").setText(this.getIdUser()),
                    new Element("nunCuentaDebitar").setText(this.getSourceAccount()),
                    new Element("numCuentaAbonar").setText(this.getDestinationAccount()),
                    new Element("monto").setText(String.format("%.2f", this.getAmount()).replace(",", ".")),
                    new Element("claveEspecial").setText(this.getSpecialKey()),
                    new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                    new Element("correoEmisor").setText(this.email),
            });
            // The element tree is serialised into text and wrapped as the XML request setup
            // assigns.
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(e);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    /**
     * Uses the same guard as createRequest. Client number, user id and special key are replaced by
     * numToken, which carries the OTP.
     */
    private XmlHttpClient.RequestInformation createRequestToken(ToolBox toolbox) {
        Context context = null;
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        if (application != null) {
            context = application.getApplicationContext();
        }
        if (context != null) {
            Element e;
            e = new Element("bbva", new Element[]{
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(this.getIdSesion()),
                    new Element("numTarjeta").setText(this.getNumCard()),
                    new Element("nunCuentaDebitar").setText(this.getSourceAccount()),
                    new Element("numCuentaAbonar").setText(this.getDestinationAccount()),
                    new Element("monto").setText(String.format("%.2f", this.getAmount()).replace(",", ".")),
                    new Element("numToken").setText(this.getOtp()),
                    new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                    new Element("correoEmisor").setText(this.email),
            });
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(e);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    /**
     * This is the widest body. Alongside the OTP and special key it sends the client number,
     * identification (cedula), card id, expiry date and CVV.
     */
    private XmlHttpClient.RequestInformation createRequestCVV(ToolBox toolbox) {
        Context context = null;
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        if (application != null) {
            context = application.getApplicationContext();
        }
        if (context != null) {
            Element e;
            e = new Element("bbva", new Element[]{
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(this.getIdSesion()),
                    new Element("numCliente").setText(this.getNumClient()),
                    new Element("numTarjeta").setText(this.getNumCard()),
                    new Element("numCuentaDebitar").setText(this.getSourceAccount()),
                    new Element("numCuentaAbonar").setText(this.getDestinationAccount()),
                    new Element("monto").setText(String.format("%.2f", this.getAmount()).replace(",", ".")),
                    new Element("numToken").setText(this.getOtp()),
                    new Element("emailBeneficiario").setText(this.getEmailBeneficiary()),
                    new Element("cedula").setText(this.getIdentificationUser()),
                    new Element("fecVencimiento").setText(this.getDateDue()),
                    new Element("tarjeta").setText(this.getCardId()),
                    new Element("cvv").setText(this.getCodCvv()),
                    new Element("claveEspecial").setText(this.getSpecialKey()),
                    new Element("correoEmisor").setText(this.email),
            });
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(e);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }


    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getNumClient() {
        return numClient;
    }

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

    public String getDateDue() {
        return dateDue;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCodCvv() {
        return codCvv;
    }

    public Double getAmount() {
        return amount;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public String getOtp() {
        return otp;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only an errorCode of exactly "0" replaces result with an ok Result; any other code
        // leaves the result the parent set. errorCode must be non-null at this point.
        if (errorCode.equals("0")) {
            String successMessage = this.getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, successMessage, 6, -1);
        }
    }
}
