/*
 * Asks the server how many checkbooks may be requested for one account, sending the session id,
 * card number, profile code and account number. The constructor copies the session values, and
 * setup builds the request from them. processXmlResponse stores the cantPermitidas count and sets
 * a warning Result when it is missing or not positive. processResponse separately sets a warning
 * for error codes "-1" and "-2".
 */
package com.rensatec.buzz.modules.check_book.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveCheckbookQtyAllowedXmlOperation extends BaseXmlOperation {

	public static final String OPERATION_ID = "BBVA.Buzz.RetrieveCheckbookQtyAllowedXmlOperation";
	private static DocumentDescription RESPONSE_DECLARATION = null;

	private String sessionId;
	private String cardNumber;
	private String codeProfile;
	private String accountNumber;
	private Integer checkbookQtyAllowed;

	static {

		RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
				new ElementDescription("BM0206", new ElementDescription[] {
						new ElementDescription("codRespuesta"),
						new ElementDescription("desRespuesta"),
						new ElementDescription("cantPermitidas") }) });
	}

	/**
	 * pToolBox, its session and the session user must be non-null; all values are copied once
	 * here.
	 */
	public RetrieveCheckbookQtyAllowedXmlOperation(ToolBox pToolBox,
			String pAccountNumber) {
		super(pToolBox, RetrieveCheckbookQtyAllowedXmlOperation.RESPONSE_DECLARATION,
				"BM0206");
		Session session = pToolBox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		sessionId = sessionUser.getHostSessionId();
		cardNumber = sessionUser.getCardNumber();
		codeProfile = sessionUser.getCodeProfile();
		accountNumber = pAccountNumber;
	}

	/**
	 * Yields null when the toolbox, application or context is absent; otherwise the body holds
	 * cod, idSesion, numTarjeta, numCuenta and codPerfil in that order, all read from fields.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox pToolbox) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication app = null;
		if (pToolbox != null) {
			app = pToolbox.getApplication();
		}
		Context context = null;
		if (app != null) {
			context = app.getApplicationContext();
		}

		if (context != null) {
			Element document = new Element("bbva", new Element[] {
					new Element("cod").setText(code),
					new Element("idSesion").setText(sessionId),
					new Element("numTarjeta").setText(cardNumber),
					new Element("numCuenta").setText(accountNumber),
					new Element("codPerfil").setText(codeProfile) });

			String body = XmlHttpOperation.XmlRequestInformation.generateBody(document);

			request = new XmlHttpClient.XMLRequestInformation(body);
		}

		return request;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		request = createRequest(toolbox);
	}

	@Override
	public String getProcess() {
		return getString(R.string.request_checkbook);
	}

	/**
	 * After base handling, codes "-1" and "-2" become a warning that carries errorCodeMessage as
	 * the base left it; other codes keep the base result.
	 */
	@Override
	protected void processResponse() {
		super.processResponse();

		if (errorCode.equals("-2") || errorCode.equals("-1")) {
			Result.ResultCode resultCode = Result.resultCodeForString("warning");
			result = new Result(resultCode, null, "", errorCodeMessage,
			        6, -1);
		}
	}

	/**
	 * A count of 0 or less gives the same error_limit_checkbook warning as an absent element, but
	 * only the absent case leaves checkbookQtyAllowed null.
	 */
	@Override
	protected void processXmlResponse(Element pRootElement) {
		Element qtyAllowedE = pRootElement.getElement("cantPermitidas");
		if (qtyAllowedE != null) {
			checkbookQtyAllowed = qtyAllowedE.getInteger();
			if (checkbookQtyAllowed <= 0) {
				Result.ResultCode resultCode = Result.resultCodeForString("warning");
				result = new Result(resultCode, null, "",
						getString(R.string.error_limit_checkbook),
				        6, -1);
			}
		} else {
			Result.ResultCode resultCode = Result.resultCodeForString("warning");
			result = new Result(resultCode, null, "",
					getString(R.string.error_limit_checkbook),
			        6, -1);
		}
	}

	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	/**
	 * Null until a reply containing cantPermitidas has been parsed.
	 */
	public Integer getCheckbookQtyAllowed() {
		return checkbookQtyAllowed;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

}
