/*
 * Submits a Movistar postpaid payment through a BM1116 XML exchange. The constructor takes the
 * amount, contract, account, account type and token values, sets the operation code to BM1116, and
 * takes the session id and card number from the session user. setup builds the request with the
 * amount formatted to two decimals. The reply carries only a code and a description, so
 * processXmlResponse reads nothing. On a "0" code, processResponse replaces the result with an
 * "ok" Result that carries the success message.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrievePostpaidMovistarTokenXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrievePostpaidMovistarTokenXmlOperation";
    /**
     * Expected reply: a BM1116 root holding only the response code and text.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1116", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")
            })
    });

    protected String sessionId;
    protected String cardNumber;
    protected Double amount;
    protected String numContract;
    protected String accountNumber;
    protected String accountType;
    protected String numToken;

    /**
     * The codCard argument is stored as numContract and later sent as numContrato.
     */
    public RetrievePostpaidMovistarTokenXmlOperation(ToolBox toolbox, Double monto, String codCard, String accountNumber, String accountType, String token)
    {
        super(toolbox, RESPONSE_DECLARATION, "BM1116");
        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        // Setting code here means the non-empty check in setup passes with this value, unless
        // super.setup replaces it.
        code = "BM1116";
        sessionId = sessionUser.getHostSessionId();
        cardNumber = sessionUser.getCardNumber();

        this.amount = monto;
        this.numContract = codCard;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.numToken = token;
    }

    @Override
    public void setup()
    {
        super.setup();
        notificationToPost = OPERATION_ID;
        if (!TextUtils.isEmpty(code)) {
            // All stored values are passed in the order of the createRequest signature.
            request = createRequest(toolbox, code, sessionId, cardNumber, amount, numContract, accountNumber, accountType, numToken);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId,
                                                String cardNumber, Double monto, String cod_contract,
                                                String account_number, String account_type, String token)
    {
        XmlHttpClient.RequestInformation result = null;

        Double.toString(monto);


        final BuzzApplication application = toolbox != null ?
                toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[] { new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numTarjeta").setText(cardNumber),
                    new Element("numToken").setText(token),
                    new Element("numContrato").setText(cod_contract),
                    new Element("numCuenta").setText(account_number),
                    new Element("tipCuenta").setText(account_type),
                    new Element("monto").setText(String.format("%.2f", monto).replace(",", ".")) }));

            // Reached only when the toolbox, application and context all exist. Otherwise null is
            // returned.
            result = new XmlHttpClient.XMLRequestInformation(body);
        }

        return result;
    }


    /**
     * Left empty because the reply holds no payload beyond the code and description.
     */
    @Override
    protected void processXmlResponse(Element element)
    {

    }

    @Override
    public String getProcess()
    {
        return getString(R.string.payment_postpaid_movistar);
    }

    @Override
    public boolean mustBeLoggedIn()
    {
        return false;
    }

    @Override
    public int getBbvaMethod()
    {
        return 0;
    }

    @Override
    public Result getResult()
    {
        return result;
    }


    @Override
    protected void processResponse(){
        super.processResponse();
        // Only a success code gets a new Result. Failures keep the Result the superclass built,
        // and the message comes from the inherited getSuccessMessage.
        if (errorCode.equals("0")){
            final String message = getSuccessMessage();
            final Result.ResultCode code = Result.resultCodeForString("ok");
            result = new Result(code, null, null, message, 6, -1);
        }
    }


    public String getSessionId()
    {
        return sessionId;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public Double getAmount()
    {
        return amount;
    }

    /**
     * Returns the contract number that was passed in as codCard.
     */
    public String getCodCard()
    {
        return numContract;
    }

    public String getAccountNumber() {return accountNumber;}

    public String getAccountType() {return accountType;}

    public String getNumToken() {return numToken;}
}
