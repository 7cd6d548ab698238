/*
 * Deletes a frequent Cantv entry identified by a contract number by sending a BM1924 XML request.
 * The constructor captures the host session id, card number, client number and last logged
 * customer id from the session, plus the contract. setup assigns the notification id and builds
 * the request body. After the reply, processXmlResponse keeps desRespuesta. For error code "0",
 * processResponse builds a success Result whose interval comes from the session's configured
 * minimum milliseconds.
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

public class DeleteCantvFrequentXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.DeleteCantvFrequentXmlOperation";
	/**
	 * The reply is expected to be a BM1924 root containing codRespuesta and desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1924",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	protected String desResult;
	protected String sessionId;
	protected String cardNumber;
	protected String accountType;

	private String idSesion;
	private String numCard;
	private String clientNumber;
	private String idUser;
	private String contractNumber;
	public DeleteCantvFrequentXmlOperation(ToolBox toolBox,String contractNumber){
		super(toolBox, RESPONSE_DECLARATION, "BM1924");
		
		// Goes through the inherited toolbox field rather than the toolBox argument; the values
		// are fixed at construction.
		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.clientNumber = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		
		this.contractNumber = contractNumber;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// Unlike the operations that check code first, this builds the request unconditionally;
		// the result is null when no application context is reachable.
		request = createRequest(toolbox);
	}
	/**
	 * Returns null as soon as toolbox, application or context is null. Otherwise it wraps a bbva
	 * body of cod, idSesion, numTarjeta, numCliente, idUser and cuentaContrato.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		BuzzApplication application = null;
		XmlHttpClient.RequestInformation requestInformation = null;
		Context context = null;
		if(toolbox!=null){
			application = toolbox.getApplication();
		}
		if(application!=null){
			context = application.getApplicationContext();
		}
		if(context!=null)
		{			
			final String content = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element("bbva", new Element[] {
							new Element("cod").setText(this.code),
							new Element("idSesion").setText(this.idSesion),
							new Element("numTarjeta").setText(this.numCard),
							new Element("numCliente").setText(this.clientNumber),
							new Element("idUser").setText(this.idUser),
							new Element("cuentaContrato").setText(this.contractNumber),
							}));
			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}		
		return requestInformation;
	}	

	@Override
	public void processXmlResponse(Element response) {
		parseResult(response);
	}

	/**
	 * Copies the desRespuesta text into desResult and returns that same string.
	 */
	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.delete_frequent);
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

		return getString(R.string.delete_frequent_sucess);
	}

	@Override
	public void addAccessPasswordSecurity(String accessKey) {

	}

	@Override
	public void addTransactionPasswordSecurity(String operationKey) {

	}

	@Override
	public boolean isCancelled() {

		return false;
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		Result.ResultCode resultCode = null;
		String note = null;
		int interval = -1;

		// Success only on "0"; other codes leave result untouched.
		if (errorCode.equals("0")) {
			note = getSuccessMessage();
			resultCode = Result.resultCodeForString("ok");
			// The Result carries the session's configured minimum milliseconds, replacing the
			// default of -1.
			interval = toolbox.getSession().getConfiguredMinimumMilliseconds();
			result = new Result(resultCode, null, null, note, 6, interval);

		}
	}
}
