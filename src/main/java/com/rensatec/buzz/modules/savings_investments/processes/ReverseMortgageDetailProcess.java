package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.ReverseMortgageList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveReverseMortgageJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateReverseMortgageAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This {@link BaseLoggedProcess} is used to query information of a single
 * reverse mortgage.
 */
public class ReverseMortgageDetailProcess extends BaseLoggedProcess {

	// Reverse mortgage identifier
	private String reverseMortgageId;

	// Indicates whether or not data is being loaded
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	/**
	 * Returns a new instance of {@link ReverseMortgageDetailProcess} for the
	 * given reverse mortgage.
	 * 
	 * @param activity
	 *            current {@link Activity}.
	 * @param reverseMortgageId
	 *            the reverse mortgage identifier.
	 */
	public static ReverseMortgageDetailProcess newInstance(Activity activity,
			String reverseMortgageId) {
		// Passes false for removePreviousInstances, so earlier instances are left in place.
		return newInstance(activity, reverseMortgageId, false);
	}

	/**
	 * Returns a new instance of {@link ReverseMortgageDetailProcess}.
	 * 
	 * @param activity
	 *            current {@link Activity}.
	 * @param reverseMortgageId
	 *            the reverse mortgage identifier.
	 * @param removePreviousInstances
	 *            flag indicating whether or not to remove previous instances.
	 */
	public static ReverseMortgageDetailProcess newInstance(Activity activity,
			String reverseMortgageId, boolean removePreviousInstances) {
		ReverseMortgageDetailProcess process = new ReverseMortgageDetailProcess(
				reverseMortgageId);
		// The process is started before it is returned.
		process.start(activity, removePreviousInstances);
		return process;
	}

	/**
	 * Constructor.
	 * 
	 * @param reverseMortgageId
	 *            the reverse mortgage identifier.
	 */
	private ReverseMortgageDetailProcess(String reverseMortgageId) {
		super();

		// Only the identifier is kept. The reverse mortgage is looked up in the session on every
		// call, so the getters reflect the current session data.
		this.reverseMortgageId = reverseMortgageId;
	}

	/**
	 * Returns the reverse mortgage identifier.
	 * 
	 * @return the reverse mortgage identifier.
	 */
	public String getReverseMortgageId() {
		return reverseMortgageId;
	}

	/**
	 * Returns the reverse mortgage associated to this process instance. If we
	 * were unable to retrieve the information, then a {@code null} value is
	 * returned.
	 * 
	 * @return the reverse mortgage associated to this process instance.
	 */
	public ReverseMortgage getReverseMortgage() {
		// Null when there is no session, no reverse mortgage list, or no entry with this
		// identifier.
		ReverseMortgage reverseMortgage = null;
		Session session = getSession();
		if (session != null) {
			ReverseMortgageList reverseMortgageList = session
					.getReverseMortgageList();
			if (reverseMortgageList != null) {
				reverseMortgage = reverseMortgageList
						.getReverseMortgageFromReverseMortgageIdentifier(reverseMortgageId);
			}
		}
		return reverseMortgage;
	}

	/**
	 * Clears the current reverse mortgage data.
	 */
	public void clearReverseMortgageData() {
		ReverseMortgage reverseMortgage = getReverseMortgage();
		if (reverseMortgage != null) {
			// Unlike a portfolio, clearing details here does not need the session.
			reverseMortgage.setDetails(null);
		}
	}

	/**
	 * Sets the flag indicating whether or not information is being loaded.
	 * 
	 * @param isLoadingData
	 *            new flag value to set.
	 */
	public void setLoadingData(boolean isLoadingData) {
		this.isLoadingData.set(isLoadingData);
	}

	/**
	 * Returns the flag indicating whether or not information is being loaded.
	 * 
	 * @return the flag indicating whether or not information is being loaded.
	 */
	public boolean isLoadingData() {
		return isLoadingData.get();
	}

