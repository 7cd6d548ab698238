/*
 * Retrieves the list of amounts offered for one product code through a BM0502 XML exchange. The
 * constructor keeps the product code and the session user's host session id, and setup turns them
 * and the operation code into a "bbva" request. processUnsupportedContent parses any content type
 * as XML. processXmlResponse collects one amount per lstMontos entry into the list that
 * getListAmount returns. The security hooks are empty, so no credentials are added.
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
import java.util.ArrayList;

public class RetrieveListAmountXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveListAmountXmlOperation";
    /**
     * Expected reply: a BM0502 root with the response code and text and repeated lstMontos
     * entries, each with codProducto and monto.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM0502", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),

                    new ElementDescription("lstMontos", new ElementDescription[] {
                            new ElementDescription("codProducto"),
                            new ElementDescription("monto")
                    })
            })
    });

    protected String sessionId;
    private String productCode;
    /**
     * Null until processXmlResponse first runs, then replaced with a new list on every parse.
     */
    private ArrayList<Double> amount;

    /**
     * Only the host session id is taken from the session user. No card number is sent for this
     * request.
     */
    public RetrieveListAmountXmlOperation(ToolBox toolbox, String productCode)
    {
        super(toolbox, RESPONSE_DECLARATION, "BM0502");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        sessionId = sessionUser.getHostSessionId();
        this.productCode = productCode;
    }

    @Override
    public void setup()
    {
        super.setup();
        notificationToPost = OPERATION_ID;
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, productCode);
        }
    }

    /**
     * Forces every content type through the "text/xml" parser and ignores the reported type. An
     * IOException sets hasError and returns null instead of being thrown, and a missing response
     * also returns null.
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

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId,
                                                String product_code)
    {
        XmlHttpClient.RequestInformation result = null;

        final BuzzApplication application = toolbox != null ?
                toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;

        // Without an application context the method returns null, and setup then assigns a null
        // request.
        if (context != null) {
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[] { new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("codProducto").setText(product_code) }));

            result = new XmlHttpClient.XMLRequestInformation(body);
        }

        return result;
    }

    @Override
    public void processXmlResponse(Element element)
    {
        // A fresh list is created first, so a null root gives an empty list rather than leaving
        // the previous results in place.
        amount = new ArrayList<Double>();
        if (element != null) {
            // For example, three lstMontos entries give c = 3 and a list of three Doubles in
            // document order.
            int c = element.getElementCount("lstMontos");
            for (int i = 0; i < c; i++) {
                Element el = element.getElement("lstMontos", i);
                // Only the first monto of each entry is kept. codProducto is declared for parsing
                // but not stored.
                amount.add(Tools.decimalFromElement(el.getElement("monto",0)));
            }
        }
    }

    @Override
    public String getProcess()
    {
        return getString(R.string.card_details);
    }

    @Override
    public boolean mustBeLoggedIn()
    {
        // This operation requires a logged-in user.
        return true;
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
        return getString(R.string.operation_success);
    }

    @Override
    public void addAccessPasswordSecurity(String accessPassword)
    {

    }

    @Override
    public void addTransactionPasswordSecurity(String transactionKey)
    {

    }

    @Override
    public void addOtpSecurity(String otp)
    {

    }

    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up here until the next
     * parse.
     */
    public ArrayList<Double> getListAmount()
    {
        return amount;
    }
}
