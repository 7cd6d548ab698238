/*
 * Fetches the Cantv phone-line debt for the logged-in user through a BM1110 XML exchange. The
 * constructor takes the host session id and card number from the session user, plus the caller's
 * area code and phone number. setup builds the request body from those values and the operation
 * code, and sets the notification to post. After the exchange, processXmlResponse turns the BM1110
 * element into the CantvDebt that getCantvDebt returns. processResponse puts in a generic error
 * Result when the host reports a non-zero code without a message of its own.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CantvDebt;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveCantvDebtXmlOperation extends BaseXmlOperation {
    public static final String OPERATION_ID = "BBVA.Buzz.RetrieveCantvDebtXmlOperation";
    /**
     * Expected reply: a BM1110 root with the response code and text, the holder name, two amounts
     * and a date. The same tag goes to the superclass constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1110", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("desNombreTitular"),
                    new ElementDescription("monDeudaTotal"),
                    new ElementDescription("monOtro"),
                    new ElementDescription("fecha") }) });
    private final String sessionId;
    private final String cardNumber;
    private final String areaCode;
    private final String phoneNumber;

    /**
     * Stays null until processXmlResponse runs, so getCantvDebt returns null before a response has
     * been parsed.
     */
    private CantvDebt cantvDebt;

    /**
     * The session user is read here and not again, so the session must already hold a user when
     * the operation is created.
     */
    public RetrieveCantvDebtXmlOperation(ToolBox toolbox, String areaCode, String phone) {
        super(toolbox, RESPONSE_DECLARATION, "BM1110");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();
        sessionId = sessionUser.getHostSessionId();
        cardNumber = sessionUser.getCardNumber();
        this.areaCode = areaCode;
        phoneNumber = phone;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = RetrieveCantvDebtXmlOperation.OPERATION_ID;
        // Without an operation code no body is built and request is left as it was.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, sessionId, cardNumber, code, areaCode, phoneNumber);
        }
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only a failure with no host message gets the localized generic text. A code of "0"
        // counts as success, and failures that come with a host message keep the Result the
        // superclass produced.
        if (!errorCode.equals("0") && errorCodeMessage == null) {
            final String message = getString(R.string.cus0100001);
            final Result.ResultCode code = Result.resultCodeForString("error");
            result = new Result(code, null, null, message, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
        }
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        final String name = rootElement.getElement("desNombreTitular").getText();
        // Both amounts are converted by Tools.decimalFromElement into Doubles, and the name and
        // date are kept as raw text.
        final Double totalDebt = Tools.decimalFromElement(rootElement.getElement("monDeudaTotal"));
        final Double debt = Tools.decimalFromElement(rootElement.getElement("monOtro"));
        final String date = rootElement.getElement("fecha").getText();

        cantvDebt = new CantvDebt(name, totalDebt, debt, date);
    }

    @Override
    public String getProcess() {
        return getString(R.string.cantv_debt);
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
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.services_payment_sucess);
    }

    /**
     * Returns null, which leaves setup with a null request, when the toolbox, its application or
     * the application context is missing. Otherwise it wraps a "bbva" body whose children are cod,
     * idSesion, numTarjeta, codArea and numTelefono.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
            String sessionId, String cardNumber, String cod, String areaCode, String phoneNumber) {
        XmlHttpClient.RequestInformation result = null;
        final BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        if ((application != null ? application.getApplicationContext() : null) != null) {
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[] { new Element("cod").setText(cod),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("codArea").setText(areaCode),
                            new Element("numTelefono").setText(phoneNumber) }));
            result = new XmlHttpClient.XMLRequestInformation(body);
        }
        return result;
    }

    public CantvDebt getCantvDebt() {
        return cantvDebt;
    }
}
