/*
 * Builds the BM2711 global-position request for the current session user and turns the XML reply
 * into product lists, product families, two balance charts and customer details, all read back
 * through getters. The constructors capture the user's identifiers, setup turns them into the
 * request body, and processXmlResponse runs a fixed sequence of parse steps over the reply
 * element. The list parsers fill shared accumulator fields such as the per-kind account balances
 * and the card, loan, trust-fund, mutual-fund and term-investment balances. The family builders
 * and chart builders read those fields afterwards, so the parsers must run first. Every family
 * builder appends to the one familyList that processXmlResponse creates at the start of each
 * reply.
 */
package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.model.BalanceDistribution;
import com.rensatec.buzz.model.BalanceDistributionList;
import com.rensatec.buzz.model.BalanceDistributionSector;
import com.rensatec.buzz.model.Balances;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.model.InsuranceList;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.LoanList;
import com.rensatec.buzz.model.MortgageList;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundList;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.ReverseMortgageList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.StockAccountList;
import com.rensatec.buzz.model.StockList;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TermInvestmentList;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.Date;

public class GlobalPositionOperation extends BaseXmlOperation {

	/**
	 * Assigned to notificationToPost in setup, so it is the name this operation posts under; it is
	 * public and not final, so any code can reassign it before setup runs.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.GlobalPositionOperation";

	/**
	 * Count of lisCuentas entries in the last parsed reply, set by parseBankAccountList and read
	 * by parseCheckBookFamilies, which adds the check-book family only when it is positive.
	 * Foreign accounts in lisCuentasExt are counted in BankAccountExtLength instead and never
	 * trigger the check-book family.
	 */
	private int BankAccountLength = 0;
	private int BankAccountExtLength = 0;

	/**
	 * Host session id, card number and client number of the session user, copied once by the
	 * constructor and sent by createRequest; they stay null when the session has no user at
	 * construction time.
	 */
	protected String sessionId;
	protected String numCard;
	protected String numClient;

	private boolean accountsIndicator;
	private boolean cardsIndicator;
	private boolean lciIndicator;
	private boolean electronicCardsIndicator;
	private boolean trustFundsIndicator;
	private boolean mutualFundsIndicator;
	private boolean loansIndicator;
	private boolean investmentsIndicator;

	/**
	 * Expected shape of the reply. A BM2711 root holds the response code and description, one
	 * repeatable block per product kind (accounts, foreign accounts, trust funds, mutual funds,
	 * term investments, the loan lists, credit, LCI, X and debit cards), the client record
	 * regCliente, and flat total amounts. The parse methods below look elements up by these same
	 * names, so a renamed tag here must also be renamed in the matching getElement and
	 * getElementCount calls.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
			new ElementDescription("BM2711", new ElementDescription[] {
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta"),
					
					new ElementDescription("lisCuentas", new ElementDescription[] {
							new ElementDescription("numCuenta"),
							new ElementDescription("numCuentaFormateada"),
							new ElementDescription("codTipo"),
							new ElementDescription("desTipo"),
							new ElementDescription("monDisponible"),
							new ElementDescription("monTotal") }),
					// consulta para las cuenta extranjera
					new ElementDescription("lisCuentasExt", new ElementDescription[] {
							new ElementDescription("numCuenta"),
							new ElementDescription("numCuentaFormateada"),
							new ElementDescription("codTipo"),
							new ElementDescription("desTipo"),
							new ElementDescription("monDisponible"),
							new ElementDescription("monTotal") }),
					
					new ElementDescription("lisFideicomisos", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("descripcion"),							
							new ElementDescription("desTipo"),
							new ElementDescription("desFideicomiso"),
							new ElementDescription("monTotal") }),
							
					new ElementDescription("lisFondosMutuales", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("codChaso"),
							new ElementDescription("codTipo"),
							new ElementDescription("descricion"),
							new ElementDescription("codStatus"),
							new ElementDescription("desStatus"),
							new ElementDescription("monSaldo"),
							new ElementDescription("monValorAccion"),
							new ElementDescription("cantNumAcciones") }),
					
					new ElementDescription("lisInversionesPlazo", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("codTipo"),
							new ElementDescription("desTipo"),
							new ElementDescription("fecVencimiento"),
							new ElementDescription("monto"),
							new ElementDescription("monTasa"),
							new ElementDescription("cantPlazo") }),			
									
					new ElementDescription("lisConsumos", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPrestamosTurismo", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPrestamosCreditoLiquido", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPrestamosHipotecarios", new ElementDescription[] {
								new ElementDescription("numContrato"),
								new ElementDescription("numContratoFormateado"),
								new ElementDescription("fecProximoPago"),
								new ElementDescription("montoAPagar"),
								new ElementDescription("monDeudaTotal") }),
					
					new ElementDescription("lisPrestamosVehiculo", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisLineasCredito", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisManufactura", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisMicrocreditos", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPagares", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisProgramasEspeciales", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPlanMayor", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("lisPolizas", new ElementDescription[] {
							new ElementDescription("numContrato"),
							new ElementDescription("numContratoFormateado"),
							new ElementDescription("fecProximoPago"),
							new ElementDescription("montoAPagar"),
							new ElementDescription("monSaldo") }),	
							
					
					new ElementDescription("lisTarjetasCredito", new ElementDescription[] {
							new ElementDescription("numTarjeta"),
							new ElementDescription("numTarjetaFormateada"),
							new ElementDescription("codMarca"),
							new ElementDescription("desMarca"),
							new ElementDescription("cantAdicionales"),
							new ElementDescription("monDisponible"),
							new ElementDescription("monLimite"),
							new ElementDescription("monPagoMinimo"),
							new ElementDescription("monSaldo") }),
					new ElementDescription("listaTarjeLci", new ElementDescription[] {
							new ElementDescription("numTarjetaTdc"),														
							new ElementDescription("tipo"),
							new ElementDescription("disponible") }),		
					
					new ElementDescription("lisTarjetasX", new ElementDescription[] {
							new ElementDescription("numCuenta"),
							new ElementDescription("numTarjeta"),
							new ElementDescription("monDisponible"),
							new ElementDescription("monTotal") }),
					
					new ElementDescription("regCliente", new ElementDescription[] {
							new ElementDescription("numCliente"),
							new ElementDescription("indCedula"),
							new ElementDescription("numCedula"),
							new ElementDescription("numTarjeta"),
							new ElementDescription("codPerfil"),
							new ElementDescription("idUser"),
							new ElementDescription("desNombre"),
							new ElementDescription("desEmail"),
							new ElementDescription("desTelefono"),
							new ElementDescription("fecNacimiento"),
							new ElementDescription("indClaveVencida"),
							new ElementDescription("indDatosActualizados"),
							new ElementDescription("cantProvimillas"),
							new ElementDescription("fecUltimoAcceso"),
							new ElementDescription("horUltimoAcceso"),
							new ElementDescription("indInterfaz") }),
							
					new ElementDescription("lisTarjetaTDD", new ElementDescription[] {						
							new ElementDescription("numTarjeta") }),		
					
					new ElementDescription("monTotalCuentasDisponible"),
					new ElementDescription("monTotalCuentasTotal"),	
					new ElementDescription("monTotalCuentasExtDisponible"),
					new ElementDescription("monTotalCuentasExtTotal"),
					new ElementDescription("monTotalFideicomisos"),
					new ElementDescription("monTotalInversionesPlazo"),
					new ElementDescription("monTotalConsumosMonto"),
					new ElementDescription("monTotalConsumosSaldo"),
					new ElementDescription("monTotalLineasCreditoMonto"),
					new ElementDescription("monTotalLineasCreditoSaldo"),
					new ElementDescription("monTotalManufacturaMonto"),
					new ElementDescription("monTotalManufacturaSaldo"),
					new ElementDescription("monTotalMicrocreditosMonto"),
					new ElementDescription("monTotalMicrocreditosSaldo"),
					new ElementDescription("monTotalPagaresMonto"),
					new ElementDescription("monTotalPagaresSaldo"),
					new ElementDescription("monTotalPlanMayorMonto"),
					new ElementDescription("monTotalPlanMayorSaldo"),
					new ElementDescription("monTotalPolizasMonto"),
					new ElementDescription("monTotalPolizasSaldo"),
					new ElementDescription("monTotalPrestamosCreditoLiquidoMonto"),
					new ElementDescription("monTotalPrestamosCreditoLiquidoSaldo"),
					new ElementDescription("monTotalPrestamosHipotecariosMonto"),
					new ElementDescription("monTotalPrestamosHipotecariosDeuda"),
					new ElementDescription("monTotalPrestamosTurismoMonto"),
					new ElementDescription("monTotalPrestamosTurismoSaldo"),
					new ElementDescription("monTotalPrestamosVehiculoMonto"),
					
					new ElementDescription("monTotalPrestamosTurismoMonto"),
					new ElementDescription("monTotalPrestamosTurismoSaldo"),
					new ElementDescription("monTotalPrestamosVehiculoMonto"),
					new ElementDescription("monTotalPrestamosVehiculoSaldo"),
					new ElementDescription("monTotalProgramasEspecialesMonto"),
					new ElementDescription("monTotalProgramasEspecialesSaldo"),
					new ElementDescription("montoTDCDisponible"),
					new ElementDescription("montoTDCSaldo"),
					new ElementDescription("montoTDCTercerosDisponible"),
					new ElementDescription("montoTDCTercerosSaldo"),
					new ElementDescription("monTotalTarjetasXDisponible"),					
					new ElementDescription("monTotalTarjetasXTotal"),
					new ElementDescription("montoLCIDisponible") }) 
					});

	/**
	 * Per-reply results and accumulators. Most are rebuilt by the list parsers on each
	 * processXmlResponse call and then read by the family, chart and balance builders, which is
	 * why processXmlResponse keeps every parser ahead of those builders.
	 */
	private BankAccountList bankAccountList;
	private CardList cardList;
	private LciList lciList;
	private Card.CardBalance cardBalance;
	private Loan.LoanBalance loanBalance;
	/**
	 * Running totals per account kind, kept as an available sum, a total sum and a count in acum:
	 * CC, AH and CE for domestic accounts, and CCE-USD and CCE-EUR for foreign ones.
	 * parseBankAccountList resets and fills them. parseBankAccountFamilies reads the counts to
	 * pick types, and savingsAndInvestmentChart reads the available sums of the first three.
	 */
	private BankAccount.BalanceBankAccount ccBalance;
	private BankAccount.BalanceBankAccount ahBalance;
	private BankAccount.BalanceBankAccount ceBalance;
	private BankAccount.BalanceBankAccount cceBalance;
	private BankAccount.BalanceBankAccount cceEURBalance;
	private Lci.CardBalance lciBalance;
	private LoanList loanList;
	private PortfolioList portfolioList;
	private CompanyList companyList;
	private DepositList depositList;
	private StockAccountList stockAccountList;
	private FundList fundList;
	private PensionPlanList pensionPlanList;
	private InsuranceList insuranceList;
	private StockList stockList;
	private EurotermList eurotermList;
	private GbpList gbpList;
	private IsspList isspList;
	private AnnuityList annuityList;
	private FamilyList familyList;
	private TrustFund.TrustFundBalance trustFundBalance;
	private TrustFundList trustFundList;
	private TermInvestmentList termInvestmentList;
	private TermInvestment.TermInvestmentBalance termInvestmentBalance;
	private MutualFund.MutualFundBalance mutualFundBalance;
	private CustomerInformation customerInfo;
	private Balances balances;
	private BalanceDistributionList balanceDistributionList;
	private ReverseMortgageList reverseMortgageList;
        
        
        MutualFundList mutualfundslist;

