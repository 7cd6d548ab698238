/*
 * Runs the detail screen of one term investment, identified by a string id. newInstance builds the
 * process and starts it. invokeRetrieveTermInvestmentOperation sends a retrieve request and raises
 * the loading flag. onNotificationPosted takes the matching response, stores its details on the
 * TermInvestment that the session's list holds, and lowers the flag. getTermInvestment looks the
 * entry up in the session on every call instead of keeping a reference, so it always reflects the
 * session's current list.
 */
package com.rensatec.buzz.modules.term_investment.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TermInvestmentList;
import com.rensatec.buzz.modules.term_investment.operations.RetrieveTermInvestmentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class TermInvestmentDetailProcess extends BaseLoggedProcess {
	private String termInvestmentId;
	/**
	 * True from the moment a retrieve request is sent until its response is handled. Callers can
	 * also change it through setLoadingData. Because it is atomic, the setters and the response
	 * handler can touch it without extra locking.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	/**
	 * The constructor is private, so instances come only from newInstance, and each one is started
	 * before it is returned.
	 */
	private TermInvestmentDetailProcess(String termInvestmentId) {
		this.termInvestmentId = termInvestmentId;
	}

	public static TermInvestmentDetailProcess newInstance(Activity activity, String termInvestmentId) {
		// Keeps any previous instances, since removePreviousInstances is false.
		return newInstance(activity, termInvestmentId, false);
	}

	public static TermInvestmentDetailProcess newInstance(
			Activity act,
			String termInvestmentId,
			boolean removePreviousInstances) {

		TermInvestmentDetailProcess process = new TermInvestmentDetailProcess(termInvestmentId);
		// The removePreviousInstances choice is passed straight to the base class start.
		process.start(act, removePreviousInstances);
		return process;
	}

	public String getTermInvestmentId() {
		return termInvestmentId;
	}

	public TermInvestment getTermInvestment() {
		// Stays null when there is no session, no term investment list, or no entry matching
		// termInvestmentId.
		TermInvestment result = null;

		Session session = getSession();
		if (session != null) {
			TermInvestmentList termInvestmentList = session.getTermInvestmentList();
			if (termInvestmentList != null) {
				result = termInvestmentList.getTermInvestmentFromTermInvestmentIdentifier(termInvestmentId);
			}
		}

		return result;
	}

	public void setLoadingData(boolean loading) {
		isLoadingData.set(loading);
	}

	public boolean isLoadingData() {
		return isLoadingData.get();
	}

	public void clearTermInvestmentData() {
		// Drops only the cached details, so the next retrieve has to fill them again. Does nothing
		// when the entry can't be found.
		TermInvestment termInvestment = getTermInvestment();
		if (termInvestment != null) {
			termInvestment.setDetails(null);
		}
	}

	public XmlHttpClient.OperationInformation invokeRetrieveTermInvestmentOperation() {
		// New RetrieveTermInvestmentXmlOperation
		XmlHttpClient.OperationInformation result = null;

		ToolBox toolbox = getToolBox();
		Session session = getSession();
		SessionUser sessionUser = session.getSessionUser();
		String termInvestmentId = getTermInvestmentId();

		// A request is sent only when there is a toolbox and a non-empty id. Otherwise the method
		// returns null and leaves the loading flag unchanged.
		if (toolbox != null && !( TextUtils.isEmpty(termInvestmentId) )) {
			// The flag is raised before the operation is invoked, so it is already set by the time
			// onNotificationPosted can clear it.
			isLoadingData.set(true);

			RetrieveTermInvestmentXmlOperation operation;

			operation = new RetrieveTermInvestmentXmlOperation(toolbox,
					sessionUser.getHostSessionId(),
					termInvestmentId,
					sessionUser.getCardNumber());

			// The information that invokeOperation returns for the queued request is handed back
			// to the caller.
			result = invokeOperation(operation);
		}
		return result;
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		super.onNotificationPosted(notification, info);

		// A retrieve response clears the loading flag whether or not it succeeded, after any
		// details have been stored, so a failed reply also ends the loading state.
		if (RetrieveTermInvestmentXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			// A response of any other parsed type is ignored and leaves the loading flag set.
			if (document instanceof RetrieveTermInvestmentXmlOperation) {
				RetrieveTermInvestmentXmlOperation response = (RetrieveTermInvestmentXmlOperation) document;
				if (successfulResponse(response)) {
					updateFromRetrieveCardResponse(response);
				}
				isLoadingData.set(false);
			}
		}
	}

	private void updateFromRetrieveCardResponse(RetrieveTermInvestmentXmlOperation response) {
		Session session = getSession();

		if (session != null && response != null) {
			TermInvestmentList termInvestmentList = session.getTermInvestmentList();
			if (termInvestmentList != null) {
				// The target entry is looked up by the account number that the response carries,
				// not by this process's termInvestmentId.
				TermInvestment termInvestment = termInvestmentList.getTermInvestmentFromTermInvestmentIdentifier(response.getAccountNumber());
				if (termInvestment != null) {
					TermInvestment.TermInvestmentDetails termInvestmentDetails = response.getTermInvestmentDetails();

					// Replaces any earlier details, including with null if the response carried
					// none.
					termInvestment.setDetails(termInvestmentDetails);
				}
			}
		}
	}
}
