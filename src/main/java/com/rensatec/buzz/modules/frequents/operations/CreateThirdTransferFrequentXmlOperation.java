/*
 * Registers a frequent third-party transfer with the host by sending a BM1911 XML request and
 * turning the reply into a Result. The constructor captures the host session id, card number,
 * client number and last logged customer id, along with the caller's contract, reference, email
 * and beneficiary. setup then builds the request body from those fields. After the exchange,
 * processXmlResponse keeps the desRespuesta text, and processResponse builds a success Result only
 * for error code "0".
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

public class CreateThirdTransferFrequentXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.CreateThirdTransferFrequentXmlOperation";
	/**
	 * The reply is expected to be a BM1911 root holding codRespuesta and desRespuesta; parseResult
	 * reads only desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1911",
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
	private String reference;
	private String email;
	private String beneficiary;
	public CreateThirdTransferFrequentXmlOperation(ToolBox toolBox,String contractNumber,String reference,String email,
			String beneficiary){
		super(toolBox, RESPONSE_DECLARATION, "BM1911");
		
		// Reads the session through the inherited toolbox field, not the toolBox parameter; the
		// identifiers are captured here, at construction, not when the request is sent.
		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.clientNumber = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		
		this.contractNumber = contractNumber;
		this.reference = reference;
		this.email = email;
		this.beneficiary = beneficiary;
	}

	@Override
	public void setup() {
		super.setup();
		// Completion is announced under OPERATION_ID, so listeners match on this exact string.
		notificationToPost = OPERATION_ID;
		request = createRequest(toolbox);
	}
	/**
	 * Walks toolbox, application and application context, stopping at the first null. Only a
	 * non-null context leads to a body; otherwise the method returns null and setup stores that as
	 * the request. The context gates creation but is not put into the body.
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
			// Child order fixes the XML layout: cod (from the inherited code field), idSesion,
			// numTarjeta, numCliente and idUser, then the transfer fields.
			final String content = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element("bbva", new Element[] {
							new Element("cod").setText(this.code),
							new Element("idSesion").setText(this.idSesion),
							new Element("numTarjeta").setText(this.numCard),
							new Element("numCliente").setText(this.clientNumber),
							new Element("idUser").setText(this.idUser),
							new Element("cuentaContrato").setText(this.contractNumber),
							new Element("referencia").setText(this.reference),
							new Element("correoBeneficiario").setText(this.email),
							new Element("desBeneficiario").setText(this.beneficiary)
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
	 * Caches the desRespuesta text in desResult and also returns it.
	 */
	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.create_frequent_third_transfer);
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

		return getString(R.string.create_frequent_sucess);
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
		// Stays -1 here, while the delete operations take the session's configured minimum
		// milliseconds.
		int interval = -1;

		// Only code "0" produces a Result; any other code leaves result as it was before this
		// call.
		if (errorCode.equals("0")) {
			note = getSuccessMessage();
			resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, note, 6, interval);

		}
	}
}
