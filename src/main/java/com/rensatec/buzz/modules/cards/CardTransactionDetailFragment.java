/*
 * Shows a swipeable pager of card movements, one page per movement, taken from the card detail
 * process, with a detail panel and action buttons for whichever movement is selected. Each page
 * stacks a transaction row, then either a location panel (when the movement has a FUC) or a plain
 * panel, then the operation date, and for prepaid or debit cards the value date. Selecting a page
 * stores the new index in the process, refreshes the detail panel and, if the movement has a FUC
 * but no POI yet, asks a delayed retrieval helper to fetch it. The POI response is matched against
 * the selected movement and handed back to the helper, whose update callback records validity and
 * redraws that page's location panel. When movements are sorted by operation date descending,
 * swiping past the last page loads the next batch, rebuilds the adapter and moves forward one
 * page.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.PagerRetrievalHelper;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.KeyValueLineMarginsItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl15Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionDetailsItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomViewPager;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementSendingJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.RetrievePOIsJsonOperation;
import com.rensatec.buzz.modules.transaction_attachments_note.TransactionAttachmentsNoteFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.CardAttachmentsNoteProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as listener for its own pager (page changes and swipe-out), for the buttons in the detail
 * panel and for taps on location panels; every handler reads the process's currently selected
 * movement rather than a value stored in the fragment.
 */
