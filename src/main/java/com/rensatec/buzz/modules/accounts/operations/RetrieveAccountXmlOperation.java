/*
 * Fetches one bank account's details and its movement list through an XML exchange whose root
 * element is "BM0701". The constructors store the session, card and account identifiers. setup
 * then builds a request body holding the operation code, session id and account number.
 * processXmlResponse reads the parsed reply twice: the regDetalleCuenta element becomes a
 * BankAccountDetails, and each lisMovimientos element becomes a BankAccountMovement. The currency
 * field, set only by the six-argument constructor, chooses the currency label on both the details
 * and every movement, and the getters hand back the results once a response has been processed.
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

/**
 * The annotation only silences unused-member warnings and has no effect on behavior.
 */
@SuppressWarnings("unused")
public class RetrieveAccountXmlOperation extends BaseXmlOperation {
    /**
     * Assigned to notificationToPost in setup, so this is the value posted for every instance of
     * the operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetreiveAccountXmlOperation";
    
    /**
     * Sent as idSesion in the request body.
     */
    protected String sessionId;
    /**
     * Neither constructor assigns this field, so it stays null unless it is set after
     * construction.
     */
    protected String clientNumber;
    protected String cardNumber;

    /**
     * Sent as numCuenta in the request and copied into every parsed movement as its account id.
     */
    private String bankAccountId;

    /**
     * Only stored and returned by isInitialRequest; neither request building nor parsing reads it.
     */
    private boolean initialRequest;
    /**
     * Compared case-insensitively with "USD" and "EUR" during parsing; the five-argument
     * constructor leaves it null.
     */
    protected String currency;
    
    
    //Respuestas
    
    private BankAccount.BankAccountDetails bankAccountDetails;
    /**
     * Filled by processXmlResponse; null rather than an empty list when the reply has no
     * lisMovimientos element.
     */
    private BankAccountMovementList accountMovementList;
    
	//DECLARACION DE XML
	private static DocumentDescription RESPONSE_DECLARATION =
            new DocumentDescription(
                    new ElementDescription[] {
                            new ElementDescription(
                                    "BM0701",
                                    new ElementDescription[] {
                                            new ElementDescription("codRespuesta"),
                                            new ElementDescription("desRespuesta"),                                            
                                            new ElementDescription(
                                                    "regDetalleCuenta",
                                                    new ElementDescription[] {
                                                            new ElementDescription("numCuenta"),
                                                            new ElementDescription("monDiferido"),
                                                            new ElementDescription("monBloqueado"),
                                                            new ElementDescription("monDiferidoProvincial"),
                                                            new ElementDescription("monSobregiro"),
                                                            new ElementDescription("monDisponible")   
                                                            
                                                    }),
                                                    new ElementDescription(
                                                            "lisMovimientos",
                                                            new ElementDescription[] {
                                                                    new ElementDescription("numMovimiento"),
                                                                    new ElementDescription("fecha"),
                                                                    new ElementDescription("numReferencia"),
                                                                    new ElementDescription("descripcion"),
                                                                    new ElementDescription("monto"),
                                                                    new ElementDescription("monSaldo")
                                                                    
                                                            }),


                                    }),
                    });

 
    /**
     * Leaves currency null, so the details and movements parsed later get the "Bs." label.
     */
    public RetrieveAccountXmlOperation(final ToolBox toolbox,
                                       final String bankAccountId,
                                       final String sessionId,                                                                            
                                       final String cardNumber,
                                       final boolean initialRequest) {
 
        // Hands the shared declaration and the root name to the base class; the parsers below read
        // only element names listed in that declaration.
        super(toolbox, RESPONSE_DECLARATION, "BM0701");
        
        this.sessionId = sessionId;   
        this.cardNumber = cardNumber;
        this.bankAccountId = bankAccountId;
        this.initialRequest = initialRequest;
        
    }

