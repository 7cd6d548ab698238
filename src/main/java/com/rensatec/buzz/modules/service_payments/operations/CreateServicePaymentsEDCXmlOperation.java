/*
 * Builds a service payment request for the EDC process in one of two forms. One form carries a
 * special key plus the client number and user id; the other carries a one-time token. Both
 * constructors capture the session id, card number, client number and last logged customer id,
 * together with the contract, account type, debt type, source account and amount. They differ only
 * in the declared reply root, BM1106 or BM1107. The credential must be supplied through
 * setSpecialKey(), setOtp() or addOtpSecurity() before setup(), which picks the body from
 * whichever one is set. processXmlResponse() keeps desRespuesta in desResult, and
 * processResponse() turns errorCode "0" into an ok Result.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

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

public class CreateServicePaymentsEDCXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateServicePaymentsEDCXmlOperation";
    private String idSesion;
    private String numCard;
    private String idUser;
    private String specialKey;
    private String otp;
    private Double amount;
    private String clientNumber;
    String sourceAccountId;
    private String contractNumber;
    private String debitTpe;
    protected String accountType;
    protected String cardNumber;
    protected String sessionId;
    /**
     * Holds the desRespuesta text once a reply has been parsed, and stays null before that.
     */
    protected String desResult;


    /**
     * Registered by the six-argument constructor: a BM1106 root with codRespuesta and
     * desRespuesta.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] {
                    new ElementDescription("BM1106",
                            new ElementDescription[] { new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta") }) });

    /**
     * Registered by the constructor that takes a token argument: the same children, but under
     * BM1107.
     */
    private static DocumentDescription RESPONSE_DECLARATION_TOKEN = new DocumentDescription(
            new ElementDescription[] {
                    new ElementDescription("BM1107",
                            new ElementDescription[] { new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta") }) });

    /**
     * amount.doubleValue() unboxes the amount, so a null amount throws NullPointerException.
     * toolBox and its session user must also be non-null. specialKey and otp stay null until they
     * are set later.
     */
    public CreateServicePaymentsEDCXmlOperation(final ToolBox toolBox,
            final String contractNumber, final String accountType, final String debitType,
            final String sourceAccountId, final Double amount) {

        super(toolBox, RESPONSE_DECLARATION, "BM1106");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.sourceAccountId = sourceAccountId;
        this.contractNumber = contractNumber;
        this.accountType = accountType;
        this.debitTpe = debitType;
        this.amount = amount.doubleValue();
        this.clientNumber = sessionUser.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
    }

    /**
     * Fills the same fields as the other constructor, but registers RESPONSE_DECLARATION_TOKEN
     * with code BM1107.
     */
    public CreateServicePaymentsEDCXmlOperation(final ToolBox toolBox,
            final String contractNumber, final String accountType, final String debitType,
            final String sourceAccountId, final Double amount, String token) {

        super(toolBox, RESPONSE_DECLARATION_TOKEN,
                "BM1107");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.sourceAccountId = sourceAccountId;
        this.contractNumber = contractNumber;
        this.accountType = accountType;
        this.debitTpe = debitType;
        this.amount = amount.doubleValue();
        this.clientNumber = sessionUser.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // The special key takes priority: if both specialKey and otp are set, the key body is
        // built. If neither is set, request is left untouched. The choice depends only on these
        // two fields, not on which constructor ran.
        if (!TextUtils.isEmpty(this.specialKey)) {
            request = createRequest(toolbox);
        } else if (!TextUtils.isEmpty(this.otp)) {
            request = this.createRequestToken(toolbox);
        }
    }

    /**
     * Returns null when toolBox, its application or the context is null. cod is taken from the
     * inherited code field, whatever it holds when setup() runs. specialKey is known to be
     * non-empty here, because setup() checks it first.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {

        XmlHttpClient.RequestInformation request = null;
        Context context = null;

        BuzzApplication application = toolBox != null ? toolBox.getApplication() : null;
        context = application != null ? application.getApplicationContext() : null;

        if (context != null) {

            // monto uses the plain decimal form, so there are no fixed decimals. 12.5 gives "12.5"
            // and 10000000.0 gives "10000000".
            String xmlRequestBody = XmlHttpOperation.XmlRequestInformation
                    .generateBody(new Element(
                            "bbva",
                            new Element[] {
                                    new Element("cod").setText(code),
                                    new Element("idSesion").setText(idSesion),
                                    new Element("numTarjeta").setText(numCard),
                                    new Element("codContrato")
                                            .setText(contractNumber),
                                    new Element("tipCuenta").setText(accountType),
                                    new Element("tipDeuda").setText(debitTpe),
                                    new Element("numCuentaDebito")
                                            .setText(sourceAccountId),
                                    new Element("monto").setText(BigDecimal
                                            .valueOf(amount).toPlainString()),
                                    new Element("claveEspecial").setText(specialKey),
                                    new Element("numCliente").setText(clientNumber),
                                    new Element("idUser").setText(idUser) }));

            request = new XmlHttpClient.XMLRequestInformation(xmlRequestBody);
        }

        return request;
    }

    /**
     * Uses the same first eight elements and amount format as createRequest(). It then ends with a
     * single numToken taken from otp, in place of claveEspecial, numCliente and idUser. It returns
     * null under the same missing-context conditions.
     */
    private XmlHttpClient.RequestInformation createRequestToken(ToolBox toolBox) {
        XmlHttpClient.RequestInformation request = null;
        Context context = null;

        BuzzApplication application = toolBox != null ? toolBox.getApplication() : null;
        context = application != null ? application.getApplicationContext() : null;

        if (context != null) {

            String xmlRequestBody = XmlHttpOperation.XmlRequestInformation
                    .generateBody(new Element(
                            "bbva",
                            new Element[] {
                                    new Element("cod").setText(code),
                                    new Element("idSesion").setText(idSesion),
                                    new Element("numTarjeta").setText(numCard),
                                    new Element("codContrato")
                                            .setText(contractNumber),
                                    new Element("tipCuenta").setText(accountType),
                                    new Element("tipDeuda").setText(debitTpe),
                                    new Element("numCuentaDebito")
                                            .setText(sourceAccountId),
                                    new Element("monto").setText(BigDecimal
                                            .valueOf(amount).toPlainString()),
                                    new Element("numToken").setText(otp) }));
            request = new XmlHttpClient.XMLRequestInformation(xmlRequestBody);
        }

        return request;
    }

    @Override
	public void processXmlResponse(Element response) {
		// The returned text is discarded, so desResult is the only place the reply description is
		// kept.
		parseResult(response);
	}

	/**
	 * Reads the desRespuesta child from the given element, stores its text in desResult and
	 * returns that same text.
	 */
	public String parseResult(Element response) {
		Element desRespuestaResult = response.getElement("desRespuesta");
		desResult = desRespuestaResult.getText();
		return desResult;
	}

    /**
     * Has the same effect as setOtp(); a later call overwrites an earlier value. It must run
     * before setup() for the token body to be chosen.
     */
    @Override
    public void addOtpSecurity(String otp) {
        this.otp = otp;
    }

    /**
     * Access and transaction passwords are ignored; only the OTP and the special key shape the
     * request.
     */
    @Override
    public void addAccessPasswordSecurity(String accessPassword) {
        // do nothing
    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPasswor) {
        // do nothing
    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_edc);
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
        return this.result;
    }

    @Override
    public boolean isCancelled() {
        // Always reports that the operation is not cancelled.
        return false;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Must be called before setup(). A non-empty key makes setup() build the key body even if an
     * OTP is also present.
     */
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // errorCode "0" yields an ok Result with the success message and the values 6 and -1. Any
        // other value keeps the result left by the parent.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            Result.ResultCode code = Result.resultCodeForString("ok");
            this.result = new Result(code, null, null, message, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }
}
