/*
 * Confirms a new frequent EDC payment before it is sent. The view lists the alias and the contract
 * number held by the process. Accepting, or the base class completing its confirmation step, sends
 * the confirmation request once. The operation is stored in the session, and the
 * isInvokingOperation flag blocks repeat sends. The matching notification then records the Result
 * and opens the EDC summary, or returns the user to the form when the response is not valid.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentPaymentEDCXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a fragment for confirming a new frequent EDC payment.
 */
public class AddFrequentPaymentEDCConfirmationFragment extends TransferConfirmationFragment<AddFrequentPaymentEDCProcess> {

	/**
	 * Operation in progress.
	 */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    private View mdl04Item;

    /**
	 * Returns a fragment instance.
	 *
	 * @param processId the process id
	 * @return the fragment
	 */
	public static AddFrequentPaymentEDCConfirmationFragment newInstance(String processId) {
		return newInstance(AddFrequentPaymentEDCConfirmationFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
	}

	@Override
	public boolean requiresConfirmationOnClose() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AddFrequentPaymentEDCProcess process = getProcess();

		if (process != null) {
			// Retrieve information from process
			String accountAlias = process.getReferencia();
			String contract = process.getCuentaContrato();

			// Removes every existing child of the layout, so a rebuilt view shows only the rows
			// added below.
			otherInformationLinearLayout.removeAllViews();

			if (!TextUtils.isEmpty(accountAlias)) {
				View lstdat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setShortTitleVariableValue(lstdat01, getString(R.string.alias),
						accountAlias);
				otherInformationLinearLayout.addView(lstdat01, 0);
			}
			if (!TextUtils.isEmpty(contract)) {
				View lstdat02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setShortTitleVariableValue(lstdat02, getString(R.string.contract_number_debit), contract);
				// Appending at the current child count puts the contract row after the alias row
				// when one was added, or at index 0 when the alias is empty; the contract is shown
				// unformatted.
				otherInformationLinearLayout.addView(lstdat02, otherInformationLinearLayout.getChildCount());
			}
			acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	protected void onAcceptButtonClick() {
		// Starts the request only when both process and session exist, and then only through the
		// guarded invoker.
		doInvokeConfirmationProcedure();
	}

	/**
	 * Processes the user confirmation.
	 */
	private void doInvokeConfirmationProcedure() {
		AddFrequentPaymentEDCProcess process = getProcess();
		Session session = getSession();

		if (process != null && session != null) {
			// Invoke confirmation operation
			invokeCurrentOperation();
		}
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.add_frequent);
	}

	@Override
	protected void onCompleteConfirmationOperation() {
		// Follows the same guarded path as accept, so the two triggers together still send at most
		// one pending request.
		AddFrequentPaymentEDCProcess process = getProcess();

		if (process != null) {
			// Invoke confirmation operation
			invokeCurrentOperation();
		}
	}

	/**
	 * Every notification hides the progress indicator and reaches the parent first; only the EDC
	 * create response is handled further here.
	 */
	@Override
	protected void onNotificationPosted(String id, Object data) {
		// Hide progress indicator
		hideProgressIndicator();

		// Let our parent process the notification
		super.onNotificationPosted(id, data);

		if (CreateFrequentPaymentEDCXmlOperation.OPERATION_ID.equals(id)) {
			// Retrieve response document
			DocumentParser document = DocumentParserResponse.getDocumentParser(data);

			// The document must be the EDC create operation itself; a matching id with another
			// document type is ignored.
			if (document instanceof CreateFrequentPaymentEDCXmlOperation) {
				final CreateFrequentPaymentEDCXmlOperation response = (CreateFrequentPaymentEDCXmlOperation) document;

				// Validate response
				boolean valid = processResponse(response, new Runnable() {

					// Passed to processResponse as the success action: it stores the server Result
					// for the summary fragment, then navigates to it by process id.
					@Override
					public void run() {
						AddFrequentPaymentEDCProcess process = getProcess();

						if (process != null) {
							// Register result
							Result result = response.getResult();

							process.setOperationResult(result);

							// Navigate to the result fragment
							navigateToFragment(AddFrequentPaymentEDCSummaryFragment
									.newInstance(process.getId()));
						}
					}
				}, true, false);

				// Check validity
				if (!valid) {
					// Clearing the flag only on an invalid response lets the user resend from the
					// form; after a valid response it stays set.
					isInvokingOperation.set(false);
					closeKeyboard();
					goToFormFragment();
				}
			}
		}
	}

	/**
	 * Invokes the current operation unless one is already in progress.
	 */
	protected void invokeCurrentOperation() {
		// Any call made while the flag is set is dropped silently.
		if (!isInvokingOperation.get()) {
			doInvokeCurrentOperation();
		}
	}

	/**
	 * Performs the current operation invocation.
	 */
	protected void doInvokeCurrentOperation() {
		AddFrequentPaymentEDCProcess process = getProcess();
		Session session = getSession();

		// With a null process or session nothing is sent and the flag stays false; otherwise the
		// flag is set before the request goes out.
		if (process != null && session != null) {
			// Update flag
			isInvokingOperation.set(true);

			// Show progress indicator
			showProgressIndicator();

			// Invoke operation
			XmlHttpClient.OperationInformation operationInformation = process.invokeConfirmationOperation();

			// Cache obtained operation in the session
			DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);

			// The cast requires the parsed document to be a BaseOperation.
			session.setCurrentConfirmationOperation((BaseOperation) document);
		}
	}

	/**
	 * Navigates back to the form fragment.
	 */
	public void goToFormFragment() {
		// Navigates to the form fragment supplied by the process, without the stack fade
		// animation.
		navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
	}
}
