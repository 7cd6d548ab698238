/*
 * Looks up the amount owed on a Movistar postpaid account and contract through a BM1114 XML
 * exchange. The constructor stores the account and contract numbers along with the session user's
 * host session id and card number. setup builds a "bbva" request from them once an operation code
 * exists. processUnsupportedContent forces any reply through the XML parser. processXmlResponse
 * hands the root to DebtPospaidMovistar, which stores the single monDeuda amount that getDebt
 * returns.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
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

public class RetrieveDebtPostpaidMovistarXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDebtPostpaidMovistarXmlOperation";
    /**
     * Expected reply: a BM1114 root with the response code and text and one monDeuda amount.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1114", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("monDeuda") }) });

    protected String sessionId;
    protected String cardNumber;
    protected String accountNumber;
    protected String contractNumber;
    /**
     * Null until a response with a non-null root has been parsed.
     */
    protected Double debt;

    /**
     * The session user is read here, so one must exist at construction even though mustBeLoggedIn
     * returns false.
     */
    public RetrieveDebtPostpaidMovistarXmlOperation(ToolBox toolbox, String account, String contract) {
        super(toolbox, RESPONSE_DECLARATION, "BM1114");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        sessionId = sessionUser.getHostSessionId();
        cardNumber = sessionUser.getCardNumber();
        this.accountNumber = account;
        this.contractNumber = contract;
    }

    @Override
    public void setup()
    {
        super.setup();
        notificationToPost = OPERATION_ID;
        // Builds the request only for a non-empty operation code. Otherwise request stays as the
        // superclass left it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, cardNumber, accountNumber, contractNumber);
        }
    }

    /**
     * Content of any type is forced through the "text/xml" parser. An IOException sets hasError
     * and yields null instead of propagating, and a missing response also yields null.
     */
    @Override
    public byte[] processUnsupportedContent(final InputStream stream, final String type,
                                             final String encoding) throws IOException {
        byte[] content = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
            try {
                content = response.processContent(stream, "text/xml", encoding);
            } catch (IOException e) {
                hasError = true;
            }
        }
        return content;
    }

    /**
     * Returns null when the toolbox, its application or the application context is missing.
     * Otherwise the body carries cod, idSesion, numTarjeta, numCuenta and numContrato in that
     * order.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId,
                                                String cardNumber, String accountNumber, String contractNumber)
    {
        XmlHttpClient.RequestInformation result = null;

        final BuzzApplication application = toolbox != null ?
                toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[] { new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("numCuenta").setText(accountNumber),
                    new Element("numContrato").setText(contractNumber) }));

            result = new XmlHttpClient.XMLRequestInformation(body);
        }

        return result;
    }


    @Override
    public void processXmlResponse(Element element)
    {
        DebtPospaidMovistar(element);
    }

    /**
     * A null root leaves debt untouched, so getDebt keeps returning its earlier value, which is
     * null if nothing was parsed.
     */
    private void DebtPospaidMovistar(Element root)
    {
        if (root != null) {
            // monDeuda is converted to a Double by Tools.decimalFromElement.
            debt = Tools.decimalFromElement(root.getElement("monDeuda"));
        }

    }

    @Override
    public String getProcess()
    {
        return getString(R.string.payment_postpaid_movistar);
    }

    @Override
    public boolean mustBeLoggedIn()
    {
        // Reports that no login is required for this operation.
        return false;
    }

    @Override
    public int getBbvaMethod()
    {
        return 0;
    }

    @Override
    public Result getResult()
    {
        return result;
    }

    @Override
    public String getSuccessMessage()
    {
        return getString(R.string.services_payment_sucess);
    }

    /**
     * Returns the host session id captured in the constructor, not a live session value.
     */
    public String getSessionId()
    {
        return sessionId;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public Double getDebt()
    {
        return debt;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public String getContractNumber()
    {
        return contractNumber;
    }
}
