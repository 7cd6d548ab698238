/*
 * Runs the first step of a transfer between the user's own accounts: a form with source,
 * destination and amount collapsible units whose values are read from and written back to the
 * TransferToOwnAccountsProcess returned by getProcess. When the view is created, the units are
 * filled with the process's account lists. On initialization or restoration, the stored selections
 * and amount are pushed back into the units. Choosing a source account re-filters the destination
 * list. Pressing accept, or a setup completion flagged by the process, copies the unit values into
 * the process and validates them. It then either shows the matching error or opens the
 * confirmation fragment for the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;

import java.util.ArrayList;
import java.util.List;

public class TransferToOwnAccountsFormFragment extends
		BaseTransferOperationFormFragment<TransferToOwnAccountsProcess> implements
		View.OnClickListener {

	public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferToOwnAccountsFormFragment";
	/**
	 * The unit tags are built by appending a suffix to TAG, so SOURCE_UNIT_TAG is the fully
	 * qualified class name followed by ".Source".
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

	/**
	 * The three units are created in onCreate and handed to the superclass there; every later
	 * method reads the user's choices from them.
	 */
	private AccountCollapsibleUnit sourceCollapsibleUnit;
	private AccountCollapsibleUnit destinationCollapsibleUnit;
	private AmountCollapsibleUnit amountCollapsibleUnit;
	
	// Control flag: set once the form has been restored
	private boolean close = false;

	public TransferToOwnAccountsFormFragment() {
		super();
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_transfer_to_own_accounts;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.own_transfer);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The units must exist before super.onCreate runs, because the superclass receives them as
		// arguments.
		sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(
				R.id.sourceCollapsibleComponent, this, true);
		destinationCollapsibleUnit = new AccountCollapsibleDestinationUnit(
				R.id.destinationCollapsibleComponent, this, true);
		amountCollapsibleUnit = new AmountCollapsibleUnit(
				R.id.amountCollapsibleComponent, this);
		
		super.onCreate(savedInstanceState, sourceCollapsibleUnit,
				destinationCollapsibleUnit, amountCollapsibleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Session session = getSession();
		
		// An ordered list of screen names is sent with the session on every resume, not only on
		// first display.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("inicio");
		arrayList.add("login");
		arrayList.add("cuentas");
		arrayList.add("operaciones");
		arrayList.add("transferencia propias banco");
		
		ToolsTracing.sendDate(arrayList, session);
	}
	
	@Override
	public void onFormViewCreated() {
		List<BankAccount> sourceBankAccounts = null;
		List<BankAccount> destinationBankAccounts = null;

		TransferToOwnAccountsProcess ownProcess = getProcess();
		if (ownProcess != null) {
			sourceBankAccounts = ownProcess.getSourceAccounts();

			// Only the first source account decides the initial destination list; a null or empty
			// source list passes null to getDestinationAccounts.
			BankAccount sourceBankAccount = (sourceBankAccounts != null && sourceBankAccounts
					.size() > 0) ? sourceBankAccounts.get(0) : null;

			destinationBankAccounts = ownProcess
					.getDestinationAccounts(sourceBankAccount);
		}

		// If there is no process, both account lists stay null and are passed to the units that
		// way.
		if (sourceCollapsibleUnit != null) {
			sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
					getString(R.string.origin_title), sourceBankAccounts);
		}

		if (destinationCollapsibleUnit != null) {
			destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
					getString(R.string.destination_title),
					destinationBankAccounts);
		}

		if (amountCollapsibleUnit != null) {
			amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG,
					getString(R.string.amount_title));
		}

		// acceptButton is inherited; this fragment handles its clicks in onClick.
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFormInitialization() {
		initializeFormWithProcessData();
	}
	
	// Añadimos el control del restore
	@Override
	protected void onFormRestoration() {
		// On restoration, each unit is closed and close is set before the process data is
		// reapplied. onViewStateRestoration then skips the superclass's view-state restore, so the
		// process values are what the form shows.
		sourceCollapsibleUnit.close();
		destinationCollapsibleUnit.close();
		amountCollapsibleUnit.close();
		close = true;

		initializeFormWithProcessData();
	}
	
	@Override
	protected void onViewStateRestoration() {		
		// Until onFormRestoration has run, the normal superclass view-state restoration still
		// applies.
		if (!close) {
			super.onViewStateRestoration();
		}
	}

	private void initializeFormWithProcessData() {
		Session session = getSession();
		TransferToOwnAccountsProcess ownProcess = getProcess();
		if (session != null && ownProcess != null) {
			String sourceBankAccountIdentifier = ownProcess
					.getSourceAccountId();
			String destinationBankAccountIdentifier = ownProcess
					.getDestinationAccountId();
			Double amount = ownProcess.getAmount();

			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				// A null or empty stored id skips that account. A stored id with no match in the
				// session list still calls setProduct, with whatever
				// getAccountFromAccountIdentifier returns.
				if (!TextUtils.isEmpty(sourceBankAccountIdentifier)) {
					BankAccount sourceBankAccount = bankAccountList
							.getAccountFromAccountIdentifier(sourceBankAccountIdentifier);

					if (sourceCollapsibleUnit != null) {
						sourceCollapsibleUnit.setProduct(sourceBankAccount);
						// The destination list is refreshed for the restored source before the
						// destination selection below is applied, so that selection lands on the
						// refreshed list.
						List<BankAccount> destinationBankAccounts = ownProcess
								.getDestinationAccounts(sourceBankAccount);
						if (destinationCollapsibleUnit != null) {
							destinationCollapsibleUnit
									.setProducts(destinationBankAccounts);
						}
					}
				}

				if (!TextUtils.isEmpty(destinationBankAccountIdentifier)) {
					BankAccount destinationBankAccount = bankAccountList
							.getAccountFromAccountIdentifier(destinationBankAccountIdentifier);
					if (destinationCollapsibleUnit != null) {
						destinationCollapsibleUnit
								.setProduct(destinationBankAccount);
					}
				}
			}

			// The amount is applied whenever session and process exist, even if the session has no
			// account list, and a null amount is passed on unchanged.
			if (amountCollapsibleUnit != null) {
				amountCollapsibleUnit.setAmount(amount);
			}
		}
	}

	@Override
	public void onCollapsibleUnitUserInteraction(
			BaseCollapsibleUnit collapsibleUnit) {
		super.onCollapsibleUnitUserInteraction(collapsibleUnit);

		// Reference comparison: only interaction with this fragment's own source unit re-filters
		// destinations.
		if (collapsibleUnit == sourceCollapsibleUnit) {
			TransferToOwnAccountsProcess ownProcess = getProcess();
			if (ownProcess != null && sourceCollapsibleUnit != null
					&& destinationCollapsibleUnit != null) {
				BankAccount sourceBankAccount = sourceCollapsibleUnit
						.getProduct();

				List<BankAccount> destinationBankAccounts = ownProcess
						.getDestinationAccounts(sourceBankAccount);

				// The destination list is rebuilt each time the source selection changes.
				destinationCollapsibleUnit.setProducts(destinationBankAccounts);
			}
		}
	}

	@Override
	public void onOperationSetupCompleted() {
		TransferToOwnAccountsProcess ownProcess = getProcess();

		// The process flag is read and then cleared with navigateToNextFragment(false), so a later
		// setup completion does not continue again. Continuing still depends on validation
		// passing.
		if (ownProcess != null && ownProcess.navigateToNextFragment()) {
			ownProcess.navigateToNextFragment(false);
			doContinueOperation(false);
		}
	}

	private boolean validateFields() {
		boolean validated = false;

		TransferToOwnAccountsProcess ownProcess = getProcess();
		if (ownProcess != null) {
			// The current unit values are copied into the process first, so validate checks what
			// the user has on screen.
			setProcessData(ownProcess);
			TransferToOwnAccountsProcess.ValidationResult validationResult = ownProcess.validate();
			if (validationResult == TransferToOwnAccountsProcess.ValidationResult.OK) {
				validated = true;
			} else {
				// Any result other than OK goes to showError; validated stays false.
				showError(validationResult);
			}
		}

		return validated;
	}

	private void setProcessData(TransferToOwnAccountsProcess ownProcess) {
		if (ownProcess != null && sourceCollapsibleUnit != null
				&& destinationCollapsibleUnit != null
				&& amountCollapsibleUnit != null) {
			BankAccount sourceBankAccount = sourceCollapsibleUnit.getProduct();
			BankAccount destinationBankAccount = destinationCollapsibleUnit
					.getProduct();

			// An empty unit gives a null id, which validate is left to reject.
			String sourceAccountIdentifier = sourceBankAccount != null ? sourceBankAccount
					.getProductId() : null;
			String destinationAccountIdentifier = destinationBankAccount != null ? destinationBankAccount
					.getProductId() : null;

			Double amount = amountCollapsibleUnit.getAmount();

			String sourceAccountDescription = BankAccountUtils
					.getFriendlyName(sourceBankAccount);
			String destinationAccountDescription = BankAccountUtils
					.getFriendlyName(destinationBankAccount);

			ownProcess.setSourceAccountId(sourceAccountIdentifier);
			ownProcess.setDestinationAccountId(destinationAccountIdentifier);
			ownProcess.setAmount(amount);

			ownProcess.setOriginTitle(sourceAccountDescription);
			ownProcess.setDestinationTitle(destinationAccountDescription);

			// The commission is reset to null on every copy from the form.
			ownProcess.setComission(null);
		}
	}

	private void showError(TransferToOwnAccountsProcess.ValidationResult validationResult) {
		switch (validationResult) {
		case MISSING_SOURCE_ACCOUNT:
			showErrorMessage(null, getString(R.string.msg002));
			sourceCollapsibleUnit.showEmptyProductError();
			break;

		case MISSING_DESTINATION_ACCOUNT:
			showErrorMessage(null, getString(R.string.ct001));
			destinationCollapsibleUnit.showEmptyProductError();
			break;

		case INVALID_AMOUNT:
			showErrorMessage(null, getString(R.string.ct002));
			amountCollapsibleUnit.showAmountError();
			break;

		case MIN_AMOUNT:
			showErrorMessage(null, getString(R.string.transfer_min_amount));
			amountCollapsibleUnit.showAmountError();
			break;

		case SMALLER_AMOUNT:
			// Unlike the other cases, this message comes from Tools, built from the session and
			// the value 1.00, not from a string resource.
			Double number1 = 1.00;
			String message02 = Tools.getSmallerAmountErrorMessageForProducts(
					getSession(), number1);
			showErrorMessage(null, message02);
			amountCollapsibleUnit.showAmountError();
			break;

		// OK and any other result show nothing here.
		default:
			break;
		}

	}

	private void doContinueOperation(boolean animate) {
		if (validateFields()) {
			// Navigation happens only after validateFields returns true; on failure the user stays
			// on the form with the error shown.
			continueOperation(animate);
		}
	}

	private void continueOperation(boolean animate) {
		// The keyboard is closed before navigating. The confirmation fragment receives only the
		// process id and finds the same process through it.
		closeKeyboard();

		TransferToOwnAccountsProcess ownProcess = getProcess();
		if (ownProcess != null) {
			TransferToOwnAccountsConfirmationFragment confirmationFragment = TransferToOwnAccountsConfirmationFragment
					.newInstance(ownProcess.getId());
			if (animate) {
				navigateToFragment(confirmationFragment);
			} else {
				navigateToFragmentNoAnimation(confirmationFragment);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			
			// Tracking nueva transferencia propias banco
			ToolsTracing.sendOperationStepAction(1, "paso1:datos cuentas", "operaciones;operaciones:transferencia+entre mis cuentas");
			doContinueOperation(true);
		}
	}
	
	@Override
	public void onClosing() {
		// An abort interaction is traced when the form closes.
		traceUserInteraction("appStandaloneAbortInternalTransferData");
	}
}
