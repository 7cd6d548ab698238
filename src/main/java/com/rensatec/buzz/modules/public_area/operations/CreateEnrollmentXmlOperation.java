/*
 * Builds and sends the request that registers a client for enrollment. The request is an XML body
 * under a bbva root carrying the code, client number, one-time key, session id, identification,
 * new password and new email. setup first lets the base class prepare, then sets the notification
 * id and builds the body. The one-time key must therefore be stored through setOtp or
 * addOtpSecurity before setup, since createRequest reads it at that moment. The reply is declared
 * as a BM2103 element with codRespuesta and desRespuesta, and processResponse turns an error code
 * of "0" into a success Result.
 */
package com.rensatec.buzz.modules.public_area.operations;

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

public class CreateEnrollmentXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.CreateEnrollmentXmlOperation";

	/**
	 * Each of these is copied into the request body and read back through the getters; otp is the
	 * only one not filled by the constructor.
	 */
	protected String identification;
	private String clientNumber;
	private String email;
	private String password;
	private String otp;
	private String idSesion;

	/**
	 * Response Declaration.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[]{new ElementDescription("BM2103",
					new ElementDescription[]{
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
					})});

	/**
	 * Constructor
	 *
	 * @param toolbox the tool box
	 */
	public CreateEnrollmentXmlOperation(final ToolBox toolbox, final String idSesion, final String identification, final String password, final String email, final String clientNumber) {
		// The tag passed here matches the root element named in RESPONSE_DECLARATION.
		super(toolbox, RESPONSE_DECLARATION, "BM2103");

		this.idSesion = idSesion;
		this.identification = identification;
		this.password = password;
		this.email = email;
		this.clientNumber = clientNumber;
	}

	@Override
	public void setup() {
		super.setup();

		// Setup the operation ID
		notificationToPost = OPERATION_ID;

		// Create the operation request.
		if (!TextUtils.isEmpty(this.code)) {
			// The request is built only when the inherited code is non-empty; otherwise request
			// keeps whatever the base setup left in it.
			this.request = createRequest(
					this.toolbox, this.code, this.idSesion, this.identification, this.password, this.email, this.clientNumber
			);
		}
	}

	/**
	 * Returns null when the toolbox, its application or the application context is missing; the
	 * context is only checked, not used to build the body. The token element takes the otp field
	 * rather than a parameter.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSesion, String identification, String password, String email, String clientNumber) {
		XmlHttpClient.RequestInformation result = null;
		BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
		Context context = application != null ? application.getApplicationContext() : null;
		if (context != null) {

			String body = XmlHttpOperation.XmlRequestInformation.generateBody(
					new Element("bbva", new Element[]{
							new Element("cod").setText(code),
							new Element("numCliente").setText(clientNumber),
							new Element("token").setText(this.otp),
							new Element("idSesion").setText(idSesion),
							new Element("cedula").setText(identification),
							new Element("claveNueva").setText(password),
							new Element("nuevoEmail").setText(email)
					})
			);
			result = new XmlHttpClient.XMLRequestInformation(body);
		}
		return result;
	}

	@Override
	public byte[] processUnsupportedContent(InputStream inputResult, String unsupportedContentType, String contentEncoding) throws IOException {
		byte[] result = null;
		DocumentParserResponse response = getResponse();

		// If the response, exists, never throws exceptions.
		if (response != null) {
			try {
				// Whatever content type the server declares, the stream is parsed as text/xml; an
				// IOException marks the operation as failed and returns null instead of
				// propagating.
				result = response.processContent(inputResult, "text/xml", contentEncoding);

			} catch (IOException iox) {
				this.hasError = true;
			}
		}

		return result;
	}

	@Override
	protected void processXmlResponse(Element element) {
	}

	@Override
	public String getProcess() {
		return this.getString(R.string.enrollment);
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
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return this.getString(R.string.user_registered_successfully);
	}

	@Override
	public void addAccessPasswordSecurity(String password) {
		// Ignore since it is not set here.
	}

	@Override
	public void addTransactionPasswordSecurity(String password) {
		// Ignore since it is not set here.
	}

	/**
	 * Stores the one-time key so the next setup writes it into the token element, while the access
	 * and transaction password hooks above leave the request unchanged.
	 */
	@Override
	public void addOtpSecurity(String securityKey) {
		this.otp = securityKey;
	}

	public String getIdentification() {
		return identification;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getIdSesion() {
		return idSesion;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	@Override
	protected void processResponse() {
		super.processResponse();

		// Only the "0" code builds a success Result carrying the success message; any other code
		// leaves result as the base processing set it.
		if (this.errorCode.equals("0")) {
			final String successMessage = getSuccessMessage();
			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
			this.result = new Result(resultCode, null, null, successMessage, 6, -1);
		}
	}

}
