/*
 * Shows one account movement at a time in a swipeable pager built from the sorted movements of an
 * AccountDetailProcess, and fills a details panel below it for whichever page is selected. On
 * resume and on each page change, the selected movement is checked. If its family-specific details
 * are missing, one retrieval helper asks the host for them; otherwise, if it has a business code
 * but no known location, a second helper asks for points of interest. Replies come back through
 * onNotificationPosted, which matches the operation id, writes the result into the process's
 * movement list and tells the owning helper whether the reply fits the current page. The panel
 * buttons redo transfers, fetch or open a stored statement, email the movement, open card
 * extracts, attachments and a mobile cash cancel flow, while swiping past the last page of a
 * newest-first list loads more movements.
 */
package com.rensatec.buzz.modules.accounts;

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
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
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
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementSendingJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountInternalTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementDetailXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementsMobileCashXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveStockTransactionJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveStockTransactionStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.accounts.processes.CancelOrderMobileCashProcess;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.CardTransactionMapFragment;
import com.rensatec.buzz.modules.cards.CardTransactionSearchResultsFragment;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.RetrievePOIsJsonOperation;
import com.rensatec.buzz.modules.security.SpecialKeyCancelOrderMobileCashFragment;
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
 * Fragment that shows the details of a particular account movement.
 * For some account movements it is also required to retrieve the statement and store its contents.
 * For movements with a business code, the geolocation of the business is retrieved too.
 */
