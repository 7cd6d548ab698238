/*
 * Requests the list of returned payments for the current session's card and client as an XML call,
 * and turns each returned record into a ReturnsPayment inside a ReturnsPaymentList. The
 * constructor copies the session id, card number and client number from the session user. setup
 * then builds the XML body from the inherited code and those three values, provided the code is
 * non-empty. The inherited parser reads the reply against RESPONSE_DECLARATION, processXmlResponse
 * converts the root element, and getReturnsList hands the result to callers. No password or
 * one-time code is attached to the request, and mustBeLoggedIn reports false.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.ReturnsPayment;
import com.rensatec.buzz.model.ReturnsPaymentList;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class RetrieveReturnsPaymentCardsOtherBanksXmlOperation extends BaseXmlOperation {

	private static final String TAG = "RetrieveReturnsPaymentCardsOtherBanksXmlOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveReturnsPaymentCardsOtherBanksXmlOperation";
	
	/**
	 * Describes the reply the parser expects: a BM1602 root with a response code and description,
	 * plus repeated lisDevoluciones records of 21 fields each. returnListFromXML reads the same 21
	 * names, so the two lists should change together.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	new ElementDescription[] {
		new ElementDescription("BM1602",
				new ElementDescription[] {
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta"),
					new ElementDescription("lisDevoluciones",
							new ElementDescription[] {
								new ElementDescription("codBancoBen"),
								new ElementDescription("codBancoDestino"),
								new ElementDescription("codBancoOrden"),
								new ElementDescription("codCuentaOrd"),
								new ElementDescription("codDevolucion"),
								new ElementDescription("codOficinaBenef"),
								new ElementDescription("codOficinaOrden"),
								new ElementDescription("codRefOriginal"),
								new ElementDescription("fhDevolucion"),
								new ElementDescription("fhRegistro"),
								new ElementDescription("monCD"),
								new ElementDescription("nomArchivo"),
								new ElementDescription("nomBeneficiario"),
								new ElementDescription("nomCredito"),
								new ElementDescription("nomDebito"),
								new ElementDescription("numCuentaBenef"),
								new ElementDescription("numCuentaOrden"),
								new ElementDescription("numTarjetaBenef"),
								new ElementDescription("tipDevolucion"),
								new ElementDescription("desMotivo"),
								new ElementDescription("desSugerencia")
							}
					)
				}
		)
	}
	);
	
	/* Atributos */
	protected String idSesion;
	/**
	 * These are set once in the constructor and read by createRequest through the getters, so
	 * later changes to the session user do not reach an operation that already exists.
	 */
	protected String numCard;
	protected String numClient;
	
	/**
	 * null until processXmlResponse runs, and still null if it receives a null root element.
	 */
	private ReturnsPaymentList returnList;
	
	/**
	 * Constructor de la operacion
	 * @param toolbox herramientas de la aplicación
	 */
	public RetrieveReturnsPaymentCardsOtherBanksXmlOperation(ToolBox toolbox) {
		// The constructor dereferences the session and its session user without checks, so both
		// must exist before the operation is created. The same root name as in the declaration is
		// passed to the base class.
		super(toolbox, RESPONSE_DECLARATION, "BM1602");
		
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.numClient = sessionUser.getClientNumber();
		
	}	
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}
	
	@Override
	public void setup() {
		super.setup();		
		
		notificationToPost = OPERATION_ID;
		
		// No request is built when the inherited code is null or empty, so request keeps whatever
		// the base setup left in it.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code);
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
	 * The three security hooks are empty, so no access password, transaction password or one-time
	 * code is added to this operation.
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


	@Override
	public String getProcess() {
		return getString(R.string.client_information);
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

	/**
	 * Exposes the inherited error code under this name.
	 */
	public String getSlodErrorCode() {
		return getErrorCode();
	}
	
	@Override
	protected void processXmlResponse(Element rootElement) {
		returnList = returnListFromXML(rootElement);
	}	
	
	private ReturnsPaymentList returnListFromXML(Element returnsPaymentArray) {
		ReturnsPaymentList returnsPaymentList = null;
		
		if(returnsPaymentArray != null) {
			
			returnsPaymentList = new ReturnsPaymentList();			
			
			// Records are read by index up to the count of lisDevoluciones children. An index for
			// which getElement returns null is skipped, so the list can hold fewer entries than
			// the count.
			int size = returnsPaymentArray.getElementCount("lisDevoluciones");
	
			for(int i = 0; i < size; i++) {
	
				Element returnsPaymentObject = returnsPaymentArray.getElement("lisDevoluciones", i);
				
				if(returnsPaymentObject != null) {
					
					// Each field comes from the first child element with that name and is kept as
					// text.
					String codBancoBen = returnsPaymentObject.getElement("codBancoBen", 0).getText();
					String codBancoDestino = returnsPaymentObject.getElement("codBancoDestino", 0).getText();
					String codBancoOrden = returnsPaymentObject.getElement("codBancoOrden", 0).getText();
					String codCuentaOrd = returnsPaymentObject.getElement("codCuentaOrd", 0).getText();
					String codDevolucion = returnsPaymentObject.getElement("codDevolucion", 0).getText();
					String codOficinaBenef = returnsPaymentObject.getElement("codOficinaBenef", 0).getText();
					String codOficinaOrden = returnsPaymentObject.getElement("codOficinaOrden", 0).getText();
					String codRefOriginal = returnsPaymentObject.getElement("codRefOriginal", 0).getText();
					String fhDevolucion = returnsPaymentObject.getElement("fhDevolucion", 0).getText();
					String fhRegistro = returnsPaymentObject.getElement("fhRegistro", 0).getText();
					// monCD is the only field not kept as text; Tools.decimalFromElement converts
					// it to a Double.
					Double monCD = Tools.decimalFromElement(returnsPaymentObject.getElement("monCD", 0));
					String nomArchivo = returnsPaymentObject.getElement("nomArchivo", 0).getText();
					String nomBeneficiario = returnsPaymentObject.getElement("nomBeneficiario", 0).getText();
					String nomCredito = returnsPaymentObject.getElement("nomCredito", 0).getText();
					String nomDebito = returnsPaymentObject.getElement("nomDebito", 0).getText();
					String numCuentaBenef = returnsPaymentObject.getElement("numCuentaBenef", 0).getText();
					String numCuentaOrden = returnsPaymentObject.getElement("numCuentaOrden", 0).getText();
					String numTarjetaBenef = returnsPaymentObject.getElement("numTarjetaBenef", 0).getText();
					String tipDevolucion = returnsPaymentObject.getElement("tipDevolucion", 0).getText();
					String desMotivo = returnsPaymentObject.getElement("desMotivo", 0).getText();
					String desSugerencia = returnsPaymentObject.getElement("desSugerencia", 0).getText();					
					
					// Twenty of the 21 arguments are Strings, so a swapped pair still compiles;
					// the order must match the ReturnsPayment constructor.
					ReturnsPayment returnsPayment = new ReturnsPayment(
							codBancoBen,
							codBancoDestino,
							codBancoOrden,
							codCuentaOrd,
							codDevolucion,
							codOficinaBenef,
							codOficinaOrden,
							codRefOriginal,
							fhDevolucion,
							fhRegistro,
							monCD,
							nomArchivo,
							nomBeneficiario,
							nomCredito,
							nomDebito,
							numCuentaBenef,
							numCuentaOrden,
							numTarjetaBenef,
							tipDevolucion,
							desMotivo,
							desSugerencia
						);
	
					returnsPaymentList.addReturnsPayment(returnsPayment);
				}
			}
		}
		
		return returnsPaymentList;
	}

	/**
	 * Returns null when the toolbox, its application or the application context is missing. The
	 * context is only checked here and is not used to build the body.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code) {
		BuzzApplication application = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		Context context = null;
		XmlHttpClient.RequestInformation request = null;
		if (application != null) {
			context = application.getApplicationContext();
		}

		if (context != null) {
			// The bbva root wraps the code and the three session values the constructor captured.
			Element body = new Element("bbva", new Element[] {
					new Element("cod").setText(code),
					new Element("idSesion").setText(getIdSesion()),
					new Element("numTarjeta").setText(getNumCard()),
					new Element("numCliente").setText(getNumClient())});

			// generateBody turns the element tree into an XML string, which is wrapped as an
			// XMLRequestInformation.
			String xml = XmlHttpOperation.XmlRequestInformation.generateBody(body);
			request = new XmlHttpClient.XMLRequestInformation(xml);
		}
		return request;
	}
	
	
	public ReturnsPaymentList getReturnsList() {
		return returnList;
	}	
	
	// Parses content with an unsupported mime-type as XML anyway
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType, String encoding) throws IOException {
    	byte[] responseBytes = null;
    	DocumentParserResponse response = getResponse();
        if (response != null) {
            try {
            	// Forces text/xml as the content type but keeps the reported encoding, so the
            	// normal XML parser handles the stream.
            	responseBytes = response.processContent(stream, "text/xml", encoding);
            } catch (IOException e) {
                // A read failure is recorded in hasError and null is returned instead of the
                // exception being passed on; with no response object, null is returned as well.
                hasError = true;
            }
        }
        return responseBytes;
    }		
	
}
