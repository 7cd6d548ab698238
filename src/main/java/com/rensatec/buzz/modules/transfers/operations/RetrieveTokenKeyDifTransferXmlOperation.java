/*
 * Sends a BM0105 request carrying the session id, card number, a caller-supplied special key,
 * client number, last logged customer id, phone, operation code and email, and expects a reply
 * with only a response code and description. The constructor captures these values from the
 * session. setup() builds the body from them when the inherited code is non-empty. The access
 * password, transaction password and OTP hooks are overridden with empty bodies, so the request
 * carries only the fields assembled in createRequest().
 */
package com.rensatec.buzz.modules.transfers.operations;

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

public class RetrieveTokenKeyDifTransferXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveTokenKeyDifTransferXmlOperation";

	private static final String TAG = "RetrieveTokenKeyDifTransferXmlOperation";
	
	/**
	 * Declares only the response code and its description, so nothing else in the reply is read.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
			new ElementDescription("BM0105", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
				})
		});

	private String idSesion;
	private String numCard;
	private String numClient;
	private String idUser;
	private String phoneNumber;
	private String email;
	private String operationCode;
	private String specialKey;

	/**
	 * The session values are captured once here, and the session, session user and last logged
	 * customer information must be non-null; idUser comes from the session's last logged customer
	 * id, not from the session user.
	 */
	public RetrieveTokenKeyDifTransferXmlOperation(ToolBox toolbox, String operationCode, String specialKey) {
		super(toolbox, RESPONSE_DECLARATION, "BM0105");

		Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.phoneNumber = session.getLastLoggedCustomerInformation().getPhone();
		this.email = session.getLastLoggedCustomerInformation().getEmail();
		this.operationCode = operationCode;
		this.specialKey = specialKey;
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}

	/**
	 * Empty: the declared reply has only a result code and description, so nothing is extracted
	 * from it.
	 */
	@Override
    protected void processXmlResponse(Element rootElement) {
    }

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// The request is built only when the base setup left a non-empty code; otherwise the
		// request field is left as it was.
		if(!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox);
		}
	}
	
	@Override
    public int getBbvaMethod() {
        return 0;
    }
    
    @Override
    public com.rensatec.buzz.model.Result getResult() {
        return this.result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }
    
    @Override
	public String getProcess() {
		return getString(R.string.client_information);
	}
    
    /**
     * Returns null without a toolbox, application or context; otherwise claveEspecial follows
     * numTarjeta and idUser follows numCliente in the body, all taken from the values captured at
     * construction.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        Context context = null;
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        if (app != null) {
            context = app.getApplicationContext();
        }
        if (context != null) {
            XmlHttpClient.RequestInformation xmlRequest = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(
                            new Element("bbva", new Element[]{new Element("cod").setText(code),
                                new Element("idSesion").setText(getIdSesion()),
                                new Element("numTarjeta").setText(getNumCard()),
                                new Element("claveEspecial").setText(getSpecialKey()),
                                new Element("numCliente").setText(getNumClient()),
								new Element("idUser").setText(getIdUser()),
                                new Element("numTelefono").setText(getPhoneNumber()),
                                new Element("codOperacion").setText(getOperationCode()),
                                new Element("desEmail").setText(getEmail())
                            })
                    ));
            request = xmlRequest;
        }
        return request;
    }

	/**
	 * Empty override: an access password handed to this operation is not added to its request.
	 */
	@Override
	public void addAccessPasswordSecurity(String password) {

	}

	/**
	 * Empty override: a transaction password is not added to this request either.
	 */
	@Override
	public void addTransactionPasswordSecurity(String passwordOperation) {

	}

	/**
	 * Empty override: an OTP value is ignored, so the body holds only the fields built in
	 * createRequest.
	 */
	@Override
	public void addOtpSecurity(String otpSecurity) {

	}

	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getNumClient() { return numClient; }

	public String getIdUser() { return idUser; }

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getOperationCode() { return operationCode; }

    public String getEmail() {
        return email;
    }

	/**
	 * Returns the key given to the constructor, which createRequest sends as claveEspecial.
	 */
	public String getSpecialKey() { return specialKey; }
}
