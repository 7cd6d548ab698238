/*
 * Requests the debt amounts of one contract through a BM1108 XML exchange and exposes them as
 * three Doubles. The constructor stores the contract number with the session user's host session
 * id and card number. setup turns these and the operation code into a "bbva" request body and sets
 * the notification id. processUnsupportedContent routes any content type through the XML parser.
 * processXmlResponse then fills the three amount fields that the getters return. No extra security
 * credentials are attached, because all three security hooks are empty.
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

public class RetrieveContractEDCXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveContractEDCXmlOperation";
    /**
     * Expected reply: a BM1108 root with the response code and text and three amount elements.
     * Only the amounts are read here.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1108", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("monDeudaTotal"),
                    new ElementDescription("monDeudaVencida"),
                    new ElementDescription("monDeudaVigente") }) });

    /**
     * Copied once from the session user in the constructor and sent as idSesion.
     */
    protected String sessionId;
    protected String cardNumber;
    protected String contractNumber;

    /**
     * These three stay null until processXmlResponse runs. They hold the amounts parsed from the
     * tags with the same names.
     */
    private Double monDeudaTotal;
    private Double monDeudaVencida;
    private Double monDeudaVigente;

    /**
     * The session user is dereferenced at once, so a session user must exist even though
     * mustBeLoggedIn returns false.
     */
    public RetrieveContractEDCXmlOperation(ToolBox toolbox, String contractNumber)
    {
        super(toolbox, RESPONSE_DECLARATION, "BM1108");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        sessionId = sessionUser.getHostSessionId();
        this.contractNumber = contractNumber;
        this.cardNumber = sessionUser.getCardNumber();

    }

    @Override
    public void setup()
    {
        super.setup();
        notificationToPost = OPERATION_ID;
        // An empty operation code skips request creation, and request keeps its previous value.
        if (!TextUtils.isEmpty(code)) {
            // Argument order follows the createRequest signature, where the contract comes before
            // the card number, not the field order.
            request = createRequest(toolbox, code, sessionId, contractNumber, cardNumber);
        }
    }

    /**
     * Content of any type is parsed as "text/xml", and the received type is ignored. The result is
     * null when there is no response object. If parsing throws IOException, hasError is set to
     * true and null is returned rather than the exception being thrown.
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
     * Yields null when the toolbox, application or context is absent. Otherwise the body lists
     * cod, idSesion, numTarjeta and codContrato under "bbva".
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId,
                                                String cod_contract, String cardNumber)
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
                    new Element("codContrato").setText(cod_contract) }));

            result = new XmlHttpClient.XMLRequestInformation(body);
        }

        return result;
    }


    @Override
    public void processXmlResponse(Element element)
    {
        // Each amount is parsed by Tools.decimalFromElement from the child of the same name in the
        // BM1108 element.
        monDeudaTotal = Tools.decimalFromElement(element.getElement("monDeudaTotal"));
        monDeudaVencida = Tools.decimalFromElement(element.getElement("monDeudaVencida"));
        monDeudaVigente = Tools.decimalFromElement(element.getElement("monDeudaVigente"));
    }

    @Override
    public String getProcess()
    {
        return getString(R.string.card_details);
    }

    @Override
    public boolean mustBeLoggedIn()
    {
        // Reports that this operation does not require a login.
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

    /**
     * Left empty, so no access password is added to this request.
     */
    @Override
    public void addAccessPasswordSecurity(String accessKey)
    {

    }

    /**
     * Left empty, so no transaction password is added.
     */
    @Override
    public void addTransactionPasswordSecurity(String operationKey)
    {

    }

    /**
     * Left empty, so no one-time password is added.
     */
    @Override
    public void addOtpSecurity(String otp)
    {

    }

    @Override
    public String getSuccessMessage()
    {
        return getString(R.string.services_payment_sucess);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }



    public Double getMonDeudaTotal()
    {
        return monDeudaTotal;
    }


    public Double getMonDeudaVencida()
    {
        return monDeudaVencida;
    }

    public Double getMonDeudaVigente()
    {
        return monDeudaVigente;
    }
}
