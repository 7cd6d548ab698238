package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.PortfolioActivityList;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.PortfolioAssetsSummaryList;
import com.rensatec.buzz.model.PortfolioInvestmentList;
import com.rensatec.buzz.model.PortfolioList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioActivityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioAssetsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdatePortfolioAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This {@link BaseLoggedProcess} is used to query information of a single
 * portfolio.
 */
public class PortfolioDetailProcess extends BaseLoggedProcess {

	// Portfolio identifier
	private String portfolioId;

	// Selected portfolio activity index
	private int selectedPortfolioActivityIndex;

	// Selected portfolio asset summary index
	private int selectedPortfolioAssetSummaryIndex;

	// Selected portfolio asset summary type
	private PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType selectedPortfolioAssetSummaryListType;

	// Selected portfolio asset index
	private int selectedPortfolioAssetIndex;

	// Indicates whether or not data is being loaded
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

	/**
	 * Returns a new instance of {@link PortfolioDetailProcess} for the given
	 * portfolio.
	 * 
	 * @param activity
	 *            current {@link Activity}.
	 * @param portfolioId
	 *            the portfolio identifier.
	 */
	public static PortfolioDetailProcess newInstance(Activity activity,
			String portfolioId) {
		// Passes false for removePreviousInstances, so earlier instances are left in place.
		return newInstance(activity, portfolioId, false);
	}

	/**
	 * Returns a new instance of {@link PortfolioDetailProcess}.
	 * 
	 * @param activity
	 *            current {@link Activity}.
	 * @param portfolioId
	 *            the portfolio identifier.
	 * @param removePreviousInstances
	 *            flag indicating whether or not to remove previous instances.
	 */
	public static PortfolioDetailProcess newInstance(Activity activity,
			String portfolioId, boolean removePreviousInstances) {
		PortfolioDetailProcess process = new PortfolioDetailProcess(portfolioId);
		// The process is started before it is returned, so callers always receive an instance that
		// has already been started.
		process.start(activity, removePreviousInstances);
		return process;
	}

	/**
	 * Constructor.
	 * 
	 * @param portfolioId
	 *            the portfolio identifier.
	 */
	private PortfolioDetailProcess(String portfolioId) {
		super();

		// Only the identifier is kept. Portfolio data is looked up in the session on every call,
		// so the getters reflect whatever the session holds at that moment.
		this.portfolioId = portfolioId;
	}

	/**
	 * Returns the portfolio identifier.
	 * 
	 * @return the portfolio identifier.
	 */
	public String getPortfolioId() {
		return portfolioId;
	}

	/**
	 * Returns the portfolio associated to this process instance. If we were
	 * unable to retrieve the information, then a {@code null} value is
	 * returned.
	 * 
	 * @return the portfolio associated to this process instance.
	 */
	public Portfolio getPortfolio() {
		// Null when there is no session, no portfolio list, or no portfolio with this identifier.
		Portfolio portfolio = null;
		Session session = getSession();
		if (session != null) {
			PortfolioList portfolioList = session.getPortfolioList();
			if (portfolioList != null) {
				portfolio = portfolioList
						.getPortfolioFromPortfolioIdentifier(portfolioId);
			}
		}
		return portfolio;
	}

	/**
	 * Returns the {@link PortfolioInvestmentList} object contained by the
	 * defined Portfolio. If we were unable to retrieve this data, then a
	 * {@code null} value is returned.
	 * 
	 * @return the {@link PortfolioInvestmentList} object contained by the
	 *         defined Portfolio.
	 */
	public PortfolioInvestmentList getPortfolioInvestmentList() {
		PortfolioInvestmentList portfolioInvestmentList = null;
		Portfolio portfolio = getPortfolio();
		if (portfolio != null) {
			Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
			if (portfolioDetails != null) {
				portfolioInvestmentList = portfolioDetails.getInvestmentList();
			}
		}
		return portfolioInvestmentList;
	}

