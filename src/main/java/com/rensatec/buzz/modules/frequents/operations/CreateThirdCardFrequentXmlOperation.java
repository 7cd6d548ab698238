/*
 * Registers a frequent for a third party's card. The constructor reads session identifiers plus
 * the caller's contract number and reference. Unlike the operations above, setup always calls
 * createRequest, with no check on code. The reply is described as a BM1909 element, and
 * desRespuesta is kept in desResult. When errorCode is "0", processResponse stores an ok Result
 * carrying the create_frequent_sucess message. The two password hooks are empty overrides, so no
 * password is added to the request.
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;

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

/**
 * Class to create a new third party frequent
 *
 *
 */
public class CreateThirdCardFrequentXmlOperation extends BaseXmlOperation {


	public static String OPERATION_ID = "BBVA.Buzz.CreateThirdCardFrequentXmlOperation";

	protected String sessionId;
	protected String accountType;
	protected String cardNumber;
	protected String desResult;


	private String idSesion;
	private String clientNumber;
	private String numCard;
	private String idUser;
	private String contractNumber;
	private String reference;

	/**
	 * Reply shape: a BM1909 element with codRespuesta and desRespuesta children.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription[] {
	                new ElementDescription("BM1909", new ElementDescription[] { 
	                        new ElementDescription("codRespuesta"), 
	                        new ElementDescription("desRespuesta") } 
		    )  
	        });
	
	

	public CreateThirdCardFrequentXmlOperation(ToolBox toolBox, String contractNumber, String reference) {
		super(toolBox, RESPONSE_DECLARATION,"BM1909");
		// Reads the inherited toolbox field, not the toolBox parameter, so it relies on the
		// superclass constructor having stored the argument there. A null session or session user
		// throws NullPointerException.
		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.clientNumber = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.contractNumber = contractNumber;
		this.reference = reference;
	}


	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// No emptiness check on code: the body is built whenever the context is available.
		this.request = this.createRequest(this.toolbox);
	}

	
	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox) {
		XmlHttpClient.RequestInformation result = null;

		// If the toolbox, application or context is null, createRequest returns null and setup
		// stores that as the request.
		final BuzzApplication app = (null != toolbox) ? toolbox.getApplication() : null;
		final Context context = (null != app) ? app.getApplicationContext() : null;

		if (null != context) {
			final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
					new Element[] {
							new Element("cod").setText(this.code),
							new Element("idSesion").setText(this.idSesion),
							new Element("numTarjeta").setText(this.numCard),
							new Element("numCliente").setText(this.clientNumber),
							new Element("idUser").setText(this.idUser),
							new Element("cuentaContrato").setText(this.contractNumber),
							new Element("referencia").setText(this.reference),
							new Element("desBeneficiario").setText(this.reference)
					}));
			result = new XmlHttpClient.XMLRequestInformation(body);
		}

		return result;
	}

	@Override
	public void processXmlResponse(Element response) {
		// Only records desResult; the Result comes from processResponse.
		this.parseResult(response);
	}

	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}
	
	
	@Override
    public String getProcess() {
    	return getString(R.string.create_frequent_third_card);
    }
    
    @Override
    public boolean mustBeLoggedIn() {
        // Demands a logged-in user before the operation runs.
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

    @Override
    public boolean isCancelled() {
    	// Always reports not cancelled.
    	return false;
    }

    @Override
    protected void processResponse() {
    	// errorCode must be non-null after the base processing, because equals is called on it.
    	super.processResponse();

    	if (this.errorCode.equals("0")) {
    		final String successMessage = this.getSuccessMessage();
    		Result result;
			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
    		// For example, errorCode "0" gives an ok result with create_frequent_sucess as the
    		// fourth argument. Any other code leaves result unchanged here.
    		result = new Result(resultCode, null, null, successMessage,
    				Integer.valueOf(6), Integer.valueOf(-1));
    		this.result = result;
    	}
    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {}

    @Override
    public void addAccessPasswordSecurity(String accessPassword) {}

    @Override
	public String getSuccessMessage() {
        return this.getString(R.string.create_frequent_sucess);
	}

}
