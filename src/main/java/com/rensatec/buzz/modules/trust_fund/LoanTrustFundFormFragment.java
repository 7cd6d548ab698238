/*
 * Drives the trust-fund loan request form through three collapsible units (source fund, reason and
 * amount) backed by a LoanTrustFundProcess. Choosing a source fund can start a debt-check request,
 * and changing to a different fund also re-requests the amount options. Server replies arrive in
 * onNotificationPosted, which stores available amounts, reasons and amount options on the process
 * and refreshes the units. The fields valueBefore, UpdateAmount and RestoreDebt decide when a
 * selection callback really calls the server. On accept, unit values are copied into the process,
 * validated, and on success the confirmation fragment is opened with the process id.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveConsultLoandXmlOperation;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class LoanTrustFundFormFragment extends BaseOperationFormFragment<LoanTrustFundProcess>
		implements View.OnClickListener {

	public static final String TAG = LoanTrustFundFormFragment.class
			.getCanonicalName();

	/**
	 * Tags handed to each unit's onFormViewCreated, one per unit: source, reason (destination) and
	 * amount.
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
	private TrustFundCollapsibleUnit sourceCollapsibleUnit;
	private ReasonOptionTrustFundsCollapsibleUnit destinationCollapsibleUnit;
	private TrustFundAmountOptionCollapsibleUnit amountCollapsibleUnit;
	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	/**
	 * Last source value that started a debt request; while it is non-null, reselecting the same
	 * value does nothing.
	 */
	Object valueBefore;
	/**
	 * Cached amount options: when non-null, requestAmount rebuilds the unit from it instead of
	 * calling the server; it is cleared when the source fund changes.
	 */
	private List<Double> listamount;
	/**
	 * Set when a selection differs from valueBefore, so that selection also refetches the amount
	 * list once.
	 */
	Boolean UpdateAmount = false;
	/**
	 * Set by onFormInitialization so that the next onSelectItem call skips the debt request; that
	 * call then clears it.
	 */
	Boolean RestoreDebt = false;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_loand_trust_fund;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.loand_request);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		sourceCollapsibleUnit = new TrustFundCollapsibleUnit(
				R.id.sourceCollapsibleComponent, this, true) {

			@Override
			public void onSelectItem(Object value, String cloneName) {
				// Trace: the first pick A has valueBefore null, so the debt request runs and
				// valueBefore becomes A without an amount refetch. Picking A again does nothing.
				// Picking B resets valueBefore and sets UpdateAmount, so the debt request runs,
				// the amount cache is cleared and requestAmount fetches a fresh list.
				if (valueBefore != null) {
					if (!valueBefore.equals(value)) {
						valueBefore = null;
						UpdateAmount = true;
					}
				}
				if (!RestoreDebt && valueBefore == null) {
					TrustFundList productList = getSession().getTrustFundList();
					TrustFund product = productList
							.getTrustFundFromFundIdentifier(value.toString());
					retrieveDebtTrustfund(product);
					// Clears the reason unit's amount text, since it belonged to the previously
					// selected fund.
					destinationCollapsibleUnit.setAmount("");
					if (UpdateAmount) {
						setListamountToNull();
						requestAmount();
						UpdateAmount = false;
					}
					valueBefore = value;
				}
				// Cleared on every call, so RestoreDebt suppresses only one selection.
				RestoreDebt = false;
			}
		};

		destinationCollapsibleUnit = new ReasonOptionTrustFundsCollapsibleUnit(
				R.id.destinationCollapsibleComponent, this, false, true);

		amountCollapsibleUnit = new TrustFundAmountOptionCollapsibleUnit(
				R.id.amountCollapsibleComponent, this);

		// The units go to the base class in source, destination, amount order.
		super.onCreate(savedInstanceState, sourceCollapsibleUnit,
				destinationCollapsibleUnit, amountCollapsibleUnit);
	}

	/**
	 * Makes onResume leave the units open on the first resume and close them only when the user
	 * comes back to this fragment.
	 */
	boolean firstTime = true;

	@Override
	public void onResume() {
		super.onResume();

		Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();

		// Screen path sent for analytics tracing.
		path.add("inicio");
		path.add("login");
		path.add("operaciones");
		path.add("prestamo fideicomiso");
		ToolsTracing.sendDate(path, session);

		if (!firstTime) {
			sourceCollapsibleUnit.close();
			destinationCollapsibleUnit.close();
			amountCollapsibleUnit.close();
		} else
			firstTime = false;

	}

	/**
	 * Starts the debt-verification call for the chosen fund with a progress indicator, which
	 * onNotificationPosted hides. Nothing happens without a process and a session.
	 */
	private void retrieveDebtTrustfund(TrustFund product) {
		BaseTransferOperationProcess process = getProcess();
		Session session = getSession();
		if (process != null && session != null) {

			showProgressIndicator();

			LoanTrustFundProcess processAdvanceTF = (LoanTrustFundProcess) process;

			XmlHttpClient.OperationInformation operationInformation = processAdvanceTF
					.invokeVerifyDebtOperation(product);

			DocumentParser documentParser = DocumentParserResponse
					.getDocumentParser(operationInformation);

			// The parser from the call is stored on the session as the current confirmation
			// operation, cast to BaseOperation.
			session.setCurrentConfirmationOperation((BaseOperation) documentParser);
		}
	}

	/**
	 * Uses the cached amount list when there is one. Otherwise it calls the amount operation,
	 * whose RetrieveListAmountXmlOperation reply fills the unit and the cache.
	 */
	private void requestAmount() {
		BaseTransferOperationProcess process = getProcess();
		Session session = getSession();
		if (process != null && session != null) {

			if (getListamount() != null) {
				amountCollapsibleUnit.onFormViewCreated(
						AMOUNT_UNIT_TAG,
						getString(R.string.amount), getListamount());
			} else {
				showProgressIndicator();

				LoanTrustFundProcess processAdvanceTF = (LoanTrustFundProcess) process;

				XmlHttpClient.OperationInformation operationInformation = processAdvanceTF
						.invokeAmountOperation();

				DocumentParser documentParser = DocumentParserResponse
						.getDocumentParser(operationInformation);

				session.setCurrentConfirmationOperation((BaseOperation) documentParser);
			}
		}
	}

	@Override
	public void onFormViewCreated() {
		// Stays null when there is no process, so the source unit is then built with a null list.
		List<TrustFund> originTrustFunds = null;
		LoanTrustFundProcess process = getProcess();
		if (process != null) {
			Session session = getSession();
			originTrustFunds = process.getSourceTrustFundsForAdvance(session);
		}
		if (sourceCollapsibleUnit != null)
			sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
					getString(R.string.origin), originTrustFunds);

		// dest id Reason
		if (destinationCollapsibleUnit != null) {
			destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
					getString(R.string.reason));
			destinationCollapsibleUnit.getAmountEditText().setVisibility(
					View.GONE);// hide amount view
			destinationCollapsibleUnit.getIteminclude().setVisibility(
					View.GONE);// hide alert view

			// Adds any reasons the process already holds, for example restored ones.
			requestReason();

		}
		// amount
		if (amountCollapsibleUnit != null) {
			// The unit is first built without options; requestAmount then fills them, from the
			// cache or from the server.
			amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
			requestAmount();
			View messageInclude = amountCollapsibleUnit.getIteminclude();

			// Shows the available loan amount using the value currently stored on the process.
			Mssg01Item.setData(messageInclude,
					getString(R.string.available_loan_amount, process.getMonDisponible()));
		}

		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	/**
	 * Fills the reason unit from the reasons the process already holds; nothing is added when
	 * there are none. The caller ignores the returned value.
	 */
	private List<Reasons> requestReason() {

		LoanTrustFundProcess process = getProcess();

		List<Reasons> details = process.getReason();

		if (details != null) {
			destinationCollapsibleUnit.addItemFromCollection(details);

		}
		return null;
	}

	@Override
	public void onFormInitialization() {

		Session session = getSession();

		LoanTrustFundProcess process = getProcess();
		if (process != null && session != null) {

			// Set before setProduct so that the selection callback does not start another debt
			// request for the restored fund.
			RestoreDebt = true;

			String productId = process.getDstProductId();

			if (!TextUtils.isEmpty(productId)) {

				TrustFundList productList = session.getTrustFundList();
				if (productList != null && sourceCollapsibleUnit != null) {

					TrustFund product = productList
							.getTrustFundFromFundIdentifier(productId);
					sourceCollapsibleUnit.setProduct(product);
				}
			}
		}
		// The source unit is opened even when the process or session is missing.
		sourceCollapsibleUnit.open();

	}

	@Override
	protected void onFormRestoration() {

		// Repopulates the units from values saved on the process. The card amounts are shown only
		// when both the available and the full amount are present.
		Session session = getSession();

		LoanTrustFundProcess process = getProcess();

		if (process != null && session != null) {

			TrustFund product = process.getTrustFund();
			List<Double> listamount = process.getListamount();
			List<Reasons> reasons = process.getReason();
			Double monDisponible = process.getMonDisponible();
			Double Amountfull = process.getMonFull();
			Double saveamount = process.getAmount();
			// The reason id is kept in the process's DstProductId, because setProcessData stores
			// the selected reason there.
			String IDreason = process.getDstProductId();

			if (product != null && sourceCollapsibleUnit != null) {
				sourceCollapsibleUnit.setProduct(product);
				if (monDisponible != null && Amountfull != null)
					sourceCollapsibleUnit.onDataCardSelected(monDisponible,
							Amountfull);
			}

			if (reasons != null)
				destinationCollapsibleUnit.setAmount(IDreason);

			if (listamount != null)
				amountCollapsibleUnit.setAmount(saveamount);
		}

	}

	/**
	 * Builds an amount hint from the process minimum only; the maximum is passed as null.
	 */
	private String calculateHint() {
		String rv = null;
		LoanTrustFundProcess process = getProcess();
		if (process != null) {
			Double minimumAmount = process.getMinimumAmount();
			Double maximumAmount = null;
			rv = Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
		}
		return rv;
	}

	@Override
	public void onClick(View view) {

		// Only the accept button acts: after a passing validation it traces step 1 and moves on to
		// confirmation.
		if (view == acceptButton) {
			if (validateFields()) {
				ToolsTracing.sendOperationStepAction(1, "paso1:datos prestamo", "operaciones;operaciones:fideicomisos+prestamo");
				continueOperation();
			}
		}
	}

	@SuppressWarnings("unused")
	private void doInvokeOperationSimulation() {

		LoanTrustFundProcess process = getProcess();
		if (process != null) {

			showProgressIndicator();

			process.invokeOperationSimulation();
		}
	}

	/**
	 * The form is copied into the process first, because validate checks the process state and not
	 * the views.
	 */
	private boolean validateFields() {

		boolean rv = false;
		LoanTrustFundProcess process = getProcess();
		if (process != null) {
			setProcessData(process);

			LoanTrustFundProcess.ValidationResult validationResult = process.validate(getSession());

			if (validationResult == LoanTrustFundProcess.ValidationResult.OK) {
				rv = true;
			} else {
				showError(validationResult);
			}
		}
		return rv;
	}

	/**
	 * Does nothing unless the session, the process and all three units exist. The reason unit's
	 * current value is cast to String and saved as the destination product id, and the source IBAN
	 * is always set to null.
	 */
	private void setProcessData(LoanTrustFundProcess process) {
		Session session = getSession();
		if (session != null && process != null && sourceCollapsibleUnit != null
				&& destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {

			TrustFund sourceProduct = sourceCollapsibleUnit.getProduct();
			String srcProductId = sourceProduct != null ? sourceProduct
					.getProductId() : null;

			String reasonId = (String) destinationCollapsibleUnit
					.getCurrentValue();

			// setting amount
			Double amount = amountCollapsibleUnit.getAmountEditText()
					.getDecimal();
			String sourceIbanNumber = null;
			process.setTrustFund(sourceProduct);
			process.setSrcAccountId(srcProductId);
			process.setDstProductId(reasonId);
			process.setAmount(amount);
			process.setSourceIbanNumber(sourceIbanNumber);

		}
	}

	/**
	 * Maps each validation result to a message and, where there is one, the unit to mark.
	 * MISSING_DESTINATION_FUND only shows a message; any other result falls to default and does
	 * nothing.
	 */
	private void showError(LoanTrustFundProcess.ValidationResult validationResult) {
		switch (validationResult) {
		case MISSING_SOURCE_ACCOUNT:
			showErrorMessage(null, getString(R.string.msg002));
			sourceCollapsibleUnit.showEmptyProductError();
			break;
		case MISSING_SOURCE_OTHER_ACCOUNT:
			showErrorMessage(null, getString(R.string.missing_origin_account_number));
			sourceCollapsibleUnit.showEmptyProductError();
			break;
		case MISSING_DESTINATION_FUND:
			showErrorMessage(null, getString(R.string.msg014));
			break;
		case INVALID_AMOUNT:
			showErrorMessage(null, getString(R.string.ct002));
			amountCollapsibleUnit.showEmptyOptionError();
			break;
		case SMALLER_AMOUNT:
			// The message for a too-small amount is built from the process minimum, so nothing is
			// shown when there is no process.
			LoanTrustFundProcess process = getProcess();
			if (process != null) {
				Double minimumAmount = process.getMinimumAmount();
				String msg = Tools.getSmallerAmountErrorMessageForProducts(
						getSession(), minimumAmount);
				showErrorMessage(null, msg);
				amountCollapsibleUnit.showEmptyOptionError();
			}
			break;
		case MISSING_REASON:
			showErrorMessage(null, getString(R.string.reason_empty_loand));
			destinationCollapsibleUnit.showEmptyOptionError();
			break;
		case MIN_AMOUNT:
			showErrorMessage(null, getString(R.string.min_amount_loand));
			amountCollapsibleUnit.showAmountError();
			break;
		default:
			break;

		}
	}

	/**
	 * Only the process id is passed on, so the confirmation screen reads everything else from the
	 * shared process.
	 */
	private void continueOperation() {
		closeKeyboard();
		LoanTrustFundProcess process = getProcess();
		if (process != null) {
			String processId = process.getId();
			LoanTrustFundConfirmationFragment fragment = LoanTrustFundConfirmationFragment
					.newInstance(processId);
			navigateToFragment(fragment);
		}
	}

	@Override
	public void onClosing() {
		traceUserInteraction("appStandaloneAbortContributeFundsData");
	}

	@Override
	protected void onNotificationPosted(String operationId, Object data) {

		// The base class handles the notification first, then the progress indicator is hidden for
		// any operation id.
		super.onNotificationPosted(operationId, data);
		
        hideProgressIndicator();

		if (RetrieveConsultLoandXmlOperation.OPERATION_ID.equals(operationId)) {
			DocumentParser documentParser = DocumentParserResponse
					.getDocumentParser(data);
			if (documentParser instanceof RetrieveConsultLoandXmlOperation) {
				RetrieveConsultLoandXmlOperation response = (RetrieveConsultLoandXmlOperation) documentParser;

				LoanTrustFundProcess process = getProcess();

				if (process != null) {
					// Error code "0" means success. Any other code finishes the activity with
					// RESULT_OK and then shows the server's result message.
					if (response.getErrorCode().equals("0")) {

						process.setMonDisponible(response.getMonDisponible());
						process.setMonFull(response.getMonFull());
						process.setReason(response.getReasonsList());

						sourceCollapsibleUnit.onDataCardSelected(
								response.getMonDisponible(), response.getMonFull());

						// A null reasons list clears the choices and shows a warning instead of
						// the options.
						if (response.getReasonsList() != null) {
							destinationCollapsibleUnit.hideWarningLayout();
							destinationCollapsibleUnit
									.addItemFromCollection(response
											.getReasonsList());
							destinationCollapsibleUnit
									.setEnableShowWarningReasons(false);
						} else {
							destinationCollapsibleUnit.clearRadioGroup();
							destinationCollapsibleUnit.showWarningLayoutWithMessage(
									getString(R.string.no_reasons_loan_error),
									getActivity());
							destinationCollapsibleUnit
									.setEnableShowWarningReasons(true);
						}

						View messageInclude = amountCollapsibleUnit
								.getIteminclude();

						Mssg01Item.setData(messageInclude,
								getString(R.string.available_loan_amount,
										process.getMonDisponible()));

					} else {

						FragmentActivity activity = getActivity();
						if (activity != null) {
							activity.setResult(Activity.RESULT_OK, activity.getIntent());
						}
						getActivity().finish();

						processResultMessage(response.getResult());

					}
				}
			}
		} else if (RetrieveListAmountXmlOperation.OPERATION_ID
				.equals(operationId)) {
			DocumentParser documentParser = DocumentParserResponse
					.getDocumentParser(data);
			if (documentParser instanceof RetrieveListAmountXmlOperation) {
				RetrieveListAmountXmlOperation response = (RetrieveListAmountXmlOperation) documentParser;

				LoanTrustFundProcess process = getProcess();

				if (process != null) {
					if (response.getErrorCode().equals("0")) {

						// The new options are saved on the process and in the local cache, and the
						// old radio views are cleared before the unit is rebuilt.
						process.setListamount(response.getListAmount());
						amountCollapsibleUnit.clearViewsCustomRadioGroup();
						amountCollapsibleUnit.onFormViewCreated(
								AMOUNT_UNIT_TAG,
								getString(R.string.amount),
								response.getListAmount());
						amountCollapsibleUnit.getIteminclude().setVisibility(
								View.GONE);//hide amount view
						setListamount(response.getListAmount());

					}
				}
			}

		}
	}

	/**
	 * Accessors for the amount cache that requestAmount reads.
	 */
	public void setListamount(List<Double> listamount) {
		this.listamount = listamount;
	}

	public List<Double> getListamount() {
		return listamount;
	}

	private void setListamountToNull() {
		this.listamount = null;
	}

	/**
	 * Reopening always starts at the source unit.
	 */
	@Override
	protected void openFirstEmptyUnit() {
		sourceCollapsibleUnit.open();
	}

}
