/*
 * Sends a BM1101 request with the session id, card number, the user's identification and an
 * amount. It reads back a quantity (cantProvimillas) and a monetary value (montProvimillas). The
 * constructor splits the logged user's identification into its first character and the remainder,
 * and it stores the amount. setup() passes these to createRequest, which truncates the amount to a
 * whole number before building the <bbva> body. processXmlResponse then stores both figures, using
 * zero when a field is absent or empty, and the getters expose them.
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
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveProvimillasValueXmlOperation extends BaseXmlOperation {

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            //
            new ElementDescription("BM1101", //
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("cantProvimillas"),
                    new ElementDescription("montProvimillas")));

    //BM1101
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveProvimillasValueXmlOperation";

    protected String sessionId;
    private Integer cantProvimillas;
    private Double montProvimillas;
    private String indCedula;
    private String numCedula;
    private Double amount;
    private String numTarjeta;

    public RetrieveProvimillasValueXmlOperation(ToolBox toolbox, Double amount) {
        super(toolbox, RESPONSE_DECLARATION, "BM1101");
        final Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        // Setting common request attributes
        sessionId = sessionUser.getHostSessionId();
        String mUser = session.getLastLoggedUserIdentification();
        // The identification must have at least one character, or substring throws. Its first
        // character becomes indCedula and the rest becomes numCedula, so "X123" yields "X" and
        // "123".
        indCedula = mUser.substring(0,1);
        numCedula = mUser.substring(1);
        this.amount = amount;
        // numTarjeta is not a createRequest parameter, so createRequest reads this field directly.
        numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
    }

    @Override
    public void setup() {
        super.setup();
        // Set the operation
        this.notificationToPost = OPERATION_ID;

        // Set HTTP request object
        if (!TextUtils.isEmpty(this.code)) {
            // The request is built only when the inherited code is non-empty; otherwise
            // this.request is not assigned here.
            this.request = createRequest(this.toolbox, this.code, getSessionId(), indCedula,
                    numCedula, amount);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox, String operationCode, String sessionToken, String indCedula,
                                                               String numCedula, Double amount) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication buzzApplication = null;
        final Context context;

        if(toolBox != null){
            buzzApplication = toolBox.getApplication();
        }
        if (buzzApplication != null) {
            context = buzzApplication.getApplicationContext();
        } else {
            context = null;
        }

        if(context != null){
            // Unboxing needs a non-null amount. The cast drops the fraction toward zero, so 150.75
            // is sent as 150 and -2.9 as -2, and values beyond int range clamp to
            // Integer.MAX_VALUE or MIN_VALUE.
            int value = (int)(double)amount;
            String amountTotal = String.valueOf(value);

            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", //
                            new Element("cod").setText(operationCode),
                            new Element("idSesion").setText(sessionToken),
                            new Element("numTarjeta").setText(numTarjeta),
                            new Element("indCedula").setText(indCedula),
                            new Element("numCedula").setText(numCedula),
                            new Element("monto").setText(amountTotal)));

            requestInformation = new XmlHttpClient.XMLRequestInformation(requestBody);
        }

        return requestInformation;
    }

    @Override
    public void processXmlResponse(Element responseElement) {
        // When the response element is null, both fields keep their previous value, which is null
        // if no response was processed before.
        if (responseElement != null) {
            Element quantityElement = responseElement.getElement("cantProvimillas");
            Element valueElement = responseElement.getElement("montProvimillas");

            // An absent or empty cantProvimillas gives 0, and an absent or empty montProvimillas
            // gives 0.0. Otherwise the text is converted by getInteger and
            // Tools.decimalFromElement.
            cantProvimillas = (quantityElement != null && !TextUtils.isEmpty(quantityElement.getText())) ? quantityElement.getInteger() : 0;
            montProvimillas = (valueElement != null && !TextUtils.isEmpty(valueElement.getText())) ? Tools.decimalFromElement(valueElement).doubleValue() : 0.0;
        }
    }

    @Override
    public String getProcess() {
        return getString(R.string.card_details);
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
        return getString(R.string.operation_success);
    }

    /**
     * This hook and the two after it are empty, so no access password, transaction password or OTP
     * element is added to this request.
     */
    @Override
    public void addAccessPasswordSecurity(String encryptedUserName) {

    }

    @Override
    public void addTransactionPasswordSecurity(String encryptedPassword) {

    }

    @Override
    public void addOtpSecurity(String encryptedOtp) {

    }

    public String getSessionId() {
        return sessionId;
    }

    public Integer getCantProvimillas() {
        return cantProvimillas;
    }

    public Double getMontProvimillas() {
        return montProvimillas;
    }

    public Double getAmount() {
        return amount;
    }
}
