/*
 * Requests the token for enrollment by posting an XML body under a bbva root with the code, client
 * number, option, session id and identification. setup lets the base class prepare, sets the
 * notification id, then builds the body only when the inherited code is non-empty. The reply is
 * declared as a BM2101 element holding codRespuesta and desRespuesta. processXmlResponse does
 * nothing with that element, and none of the security hooks adds anything to the request.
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

public class RetrieveTokenEnrollmentXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveTokenEnrollmentXmlOperation";

	protected String identification;
	private String clientNumber;
	/**
	 * Sent unchanged in the opcion element; the caller chooses its value.
	 */
	private String option;
	private String idSesion;

	/**
	 * Response Declaration.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[]{new ElementDescription("BM2101",
					new ElementDescription[]{
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
					})});

	/**
	 * Constructor
	 *
	 * @param toolbox the tool box
	 */
	public RetrieveTokenEnrollmentXmlOperation(final ToolBox toolbox, final String idSesion, final String identification, final String option, final String clientNumber) {
		// The tag passed here matches the root element named in RESPONSE_DECLARATION.
		super(toolbox, RESPONSE_DECLARATION, "BM2101");

		this.idSesion = idSesion;
		this.identification = identification;
		this.option = option;
		this.clientNumber = clientNumber;
	}

	@Override
	public void setup() {
		super.setup();

		// Setup the operation ID
		notificationToPost = OPERATION_ID;

		// Create the operation request.
		if (!TextUtils.isEmpty(this.code)) {
			this.request = createRequest(
					this.toolbox, this.code, this.idSesion, this.identification, this.option, this.clientNumber
			);
		}
	}

	/**
	 * Returns null when the toolbox, application or application context is absent, leaving the
	 * operation without a built request; the context is checked but not otherwise used.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSesion, String identification, String option, String clientNumber) {
		XmlHttpClient.RequestInformation result = null;
		BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
		Context context = application != null ? application.getApplicationContext() : null;
		if (context != null) {

			String body = XmlHttpOperation.XmlRequestInformation.generateBody(
					new Element("bbva", new Element[]{
							new Element("cod").setText(code),
							new Element("numCliente").setText(clientNumber),
							new Element("opcion").setText(option),
							new Element("idSesion").setText(idSesion),
							new Element("cedula").setText(identification)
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
				// The body is always parsed as text/xml regardless of the declared content type; a
				// read failure sets hasError and yields null rather than throwing.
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
		return this.getString(R.string.card_details);
	}

	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}


	/**
	 * Returns whatever the base response processing stored, since this class adds no success
	 * Result of its own.
	 */
	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return this.getString(R.string.operation_success);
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
	 * Unlike the enrollment creation request, the one-time key is discarded here, so this request
	 * never carries a token element.
	 */
	@Override
	public void addOtpSecurity(String securityKey) {
		// Ignore since it is not set here.
	}

	public String getIdentification() {
		return identification;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public String getIdSesion() {
		return idSesion;
	}

}
