/*
 * Drives the card-limit edit form: three collapsible units for card, limit and limit values feed a
 * CardLimitsProcess, and the accept button validates the input and moves on to the confirmation
 * screen. The limit list for a card is fetched the first time the limit unit is opened for that
 * card. It is cached in cardLimitsHashMap by card product id and reused on later openings and on
 * form restoration. Selecting a different card clears the limit unit's summary and value text, and
 * the values unit is reloaded only when the chosen limit changes. On accept, the form values are
 * copied into the process before the process validates them, and any failure is shown on the
 * matching unit.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.CardLimitsCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.LimitsValuesCollapsibleUnit;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardLimitsFormFragment extends BaseTransferOperationFormFragment<CardLimitsProcess> implements View.OnClickListener {

    /**
     * Fragment tag; the three unit tags below are built from it by appending a suffix, e.g. TAG +
     * ".Card".
     */
    public static final String TAG = "com.rensatec.buzz.modules.cards.CardLimitsFormFragment";
    public static final String CARD_UNIT_TAG = TAG + ".Card";
    public static final String LIMIT_UNIT_TAG = TAG + ".Limit";
    public static final String LIMIT_VALUES_UNIT_TAG = TAG + ".LimitValues";

    private CardCollapsibleSourceUnit sourceCollapsibleUnit;
    private CardLimitsCollapsibleUnit cardLimitsCollapsibleUnit;
    private LimitsValuesCollapsibleUnit limitsValuesCollapsibleUnit;

    /**
     * Limit last loaded into the values unit; onOpening compares against it so setupLimit runs
     * only when the selection changes.
     */
    private ProvincialCardLimits previousCardLimit;
    /**
     * Label of the previously selected card; it is null until the first selection, so the first
     * pick never clears the limit value text.
     */
    private String prevCard;

    /**
     * Cache of limit lists keyed by card product id, filled from retrieve-limits responses and
     * read when the limit unit opens or the form is restored.
     */
    private Map<String, List<ProvincialCardLimits>> cardLimitsHashMap;

    /**
     * Key used to decide whether the limit summary must be cleared; it starts empty in onCreate,
     * takes the process's source card id on initialization, and takes the selected label in
     * clearCardLimitsSummaryText.
     */
    private String cardId;

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.manage_limits);
    }

    @Override
    public String getFragmentTag() {
        return CardLimitsFormFragment.TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_card_limits;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset to empty before any unit exists, so any non-empty first card label differs from it
        // and clears the limit summary.
        cardId = "";
        this.cardLimitsHashMap = new HashMap<String, List<ProvincialCardLimits>>();
        // The source unit is subclassed so each selection also resets the text shown by the
        // dependent limit unit.
        sourceCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true) {
            @Override
            public void onSelectItem(Object item, String labelStr) {
                super.onSelectItem(item, labelStr);

                clearCardLimitsSummaryText(labelStr);
                // Value text is cleared only when a card was chosen before and the new label
                // differs; the first selection and re-selecting the same card keep it.
                if (prevCard == null || labelStr.equals(prevCard)) {
                } else {
                    cardLimitsCollapsibleUnit.clearLimitValueTextView();
                }
                prevCard = labelStr;
            }
        };

        // Limit and values units are created with false where the source unit gets true.
        cardLimitsCollapsibleUnit = new CardLimitsCollapsibleUnit(R.id.cardLimitsCollapsibleComponent, this, false);
        limitsValuesCollapsibleUnit = new LimitsValuesCollapsibleUnit(R.id.limitValuesCollapsibleComponent, this, false);
        // The units are built before super.onCreate because the base class receives them as
        // arguments, in source, limit, values order.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, cardLimitsCollapsibleUnit, limitsValuesCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // Breadcrumb path sent to tracing each time the screen resumes.
        ArrayList<String> operationData = new ArrayList<String>();
        operationData.add("inicio");
        operationData.add("login");
        operationData.add("tarjetas");
        operationData.add("operaciones");
        operationData.add("gestionar limites");
        ToolsTracing.sendDate(operationData, session);

    }

    @Override
    public void onFormViewCreated() {
        // Cards stay null when there is no process, and the source unit is then set up with that
        // null list.
        List<Card> sourceCards = null;
        CardLimitsProcess process = getProcess();
        if (process != null) {
            sourceCards = process.getSourceCards();
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(CARD_UNIT_TAG, getString(R.string.card), sourceCards);
            // Adapter flags are set only when the source unit uses a CardCollectionSpinnerAdapter.
            if (sourceCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter) {
                ((CardCollectionSpinnerAdapter) sourceCollapsibleUnit.getAdapter()).setBlockCard(true);
                ((CardCollectionSpinnerAdapter) sourceCollapsibleUnit.getAdapter()).haveAmountCard(false);
            }
        }
        if (cardLimitsCollapsibleUnit != null) {
            // The limit unit starts with an empty list; real limits come from onOpening or from
            // the response handler once a card is known.
            cardLimitsCollapsibleUnit.onFormViewCreated(LIMIT_UNIT_TAG, getString(R.string.limit), new ArrayList<ProvincialCardLimits>());
        }
        if (limitsValuesCollapsibleUnit != null) {
            limitsValuesCollapsibleUnit.onFormViewCreated(LIMIT_VALUES_UNIT_TAG, getString(R.string.values), null);
        }

        // The fragment itself handles the accept click; see onClick.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // First initialization and restoration share the same routine.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Re-applies the card and limit already stored in the process to the units; nothing happens
     * unless both a session and a process exist.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        CardLimitsProcess process = getProcess();
        if (session != null && process != null) {
            String cardBackOffice = process.getSourceCardId();
            ProvincialCardLimits limit = process.getSelectedLimit();
            if (limit != null) {
                String cardLimit = limit.getOperationCode();
            }
            Double dailyLimit = process.getDailyLimit();
            Double monthlyLimit = process.getMonthlyLimit();

            CardList cardList = session.getCardList();
            // The card is looked up in the session's card list only when the process holds a
            // non-empty source id.
            if (cardList != null && !TextUtils.isEmpty(cardBackOffice)) {
                Card card = cardList.getCardFromCardIdentifier(cardBackOffice);
                // Set the card
                if (sourceCollapsibleUnit != null) {
                    sourceCollapsibleUnit.setProduct(card);
                }
            }
            // Aligns cardId with the restored source card id, which is the value
            // clearCardLimitsSummaryText compares new selections against.
            if (cardBackOffice != null) {

                cardId = cardBackOffice;
            }
            if (limit != null) {
                // The limit list is set up again from the cache and the process's limit selected.
                cardLimitsCollapsibleUnit.setupCardLimits(cardLimitsHashMap.get(cardBackOffice));
                cardLimitsCollapsibleUnit.setProduct(limit);
            }
        }
    }

    @Override
    public void onOpening(final BaseCollapsibleUnit collapsibleUnit) {
        // Opening the limit unit needs the selected source card, whose product id keys the cache.
        if (collapsibleUnit == cardLimitsCollapsibleUnit) {

            // This local id shadows the cardId field and leaves the field unchanged.
            String cardId = sourceCollapsibleUnit.getProduct().getProductId();

            // Cache miss: show progress and ask the process to fetch; the list arrives later
            // through onNotificationPosted, which fills the cache and the unit.
            if(!cardLimitsHashMap.containsKey(cardId)) {
                showProgressIndicator();

                CardLimitsProcess process = getProcess();
                process.invokeRetrieveCardLimitsOperation(cardId);

            } else {

                // Cache hit: the stored list is reused without a request.
                cardLimitsCollapsibleUnit.setupCardLimits(cardLimitsHashMap.get(cardId));
            }

        } else if (collapsibleUnit == limitsValuesCollapsibleUnit) {
            // Opening the values unit reads whichever limit is selected in the limit unit; nothing
            // is loaded if none is selected.
            final ProvincialCardLimits limit = (ProvincialCardLimits) cardLimitsCollapsibleUnit.getCurrentValue();
            if (limit != null) {
                // ProvincialCardLimits.equals decides sameness: an equal limit skips setupLimit,
                // while a different one reloads the values unit and becomes the new
                // previousCardLimit.
                if (limit.equals(previousCardLimit)) {
                } else {
                    limitsValuesCollapsibleUnit.setupLimit(limit);
                    previousCardLimit = limit;
                }
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        super.onNotificationPosted(notificationId, response);
        // The progress indicator is hidden for every notification, not only for the limit
        // response.
        hideProgressIndicator();

        if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notificationId)) {

            // Only a response whose parser is a RetrieveCardLimitsXmlOperation is handled; any
            // other parser is ignored.
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);

            if (documentParser instanceof RetrieveCardLimitsXmlOperation) {

                final RetrieveCardLimitsXmlOperation operation = (RetrieveCardLimitsXmlOperation) documentParser;
                final CardLimitsProcess process = getProcess();
                if (process != null) {
                    // The cache update and unit refresh run inside a Runnable handed to
                    // processResponse together with false.
                    processResponse(operation, new Runnable() {
                        @Override
                        public void run() {
                            ProvincialLimitList limits = operation.getCardLimitsList();
                            String cardId = operation.getCardId();

                            // When the card already has a cached list that lacks some of the new
                            // entries, the old entries are appended to the new list. For example,
                            // cached [C] with response [A, B] gives [A, B, C]. If the cache
                            // already holds every new entry, the response list is kept as is.
                            if(cardLimitsHashMap.containsKey(cardId)) {

                                List<ProvincialCardLimits> previousLimitList = cardLimitsHashMap.get(cardId);
                                if(!previousLimitList.containsAll(limits.getList())){
                                    limits.getList().addAll(previousLimitList);
                                }
                            }
                            // The response list, possibly extended, replaces the cache entry and
                            // is pushed to the limit unit.
                            cardLimitsHashMap.put(cardId, limits.getList());
                            cardLimitsCollapsibleUnit.setupCardLimits(cardLimitsHashMap.get(cardId));
                        }
                    }, false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            // Records step 1 of the limits operation for tracing before validating.
            ToolsTracing.sendOperationStepAction(1, "paso1:datos limite", "operaciones;" + "operaciones:tarjetas+limites");
            doContinueOperation(true);
        }
    }

    /**
     * Navigation happens only after validateFields returns true; otherwise the error has already
     * been shown.
     */
    private void doContinueOperation(boolean animate) {
        // Validate fields
        boolean validatedOk = validateFields();
        if (validatedOk) {
            continueOperation(animate);
        }
    }

    /**
     * Continue the process.
     */
    private void continueOperation(boolean animate) {
        // The keyboard is closed before leaving the form.
        closeKeyboard();
        CardLimitsProcess process = getProcess();
        if (process != null) {
            // The confirmation screen receives only the process id and reads the data that
            // setProcessData stored in the process.
            CardLimitsConfirmationFragment fragment = CardLimitsConfirmationFragment.newInstance(process.getId());
            // The animate flag picks navigation with or without a transition; onClick always
            // passes true.
            if (animate) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    /**
     * Form values are written into the process before validate runs, because the process checks
     * its own stored values; returns false when there is no process.
     */
    private boolean validateFields() {
        boolean validatedOk = false;
        CardLimitsProcess process = getProcess();
        if (process != null) {
            // Set fragment data into the process
            setProcessData(process);
            // Validates
            CardLimitsProcess.ValidationResult result = process.validate();
            if (result == CardLimitsProcess.ValidationResult.OK) {
                validatedOk = true;
            } else {
                // Any non-OK result is routed to its message and field highlight.
                showError(result);
            }
        }
        return validatedOk;
    }

    /**
     * Set form data into the process.
     *
     * @param process Process instance.
     */
    private void setProcessData(CardLimitsProcess process) {
        // If the process or any unit is missing, the process keeps its previous values.
        if (process != null && sourceCollapsibleUnit != null && cardLimitsCollapsibleUnit != null && limitsValuesCollapsibleUnit != null) {

            Card sourceCard = sourceCollapsibleUnit.getProduct();
            ProvincialCardLimits limit = (ProvincialCardLimits) cardLimitsCollapsibleUnit.getCurrentValue();

            double dailyLimit = limitsValuesCollapsibleUnit.getDailyLimit();
            double monthlyLimit = limitsValuesCollapsibleUnit.getMonthlyLimit();
            boolean isActive = limitsValuesCollapsibleUnit.isLimitActive();
            // Card id and source card id both get the selected card's product id, or null when no
            // card is selected.
            process.setCardId(sourceCard != null ? sourceCard.getProductId() : null);
            process.setSourceCardId(sourceCard != null ? sourceCard.getProductId() : null);
            process.setSelectedLimit(limit);
            process.setDailyLimit(dailyLimit);
            process.setMonthlyLimit(monthlyLimit);
            process.setActive(isActive);
        }
    }

    /**
     * Show error.
     *
     * @param validationResult Validation result.
     */
    private void showError(CardLimitsProcess.ValidationResult validationResult) {
        // Each result shows its message and marks the field in the unit that holds the bad value.
        // The min and max messages insert the bound from the process's selected limit, which
        // setProcessData set just before validation.
        switch (validationResult) {
            case MISSING_SOURCE_CARD:
                showErrorMessage(null, getString(R.string.msg009));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case MISSING_LIMIT:
                showErrorMessage(null, getString(R.string.error_missing_limit));
                cardLimitsCollapsibleUnit.showCardLimitsError();
                break;

            case MISSING_DAILY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_empty_daily_limit));
                limitsValuesCollapsibleUnit.showDailyLimitError();
                break;

            case MISSING_MONTHLY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_empty_monthly_limit));
                limitsValuesCollapsibleUnit.showMonthlyLimitError();
                break;
            case MIN_DAILY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_daily_limit_lower, getProcess().getSelectedLimit().getDailyMinLimit()));
                limitsValuesCollapsibleUnit.showDailyLimitError();
                break;
            case MAX_DAILY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_daily_limit_greater, getProcess().getSelectedLimit().getDailyMaxLimit()));
                limitsValuesCollapsibleUnit.showDailyLimitError();
                break;
            case MIN_MONTHLY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_monthly_limit_lower, getProcess().getSelectedLimit().getMonthlyMinLimit()));
                limitsValuesCollapsibleUnit.showMonthlyLimitError();
                break;
            case MAX_MONTHLY_AMOUNT:
                showErrorMessage(null, getString(R.string.error_monthly_limit_greater, getProcess().getSelectedLimit().getMonthlyMaxLimit()));
                limitsValuesCollapsibleUnit.showMonthlyLimitError();
                break;
            // This case flags the daily field, not the monthly one.
            case DAILY_GREATER_THAN_MONTHLY:
                showErrorMessage(null, getString(R.string.error_daily_limit_greater_than_monthly));
                limitsValuesCollapsibleUnit.showDailyLimitError();
                break;
            // Any result not listed above shows nothing.
            default:
                break;
        }
    }

    /**
     * Called with the selected card's label on every source selection; it clears the limit summary
     * and stores the label only when the label differs from cardId. For example, with cardId
     * empty, picking a card labelled X clears the summary and sets cardId to X; picking X again
     * does nothing.
     */
    public void clearCardLimitsSummaryText(String cardNumber) {

        if (!cardId.equals(cardNumber)) {

            cardLimitsCollapsibleUnit.clearSummaryTextView();

            cardId = cardNumber;
        }

    }
}
