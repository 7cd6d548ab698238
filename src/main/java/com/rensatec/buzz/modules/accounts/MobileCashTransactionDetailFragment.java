/*
 * Shows a swipeable pager of account movements taken from the AccountDetailProcess, with a detail
 * panel below that is redrawn for whichever movement is selected. When the user pages, pending
 * fetches are cancelled. If the fragment is resumed, a request for the movement's extended details
 * or a POI lookup for its FUC is then queued through two PagerRetrievalHelper subclasses, both
 * built with the toolbox and the same 1000L argument. Server replies arrive in
 * onNotificationPosted, which dispatches on the operation id to update methods. Those methods
 * write the results into the process's sorted movement list and then tell the matching helper what
 * arrived. Button clicks open statements, redo transfers, email a summary, open attachments, and
 * start a mobile cash order cancellation whose result comes back under request code 1780.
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
import com.rensatec.buzz.io.process.BaseProcess;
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
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardOperationStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveCardTransferStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMobileCashMovementsXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementDetailXmlOperation;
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
import com.rensatec.buzz.modules.security.SpecialKeyCancelOrdenMobileCashFromSearchFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.TransactionAttachmentsNoteFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.AccountAttachmentsNoteProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements four listener interfaces, so one instance receives page changes, detail panel button
 * clicks, taps on a Pnl15 item and swipes past the last page. The type argument makes getProcess()
 * return the AccountDetailProcess that owns the movement list, the sort settings and the selected
 * index.
 */
public class MobileCashTransactionDetailFragment extends AccountsBaseProcessFragment<AccountDetailProcess> implements ViewPager.OnPageChangeListener, View.OnClickListener, Pnl15Item.OnPnl15ItemClickListener, CustomViewPager.OnSwipeOutListener {
    public static final String TAG = "com.rensatec.buzz.modules.accounts.MobileCashTransactionDetailFragment";
    /**
     * When onActivityResult gets RESULT_OK with this code, it posts the selected movement's
     * account id and movement id through CreateAccountMovementSendingJsonOperation. The reply is
     * handled in onNotificationPosted with an empty follow-up.
     */
    public static final int REQUEST_CODE_SEND_DIALOG = 0;
    public static final int REQUEST_CODE_SHARE_PAYMENT = 1;

    /**
     * Bound through ViewById. Each page is the view that AccountTransactionPagerAdapter builds for
     * one movement. findViewWithTag on this pager, called with a movement, finds the FrameLayout
     * that instantiateItem tagged with that movement.
     */
    @ViewById(R.id.movementsViewPager)
    private CustomViewPager movementsViewPager;
    /**
     * updateMovementDetail fills this view through TransactionDetailsItem.setData and passes this
     * fragment as the listener, so its buttons come back to onClick.
     */
    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;
    /**
     * onPageScrolled blocks this ScrollView from intercepting touches while a horizontal swipe is
     * in progress, and onPageSelected releases it again.
     */
    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Created in onCreate and cancelled on pause, on page change and before loading more
     * movements. It queues the extended-details fetch, plus the statement fetch when one was
     * requested, for one movement at a time.
     */
    private PagerExtendedDetailsRetrievalHelper extendedDetailsHelper;
    /**
     * Queues POI lookups for a movement's FUC. Its replies update the movement's POI validity and
     * the Pnl15 item on that movement's page.
     */
    private PagerPOIRetrievalHelper poiHelper;
    private AccountTransactionPagerAdapter movementsAdapter;