	/**
	 * Invokes the {@link RetrieveReverseMortgageJsonOperation}. If there were
	 * any errors while creating this operation, then a {@code null} value is
	 * returned.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveReverseMortgageOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		String reverseMortgageId = getReverseMortgageId();
		if ((toolBox != null) && !TextUtils.isEmpty(reverseMortgageId)) {
			// The flag is set only when the request is actually attempted. When the guard fails,
			// null is returned and the flag keeps its previous value. It is cleared only by the
			// matching response or by setLoadingData.
			isLoadingData.set(true);
			RetrieveReverseMortgageJsonOperation retrieveReverseMortgageJsonOperation = new RetrieveReverseMortgageJsonOperation(
					toolBox, this.reverseMortgageId);
			operationInformation = invokeOperation(retrieveReverseMortgageJsonOperation);
		}
		return operationInformation;
	}

	/**
	 * Invokes the {@link UpdateReverseMortgageAliasJsonOperation}. If there
	 * were any errors while creating this operation, then a {@code null} value
	 * is returned.
	 * 
	 * @param newAlias
	 *            the new reverse mortgage alias.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		String reverseMortgageId = getReverseMortgageId();
		if ((toolBox != null) && !TextUtils.isEmpty(reverseMortgageId)) {
			isLoadingData.set(true);
			UpdateReverseMortgageAliasJsonOperation updateReverseMortgageAliasJsonOperation = new UpdateReverseMortgageAliasJsonOperation(
					toolBox, reverseMortgageId, newAlias);
			operationInformation = invokeOperation(updateReverseMortgageAliasJsonOperation);
		}
		return operationInformation;
	}

	// ************************************************************************
	// Notification methods.
	// ************************************************************************

	@Override
	protected void onNotificationPosted(String notification,
			Object notificationMessage) {
		super.onNotificationPosted(notification, notificationMessage);
		if (RetrieveReverseMortgageJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			// The instanceof test also rejects a null parser. In that case the loading flag is not
			// cleared.
			if (jsonParser instanceof RetrieveReverseMortgageJsonOperation) {
				RetrieveReverseMortgageJsonOperation retrieveReverseMortgageJsonOperation = (RetrieveReverseMortgageJsonOperation) jsonParser;
				if (successfulResponse(retrieveReverseMortgageJsonOperation)) {
					updateFromRetrieveReverseMortgageResponse(retrieveReverseMortgageJsonOperation);
				}
				// Cleared whether or not the response succeeded. One flag covers both operations,
				// so the first response to arrive clears it even if the other request is still
				// pending.
				isLoadingData.set(false);
			}
		} else if (UpdateReverseMortgageAliasJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			if (jsonParser instanceof UpdateReverseMortgageAliasJsonOperation) {
				UpdateReverseMortgageAliasJsonOperation updateReverseMortgageAliasJsonOperation = (UpdateReverseMortgageAliasJsonOperation) jsonParser;
				if (successfulResponse(updateReverseMortgageAliasJsonOperation)) {
					updateFromUpdateReverseMortgageAliasResponse(updateReverseMortgageAliasJsonOperation);
				}
				isLoadingData.set(false);
			}
		}
	}

	/**
	 * Updates the {@link ReverseMortgage} information from the given
	 * {@link RetrieveReverseMortgageJsonOperation} response.
	 * 
	 * @param retrieveReverseMortgageJsonOperation
	 *            response from the {@link RetrieveReverseMortgageJsonOperation}
	 *            service.
	 */
	private void updateFromRetrieveReverseMortgageResponse(
			RetrieveReverseMortgageJsonOperation retrieveReverseMortgageJsonOperation) {
		Session session = getSession();
		if ((session != null) && (retrieveReverseMortgageJsonOperation != null)) {
			ReverseMortgageList reverseMortgageList = session
					.getReverseMortgageList();
			if (reverseMortgageList != null) {
				// Looked up by the identifier carried in the response, not by this process's
				// identifier.
				ReverseMortgage reverseMortgage = reverseMortgageList
						.getReverseMortgageFromReverseMortgageIdentifier(retrieveReverseMortgageJsonOperation
								.getReverseMortgageId());
				if (reverseMortgage != null) {
					reverseMortgage
							.setDetails(retrieveReverseMortgageJsonOperation
									.getReverseMortgageDetails());
				}
			}
		}
	}

	/**
	 * Updates the {@link ReverseMortgage} information from the given
	 * {@link UpdateReverseMortgageAliasJsonOperation} response.
	 * 
	 * @param updateReverseMortgageAliasJsonOperation
	 *            response from the
	 *            {@link UpdateReverseMortgageAliasJsonOperation} service.
	 */
	private void updateFromUpdateReverseMortgageAliasResponse(
			UpdateReverseMortgageAliasJsonOperation updateReverseMortgageAliasJsonOperation) {
		if (updateReverseMortgageAliasJsonOperation != null) {
			ReverseMortgage reverseMortgage = getReverseMortgage();
			if (reverseMortgage != null) {
				// Alias and name come from the response, not from the alias that was sent. Both
				// are set even when the response leaves them null.
				String newAliasToSet = updateReverseMortgageAliasJsonOperation
						.getAlias();
				String newNameToSet = updateReverseMortgageAliasJsonOperation
						.getName();
				reverseMortgage.setAlias(newAliasToSet);
				reverseMortgage.setName(newNameToSet);
			}
		}
	}

}
