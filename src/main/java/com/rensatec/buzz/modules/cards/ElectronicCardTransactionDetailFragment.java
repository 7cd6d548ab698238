/*
 * Shows a swipeable pager of card movements with a detail panel under it for the selected
 * movement, and fetches missing data for that movement on demand. The process from getProcess() is
 * the shared state: it holds the sorted movement list and the selected index, which onPageSelected
 * updates and every response handler reads. When a movement becomes selected, its extended details
 * are requested through PagerExtendedDetailsRetrievalHelper. If no details are needed, its
 * merchant POI is requested through PagerPOIRetrievalHelper instead. A successful details
 * retrieval then either chains a statement download or a POI request. Each server reply comes back
 * through onNotificationPosted, which picks an update method by operation id; that method writes
 * into the process's list only when the reply's id matches the selected movement. Swiping past the
 * last page loads more movements when the list is sorted by operation date, newest first.
 */
package com.rensatec.buzz.modules.cards;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.PagerRetrievalHelper;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.Pnl15Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionDetailsItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.commons.ui.widget.CustomViewPager;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.AccountInternalTransferDetails;
import com.rensatec.buzz.model.AccountMovementProvincialDetail;
import com.rensatec.buzz.model.AccountTransferDetails;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardOperationDetails;
import com.rensatec.buzz.model.CardTransferDetails;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.DirectDebit;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.StockTransactionDetails;
import com.rensatec.buzz.model.utils.BankAccountMovementUtils;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.accounts.AccountTransactionStatementActivity;
import com.rensatec.buzz.modules.accounts.AccountsBaseProcessFragment;
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementSendingJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountInternalTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementDetailXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveStockTransactionJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveStockTransactionStatementJsonOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.RetrievePOIsJsonOperation;
import com.rensatec.buzz.modules.transaction_attachments_note.TransactionAttachmentsNoteFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.AccountAttachmentsNoteProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for four things: pager page changes, clicks on the detail
 * panel's buttons, clicks on a page's Pnl15Item, and a swipe past the last page. Each of these
 * callbacks reads the selected movement from the process instead of keeping one itself.
 */
