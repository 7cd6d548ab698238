/*
 * Fetches the accounts and cards tied to the Provitexto service and marks the matching products
 * from the session's lists. The constructor stores session identifiers, and setup builds an XML
 * body from them plus the special key and the three indicator flags. When the reply arrives,
 * processXmlResponse checks lisCuentas against the session's bank accounts, then
 * lisTarjetasCredito and lisTarjetasX against the session's cards. It attaches details and an
 * enrollment flag to each match. Matched products go into two static lists that outlive the
 * operation and are read through static getters; a zero response code replaces the result with an
 * ok Result.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ProductList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CardUtils;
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

/**
 * Operacion para traer el listado de cuentas/tarjetas que se encuentran asociadas al servicio Provitexto
 * 
 * */
public class CreateProvitextoXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz." + CreateProvitextoXmlOperation.class.getSimpleName();
    private static final String TAG = "CreateProvitextoXmlOperation"; //$NON-NLS-1$
    
    
    
	/**
	 * Declares the reply layout: a response code and description, then three repeating lists whose
	 * entries all carry the same five fields, which the parsing below reads from each entry.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription(
					"BM1302", //$NON-NLS-1-$ 
					new ElementDescription("codRespuesta"), //$NON-NLS-1-$
					new ElementDescription("desRespuesta"), //$NON-NLS-1-$
					new ElementDescription("lisCuentas", //$NON-NLS-1-$
							new ElementDescription("codAfiliacion"), //$NON-NLS-1-$
							new ElementDescription("codProducto"), //$NON-NLS-1-$
							new ElementDescription("codSelCta"), //$NON-NLS-1-$
							new ElementDescription("codTipo"), //$NON-NLS-1-$
							new ElementDescription("desProducto")), //$NON-NLS-1-$
					new ElementDescription("lisTarjetasCredito", //$NON-NLS-1-$
							new ElementDescription("codAfiliacion"), //$NON-NLS-1-$
							new ElementDescription("codProducto"), //$NON-NLS-1-$
							new ElementDescription("codSelCta"), //$NON-NLS-1-$
							new ElementDescription("codTipo"), //$NON-NLS-1-$
							new ElementDescription("desProducto")), //$NON-NLS-1-$
					new ElementDescription("lisTarjetasX", //$NON-NLS-1-$
							new ElementDescription("codAfiliacion"), //$NON-NLS-1-$
							new ElementDescription("codProducto"), //$NON-NLS-1-$
							new ElementDescription("codSelCta"), //$NON-NLS-1-$
							new ElementDescription("codTipo"), //$NON-NLS-1-$
							new ElementDescription("desProducto")))); //$NON-NLS-1-$
	
	private String idSesion;
	private String numCard;
	private String numClient;
	private String idUser;	
	private String claveEspecial;	
	private String indCuentas;	
	private String indTarjetas;	
	private String indTarjetasX;	
	
	// VARIABLES
	private int BankAccountLength = 0;			
	/**
	 * Starts as an empty BankAccountList on each parse and is swapped for the session's account
	 * list only when lisCuentas has entries.
	 */
	private BankAccountList bankAccountList;
	private CardList cardList;
	/**
	 * Filled by parseFamily with one family per product kind that has entries.
	 */
	private FamilyList familyList;	
	
	/**
	 * Static, so the getters return the latest parse by any instance. Each parse replaces the list
	 * rather than adding to it, and the list is null until the first parse.
	 */
	private static List<Product> bankAccountListProvitexto = null;
	private static List<Product> cardListProvitexto = null;	

	
	
	/**
	 * Requires a session with a session user. The host session id, card number, client number and
	 * last logged customer id are read here and later sent in the request through the getters.
	 */
	public CreateProvitextoXmlOperation( ToolBox toolbox, 
									  	 String claveEspecial, 
									  	 String indCuentas, 
									  	 String indTarjetas, 
									  	 String indTarjetasX) {
		super(toolbox, RESPONSE_DECLARATION, "BM1302");		
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();		
		this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.claveEspecial = claveEspecial;
		this.indCuentas = indCuentas;
		this.indTarjetas = indTarjetas;
		this.indTarjetasX = indTarjetasX;
	}
	
	/**
	 * Content of an unexpected type is still parsed as text/xml. On IOException, hasError is set
	 * to true and null is returned.
	 */
	@Override
    public byte[] processUnsupportedContent(InputStream inputStream,
                                         String contentType,
                                         String contentEncoding) throws IOException {
        byte[] content = null;
        // When getResponse returns null, nothing is parsed and null is returned without setting
        // hasError.
        DocumentParserResponse responseHandler = getResponse();
        if (responseHandler != null) {
            try {
                content = responseHandler.processContent(inputStream, "text/xml", contentEncoding);
            } catch (IOException e) {
                hasError = true;
            }
        }
        return content;
    }
	
	@Override
	public String getProcess() {
		return getString(R.string.provitexto);
	}

	
	@Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // Returns the inherited result field directly; after a zero response code it holds the ok
        // Result built in processResponse.
        return this.result;
    }
    
    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }
    
    @Override
	public boolean mustBeLoggedIn() {
		return true;
	}
	
	@Override
	public void setup() {
		super.setup();		
		notificationToPost = OPERATION_ID;		
		// The body is built from the getters, so the values stored by the constructor are what is
		// sent.
		request = createRequest(toolbox);		
	}	
	
	
	/**
	 * Returns null when the toolbox, application or context is missing. Otherwise the body holds
	 * the operation code, the stored identifiers, the special key and the three indicators in a
	 * fixed order.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = null;
		Context context = null;
		
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		
		if (application != null) {
			context = application.getApplicationContext();
		}
		
		if (context != null) {
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
					 new Element("cod").setText(code),
					 new Element("idSesion").setText(getIdSesion()),
					 new Element("numTarjeta").setText(getNumCard()),
					 new Element("claveEspecial").setText(getClaveEspecial()),
					 new Element("numCliente").setText(getNumClient()),
					 new Element("idUser").setText(getIdUser()),
					 new Element("indCuentas").setText(getIndCuentas()),
					 new Element("indTarjetas").setText(getIndTarjetas()),
					 new Element("indTarjetasX").setText(getIndTarjetasX())
				));				
			request = new XmlHttpClient.XMLRequestInformation(content);
		}
		
		return request;
	}	
		
	@Override
	public void processXmlResponse(Element response) {
		// Accounts are parsed before cards. Each step resets its own static list first, so a reply
		// with no entries of a kind leaves that list empty rather than keeping older data.
		parseBankAccountList(response);	// Cuentas	
		parseCardList(response); 	//	Tarjetas	
	}	

	
	/*
	 * OPERACION PARA CARGAR LAS FAMILIAS (cuentas y tarjetas)
	 * */
	private void parseFamily(Element response) {
		// Starts a fresh FamilyList. The account step reads bankAccountList, so
		// parseBankAccountList must have run before this.
		familyList = new FamilyList();
		
		parseBankAccountFamilies(response);		
		parseCardFamilies(response);	
	}
	
	private void parseCardFamilies(Element response) {
		
		// The credit type is added only when lisTarjetasCredito has entries, and it reads its
		// total from monTotalTarjetasCreditoSaldo. The other type likewise needs lisTarjetasX and
		// reads monTotalTarjetasXDisponible. With two credit entries and no X entries, the cards
		// family ends up with one subfamily holding only the credit type.
		int listCardLength = response.getElementCount("lisTarjetasCredito");	//card list
		int listCardXLength = response.getElementCount("lisTarjetasX"); 		//card X
		
		if ((listCardLength > 0) || (listCardXLength > 0)) {
			ArrayList<Family.Type> types = new ArrayList<Family.Type>();
			if (listCardLength > 0) {
				 Family.Type creditType = new Family.Type("credit", getString(R.string.credit_card), getDouble(response.getElement("monTotalTarjetasCreditoSaldo").getText()));
		         types.add(creditType);				
			}
			if (listCardXLength > 0) {
				Family.Type otherType = new Family.Type("other", getString(R.string.other_cards), getDouble(response.getElement("monTotalTarjetasXDisponible").getText()));
		        types.add(otherType);
			}
			ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
            // Both card types share one subfamily coded cards with an empty name.
            Family.Subfamily subfamily = new Family.Subfamily("cards", "", null, types);
            subfamilies.add(subfamily);
		    Family family = new Family("cards", getString(R.string.cards), "Bs.", null, null, subfamilies);
		    familyList.addFamily(family);
		}
	}
	
	private void parseBankAccountFamilies(Element response) {
		
		// The accounts family is added only when bankAccountList has entries; its type list stays
		// empty, and its total comes from monTotalCuentasDisponible.
		if (bankAccountList.getCount() > 0) {
			  ArrayList<Family.Type> types = new ArrayList<Family.Type>();
		      ArrayList<Family.Subfamily> subfamilies = new ArrayList<Family.Subfamily>();
		      Family.Subfamily subfamily = new Family.Subfamily("accounts", "", null, types);
		      subfamilies.add(subfamily);
		      Family family = new Family("accounts", getString(R.string.accounts), "Bs.", getDouble(response.getElement("monTotalCuentasDisponible").getText()), getString(R.string.available_balance), subfamilies);
		      familyList.addFamily(family);
		}
	}
	

	
	/*
	 * OPERACIONES PARA CARGAR LAS DATOS SOBRE EL SERVICIOS -> CUENTAS Y TARJETAS
	 * **/
	private void parseCardList(Element response) {
		
		// Both counts are read up front, and cardList and the static card list are reset once.
		// Matches from the credit list and the X list therefore build up in the same static list.
		int LengthListCard = response.getElementCount("lisTarjetasCredito");
		int LengthListCardX = response.getElementCount("lisTarjetasX");
		this.cardList = new CardList();
		CreateProvitextoXmlOperation.cardListProvitexto = new ArrayList<Product>();
		
		if (LengthListCard > 0){
		
			for (int i = 0; i < LengthListCard; i++) {
				Element eListCard = response.getElement("lisTarjetasCredito", i);
				
				String codAfiliacion = eListCard.getElement("codAfiliacion").getText();
				String codProducto = eListCard.getElement("codProducto").getText();
				String codSelCta = eListCard.getElement("codSelCta").getText();
				String codTipo = eListCard.getElement("codTipo").getText();
				String desProducto = eListCard.getElement("desProducto").getText();
			
				// Se carga el listado de Tarjetas para poder ver si una tarjeta determinada se encuentra afiliada a Provitexto
			    this.cardList = (CardList)updateListProductFromFamily("cards");
			    
			    // Each reply entry is checked against every card in the session list, which is
			    // fetched again per entry; this needs the session to have a cards family, since
			    // otherwise the list is null. A card whose formatted PAN equals codProducto gets
			    // new details and is appended. An entry that matches no card adds nothing, and a
			    // card matched by two entries is appended twice.
			    for(int j=0; j<cardList.getCount(); j++){
			    	Card card = cardList.getCardAtPosition(j);
			        // A details object is built for each candidate card but is stored only when
			        // the card matches, and only the non-null reply fields are copied into it.
			        Card.CardDetails cardDetails = new Card.CardDetails(null);
				    String codProductCard = card.getFormattedPAN();
				    	
				    if(codProductCard.equals(codProducto)){
					    if (codAfiliacion != null) {		                    
		                	cardDetails.setCodAfiliacion(codAfiliacion);
		                }
		                if (codProducto != null) {
		                	cardDetails.setCodProducto(codProducto);
		                }
		                if (codSelCta != null) {		                 	
		                 	cardDetails.setCodSelCta(codSelCta);
		                }
		                if (codTipo != null) {	                
		                	cardDetails.setCodTipo(codTipo);
		                }
		                if (desProducto != null) {		                    
		                 	cardDetails.setDesProducto(desProducto);
		                }
		                		                
		                // Enrollment is true only for a non-null, non-empty codAfiliacion; an
		                // empty or absent affiliation code clears the flag.
		                card.setDetails(cardDetails);
		                		                		                
                		// Seteando el estado de si es parte de Provitexto
		                if ((codAfiliacion != null) && (!codAfiliacion.isEmpty())){
		               	 	card.setProvitextoEnrollment(true);	               	 
		                } else {
		                	card.setProvitextoEnrollment(false);		               	 
		                }                		           
		                cardListProvitexto.add(card);                		                
                	}    
			    }
		    }	
		}
		
		
		if (LengthListCardX > 0){
			for (int i = 0; i < LengthListCardX; i++) {
				Element eListXCard = response.getElement("lisTarjetasX", i);
				
				String codAfiliacion = eListXCard.getElement("codAfiliacion").getText();
				String codProducto = eListXCard.getElement("codProducto").getText();
				String codSelCta = eListXCard.getElement("codSelCta").getText();
				String codTipo = eListXCard.getElement("codTipo").getText();
				String desProducto = eListXCard.getElement("desProducto").getText();
			
				// Se carga el listado de Tarjetas para poder ver si una tarjeta determinada se encuentra afiliada a Provitexto
			    this.cardList = (CardList)updateListProductFromFamily("cards");
			    
			    for(int j=0; j<cardList.getCount(); j++){
			    	Card card = cardList.getCardAtPosition(j);
			        Card.CardDetails cardDetails = new Card.CardDetails(null);
				    // X cards are matched on their product id formatted as a PAN, not on the
				    // formatted PAN used for credit cards.
				    String codProductCard = CardUtils.formatPANNumber(card.getProductId());
				    	
				    if(codProductCard.equals(codProducto)){
					    if (codAfiliacion != null) {		                    
		                	cardDetails.setCodAfiliacion(codAfiliacion);
		                }
		                if (codProducto != null) {
		                	cardDetails.setCodProducto(codProducto);
		                }
		                if (codSelCta != null) {		                 	
		                 	cardDetails.setCodSelCta(codSelCta);
		                }
		                if (codTipo != null) {	                
		                	cardDetails.setCodTipo(codTipo);
		                }
		                if (desProducto != null) {		                    
		                 	cardDetails.setDesProducto(desProducto);
		                }
		                		                
                		// Seteando el estado de si es parte de Provitexto
		               if ((codAfiliacion != null) && (!codAfiliacion.isEmpty())){
		                	card.setProvitextoEnrollment(true);	            
		                }else{
		                	card.setProvitextoEnrollment(false);
		                }            		               
		               card.setDetails(cardDetails);
		               cardListProvitexto.add(card);                		                
                
            		 }    
			    }
			}				
		}
	}
	
	private void parseBankAccountList(Element response) {
		
		// The entry count is kept in a field. Matching then works like the card lists, against the
		// session's account list.
		this.BankAccountLength = response.getElementCount("lisCuentas");
		this.bankAccountList = new BankAccountList();
		CreateProvitextoXmlOperation.bankAccountListProvitexto = new ArrayList<Product>();
		
		if (BankAccountLength > 0){
		 
			for (int i = 0; i < BankAccountLength; i++) {
				Element eLisCuentas = response.getElement("lisCuentas", i); 
				
				String codAfiliacion = eLisCuentas.getElement("codAfiliacion").getText();
				String codProducto = eLisCuentas.getElement("codProducto").getText();
				String codSelCta = eLisCuentas.getElement("codSelCta").getText();
				String codTipo = eLisCuentas.getElement("codTipo").getText();
				String desProducto = eLisCuentas.getElement("desProducto").getText();
								
				// Se carga el listado de Cuentas para poder ver si una cuenta determinada se encuentra afiliada a Provitexto
			    this.bankAccountList = (BankAccountList)updateListProductFromFamily("accounts");
			    // An account matches when its formatted number equals codProducto. Each match gets
			    // its details and enrollment flag and is appended to the static account list, once
			    // per matching reply entry.
			    for(int j=0; j<bankAccountList.getCount(); j++){
			    	BankAccount bankAccount = bankAccountList.getAccountAtPosition(j);			    	
			        BankAccount.BankAccountDetails accountDetails = new BankAccount.BankAccountDetails(null);					    	
				    String codProductoAccount = bankAccount.getFormattedNumber();
				    if(codProductoAccount.equals(codProducto)) {          	
					    if (codAfiliacion != null) {		                    
		                	accountDetails.setCodAfiliacion(codAfiliacion);
		                }
		                if (codProducto != null) {
		                	accountDetails.setCodProducto(codProducto);
		                }
		                if (codSelCta != null) {		                 	
		                 	accountDetails.setCodSelCta(codSelCta);
		                }
		                if (codTipo != null) {	                
		                	accountDetails.setCodTipo(codTipo);
		                }
		                if (desProducto != null) {		                    
		                 	accountDetails.setDesProducto(desProducto);
		                } 		                	                
		                		                
		                bankAccount.setDetails(accountDetails);		               
		                		                
		                // Seteando el estado de si es parte de Provitexto
		                if ((codAfiliacion != null) && (!codAfiliacion.isEmpty())) {
		               	 	bankAccount.setProvitextoEnrollment(true);		               				               	 
		                } else {
		                	bankAccount.setProvitextoEnrollment(false);
		                }		               		               
		                CreateProvitextoXmlOperation.bankAccountListProvitexto.add(bankAccount);    
            		 }    
			    }				
			}
	    }
		
	}
	
	
	/* ============================== GETTERS =============================================================*/
    public String getIdSesion() { return idSesion; }
    public String getNumCard() { return numCard; }
    public String getNumClient() { return numClient; }    
    
    /**
     * Returns the session card list for cards and the bank account list for accounts. It does so
     * only when the session exists and its family list, which must be non-null, holds a family
     * with that code. Any other case returns null.
     */
    private ProductList updateListProductFromFamily(String code) {
		ProductList productList = null;
				
		Session session = this.toolbox.getSession();
		if (session != null) {		
			FamilyList familyList = session.getFamilyList();			
			Family family = familyList.getFamilyFromFamilyCode(code);			
			if (family != null) {				
				if (family.getCode().equals("cards")) {
					productList = session.getCardList();					
				} else if (family.getCode().equals("accounts")) {
					productList = session.getBankAccountList();					
				}				
			}
		}		
		return productList;
	}
     
    /* ========================== GETTER - TODO EL ARRAY CON LAS DATA RESULTANTE DEL CREATE PROVITEXTO XML ============*/
    public static String getTag() {
		return TAG;
	}

	/**
	 * Returns null before any instance has parsed a reply, and otherwise the list from the latest
	 * parse.
	 */
	public static List<Product> getBankAccountListProvitexto() {
		return bankAccountListProvitexto;
	}

	public static List<Product> getCardListProvitexto() {
		return cardListProvitexto;
	}

	public String getIndCuentas() {		
		return indCuentas;
	}

	public String getIndTarjetas() {
		return indTarjetas;
	}

	public String getIndTarjetasX() {
		return indTarjetasX;
	}
	
	public String getClaveEspecial() {
		return claveEspecial;
	}
	

	public String getIdUser() {
		return idUser;
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		
		// Only a "0" errorCode replaces the result, with an ok Result carrying the
		// operation-success text; other codes keep what the base processing set.
		if (errorCode.equals("0")) {
			String message = getSuccessMessage();
			Result.ResultCode error = Result.resultCodeForString("ok");
			result = new Result(error, null, null, message, 6, -1);	
		}
	}
	
}
