package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CoordinatesWrapper;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Login operation, either with identification and password or with coordinates.
 */
public class LoginXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.LoginXmlOperation";

    /**
     * A static object shared by every login instance. Body generation for both phases synchronizes
     * on it, so only one body is built at a time across instances.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_REQUEST_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription(
	    "login-response",
	    new ElementDescription[] {
		    new ElementDescription("estado"),
		    new ElementDescription("cod-resp"),
		    new ElementDescription("desc"),
		    new ElementDescription("tarjeta"),
		    new ElementDescription("cliente"),
		    new ElementDescription("aplica-cord"),
		    new ElementDescription("coordenada-num"),
		    new ElementDescription("coordenada-pos"),
		    new ElementDescription("idsesion-host"),
		    new ElementDescription("idsesion-dist"),
		    new ElementDescription("tarj-metrica")}) });

    /** Session user. */
    private SessionUser sessionUser;

    /** Set of coordinates */
    private CoordinatesWrapper coordinates;

    private String identification;

    private String password;

    private boolean applyCoordinates;

    /** State of a login with a one-time password, which must set a new access password. */
    private static final String OTP_ACCESS_STATUS = "askNewPasswordENPP_CAS.jsp";

    private boolean otpAccess;

    private String userId;

    private String coordinateValue;

    /**
     * Instantiates a new login xml operation.
     * 
     * @param toolbox the toolbox
     * @param userId the user id
     * @param identification the identification
     * @param password the password
     */
    public LoginXmlOperation(ToolBox toolbox, String userId, String identification, String password) {
	// Phase-one constructor. The password must be non-empty: an empty one routes setup to the
	// coordinate path, where coordinates is null.
	super(toolbox, RESPONSE_DECLARATION, "login-response");
	this.userId = userId;
	this.identification = identification;
	this.password = password;
	this.coordinates = null;
    }

    /**
     * Instantiates a new login xml operation.
     * 
     * @param toolbox the toolbox
     * @param coordinates the coordinates
     * @param coordinateValue the coordinate value
     */
    public LoginXmlOperation(ToolBox toolbox, CoordinatesWrapper coordinates, String coordinateValue) {
	// Phase-two constructor. The null password is what makes setup choose the coordinate request.
	// userId and identification stay null, so getIdentification returns null.
	super(toolbox, RESPONSE_DECLARATION, "login-response");
	this.password = null;
	this.coordinates = coordinates;
	this.coordinateValue = coordinateValue;
    }

    /***
     * Informs if the operation must be performed only when the user is logged in.
     * 
     * @return false
     */
    @Override
    public boolean mustBeLoggedIn() {
	// Login runs before any session exists.
	return false;
    }

    /**
     * Setup the underlying operation.
     */
    @Override
    public void setup() {
	super.setup();
	// A failed pinning check in super.setup() leaves no url, and the login then sends nothing.
	boolean pinningFailed = url == null;

	/* Set the completion notification operation identifier. */
	notificationToPost = OPERATION_ID;

	/* Create the request information. */
	url = setupBaseUrl(0);

	// Without a password the login is done with coordinates
	if (TextUtils.isEmpty(password)) {
	    clearCookies = true;
	    url = setupBaseUrl(0);
	    // A null or empty password selects the coordinate login.
	    request = createRequest(toolbox, coordinates, coordinateValue);
	} else {
	    clearCookies = true;
	    url = setupBaseUrl(0);
	    request = createRequest(toolbox, identification, password);
	}
	if (pinningFailed) {
	    url = null;
	}

    }

    /**
     * Retrieves the BBVA method.
     * 
     * @return the BBVA method.
     */
    @Override
    public int getBbvaMethod() {
	return 0;
    }

    @Override
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {

    }

    @Override
    public void addOtpSecurity(String otp) {
    }

    /**
     * Retrieves the message which is informed upon a successful operation.
     * 
     * @return the localized message to show when the operation is successful.
     */
    @Override
    public String getSuccessMessage() {
	return getString(R.string.operation_success);
    }

    /**
     * Gets the process.
     * 
     * @return the process
     */
    @Override
    public String getProcess() {
	return getString(R.string.client_access);
    }

    /**
     * Retrieves the Slod error code.
     * 
     * @return String containing the Slod error code
     */
    public String getSlodErrorCode() {

	return getErrorCode();
    }

    /**
     * Private method to create the XML request.
     * 
     * @param toolbox the toolbox to use
     * @param identification the identification
     * @param password the user password
     * @return request information
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String identification, String password) {

	final BuzzApplication buzzapp = (toolbox != null ? toolbox.getApplication() : null);
	final Context context = (buzzapp != null ? buzzapp.getApplicationContext() : null);

	XmlHttpClient.RequestInformation request = null;

	if (context != null) {

	    if (identification != null) {
		// Identification is trimmed and upper-cased, so " ab12 " is sent as "AB12". The password
		// is upper-cased only: "ab 1" becomes "AB 1". A null value is sent as an empty string.
		identification = identification.trim().toUpperCase(Tools.getStringCaseComparisonLocale());
	    } else {
		identification = "";
	    }

	    if (password != null) {
		password = password.toUpperCase(Tools.getStringCaseComparisonLocale());
	    } else {
		password = "";
	    }

	    String contentBody;

	    synchronized (PARAMETERS_REQUEST_GENERATOR) {

		// Phase one sends fase "1", tarjeta, clave and version "3".
		contentBody = XmlHttpOperation.XmlRequestInformation.generateBody(
			new Element("login",
				new Element[] { new Element("fase").setText("1"),
					new Element("tarjeta").setText(identification),
					new Element("clave").setText(password), new Element("version").setText("3") }));

	    }
	    request = new XmlHttpClient.XMLRequestInformation(contentBody);
	}

	return request;
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, CoordinatesWrapper coordinates, String coordinateValue) {

	final BuzzApplication buzzapp = (toolbox != null ? toolbox.getApplication() : null);
	final Context context = (buzzapp != null ? buzzapp.getApplicationContext() : null);

	XmlHttpClient.RequestInformation request = null;
	// coordinates is read before the context check, so it must be non-null even when no request is
	// built.
	String coordinateCardNumber = coordinates.getCoordinateCardNumber();
	String distributedSessionId = coordinates.getDistributedSessionId();
	String cardNumber = coordinates.getIdentification();

	if (context != null) {

	    if (coordinateCardNumber != null) {
		// Only the coordinate card number is upper-cased. coordinateValue and the identification
		// are sent as given, and a null distributed session id is sent as empty.
		coordinateCardNumber = coordinateCardNumber.toUpperCase(Tools.getStringCaseComparisonLocale());
	    } else {
		coordinateCardNumber = "";
	    }

	    if (distributedSessionId == null) {
		distributedSessionId = "";
	    }

	    String contentBody;

	    synchronized (PARAMETERS_REQUEST_GENERATOR) {
		PARAMETERS_REQUEST_GENERATOR.clear();
		// Phase two sends back the idsesion-dist that the phase-one response supplied through
		// CoordinatesWrapper.
		contentBody = XmlHttpOperation.XmlRequestInformation.generateBody(
			new Element("login",
				new Element[] { new Element("fase").setText("2"),
					new Element("coordenada-num").setText(coordinateCardNumber),
					new Element("coordenada-val").setText(coordinateValue),
					new Element("idsesion-dist").setText(distributedSessionId),
					new Element("tarjeta").setText(cardNumber), new Element("version").setText("3") }));
	    }
	    request = new XmlHttpClient.XMLRequestInformation(contentBody);
	}

	return request;
    }

    /**
     * Processes the response document and builds the operation result.
     */
    @Override
    public void processResponse() {
	/* Clear all errors from prior operations. */
	clearError();

	/* Verify if the operation returned a valid document root element. */
	if (rootElement != null) {
	    // A root element whose name differs from code gives a generic error result with an empty
	    // errorCode. cod-resp "0" means success; any other value gives an error result using desc.
	    if (code.equals(rootElement.getName())) {
		errorCode = rootElement.getElement("cod-resp").getText();

		/* Check the slod error code to see if there are no errors in operation response */
		if (!errorCode.equals("0")) {
		    hasError = true;
		    errorCodeMessage = rootElement.getElement("desc").getText();

		    // Operation error so generate with error result
		    result = new Result(Result.resultCodeForString("error"), null, "", errorCodeMessage, Integer.valueOf(6),
			    Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));

		} else {

		    descriptionMessage = rootElement.getElement("desc").getText();

		    // operation completed successfully, generate with ok result
		    result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, "", Integer.valueOf(6),
			    Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));

		    // Runs only on success, so coordinates and sessionUser are updated only when cod-resp
		    // is "0".
		    processXmlResponse(rootElement);
		}
	    } else {
		hasError = true;
		errorCode = "";
		errorCodeMessage = getString(R.string.slod_generic_error);
		result = new Result(Result.resultCodeForString("error"), null, "", errorCodeMessage, Integer.valueOf(6),
			Integer.valueOf(toolbox.getSession().getConfiguredMinimumMilliseconds()));
	    }
	} else {
	    setGeneralError();
	}
    }

    /**
     * Callback handler when the response content has been successfully transformed in a document root element.
     * 
     * @param rootElement the root element
     */
    @Override
    protected void processXmlResponse(Element rootElement) {

	/* check if <aplica-cord> element is present in xml result */
	int applies = ((rootElement.getElement("aplica-cord") != null) ? rootElement.getElement("aplica-cord")
		.getInteger() : 0);

	/* set <aplica-cord> property */
	applyCoordinates = (applies == 1) ? true : false;

	otpAccess = (rootElement.getElement("estado") != null)
		&& OTP_ACCESS_STATUS.equals(rootElement.getElement("estado").getText());

	// applyCoordinates is true only when aplica-cord is exactly 1; a missing element counts as 0.
	// Each value below stays null when its element is missing.
	String coordNumber = null;
	String coordPosition = null;
	String coordDistSession = null;
	String coordHostSession = null;
	String coordClient = null;
	String coordCard = null;
	String coordMetric = null;

	if (rootElement.getElement("coordenada-num") != null) {
	    coordNumber = rootElement.getElement("coordenada-num").getText();
	}

	if (rootElement.getElement("coordenada-pos") != null) {
	    coordPosition = rootElement.getElement("coordenada-pos").getText();
	}

	if (rootElement.getElement("idsesion-dist") != null) {
	    coordDistSession = rootElement.getElement("idsesion-dist").getText();
	}

	// coordinates is replaced only when number, position and distributed session are all
	// non-empty. Otherwise it keeps its constructor value: null for phase one, or the passed
	// wrapper for phase two.
	if (!TextUtils.isEmpty(coordNumber) && !TextUtils.isEmpty(coordPosition)
		&& !TextUtils.isEmpty(coordDistSession)) {
	    this.coordinates = new CoordinatesWrapper(coordNumber, coordPosition, coordDistSession,
		    identification != null ? identification.trim().toUpperCase(Tools.getStringCaseComparisonLocale()) : null);
	}

	if (rootElement.getElement("idsesion-host") != null) {
	    coordHostSession = rootElement.getElement("idsesion-host").getText();
	}

	if (rootElement.getElement("cliente") != null) {
	    coordClient = rootElement.getElement("cliente").getText();
	}

	if (rootElement.getElement("tarjeta") != null) {
	    coordCard = rootElement.getElement("tarjeta").getText();
	}

	if (rootElement.getElement("tarj-metrica") != null) {
	    coordMetric = rootElement.getElement("tarj-metrica").getText();
	}

	// sessionUser is built only when all four values are non-empty. Otherwise it stays null, so
	// callers must check getSessionUser.
	if (!TextUtils.isEmpty(coordHostSession) && !TextUtils.isEmpty(coordClient)
		&& !TextUtils.isEmpty(coordCard) && !TextUtils.isEmpty(coordMetric)) {
	    this.sessionUser = new SessionUser(coordHostSession, coordCard, coordClient, coordMetric);
	}
    }

    public String getUserId() {
	return userId;
    }

    public String getIdentification() {
	return identification;
    }

    /**
     * Indicates if the token has been cancelled.
     * 
     * @return False
     */
    public boolean isTokenCancellation() {
	return false;
    }

    /**
     * True when the login answered the state that asks for a new access password (a login with a
     * one-time password).
     */
    public boolean isOtpAccess() {
	return otpAccess;
    }

    /**
     * Indicates if the token issue has been expired.
     * 
     * @return False
     */
    public boolean isTokenExpiration() {
	return false;
    }

    /**
     * Gets the apply coordinates.
     * 
     * @return the apply coordinates
     */
    public boolean isApplyCoordinates() {
	return applyCoordinates;
    }

    /**
     * Gets the session user.
     * 
     * @return the session user
     */
    public SessionUser getSessionUser() {
	return sessionUser;
    }

    public CoordinatesWrapper getCoordinates() {
	return coordinates;
    }
}
