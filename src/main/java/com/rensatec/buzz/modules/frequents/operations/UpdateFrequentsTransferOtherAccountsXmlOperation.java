/*
 * Sends the BM1921 update for a saved frequent transfer to another account, including beneficiary
 * name, e-mail and identity, and maps the reply to a Result. The constructor copies session id,
 * card number, client number and last logged customer id from the session and takes the contract,
 * reference and beneficiary details from the caller. setup() passes every value to createRequest
 * as a parameter, with cod taken from the inherited code field. processUnsupportedContent() reads
 * replies of any content type as XML, processXmlResponse() keeps desRespuesta, and
 * processResponse() sets a success Result on errorCode "0".
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class UpdateFrequentsTransferOtherAccountsXmlOperation extends
        BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateFrequentsTransferOtherAccountsXmlOperation";

    /**
     * Reply layout: a BM1921 element with codRespuesta and desRespuesta children; only
     * desRespuesta is read by parseResult.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] { new ElementDescription("BM1921",
                    new ElementDescription[] {
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta") }) });

    protected String sessionId;
    protected String cardNumber;
    protected String idUser;
    protected String numberClient;
    protected String numberContract;
    protected String reference;
    protected String numServices;
    protected String nameBeneficiary;
    protected String emailBeneficiary;
    protected String identificationBeneficiary;

    protected String desResult;

    /**
     * The session and session user are dereferenced right away, so toolbox, its session and its
     * session user must exist when the operation is built.
     */
    public UpdateFrequentsTransferOtherAccountsXmlOperation(ToolBox toolbox,
            String numberContract, String reference, String nameBeneficiary,
            String emailBeneficiary, String identificationBeneficiary) {
        super(toolbox, RESPONSE_DECLARATION, "BM1921");

        this.sessionId = toolbox.getSession().getSessionUser()
                .getHostSessionId();
        this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();
        this.numberClient = toolbox.getSession().getSessionUser()
                .getClientNumber();
        this.numberContract = numberContract;
        this.reference = reference;
        // numServices is a copy of numberContract, so the body's numServicio and cuentaContrato
        // hold the same text; for contract "X" both read "X".
        this.numServices = numberContract;
        this.nameBeneficiary = nameBeneficiary;
        this.emailBeneficiary = emailBeneficiary;
        this.identificationBeneficiary = identificationBeneficiary;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // code is inherited and not set in this class; when it is null or empty no request is
        // built and request keeps what super.setup() left.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, cardNumber,
                    idUser, numberClient, numberContract, reference,
                    numServices, nameBeneficiary, emailBeneficiary,
                    identificationBeneficiary);
        }
    }

    /**
     * Uses only its parameters, not the fields, so setup() decides every value sent. It returns
     * null when toolbox, its application or the application context is null, and the context only
     * gates the build.
     */
    private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, String code,
            String sessionId, String cardNumber, String idUser,
            String numberClient, String numberContract, String reference,
            String numberService, String nameBeneficiary,
            String emailBeneficiary, String identificationBeneficiary) {
        final BuzzApplication coreInterface = toolbox != null ? toolbox
                .getApplication() : null;
        final Context context = coreInterface != null ? coreInterface
                .getApplicationContext() : null;

        XmlHttpClient.RequestInformation result = null;
        if (context != null) {
            final Element[] payload = new Element[] { new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numCliente").setText(numberClient),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("idUser").setText(idUser),
                    new Element("cuentaContrato").setText(numberContract),
                    new Element("referencia").setText(reference),
                    new Element("numServicio").setText(numberService),
                    new Element("nombreBeneficiario").setText(nameBeneficiary),
                    new Element("correoBeneficiario").setText(emailBeneficiary),
                    new Element("cedulaBeneficiario").setText(identificationBeneficiary), };

            // The eleven elements are placed under a bbva root in array order, then generateBody
            // renders the request string.
            final Element bbva = new Element("bbva", payload);
            final String xml = XmlHttpOperation.XmlRequestInformation
                    .generateBody(bbva);
            result = new XmlHttpClient.XMLRequestInformation(xml);
        }

        return result;
    }

    /**
     * Whatever content type the server reports, the stream is handed to the response parser as
     * "text/xml" with the original encoding. If there is no response object it returns null; an
     * IOException while parsing sets hasError and also returns null instead of propagating.
     */
    @Override
    public byte[] processUnsupportedContent(final InputStream contentStream,
            final String contentType, final String contentEncoding)
            throws IOException {
        byte[] result = null;
        final DocumentParserResponse response = this.getResponse();
        if (response != null) {
            try {
                result = response.processContent(contentStream, "text/xml",
                        contentEncoding);
            } catch (IOException ioe) {
                this.hasError = true;
            }
        }

        return result;
    }

    @Override
    public void processXmlResponse(final Element response) {
        this.parseResult(response);
    }

    public String parseResult(final Element response) {
        final Element responseResult = response.getElement("desRespuesta");
        // Kept in desResult, because processXmlResponse throws away the returned string.
        this.desResult = responseResult.getText();
        return this.desResult;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.other_transfer);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    /**
     * Returns the result field, which processResponse() replaces when the call succeeds.
     */
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {

        return this.getString(R.string.update_frequent_sucess);
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only errorCode "0" replaces result, with an ok Result holding the success message; any
        // other code keeps what super.processResponse() set. errorCode must be non-null at this
        // point, or equals throws.
        if (errorCode.equals("0")) {
            final String message = getSuccessMessage();
            final Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, message,
                    Integer.valueOf(6), Integer.valueOf(-1));

        }
    }

}
