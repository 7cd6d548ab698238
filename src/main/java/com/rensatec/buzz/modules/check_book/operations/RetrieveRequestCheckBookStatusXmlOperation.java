/*
 * Fetches the status list of the checkbooks tied to one account and turns each entry into a
 * CheckBook whose allowed actions depend on its status text. The constructor copies the session
 * id, card number and profile code, and setup builds the request. processResponse reads
 * codRespuesta itself instead of calling the base. It calls processXmlResponse on success and on
 * one tolerated "-2" reply. processXmlResponse rebuilds checkBookList and checkBookType on each
 * call and links every checkbook to the account found in the session's account list.
 */
package com.rensatec.buzz.modules.check_book.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RetrieveRequestCheckBookStatusXmlOperation extends
		BaseXmlOperation {

	private static final String TAG = "RetrieveRequestCheckBookStatusXmlOperation";
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveRequestCheckBookStatusXmlOperation";
	private static DocumentDescription RESPONSE_DECLARATION = null;
	static {

		// lisEstatusChequeras may repeat, one occurrence per checkbook, each with its code,
		// status, date, office code and office description.
		RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
				// Main structure
				new ElementDescription(
						"BM0211", // root tag
						new ElementDescription[] {
						new ElementDescription("codRespuesta"),
						new ElementDescription("desRespuesta"),
						new ElementDescription(
								"lisEstatusChequeras", // repeated tag
								new ElementDescription[] {
								new ElementDescription("codChequera"),
								new ElementDescription("codEstatus"),
		                        new ElementDescription("fecha"),
		                        new ElementDescription("codOficina"),
		                        new ElementDescription("desOficina") }) }) });

	}

	private String idSesion;
	private String numCard;
	private String numberAccount;
	private String codeProfile;

	/**
	 * Null until a reply is parsed; each parse replaces it with a new list.
	 */
	CheckBookList checkBookList;

	private ArrayList<Family.Type> checkBookType;

	/**
	 * pToolBox, its session and the session user must be non-null, since each is dereferenced
	 * here.
	 */
	public RetrieveRequestCheckBookStatusXmlOperation(ToolBox pToolBox,
			String pNumberAccount) {

		super(pToolBox, RESPONSE_DECLARATION, "BM0211");
		Session session = pToolBox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		idSesion = sessionUser.getHostSessionId();
		numCard = sessionUser.getCardNumber();
		numberAccount = pNumberAccount;
		codeProfile = sessionUser.getCodeProfile();
	}

	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		request = createRequest(toolbox);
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
	 * The three security hooks have empty bodies, so these calls attach no password or OTP to this
	 * operation.
	 */
	@Override
	public void addAccessPasswordSecurity(String pPassword) {

	}

	@Override
	public void addTransactionPasswordSecurity(String pPassword) {
	}

	@Override
	public void addOtpSecurity(String pOtp) {
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_information);
	}

	/**
	 * Returns null unless the toolbox, application and context all exist; otherwise the body holds
	 * cod, idSesion, numTarjeta, numCuenta and codPerfil in that order.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox pToolbox) {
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
					new Element("cod").setText(code),
					new Element("idSesion").setText(idSesion),
					new Element("numTarjeta").setText(numCard),
					new Element("numCuenta").setText(numberAccount),
					new Element("codPerfil").setText(codeProfile) });

			String body = XmlHttpOperation.XmlRequestInformation.generateBody(document);

			request = new XmlHttpClient.XMLRequestInformation(body);
		}
		return request;
	}

	/**
	 * The stream is parsed as text/xml whatever type is declared; an IOException sets hasError and
	 * the method returns null.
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

	/**
	 * For each repeated entry, a missing child leaves its value as "", so a CheckBook is still
	 * created from a partial entry.
	 */
	@Override
	public void processXmlResponse(Element pDocElement) {

		Element checkBookE, codEstatusE, fechaE, codOficinaE, desOficinaE, codChequeraE;

		int lengthList = pDocElement.getElementCount("lisEstatusChequeras");
		checkBookList = new CheckBookList();
		checkBookType = new ArrayList<Family.Type>();
		// With no entries, the account lookup is skipped and both collections stay empty but
		// non-null.
		if (lengthList > 0) {
			BankAccountList bankAccountList = toolbox.getSession()
					.getBankAccountList();
			// The account is looked up once, and the same account object and friendly name are
			// attached to every checkbook.
			BankAccount bankAccount = bankAccountList.getAccountFromAccountIdentifier(numberAccount);
			for (int i = 0; i < lengthList; i++) {
				boolean canDoActivatedCheckBook = false;
				boolean canDoSuspendCheckBook = false;
				boolean canDoSuspendCheck = false;
				boolean allowOperate = false;
				checkBookE = pDocElement.getElement("lisEstatusChequeras", i);
				String codChequera = "";
				if (checkBookE.getElement("codChequera", 0) != null) {
					codChequeraE = checkBookE.getElement("codChequera", 0);
					codChequera = codChequeraE.getText();
				}
				String codEstatus = "";
				if (checkBookE.getElement("codEstatus", 0) != null) {
					codEstatusE = checkBookE.getElement("codEstatus", 0);
					codEstatus = codEstatusE.getText();
				}
				String fecha = "";
				if (checkBookE.getElement("fecha", 0) != null) {
					fechaE = checkBookE.getElement("fecha", 0);
					fecha = fechaE.getText();
				}
				String codOficina = "";
				if (checkBookE.getElement("codOficina", 0) != null) {
					codOficinaE = checkBookE.getElement("codOficina", 0);
					codOficina = codOficinaE.getText();
				}
				String desOficina = "";
				if (checkBookE.getElement("desOficina", 0) != null) {
					desOficinaE = checkBookE.getElement("desOficina", 0);
					desOficina = desOficinaE.getText();
				}
				// A status equal to CAN_ACTIVATED after trimming allows activation, checkbook
				// suspension and operation. A status equal to CAN_CHECK, compared untrimmed,
				// allows suspending single checks, suspending the checkbook and operation. Any
				// other status leaves all four flags false.
				if (codEstatus.trim().equals(CAN_ACTIVATED)) {
					canDoActivatedCheckBook = true;
                    allowOperate = true;
                    canDoSuspendCheckBook = true;
				}
				if (codEstatus.equals(CAN_CHECK)) {
					canDoSuspendCheck = true;
					canDoSuspendCheckBook = true;
                    allowOperate = true;
				}
				// A code that fits the pattern has its first 15 characters reshaped into two
				// six-digit groups joined by a hyphen, dropping the two characters between them
				// and the one after; e.g. "12345600987654Z" becomes "123456-987654". Characters
				// past the fifteenth are kept, and a code that does not fit passes through
				// unchanged.
				String productId = codChequera.replaceAll(
						"^([0-9]{6})..([0-9]{6}).", "$1-$2");
				
				// The raw codChequera is passed as the last argument alongside the reshaped
				// productId.
				CheckBook checkBook = new CheckBook(
				        Product.ProductType.OWN_PRODUCT, "check_book", "check_book",
						BankAccountUtils.getFriendlyName(bankAccount),
						productId, null, null, codEstatus, fecha,
						codOficina, desOficina, BankAccountUtils.getFriendlyName(bankAccount),
						bankAccount,
						this.getString(R.string.check_book_description),
						new CheckBook.CheckBookTransactionsCapabilities(
						        true, allowOperate, true,
									canDoActivatedCheckBook,
									canDoSuspendCheckBook, true,
									canDoSuspendCheck), codChequera);
							
				checkBookList.addCheckBook(checkBook);
			}
			// Only one type entry, named after the account, is added per reply, however many
			// checkbooks came back.
			Family.Type type = new Family.Type(BankAccountUtils.getFriendlyName(bankAccount), BankAccountUtils.getFriendlyName(bankAccount), null);
			checkBookType.add(type);
		}
	}

	public CheckBookList getCheckBookList() {

		return checkBookList;
	}

	public ArrayList<Family.Type> getCheckBookType() {
		return checkBookType;
	}

	public String getNumberAccount() {
		return numberAccount;
	}

	public static final String CAN_ACTIVATED = "ENTREGADA AL CLIENTE SIN ACTIVAR";
	private String CAN_CHECK = "ACTIVA";

	/**
	 * Replaces the base handling: nothing is set when rootElement is null, and a root whose name
	 * differs from code gives a generic error result with an empty errorCode.
	 */
	@Override
	protected void processResponse() {
		clearError();
		if (rootElement != null) {
			if (code.equals(rootElement.getName())) {
				errorCode = rootElement.getElement("codRespuesta").getText();
				if (!errorCode.equals("0")) {
					hasError = true;
					errorCodeMessage = rootElement.getElement("desRespuesta")
							.getText();
					// A "-2" reply whose description matches either the error_chequera or the
					// error_chequera_bne0035 text is turned into success. The error state is
					// cleared, errorCode becomes "0" and the list is still parsed.
					if (errorCode.equals("-2")
					        && (errorCodeMessage.equals(getString(R.string.error_chequera))
					                    || errorCodeMessage.equals(getString(R.string.error_chequera_bne0035)))) {
						errorCode = "0";
						hasError = false;
						descriptionMessage = rootElement.getElement(
								"desRespuesta").getText();
						result = new Result(
								Result.resultCodeForString("ok"),
								null,
								descriptionMessage,
								"",
						        6,
						        toolbox.getSession().getConfiguredMinimumMilliseconds());
						processXmlResponse(rootElement);
					} else {
						// Every other non-zero code becomes an error Result whose message is the
						// desRespuesta text.
						Result.ResultCode resultCode = Result
								.resultCodeForString("error");
						result = new Result(
								resultCode,
								null,
								null,
								errorCodeMessage,
						        6,
						        toolbox.getSession().getConfiguredMinimumMilliseconds());
					}
				} else {
					// With code "0", an ok Result carries the server's description, and then the
					// list is parsed.
					descriptionMessage = rootElement.getElement(
							"desRespuesta").getText();
					result = new Result(
							Result.resultCodeForString("ok"),
							null,
							descriptionMessage,
							"",
					        6,
					        toolbox.getSession().getConfiguredMinimumMilliseconds());
					processXmlResponse(rootElement);
				}
			} else {
				hasError = true;
				errorCode = "";
				errorCodeMessage = getString(R.string.slod_generic_error);
				result = new Result(Result.resultCodeForString("error"),
						null,
						"",
						errorCodeMessage,
				        6,
				        toolbox.getSession().getConfiguredMinimumMilliseconds());
			}
		}

	}

}