public class CardTransactionDetailFragment extends
		CardsBaseProcessFragment<CardDetailProcess> implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		Pnl15Item.OnPnl15ItemClickListener, CustomViewPager.OnSwipeOutListener {

	public static final String TAG = "com.rensatec.buzz.modules.cards.CardTransactionDetailFragment";
	public static final int REQUEST_CODE_SHARE_PAYMENT = 1;
	/**
	 * The only request code handled in onActivityResult; an OK result sends the selected
	 * movement's details through a server operation.
	 */
	public static final int REQUEST_CODE_SEND_TRANSACTION_DETAILS = 0;
	private CardTransactionPagerAdapter movementsAdapter;
	@ViewById(R.id.movementsViewPager)
	private CustomViewPager movementsViewPager;
	@ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
	private ScrollView scrollView;
	/**
	 * Both date formats are passed to every page's TransactionItem.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	/**
	 * Panel below the pager that updateMovementDetail refills for the selected movement and on
	 * which the send-by-email button is enabled or disabled.
	 */
	@ViewById(R.id.movementDetailItem)
	private View movementDetailItem;
	/**
	 * Created in onCreate; previous requests are cancelled in onPause, on every page change and
	 * before each new request.
	 */
	private PagerPoiRetrievalHelper helper;

	class CardTransactionPagerAdapter extends PagerAdapter {
		private List<CardMovement> movements;

		/**
		 * Copies into a fresh list, so later changes to the caller's list do not alter the page
		 * count until this is called again; a null list gives zero pages.
		 */
		public void setMovements(List<CardMovement> movements) {
			this.movements = new ArrayList<CardMovement>();
			if (movements != null) {
				this.movements.addAll(movements);
			}
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = CardTransactionDetailFragment.this.getActivity();
			LinearLayout linearLayout = new LinearLayout(context);
			CardMovement movement = getMovement(position);
			Card card = getCard(movement);
			if (movement != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(params);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// Tagging the page with its movement lets setProgressIndicatorPnl15 and the
				// helper's update callback find this page later with findViewWithTag(movement).
				linearLayout.setTag(movement);
				View transactionItem = TransactionItem.inflateView(context,
						linearLayout);
				TransactionItem.setData(transactionItem,
						simpleDateFormatDay, simpleDateFormatMonth, card,
						movement, getSession(), false);
				linearLayout.addView(transactionItem);
				String fuc = movement.getFuc();
				// A null or empty FUC gets the plain panel; otherwise the location panel is used,
				// with this fragment as its click listener so a tap can open the map.
				if (TextUtils.isEmpty(fuc)) {
					View pnl21Item = Pnl21Item.inflateView(context,
							linearLayout);
					Pnl21Item.setData(pnl21Item, movement);
					linearLayout.addView(pnl21Item);
				} else {
					View pnl15Item = Pnl15Item.inflateView(context,
							linearLayout);
					Pnl15Item.setData(pnl15Item, movement,
							CardTransactionDetailFragment.this);
					linearLayout.addView(pnl15Item);
				}
				String operationDate = Tools.formatDate(movement
						.getOperationDate());
				View keyValueItem = KeyValueLineMarginsItem.inflateView(
						context, linearLayout);
				KeyValueLineMarginsItem.setData(keyValueItem,
						getString(R.string.operation_date), operationDate);
				KeyValueLineMarginsItem.setBackgroundColorBlue(keyValueItem);
				linearLayout.addView(keyValueItem);
				/* El movimiento es en prepago o débito debe visualizar el valor */
				if (CardUtils.isPrepaid(card) || CardUtils.isDebit(card)) {
					String valueDate = Tools.formatDate(movement
							.getValueDate());
					View valueDateItem = LstDat01Item.inflateView(context,
							linearLayout);
					LstDat01Item.setShortTitleVariableValue(valueDateItem,
							getString(R.string.value_date), valueDate);
					linearLayout.addView(valueDateItem);
				}
			}
			// A page is added even when no movement exists at the position; it is then an empty
			// layout.
			container.addView(linearLayout);
			// keep focus on the page container instead of its children
			linearLayout.setFocusable(true);
			linearLayout.setFocusableInTouchMode(true);
			linearLayout
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			return linearLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the same object returned by instantiateItem works because that object is
			// the page view itself, which isViewFromObject checks by identity.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return movements != null ? movements.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return o == view;
		}
	}

	/**
	 * Connects the generic pager retrieval helper to this fragment: invokeRetrieval starts the POI
	 * operation for the requested movement and updateAfterRetrieval applies the outcome to it.
	 */
	private class PagerPoiRetrievalHelper extends
			PagerRetrievalHelper<CardMovement, Void> {

		public PagerPoiRetrievalHelper() {
			super(CardTransactionDetailFragment.this.getToolBox(), 1000L);
		}

		@Override
		public XmlHttpClient.OperationInformation invokeRetrieval(
				PagerRetrievalHelper<CardMovement, Void>.RetrievalRequest request) {
			XmlHttpClient.OperationInformation operationInfo = null;
			// A null request starts nothing and returns null operation info.
			if (request != null) {
				CardMovement movement = request.data;
				operationInfo = invokePoiRetrieval(movement);
			}
			return operationInfo;
		}

		@Override
		public void updateAfterRetrieval(
				PagerRetrievalHelper<CardMovement, Void>.RetrievalRequest request,
				BaseOperation operation) {
			if (request != null && operation != null) {
				CardMovement movement = request.data;
				if (movement != null) {
					POI poi = movement.getFucPoi();
					// The movement is marked valid only when the operation has no error and the
					// POI is accurate; a false mark stops requiresPoiRetrieval from asking again
					// for that movement.
					boolean hasError = operation.hasError();
					boolean isValid = POI.isAccurate(poi);
					movement.setValidFucPoi(!hasError && isValid);
					if (movementsViewPager != null) {
						View view = movementsViewPager.findViewWithTag(movement);
						if (view != null) {
							// The location panel is found by its class-name string tag and redrawn
							// with the updated POI and validity.
							View pnl15View = view
									.findViewWithTag("com.rensatec.buzz.commons.ui.components.items.Pnl15Item");
							if (pnl15View != null) {
								Pnl15Item.setData(pnl15View, movement,
										CardTransactionDetailFragment.this);
							}
						}
					}
				}
			}
		}
	}

	public static CardTransactionDetailFragment newInstance(String processId) {
		return newInstance(CardTransactionDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than at field declaration because it needs the fragment's toolbox;
		// callers still guard against a null helper.
		helper = new PagerPoiRetrievalHelper();
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_card_transaction_details;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		movementsAdapter = new CardTransactionPagerAdapter();
		movementsViewPager.setAdapter(movementsAdapter);
		movementsViewPager.setOnPageChangeListener(this);
		movementsViewPager.requestDisallowInterceptTouchEvent(true);
		CardDetailProcess process = getProcess();
		if (process != null) {
			SortableManager.SortableConcept<CardMovement> sortingConcept = process
					.getSortingConcept();
			int sortingLabel = sortingConcept != null ? sortingConcept
					.getLabel() : 0;
			boolean sortingAscending = process.isSortingAscending();
			/*
			 * Si se esta viendo el detalle de movimientos y se ordena por fecha
			 * de operación de forma descendente es posible que falten
			 * movimientos anteriores por traer
			 */
			if (sortingLabel == R.string.operation_date && !sortingAscending) {
				movementsViewPager.setOnSwipeOutListener(this);
			}
			List<CardMovement> movements = process.getSortedMovements();
			movementsAdapter.setMovements(movements);
			// Get movement and card
			CardMovement cardMovement = process.getSelectedMovement();
			Card card = getCard(cardMovement);
			// Change the view height for prepaid and debit movements
			if (CardUtils.isPrepaid(card) || CardUtils.isDebit(card)) {
				ViewGroup.LayoutParams layoutParams = movementsViewPager
						.getLayoutParams();
				Resources resources = view.getResources();
				if (layoutParams != null && resources != null) {
					layoutParams.height = resources
							.getDimensionPixelSize(R.dimen.card_transaction_detail_viewpager_height_prepaid);
				}
			}
			int selectedMovementIndex = process.getSelectedMovementIndex();
			// An index of -1 means no selection: the pager stays on its first page and the detail
			// panel is left unfilled.
			if (selectedMovementIndex != -1) {
				movementsViewPager.setCurrentItem(selectedMovementIndex);
				updateMovementDetail(selectedMovementIndex);
			}
		}
		// Tracing
		ToolsTracing.sendQueryStepAction(1,
				"paso1:tarjetas", "", "consultas;consultas:tarjetas+tarjeta");
	}

	@Override
	public void onResume() {
		Tools.logLine(TAG, "onResume");
		super.onResume();
		// Tracing
		final Session session = getSession();
		ArrayList<String> pila = new ArrayList<String>();
		pila.add("inicio");
		pila.add("login");
		pila.add("tarjetas");
		pila.add("movimientos");
		pila.add("detalle movimientos");
		ToolsTracing.sendDate(pila, session);
		CardDetailProcess process = getProcess();
		if (process != null) {
			/*
			 * Se evalua si se requiere consultar el POI para el movimiento
			 * seleccionado
			 */
			CardMovement movement = process.getSelectedMovement();
			// Lets a movement that was already selected when the screen returns get its POI lookup
			// again.
			if (requiresPoiRetrieval(movement)) {
				requestPoiRetrievalDelayed();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending lookups are cancelled so no POI request is issued while the fragment is not in
		// the foreground.
		if (helper != null) {
			helper.cancelPreviousRequests();
		}
	}

	@Override
	public String getTitle(Resources resources) {
		CardDetailProcess process = getProcess();
		// Falls back to an empty string without a process or card; updateMovementDetail later
		// replaces the title with the friendly name of the current movement's card.
		return process != null && process.getCard() != null ? CardUtils
				.getFriendlyName(process.getCard()) : "";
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
	 * Returns null when there is no process; otherwise the process decides what a position maps
	 * to.
	 */
	private CardMovement getMovement(int position) {
		CardMovement result = null;
		CardDetailProcess process = getProcess();
		if (process != null) {
			result = process.getMovementAtPosition(position);
		}
		return result;
	}

	/**
	 * Looks the card up in the session's card list by the movement's card id; any missing link
	 * (movement, session, id, list) gives null.
	 */
	private Card getCard(CardMovement movement) {
		Card card = null;
		Session session = getSession();
		if (movement != null && session != null) {
			String cardId = movement.getCardId();
			CardList cardList = session.getCardList();
			if (cardId != null && cardList != null) {
				card = cardList.getCardFromCardIdentifier(cardId);
			}
		}
		return card;
	}

	private String getTitleForTransaction(int position) {
		CardMovement movement = getMovement(position);
		Card card = getCard(movement);
		return CardUtils.getFriendlyName(card);
	}

	/**
	 * Called after more movements arrive: reloads the sorted list and jumps, without animation,
	 * back to the selected movement's new index; if indexOf finds no match the pager position is
	 * left as is.
	 */
	private void reconstructAdapter() {
		CardDetailProcess process = getProcess();
		if (process != null) {
			List<CardMovement> sortedMovements = process
					.getSortedMovements();
			movementsAdapter.setMovements(sortedMovements);
			CardMovement movement = process.getSelectedMovement();
			int index = sortedMovements.indexOf(movement);
			if (index >= 0) {
				movementsViewPager.setCurrentItem(index, false);
			}
		}
	}

	/**
	 * Worked cases: FUC present, POI null, validity null gives true; after a failed or inaccurate
	 * lookup the validity is false and the result is false; once a POI is stored the result is
	 * false; an empty FUC is always false.
	 */
	private boolean requiresPoiRetrieval(CardMovement movement) {
		boolean result;
		/* Fuc nulo o vacío no requiere consultar el punto de interés */
		if (movement != null && !TextUtils.isEmpty(movement.getFuc())) {
			Boolean isValidFucPoi = movement.isValidFucPoi();
			POI poi = movement.getFucPoi();
			/*
			 * Requiere consultar el punto de interés si este es nulo o
			 * inválido, lo cual depende de la respuesta del servidor
			 */
			if (poi == null && (isValidFucPoi == null || isValidFucPoi)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing unless the fragment is resumed; earlier requests are cancelled first so only
	 * the currently selected movement is requested.
	 */
	private void requestPoiRetrievalDelayed() {
		if (isResumed()) {
			CardDetailProcess process = getProcess();
			if (process != null && helper != null) {
				helper.cancelPreviousRequests();
				CardMovement movement = process.getSelectedMovement();
				if (movement != null) {
					helper.requestRetrieval(movement, false);
				}
			}
		}
	}

	private boolean requiresCardMovementsRetrieval() {
		boolean result = false;
		CardDetailProcess process = getProcess();
		if (process != null) {
			result = process.requiresCardMovementsRetrieval();
		}
		return result;
	}

	/**
	 * The progress indicator shown here is hidden by onNotificationPosted, which hides it for
	 * every notification.
	 */
	private void retrieveCardMovementsNextOperation() {
		CardDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveCardMovementsNextOperation();
		}
	}

	/**
	 * Identifies the movement to the server by the card's product id and the movement id.
	 */
	private void invokeCardMovementSending(CardMovement movement, Card card) {
		if (movement != null && card != null) {
			showProgressIndicator();
			final CreateCardMovementSendingJsonOperation opCard = new CreateCardMovementSendingJsonOperation(
					getToolBox(), card.getProductId(), movement.getId(),
					true, false);
			invokeOperation(opCard);
		}
	}

	/**
	 * Returns null and shows no spinner when the FUC is empty; otherwise the spinner on that
	 * page's location panel is turned on before the operation starts.
	 */
	private XmlHttpClient.OperationInformation invokePoiRetrieval(CardMovement movement) {
		XmlHttpClient.OperationInformation operationInfo = null;
		String fuc = movement != null ? movement.getFuc() : null;
		if (!TextUtils.isEmpty(fuc)) {
			setProgressIndicatorPnl15(movement, true);
			RetrievePOIsJsonOperation operation = RetrievePOIsJsonOperation
					.newInstanceForFuc(getToolBox(), fuc);
			operationInfo = invokeOperation(operation);
		}
		return operationInfo;
	}

	private void setProgressIndicatorPnl15(CardMovement movement,
			boolean showProgressIndicator) {
		if (movementsViewPager != null) {
			View view = movementsViewPager.findViewWithTag(movement);
			if (view != null) {
				View pnl15View = view.findViewWithTag("com.rensatec.buzz.commons.ui.components.items.Pnl15Item");
				if (pnl15View != null) {
					Pnl15Item.setProgressIndicator(pnl15View,
							showProgressIndicator);
				}
			}
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// The global indicator is hidden for every notification type, including ones not matched
		// below.
		hideProgressIndicator();
		if (CreateCardMovementSendingJsonOperation.OPERATION_ID
				.equals(notification)) {
			@SuppressWarnings("rawtypes")
			JSONParser document = JSONParserResponse.getJSONParser(info);
			// Responses whose parser is not of the expected type are ignored.
			if (document instanceof CreateCardMovementSendingJsonOperation) {
				final CreateCardMovementSendingJsonOperation response = (CreateCardMovementSendingJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						// Nothing
					}
				});
			}
		} else if (RetrievePOIsJsonOperation.OPERATION_ID.equals(notification)) {
			@SuppressWarnings("rawtypes")
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrievePOIsJsonOperation) {
				final RetrievePOIsJsonOperation response = (RetrievePOIsJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						// Runs only through processResponse's success callback.
						updateFromRetrievePoiResponse(response);
					}
				});
				// The spinner is cleared on the currently selected movement's page; onPageSelected
				// already cleared it on any page left while the lookup was running.
				CardDetailProcess process = getProcess();
				if (process != null) {
					CardMovement movement = process.getSelectedMovement();
					setProgressIndicatorPnl15(movement, false);
				}
			}
		} else if (RetrieveCardMovementsJsonOperation.OPERATION_ID
				.equals(notification)) {
			@SuppressWarnings("rawtypes")
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveCardMovementsJsonOperation) {
				final RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						updateFromRetrieveCardMovementsResponse(response);
						reconstructAdapter();
						if (movementsViewPager != null) {
							PagerAdapter adapter = movementsViewPager
									.getAdapter();
							int count = adapter != null ? adapter.getCount()
									: 0;
							// Example: on the last page, index 9 of 10, a batch of five new
							// movements makes the count 15, so the pager moves to index 10; an
							// empty batch keeps the count at 10 and the pager stays put.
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

	/**
	 * Actualiza la interfaz según los datos de la respuesta de la consulta
	 * adicional de movimientos.
	 * 
	 * @param response
	 *            Respuesta obtenida luego de la consulta de movimientos.
	 */
	private void updateFromRetrieveCardMovementsResponse(
			RetrieveCardMovementsJsonOperation response) {
		// Only an empty batch triggers the notice; a non-empty batch is shown by the caller's
		// reconstructAdapter.
		if (response != null) {
			CardMovementList list = response.getMovementList();
			if (list != null) {
				/* Si no hay más movimientos, se visualiza un mensaje de aviso */
				if (list.getCount() == 0) {
					Session session = getSession();
					String message = Tools.getStringLiteral(session, "cards",
							"cardMovementsScroll");
					showAdviseMessage(null, message);
				}
			}
		}
	}

	private void updateFromRetrievePoiResponse(
			RetrievePOIsJsonOperation response) {
		boolean locatorErrorCode = false;
		CardMovement movement = null;
		CardDetailProcess process = getProcess();
		if (process != null) {
			movement = process.getSelectedMovement();
			if (movement != null) {
				// The response is applied only when its FUC equals the selected movement's FUC
				// ignoring case; locatorErrorCode holds that match result and is passed on to the
				// helper.
				String responseFuc = response.getFuc();
				String requestFuc = movement.getFuc();
				if (responseFuc != null
						&& responseFuc.equalsIgnoreCase(requestFuc)) {
					locatorErrorCode = true;
				} else {
					locatorErrorCode = false;
				}
				if (locatorErrorCode) {
					List<POI> poiList = response.getPoiList();
					/* Se obtiene el POI (punto de interes, si lo encuentra) */
					POI poi = poiList != null && poiList.size() > 0 ? poiList
							.get(0) : null;
					/*
					 * El punto de interes deberia regresar de tipo FUC, pero se
					 * evalua si es null o si no fue encontrado según las
					 * coordenadas
					 */
					if (poi == null
							|| (poi.getLatitude() == 0 && poi.getLongitude() == 0)) {
						movement.setFucPoi(null);
					} else {
						String amount = Tools.formatAmount(movement.getAmount(),
								movement.getCurrency());
						String date = Tools
								.formatDate(movement.getOperationDate());
						// Amount and date are formatted with the movement's currency and stored as
						// attributes on the POI before it is attached to the movement.
						poi.setAttribute("CARD_POI_AMOUNT", amount);
						poi.setAttribute("CARD_POI_DATE", date);
						movement.setFucPoi(poi);
					}
				}
			}
		}
		// The helper is told even when the FUC did not match, with a null movement when there is
		// no process.
		if (helper != null) {
			helper.processReceivedRetrieval(response, movement,
					locatorErrorCode);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Stops the outer scroll view from taking over a horizontal drag while the pager scrolls;
		// released again at the end of onPageSelected.
		scrollView.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int position) {
		setResult(position);
		CardDetailProcess process = getProcess();
		if (process != null) {
			if (helper != null) {
				helper.cancelPreviousRequests();
			}
			/* Se cancela el progreso en el pnl15 con el movimiento anterior */
			CardMovement movement = process.getSelectedMovement();
			setProgressIndicatorPnl15(movement, false);
			process.setSelectedMovementIndex(position);
			/* Se obtiene el nuevo movimiento después de actualizar la posicion */
			movement = process.getSelectedMovement();
			updateMovementDetail(position);
			if (requiresPoiRetrieval(movement)) {
				requestPoiRetrievalDelayed();
			}
		}
		scrollView.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Nothing
	}

	/**
	 * Se actualiza el detalle de movimientos y se activa o desactiva el botón
	 * de envio de detalles.
	 * 
	 * @param movementIndex
	 *            Posición del movimiento.
	 */
	public void updateMovementDetail(int movementIndex) {
		// The send-receipt option is offered only when the last logged customer has a validated,
		// non-empty email.
		CardMovement movement = getMovement(movementIndex);
		/* Se muestra el título en el toolbar según el movimiento */
		String title = getTitleForTransaction(movementIndex);
		setTitle(title);
		/* Validación si se muestra el envio de correo electrónico */
		boolean showSendReceipt = false;
		Session session = getSession();
		if (session != null) {
			CustomerInformation customerInformation = session
					.getLastLoggedCustomerInformation();
			if (customerInformation != null
					&& customerInformation.isEmailValidated()
					&& !TextUtils.isEmpty(customerInformation.getEmail())) {
				showSendReceipt = true;
			}
		}
		TransactionDetailsItem.setData(movementDetailItem, movement,
				showSendReceipt, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEND_TRANSACTION_DETAILS:
				CardDetailProcess process = getProcess();
				if (process != null) {
					CardMovement movement = process.getSelectedMovement();
					if (movement != null) {
						Card card = getCard(movement);
						if (card != null) {
							// Nothing is sent unless the selected movement's card is found in the
							// session.
							invokeCardMovementSending(movement, card);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onSwipeOutAtEnd() {
		/*
		 * Es necesario consultar más movimientos para el swipe left en pantalla
		 */
		if (requiresCardMovementsRetrieval()) {
			retrieveCardMovementsNextOperation();
		}
	}

	@Override
	public void onPnl15ItemClickListener(View view) {
		CardDetailProcess process = getProcess();
		if (process != null) {
			/* Movimiento seleccionado */
			CardMovement movement = process.getSelectedMovement();
			if (movement != null) {
				String fuc = movement.getFuc();
				if (!TextUtils.isEmpty(fuc)) {
					// Taps on a location panel do nothing until a POI has been stored on the
					// movement.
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
		CardDetailProcess process = getProcess();
		CardMovement movement = process != null ? process.getSelectedMovement()
				: null;
		Card card = getCard(movement);
		// Every button acts on the selected movement and its card as read at the top; branches
		// check the values they need before using them.
		int viewId = view.getId();
		switch (viewId) {
		case R.id.customPaymentButton: {
			// Both movement and card are required to start the custom payment.
			if (movement != null && card != null) {
				OperationActivity.invokeCustomPayment(getActivity(), card, movement);
			}
		}
			break;
		case R.id.showCustomPaymentDetailButton: {
			if (process != null) {
				// The payment detail screen is handed the current process id, so it reads the same
				// selected movement.
				CustomPaymentDetailFragment fragment = CustomPaymentDetailFragment.newInstance(process.getId());
				navigateToFragment(fragment);
			}
		}
			break;
		case R.id.sendByEmailButton: {
			CardDetailProcess detailProcess = getProcess();
			if (detailProcess != null) {
				CardMovement selectedMovement = process.getSelectedMovement();
				if (selectedMovement != null) {
					// Builds a plain-text body with the cleaned card number, operation date and
					// amount, each on its own line after its label.
					StringBuilder message = new StringBuilder();
					String cardId = movement.getCardId();
					movement.getId();
					String formattedName = CardUtils
							.formatCleanPANNumber(cardId);
					String operationDate = Tools.formatDate(movement
							.getOperationDate());
					String amount = Tools.formatAmount(movement.getAmount(),
							movement.getCurrency());
					message.append(getString(R.string.movement_information));
					message.append(getString(R.string.card_number));
					message.append(": ").append(formattedName).append("\n");
					message.append(getString(R.string.operation_date));
					message.append(": ").append(operationDate).append("\n");
					message.append(getString(R.string.amount));
					message.append(": ").append(amount).append("\n");
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type is the usual Android way to narrow the chooser to
					// email apps.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.movement_detail));
					intent.putExtra(Intent.EXTRA_TEXT, message.toString());
					try {
						startActivity(Intent.createChooser(intent,
								getString(R.string.send_detail)));
					} catch (ActivityNotFoundException ex) {
						// Shown when no installed app can take the share intent.
						showInfoMessage(
								getString(R.string.send_detail),
								getString(R.string.email_client_not_found));
					}
				}
			}
		}
			break;
		case R.id.showExtractButton: {
			if (process != null && movement != null && card != null) {
				String extractCardDateText = movement.getExtractCardDate();
				Date extractCardDate = Tools.getFirstDayOfMonth(extractCardDateText);
				// A new process is created with the current one and the card id, filtered from the
				// first day of the month given by the movement's statement date, with its filter
				// controls hidden.
				CardDetailProcess cardDetailProcess = CardDetailProcess.newInstance(getActivity(), 
						process.getCardId(), process);
				CardSearchFilter filter = new CardSearchFilter(extractCardDate);
				cardDetailProcess.setSearchFilter(filter);
				cardDetailProcess.setShowFilter(false);
				CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(cardDetailProcess.getId());
				navigateToFragment(fragment);
			}
		}
			break;
		case R.id.showAttachmentsNoteButton: {
			if (movement != null && card != null) {
				// A null process means the attachments screen is not opened.
				CardAttachmentsNoteProcess cardAttachmentsNoteProcess = CardAttachmentsNoteProcess
						.newInstance(getActivity(), card, movement);
				if (cardAttachmentsNoteProcess != null) {
					TransactionAttachmentsNoteFragment fragment = TransactionAttachmentsNoteFragment.newInstance(cardAttachmentsNoteProcess.getId());
					navigateToFragment(fragment);
				}
			}
		}
		default:
			// Nothing
		}
	}
}
