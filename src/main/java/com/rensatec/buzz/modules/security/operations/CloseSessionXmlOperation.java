package com.rensatec.buzz.modules.security.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * <p>Operation that calls to WS to close the current session.</p>
 */
public class CloseSessionXmlOperation extends BaseXmlOperation {
	
	/** OperationID */
	public static String OPERATION_ID = "BBVA.Buzz.CloseSessionXmlOperation";
	
	/** XML Root element id */
	private static final String ROOT_NODE_ID = "BM2001";
	/** Document declaration */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
				new ElementDescription[] {
					new ElementDescription(ROOT_NODE_ID, new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
						})
				}
		);

	/** host session id */
	private String idUser;
	/** client number */
	private String clientNumber;
	/** true when the user asked for the close, false when the session timed out */
	private final boolean isOnDemand;

	/**
	 * Creates a close the user asked for.
	 */
	public CloseSessionXmlOperation(ToolBox toolbox) {
		this(toolbox, true);
	}

	public CloseSessionXmlOperation(ToolBox toolbox, boolean isOnDemand) {
		super(toolbox, RESPONSE_DECLARATION, ROOT_NODE_ID);
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.idUser = sessionUser.getHostSessionId();
		this.clientNumber = sessionUser.getClientNumber();
		this.isOnDemand = isOnDemand;
	}

	/**
	 * The close is sent whatever the local login state is.
	 */
	@Override
	public boolean mustBeLoggedIn() {
		return false;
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
	public String getProcess() {
		return getString(R.string.exit);
	}

	/**
	 * The close response carries no body besides codRespuesta and desRespuesta.
	 */
	@Override
	protected void processXmlResponse(Element rootElement) {}

	public boolean isOnDemand() {
		return isOnDemand;
	}

	/**
	 * Builds the body with cod, idSesion and numCliente. Returns null without an application
	 * context.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
		Context appContext = (application != null) ? application.getApplicationContext() : null;
		if (appContext != null) {
			String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
					new Element("cod").setText(code),
					new Element("idSesion").setText(idUser),
					new Element("numCliente").setText(clientNumber)));
			request = new XmlHttpClient.XMLRequestInformation(body);
		}
		return request;
	}
}
