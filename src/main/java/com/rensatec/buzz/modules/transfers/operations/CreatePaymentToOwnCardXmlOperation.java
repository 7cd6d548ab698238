/*
 * Builds and sends the XML request "BM1605", which pays one of the user's own credit cards from a
 * chosen account. The constructor pulls the host session id and card number from the session user,
 * and the last logged user identification from the session; that identification is sent as cedula.
 * It also sets code to "BM1605", which lets setup build the request. setup registers the
 * notification name and creates the XML body. After the base class processes the reply,
 * processResponse turns a "0" error code into a success result that carries the success message.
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
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class CreatePaymentToOwnCardXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.CreatePaymentToOwnCardXmlOperation";

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1605", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")
            })
    });

    protected String accountDebit;
    protected String cardToPay;
    protected Double amount;
    protected String sessionId;
    protected String cardNumber;

    private String cedula;

    protected String desResult;

    public CreatePaymentToOwnCardXmlOperation(ToolBox toolbox, String accountDebit, String cardToPay, Double amount) {
        super(toolbox, RESPONSE_DECLARATION, "BM1605");
        final Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        // Setting code here keeps the isEmpty check in setup passing, so the request is built
        // unless code is cleared before setup runs.
        this.code = "BM1605";
        this.sessionId = sessionUser.getHostSessionId();
        this.cardNumber = sessionUser.getCardNumber();
        this.accountDebit = accountDebit;
        this.cardToPay = cardToPay;
        this.amount = amount;
        this.cedula = session.getLastLoggedUserIdentification();
    }


    @Override
    public void setup() {
        // The notification name is assigned after super.setup, so this value is the one left on
        // the operation.
        super.setup();
        this.notificationToPost = OPERATION_ID;

        if (!TextUtils.isEmpty(this.code)) {
            this.request = createRequest(this.toolbox, code, accountDebit, cardToPay, amount);
        }
    }

    /**
     * Takes code and the payment values as parameters but reads sessionId, cardNumber and cedula
     * from fields; returns null if the toolbox, application or context is missing.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String accountDebit, String cardToPay, Double amount) {
        BuzzApplication buzzApplication = toolbox != null ? toolbox.getApplication() : null;
        Context context = buzzApplication != null ? buzzApplication.getApplicationContext() : null;

        if (context != null) {
            // The default locale may print a comma as the decimal separator; replacing it gives
            // the dot form, e.g. 75.5 becomes "75,50" then "75.50".
            final String MONTO = String.format("%.2f", amount);

            String xml = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("numCtaDebitar").setText(accountDebit),
                            new Element("numTdc").setText(cardToPay),
                            new Element("monPago").setText(MONTO.replace(",", ".")),
                            new Element("cedula").setText(cedula)
                    }));

            return new XmlHttpClient.XMLRequestInformation(xml);
        } else {
            return null;
        }
    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_own_card);
    }

    @Override
    protected void processXmlResponse(Element xml) {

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

    @Override
    protected void processResponse() {
        super.processResponse();
        // Any other error code keeps whatever result super.processResponse left.
        if (errorCode.equals("0")) {
            final String SUCCESS_MESSAGE = getSuccessMessage();
            final Result.ResultCode RESULT_CODE = Result.resultCodeForString("ok");
            result = new Result(RESULT_CODE, null, null, SUCCESS_MESSAGE, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }

}
