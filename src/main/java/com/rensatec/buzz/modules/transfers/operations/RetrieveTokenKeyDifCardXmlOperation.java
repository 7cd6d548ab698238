/*
 * Sends a BM0104 request carrying the session id, card number, client number, phone, email and a
 * caller-supplied operation code, and expects a reply that holds only a response code and
 * description. The constructor captures all these values from the session. setup() then builds the
 * request body from them when the inherited code is non-empty. processXmlResponse() is empty, so
 * the base class handles the reply on its own.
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

public class RetrieveTokenKeyDifCardXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveTokenKeyDifCardXmlOperation";

	private static final String TAG = "RetrieveTokenKeyDifCardXmlOperation";
	
	/**
	 * Declares only the response code and its description, so this operation reads no other data
	 * from the reply.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
			new ElementDescription("BM0104", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
				})
		});

	private String idSesion;
	private String numCard;
	private String numClient;
	private String phoneNumber;
	private String email;
	private String operationCode;

	/**
	 * Copies the session values once, so later session changes do not reach this request; the
	 * toolbox, session, session user and last logged customer information are used without null
	 * checks and must be present.
	 */
	public RetrieveTokenKeyDifCardXmlOperation(ToolBox toolbox, String operationCode) {
		super(toolbox, RESPONSE_DECLARATION, "BM0104");

		Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.numClient = sessionUser.getClientNumber();
		this.phoneNumber = session.getLastLoggedCustomerInformation().getPhone();
		this.email = session.getLastLoggedCustomerInformation().getEmail();
		this.operationCode = operationCode;
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}

	/**
	 * Empty: the declared reply carries only a result code and description, and this class
	 * extracts nothing from it.
	 */
	@Override
    protected void processXmlResponse(Element rootElement) {
    }

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// The request is built only when the base setup left a non-empty code; otherwise the
		// request field is not replaced.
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
     * Returns null when no toolbox, application or context is available; otherwise it fills the
     * body elements in a fixed order from the values captured by the constructor, with
     * codOperacion placed before desEmail.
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
                                new Element("numCliente").setText(getNumClient()),
                                new Element("numTelefono").setText(getPhoneNumber()),
                                new Element("codOperacion").setText(getOperationCode()),
                                new Element("desEmail").setText(getEmail())
                            })
                    ));
            request = xmlRequest;
        }
        return request;
    }

	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getNumClient() { return numClient; }

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getOperationCode() { return operationCode; }

    public String getEmail() {
        return email;
    }
}
