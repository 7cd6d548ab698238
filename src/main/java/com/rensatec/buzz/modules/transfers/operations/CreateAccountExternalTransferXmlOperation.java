/*
 * Sends an XML transfer to another account with code "BM1703", authorised with a special key, and
 * keeps the "referencia" value of the answer as a CodeTransfer. The constructor copies session
 * data from the toolbox when the session and session user exist, then stores the transfer data,
 * mostly in inherited fields. createRequest builds the body only when an application context is
 * reachable. processXmlResponse stores the parsed code for getCodeTransferOtherAccount.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Realiza transferencias a cuentas externas
 *
 */
public class CreateAccountExternalTransferXmlOperation extends BaseCreateAccountExternalTransferXmlOperation {

    /**
     * Holds the same string as OPERATION_ID in the OTP variant of this operation.
     */
    public static String OPERATION_ID = "CreateAccountExternalTransferXmlOperation";

    // Respuesta esperada del servidor luego de procesar la transferencia hacia
    // otras cuentas
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1703", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("referencia") })});

    /**
     * Null until processXmlResponse runs; it is public as well as returned by the getter.
     */
    public CodeTransfer codeTransferOtherAccount;
    // user information
    private String clientNumber;
    private String userId;
    private String email;
    /**
     * Sent as "claveEspecial"; this variant sends no token, CVV or card id.
     */
    private String specialKey;

    public CreateAccountExternalTransferXmlOperation(ToolBox toolbox, String sourceAccount, String destinationAccount,
            String beneficiary, String beneficiaryDocument, String beneficiaryEmail, Double amount, String subject,
            String specialKey) {

        super(toolbox, RESPONSE_DECLARATION, "BM1703", OPERATION_ID);

        // Data preparation
        if ((toolbox != null) && (toolbox.getSession() != null) && (toolbox.getSession().getSessionUser() != null)) {
            this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
            this.clientNumber = toolbox.getSession().getSessionUser().getClientNumber();
            this.userId = toolbox.getSession().getLastLoggedCustomerId();
            this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
            this.email = toolbox.getSession().getLastLoggedCustomerInformation().getEmail();
        }

        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.beneficiaryDocument = beneficiaryDocument;
        this.beneficiaryEmail = beneficiaryEmail;
        this.amount = amount;
        this.subject = subject;
        this.specialKey = specialKey;
    }

    /**
     * Returns null when toolbox, application or application context is missing; the context is
     * only checked.
     */
    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {

        XmlHttpClient.RequestInformation request = null;

        BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (application != null) ? application.getApplicationContext() : null;

        if (context != null) {

            // Se crea el XML que se envia al Servicio
            String amountTotal = String.format("%.2f", amount);
            String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] {
                    new Element("cod").setText("BM1703"),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("numCuentaDebitar").setText(sourceAccount),
                    new Element("numCuentaAbonar").setText(destinationAccount),
                    new Element("desBeneficiario").setText(beneficiary),
                    new Element("cedulaBeneficiario").setText(beneficiaryDocument),
                    new Element("monto").setText(amountTotal.replace(",", ".")),
                    new Element("desReferencia").setText(subject),
                    new Element("emailBeneficiario").setText(beneficiaryEmail),
                    new Element("claveEspecial").setText(specialKey),
                    new Element("numCliente").setText(clientNumber),
                    new Element("idUser").setText(userId),
                    new Element("correoEmisor").setText(email)

            }));

            request = new XmlHttpClient.XMLRequestInformation(content);
        }
        return request;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Each response replaces the previous CodeTransfer; a null root element sets it to null.
        codeTransferOtherAccount = codeTransferOtherAccountFromXML(rootElement);
    }

    // Declaración y parseo del codTransferencia
    private CodeTransfer codeTransferOtherAccountFromXML(Element response) {
        CodeTransfer codeTransferOtherAccount = null;

        if (response != null) {
            Element returnsAmountP2PObject = response;
            // Reads the "referencia" child, not "codTransferencia", to match this operation's
            // response declaration.
            String codTransferencia = returnsAmountP2PObject.getElement("referencia").getText();
            codeTransferOtherAccount = new CodeTransfer(codTransferencia);
        }
        return codeTransferOtherAccount;
    }

    public CodeTransfer getCodeTransferOtherAccount() {
        return codeTransferOtherAccount;
    }
}
