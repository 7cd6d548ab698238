/*
 * Confirms a change to a Movistar recharge frequent item held by an
 * UpdateFrequentMovistarRechargeProcess. It shows the alias and the formatted phone number.
 * Accepting starts the process's confirmation operation and stores it on the session. The answer
 * arrives through onNotificationPosted, matched by operation id. A successful response saves the
 * result in the process and opens the summary. Otherwise the in-flight flag is cleared and the
 * user goes back to the form. isInvokingOperation is set before each request and only a failed
 * response clears it, so a second request cannot start while one is in flight.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentMovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentMovistarRechargeConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentMovistarRechargeProcess> {

	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentMovistarRechargeConfirmationFragment";

	/**
	 * Set in doInvokeCurrentOperation and cleared only on a failed response. While it is true,
	 * invokeCurrentOperation does nothing.
	 */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	public static UpdateFrequentMovistarRechargeConfirmationFragment newInstance(String processId) {
		return newInstance(UpdateFrequentMovistarRechargeConfirmationFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final UpdateFrequentMovistarRechargeProcess transferProcess = getProcess();

		if(transferProcess != null) {
			// The container is emptied first so the rows are rebuilt rather than appended on each
			// view creation.
			otherInformationLinearLayout.removeAllViews();

			String alias = transferProcess.getReferencia();
			// In this flow the contract account value holds the phone number that is displayed
			// below.
			String phone = transferProcess.getCuentaContrato();

			if(!TextUtils.isEmpty(alias))
			{
				View viewAlias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(viewAlias, getString(R.string.alias), alias);
				otherInformationLinearLayout.addView(viewAlias, 0);
			}

			if(!TextUtils.isEmpty(phone))
			{
				View viewPhone = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				// The phone row uses the short-title item variant and shows the number through
				// Tools.formatPhoneNumberVE, not as stored.
				LstDat01Item.setShortTitleVariableValue(viewPhone, getString(R.string.cel_number), Tools.formatPhoneNumberVE(phone));
				otherInformationLinearLayout.addView(viewPhone, 1);
			}

			// The accept listener is attached only when a process exists, so there is nothing to
			// confirm without one.
			acceptButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onAcceptButtonClick() {
		doInvokeConfirmationProcedure();
	}

	private void doInvokeConfirmationProcedure() {
		UpdateFrequentMovistarRechargeProcess process = getProcess();
		Session session = getSession();

        // Both the process and the session are needed, because the operation is stored on the
        // session.
        if(process != null && session != null) {
            invokeCurrentOperation();
        }
	}

	@Override
	public String getTitle(final Resources resources) {
		return getString(R.string.modify_frequent);
	}

    /** {@inheritDoc} */
    @Override
    protected void onCompleteConfirmationOperation() {
    	UpdateFrequentMovistarRechargeProcess process = getProcess();
	    if(process != null) {
	        // Goes through the same guarded entry point as the accept button, so this path cannot
	        // start a second request either.
	        invokeCurrentOperation();
	    }
    }


    @Override
	protected void onNotificationPosted(final String notificationId, final Object data) {
        // The progress indicator is hidden for every notification, before the base class handles
        // it and before the id is checked.
        hideProgressIndicator();
        super.onNotificationPosted(notificationId, data);

        if(UpdateFrequentMovistarRechargeXmlOperation.OPERATION_ID.equals(notificationId)) {

		    final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            // The instanceof test also rejects a null parser, so only a real response from this
            // operation is processed.
            if (documentParser instanceof UpdateFrequentMovistarRechargeXmlOperation) {
                final UpdateFrequentMovistarRechargeXmlOperation startTransferOperation = (UpdateFrequentMovistarRechargeXmlOperation) documentParser;
                // The Runnable holds the success path: it stores the operation result in the
                // process and opens the summary for the same process id.
                final boolean success = processResponse(startTransferOperation, new Runnable() {
    				@Override
    				public void run() {
	                    final UpdateFrequentMovistarRechargeProcess process = getProcess();

	                    if(process != null) {
	                        process.setOperationResult(startTransferOperation.getResult());

							UpdateFrequentMovistarRechargeSummaryFragment startTransferSummaryFragment = UpdateFrequentMovistarRechargeSummaryFragment.newInstance(process.getId());
							navigateToFragment(startTransferSummaryFragment);
	                    }
    				}
                }, true, false);

                // On failure the flag is cleared so the user can try again, the keyboard is
                // closed, and the form fragment is shown without the stack fade animation.
                if (success == false) {
                    isInvokingOperation.set(false);
                    closeKeyboard();
					goToFormFragment();
                }
            }
        }
	}

    protected void invokeCurrentOperation() {
        // Requests are dropped while the flag is set, which blocks repeat taps until the response
        // clears it.
        if (isInvokingOperation.get() == false)
            doInvokeCurrentOperation();
    }

    protected void doInvokeCurrentOperation() {
        UpdateFrequentMovistarRechargeProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            // The flag and the progress indicator are set before the request; onNotificationPosted
            // hides the indicator again.
            isInvokingOperation.set(true);
            showProgressIndicator();

            final XmlHttpClient.OperationInformation operationInformation = process.invokeConfirmationOperation();
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationInformation);
            // The parser from the operation information is stored on the session as the current
            // confirmation operation.
            session.setCurrentConfirmationOperation((BaseOperation) documentParser);
        }
    }

	public void goToFormFragment() {
		// Goes back to the form fragment that the process supplies.
		navigateToFragmentWithoutStackFadeAnimation(getProcess().getFormFragment());
	}

    /** {@inheritDoc} */
    @Override
	public boolean requiresConfirmationOnClose() {
	    return true;
	}

    /** {@inheritDoc} */
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}
