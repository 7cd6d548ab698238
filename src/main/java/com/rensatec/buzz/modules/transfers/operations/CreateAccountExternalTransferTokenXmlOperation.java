/*
 * Sends an XML transfer to another account, authorised with an OTP key, in two variants. The first
 * constructor uses code "BM1706" and its response declaration. The second uses "BM2207" and adds
 * the card id, CVV, due date and the user's identification. Both copy session data from the
 * toolbox and then store the transfer data, mostly in inherited fields. createRequest builds one
 * body that holds every element of both variants, so elements the chosen constructor left unset
 * are filled from null fields. processXmlResponse turns the "codTransferencia" element into the
 * CodeTransfer that getCodeTransferOtherAccount returns.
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
 * Realiza transferencias a cuentas externas con token
 *
 */
public class CreateAccountExternalTransferTokenXmlOperation extends BaseCreateAccountExternalTransferXmlOperation {

   // cuenta sin CVV
    public static String OPERATION_ID = "CreateAccountExternalTransferXmlOperation";
    /**
     * Expected answer for "BM1706": a root element with codRespuesta, desRespuesta and
     * codTransferencia.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
                new ElementDescription("BM1706", new ElementDescription[] {
                        new ElementDescription("codRespuesta"),
                        new ElementDescription("desRespuesta"),
                        new ElementDescription("codTransferencia")})});
    
    // cuenta con CVV
    private static DocumentDescription RESPONSE_DECLARATION_CVV = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM2207", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("codTransferencia")})});

    /**
     * Null until processXmlResponse runs; it is public as well as returned by the getter.
     */
    public CodeTransfer codeTransferOtherAccount;
    /**
     * Sent as "numToken"; setOtpKey replaces it for any request built afterwards.
     */
    private String otpKey;
    private String email;


    /**
     * First variant: identificationUser, cardId, codCvv and dateDue are not assigned here.
     */
    public CreateAccountExternalTransferTokenXmlOperation(ToolBox toolbox, String sourceAccount, String destinationAccount, String beneficiary,
                                                          String beneficiaryDocument, String beneficiaryEmail, Double amount, String subject, String otpKey) {

        super(toolbox, RESPONSE_DECLARATION, "BM1706", OPERATION_ID);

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
        this.otpKey = otpKey;
    }

    public CreateAccountExternalTransferTokenXmlOperation(ToolBox toolbox, String sourceAccount, String destinationAccount, String beneficiary,
                                                          String beneficiaryDocument, String beneficiaryEmail, Double amount, String subject, String otpKey,
                                                          String cardId, String codCvv, String dateDue) {

        // CVV variant: same flow as the first constructor, with the "BM2207" declaration and code.
        super(toolbox, RESPONSE_DECLARATION_CVV, "BM2207", OPERATION_ID);

        // Data preparation
        if ((toolbox != null) && (toolbox.getSession() != null) && (toolbox.getSession().getSessionUser() != null)) {
            this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
            this.clientNumber = toolbox.getSession().getSessionUser().getClientNumber();
            this.userId = toolbox.getSession().getLastLoggedCustomerId();
            this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
            // Assigned only in this constructor and sent as "cedula".
            this.identificationUser = toolbox.getSession().getLastLoggedUserIdentification();
            this.email = toolbox.getSession().getLastLoggedCustomerInformation().getEmail();
        }

        this.sourceAccount = sourceAccount;
        this.destinationAccount = destinationAccount;
        this.beneficiary = beneficiary;
        this.beneficiaryDocument = beneficiaryDocument;
        this.beneficiaryEmail = beneficiaryEmail;
        this.amount = amount;
        this.subject = subject;
        this.otpKey = otpKey;
        this.cardId = cardId;
        this.codCvv = codCvv;
        this.dateDue = dateDue;
    }

    /**
     * Returns null when toolbox, application or application context is missing. The context is
     * only checked, not used to build the body.
     */
    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {

        XmlHttpClient.RequestInformation request = null;

        BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (application != null) ? application.getApplicationContext() : null;

        if (context != null) {
            // amount is formatted with two decimals in the default locale. For 1234.5 under a
            // comma-decimal locale this gives "1234,50", and the replace below turns it into
            // "1234.50".
            String monto = String.format("%.2f", amount);
            // Se crea el XML que se envia al Servicio
            String content = XmlHttpOperation.XmlRequestInformation.generateBody( new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numCliente").setText(clientNumber),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("numCuentaDebitar").setText(sourceAccount),
                    new Element("numCuentaAbonar").setText(destinationAccount),
                    new Element("desBeneficiario").setText(beneficiary),
                    new Element("cedulaBeneficiario").setText(beneficiaryDocument),
                    new Element("monto").setText(monto.replace(",",".")),
                    new Element("desReferencia").setText(subject),
                    new Element("emailBeneficiario").setText(beneficiaryEmail),
                    new Element("numToken").setText(otpKey),
                    new Element("cedula").setText(identificationUser),
                    new Element("fecVencimiento").setText(dateDue),
                    new Element("tarjeta").setText(cardId),
                    new Element("cvv").setText(codCvv),
                    new Element("correoEmisor").setText(email)

            }));

            // Same request type as the other XML transfer operation, so the base class sends
            // either variant the same way.
            request = new XmlHttpClient.XMLRequestInformation(content);
        }
        return request;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Each response replaces the previous CodeTransfer; a null root element sets it to null.
        codeTransferOtherAccount = codeTransferOtherAccountFromXML(rootElement);
    }

    //Declaracion y parseo del codTransferencia
    private CodeTransfer codeTransferOtherAccountFromXML(Element response) {
        CodeTransfer codeTransferOtherAccount = null;

        if (response != null) {
            Element returnsAmountP2PObject = response;
            // Reads the text of the "codTransferencia" child of the element handed in by
            // processXmlResponse.
            String codTransferencia = returnsAmountP2PObject.getElement("codTransferencia").getText();
            codeTransferOtherAccount = new CodeTransfer(codTransferencia);
        }
        return codeTransferOtherAccount;
    }

    public void setOtpKey (String otpKey){
        this.otpKey=otpKey;
    }

    public CodeTransfer getCodeTransferOtherAccount() {
        return codeTransferOtherAccount;
    }
}