public class ElectronicCardTransactionDetailFragment extends AccountsBaseProcessFragment<ElectronicCardDetailProcess>
    implements ViewPager.OnPageChangeListener, View.OnClickListener, Pnl15Item.OnPnl15ItemClickListener,
        CustomViewPager.OnSwipeOutListener {

    /**
     * Serves both as the tag this fragment reports through getFragmentTag and as the log tag
     * passed to Tools.logLine.
     */
    public static final String TAG = "com.rensatec.buzz.modules.cards.ElectronicCardTransactionDetailFragment";

    /**
     * Request code that onActivityResult matches. On RESULT_OK it triggers
     * CreateAccountMovementSendingJsonOperation for the selected movement.
     */
    public static final int REQUEST_CODE_SEND_DIALOG = 0;
    public static final int REQUEST_CODE_SHARE_PAYMENT = 1;

    /**
     * Created in onCreate and kept across view recreation. Every use is null-checked, because
     * callbacks can arrive before onCreate has run.
     */
    private PagerExtendedDetailsRetrievalHelper extendedDetailsHelper;
    /**
     * POI counterpart of extendedDetailsHelper, also created once in onCreate. It is cancelled
     * together with it on pause and on every page change.
     */
    private PagerPOIRetrievalHelper poiHelper;
    /**
     * The day and month formatters are passed together to TransactionItem.setData when each pager
     * page builds its header row.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * The three views below are filled from the layout ids named in their annotations. They are
     * used only after onViewCreated has run.
     */
    @ViewById(R.id.movementsViewPager)
    private CustomViewPager movementsViewPager;
    /**
     * Container that TransactionDetailsItem.setData refills for each selected movement. Its
     * buttons report back to onClick, because the fragment is passed as the listener.
     */
    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;
    /**
     * The outer scroll view. onPageScrolled and onPageSelected switch its touch interception so
     * that horizontal paging and vertical scrolling do not fight each other.
     */
    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Replaced with a new adapter each time the view is created. Its page count comes from its own
     * copy of the movement list, which is set through setMovements.
     */
    private AccountTransactionPagerAdapter movementsAdapter;

    /**
     * The process id is all the fragment receives. Every later getProcess() call resolves the
     * movement list and the selection from it.
     */
    public static ElectronicCardTransactionDetailFragment newInstance(String processId) {
        return newInstance(ElectronicCardTransactionDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helper constructors read getToolBox() from this fragment. That is why they are
        // created here, once per fragment instance, rather than when the view is built.
        extendedDetailsHelper = new PagerExtendedDetailsRetrievalHelper();
        poiHelper = new PagerPOIRetrievalHelper();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_account_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new view needs a new adapter. The movements are loaded into it from the process a few
        // lines below.
        movementsAdapter = new AccountTransactionPagerAdapter();
        movementsViewPager.setAdapter(movementsAdapter);
        movementsViewPager.setOnPageChangeListener(this);
        // Asks the pager's parents not to take the touch stream away from it, so horizontal drags
        // reach the pager first.
        movementsViewPager.requestDisallowInterceptTouchEvent(true);
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            // Swiping out past the end is only enabled when sorted by operation date, descending
            SortableManager.SortableConcept<BankAccountMovement> sortingConcept = process.getSortingConcept();
            // The sorting label is a string resource id, and a null sorting concept maps to 0.
            // Resource ids are never 0, so a missing concept fails the test below, and swipe-out
            // paging stays off.
            int sortingConceptCode = sortingConcept != null ? sortingConcept.getLabel() : 0;
            boolean sortingAscending = process.isSortingAscending();

            // Example: sorted by R.string.operation_date with ascending false, the listener is set
            // and onSwipeOutAtEnd can load more. Any other concept or direction leaves the swipe
            // past the last page doing nothing.
            if (sortingConceptCode == R.string.operation_date && !sortingAscending) {
                movementsViewPager.setOnSwipeOutListener(this);
            }

            List<BankAccountMovement> movements = process.getSortedMovements();
            movementsAdapter.setMovements(movements);
            // A value of -1 means nothing is selected, and the pager stays on page 0. In both
            // cases retrievals are not started from here, because onPageSelected skips them until
            // the fragment is resumed; onResume starts them instead.
            if (process.getSelectedMovementIndex() != -1) {
                movementsViewPager.setCurrentItem(process.getSelectedMovementIndex());
            }
        }

        // Reports a tracing step each time the view is created, including after the fragment
        // returns from the back stack.
        ToolsTracing.sendQueryStepAction(1, "paso1:tarjetas", "", "consultas;consultas:tarjetas+tarjeta");
    }

    @Override
    public void onResume() {
        Tools.logLine(TAG, "onResume");
        super.onResume();
        // The page selected before the fragment was resumed had its retrievals skipped in
        // onPageSelected. This block gives that movement its detail panel and any missing data.
        BankAccountMovement movement = getSelectedMovement();
        if (movement != null) {
            // Refresh the detail of the current item and request any missing data for it.
            updateMovementDetail(movement);

            // Extended details come first, and the POI is asked for here only when no details are
            // missing. After a successful details retrieval, the helper's updateAfterRetrieval
            // requests the POI itself.
            if (requiresExtendedDetailsRetrieval(movement)) {
                requestExtendedDetailsRetrieval(movement, false);
            }
            else if (requiresPOIRetrieval(movement)) {
                requestPOIRetrieval(movement, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both helpers drop whatever they still hold, so no retrieval is started for a paused
        // screen. onResume requests again for the selected movement.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.cancelPreviousRequests();
        }
        if (poiHelper != null) {
            poiHelper.cancelPreviousRequests();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        ElectronicCardDetailProcess process = getProcess();
        // The title is the process's number id. Unlike most methods here, getProcess() is used
        // without a null check.
        return process.getNumberId();
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Returns null when there is no process or no selection. Most callers check for that before
     * use.
     */
    private BankAccountMovement getSelectedMovement() {
        ElectronicCardDetailProcess process = getProcess();
        return (process != null) ? process.getSelectedMovement() : null;
    }

    /**
     * Returns null for an empty id, a missing session, a missing account list, or an id the list
     * does not know. The attachments-note button then does nothing.
     */
    private BankAccount getBankAccount(String accountId) {
        BankAccount bankAccount = null;

        Session session = getSession();
        if (!TextUtils.isEmpty(accountId) && session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                bankAccount = bankAccountList.getAccountFromAccountIdentifier(accountId);
            }
        }
        return bankAccount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do not detach scroll view when paging the viewpager
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {
        // The new position is reported through setResult before the process's selection changes.
        setResult(position);
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            // Pending retrievals belong to the page being left. Cancelling them here keeps a slow
            // request for the old movement from starting once the user has moved on.
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.cancelPreviousRequests();
            }
            if (poiHelper != null) {
                poiHelper.cancelPreviousRequests();
            }
            BankAccountMovement movement = process.getSelectedMovement();
            // The order matters: the process still points at the previous movement at this point.
            // This call clears the spinner on the page being left, before the index is moved to
            // the new position.
            setProgressIndicatorPnl15(movement, false /* showProgressIndicator */);

            // Update and retrieve new selected movement
            process.setSelectedMovementIndex(position);
            movement = process.getSelectedMovement();

            updateMovementDetail(movement);

            // Pages selected before resume, such as the initial setCurrentItem in onViewCreated,
            // only refresh the panel. Their retrievals are started by onResume.
            if (isResumed()) {
                if (requiresExtendedDetailsRetrieval(movement)) {
                    requestExtendedDetailsRetrieval(movement, false);
                }
                else if (requiresPOIRetrieval(movement)) {
                    // Unlike onResume, the details request here is made without forcing, while the
                    // POI request is forced. The reason is the same in both places: the helper
                    // decides when a non-forced request actually runs.
                    requestPOIRetrieval(movement, true /* immediate */);
                }
            }
        }
        // Detach only for pager
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Tells the ViewPager to paint the progress indicator of a BankAccountMovement.
     *
     * @param movement BankAccountMovement for which we will paint the progress bar.
     * @param showProgressIndicator true if we want to show the progress bar;
     *                              false in other case.
     */
    private void setProgressIndicatorPnl15(BankAccountMovement movement, boolean showProgressIndicator) {
        // The page's frame is tagged with its movement in instantiateItem, and findViewWithTag
        // compares tags with equals. Nothing happens if that page has not been instantiated, or if
        // it shows a Pnl21Item because the movement has no FUC.
        if (movementsViewPager != null) {
            View view = movementsViewPager.findViewWithTag(movement);
            if (view != null) {
                View pnl15View = view.findViewWithTag("com.rensatec.buzz.commons.ui.components.items.Pnl15Item");
                if (pnl15View != null) {
                    Pnl15Item.setProgressIndicator(pnl15View, showProgressIndicator);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled dialog, sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_DIALOG: {
                    ElectronicCardDetailProcess process = getProcess();
                    if (process != null) {
                        BankAccountMovement movement = process.getSelectedMovement();
                        if (movement != null) {
                            // The spinner shown here is hidden in onNotificationPosted. The
                            // handler for this operation has no screen update of its own.
                            showProgressIndicator();
                            // The account id and movement id identify the movement to send. The
                            // two boolean flags are passed unchanged to the operation.
                            CreateAccountMovementSendingJsonOperation opCard = new CreateAccountMovementSendingJsonOperation(
                                    getToolBox(),
                                    movement.getAccountId(),
                                    movement.getId(),
                                    true,
                                    false);
                            invokeOperation(opCard);
                        }
                    }
                    break;
                }
            }
        }
    }


    @Override
    public void onSwipeOutAtEnd() {
        // This runs only when onViewCreated registered the listener, that is, when the list is
        // sorted by operation date, newest first. The process decides whether more movements
        // exist. Pending detail work is cancelled before the next page of movements is loaded.
        if (requiresAccountMovementsRetrieval()) {
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.cancelPreviousRequests();
            }
            retrieveAccountMovementsNextOperation();
        }
    }

    @Override
    public void onPnl15ItemClickListener(View view) {

        ElectronicCardDetailProcess process = getProcess();

        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if (movement != null) {

                // The map opens only when the movement has a FUC and a POI has already been stored
                // on it by updateFromRetrievePoiResponse. Until then, a tap does nothing.
                String fuc = movement.getFuc();
                if (!TextUtils.isEmpty(fuc)) {
                    POI poi = movement.getFucPoi();
                    if (poi != null) {
                        PoiMapFragment fragment = CardTransactionMapFragment.newInstanceForPOI(poi);
                        navigateToFragment(fragment);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The buttons come from TransactionDetailsItem, which was given this fragment as its
        // listener in updateMovementDetail. The redo, return-receipt, statement, email, extract
        // and attachments-note buttons act on the process's selected movement; the duplicate and
        // share-payment buttons do nothing.
        if (viewId == R.id.redoOperationButton) {

            redoOperation();

        } else if (viewId == R.id.requestDuplicateButton) {

            // No action.

        } else if (viewId == R.id.returnReceiptButton) {

            ElectronicCardDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    // OperationActivity receives the whole selected movement and handles the
                    // receipt return from there.
                    OperationActivity.invokeDeleteReceipt(getActivity(), movement);
                }
            }

        } else if (viewId == R.id.showStatementButton) {

            Session session = getSession();
            ElectronicCardDetailProcess process = getProcess();
            // A null receiptId, which happens when there is no movement, is still passed on to
            // loadStatementContents.
            if (session != null && process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                // if we have a transaction id will be use to identify the local file
                String receiptId = movement != null ? movement.getId() : null;

                // Check if statement exists
                byte[] statement = BankAccountMovementUtils.loadStatementContents(getActivity(), session, receiptId);
                // If no stored statement exists, the movement either needs its details first or
                // can go straight to the statement request.
                // requestExtendedDetailsAndStatementRetrieval marks the request so
                // updateAfterRetrieval chains the statement after the details arrive. Families
                // without a case in invokeExtendedDetailsStatementRetrieval, including
                // PROVINCIAL_TRANSFER, start no request.
                if (statement == null) {
                    boolean requiresExtendedDetailsRetrieval = requiresExtendedDetailsRetrieval(movement);
                    if (requiresExtendedDetailsRetrieval) {
                        requestExtendedDetailsAndStatementRetrieval(movement);
                    }
                    else {
                        invokeExtendedDetailsStatementRetrieval(movement);
                    }
                }
                else {
                    // A stored statement opens at once without a network call.
                    showStatementFragment();
                }
            }

        } else if ( viewId == R.id.sendByEmailButton) {
            ElectronicCardDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {

                    // The body is plain text, one "label: value" pair per line, after the
                    // information heading. Amounts use the movement's own currency.
                    StringBuilder message = new StringBuilder();

                    String accountId = movement.getAccountId();
                    String operationDate = Tools.formatDate(movement.getOperationDate());
                    String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());
                    String accountBalanceAfterMovement = Tools.formatAmount(movement.getAccountBalanceAfterMovement(), movement.getCurrency());

                    message.append(getString(R.string.movement_information));
                    message.append(getString(R.string.account_number)).append(": ").append(accountId).append("\n");
                    message.append(getString(R.string.operation_date)).append(": ").append(operationDate).append("\n");
                    message.append(getString(R.string.amount)).append(": ").append(amount).append("\n");
                    message.append(getString(R.string.posterior_balance)).append(": ").append(accountBalanceAfterMovement).append("\n");
                    // The provincial lines (hour, source center, description) are added only when
                    // the movement has detail and that detail has already been retrieved.
                    if (movement.hasDetail() && movement.getMovementProvincialDetail() != null) {
                        AccountMovementProvincialDetail detail = movement.getMovementProvincialDetail();
                        String operationHour = detail.getOperationHour();
                        String sourceCenter = detail.getSourceCenter();
                        String description = detail.getDescription();
                        detail.getBalanceAmount();
                        message.append(getString(R.string.operation_hour)).append(": ").append(operationHour).append("\n");
                        message.append(getString(R.string.source_center)).append(": ").append(sourceCenter).append("\n");
                        message.append(getString(R.string.description)).append(": ").append(description).append("\n");
                    }

                    // The message/rfc822 type makes Android offer email apps for the ACTION_SEND
                    // intent. The subject is the movement_detail string followed directly by the
                    // movement id, with no separator.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.movement_detail) + movement.getId());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
                    try {
                        // A chooser is shown every time. If no app can handle the intent,
                        // ActivityNotFoundException is caught and an information message is shown
                        // instead.
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_detail)));
                    } catch (ActivityNotFoundException ex) {
                        showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
                    }
                }
            }
        } else if (viewId == R.id.sharePaymentButton) {

            // No action.

        } else if (viewId == R.id.showExtractButton) {
            ElectronicCardDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    // The extract is shown for the whole month. Example: an extract date in the
                    // middle of a month becomes the first day of that month, and that date is the
                    // only value passed to the CardSearchFilter.
                    Date extractCardDate = Tools.getFirstDayOfMonth(movement.getExtractCardDate());
                    String cardId = movement.getExtractCardId();
                    CardSearchFilter filter = new CardSearchFilter(extractCardDate);
                    // The new card process is created for the extract's card id with the current
                    // process passed in. Filters are hidden, so the results screen opens already
                    // filtered to that month.
                    CardDetailProcess cardDetailProcess = CardDetailProcess.newInstance(getActivity(), cardId, process);
                    cardDetailProcess.setSearchFilter(filter);
                    // Do not show filters anymore.
                    cardDetailProcess.setShowFilter(false);
                    // Load the fragment.
                    CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(cardDetailProcess.getId());
                    navigateToFragment(fragment);
                }
            }
        } else if (viewId == R.id.showAttachmentsNoteButton) {
            ElectronicCardDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    String accountId = movement.getAccountId();
                    // The attachments screen needs the BankAccount from the session, not only its
                    // id. If getBankAccount or AccountAttachmentsNoteProcess.newInstance returns
                    // null, nothing opens.
                    BankAccount account = getBankAccount(accountId);
                    if (account != null) {
                        AccountAttachmentsNoteProcess accountAttachmentsNoteProcess =
                                AccountAttachmentsNoteProcess.newInstance(getActivity(), account, movement);
                        if (accountAttachmentsNoteProcess != null) {
                            TransactionAttachmentsNoteFragment fragment = TransactionAttachmentsNoteFragment.newInstance(accountAttachmentsNoteProcess.getId());
                            navigateToFragment(fragment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redo works only for movements with detail whose family is INTERNAL_TRANSFER or
     * ACCOUNT_TRANSFER; other families do nothing. The transfer details must already have been
     * retrieved, since the redo code is read from them.
     */
    private void redoOperation() {

        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if (movement != null && movement.hasDetail()) {
                BankAccountMovement.BankAccountMovementFamily bankAccountMovementFamily = movement.getFamilyCode();
                if (bankAccountMovementFamily != null) {

                    switch (bankAccountMovementFamily) {
                        case INTERNAL_TRANSFER:
                            AccountInternalTransferDetails details = movement.getAccountInternalTransferDetails();
                            if (details != null) {

                                AccountInternalTransferDetails.Source source = details.getSource();
                                AccountInternalTransferDetails.Destination destination = details.getDestination();
                                // Missing source or destination parts give null ids instead of
                                // stopping. Those nulls are passed as they are to
                                // invokeTransferToOwnAccounts.
                                AccountInternalTransferDetails.Account sourceAccount = source != null ? source.getAccount() : null;
                                AccountInternalTransferDetails.Account destinationAccount = destination != null ? destination.getAccount() : null;
                                String sourceAccountId = sourceAccount != null ? sourceAccount.getId() : null;
                                String destinationAccountId = destinationAccount != null ? destinationAccount.getId() : null;
                                Double amount = details.getAmount();
                                String currency = details.getCurrency();
                                String subject = details.getComments();
                                AccountInternalTransferDetails.RedoOperationCode redoOperationCode = details.getRedoOperationCode();
                                // The details must carry the ACCOUNT_INTERNAL_TRANSFER redo code;
                                // any other code, or a null one, skips the transfer screen.
                                if (redoOperationCode == AccountInternalTransferDetails.RedoOperationCode.ACCOUNT_INTERNAL_TRANSFER) {
                                    BankAccountUtils.invokeTransferToOwnAccounts(
                                            getBaseActivity(), false, true,
                                            getSession(),
                                            sourceAccountId, destinationAccountId,
                                            amount, currency, subject);
                                }
                            }
                            break;

                        case ACCOUNT_TRANSFER:
                            redoAccountTransfer(movement);
                            break;
                    }

                }
            }
        }

    }

    /**
     * For transfers to other accounts, the destination is identified by IBAN and holder name, not
     * by an account id as with own-account transfers. The redo code must be ACCOUNT_TRANSFER.
     */
    private void redoAccountTransfer(BankAccountMovement movement) {
        AccountTransferDetails details = movement.getAccountTransferferDetails();
        if (details != null) {

            AccountTransferDetails.Source source = details.getSource();
            AccountTransferDetails.Destination destination = details.getDestination();
            AccountTransferDetails.Account sourceAccount = source != null ? source.getAccount() : null;
            AccountTransferDetails.Account destinationAccount = destination != null ? destination.getAccount() : null;
            String sourceAccountId = sourceAccount != null ? sourceAccount.getId() : null;
            String destinationAccountIban = destinationAccount != null ? destinationAccount.getIban() : null;
            String destinationName = destination != null ? destination.getName() : null;
            Double amount = details.getAmount();
            String currency = details.getCurrency();
            String subject = details.getComments();
            AccountTransferDetails.RedoOperationCode redoOperationCode = details.getRedoOperationCode();
            if (redoOperationCode == AccountTransferDetails.RedoOperationCode.ACCOUNT_TRANSFER) {
                BankAccountUtils.invokeTransferToOtherAccounts(
                        getBaseActivity(), false, true,
                        getSession(),
                        sourceAccountId, destinationAccountIban, destinationName,
                        amount, currency, subject);
            }
        }

    }

    /**
     * The statement activity is given only the process id. Without a process, nothing is started.
     */
    private void showStatementFragment() {

        Intent intent = new Intent(getActivity(), AccountTransactionStatementActivity.class);
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            intent.putExtra("com.rensatec.buzz.modules.accounts.AccountTransactionStatementActivity.PARAM_PROCESS_ID", process.getId());
            startActivity(intent);
        }
    }

    private void updateMovementDetail(BankAccountMovement movement) {

        // The send-receipt option appears only for a logged customer whose email is validated and
        // not empty. Example: a validated customer with an empty email string gets false.
        boolean showSendReceipt = false;
        BankAccount account = null;

        Session session = getSession();
        if (session != null) {

            CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
            if (customerInformation != null && customerInformation.isEmailValidated()) {
                showSendReceipt = !TextUtils.isEmpty(customerInformation.getEmail());
            }

            if (movement != null) {
                String accountId = movement.getAccountId();
                BankAccountList bankAccountList = session.getBankAccountList();
                // An empty or missing account list leaves account null instead of looking up the
                // id.
                if (bankAccountList != null && bankAccountList.getCount() > 0) {
                    account = bankAccountList.getAccountFromAccountIdentifier(accountId);
                }
            }

        }
        // The panel is refreshed even when the movement or the account is null.
        TransactionDetailsItem.setData(movementDetailItem, account, movement, showSendReceipt, false, this);
    }

    /**
     * Requests the retrieval of the extended details of a BankAccountMovement, followed by the
     * retrieval of its statement.
     *
     * @param movement BankAccountMovement that will be retrieved.
     */
    private void requestExtendedDetailsAndStatementRetrieval(BankAccountMovement movement) {
        Tools.logLine(TAG, "requestExtendedDetailsAndStatementRetrieval");

        if (extendedDetailsHelper != null) {
            // Any earlier request is dropped, so at most one details request waits in the helper.
            // For a null movement, the cancel still happens but nothing new is requested.
            extendedDetailsHelper.cancelPreviousRequests();

            if (movement != null) {
                extendedDetailsHelper.requestExtendedDetailsRetrievalForStatement(movement);
            }
        }

    }

    /**
     * Requests the retrieval of the extended details of a BankAccountMovement.
     *
     * @param movement The BankAccountMovement to be retrieved.
     */
    private void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean forceNow) {

        Tools.logLine(TAG, "requestExtendedDetailsRetrieval");;

        if (extendedDetailsHelper != null) {
            // This also cancels any pending statement-chained request, because both kinds go
            // through the same helper.
            extendedDetailsHelper.cancelPreviousRequests();
            extendedDetailsHelper.requestExtendedDetailsRetrieval(movement, forceNow);
        }
    }

    /**
     * Determines if a movement is valid for extended detail retrieval (it is of a specific valid type,
     * it has not any detail, etc.).
     *
     * @param movement The movement to check.
     */
    private boolean requiresExtendedDetailsRetrieval(BankAccountMovement movement) {
        // Requires hasDetail() to be true, and then checks only the field for the movement's own
        // family. Example: a CARD_OPERATION movement with hasDetail true and null card operation
        // details gives true; once setCardOperationDetailsToMovement has filled them, it gives
        // false. Families not listed in the switch give false.
        boolean result = false;
        if (movement != null && movement.hasDetail()) {
            BankAccountMovement.BankAccountMovementFamily bankAccountMovementFamily = movement.getFamilyCode();
            if (bankAccountMovementFamily != null) {
                switch (bankAccountMovementFamily) {
                    case DIRECT_DEBIT:
                        // For direct debits, the receipt stands for the extended details.
                        result = movement.getReceipt() == null;
                        break;

                    case INTERNAL_TRANSFER:
                        result = movement.getAccountInternalTransferDetails() == null;
                        break;

                    case ACCOUNT_TRANSFER:
                        result = movement.getAccountTransferferDetails() == null;
                        break;

                    case CARD_TRANSFER:
                        result = movement.getCardTransferDetails() == null;
                        break;

                    case CARD_OPERATION:
                        result = movement.getCardOperationDetails() == null;
                        break;

                    case STOCK_OPERATION:
                        result = movement.getStockTransactionDetails() == null;
                        break;

                    case PROVINCIAL_TRANSFER:
                        result = movement.getMovementProvincialDetail() == null;
                        break;

                }
            }
        }
        return result;
    }

    /**
     * Requests the retrieval of POIs for a BankAccountMovement.
     *
     * @param movement BankAccountMovement that will be retrieved.
     */
    private void requestPOIRetrieval(BankAccountMovement movement, boolean forceNow) {
        Tools.logLine(TAG, "requestPOIRetrieval");;
        if (poiHelper != null) {
            // As with extended details, only the newest POI request is kept in the helper.
            poiHelper.cancelPreviousRequests();
            poiHelper.requestRetrieval(movement, forceNow);
        }
    }

    /**
     * Determines if a BankAccountMovement is valid for POI retrieval
     * (it has a FUC, it was no already retrieved, etc.).
     *
     * @param movement BankAccountMovement that will be checked.
     */
    private boolean requiresPOIRetrieval(BankAccountMovement movement) {
        boolean result = false;

        // isValidFucPoi has three states. null means never tried, true means retrieved and usable,
        // and false means the last attempt failed or was inaccurate. Example: a FUC with no POI
        // and a null flag gives true; after a rejected response the flag is false, so that
        // movement object is not asked for again.
        if (movement != null && !TextUtils.isEmpty(movement.getFuc())) {
            // Has a FUC and it was not retrieved yet.
            Boolean isValidFucPoi = movement.isValidFucPoi();
            POI poi = movement.getFucPoi();
            result = poi == null && (isValidFucPoi == null || isValidFucPoi);
        }
        return result;
    }

    /**
     * Checks if more movements need to be retrieved since we reached the end of the list.
     *
     */
    private boolean requiresAccountMovementsRetrieval() {
        // The decision is left to the process; without a process, no more movements are loaded.
        boolean result = false;
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            result = process.requiresAccountMovementsRetrieval();
        }
        return result;
    }

    /**
     * Invokes the retrieval of more account movements.
     */
    private void retrieveAccountMovementsNextOperation() {
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            // The indicator shown here is hidden by onNotificationPosted when the movements
            // response arrives.
            showProgressIndicator();
            process.invokeRetrieveAccountMovementsNextOperation();
        }
    }

    /**
     * Invokes an appropriate extended detail retrieval operation depending of the BankAccountMovement.
     *
     * @param movement BankAccountMovement that will be retrieved
     * @return The OperationInformation for the invoked operation, which can be used to cancel the requests.
     */
    private XmlHttpClient.OperationInformation invokeExtendedDetailsRetrieval(BankAccountMovement movement) {
        // The returned OperationInformation lets the helper cancel the request later. It is null
        // when there is no toolbox, movement, id or family, or when the family has no case. Then
        // no request is made and no spinner is shown.
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolbox = getToolBox();

        if (toolbox != null && movement != null) {
            String movementId = movement.getId();
            if (!TextUtils.isEmpty(movementId)) {
                BankAccountMovement.BankAccountMovementFamily bankAccountMovementFamily = movement.getFamilyCode();
                if (bankAccountMovementFamily != null) {
                    switch (bankAccountMovementFamily) {

                        case DIRECT_DEBIT:
                            showProgressIndicator();
                            RetrieveDirectDebitJsonOperation opDirectDebit = new RetrieveDirectDebitJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opDirectDebit);
                            break;

                        case INTERNAL_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountInternalTransferJsonOperation opInternalTransfer = new RetrieveAccountInternalTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opInternalTransfer);
                            break;

                        case ACCOUNT_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountTransferJsonOperation opAccountTransfer = new RetrieveAccountTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opAccountTransfer);
                            break;

                        case CARD_TRANSFER:
                            showProgressIndicator();
                            RetrieveCardTransferJsonOperation opCardTransfer = new RetrieveCardTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opCardTransfer);
                            break;

                        case CARD_OPERATION:
                            showProgressIndicator();
                            RetrieveCardOperationJsonOperation opCardOperation = new RetrieveCardOperationJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opCardOperation);
                            break;

                        case STOCK_OPERATION:
                            showProgressIndicator();
                            RetrieveStockTransactionJsonOperation opStockTransaction = new RetrieveStockTransactionJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(opStockTransaction);
                            break;

                        // Provincial transfers use an XML operation instead of JSON. It needs the
                        // host session id and card number from the session user, and the account
                        // id of the process's selected movement, not of the movement passed in.
                        case PROVINCIAL_TRANSFER:
                            showProgressIndicator();
                            SessionUser sessionUser = getSession().getSessionUser();
                            String sessionId = sessionUser.getHostSessionId();
                            String cardNumber = sessionUser.getCardNumber();
                            String bankAccountId = getSelectedMovement().getAccountId();
                            RetrieveMovementDetailXmlOperation operation00 =
                                    new RetrieveMovementDetailXmlOperation(toolbox, sessionId, cardNumber, bankAccountId, movementId);

                            operationInfo = invokeOperation(operation00);
                            break;

                    }

                }
            }
        }
        return operationInfo;
    }

    /**
     * Invokes an appropriate statement retrieval operation depending of the BankAccountMovement.
     *
     * @param movement BankAccountMovement whose statement will be retrieved
     */
    private void invokeExtendedDetailsStatementRetrieval(BankAccountMovement movement) {
        // Unlike invokeExtendedDetailsRetrieval, no OperationInformation is returned, so a
        // statement request cannot be cancelled through a helper. Its response is handled by the
        // matching statement handler below.
        ToolBox toolbox = getToolBox();

        if (toolbox != null && movement != null) {
            String movementId = movement.getId();
            if (!TextUtils.isEmpty(movementId)) {
                BankAccountMovement.BankAccountMovementFamily bankAccountMovementFamily = movement.getFamilyCode();
                if (bankAccountMovementFamily != null) {
                    switch (bankAccountMovementFamily) {

                        case DIRECT_DEBIT:
                            showProgressIndicator();
                            RetrieveDirectDebitStatementJsonOperation operation01 = new RetrieveDirectDebitStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation01);
                            break;

                        case INTERNAL_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountInternalTransferStatementJsonOperation operation02 = new RetrieveAccountInternalTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation02);
                            break;

                        case ACCOUNT_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountTransferStatementJsonOperation operation03 = new RetrieveAccountTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation03);
                            break;

                        case CARD_TRANSFER:
                            showProgressIndicator();
                            RetrieveCardTransferStatementJsonOperation operation04 = new RetrieveCardTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation04);
                            break;

                        case CARD_OPERATION:
                            showProgressIndicator();
                            RetrieveCardOperationStatementJsonOperation operation05 = new RetrieveCardOperationStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation05);
                            break;

                        case STOCK_OPERATION:
                            showProgressIndicator();
                            RetrieveStockTransactionStatementJsonOperation operation06 = new RetrieveStockTransactionStatementJsonOperation(toolbox, movementId);
                            invokeOperation(operation06);
                            break;

                    }
                }
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        // The indicator is hidden for every notification that reaches this method, whether or not
        // a branch below handles it.
        hideProgressIndicator();

        // Every branch follows the same steps. It checks the operation id, checks that the parsed
        // document is of the expected type (which also rejects null), calls resetCurrentOperation,
        // and then passes the screen update to processResponse as a Runnable.
        if (RetrieveMovementDetailXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveMovementDetailXmlOperation) {
                final RetrieveMovementDetailXmlOperation response = (RetrieveMovementDetailXmlOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveMovementDetails(response);
                    }
                });
            }
        } else if (RetrieveDirectDebitJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveDirectDebitJsonOperation) {
                final RetrieveDirectDebitJsonOperation response = (RetrieveDirectDebitJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveReceiptResponse(response);
                    }
                });
            }
        } else if (RetrieveDirectDebitStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveDirectDebitStatementJsonOperation) {
                final RetrieveDirectDebitStatementJsonOperation response = (RetrieveDirectDebitStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveDirectDebitStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveAccountInternalTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountInternalTransferStatementJsonOperation) {
                final RetrieveAccountInternalTransferStatementJsonOperation response = (RetrieveAccountInternalTransferStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountInternalTransferStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveAccountTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountTransferStatementJsonOperation) {
                final RetrieveAccountTransferStatementJsonOperation response = (RetrieveAccountTransferStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountTransferStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveCardTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardTransferStatementJsonOperation) {
                final RetrieveCardTransferStatementJsonOperation response = (RetrieveCardTransferStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardTransferStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveCardOperationStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardOperationStatementJsonOperation) {
                final RetrieveCardOperationStatementJsonOperation response = (RetrieveCardOperationStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardOperationStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveStockTransactionStatementJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveStockTransactionStatementJsonOperation) {
                final RetrieveStockTransactionStatementJsonOperation response = (RetrieveStockTransactionStatementJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveStockTransactionStatementResponse(response);
                    }
                });
            }
        } else if (RetrieveAccountInternalTransferJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountInternalTransferJsonOperation) {
                final RetrieveAccountInternalTransferJsonOperation response = (RetrieveAccountInternalTransferJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveInternalTransferResponse(response);
                    }
                });
            }
        } else if (RetrieveAccountTransferJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountTransferJsonOperation) {
                final RetrieveAccountTransferJsonOperation response = (RetrieveAccountTransferJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountTransferOperationResponse(response);
                    }
                });
            }
        } else if (RetrieveCardTransferJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardTransferJsonOperation) {
                final RetrieveCardTransferJsonOperation response = (RetrieveCardTransferJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardTransferOperationResponse(response);
                    }
                });
            }
        } else if (RetrieveCardOperationJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardOperationJsonOperation) {
                final RetrieveCardOperationJsonOperation response = (RetrieveCardOperationJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardOperationOperationResponse(response);
                    }
                });
            }
        } else if (RetrieveStockTransactionJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveStockTransactionJsonOperation) {
                final RetrieveStockTransactionJsonOperation response = (RetrieveStockTransactionJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveStockOperationOperationResponse(response);
                    }
                });
            }
        } else if (CreateAccountMovementSendingJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateAccountMovementSendingJsonOperation) {
                final CreateAccountMovementSendingJsonOperation response = (CreateAccountMovementSendingJsonOperation) document;
                resetCurrentOperation(response);

                // Sending a movement has no screen update; the empty Runnable still lets
                // processResponse handle the response.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        } else if (RetrievePOIsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrievePOIsJsonOperation) {
                final RetrievePOIsJsonOperation response = (RetrievePOIsJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrievePoiResponse(response);
                    }
                });
                // The POI spinner is cleared for the selected movement after processResponse is
                // called, separately from the helper's own redraw.
                ElectronicCardDetailProcess process = getProcess();
                if (process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();
                    setProgressIndicatorPnl15(movement, false /* showProgressIndicator */);
                }
            }
        } else if(RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountMovementsJsonOperation) {
                final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation) document;
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // reconstructAdapter keeps the pager on the previously selected movement;
                        // the step after it moves one page on. Example: on page 19 of 20, loading
                        // 20 more gives a count of 40, so the pager moves to page 20. If nothing
                        // new arrived, the count stays 20 and page 20 is out of range, so the
                        // pager stays put.
                        reconstructAdapter();
                        if (movementsViewPager != null) {
                            PagerAdapter adapter = movementsViewPager.getAdapter();
                            int adapterCount = adapter != null ? adapter.getCount() : 0;
                            int nextPosition = movementsViewPager.getCurrentItem() + 1;
                            if (nextPosition < adapterCount) {
                                movementsViewPager.setCurrentItem(nextPosition);
                            }
                        }
                    }
                });

                // Details for the movement then selected are requested with forceNow. This code
                // runs outside the Runnable, right after processResponse is called.
                ElectronicCardDetailProcess process = getProcess();
                if (process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();
                    if (requiresExtendedDetailsRetrieval(movement)) {
                        requestExtendedDetailsRetrieval(movement, true /* forceNow */);
                    }
                }
            }

        }
    }

    /**
     * Updates the adapter after finishing the retrieval of more transactions.
     */
    private void reconstructAdapter() {
        // The adapter gets a fresh copy of the sorted list. The selected movement is found again
        // by equals. If it is no longer in the list, the pager position is left alone; otherwise
        // the pager jumps there without animation.
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            List<BankAccountMovement> sortedMovements = process.getSortedMovements();
            movementsAdapter.setMovements(sortedMovements);

            BankAccountMovement movement = process.getSelectedMovement();
            int index = sortedMovements.indexOf(movement);
            if (index >= 0) {
                movementsViewPager.setCurrentItem(index, false /* smoothScroll */);
            }
        }
    }

    /**
     * The receipt is stored only if its direct debit id equals the selected movement's id and the
     * response is neither cancelled nor in error. It is stored in the process's list under the
     * response's receipt id.
     */
    private void updateFromRetrieveReceiptResponse(RetrieveDirectDebitJsonOperation response) {
        DirectDebit receipt = null;
        String receiptId = null;
        boolean extendedDetailsMatchesMovement = false;
        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {
            receipt = response.getReceipt();
            receiptId = response.getReceiptId();
            movement = process.getSelectedMovement();
            if (movement != null && receipt != null) {
                String movementId = movement.getId();
                String extendedDetailsMovementId = receipt.getDirectDebitId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null &&
                        extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                    BankAccountMovementUtils.setDirectDebitInMovement(movements, receiptId, receipt);
                }
            }
        }
        // The helper hears about every response, together with the selected movement and the match
        // flag, whether or not anything was stored. Its updateAfterRetrieval then decides on the
        // follow-up.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * The format goes onto the movement in the process list, and the raw statement is stored under
     * the receipt id, before the statement activity is opened. Without a process, session and
     * activity, nothing is stored or opened.
     */
    private void updateFromRetrieveDirectDebitStatementResponse(RetrieveDirectDebitStatementJsonOperation response) {
        if (response != null) {
            String receiptId = response.getReceiptId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, receiptId, format);
                BankAccountMovementUtils.storeStatementContents(getActivity(), getSession(), receiptId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * Same storing and opening steps as the direct debit statement handler, keyed by the internal
     * transfer id. setDirectDebitStatementInfoInMovement records the format for this family too.
     */
    private void updateFromRetrieveAccountInternalTransferStatementResponse(RetrieveAccountInternalTransferStatementJsonOperation response) {
        if (response != null) {
            String accountInternalTransferId = response.getAccountInternalTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountInternalTransferId, format);
                BankAccountMovementUtils.storeStatementContents(context, session, accountInternalTransferId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * Follows the same three steps, using the account transfer id from the response for both the
     * format record and the stored contents.
     */
    private void updateFromRetrieveAccountTransferStatementResponse(RetrieveAccountTransferStatementJsonOperation response) {
        if (response != null) {
            String accountTransferId = response.getAccountTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, format);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * Stores the card transfer statement under its card transfer id, then opens the statement
     * activity as the other statement handlers do.
     */
    private void updateFromRetrieveCardTransferStatementResponse(RetrieveCardTransferStatementJsonOperation response) {
        if (response != null) {
            String cardTransferId = response.getCardTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, cardTransferId, format);
                BankAccountMovementUtils.storeStatementContents(context, session, cardTransferId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * Card operation statements use the card operation id as the key for both the movement's
     * format and the stored document.
     */
    private void updateFromRetrieveCardOperationStatementResponse(RetrieveCardOperationStatementJsonOperation response) {
        if (response != null) {
            String cardOperationId = response.getCardOperationId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, cardOperationId, format);
                BankAccountMovementUtils.storeStatementContents(context, session, cardOperationId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * The stock transaction id keys the format and the stored document, as in the other statement
     * handlers.
     */
    private void updateFromRetrieveStockTransactionStatementResponse(RetrieveStockTransactionStatementJsonOperation response) {
        if (response != null) {
            String stockTransactionId = response.getStockTransactionId();
            String statement = response.getStatement();
            String format = response.getFormat();
            ElectronicCardDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();
            if (process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, stockTransactionId, format);
                BankAccountMovementUtils.storeStatementContents(context, session, stockTransactionId, statement);
                showStatementFragment();
            }
        }
    }

    /**
     * Unlike the direct debit handler, this reads the selected movement by index from the sorted
     * list. The details are accepted only when their internal transfer id equals that movement's
     * id and the response is neither cancelled nor in error.
     */
    private void updateFromRetrieveInternalTransferResponse(RetrieveAccountInternalTransferJsonOperation response) {

        AccountInternalTransferDetails accountInternalTransferDetails = null;
        String accountInternalTransferId = null;
        boolean extendedDetailsMatchesMovement = false;

        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {

            accountInternalTransferDetails = response.getAccountInternalTransferDetails();
            accountInternalTransferId = response.getAccountInternalTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(selectedMovementIndex) : null;
            if (movement != null && accountInternalTransferDetails != null) {

                String movementId = movement.getId();
                String extendedDetailsMovementId = accountInternalTransferDetails.getInternalTransferId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null &&
                        extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {

                    BankAccountMovementUtils.setInternalTransferDetailsToMovement(movements,
                            accountInternalTransferId,
                            accountInternalTransferDetails);
                }
            }
        }
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * The provincial detail's movement number is turned into text before the comparison. Example:
     * a number of 1234 becomes "1234" and matches only a movement whose id is exactly that text.
     */
    private void updateFromRetrieveMovementDetails(RetrieveMovementDetailXmlOperation response) {
        if (response != null) {

            AccountMovementProvincialDetail movementDetail = null;
            String movementId = null;
            String accountId = null;
            boolean extendedDetailsMatchesMovement = false;

            BankAccountMovement movement = null;

            ElectronicCardDetailProcess process = getProcess();
            if (response != null && process != null) {
                movementDetail = response.getMovementDetail();
                accountId = movementDetail != null ? movementDetail.getAccountNumber() : null;

                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                int selectedMovementIndex = process.getSelectedMovementIndex();
                movement = movements != null ? movements.get(selectedMovementIndex) : null;
                if (movement != null && movementDetail != null) {

                    movementId = movement.getId();
                    String extendedDetailsMovementId = String.valueOf(movementDetail.getMovementNumber());
                    extendedDetailsMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);
                    boolean isError = response.hasError();
                    boolean isCancelled = response.isCancelled();

                    if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                        // The details are stored under the matched id, which at this point equals
                        // the selected movement's id.
                        BankAccountMovementUtils.setProvincialDetailsToMovements(movements, extendedDetailsMovementId, movementDetail);
                    }
                }
            }
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
            }
        }

    }

    /**
     * Matches on the account transfer id inside the details, and stores them under the response's
     * own account transfer id.
     */
    private void updateFromRetrieveAccountTransferOperationResponse(RetrieveAccountTransferJsonOperation response) {

        AccountTransferDetails accountTransferDetails = null;
        String accountTransferId = null;
        boolean extendedDetailsMatchesMovement = false;

        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {

            accountTransferDetails = response.getAccountTransferDetails();
            accountTransferId = response.getAccountTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(selectedMovementIndex) : null;
            if (movement != null && accountTransferDetails != null) {

                String movementId = movement.getId();
                String extendedDetailsMovementId = accountTransferDetails.getAccountTransferId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null &&
                        extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {

                    BankAccountMovementUtils.setAccountTransferDetailsToMovement(movements,
                            accountTransferId,
                            accountTransferDetails);
                }
            }
        }
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * Matches on the card transfer id inside the details. A cancelled or failed response still
     * reaches the helper, but with nothing stored.
     */
    private void updateFromRetrieveCardTransferOperationResponse(RetrieveCardTransferJsonOperation response) {

        CardTransferDetails cardTransferDetails = null;
        String cardTransferId = null;
        boolean extendedDetailsMatchesMovement = false;

        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {

            cardTransferDetails = response.getCardTransferDetails();
            cardTransferId = response.getCardTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(selectedMovementIndex) : null;
            if (movement != null && cardTransferDetails != null) {

                String movementId = movement.getId();
                String extendedDetailsMovementId = cardTransferDetails.getCardTransferId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null &&
                        extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {

                    BankAccountMovementUtils.setCardTransferDetailsToMovement(movements,
                            cardTransferId,
                            cardTransferDetails);
                }
            }
        }
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * The card operation details are stored only after an id match on a clean response. Then
     * requiresExtendedDetailsRetrieval turns false for that movement.
     */
    private void updateFromRetrieveCardOperationOperationResponse(RetrieveCardOperationJsonOperation response) {

        CardOperationDetails cardOperationDetails = null;
        String cardOperationId = null;
        boolean extendedDetailsMatchesMovement = false;

        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {

            cardOperationDetails = response.getCardOperationDetails();
            cardOperationId = response.getCardOperationId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(selectedMovementIndex) : null;
            if (movement != null && cardOperationDetails != null) {

                String movementId = movement.getId();
                String extendedDetailsMovementId = cardOperationDetails.getCardOperationId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {

                    BankAccountMovementUtils.setCardOperationDetailsToMovement(movements, cardOperationId, cardOperationDetails);;
                }
            }
        }
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }

    }

    /**
     * Matches on the stock transaction id and stores the details under the response's stock
     * transaction id.
     */
    private void updateFromRetrieveStockOperationOperationResponse(RetrieveStockTransactionJsonOperation response) {

        StockTransactionDetails stockTransactionDetails = null;
        String stockOperationId = null;
        boolean extendedDetailsMatchesMovement = false;

        BankAccountMovement movement = null;

        ElectronicCardDetailProcess process = getProcess();
        if (response != null && process != null) {

            stockTransactionDetails = response.getStockTransactionDetails();
            stockOperationId = response.getStockTransactionId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(selectedMovementIndex) : null;
            if (movement != null && stockTransactionDetails != null) {

                String movementId = movement.getId();
                String extendedDetailsMovementId = stockTransactionDetails.getStockTransactionId();
                extendedDetailsMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);
                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();
                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {

                    BankAccountMovementUtils.setStockOperationDetailsToMovement(movements, stockOperationId, stockTransactionDetails);
                }
            }
        }
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }

    }

    /**
     * The response belongs to the selected movement only if its FUC equals the movement's FUC,
     * ignoring case. A non-matching response changes nothing and is not reported to the helper.
     */
    private void updateFromRetrievePoiResponse(RetrievePOIsJsonOperation response) {
        ElectronicCardDetailProcess process = getProcess();
        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if (movement != null) {
                String responseFuc = response.getFuc();
                String requestFuc = movement.getFuc();
                boolean poiMatchesMovement = responseFuc != null && responseFuc.equalsIgnoreCase(requestFuc);
                if (poiMatchesMovement) {
                    List<POI> poiList = response.getPoiList();
                    // Only the first POI in the list is considered. An empty or null list gives a
                    // null POI and goes to the rejection branch.
                    POI poi = poiList != null && poiList.size() > 0 ? poiList.get(0) : null;
                    boolean isValid = POI.isAccurate(poi);

                    // A POI is accepted only when it exists, at least one coordinate is non-zero,
                    // and POI.isAccurate passes. Example: a POI at 0,0 is rejected even if
                    // accurate.
                    if (poi != null &&
                            (poi.getLatitude() != 0F || poi.getLongitude() != 0F) && isValid)  {

                        String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());
                        String date = Tools.formatDate(movement.getOperationDate());
                        // The formatted amount and date are stored on the POI, so the POI handed
                        // to CardTransactionMapFragment carries them.
                        poi.setAttribute("CARD_POI_AMOUNT", amount);
                        poi.setAttribute("CARD_POI_DATE", date);
                        movement.setValidFucPoi(true);
                        movement.setFucPoi(poi);
                    }
                    else {
                        // We consider valid POI means we retrieved the POI and it is valid in format.
                        // Other case can happen if the 0,0 POI is the answer.
                        movement.setValidFucPoi(false);
                        // Clearing the POI and setting the flag to false makes
                        // requiresPOIRetrieval return false, so this movement is not asked for
                        // again.
                        movement.setFucPoi(null);
                    }

                    if (poiHelper != null) {
                        poiHelper.processReceivedRetrieval(response, movement, poiMatchesMovement);
                    }
                }
            }
        }
    }

    /**
     * Sets and shows or hides a Pnl15Item in the needed BankAccountMovement.
     *
     * @param movement BankAccountMovement which will contains the Pnl15Item.
     */
    private void setPnl15Item(BankAccountMovement movement) {
        // The page frame tagged with the movement is emptied and refilled with a fresh Pnl15Item.
        // A frame that showed a Pnl21Item because the FUC was missing then switches to the POI
        // view. Pages not currently instantiated are skipped.
        if (movementsViewPager != null) {
            View view = movementsViewPager.findViewWithTag(movement);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.removeAllViews();
                final Context context = getActivity();
                View pnl15Item = Pnl15Item.inflateView(context, viewGroup);
                Pnl15Item.setData(pnl15Item, movement, this);
                viewGroup.addView(pnl15Item);
            }
        }
    }

    /**
     * The helper's data is the movement. Its Boolean payload is not read in this subclass. The
     * constructor passes the fragment's toolbox and 1000L to PagerRetrievalHelper.
     */
    private class PagerPOIRetrievalHelper extends PagerRetrievalHelper<BankAccountMovement, Boolean> {

        public PagerPOIRetrievalHelper() {
            super(ElectronicCardTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(RetrievalRequest request) {
            XmlHttpClient.OperationInformation operationInfo = null;

            if (request != null) {
                BankAccountMovement movement = request.data;
                operationInfo = invokePOIRetrieval(movement);
            }
            return operationInfo;
        }

        @Override
        public void updateAfterRetrieval(RetrievalRequest request, BaseOperation operation) {

            if (request != null && operation != null) {
                BankAccountMovement movement = request.data;
                if (movement != null) {
                    POI poi = movement.getFucPoi();
                    boolean hasError = operation.hasError();
                    boolean isValid = POI.isAccurate(poi);
                    movement.setValidFucPoi(!hasError && isValid);
                    setPnl15Item(movement);
                }
            }
        }

        /**
         * The Pnl15 spinner starts before the request is sent. onNotificationPosted clears it when
         * the POI response arrives.
         */
        public XmlHttpClient.OperationInformation invokePOIRetrieval(BankAccountMovement movement) {
            XmlHttpClient.OperationInformation operationInfo = null;

            ToolBox toolbox = ElectronicCardTransactionDetailFragment.this.getToolBox();
            if (toolbox != null && movement != null) {
                String fuc = movement.getFuc();
                if (!TextUtils.isEmpty(fuc)) {

                    setProgressIndicatorPnl15(movement, true /* showProgressIndicator */);
                    RetrievePOIsJsonOperation operation = RetrievePOIsJsonOperation.newInstanceForFuc(toolbox, fuc);
                    operationInfo = ElectronicCardTransactionDetailFragment.this.invokeOperation(operation);
                }
            }
            return operationInfo;
        }

    }

    /**
     * The Boolean payload marks whether a statement download should follow a successful details
     * retrieval. true means it should; false or null means it should not.
     */
    private class PagerExtendedDetailsRetrievalHelper
            extends PagerRetrievalHelper<BankAccountMovement, Boolean> {

        public PagerExtendedDetailsRetrievalHelper() {
            super(ElectronicCardTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        public void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean forcedNow) {
            // Calls through the fragment's field, which holds this same instance once onCreate has
            // run. Normal requests carry payload false.
            extendedDetailsHelper.requestRetrieval(movement, false, forcedNow);
        }

        public void requestExtendedDetailsRetrievalForStatement(BankAccountMovement movement) {
            // Statement requests carry payload true and are forced, so the document follows as
            // soon as the details arrive.
            extendedDetailsHelper.requestRetrieval(movement, true, true);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(RetrievalRequest request) {
            XmlHttpClient.OperationInformation operationInfo = null;

            if (request != null) {
                BankAccountMovement movement = request.data;
                operationInfo = invokeExtendedDetailsRetrieval(movement);
            }
            return operationInfo;
        }

        @Override
        public void updateAfterRetrieval(RetrievalRequest request, BaseOperation operation) {
            // A failed operation, or a missing request or movement, leads to no follow-up. The
            // panel keeps its previous state.
            if (request != null && operation != null) {
                BankAccountMovement movement = request.data;
                if (movement != null) {

                    boolean hasError = operation.hasError();
                    if (!hasError) {

                        // A null payload counts as false, so only requests made by
                        // requestExtendedDetailsRetrievalForStatement chain the statement.
                        boolean retrieveDocument = request.payload != null && request.payload;
                        if (retrieveDocument) {
                            // Retrieve the statement document.
                            invokeExtendedDetailsStatementRetrieval(movement);

                        }
                        else {

                            updateMovementDetail(movement);

                            // Detail retrieval completed successfully. We have a detailed movement, but
                            // now it lacks the FUC POI info, so it needs retrieval now.
                            boolean retrievePoi = requiresPOIRetrieval(movement);
                            if (retrievePoi) {
                                // The Pnl15Item is put in place before the POI request, because
                                // invokePOIRetrieval looks for that view by tag to show its
                                // spinner.
                                setPnl15Item(movement);
                                requestPOIRetrieval(movement, true /* immediate */);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Pages are built from the process's sorted list, while getCount uses the adapter's own copy.
     * Each page is a vertical LinearLayout that is returned as the page key.
     */
    class AccountTransactionPagerAdapter extends PagerAdapter {
        private List<BankAccountMovement> movements;

        public void setMovements(List<BankAccountMovement> movements) {
            // The list is copied, so later changes to the process's list do not change the page
            // count until setMovements is called again. A null argument gives zero pages.
            this.movements = new ArrayList<BankAccountMovement>();
            if (movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position indexes the process's list directly. If that list is missing or empty,
            // an empty LinearLayout is still added so the pager has a view.
            final Context context = getActivity();

            LinearLayout linearLayout = new LinearLayout(context);
            BankAccountMovement movement = null;
            ElectronicCardDetailProcess process = getProcess();

            if (process != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }
            if (movement != null) {
                //the movement detail
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                //view movement detail item
                View item01 = TransactionItem.inflateView(context, linearLayout);
                TransactionItem.setData(item01, simpleDateFormatDay, simpleDateFormatMonth, movement, false);
                linearLayout.addView(item01);

                //view location or description item
                FrameLayout frameLayoutItem2 = new FrameLayout(context);
                LinearLayout.LayoutParams paramsItem02 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                frameLayoutItem2.setLayoutParams(paramsItem02);
                // Tagging the frame with the movement is what lets setProgressIndicatorPnl15 and
                // setPnl15Item find this page later.
                frameLayoutItem2.setTag(movement);
                linearLayout.addView(frameLayoutItem2);
                // A movement without a FUC gets a Pnl21Item. One with a FUC gets a Pnl15Item,
                // whose clicks reach onPnl15ItemClickListener.
                if (TextUtils.isEmpty(movement.getFuc())) {
                    View item02 = Pnl21Item.inflateView(context, linearLayout);
                    Pnl21Item.setData(item02, movement);
                    frameLayoutItem2.addView(item02);
                } else {
                    View item02 = Pnl15Item.inflateView(context, linearLayout);
                    Pnl15Item.setData(item02, movement, ElectronicCardTransactionDetailFragment.this);
                    frameLayoutItem2.addView(item02);
                }

                //view balance item
                String item03Key;
                String item03Value;
                String item04Key;
                String item04Value;
                Double availableBalanceAfterMovement = movement.getAccountBalanceAfterMovement();
                String currency = movement.getCurrency();
                Date operationDate = movement.getOperationDate();
                movement.getValueDate();
                // Example: with a known balance after the movement, the rows are the available
                // balance, then the operation date. Without one, the date moves up to the first
                // row and the second row gets empty key and value.
                if (availableBalanceAfterMovement != null) {
                    item03Key = getString(R.string.available_balance);
                    item03Value = Tools.formatAmount(availableBalanceAfterMovement, currency);
                    item04Key = getString(R.string.operation_date);
                    item04Value = Tools.formatDate(operationDate);
                } else {
                    item03Key = getString(R.string.operation_date);
                    item03Value = Tools.formatDate(operationDate);
                    item04Key = "";
                    item04Value = "";
                }

                LstDatGenerator.addText(1, context, linearLayout, item03Key, item03Value);
                LstDatGenerator.addText(1, context, linearLayout, item04Key, item04Value);
            }

            // The same LinearLayout is added and returned, which is why isViewFromObject can
            // compare by identity.
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return movements != null ? movements.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

}
