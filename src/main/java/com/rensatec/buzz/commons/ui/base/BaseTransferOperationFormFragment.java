/*
 * Base for transfer forms. After each resume it waits for the accept button's next layout pass,
 * then runs a setup chain that ends in onOperationSetupCompleted, which subclasses override. The
 * chain asks the process whether account limits are needed, then whether card limits are needed,
 * and shows a progress indicator while either request runs. Results come back through
 * onNotificationPosted, keyed by operation id. Each parsed response goes to processResponse
 * together with a runnable that starts the next step.
 */
package com.rensatec.buzz.commons.ui.base;

import android.view.View;
import android.view.ViewTreeObserver;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountsLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

@SuppressWarnings("unchecked")
public abstract class BaseTransferOperationFormFragment<P extends BaseTransferOperationProcess>
		extends BaseOperationFormFragment<P>
		implements BaseCollapsibleUnit.BaseCollapsibleUnitListener{

	/**
	 * This button's layout pass starts setup; if it is null, setup never begins.
	 */
	@Restore
	@ViewById(R.id.acceptButton)
	protected CustomButton acceptButton;
	/**
	 * Never assigned in this class; getIdFragment only exposes it.
	 */
	protected String idFragment;

	@Override
	public void onResume() {
		super.onResume();
		// Every resume registers a new one-shot listener, so setup runs again after each resume.
		this.requestFormViewLayout(acceptButton);
	}

	private void requestFormViewLayout(final View formView) {

		if (formView != null) {

			ViewTreeObserver treeObserver = formView.getViewTreeObserver();

			if (treeObserver != null) {

				treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// The observer is read again because the one taken at registration may no
						// longer be alive. If the current one is not alive, the listener stays
						// registered and waits for a later layout.
						ViewTreeObserver currentTreeObserver = formView.getViewTreeObserver();

						if (currentTreeObserver != null && currentTreeObserver.isAlive()) {
							ToolsDeprecation.removeOnGlobalLayoutListener(currentTreeObserver, this);
							onFormViewLayout();
						}
					}
				});
			}
		}
	}

	/**
	 * Without a process this returns false, so no fetch is started.
	 */
	private boolean requiresAccountsLimitsRetrieval() {

		boolean requires = false;

		P process = getProcess();

		if (process != null) {

			requires = process.requiresAccountsLimitsRetrieval();
		}

		return requires;
	}

	private void invokeRetrieveAccountsLimitsOperation() {

		P process = getProcess();

		if (process != null) {

			this.showProgressIndicator();
			process.invokeRetrieveAccountsLimitsOperation();
		}
	}

	private boolean requiresCardsLimitsRetrieval() {

		boolean requires = false;

		P process = getProcess();

		if (process != null) {

			requires = process.requiresCardsLimitsRetrieval();
		}

		return requires;
	}

	private void invokeRetrieveCardsLimitsOperation() {

		P process = getProcess();

		if (process != null) {

			this.showProgressIndicator();
			process.invokeRetrieveCardsLimitsOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String notificationId,
									  Object arg) {

		// The indicator is hidden for every notification, including unrelated ids and responses of
		// the wrong type.
		this.hideProgressIndicator();

		JSONParser jsonParser;

		if (RetrieveAccountsLimitsJsonOperation.OPERATION_ID.equals(notificationId)) {

			jsonParser = JSONParserResponse.getJSONParser(arg);

			if (jsonParser instanceof RetrieveAccountsLimitsJsonOperation) {

				RetrieveAccountsLimitsJsonOperation operation = (RetrieveAccountsLimitsJsonOperation) jsonParser;
				this.resetCurrentOperation(operation);

				// The runnable passed to processResponse is the continuation: card limits if the
				// process needs them, otherwise completion.
				this.processResponse(operation, new Runnable() {

					@Override
					public void run() {

						if (requiresCardsLimitsRetrieval()) {

							invokeRetrieveCardsLimitsOperation();

						} else {

							onOperationSetupCompleted();
						}
					}
				});
			}

		} else if (RetrieveCardsLimitsJsonOperation.OPERATION_ID.equals(notificationId)) {

			jsonParser = JSONParserResponse.getJSONParser(arg);

			if (jsonParser instanceof RetrieveCardsLimitsJsonOperation) {

				RetrieveCardsLimitsJsonOperation operation = (RetrieveCardsLimitsJsonOperation) jsonParser;
				this.resetCurrentOperation(operation);

				this.processResponse(operation, new Runnable() {

					@Override
					public void run() {

						onOperationSetupCompleted();
					}
				});
			}

		}
	}

	/**
	 * Example: a process needing only card limits skips to the cards request, and its response
	 * then completes setup.
	 */
	private void onFormViewLayout() {

		// Setup completes at once unless the process needs account or card limits.
		if (requiresAccountsLimitsRetrieval()) {

			this.invokeRetrieveAccountsLimitsOperation();

		} else if (requiresCardsLimitsRetrieval()) {

			this.invokeRetrieveCardsLimitsOperation();

		} else {

			this.onOperationSetupCompleted();
		}
	}

	/**
	 * Empty hook that subclasses override; it runs at the end of the setup chain.
	 */
	public void onOperationSetupCompleted() {

	}

	public String getIdFragment() {
		return idFragment;
	}
}
