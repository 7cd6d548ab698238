/*
 * Builds a BM1119 Movilnet payment request for a logged-in user, authorised by a special key, and
 * turns a successful reply into an ok Result. The constructor captures four values from the
 * session: the host session id, the card number, the last logged customer id and the client
 * number. It also keeps the caller's amount, card code, account and key. setup() assembles the XML
 * body only when the inherited code is non-empty. After the parent's processing, processResponse()
 * builds the Result when errorCode is "0". The reply is declared as BM1119 with codRespuesta and
 * desRespuesta, but processXmlResponse() reads neither of them.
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

public class CreatePaymentMovilnetXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreatePaymentMovilnetXmlOperation";
    private String idSesion;
    private String numCard;
    private String idUser;
    private String SpecialKey;
    private Double amount;
    private String cardCode;
    private String accountNumber;
    private String accountType;
    private String numClient;

    /**
     * The expected reply root is BM1119, matching the code passed to the parent constructor, with
     * codRespuesta and desRespuesta as its children.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] {
                    new ElementDescription("BM1119",
                            new ElementDescription[] { new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta") }) });

    /**
     * toolBox, its session and the session user are dereferenced directly, so none of them may be
     * null. Every session-derived value is fixed at construction time.
     */
    public CreatePaymentMovilnetXmlOperation(ToolBox toolBox, Double amount, String codCard,
            String accountNumber, String accountType, String SpecialKey) {

        super(toolBox, RESPONSE_DECLARATION, "BM1119");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        // idUser comes from the Session itself, not from the SessionUser, so it is the last logged
        // customer id as it stood when this object was built.
        idUser = session.getLastLoggedCustomerId();

        this.SpecialKey = SpecialKey;
        this.amount = amount;
        this.cardCode = codCard;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.numClient = sessionUser.getClientNumber();
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        // If code is empty, request is left unchanged and no body is built.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, idSesion, numCard, idUser, SpecialKey, amount,
                    cardCode, accountNumber, accountType, numClient);
        }
    }

    /**
     * Returns null when toolBox, its application or the application context is missing. The
     * parameters shadow the fields with the same names, and setup() passes those fields straight
     * through.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox, String code, String idSesion,
            String numCard, String idUser, String SpecialKey, Double amount, String cardCode,
            String accountNumber, String accountType, String numClient) {

        XmlHttpClient.RequestInformation request = null;
        Context context = null;

        BuzzApplication application = toolBox != null ? toolBox.getApplication() : null;
        context = application != null ? application.getApplicationContext() : null;

        if (context != null) {

            // Unlike the token variant, this body also carries idUser, numCliente and
            // claveEspecial. monto comes last, formatted with two decimals and a dot separator,
            // for example 12.5 gives "12.50".
            String xmlRequestBody = XmlHttpOperation.XmlRequestInformation
                    .generateBody(new Element(
                            "bbva",
                            new Element[] {
                                    new Element("cod").setText(code),
                                    new Element("idSesion").setText(idSesion),
                                    new Element("numTarjeta").setText(numCard),
                                    new Element("idUser").setText(idUser),
                                    new Element("numCliente").setText(numClient),
                                    new Element("claveEspecial").setText(SpecialKey),
                                    new Element("codTarjeta").setText(cardCode),
                                    new Element("numCuenta").setText(accountNumber),
                                    new Element("tipCuenta").setText(accountType),
                                    new Element("monto").setText(getFormatDot(amount)) }));

            request = new XmlHttpClient.XMLRequestInformation(xmlRequestBody);
        }

        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_movilnet);
    }

    /**
     * The reply elements are not read here; success is decided only from errorCode in
     * processResponse().
     */
    @Override
	protected void processXmlResponse(Element response) {
	}

    @Override
    public boolean mustBeLoggedIn() {
        // Reports that a logged-in session is required, unlike the token variant in this package,
        // which returns false.
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

	/**
	 * These getters return the values captured in the constructor. The fields are private and no
	 * setters exist, so none of them change after construction.
	 */
	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getIdUser() {
		return idUser;
	}

	public String getSpecialKey() {
		return SpecialKey;
	}

	public Double getAmount() {
		return amount;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getNumClient() {
		return numClient;
	}

    @Override
    protected void processResponse() {
        super.processResponse();

        // A new ok Result with the success message and the values 6 and -1 is built only when
        // errorCode is "0". Otherwise this.result is whatever super.processResponse() left.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            Result.ResultCode code = Result.resultCodeForString("ok");
            this.result = new Result(code, null, null, message, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }
}
