/*
 * Shows the movements of one LCI in a horizontal pager, one page per movement, plus a detail item
 * and title for the page in view. On each resume the fragment asks its LciDetailProcess to
 * retrieve LCI movements. The response arrives in onNotificationPosted, which fills the movements,
 * the interest text and the inner adapter, then restores the selected index. Turning a page
 * records the index in the process, refreshes the detail item and may schedule a delayed POI
 * lookup through PagerPoiRetrievalHelper; the POI reply is matched back to the selected movement
 * by its FUC. Button clicks on the detail item and pages lead to custom payment, extract search,
 * attachments or an e-mail with the movement's installment data.
 */
package com.rensatec.buzz.modules.lci;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.PagerRetrievalHelper;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.KeyValueLineMarginsItem;
import com.rensatec.buzz.commons.ui.components.items.Pnl15Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionDetailsItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomViewPager;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.CardTransactionMapFragment;
import com.rensatec.buzz.modules.cards.CardTransactionSearchResultsFragment;
import com.rensatec.buzz.modules.cards.CustomPaymentDetailFragment;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementSendingJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciMovementsXmlOperation;
import com.rensatec.buzz.modules.lci.processes.LciDetailProcess;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.RetrievePOIsJsonOperation;
import com.rensatec.buzz.modules.transaction_attachments_note.TransactionAttachmentsNoteFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.CardAttachmentsNoteProcess;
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
import java.util.StringTokenizer;

/**
 * The fragment is itself the pager's page listener, the click listener for detail buttons, the
 * Pnl15 row listener and the swipe-out listener, so all UI callbacks come back to this instance
 * and read state through getProcess().
 */