	/**
	 * Sent as the cedula request element. The second constructor builds it from the user's
	 * indCedula and numCedula; the first leaves it null.
	 */
	protected String cedula ;
	protected boolean typeSearch;
	protected boolean entryIndicator;
	private MortgageList mortgageList;

	// Constructors ---------------------------------------------------------
	public GlobalPositionOperation(
			ToolBox toolbox, 
			boolean accountsIndicator,
			boolean cardsIndicator,
			boolean electronicCardsIndicator,
			boolean trustFundsIndicator, 
			boolean mutualFundsIndicator, 
			boolean loansIndicator, 
			boolean investmentsIndicator) {
		// Reads the session user at construction, not at setup, so the request carries whichever
		// user was in the session when the operation was created. This constructor leaves cedula
		// null and entryIndicator false, so the request sends indEntrada as N.
		super(toolbox, RESPONSE_DECLARATION, "BM2711");

		Session session = toolbox.getSession();
		SessionUser user = session.getSessionUser();
		// Without a session user the three identifiers stay null, and createRequest still places
		// them in the request body.
		if (user != null) {
			sessionId = user.getHostSessionId();
			numCard = user.getCardNumber();
			numClient = user.getClientNumber();
		}

		this.accountsIndicator = accountsIndicator;
		this.cardsIndicator = cardsIndicator;
        this.lciIndicator = this.lciIndicator;
		this.electronicCardsIndicator = electronicCardsIndicator;
		this.trustFundsIndicator = trustFundsIndicator;
		this.mutualFundsIndicator = mutualFundsIndicator;
		this.loansIndicator = loansIndicator;
		this.investmentsIndicator = investmentsIndicator;
	}
	
	
	/**
	 * Same as the shorter constructor, plus a cedula built from the session user and two search
	 * flags; entryIndicator decides whether indEntrada is sent as S or N.
	 */
	public GlobalPositionOperation(
			ToolBox toolbox,
			boolean accountsIndicator, 
			boolean cardsIndicator,
			boolean electronicCardsIndicator,
			boolean trustFundsIndicator, 
			boolean mutualFundsIndicator, 
			boolean loansIndicator,
			boolean investmentsIndicator,
			boolean typeSearch,
			boolean entryIndicator) {
		super(toolbox, RESPONSE_DECLARATION, "BM2711");

		Session session = toolbox.getSession();
		SessionUser user = session.getSessionUser();
		if (user != null) {
			sessionId = user.getHostSessionId();
			numCard = user.getCardNumber();
			numClient = user.getClientNumber();
			// Joins the two parts with no separator: an indCedula of A and a numCedula of 123 give
			// A123. Java string concatenation turns a null part into the text null.
			cedula = user.getIndCedula() + user.getNumCedula();
		}

		this.accountsIndicator = accountsIndicator;
		this.cardsIndicator = cardsIndicator;
        this.lciIndicator = this.lciIndicator;
		this.electronicCardsIndicator = electronicCardsIndicator;
		this.trustFundsIndicator = trustFundsIndicator;
		this.mutualFundsIndicator = mutualFundsIndicator;
		this.loansIndicator = loansIndicator;
		this.investmentsIndicator = investmentsIndicator;
		this.typeSearch = typeSearch;
		this.entryIndicator = entryIndicator;
	}

	// Public methods ----------------------------------------------------------

	@Override
    public boolean mustBeLoggedIn() { return false; }
	
