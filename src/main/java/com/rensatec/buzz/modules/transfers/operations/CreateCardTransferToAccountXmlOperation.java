/*
 * Sends a card-to-account transfer as an XML request that carries a one-time password. The
 * constructor copies the host session id and card number from the current session user.
 * addOtpSecurity stores the OTP, and setup builds the request and sets the notification only when
 * that OTP is non-empty, so addOtpSecurity has to be called before setup. processResponse turns
 * error code "0" into an ok Result carrying the success message.
 */
package com.rensatec.buzz.modules.transfers.operations;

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

public class CreateCardTransferToAccountXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateCardTransferToAccountXmlOperation";
    private static final String TAG = "CreateCardTransferToAccountXmlOperation";

    /**
     * Expected reply shape: a BM1612 element holding codRespuesta and desRespuesta. The same tag
     * name is passed to the super constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1612", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")

            })
    });

    private String otp;
    private String idSesion;
    private String numCard;
    private String sourceCard;
    private String destinationAccount;
    private Double amount;

    public CreateCardTransferToAccountXmlOperation(ToolBox toolbox, String sourceCard, String destinationAccount,
                                                   Double amount) {
        super(toolbox, RESPONSE_DECLARATION, "BM1612");

        // Needs a session with a session user, because both are dereferenced here without a null
        // check.
        Session session = toolbox.getSession();
        SessionUser user = session.getSessionUser();

        this.idSesion = user.getHostSessionId();
        this.numCard = user.getCardNumber();
        this.sourceCard = sourceCard;
        this.destinationAccount = destinationAccount;
        this.amount = amount;

    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        // Without an OTP, the request and notification are left as super.setup() set them.
        if (!TextUtils.isEmpty(getOtp())) {
            notificationToPost = CreateCardTransferToAccountXmlOperation.OPERATION_ID;
            request = createRequest(toolbox);
        }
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

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    public void addOtpSecurity(String otp) {
        this.otp = otp;
    }

    /**
     * Only the OTP reaches the request. The access and transaction passwords are accepted and
     * dropped.
     */
    @Override
    public void addAccessPasswordSecurity(String userPassword) {
    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {
    }

    /**
     * Nothing is extracted from the parsed element here, and success is decided in processResponse
     * from errorCode.
     */
    @Override
    protected void processXmlResponse(Element root) {
    }

    /**
     * Returns null when the toolbox, application or context is missing. The context is only
     * checked and does not feed the body.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        // The cod element takes the inherited code field. The other elements come from the
        // constructor values and the stored OTP.
        if (context != null) {
            // The amount is written in plain decimal form: 1500.5 gives "1500.5", ten million
            // gives "10000000", and a null amount gives an empty text.
            String xml = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSesion),
                            new Element("numTarjeta").setText(numCard),
                            new Element("numCuentaAbono").setText(destinationAccount),
                            new Element("monPago").setText(amount != null ? BigDecimal.valueOf(amount).toPlainString() : ""),
                            new Element("numToken").setText(otp),
                            new Element("numTdc").setText(sourceCard)
                    }));

            request = new XmlHttpClient.XMLRequestInformation(xml);

        }
        return request;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getSourceCard() {
        return sourceCard;
    }

    public String getDestinationAccount() {
        return destinationAccount;
    }

    public Double getAmount() {
        return amount;
    }

    public String getOtp() {
        return otp;
    }

    /**
     * Always reports the operation as not cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    protected void processResponse() {
        super.processResponse();

        // Only error code "0" creates a Result here. Any other code leaves result as the base
        // processing left it.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message, 6, -1);
        }
    }
}
