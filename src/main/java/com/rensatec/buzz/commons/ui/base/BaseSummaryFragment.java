/*
 * Refreshes session data from the server after an operation and then closes the hosting activity.
 * Each update method shows a progress indicator and invokes one retrieve operation through the
 * toolbox. onNotificationPosted matches the notification name to that operation's id and hands the
 * response to processResponse, whose callback stores the results in the Session and usually calls
 * tryFinishActivity. The global position refresh chains into the debit card request, and the
 * check-book refresh walks the checking accounts one request at a time through the shared
 * bankAccounts list and currentPosition index. Subclasses supply the requires...OnClose flags.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.operations.RetrieveDebitCardXmlOperation;
import com.rensatec.buzz.modules.check_book.operations.RetrieveRequestCheckBookStatusXmlOperation;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactCardsXmlOperation;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsXmlOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperationBuilder;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSummaryFragment <P extends BaseProcess> extends BaseProcessFragment<P> {

	public static final String TAG = "BaseSummaryFragment";

    /**
     * Accounts whose type code is CC, collected by updateDataCheckBook; retrieveCheckBookList and
     * the check-book response handler index into it. It stays null until updateDataCheckBook runs
     * with a session.
     */
    private ArrayList<BankAccount> bankAccounts;

    /**
     * Index in bankAccounts of the account whose check-book status is awaited; it is reset to 0
     * after the last account answers.
     */
    private int currentPosition;

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Indica si el fragmento requiere actualizar la posición global
	 * cuando se cierra el fragmento.
	 */
	public abstract boolean requiresUpdateDataOnClose();

    /**
     * Asks for the global position with every product indicator on except entry. Its answer stores
     * the product lists and then starts updateTDDData, so the activity closes only after the debit
     * cards arrive. With no toolbox nothing is sent and no progress indicator appears.
     */
    public void updateData() {
		Tools.logLine(TAG, "refreshGlobalPosition()");
		ToolBox toolbox = getToolBox();
		if(toolbox!=null){
			showProgressIndicator();
			GlobalPositionOperation globalOperation = new GlobalPositionOperationBuilder(toolbox)
			.setAccountsIndicator(true)
			.setCardsIndicator(true)
			.setElectronicCardsIndicator(true)
			.setTrustFundsIndicator(true)
			.setMutualFundsIndicator(true)
			.setLoansIndicator(true)
			.setInvestmentsIndicator(true)
			.setTypeSearchIndicator(true)
			.setEntryIndicator(false)
			.createGlobalPositionOperation();
			invokeOperation(globalOperation);
		}
    }

	/**
	 * Asks for the session user's debit cards using the host session id, card number and client
	 * number. The session is used here without a null check, so it must exist whenever the toolbox
	 * does.
	 */
	public void updateTDDData() {
		ToolBox toolbox = getToolBox();
		if(toolbox!=null){
			Tools.logLine(TAG, "retrieveDebitCards()");
			showProgressIndicator();
			final Session session = getSession();
			final SessionUser sessionUser = session.getSessionUser();
			final RetrieveDebitCardXmlOperation operation =
				new RetrieveDebitCardXmlOperation(
					toolbox, sessionUser.getHostSessionId(),
					sessionUser.getCardNumber(), sessionUser.getClientNumber());
			invokeOperation(operation);
		}
	}

    public abstract boolean requiresUpdateDataCheckBookOnClose();
    
    /**
     * Fetches check-book statuses for each CC account in turn. For example, with three such
     * accounts the requests go out for positions 0, 1 and 2, each sent only after the previous
     * answer. With none, the activity finishes at once and no request is made. Without a session
     * nothing happens at all.
     */
    public void updateDataCheckBook() {
        final Session session = getSession();
        if (session != null) {

            bankAccounts = new ArrayList<BankAccount>();
            final BankAccountList bankAccountList = session.getBankAccountList();
            // The account list is read without a null check, so the session must hold one; each
            // account's type code must also be non-null for the comparison below.
            final ArrayList<BankAccount> arrayList = bankAccountList.getAccountList();
            for (BankAccount bankAccount : arrayList) {
                if (bankAccount.getTypeCode().equals(BankAccount.BankAccountType.CC)) {
                    bankAccounts.add(bankAccount);
                }
            }

            // Cleared before the first request so no earlier check-book data is left when the new
            // answers are stored.
            session.clearCheckBook();

            if (bankAccounts.isEmpty()) {
                tryFinishActivity();
            } else {
                retrieveCheckBookList(0);
            }
        }
	}

	/**
	 * Indica si el fragmento requiere actualizar los datos de servicios
	 * de frecuentes cuando se cierra el fragmento.
	 */
	public abstract boolean requiresUpdateFrequentServicesOnClose();


	/** Pide los datos de servicios de frecuentes. */
	public void updateDataFrequentServices() {
		ToolBox toolbox = getToolBox();
		if(toolbox!=null){
			Tools.logLine(TAG, "refreshFrequentServices()");
			showProgressIndicator();
			final RetrieveServicesFrequentsXmlOperation operation =
				new RetrieveServicesFrequentsXmlOperation(
					toolbox, false);
			invokeOperation(operation);
		}
	}

	/**
	 * Indica si el fragmento requiere actualizar los datos de transferencias
	 * de frecuentes cuando se cierra el fragmento.
	 */
	public abstract boolean requiresUpdateFrequentTransfersOnClose();

	/** Pide los datos de transferencias de frecuentes. */
	public void updateDataFrequentTransfers() {
		// Requests all transfer contacts; the response branch stores lists only when the returned
		// type is ALL_TRANSFER.
		ToolBox toolbox = getToolBox();
		if(toolbox!=null){
			Tools.logLine(TAG, "refreshFrequentTransfers()");
			showProgressIndicator();
			final RetrieveContactsXmlOperation operation =
				new RetrieveContactsXmlOperation(
					toolbox, RetrieveContactsXmlOperation.ContactType.ALL_TRANSFER, false);
			invokeOperation(operation);
		}
	}

	/**
	 * Indica si el fragmento requiere actualizar los datos de tarjetas
	 * de frecuentes cuando se cierra el fragmento.
	 */
	public abstract boolean requiresUpdateFrequentCardsOnClose();

	/** Pide los datos de tarjetas de frecuentes. */
	public void updateDataFrequentCards() {
		// Requests all card contacts; the response branch stores lists only when the returned type
		// is ALL_CARDS.
		ToolBox toolbox = getToolBox();
		if(toolbox!=null){
			Tools.logLine(TAG, "refreshFrequentCards()");
			showProgressIndicator();
			final RetrieveContactCardsXmlOperation operation =
				new RetrieveContactCardsXmlOperation(
						toolbox, RetrieveContactCardsXmlOperation.ContactType.ALL_CARDS, false);
			invokeOperation(operation);
		}
	}

    /**
     * Each branch resets the current operation and gives processResponse a callback that stores
     * the data. Most callbacks end in tryFinishActivity. The global position callback chains to
     * the debit card request instead, and the check-book callback closes only after the last
     * account.
     */
    @Override
    protected void onNotificationPosted(String notificationName, Object info) {
        if(GlobalPositionOperation.OPERATION_ID.equals(notificationName)){
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
            final GlobalPositionOperation response = (GlobalPositionOperation) documentParser;
            if(documentParser!=null){
                resetCurrentOperation(response);
                processResponse(response,new Runnable(){
                    @Override
                    public void run(){
                        Session session = getSession();
                        if(session!=null){
                            // Stores every product list from the global position answer in the
                            // session before the debit card request replaces the card data.
                            session.setProductLists(response);
                            // the debit cards come next; their answer closes the activity
                            updateTDDData();
                        }
                    }
                });
            }
        }
        else if (RetrieveRequestCheckBookStatusXmlOperation.OPERATION_ID.equals(notificationName)) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
            if (documentParser instanceof RetrieveRequestCheckBookStatusXmlOperation) {
                final RetrieveRequestCheckBookStatusXmlOperation response = (RetrieveRequestCheckBookStatusXmlOperation)documentParser;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        final Session session = getSession();
                        if (session != null) {
                            // Parses the XML root first so the session receives populated status
                            // data.
                            response.processXmlResponse(response.getRootElement());
                            session.updateCheckBookList(response);
                        }
                        // Trace with three accounts: after position 0 answers, 0 < 2 so position 1
                        // is requested; after 1, 1 < 2 so position 2 is requested; after 2, 2 < 2
                        // fails, the index returns to 0 and the activity closes.
                        if (currentPosition < bankAccounts.size() - 1) {
                            currentPosition++;
                            retrieveCheckBookList(currentPosition);
                        }
                        else {
                            // Reset so a later updateDataCheckBook starts from the first account.
                            currentPosition = 0;
                            tryFinishActivity();
                        }
                    }
                }, false, false);
            }
        }
        else if (RetrieveDebitCardXmlOperation.OPERATION_ID.equals(notificationName)) {
			final DocumentParser document =
				DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveDebitCardXmlOperation) {
                final RetrieveDebitCardXmlOperation response = (RetrieveDebitCardXmlOperation)document;
				resetCurrentOperation(response);
				processResponse(
					response, new Runnable() {
						@Override
						public void run() {
							Session session = getSession();
							if(session!=null) {
								// Parses and stores the card list first, so a pending pin
								// assignment sees fresh cards.
								updateFromRetrieveDebitCardResponse(response);
                                Uri pendingNavigation = session.getPendingNavigation();
                                // A pending deep link whose authority is "assingpin", compared
                                // ignoring case, is cleared before use so it runs only once. Its
                                // first two path segments are passed to both helpers. With fewer
                                // than two segments it is still cleared but nothing is invoked.
                                if (pendingNavigation != null && "assingpin".equalsIgnoreCase(pendingNavigation.getAuthority())) {
                                    session.setPendingNavigation(null);
                                    List<String> pathSegments = pendingNavigation.getPathSegments();
                                    if (pathSegments.size() >= 2) {
                                        CardUtils.invokeAssingPinCard(getBaseActivity(), session, pathSegments.get(0), pathSegments.get(1));
                                        LciUtils.invokeAssingPinCard(getBaseActivity(), session, pathSegments.get(0), pathSegments.get(1));
                                    }
                                }
								// The activity closes whether or not a pending navigation was
								// handled.
								tryFinishActivity();
							}
						}
					}, false, false);
     	    }
      }
        else if(RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notificationName)){
        	final DocumentParser document =
        		DocumentParserResponse.getDocumentParser(info);
        	if (document instanceof RetrieveServicesFrequentsXmlOperation) {
        		final RetrieveServicesFrequentsXmlOperation response =
        			(RetrieveServicesFrequentsXmlOperation)document;
                resetCurrentOperation(response);
        		processResponse(
        				response, new Runnable() {
        					@Override
        					public void run(){
        						final Session session = getSession();
        						if( session != null ) {
        							final ContactList servicesContact =
        								response.getContactList();
        							// The services list and data flag are set only when a list
        							// came back; the activity closes either way.
        							if (servicesContact != null){
        	              		    	session.setAccountsContactsData(true);
        	              		    	session.setServicesContactList(servicesContact);
        	              		    }
        							tryFinishActivity();
        						}
        					}
        				}, false, false);
        	}
        }
        else if(RetrieveContactsXmlOperation.OPERATION_ID.equals(notificationName)){
            // Guarda los datos de frecuentes.
        	final DocumentParser document =
        		DocumentParserResponse.getDocumentParser(info);
        	if (document instanceof RetrieveContactsXmlOperation) {
        		final RetrieveContactsXmlOperation response =
        			(RetrieveContactsXmlOperation)document;
                resetCurrentOperation(response);
        		processResponse(
        				response, new Runnable() {
        					@Override
        					public void run(){
        						final Session session = getSession();
        						if( session != null ) {
        							final RetrieveContactsXmlOperation.ContactType contactType =
        								response.getContactType();
	                                if (contactType==RetrieveContactsXmlOperation.ContactType.ALL_TRANSFER) {
	                              		final ContactList transferThird =
	                              			response.getTransferThird();
	                              		final ContactList transferOther =
	                              			response.getTransferOther();
                                       final ContactList transferThirdUSD =
	                                       response.getTransferThirdUSD();
                                        final ContactList transferThirdEUR =
                                                response.getTransferThirdEUR();
	                              		// Only the third-party and other-bank lists decide whether
	                              		// anything is stored. The USD and EUR lists are then saved
	                              		// as returned, even if null.
	                              		if(transferThird != null && transferOther != null){
	                              			session.setAccountsContactsData(true);
	                              			session.setAccountsContactsList(
	                              					transferThird);
                                            session.setAccountsContactsListUSD(
                                                    transferThirdUSD);
                                            session.setAccountsContactsListEUR(
                                                    transferThirdEUR);
	                              			session.setAccountsContactsListOtherBanks(
	                              					transferOther);
	                              		}
	                                }
									// Runs even when the type differs or the lists are missing, so
									// the activity always closes once the session exists.
									tryFinishActivity();
        						}
        					}
        				}, false, false);
        	}
        }
        else if(RetrieveContactCardsXmlOperation.OPERATION_ID.equals(notificationName)){
            // Guarda los datos de frecuentes.
        	final DocumentParser document =
        		DocumentParserResponse.getDocumentParser(info);
        	if (document instanceof RetrieveContactCardsXmlOperation) {
        		final RetrieveContactCardsXmlOperation response =
        			(RetrieveContactCardsXmlOperation)document;
                resetCurrentOperation(response);
        		processResponse(
        				response, new Runnable() {
        					@Override
        					public void run(){
        						final Session session = getSession();
        						if( session != null ) {
        							final RetrieveContactCardsXmlOperation.ContactType contactType =
        							  response.getContactType();
	                                if( contactType==RetrieveContactCardsXmlOperation.ContactType.ALL_CARDS ){
	                              		final ContactList cardThird =
	                              			response.getCardThirdList();
	                              		final ContactList cardOther =
	                              		    response.getCardOtherList();
	                              		// Both card lists must be present before the flag and
	                              		// lists are set.
	                              		if(cardThird != null && cardOther != null){
	                              	        session.setCardsContactsData(true);
	                              	        session.setCardsContactsList(cardThird);
	                              	        session.setCardsOtherContactsList(cardOther);
	                              		}
	                                }
									tryFinishActivity();
        						}
        					}
        				}, false, false);
        	}
        }
    }

    /**
     * position must lie within bankAccounts. The activity finishes only from the response handler,
     * once the last position has answered.
     */
    private void retrieveCheckBookList(final int position) {
        final BankAccount bankAccount = bankAccounts.get(position);
        if (bankAccount != null) {
		    showProgressIndicator();
		    final RetrieveRequestCheckBookStatusXmlOperation operation =
                new RetrieveRequestCheckBookStatusXmlOperation(
                                                               getToolBox(),
                                                               bankAccount.getProductId());
            invokeOperation(operation);
            // Records which account's answer the check-book handler should expect next.
            currentPosition = position;
        }
    }

	/**
	 * Parses the response, then updates the session's card list, passing the debit-card and card
	 * labels read from string resources.
	 */
	private void updateFromRetrieveDebitCardResponse(RetrieveDebitCardXmlOperation response) {
		final Session session = getSession();
		if(session!=null){
			response.processXmlResponse(response.getRootElement());
			session.updateCardList(response, getString(R.string.debit_cards), getString(R.string.cards));
		}
	}

    /**
     * getActivity() is null once the fragment is detached; in that case nothing is finished.
     */
    protected void tryFinishActivity(){
    	FragmentActivity activity = getActivity();
    	if(activity!=null){
    		activity.finish();
    	}
    }

    /**
     * Closes the operation only when the host is an OperationActivity; any other host is left
     * untouched.
     */
    protected void closeOperation() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OperationActivity) {
            OperationActivity operationActivity = (OperationActivity) activity;
            operationActivity.closeOperation();
        }
    }

    /**
     * Empty hook; subclasses may override it to react when the operation activity closes.
     */
    public void onOperationActivityClose() { }
}
