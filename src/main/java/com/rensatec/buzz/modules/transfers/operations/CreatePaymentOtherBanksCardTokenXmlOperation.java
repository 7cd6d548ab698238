/*
 * Builds the request for a card payment to another bank that is authorised by a one-time token. It
 * reuses the shared card-payment fields of BaseCreatePaymentOtherBanksCardXmlOperation. The
 * constructor fills those inherited fields from the session and from the caller, and adds the
 * token. createRequest, overridden from the base class, turns them into the XML body, with the
 * amount written to two decimals and a dot separator.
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

/**
 * The type Create payment other banks card token xml operation.
 */
public class CreatePaymentOtherBanksCardTokenXmlOperation extends BaseCreatePaymentOtherBanksCardXmlOperation {

    /**
     * Passed to the base constructor together with the operation code and the reply description.
     */
    private static final String OPERATION_ID = "CreatePaymentOtherBanksCardTokenXmlOperation";

    private static final String OPERATION_CODE = "BM1609";

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{new ElementDescription(OPERATION_CODE, new ElementDescription[]{new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta")})});
    /**
     * The one-time token sent as numToken; setOtpKey can replace it.
     */
    private String otpKey;

    /**
     * Instantiates a new Create payment other banks card token xml operation.
     *
     * @param toolbox           the toolbox
     * @param bankAccountOrigin the bank account origin
     * @param holder            the holder
     * @param bankCode          the bank code
     * @param cardCvv           the card cvv
     * @param creditCardNumber  the credit card number
     * @param description       the description
     * @param amount            the amount
     * @param otpKey            the key
     * @param holderId          the holder
     */
    public CreatePaymentOtherBanksCardTokenXmlOperation(ToolBox toolbox, String bankAccountOrigin,
            String holder, String bankCode, String cardCvv, String creditCardNumber,
            String description, Double amount, String otpKey, String holderId) {
        super(toolbox, RESPONSE_DECLARATION, OPERATION_CODE, OPERATION_ID);

        // The session ID and card number come from the current session user and are read once, at
        // construction.
        this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
        this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
        this.bankAccountOrigin = bankAccountOrigin;
        this.holder = holder;
        this.bankCode = bankCode;
        this.cardCvv = cardCvv;
        this.creditCardNumber = creditCardNumber;
        this.description = description;
        this.amount = amount;
        this.holderId = holderId;
        this.otpKey = otpKey;
    }

    /**
     * Formats amount with %.2f in the default locale, so 1234.5 becomes "1234.50", or "1234,50"
     * where the locale uses a decimal comma. The replace on monPago turns that comma into a dot,
     * giving "1234.50".
     */
    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {

        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;

        if (toolbox != null) {
            application = toolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }

        // No body is built, and null is returned, unless toolbox, application and context are all
        // non-null; the context itself is not used in the body.
        if (context != null) {

            // Format amount with two decimals
            String monto = String.format("%.2f", amount);

            // Define body section
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("numCtaDebitar").setText(bankAccountOrigin),
                            new Element("titular").setText(holder),
                            new Element("codBanco").setText(bankCode),
                            new Element("cvvTdc").setText(cardCvv),
                            new Element("numTdc").setText(creditCardNumber),
                            new Element("descripcion").setText(description),
                            new Element("monPago").setText(monto.replace(",", ".")),
                            new Element("numToken").setText(otpKey),
                            new Element("cedTitular").setText(holderId)
                    }));
            // The finished body becomes the request information returned to the caller.
            request = new XmlHttpClient.XMLRequestInformation(body);

        }
        return request;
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
    public String getSuccessMessage() {
        // Shares its success text resource with the other card payment operations in this package.
        return getString(R.string.operation_tdc_sucess);
    }

    /**
     * A new token only reaches the server if it is set before createRequest builds the body,
     * because the body copies otpKey at that moment.
     */
    public void setOtpKey(String otpKey) {
        this.otpKey = otpKey;
    }

    @Override
    public Result getResult() {
        // Returns the result field as left by the inherited response handling; this class sets no
        // result itself.
        return result;
    }
}
