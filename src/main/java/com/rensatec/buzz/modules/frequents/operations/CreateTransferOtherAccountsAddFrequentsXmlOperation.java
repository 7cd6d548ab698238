/*
 * Saves a transfer to other accounts as a frequent entry by sending a BM1910 XML request and
 * reporting success as a Result. The constructor captures session identifiers and the caller's
 * contract, reference and beneficiary name, email and identification. setup builds the request
 * only when the inherited code is non-empty. If the reply arrives with a content type the client
 * does not handle, processUnsupportedContent still parses it as XML. Afterwards,
 * processXmlResponse keeps desRespuesta, and processResponse builds a Result for error code "0".
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class CreateTransferOtherAccountsAddFrequentsXmlOperation extends
		BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.CreateTransferOtherAccountsAddFrequentsXmlOperation";
	/**
	 * The reply is expected to be a BM1910 root with codRespuesta and desRespuesta children.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1910",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	protected String desResult;
	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	protected String numberClient;
	protected String numberContract;
	protected String reference;
	protected String numServices;
	protected String nameBeneficiary;
	protected String emailBeneficiary;
	protected String identificationBeneficiary;


	public CreateTransferOtherAccountsAddFrequentsXmlOperation(ToolBox toolbox,
			String numberContract,String reference, String name,String email,
			String identification) {
		super(toolbox, RESPONSE_DECLARATION, "BM1910");

		// Each identifier is fetched through a fresh chain from toolbox.getSession(), so the
		// session values are captured once, at construction.
		this.sessionId = toolbox.getSession().getSessionUser()
				.getHostSessionId();
		this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
		this.idUser = toolbox.getSession().getLastLoggedCustomerId();
		this.numberClient = toolbox.getSession().getSessionUser()
				.getClientNumber();
		this.numberContract = numberContract;
		this.reference = reference;
		// numServices takes numberContract, so the cuentaContrato and numServicio tags carry
		// identical text.
		this.numServices = numberContract;
		this.nameBeneficiary = name;
		this.emailBeneficiary = email;
		this.identificationBeneficiary = identification;
	}

	@Override
	public void setup() {
		super.setup();
		
		notificationToPost = OPERATION_ID;

		// When code is null or empty, no request is built and request keeps whatever value it
		// already had.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber,
					idUser, numberClient, numberContract, reference,numServices,nameBeneficiary,emailBeneficiary,identificationBeneficiary);
		}
	}

	/**
	 * Takes every value as a parameter instead of reading fields; setup passes the fields straight
	 * through. As in the other operations, a missing toolbox, application or context yields null.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,String code,
			String sessionId, String cardNumber, String idUser,
			String numberClient, String numberContract,String reference, String numServices,String nameBeneficiary,String emailBeneficiary,String identificationBeneficiary ) {
		BuzzApplication application = null;
		XmlHttpClient.RequestInformation requestInformation = null;
		Context context = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		if (application != null) {
			context = application.getApplicationContext();
		}
		if (context != null) {
			// Here numCliente comes before numTarjeta, then idUser, then the contract, reference,
			// service number and three beneficiary tags.
			String content = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element("bbva", new Element[] {
							new Element("cod").setText(code),
							new Element("idSesion").setText(sessionId),
							new Element("numCliente").setText(numberClient),
							new Element("numTarjeta").setText(cardNumber),
							new Element("idUser").setText(idUser),
							new Element("cuentaContrato").setText(numberContract),
							new Element("referencia").setText(reference),
							new Element("numServicio").setText(numServices),
							new Element("nomBeneficiario").setText(nameBeneficiary),
							new Element("correoBeneficiario").setText(emailBeneficiary),
							new Element("cedulaBeneficiario").setText(identificationBeneficiary),
							}));

			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}
		return requestInformation;
	}	

	/**
	 * Handles a reply whose content type the client does not support. It hands the stream to the
	 * parser as "text/xml" with the caller's encoding, so a reply labelled otherwise is still
	 * parsed. It returns null when there is no response object. On an IOException it also returns
	 * null, setting hasError instead of rethrowing.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream is, String contentType,
			String contentEncoding) throws IOException {
		final DocumentParserResponse response = getResponse();
		byte[] data = null;

		if (response != null) {
			try {
				data = response.processContent(is, "text/xml",
						contentEncoding);
			} catch (IOException ex) {
				hasError = true;
			}
		}
		return data;
	}	

	@Override
	public void processXmlResponse(Element response) {
		parseResult(response);
	}

	/**
	 * Stores the desRespuesta text in desResult and returns it.
	 */
	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.other_transfer);
	}

	@Override
	public boolean mustBeLoggedIn() {

		return false;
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

		return getString(R.string.frequent_success);
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		Result.ResultCode resultCode = null;
		String note = null;
		int interval = -1;

		// A Result with interval -1 is built only for code "0"; otherwise result is left
		// unchanged.
		if (errorCode.equals("0")) {
			note = getSuccessMessage();
			resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, note, 6, interval);

		}
	}
}