	/**
	 * Returns the selected {@link PortfolioActivity} object. If we were unable
	 * to retrieve any data, then a {@code null} value is returned.
	 * 
	 * @return the selected {@link PortfolioActivity} object.
	 */
	public PortfolioActivity getSelectedPortfolioActivity() {
		PortfolioActivity portfolioActivity = null;
		Portfolio portfolio = getPortfolio();
		if (portfolio != null) {
			Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
			if (portfolioDetails != null) {
				PortfolioActivityList portfolioActivityList = portfolioDetails
						.getActivityList();
				if (portfolioActivityList != null) {
					// The index is stored as given and is not range-checked here. It stays 0 until
					// setSelectedPortfolioActivityIndex is called.
					portfolioActivity = portfolioActivityList
							.elementAt(selectedPortfolioActivityIndex);
				}
			}
		}
		return portfolioActivity;
	}

	/**
	 * Sets the selected {@link PortfolioActivity} index.
	 * 
	 * @param index
	 *            the selected {@link PortfolioActivity} index to set.
	 */
	public void setSelectedPortfolioActivityIndex(int index) {
		selectedPortfolioActivityIndex = index;
	}

	/**
	 * Returns the selected {@link PortfolioAssetsSummary} object. If we were
	 * unable to retrieve any data, then a {@code null} value is returned.
	 * 
	 * @return the selected {@link PortfolioAssetsSummary} object.
	 */
	public PortfolioAssetsSummary getSelectedPortfolioAssetSummary() {
		PortfolioAssetsSummary portfolioAssetSummary = null;
		PortfolioInvestmentList portfolioInvestmentList = getPortfolioInvestmentList();
		if (portfolioInvestmentList != null) {
			PortfolioAssetsSummaryList portfolioAssetsSummaryList = portfolioInvestmentList
					.getSummaryList(selectedPortfolioAssetSummaryListType);
			if (portfolioAssetsSummaryList != null) {
				portfolioAssetSummary = portfolioAssetsSummaryList
						.getPortfolioAssetsSummaryAtPosition(selectedPortfolioAssetSummaryIndex);
			}
		}
		return portfolioAssetSummary;
	}

	/**
	 * Sets the selected {@link PortfolioAssetsSummary} index.
	 * 
	 * @param index
	 *            the selected {@link PortfolioAssetsSummary} index to set.
	 */
	public void setSelectedPortfolioAssetSummaryIndex(int index) {
		selectedPortfolioAssetSummaryIndex = index;
	}

	/**
	 * Sets the selected
	 * {@link PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType}.
	 * 
	 * @param listType
	 *            the selected
	 *            {@link PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType}
	 *            to set.
	 */
	public void setSelectedPortfolioAssetSummaryListType(
			PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType listType) {
		selectedPortfolioAssetSummaryListType = listType;
	}

	/**
	 * Returns the selected {@link PortfolioAsset} object. If we were unable to
	 * retrieve any data, then a {@code null} value is returned.
	 * 
	 * @return the selected {@link PortfolioAsset} object.
	 */
	public PortfolioAsset getSelectedPortfolioAsset() {
		PortfolioAsset portfolioAsset = null;
		PortfolioInvestmentList portfolioInvestmentList = getPortfolioInvestmentList();
		if (portfolioInvestmentList != null) {
			PortfolioAssetsSummaryList portfolioAssetsSummaryList = portfolioInvestmentList
					.getSummaryList(selectedPortfolioAssetSummaryListType);
			if (portfolioAssetsSummaryList != null) {
				PortfolioAssetsSummary portfolioAssetsSummary = portfolioAssetsSummaryList
						.getPortfolioAssetsSummaryAtPosition(selectedPortfolioAssetSummaryIndex);
				if (portfolioAssetsSummary != null) {
					// Uses all three selections together: list type, summary index and asset
					// index. Selecting another summary does not reset the asset index, so the
					// asset index must be set again afterwards.
					portfolioAsset = portfolioAssetsSummary
							.getPortfolioAssetAtPosition(selectedPortfolioAssetIndex);
				}
			}
		}
		return portfolioAsset;
	}

