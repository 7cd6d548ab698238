/*
 * Drives a form that moves a consumption from an LCI card. The source unit lists the process's
 * cards, and picking a card queries it over the network. The query's reply fills the movement
 * fields and the quota list, then shows the input widgets or an error message. The accept button
 * copies the widgets and stored reply values into the shared process and starts the confirmation
 * query, whose success opens the confirmation screen. The units must exist before the base
 * onCreate gets them, and the closeCollapse flag links restoration, resume, unit opening and
 * submission.
 */
package com.rensatec.buzz.modules.lci;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.LciAvailableCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.LciCuotaCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationTransferLciXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveConsultationTransferLciXmlOperation;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.List;

/**
 * Form screen bound to a TransferOfConsumptionLciProcess; it also acts as the dialog's
 * contact-list button callback and the accept button's click listener.
 */
public class TransferOfConsumptionLciFormFragment extends BaseTransferOperationFormFragment<TransferOfConsumptionLciProcess>
		implements View.OnClickListener, LciConsumeDialogFragment.ContactListButtonClicked{

	/**
	 * Delegates to the base factory so the fragment is tied to the process with this id.
	 */
	public static TransferOfConsumptionLciFormFragment newInstance(String processId) {
		return newInstance(TransferOfConsumptionLciFormFragment.class, processId);
	}

	/**************************************************************************************************/

	public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsFormFragment";
	/**
	 * Set when the form already holds data, so the next resume or amount opening closes the units;
	 * it is cleared once they close.
	 */
	boolean closeCollapse = false;
	/**
	 * Each unit gets its own tag built from TAG, so the three units' state stays separate.
	 */
	public static final String SOURCE_UNIT_TAG =
			TAG + ".Source";

	public static final String DESTINATION_UNIT_TAG =
			TAG + ".Destination";

	public static final String CUOTA_UNIT_TAG =
			TAG + ".Cuota";

	/**
	 * Its selection callback sets card and may start the quota query.
	 */
	private LciAvailableCollapsibleSourceUnit sourceCollapsibleUnit;

	/**
	 * Gets the beneficiary from the contact dialog; setProcessData reads the email, the IBAN value
	 * and the beneficiary from it.
	 */
	private TransferOfConsumptionLciCollapsibleUnit destinationCollapsibleUnit;

	private AmountCollapsibleUnit amountCollapsibleUnit;

	/**
	 * Holds the error text from a failed query; continueOperation reads its visibility to tell
	 * whether the last query failed.
	 */
	@Restore
	@ViewById(R.id.iteminclude)
	private LinearLayout mensaje;

	@Restore
	@ViewById(R.id.aliasEditText)
	private CustomTextView texto;

	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;

	@Restore
	@ViewById(R.id.fechaEditText)
	private EditText fechaEditText;

	@Restore
	@ViewById(R.id.descriptionEditText)
	private EditText descriptionEditText;

	@Restore
	@ViewById(R.id.consumptionEditText)
	private EditText consumptionEditText;

	@Restore
	@ViewById(R.id.cuotaSpinner)
	private  CustomSpinner cuotaSpinner;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_transfer_consumer_lci;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.transfer_consumption);
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	/**
	 * Card id from the latest selection, overwritten by the first movement's card id when a query
	 * succeeds; it is sent to the process on submit.
	 */
	private String card;

	/*****************************Data**************************************************************/

	private  String lugarOperacion;

	/**
	 * This field and its neighbours with public setters are only filled by callers; setProcessData
	 * copies them into the process unchanged.
	 */
	private  String numMovimiento;

	private String tipoOperacion;

	private  String fechaContrado;

	private String numAuto;

	private String fechaOperacion;

	private String montoOperacion;

	private String codigoOperacion;

	private String descripcion;

	private String numExtra;

	private String numEmision;

	private String cuentaOrigen;

	private String tipoTarjeta;

	/*****************************Data**************************************************************/

	Object valueBefore;

	/**
	 * Together with valueBefore it makes only a change of selection trigger a query (traced in
	 * onSelectItem).
	 */
	Boolean UpdateAmount = false;

	/**
	 * Replaced by a new dialog each time the contact list is opened.
	 */
	private LciConsumeDialogFragment contactListDialogFragment;

	private LciCuotaCollapsibleUnit cuotaCollapsibleUnit;

	/**
	 * Stays null until a successful query, so the quota unit first gets a null list.
	 */
	List<Lci> listCuotas;

	boolean manualFrequent = false;

	@Restore
	@ViewById(R.id.contactSelectorButton)
	private ImageButton button;

	/**
	 * Last error message from either query, shown again when the user submits while the error
	 * message is visible.
	 */
	private String result;

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	public String getMontoOperacion() {
		return montoOperacion;
	}

	public void setMontoOperacion(String montoOperacion) {
		this.montoOperacion = montoOperacion;
	}

	public String getLugarOperacion() {
		return lugarOperacion;
	}

	public void setLugarOperacion(String lugarOperacion) {
		this.lugarOperacion = lugarOperacion;
	}

	public String getNumMovimiento() {
		return numMovimiento;
	}

	public void setNumMovimiento(String numMovimiento) {
		this.numMovimiento = numMovimiento;
	}

	public String getTipoOperacion() {
		return tipoOperacion;
	}

	public void setTipoOperacion(String tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}

	public String getFechaContrado() {
		return fechaContrado;
	}

	public void setFechaContrado(String fechaContrado) {
		this.fechaContrado = fechaContrado;
	}

	public String getNumAuto() {
		return numAuto;
	}

	public void setNumAuto(String numAuto) {
		this.numAuto = numAuto;
	}

	public String getFechaOperacion() {
		return fechaOperacion;
	}

	public void setFechaOperacion(String fechaOperacion) {
		this.fechaOperacion = fechaOperacion;
	}

	/**************************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {

		showProgressIndicator();

		// With A then B picked: A sets valueBefore=A and sends no query, as UpdateAmount starts
		// false. B differs, so valueBefore is cleared and UpdateAmount set, then requestCuotas(B)
		// runs and valueBefore=B. Picking B again does nothing.
		sourceCollapsibleUnit = new LciAvailableCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this) {
			@Override
			public void onSelectItem(Object item, String value) {
				card = String.valueOf(item);
				if (valueBefore != null ) {
					if (!valueBefore.equals(item)) {
						valueBefore = null;
						UpdateAmount = true;
					}
				}
				if (valueBefore == null ) {
					if(UpdateAmount){
						requestCuotas(getSession(),card);
						UpdateAmount = false;
					}
					valueBefore = item;
				}
			}
		};

		// The units are built before super.onCreate because the base class takes them as
		// arguments.
		Session _session = getSession();

		destinationCollapsibleUnit =
				new TransferOfConsumptionLciCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this, _session);

		cuotaCollapsibleUnit = new LciCuotaCollapsibleUnit(R.id.cuotaCollapsibleComponent, this,true);

		destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");

		super.onCreate(savedInstanceState,
				sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit, cuotaCollapsibleUnit);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Runs only after initializeFormWithProcessData found a stored amount or after a submit.
		if(closeCollapse){
			sourceCollapsibleUnit.close();
			destinationCollapsibleUnit.close();
			closeCollapse = false;
		}
	}

	/**
	 * Formulario creado.
	 */
	@Override
	public void onFormViewCreated() {
		List<Lci> lciSources = null;
		// The process may be missing; then the source unit gets a null card list.
		TransferOfConsumptionLciProcess _process = getProcess();
		if (_process != null) {
			Session _session = getSession();
			lciSources = _process.getSourceCards(_session);
			_process.setRetrieve(true);
		}
		// Setup source collapsible unit
		if (sourceCollapsibleUnit != null) {
			sourceCollapsibleUnit.onFormViewCreated(
					SOURCE_UNIT_TAG, getString(R.string.origin_title), lciSources);
		}
		// Setup destination collapsible unit
		if (destinationCollapsibleUnit != null) {
			destinationCollapsibleUnit.onFormViewCreated(
					DESTINATION_UNIT_TAG, getString(R.string.consume), 70 ,24);
		}

		// At creation listCuotas is usually null; a successful query calls this again with the
		// real list.
		if (cuotaCollapsibleUnit != null) {
			cuotaCollapsibleUnit.onFormViewCreated(
					CUOTA_UNIT_TAG, getString(R.string.cuota), listCuotas);
		}

		// Setup ui events
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	/**
	 * Sends the query for one card with the host session id from the current session; the reply
	 * arrives in onNotificationPosted, which hides the progress indicator shown here.
	 */
	private void requestCuotas(Session session, String cardId) {
		final ToolBox _toolbox = getToolBox();

		if (_toolbox != null) {

			SessionUser sessionUser = getSession().getSessionUser();
			RetrieveConsultationTransferLciXmlOperation _operation = new RetrieveConsultationTransferLciXmlOperation(
					_toolbox,
					sessionUser.getHostSessionId(),
					null, cardId , true
			);

			invokeOperation(_operation);


			showProgressIndicator();
		}
	}

	@Override
	public void onFormInitialization() {
		// Initialization and restoration share one routine, so a restored form shows the process's
		// current values.
		initializeFormWithProcessData();
	}

	@Override
	protected void onFormRestoration() {
		initializeFormWithProcessData();
	}

	/**
	 * Writes process values into the units. A destination field is only set when its value is
	 * non-empty, so empty values leave the unit unchanged. The source card is looked up by id in
	 * the session's LCI list.
	 */
	private void initializeFormWithProcessData() {
		Session _session = getSession();
		TransferOfConsumptionLciProcess _process = getProcess();
		if (_process != null && _session != null) {
			// Load process preferences
			String _destinationAccountNumber
					= _process.getDestinationAccountIban();
			String _destinationAccountName
					= _process.getSelectedBeneficiary();
			String _destinationAccountEmail
					= _process.getDestinationAccountEmail();
			Double _amount = _process.getAmount();
			String _sourceProductId = _process.getSrcCardId();
			if (!TextUtils.isEmpty(_sourceProductId)) {
				LciList _lciList = _session.getLciList();
				if (_lciList != null) {
					Lci _product = _lciList.getCardFromCardIdentifier(_sourceProductId);
					if (sourceCollapsibleUnit != null) {
						sourceCollapsibleUnit.setProduct(_product);
					}
				}
			}
			if (!TextUtils.isEmpty(_destinationAccountNumber) &&
					destinationCollapsibleUnit != null) {
				destinationCollapsibleUnit.setAccountNumber(_destinationAccountNumber);
			}
			if (!TextUtils.isEmpty(_destinationAccountName) &&
					destinationCollapsibleUnit != null) {
				destinationCollapsibleUnit.setBeneficiary(_destinationAccountName);
			}
			if (!TextUtils.isEmpty(_destinationAccountEmail) &&
					destinationCollapsibleUnit != null) {
				destinationCollapsibleUnit.setBeneficiaryEmail(_destinationAccountEmail);
			}
			// A non-null amount means the form was filled before, so the units will close on the
			// next resume.
			if (amountCollapsibleUnit != null) {
				amountCollapsibleUnit.setAmount(_amount);
				if (_amount != null) {
					closeCollapse = true;
				}
			}

		}
		// Reset even when the process or session is missing.
		manualFrequent = false;
	}

	@Override
	public void onOpening(BaseCollapsibleUnit collapsibleUnit) {
		// Collapses all three units only when the amount unit is opening and a close is pending.
		if (closeCollapse) {
			if (collapsibleUnit == amountCollapsibleUnit) {
				// Close collapsibles
				sourceCollapsibleUnit.close();
				destinationCollapsibleUnit.close();
				amountCollapsibleUnit.close();
				closeCollapse = false;
			}
		}
	}

	@Override
	public void onOperationSetupCompleted() {
		TransferOfConsumptionLciProcess _process = getProcess();
		if (_process != null) {
			// Navigates only when the process asks for it, passing false to the process's
			// navigation call.
			if (_process.navigateToNextFragment()) {
				// Navigate to next fragment
				_process.navigateToNextFragment(false);
			}
		}
	}

	/*****************************Process***********************************************************/

	private void setProcessData(TransferOfConsumptionLciProcess process) {
		// Without the process or either unit nothing is copied, and continueOperation still goes
		// on.
		if (process != null && sourceCollapsibleUnit != null &&
				destinationCollapsibleUnit != null) {

			Lci _source = sourceCollapsibleUnit.getProduct();
			String _destinationBeneficiaryEmail =
					destinationCollapsibleUnit.getBeneficiaryEmail();

			// Get new data source, destination, concept and amount
			String _sourceTitle = LciUtils.getFriendlyName(_source);
			String _sourceProductId = _source != null ?
					_source.getProductId() : null;

			String _concepto = String.valueOf( descriptionEditText.getText());
			String _consumo = String.valueOf( consumptionEditText.getText());
			// The quota is null when the spinner has no selection.
			String valueSpinner = cuotaSpinner.getSelectedItem() != null ? cuotaSpinner.getSelectedItem().toString() : null;
			// The fecha value comes from the destination unit's IBAN field, not from
			// fechaEditText.
			String _fecha =	String.valueOf(destinationCollapsibleUnit.getIbanAccountNumber());

			process.setCard(card);
			process.setFechaOperacion(fechaOperacion);
			process.setCard(card);
			process.setCodigoOperacion(codigoOperacion);
			process.setMontoOperacion(montoOperacion);
			process.setLugarOperacion(lugarOperacion);
			process.setNumAuto(numAuto);
			process.setFechaContrado(fechaContrado);
			process.setNumMovimiento(numMovimiento);
			process.setNumExtra(numExtra);
			process.setNumEmision(numEmision);
			process.setCuentaOrigen(cuentaOrigen);
			process.setTipoTarjeta(tipoTarjeta);

			process.setFecha(_fecha);
			process.setSrcCardId(_sourceProductId);
			process.setConcepto(_concepto);
			process.setConsumo(_consumo);
			process.setDestinationAccountEmail(_destinationBeneficiaryEmail);
			process.setCuota(valueSpinner);
			process.setOriginTitle(_sourceTitle);
			// descripcion comes from the first movement of the last successful query, so it is
			// null before one arrives.
			process.setDestinationTitle(descripcion);

			process.setDescripcion(descripcion);

		}
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object notificationData) {

		// Hidden for every notification, which ends the indicator from requestCuotas, submission
		// or onDeleteButtonClicked.
		hideProgressIndicator();
		super.onNotificationPosted(notificationId, notificationData);

		if(RetrieveConsultationTransferLciXmlOperation.OPERATION_ID.equals(notificationId)) {
			DocumentParser _documentParser = DocumentParserResponse.getDocumentParser(notificationData);

			if (_documentParser instanceof RetrieveConsultationTransferLciXmlOperation) {
				RetrieveConsultationTransferLciXmlOperation _response = (RetrieveConsultationTransferLciXmlOperation) _documentParser;

				// Error code "0" means success; any other code takes the error branch.
				if (_response.getErrorCode().equals("0")) {

					Session DATA = getSession();
					// Stored in the session before the null check, so a reply without a list still
					// replaces the session's list, here with null.
					DATA.setLciMovementsList(_response.getLciMovementList());

					// The parser gives no list for a response without listraspaso.
					if (_response.getLciMovementList() == null) {
						return;
					}
					List<CardMovement> movements = _response.getLciMovementList().getMovements();
					if (movements.isEmpty()) {
						return;
					}

					// Only the first movement is used. Its fields replace the stored card and
					// operation data that setProcessData sends later.
					descripcion = movements.get(0).getDescription();
						card = movements.get(0).getCardId();
						codigoOperacion = movements.get(0).getCodigoOperacion();
						numExtra = movements.get(0).getNumExt();
						numEmision = movements.get(0).getNumEmision();
						cuentaOrigen = movements.get(0).getCuentaOrigen();
						tipoTarjeta = movements.get(0).getTipoLci();

						CardMovementList _response2 = _response.getLciMovementList1();

						List<CardMovement> movements2 = _response2.getMovements();

						// The quota list is taken from the first movement of the second list in
						// the reply.
						listCuotas = movements2.get(0).getListCuotaConsume();
						cuotaCollapsibleUnit.onFormViewCreated(
								CUOTA_UNIT_TAG, getString(R.string.cuota), listCuotas);

						// On success the message is hidden and the inputs shown; the error branch
						// does the reverse.
						texto.setVisibility(View.VISIBLE);
						mensaje.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
						fechaEditText.setVisibility(View.VISIBLE);
						descriptionEditText.setVisibility(View.VISIBLE);
						consumptionEditText.setVisibility(View.VISIBLE);

				}else {
					result = _response.getErrorCodeMessage();
					showErrorMessage("", result);

					// The error text also goes into the message view, whose visibility later
					// blocks submission.
					Mssg01Item.setData(mensaje, result);
					texto.setVisibility(View.GONE);
					mensaje.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
					fechaEditText.setVisibility(View.GONE);
					descriptionEditText.setVisibility(View.GONE);
					consumptionEditText.setVisibility(View.GONE);
					// A null list empties the quota unit so no earlier quotas can be picked.
					cuotaCollapsibleUnit.onFormViewCreated(
							CUOTA_UNIT_TAG, getString(R.string.cuota), null);

				}
			}
		}else if (RetrieveConfirmationTransferLciXmlOperation.OPERATION_ID.equals(notificationId)) {
			DocumentParser _documentParser = DocumentParserResponse.getDocumentParser(notificationData);

			if (_documentParser instanceof RetrieveConfirmationTransferLciXmlOperation) {
				RetrieveConfirmationTransferLciXmlOperation _response = (RetrieveConfirmationTransferLciXmlOperation) _documentParser;

				// Resetea la operación actual si corresponde
				resetCurrentOperation(_response);

				// On success it records the step, calls the process's confirmation operation and
				// opens the confirmation fragment with the same process id, so that screen works
				// on this process.
				if (_response.getErrorCode().equals("0")) {
					TransferOfConsumptionLciProcess _process = getProcess();
					if (_process != null) {

						Session _session = getSession();

						// Trazas: paso de traspaso de consumo
						ToolsTracing.sendOperationStepAction(
								1,
								"paso1_origen:" +
										_session.getOrigin(),
								"operaciones;operaciones:traspaso de consumo");

						_process.invokeRetrieveTransferLciConfirmationOperation();

						navigateToFragment(
								TransferOfConsumptionLciConfirmationFragment.newInstance(
										_process.getId()));
					}
				} else {
					result = _response.getErrorCodeMessage();
					showErrorMessage(null, result);
				}
			}
		}
	}

	/*****************************Process***********************************************************/
	private void continueOperation() {

		// The form is copied into the process before the checks, so the process holds the entered
		// values even when submission is blocked.
		closeKeyboard();
		TransferOfConsumptionLciProcess _process = getProcess();
		setProcessData(_process);
		if (_process != null) {

			// Commission is fixed at 0.0 in "Bs." for this operation.
			_process.setComission(0.0);
			_process.setComissionCurrency("Bs.");

			// Close collapses
			closeCollapse = true;

			// Three outcomes: the last query failed (its message is shown again), a beneficiary is
			// chosen (the confirmation query is sent), or no beneficiary (message lci001).
			if (mensaje.getVisibility() == View.VISIBLE) {
				showErrorMessage(null, result);
			} else if (destinationCollapsibleUnit.getBeneficiary() != null) {
				showProgressIndicator();
				_process.invokeRetrieveTransferLciConfirmationOperation();
			} else {
				showErrorMessage(null, getString(R.string.lci001));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only the accept button submits; other views registering this listener do nothing.
		if (view == acceptButton) {
			continueOperation();
		}
	}

	@Override
	public void onClosing() {
		// Leaving the form sends a tracing event for the aborted data entry.
		traceUserInteraction("appStandaloneAbortTransferData");
	}

	/**
	 * Contacts list button listener.
	 */
	@Override
	public void onContactListButtonClicked() {
		showContactListDialogFragment();
	}

	/**
	 * Each call makes a new dialog. Both listeners are set to the destination unit, so a chosen
	 * contact updates it directly. Nothing opens without a fragment manager.
	 */
	private void showContactListDialogFragment() {
		FragmentManager _fragmentManager = getFragmentManager();
		TransferOfConsumptionLciProcess _process = getProcess();
		if (_fragmentManager != null) {
			contactListDialogFragment = LciConsumeDialogFragment.newInstance(false, true);
			contactListDialogFragment.setContactSelectedListener(
					destinationCollapsibleUnit);
			contactListDialogFragment.setContactActionListener(
					destinationCollapsibleUnit);
			contactListDialogFragment.setProcess(_process);
			contactListDialogFragment.show(_fragmentManager, LciConsumeDialogFragment.TAG);
		}
	}

	public void onDeleteButtonClicked(Contact contact) {
		// Only shows the indicator; it is hidden when the next notification arrives.
		showProgressIndicator();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code reopens the contact list; any other result just goes to the base
		// handler.
		if (resultCode == 1780) {
			showContactListDialogFragment();
		}
	}
}
