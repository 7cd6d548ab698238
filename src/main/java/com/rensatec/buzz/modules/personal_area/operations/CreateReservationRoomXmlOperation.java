/*
 * Sends a BM1505 XML request that books a room for the logged session user and turns a successful
 * reply into a Result. The constructor copies the host session id, cedula, client number and last
 * user name from the session, together with the slot, room, date and account passed in. setup then
 * builds the request from those fields, but only when the inherited code is non-empty. Replies in
 * an unsupported content type are still parsed as XML. processXmlResponse reads nothing, so the
 * outcome comes only from processResponse checking errorCode.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.Room;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CreateReservationRoomXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.CreateReservationRoomXmpOperation";

	private List<Room> roomList;

	/**
	 * The expected reply is a BM1505 element holding only codRespuesta and desRespuesta, so no
	 * booking data comes back beyond the answer code and text.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
		new ElementDescription("BM1505", new ElementDescription[] {
			new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")
		})
	});

	private String idSession;
	private String identification;
	private String codDatetime;
	private String codClient;
	private String nameClient;
	private String codRoom;
	private String date;
	private String numberAccount;

	/**
	 * Session values are read once here, so a later change to the session does not reach this
	 * request. The toolbox, its session and the session user must be non-null or construction
	 * throws NullPointerException.
	 */
	public CreateReservationRoomXmlOperation(ToolBox toolbox,String codDateTime,String codRoom,String date, String account) {
		super(toolbox, RESPONSE_DECLARATION, "BM1505");

		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		idSession = sessionUser.getHostSessionId();
		identification = sessionUser.getNumCedula();
		codDatetime = codDateTime;
		codClient = sessionUser.getClientNumber();
		nameClient = session.getLastLoggedUserName();
		this.codRoom = codRoom;
		this.date = date;
		this.numberAccount = account;
	}

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		// With an empty code, request is not assigned here and keeps whatever super.setup left in
		// it.
		if(!TextUtils.isEmpty(code)){
			request = createRequest(toolbox,code, idSession, identification, codDatetime, codClient, nameClient, codRoom, date, numberAccount);
		}

	}

	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,String code, String idSession, String identification,
										 String codDatetime, String codClient, String nameClient,
										 String codRoom, String date, String numberAccount) {

		XmlHttpClient.RequestInformation request = null;

		// A null toolbox, application or application context each make createRequest return null
		// instead of a request.
		final BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
		final Context context = app != null ? app.getApplicationContext() : null;
		if (context != null) {
			// The body is a bbva root whose children appear in this order: cod, idSesion,
			// numCedula, codHorario, numCliente, desNombre, codSala, fecha, numCuenta.
			final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element(
					"bbva",
					new Element[] { new Element("cod").setText(code),
							new Element("idSesion").setText(idSession),
							new Element("numCedula").setText(identification),
							new Element("codHorario").setText(codDatetime),
							new Element("numCliente").setText(codClient),
							new Element("desNombre").setText(nameClient),
							new Element("codSala").setText(codRoom),
							new Element("fecha").setText(date),
							new Element("numCuenta").setText(numberAccount)}));

			request = new XmlHttpClient.XMLRequestInformation(body);

		}
		return request;
	}

	/**
	 * Content the client does not support is parsed as text/xml whatever type the server declared.
	 * An IOException is caught, sets hasError and yields null, and a missing parser response also
	 * yields null.
	 */
	@Override
	public byte[] processUnsupportedContent(final InputStream contentStream, final String contentType, final String contentEncoding)
			throws IOException {
		byte[] res = null;
		final DocumentParserResponse xmlResponse = getResponse();
		if (xmlResponse != null) {
			try {
				res = xmlResponse.processContent(contentStream, "text/xml", contentEncoding);
			} catch (IOException e) {
				hasError = true;
			}
		}
		return res;
	}

	@Override
	protected void processXmlResponse(Element response) {
	}

	@Override
	public String getProcess(){
		return "";
	}
	@Override
	public boolean mustBeLoggedIn() {
		return false;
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
	 * Only errorCode "0" builds a new Result here, using the success message, the "ok" code, and 6
	 * and -1 as its last two arguments. Any other code leaves result as the parent's
	 * processResponse left it.
	 */
	@Override
	protected void processResponse() {
		super.processResponse();
		if (errorCode.equals("0")){
			String message = getSuccessMessage();
			Result.ResultCode success = Result.resultCodeForString("ok");
			result = new Result(success,null,null,message,6,-1);
		}
	}
}