    /**
     * Formats the month part of the date in each page's TransactionItem. Tools.simpleDateFormatDay
     * formats the day part.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * Delegates to the generic base factory with this class and the process id, so that
     * getProcess() can later resolve the same AccountDetailProcess from the session.
     */
    public static MobileCashTransactionDetailFragment newInstance(String processId) {
        return newInstance(MobileCashTransactionDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are built here, before any view exists, because onPause, onPageSelected and
        // the notification handlers use them. Each helper receives getToolBox() once, at
        // construction.
        this.extendedDetailsHelper = new PagerExtendedDetailsRetrievalHelper();
        this.poiHelper = new PagerPOIRetrievalHelper();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_account_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made each time the view is created, so pages built for an earlier view
        // hierarchy are never reused.
        this.movementsAdapter = new AccountTransactionPagerAdapter();
        this.movementsViewPager.setAdapter(this.movementsAdapter);
        this.movementsViewPager.setOnPageChangeListener(this);
        this.movementsViewPager.requestDisallowInterceptTouchEvent(true);

        AccountDetailProcess process = getProcess();

        if(process != null) {

            // A missing sorting concept gives label 0, which never equals R.string.operation_date,
            // so the swipe-out listener is not registered in that case.
            SortableManager.SortableConcept<BankAccountMovement> sortingConcept = process.getSortingConcept();
            int sortingLabel = sortingConcept != null ? sortingConcept.getLabel() : 0;
            boolean isSortingAscending = process.isSortingAscending();

            // Swiping past the last page loads more movements only when the list is sorted by
            // operation date in descending order. Under any other sort, the newly loaded movements
            // would not land after the current last page.
            if(sortingLabel == R.string.operation_date && !isSortingAscending)  {
                this.movementsViewPager.setOnSwipeOutListener(this);
            }

            // The adapter copies this list for its count, but instantiateItem reads each page from
            // process.getSortedMovements() again. The two must therefore be the same list for page
            // positions to line up.
            List<BankAccountMovement> movements = process.getSortedMovements();
            this.movementsAdapter.setMovements(movements);

            // An index of -1 means no movement is selected, and the pager stays on its first page.
            if (process.getSelectedMovementIndex() != -1) {
                this.movementsViewPager.setCurrentItem(process.getSelectedMovementIndex());
            }

        }
    }

    @Override
    public void onResume() {
        Tools.logLine(TAG, "onResume");
        super.onResume();

        // The detail panel is redrawn on every resume from the process's current selection. With
        // no process or no selection, the panel keeps whatever it showed before.
        BankAccountMovement movement = getSelectedMovement();
        if(movement != null) {
            updateMovementDetail(movement);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling both helpers here stops any queued fetch from firing while the fragment is
        // paused. onPageSelected only queues new fetches when isResumed() is true.
        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.cancelPreviousRequests();
        }

        if(this.poiHelper != null) {
            this.poiHelper.cancelPreviousRequests();
        }

    }

    @Override
    public String getTitle(Resources resources) {
        // The title is the friendly name of the account whose id matches the selected movement.
        // With no selection, or no matching account, BankAccountUtils.getFriendlyName receives
        // null.
        BankAccountMovement movement = getSelectedMovement();

        BankAccount bankAccount = null;

        if(movement != null)  {
            String accountNumber =  movement.getAccountId();
            bankAccount =  getBankAccount(accountNumber);
        }

        return BankAccountUtils.getFriendlyName(bankAccount);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private BankAccountMovement getSelectedMovement()  {
        BankAccountMovement movement = null;
        AccountDetailProcess process = getProcess();
        if(process != null) {
            movement = process.getSelectedMovement();
        }

        return movement;
    }

    /**
     * Looks up an account by comparing accountNumber with the ten characters at indexes 10 to 19
     * of each account's product id, and returns the first match. For example, if the product id's
     * characters 10 to 19 read "0123456789", the account matches accountNumber "0123456789". A
     * null accountNumber, session or account list gives null.
     */
    public BankAccount getBankAccount(String accountNumber) {

        if(accountNumber != null) {

            Session session = getSession();

            if (session != null) {

                BankAccountList accountList = session.getBankAccountList();
                if (accountList != null) {

                    int listSize = accountList.getCount();

                    for (int idx = 0; idx <= listSize; idx++) {

                        BankAccount bankAccount = accountList.getAccountAtPosition(idx);

                        if (bankAccount != null) {

                            String productIdSubString = bankAccount.getProductId().substring(10, 20);

                            if(productIdSubString.equals(accountNumber))  {
                                return bankAccount;
                            }

                        }

                    }

                }

            }

        }

        return null;

    }
    private BankAccount getBankAccount1(String accountId) {
        BankAccount bankAccount = null;
        Session session = getSession();

        if(!TextUtils.isEmpty(accountId) && session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();

            if(bankAccountList != null) {
                bankAccount = bankAccountList.getAccountFromAccountIdentifier(accountId);
            }
        }

        return bankAccount;
    }

    /**
     * While a page swipe is in motion, the enclosing ScrollView is told not to intercept touch
     * events, so a diagonal swipe is not taken as a vertical scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Runs each time a new page settles. It cancels fetches for the old page, moves the selection
     * to the new position, redraws the panel and, if the fragment is resumed, queues the fetches
     * the new movement needs.
     */
    @Override
    public void onPageSelected(int position) {
        // Passes the new page position to the base class through setResult.
        this.setResult(position);

        AccountDetailProcess process = getProcess();
        if(process != null) {

            // Requests still queued for the page being left are dropped, so a slow reply cannot
            // start work for a movement that is no longer shown.
            if(this.extendedDetailsHelper != null) {
                this.extendedDetailsHelper.cancelPreviousRequests();
            }

            if(this.poiHelper != null) {
                this.poiHelper.cancelPreviousRequests();
            }

            // Ocultamos el indicador de progreso del poi del movimiento previo.
            BankAccountMovement lastMovement = process.getSelectedMovement();
            setProgressIndicatorPnl15(lastMovement, false);

            // Establecemos al movimiento seleccionado.
            process.setSelectedMovementIndex(position);
            BankAccountMovement movement = process.getSelectedMovement();

            updateMovementDetail(movement);

            if(isResumed()) {
                // Solo consultamos si el fragmento sigue activo.
                boolean requestExtendedDetails = requiresExtendedDetailsRetrieval(movement);

                // Pedimos el detalle ampliado.
                if(requestExtendedDetails) {
                    requestExtendedDetailsRetrieval(movement, false);

                }  else {
                    boolean requiresPoi = requiresPOIRetrieval(movement);

                    if(requiresPoi) {
                        requestPOIRetrieval(movement, true);
                    }

                }

            }

        }

        // Touch interception goes back to the ScrollView once the page has settled, so vertical
        // scrolling of the detail works again.
        this.scrollView.requestDisallowInterceptTouchEvent(false);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Finds the page's FrameLayout by its movement tag, then the Pnl15 view inside it by its
     * class-name tag, and turns its spinner on or off. If the page is not built yet, or the
     * movement has no FUC and so shows a Pnl21 instead, nothing happens.
     */
    private void setProgressIndicatorPnl15(BankAccountMovement movement, boolean animationOn) {
        if(this.movementsViewPager != null) {
            View view = this.movementsViewPager.findViewWithTag(movement);

            if(view != null) {
                View pnl15View = view.findViewWithTag(Pnl15Item.class.getName());

                if(pnl15View != null) {
                    Pnl15Item.setProgressIndicator(pnl15View, animationOn);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AccountDetailProcess process = getProcess();

        // Only RESULT_OK results are handled; a cancelled or failed activity leaves the screen as
        // it was.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case REQUEST_CODE_SEND_DIALOG:
                    if(process != null) {
                        BankAccountMovement movement = process.getSelectedMovement();

                        if(movement != null) {
                            showProgressIndicator();
                            // A progress indicator is shown before the send operation starts.
                            // onNotificationPosted hides it when any notification arrives.
                            CreateAccountMovementSendingJsonOperation opCard = new CreateAccountMovementSendingJsonOperation(this.getToolBox(), movement.getAccountId(), movement.getId(), true, false);
                            invokeOperation(opCard);
                        }
                    }

                    break;
                // This code matches startActivityForResult in the cancel-order dialog. The
                // "PROCESS" extra carries the cancellation process id, which is looked up in the
                // session and cast to CancelOrderMobileCashProcess to show its result message.
                case 1780:

                    if(data != null) {
                        Bundle m_Bundle = data.getExtras();
                        if(m_Bundle != null) {
                            if(m_Bundle.get("PROCESS") != null) {
                                String processId = m_Bundle.getString("PROCESS");
                                ToolBox toolBox = getToolBox();
                                Session session = toolBox.getSession();
                                BaseProcess mProcess = session.findProcessById(processId);
                                if(mProcess != null) {
                                    CancelOrderMobileCashProcess mProcessCancelOrder = (CancelOrderMobileCashProcess)mProcess;
                                    processResultMessage(mProcessCancelOrder.getOperationResult());
                                }
                            }
                        }

                        // Whenever data is non-null, even without a "PROCESS" extra, the process
                        // is flagged for a details update and the movement list is reloaded from
                        // its first page with the saved search filter. Without a filter, no reload
                        // happens.
                        if (process != null) {
                            process.setNeedUpdateDetails(true);

                            AccountTransactionSearchDialogFragment.SearchFilter filter = process.getSearchFilter();

                            if (filter != null) {
                                showProgressIndicator();
                                process.invokeRetrieveAccountMovementsInitialOperatio(filter);
                            }
                        }
                    }
                break;
            }
        }
    }

    /**
     * Registered only for descending date order (see onViewCreated). It loads the next batch only
     * when the process reports that more movements exist. Any pending details fetch is cancelled
     * first. The RetrieveAccountMovementsJsonOperation branch of onNotificationPosted then
     * rebuilds the pager and advances one page.
     */
    @Override
     public void onSwipeOutAtEnd() {
        if(requiresAccountMovementsRetrieval()) {

            if(this.extendedDetailsHelper != null) {
                this.extendedDetailsHelper.cancelPreviousRequests();
            }

            retrieveAccountMovementsNextOperation();
        }
    }

    /**
     * Opens the map only when the selected movement has a FUC and its POI has already been
     * resolved by the POI helper. While the lookup is pending or has failed, a tap does nothing.
     */
    @Override
    public void onPnl15ItemClickListener(View pnl15View) {
        AccountDetailProcess process = getProcess();

        if(process != null) {
            BankAccountMovement movement = process.getSelectedMovement();

            if(movement != null) {
                String fuc = movement.getFuc();

                if(!TextUtils.isEmpty(fuc)) {
                    POI poi = movement.getFucPoi();

                    if(poi != null) {
                        PoiMapFragment fragment = CardTransactionMapFragment.newInstanceForPOI(poi);
                        navigateToFragment(fragment);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every button of the detail panel routes here, and the branch is chosen by the clicked
        // view's id.
        int viewId = view.getId();

        if(viewId == R.id.redoOperationButton) {
            redoOperation();

        } else if(viewId == R.id.returnReceiptButton) {
            AccountDetailProcess process = getProcess();

            if(process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if(movement != null) {
                    OperationActivity.invokeDeleteReceipt(getActivity(), movement);
                }
            }

        } else if(viewId == R.id.showStatementButton) {

            // Statement flow: cached contents are looked up by the movement id. When nothing is
            // stored, the statement is fetched; if the movement's extended details are also
            // missing, those are fetched first.
            Session session = getSession();
            AccountDetailProcess process = getProcess();

            if(session != null && process != null) {

                BankAccountMovement movement = process.getSelectedMovement();
                String receiptId = null;

                if(movement != null) {
                    receiptId = movement.getId();
                }

                // A null movement passes a null receiptId and then a null movement further on.
                // requiresExtendedDetailsRetrieval returns false for null, and
                // invokeExtendedDetailsStatementRetrieval does nothing for null.
                byte[] contents = BankAccountMovementUtils.loadStatementContents(getActivity(), session, receiptId);

                if(contents == null) {
                    boolean needsExtendedDetails = requiresExtendedDetailsRetrieval(movement);

                    if(needsExtendedDetails) {
                        // The extended-details helper is called with payload true. Its
                        // updateAfterRetrieval then chains into
                        // invokeExtendedDetailsStatementRetrieval once the details arrive without
                        // error.
                        requestExtendedDetailsAndStatementRetrieval(movement);
                    } else {
                        invokeExtendedDetailsStatementRetrieval(movement);
                    }

                } else {
                    showStatementFragment();
                }

            }

        } else if(viewId == R.id.sendByEmailButton) {
            AccountDetailProcess process = getProcess();
            if(process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if(movement != null) {
                    // The email body has one "label: value" line each for account, operation date,
                    // amount and balance after the movement. For example, the amount line reads
                    // the amount label, ": ", the amount formatted with "Bs.", then a newline.
                    // Both amounts always use "Bs.", whatever the movement's own currency is.
                    StringBuilder message = new StringBuilder();
                    String accountNumber = movement.getAccountId();
                    String operationDateString = Tools.formatDate(movement.getOperationDate());
                    String amount = Tools.formatAmount(movement.getAmount(), "Bs.");
                    String finalBalance = Tools.formatAmount(movement.getAccountBalanceAfterMovement(), "Bs.");

                    message.append(getString(R.string.account_number)).append(": ").append(accountNumber).append("\n");
                    message.append(getString(R.string.operation_date)).append(": ").append(operationDateString).append("\n");
                    message.append(getString(R.string.amount)).append(": ").append(amount).append("\n");
                    message.append(getString(R.string.posterior_balance)).append(": ").append(finalBalance).append("\n");

                    // Three more lines (hour, source center, description) are added only when the
                    // movement has detail and its provincial detail has already been fetched.
                    if(movement.hasDetail()) {

                        if(movement.getMovementProvincialDetail() != null) {
                            AccountMovementProvincialDetail details =  movement.getMovementProvincialDetail();
                            String operationHour = details.getOperationHour();
                            String sourceCenter = details.getSourceCenter();
                            String description = details.getDescription();


                            message.append(getString(R.string.operation_hour)).append(": ").append(operationHour).append("\n");
                            message.append(getString(R.string.source_center)).append(": ").append(sourceCenter).append("\n");
                            message.append(getString(R.string.description)).append(": ").append(description).append("\n");
                        }

                    }

                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The "message/rfc822" type makes the chooser list email apps. The subject is
                    // the movement_detail string followed directly by the movement id, with no
                    // separator. If no app can handle the intent, an info message is shown
                    // instead.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.movement_detail) + movement.getId());
                    i.putExtra(Intent.EXTRA_TEXT, message.toString());
                    try {
                        startActivity(Intent.createChooser(i, getString(R.string.send_detail)));
                    } catch (ActivityNotFoundException ex) {
                        showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
                    }
                }
            }
        } else if(viewId == R.id.sharePaymentButton) {

        } else if(viewId == R.id.showExtractButton) {

            AccountDetailProcess process = getProcess();

            if(process != null) {

                BankAccountMovement bankAccountMovement =  process.getSelectedMovement();

                if(bankAccountMovement != null)  {

                    // Opens the card's movements for the whole month of the extract date. For
                    // example, an extract date on the 17th becomes the 1st of that month for the
                    // CardSearchFilter. The new CardDetailProcess hides its filter and is linked
                    // to this process.
                    Date extractCardDate = Tools.getFirstDayOfMonth(bankAccountMovement.getExtractCardDate());
                    String cardId = bankAccountMovement.getExtractCardId();

                    CardSearchFilter filter = new CardSearchFilter(extractCardDate);

                    CardDetailProcess mProcess = CardDetailProcess.newInstance(getActivity(), cardId, process);
                    mProcess.setSearchFilter(filter);
                    mProcess.setShowFilter(false);

                    CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(mProcess.getId());
                    navigateToFragment(fragment);
                }
            }

        } else if (viewId == R.id.showAttachmentsNoteButton) {


            AccountDetailProcess process = getProcess();
            if(process != null) {
                BankAccountMovement movement = process.getSelectedMovement();
                if(movement != null) {

                    // The account is found with getBankAccount, which matches on a product-id
                    // substring. Navigation happens only when an account matches and
                    // AccountAttachmentsNoteProcess.newInstance returns a process.
                    String accountId = movement.getAccountId();
                    BankAccount bankAccount = getBankAccount(accountId);

                    if(bankAccount != null)  {
                        AccountAttachmentsNoteProcess accountAttachmentsNoteProcess = AccountAttachmentsNoteProcess.newInstance(getActivity(), bankAccount, movement);
                        if (accountAttachmentsNoteProcess != null) {
                            TransactionAttachmentsNoteFragment fragment = TransactionAttachmentsNoteFragment.newInstance(accountAttachmentsNoteProcess.getId());
                            navigateToFragment(fragment);
                        }
                    }

                }
            }


        } else if (viewId == R.id.cancelOrderButton) {

            // Asks for confirmation before cancelling a mobile cash order. The dialog is dismissed
            // on any button.
            BuzzAlertDialogFragment dialog = BuzzAlertDialogFragment.newInstance(null, getString(R.string.del_confirmation_cancel_order), getString(R.string.yes), getString(R.string.no), new DialogClickedButton() {
                @Override
                public void onClickedButton(final BaseBuzzDialogFragment baseBuzzDialogFragment, final int clickedButton, View v) {
                    baseBuzzDialogFragment.dismiss();
                    // Only the positive button starts the cancellation; any other value just closes the
                    // dialog.
                    if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON) {
                        // The movement is read when the button is pressed in the dialog, not when
                        // the dialog was created. The process id travels in the fragment-params
                        // bundle, and the operation type is sent as an enum ordinal. The result
                        // comes back through onActivityResult under 1780.
                        CancelOrderMobileCashProcess mProcessCancel = CancelOrderMobileCashProcess.newInstance(getBaseActivity(), getSelectedMovement());
                        Bundle m_Bundle = new Bundle();
                        mProcessCancel.navigateToNextFragment(true);
                        SpecialKeyCancelOrdenMobileCashFromSearchFragment.loadBundleFromArguments(m_Bundle, mProcessCancel.getId());

                        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
                        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", m_Bundle);
                        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.CANCEL_ORDEN_MOBILE_CASH_SEARCH.ordinal());
                        startActivityForResult(iOp, 1780);
                    }
                }
            });

            dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");

        }
    }

    /**
     * Relaunches a transfer from its stored details, only for a movement with detail.
     * INTERNAL_TRANSFER goes to the own-accounts transfer flow and ACCOUNT_TRANSFER to
     * redoAccountTransfer; every other family, or a null family, does nothing.
     */
    private void redoOperation() {
        AccountDetailProcess process = getProcess();

        if(process != null) {
            BankAccountMovement movement = process.getSelectedMovement();
            if(movement != null && movement.hasDetail()) {
                BankAccountMovement.BankAccountMovementFamily movementFamily = movement.getFamilyCode();

                if(movementFamily != null) {

                    switch(movementFamily) {
                        case INTERNAL_TRANSFER:

                            AccountInternalTransferDetails details = movement.getAccountInternalTransferDetails();

                            if(details != null) {

                                // Each source and destination level is null-checked, so missing
                                // parts turn into null account ids rather than stopping the redo.
                                AccountInternalTransferDetails.Source source = details.getSource();
                                AccountInternalTransferDetails.Destination destination = details.getDestination();
                                AccountInternalTransferDetails.Account account1 = source != null ? source.getAccount() : null;
                                AccountInternalTransferDetails.Account account2 = destination != null ? destination.getAccount() : null;
                                String sourceAccountId = account1 != null ? account1.getId() : null;
                                String destinationAccountId = account2 != null ? account2.getId() : null;
                                Double amount = details.getAmount();
                                String currency = details.getCurrency();
                                String concept = details.getComments();
                                AccountInternalTransferDetails.RedoOperationCode redoOperationCode = details.getRedoOperationCode();

                                // The transfer flow opens only when the details carry the
                                // ACCOUNT_INTERNAL_TRANSFER redo code; with any other code the
                                // click is ignored.
                                if(redoOperationCode == AccountInternalTransferDetails.RedoOperationCode.ACCOUNT_INTERNAL_TRANSFER) {
                                   BankAccountUtils.invokeTransferToOwnAccounts(getBaseActivity(), false, true, getSession(), sourceAccountId, destinationAccountId, amount, currency, concept);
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
     * Like the internal transfer redo, except that the destination is identified by its IBAN and
     * the beneficiary name is also passed. The flow opens only for the ACCOUNT_TRANSFER redo code.
     */
    private void redoAccountTransfer(BankAccountMovement movement) {
        AccountTransferDetails details = movement.getAccountTransferferDetails();

        if(details != null) {

            AccountTransferDetails.Source source = details.getSource();
            AccountTransferDetails.Destination destination = details.getDestination();
            AccountTransferDetails.Account account1 = source != null ? source.getAccount() : null;
            AccountTransferDetails.Account account2 = destination != null ? destination.getAccount() : null;
            String sourceAccountId = account1 != null ? account1.getId() : null;
            String destinationAccountId = account2 != null ? account2.getIban() : null;
            String destinationBeneficiary = destination != null ? destination.getName() : null;
            Double amount = details.getAmount();
            String currency = details.getCurrency();
            String concept = details.getComments();

            AccountTransferDetails.RedoOperationCode redoOperationCode = details.getRedoOperationCode();

            if(redoOperationCode == AccountTransferDetails.RedoOperationCode.ACCOUNT_TRANSFER) {
                BankAccountUtils.invokeTransferToOtherAccounts(getBaseActivity(), false, true, getSession(), sourceAccountId, destinationAccountId, destinationBeneficiary, amount, currency, concept);
            }

        }
    }

    /**
     * Starts the statement activity with this process's id. With no process, nothing is started.
     */
    private void showStatementFragment() {
        Intent intent = new Intent(getActivity(), AccountTransactionStatementActivity.class);

        AccountDetailProcess process = getProcess();

        if(process != null) {
            intent.putExtra("com.rensatec.buzz.modules.accounts.AccountTransactionStatementActivity.PARAM_PROCESS_ID", process.getId());
            startActivity(intent);
        }

    }

    /**
     * Redraws the detail panel. The send-receipt button is offered only when the last logged
     * customer's email is validated and not empty. The cancel-order button is offered only when
     * the movement's status equals the status_movement_mobile_cash string. The account is found by
     * getAccountFromAccountIdentifier, not by the substring match in getBankAccount. With no
     * session, both flags stay false and the account stays null.
     */
    private void updateMovementDetail(BankAccountMovement movement)  {
        boolean showSendReceipt = false;
        boolean showCancelOrder = false;

        String accountNumber = null;

        BankAccount bankAccount  = null;

        Session session = getSession();

        if(session != null) {

            CustomerInformation customerInformation  =  session.getLastLoggedCustomerInformation();

            if(customerInformation != null && customerInformation.isEmailValidated()) {
                if(!TextUtils.isEmpty(customerInformation.getEmail())) {
                    showSendReceipt = true;
                }
            }

            if (movement != null) {

                accountNumber = movement.getAccountId();

                BankAccountList bankAccountList  = session.getBankAccountList();

                if(bankAccountList !=  null && bankAccountList.getCount() > 0 ) {
                    bankAccount = bankAccountList.getAccountFromAccountIdentifier(accountNumber);
                }

                // The status is compared with a string resource, so the cancel button depends on
                // the localized value of status_movement_mobile_cash matching the status text.
                if (!TextUtils.isEmpty(movement.getStatus()) && movement.getStatus().equals(getString(R.string.status_movement_mobile_cash))) {
                    showCancelOrder =  true;
                }

            }
        }

        TransactionDetailsItem.setData(movementDetailItem, bankAccount, movement, showSendReceipt, showCancelOrder, this);

    }

    /**
     * Queues a details fetch with payload true and immediate true, so that a successful reply goes
     * on to the statement fetch.
     */
    private void requestExtendedDetailsAndStatementRetrieval(BankAccountMovement movement) {
        Tools.logLine(TAG, "requestExtendedDetailsAndStatementRetrieval");

        if(this.extendedDetailsHelper != null) {

            this.extendedDetailsHelper.cancelPreviousRequests();

            if(movement != null) {
                this.extendedDetailsHelper.requestExtendedDetailsRetrievalForStatement(movement);
            }
        }
    }

    /**
     * Drops whatever was queued before, so only the latest movement's details are pending.
     * immediate is passed through to the helper.
     */
    private void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean immediate) {
        Tools.logLine(TAG, "requestExtendedDetailsRetrieval");

        if(this.extendedDetailsHelper != null) {

            this.extendedDetailsHelper.cancelPreviousRequests();
            this.extendedDetailsHelper.requestExtendedDetailsRetrieval(movement, immediate);
        }
    }

    /**
     * Returns true only for a movement with detail whose family's detail object is still null. For
     * example, an ACCOUNT_TRANSFER with no transfer details yet gives true, and after
     * setAccountTransferDetailsToMovement fills them it gives false. Families not listed, null
     * movements and movements without detail give false.
     */
    private boolean requiresExtendedDetailsRetrieval(BankAccountMovement movement) {
        boolean requires = false;

        if(movement != null && movement.hasDetail()) {
            BankAccountMovement.BankAccountMovementFamily movementFamily = movement.getFamilyCode();
            if(movementFamily != null) {

                switch(movementFamily) {

                    case DIRECT_DEBIT:
                        requires = movement.getReceipt() == null;
                        break;

                    case INTERNAL_TRANSFER:
                        requires = movement.getAccountInternalTransferDetails() == null;
                        break;

                    case ACCOUNT_TRANSFER:
                        requires = movement.getAccountTransferferDetails() == null;
                        break;

                    case CARD_TRANSFER:
                        requires = movement.getCardTransferDetails() == null;
                        break;

                    case CARD_OPERATION:
                        requires = movement.getCardOperationDetails() == null;
                        break;

                    case STOCK_OPERATION:
                        requires = movement.getStockTransactionDetails() == null;
                        break;

                    case PROVINCIAL_TRANSFER:
                        requires = movement.getMovementProvincialDetail() == null;
                        break;

                }

            }
        }

        return requires;
    }

    /**
     * Cancels any queued POI lookup and queues one for this movement.
     */
    private void requestPOIRetrieval(BankAccountMovement movement, boolean immediate) {
        Tools.logLine(TAG, "requestPOIRetrieval");

        if(this.poiHelper != null) {
            this.poiHelper.cancelPreviousRequests();
            this.poiHelper.requestRetrieval(movement, immediate);
        }
    }

    /**
     * A lookup is needed when the movement has a FUC, has no POI yet, and its validity is unknown
     * (null) or true. Once a lookup marks the POI invalid (false), it is never requested again.
     * For example, a FUC with isValid null and no POI gives true, while isValid false gives false.
     */
    private boolean requiresPOIRetrieval(BankAccountMovement movement) {
        boolean requires = false;

        if(movement != null && !TextUtils.isEmpty(movement.getFuc())) {
            Boolean isValid = movement.isValidFucPoi();
            POI poi = movement.getFucPoi();

            requires = poi == null && (isValid == null || isValid);
        }

        return requires;
    }

    /**
     * Defers to the process, which knows whether more movements exist. With no process the answer
     * is false.
     */
    private boolean requiresAccountMovementsRetrieval() {
        boolean requires = false;

        AccountDetailProcess process = getProcess();

        if(process != null) {
            requires = process.requiresAccountMovementsRetrieval();
        }

        return requires;
    }

    private void retrieveAccountMovementsNextOperation() {
        AccountDetailProcess process = getProcess();

        if(process != null) {
            // The spinner is shown here and hidden by onNotificationPosted when the reply arrives.
            showProgressIndicator();
            process.invokeRetrieveAccountMovementsNextOperation();
        }
    }

    /**
     * Called by the extended-details helper. It returns the OperationInformation of the started
     * request, so the helper can track or cancel it. It returns null with no toolbox, movement,
     * movement id or family. A progress indicator is shown only in the cases that start an
     * operation.
     */
    private XmlHttpClient.OperationInformation invokeExtendedDetailsRetrieval(BankAccountMovement movement) {
        XmlHttpClient.OperationInformation operationInfo = null;
        ToolBox toolbox = getToolBox();

        if(toolbox != null  && movement != null) {

            String movementId = movement.getId();

            if(!TextUtils.isEmpty(movementId)) {

                BankAccountMovement.BankAccountMovementFamily movementFamily = movement.getFamilyCode();

                if(movementFamily != null) {

                    switch(movementFamily) {

                        case DIRECT_DEBIT:
                            showProgressIndicator();
                            RetrieveDirectDebitJsonOperation directDebitoperation = new RetrieveDirectDebitJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(directDebitoperation);
                            break;

                        case INTERNAL_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountInternalTransferJsonOperation internalTransferOperation = new RetrieveAccountInternalTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(internalTransferOperation);
                            break;

                        case ACCOUNT_TRANSFER:
                            showProgressIndicator();
                            RetrieveAccountTransferJsonOperation accountTransferOperation = new RetrieveAccountTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(accountTransferOperation);
                            break;

                        case CARD_TRANSFER:
                            showProgressIndicator();
                            RetrieveCardTransferJsonOperation cardTransfer = new RetrieveCardTransferJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(cardTransfer);
                            break;

                        case CARD_OPERATION:
                            showProgressIndicator();
                            RetrieveCardOperationJsonOperation cardOperation = new RetrieveCardOperationJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(cardOperation);
                            break;

                        case STOCK_OPERATION:
                            showProgressIndicator();
                            RetrieveStockTransactionJsonOperation stockOperation = new RetrieveStockTransactionJsonOperation(toolbox, movementId);
                            operationInfo = invokeOperation(stockOperation);
                            break;

                        case PROVINCIAL_TRANSFER:

                            Session session = getSession();
                            SessionUser sessionUser = session.getSessionUser();
                            String hostSessionId = sessionUser.getHostSessionId();
                            String cardNumber = sessionUser.getCardNumber();
                            String accountNumber = getSelectedMovement().getAccountId();
                            break;

                    }
                }
            }
        }

        return operationInfo;
    }

    /**
     * Starts the statement request for the six families that have a statement operation. The
     * result is not returned, so the helpers do not track these requests. The reply is handled by
     * the matching updateFrom...StatementResponse method.
     */
    private void invokeExtendedDetailsStatementRetrieval(BankAccountMovement movement) {

        ToolBox toolbox = getToolBox();

        if(toolbox != null && movement != null) {

            String movementId = movement.getId();

            if(!TextUtils.isEmpty(movementId)) {
                BankAccountMovement.BankAccountMovementFamily movementFamily = movement.getFamilyCode();

                if(movementFamily != null) {

                    switch(movementFamily) {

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
    protected void onNotificationPosted(final String notification, final Object data) {
        // The indicator is hidden for every notification, including ones that match no branch
        // below.
        hideProgressIndicator();

        // Each branch follows the same steps: confirm the parsed response has the expected type,
        // clear it as the current operation, then give it to processResponse with a Runnable that
        // applies the reply to the movements.
        if(RetrieveMobileCashMovementsXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser document = DocumentParserResponse.getDocumentParser(data);

            if(document instanceof RetrieveMobileCashMovementsXmlOperation) {
                final RetrieveMobileCashMovementsXmlOperation response = (RetrieveMobileCashMovementsXmlOperation)document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        AccountDetailProcess process = getProcess();
                        if(process != null) {
                            // After a mobile cash movements reply, the pager and the selection are
                            // rebuilt from the process's newly sorted list.
                            reconstructAdapter();
                        }
                    }
                });
            }
        } else if (RetrieveMovementDetailXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser document = DocumentParserResponse.getDocumentParser(data);

            if(document instanceof RetrieveMovementDetailXmlOperation) {
                final RetrieveMovementDetailXmlOperation response = (RetrieveMovementDetailXmlOperation)document;

                resetCurrentOperation(response);

                // Provincial detail arrives as XML, and updateFromRetrieveMovementDetails checks
                // that it belongs to the selected movement.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveMovementDetails(response);
                    }
                });

            }

        } else if(RetrieveDirectDebitJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveDirectDebitJsonOperation) {
                final RetrieveDirectDebitJsonOperation response = (RetrieveDirectDebitJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveReceiptResponse(response);
                    }
                });
            }

        } else if(RetrieveDirectDebitStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveDirectDebitStatementJsonOperation) {
                final RetrieveDirectDebitStatementJsonOperation response = (RetrieveDirectDebitStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveDirectDebitStatementResponse(response);
                    }
                });

            }

        } else if(RetrieveAccountInternalTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveAccountInternalTransferStatementJsonOperation) {
                final RetrieveAccountInternalTransferStatementJsonOperation response = (RetrieveAccountInternalTransferStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountInternalTransferStatementResponse(response);
                    }
                });
            }

        } else if(RetrieveAccountTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveAccountTransferStatementJsonOperation) {
                final RetrieveAccountTransferStatementJsonOperation response = (RetrieveAccountTransferStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountTransferStatementResponse(response);
                    }
                });
            }

        } else if(RetrieveCardTransferStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveCardTransferStatementJsonOperation) {
                final RetrieveCardTransferStatementJsonOperation response = (RetrieveCardTransferStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardTransferStatementResponse(response);
                    }
                });
            }

        } else if(RetrieveCardOperationStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveCardOperationStatementJsonOperation) {
                final RetrieveCardOperationStatementJsonOperation response = (RetrieveCardOperationStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardOperationStatementResponse(response);
                    }
                });
            }

        } else if(RetrieveStockTransactionStatementJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveStockTransactionStatementJsonOperation) {
                final RetrieveStockTransactionStatementJsonOperation response = (RetrieveStockTransactionStatementJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveStockTransactionStatementResponse(response);
                    }
                });
            }

        } else if(RetrieveAccountInternalTransferJsonOperation.OPERATION_ID.equals(notification)) {


            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveAccountInternalTransferJsonOperation) {
                final RetrieveAccountInternalTransferJsonOperation response = (RetrieveAccountInternalTransferJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveInternalTransferResponse(response);
                    }
                });
            }

        } else if(RetrieveAccountTransferJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveAccountTransferJsonOperation) {
                final RetrieveAccountTransferJsonOperation response = (RetrieveAccountTransferJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveAccountTransferOperationResponse(response);
                    }
                });
            }

        } else if(RetrieveCardTransferJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveCardTransferJsonOperation) {
                final RetrieveCardTransferJsonOperation response = (RetrieveCardTransferJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardTransferOperationResponse(response);
                    }
                });
            }

        } else if(RetrieveCardOperationJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveCardOperationJsonOperation) {
                final RetrieveCardOperationJsonOperation response = (RetrieveCardOperationJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveCardOperationOperationResponse(response);
                    }
                });
            }

        } else if(RetrieveStockTransactionJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveStockTransactionJsonOperation) {
                final RetrieveStockTransactionJsonOperation response = (RetrieveStockTransactionJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveStockOperationOperationResponse(response);
                    }
                });
            }

        } else if(CreateAccountMovementSendingJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof CreateAccountMovementSendingJsonOperation) {
                final CreateAccountMovementSendingJsonOperation response = (CreateAccountMovementSendingJsonOperation)document;

                resetCurrentOperation(response);

                // The send reply needs no screen update, so its follow-up does nothing.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        } else if(RetrievePOIsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrievePOIsJsonOperation) {
                final RetrievePOIsJsonOperation response = (RetrievePOIsJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrievePoiResponse(response);
                    }
                });


                // After the POI reply is processed, the spinner is turned off on the page of the
                // movement selected now, which may differ from the one the lookup was for if the
                // user has paged away.
                AccountDetailProcess process = getProcess();
                if(process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();
                    setProgressIndicatorPnl15(movement, false);
                }


            }

        } else if(RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if(document instanceof RetrieveAccountMovementsJsonOperation) {
                final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation)document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // The pager is rebuilt, then moved one page forward, so the swipe past the
                        // end lands on the first newly loaded movement. For example, on page 19 of
                        // 20 with 40 movements after loading, it goes to page 20. If nothing new
                        // came back, 20 is not less than 20 and the pager stays put.
                        reconstructAdapter();

                        if(movementsViewPager != null) {

                            PagerAdapter pagerAdapter = movementsViewPager.getAdapter();

                            int adapterCount = pagerAdapter != null ? pagerAdapter.getCount() : 0;

                            int position = movementsViewPager.getCurrentItem();

                            position += 1;

                            if(position < adapterCount) {
                                movementsViewPager.setCurrentItem(position);
                            }

                        }

                    }
                });


                AccountDetailProcess process = getProcess();
                if(process != null) {
                    BankAccountMovement movement = process.getSelectedMovement();

                    // After more movements are loaded, the selected movement's missing details are
                    // requested at once (immediate true) instead of waiting for a page swipe.
                    boolean requiresDetailsRetrieval = requiresExtendedDetailsRetrieval(movement);

                    if(requiresDetailsRetrieval) {
                        requestExtendedDetailsRetrieval(movement, true);
                    }


                }


            }

        }

    }

    /**
     * Re-sorting can move the selected movement. The loop finds it again by its original order,
     * updates the stored index and switches to the list's own instance. For example, the movement
     * with original order 7 moving from index 3 to 5 makes the stored index 5. If it is not found,
     * the index is left unchanged and indexOf decides whether the pager moves.
     */
    private void reconstructAdapter() {
        AccountDetailProcess process = getProcess();

        if(process != null) {

            List<BankAccountMovement> movements = process.getSortedMovements();
            this.movementsAdapter.setMovements(movements);

            BankAccountMovement selectedMovement =  process.getSelectedMovement();

            int movementsSize  = movements.size();
            int idx = 0;
            boolean localeExit = false;

            while (idx < movementsSize && selectedMovement != null && localeExit==  false) {
                BankAccountMovement bankAccountMovement= movements.get(idx);

                if(bankAccountMovement.getOriginalOrder() == selectedMovement.getOriginalOrder()) {
                    localeExit = true;
                    process.setSelectedMovementIndex(idx);
                    selectedMovement=  bankAccountMovement;
                }

                idx++;

            }

            int index = movements.indexOf(selectedMovement);

            if(index >= 0) {
                // Jumps without animation, so the rebuilt pager does not scroll visibly through
                // the pages in between.
                this.movementsViewPager.setCurrentItem(index, false);
            }

            updateMovementDetail(selectedMovement);
        }
    }

    /**
     * The receipt is stored in the sorted list only when its direct debit id equals the selected
     * movement's id and the reply is neither an error nor cancelled. A reply for a movement the
     * user has paged away from is discarded. The helper is always told, along with the match flag.
     */
    private void updateFromRetrieveReceiptResponse(RetrieveDirectDebitJsonOperation response) {
        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            DirectDebit receipt = response.getReceipt();
            String receiptId = response.getReceiptId();
            movement = process.getSelectedMovement();

            if(movement != null && receipt != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = receipt.getDirectDebitId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                    BankAccountMovementUtils.setDirectDebitInMovement(movements, receiptId, receipt);
                }

            }

        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * Records the statement format on the movement with this receipt id, stores the contents for
     * the session, and opens the statement screen. Without a process, session or activity, the
     * reply is dropped and no screen opens.
     */
    private void updateFromRetrieveDirectDebitStatementResponse(RetrieveDirectDebitStatementJsonOperation response) {



        if(response != null) {
            String receiptId = response.getReceiptId();
            String content = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, receiptId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(getActivity(), getSession(), receiptId, content);

                showStatementFragment();

            }
        }
    }

    /**
     * Same steps as the direct debit statement, keyed by the internal transfer id.
     */
    private void updateFromRetrieveAccountInternalTransferStatementResponse(RetrieveAccountInternalTransferStatementJsonOperation response) {

        if(response != null) {
            String accountTransferId = response.getAccountInternalTransferId();
            String statement = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);

                showStatementFragment();
            }
        }

    }

    /**
     * Same steps, keyed by the account transfer id taken from the reply.
     */
    private void updateFromRetrieveAccountTransferStatementResponse(RetrieveAccountTransferStatementJsonOperation response) {
        if(response != null) {
            String accountTransferId = response.getAccountTransferId();
            String statement = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);

                showStatementFragment();
            }
        }
    }

    /**
     * Same steps, keyed by the card transfer id.
     */
    private void updateFromRetrieveCardTransferStatementResponse(RetrieveCardTransferStatementJsonOperation response) {
        if(response != null) {
            String accountTransferId = response.getCardTransferId();
            String statement = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);

                showStatementFragment();
            }
        }

    }

    /**
     * Same steps, keyed by the card operation id.
     */
    private void updateFromRetrieveCardOperationStatementResponse(RetrieveCardOperationStatementJsonOperation response) {
        if(response != null) {
            String accountTransferId = response.getCardOperationId();
            String statement = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);

                showStatementFragment();
            }
        }

    }

    /**
     * Same steps, keyed by the stock transaction id.
     */
    private void updateFromRetrieveStockTransactionStatementResponse(RetrieveStockTransactionStatementJsonOperation response) {
        if(response != null) {
            String accountTransferId = response.getStockTransactionId();
            String statement = response.getStatement();
            String statementFormat = response.getFormat();
            AccountDetailProcess process = getProcess();
            Session session = getSession();
            Context context = getActivity();

            if(process != null && session != null && context != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();

                BankAccountMovementUtils.setDirectDebitStatementInfoInMovement(movements, accountTransferId, statementFormat);
                BankAccountMovementUtils.storeStatementContents(context, session, accountTransferId, statement);

                showStatementFragment();
            }
        }
    }

    /**
     * The movement is taken from the sorted list at the selected index, and the details are
     * applied only when the reply's transfer id equals that movement's id. The helper is told the
     * outcome whether or not the details matched.
     */
    private void updateFromRetrieveInternalTransferResponse(RetrieveAccountInternalTransferJsonOperation response) {
        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            AccountInternalTransferDetails details = response.getAccountInternalTransferDetails();
            String accountInternalTransferId = response.getAccountInternalTransferId();
            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int index =  process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(index) : null;

            if(movement != null && details != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = details.getInternalTransferId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setInternalTransferDetailsToMovement(movements, accountInternalTransferId, details);
                }
            }
        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * Unlike the JSON handlers, a null response skips the helper notification altogether. The
     * match uses String.valueOf of the movement number, which is never null, so no null check is
     * needed. For example, movement number 1234 matches only a movement id of "1234".
     */
    private void updateFromRetrieveMovementDetails(RetrieveMovementDetailXmlOperation response) {

        if(response != null) {
            BankAccountMovement movement = null;
            boolean retrievalMatchesMovement = false;
            AccountDetailProcess process = getProcess();

            if(process != null) {
                AccountMovementProvincialDetail details = response.getMovementDetail();
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                int index =  process.getSelectedMovementIndex();
                movement = movements != null ? movements.get(index) : null;

                if(movement != null && details != null) {
                    String movementId = movement.getId();
                    String extendedDetailsMovementId = String.valueOf(details.getMovementNumber());
                    retrievalMatchesMovement = extendedDetailsMovementId.equals(movementId);

                    boolean isError = response.hasError();
                    boolean isCancelled = response.isCancelled();

                    if(retrievalMatchesMovement && !isCancelled && !isError) {
                        BankAccountMovementUtils.setProvincialDetailsToMovements(movements, extendedDetailsMovementId, details);
                    }
                }
            }

            if(this.extendedDetailsHelper != null) {
                this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
            }
        }
    }

    /**
     * Applies account transfer details to the selected movement only on an id match with no error
     * or cancellation, then tells the helper.
     */
    private void updateFromRetrieveAccountTransferOperationResponse(RetrieveAccountTransferJsonOperation response) {

        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            AccountTransferDetails details = response.getAccountTransferDetails();
            String accountTransferId = response.getAccountTransferId();
            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int index =  process.getSelectedMovementIndex();


            movement = movements != null ? movements.get(index) : null;

            if(movement != null && details != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = details.getAccountTransferId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setAccountTransferDetailsToMovement(movements, accountTransferId, details);
                }
            }
        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * Same matching rule for card transfers, comparing the card transfer id with the movement id.
     */
    private void updateFromRetrieveCardTransferOperationResponse(RetrieveCardTransferJsonOperation response) {
        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            CardTransferDetails details = response.getCardTransferDetails();
            String accountTransferId = response.getCardTransferId();
            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int index =  process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(index) : null;

            if(movement != null && details != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = details.getCardTransferId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setCardTransferDetailsToMovement(movements, accountTransferId, details);
                }
            }
        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * Same matching rule for card operations, comparing the card operation id with the movement
     * id.
     */
    private void updateFromRetrieveCardOperationOperationResponse(RetrieveCardOperationJsonOperation response) {
        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            CardOperationDetails details = response.getCardOperationDetails();
            String accountTransferId = response.getCardOperationId();
            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int index =  process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(index) : null;

            if(movement != null && details != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = details.getCardOperationId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setCardOperationDetailsToMovement(movements, accountTransferId, details);
                }
            }
        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * Same matching rule for stock transactions, comparing the stock transaction id with the
     * movement id.
     */
    private void updateFromRetrieveStockOperationOperationResponse(RetrieveStockTransactionJsonOperation response) {
        BankAccountMovement movement = null;
        boolean retrievalMatchesMovement = false;
        AccountDetailProcess process = getProcess();

        if(response != null && process != null) {
            StockTransactionDetails details = response.getStockTransactionDetails();
            String accountTransferId = response.getStockTransactionId();
            ArrayList<BankAccountMovement> movements = process.getSortedMovements();
            int index =  process.getSelectedMovementIndex();
            movement = movements != null ? movements.get(index) : null;

            if(movement != null && details != null) {
                String  movementId = movement.getId();
                String  extendedDetailsMovementId = details.getStockTransactionId();
                retrievalMatchesMovement = extendedDetailsMovementId != null && extendedDetailsMovementId.equals(movementId);

                boolean isError = response.hasError();
                boolean isCancelled = response.isCancelled();

                if(retrievalMatchesMovement && !isCancelled && !isError) {
                    BankAccountMovementUtils.setStockOperationDetailsToMovement(movements, accountTransferId, details);
                }
            }
        }

        if(this.extendedDetailsHelper != null) {
            this.extendedDetailsHelper.processReceivedRetrieval(response, movement, retrievalMatchesMovement);
        }
    }

    /**
     * The reply belongs to the selected movement only if the FUCs match, ignoring case. Only the
     * first POI in the list is used.
     */
    private void updateFromRetrievePoiResponse(RetrievePOIsJsonOperation response) {

        AccountDetailProcess process = getProcess();

        if(process != null) {
            BankAccountMovement  requestedMovement = process.getSelectedMovement();

            if(requestedMovement != null) {

                // Comparamos el FUC del movimiento original con la respuesta.
                String remoteFuc = response.getFuc();
                String localFuc = requestedMovement.getFuc();
                boolean retrievalMatchesMovement = remoteFuc != null && remoteFuc.equalsIgnoreCase(localFuc);

                // Si ambos coinciden, tomamos el PoiActual.
                if(retrievalMatchesMovement) {

                    List<POI> poiList = response.getPoiList();
                    POI poi = poiList != null && poiList.size() > 0 ? poiList.get(0) : null;

                    // Si el punto recibido no es valido, se marca el poi como invalido.
                    boolean valid = POI.isAccurate(poi);

                    // A POI counts as valid only if it exists, is not at latitude 0 and longitude
                    // 0 together, and POI.isAccurate accepts it. For example, latitude 0 with
                    // longitude 0 marks it invalid and clears it, so requiresPOIRetrieval never
                    // asks for it again. A valid POI gets the formatted amount and date as
                    // attributes for the map.
                    if(poi != null && (poi.getLatitude() != 0 || poi.getLongitude() != 0) && valid ) {
                        String formattedAmount = Tools.formatAmount(requestedMovement.getAmount(), requestedMovement.getCurrency());
                        String  formattedDate = Tools.formatDate(requestedMovement.getOperationDate());
                        poi.setAttribute("CARD_POI_AMOUNT", formattedAmount);
                        poi.setAttribute("CARD_POI_DATE", formattedDate);

                        requestedMovement.setValidFucPoi(true);
                        requestedMovement.setFucPoi(poi);

                    } else {
                        requestedMovement.setValidFucPoi(false);
                        requestedMovement.setFucPoi(null);
                    }


                    // asociamos el poi al helper de peticiones.
                    if(this.poiHelper != null) {
                        // The helper is told only when the FUC matched; a reply for another
                        // movement does not reach it.
                        this.poiHelper.processReceivedRetrieval(response, requestedMovement, retrievalMatchesMovement);
                    }

                }
            }
        }

    }


    /**
     * Holds a copy of the movement list only to report the count. Page content comes from the
     * process's sorted list at each position.
     */
    class AccountTransactionPagerAdapter extends  PagerAdapter {
        private List<BankAccountMovement> movements;

        public void setMovements(List<BankAccountMovement> movements) {
            // A new list is always made, so a null argument gives zero pages rather than a null
            // list.
            this.movements = new ArrayList<BankAccountMovement>();
            if(movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, so pages show the current movement data after a re-sort or
            // reload.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a vertical page: the TransactionItem row, a FrameLayout tagged with the
            // movement that holds a Pnl21 (no FUC) or Pnl15 (FUC present), then four label/value
            // rows. With no process or an empty list, an empty LinearLayout is added.
            Context context =  getActivity();

            LinearLayout  linearLayout = new LinearLayout(context);

            BankAccountMovement movement = null;

            AccountDetailProcess process = getProcess();

            if(process != null) {
                ArrayList<BankAccountMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }

            if(movement != null) {

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                View transactionItem = TransactionItem.inflateView(context, linearLayout);
                TransactionItem.setData(transactionItem, Tools.simpleDateFormatDay, simpleDateFormatMonth, movement, false);
                linearLayout.addView(transactionItem);


                FrameLayout frameLayoutItem2 = new FrameLayout(context);
                LinearLayout.LayoutParams paramsItem02 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                frameLayoutItem2.setLayoutParams(paramsItem02);
                // Tagging with the movement lets setProgressIndicatorPnl15 and setPnl15Item find
                // this frame through findViewWithTag.
                frameLayoutItem2.setTag(movement);
                linearLayout.addView(frameLayoutItem2);


                if(TextUtils.isEmpty(movement.getFuc())) {
                    View view = Pnl21Item.inflateView(context, linearLayout);
                    Pnl21Item.setData(view, movement);
                    frameLayoutItem2.addView(view);

                } else {
                    View view = Pnl15Item.inflateView(context, linearLayout);
                    Pnl15Item.setData(view, movement, MobileCashTransactionDetailFragment.this);
                    frameLayoutItem2.addView(view);
                }

                String lstDatTitle04;
                String lstDatTitle05;
                String lstDatTitle06;
                String lstDatTitle07;

                lstDatTitle04 = lstDatTitle05 = lstDatTitle06 = lstDatTitle07 = "";

                String lstDatSubTitle04;
                String lstDatSubTitle05;
                String lstDatSubTitle06;
                String lstDatSubTitle07;


                lstDatSubTitle04 = lstDatSubTitle05 = lstDatSubTitle06 = lstDatSubTitle07 = "";


                Double finalBalance = movement.getAccountBalanceAfterMovement();
                String currencyCode = movement.getCurrency();
                Date movementDate = movement.getOperationDate();

                // With a balance after the movement, only the balance row has content and rows
                // five to seven stay empty strings. Without a balance, the rows show operation
                // date, beneficiary phone, identification number and type description.
                if(finalBalance != null) {
                    lstDatTitle04 = getString(R.string.available_balance);
                    lstDatSubTitle04 = Tools.formatAmount(finalBalance, currencyCode);
                    getString(R.string.operation_date);
                    Tools.formatDate(movementDate);
                } else  {
                    lstDatTitle04 = getString(R.string.operation_date);
                    lstDatSubTitle04 = Tools.formatDate(movementDate);
                    lstDatTitle05  = getString(R.string.beneficiary_phone);
                    lstDatSubTitle05 = movement.getPhoneBeneficiary();

                    lstDatTitle06 = getString(R.string.cedula_number);
                    lstDatSubTitle06 = movement.getIdentificationBeneficiary();

                    lstDatTitle07 = getString(R.string.description);
                    lstDatSubTitle07 = movement.getTypeDescription();



                }


                LstDatGenerator.addText(1, context, linearLayout, lstDatTitle04, lstDatSubTitle04);
                LstDatGenerator.addText(1, context, linearLayout, lstDatTitle05, lstDatSubTitle05);
                LstDatGenerator.addText(1, context, linearLayout, lstDatTitle06, lstDatSubTitle06);
                LstDatGenerator.addText(1, context, linearLayout, lstDatTitle07, lstDatSubTitle07);
            }

            // The LinearLayout is both the added view and the key object, which is what
            // isViewFromObject's identity check expects.
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View)object);
        }



        @Override
        public int getCount() {
            // The count comes from the copy made in setMovements, not from the process's list.
            return movements != null  ? movements.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            boolean value = object == view;
            return value;
        }
    }

    /**
     * The data of each request is the movement. The Boolean payload marks whether a statement
     * fetch should follow the details.
     */
    private class PagerExtendedDetailsRetrievalHelper extends PagerRetrievalHelper<BankAccountMovement, Boolean>  {
        public PagerExtendedDetailsRetrievalHelper() {
            super(MobileCashTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        public void requestExtendedDetailsRetrieval(BankAccountMovement movement, boolean immediately) {
            // Payload false means the details are fetched only for display. immediately is passed
            // through to requestRetrieval.
            MobileCashTransactionDetailFragment.this.extendedDetailsHelper.requestRetrieval(movement,  false, immediately);
        }

        public void requestExtendedDetailsRetrievalForStatement(BankAccountMovement movement) {
            // Payload true, and the request is not delayed.
            MobileCashTransactionDetailFragment.this.extendedDetailsHelper.requestRetrieval(movement,  true, true);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(PagerRetrievalHelper<BankAccountMovement, Boolean>.RetrievalRequest request) {
            XmlHttpClient.OperationInformation operationInfo = null;

            if(request != null) {

                BankAccountMovement movement = request.data;
                operationInfo = MobileCashTransactionDetailFragment.this.invokeExtendedDetailsRetrieval(movement);
            }

            return operationInfo;
        }

        @Override
        public void updateAfterRetrieval(PagerRetrievalHelper<BankAccountMovement, Boolean>.RetrievalRequest request, BaseOperation operation) {

            if(request != null && operation != null) {

                BankAccountMovement movement = request.data;

                if(movement != null) {

                    boolean isError =  operation.hasError();

                    if(!isError) {
                        // A null payload counts as false, so such a request never chains into a
                        // statement fetch.
                        boolean isStatement = request.payload != null && request.payload;

                        if(isStatement) {
                            MobileCashTransactionDetailFragment.this.invokeExtendedDetailsStatementRetrieval(movement);
                        } else {
                            MobileCashTransactionDetailFragment.this.updateMovementDetail(movement);
                            boolean  requiresPoi=  MobileCashTransactionDetailFragment.this.requiresPOIRetrieval(movement);

                            if(requiresPoi) {
                                setPnl15Item(movement);
                                MobileCashTransactionDetailFragment.this.requestPOIRetrieval(movement, true);
                            }


                        }
                    }

                }

            }
        }
    }

    /**
     * Requests carry the movement as data; the Boolean payload is not read by this helper.
     */
    private class PagerPOIRetrievalHelper extends PagerRetrievalHelper<BankAccountMovement, Boolean>  {
        public PagerPOIRetrievalHelper() {
            super(MobileCashTransactionDetailFragment.this.getToolBox(), 1000L);
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(PagerRetrievalHelper<BankAccountMovement, Boolean>.RetrievalRequest request) {
            XmlHttpClient.OperationInformation operationInfo = null;
            if(request != null) {
                BankAccountMovement movement = request.data;
                operationInfo = invokePOIRetrieval(movement);
            }
            return operationInfo;
        }

        @Override
        public void updateAfterRetrieval(PagerRetrievalHelper<BankAccountMovement, Boolean>.RetrievalRequest request, BaseOperation operation) {

            if (request != null && operation != null) {

                BankAccountMovement movement = request.data;

                if (movement != null) {

                    POI poi = movement.getFucPoi();

                    boolean isError = operation.hasError();
                    boolean validPointGps = POI.isAccurate(poi);

                    movement.setValidFucPoi(!isError && validPointGps);
                    setPnl15Item(movement);

                }

            }

        }

        /**
         * Turns on the Pnl15 spinner and starts the lookup for the movement's FUC. It returns null
         * with no toolbox, movement or FUC. The spinner is turned off in the POI notification
         * branch or when the page changes.
         */
        public XmlHttpClient.OperationInformation invokePOIRetrieval(BankAccountMovement movement) {
            XmlHttpClient.OperationInformation operationInfo = null;
            ToolBox toolbox = MobileCashTransactionDetailFragment.this.getToolBox();

            if(toolbox != null && movement !=null) {
                String fuc = movement.getFuc();

                if(!TextUtils.isEmpty(fuc)) {
                    setProgressIndicatorPnl15(movement, true);
                    RetrievePOIsJsonOperation operation = RetrievePOIsJsonOperation.newInstanceForFuc(toolbox, fuc);
                    operationInfo = MobileCashTransactionDetailFragment.this.invokeOperation(operation);
                }
            }
            return operationInfo;
        }


    }

    /**
     * Finds the movement's tagged frame, removes whatever it held (for example a Pnl21 item) and
     * puts a freshly filled Pnl15 item in its place. If the page has not been built, nothing
     * changes.
     */
    private void setPnl15Item(BankAccountMovement movement) {

        if(this.movementsViewPager != null) {
            View view = this.movementsViewPager.findViewWithTag(movement);

            if(view instanceof ViewGroup) {
                ViewGroup linearLayout = (ViewGroup) view;
                linearLayout.removeAllViews();
                Context currentContext = getActivity();
                View pnl15Item = Pnl15Item.inflateView(currentContext, linearLayout);
                Pnl15Item.setData(pnl15Item, movement, this);
                linearLayout.addView(pnl15Item);
            }
        }

    }

}
