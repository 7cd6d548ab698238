/*
 * Builds the request URL for fetching one card's movements, sends it through the logged JSON
 * operation base class, and parses the reply into a CardMovementList plus paging and extract data.
 * Static factories create a first request with no offset. Each next-page factory copies the
 * filters of a finished operation and uses that operation's response offset as the new request
 * offset, so pages must be fetched in order. setup builds the URL from the filter fields, with
 * extractDate taking precedence over fromDate. processResponse fills movementList, offset,
 * areThereMoreMovements and extractLiquidationAmount, which the getters expose afterwards.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardMovementsJsonOperation extends BaseLoggedJsonOperation {

	/**
	 * Log tag used when printing the final target URL in setupURL.
	 */
	private static final String TAG = "RetrieveCardMovementsJsonOperation"; //$NON-NLS-1$

	/**
	 * Pattern for the extractDate query value: year and month only, so two dates in the same month
	 * produce the same parameter.
	 */
	private static final String FORMAT_SEND_MONTH_YEAR = "yyyy-MM"; //$NON-NLS-1$

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardMovementsJsonOperation"; //$NON-NLS-1$

	/**
	 * One parameter list shared by every instance; setupURL clears and refills it inside a
	 * synchronized block so concurrent setups cannot mix their parameters.
	 */
	private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

	/**
	 * Null for the first request, offset of the previous retrieveCardMovements in any other case.
	 */
	private String requestOffset;
	/**
	 * The card identifier.
	 */
	private String cardId;
	/**
	 * An optional text to search.
	 */
	private String text;
	/**
	 * An optional date (fromDate).
	 */
	private Date fromDate;
	/**
	 * An optional date (toDate).
	 */
	private Date toDate;

	/**
	 * An optional amount (fromAmount), copied unchanged into next-page operations.
	 */
	private Double fromAmount;
	/**
	 * An optional amount (toAmount).
	 */
	private Double toAmount;
	/**
	 * An optional Boolean (includeExpenses).
	 */
	private Boolean includeExpenses;
	/**
	 * An optional Boolean (includeEarnings).
	 */
	private Boolean includeEarnings;
	/**
	 * Optional extract date (wins over fromDate).
	 */
	private Date extractDate;

	/**
	 * The formatter for the request extractDate parameter.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_SEND_MONTH_YEAR, Locale.getDefault());
	/**
	 * The movement list.
	 */
	private CardMovementList movementList;
	/**
	 * The offset that can be used in subsequent requests.
	 */
	private String offset;
	/**
	 * True if there are more movements to show from an offset.
	 */
	private boolean areThereMoreMovements;

	/**
	 * Read from the response's extractLiquidationAmount key in processResponse; the setter can
	 * also overwrite it.
	 */
	private Double extractLiquidationAmount;

	/**
	 * Constructor for movement and search requests; extractDate stays null, so setupURL falls back
	 * to fromDate. The offset argument becomes requestOffset, the value sent to the server, not
	 * the offset field that holds the response's offset.
	 */
	private RetrieveCardMovementsJsonOperation(final ToolBox toolBox, final String cardId,
			final String text, final Date fromDate, final Date toDate, final Double fromAmount,
			final Double toAmount, final Boolean includeExpenses, final Boolean includeEarnings,
			final String offset) {

		super(toolBox);

		this.cardId = cardId;
		this.text = text;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.fromAmount = fromAmount;
		this.toAmount = toAmount;
		this.includeExpenses = includeExpenses;
		this.includeEarnings = includeEarnings;
		requestOffset = offset;
	}

	/**
	 * Constructor for extract requests: only card, extract date and offset are set, so all search
	 * filters stay null.
	 */
	private RetrieveCardMovementsJsonOperation(final ToolBox toolBox, final String cardId,
			final Date extractDate, final String offset) {

		super(toolBox);

		this.cardId = cardId;
		this.extractDate = extractDate;
		requestOffset = offset;
	}

	/**
	 * First page of the plain movement list: every filter and the offset are null, so
	 * isInitialRequest returns true.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForFirstPagedOperation(
			final ToolBox toolBox, final String cardId) {

		return new RetrieveCardMovementsJsonOperation(toolBox, cardId, null, null, null, null, null,
				null, null, null);
	}

	/**
	 * Returns null when lastOperation is null. Otherwise the new request repeats the previous
	 * filters and sends lastOperation.offset, the offset returned by the server, so lastOperation
	 * must have run processResponse first; if no offset came back, the new request counts as
	 * initial again.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForNextPagedOperation(
			final ToolBox toolBox, final RetrieveCardMovementsJsonOperation lastOperation) {

		RetrieveCardMovementsJsonOperation nextOperation = null;

		if (lastOperation != null) {
			nextOperation = new RetrieveCardMovementsJsonOperation(toolBox, lastOperation.cardId,
					lastOperation.text, lastOperation.fromDate, lastOperation.toDate,
					lastOperation.fromAmount, lastOperation.toAmount, lastOperation.includeExpenses,
					lastOperation.includeEarnings, lastOperation.offset);
		}

		return nextOperation;
	}

	/**
	 * First page of one extract; the date is later reduced to year and month by simpleDateFormat.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForFirstPagedExtractOperation(
			final ToolBox toolBox, final String cardId, final Date extractDate) {

		return new RetrieveCardMovementsJsonOperation(toolBox, cardId, extractDate, null);
	}

	/**
	 * Same chaining as the other next-page factories, but only cardId and extractDate are carried
	 * forward, so the request stays in extract mode.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForNextPagedExtractOperation(
			final ToolBox toolBox, final RetrieveCardMovementsJsonOperation lastOperation) {

		RetrieveCardMovementsJsonOperation nextOperation = null;

		if (lastOperation != null) {
			nextOperation = new RetrieveCardMovementsJsonOperation(toolBox, lastOperation.cardId,
					lastOperation.extractDate, lastOperation.offset);
		}

		return nextOperation;
	}

	/**
	 * First page of a filtered search; every filter is optional and may be null.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForFirstPagedSearchOperation(
			final ToolBox toolBox, final String cardId, final String text, final Date fromDate,
			final Date toDate, final Double fromAmount, final Double toAmount,
			final Boolean includeExpenses, final Boolean includeEarnings) {

		return new RetrieveCardMovementsJsonOperation(toolBox, cardId, text, fromDate, toDate,
				fromAmount, toAmount, includeExpenses, includeEarnings, null);
	}

	/**
	 * Builds the same operation as newInstanceForNextPagedOperation: all filters are copied and
	 * the previous response offset is used; null input gives null.
	 */
	public static RetrieveCardMovementsJsonOperation newInstanceForNextPagedSearchOperation(
			final ToolBox toolBox, final RetrieveCardMovementsJsonOperation lastOperation) {

		RetrieveCardMovementsJsonOperation nextOperation = null;

		if (lastOperation != null) {
			nextOperation = new RetrieveCardMovementsJsonOperation(toolBox, lastOperation.cardId,
					lastOperation.text, lastOperation.fromDate, lastOperation.toDate,
					lastOperation.fromAmount, lastOperation.toAmount, lastOperation.includeExpenses,
					lastOperation.includeEarnings, lastOperation.offset);
		}

		return nextOperation;
	}

	@Override
	public String getProcess() {
		return getString(R.string.cards);
	}

	/**
	 * Runs the base setup first, then sets method, url and request in that order; setupURL reads
	 * cardId and the filter fields stored by the factory.
	 */
	@Override
	public void setup() {

		super.setup();

		notificationToPost = OPERATION_ID;

		setupMethod();
		setupURL();
		setupRequest();
	}

	private void setupMethod() {
		method = 1;
	}

	private void setupURL() {

		String targetURL = setupBaseUrl(8);

		// Fills the {cardId} token of the base URL template with this operation's card identifier.
		targetURL = Updater.replaceUrlToken(targetURL, "{cardId}", cardId); //$NON-NLS-1$

		final StringBuilder sb = new StringBuilder(targetURL);

		synchronized (PARAMETERS_GENERATOR) {

			// Clearing first is required because the list is static and still holds the parameters
			// of the last operation built.
			PARAMETERS_GENERATOR.clear();

			addString(PARAMETERS_GENERATOR, "text", text, false); //$NON-NLS-1$
			// extractDate wins over fromDate: when both are set, only extractDate, formatted as
			// year and month, is added.
			if (extractDate != null) {
				addString(PARAMETERS_GENERATOR, "extractDate", simpleDateFormat.format(extractDate), true); //$NON-NLS-1$
			} else if (fromDate != null) {
				addDate(PARAMETERS_GENERATOR, "fromDate", fromDate, true); //$NON-NLS-1$
			}
			addDate(PARAMETERS_GENERATOR, "toDate", toDate, false); //$NON-NLS-1$
			addString(PARAMETERS_GENERATOR, "offset", requestOffset, false); //$NON-NLS-1$
			addDouble(PARAMETERS_GENERATOR, "fromAmount", fromAmount, false); //$NON-NLS-1$
			addDouble(PARAMETERS_GENERATOR, "toAmount", toAmount, false); //$NON-NLS-1$
			addBoolean(PARAMETERS_GENERATOR, "includeExpenses", includeExpenses, false); //$NON-NLS-1$
			addBoolean(PARAMETERS_GENERATOR, "includeEarnings", includeEarnings, false); //$NON-NLS-1$

			// The question mark is appended only when at least one parameter was added, so a
			// request with no filters keeps the bare URL.
			if (PARAMETERS_GENERATOR.size() > 0) {

				sb.append('?');

				final String parameters = XmlHttpClient.ParametersRequestInformation
						.generateParameterList(PARAMETERS_GENERATOR);

				sb.append(parameters);
			}
		}

		url = sb.toString();

		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		// Created with null arguments; this operation's filters travel only in the query string
		// built by setupURL.
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse() throws JSONException {

		super.processResponse();

		// Reset first so that a reply without a usable root object leaves movementList null
		// instead of keeping a list from an earlier call.
		movementList = null;

		if (rootObject != null) {

			JSONObject responseObject = null;
			// When the constant is on, the payload may be wrapped in
			// retrieveCardMovementsResponse; if the wrapper is absent or the constant is off, the
			// root object itself is parsed.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("retrieveCardMovementsResponse"); //$NON-NLS-1$
			}

			if (responseObject == null) {
				responseObject = rootObject;
			}

			if (responseObject != null) {

				processResult(responseObject);

				extractLiquidationAmount = JSONParser.optDouble(responseObject, "extractLiquidationAmount");

				// A missing thereAreMoreMovements key counts as false, so paging stops unless the
				// server reports more.
				areThereMoreMovements = JSONParser.optBoolean(responseObject, "thereAreMoreMovements", false); //$NON-NLS-1$

				// Stored as the offset for the next page; the next-page factories read it from
				// this field.
				offset = JSONParser.optString(responseObject, "offset"); //$NON-NLS-1$

				final JSONArray movementsArray = responseObject
						.optJSONArray("movements"); //$NON-NLS-1$

				movementList = movementListFromJSON(movementsArray);
			}
		}
	}

	/**
	 * Returns null when the array is missing and an empty list when it has no elements; entries
	 * that are not JSON objects are skipped.
	 */
	private CardMovementList movementListFromJSON(final JSONArray movementsArray) {

		CardMovementList list = null;

		if (movementsArray != null) {

			list = new CardMovementList();

			// Read once, so each movement on this page gets currentTime plus its array index as
			// its last constructor argument, which gives distinct increasing values; e.g. with
			// currentTime T, the element at index 2 gets T + 2, counting skipped entries.
			final long currentTime = System.currentTimeMillis();

			final int movementsArrayLength = movementsArray.length();

			JSONObject movementObject;
			JSONObject rtsObject;
			JSONObject customizablePaymentObject;
			JSONObject customizedPaymentObject;
			JSONObject complementaryCardObject;

			String id;
			CardMovement.Rts rts;

			Card.ComplementaryCard complementaryCard;
			CardMovement.CustomizablePayment customizablePayment;
			CardMovement.CustomizedPayment customizedPayment;

			CardMovement movement;

			for (int i = 0; i < movementsArrayLength; i++) {

				movementObject = movementsArray.optJSONObject(i);

				if (movementObject != null) {

					// Each nested object (rts, customizablePayment, customizedPayment,
					// complementaryCard) is optional; when it is absent, the matching argument is
					// null.
					rtsObject = movementObject.optJSONObject("rts"); //$NON-NLS-1$
					if (rtsObject != null) {
						rts = new CardMovement.Rts(JSONParser.optString(rtsObject, "datetime"), //$NON-NLS-1$
								JSONParser.optString(rtsObject, "idadquir"), //$NON-NLS-1$
								JSONParser.optString(rtsObject, "numident")); //$NON-NLS-1$

					} else {
						rts = null;
					}

					customizablePaymentObject = movementObject.optJSONObject("customizablePayment"); //$NON-NLS-1$
					if (customizablePaymentObject != null) {
						customizablePayment = new CardMovement.CustomizablePayment(JSONParser.optDouble(customizablePaymentObject,
								"amount"), JSONParser.optInteger(customizablePaymentObject, //$NON-NLS-1$
								"minTerm"), JSONParser.optInteger(customizablePaymentObject, //$NON-NLS-1$
								"maxTerm")); //$NON-NLS-1$
					} else {
						customizablePayment = null;
					}

					customizedPaymentObject = movementObject.optJSONObject("customizedPayment"); //$NON-NLS-1$
					if (customizedPaymentObject != null) {
						customizedPayment = new CardMovement.CustomizedPayment(JSONParser.optInteger(customizedPaymentObject, "term"), //$NON-NLS-1$
								JSONParser.optDouble(customizedPaymentObject, "pendingAmount"), JSONParser.optInteger( //$NON-NLS-1$
										customizedPaymentObject, "pendingTerm"), JSONParser.optDouble(customizedPaymentObject, //$NON-NLS-1$
										"termFee"), JSONParser.optDouble(customizedPaymentObject, "firstFee"), JSONParser //$NON-NLS-1$ //$NON-NLS-2$
										.optDouble(customizedPaymentObject, "totalAmount"), JSONParser.optDate( //$NON-NLS-1$
										customizedPaymentObject, "requestDate"), JSONParser.optDate(customizedPaymentObject, //$NON-NLS-1$
										"valueDate")); //$NON-NLS-1$
					} else {
						customizedPayment = null;
					}

					complementaryCardObject = movementObject.optJSONObject("complementaryCard"); //$NON-NLS-1$
					if (complementaryCardObject != null) {
						complementaryCard = new Card.ComplementaryCard(JSONParser.optString(complementaryCardObject,
								"pan"), JSONParser.optString(complementaryCardObject, //$NON-NLS-1$
								"name")); //$NON-NLS-1$

					} else {
						complementaryCard = null;
					}
					id = JSONParser.optString(movementObject, "id"); //$NON-NLS-1$
					// Missing booleans default to false, except isAuthorized, which defaults to
					// true, so a movement with no such key is treated as authorized. cardId comes
					// from this operation, not from the JSON.
					movement = new CardMovement(cardId, id, rts, JSONParser.optString(movementObject, "fuc"), //$NON-NLS-1$
							JSONParser.optString(movementObject, "concept"), JSONParser.optDate(movementObject, //$NON-NLS-1$
									"operationDate"), JSONParser.optDate(movementObject, "valueDate"), //$NON-NLS-1$ //$NON-NLS-2$
							JSONParser.optString(movementObject, "extractDate"), //$NON-NLS-1$
							JSONParser.optString(movementObject, "currency"), JSONParser.optString(movementObject, //$NON-NLS-1$
									"originalCurrency"), JSONParser.optDouble(movementObject, "amount"), JSONParser.optDouble( //$NON-NLS-1$ //$NON-NLS-2$
									movementObject, "originalAmount"), JSONParser.optBoolean(movementObject, "isPurchase", //$NON-NLS-1$ //$NON-NLS-2$
									false), JSONParser.optBoolean(movementObject, "isAuthorized", true), //$NON-NLS-1$
							complementaryCard, JSONParser.optBoolean(movementObject, //$NON-NLS-1$
									"isDebit", false), JSONParser.optBoolean(movementObject, "isVirtualTPV", //$NON-NLS-1$ //$NON-NLS-2$
									false), customizablePayment, customizedPayment, JSONParser.optBoolean(movementObject, //$NON-NLS-1$
									"hasExtract", //$NON-NLS-1$
									false), JSONParser.optString(movementObject, "extractCardDate"), i //$NON-NLS-1$ //$NON-NLS-2$
									+ currentTime);

					list.addMovement(movement);
				}
			}
		}

		return list;
	}

	public CardMovementList getMovementList() {
		return movementList;
	}

	/**
	 * True for the first page, when requestOffset is null or empty.
	 */
	public boolean isInitialRequest() {
		return TextUtils.isEmpty(requestOffset);
	}

	public boolean areThereMoreMovements() {
		return areThereMoreMovements;
	}

	public String getOffset() {
		return offset;
	}

	public Double getExtractLiquidationAmount() {
		return extractLiquidationAmount;
	}

	public void setExtractLiquidationAmount(Double extractLiquidationAmount) {
		this.extractLiquidationAmount = extractLiquidationAmount;
	}
}
