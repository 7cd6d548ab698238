/*
 * Requests a client's mobile-cash orders for a date range and status over XML, and keeps those
 * that belong to one bank account as a BankAccountMovementList. The constructor reads the host
 * session id, client number and card number from the current session user; the caller supplies the
 * dates, status and account. setup() builds the request body from these values when the inherited
 * code is non-empty. processXmlResponse walks every lisOrdenes entry and keeps only entries that
 * have an nroOrden, a non-empty beneficiary id and an nroCuenta equal to the account with its
 * first ten characters removed. Each kept entry becomes a provincial-transfer movement with a
 * negated amount in "Bs.".
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

public class RetrieveMovementsMobileCashXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveMovementsMobileCashXmlOperation";

	/**
	 * lisOrdenes is the repeated element; each occurrence describes one order with the ten fields
	 * listed inside it.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription("BM2205", new ElementDescription[] { //NOPMD
			new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta"), new ElementDescription("lisOrdenes", new ElementDescription[] {
					new ElementDescription("nroCedBene"),
					new ElementDescription("numCliente"),
					new ElementDescription("nroCuenta"),
					new ElementDescription("descripcion"),
					new ElementDescription("estatus"),
					new ElementDescription("fechaOpe"),
					new ElementDescription("montoOpe"),
					new ElementDescription("nroOrden"),
					new ElementDescription("tarjeta"),
					new ElementDescription("telBenefi") })
	}) });

	protected String sessionId;

	protected String numClient;

	protected String numCard;

	protected String dateInitial;

	protected String dateEnd;

	protected String status;
	
	/**
	 * Full account identifier. Its suffix from index 10 is matched against each nroCuenta, and the
	 * full value is stored on every created movement.
	 */
	protected String bankAccount;

	/**
	 * Null when the response is null or has no lisOrdenes entries. It can be an empty list when
	 * entries exist but none pass the filter.
	 */
	private BankAccountMovementList accountMovementList;
	
	
	// //////////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////////

	public RetrieveMovementsMobileCashXmlOperation( ToolBox toolbox, String dateInitial, String dateEnd, String status, String bankAccount) {
		super(toolbox, RESPONSE_DECLARATION, "BM2205");
		// Requires a toolbox whose session already holds a session user; the identifiers are
		// captured once here, not on each setup.
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.sessionId = sessionUser.getHostSessionId();
		this.numClient = sessionUser.getClientNumber();
		this.numCard = sessionUser.getCardNumber();
		this.dateInitial=dateInitial;
		this.dateEnd=dateEnd;
		this.status=status;
		this.bankAccount=bankAccount;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Operation Setup
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, numClient, numCard, dateInitial,dateEnd,status);
		}
	}

	/**
	 * Returns null when no application context is reachable. Otherwise the bbva body carries cod,
	 * idSesion, numCliente, numTarjeta, fechaIni, fechaFin and status, in that order.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String numClient, String numCard, String dateInitial, String dateEnd, String status) {
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
		Context context = application != null ? application.getApplicationContext() : null;

		if (context != null) {
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] { new Element("cod").setText(code),
					new Element("idSesion").setText(sessionId),
					new Element("numCliente").setText(numClient), 
					new Element("numTarjeta").setText(numCard),
					new Element("fechaIni").setText(dateInitial), 
					new Element("fechaFin").setText(dateEnd),
					new Element("status").setText(status)
			}));

			request = new XmlHttpClient.XMLRequestInformation(content);
		}

		return request;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Transaction Processing
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void processXmlResponse(Element response) {
		accountMovementList = accountMovementListFromXml(response);
	}

	private BankAccountMovementList accountMovementListFromXml(Element response) {
		BankAccountMovementList accountMovementList = null;
		// Requires bankAccount to be non-null and at least 10 characters long. For a 20-character
		// account, the last 10 characters remain and are compared with nroCuenta.
		String bankAccountFormatter=bankAccount.substring(10, bankAccount.length());

		if (response != null) {

			int bankAccountMovementLength = response.getElementCount("lisOrdenes");

			// With zero entries the method returns null rather than an empty list.
			if (bankAccountMovementLength > 0) {

				accountMovementList = new BankAccountMovementList();

				for (int i = 0; i < bankAccountMovementLength; ++i) {
					Element bankAccountlistElement = response.getElement("lisOrdenes", i);
					
					// Entries without an nroOrden child are skipped entirely, because nroOrden is
					// also read as the reference number below.
					if (bankAccountlistElement.getElementCount("nroOrden") > 0) {
						String identificationBeneficiary= bankAccountlistElement.getElement("nroCedBene").getText();
						String numClient= bankAccountlistElement.getElement("numCliente").getText();
						String account= bankAccountlistElement.getElement("nroCuenta").getText();
						String description = bankAccountlistElement.getElement("descripcion").getText();
						String status = bankAccountlistElement.getElement("estatus").getText();
						String fechaOpe=bankAccountlistElement.getElement("fechaOpe").getText();
						// The current time is the fallback when fechaOpe is empty.
						Date dateOperation=new Date();
						if(!TextUtils.isEmpty(fechaOpe)){
							// Reverses three dash-separated parts: a value A-B-C is rebuilt as
							// C-B-A before parsing, so a non-empty fechaOpe must contain at least
							// two dashes.
							String [] fo= fechaOpe.split("-");
							dateOperation = Tools.parseVEDate( fo[2]+"-"+fo[1]+"-"+fo[0]);
						}
						Double amountOperation=bankAccountlistElement.getElement("montoOpe").getDoubleLatin();
						String numOrder = bankAccountlistElement.getElement("nroOrden").getText();
						String card = bankAccountlistElement.getElement("tarjeta").getText();
						String phoneBeneficiary = bankAccountlistElement.getElement("telBenefi").getText();
						// nroOrden is read twice: once as text, which is not used for the
						// movement, and once as an integer that becomes the movement's reference
						// number.
						int referenceNumber = bankAccountlistElement.getElement("nroOrden").getInteger();

						// Both conditions must hold. Entries with a blank beneficiary id, or for
						// another account, are dropped even though they were fully parsed.
						if(!Tools.isEmpty(identificationBeneficiary) && bankAccountFormatter.equals(account)){
							
							// Unboxes the parsed amount and flips its sign, so 150.0 becomes
							// -150.0. A montoOpe that yields null cannot be negated this way.
							Double DoubleFormatt= - amountOperation;
							
							// The requested bankAccount is passed, not the shorter nroCuenta.
							// Status and description are each passed twice, and the currency is
							// fixed to "Bs.".
							BankAccountMovement accountMovement = new BankAccountMovement(
									bankAccount, 
									status,
									BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER,
									BankAccountMovement.BankAccountMovementType.OTROS,
									description,
									description,
									dateOperation,
									"Bs.",
									DoubleFormatt,
									null,
									referenceNumber,
									status,
									phoneBeneficiary,
									identificationBeneficiary,
									true);
							accountMovementList.addMovement(accountMovement);
							}
						}
					}
				}
			
		}

		return accountMovementList;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Operation Data Accesor Methods
	// //////////////////////////////////////////////////////////////////////////

	public BankAccountMovementList getAccountMovementList() {
		return accountMovementList;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Base Operation Implementation
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public String getProcess() {
		// Uses the same process label as the other account operations that return
		// R.string.account_detail.
		return getString(R.string.account_detail);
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
		return getString(R.string.operation_success);
	}

}