	/**
	 * Sets the selected {@link PortfolioAsset} index.
	 * 
	 * @param index
	 *            the selected {@link PortfolioAsset} index to set.
	 */
	public void setSelectedPortfolioAssetIndex(int index) {
		selectedPortfolioAssetIndex = index;
	}

	/**
	 * Clears the current portfolio data.
	 */
	public void clearPortfolioData() {
		Session session = getSession();
		Portfolio portfolio = getPortfolio();
		// setDetails takes the session, so nothing is cleared when there is no session, even if
		// the portfolio is found.
		if ((session != null) && (portfolio != null)) {
			portfolio.setDetails(session, null);
		}
	}

	/**
	 * Clears the current portfolio asset data.
	 */
	public void clearPortfolioAssetsData() {
		Portfolio portfolio = getPortfolio();
		if (portfolio != null) {
			Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
			if (portfolioDetails != null) {
				// Only the investment list is dropped. The details object and its activity list
				// stay in place, so a later assets response can still be stored.
				portfolioDetails.setInvestmentList(null);
			}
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
	 * Invokes the {@link RetrievePortfolioJsonOperation}. If there were any
	 * errors while creating this operation, then a {@code null} value is
	 * returned.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeRetrievePortfolioOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		// The local copy is used only for the emptiness check. It holds the same value as the
		// field that is passed to the operation.
		String portfolioId = getPortfolioId();
		if ((toolBox != null) && !TextUtils.isEmpty(portfolioId)) {
			// The flag is set only when the request is actually attempted. When the guard fails,
			// null is returned and the flag keeps its previous value. It is cleared only by the
			// matching response in onNotificationPosted or by setLoadingData.
			isLoadingData.set(true);
			RetrievePortfolioJsonOperation retrievePortfolioJsonOperation = new RetrievePortfolioJsonOperation(
					toolBox, this.portfolioId);
			operationInformation = invokeOperation(retrievePortfolioJsonOperation);
		}
		return operationInformation;
	}

	/**
	 * Invokes the {@link RetrievePortfolioAssetsJsonOperation}. If there were
	 * any errors while creating this operation, then a {@code null} value is
	 * returned.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeRetrievePortfolioAssetsOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		String portfolioId = getPortfolioId();
		if ((toolBox != null) && !TextUtils.isEmpty(portfolioId)) {
			isLoadingData.set(true);
			RetrievePortfolioAssetsJsonOperation retrievePortfolioAssetsJsonOperation = new RetrievePortfolioAssetsJsonOperation(
					toolBox, this.portfolioId);
			operationInformation = invokeOperation(retrievePortfolioAssetsJsonOperation);
		}
		return operationInformation;
	}

	/**
	 * Invokes the {@link RetrievePortfolioActivityJsonOperation}. If there were
	 * any errors while creating this operation, then a {@code null} value is
	 * returned.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeRetrievePortfolioActivityOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		String portfolioId = getPortfolioId();
		if ((toolBox != null) && !TextUtils.isEmpty(portfolioId)) {
			isLoadingData.set(true);
			RetrievePortfolioActivityJsonOperation retrievePortfolioActivityJsonOperation = new RetrievePortfolioActivityJsonOperation(
					toolBox, this.portfolioId);
			operationInformation = invokeOperation(retrievePortfolioActivityJsonOperation);
		}
		return operationInformation;
	}

	/**
	 * Invokes the {@link UpdatePortfolioAliasJsonOperation}. If there were any
	 * errors while creating this operation, then a {@code null} value is
	 * returned.
	 * 
	 * @param newAlias
	 *            the new portfolio alias.
	 * 
	 * @return an {@link XmlHttpClient.OperationInformation} object containing
	 *         information about the request.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		String portfolioId = getPortfolioId();
		if ((toolBox != null) && !TextUtils.isEmpty(portfolioId)) {
			isLoadingData.set(true);
			UpdatePortfolioAliasJsonOperation updatePortfolioAliasJsonOperation = new UpdatePortfolioAliasJsonOperation(
					toolBox, portfolioId, newAlias);
			operationInformation = invokeOperation(updatePortfolioAliasJsonOperation);
		}
		return operationInformation;
	}

	// ************************************************************************
	// Notification methods.
	// ************************************************************************

	@Override
	protected void onNotificationPosted(String notification,
			Object notificationMessage) {
		// The base class handles every notification first. This method then picks out the four
		// operations of this process by their identifiers.
		super.onNotificationPosted(notification, notificationMessage);
		if (RetrievePortfolioJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			// The instanceof test also rejects a null parser. In that case the loading flag is not
			// cleared.
			if (jsonParser instanceof RetrievePortfolioJsonOperation) {
				RetrievePortfolioJsonOperation retrievePortfolioJsonOperation = (RetrievePortfolioJsonOperation) jsonParser;
				if (successfulResponse(retrievePortfolioJsonOperation)) {
					updateFromRetrievePortfolioResponse(retrievePortfolioJsonOperation);
				}
				// Cleared whether or not the response succeeded. One flag covers all four
				// operations, so the first response to arrive clears it even if another request is
				// still pending.
				isLoadingData.set(false);
			}
		} else if (RetrievePortfolioAssetsJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			if (jsonParser instanceof RetrievePortfolioAssetsJsonOperation) {
				RetrievePortfolioAssetsJsonOperation retrievePortfolioAssetsJsonOperation = (RetrievePortfolioAssetsJsonOperation) jsonParser;
				if (successfulResponse(retrievePortfolioAssetsJsonOperation)) {
					updateFromRetrievePortfolioAssetsResponse(retrievePortfolioAssetsJsonOperation);
				}
				isLoadingData.set(false);
			}
		} else if (RetrievePortfolioActivityJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			if (jsonParser instanceof RetrievePortfolioActivityJsonOperation) {
				RetrievePortfolioActivityJsonOperation retrievePortfolioActivityJsonOperation = (RetrievePortfolioActivityJsonOperation) jsonParser;
				if (successfulResponse(retrievePortfolioActivityJsonOperation)) {
					updateFromRetrievePortfolioActivityResponse(retrievePortfolioActivityJsonOperation);
				}
				isLoadingData.set(false);
			}
		} else if (UpdatePortfolioAliasJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser jsonParser = JSONParserResponse
					.getJSONParser(notificationMessage);
			if (jsonParser instanceof UpdatePortfolioAliasJsonOperation) {
				UpdatePortfolioAliasJsonOperation updatePortfolioAliasJsonOperation = (UpdatePortfolioAliasJsonOperation) jsonParser;
				if (successfulResponse(updatePortfolioAliasJsonOperation)) {
					updateFromUpdatePortfolioAliasResponse(updatePortfolioAliasJsonOperation);
				}
				isLoadingData.set(false);
			}
		}
	}

	/**
	 * Updates the {@link Portfolio} information from the given
	 * {@link RetrievePortfolioJsonOperation} response.
	 * 
	 * @param retrievePortfolioJsonOperation
	 *            response from the {@link RetrievePortfolioJsonOperation}
	 *            service.
	 */
	private void updateFromRetrievePortfolioResponse(
			RetrievePortfolioJsonOperation retrievePortfolioJsonOperation) {
		Session session = getSession();
		if ((session != null) && (retrievePortfolioJsonOperation != null)) {
			PortfolioList portfolioList = session.getPortfolioList();
			if (portfolioList != null) {
				// The portfolio is found by the identifier carried in the response, not by this
				// process's identifier, so the response updates whichever portfolio it names.
				Portfolio portfolio = portfolioList
						.getPortfolioFromPortfolioIdentifier(retrievePortfolioJsonOperation
								.getPortfolioId());
				if (portfolio != null) {
					// The details from the response are handed over as a whole.
					portfolio.setDetails(session,
							retrievePortfolioJsonOperation.getPortfolioDetails());
				}
			}
		}
	}

	/**
	 * Updates the {@link PortfolioInvestmentList} information from the given
	 * {@link RetrievePortfolioAssetsJsonOperation} response.
	 * 
	 * @param retrievePortfolioAssetsJsonOperation
	 *            response from the {@link RetrievePortfolioAssetsJsonOperation}
	 *            service.
	 */
	private void updateFromRetrievePortfolioAssetsResponse(
			RetrievePortfolioAssetsJsonOperation retrievePortfolioAssetsJsonOperation) {
		Portfolio portfolio = getPortfolio();
		if ((portfolio != null) && (retrievePortfolioAssetsJsonOperation != null)) {
			Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
			// Assets can only be stored once portfolio details exist. The portfolio must be
			// retrieved before its assets, because an assets response that arrives earlier, or
			// after clearPortfolioData, is dropped.
			if (portfolioDetails != null) {
				PortfolioInvestmentList portfolioInvestmentList = retrievePortfolioAssetsJsonOperation
						.getInvestmentList();
				// A response without an investment list keeps the previous one.
				if (portfolioInvestmentList != null) {
					// Summaries are built before the list is stored, so the selection getters
					// never see a stored list that lacks them.
					portfolioInvestmentList.populateSummaries(portfolio,
							getBuzzApplication());
					portfolioDetails.setInvestmentList(portfolioInvestmentList);
				}
			}
		}
	}

	/**
	 * Updates the {@link PortfolioActivityList} information from the given
	 * {@link RetrievePortfolioActivityJsonOperation} response.
	 * 
	 * @param retrievePortfolioActivityJsonOperation
	 *            response from the
	 *            {@link RetrievePortfolioActivityJsonOperation} service.
	 */
	private void updateFromRetrievePortfolioActivityResponse(
			RetrievePortfolioActivityJsonOperation retrievePortfolioActivityJsonOperation) {
		Portfolio portfolio = getPortfolio();
		if ((portfolio != null) && (retrievePortfolioActivityJsonOperation != null)) {
			Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
			// The same order applies as for assets: activities that arrive before the portfolio
			// details exist are dropped. A response without activities keeps the previous list.
			if (portfolioDetails != null) {
				PortfolioActivityList portfolioActivityList = retrievePortfolioActivityJsonOperation
						.getActivities();
				if (portfolioActivityList != null) {
					portfolioDetails.setActivityList(portfolioActivityList);
				}
			}
		}
	}

	/**
	 * Updates the {@link Portfolio} information from the given
	 * {@link UpdatePortfolioAliasJsonOperation} response.
	 * 
	 * @param updatePortfolioAliasJsonOperation
	 *            response from the {@link UpdatePortfolioAliasJsonOperation}
	 *            service.
	 */
	private void updateFromUpdatePortfolioAliasResponse(
			UpdatePortfolioAliasJsonOperation updatePortfolioAliasJsonOperation) {
		if (updatePortfolioAliasJsonOperation != null) {
			Portfolio portfolio = getPortfolio();
			if (portfolio != null) {
				// Alias and name come from the response, not from the alias passed to
				// invokeUpdateAliasOperation. Both are set even when the response leaves them
				// null.
				String newAliasToSet = updatePortfolioAliasJsonOperation
						.getAlias();
				String newNameToSet = updatePortfolioAliasJsonOperation
						.getName();
				portfolio.setAlias(newAliasToSet);
				portfolio.setName(newNameToSet);
			}
		}
	}

}