	/**
	 * Runs the base setup first, then sets the notification name. It builds the request only when
	 * the inherited code is non-empty; TextUtils.isEmpty treats null as empty, so with a null or
	 * empty code, request keeps whatever the base setup left.
	 */
	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, numCard,
					numClient, cedula);
		}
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

	/**
	 * None of the three security hooks does anything, so the body built in createRequest goes out
	 * with no access key, transaction key or OTP element.
	 */
	@Override
	public void addAccessPasswordSecurity(String accessKey) {
	}

	@Override
	public void addTransactionPasswordSecurity(String operationKey) {
	}

	@Override
	public void addOtpSecurity(String otp) {
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getNumClient() {
		return numClient;
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_information);
	}

	// Getters -----------------------------------------------------------------

	public BalanceDistributionList getBalanceDistributionList() {
		// Null until a reply has been processed. balanceDistributionListFromXML then fills it with
		// the savings-and-investments distribution first and the financing distribution second.
		return balanceDistributionList;
	}

	public Balances getBalances() {
		return balances;
	}

	public BankAccountList getBankAccountList() {
		return bankAccountList;
	}

	public CardList getCardList() {
		return cardList;
	}

	public LciList getLciList() {
		return lciList;
	}


	/**
	 * Null when no reply with consumer, mortgage or vehicle loans has been parsed, because
	 * parseLoanList creates the list only for those three kinds.
	 */
	public LoanList getLoanList() {
		return loanList;
	}

	public MortgageList getMortgageList() {
		return mortgageList;
	}
	
	public PortfolioList getPortfolioList() {
		return portfolioList;
	}

	public CompanyList getCompanyList() {
		return companyList;
	}

	public DepositList getDepositList() {
		return depositList;
	}

	public StockAccountList getStockAccountList() {
		return stockAccountList;
	}

	public FundList getFundList() {
		return fundList;
	}

	public PensionPlanList getPensionPlanList() {
		return pensionPlanList;
	}

	public InsuranceList getInsuranceList() {
		return insuranceList;
	}

	public StockList getStockList() {
		return stockList;
	}

	public EurotermList getEurotermList() {
		return eurotermList;
	}

	public GbpList getGbpList() {
		return gbpList;
	}

	public IsspList getIsspList() {
		return isspList;
	}

	public AnnuityList getAnnuityList() {
		return annuityList;
	}
	
	public ReverseMortgageList getReverseMortgageList(){
		return reverseMortgageList;
	}

	public FamilyList getFamilyList() {
		return familyList;
	}

	public TrustFundList getTrustFundList() {
		return trustFundList;
	}

	/**
	 * Null until a reply containing lisInversionesPlazo entries has been parsed, since
	 * parseTermInvestmentList creates the list only when entries exist.
	 */
	public TermInvestmentList getTermInvestmentList() {
		return termInvestmentList;
	}

	public MutualFundList getMutualFundlist() {
		return mutualfundslist;
	}

	/**
	 * The order of these calls matters. familyList must exist before any family builder runs.
	 * parseBankAccountList sets the balances and BankAccountLength that parseBankAccountFamilies
	 * and parseCheckBookFamilies read. The card, trust-fund, mutual-fund, term-investment and loan
	 * parsers set the accumulators that balanceDistributionListFromXML reads last. Families
	 * therefore land in familyList in this order, each subject to its builder's own conditions:
	 * accounts, cards, LCI, loans, trust funds, mutual funds, term investments, check book.
	 */
	@Override
	public void processXmlResponse(Element response) {

		// A fresh list for each reply, so families from an earlier reply are not carried over into
		// this one.
		familyList = new FamilyList();
		parseSessionData(response);
		parseBankAccountList(response);
		parseBankAccountFamilies(response);
		parseCardList(response);
		parseCardFamilies(response);
		parseLciList(response);
		parseLciFamilies(response);
		parseLoanList(response);		
		parseTrustFundList(response);
		parseTrustFundListFamilies(response);	
		parseMutualFundsList(response);
		parseMutualFundsFamilies();	
		parseTermInvestmentList(response);	
		parseTermInvestmentListFamilies(response);	
		parseCheckBookFamilies();
		balanceDistributionListFromXML(response);
		addPortfolioProductsToGlobalIfNecessary();
	}

	/**
	 * Copies parts of the regCliente record into the session user and builds customerInfo. Every
	 * lookup is dereferenced directly, so this expects regCliente and each child it reads to be
	 * present and a session user to exist. A null reply skips the whole step and leaves
	 * customerInfo unchanged.
	 */
	protected void parseSessionData(Element response) 
	{
		if (response != null) 
		{
			final Element clientData = response.getElement("regCliente");
			
			final String clientTypeDocument = clientData.getElement("indCedula").getText();
			final String clientDocument = clientData.getElement("numCedula").getText();
			final String cardNumber = clientData.getElement("numTarjeta").getText();
			final String profileCode = clientData.getElement("codPerfil").getText();
			final String idUser = clientData.getElement("idUser").getText();
			final String clientName = clientData.getElement("desNombre").getText();
			final String clientEmail = clientData.getElement("desEmail").getText();
			final String clientPhone = clientData.getElement("desTelefono").getText();

			String provimillasQty = clientData.getElement("cantProvimillas").getText();

			final String lastAccessDate = clientData.getElement("fecUltimoAcceso").getText();
			final String lastAccessHour = clientData.getElement("horUltimoAcceso").getText();
			// Joins the server date and time with one space and upper-cases the time before
			// parsing. A date text D with hour 10:30 am is therefore parsed as "D 10:30 AM".
			final Date date = Tools.parseServerDate(lastAccessDate + " " + lastAccessHour.toUpperCase());


			Session session = toolbox.getSession();
			SessionUser sessionUser = session.getSessionUser();
			// Only the document type, document number, provimillas amount and profile code are
			// written back to the session user. The name, email and phone go into customerInfo
			// instead. setSessionUser stores the same updated object back on the session.
			sessionUser.setIndCedula(clientTypeDocument);
			sessionUser.setNumCedula(clientDocument);
			sessionUser.setProvimillas(provimillasQty);
			sessionUser.setCodeProfile(profileCode);
			session.setSessionUser(sessionUser);

			// Fields the reply does not supply are filled with empty strings, an empty list or
			// fixed true flags.
			customerInfo = new CustomerInformation(
					idUser, 
					cardNumber, 
					clientName, 
					"", 
					"", 
					clientPhone,
					true, 
					clientEmail, 
					true, 
					date,
					"",
					"", 
					"", 
					"", 
					new ArrayList<>(),
					true, 
					true, 
					true);
		}
	}

	/**
	 * Exposes the base class's error code under this public name.
	 */
	public String getSlodErrorCode() {
		return getErrorCode();
	}

	// Private methods
	// ---------------------------------------------------------------

	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
			String cod, String sessionId, String cardNumber,
			String clientNumber, String cedula) {
		// Returns null when there is no toolbox, application or application context; setup then
		// stores that null in request.
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
		Context context = app != null ? app.getApplicationContext() : null;

		if (context != null) {		
			// The body root is bbva with eight children in this fixed order. userId is a fixed
			// literal, and indEntrada is S when entryIndicator is true and N otherwise.
			Element data = new Element("bbva", new Element[] {
					
					new Element("cod").setText(cod),
					new Element("idSesion").setText(sessionId),
					new Element("numCliente").setText(clientNumber),
					new Element("cedula").setText(cedula),
					new Element("numTarjeta").setText(cardNumber),
					new Element("userId").setText("ADMINF"),
					new Element("tipBusqueda").setText(""),
					new Element("indEntrada").setText(entryIndicator ? "S" : "N")
					});
					
			// generateBody serialises the element tree to text, which is then wrapped as an XML
			// request for the HTTP client.
			String body = XmlHttpOperation.XmlRequestInformation.generateBody(data);
			request = new XmlHttpClient.XMLRequestInformation(body);
		}
		return request;
	}

	/**
	 * Adds a check-book family with one subfamily and no balance or types whenever the domestic
	 * account list had at least one entry. It relies on BankAccountLength having been set by
	 * parseBankAccountList for the same reply.
	 */
	private void parseCheckBookFamilies() {
		if (BankAccountLength > 0) {

			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("check_book", "", null, null);
			subfamilies.add(subfamily);
			Family family = new Family("check_book",
					getString(R.string.check_book), "Bs.", null, null,
					subfamilies);
			familyList.addFamily(family);
		}
	}

	/**
	 * Adds the mutual-funds family only when parseMutualFundsList produced a non-empty list. The
	 * family balance comes from the list's getBalanceFunds, and the single type carries no amount
	 * of its own.
	 */
	private void parseMutualFundsFamilies() {
		ArrayList<Family.Type> types = new ArrayList<Family.Type>();
		
		if(mutualfundslist != null && !mutualfundslist.getMutualFundList().isEmpty()) {
			Family.Type type = new Family.Type("mutual_funds", getString(R.string.mutual_funds), null);
			types.add(type);
			
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("mutual_funds", "", null, types);
			subfamilies.add(subfamily);
			Family family = new Family("mutual_funds", getString(R.string.mutual_funds), "Bs.",
					mutualfundslist.getBalanceFunds(), getString(R.string.balance_available), subfamilies);
			familyList.addFamily(family);
		}
	}
	
	/**
	 * Uses the lisFideicomisos count only to test for presence. Both the type amount and the
	 * family balance are the server's monTotalFideicomisos total, not a sum of the parsed trust
	 * funds.
	 */
	private void parseTrustFundListFamilies(Element response) {
		ArrayList<Family.Type> types = new ArrayList<Family.Type>();

		int lengthListCreditCards = response.getElementCount("lisFideicomisos");
		if (lengthListCreditCards > 0) {
			Double amount = getDouble(response.getElement("monTotalFideicomisos").getText());
			Family.Type type = new Family.Type("trust_funds", getString(R.string.trust_funds), amount);
			types.add(type);

			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("trust_funds", "", null, types);
			subfamilies.add(subfamily);
			Family family = new Family("trust_funds", getString(R.string.trust_funds), "Bs.",
					getDouble(response.getElement("monTotalFideicomisos").getText()),
					getString(R.string.balance_available), subfamilies);
			familyList.addFamily(family);
		}
	}
	
	/**
	 * Same shape as the trust-fund builder, but converts monTotalInversionesPlazo itself: dots are
	 * removed as grouping marks and the comma becomes the decimal point, so 1.234,56 becomes
	 * 1234.56. Text that is still not a number after this conversion makes Double.parseDouble
	 * throw NumberFormatException.
	 */
	private void parseTermInvestmentListFamilies(Element response) {
		ArrayList<Family.Type> types = new ArrayList<Family.Type>();

		int lengthListCreditCards = response.getElementCount("lisInversionesPlazo");
		if (lengthListCreditCards > 0) {
			Family.Type type = new Family.Type("investments", getString(R.string.term_investments), Double.parseDouble(
					response.getElement("monTotalInversionesPlazo").getText().replace(".", "").replace(",", ".")));
			types.add(type);

			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("investments", "", null, types);
			subfamilies.add(subfamily);
			Family family = new Family(
					"investments", 
					getString(R.string.term_investments), 
					"Bs.",
					Double.parseDouble(response.getElement("monTotalInversionesPlazo").getText().replace(".", "").replace(",", ".")),
					getString(R.string.balance_available), 
					subfamilies);
			familyList.addFamily(family);
		}
	}

	/**
	 * Always adds exactly one cards family. When any credit, X or debit list has entries, the
	 * family gets one subfamily with a type for each kind present, in the order credit, debit,
	 * other, and its balance is montoTDCDisponible. Otherwise it has no balance, label or types.
	 * The credit type carries montoTDCSaldo, the other type carries monTotalTarjetasXDisponible,
	 * and the debit type has no amount.
	 */
	private void parseCardFamilies(Element response) {

		int lengthListCreditCards = response.getElementCount("lisTarjetasCredito");
		int lengthListXCards = response.getElementCount("lisTarjetasX");
		int lengthListTDDCards = response.getElementCount("lisTarjetaTDD");

		if (lengthListCreditCards > 0 || lengthListXCards > 0 || lengthListTDDCards > 0) {
			ArrayList<Family.Type> types = new ArrayList<Family.Type>();
			if (lengthListCreditCards > 0) {
				Family.Type type = new Family.Type("credit", getString(R.string.credit_card),
						getDouble(response.getElement("montoTDCSaldo").getText()));
				types.add(type);
			}
			if (lengthListTDDCards > 0) {
				Family.Type type = new Family.Type("debit", getString(R.string.debit_cards), null);
				types.add(type);
			}
			if (lengthListXCards > 0) {
				Family.Type type = new Family.Type(
						"other", 
						getString(R.string.subhome_cards_electronic_card_header),
						getDouble(response.getElement("monTotalTarjetasXDisponible").getText()));
				types.add(type);
			}
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("cards", "", null, types);
			subfamilies.add(subfamily);
			Family family = new Family("cards", getString(R.string.cards), "Bs.",
					getDouble(response.getElement("montoTDCDisponible").getText()),
					getString(R.string.available_balance), subfamilies);
			familyList.addFamily(family);
		} else {
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("cards", "", null, null);
			subfamilies.add(subfamily);
			Family family = new Family("cards", getString(R.string.cards), "Bs.",
					null, null, subfamilies);
			familyList.addFamily(family);
		}
	}
	
	/**
	 * Mirrors parseCardFamilies for LCI cards and always adds one lci family. When listaTarjeLci
	 * has entries, that family gets a single credit type and the montoLCIDisponible balance;
	 * otherwise it gets neither.
	 */
	private void parseLciFamilies(Element response) {

		int lengthListCreditLci = response.getElementCount("listaTarjeLci");
		if (lengthListCreditLci > 0) {
			ArrayList<Family.Type> types2 = new ArrayList<Family.Type>();			
			if (lengthListCreditLci > 0) {
				Family.Type type = new Family.Type("credit", getString(R.string.lci),null);
				types2.add(type);
			}			
			ArrayList<Family.Subfamily> subfamilies2 = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily2 = new Family.Subfamily("lci", "", null, types2);
			subfamilies2.add(subfamily2);
			Family family2 = new Family("lci", getString(R.string.lci), "Bs.",
					getDouble(response.getElement("montoLCIDisponible").getText()),
					getString(R.string.available_balance), subfamilies2);
			familyList.addFamily(family2);
		} else {
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("lci", "", null, null);
			subfamilies.add(subfamily);
			Family family = new Family("lci", getString(R.string.lci), "Bs.",
					null, null, subfamilies);
			familyList.addFamily(family);
		}
	}
	// Para Bank Account
	private void parseBankAccountFamilies(Element response) {
		// Adds the accounts family only when the account list is non-empty. Types are chosen by
		// account count, not balance. AH, CC and CE each need at least one account of that code.
		// CCE-USD appears when either foreign currency has accounts, and CCE-EUR only for euro
		// accounts, so a customer with only euro accounts gets both foreign types. Only AH, CC and
		// CE carry an amount, their summed available balance. The family balance is the server's
		// monTotalCuentasDisponible.
		if (bankAccountList.getCount() > 0) {
			ArrayList<Family.Type> types = new ArrayList<Family.Type>();
			if (ahBalance.getAcum() > 0) {
				Family.Type type = new Family.Type("AH", getString(R.string.bank_account_type_ahorro), ahBalance.getAvailable());
				types.add(type);
			}
			if (ccBalance.getAcum() > 0) {
				Family.Type type = new Family.Type(
						"CC",
						getString(R.string.bank_account_type_corriente),
						ccBalance.getAvailable());
				types.add(type);
			}
			if (ceBalance.getAcum() > 0) {
				Family.Type type = new Family.Type("CE", getString(R.string.account_electronic_min), ceBalance.getAvailable());
				types.add(type);
			}
			if (cceBalance.getAcum() > 0 || cceEURBalance.getAcum() > 0) {
				Family.Type type = new Family.Type(
						"CCE-USD",
						getString(R.string.account_electronic_divisa),
						null);
				types.add(type);
			}
			if (cceEURBalance.getAcum() > 0) {
				Family.Type type = new Family.Type("CCE-EUR", null , null);
				types.add(type);
			}
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			Family.Subfamily subfamily = new Family.Subfamily("accounts", "", null, types);
			subfamilies.add(subfamily);
			Family family = new Family("accounts", getString(R.string.accounts),
					"Bs.",
					getDouble(response.getElement("monTotalCuentasDisponible").getText()),
					getString(R.string.available_balance),
					subfamilies);
			familyList.addFamily(family);
		}
	}

	// ////****METODOS PARA RELLENAR LA INFORMACION EN LAS LISTA-//
	// //*****************************************************//

	protected void parseCardList(Element response) {

		// Rebuilds cardList and cardBalance, then appends debit cards, credit cards and X cards in
		// that order, so the list keeps it. Credit cards add their monSaldo to cardBalance through
		// acum. X cards add monDisponible through acumAhorroInversion, which
		// savingsAndInvestmentChart later reads as the X-card share.
		int lengthListCreditCards = response.getElementCount("lisTarjetasCredito");
		int lengthListXCards = response.getElementCount("lisTarjetasX");
		int lengthListTDDCards = response.getElementCount("lisTarjetaTDD");

		cardList = new CardList();
		cardBalance = new Card.CardBalance();

		if (lengthListTDDCards > 0) {

			for (int i = 0; i < lengthListTDDCards; i++) {

				Element listTDDCards = response.getElement("lisTarjetaTDD", i);
				String cardNumber = listTDDCards.getElement("numTarjeta").getText();
				String typeDescription = getString(R.string.debit_card_description);

				// The debit and credit capability sets are identical. The X-card set below differs
				// only in the 13th, 15th and 19th flags, which are false there.
				Card.CardTransactionsCapabilities transferCapabilities = new Card.CardTransactionsCapabilities(
						true, true, true, true,
						false, false, false, false, false, false,
						true, true, true, true, true, true, true, true, true
						);
				// Debit entries get no formatted number, currency or amounts and an active status.
				// Their type id debit matches the debit type that parseCardFamilies builds, as
				// credit and other match the other two kinds.
				Card card = new Card(
						Product.ProductType.OWN_PRODUCT, 
						"cards", 
						"cards",
						"debit", 
						cardNumber, 
						null, 
						null, 
						null,
						Card.CardType.DEBIT, 
						typeDescription, 
						Card.CardFamily.DEBIT, 
						null, 
						null,
						null,
						new ArrayList<Card.CoverParameter>(), 
						null, 
						transferCapabilities, 
						Card.CardActivationStatusCode.TARJETA_ACTIVADA, 
						null, 
						Card.CardStatusCode.ACTIVE,
						null
						);

				cardList.addCard(card);
			}
		}

		if (lengthListCreditCards > 0) {

			for (int i = 0; i < lengthListCreditCards; i++) {
				Element listCreditCards = response.getElement("lisTarjetasCredito", i);
				if (listCreditCards != null) {
					String cardNumber = listCreditCards.getElement("numTarjeta").getText();
					String formattedCardNumber = listCreditCards.getElement("numTarjetaFormateada")
							.getText();
					String brandCodeDescription = listCreditCards.getElement("desMarca").getText();
					// disposedAmount holds monSaldo and balanceAmount holds monDisponible. The
					// constructor receives monDisponible before monSaldo, and only monSaldo goes
					// into cardBalance, which financingChart uses for the credit-card share.
					Double disposedAmount = getDouble(listCreditCards.getElement("monSaldo").getText());
					Double balanceAmount = getDouble(listCreditCards.getElement("monDisponible").getText());

					Card.CardTransactionsCapabilities transferCapabilities = new Card.CardTransactionsCapabilities(
							true, true, true, true,
							false, false, false, false, false, false,
							true, true, true, true, true, true, true, true, true
							);
					Card.CardActivationStatusCode activationCode = Card.CardActivationStatusCode.TARJETA_ACTIVADA;
					Card.CardStatusCode statusCode = Card.CardStatusCode.ACTIVE;

					Card card = new Card(
							Product.ProductType.OWN_PRODUCT, 
							"cards", 
							"cards",
							"credit", 
							cardNumber, 
							null, 
							null, 
							formattedCardNumber,
							Card.CardType.CREDIT, 
							brandCodeDescription, 
							Card.CardFamily.CREDIT, 
							"Bs.", 
							balanceAmount, 
							disposedAmount,
							new ArrayList<Card.CoverParameter>(), 
							null, 
							transferCapabilities, 
							activationCode, 
							null, 
							statusCode,
							null
							);

					cardList.addCard(card);

					cardBalance.acum(disposedAmount);
				}
			}
		}

		if (lengthListXCards > 0) {
			for (int i = 0; i < lengthListXCards; i++) {
				// X cards put the account number in the slot where credit cards put the formatted
				// card number, and pass monTotal before monDisponible. They set no activation or
				// status code.
				Element listXCards = response.getElement("lisTarjetasX", i);
				String accountNumber = listXCards.getElement("numCuenta").getText();
				String cardNumber = listXCards.getElement("numTarjeta").getText();
				Double availableAmount = getDouble(listXCards.getElement("monDisponible").getText());
				Double totalAmount = getDouble(listXCards.getElement("monTotal").getText());
				String typeDescription = getString(R.string.cards_x);
				Card.CardTransactionsCapabilities transferCapabilities = new Card.CardTransactionsCapabilities(
						true, true, true, true,
						false, false, false, false, false, false,
						true, true, false, true, false, true, true, true, false
						);

				Card card = new Card(
						Product.ProductType.OWN_PRODUCT, 
						"cards", 
						"cards",
						"other",
						cardNumber, 
						null, 
						null, 
						accountNumber, 
						Card.CardType.VIRTUAL, 
						typeDescription, 
						Card.CardFamily.OTHER, 
						"Bs.",
						totalAmount, 
						availableAmount, 
						null, 
						null, 
						transferCapabilities, 
						null, 
						null, 
						null,
						null
						);

				cardList.addCard(card);

				cardBalance.acumAhorroInversion(availableAmount);
			}
		}
		
	}

	/**
	 * Same flow as the credit-card part of parseCardList, but over listaTarjeLci. Every entry gets
	 * the same active status and capability set, and its single disponible value serves as both
	 * the balance and the disposed amount that feeds lciBalance.
	 */
	protected void parseLciList(Element response) {

		int lengthListCreditCards = response.getElementCount("listaTarjeLci");
		lciList = new LciList();
		lciBalance = new Lci.CardBalance();

		if (lengthListCreditCards > 0) {

			for (int i = 0; i < lengthListCreditCards; i++) {

				Element listCreditCards = response.getElement("listaTarjeLci", i);
				if (listCreditCards != null) {
					String cardNumber = listCreditCards.getElement("numTarjetaTdc").getText();
					String brandCodeDescription = listCreditCards.getElement("tipo").getText();
					Double disposedAmount = 0.0;
					Double balanceAmount = 0.0;

					// Null text, or the literal text null in any letter case, leaves both amounts
					// at 0.0, so such an entry adds nothing to lciBalance.
					if (listCreditCards.getElement("disponible").getText() != null
							&& !listCreditCards.getElement("disponible").getText().toLowerCase()
									.equals("null")) {

						disposedAmount = getDouble(listCreditCards.getElement("disponible").getText());
						balanceAmount = getDouble(listCreditCards.getElement("disponible").getText());
					}

					Lci.CardTransactionsCapabilities transferCapabilities = new Lci.CardTransactionsCapabilities(
							true, true, true, true,
							false, false, false, false, false, false,
							true, true, true, true, true, true, true, true, true
							);
					
					Lci.CardActivationStatusCode activationCode = Lci.CardActivationStatusCode.TARJETA_ACTIVADA;
					Lci.CardStatusCode statusCode = Lci.CardStatusCode.ACTIVE;

					Lci card = new Lci(
							Product.ProductType.OWN_PRODUCT, 
							"lci", 
							"lci",
							"credit", 
							cardNumber, 
							null, 
							null, 
							null, 
							Lci.CardType.CREDIT,
							brandCodeDescription, 
							Lci.CardFamily.CREDIT, 
							"Bs.", 
							balanceAmount,
							disposedAmount,
							new ArrayList<Lci.CoverParameterLci>(), 
							null, 
							transferCapabilities, 
							activationCode, 
							null, 
							statusCode,
							null
							);

					lciList.addCard(card);
					lciBalance.acum(disposedAmount);
				}
			}
		}
	}

	/**
	 * Rebuilds trustFundList and trustFundBalance. Each lisFideicomisos entry becomes one trust
	 * fund: its contract number fills the id and two further slots, desTipo and desFideicomiso
	 * supply the type and name, and monTotal is the amount. That amount is accumulated into
	 * trustFundBalance, which savingsAndInvestmentChart reads.
	 */
	protected void parseTrustFundList(Element response){
		
		int lengthLisTrustFunds = 
				response.getElementCount("lisFideicomisos");
		trustFundList = new TrustFundList();
		trustFundBalance = new TrustFund.TrustFundBalance();
		
		if(lengthLisTrustFunds > 0){
			for (int i = 0; i < lengthLisTrustFunds; i++) {
				Element listTrustFunds = 
						response.getElement("lisFideicomisos", i);
				String contractNumber = listTrustFunds.getElement("numContrato").getText();
				String fundType = listTrustFunds.getElement("desTipo").getText();
				String fundName = listTrustFunds.getElement("desFideicomiso").getText();
				
				Double fundTotal = getDouble(listTrustFunds.getElement("monTotal",0).getText());
				
				TrustFund.TrustFundTransactionsCapabilities trustFundTransactionsCapabilities =
						new TrustFund.TrustFundTransactionsCapabilities( 
								true,
								true,
								true,
								true,
								true,
								true
								);
				//Haciendo el trustFund
				TrustFund trustFund = new TrustFund( 
						Product.ProductType.OWN_PRODUCT,
						"trust_funds",
						"trust_funds",
						"trust_funds",
						contractNumber, 
						null, 
						null, 
						false,
						contractNumber, 
						null, 
						fundType,
						fundName,
						contractNumber,
						fundTotal,
						trustFundTransactionsCapabilities											
						);
				
				// Every trust fund gets the same fixed description resource, whatever the server
				// sent for it.
				trustFund.setTrustFundDescription(getString(R.string.prestaciones_sociales));
				//Agregando el trustFund a la lista de trustFund s
				trustFundList.addFund(trustFund);
				
				trustFundBalance.acum(fundTotal);
				
			}
						
		}
	}
	
	/**
	 * termInvestmentBalance is always reset, but termInvestmentList is created only when entries
	 * exist. monto and monTasa use the same dot-and-comma conversion as
	 * parseTermInvestmentListFamilies: 5.000,00 becomes 5000.00 and 12,5 becomes 12.5.
	 */
	protected void parseTermInvestmentList(Element response) {
		
		int lengthLisTermInvestment = 
				response.getElementCount("lisInversionesPlazo");
		termInvestmentBalance = new TermInvestment.TermInvestmentBalance();
		
		if(lengthLisTermInvestment > 0){
			termInvestmentList = new TermInvestmentList();
			for (int i = 0; i < lengthLisTermInvestment; i++) {
				Element listTermInvestments = 
						response.getElement("lisInversionesPlazo", i);
				String numContrato = listTermInvestments.getElement("numContrato").getText();
				String codTipo = listTermInvestments.getElement("codTipo").getText();
				String desTipo = listTermInvestments.getElement("desTipo").getText();
				String fecVencimiento = listTermInvestments.getElement("fecVencimiento").getText();
				Double monto = Double.parseDouble(listTermInvestments.getElement("monto",0).getText()
						.replace(".","").replace(",","."));
				Double monTasa = Double.parseDouble(listTermInvestments.getElement("monTasa",0).getText()
						.replace(".","").replace(",","."));
				String cantPlazo = listTermInvestments.getElement("cantPlazo").getText();
							
				
				TermInvestment.TermInvestmentTransactionsCapabilities termInvestmentTransactionsCapabilities =
						new TermInvestment.TermInvestmentTransactionsCapabilities( 
								true,
								false,
								true
								);
				//Creating Term Investment
				TermInvestment termInvestment = new TermInvestment(
						Product.ProductType.OWN_PRODUCT,
						"investments",
						"investments",
						"investments",
						numContrato, 
						codTipo, 
						desTipo, 
						false,
						fecVencimiento, 
						monto,
						monTasa, 
						cantPlazo,
						monto,
						termInvestmentTransactionsCapabilities											
						);
				
				termInvestment.setTermInvestmentDescription(getString(R.string.investment));
				//Adding a term Investment to the list
				termInvestmentList.addTermInvestment(termInvestment);
				
				// monto fills both the amount slot and the balance slot of the term investment,
				// and it is also what termInvestmentBalance accumulates for the savings chart.
				termInvestmentBalance.acum(monto);
				
			}
						
		}
	}

	/**
	 * Resets the account list and the five per-kind balance holders, then reads domestic accounts
	 * from lisCuentas and foreign accounts from lisCuentasExt. Domestic codes are compared
	 * upper-cased. CC, AH and CE add their available and total amounts, and one to the count, to
	 * their holder. Any other code still becomes an account, but with a null type label and no
	 * balance update. Foreign entries are kept only for CCE-USD or CCE-EUR; other codes in
	 * lisCuentasExt produce no account.
	 */
	protected void parseBankAccountList(Element response) {

		BankAccountLength = response.getElementCount("lisCuentas");
		
		BankAccountExtLength = response.getElementCount("lisCuentasExt");

		bankAccountList = new BankAccountList();
		ccBalance = new BankAccount.BalanceBankAccount(0.0, 0.0);
		ahBalance = new BankAccount.BalanceBankAccount(0.0, 0.0);
		ceBalance = new BankAccount.BalanceBankAccount(0.0, 0.0);
		cceBalance = new BankAccount.BalanceBankAccount(0.0, 0.0);
		cceEURBalance = new BankAccount.BalanceBankAccount(0.0, 0.0);
		// Both loops are skipped only when both lists are empty; each loop already runs zero times
		// for its own empty list.
		if (BankAccountLength > 0 || BankAccountExtLength > 0) {

			for (int i = 0; i < BankAccountLength; i++) {

				Element eLisCuentas = response.getElement("lisCuentas", i);

				String numCuenta = eLisCuentas.getElement("numCuenta", 0).getText();
				String numCuentaFormateada = eLisCuentas.getElement("numCuentaFormateada", 0).getText();
				String codTipo = eLisCuentas.getElement("codTipo", 0).getText();
				String desTipo = eLisCuentas.getElement("desTipo", 0).getText();

				Double monDisponible = getDouble(eLisCuentas.getElement("monDisponible", 0).getText());
				Double monTotal = getDouble(eLisCuentas.getElement("monTotal", 0).getText());

				// For two AH accounts with monDisponible 100 and 50 and one CC account with 20,
				// ahBalance ends with available 150 and acum 2, and ccBalance with available 20
				// and acum 1.
				String CodTipoCuenta = null;
				if (codTipo.toUpperCase().equals("CC")) {

					ccBalance.setAvailable(ccBalance.getAvailable() + monDisponible);

					ccBalance.setTotal(ccBalance.getTotal() + monTotal);
					ccBalance.setAcum(ccBalance.getAcum() + 1);
					CodTipoCuenta = getString(R.string.bank_account_type_corriente);

				} else if (codTipo.toUpperCase().equals("AH")) {

					ahBalance.setAvailable(ahBalance.getAvailable() + monDisponible);

					ahBalance.setTotal(ahBalance.getTotal() + monTotal);
					ahBalance.setAcum(ahBalance.getAcum() + 1);
					CodTipoCuenta = getString(R.string.bank_account_type_ahorro);

				} else if (codTipo.toUpperCase().equals("CE")) {

					ceBalance.setAvailable(ceBalance.getAvailable() + monDisponible);

					ceBalance.setTotal(ceBalance.getTotal() + monTotal);
					ceBalance.setAcum(ceBalance.getAcum() + 1);
					CodTipoCuenta = getString(R.string.account_electronic_min);
				}

				// Domestic accounts get every capability flag true except the last two, and the
				// 21st flag is true only for CC accounts. The upper-cased code goes into both the
				// first and fourth slots, and the currency label is Bs.
				BankAccount account = new BankAccount(
						codTipo.toUpperCase(),
						"accounts",
						"accounts",
						codTipo.toUpperCase(),
						desTipo, numCuenta, numCuentaFormateada, monDisponible,
						monTotal, "Bs.", CodTipoCuenta,
						new BankAccount.BankAccountTransactionsCapabilities(
								true, true, true, true, true, true, true, true, true, true,
								true, true, true, true, true, true, true, true, true, true,
								codTipo.toUpperCase().equals("CC"),
								true,
								false,
								false
								));

				bankAccountList.addAccount(account);
			}

			for (int i = 0; i < BankAccountExtLength; i++) {

				Element eLisCuentas = response.getElement("lisCuentasExt", i);

				String numCuenta = eLisCuentas.getElement("numCuenta", 0).getText();
				String numCuentaFormateada = eLisCuentas.getElement("numCuentaFormateada", 0).getText();
				String codTipo = eLisCuentas.getElement("codTipo", 0).getText();
				String desTipo = eLisCuentas.getElement("desTipo", 0).getText();

				Double monDisponible = getDouble(eLisCuentas.getElement("monDisponible", 0).getText());
				Double monTotal = getDouble(eLisCuentas.getElement("monTotal", 0).getText());

				String CodTipoCuenta;
				// The first letter of desTipo, compared with S regardless of case, picks between
				// two capability sets. Both branches update cceBalance the same way and use USD.
				// desTipo must be non-empty here, since substring(0, 1) throws on an empty string.
				if (codTipo.toUpperCase().equals("CCE-USD")) {
					if (desTipo.toUpperCase().substring(0, 1).equalsIgnoreCase("S")) {
						cceBalance.setAvailable(cceBalance.getAvailable() + monDisponible);

						cceBalance.setTotal(cceBalance.getTotal() + monTotal);
						cceBalance.setAcum(cceBalance.getAcum() + 1);
						
						CodTipoCuenta = getString(R.string.account_electronic_divisa);
						
						// In the S branch the 23rd capability flag is also true; the other branch
						// sets only the 1st and 3rd flags.
						BankAccount account = new BankAccount(
								codTipo.toUpperCase(),
								"accounts",
								"accounts",
								codTipo.toUpperCase(),
								desTipo, numCuenta, numCuentaFormateada, monDisponible,
								monTotal, "USD", CodTipoCuenta,
								new BankAccount.BankAccountTransactionsCapabilities(
										true, false, true, false, false, false, false, false,
										false, false, false, false, false, false, false, false,
										false, false, false, false, false, false, true, false
										));
						
						bankAccountList.addAccount(account);
					} else {
						cceBalance.setAvailable(cceBalance.getAvailable() + monDisponible);

						cceBalance.setTotal(cceBalance.getTotal() + monTotal);
						cceBalance.setAcum(cceBalance.getAcum() + 1);
						
						CodTipoCuenta = getString(R.string.account_electronic_divisa);
						
						BankAccount account = new BankAccount(
								codTipo.toUpperCase(),
								"accounts",
								"accounts",
								codTipo.toUpperCase(),
								desTipo, numCuenta, numCuentaFormateada, monDisponible,
								monTotal, "USD", CodTipoCuenta,
								new BankAccount.BankAccountTransactionsCapabilities(
										true, false, true, false, false, false, false, false,
										false, false, false, false, false, false, false, false,
										false, false, false, false, false, false, false, false
										));
						
						bankAccountList.addAccount(account);
					}
				} else if (codTipo.toUpperCase().equals("CCE-EUR")) {
					if (desTipo.toUpperCase().substring(0, 1).equalsIgnoreCase("S")) {
						cceEURBalance.setAvailable(cceEURBalance.getAvailable() + monDisponible);

						cceEURBalance.setTotal(cceEURBalance.getTotal() + monTotal);
						cceEURBalance.setAcum(cceEURBalance.getAcum() + 1);
						
						CodTipoCuenta = getString(R.string.account_electronic_divisa);
						
						BankAccount account = new BankAccount(
								codTipo.toUpperCase(),
								"accounts",
								"accounts",
								codTipo.toUpperCase(),
								desTipo, numCuenta, numCuentaFormateada, monDisponible,
								monTotal, "EUR", CodTipoCuenta,
								new BankAccount.BankAccountTransactionsCapabilities(
										true, false, true, false, false, false, false, false,
										false, false, false, false, false, false, false, false,
										false, true, false, false, false, false, false, true
										));
						
						bankAccountList.addAccount(account);
					} else {
						cceEURBalance.setAvailable(cceEURBalance.getAvailable() + monDisponible);

						cceEURBalance.setTotal(cceEURBalance.getTotal() + monTotal);
						cceEURBalance.setAcum(cceEURBalance.getAcum() + 1);
						
						CodTipoCuenta = getString(R.string.account_electronic_divisa);
						
						BankAccount account = new BankAccount(
								codTipo.toUpperCase(),
								"accounts",
								"accounts",
								codTipo.toUpperCase(),
								desTipo, numCuenta, numCuentaFormateada, monDisponible,
								monTotal, "EUR", CodTipoCuenta,
								new BankAccount.BankAccountTransactionsCapabilities(
										true, false, true, false, false, false, false, false,
										false, false, false, false, false, false, false, false,
										false, true, false, false, false, false, false, false
										));
						
						bankAccountList.addAccount(account);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the loans family for parseLoanList. It runs whenever any of the twelve loan lists has
	 * entries, but only the consumer, mortgage and vehicle lists contribute amounts and types. A
	 * reply with only other loan kinds, such as two lisPolizas entries, therefore yields a loans
	 * family with no types and a balance of 0.0.
	 */
	private void parseLoanFamilies(
			Element response, 
			int lengthLisConsumos,
			int lengthLisCreditoLiquido, 
			int lengthLisHipotecarios,
			int lengthLisVehiculos, 
			int lengthLisTurismo, 
			int lengthLisLineasCredito, 
			int lengthLisManufactura,
			int lengthLisMicrocreditos,
			int lengthLisPagares, 
			int lengthLisProgramasEspeciales, 
			int lengthLisPlanMayor,
			int lengthLisPolizas) {

		if (lengthLisConsumos > 0 || lengthLisCreditoLiquido > 0 || lengthLisHipotecarios > 0
				|| lengthLisVehiculos > 0 || lengthLisTurismo > 0 || lengthLisLineasCredito > 0
				|| lengthLisManufactura > 0 || lengthLisMicrocreditos > 0 || lengthLisPagares > 0  
				|| lengthLisProgramasEspeciales > 0 || lengthLisPlanMayor > 0 || lengthLisPolizas > 0) {
			
			double familyBalance=0.00;
			double total_cousumo=0;
			double total_hipotecario=0;
			double total_vehiculo=0;
				
				// Sums each list's monSaldo, or monDeudaTotal for mortgages, into two places: that
				// kind's own total and familyBalance across all three kinds.
				int consumos=response.getElementCount("lisConsumos");
				
				if(consumos>0){
					for(int i=0;i<consumos;i++){
						Element lisConsumos = response.getElement("lisConsumos", i);
						familyBalance+=getDouble(lisConsumos.getElement("monSaldo", 0).getText());
						total_cousumo+=getDouble(lisConsumos.getElement("monSaldo", 0).getText());
					}
				}
			
				int hipotecarios=response.getElementCount("lisPrestamosHipotecarios");
				
				if(hipotecarios>0){
					
					for(int i=0;i<hipotecarios;i++){
						Element lisPrestamosHipotecarios = response.getElement("lisPrestamosHipotecarios", i);
						familyBalance+=getDouble(lisPrestamosHipotecarios.getElement("monDeudaTotal", 0).getText());
						total_hipotecario+=getDouble(lisPrestamosHipotecarios.getElement("monDeudaTotal", 0).getText());
					}
				}
				int vehiculos=response.getElementCount("lisPrestamosVehiculo");
				
				if(vehiculos>0){
					for(int i=0;i<vehiculos;i++){
						Element lisPrestamosVehiculo = response.getElement("lisPrestamosVehiculo", i);
						familyBalance+=getDouble(lisPrestamosVehiculo.getElement("monSaldo", 0).getText());
						total_vehiculo+=getDouble(lisPrestamosVehiculo.getElement("monSaldo", 0).getText());
					}
					
				}
			
						
			ArrayList<Family.Type> types = new ArrayList<Family.Type>();
			
			// A type is added only when its list has entries and the server's total element has
			// text. Its amount is the summed entries: mortgages of 300 and 200 give a MORTGAGE
			// type of 500. Types are added in the order MORTGAGE, VEHICLE, CONSUME.
			if(lengthLisHipotecarios > 0 ){
				if(response.getElement("monTotalPrestamosHipotecariosDeuda").getText()!=null){
					String typeLabel = getString(R.string.mortgage_loan);	
					if(getDouble(response.getElement("monTotalPrestamosHipotecariosDeuda").getText())==total_hipotecario){
						total_hipotecario = getDouble(response.getElement("monTotalPrestamosHipotecariosDeuda").getText());
					}			
					types.add(new Family.Type("MORTGAGE", typeLabel, total_hipotecario));
				}		
			}
			
			if(lengthLisVehiculos > 0 ){
				if(response.getElement("monTotalPrestamosVehiculoSaldo").getText()!=null){
					String typeLabel = getString(R.string.vehicle_loan);
					if(getDouble(response.getElement("monTotalPrestamosVehiculoSaldo").getText())==total_vehiculo){
						total_vehiculo = getDouble(response.getElement("monTotalPrestamosVehiculoSaldo").getText());
					}
					types.add(new Family.Type("VEHICLE", typeLabel, total_vehiculo));
				}
			}
			
			if(lengthLisConsumos > 0){
				if(response.getElement("monTotalConsumosSaldo").getText()!=null){
					String typeLabel = getString(R.string.consume_loan);
					if(getDouble(response.getElement("monTotalConsumosSaldo").getText())==total_cousumo)	{				
						total_cousumo = getDouble(response.getElement("monTotalConsumosSaldo").getText());
					}
					types.add(new Family.Type("CONSUME", typeLabel, total_cousumo));
				}
				
			}
			
			// family_balance re-adds the type amounts. For consumer loans of 100 and 50 plus one
			// mortgage of 300, both sums are 450, and 450 becomes the family balance. If a type
			// was left out because its server total had no text, family_balance is smaller and the
			// ternary uses familyBalance.
			Double family_balance = 0.00;
			for(int i=0;i<= types.size()-1 ;i++){
				family_balance += types.get(i).getBalance();				
			}
			
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
			String subfamilyId = "loans";
			Family.Subfamily subfamily = new Family.Subfamily(subfamilyId, "", null, types);
			subfamilies.add(subfamily);
			
			String subfamilyName = getString(R.string.loans);		
			Family family = new Family(
					"loans",
					subfamilyName, 
					"Bs.",
					(familyBalance==family_balance)?family_balance:familyBalance,
					getString(R.string.pending_amount),
					subfamilies);			
			familyList.addFamily(family);
			
		}	

		
	}
	
	/**
	 * Rebuilds mutualfundslist and mutualFundBalance. numContrato, codChaso, codTipo, codStatus
	 * and desStatus are read without a check. descricion, monSaldo, monValorAccion and
	 * cantNumAcciones are optional and default to an empty string or 0.0 when absent. monSaldo is
	 * the amount accumulated into mutualFundBalance for the savings chart.
	 */
	protected void parseMutualFundsList(Element response){
		
		int lengthLisFondosMutuales = 
				response.getElementCount("lisFondosMutuales");
		mutualfundslist = new MutualFundList();
		mutualFundBalance = new MutualFund.MutualFundBalance();
		
		if(lengthLisFondosMutuales > 0){
			for (int i = 0; i < lengthLisFondosMutuales; i++) {
				Element lisFondosMutuales = 
						response.getElement("lisFondosMutuales", i);
				String numContrato = lisFondosMutuales.getElement("numContrato",0).getText();
				String codChaso = lisFondosMutuales.getElement("codChaso",0).getText();
				String codTipo = lisFondosMutuales.getElement("codTipo",0).getText();
				
				String description = "";
				if (lisFondosMutuales.getElement("descricion",0) != null) {
					description = lisFondosMutuales.getElement("descricion",0).getText();
				}
				
				String codStatus = lisFondosMutuales.getElement("codStatus",0).getText();
				String desStatus = lisFondosMutuales.getElement("desStatus",0).getText();
				Double monSaldo = 0.0;
				if (lisFondosMutuales.getElement("monSaldo",0) != null) {
					monSaldo = getDouble(lisFondosMutuales.getElement("monSaldo",0).getText());
				}
				Double monValorAccion = 0.0;
				if (lisFondosMutuales.getElement("monValorAccion",0) != null) {
					monValorAccion = getDouble(lisFondosMutuales.getElement("monValorAccion",0).getText());
				}
				Double cantNumAcciones = 0.0;
				String numberAction = "";
				// cantNumAcciones is kept in two forms, a number from Tools.decimalFromElement and
				// its raw text, and both are passed to the fund.
				if (lisFondosMutuales.getElement("cantNumAcciones",0) != null) {
					cantNumAcciones = Tools.decimalFromElement(lisFondosMutuales.getElement("cantNumAcciones",0));
					numberAction = lisFondosMutuales.getElement("cantNumAcciones").getText();
				}
				
						
				//Creando el mutualfund
				MutualFund mutualfunds = new MutualFund( 
						Product.ProductType.OWN_PRODUCT,
						"mutual_funds",
						"mutual_funds",
						"mutual_funds",
						numContrato, 
						numContrato, 
						numContrato, 
						false,
						numContrato,
						codChaso, 
						codTipo,
						description,
						codStatus,
						desStatus,
						monSaldo,
						monValorAccion,
						cantNumAcciones,
						"Bs.",
						numberAction,
						new MutualFund.MutualFundTransactionsCapabilities( 
						true,
						false,
						true
						)
						);
				
				// numContrato fills four identifier slots of each fund, and every fund gets the
				// same fixed description resource.
				mutualfunds.setMutualFundDescription(getString(R.string.mutual_fund_description));
				//Add mutualfund to list
				mutualfundslist.addMutualFunds(mutualfunds);
				
				mutualFundBalance.acum(monSaldo);
			}
		}
	}


	/**
	 * For each non-null portfolio in portfolioList, merges its bank account, deposit, fund,
	 * pension plan, stock account, company, Euroterm, annuity, Gbp and Issp lists into the
	 * matching global list. When a global field is null, an empty list is created first so the
	 * merge always has a target. Nothing happens when portfolioList is null.
	 */
	protected void addPortfolioProductsToGlobalIfNecessary() {
		if (portfolioList != null) {
			for (int i = 0; i < portfolioList.getCount(); i++) {
				Portfolio portfolio = portfolioList.getPortfolioAtPosition(i);
				if (portfolio != null) {
					if (bankAccountList != null) {
						bankAccountList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getBankAccountList());
					} else {
						bankAccountList = new BankAccountList();
						bankAccountList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getBankAccountList());
					}

					if (depositList != null) {
						depositList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getDepositList());
					} else {
						depositList = new DepositList();
						depositList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getDepositList());
					}

					if (fundList != null) {
						fundList.addNonOwnProductsToProductListIfNecessary(portfolio.getFundList());
					} else {
						fundList = new FundList();
						fundList.addNonOwnProductsToProductListIfNecessary(portfolio.getFundList());
					}

					if (pensionPlanList != null) {
						pensionPlanList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getPensionPlanList());
					} else {
						pensionPlanList = new PensionPlanList();
						pensionPlanList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getPensionPlanList());
					}

					if (stockAccountList != null) {
						stockAccountList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getStockAccountList());
					} else {
						stockAccountList = new StockAccountList();
						stockAccountList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getStockAccountList());
					}

					if (companyList != null) {
						companyList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getCompanyList());
					} else {
						companyList = new CompanyList();
						companyList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getCompanyList());
					}

					if (eurotermList != null) {
						eurotermList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getEurotermList());
					} else {
						eurotermList = new EurotermList();
						eurotermList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getEurotermList());
					}

					if (annuityList != null) {
						annuityList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getAnnuityList());
					} else {
						annuityList = new AnnuityList();
						annuityList.addNonOwnProductsToProductListIfNecessary(portfolio
								.getAnnuityList());
					}

					if (gbpList != null) {
						gbpList.addNonOwnProductsToProductListIfNecessary(portfolio.getGbpList());
					} else {
						gbpList = new GbpList();
						gbpList.addNonOwnProductsToProductListIfNecessary(portfolio.getGbpList());
					}

					if (isspList != null) {
						isspList.addNonOwnProductsToProductListIfNecessary(portfolio.getIsspList());
					} else {
						isspList = new IsspList();
						isspList.addNonOwnProductsToProductListIfNecessary(portfolio.getIsspList());
					}
				}
			}
		}
	}

	/**
	 * Builds the two chart distributions, savings-and-investments first and financing second,
	 * stores them in balanceDistributionList and computes balances. It reads accumulator fields
	 * filled by the earlier parse steps, so processXmlResponse runs it after them; callers read
	 * the results through the getters.
	 */
	protected BalanceDistributionList balanceDistributionListFromXML(Element response) {
		ArrayList<BalanceDistribution> balanceDistributions = new ArrayList<BalanceDistribution>();
		BalanceDistribution balanceDistribution = savingsAndInvestmentChart(response);
		balanceDistributions.add(balanceDistribution);
		balanceDistribution = financingChart(response);
		balanceDistributions.add(balanceDistribution);
		balanceDistributionList = new BalanceDistributionList(balanceDistributions);
		balances = balancesFromXML(response);

		return null;
	}

	/**
	 * The total is the available amount of CC, AH and CE accounts plus the trust-fund, mutual-fund
	 * and term-investment balances and the X-card amount; foreign CCE accounts are not included.
	 * For accounts 600, trust funds 200, mutual funds 100, term investments 100 and no X cards,
	 * the total is 1000 and the sectors are 60, 20, 10 and 10 percent. A sector is added only when
	 * its list appears in the reply.
	 */
	private BalanceDistribution savingsAndInvestmentChart(Element response) {

		Double totalBalance = 0.0;
		totalBalance = totalBalance
				+ (ccBalance.getAvailable() + ahBalance.getAvailable() + ceBalance.getAvailable())
				+ trustFundBalance.getBalance()
				+ mutualFundBalance.getBalance()
				+ termInvestmentBalance.getBalance()
				+ cardBalance.getTotalAhorroInversion();

		ArrayList<BalanceDistributionSector> sectors = new ArrayList<BalanceDistributionSector>();

		int lengthLisAccounts = response.getElementCount("lisCuentas");
		if (lengthLisAccounts > 0) {
			sectors.add(getSectorFromXML("accounts", getString(R.string.accounts), totalBalance,
					ccBalance.getAvailable() + ahBalance.getAvailable()	+ ceBalance.getAvailable()));
		}

		int lengthLisTrustFund = response.getElementCount("lisFideicomisos");
		if (lengthLisTrustFund > 0) {
			sectors.add(getSectorFromXML("trust_funds", getString(R.string.trust_funds), totalBalance,	trustFundBalance.getBalance()));
		}

		int lengthLisMutualFunds = response.getElementCount("lisFondosMutuales");
		if (lengthLisMutualFunds > 0) {
			sectors.add(getSectorFromXML("mutual_funds", getString(R.string.mutual_funds), totalBalance, mutualFundBalance.getBalance()));
		}

		int lengthLisInvestments = response.getElementCount("lisInversionesPlazo");
		if (lengthLisInvestments > 0) {
			sectors.add(getSectorFromXML("investments", getString(R.string.term_investments), totalBalance,	termInvestmentBalance.getBalance()));
		}

		int lengthLisTarjetasX = response.getElementCount("lisTarjetasX");
		if (lengthLisTarjetasX > 0) {
			sectors.add(getSectorFromXML("cards", getString(R.string.cards_x_grafico), totalBalance, cardBalance.getTotalAhorroInversion()));
		}

		BalanceDistribution balanceDistribution = new BalanceDistribution("savInv",	getString(R.string.savings_and_investments), "Bs.", totalBalance, sectors);

		return balanceDistribution;
	}

	/**
	 * The total is the loan total plus the credit-card total from cardBalance. The loans sector
	 * appears only when the loan total is positive, and the cards sector only when
	 * lisTarjetasCredito has entries. With loans of 750 and cards of 250, they are 75 and 25
	 * percent of 1000.
	 */
	private BalanceDistribution financingChart(Element response) {

		Double totalBalance = 0.0;
		totalBalance = totalBalance + (loanBalance.getTotal())
				+ cardBalance.getTotal();
		
		ArrayList<BalanceDistributionSector> sectors = new ArrayList<BalanceDistributionSector>();

		if (loanBalance.getTotal() > 0) {
			sectors.add(getSectorFromXML("loans", getString(R.string.loans), totalBalance, loanBalance.getTotal()));
		}
		int lengthLisCards = response.getElementCount("lisTarjetasCredito");
		if (lengthLisCards > 0) {
			sectors.add(getSectorFromXML("cards", getString(R.string.credit_card), totalBalance, cardBalance.getTotal()));
		}

		BalanceDistribution balanceDistribution = new BalanceDistribution(
				"financing", getString(R.string.financing),
				"Bs.", totalBalance, sectors);

		return balanceDistribution;
	}

	/**
	 * Only two amounts are derived: the sum of monDisponible over lisCuentas and the sum of
	 * monSaldo over lisTarjetasCredito. Every other slot is 0.0, and a null reply yields null.
	 */
	private Balances balancesFromXML(Element response) {
		Balances balances = null;
		if (response != null) {
			balances = new Balances(
					"Bs.",
					getBalanceFromXML("lisCuentas", "monDisponible", response),
					0.0,
					0.0,
					getBalanceFromXML("lisTarjetasCredito", "monSaldo", response),
					0.0,
					0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		}
		return balances;
	}

	/**
	 * Adds up the named child amount of every entry of the given list, so lisCuentas entries with
	 * monDisponible 10 and 15 give 25.0, and an absent list gives 0.0. Each entry must contain
	 * that child, since its text is read without a check.
	 */
	private Double getBalanceFromXML(String produdt, String name, Element response) {
		Double balance = 0.0;
		int lengthLis = response.getElementCount(produdt);

		if (lengthLis > 0) {
			for (int i = 0; i < lengthLis; i++) {
				Double AmountAvailable = getDouble(response.getElement(produdt, i)
						.getElement(name, 0).getText());

				balance = balance + AmountAvailable;

			}
		}
		return balance;
	}

	/**
	 * Returns the sector's share of the total as a percentage: a balance of 250 against a total of
	 * 1000 gives 25.0.
	 */
	private BalanceDistributionSector getSectorFromXML(String codTipo, String desTipo,
			Double TotalBalance, Double balance) {
		Double percentage = (balance * 100) / TotalBalance;
		return new BalanceDistributionSector(codTipo, desTipo, percentage);
	}
	
	/**
	 * Appends one Loan per entry of the named list to loanList, which parseLoanList must already
	 * have created, and returns the sum of their balances for loanBalance. Mortgage entries take
	 * their balance from monDeudaTotal and all others from monSaldo, matching the element shapes
	 * in RESPONSE_DECLARATION. The type argument fills both type slots of the loan.
	 */
	private double getLoanAttributes(String element,Element response,
			int lenght, String type){
		
		double balanceAmountTotal = 0.0d;		
		
		for(int i = 0; i < lenght; i++){
		
			Element lisConsumos = response.getElement(element, i);
			
			String contractNumber = lisConsumos.getElement("numContrato", 0).getText();
			
			String formattedContractNumber = lisConsumos.getElement("numContratoFormateado", 0).getText();
			
			String nextPaymentDate = lisConsumos.getElement("fecProximoPago", 0).getText();
			
			Double pendingAmount = getDouble(lisConsumos.getElement("montoAPagar", 0).getText());
			
			Double balanceAmount;
			
			if(element.equals("lisPrestamosHipotecarios")){
				balanceAmount = getDouble(lisConsumos.getElement("monDeudaTotal", 0).getText());
			}else{
			    balanceAmount = getDouble(lisConsumos.getElement("monSaldo", 0).getText());
			}
			
			Loan loan = new Loan(Product.ProductType.OWN_PRODUCT, 
					"loans", 
					"loans", 
					type,
					type,					
					formattedContractNumber, 
					contractNumber, 
					pendingAmount, 
					balanceAmount, 
					nextPaymentDate, 
					"Bs.", 
					new Loan.LoanTransactionsCapabilities(true, false, true)); // loanTransactionsCapabilities
			
			
			// Only the three list names that parseLoanList passes get a description; any other
			// name leaves the description unset.
			switch (element) {
			case "lisConsumos":
				loan.setLoanDescription(getString(R.string.consume));
				break;
			
			case "lisPrestamosHipotecarios":
				loan.setLoanDescription(getString(R.string.hipotecario));
				break;
				
			case "lisPrestamosVehiculo":
				loan.setLoanDescription(getString(R.string.auto));
				break;

			default:
				break;
			}
			loanList.addLoan(loan);	
			
			balanceAmountTotal += balanceAmount;

		}
		
		return balanceAmountTotal;	
		
	}

	/**
	 * Counts all twelve loan lists and resets loanBalance. Loans are created and summed only for
	 * the consumer, mortgage and vehicle lists; the other nine counts only decide, together with
	 * those three, whether parseLoanFamilies runs. The loanBalance total feeds the financing
	 * chart.
	 */
	protected void parseLoanList(Element response) {

		int lengthLisConsumos = response.getElementCount("lisConsumos");
		int lengthLisCreditoLiquido = response.getElementCount("lisPrestamosCreditoLiquido");
		int lengthLisHipotecarios = response.getElementCount("lisPrestamosHipotecarios");
		int lengthLisVehiculos = response.getElementCount("lisPrestamosVehiculo");
		int lengthLisTurismo = response.getElementCount("lisPrestamosTurismo");
		int lengthLisLineasCredito = response.getElementCount("lisLineasCredito");
		int lengthLisManufactura = response.getElementCount("lisManufactura");
		int lengthLisMicrocreditos = response.getElementCount("lisMicrocreditos");
		int lengthLisPagares = response.getElementCount("lisPagares");
		int lengthLisProgramasEspeciales = response.getElementCount("lisProgramasEspeciales");
		int lengthLisPlanMayor = response.getElementCount("lisPlanMayor");
		int lengthLisPolizas = response.getElementCount("lisPolizas");

		loanBalance = new Loan.LoanBalance();

		if (lengthLisConsumos > 0
				|| lengthLisCreditoLiquido > 0
				|| lengthLisHipotecarios > 0
				|| lengthLisVehiculos > 0
				|| lengthLisTurismo > 0
				|| lengthLisLineasCredito > 0
				|| lengthLisManufactura > 0
				|| lengthLisMicrocreditos > 0
				|| lengthLisPagares > 0
				|| lengthLisProgramasEspeciales > 0
				|| lengthLisPlanMayor > 0
				|| lengthLisPolizas > 0) {

			// loanList is created here, before any getLoanAttributes call, because that method
			// appends to it.
			if (lengthLisConsumos > 0 || lengthLisHipotecarios > 0
					|| lengthLisVehiculos > 0) {
				loanList = new LoanList();
			}
			
			if (lengthLisConsumos > 0) {
				loanBalance.acum(getLoanAttributes("lisConsumos", response, lengthLisConsumos, "CONSUME"));
			}
			
			if(lengthLisHipotecarios > 0){
				loanBalance.acum(getLoanAttributes("lisPrestamosHipotecarios", response, lengthLisHipotecarios, "MORTGAGE"));
			}
			
			if(lengthLisVehiculos > 0){
				loanBalance.acum(getLoanAttributes("lisPrestamosVehiculo", response, lengthLisVehiculos, "VEHICLE"));
			}
				
			
			parseLoanFamilies(response, lengthLisConsumos, lengthLisCreditoLiquido, 
					lengthLisHipotecarios, lengthLisVehiculos, lengthLisTurismo, 
					lengthLisLineasCredito, lengthLisManufactura, 
					lengthLisMicrocreditos, lengthLisPagares, lengthLisProgramasEspeciales, 
					lengthLisPlanMayor, lengthLisPolizas);
		}
	}

	/**
	 * Null until parseSessionData has handled a non-null reply.
	 */
	public CustomerInformation getCustomerInfo() {
		return customerInfo;
	}


}
