/*
 * Requests the details of one term investment as an XML message and maps the reply into a
 * TermInvestment.TermInvestmentDetails. setup builds the XML body from the operation code, the
 * session id, the account number and the card number. processXmlResponse then reads the
 * regInversion block, parses its dates and amounts and looks up the account in the session's bank
 * account list. getTermInvestmentDetails returns the result, which stays null when the reply lacks
 * that block. The access, transaction and OTP hooks do nothing here, and mustBeLoggedIn returns
 * false.
 */
package com.rensatec.buzz.modules.term_investment.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.TermInvestment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

public class RetrieveTermInvestmentXmlOperation extends BaseXmlOperation {

	/*
	 * Operation descriptor
	 */

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveTermInvestmentXmlOperation";

	/**
	 * Expected reply layout: a BM1001 element holding a response code, a response description and
	 * the regInversion block with its nine fields; it is passed to the base class together with
	 * that root name.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1001",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription(

									"regInversion",
									new ElementDescription[] {
											new ElementDescription("numContrato"),
											new ElementDescription("numCuenta"),
											new ElementDescription("fecEmision"),
											new ElementDescription("fecVencimiento"),
											new ElementDescription("monDevengados"),
											new ElementDescription("monPagados"),
											new ElementDescription("monto"),
											new ElementDescription("desPlazo"),
											new ElementDescription("desTipo") }) })});

	/**
	 * Request inputs, set once in the constructor and sent as the idSesion, numcuenta and
	 * numTarjeta elements.
	 */
	protected String sessionId;
	protected String cardNumber;
	protected String accountNumber;

	// Results
	private CardMovementList cardMovementList;
	/**
	 * Filled by processXmlResponse; null before that, or when the reply has no regInversion block.
	 */
	private TermInvestment.TermInvestmentDetails termInvestmentDetails;
	private boolean initialRequest;

	// Constructor --------------------------------------------------------

	public RetrieveTermInvestmentXmlOperation(ToolBox toolbox,
			String sessionId, String accountNumber, String cardNumber) {
		super(toolbox, RESPONSE_DECLARATION, "BM1001");

		this.sessionId = sessionId;
		this.accountNumber = accountNumber;
		this.cardNumber = cardNumber;
	}

	// Setup --------------------------------------------------------------

	@Override
	public void setup() {
		super.setup();

		this.notificationToPost = OPERATION_ID;

		// The body is built only when the base setup left a non-empty operation code; otherwise
		// this.request keeps whatever super.setup gave it.
		if (!TextUtils.isEmpty(this.code)) {
			this.request = createRequest(this.toolbox, this.code,
					this.sessionId, this.accountNumber, this.cardNumber);
		}
	}

	/**
	 * Returns null unless the toolbox yields an application with a non-null context; the context
	 * only gates the build. Each input becomes the text of one child element under the root.
	 */
	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox,
			final String code, final String sessionId,
			final String accountNumber, final String cardNumber) {
		BuzzApplication application = null;
		Context context = null;
		XmlHttpClient.RequestInformation request = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		if (application != null) {
			context = application.getApplicationContext();
		}
		if (context != null) {
			Element element = new Element("bbva",
					new Element[] {
							new Element("cod").setText(code),
							new Element("idSesion").setText(sessionId),
							new Element("numcuenta").setText(accountNumber),
							new Element("numTarjeta").setText(cardNumber)
							});
			XmlHttpClient.XMLRequestInformation info = new XmlHttpClient.XMLRequestInformation(
					XmlHttpOperation.XmlRequestInformation.generateBody(element));
			request = info;
		}

		return request;
	}

	/**
	 * These three security hooks are empty, so nothing is added for an access password, a
	 * transaction password or an OTP.
	 */
	@Override
	public void addAccessPasswordSecurity(String accessKey) {
		// nothing to do
	}

	@Override
	public void addTransactionPasswordSecurity(String operationKey) {
		// nothing to do
	}

	@Override
	public void addOtpSecurity(String otp) {
		// nothing to do
	}

	/*
	 * Response management
	 */

	@Override
	public void processXmlResponse(Element response) {
		this.termInvestmentDetails = this
				.termInvestmentDetailsFromXml(response);
	}

	/*
	 * Factory
	 */

	private TermInvestment.TermInvestmentDetails termInvestmentDetailsFromXml(
			Element response) {
		// Returns null when the response or its regInversion block is absent.
		if (response != null) {
			Element elementAccountDetails = response
					.getElement("regInversion");

			if (elementAccountDetails != null) {

				// Each field is read from its child of regInversion; dates go through
				// Tools.parseVEDate and amounts through Tools.decimalFromElement.
				String ContractNumber = elementAccountDetails.getElement(
						"numContrato").getText();

				final String accountNumber = elementAccountDetails
						.getElement("numCuenta").getText();

				Date dateEmision = Tools
						.parseVEDate(elementAccountDetails.getElement(
								"fecEmision").getText());
				
				Date dateExpiration = Tools
						.parseVEDate(elementAccountDetails.getElement(
								"fecVencimiento").getText());
				
				Double monDeven = Tools
						.decimalFromElement(elementAccountDetails
								.getElement("monDevengados"));
				
				Double amountPag = Tools
						.decimalFromElement(elementAccountDetails
								.getElement("monPagados"));
				
				Double amount = Tools
						.decimalFromElement(elementAccountDetails
								.getElement("monto"));
				
				String desplazo = elementAccountDetails.getElement(
						"desPlazo").getText();
				
				String destipo = elementAccountDetails.getElement("desTipo")
						.getText();

				// The account comes from the session, so the session and its bank account list are
				// read when the reply is processed.
				BankAccountList bankAccountList = this.toolbox.getSession()
						.getBankAccountList();

				// Dashes are removed before the lookup; for example "12-34-56" is looked up as
				// "123456".
				BankAccount bankAccount = bankAccountList
						.getAccountFromAccountIdentifier(accountNumber.replace(
								"-", ""));

				return new TermInvestment.TermInvestmentDetails(ContractNumber,
						bankAccount, dateEmision, dateExpiration, monDeven, 
						amountPag, amount, desplazo, destipo, null);
			}
		}
		return null;
	}

	/*
	 * Information
	 */

	@Override
	public String getProcess() {
		return this.getString(R.string.term_investments);
	}

	/*
	 * Final data
	 */

	@Override
	public boolean mustBeLoggedIn() {
		// Reports that this operation does not need a logged-in session.
		return false;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	/*
	 * Getters
	 */

	@Override
	public Result getResult() {
		// Returns the result field inherited from the base class.
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return this.getString(R.string.operation_success);
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public TermInvestment.TermInvestmentDetails getTermInvestmentDetails() {
		return termInvestmentDetails;
	}

	public boolean isInitialRequest() {
		return initialRequest;
	}
}
