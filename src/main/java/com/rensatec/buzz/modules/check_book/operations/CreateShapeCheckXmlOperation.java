/*
 * Sends an XML request that registers a check and reads back the reply's description and
 * confirmation code. The check's details are its amount, account, check number, beneficiary,
 * release date and two identification numbers. The constructor copies the session id and card
 * number from the current session user. setup then builds the request body from those values plus
 * the caller's values. parseResult stores both reply texts on the instance, and processResponse
 * turns a zero error code into an ok Result.
 */
package com.rensatec.buzz.modules.check_book.operations;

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
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class CreateShapeCheckXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.CreateShapeCheckXmlOperation";
	private static DocumentDescription RESPONSE_DECLARATION = null;
	protected Double amount;
	protected String accountNumber;
	protected String checkNumber;
	protected String beneficiary;
	protected String releaseDateCheck;
	protected String identificationTitular;
	protected String identificationBeneficiary;

	protected String desResult;
	protected String sessionId;
	protected String cardNumber;
	protected String codConformacion;

	static {

		// Describes the expected reply: a BM0201 root whose children are codRespuesta,
		// desRespuesta and codConfirmacion.
		RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
				new ElementDescription("BM0201", new ElementDescription[] {
						new ElementDescription("codRespuesta"),
						new ElementDescription("desRespuesta"),
						new ElementDescription("codConfirmacion") }) });
	}

	/**
	 * pToolBox, its session and the session user must all be non-null because each is dereferenced
	 * here; the session values are copied once.
	 */
	public CreateShapeCheckXmlOperation(ToolBox pToolBox, Double pAmount, String pAccountNumber,
			String pCheckNumber, String pBeneficiary,
			String pReleaseDateCheck, String pIdentificationTitular,
			String pIdentificationBeneficiary) {
		super(pToolBox, RESPONSE_DECLARATION, "BM0201");

		Session session = pToolBox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		sessionId = sessionUser.getHostSessionId();
		cardNumber = sessionUser.getCardNumber();
		amount = pAmount;
		accountNumber = pAccountNumber;
		checkNumber = pCheckNumber;
		beneficiary = pBeneficiary;
		releaseDateCheck = pReleaseDateCheck;
		identificationTitular = pIdentificationTitular;
		identificationBeneficiary = pIdentificationBeneficiary;

	}

	/**
	 * The request is built only when code is non-empty, while notificationToPost is set in every
	 * case.
	 */
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber,
					amount, accountNumber, checkNumber, beneficiary,
					releaseDateCheck, identificationTitular,
					identificationBeneficiary);
		}
	}

	/**
	 * Returns null unless the toolbox, its application and the application context all exist; the
	 * context is only checked, not used. Children appear in the body in array order, and the
	 * amount passes through getFormatDot before becoming monImporte.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox pToolbox, String pCode,
			 String pSessionId, String pCardNumber, Double pAmount,
			String pAccountNumber, String pCheckNumber, String pBeneficiary,
			String pReleaseDateCheck, String pIdentificationTitular,
			String pIdentificationBeneficiary) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication app = null;
		if (pToolbox != null) {
			app = pToolbox.getApplication();
		}

		Context context = null;
		if (app != null) {
			context = app.getApplicationContext();
		}

		if (context != null) {
			Element document = new Element("bbva", new Element[] {
					new Element("cod").setText(pCode),
					new Element("idSesion").setText(pSessionId),
					new Element("numTarjeta").setText(pCardNumber),
					new Element("monImporte").setText(getFormatDot(pAmount)),
					new Element("numCuenta").setText(pAccountNumber),
					new Element("numCheque").setText(pCheckNumber),
					new Element("nomBeneficiario").setText(pBeneficiary),
					new Element("fecGiro").setText(pReleaseDateCheck),
					new Element("numCedulaTitular")
							.setText(pIdentificationTitular),
					new Element("numCedulaBeneficiario")
							.setText(pIdentificationBeneficiary) });

			String body = XmlHttpOperation.XmlRequestInformation.generateBody(document);

			request = new XmlHttpClient.XMLRequestInformation(body);
		}
		return request;
	}

	/**
	 * The stream is parsed as text/xml whatever type the server declares; an IOException sets
	 * hasError and the method returns null, as it also does without a handler.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream content, String type,
			String encoding) throws IOException {
		byte[] responseBytes = null;
		DocumentParserResponse responseHandler = getResponse();
		if (responseHandler != null) {
			try {
				responseBytes = responseHandler.processContent(content,
						"text/xml", encoding);
			} catch (IOException e) {
				hasError = true;
			}
		}

		return responseBytes;
	}

	@Override
	public void processXmlResponse(Element pRootElement) {
		desResult = parseResult(pRootElement);
	}

	/**
	 * Besides returning the desRespuesta text, this fills codConformacion, which
	 * getCodConformacion later returns.
	 */
	public String parseResult(Element docElement) {
		Element checkShapeResult = docElement.getElement("desRespuesta");
		desResult = checkShapeResult.getText();
		codConformacion = docElement.getElement("codConfirmacion").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.shape_check);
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

	/**
	 * Only an errorCode of exactly "0" replaces the base result with an ok Result carrying the
	 * operation_success text; any other code keeps the result the base set.
	 */
	@Override
	protected void processResponse() {
		super.processResponse();

		if (errorCode.equals("0")) {
			String description = getString(R.string.operation_success);
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, description,
			        6, -1);
		}
	}

	public String getCodConformacion() {
		return codConformacion;
	}

}
