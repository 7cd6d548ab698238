/*
 * Builds and sends a token-confirmed payment from one of the user's accounts to another credit
 * card, as the XML request "BM1628". The constructor copies the host session id and card number
 * from the session user. It stores the debit account, target card, amount and token in fields
 * shared with its base class. createRequest later turns these into a flat "bbva" element, with the
 * token sent as numToken. The reply is declared with only a response code and description, and
 * getResult returns the result the base class filled.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class CreatePaymentThirdPartyCardTokenXmlOperation extends BaseCreatePaymentThirdPartyCardXmlOperation {
    private static final String OPERATION_ID = "CreatePaymentThirdPartyCardTokenXmlOperation";
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1628", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
            }),
    });

    private String otpKey;

    public CreatePaymentThirdPartyCardTokenXmlOperation(ToolBox toolbox,
                                                        String fromAccount,
                                                        String tdcToPay,
                                                        Double amount,
                                                        String token){
        // The session user must already be set, because both lookups below dereference it without
        // checks.
        super(toolbox, RESPONSE_DECLARATION, "BM1628", OPERATION_ID);
        sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
        cardNumber = toolbox.getSession().getSessionUser().getCardNumber();

        this.bankAccountOrigin = fromAccount;
        this.creditCardNumber = tdcToPay;
        this.amount = amount;
        this.otpKey = token;
    }

    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox){

        // A missing toolbox, application or application context makes the request null; the
        // context itself is not used further.
        BuzzApplication buzzApplication = toolbox != null ? toolbox.getApplication() : null;
        Context context = buzzApplication != null ? buzzApplication.getApplicationContext() : null;
        if (context == null) {
            return null;
        }

        // %.2f follows the default locale, so some locales print a comma as the decimal separator;
        // the replace below forces a dot, e.g. 1500.5 becomes "1500,50" then "1500.50".
        final String MONTO = String.format("%.2f", amount);

        String xml = XmlHttpOperation.XmlRequestInformation.generateBody(

            new Element("bbva", new Element[]{
                        new Element("cod").setText(code),
                        new Element("idSesion").setText(sessionId),
                        new Element("numTarjeta").setText(cardNumber),
                        new Element("numTdc").setText(creditCardNumber),
                        new Element("monPago").setText(MONTO.replace(",", ".")),
                        new Element("numCtaDebitar").setText(bankAccountOrigin),
                        new Element("numToken").setText(otpKey),
                    }));

        return new XmlHttpClient.XMLRequestInformation(xml);

    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_card_other_banks);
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
        return getString(R.string.operation_tdc_sucess);
    }

    /**
     * Only takes effect if called before createRequest runs, because the token is copied into the
     * XML when the body is built.
     */
    public void setOtpKey(String otpKey){
        this.otpKey = otpKey;
    }

}
