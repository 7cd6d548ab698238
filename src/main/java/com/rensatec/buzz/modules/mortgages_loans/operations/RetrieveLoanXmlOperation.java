/*
 * Requests a client's loan details through the XML service "BM1002" and maps the "regDetalle"
 * element into Loan.LoanDetails. The request body carries the operation code, session id, loan
 * number and card number. It is built in setup() only when the inherited code is non-empty and the
 * application context can be reached. The operation declares it does not require login and adds no
 * password or OTP security. processXmlResponse() stores the parsed details, which getLoanDetails()
 * then returns.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

/**
 * Este archivo tiene como objetivo obtener los detalles de un prestamo del cliente.
 * Usaremos el idSesion para obtener los detalles del prestamo.
 *
 */
public class RetrieveLoanXmlOperation extends BaseXmlOperation {

    /**
     * Describes the expected response to the XML parser: a "BM1002" root holding the response code
     * and description, plus a "regDetalle" block with fifteen named fields. The same root name is
     * passed to the base constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription(
                    "BM1002", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("regDetalle", new ElementDescription[]{
                            new ElementDescription("numPrestamo"),
                            new ElementDescription("codTipo"),
                            new ElementDescription("cantImporteInicial"),
                            new ElementDescription("fecOtorgamiento"),
                            new ElementDescription("numPlazo"),
                            new ElementDescription("cantSaldo"),
                            new ElementDescription("fecPagoCuota"),
                            new ElementDescription("cantMontoCuota"),
                            new ElementDescription("cantTasa"),
                            new ElementDescription("numCuotasCanceladas"),
                            new ElementDescription("codCuentaAsociada"),
                            new ElementDescription("numCuotasPendientes"),
                            new ElementDescription("cantIntDevengado"),
                            new ElementDescription("numCuotasVencidas"),
                            new ElementDescription("cantPagoTotal")
                    })
            })
    });

    public static String OPERATION_ID = "BBVA.BuzzLoanXmlOperation";

    /**
     * Sent in the body as "idSesion", since this operation does not rely on a logged-in state.
     */
    protected String idSesion;
    protected String loanNumber;
    protected String cardNumber;
    private Loan.LoanDetails loanDetails;

