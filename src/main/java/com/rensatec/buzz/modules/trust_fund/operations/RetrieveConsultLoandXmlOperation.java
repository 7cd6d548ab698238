/*
 * Builds a BM0802 XML request from the current session user's host session id, card number and ID
 * document data plus a caller-given contract number, then reads the BM0802 reply for two amounts
 * and a list of reason entries. The constructor captures the session values once, setup turns them
 * into the request body through createRequest, and processXmlResponse fills the fields the getters
 * expose. Until a reply has been processed, the reply getters return null.
 */
package com.rensatec.buzz.modules.trust_fund.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Reasons;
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
import java.util.ArrayList;
import java.util.List;

public class RetrieveConsultLoandXmlOperation extends BaseXmlOperation{

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveConsultLoandXmlOperation";
	/**
	 * Declares the expected reply: a BM0802 root with response code and description, associated
	 * account, the two amounts, repeated lisMotivos entries each holding codigo and descripcion,
	 * and indTarjetaX. Only the amounts and lisMotivos are read by this class.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription("BM0802", new ElementDescription[] { 
			new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta"),
			new ElementDescription("numCuentaAsociada"), new ElementDescription("monDisponible"), new ElementDescription("monTotal"),
			new ElementDescription("lisMotivos", new ElementDescription[]{ new ElementDescription("codigo"), new ElementDescription("descripcion")}),
			new ElementDescription("indTarjetaX")})});

	protected String idSesion;
	protected String numCard;
	protected String indDocumentacion;
	protected String numDocumentation;
	protected String numContract; // numero de contrato

	/**
	 * Replaced on every processed reply, and null when the reply root is null or has no lisMotivos
	 * entries.
	 */
	private List<Reasons> reasonsList;
	/**
	 * Both amounts are only assigned when the reply root is non-null, so a null root leaves the
	 * previous values in place.
	 */
	private Double monDisponible;
	private Double monFull;
	protected String desResult;

	/**
	 * Takes the session data from the current session user.
	 */
	public RetrieveConsultLoandXmlOperation(ToolBox toolbox, String contractNumber) {
		super(toolbox, RESPONSE_DECLARATION, "BM0802");
		// Session values are copied here, so later session changes do not reach this request;
		// toolbox, its session and the session user must all be non-null or this throws
		// NullPointerException.
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.indDocumentacion = sessionUser.getIndCedula();
		this.numDocumentation = sessionUser.getNumCedula();
		this.numContract = contractNumber;
	}

	/**
	 * Builds the request when an operation code is available.
	 */
	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// A null or empty code builds no request, and this.request keeps its prior value.
		if (!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox, code,
					idSesion, numCard, indDocumentacion, numDocumentation,
					numContract);
		}
	}

	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String idSesion,
			String numCard, String indDocumentacion, String numDocumentation, String contractNumber) {
		// Returns null when toolbox, its application or the application context is missing; the
		// context is only checked, not used for the body.
		XmlHttpClient.RequestInformation requestInformation = null;
		BuzzApplication application = toolbox != null ? toolbox
				.getApplication() : null;
		Context context = application != null ? application
				.getApplicationContext() : null;
		if (context != null) {
			// Children are written as cod, idSesion, numTarjeta, indCedula, numCedula,
			// numContrato; the BM0801 request places numContrato before the ID fields instead.
			Element rootElement = new Element("bbva", new Element[] { new Element("cod").setText(code), new Element(
					"idSesion").setText(idSesion),
					new Element("numTarjeta").setText(numCard),
					new Element("indCedula").setText(indDocumentacion),
					new Element("numCedula").setText(numDocumentation),
					new Element("numContrato").setText(contractNumber) });

			String content = XmlHttpOperation.XmlRequestInformation
					.generateBody(rootElement);
			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}
		return requestInformation;
	}

	@Override
	public byte[] processUnsupportedContent(InputStream stream,
			String contentType, String contentEncoding) throws IOException {
		// Hands content of a type the base handling does not accept to the parser as text/xml,
		// keeping the sent encoding; returns null when no parser response exists or when parsing
		// throws IOException, which only sets hasError.
		byte[] result = null;
		DocumentParserResponse parserResponse = this.getResponse();
		if (parserResponse != null) {
			try {
				result = parserResponse.processContent(stream,
						"text/xml", contentEncoding);
			} catch (IOException ex) {
				hasError = true;
			}
		}
		return result;
	}

	@Override
	public void processXmlResponse(Element bbva) {
		// The amounts are set as a side effect of reasonsListFromXml, not here.
		reasonsList = reasonsListFromXml(bbva);
	}
	
	private List<Reasons> reasonsListFromXml(Element bbva) {
		List<Reasons> reasonsList = null;
		if (bbva != null) {
			monDisponible = Tools.decimalFromElement(bbva
					.getElement("monDisponible"));
			
			monFull = Tools.decimalFromElement(bbva
					.getElement("monTotal"));
			
			// Example: two lisMotivos entries yield a two-item list of Reasons in reply order,
			// while zero leaves the list null rather than empty.
			final int reasonLength = bbva.getElementCount("lisMotivos");
			if (reasonLength > 0) {
				reasonsList = new ArrayList<Reasons>();
				for (int i = 0; i < reasonLength; i++) {
					Element reasonsElement = bbva.getElement("lisMotivos", i);
					// getText is called on the looked-up child with no null check, so each entry
					// relies on having both codigo and descripcion.
					String movementNumber = reasonsElement.getElement("codigo")
							.getText();
					String description = reasonsElement.getElement(
							"descripcion").getText();

					Reasons reasons = new Reasons(movementNumber, description);
					reasonsList.add(reasons);
				}
			}
		}
		return reasonsList;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.advance_request);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Reports false although the constructor already reads the session user, unlike the
		// trust-fund details operation.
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

	// props getters
	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getIndDocumentacion() {
		return indDocumentacion;
	}

	public String getNumDocumentation() {
		return numDocumentation;
	}

	public String getNumContract() {
		return numContract;
	}

	public String getDesResult() {
		return desResult;
	}

	public List<Reasons> getReasonsList() {
		return reasonsList;
	}

	public Double getMonDisponible() {
		return monDisponible;
	}

	public Double getMonFull() {
		return monFull;
	}
}
