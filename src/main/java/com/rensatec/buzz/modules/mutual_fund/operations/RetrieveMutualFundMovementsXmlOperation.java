/*
 * Builds the BM1003 XML request that fetches a mutual fund's movement history, and parses the
 * reply. The constructor stores the session, contract and card identifiers. setup turns them into
 * the request body, always asking for page 1. processResponse checks the root element name and
 * codRespuesta. A code of "0" leads processXmlResponse to fill movementList and mutualFundDetails;
 * other codes record error state. Callers read the parsed results through getMovementList,
 * getMutualFundDetails and getMutualFundId after processing.
 */
package com.rensatec.buzz.modules.mutual_fund.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.MutualFundMovementList;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

public class RetrieveMutualFundMovementsXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveMutualFundMovementsXmlOperation";
    /**
     * Expected reply shape: a BM1003 root with a response code and description, repeated
     * lisMovimientos entries with five fields each, and the indMovimiento and pagina fields.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription("BM1003",
            new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta"),
            new ElementDescription("lisMovimientos",
            	new ElementDescription("descripcion"),
				new ElementDescription("fecha"),
				new ElementDescription("numAcciones"),
				new ElementDescription("cantAccion"),
				new ElementDescription("cantSaldo")
			),
			new ElementDescription("indMovimiento"),
			new ElementDescription("pagina")
    ));
    
    /**
     * Stays null until a "0" response is parsed. Each parse replaces it with a new list.
     */
    private MutualFundMovementList movementList;
    
    protected String idSesion;
    protected String numContrato;
    protected String numTarjeta;
    private MutualFund.MutualFundDetails mutualFundDetails;
    private String MutualFundId;
            

    public RetrieveMutualFundMovementsXmlOperation(final ToolBox toolbox, final String idSesion, final String numContrato, final String numTarjeta) {
        super(toolbox, RESPONSE_DECLARATION, "BM1003");
        this.idSesion = idSesion;
        this.numContrato = numContrato;
        this.numTarjeta = numTarjeta;
    }

    @Override
    public boolean mustBeLoggedIn() {
        // No logged-in state is demanded here; the session id travels inside the request body.
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // The request is built only when a code is set; otherwise it stays as super.setup left it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, idSesion, numContrato, numTarjeta);
        }
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    /**
     * The access, transaction and OTP hooks are empty, so no password or OTP is added to this
     * request.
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
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getNumContrato() {
        return numContrato;
    }

    public String getNumTarjeta() {
        return numTarjeta;
    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    public String getSlodErrorCode() {
        return getErrorCode();
    }

    //-- Request creation

    private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, final String cod, final String idSesion, final String numContrato, final String numTarjeta) {
        XmlHttpClient.RequestInformation request = null;
        Context context = null;
        // A null toolbox, application or context makes this return null, and then no request is
        // sent.
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            final String content = XmlHttpOperation.XmlRequestInformation.generateBody(
                                                                      new Element("bbva",
                                                                                  new Element("cod").setText(cod),
                                                                                  new Element("idSesion").setText(idSesion),
                                                                                  new Element("numContrato").setText(numContrato),
                                                                                  new Element("numPagina").setText("1"),
                                                                                  new Element("numTarjeta").setText(numTarjeta)
                                                                      )
                    );
            request = new XmlHttpClient.XMLRequestInformation(content);
        }
        return request;
    }

    //-- Response processing

    @Override
    protected void processResponse() {
        // Clears error state from any earlier run before the new reply is evaluated.
        clearError();
        if (rootElement != null) {
            // The root must be named after the operation code. Any other root takes the generic
            // error branch with an empty error code.
            if (code.equals(rootElement.getName())) {
                errorCode = rootElement.getElement("codRespuesta").getText();
                if (!errorCode.equals("0")){
                    hasError = true;
                    errorCodeMessage = rootElement.getElement("desRespuesta").getText();
                    Result.ResultCode error;
                    // A "-2" code whose message is exactly "NO EXISTEN MOVIMIENTOS" gives an ok
                    // result, but hasError stays true and no movements are parsed.
                    if (errorCode.equals("-2") && errorCodeMessage.equals("NO EXISTEN MOVIMIENTOS")){
                    	error = Result.resultCodeForString("ok");
                    }else{
                    	error = Result.resultCodeForString("error");
                    }
                    // All three branches pass the same trailing arguments: 6 and the session's
                    // configured minimum milliseconds.
                    result = new Result(error,
                                        null, null,
                                        errorCodeMessage,
                                        Integer.valueOf(6),
                                        Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));
                }else {
                    descriptionMessage = rootElement.getElement("desRespuesta").getText();
                    result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "", Integer.valueOf(6), Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));
                    // Movements and details are parsed only on the success path.
                    processXmlResponse(rootElement);
                }
            } else {
                hasError = true;
                errorCode = "";
                errorCodeMessage = getString(R.string.slod_generic_error);
                result = new Result(Result.resultCodeForString("error"),
                                    null, "",
                                    errorCodeMessage,
                                    Integer.valueOf(6),
                                    Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));
            }
        }
    }

    /**
     * Parses the xml response.
     * 
     * @param response
     *            the response
     */
    @Override
    public void processXmlResponse(final Element response) {
    	// The movements are parsed first, then the paging details, both from the same root
    	// element.
    	parseMutualFundListMovements(response);
		getMutualFundDetailsFromXML(response);
    }

	/**
	 * Gets the mutual fund details from xml.
	 * 
	 * @param response
	 *            the response
	 */
	private void getMutualFundDetailsFromXML(final Element response) {
		// Cleared first, so the field stays null if reading one of the elements below fails.
		mutualFundDetails = null;
		final Element codRespuesta = response.getElement("codRespuesta");
		final String codRespuestaText = codRespuesta.getText();
		
		final Element desRespuesta = response.getElement("desRespuesta");
		final String desRespuestaText = desRespuesta.getText();

		final Element indMovimiento = response.getElement("indMovimiento");
		final String indMovimientoText = indMovimiento.getText();
		
		final Element pagina = response.getElement("pagina");
		final String paginaText = pagina.getText();
		
		mutualFundDetails = new MutualFund.MutualFundDetails(null,
				codRespuestaText,
				desRespuestaText,
				indMovimientoText, 
				paginaText);
		// The value returned by getMutualFundId is the indMovimiento text, not a separate fund
		// identifier field.
		MutualFundId = indMovimientoText;
	}
	public MutualFund.MutualFundDetails getMutualFundDetails(){
		return mutualFundDetails;
	}
	public String getMutualFundId(){
		return MutualFundId;
	}

	/**
	 * Parses the mutual fund list movements.
	 * 
	 * @param response
	 *            the response
	 */
	private void parseMutualFundListMovements(final Element response) {
		final int lengthLisMovFondosMutuales = response
				.getElementCount("lisMovimientos");
		movementList = new MutualFundMovementList();
		long originalOrder;
		if (lengthLisMovFondosMutuales > 0) {
			// The numbering counts down from the entry count, so with 3 entries the first in the
			// XML gets 3 and the last gets 1. Skipped null entries do not use up a number.
			originalOrder = lengthLisMovFondosMutuales;
			for (int i = 0; i < lengthLisMovFondosMutuales; i++) {
				final Element lisMovFondosMutuales = response
						.getElement("lisMovimientos",i);
				if(lisMovFondosMutuales != null){
					String description = lisMovFondosMutuales.getElement("descripcion",0).getText();
					// Slashes in the date text are replaced with dashes before Tools.parseVEDate
					// reads it.
					Date date = Tools.parseVEDate(lisMovFondosMutuales.getElement("fecha",0).getText().replace("/", "-"));
					String numActions = lisMovFondosMutuales.getElement("numAcciones",0).getText();
					Double cantActions = Tools.decimalFromElement(lisMovFondosMutuales.getElement("cantAccion",0));
					Double cantSaldo = Tools.decimalFromElement(lisMovFondosMutuales.getElement("cantSaldo",0));
					// Every parsed movement is tagged with the "Bs." currency.
					MutualFundMovement mutualfundsmov = new MutualFundMovement(description, date, numActions, cantActions, cantSaldo, "Bs.");
					mutualfundsmov.setOriginalOrder(originalOrder--);
					getMovementList().addMovement(mutualfundsmov);
				}
			}
		}
	}

	public MutualFundMovementList getMovementList() {
		return movementList;
	}

}