    public RetrieveLoanXmlOperation(ToolBox toolbox, String idSesion, String loanNumber, String cardNumber) {
        super(toolbox, RESPONSE_DECLARATION, "BM1002");
        this.idSesion = idSesion;
        this.loanNumber = loanNumber;
        this.cardNumber = cardNumber;
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Returning false lets the operation run without a logged-in user; the session id in the
        // body stands in for it.
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // The request is only built when the inherited code is non-empty; otherwise request keeps
        // whatever value it already had.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(this.toolbox, code, this.idSesion, this.loanNumber, this.cardNumber);
        }
    }

    /**
     * Returns null unless toolbox, application and application context are all non-null. The
     * context only gates creation and is not used in the body, which is a "bbva" element with cod,
     * idSesion, numPrestamo and numTarjeta children.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSesion, String loanNumber, String cardNumber) {
        BuzzApplication app = null;
        if (toolbox != null) {
            app = toolbox.getApplication();
        }

        Context context = null;
        if (app != null) {
            context = app.getApplicationContext();
        }

        XmlHttpClient.RequestInformation request = null;
        if (context != null) {
            String content = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element(
                            "bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSesion),
                            new Element("numPrestamo").setText(loanNumber),
                            new Element("numTarjeta").setText(cardNumber)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(content);
        }

        return request;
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

    @Override
    public void addAccessPasswordSecurity(String accessPassword) {}

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {}

    @Override
    public void addOtpSecurity(String otpSecurity) {}

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    /**
     * Exposes the inherited error code under this name.
     */
    public String getSlodErrorCode() {
        return getErrorCode();
    }

    @Override
    public void processXmlResponse(Element response) {
        // Overwrites any earlier result, with null when the response lacks "regDetalle".
        this.loanDetails = loanDetailsFromXml(response);
    }

    /**
     * Returns null when there is no response or no "regDetalle" element.
     */
    private Loan.LoanDetails loanDetailsFromXml(Element response) {
        Loan.LoanDetails details = null;

        if (response != null) {
            Element loanDetailsElement = response.getElement("regDetalle");
            if(loanDetailsElement != null) {
                // Assumes every child listed in the declaration is present, because getElement()
                // results are used without a null check.
                String loanNumber = loanDetailsElement.getElement("numPrestamo").getText();
                String codeType = loanDetailsElement.getElement("codTipo").getText();
                Double initialImport = getDouble(loanDetailsElement.getElement("cantImporteInicial").getText());
                String openingDate = loanDetailsElement.getElement("fecOtorgamiento").getText();
                String plazo = loanDetailsElement.getElement("numPlazo").getText();
                int totalTerm = 0;
                int tipoPlazo = 0;
                int numPlazo = 0;
                String interes="";

                // First digit is the term type, the rest is the term length
                if(!TextUtils.isEmpty(plazo)){
                    // Worked example: "3024" gives tipoPlazo 3 and numPlazo 24, so totalTerm is
                    // 24/12 = 2. "1036" gives tipoPlazo 1 and totalTerm 36. A value of one
                    // character, or one with non-digits, makes parseInt throw
                    // NumberFormatException.
                    tipoPlazo = Integer.parseInt(plazo.substring(0,1));
                    numPlazo =  Integer.parseInt(plazo.substring(1));
                    switch (tipoPlazo){
                        case 1:
                            totalTerm = numPlazo;
                            break;
                        case 2:
                            totalTerm = numPlazo;
                            break;
                        case 3:
                            // Integer division drops the remainder, so a numPlazo of 30 gives 2. A
                            // type digit other than 1, 2 or 3 leaves totalTerm at 0.
                            totalTerm = numPlazo/12;
                            break;
                    }
                }
                String nextPaymentDate = loanDetailsElement.getElement("fecPagoCuota").getText();
                // interes keeps "" when "cantTasa" is empty, so the details never receive null for
                // the rate.
                if(!TextUtils.isEmpty(loanDetailsElement.getElement("cantTasa").getText())){
                    interes = loanDetailsElement.getElement("cantTasa").getText();
                }

                String paidTerms = loanDetailsElement.getElement("numCuotasCanceladas").getText();
                String associateAcount = loanDetailsElement.getElement("codCuentaAsociada").getText();
                int pendingTerms = loanDetailsElement.getElement("numCuotasPendientes").getInteger();
                Double interestAccrued = getDouble(loanDetailsElement.getElement("cantIntDevengado").getText());
                int expiredTerms = loanDetailsElement.getElement("numCuotasVencidas").getInteger();
                Double totalPaymentAmount = getDouble(loanDetailsElement.getElement("cantPagoTotal").getText());
                // Amounts go through the inherited getDouble on the raw text; cantSaldo is
                // declared in the response but not read here.
                Double cuotaAmount = getDouble(loanDetailsElement.getElement("cantMontoCuota").getText());

                // Both dates are expected as day-month-year with dashes, as the other operations
                // read them. A date that is empty or does not parse is left null (the detail screen
                // then leaves its row out), and the other details are still kept.
                Date opening = Tools.parseVEDate(openingDate);
                Date nextPayment = Tools.parseVEDate(nextPaymentDate);

                // Positional arguments: the first is null and two are fixed at 0.0. tipoPlazo is
                // passed along with totalTerm so the reader can tell what the number counts. The
                // associated account carries only the code read from the response, with null as
                // its second argument.
                details = new Loan.LoanDetails(
                        null, loanNumber,
                        codeType,
                        initialImport,
                        opening,
                        totalTerm, 0.0, 0.0,
                        nextPayment,interes,
                        paidTerms,pendingTerms,interestAccrued,expiredTerms,totalPaymentAmount,
                        new BankAccount.AssociatedBankAccount(associateAcount,null),tipoPlazo,cuotaAmount
                );
            }
        }


        return details;
    }

    /**
     * Null until a response has been processed, or when it lacked "regDetalle".
     */
    public Loan.LoanDetails getLoanDetails() {
        return loanDetails;
    }
}
