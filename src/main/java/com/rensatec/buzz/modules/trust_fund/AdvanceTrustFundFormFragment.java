/*
 * Runs the form for requesting a trust fund advance through three collapsible units: source fund,
 * reason and amount. They are created in onCreate and handed to the base form, then filled in
 * onFormViewCreated from the process and the session. Choosing a source fund starts a debt query,
 * and a separate request loads the list of amount options. Both responses arrive in
 * onNotificationPosted, which stores the results in the process so onFormRestoration can rebuild
 * the units. Accept copies the unit values into the process, validates them, and on OK navigates
 * to the confirmation fragment.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.ReasonOptionTrustFundsCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.TrustFundAmountOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.TrustFundCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveListAmountXmlOperation;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveConsultAdvanceXmlOperation;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class AdvanceTrustFundFormFragment extends BaseOperationFormFragment<AdvanceTrustFundProcess> implements
View.OnClickListener,
ContactListDialogFragment.ContactListButtonClicked {

	public static final String TAG = "com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment";

	public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment.Source";
	public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment.Destination";
	public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment.Amount";

	/**
	 * UpdateAmount marks a change of source fund, which forces the amount list to be requested
	 * again. RestoreDebt skips the debt query for the one selection replayed by
	 * onFormInitialization. valueBefore is the fund whose data was last queried.
	 */
	Boolean UpdateAmount = false;
	Boolean RestoreDebt = false;
	Object valueBefore ;

	///////////////////////////////////////////////////////////////////////////
	// Init Methods block
	///////////////////////////////////////////////////////////////////////////

	/** source account **/
	private TrustFundCollapsibleUnit sourceCollapsibleUnit;

	/**
	 * Holds the advance reasons rather than a fund; its current value is the reason id that
	 * setProcessData stores as the destination product id.
	 */
	private ReasonOptionTrustFundsCollapsibleUnit destinationCollapsibleUnit;

	/** monto de la operación **/
	private TrustFundAmountOptionCollapsibleUnit amountCollapsibleUnit;

	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	
	/** 
		Lista que contiene todos los montos de motivo recibidos en el servicio.
	**/
	private List<Double> listamount;

	///////////////////////////////////////////////////////////////////////////
	// Base Methods block
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_advance_trust_fund;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.advance_request);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		sourceCollapsibleUnit = new TrustFundCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false) {
			@Override
			public void onSelectItem(Object value, String formattedValue) {
				// Example: picking fund A first leaves valueBefore null, so only the debt query
				// runs. Picking A again does nothing. Picking B resets valueBefore and sets
				// UpdateAmount, so the debt query runs and the amount cache is also dropped and
				// refetched.
				if (valueBefore !=null && !valueBefore.equals(value)){
					valueBefore=null;
					UpdateAmount = true;
				}

				// The first part of the condition skips the query for a restored selection; the
				// second skips it for a fund that was already queried.
				if (!RestoreDebt && valueBefore == null){
					final	TrustFundList trustFundList = AdvanceTrustFundFormFragment.this.getSession().getTrustFundList();
					// This assumes the session already has a trust fund list and that the selected
					// value's string form is a fund identifier.
					final TrustFund trustFund = trustFundList.getTrustFundFromFundIdentifier(value.toString());
					// Clears any reason chosen for the previous fund; onFormRestoration uses the
					// same setter to put back a saved reason id.
					destinationCollapsibleUnit.setAmount("");

					retrieveDebtTrustfund(trustFund);

					if(UpdateAmount){
						setListamountToNull();
						requestAmount();
						UpdateAmount = false;
					}
					valueBefore = value;
				}

				// The restore flag covers only a single selection, so it is cleared whether or not
				// a query ran.
				RestoreDebt = false;

			}
		};
		destinationCollapsibleUnit = new ReasonOptionTrustFundsCollapsibleUnit(R.id.destinationCollapsibleComponent, this, false, true);
		amountCollapsibleUnit = new TrustFundAmountOptionCollapsibleUnit(R.id.amountCollapsibleComponent, this);


		// The units are passed in the order source, reason, amount, which is the order in which
		// they appear on the form.
		super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit);
	}
	@Override
	public void onResume() {
		super.onResume();

		final Session session = getSession();
		final ArrayList<String> screenName = new ArrayList<>();
		screenName.add("inicio");
		screenName.add("login");
		screenName.add("operaciones");
		screenName.add("anticipo fideicomiso");
		ToolsTracing.sendDate(screenName, session);
	}

	private void retrieveDebtTrustfund (TrustFund trustFund){
		final BaseTransferOperationProcess process = getProcess();
		final Session session = getSession();
		// The progress indicator stays visible until onNotificationPosted receives a response and
		// hides it.
		if (process != null && session != null) {

			showProgressIndicator();



			final AdvanceTrustFundProcess advanceTrustFundProcess = (AdvanceTrustFundProcess)process;
			final XmlHttpClient.OperationInformation operationInformation = advanceTrustFundProcess.invokeVerifyDebtOperation(trustFund);
			final DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
			// The cast assumes the parsed document is a BaseOperation; it is stored as the
			// session's current confirmation operation.
			session.setCurrentConfirmationOperation((BaseOperation) document);
		}

	}

	private void requestAmount () {
		final BaseTransferOperationProcess process = getProcess();
		final Session session = getSession();
		if (process != null && session != null) {
			// Cache hit: the amount options are rebuilt straight away, with no request and no
			// progress indicator.
			if(getListamount()!=null){
				amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount),getListamount());
			}else {
				showProgressIndicator();
				final AdvanceTrustFundProcess advanceTrustFundProcess = (AdvanceTrustFundProcess) process;
				final XmlHttpClient.OperationInformation operationInformation = advanceTrustFundProcess.invokeAmountOperation();
				final DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
				session.setCurrentConfirmationOperation((BaseOperation) document);
			}
		}
	}

	@Override
	public void onFormViewCreated() {

		List sourceCrediTrustFundList = null;
		Double monDisponible = null;
		final AdvanceTrustFundProcess process = this.getProcess();
		if (process != null) {
			final Session session = this.getSession();
			sourceCrediTrustFundList = process.getSourceTrustFundsForAdvance(session);
			// The return value is ignored; only the call's effect on the process matters here.
			process.getDestinationFunds(session);
			monDisponible = process.getMonDisponible();
		}

		if (sourceCollapsibleUnit != null) {
			sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceCrediTrustFundList);
		}

		if (destinationCollapsibleUnit != null) {
			destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.reason), null);
			// The reason unit is used only to pick an option, so its amount field and included
			// item are hidden.
			destinationCollapsibleUnit.getAmountEditText().setVisibility(View.GONE);
			destinationCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
			// Adds reasons the process already holds, such as after a restoration; on a first
			// launch the list is null and the unit stays empty until the debt response arrives.
			requestReason();
		}

		if (amountCollapsibleUnit != null) {
			this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, this.getString(R.string.amount));
			requestAmount();
			View mssg01TestView = amountCollapsibleUnit.getIteminclude();
			// The available-amount message is set only when the process already knows that amount.
			if (monDisponible != null){
				Mssg01Item.setData(mssg01TestView,  getString(R.string.available_advance_amount, monDisponible));

			}
		}

		if (acceptButton!=null){
			acceptButton.setOnClickListener(this);
		}
	}
	/**
	 * Returns null in every case; callers depend only on its side effect of adding the process
	 * reasons to the reason unit.
	 */
	private List<Reasons> requestReason() {
		final AdvanceTrustFundProcess process = this.getProcess();
		final List<Reasons> listReason = process.getReason();

		if(listReason != null){
			destinationCollapsibleUnit.addItemFromCollection(listReason);
		}
		return null;
	}

	@Override
	public void onFormInitialization () {
		final Session session = this.getSession();
		final AdvanceTrustFundProcess process = this.getProcess();

		if (process != null && session != null) {
			// This is set before setProduct so that an onSelectItem call for the restored fund
			// skips the debt query; onSelectItem then clears the flag.
			RestoreDebt = true;
			String destinationFundId = process.getDstProductId();
			if (!TextUtils.isEmpty(destinationFundId)) {
				final TrustFundList trustFundList = session.getTrustFundList();
				if (trustFundList != null && this.sourceCollapsibleUnit != null) {
					final TrustFund trustFund = trustFundList.getTrustFundFromFundIdentifier(destinationFundId);
					this.sourceCollapsibleUnit.setProduct(trustFund);
				}
			}

		}
	}

	@Override
	protected void onFormRestoration() {
		final Session session = this.getSession();
		final AdvanceTrustFundProcess process = this.getProcess();

		if (process != null && session != null) {
			// Rebuilds the units from values saved in the process by earlier responses and by
			// setProcessData; the fund's amounts are shown only when both the available and the
			// full amount are known.
			TrustFund trustFund = process.getTrustFund();
			List<Double> amount = process.getListamount();
			List<Reasons> reasonList = process.getReason();
			final Double monDisponible = process.getMonDisponible();
			final Double monFull = process.getMonFull();

			Double amountSelected = process.getAmount();
			String benefy = process.getDstProductId();
			

			if (trustFund != null && this.sourceCollapsibleUnit != null) {
				this.sourceCollapsibleUnit.setProduct(trustFund);
				if (monDisponible != null && monFull != null){
					this.sourceCollapsibleUnit.onDataCardSelected(monDisponible,monFull);
				}
			}
			// A saved reason id is applied only if the reason list exists, and a saved amount only
			// if the amount list exists, so that each value matches options the unit can show.
			if (reasonList != null){
				destinationCollapsibleUnit.setAmount(benefy);
			}
			if (amount != null){
				amountCollapsibleUnit.setAmount(amountSelected);
			}

		}
	}

	@SuppressWarnings("unused")
	private String calculateHint() {
		String hint = null;
		final AdvanceTrustFundProcess process = this.getProcess();
		if (process != null) {
			final Double minimumAmount = process.getMinimumAmount();
			// With no maximum passed, the hint is built from the minimum amount alone.
			final Double maximumAmount = null;
			hint = Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
		}
		return hint;
	}

	@Override
	public void onClick (View v) {
		// The comparison is by reference, so only the accept button goes on, and only after
		// validation passes.
		if (v == acceptButton && this.validateFields()) {
			ToolsTracing.sendOperationStepAction(1, "paso1:datos anticipo", "operaciones;operaciones:fideicomisos+anticipo");
			continueOperation();
		}
	}

	private void doInvokeOperationSimulation () {
		final AdvanceTrustFundProcess process = this.getProcess();
		if (process != null) {
			this.showProgressIndicator();
			process.invokeOperationSimulation();
		}
	}
	private boolean validateFields() {
		boolean validFields = false;
		final AdvanceTrustFundProcess process = this.getProcess();
		if (process != null) {
			// Unit values are written into the process before validation, so the process keeps the
			// current input even when validation fails.
			this.setProcessData(process);
			final AdvanceTrustFundProcess.ValidationResult result = process.validate(getSession());
			if (result == AdvanceTrustFundProcess.ValidationResult.OK) {
				validFields = true;
			} else {
				this.showError(result);
			}
		}
		return validFields;
	}

	private void setProcessData(AdvanceTrustFundProcess process) {
		final Session session = this.getSession();
		if (session != null && process != null && this.sourceCollapsibleUnit != null && this.destinationCollapsibleUnit != null && this.amountCollapsibleUnit != null) {
			final TrustFund trustFund = this.sourceCollapsibleUnit.getProduct();
			final String sourceProductId = (trustFund != null) ? trustFund.getProductId() : null;

			// The cast assumes the reason unit returns a String id; that id becomes the
			// destination product id, which the confirmation screen uses to look up the reason
			// text.
			final String reasonId = (String) this.destinationCollapsibleUnit.getCurrentValue();
			final Double amount = this.amountCollapsibleUnit.getAmountEditText().getDecimal();

			// An advance has no source IBAN, so null is stored in every case.
			final String sourceIbanNumber=null;


			process.setTrustFund(trustFund);
			process.setSrcAccountId(sourceProductId);
			process.setDstProductId(reasonId);
			process.setAmount(amount);
			process.setSourceIbanNumber(sourceIbanNumber);
		}
	}
	private void showError (AdvanceTrustFundProcess.ValidationResult result) {
		// Each failure shows a message, and most also mark the unit at fault;
		// MISSING_DESTINATION_FUND shows only the message, and any result not listed is ignored.
		switch (result) {

		case MIN_AMOUNT:
			this.showErrorMessage(null, this.getString(R.string.min_amount_advance));
			this.amountCollapsibleUnit.showAmountError();
			break;

		case INVALID_AMOUNT:
			this.showErrorMessage(null, this.getString(R.string.ct002));
			this.amountCollapsibleUnit.showEmptyOptionError();
			break;

		case SMALLER_AMOUNT: {
			final AdvanceTrustFundProcess process = this.getProcess();
			if (process != null) {
				// The process minimum amount goes into the message, so the user sees the threshold
				// that was not met.
				final Double amount = process.getMinimumAmount();
				final String errorMessage = Tools.getSmallerAmountErrorMessageForProducts(this.getSession(), amount);
				this.showErrorMessage(null, errorMessage);
				this.amountCollapsibleUnit.showEmptyOptionError();
			}
			break;
		}

		case MISSING_DESTINATION_FUND:
			this.showErrorMessage(null, this.getString(R.string.msg014));
			break;

		case MISSING_SOURCE_ACCOUNT:
			this.showErrorMessage(null, this.getString(R.string.msg002));
			this.sourceCollapsibleUnit.showEmptyProductError();
			break;

		case MISSING_SOURCE_OTHER_ACCOUNT:
			this.showErrorMessage(null, this.getString(R.string.missing_origin_account_number));
			this.sourceCollapsibleUnit.showEmptyProductError();
			break;

			case MISSING_REASON:
				this.showErrorMessage(null, this.getString(R.string.reason_empty));
				this.destinationCollapsibleUnit.showEmptyOptionError();
				break;
		default:
			break;
		}
	}
	
	private void continueOperation () {
		// The keyboard is closed before the screen is replaced, so it does not stay open over the
		// confirmation fragment.
		this.closeKeyboard();
		final AdvanceTrustFundProcess process = this.getProcess();
		if (process != null) {
			this.navigateToFragment(AdvanceTrustFundConfirmationFragment.newInstance(process.getId()));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle Methods block
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onClosing () {
		this.traceUserInteraction("appStandaloneAbortContributeFundsData"); 
	}

	///////////////////////////////////////////////////////////////////////////
	// Connection Methods block
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onNotificationPosted (String notification, Object arg) {
		super.onNotificationPosted(notification, arg);
		hideProgressIndicator();

		// Only two operations are handled here; any other notification is left to the superclass.
		if(RetrieveConsultAdvanceXmlOperation.OPERATION_ID.equals(notification)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(arg);
			if (document instanceof RetrieveConsultAdvanceXmlOperation) {
				final RetrieveConsultAdvanceXmlOperation response = (RetrieveConsultAdvanceXmlOperation) document;
				final AdvanceTrustFundProcess process = this.getProcess();
				if (process != null) {
					// An error code of "0" means success; any other code ends the activity.
					if(response.getErrorCode().equals("0")){
						process.setMonDisponible(response.getMonDisponible());
						process.setMonFull(response.getMonFull());
						// These values are kept in the process so onFormRestoration and the
						// confirmation screen can read them later.
						process.setReason(response.getReasonsList());

						sourceCollapsibleUnit.onDataCardSelected(response.getMonDisponible(), response.getMonFull());

						// With reasons, the warning is hidden and the options are added; without
						// them, the old options are cleared and a warning explains that no reason
						// is available.
						if(response.getReasonsList() !=null ) {
							destinationCollapsibleUnit.hideWarningLayout();
							this.destinationCollapsibleUnit.addItemFromCollection(response.getReasonsList());
							this.destinationCollapsibleUnit.setEnableShowWarningReasons(false);
						} else {
							this.destinationCollapsibleUnit.clearRadioGroup();
							this.destinationCollapsibleUnit.showWarningLayoutWithMessage(getString(R.string.no_reasons_advance_error) ,getActivity());
							this.destinationCollapsibleUnit.setEnableShowWarningReasons(true);
						}

						// The message uses the available amount just stored in the process, so it
						// always matches the response.
						this.amountCollapsibleUnit.setMessage(getString(R.string.available_advance_amount, process.getMonDisponible()));
					} else {

						final FragmentActivity activity = getActivity();
						if(activity != null) {
							// On failure the activity reports RESULT_OK with its own intent and
							// finishes, and the server result message is then processed.
							activity.setResult(Activity.RESULT_OK, activity.getIntent());
						}
						getActivity().finish();
						processResultMessage(response.getResult());
					}
				}

			}
		}else if(RetrieveListAmountXmlOperation.OPERATION_ID.equals(notification)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(arg);
			if (document instanceof RetrieveListAmountXmlOperation) {
				final RetrieveListAmountXmlOperation response = (RetrieveListAmountXmlOperation) document;
				final AdvanceTrustFundProcess process = this.getProcess();

				if (process != null) {
					if(response.getErrorCode().equals("0")){
						// The list is stored both in the process, for restoration, and in the
						// fragment cache, for later calls to requestAmount.
						process.setListamount(response.getListAmount()); 
						// The old options are removed before rebuilding, so switching funds does
						// not pile up duplicate amount choices.
						amountCollapsibleUnit.clearViewsCustomRadioGroup();
						this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, this.getString(R.string.amount),response.getListAmount());
						// Hides the included message view that onFormViewCreated filled with the
						// available amount.
						this.amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
						this.setListamount(response.getListAmount());
					}
				}
			}
		}


	}

	private void showContactListDialogFragment () {
		final FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			final ContactListDialogFragment contactListDialogFragment = ContactListDialogFragment.newInstance(true, false);
			contactListDialogFragment.show(fragmentManager, ContactListDialogFragment.TAG);
		}
	}

	@Override
	public void onContactListButtonClicked () {
	}
	

	public void setListamount(List<Double> listamount) {
		this.listamount = listamount;
	}

	/**
	 * Forces the next requestAmount call to query the service; onSelectItem uses this when the
	 * source fund changes.
	 */
	private void setListamountToNull() {
		this.listamount = null;
	}

	public List<Double> getListamount() {
		return listamount;
	}

	@Override
	protected void openFirstEmptyUnit() {
		// Opens the source unit in every case, without checking which unit is actually empty.
		sourceCollapsibleUnit.open();
	}

}
