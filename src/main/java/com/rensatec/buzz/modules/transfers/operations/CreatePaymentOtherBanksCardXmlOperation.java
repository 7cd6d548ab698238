/*
 * Builds the request for a card payment to another bank that is authorised by a special key rather
 * than a one-time token. It is built on top of BaseCreatePaymentOtherBanksCardXmlOperation.
 * Besides the shared card fields, it captures the special key, the client number and the last
 * logged customer ID at construction. createRequest, overridden from the base class, writes all of
 * them into the XML body, with the amount written to two decimals and a dot separator.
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
 * The type Create payment other banks card xml operation.
 */
public class CreatePaymentOtherBanksCardXmlOperation extends BaseCreatePaymentOtherBanksCardXmlOperation {

    private static final String OPERATION_ID = "CreatePaymentOtherBanksCardXmlOperation";

    /**
     * Differs from the token variant's code, while the reply shape declared below is the same.
     */
    private static final String OPERATION_CODE = "BM1608";

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{new ElementDescription(OPERATION_CODE, new ElementDescription[]{new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta")})});
    /**
     * These three fields belong only to this variant and go into the body as claveEspecial,
     * numCliente and idUser.
     */
    private String specialKey;
    private String userId;
    private String clientNumber;


    /**
     * Instantiates a new Create payment other banks card xml operation.
     *
     * @param toolbox           the toolbox
     * @param bankAccountOrigin the bank account origin
     * @param holder            the holder
     * @param bankCode          the bank code
     * @param cardCvv           the card cvv
     * @param creditCardNumber  the credit card number
     * @param description       the description
     * @param amount            the amount
     * @param specialKey        the key
     * @param holderId          the holder
     */
    public CreatePaymentOtherBanksCardXmlOperation(ToolBox toolbox, String bankAccountOrigin,
            String holder, String bankCode, String cardCvv, String creditCardNumber,
            String description, Double amount, String specialKey, String holderId) {
        super(toolbox, RESPONSE_DECLARATION, OPERATION_CODE, OPERATION_ID);

        // Each line reads through toolbox.getSession(), so a null session or session user throws
        // NullPointerException here.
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
        this.specialKey = specialKey;
        // The user ID comes from the last logged customer, whereas the client number below comes
        // from the session user.
        this.userId = toolbox.getSession().getLastLoggedCustomerId();
        this.clientNumber = toolbox.getSession().getSessionUser().getClientNumber();
    }

    /**
     * Amount examples: 7.1 gives "7.10" and 99.999 rounds to "100.00"; where the default locale
     * writes "7,10", the replace on monPago turns it into "7.10".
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

        // Without a context the method returns null and builds no body.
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
                            new Element("claveEspecial").setText(specialKey),
                            new Element("numCliente").setText(clientNumber),
                            new Element("idUser").setText(userId),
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
        // Uses the same success text as the token variant.
        return getString(R.string.operation_tdc_sucess);
    }

    @Override
    public Result getResult() {
        // Returns the result field as left by the inherited response handling; this class sets no
        // result itself.
        return result;
    }


}
