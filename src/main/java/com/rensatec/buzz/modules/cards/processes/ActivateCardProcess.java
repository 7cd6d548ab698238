/*
 * Sends an activation request for one card and, once a successful activation response is posted,
 * marks the session's card data as no longer pending. A process is created through newInstance,
 * which starts it on the activity. The caller then sets the block code and special key, checks
 * them with validate, and sends the request through invokeOperation or
 * invokeConfirmationOperation. The request needs the card to be found in the session's card list,
 * because two answer fields from its details go into the request. The transfer-related hooks
 * return null or false, since activation has no transfer step.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.ActivateCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class ActivateCardProcess extends BaseTransferOperationProcess{

	private String card;
	private String blockCode;
	private String specialKey;
	private String srcCardId;
	private String cardType;
	private ArrayList<String> cardList;
	private Result operationResult;



	@Override
	public void setSpecialKey(String specialKey) {
		this.specialKey = specialKey;
	}

	@Override
	public String getSpecialKey() {
		return this.specialKey;
	}

	/**
	 * Private so that instances come only from newInstance, which always starts the process before
	 * handing it out.
	 */
	private ActivateCardProcess(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public static ActivateCardProcess newInstance(Activity activity, String srcCardId) {
		ActivateCardProcess process = new ActivateCardProcess(srcCardId);
		process.start(activity);
		return process;
	}

	public String getSrcCardId() {
		return this.srcCardId;
	}

	public void setSrcCardId(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public String getBlockCode() {
		return blockCode;
	}


	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		// The confirmation step sends the same activation request as invokeOperation, and a null
		// result means nothing was sent.
		return invokeOperation();
	}

	@Override
	@CheckForNull
	public Result getOperationResult() {
		return operationResult;
	}

	@Override
	public void setOperationResult(Result operationResult) {
		this.operationResult = operationResult;
	}

	/**
	 * Checks run in order and the first failure wins, so a null srcCardId gives MISSING_CARD even
	 * when the block code is also empty. The session value is used as a lower bound on block code
	 * length: with 3, "12" gives CODE_VALIDATION_SMALLER and "123" gives OK.
	 */
	public ValidationResult validate(Session session) {
		Integer minLengthCvv = session.getConfiguredMaxLengthCvvTdc();
		ValidationResult result = ValidationResult.OK;
		if (srcCardId == null) {
			result = ValidationResult.MISSING_CARD;
		} else if (TextUtils.isEmpty(blockCode)) {
			result = ValidationResult.MISSING_CODE_VALIDATION;
		} else if (blockCode.length() < minLengthCvv) {
			result = ValidationResult.CODE_VALIDATION_SMALLER;
		}
		return result;
	}

	public XmlHttpClient.OperationInformation invokeOperation() {
		// Stays null unless the toolbox, the session card list and the card are all present.
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			Session session = getSession();
			CardList cardList = session.getCardList();

			if (cardList != null) {
				// If the identifier is not in the session's card list, no request is built and
				// null is returned.
				Card card = cardList.getCardFromCardIdentifier(getSrcCardId());

				if (card != null) {
					Card.CardDetails cardDetails = card.getDetails();
					// Besides the card identifier, special key and block code, the request carries
					// the two answer fields taken from the card's details.
					ActivateCardXmlOperation operation = new ActivateCardXmlOperation(toolBox, getSrcCardId(),getSpecialKey(),getBlockCode(), cardDetails.getDesRespuesta1(), cardDetails.getDesRespuesta2());
					operationInformation = invokeOperation(operation);
				}
			}
		}
		return operationInformation;
	}

	@Override
	protected void onNotificationPosted(String operationIdentifier, Object xmlHttpOperationResult) {
		if (ActivateCardXmlOperation.OPERATION_ID.equals(operationIdentifier)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(xmlHttpOperationResult);
			// Only a parsed document of the activation operation type is handled, and any other
			// result for this identifier is ignored.
			if (document instanceof ActivateCardXmlOperation) {
				ActivateCardXmlOperation updateCardsOperation = (ActivateCardXmlOperation) document;
				// A failed response leaves the pending-cards flag unchanged.
				if (successfulResponse(updateCardsOperation)) {
					Session session = getSession();
					if(session!= null){
						session.setHasPendingCardsData(false);
					}
				}
			}
		}
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// Activation has no transfer step, so there is nothing to invoke here.
		return null;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return null;
	}

	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return false;
	}

	@Override
	public boolean isNeedsCheckBookRecharge() {
		return false;
	}

	@Override
	public String getTitleMovement() {
		return null;
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return this.cardType;
	}
	
	/**
	 * Outcomes of validate, where OK means every check passed and each other value names the first
	 * check that failed.
	 */
	public static enum ValidationResult {
		OK,
		MISSING_CODE_VALIDATION, CODE_VALIDATION_SMALLER, MISSING_CARD;
	}

	public void setCardList(ArrayList<String> cardList) {
		this.cardList = cardList;
	}
		
	public ArrayList<String> getCardList(){
		return this.cardList;
	}

	public String getCard() {
		return this.card;
	}

	public void setCard(String card) {
		this.card = card;
	}
	
	@Override
	public void setCurrency(String currency) {
		ActivateCardProcess.currency = currency;
	}
	
	public static String getCurrency() {
		return ActivateCardProcess.currency;
	}
}