    /**
     * Like the five-argument constructor, but stores typeAccount as the currency; "usd" still
     * yields the "USD" label because the checks ignore case.
     */
    public RetrieveAccountXmlOperation(final ToolBox toolbox,
            final String bankAccountId,
            final String sessionId,                                                                            
            final String cardNumber,
            final boolean initialRequest, String typeAccount) {

		super(toolbox, RESPONSE_DECLARATION, "BM0701");
		
		this.sessionId = sessionId;   
		this.cardNumber = cardNumber;
		this.bankAccountId = bankAccountId;
		this.initialRequest = initialRequest;
		this.currency = typeAccount;
		
	}
    
    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        
        // TextUtils.isEmpty treats null and "" alike, and either one leaves request untouched;
        // createRequest can also return null when no Android context is reachable.
        if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, 
					sessionId, cardNumber, bankAccountId);
		}
    }
    
    /**
     * Builds a bbva root element with cod, idSesion and numCuenta children and wraps its
     * serialized text as the request; each step is guarded, so a null toolbox, application or
     * context yields null.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, 
    		String cardId, String accountId) {
    		
        XmlHttpClient.RequestInformation request = null;
        
        BuzzApplication application = (toolbox != null)? toolbox.getApplication() : null;
        Context context = (application != null)? application.getApplicationContext() : null;
        
        // The context is not passed on; it only gates whether a request is created.
        if (context != null) {
        	Element e = new Element("bbva",
        			new Element[] {
        					new Element("cod").setText(code),
        					new Element("idSesion").setText(sessionId),
        					new Element("numCuenta").setText(accountId)});
        	
        	// Turns the element tree into the XML text sent as the body.
        	final String body = XmlHttpOperation.XmlRequestInformation.generateBody(e);
        	
        	request = new XmlHttpClient.XMLRequestInformation(body);
        }
        
        return request;
    }  
    
	@Override
	protected void processXmlResponse(Element response) {
	    // The two parsers read the same element independently, so a missing details block does not
	    // stop the movements from being read, and the reverse also holds.
	    bankAccountDetails = bankAccountDetailsFromXml(response);
	    accountMovementList = accountMovementListFromXml(response, bankAccountId);
	}
	
	private BankAccountMovementList accountMovementListFromXml(Element response, String bankAccountId) {
	
	    BankAccountMovementList accountMovementList = null;
	
	    if (response != null) {
	    	// Counts the lisMovimientos children, then fetches each one by index from 0 to count
	    	// minus one.
	    	int bankAccountMovementLength = response.getElementCount("lisMovimientos");
	    	
	    	// A count of zero keeps the result null, so callers of getAccountMovementList must
	    	// check for null.
	    	if(bankAccountMovementLength > 0) {
	    		
	    	    accountMovementList = new BankAccountMovementList();
	  
	        	Element bankAccountlistElement;
	        	
	        	String movementNumber;
	            Date movementDate;
	            int movementReferenceNumber;
	            String movementDescription;
	            Double movementAmount;
	            Double movementBalance;        
	
			    // Every movement gets the same account id, family PROVINCIAL_TRANSFER and type
			    // OTROS; only the currency label differs between the three branches.
			    for (int i = 0; i < bankAccountMovementLength; i++) {
			    	bankAccountlistElement = response.getElement("lisMovimientos", i);
	    	
	            	movementNumber = bankAccountlistElement.getElement("numMovimiento").getText();
	            	
		            // Tools.parseVEDate converts the date text; a null result is passed on to the
		            // movement as it is.
		            movementDate = Tools.parseVEDate(bankAccountlistElement
		                            .getElement("fecha").getText());
	
		            // numReferencia is read as an integer, while numMovimiento stays text.
		            movementReferenceNumber = bankAccountlistElement
		                            .getElement("numReferencia").getInteger();
	
		            movementDescription = bankAccountlistElement
		                            .getElement("descripcion").getText();
		            
		            // Amounts arrive as server-formatted strings, and
		            // Tools.decimalFromServerString turns them into Double values.
		            movementAmount = Tools.decimalFromServerString(bankAccountlistElement
		            				.getElement("monto").getText());
		            
		            movementBalance = Tools.decimalFromServerString(bankAccountlistElement
		                    		.getElement("monSaldo").getText());
		            
		            // A missing currency falls back to bolivares
		            if("USD".equalsIgnoreCase(currency)){
		            	
		            	// The description text fills both description arguments of the movement.
		            	BankAccountMovement movement = new BankAccountMovement(
                                bankAccountId,//Número de la Cuenta
                                movementNumber, //Número Movimiento
                                BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER, 
                                BankAccountMovement.BankAccountMovementType.OTROS, 
                                movementDescription, 
                                movementDescription,
                                (movementDate != null) ? movementDate : null, 
                                "USD", //moneda
                                movementAmount,
                                movementBalance, 
                                movementReferenceNumber);
		            	
		            	accountMovementList.addMovement(movement);
		            	
		            }else if("EUR".equalsIgnoreCase(currency)){
		            	
		            	BankAccountMovement movement = new BankAccountMovement(
                                bankAccountId,//Número de la Cuenta
                                movementNumber, //Número Movimiento
                                BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER, 
                                BankAccountMovement.BankAccountMovementType.OTROS, 
                                movementDescription, 
                                movementDescription,
                                (movementDate != null) ? movementDate : null, 
                                "EUR", //moneda
                                movementAmount,
                                movementBalance, 
                                movementReferenceNumber);
		            	
		            	accountMovementList.addMovement(movement);
		            	
		            }else{
		            	
		            	// Reached for null and for any currency other than USD or EUR, in any
		            	// letter case.
		            	BankAccountMovement movement = new BankAccountMovement(
                                bankAccountId,//Número de la Cuenta
                                movementNumber, //Número Movimiento
                                BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER, 
                                BankAccountMovement.BankAccountMovementType.OTROS, 
                                movementDescription, 
                                movementDescription,
                                (movementDate != null) ? movementDate : null, 
                                "Bs.", //moneda
                                movementAmount,
                                movementBalance, 
                                movementReferenceNumber);
		            	
		            	accountMovementList.addMovement(movement);	
		            	
		            }
			    }
	        }
	    }
	    return accountMovementList;
	}
	
	/**
	 * Returns null when the response is null or has no regDetalleCuenta element. Otherwise it
	 * reads numCuenta and the five amounts and builds details whose id, number and alternate
	 * number are all that numCuenta, with type and family UNKNOWN.
	 */
	private BankAccount.BankAccountDetails bankAccountDetailsFromXml(Element response) {
		
	    if (response != null) {
	
	    	// All 24 capability flags are true, and they are the same for every account this
	    	// operation returns.
	    	BankAccount.BankAccountTransactionsCapabilities transactionCapabilities = 
                    new BankAccount.BankAccountTransactionsCapabilities(true, true, true, true, true,
                            true, true, true, true, true, true, true, true,
                            true, true, true, true, true, true, true, true,
                            true, true, true);
	        BankAccount.BankAccountDetails accountDetails = null;

	        String id;
	
	        Element elementAccountDetails = response.getElement("regDetalleCuenta");
	
	        // Requires both a found element and a positive count before any child is read.
	        if ((elementAccountDetails != null) && (response.getElementCount("regDetalleCuenta") > 0)) {
	        	
            	Double deferedAmount;
            	Double blockedAmount;
            	Double deferedForeignAmount;
            	Double sobregiroAmount;
            	Double disponibleAmount;	            	
	        	
            	// The numCuenta from the reply, not the requested bankAccountId, becomes the
            	// account's id.
            	id = elementAccountDetails.getElement("numCuenta").getText();
            	
            	deferedAmount = Tools.decimalFromServerString(elementAccountDetails.getElement("monDiferido").getText());
            	blockedAmount = Tools.decimalFromServerString(elementAccountDetails.getElement("monBloqueado").getText());
            	deferedForeignAmount = Tools.decimalFromServerString(elementAccountDetails.getElement("monDiferidoProvincial").getText());
            	sobregiroAmount = Tools.decimalFromServerString(elementAccountDetails.getElement("monSobregiro").getText());
            	disponibleAmount = Tools.decimalFromServerString(elementAccountDetails.getElement("monDisponible").getText());
	        	
	            // USD and EUR are labelled as such, matching the labels given to the movements.
	            if("USD".equalsIgnoreCase(currency) || "EUR".equalsIgnoreCase(currency)) {

                    // Example: "eur" fails the USD test in the ternary and is labelled "EUR"; the
                    // enclosing condition already guarantees the currency is one of the two.
                    accountDetails =  new BankAccount.BankAccountDetails(
                            null,              //Codigo del Simulador
                            id,                // IdCuenta
                            id,                // Número de la Cuenta
                            null,              // Nombre de la Cuenta
                            BankAccount.BankAccountType.UNKNOWN,
                            id,                // Numero de Cuenta Alterno
                            BankAccount.BankAccountFamily.UNKNOWN,                  //Familia
                            null,              // Descripción
                            "USD".equalsIgnoreCase(currency) ? "USD" : "EUR",             // Moneda
                            disponibleAmount,
                            disponibleAmount,  // withdrawalLimit
                            blockedAmount,
                            deferedAmount,
                            deferedForeignAmount,
                            sobregiroAmount,
                            transactionCapabilities
                    );                    
                    
	            }else{
	            	
	            	// Handles null and any other currency with the same "Bs." label that the
	            	// movements get.
	            	accountDetails =  new BankAccount.BankAccountDetails(
                            null,              //Codigo del Simulador
                            id,                // IdCuenta
                            id,                // Número de la Cuenta
                            null,              // Nombre de la Cuenta
                            BankAccount.BankAccountType.UNKNOWN,
                            id,                // Numero de Cuenta Alterno
                            BankAccount.BankAccountFamily.UNKNOWN,                  //Familia
                            null,              // Descripción
                            "Bs.",             // Moneda
                            disponibleAmount,
                            disponibleAmount,  // withdrawalLimit
                            blockedAmount,
                            deferedAmount,
                            deferedForeignAmount,
                            sobregiroAmount,
                            transactionCapabilities
                    ); 
	            	
	            }
	
	            return accountDetails;
								
	        }
	        
	    }
	
	    return null;
	}

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // The operation requires a logged-in user; its request carries the session id.
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    /**
     * This hook and the two below add nothing, so the body holds only the code, session id and
     * account number.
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

    public String getCardNumber() {
        return cardNumber;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public String getBankAccountId() {
        return bankAccountId;
    }

    public BankAccount.BankAccountDetails getBankAccountDetails() {
        return bankAccountDetails;
    }

    public BankAccountMovementList getAccountMovementList() {
        return accountMovementList;
    }

    public boolean isInitialRequest() {
        return initialRequest;
    }

    /**
     * Returns the inherited result field unchanged.
     */
    @Override
    public Result getResult() {
        return result;
    }
    
    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }
}