public class AccountTransactionDetailFragment
        extends AccountsBaseProcessFragment<AccountDetailProcess>
        implements ViewPager.OnPageChangeListener, View.OnClickListener, Pnl15Item.OnPnl15ItemClickListener, CustomViewPager.OnSwipeOutListener {

    /**
     * Serves as the log tag for Tools.logLine and is also what getFragmentTag returns, so it is
     * the fully qualified class name rather than a short label.
     */
    public static final String TAG = AccountTransactionDetailFragment.class.getName();

    /* Constants related with requests */
    public static final int REQUEST_CODE_SEND_DIALOG = 0;
    /**
     * Only REQUEST_CODE_SEND_DIALOG has a branch in onActivityResult, so a result that arrives
     * with this code passes through the switch without any effect.
     */
    public static final int REQUEST_CODE_SHARE_PAYMENT = 1;

    /* Child views that need refresh */
    @ViewById(R.id.movementsViewPager)
    private CustomViewPager movementsViewPager;

    /**
     * The single details panel under the pager. updateMovementDetail refills it through
     * TransactionDetailsItem.setData each time the selection changes, and because this fragment is
     * passed as the listener, the panel's buttons report to onClick.
     */
    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    /**
     * While the pager is dragged, onPageScrolled blocks touch interception on this scroll view and
     * onPageSelected releases it again, so a horizontal swipe is not taken over by vertical
     * scrolling halfway through.
     */
    @ViewById(R.id.scrollView)
    private ScrollView scrollView;

    /* Adapter and formatters */
    private AccountTransactionPagerAdapter movementsAdapter;
    /**
     * The shared day formatter from Tools and a per-fragment short month formatter; both are
     * handed to TransactionItem.setData whenever a page is built in the adapter.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /* Helpers */
    private PagerExtendedDetailsRetrievalHelper extendedDetailsHelper;
    /**
     * Detail and location requests use separate helpers so each kind can be cancelled on its own.
     * Both helpers are created in onCreate, and every caller null-checks them before use.
     */
    private PagerPOIRetrievalHelper poiHelper;

    /**
     * Create a new instance for the requested account detail business process.
     * @param processId The process ID.
     * @return New instance for the requested {@link AccountDetailProcess}.
     */
    public static AccountTransactionDetailFragment newInstance(String processId) {
        // Delegates to the generic factory inherited from the base fragment, passing this class
        // and the process ID; the fragment later finds its process with getProcess.
        return newInstance(AccountTransactionDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helper constructors read getToolBox from this fragment when they run, so the
        // toolbox they keep is the one available during onCreate.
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

        // A new adapter is made each time the view is created. getCount uses the adapter's own
        // copy of the list, while instantiateItem reads the process list directly, so setMovements
        // must be called again whenever the process list changes to keep the two the same length.
        movementsAdapter = new AccountTransactionPagerAdapter();
        movementsViewPager.setAdapter(movementsAdapter);
        movementsViewPager.setOnPageChangeListener(this);
        // Asks the pager's parents not to intercept its touch events, which keeps horizontal
        // swipes with the pager from the start.
        movementsViewPager.requestDisallowInterceptTouchEvent(true);

        AccountDetailProcess process = getProcess();
        if (process != null) {
            SortableManager.SortableConcept<BankAccountMovement> sortingConcept = process.getSortingConcept();
            // When there is no sorting concept, the label becomes 0. A valid Android resource id
            // is never 0, so in that case the swipe-out listener is not registered.
            int label = (sortingConcept != null) ? sortingConcept.getLabel() : 0;
            boolean sortingAscending = process.isSortingAscending();
            // Only when movements are sorted by operation date, newest first, is swiping past the
            // last page handled; onSwipeOutAtEnd then asks the process for the next batch. In any
            // other sort order, swiping out does nothing.
            if (label == R.string.operation_date && !sortingAscending) {
                movementsViewPager.setOnSwipeOutListener(this);
            }
            List<BankAccountMovement> movements = process.getSortedMovements();
            movementsAdapter.setMovements(movements);
            // An index of -1 means nothing is selected, and the pager then stays on the page it
            // starts on.
            if (process.getSelectedMovementIndex() != -1) {
                movementsViewPager.setCurrentItem(process.getSelectedMovementIndex());
            }
        }
    }

    @Override
    public void onResume() {
        Tools.logLine(TAG, "onResume");
        super.onResume();

        //Logica para el Tracing
        Session session = getSession();
        // Builds the ordered list of screen path labels that ToolsTracing.sendDate reports,
        // together with the session, on every resume.
        ArrayList<String> list = new ArrayList<String>();
        list.add("inicio");
        list.add("login");
        list.add("cuentas");
        list.add("movimientos");
        list.add("detalle movimientos");
        ToolsTracing.sendDate(list, session);

        // This is null when the process is gone or when no movement has been selected, and in that
        // case neither the panel nor any retrieval is touched.
        BankAccountMovement movement = getSelectedMovement();

        if (movement != null) {
            updateMovementDetail(movement);
            // Detail retrieval takes precedence. A movement that needs both details and a location
            // gets its POI request later, from
            // PagerExtendedDetailsRetrievalHelper.updateAfterRetrieval, once the details have
            // arrived without error.
            if(requiresExtendedDetailsRetrieval(movement)) {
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
        // Pending requests from both helpers are dropped when the fragment leaves the foreground.
        // onResume checks the selected movement again and asks anew, so a cancelled request is
        // repeated on return.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.cancelPreviousRequests();
        }
        if (poiHelper != null) {
            poiHelper.cancelPreviousRequests();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is the friendly name of the account that owns the selected movement. With no
        // selection, or no matching account in the session, getFriendlyName receives null.
        BankAccountMovement movement = getSelectedMovement();
        BankAccount bankAccount = null;

        if (movement != null) {
            String accountId = movement.getAccountId();
            bankAccount = getBankAccount(accountId);
        }

        String title = BankAccountUtils.getFriendlyName(bankAccount);
        return title;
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
     * Obtain the movement the user has selected to see its details.
     */
    private BankAccountMovement getSelectedMovement() {
        BankAccountMovement selectedMovement = null;
        AccountDetailProcess process = getProcess();
        if (process != null) {
            selectedMovement = process.getSelectedMovement();
        }
        return selectedMovement;
    }

    /**
     * Obtain the bank account for an identifier.
     *
     * @param accountId Bank account ID.
     * @return Bank account.
     */
    private BankAccount getBankAccount(String accountId) {
        // Returns null when the identifier is empty, when there is no session or when the session
        // has no account list. Otherwise it returns the list lookup, which can itself be null for
        // an unknown identifier.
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
        // This is called repeatedly while the pager moves, so interception stays blocked for the
        // whole drag until onPageSelected releases it.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {

        setResult(position);
        AccountDetailProcess process = getProcess();
        if (process != null) {
            // Requests for the previous page are cancelled before the selection moves, so a late
            // reply is not tied to the newly selected movement. The update methods also compare
            // ids before they write anything.
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.cancelPreviousRequests();
            }
            if (poiHelper != null) {
                poiHelper.cancelPreviousRequests();
            }
            // The spinner on the old page's business panel must be turned off before the index
            // changes, because after setSelectedMovementIndex, getSelectedMovement returns the new
            // movement instead.
            BankAccountMovement previousMovement = process.getSelectedMovement();
            setProgressIndicatorPnl15(previousMovement, false);
            process.setSelectedMovementIndex(position);
            BankAccountMovement movement = process.getSelectedMovement();
            updateMovementDetail(movement);
            // If the page changes while the fragment is not resumed, for example through
            // setCurrentItem in onViewCreated, nothing is fetched here; onResume later runs the
            // same checks for the selected movement.
            if (isResumed()) {
                if(requiresExtendedDetailsRetrieval(movement)) {
                    requestExtendedDetailsRetrieval(movement, false);
                }
                else if(requiresPOIRetrieval(movement)) {
                    requestPOIRetrieval(movement, true);
                }
            }
        }
        scrollView.requestDisallowInterceptTouchEvent(false);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Finds the page by its movement tag, which is the FrameLayout built in instantiateItem, and
     * then the panel inside it by the string tag used here. If either is not currently in the view
     * tree, nothing changes.
     */
    private void setProgressIndicatorPnl15(BankAccountMovement movement, boolean showProgressIndicator) {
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

        // Any result other than RESULT_OK, including a cancelled dialog, is ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_DIALOG: {
                    AccountDetailProcess process = getProcess();
                    if (process != null) {
                        BankAccountMovement movement = process.getSelectedMovement();
                        if (movement != null) {

                            // The indicator shown here is hidden again in onNotificationPosted
                            // when the CreateAccountMovementSendingJsonOperation reply arrives;
                            // the update runnable for that reply is empty.
                            showProgressIndicator();
                            CreateAccountMovementSendingJsonOperation opCard
                                    = new CreateAccountMovementSendingJsonOperation(getToolBox(),
                                    movement.getAccountId(), movement.getId(), true, false);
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
        // Acts only while the process reports that more movements can be loaded. Pending detail
        // requests are cancelled first, because the list is about to grow and the selected index
        // may move.
        if (requiresAccountMovementsRetrieval()) {
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.cancelPreviousRequests();
            }
            // If the process posts a RetrieveAccountMovementsJsonOperation reply, that branch of
            // onNotificationPosted rebuilds the adapter, moves one page forward and requests
            // details for the new selection.
            retrieveAccountMovementsNextOperation();
        }
    }

    @Override
    public void onPnl15ItemClickListener(View view) {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if (movement != null) {
                // The map opens only when the movement has a business code and a POI already
                // stored on it by updateFromRetrievePoiResponse. Otherwise the tap does nothing,
                // including while the lookup is still running.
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
        // Dispatches on the clicked view id. These buttons sit in the details panel, which
        // received this fragment as its click listener through TransactionDetailsItem.setData.
        int viewId = view.getId();

        if (viewId == R.id.redoOperationButton) {
            redoOperation();
        } else if (viewId == R.id.requestDuplicateButton) {
            //do nothing
        } else if (viewId == R.id.returnReceiptButton) {
            AccountDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    // Hands the whole selected movement to OperationActivity, which starts the
                    // receipt deletion flow.
                    OperationActivity.invokeDeleteReceipt(getActivity(), movement);
                }
            }
        } else if (viewId == R.id.showStatementButton) {
            Session session = getSession();
            AccountDetailProcess process = getProcess();
            if (session != null && process != null) {
                String receiptId = null;
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    receiptId = movement.getId();
                }
                // Statement contents are stored per session under the movement id. A stored copy
                // opens the viewer at once. When no movement is selected, the lookup is made with
                // a null receipt id.
                byte[] contents = BankAccountMovementUtils.loadStatementContents(getActivity(), session, receiptId);
                if (contents == null) {
                    // When nothing is stored yet, the statement has to be fetched. If the family
                    // details are still missing, they are fetched first and the statement request
                    // follows from updateAfterRetrieval; otherwise the statement is requested
                    // straight away. Either way, the statement reply stores the contents and opens
                    // the viewer.
                    boolean invokeDetail = requiresExtendedDetailsRetrieval(movement);
                    if (invokeDetail) {
                        requestExtendedDetailsAndStatementRetrieval(movement);
                    } else {
                        invokeExtendedDetailsStatementRetrieval(movement);
                    }
                } else {
                    showStatementFragment();
                }
            }
        } else if (viewId == R.id.sendByEmailButton) {
            AccountDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    // Builds plain text made of label and value lines, each ending in a newline,
                    // beginning with the movement_information heading.
                    String movementInformation = "";
                    movementInformation += getString(R.string.movement_information) ;
                    String accountNumber = movement.getAccountId();
                    String operationDate = Tools.formatDate(movement.getOperationDate());
                    // Amounts in the mail carry the movement's own currency.
                    String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());
                    String balance = Tools.formatAmount(movement.getAccountBalanceAfterMovement(), movement.getCurrency());
                    movementInformation += getString(R.string.account_number) + ": " + accountNumber + "\n";
                    movementInformation += getString(R.string.operation_date) + ": " + operationDate + "\n";
                    movementInformation += getString(R.string.amount) + ": " + amount + "\n";
                    movementInformation += getString(R.string.posterior_balance) + ": " + balance + "\n";
                    // Hour, source center and description are added only when provincial detail
                    // has already been fetched and stored on this movement; otherwise the mail
                    // carries the four basic lines alone.
                    if (movement.hasDetail()) {
                        AccountMovementProvincialDetail provincialDetail = movement.getMovementProvincialDetail();
                        if (provincialDetail != null) {
                            String hour = provincialDetail.getOperationHour();
                            String sourceCenter = provincialDetail.getSourceCenter();
                            String description = provincialDetail.getDescription();
                            provincialDetail.getBalanceAmount();
                            movementInformation += getString(R.string.operation_hour) + ": " + hour + "\n";
                            movementInformation += getString(R.string.source_center) + ": " + sourceCenter + "\n";
                            movementInformation += getString(R.string.description) + ": " + description + "\n";
                        }
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email-style
                    // messages. The subject is the movement_detail text followed directly by the
                    // movement id, with no separator.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.movement_detail) + movement.getId());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, movementInformation);
                    try {
                        // createChooser asks the user to pick an app every time. If no activity
                        // can handle the intent, the catch below shows an info message instead.
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_detail)));
                    } catch (ActivityNotFoundException ex) {
                        //No e-mail client installed
                        showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
                    }
                }
            }
        } else if(viewId == R.id.showExtractButton) {
            AccountDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    // The card search filter is built from the first day of the month that
                    // contains the extract card date, not from the extract date itself.
                    Date date = Tools.getFirstDayOfMonth(movement.getExtractCardDate());
                    String cardId = movement.getExtractCardId();

                    CardSearchFilter filter = new CardSearchFilter(date);
                    // A new card detail process is created with the account process passed in. The
                    // results fragment is opened with that new process's id rather than the card
                    // id, and the filter is fixed so it cannot be changed there.
                    CardDetailProcess cardDetailProcess = CardDetailProcess.newInstance(getActivity(), cardId, process);
                    cardDetailProcess.setSearchFilter(filter);
                    cardDetailProcess.setShowFilter(false); //not permit change in this fragment
                    CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(cardDetailProcess.getId());
                    navigateToFragment(fragment);
                }
            }
        } else if (viewId == R.id.showAttachmentsNoteButton) {
            AccountDetailProcess process = getProcess();
            if (process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    String accountId = movement.getAccountId();
                    BankAccount account = getBankAccount(accountId);
                    // The attachments screen opens only when the account is found in the session
                    // list and the process factory returns a process; otherwise the tap has no
                    // effect.
                    if (account != null) {
                        AccountAttachmentsNoteProcess accountAttachmentsNoteProcess = AccountAttachmentsNoteProcess.newInstance(getActivity(), account, movement);
                        if (accountAttachmentsNoteProcess != null) {
                            TransactionAttachmentsNoteFragment fragment
                                    = TransactionAttachmentsNoteFragment.newInstance(accountAttachmentsNoteProcess.getId());
                            navigateToFragment(fragment);
                        }
                    }
                }
            }

        } else if (viewId == R.id.cancelOrderButton) {
            // Asks for confirmation before anything starts. The dialog has no title, yes and no
            // buttons, and the anonymous callback below.
            BuzzAlertDialogFragment buzzAlertDialogFragment = BuzzAlertDialogFragment.newInstance(null, getString(R.string.del_confirmation_cancel_order), getString(R.string.yes), getString(R.string.no), new DialogClickedButton() {
                @Override
                public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int clickedButton, View v) {
                    // The dialog is dismissed for every button. The cancel process starts only for
                    // the positive button.
                    buzzAlertDialogFragment.dismiss();
                    if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON) {
                        // The cancel process is built for the movement selected at the moment of
                        // confirmation. OperationActivity receives the fragment bundle and the
                        // CANCEL_ORDER_MOBILE_CASH ordinal as extras under fully qualified keys.
                        // onActivityResult has no branch for the request code used here.
                        CancelOrderMobileCashProcess cancelOrderMobileCashProcess = CancelOrderMobileCashProcess.newInstance(getBaseActivity(), getSelectedMovement());
                        Bundle bundle = new Bundle();
                        cancelOrderMobileCashProcess.navigateToNextFragment(true);
                        SpecialKeyCancelOrderMobileCashFragment.loadBundleFromArguments(bundle, cancelOrderMobileCashProcess.getId());
                        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
                        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
                        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.CANCEL_ORDER_MOBILE_CASH.ordinal());
                        startActivityForResult(iOp, 1780);

                    }
                }
            });
            buzzAlertDialogFragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");

        }
    }

    /**
     * Redo the current operation.
     */
    private void redoOperation() {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            // Only movements with detail whose family is INTERNAL_TRANSFER or ACCOUNT_TRANSFER can
            // be redone. Other families, and movements whose details have not been fetched yet, do
            // nothing.
            if (movement != null && movement.hasDetail()) {
                BankAccountMovement.BankAccountMovementFamily familyCode = movement.getFamilyCode();
                if (familyCode != null) {
                    switch (familyCode) {
                        case INTERNAL_TRANSFER: {
                            AccountInternalTransferDetails detail = movement.getAccountInternalTransferDetails();
                            if (detail != null) {
                                AccountInternalTransferDetails.Source source = detail.getSource();
                                AccountInternalTransferDetails.Destination destination = detail.getDestination();
                                // Each nested level can be null, so an id stays null unless the
                                // side, its account and the id are all present; the transfer
                                // screen then receives null for the missing part.
                                AccountInternalTransferDetails.Account sourceAccount = null;
                                AccountInternalTransferDetails.Account destinationAccount = null;
                                if (source != null) {
                                    sourceAccount = source.getAccount();
                                }
                                if (destination != null) {
                                    destinationAccount = destination.getAccount();
                                }
                                String sourceAccountId = null;
                                if (sourceAccount != null) {
                                    sourceAccountId = sourceAccount.getId();
                                }
                                String destinationAccountId = null;
                                if (destinationAccount != null) {
                                    destinationAccountId = destinationAccount.getId();
                                }
                                Double amount = detail.getAmount();
                                String currency = detail.getCurrency();
                                String subject = detail.getComments();
                                AccountInternalTransferDetails.RedoOperationCode redoOperationCode = detail.getRedoOperationCode();
                                // The transfer screen opens only when the details carry the
                                // ACCOUNT_INTERNAL_TRANSFER redo code. With any other code the
                                // button tap does nothing.
                                if (redoOperationCode == AccountInternalTransferDetails.RedoOperationCode.ACCOUNT_INTERNAL_TRANSFER) {
                                    BankAccountUtils.invokeTransferToOwnAccounts(
                                            getBaseActivity(), false, true, getSession(),
                                            sourceAccountId, destinationAccountId,
                                            amount, currency, subject);
                                }
                            }
                            break;
                        }
                        case ACCOUNT_TRANSFER: {
                            redoAccountTransfer(movement);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like the internal transfer branch but for transfers to other accounts. The destination
     * is identified by IBAN and holder name instead of an account id, and the redo code must be
     * ACCOUNT_TRANSFER.
     */
    private void redoAccountTransfer(BankAccountMovement movement) {
        AccountTransferDetails detail = movement.getAccountTransferferDetails();
        if (detail != null) {
            AccountTransferDetails.Source source = detail.getSource();
            AccountTransferDetails.Destination destination = detail.getDestination();
            AccountTransferDetails.Account sourceAccount = null;
            AccountTransferDetails.Account destinationAccount = null;
            if (source != null) {
                sourceAccount = source.getAccount();
            }
            if (destination != null) {
                destinationAccount = destination.getAccount();
            }
            String sourceAccountId = null;
            if (sourceAccount != null) {
                sourceAccountId = sourceAccount.getId();
            }
            String destinationAccountIban = null;
            if (destinationAccount != null) {
                destinationAccountIban = destinationAccount.getIban();
            }
            // The holder name is read from the destination itself, not from its account, so it can
            // be present even when the destination account is missing.
            String destinationName = null;
            if (destination != null) {
                destinationName = destination.getName();
            }
            Double amount = detail.getAmount();
            String currency = detail.getCurrency();
            String subject = detail.getComments();
            AccountTransferDetails.RedoOperationCode redoOperationCode = detail.getRedoOperationCode();
            if (redoOperationCode == AccountTransferDetails.RedoOperationCode.ACCOUNT_TRANSFER) {
                BankAccountUtils.invokeTransferToOtherAccounts(
                        getBaseActivity(), false, true, getSession(),
                        sourceAccountId, destinationAccountIban, destinationName,
                        amount, currency, subject);
            }
        }
    }

    /**
     * Starts AccountTransactionStatementActivity with only the process id as an extra. The
     * activity is not started when the process is gone.
     */
    private void showStatementFragment() {
        Intent intent = new Intent(getActivity(), AccountTransactionStatementActivity.class);
        AccountDetailProcess process = getProcess();
        if (process != null) {
            intent.putExtra("com.rensatec.buzz.modules.accounts.AccountTransactionStatementActivity.PARAM_PROCESS_ID", process.getId());
            startActivity(intent);
        }
    }

    /**
     * Update the information about the movement detail.
     *
     * @param movement Movement.
     */
    private void updateMovementDetail(BankAccountMovement movement) {

        // Computes two flags for the panel. Sending a receipt requires a validated, non-empty
        // customer email; cancelling an order requires the movement status to equal the
        // status_movement_mobile_cash string. Without a session, both flags stay false and the
        // account stays null.
        boolean sendReceiptButtonAvailable = false;
        boolean cancelOrderButtonAvailable = false;

        BankAccount bankAccount = null;
        Session session = getSession();
        if (session != null) {
            CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
            if (customerInformation != null
                    && customerInformation.isEmailValidated()
                    && !TextUtils.isEmpty(customerInformation.getEmail())) {
                sendReceiptButtonAvailable = true;
            }
            if (movement != null) {
                String accountId = movement.getAccountId();
                BankAccountList bankAccountList = session.getBankAccountList();
                // The account lookup is skipped when the list is empty, which leaves bankAccount
                // null for the panel.
                if (bankAccountList != null && bankAccountList.getCount() > 0) {
                    bankAccount = bankAccountList.getAccountFromAccountIdentifier(accountId);
                }
                // The status is compared with the localized string resource, so only an exact text
                // match enables the cancel button.
                if (!TextUtils.isEmpty(movement.getStatus()) && movement.getStatus().equals(getString(R.string.status_movement_mobile_cash))) {
                    cancelOrderButtonAvailable = true;
                }
            }
        }
        // The panel is refreshed even when the movement or account is null, with this fragment as
        // its click listener.
        TransactionDetailsItem.setData(movementDetailItem, bankAccount, movement, sendReceiptButtonAvailable, cancelOrderButtonAvailable, this);
    }

    /**
     * Unlike requestExtendedDetailsRetrieval, this method filters out a null movement before
     * queuing the request, but it still cancels pending requests in that case.
     */
    private void requestExtendedDetailsAndStatementRetrieval(BankAccountMovement movement) {
        Tools.logLine(TAG, "requestExtendedDetailsAndStatementRetrieval");
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.cancelPreviousRequests();
            if (movement != null) {
                // The statement variant marks the request so that, once the details arrive without
                // error, updateAfterRetrieval fetches the statement instead of refreshing the
                // panel.
                extendedDetailsHelper.requestExtendedDetailsRetrievalForStatement(movement);
            }
        }
    }

    /**
     * Pending requests are cancelled before the new request is queued, so the new one replaces any
     * earlier detail request from this fragment.
     */
    private void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean forceNow) {
        Tools.logLine(TAG, "requestExtendedDetailsRetrieval");
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.cancelPreviousRequests();
            extendedDetailsHelper.requestExtendedDetailsRetrieval(movement, forceNow);
        }
    }

    /**
     * Determine if to update the movement detail it is required to obtain some additional information.
     *
     * @param movement Movement.
     * @return {@code true} if additional information is required to be retrieved from the host.
     */
    private boolean requiresExtendedDetailsRetrieval(BankAccountMovement movement) {
        // True only for a movement with detail whose family-specific details are still null.
        // Families not listed here, and a null family, never need retrieval. For example, a
        // DIRECT_DEBIT movement with detail and no receipt gives true, and once a receipt is
        // stored on it the same check gives false.
        boolean result = false;
        if (movement != null && movement.hasDetail()) {
            BankAccountMovement.BankAccountMovementFamily familyCode = movement.getFamilyCode();
            if (familyCode != null) {
                switch (familyCode) {
                    case DIRECT_DEBIT: {
                        DirectDebit receipt = movement.getReceipt();
                        result = (receipt == null);
                        break;
                    }
                    case INTERNAL_TRANSFER: {
                        AccountInternalTransferDetails details = movement.getAccountInternalTransferDetails();
                        result = (details == null);
                        break;
                    }
                    case ACCOUNT_TRANSFER: {
                        AccountTransferDetails details = movement.getAccountTransferferDetails();
                        result = (details == null);
                        break;
                    }
                    case CARD_TRANSFER: {
                        CardTransferDetails details = movement.getCardTransferDetails();
                        result = (details == null);
                        break;
                    }
                    case CARD_OPERATION: {
                        CardOperationDetails details = movement.getCardOperationDetails();
                        result = (details == null);
                        break;
                    }
                    case STOCK_OPERATION: {
                        StockTransactionDetails details = movement.getStockTransactionDetails();
                        result = (details == null);
                        break;
                    }
                    case PROVINCIAL_TRANSFER: {
                        AccountMovementProvincialDetail details = movement.getMovementProvincialDetail();
                        result = (details == null);
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void requestPOIRetrieval(BankAccountMovement movement, boolean forceNow) {
        Tools.logLine(TAG, "requestPOIRetrieval");
        if (poiHelper != null) {
            poiHelper.cancelPreviousRequests();
            poiHelper.requestRetrieval(movement, forceNow);
        }
    }

    /**
     * Determine if to the movement is required to obtain the geolocation of the businesses made.
     *
     * @param movement Movement.
     * @return {@code true} if the businesses related with this movement are to be obtained.
     */
    private boolean requiresPOIRetrieval(BankAccountMovement movement) {
        // True when the movement has a business code, no POI yet, and a validity flag that is
        // either unset or true. For example, a business code with no POI and a null flag gives
        // true. After a lookup sets the flag to false, the movement is not asked for again, and a
        // stored POI also stops further requests.
        boolean result = false;
        if (movement != null && !TextUtils.isEmpty(movement.getFuc())) {
            Boolean validFucPoi = movement.isValidFucPoi();
            POI poi = movement.getFucPoi();
            result = (poi == null && (validFucPoi == null || validFucPoi));
        }
        return result;
    }

    /**
     * Delegates to the process and returns false when the process is gone.
     */
    private boolean requiresAccountMovementsRetrieval() {
        boolean result = false;
        AccountDetailProcess process = getProcess();
        if (process != null) {
            result = process.requiresAccountMovementsRetrieval();
        }
        return result;
    }

    private void retrieveAccountMovementsNextOperation() {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            // onNotificationPosted hides this indicator, since it hides the indicator on every
            // notification before matching the id.
            showProgressIndicator();
            process.invokeRetrieveAccountMovementsNextOperation();
        }
    }

    /**
     * Starts one host operation chosen by family and returns its OperationInformation to the
     * helper. It returns null without starting anything when there is no toolbox, no movement, a
     * status that Tools.isEmpty does not treat as empty, an empty id or an unlisted family.
     */
    private XmlHttpClient.OperationInformation invokeExtendedDetailsRetrieval(BankAccountMovement movement) {
        XmlHttpClient.OperationInformation operationInfo = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null && movement != null && (Tools.isEmpty(movement.getStatus()))) {
            String movementId = movement.getId();
            if (!TextUtils.isEmpty(movementId)) {
                BankAccountMovement.BankAccountMovementFamily familyCode = movement.getFamilyCode();
                if (familyCode != null) {
                    switch (familyCode) {

                        // Each JSON branch shows the progress indicator and passes only the
                        // toolbox and the movement id. The matching OPERATION_ID branch in
                        // onNotificationPosted hides the indicator and writes the result.
                        case DIRECT_DEBIT: {
                            showProgressIndicator();
                            RetrieveDirectDebitJsonOperation directDebitoperation = new RetrieveDirectDebitJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(directDebitoperation);
                            break;
                        }
                        case INTERNAL_TRANSFER: {
                            showProgressIndicator();
                            RetrieveAccountInternalTransferJsonOperation internalTransferOperation = new RetrieveAccountInternalTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(internalTransferOperation);
                            break;
                        }
                        case ACCOUNT_TRANSFER: {
                            showProgressIndicator();
                            RetrieveAccountTransferJsonOperation accountTransferOperation = new RetrieveAccountTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(accountTransferOperation);
                            break;
                        }
                        case CARD_TRANSFER: {
                            showProgressIndicator();
                            RetrieveCardTransferJsonOperation cardTransfer = new RetrieveCardTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(cardTransfer);
                            break;
                        }
                        case CARD_OPERATION: {
                            showProgressIndicator();
                            RetrieveCardOperationJsonOperation cardOperation = new RetrieveCardOperationJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(cardOperation);
                            break;
                        }
                        case STOCK_OPERATION: {
                            showProgressIndicator();
                            RetrieveStockTransactionJsonOperation stockOperation = new RetrieveStockTransactionJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(stockOperation);
                            break;
                        }
                        // The provincial branch sends an XML operation that needs the session
                        // user's host session id and card number, plus the account id and
                        // currency. Those last two are read from getSelectedMovement, not from the
                        // movement argument.
                        case PROVINCIAL_TRANSFER: {
                            showProgressIndicator();

                            SessionUser sessionUser = getSession().getSessionUser();
                            String sessionId = sessionUser.getHostSessionId();
                            String cardNumber = sessionUser.getCardNumber();
                            String bankAccountId = getSelectedMovement().getAccountId();
                            String currency = getSelectedMovement().getCurrency();

                            RetrieveMovementDetailXmlOperation movementDetailOperation =
                                    new RetrieveMovementDetailXmlOperation(toolbox, sessionId, cardNumber, bankAccountId, movementId, currency);
                            operationInfo = invokeOperation(movementDetailOperation);
                            break;
                        }
                    }
                }
            }
        }
        return operationInfo;
    }

    /**
     * Uses the same family dispatch as the detail retrieval, but for statements. It has no status
     * check and no PROVINCIAL_TRANSFER branch, so a provincial movement gets no statement request.
     * The operation info is not returned to any caller.
     */
    private void invokeExtendedDetailsStatementRetrieval(BankAccountMovement movement) {
        ToolBox toolbox = getToolBox();
        if (toolbox != null && movement != null) {
            String movementId = movement.getId();
            if (!TextUtils.isEmpty(movementId)) {
                BankAccountMovement.BankAccountMovementFamily familyCode = movement.getFamilyCode();
                if (familyCode != null) {
                    switch (familyCode) {
                        case DIRECT_DEBIT: {
                            showProgressIndicator();
                            RetrieveDirectDebitStatementJsonOperation directDebitStatementOperation =
                                    new RetrieveDirectDebitStatementJsonOperation(toolbox, movementId);
                            invokeOperation(directDebitStatementOperation);
                            break;
                        }
                        case INTERNAL_TRANSFER: {
                            showProgressIndicator();
                            RetrieveAccountInternalTransferStatementJsonOperation internalTransferStatementOperation =
                                    new RetrieveAccountInternalTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(internalTransferStatementOperation);
                            break;
                        }
                        case ACCOUNT_TRANSFER: {
                            showProgressIndicator();
                            RetrieveAccountTransferStatementJsonOperation accountTransferStatementOperation =
                                    new RetrieveAccountTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(accountTransferStatementOperation);
                            break;
                        }
                        case CARD_TRANSFER: {
                            showProgressIndicator();
                            RetrieveCardTransferStatementJsonOperation cardTransferStatementOperation =
                                    new RetrieveCardTransferStatementJsonOperation(toolbox, movementId);
                            invokeOperation(cardTransferStatementOperation);
                            break;
                        }
                        case CARD_OPERATION: {
                            showProgressIndicator();
                            RetrieveCardOperationStatementJsonOperation cardOperationStatementOperation =
                                    new RetrieveCardOperationStatementJsonOperation(toolbox, movementId);
                            invokeOperation(cardOperationStatementOperation);
                            break;
                        }
                        case STOCK_OPERATION: {
                            showProgressIndicator();
                            RetrieveStockTransactionStatementJsonOperation stockStatementOperation =
                                    new RetrieveStockTransactionStatementJsonOperation(toolbox, movementId);
                            invokeOperation(stockStatementOperation);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The indicator is hidden first for every notification, including ids this fragment does
        // not handle. This undoes the showProgressIndicator calls made before each
        // invokeOperation.
        hideProgressIndicator();

        // Every branch follows the same steps: match the operation id, unwrap the parser and check
        // its class, reset the current operation, then hand the update runnable to
        // processResponse. The class check skips notifications whose info carries some other
        // parser.
        if (RetrieveMovementsMobileCashXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveMovementsMobileCashXmlOperation) {
                final RetrieveMovementsMobileCashXmlOperation response = (RetrieveMovementsMobileCashXmlOperation) document;
                // resetCurrentOperation is called in every branch except the
                // RetrieveAccountXmlOperation branch below.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        AccountDetailProcess process = getProcess();
                        if (process != null) {
                            // Passes true, so after the selection has been found again the adapter
                            // is notified a second time, on top of the notification inside
                            // setMovements.
                            reconstructAdapter(true);
                        }
                    }
                });
            }
        } else if (RetrieveAccountXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveAccountXmlOperation) {
                final RetrieveAccountXmlOperation response = (RetrieveAccountXmlOperation) document;
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // The account reply only decides whether to ask for mobile cash movements;
                        // it changes nothing on screen by itself.
                        verifyMobileCashMovements(response);
                    }
                });
            }
        } else if (RetrieveMovementDetailXmlOperation.OPERATION_ID.equals(notification)) {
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
                processResponse(response, new Runnable() {
                    // Sending the movement needs no screen update; the empty runnable still lets
                    // processResponse handle the reply.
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
                // Runs after processResponse whatever the outcome, turning off the spinner on the
                // selected page's business panel even when the reply was for another movement.
                AccountDetailProcess process = getProcess();
                if (process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();
                    setProgressIndicatorPnl15(movement, false);
                }
            }
        } else if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountMovementsJsonOperation) {
                final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                        // Passes false here because setMovements inside reconstructAdapter already
                        // notifies the pager of the new list.
                        reconstructAdapter(false);
                        if (movementsViewPager != null) {
                            int size = 0;
                            PagerAdapter adapter = movementsViewPager.getAdapter();
                            if (adapter != null) {
                                size = adapter.getCount();
                            }
                            // Moves one page into the newly loaded movements. For example, if the
                            // last of 20 pages (index 19) is showing and 10 more arrive, size
                            // becomes 30 and the pager moves to index 20. If no new movements
                            // arrived, size stays 20 and the pager stays where it is.
                            int position = movementsViewPager.getCurrentItem() + 1;
                            if (position < size) {
                                movementsViewPager.setCurrentItem(position);
                            }
                        }
                    }
                });
                // Uses the selection as it stands after processResponse and passes forceNow true,
                // unlike the calls made from onResume and onPageSelected.
                AccountDetailProcess process = getProcess();
                if (process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();
                    if(requiresExtendedDetailsRetrieval(movement)) {
                        requestExtendedDetailsRetrieval(movement, true);
                    }
                }
            }
        }
    }


    /**
     * Reloads the sorted list into the adapter, then restores the selection and refreshes the
     * panel. A selection without a status is located with indexOf, which relies on the movement's
     * equals against the new list.
     */
    private void reconstructAdapter(Boolean notifyDataSetChanged){
        AccountDetailProcess process = getProcess();
        if (process != null) {
            List<BankAccountMovement> movements = process.getSortedMovements();
            movementsAdapter.setMovements(movements);
            BankAccountMovement movement = process.getSelectedMovement();
            // A movement with a status is found again by getOriginalOrder, and both the selected
            // index and the movement switch to the entry in the new list.
            if(movement != null && movement.getStatus() != null) {
                // The linear scan stops at the first match. For example, if original order 7 is
                // found at position 3, the index becomes 3 and the scan ends. With no match, both
                // the index and the movement stay unchanged.
                final int total = movements.size();
                boolean found = false;
                int control = 0;
                while (control < total && !found) {
                    BankAccountMovement candidate = movements.get(control);
                    if (candidate.getOriginalOrder() == movement.getOriginalOrder()) {
                        found = true;
                        process.setSelectedMovementIndex(control);
                        movement = candidate;
                    }
                    control++;
                }
            }

            // indexOf returns -1 when the movement is null or absent. The pager then stays where
            // it is, but the panel is still refreshed with that movement.
            int index = movements.indexOf(movement);
            if (index >= 0) {
                movementsViewPager.setCurrentItem(index);
            }
            updateMovementDetail(movement);
        }

        if(notifyDataSetChanged){
            movementsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the selection in the same way as the one-argument version, but matches by original
     * order for every non-null selection whatever its status. It moves the pager with the
     * two-argument setCurrentItem, passing false, and adds no notification beyond the one in
     * setMovements.
     */
    private void reconstructAdapter() {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            List<BankAccountMovement> movements = process.getSortedMovements();
            movementsAdapter.setMovements(movements);
            BankAccountMovement movement = process.getSelectedMovement();
            final int total = movements.size();
            boolean found = false;
            int control = 0;
            while (control < total && movement != null && !found) {
                BankAccountMovement candidate = movements.get(control);
                if (candidate.getOriginalOrder() == movement.getOriginalOrder()) {
                    found = true;
                    process.setSelectedMovementIndex(control);
                    movement = candidate;
                }
                control++;
            }

            int index = movements.indexOf(movement);
            if (index >= 0) {
                movementsViewPager.setCurrentItem(index, false);
            }
            updateMovementDetail(movement);
        }
    }


    /**
     * Stores a direct debit receipt only when it belongs to the selected movement and the reply
     * has neither an error nor a cancellation. The helper is told the outcome in every case, even
     * when the response or process is null.
     */
    private void updateFromRetrieveReceiptResponse(RetrieveDirectDebitJsonOperation response) {
        BankAccountMovement movement = null;
        boolean extendedDetailsMatchesMovement = false;
        AccountDetailProcess process = getProcess();
        if (response != null && process != null) {
            DirectDebit receipt = response.getReceipt();
            String receiptId = response.getReceiptId();
            movement = process.getSelectedMovement();
            if (movement != null && receipt != null) {

                String movementId = movement.getId();
                // The direct debit id is compared with the movement id, and a null id counts as no
                // match. On a match, the receipt is written into the sorted list under the receipt
                // id taken from the reply.
                String extendedDetailsMovementId = receipt.getDirectDebitId();
                if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                    extendedDetailsMatchesMovement = true;
                } else {
                    extendedDetailsMatchesMovement = false;
                }

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                    BankAccountMovementUtils.setDirectDebitInMovement(movements, receiptId, receipt);
                }
            }
        }

        //Payment detail retrieval results can be fired by the update call,
        //check that the extended details retrieval was requested by this fragment.
        if (extendedDetailsHelper != null) {
            // Passes the movement and the match flag so the helper can relate this reply to its
            // own pending request.
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }


    /**
     * Records the format on the movement, stores the statement text for this session under the
     * reply's receipt id, and opens the viewer. Nothing happens when there is no activity, process
     * or session.
     */
    private void updateFromRetrieveDirectDebitStatementResponse(RetrieveDirectDebitStatementJsonOperation response) {
        if (response != null) {
            String receiptId = response.getReceiptId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Same steps as the direct debit statement handler, including
     * setDirectDebitStatementInfoInMovement to record the format, keyed by the internal transfer
     * id from the reply.
     */
    private void updateFromRetrieveAccountInternalTransferStatementResponse(RetrieveAccountInternalTransferStatementJsonOperation response) {
        if (response != null) {
            String accountInternalTransferId = response.getAccountInternalTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Same steps as the other statement handlers, keyed by the account transfer id from the reply.
     */
    private void updateFromRetrieveAccountTransferStatementResponse(RetrieveAccountTransferStatementJsonOperation response) {
        if (response != null) {
            String accountTransferId = response.getAccountTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Same steps as the other statement handlers, keyed by the card transfer id from the reply.
     */
    private void updateFromRetrieveCardTransferStatementResponse(RetrieveCardTransferStatementJsonOperation response) {
        if (response != null) {
            String cardTransferId = response.getCardTransferId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Same steps as the other statement handlers, keyed by the card operation id from the reply.
     */
    private void updateFromRetrieveCardOperationStatementResponse(RetrieveCardOperationStatementJsonOperation response) {
        if (response != null) {
            String cardOperationId = response.getCardOperationId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Same steps as the other statement handlers, keyed by the stock transaction id from the
     * reply.
     */
    private void updateFromRetrieveStockTransactionStatementResponse(RetrieveStockTransactionStatementJsonOperation response) {
        if (response != null) {
            String stockTransactionId = response.getStockTransactionId();
            String statement = response.getStatement();
            String format = response.getFormat();

            AccountDetailProcess process = getProcess();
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
     * Reads the movement at the selected index of the sorted list instead of calling
     * getSelectedMovement. Details are stored only when their internal transfer id equals the
     * movement id and the reply has no error and was not cancelled.
     */
    private void updateFromRetrieveInternalTransferResponse(RetrieveAccountInternalTransferJsonOperation response) {
        BankAccountMovement movement = null;
        boolean extendedDetailsMatchesMovement = false;
        AccountDetailProcess process = getProcess();
        if (response != null && process != null) {
            AccountInternalTransferDetails accountInternalTransferDetails = response.getAccountInternalTransferDetails();
            String accountInternalTransferId = response.getAccountInternalTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();

            if (movements != null) {
                movement = movements.get(selectedMovementIndex);
            } else {
                movement = null;
            }

            if (movement != null && accountInternalTransferDetails != null) {
                String movementId = movement.getId();
                String extendedDetailsMovementId = accountInternalTransferDetails.getInternalTransferId();
                if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                    extendedDetailsMatchesMovement = true;
                } else {
                    extendedDetailsMatchesMovement = false;
                }

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setInternalTransferDetailsToMovement(movements, accountInternalTransferId, accountInternalTransferDetails);
                }
            }
        }

        //Internal transfer retrieval results can be fired by the update call,
        //check that the extended details retrieval was requested by this fragment.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * The reply's movement number is turned into text with String.valueOf before it is compared. A
     * numeric value 42 therefore matches a movement id "42" but not "0042".
     */
    private void updateFromRetrieveMovementDetails(RetrieveMovementDetailXmlOperation response) {
        if (response != null) {
            BankAccountMovement movement = null;
            boolean extendedDetailsMatchesMovement = false;
            AccountDetailProcess process = getProcess();
            if (response != null && process != null) {
                AccountMovementProvincialDetail movementDetail = response.getMovementDetail();

                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                int selectedMovementIndex = process.getSelectedMovementIndex();

                if (movements != null) {
                    movement = movements.get(selectedMovementIndex);
                } else {
                    movement = null;
                }

                if (movement != null && movementDetail != null) {
                    String movementId = movement.getId();
                    String extendedDetailsMovementId = String.valueOf(movementDetail.getMovementNumber());
                    if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                        extendedDetailsMatchesMovement = true;
                    } else {
                        extendedDetailsMatchesMovement = false;
                    }

                    boolean isError = response.hasError();
                    boolean isCancelled = response.isCancelled();

                    if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                        // The number converted to text is also the key under which the provincial
                        // detail is stored into the list.
                        BankAccountMovementUtils.setProvincialDetailsToMovements(movements, extendedDetailsMovementId, movementDetail);
                    }
                }
            }

            //Provincial movement detail retrieval results can be fired by the update call,
            //check that the extended details retrieval was requested by this fragment.
            if (extendedDetailsHelper != null) {
                extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
            }

        }
    }

    /**
     * Asks the process for mobile cash movements only when the account's deferred balance is above
     * zero; a null or zero balance ends the chain here. The mobile cash reply branch then rebuilds
     * the pager.
     */
    private void verifyMobileCashMovements(RetrieveAccountXmlOperation response) {
        BankAccount.BankAccountDetails bankAccountDetails = response.getBankAccountDetails();
        if (bankAccountDetails != null) {
            Double cadenaDebitoDiferido = bankAccountDetails.getDeferredBalance();
            if(cadenaDebitoDiferido != null && cadenaDebitoDiferido > 0.0) {
                AccountDetailProcess process = getProcess();
                if (process != null) {
                    showProgressIndicator();
                    process.invokeMovementsMobileCash();
                }
            }
        }
    }

    /**
     * Same matching rule as the internal transfer handler, comparing the account transfer id in
     * the details with the id of the movement at the selected index.
     */
    private void updateFromRetrieveAccountTransferOperationResponse(RetrieveAccountTransferJsonOperation response) {
        BankAccountMovement movement = null;
        boolean extendedDetailsMatchesMovement = false;
        AccountDetailProcess process = getProcess();
        if (response != null && process != null) {
            AccountTransferDetails accountTransferDetails = response.getAccountTransferDetails();
            String accountTransferId = response.getAccountTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();

            if (movements != null) {
                movement = movements.get(selectedMovementIndex);
            } else {
                movement = null;
            }

            if (movement != null && accountTransferDetails != null) {
                String movementId = movement.getId();
                String extendedDetailsMovementId = accountTransferDetails.getAccountTransferId();
                if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                    extendedDetailsMatchesMovement = true;
                } else {
                    extendedDetailsMatchesMovement = false;
                }

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setAccountTransferDetailsToMovement(movements, accountTransferId, accountTransferDetails);
                }
            }
        }

        //Account Transfer retrieval results can be fired by the update call,
        //check that the extended details retrieval was requested by this fragment.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }
    }

    /**
     * Same matching rule, comparing the card transfer id in the details with the id of the
     * movement at the selected index.
     */
    private void updateFromRetrieveCardTransferOperationResponse(RetrieveCardTransferJsonOperation response) {
        BankAccountMovement movement = null;
        boolean extendedDetailsMatchesMovement = false;
        AccountDetailProcess process = getProcess();
        if (response != null && process != null) {
            CardTransferDetails cardTransferDetails = response.getCardTransferDetails();
            String cardTransferId = response.getCardTransferId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();

            if (movements != null) {
                movement = movements.get(selectedMovementIndex);
            } else {
                movement = null;
            }

            if (movement != null && cardTransferDetails != null) {
                String movementId = movement.getId();
                String extendedDetailsMovementId = cardTransferDetails.getCardTransferId();
                if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                    extendedDetailsMatchesMovement = true;
                } else {
                    extendedDetailsMatchesMovement = false;
                }

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setCardTransferDetailsToMovement(movements, cardTransferId, cardTransferDetails);
                }
            }
        }

        //Card Transfer retrieval results can be fired by the update call,
        //check that the extended details retrieval was requested by this fragment.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }

    }

    /**
     * Same matching rule, comparing the card operation id in the details with the id of the
     * movement at the selected index.
     */
    private void updateFromRetrieveCardOperationOperationResponse(RetrieveCardOperationJsonOperation response) {
        
       BankAccountMovement movement = null;
       boolean extendedDetailsMatchesMovement = false;
       AccountDetailProcess process = getProcess();
       if (response != null && process != null) {
           CardOperationDetails cardOperationDetails = response.getCardOperationDetails();
           String cardOperationId = response.getCardOperationId();
    
           ArrayList<BankAccountMovement> movements = process.getSortedMovements();
           int selectedMovementIndex = process.getSelectedMovementIndex();
    
           if (movements != null) {
               movement = movements.get(selectedMovementIndex);
           } else {
               movement = null;
           }

           if (movement != null && cardOperationDetails != null) {
               String movementId = movement.getId();
               String extendedDetailsMovementId = cardOperationDetails.getCardOperationId();
               if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                   extendedDetailsMatchesMovement = true;
               } else {
                   extendedDetailsMatchesMovement = false;
               }
    
               boolean isError = response.hasError();
               boolean isCancelled = response.isCancelled();

               if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                   BankAccountMovementUtils.setCardOperationDetailsToMovement(movements, cardOperationId, cardOperationDetails);
               }
           }
       }
    
       //Card Operation retrieval results can be fired by the update call,
       //check that the extended details retrieval was requested by this fragment.
       if (extendedDetailsHelper != null) {
           extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
       }
           
    }

    /**
     * Same matching rule, comparing the stock transaction id in the details with the id of the
     * movement at the selected index.
     */
    private void updateFromRetrieveStockOperationOperationResponse(RetrieveStockTransactionJsonOperation response) {

        BankAccountMovement movement = null;
        boolean extendedDetailsMatchesMovement = false;
        AccountDetailProcess process = getProcess();
        if (response != null && process != null) {
            StockTransactionDetails stockTransactionDetails = response.getStockTransactionDetails();
            String stockOperationId = response.getStockTransactionId();

            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int selectedMovementIndex = process.getSelectedMovementIndex();

            if (movements != null) {
                movement = movements.get(selectedMovementIndex);
            } else {
                movement = null;
            }

            if (movement != null && stockTransactionDetails != null) {
                String movementId = movement.getId();
                String extendedDetailsMovementId = stockTransactionDetails.getStockTransactionId();
                if (extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId)) {
                    extendedDetailsMatchesMovement = true;
                } else {
                    extendedDetailsMatchesMovement = false;
                }

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if (extendedDetailsMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setStockOperationDetailsToMovement(movements, stockOperationId, stockTransactionDetails);
                }
            }
        }

        //Stock operation retrieval results can be fired by the update call,
        //check that the extended details retrieval was requested by this fragment.
        if (extendedDetailsHelper != null) {
            extendedDetailsHelper.processReceivedRetrieval(response, movement, extendedDetailsMatchesMovement);
        }

    }

    /**
     * Accepts the reply only when its business code equals the selected movement's code, ignoring
     * case. A reply for another movement is dropped without telling the POI helper.
     */
    private void updateFromRetrievePoiResponse(RetrievePOIsJsonOperation response) {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if (movement != null) {
                String responseFuc = response.getFuc();
                String requestFuc = movement.getFuc();
                boolean poiMatchesMovement = (responseFuc != null && responseFuc.equalsIgnoreCase(requestFuc));
                if(poiMatchesMovement) {
                    List<POI> poiList = response.getPoiList();

                    POI poi = null;
                    // Only the first POI in the list is considered; an empty or null list leaves
                    // poi null.
                    if (poiList != null && poiList.size() > 0) {
                        poi = poiList.get(0);
                    }

                    boolean isValid = POI.isAccurate(poi);
                    // A missing POI, one at latitude 0 and longitude 0, or one that POI.isAccurate
                    // rejects marks the movement invalid, which stops requiresPOIRetrieval from
                    // asking again. Any other POI gets formatted amount and date attributes and is
                    // stored on the movement for the map.
                    if (poi == null
                            || (poi.getLatitude() == 0 && poi.getLongitude() == 0)
                            || !isValid) {
                        movement.setValidFucPoi(false);
                        movement.setFucPoi(null);
                    } else {
                        String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());
                        String date = Tools.formatDate(movement.getOperationDate());
                        poi.setAttribute("CARD_POI_AMOUNT", amount);
                        poi.setAttribute("CARD_POI_DATE", date);
                        movement.setValidFucPoi(true);
                        movement.setFucPoi(poi);
                    }

                    //POI retrieval results can be fired by the update call,
                    //check that the POI retrieval was requested by this fragment.
                    if (poiHelper != null) {
                        poiHelper.processReceivedRetrieval(response, movement, poiMatchesMovement);
                    }
                }
            }
        }
    }

    /**
     * Clears the movement's tagged FrameLayout and puts a fresh Pnl15 panel in it, so the panel
     * reflects newly arrived details or POI. Nothing happens if that page is not in the view tree.
     */
    private void setPnl15Item(BankAccountMovement movement) {
        if (movementsViewPager != null) {
            View view = movementsViewPager.findViewWithTag(movement);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.removeAllViews();
                Context context = getActivity();
                View pnl15Item = Pnl15Item.inflateView(context, viewGroup);
                Pnl15Item.setData(pnl15Item, movement, this);
                viewGroup.addView(pnl15Item);
            }
        }
    }

    /**
     * The specific adapter used to show the detail of the selected movement.
     * The UI shall show also the rest of the movements previously loaded and sorted to navigate across them.
     */
    class AccountTransactionPagerAdapter extends PagerAdapter {

        /**
         * The adapter's own copy, used only by getCount; the pages themselves read the process
         * list in instantiateItem.
         */
        private List<BankAccountMovement> movements;

        public void setMovements(List<BankAccountMovement> movements) {
            // The field always holds a new list, which is empty for null input, and the pager is
            // notified straight away.
            this.movements = new ArrayList<BankAccountMovement>();
            if (movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        public List<BankAccountMovement> getMovements() {
            return this.movements;
        }

        /**
         * Replaces the first entry that equals the given movement with that instance. An empty
         * list or no match leaves the list unchanged, and the pager is not notified in either
         * case.
         */
        public void setMovement(BankAccountMovement movement){

            if(movements != null && movements.size() > 0){

                final int total = movements.size();

                for(int i = 0 ; i < total ; i++){
                    BankAccountMovement m = movements.get(i);
                    if(m.equals(movement)){
                        movements.set(i,movement);
                        break;
                    }
                }
            }
            
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built from scratch: the transaction summary, a FrameLayout tagged with
            // the movement that holds the business panel, then key and value rows. The movement is
            // read from the process list at this position, so an empty list produces an empty
            // layout.
            Context context = getActivity();
            LinearLayout linearLayout = new LinearLayout(context);

            BankAccountMovement movement = null;
            AccountDetailProcess process = getProcess();
            if (process != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }
            if (movement != null) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                View transactionItemView = TransactionItem.inflateView(context, linearLayout);

                TransactionItem.setData(transactionItemView, simpleDateFormatDay, simpleDateFormatMonth, movement, false);

                linearLayout.addView(transactionItemView);

                //According to the presence of POI information show or not Pnl15.
                //Add a FrameLayout to change the inner view Pnl15(Layout) preserving
                //the item positions.
                FrameLayout frameLayout = new FrameLayout(context);

                LinearLayout.LayoutParams layoutParamsFrame = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(layoutParamsFrame);
                // The movement tag lets findViewWithTag locate this frame later, from
                // setProgressIndicatorPnl15 and setPnl15Item.
                frameLayout.setTag(movement);
                linearLayout.addView(frameLayout);


                // Inflate view pnl15
                if (TextUtils.isEmpty(movement.getFuc())) {
                    //Empty gps information
                    View pnl21ItemView = Pnl21Item.inflateView(context,linearLayout);
                    Pnl21Item.setData(pnl21ItemView,movement);
                    frameLayout.addView(pnl21ItemView);
                } else {
                    View pnl15ItemView = Pnl15Item.inflateView(context, linearLayout);
                    Pnl15Item.setData(pnl15ItemView, movement, AccountTransactionDetailFragment.this);
                    frameLayout.addView(pnl15ItemView);
                }


                // A movement without a status shows balance and date rows. A movement with a
                // status shows rows for date, status, beneficiary phone, identification and type
                // description.
                if (TextUtils.isEmpty(movement.getStatus())) {

                Double availableBalanceAfterMovement = movement.getAccountBalanceAfterMovement();
                String currency = movement.getCurrency();
                Date operationDate = movement.getOperationDate();
                movement.getValueDate();

                String item03Key;
                String item03Value;
                String item04Key;
                String item04Value;

                //Available balance item
                if (availableBalanceAfterMovement != null) {
                    // With a balance, the rows are available balance and then operation date.
                    // Without one, the rows are operation date and then a row with an empty key
                    // and value, so both cases add two rows.
                    item03Key = getString(R.string.available_balance);
                    item03Value = Tools.formatAmount(availableBalanceAfterMovement, currency);
                    item04Key = getString(R.string.operation_date);
                    item04Value = Tools.formatDate(operationDate);
                    //Create list data to show
                    LstDatGenerator.addText(1, context, linearLayout, item03Key, item03Value);
                    LstDatGenerator.addText(1, context, linearLayout, item04Key, item04Value);
                } else {
                    item03Key = getString(R.string.operation_date);
                    item03Value = Tools.formatDate(operationDate);
                    item04Key = "";
                    item04Value = "";
                    //Create list data to show
                    LstDatGenerator.addText(1, context, linearLayout, item03Key, item03Value);
                    LstDatGenerator.addText(1, context, linearLayout, item04Key, item04Value);
                }



            } else{


                    Date operationDate = movement.getOperationDate();

                    String item03Key = getString(R.string.operation_date);
                    String item03Value = Tools.formatDate(operationDate);
                    String item04Key = getString(R.string.status_description);
                    String item04Value = movement.getStatus();
                    String item05Key = getString(R.string.beneficiary_phone);
                    String item05Value = movement.getPhoneBeneficiary();
                    String item06Key = getString(R.string.cedula_number);
                    String item06Value = movement.getIdentificationBeneficiary();
                    String item07Key = getString(R.string.description);
                    String item07Value = movement.getTypeDescription();

                    //Create list data to show
                    LstDatGenerator.addText(1, context, linearLayout, item03Key, item03Value);
                    LstDatGenerator.addText(1, context, linearLayout, item04Key, item04Value);
                    LstDatGenerator.addText(1, context, linearLayout, item05Key, item05Value);
                    LstDatGenerator.addText(1, context, linearLayout, item06Key, item06Value);
                    LstDatGenerator.addText(1, context, linearLayout, item07Key, item07Value);
                }
            }

            container.addView(linearLayout);

            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are rebuilt on every instantiateItem, so removing the view is all the cleanup
            // a page needs.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Counts the adapter's copy of the list and returns zero until setMovements is first
            // called.
            return movements != null ? movements.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return object == view;
        }

    }

    /**
     * Fetches a business location for a movement through PagerRetrievalHelper, with the movement
     * as the request data. invokeRetrieval starts the POI operation, and updateAfterRetrieval
     * records whether the lookup produced an accurate point.
     */
    private class PagerPOIRetrievalHelper extends PagerRetrievalHelper<BankAccountMovement, Boolean> {

        public PagerPOIRetrievalHelper() {
            super(AccountTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(
                RetrievalRequest request) {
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

                    // The flag becomes false on an error or when POI.isAccurate rejects the stored
                    // POI, and requiresPOIRetrieval then stops asking for this movement. The Pnl15
                    // panel is rebuilt to show the result.
                    movement.setValidFucPoi(!hasError && isValid);

                    setPnl15Item(movement);
                }
            }
        }

        /**
         * Turns on the page's spinner before sending. Returns null without sending when there is
         * no toolbox, no movement or no business code.
         */
        public XmlHttpClient.OperationInformation invokePOIRetrieval(BankAccountMovement movement) {
            XmlHttpClient.OperationInformation operationInfo = null;
            ToolBox toolbox = AccountTransactionDetailFragment.this.getToolBox();
            if (toolbox != null && movement != null) {
                String fuc = movement.getFuc();
                if(!TextUtils.isEmpty(fuc)) {
                    setProgressIndicatorPnl15(movement, true);
                    RetrievePOIsJsonOperation operation = RetrievePOIsJsonOperation.newInstanceForFuc(toolbox, fuc);
                    operationInfo = AccountTransactionDetailFragment.this.invokeOperation(operation);
                }
            }
            return operationInfo;
        }
    }

    /**
     * Fetches family-specific details for a movement. The Boolean flag on each request marks
     * whether the statement should be fetched once the details arrive.
     */
    private class PagerExtendedDetailsRetrievalHelper extends PagerRetrievalHelper<BankAccountMovement, Boolean> {

        public PagerExtendedDetailsRetrievalHelper() {
            super(AccountTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        public void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean forcedNow) {
            // A detail-only request: the Boolean flag is false, and forcedNow is passed through
            // unchanged.
            extendedDetailsHelper.requestRetrieval(movement, false, forcedNow);
        }

        public void requestExtendedDetailsRetrievalForStatement(BankAccountMovement movement) {
            // A statement request: the Boolean flag is true and the request is forced now.
            extendedDetailsHelper.requestRetrieval(movement, true, true);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(
                RetrievalRequest request) {
            XmlHttpClient.OperationInformation operationInfo = null;

            if (request != null) {
                BankAccountMovement movement = request.data;
                operationInfo = invokeExtendedDetailsRetrieval(movement);
            }

            return operationInfo;
        }

        @Override
        public void updateAfterRetrieval(RetrievalRequest request, BaseOperation operation) {
            if (request != null && operation != null) {
                BankAccountMovement movement = request.data;
                if (movement != null) {
                    boolean hasError = operation.hasError();
                    if (!hasError) {
                        // A null payload counts as false. When the flag is set, the statement
                        // request follows. Otherwise the panel is refreshed, and if the movement
                        // has a business code but no location yet, a Pnl15 panel replaces the
                        // frame contents and a POI lookup starts. On error nothing happens, so the
                        // panel keeps its earlier state.
                        boolean retrieveDocument = (request.payload != null && request.payload);
                        if (retrieveDocument) {
                            invokeExtendedDetailsStatementRetrieval(movement);
                        } else {
                            updateMovementDetail(movement);
                            boolean retrievePoi = requiresPOIRetrieval(movement);
                            if (retrievePoi) {
                                setPnl15Item(movement);
                                requestPOIRetrieval(movement, true);
                            }
                        }
                    }
                }
            }
        }

    }

  }
