/*
 * Builds the XML request "BM1627", which pays another credit card from one of the user's accounts
 * and is confirmed by a special key instead of a token. The constructor reads the host session id,
 * card number and client number from the session user, and the last logged customer id from the
 * session. It stores the debit account, card, amount and key in fields partly shared with its base
 * class. createRequest turns all of these into a flat "bbva" element. The reply is declared with
 * only a response code and description, and getResult returns what the base class set.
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

public class CreatePaymentThirdPartyCardXmlOperation extends BaseCreatePaymentThirdPartyCardXmlOperation {
    private static final String OPERATION_ID = "CreatePaymentThirdPartyCardXmlOperation";
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1627", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
            }),
    });

    private String specialKey;
    private String userId;
    private String clientNumber;

    public CreatePaymentThirdPartyCardXmlOperation(ToolBox toolbox,
                                                   String fromAccount,
                                                   String tdcToPay,
                                                   Double amount,
                                                   String key){
        // Relies on a non-null toolbox with a session user; the reads below and the two in the
        // last constructor lines dereference it directly.
        super(toolbox, RESPONSE_DECLARATION, "BM1627", OPERATION_ID);
        sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
        cardNumber = toolbox.getSession().getSessionUser().getCardNumber();

        this.bankAccountOrigin = fromAccount;
        this.creditCardNumber = tdcToPay;
        this.amount = amount;
        this.specialKey = key;
        // userId comes from the session itself, not from the session user, and is sent as idUser.
        this.userId = toolbox.getSession().getLastLoggedCustomerId();
        this.clientNumber = toolbox.getSession().getSessionUser().getClientNumber();
    }

    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox){

        // When the toolbox, application or its context is missing, no request is built and null is
        // returned.
        BuzzApplication buzzApplication = toolbox != null ? toolbox.getApplication() : null;
        Context context = buzzApplication != null ? buzzApplication.getApplicationContext() : null;
        if (context == null) {
            return null;
        }

        // Formatted with two decimals in the default locale; the replace on monPago turns a comma
        // separator into a dot, e.g. 20 gives "20,00" then "20.00".
        final String MONTO = String.format("%.2f", amount);

        String xml = XmlHttpOperation.XmlRequestInformation.generateBody(
                new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("numTdc").setText(creditCardNumber),
                    new Element("monPago").setText(MONTO.replace(",", ".")),
                    new Element("numCtaDebitar").setText(bankAccountOrigin),
                    new Element("claveEspecial").setText(specialKey),
                    new Element("numCliente").setText(clientNumber),
                    new Element("idUser").setText(userId),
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

}
