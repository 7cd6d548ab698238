/*
 * Fetches the client's mobile-cash beneficiaries from a BM2206 reply and exposes them as a
 * ContactList. The constructor copies the session id, card number, client number and customer id
 * from the session. setup builds the XML request through the public getters. After the base class
 * parses the reply, processXmlResponse maps each lisServiciosDineroMovil entry to a Contact.
 * isNeedShowList is not sent in the request; it is only stored for the caller to read back.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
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

public class RetrieveMobileCashFrequentsXmlOperation extends BaseXmlOperation {

	private static final String TAG = RetrieveMobileCashFrequentsXmlOperation.class
			.getSimpleName();

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveMobileCashFrequentsXmlOperation";
	/**
	 * Uses the same BM2206 root as the card request, but declares lisServiciosDineroMovil entries
	 * with six fields each.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM2206",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription(
									"lisServiciosDineroMovil",
									new ElementDescription[] {
											new ElementDescription("codContrato"),
											new ElementDescription("codTipo"),
											new ElementDescription("desTipo"),
											new ElementDescription("descripcion"),
											new ElementDescription(
													"nombreBeneficiario"),
											new ElementDescription(
													"cedulaBeneficiario")}) }) });

	/**
	 * Only stored here and returned by getIsNeedShowList; the request never uses it.
	 */
	protected Boolean isNeedShowList;

	protected String idSesion;
	protected String numCard;
	protected String numClient;
	protected String idUser;

	private ContactList contactList;

	/**
	 * The session user is read without a null check, so it must exist. All four request values are
	 * fixed at construction.
	 */
	public RetrieveMobileCashFrequentsXmlOperation(ToolBox toolbox,
			Boolean isNeedShowList) {
		super(toolbox, RESPONSE_DECLARATION, "BM2206");

		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.isNeedShowList = isNeedShowList;
	}

	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;

		// No request is assigned when the inherited code is empty. When it is set, the same code
		// becomes the text of the cod element.
		if (!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox);
		}
	}

	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication application = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}

		Context context = null;
		if (application != null) {
			context = application.getApplicationContext();
		}

		String requestBody = null;

		if (context != null) {

			// The values come from the getters rather than the fields, so a subclass that
			// overrides a getter changes what is sent.
			Element operationIdElement = new Element("cod").setText(code);
			Element idSesionElement = new Element("idSesion")
					.setText(getIdSesion());
			Element numCardElement = new Element("numTarjeta")
					.setText(getNumCard());
			Element numCliente = new Element("numCliente")
					.setText(getNumClient());
			Element idUserElement = new Element("idUser").setText(getIdUser());

			// The children are written in this order: cod, idSesion, numTarjeta, numCliente,
			// idUser.
			Element rootElement = new Element("bbva", new Element[] {
					operationIdElement, idSesionElement, numCardElement,
					numCliente, idUserElement });

			requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(rootElement);

			request = new XmlHttpClient.XMLRequestInformation(requestBody);
		}

		return request;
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
		return getString(R.string.operation_success);
	}

	@Override
	public void addAccessPasswordSecurity(String accessPassword) {
	}

	@Override
	public void addTransactionPasswordSecurity(String operationPassword) {
	}

	@Override
	public void addOtpSecurity(String otp) {
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_information);
	}

	@Override
	protected void processXmlResponse(Element root) {

		// Replaces any earlier list with the result of this parse.
		this.contactList = contactListFromXML(root);

	}

	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getNumClient() {
		return numClient;
	}

	public String getIdUser() {
		return idUser;
	}

	/**
	 * Returns the inherited error code unchanged.
	 */
	public String getSlodErrorCode() {
		return getErrorCode();
	}

	public ContactList getContactList() {
		return contactList;
	}

	/**
	 * Returns null only when root is null. Otherwise it returns a list, empty when the reply has
	 * no entries. For example, two entries give two contacts in reply order.
	 */
	private ContactList contactListFromXML(Element root) {
		ContactList contactList = null;

		if (root != null) {

			contactList = new ContactList();

			int cont = root.getElementCount("lisServiciosDineroMovil");

			if (cont > 0) {

				for (int i = 0; i < cont; i++) {
					String contract;
					String codTipo;
					String desTipo;
					String description;
					String name;
					String cedula;

					Element contactObject = root.getElement(
							"lisServiciosDineroMovil", i);

					contract = contactObject.getElement("codContrato")
							.getText();
					codTipo = contactObject.getElement("codTipo").getText();
					desTipo = contactObject.getElement("desTipo").getText();
					description = contactObject.getElement("descripcion")
							.getText();
					name = contactObject.getElement("nombreBeneficiario")
							.getText();
					cedula = contactObject.getElement("cedulaBeneficiario")
							.getText();

					// The arguments are passed in this order: contract, description, description,
					// codTipo, desTipo, cedula.
					Contact contact = new Contact(contract, description,
							description, codTipo, desTipo, cedula);

					contactList.addContact(contact);
				}
			}
		}
		return contactList;
	}

	/**
	 * Parses content of an unsupported type as text/xml with the original encoding. An IOException
	 * sets hasError and null is returned; null is also returned when there is no response object.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream content,
			String contentType, String contentEncoding) throws IOException {

		byte[] body = null;

		DocumentParserResponse response = getResponse();
		if (response != null) {
			try {
				body = response.processContent(content, "text/xml",
						contentEncoding);
			} catch (IOException e) {
				hasError = true;
			}
		}

		return body;

	}

	/**
	 * Returns the flag exactly as it was passed to the constructor, which may be null.
	 */
	public Boolean getIsNeedShowList() {
		return this.isNeedShowList;
	}
}
