/*
 * Asks the server for one account's movements between two dates and turns the XML reply into a
 * BankAccountMovementList. The constructor, or the static factory that only forwards to it, stores
 * the session, card, account and date range. setup() then builds the XML body from those fields,
 * but only when the inherited code is non-empty. When a reply arrives, processXmlResponse turns
 * every lisMovimientos entry into a movement and keeps the list for getAccountMovementList(). The
 * expected reply layout is declared once in RESPONSE_DECLARATION and passed to the parent together
 * with "BM0703".
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

/**
 * An operation to retrieve the movements of an account between two dates.
 */
public class RetrieveAccountMovementsXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountMovementsXmlOperation";


    /**
     * Expected reply shape: a BM0703 root holding a response code and description, a
     * regDetalleCuenta block of account amounts, and repeated lisMovimientos entries; only the
     * lisMovimientos fields are read back by accountMovementListFromXml.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(

              new ElementDescription(
                       "BM0703",
                       new ElementDescription("codRespuesta"),
                       new ElementDescription("desRespuesta"),
                       new ElementDescription( "regDetalleCuenta",
                               new ElementDescription("numCuenta"),
                               new ElementDescription("monDiferido"),
                               new ElementDescription("monBloqueado"),
                               new ElementDescription("monDiferidoProvincial"),
                               new ElementDescription("monSobregiro"),
                               new ElementDescription("monDisponible")
                       ),
                        new ElementDescription(
                                "lisMovimientos",
                                new ElementDescription("numMovimiento"),
                                new ElementDescription("fecha"),
                                new ElementDescription("numReferencia"),
                                new ElementDescription("descripcion"),
                                new ElementDescription("monto"),
                                new ElementDescription("monSaldo")
                        )
              )
    );


    /**
     * Request inputs: setup() passes sessionId, cardNumber, accountNumber and both dates to
     * createRequest.
     */
    protected String sessionId;
    protected String cardNumber;
    protected String clientNumber;
    protected Date fromDate;
    protected Date toDate;


    /*** SPECIFIC RESULT VALUES ****/

    private String bankAccountId;           // Account ID
    private BankAccount.BankAccountDetails bankAccountDetails;
    /**
     * Set by processXmlResponse; it is null before a reply is processed and also when the reply
     * has no lisMovimientos entries.
     */
    private BankAccountMovementList accountMovementList;
    /**
     * Sent as numCuenta in the request and also stamped onto every movement built from the reply.
     */
    protected String accountNumber;



    /**
     * Only stores the arguments; the dates are formatted and the body is built later, in setup().
     */
    public RetrieveAccountMovementsXmlOperation(final ToolBox toolbox,final String sessionId,final String cardNUmber,final String accountNumber,
                                             final Date fromDate,final Date toDate) {
        super(toolbox, RESPONSE_DECLARATION, "BM0703");

        this.sessionId = sessionId;
        this.cardNumber = cardNUmber;
        this.accountNumber=accountNumber;
        this.fromDate=fromDate;
        this.toDate=toDate;
    }

    /**
     * Gives the same result as calling the constructor directly; no paging values are set, so the
     * body sends movInicial and movFinal empty.
     */
    public static RetrieveAccountMovementsXmlOperation newInstanceForFirstPagedSearchOperation(
              final ToolBox toolbox,
              final String sessionId,
              final String cardNUmber,
              final String accountNumber,
              final Date fromDate,
              final Date toDate) {

        return new RetrieveAccountMovementsXmlOperation(toolbox,sessionId,cardNUmber,accountNumber,fromDate,toDate);

    }


    /*** CRUD METHODS **/


    @Override
    public void setup() {
        // Always call parent first
        super.setup();
        // Notification IDs
        this.notificationToPost = OPERATION_ID;
        // Request creation.
        if (!TextUtils.isEmpty(code)) {
            // When code is empty nothing is assigned here, so the request keeps whatever value
            // super.setup() left in it.
            this.request = createRequest(toolbox,code,sessionId,cardNumber,accountNumber,fromDate,toDate);
        }
    }


    /**
     * Creates the request.
     *
     * @param sessionId The session id
     * @param cardNumber The card number
     * @return The request (can be {@code null}).
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, final String sessionId,
                                                           final String cardNumber,final String accountNumber,final Date fromDate,final Date toDate) {
        // Stays null when the toolbox, its application or the application context is missing;
        // setup() then stores that null as the request.
        XmlHttpClient.RequestInformation request = null;
        final BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            // Both dates go through Tools.formatVEDate, the same helper family whose parseVEDate
            // reads the fecha values of the reply.
            Element fechaInicio=new Element("fechaInicio");
            fechaInicio.setText(Tools.formatVEDate(fromDate));

            Element fechaFinal=new Element("fechaFinal");
            fechaFinal.setText(Tools.formatVEDate(toDate));

            // The bbva body carries cod, idSesion, numCuenta, the two dates and empty movInicial
            // and movFinal; the card number is passed in but not placed in the body, and the
            // context serves only as a guard.
            String content = XmlHttpOperation.XmlRequestInformation.generateBody(

                    new Element("bbva",
                                    new Element("cod").setText(code),
                                    new Element("idSesion").setText(sessionId),
                                    new Element("numCuenta").setText(accountNumber),
                                    fechaInicio,
                                    fechaFinal,

                                    new Element("movInicial").setText(""),
                                    new Element("movFinal").setText("")
                    )
                    );
            request = new XmlHttpClient.XMLRequestInformation(content);
        }
        return request;
    }

    @Override
    protected void processXmlResponse(final Element response) {
       // Each processed reply replaces the previous list, including with null.
       accountMovementList=accountMovementListFromXml(response);
    }

    private BankAccountMovementList accountMovementListFromXml(final Element response){
        BankAccountMovementList accountMovementList=null;

        if(response != null) {
            // With zero entries the result stays null rather than an empty list; for example, a
            // count of 3 reads indexes 0, 1 and 2 in order.
            final int bankAccountMovementLength= response.getElementCount("lisMovimientos");
            if (bankAccountMovementLength > 0) {
                accountMovementList = new BankAccountMovementList();
                for (int i = 0; i < bankAccountMovementLength; i++) {
                    final Element bankAccountlistElement = response.getElement("lisMovimientos", i);
                    final String movementNumber=bankAccountlistElement.getElement("numMovimiento").getText();
                    // fecha is parsed with parseVEDate, numReferencia is read as an integer, and
                    // monto and monSaldo go through decimalFromServerString.
                    final Date movementDate= Tools.parseVEDate(bankAccountlistElement.getElement("fecha").getText());
                    final int referenceNumber=bankAccountlistElement.getElement("numReferencia").getInteger();
                    final String description = bankAccountlistElement.getElement("descripcion").getText();

                    final Double amount=Tools.decimalFromServerString(bankAccountlistElement.getElement("monto").getText());
                    final Double balanceAmount=Tools.decimalFromServerString(bankAccountlistElement.getElement("monSaldo").getText());


                // Every movement gets the same family PROVINCIAL_TRANSFER, type OTROS and currency
                // "Bs.", and the description is passed twice; the account number comes from the
                // request rather than from the reply.
                final BankAccountMovement accountMovement = new BankAccountMovement(
                        accountNumber,
                        movementNumber,
                        BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER,
                        BankAccountMovement.BankAccountMovementType.OTROS,
                        description,
                        description,
                        movementDate,
                        "Bs.",
                        amount,
                        balanceAmount,
                        referenceNumber
                );

                accountMovementList.addMovement(accountMovement);

                }
            }
        }
        return accountMovementList;
    }



    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }


    @Override
    public boolean mustBeLoggedIn() {
        // Reports that no logged-in state is needed, although the session id is still sent in the
        // body.
        return false;
    }

    @Override
    public int getBbvaMethod() {
        // default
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
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {

    }

    @Override
    public void addOtpSecurity(String otp) {

    }


    /*** INFORMATION  METHODS **/

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public String getBankAccountId() {
        return bankAccountId;
    }

    public BankAccount.BankAccountDetails getBankAccountDetails() {
        return bankAccountDetails;
    }

    public BankAccountMovementList getAccountMovementList() {
        // Null until a reply is processed, and null when that reply has no movements.
        return accountMovementList;
    }


}
