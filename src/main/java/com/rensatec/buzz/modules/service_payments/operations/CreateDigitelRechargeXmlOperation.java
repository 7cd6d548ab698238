/*
 * Builds and sends a mobile phone recharge request to the bank host using one of four XML message
 * codes. BM1102 and BM1103 charge an account, and BM1104 and BM1105 charge a card. Within each
 * pair, the first code is confirmed with a special key and the second with a one-time token. Each
 * constructor picks the response declaration and code for its variant and copies session data. The
 * caller must then supply the key through setSpecialKey, or the token through setOtp or
 * addOtpSecurity, before setup() picks a body builder from whichever fields are filled. The
 * reply's desRespuesta text is kept in desResult, and an error code of "0" produces an ok Result.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Locale;
import java.util.StringTokenizer;

public class CreateDigitelRechargeXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateDigitelRechargeXmlOperation";
    /**
     * Each of the four declarations expects a root element named after its message code, with
     * codRespuesta and desRespuesta children. Each constructor passes the declaration that matches
     * the code it hands to super.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1102", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });
    private static DocumentDescription RESPONSE_DECLARATION_TOKEN = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1103", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });
    private static DocumentDescription RESPONSE_DECLARATION_CARD = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1104", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });
    private static DocumentDescription RESPONSE_DECLARATION_CARD_TOKEN = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1105", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });

    /**
     * Filled from the session by the constructors. clientNumber and idUser are set only by the two
     * key-confirmed constructors, and setup() relies on an empty clientNumber to choose a token
     * body.
     */
    private String idSesion;
    private String numCard;
    /**
     * Set only by setSpecialKey. Together with a non-empty clientNumber, it selects one of the
     * special-key bodies in setup().
     */
    private String specialKey;
    private String clientNumber;
    private String idUser;
    /**
     * Set only through setOtp or addOtpSecurity and never by a constructor, so it must be assigned
     * before setup() for a token body to be built.
     */
    private String otp;
    private Double amount;
    private String mobileNumber;
    private String indCedula;
    private String numCedula;
    protected String desResult;
    /**
     * The account constructors assign sourceAccountId and the card constructors assign
     * sourceCardId, leaving the other null. setup() tests both ids to tell account requests from
     * card requests.
     */
    String sourceAccountId;
    String sourceCardId;
    protected String sessionId;
    protected String cardNumber;
    protected String accountType;
    /**
     * paymentType, cantPuntos and monPuntos are set only by the account constructors and are sent
     * only in the account bodies.
     */
    private String paymentType;
    private int cantPuntos;
    private Double monPuntos;


    /**
     * Account payment confirmed with a special key. Because clientNumber is filled here, setup()
     * can only reach createRequest for this instance, provided the session's client number is
     * non-empty.
     */
    public CreateDigitelRechargeXmlOperation(ToolBox toolBox, String mobileNumber, String sourceAccountId,
                                             Double amount, String accountType, String paymentType,
                                             int cantPuntos, Double monPuntos, BankAccount account) {
        super(toolBox, RESPONSE_DECLARATION, "BM1102");

        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        clientNumber = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.amount = amount;
        String identification = session.getLastLoggedUserIdentification();
        // The first character becomes the indicator and the rest the number, so "V123" gives "V"
        // and "123". An empty identification makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        indCedula = identification.substring(0, 1);
        numCedula = identification.substring(1);

        this.sourceAccountId = sourceAccountId;
        this.mobileNumber = mobileNumber;
        this.accountType = accountType;
        this.paymentType = paymentType;
        this.cantPuntos = cantPuntos;
        this.monPuntos = monPuntos;
    }

    /**
     * Account payment confirmed with a one-time token. clientNumber and idUser stay null, which
     * lets setup() reach createRequestToken once the token has been set.
     */
    public CreateDigitelRechargeXmlOperation(ToolBox toolBox, String mobileNumber, String sourceAccountId,
                                             Double amount, String accountType, String paymentType,
                                             int cantPuntos, Double monPuntos, String token, BankAccount account) {
        super(toolBox, RESPONSE_DECLARATION_TOKEN, "BM1103");

        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        this.amount = amount;
        String identification = session.getLastLoggedUserIdentification();
        indCedula = identification.substring(0, 1);
        numCedula = identification.substring(1);

        this.sourceAccountId = sourceAccountId;
        this.mobileNumber = mobileNumber;
        this.accountType = accountType;
        this.paymentType = paymentType;
        this.cantPuntos = cantPuntos;
        this.monPuntos = monPuntos;
    }

    /**
     * Card payment confirmed with a special key. The identification split and the account-only
     * fields are skipped because neither card body sends them.
     */
    public CreateDigitelRechargeXmlOperation(ToolBox toolBox, String mobileNumber, String sourceCardId,
                                             Double amount, Card card) {
        super(toolBox, RESPONSE_DECLARATION_CARD, "BM1104");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        clientNumber = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.sourceCardId = sourceCardId;
        this.mobileNumber = mobileNumber;
        this.amount = amount;
    }

    /**
     * Card payment confirmed with a token. Like the account token constructor, it leaves
     * clientNumber null so that setup() can choose createRequestCardToken.
     */
    public CreateDigitelRechargeXmlOperation(ToolBox toolBox, String mobileNumber, String sourceCardId,
                                             Double amount, String token, Card card) {
        super(toolBox, RESPONSE_DECLARATION_CARD_TOKEN, "BM1105");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        this.sourceCardId = sourceCardId;
        this.mobileNumber = mobileNumber;
        this.amount = amount;
    }

    /**
     * The branches are tested in this order: account with key, account with token, card with key,
     * card with token, and finally the key and token cases with no account id. Example: the BM1104
     * constructor plus setSpecialKey("k") fails the first branch (null account id) and the second
     * (empty otp), then matches the third. The order matters because a card request also has a
     * null sourceAccountId. If the two fallback branches came first, a card payment would be built
     * as an account body. If no branch matches, request is not assigned here.
     */
    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        if (!TextUtils.isEmpty(specialKey) && !TextUtils.isEmpty(clientNumber)
                && !TextUtils.isEmpty(sourceAccountId)) {
            request = createRequest(toolbox);
        } else if (!TextUtils.isEmpty(otp)
                && TextUtils.isEmpty(clientNumber) && !TextUtils.isEmpty(sourceAccountId)) {
            request = createRequestToken(toolbox);
        } else if (!TextUtils.isEmpty(specialKey) && !TextUtils.isEmpty(clientNumber)
                && !TextUtils.isEmpty(sourceCardId)) {
            request = createRequestCard(toolbox);
        } else if (!TextUtils.isEmpty(otp)
                && TextUtils.isEmpty(clientNumber) && !TextUtils.isEmpty(sourceCardId)) {
            request = createRequestCardToken(toolbox);
        } else if (!TextUtils.isEmpty(specialKey) && !TextUtils.isEmpty(clientNumber)
                && TextUtils.isEmpty(sourceAccountId)) {
            request = createRequest(toolbox);
        } else if (!TextUtils.isEmpty(otp)
                && TextUtils.isEmpty(clientNumber) && TextUtils.isEmpty(sourceAccountId)) {
            request = createRequestToken(toolbox);
        }
    }

    /**
     * Builds the special-key account body. It returns null when toolbox, its application or the
     * application context is null, and setup() then stores that null as the request.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            // %.2f is formatted with a comma decimal separator, and only the text before the comma
            // is sent, so the amount goes out in whole units. For example, 150.75 becomes "150,75"
            // and sends "150", and 99.996 rounds to "100,00" and sends "100".
            String amountTotal = String.format(Locale.GERMANY, "%.2f", amount);
            // Splitting on commas alone isolates the whole part only because Locale.GERMANY fixes
            // the comma as the decimal separator. Under a dot-decimal format, the whole "150.75"
            // would reach parseInt and throw NumberFormatException.
            StringTokenizer st = new StringTokenizer(amountTotal, ",");
            // A whole part beyond Integer.MAX_VALUE also makes parseInt throw. A negative amount
            // keeps its sign, so -5.5 formats as "-5,50" and sends "-5".
            int monto = Integer.parseInt(st.nextToken());
            String montoT = String.valueOf(monto);
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numCard),
                            new Element("numCliente").setText(this.clientNumber),
                            new Element("idUser").setText(this.idUser),
                            new Element("claveEspecial").setText(this.specialKey),
                            new Element("numTelefono").setText(this.mobileNumber),
                            new Element("monto").setText(montoT),
                            new Element("indCedula").setText(this.indCedula),
                            new Element("numCedula").setText(this.numCedula),
                            new Element("numCuenta").setText(this.sourceAccountId),
                            new Element("tipoCuenta").setText(this.accountType),
                            new Element("tipPago").setText(this.paymentType),
                            new Element("cantPuntos").setText(String.valueOf(this.cantPuntos)),
                            new Element("monPuntos").setText(getFormatDot(monPuntos))
                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    /**
     * Uses the same null-context guard and whole-unit amount as createRequest. The body leaves out
     * numCliente, idUser and claveEspecial and ends with numToken, which carries the otp value.
     */
    private XmlHttpClient.RequestInformation createRequestToken(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            String amountTotal = String.format(Locale.GERMANY, "%.2f", amount);
            StringTokenizer st = new StringTokenizer(amountTotal, ",");
            int monto = Integer.parseInt(st.nextToken());
            String montoT = String.valueOf(monto);
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numCard),
                            new Element("numTelefono").setText(this.mobileNumber),
                            new Element("monto").setText(montoT),
                            new Element("indCedula").setText(this.indCedula),
                            new Element("numCedula").setText(this.numCedula),
                            new Element("numCuenta").setText(this.sourceAccountId),
                            new Element("tipoCuenta").setText(this.accountType),
                            new Element("tipPago").setText(this.paymentType),
                            new Element("cantPuntos").setText(String.valueOf(this.cantPuntos)),
                            new Element("monPuntos").setText(getFormatDot(monPuntos)),
                            new Element("numToken").setText(this.otp)
                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }


        return request;
    }

    /**
     * The card body with a special key sends numTdc from sourceCardId in place of the account,
     * cedula and points fields. It also places claveEspecial before numCliente and idUser, unlike
     * the account body.
     */
    private XmlHttpClient.RequestInformation createRequestCard(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            String amountTotal = String.format(Locale.GERMANY, "%.2f", amount);
            StringTokenizer st = new StringTokenizer(amountTotal, ",");
            int monto = Integer.parseInt(st.nextToken());
            String montoT = String.valueOf(monto);
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numCard),
                            new Element("claveEspecial").setText(this.specialKey),
                            new Element("numCliente").setText(this.clientNumber),
                            new Element("idUser").setText(this.idUser),
                            new Element("numTelefono").setText(this.mobileNumber),
                            new Element("numTdc").setText(this.sourceCardId),
                            new Element("monto").setText(montoT)
                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;


    }

    /**
     * The smallest of the four bodies: session id, card number, phone, numTdc, the whole-unit
     * amount and the otp as numToken.
     */
    private XmlHttpClient.RequestInformation createRequestCardToken(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            String amountTotal = String.format(Locale.GERMANY, "%.2f", amount);
            StringTokenizer st = new StringTokenizer(amountTotal, ",");
            int monto = Integer.parseInt(st.nextToken());
            String montoT = String.valueOf(monto);
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numCard),
                            new Element("numTelefono").setText(this.mobileNumber),
                            new Element("numTdc").setText(this.sourceCardId),
                            new Element("monto").setText(montoT),
                            new Element("numToken").setText(this.otp)
                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    /**
     * The value returned by parseResult is not needed here because parseResult has already stored
     * it in desResult.
     */
    @Override
    public void processXmlResponse(Element response) {
        parseResult(response);
    }

    /**
     * Overwrites desResult on every call and returns the same text, so callers can read the
     * description either way.
     */
    public String parseResult(Element response) {

        desResult = response.getElement("desRespuesta").getText();
        return desResult;
    }

    /**
     * The special key reaches this operation only through setSpecialKey, so this hook and
     * addTransactionPasswordSecurity leave its state unchanged.
     */
    @Override
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {

    }

    /**
     * This hook and setOtp write the same otp field, and whichever runs last before setup()
     * decides the token that is sent.
     */
    @Override
    public void addOtpSecurity(String rsaToken) {
        this.otp = rsaToken;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    @Override
    public String getProcess() {
        return getString(R.string.Digitel_Recharge);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public boolean isCancelled() {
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

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only an error code of "0" replaces result with an ok Result built from
        // getSuccessMessage. Any other code leaves result untouched by this override.
        if (this.errorCode.equals("0")) {
            String message = this.getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, -1);
        }
    }

}