public class LciTransactionDetailFragment extends LciBaseProcessFragment<LciDetailProcess> implements
        ViewPager.OnPageChangeListener, View.OnClickListener, Pnl15Item.OnPnl15ItemClickListener,
                CustomViewPager.OnSwipeOutListener{

    /**
     * Used both as the log tag in onResume and as the value returned by getFragmentTag.
     */
    public static final String TAG = LciTransactionDetailFragment.class.getName();

    /**
     * Checked in onActivityResult; only a RESULT_OK result with this code starts the movement
     * sending operation.
     */
    public static final int REQUEST_CODE_SEND_TRANSACTION_DETAILS = 0;
    public static final int REQUEST_CODE_SHARE_PAYMENT = 1;

    /*
     * Data of the retrieved LCI movements.
     */
    public CardMovementList lciMovementListDetail;
    /**
     * Stays null until the first LCI movements response is processed; the callback then sets it
     * either to the parsed list or to an empty list. The e-mail button relies on that to tell
     * whether a response has arrived.
     */
    List<CardMovement> movements;
    /**
     * Assigned in the same response callback as movements, so a non-null movements also means this
     * holds String.valueOf of the response's interest number. The e-mail text keeps only the part
     * before the first comma.
     */
    String numI;

    /*
     * UI fields.
     */
    @ViewById(R.id.movementsViewPager)
    private CustomViewPager movementsViewPager;

    /**
     * Filled by TransactionDetailsItem.setData in updateMovementDetail, with this fragment passed
     * as the click listener for its buttons.
     */
    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    /**
     * Day and month formatters are handed to TransactionItem.setData for the header row of every
     * page; the day one is the shared instance from Tools, the month one is created per fragment.
     */
    private SimpleDateFormat simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth;

    /**
     * Created with no movements in onViewCreated, so the pager has zero pages until setMovements
     * is called from the movements response.
     */
    private CardTransactionPagerAdapter movementsAdapter;

    /**
     * Created in onCreate so it already exists when onResume or a page change requests a POI
     * lookup; onPause cancels its pending requests.
     */
    private PagerPoiRetrievalHelper helper;

    /**
     * Its touch interception is turned off while pages scroll and back on at the end of
     * onPageSelected, so horizontal swipes are not taken by the vertical scroll.
     */
    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    public LciTransactionDetailFragment() {
        this.simpleDateFormatDay = Tools.simpleDateFormatDay;
        this.simpleDateFormatMonth = new ShortMonthDateFormat();
    }

    /**
     * Delegates to the generic base factory with the process id, which is how getProcess() later
     * finds the LciDetailProcess this screen works on.
     */
    public static LciTransactionDetailFragment newInstance(String processId) {
        return newInstance(LciTransactionDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.helper = new PagerPoiRetrievalHelper();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_lci_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.movementsAdapter = new CardTransactionPagerAdapter();

        this.movementsViewPager.setOnPageChangeListener(this);
        // Asks the pager's parents not to intercept its touch events, so horizontal drags reach
        // the pager.
        this.movementsViewPager.requestDisallowInterceptTouchEvent(true);

        final LciDetailProcess process = getProcess();
        if (process != null) {
            SortableManager.SortableConcept<CardMovement> sortingConcept = process.getSortingConcept();
            int sortingLabel = ((sortingConcept != null) ? sortingConcept.getLabel() : 0);
            boolean sortingAscending = process.isSortingAscending();
            // The swipe-out listener is registered only when movements are sorted by operation
            // date, newest first; with any other concept, or ascending order, onSwipeOutAtEnd is
            // never called.
            if (sortingLabel == R.string.operation_date && sortingAscending == false) {
                this.movementsViewPager.setOnSwipeOutListener(this);
            }

            CardMovement selectedMovement = process.getSelectedMovement();
            int selectedMovementIndex = process.getSelectedMovementIndex();
            // An index of -1 means no movement is selected, so neither the pager position nor the
            // detail item is touched.
            if (selectedMovementIndex != -1) {
                this.movementsViewPager.setCurrentItem(selectedMovementIndex);
                // updateMovementDetail reads the movement from the process by index, so the title
                // and detail item can be filled here even before any page has been built.
                updateMovementDetail(selectedMovementIndex);
            }
        }
    }

    @Override
    public void onResume() {
        Tools.logLine(TAG, "onResume");
        super.onResume();

        final LciDetailProcess process = getProcess();
        if (process != null) {
            CardMovement selectedMovement = process.getSelectedMovement();



            // Each time the fragment comes back to the foreground, it requests the LCI movements
            // again with details, and the response rebuilds the pager from scratch.
            retrieveCardMovementsInitialOperation();

            // A POI lookup is scheduled only for a selected movement that has a FUC and no known
            // POI or invalid flag; see requiresPoiRetrieval.
            if (requiresPoiRetrieval(selectedMovement)) {
                // Request POI retrieval.
                requestPoiRetrievalDelayed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.helper != null) {
            // Cancels delayed POI requests still waiting, so none is sent while paused;
            // requestPoiRetrievalDelayed also refuses to queue one unless the fragment is resumed.
            this.helper.cancelPreviousRequests();
        }
    }

    @Override
    public String getTitle(Resources res) {
        final LciDetailProcess process = getProcess();
        // Same text as getTitleForTransaction: "LCI - " plus the friendly name of the process's
        // LCI, or null when there is no process.
        return ((process != null) ? ("LCI - " + LciUtils.getFriendlyName(process.getLci())) : null);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Reads the movement by position from the process, not from the adapter's copy, so pager
     * positions and the process list must hold movements in the same order. Returns null when
     * there is no process.
     */
    private CardMovement getMovement(int position) {
        CardMovement movement = null;

        final LciDetailProcess process = getProcess();
        if (process != null) {
            movement = process.getMovementAtPosition(position);
        }

        return movement;
    }

    private Lci getCard() {
        final LciDetailProcess process = getProcess();
        return ((process != null) ? process.getLci() : null);
    }

    /**
     * Retrieves {@link com.rensatec.buzz.model.CardMovement} from server.
     *
     * @param retrieveDetails
     *            If {@code true}, card movements details must be retrieved.
     *            Otherwise, only retrieve base movements.
     */
    private void retrieveCardOperation(boolean retrieveDetails) {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveLciMovementsOperation(retrieveDetails);
        }
    }

    private void retrieveCardMovementsInitialOperation() {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveLciMovementsOperation( true /*retrieveDetails*/);
        }
    }

    /**
     * Resolves the LCI that owns a movement through the session's LCI list by the movement's card
     * id. Returns null if the movement, session, card id or list is missing, or if no entry
     * matches. Pages and buttons use this, not getCard, to find the product.
     */
    private Lci getLci(CardMovement movement) {
        Lci lci = null;

        Session session = getSession();
        if ((movement != null) && (session != null)) {
            String cardId = movement.getCardId();
            LciList listCards = session.getLciList();
            if ((cardId != null) && (listCards != null)) {
                lci = listCards.getCardFromCardIdentifier(cardId);
            }
        }

        return lci;
    }

    /**
     * Gets the title for the current movement at position.
     *
     * @return The title for the current movement at position.
     */
    private String getTitleForTransaction(int position) {
        // The position is not used; every page gets the same title, built from the process's LCI.
        final LciDetailProcess lciDetailProcess = getProcess();

        return ((lciDetailProcess != null) ?(  "LCI - " + LciUtils.getFriendlyName(lciDetailProcess.getLci()) ) : null);
    }

    /**
     * Reattaches the adapter and jumps, without animation, to wherever the selected movement sits
     * in the process's detail list. indexOf relies on CardMovement equality; a movement that is
     * not found leaves the pager where setAdapter put it.
     */
    private void reconstructAdapter() {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            List<CardMovement> movements = process.lciMovementListDetail.getMovements();

            this.movementsViewPager.setAdapter(this.movementsAdapter);

            CardMovement selectedMovement = process.getSelectedMovement();
            int currentPosition = movements.indexOf(selectedMovement);
            if (currentPosition >= 0) {
                this.movementsViewPager.setCurrentItem(currentPosition, false);
            }
        }
    }

    /**
     * Decides from the movement alone: no movement or empty FUC gives false. With a FUC, a lookup
     * is needed only when no POI is stored and validity is unknown (null) or true. For example, a
     * movement whose earlier lookup set validity to false and left the POI null returns false, so
     * it is never retried.
     */
    private boolean requiresPoiRetrieval(CardMovement movement) {
        boolean requiresRetrieval;

        if (movement != null) {
            String movementFuc = movement.getFuc();
            if (TextUtils.isEmpty(movementFuc)) {
                // No movement FUC. Retrieval not required.
                requiresRetrieval = false;
            } else {
                Boolean isValidFucPoi = movement.isValidFucPoi();
                POI fucPoi = movement.getFucPoi();

                if ((fucPoi == null) && ((isValidFucPoi == null) || isValidFucPoi.booleanValue())) {
                    // FUC POI not already found and not known to be invalid.
                    requiresRetrieval = true;
                } else {
                    requiresRetrieval = false;
                }
            }
        } else {
            requiresRetrieval = false;
        }

        return requiresRetrieval;
    }

    /**
     * Requests POI retrieval for currently selected movement through the
     * delayed retrieval helper.
     */
    private void requestPoiRetrievalDelayed() {
        // Only a resumed fragment queues a request. Earlier requests are cancelled first, so at
        // most one delayed lookup is pending, for the currently selected movement.
        if (isResumed()) {
            final LciDetailProcess process = getProcess();
            if ((process != null) && (this.helper != null)) {
                this.helper.cancelPreviousRequests();
                CardMovement movement = process.getSelectedMovement();
                if (movement != null) {
                    this.helper.requestRetrieval(movement, false);
                }
            }
        }
    }

    /**
     * Checks whether card movements details retrieval must be invoked.
     *
     * @return {@code true} if card movements details retrieval must be invoked,
     *         {@code false} otherwise.
     */
    private boolean requiresCardMovementsRetrieval() {
        // Returns false without a process; otherwise the process alone decides.
        boolean requiresRetrieval = false;

        LciDetailProcess process = getProcess();
        if (process != null) {
            requiresRetrieval = process.requiresCardMovementsRetrieval();
        }

        return requiresRetrieval;
    }

    /**
     * Sends the operation for the movement's id under the LCI's product id. The progress indicator
     * shown here is hidden at the top of onNotificationPosted when any response arrives.
     */
    private void invokeCardMovementSending(CardMovement movement, Lci lci) {
        if (movement != null && lci != null) {
            showProgressIndicator();
            CreateCardMovementSendingJsonOperation opCard = new CreateCardMovementSendingJsonOperation( getToolBox(), lci.getProductId(), movement.getId(), true, false);

            invokeOperation(opCard);
        }
    }

    /**
     * Pages are tagged with their movement in instantiateItem, so a movement whose page is not
     * currently built yields no view and nothing changes. Inside the page, the row is looked up by
     * the Pnl15Item class-name tag.
     */
    private void setProgressIndicatorPnl15(CardMovement movement, boolean setProgress) {
        if (this.movementsViewPager != null) {
            View movementView = this.movementsViewPager.findViewWithTag(movement);
            if (movementView != null) {
                View itemView = movementView.findViewWithTag(Pnl15Item.class.getName());
                if (itemView != null) {
                    Pnl15Item.setProgressIndicator(itemView, setProgress);
                }
            }
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object httpOutput) {
        // Hidden for every notification, whichever operation it belongs to, before dispatching on
        // the operation id.
        hideProgressIndicator();

        // Each branch matches the operation id, then checks the parser's runtime type; a response
        // whose parser is of another type is dropped without further handling.
        if (CreateCardMovementSendingJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(httpOutput);
            if (parser instanceof CreateCardMovementSendingJsonOperation) {
                final CreateCardMovementSendingJsonOperation opCreateCardMovementSending = (CreateCardMovementSendingJsonOperation) parser;
                resetCurrentOperation(opCreateCardMovementSending);
                processResponse(opCreateCardMovementSending, new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing.
                    }
                });
            }
        } else if (RetrieveLciMovementsXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(httpOutput);
            if (parser instanceof RetrieveLciMovementsXmlOperation) {
                final RetrieveLciMovementsXmlOperation opRetrieve = (RetrieveLciMovementsXmlOperation) parser;
                resetCurrentOperation(opRetrieve);
                processResponse(opRetrieve, new Runnable() {
                    @Override
                    public void run() {
                        // Runs only once processResponse accepts the response. It replaces the
                        // movement data, resets the adapter's copy and re-sets the adapter so
                        // every page is rebuilt from the new list.
                        lciMovementListDetail = opRetrieve.getLciMovementList();
                        // The parser gives no list for a response without regDetalles.
                        movements = lciMovementListDetail != null ? lciMovementListDetail.getMovements()
                                : new ArrayList<CardMovement>();

                        // String.valueOf keeps whatever text the interest number renders as; the
                        // e-mail later cuts it at the first comma.
                        numI = String.valueOf(opRetrieve.getNumInteres());
                        movementsAdapter.setMovements(movements);
                        movementsViewPager.setAdapter(movementsAdapter);
                        LciDetailProcess process = getProcess();
                        // Restores the page the process had selected, without animation, so a
                        // rebuilt pager does not fall back to the first page.
                        if ((process != null) && (process.getSelectedMovementIndex() != -1)) {
                            movementsViewPager.setCurrentItem(process.getSelectedMovementIndex(), false);
                        }
                    }

                });
            }
        } else if (RetrievePOIsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(httpOutput);
            if (parser instanceof RetrievePOIsJsonOperation) {
                final RetrievePOIsJsonOperation opRetrievePOIs = (RetrievePOIsJsonOperation) parser;
                resetCurrentOperation(opRetrievePOIs);
                processResponse(opRetrievePOIs, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrievePoiResponse(opRetrievePOIs);
                    }
                });

                // Update UI.
                LciDetailProcess process = getProcess();
                // Outside the callback on purpose: the selected movement's spinner is cleared
                // whether or not processResponse accepted the POI response.
                if (process != null) {
                    CardMovement selectedMovement = process.getSelectedMovement();
                    setProgressIndicatorPnl15(selectedMovement, false);
                }
            }
        } else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(httpOutput);
            if (parser instanceof RetrieveCardMovementsJsonOperation) {
                final RetrieveCardMovementsJsonOperation opRetrieve = (RetrieveCardMovementsJsonOperation) parser;
                resetCurrentOperation(opRetrieve);
                processResponse(opRetrieve, new Runnable() {
                    @Override
                    public void run() {
                        // The response is checked for an empty list first, then the adapter is
                        // reattached at the selected movement, and only then does the pager step
                        // forward.
                        updateFromRetrieveCardMovementsResponse(opRetrieve);
                        reconstructAdapter();

                        // Move to the next page, if any.
                        if (movementsViewPager != null) {
                            PagerAdapter adapter = movementsViewPager.getAdapter();
                            int count = ((adapter != null) ? adapter.getCount() : 0);
                            // One page past the current one, if it exists: on page 3 of 5 pages
                            // the pager moves to 4; on page 4 of 5, nextPosition equals count and
                            // the pager stays.
                            int nextPosition = movementsViewPager.getCurrentItem() + 1;
                            if (nextPosition < count) {
                                movementsViewPager.setCurrentItem(nextPosition);
                            }
                        }
                    }
                });
            }
        }
    }

    private void updateFromRetrieveCardMovementsResponse(RetrieveCardMovementsJsonOperation opRetrieve) {
        if (opRetrieve != null) {
            CardMovementList movementList = opRetrieve.getMovementList();
            if (movementList != null) {
                // A list with zero movements means nothing more is available. The advice text is
                // the session literal stored under "cards" / "cardMovementsScroll".
                if (movementList.getCount() == 0) {
                    // No more movements.
                    Session session = getSession();
                    String dateLimitString = Tools.getStringLiteral(session, "cards", "cardMovementsScroll");
                    showAdviseMessage(null, dateLimitString);
                }
            }
        }
    }

    /**
     * Updates UI after a POI retrieval has been received. This method is called
     * when a POI retrieval has positively processed. {@code opRetPOI} may
     * contain {@code null} POI information.
     *
     * @param opRetPOI
     *            The operation with POI information.
     */
    private void updateFromRetrievePoiResponse(RetrievePOIsJsonOperation opRetPOI) {
        CardMovement movement = null;
        boolean success = false;

        final LciDetailProcess process = getProcess();
        if (process != null) {
            // Obtain movement and its FUC.
            movement = process.getSelectedMovement();
            if (movement != null) {
                // Determine whether the response must be processed or it must
                // be ignored.
                String fucRequest = opRetPOI.getFuc();
                String fucMovement = movement.getFuc();

                // The reply counts only if its FUC matches the selected movement's FUC, ignoring
                // case. A reply for a movement the user already swiped away gives false and leaves
                // every movement unchanged.
                if ((fucRequest != null) && fucRequest.equalsIgnoreCase(fucMovement)) {
                    // Valid POI response to current movement/FUC retrieval.
                    success = true;
                } else {
                    success = false;
                }

                if (success) {
                    // Get the POI from response.
                    POI poi = null;

                    List<POI> listPOIs = opRetPOI.getPoiList();
                    if ((listPOIs != null) && (listPOIs.size() > 0)) {
                        // Only the first POI of the list is used; an empty or null list leaves poi
                        // null.
                        poi = listPOIs.get(0);
                    }

                    // A missing POI, or one at latitude 0 and longitude 0, is treated as having no
                    // location, and the movement's POI is cleared.
                    if ((poi == null) || ((poi.getLatitude() == 0.0f) && (poi.getLongitude() == 0.0f)))
 {
                        // Ignore result.
                        // Set the POI to {@code null} to avoid use of
                        // inaccurate POI information.
                        movement.setFucPoi(null);
                    } else {
                        // Update POI object with the amount and date of the
                        // movement.
                        String amountPresentation = Tools.formatAmount(movement.getAmount(),
                                movement.getCurrency());
                        String datePresentation = Tools.formatDate(movement.getOperationDate());
                        // Formatted amount and date are stored on the POI as attributes, so map
                        // screens opened from this movement can show them.
                        poi.setAttribute("CARD_POI_AMOUNT", amountPresentation);
                        poi.setAttribute("CARD_POI_DATE", datePresentation);

                        // Write POI location into movement POI.
                        movement.setFucPoi(poi);
                    }
                }
            }
        }

        if (this.helper != null) {
            // The helper is told about every reply, including ignored ones; in that case it gets
            // success false and possibly a null movement.
            this.helper.processReceivedRetrieval(opRetPOI, movement, success);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly during a swipe; interception is restored at the end of onPageSelected.
        this.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {
        setResult(position);

        final LciDetailProcess process = getProcess();
        if (process != null) {
            if (this.helper != null) {
                this.helper.cancelPreviousRequests();
            }

            CardMovement selectedMovement = process.getSelectedMovement();
            // The spinner is cleared on the movement selected before the change, since
            // getSelectedMovement is read again after the index is updated.
            setProgressIndicatorPnl15(selectedMovement, false);

            // Register current movement index.
            process.setSelectedMovementIndex(position);
            updateMovementDetail(position);

            // Process POI retrieval.
            selectedMovement = process.getSelectedMovement();
            if (requiresPoiRetrieval(selectedMovement)) {
                // Request POI retrieval.
                requestPoiRetrievalDelayed();
            }
        }

        this.scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Updates the title and the detail item with information of the movement
     * with index {@code movementIndex}.
     *
     * @param movementIndex
     *            Index of the movement to be detailed.
     */
    public void updateMovementDetail(int movementIndex) {
        // The send-receipt option is shown only when the last logged customer has a validated
        // e-mail and the address is not empty; without a session it stays hidden.
        CardMovement movement = getMovement(movementIndex);
        String title = getTitleForTransaction(movementIndex);

        setTitle(title);

        boolean showSendReceipt = false;
        Session session = getSession();
        if (session != null) {
            CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
            showSendReceipt = ((customerInformation != null) && customerInformation
                    .isEmailValidated() && !TextUtils.isEmpty(customerInformation.getEmail()));
        }

        TransactionDetailsItem.setData(movementDetailItem, movement, showSendReceipt, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_TRANSACTION_DETAILS:
                    final LciDetailProcess process = getProcess();
                    if (process != null) {
                        CardMovement movement = process.getSelectedMovement();
                        if (movement != null) {
                            // The LCI comes from the session by the movement's card id; without a
                            // match nothing is sent.
                            Lci lci = getLci(movement);
                            if (lci != null) {
                                invokeCardMovementSending(movement, lci);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ****************************************************************************************
    // CustomViewPager.OnSwipeOutListener implementation
    // ****************************************************************************************

    @Override
    public void onSwipeOutAtEnd() {
        // Checks whether card movements details retrieval must be invoked when
        // reaching the end of visited movements.
        if(requiresCardMovementsRetrieval()){}
    }

    /**
     * Helper {@link PagerRetrievalHelper} to perform delayed loading of POI
     * retrievals.
     */
    private class PagerPoiRetrievalHelper extends PagerRetrievalHelper<CardMovement, Void> {
        /**
         * Passes the toolbox and a 1000 ms delay to the helper, which waits that long before a
         * queued retrieval runs.
         */
        public PagerPoiRetrievalHelper() {
            super(getToolBox(), 1000L); // 1s.
        }

        @Override
        public XmlHttpClient.OperationInformation invokeRetrieval(PagerRetrievalHelper<CardMovement, Void>.RetrievalRequest request) {
            XmlHttpClient.OperationInformation opInfo = null;

            return opInfo;
        }

        @Override
        public void updateAfterRetrieval(PagerRetrievalHelper<CardMovement, Void>.RetrievalRequest request, BaseOperation opRetrieve) {
            // Runs after a retrieval completes. It stores whether the movement's POI is usable: no
            // error and POI.isAccurate. A false value makes requiresPoiRetrieval refuse later
            // lookups while the POI stays null.
            if ((request != null) && (opRetrieve != null)) {
                CardMovement movement = request.data;
                if (movement != null) {
                    POI movementPOI = movement.getFucPoi();

                    // Validate operation was not an error and POI is accurate.
                    boolean success = !opRetrieve.hasError() && POI.isAccurate(movementPOI);

                    // Store POI validity.
                    movement.setValidFucPoi(success);

                    // Update UI.
                    if (LciTransactionDetailFragment.this.movementsViewPager != null) {
                        // Refreshes only the Pnl15 row of this movement's page, and only if that
                        // page is currently built, so the row reflects the new POI.
                        View movementView = LciTransactionDetailFragment.this.movementsViewPager
                                .findViewWithTag(movement);
                        if (movementView != null) {
                            View itemView = movementView.findViewWithTag(Pnl15Item.class
                                    .getName());
                            if (itemView != null) {
                                Pnl15Item.setData(itemView, movement,
                                        LciTransactionDetailFragment.this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPnl15ItemClickListener(View view) {
        // Opens the map only for a selected movement with a FUC and a stored POI; a click before
        // the POI arrives does nothing.
        final LciDetailProcess process = getProcess();
        if (process != null) {
            CardMovement movement = process.getSelectedMovement();
            if (movement != null) {
                String fuc = movement.getFuc();
                if (!TextUtils.isEmpty(fuc)) {
                    // Use stored POI information, if existing. If not, no
                    // action is performed.
                    POI poi = movement.getFucPoi();
                    if (poi != null) {
                        PoiMapFragment mapFragment = CardTransactionMapFragment
                                .newInstanceForPOI(poi);
                        navigateToFragment(mapFragment);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Movement and LCI are resolved once before the switch; either can be null, and each case
        // checks what it needs.
        LciDetailProcess process = getProcess();
        CardMovement movement = ((process != null) ? process.getSelectedMovement() : null);
        Lci card = getLci(movement);

        int viewId = clickedView.getId();
        switch (viewId) {
          case R.id.customPaymentButton:
              if (movement != null && card != null) {
                  // Needs both the movement and its LCI from the session; otherwise the click does
                  // nothing.
                  OperationActivity.invokeCustomPayment(getActivity(), card, movement);
              }
              break;
          case R.id.sharePaymentButton:

              break;
          case R.id.showCustomPaymentDetailButton:
              if (process != null) {
                  // The detail fragment gets the same process id, so it reads the same process and
                  // selected movement.
                  CustomPaymentDetailFragment fragment = CustomPaymentDetailFragment
                          .newInstance(process.getId());
                  navigateToFragment(fragment);
              }
              break;
          case R.id.showExtractButton:
              if (process != null && movement != null && card != null) {
                  // Compute min date for filtering card transaction that
                  // are going to be shown.

                  Date minDate = Tools.getFirstDayOfMonth(movement.getExtractCardDate());

                  // A new LciDetailProcess is built for the same LCI id with the current process
                  // passed in, and carries the date filter. Its filter UI is hidden, and the
                  // search results fragment is opened on that process.
                  LciDetailProcess transactionsProcess = LciDetailProcess
                          .newInstance(getActivity(), process.getLciId(), process);
                  CardSearchFilter filterData = new CardSearchFilter(minDate);
                  transactionsProcess.setSearchFilter(filterData);
                  transactionsProcess.setShowFilter(false);
                  CardTransactionSearchResultsFragment fragment = (CardTransactionSearchResultsFragment.newInstance(transactionsProcess.getId()));
                  navigateToFragment(fragment);
              }
              break;
            case R.id.sendByEmailButton:
                final LciDetailProcess process1 = getProcess();

                // Sending is possible only once a movements response has arrived and a movement
                // is selected. Installment data come from the page shown.
                CardMovement shown = getMovement(movementsViewPager.getCurrentItem());
                if (process1 != null && (movements!=null) && movement != null && shown != null) {

                    // Create the text message with a string
                    StringBuilder bufferDetail = new StringBuilder();
                    String cardNumber = movement.getCardId();
                    String movementId = movement.getId();
                    String cardNumberFormatted = LciUtils.formatCleanPANNumber(cardNumber);
                    String presentationOperationDate = Tools.formatDate(movement.getOperationDate());
                    // The amount is always labelled "Bs." here instead of the movement's currency,
                    // while the paid and installment amounts use the one-argument formatAmount.
                    String amountPresentation =  Tools.formatAmount(movement.getAmount(), "Bs.");
                    String numIn = String.valueOf(numI);
                    // Keeps the text before the first comma; a value of "12,5" gives "12", and a
                    // value with no comma is kept whole.
                    StringTokenizer st = new StringTokenizer(numIn,",");
                    String interes = st.nextToken();
                    String monCan = Tools.formatAmount(shown.getmCancelados());
                    String mCuota = Tools.formatAmount(shown.getMontoCuota());
                    // The cancelled-installments text is parsed as a double and cut at the dot, so
                    // "3" becomes "3.0" and then "3".
                    String cuotasC1 = String.valueOf(Double.valueOf(shown.getCuotasC()));
                    StringTokenizer tokenizer =  new StringTokenizer(cuotasC1,".");
                    String cuotasC = tokenizer.nextToken();
                    bufferDetail.append(getString(R.string.movement_information));
                    bufferDetail.append(getString(R.string.card_number)).append(": ").append(cardNumberFormatted).append("\n");
                    bufferDetail.append(getString(R.string.fecha_ult_cuota)).append(": ").append(presentationOperationDate).append("\n");
                    bufferDetail.append(getString(R.string.amount)).append(": ").append(amountPresentation).append("\n");
                    bufferDetail.append(getString(R.string.monto_cancelado)).append(": ").append(monCan).append("\n");
                    bufferDetail.append(getString(R.string.numero_cuotas)).append(": ").append(shown.getCuotasS()).append("\n");
                    bufferDetail.append(getString(R.string.numero_cuotas_pagar)).append(": ").append(shown.getCuotasP()).append("\n");
                    bufferDetail.append(getString(R.string.numero_cuotas_canceladas)).append(": ").append(cuotasC).append("\n");
                    bufferDetail.append(getString(R.string.monto_cuotas)).append(": ").append(mCuota).append("\n");
                    bufferDetail.append(getString(R.string.interes)).append(": ").append(interes+"%").append("\n");



                     // Create intent to share the information by e-mail

                     Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                     // The message/rfc822 type limits the chooser to apps that handle e-mail; if
                     // none exists, startActivity throws ActivityNotFoundException and an info
                     // message is shown.
                     sendIntent.setType("message/rfc822");
                     sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.movement_detail));
                     sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, bufferDetail.toString());

                     try {
                     startActivity(Intent.createChooser(sendIntent, getString(R.string.send_detail)));
                     } catch (ActivityNotFoundException ex) {
                     // In case there isn't any email app that can handle this intent
                     // the end user is notified

                     showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
                     }

                }
                break;
            case R.id.showAttachmentsNoteButton:
              if (movement != null && card != null) {
                  CardAttachmentsNoteProcess cardAttachmentsNoteProcess = CardAttachmentsNoteProcess
                          .newInstance(getActivity(), card, movement);
                  if (cardAttachmentsNoteProcess != null) {
                      TransactionAttachmentsNoteFragment fragment = TransactionAttachmentsNoteFragment
                              .newInstance(cardAttachmentsNoteProcess.getId());
                      navigateToFragment(fragment);
                  }
              }
              break;
        }

    }

    /**
     * Builds each page as a vertical LinearLayout tagged with its movement, which is how
     * setProgressIndicatorPnl15 and the POI helper find a page later. The page count comes from
     * the adapter's own copy of the list, while each page's movement is read from the process.
     */
    class CardTransactionPagerAdapter extends PagerAdapter {

        private List<CardMovement> movements;
        String numM;
        String monC;
        String cuotaC;
        String cuotaP;
        Double interes;
        String mCancelados;
        String operationDate;
        String cuotaS;
        String numI;
        /**
         * Overwritten by each instantiateItem call, so it refers to the last page built, not the
         * page in view.
         */
        private LinearLayout linearLayout;

        public CardTransactionPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Zero before setMovements is first called.
            return ((this.movements != null) ? this.movements.size() : 0);
        }

        public void setMovements(List<CardMovement> movements) {
            // Copies the list, so later changes to the caller's list do not change the page count;
            // null input gives an empty list and zero pages.
            this.movements = new ArrayList<CardMovement>();
            if (movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's LinearLayout is both the view and the key object returned by
            // instantiateItem.
            return (object == view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Context context = getActivity();
            // A new layout is created for every call; for a null movement the empty layout is
            // still added to the container and returned.
            linearLayout = new LinearLayout(context);
            CardMovement movement = getMovement(position);
            Lci card = getLci(movement);

            if (movement != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setTag(movement);

                // Pnl 01 (Line).
                View itemView01 = TransactionItem.inflateView(context, linearLayout);
                TransactionItem.setData(itemView01, simpleDateFormatDay, simpleDateFormatMonth,
                        card, movement, getSession(), false);
                linearLayout.addView(itemView01);

                // Pnl 02 (Line).
                View itemView02;
                // Movements without a FUC get a Pnl21 row; those with a FUC get a Pnl15 row whose
                // clicks go to onPnl15ItemClickListener.
                if (TextUtils.isEmpty(movement.getFuc())) {
                    itemView02 = Pnl21Item.inflateView(context, linearLayout);
                    Pnl21Item.setData(itemView02, movement, null);
                    linearLayout.addView(itemView02);
                } else {
                    itemView02 = Pnl15Item.inflateView(context, linearLayout);
                    Pnl15Item.setData(itemView02, movement, LciTransactionDetailFragment.this, null);
                    linearLayout.addView(itemView02);
                }

                //Buscar información del movimiento
                interes = movement.getInteres();
                operationDate = Tools.formatDate(movement.getOperationDate());
                mCancelados = Tools.formatAmount(movement.getmCancelados(),"Bs.");
                cuotaS = movement.getCuotasS();
                cuotaP = movement.getCuotasP();
                cuotaC = movement.getCuotasC();
                numM = movement.getNumMov();
                monC = Tools.formatAmount(movement.getMontoCuota(),"Bs.");
                // This local shadows both the adapter's and the fragment's numI. The interest is
                // cut at the first dot and a percent sign is added, so 12.5 becomes "12.5" and
                // then "12%".
                String numI = String.valueOf(movement.getInteres());
                StringTokenizer st = new StringTokenizer(numI, ".");
                numI = st.nextToken()+"%";


                View itemView04 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView05 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView06 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView07 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView08 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView09 = KeyValueLineMarginsItem.inflateView(context, linearLayout);
                View itemView10 = KeyValueLineMarginsItem.inflateView(context, linearLayout);


                // Seven key/value rows in fixed order: last installment date, amount paid,
                // installments, installments to pay, installments paid, installment amount and
                // interest.
                KeyValueLineMarginsItem.setData(itemView04, getString(R.string.fecha_ult_cuota), String.valueOf(movement.getFecha()));
                KeyValueLineMarginsItem.setData(itemView05, getString(R.string.monto_cancelado), String.valueOf(mCancelados));
                KeyValueLineMarginsItem.setData(itemView06, getString(R.string.numero_cuotas), String.valueOf(cuotaS));
                KeyValueLineMarginsItem.setData(itemView07, getString(R.string.numero_cuotas_pagar), String.valueOf(cuotaP));
                KeyValueLineMarginsItem.setData(itemView08, getString(R.string.numero_cuotas_canceladas), String.valueOf(cuotaC));
                KeyValueLineMarginsItem.setData(itemView09, getString(R.string.monto_cuotas), String.valueOf(monC));
                KeyValueLineMarginsItem.setData(itemView10, getString(R.string.interes), String.valueOf(numI));


                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView04);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView05);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView06);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView07);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView08);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView09);
                KeyValueLineMarginsItem.setBackgroundColorBlue(itemView10);


                linearLayout.addView(itemView04);
                linearLayout.addView(itemView05);
                linearLayout.addView(itemView06);
                linearLayout.addView(itemView07);
                linearLayout.addView(itemView08);
                linearLayout.addView(itemView09);
                linearLayout.addView(itemView10);

                // This runs for every page the pager builds, including neighbours built ahead of
                // time, so only the current page updates the title and detail item.
                if (position == movementsViewPager.getCurrentItem()) {
                    LciTransactionDetailFragment.this.updateMovementDetail(position);
                }

            }

            // Added even when the movement is null, so every position the pager asks for has a
            // view.
            container.addView(linearLayout);
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            // The page layout takes focus itself and keeps it from its child rows.
            linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return linearLayout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the layout returned by instantiateItem, so removing it undoes exactly
            // what that call added.
            container.removeView((View) object);
        }
    }

}
