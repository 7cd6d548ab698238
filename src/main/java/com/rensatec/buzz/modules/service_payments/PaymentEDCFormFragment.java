/*
 * Drives the EDC payment form. Three collapsible units collect the contract number, the debit
 * account and one of the debts to pay, and their values are copied into a
 * PaymentEDCOperationProcess. Opening the amount unit starts a contract lookup through the
 * process. The lookup's notification fills the process debts and the amount options, and the
 * updateAmount flag together with the unit's previous contract number keep an unchanged contract
 * from being looked up again. Accept validates the process and opens
 * PaymentEDCConfirmationFragment, and setting closeCollapse makes all units close when the form
 * resumes. The screen also shows frequent contracts in a dialog and handles their retrieval,
 * editing and deletion.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountOptionServicePaymentsCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ServicePaymentEDCCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.UpdateFrequentEDCPaymentFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeletePaymentEDCFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveContractEDCXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class PaymentEDCFormFragment extends BaseTransferOperationFormFragment<PaymentEDCOperationProcess>
	implements View.OnClickListener, ContactListToServicesFragment.ContactListButtonClicked,
		ContactListToServicesFragment.VerifyButtonClicked {

	public static final String TAG = "com.rensatec.buzz.modules.transfers.PaymentEDCFormFragment";
	/**
	 * The three unit tags are built on TAG and passed to each unit in onFormViewCreated; the
	 * amount tag is also reused whenever the options are rebuilt.
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";


	private AmountOptionServicePaymentsCollapsibleUnit amountCollapsibleUnit;
	private ServicePaymentEDCCollapsibleUnit informationCollapsibleUnit;
	private AccountCollapsibleUnit paymentMethodCollapsibleUnit;
	private ContactListToServicesFragment contactListDialogFragment;
	/**
	 * Debt options in the order due, current, total, which matches the order of the labels given
	 * to the amount unit. It is filled by a successful contract lookup and cleared on a failed
	 * lookup or a reset.
	 */
	ArrayList<Double>  list = new ArrayList<Double>();
	/**
	 * Set to true by a delete from the frequents list and set back to false on form restoration.
	 */
	boolean manualFrequent = false;
	/**
	 * True while the next successful lookup should rebuild the amount options. It is cleared once
	 * they are built, so later notifications for the same contract leave the user's choice alone.
	 */
	private boolean updateAmount = true;
	/**
	 * Set just before moving to confirmation, so that on return onResume closes all three units
	 * and then clears the flag.
	 */
	private boolean closeCollapse = false;

	public static PaymentEDCFormFragment newInstance(String processId) {
		return newInstance(PaymentEDCFormFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_payment_edc;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.payment_edc);
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//unidad contrato edc
		informationCollapsibleUnit = new ServicePaymentEDCCollapsibleUnit(
				R.id.destinationCollapsibleComponent, this,this,this);

		//unidad para cuenta débito
		paymentMethodCollapsibleUnit = new AccountCollapsibleSourceUnit(
			R.id.sourceCollapsibleComponent,this);

		// unidad para montos de deuda
		amountCollapsibleUnit = new AmountOptionServicePaymentsCollapsibleUnit(
			R.id.amountCollapsibleComponent, this, true);

		// The units are created before super.onCreate because the base class receives them as
		// arguments.
		informationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
		super.onCreate(savedInstanceState,informationCollapsibleUnit,paymentMethodCollapsibleUnit,amountCollapsibleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();
		//TRACKING
		Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("pagos de servicios");
		path.add("pago edc");
		ToolsTracing.sendDate(path,session);

		// Closing only after a round trip to confirmation means the user comes back to a collapsed
		// form with the process data unchanged.
		if (closeCollapse) {
			informationCollapsibleUnit.close();
			paymentMethodCollapsibleUnit.close();
			amountCollapsibleUnit.close();
			closeCollapse = false;
		}
	}

	@Override
	public void onFormViewCreated() {
		// Stays null when there is no process, and the source unit is then set up with a null
		// list.
		List<BankAccount> sourceAccounts = null;

		PaymentEDCOperationProcess process = getProcess();
		if (process != null)
			sourceAccounts = process.getSourceAccounts(getSession());

		if (informationCollapsibleUnit != null)
			informationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
					getString(R.string.information_payment),70);

		if (paymentMethodCollapsibleUnit != null)
			paymentMethodCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
					getString(R.string.payment_method_title), sourceAccounts);

		if (amountCollapsibleUnit != null) {
			// On first creation list is empty, so the unit starts with no options until a lookup
			// fills them.
			List<Double> doubles = getAmounts();
			amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG,
				getString(R.string.amount), doubles);
			// The amount cannot be typed: the edit text is hidden and a hint asks for a contract
			// query, because the amount must be one of the returned debts.
			amountCollapsibleUnit.getInformationRequired().setText(R.string.required_consult_edc);
			amountCollapsibleUnit.getAmountEditText().setVisibility(View.GONE);
		}
		if (acceptButton != null)
			acceptButton.setOnClickListener(this);
	}

	/**
	 * Copies list element by element into a new list, so the unit gets its own list rather than
	 * the field itself.
	 */
	private List<Double> getAmounts() {
		List<Double> amounts = new ArrayList<Double>();
		if (!list.isEmpty()){
			int ammountsArray = list.size();
			for(int i = 0; i < ammountsArray ; i++){
				Double option = list.get(i);
				amounts.add(option);
			}
		}

		return amounts;
	}

	@Override
	public void onFormInitialization() {
		Session session = getSession();
		PaymentEDCOperationProcess process = getProcess();

		// Pushes values already held by the process back into the units; each one is skipped when
		// it is empty or null.
		if (process != null && session != null) {
			String sourceProductId = process.getSourceAccountId();
			if (!TextUtils.isEmpty(sourceProductId)) {
				BankAccountList bankAccountList = session.getBankAccountList();
				if (bankAccountList != null) {
					// The account may be null when the identifier is not in the session list, and
					// it is passed on to setProduct as it is.
					BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
					if (paymentMethodCollapsibleUnit != null)
						paymentMethodCollapsibleUnit.setProduct(account);
				}
			}

			//Setea el numero de contrato
			String contractNumber= process.getContractNumber();
			if (!TextUtils.isEmpty(contractNumber)&& informationCollapsibleUnit != null)
				informationCollapsibleUnit.setAccountNumber(contractNumber);

			//Setea el amount
			Double amount = process.getAmount();
			if (amount != null && amountCollapsibleUnit != null)
				amountCollapsibleUnit.setAmount(amount);
		}
	}

	@Override
	protected void onFormRestoration() {
		manualFrequent = false;
		// Restoration reuses the same initialization path after clearing the manual-frequent mark.
		onFormInitialization();
	}
	
	@Override
	public void onOpening(BaseCollapsibleUnit unit) {
		// Opening the amount unit triggers the contract check, and closing the contract unit
		// (below) clears a stale amount summary.
		if (unit.equals(amountCollapsibleUnit)){
			onVerifyCard();
		}
	}

	@Override
	public void onClosing(BaseCollapsibleUnit unit) {
		if (unit.equals(informationCollapsibleUnit)){
			onVerifyAccount();
		}
	}

	@Override
	public void onOperationSetupCompleted() {
		PaymentEDCOperationProcess process = getProcess();
		if (process != null) {
			// Only consumes the flag set by onEditButtonClicked by resetting it to false; no
			// navigation happens here.
			if (process.navigateToNextFragment()) {
				process.navigateToNextFragment(false);
			}
		}
	}

	private boolean validateFields() {
		boolean validated = false;

		PaymentEDCOperationProcess process = getProcess();
		if (process != null) {
			// Unit values are copied into the process first, because validation runs on the
			// process and not on the units.
			setProcessData(process);

			PaymentEDCOperationProcess.ValidationResult result = process.validate();
			if (result == PaymentEDCOperationProcess.ValidationResult.OK)
				validated = true;
			else
				showError(result);
		}

		return validated;
	}

	private void setProcessData(PaymentEDCOperationProcess process) {
		if (process != null && paymentMethodCollapsibleUnit != null
				&& informationCollapsibleUnit != null && amountCollapsibleUnit != null) {
			BankAccount sourceAccount = paymentMethodCollapsibleUnit.getProduct();
			String contractNumber = informationCollapsibleUnit.getContractNumber();
			// The amount unit's current value must be a Double or null for this cast to succeed.
			Double amount = (Double)amountCollapsibleUnit.getCurrentValue();

			// A missing source account leaves the id null, and the process validation then reports
			// it.
			String s = sourceAccount != null ? sourceAccount.getProductId() : null;
			String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);

			process.setSourceAccountId(s);
			process.setOriginTitle(sourceTitle);
			process.setContractNumber(contractNumber);
			process.setAmount(amount);
			process.setCurrency(Tools.getMainCurrencySymbol());
		}
	}

	/**
	 * Shows the message for the result and points at the unit to correct. MISSING_DEBT opens the
	 * amount unit instead of marking it, and INVALID_AMOUNT reuses the same message. Any result
	 * not listed shows nothing.
	 */
	private void showError(PaymentEDCOperationProcess.ValidationResult result) {
		switch (result) {
			case INVALID_CONTRACT_NUMBER:
				showErrorMessage(null, getString(R.string.payment_edc_account_invalid));
				informationCollapsibleUnit.showEmptyProductError();
				break;
			case MISSING_CONTRACT_NUMBER:
				showErrorMessage(null, getString(R.string.msg016));
				informationCollapsibleUnit.showEmptyProductError();
				break;
			case MISSING_SOURCE_ACCOUNT:
				showErrorMessage(null, getString(R.string.missing_account_payment));
				paymentMethodCollapsibleUnit.showEmptyProductError();
				break;
			case MISSING_DEBT:
				showErrorMessage(null, getString(R.string.error_no_debt_payment_selected));
				amountCollapsibleUnit.open();
				break;
			case INVALID_AMOUNT:
				showErrorMessage(null, getString(R.string.error_no_debt_payment_selected));
				amountCollapsibleUnit.showEmptyOptionError();
				break;
			case INSUFFICIENT_BALANCE:
				showErrorMessage(null, getString(R.string.ct022));
				paymentMethodCollapsibleUnit.showEmptyProductError();
				break;
			case SMALLER_BALANCE:
				showErrorMessage(null, getString(R.string.ct023));
				paymentMethodCollapsibleUnit.showEmptyProductError();
				break;
		}
	}
	// send information 
	private void doInvokeOperationSimulation() {
		if (validateFields())
			continueOperation();
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		super.onNotificationPosted(notification, info);

		// The progress indicator is hidden for every notification, including ones this method does
		// not handle.
		hideProgressIndicator();
		//Si el servicio es para consultar datos del contrato
		if (RetrieveContractEDCXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveContractEDCXmlOperation) {
				RetrieveContractEDCXmlOperation response = (RetrieveContractEDCXmlOperation) document;
				PaymentEDCOperationProcess process = getProcess();

				if (process != null) {
					// An error code of "0" marks success; any other value shows the service
					// message and resets the amount unit.
					if (response.getErrorCode().equals("0")) {
						process.setDebtTotal(response.getMonDeudaTotal());
						process.setDebtDue(response.getMonDeudaVencida());
						process.setDebtCurrent(response.getMonDeudaVigente());

						// The label order due, current, total must match the order in which list
						// is filled below.
						amountCollapsibleUnit.setAmountList(new String[]{getString(R.string.debt_due) + " ",getString(R.string.debt_current) + " ",getString(R.string.debt_total) + " "});

						// Example: after the first lookup for contract 123, updateAmount is false,
						// so another notification for 123 keeps the options and the chosen radio
						// button.
						if(updateAmount){
							list.clear();
							list.add(process.getDebtDue());
							list.add(process.getDebtCurrent());
							list.add(process.getDebtTotal());
							amountCollapsibleUnit.addItemFromCollection(AMOUNT_UNIT_TAG,getString(R.string.amount), list);
							amountCollapsibleUnit.getInformationRequired().setVisibility(View.GONE);
							amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
							amountCollapsibleUnit.clearRadioButton();
							updateAmount = false;
							// Marks the contract unit as up to date, so onVerifyAccount and
							// onVerifyCard treat the same number as already checked.
							informationCollapsibleUnit.setUpdateContractNumber(false);
						}
					} else {
						String result =response.getErrorCodeMessage();
						showErrorMessage(null, result);
						// On failure the form returns to its initial amount state and updateAmount
						// is set back to true, so the next successful lookup rebuilds the options.
						// The debt values already stored in the process are left as they are.
						informationCollapsibleUnit.setAlias("");
						amountCollapsibleUnit.getInformationRequired().setVisibility(View.VISIBLE);
						amountCollapsibleUnit.getIteminclude().setVisibility(View.VISIBLE);
						amountCollapsibleUnit.getAmountEditText().setText("");
						amountCollapsibleUnit.addItemFromCollection(AMOUNT_UNIT_TAG,getString(R.string.amount), null);
						updateAmount = true;
						list.clear();
					}
				}
			}
			//Si el servicio es para traer los datos de contactos
		} else if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveServicesFrequentsXmlOperation) {
				RetrieveServicesFrequentsXmlOperation response = (RetrieveServicesFrequentsXmlOperation) document;
				// Asking to show the list opens the dialog, which is the path from the
				// contact-list button. Otherwise the dialog already exists and is refreshed with
				// the reloaded frequents.
				if(response.getIsNeedShowList()){
					showContactListDialogFragment();
				}else{
					contactListDialogFragment.hideProgressIndicator();
					if(response.getErrorCode().equals("0")){
						contactListDialogFragment.reconstructAdapter();
					}else
						contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
				}
			}
		} else if (DeletePaymentEDCFrequentXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof DeletePaymentEDCFrequentXmlOperation) {
				DeletePaymentEDCFrequentXmlOperation response = (DeletePaymentEDCFrequentXmlOperation) document;
				// The operation state is reset before the result is checked, so failed deletes are
				// also reset.
				resetCurrentOperation(response);

				if(response.getErrorCode().equals("0")){
					if(contactListDialogFragment != null)
						contactListDialogFragment.showSuccessMessage("", getString(R.string.delete_frequent_sucess));

					// After a successful delete the frequents are fetched again, and the answer
					// comes back through the frequents notification branch.
					invokeFrequents();

				}else
					contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
			}
		}
	}

	//invocar el servicio de frequentes
	private void invokeFrequents() {
		// Needs the dialog to exist, since it shows its progress indicator before the reload.
		contactListDialogFragment.showProgressIndicator();
		PaymentEDCOperationProcess process = getProcess();
		if (process != null)
			process.invokeRetrieveAccountsContactsOperation(false);
	}
	
	private void continueOperation() {
		closeKeyboard();

		PaymentEDCOperationProcess process = getProcess();
		if (process != null) {
			closeCollapse = true;
			// The commission is cleared and given a fixed currency label before confirmation.
			process.setComission(null);
			process.setComissionCurrency("Bs.");

			navigateToFragment(PaymentEDCConfirmationFragment.newInstance(process.getId()));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == acceptButton) {
			// Traced as step 1 of the EDC payment flow; validation runs right after and may stop
			// here with an error.
			ToolsTracing.sendOperationStepAction(1, "paso1:datos contrato", "operaciones;operaciones:pago de servicios+edc");
			doInvokeOperationSimulation();
		}
	}
	
	@Override
	public void onClosing() {
		traceUserInteraction("appStandaloneAbortTransferData");
	}

	@Override
	public void onContactListButtonClicked() {
		PaymentEDCOperationProcess process = getProcess();
		if (process != null) {
			// When the process still needs the frequents, they are fetched first and the dialog is
			// opened from the notification. Otherwise it opens at once.
			if (process.requiresServicesContactsRetrieval()) {
				showProgressIndicator();
				process.invokeRetrieveAccountsContactsOperation(true);
			} else
				showContactListDialogFragment();
		}
	}

	/**
	 * Este método se invoca al cerrar la unidad del contrato; si el número de contrato cambió o debe actualizarse,
	 * limpia el resumen de la unidad de montos.
	 * */
	private void onVerifyAccount() {
		// The current number must not be null once a previous number exists, because equals is
		// called on it.
		String contractNumber = informationCollapsibleUnit.getContractNumber();
		String prevContractNumber = informationCollapsibleUnit.getPrevContractNumber();

		if (prevContractNumber !=null){
			// For example, changing 123 to 456, or keeping 123 while the unit is flagged for
			// update, clears the amount summary.
			if ( !contractNumber.equals(prevContractNumber) || informationCollapsibleUnit.getUpdateContractNumber()){
				amountCollapsibleUnit.clearSummaryTextView();
			}
		}
	}
	/**
	 * Este método se invoca al abrir la unidad de montos; si el número de contrato no está vacío y es nuevo o cambió,
	 * llama a invokeVerifyContract del Process. Si está vacío, reinicia la consulta de deuda.
	 * */
	@Override
	public void onVerifyCard() {
		String contractNumber = informationCollapsibleUnit.getContractNumber();
		String prevContractNumber = informationCollapsibleUnit.getPrevContractNumber();

		// Example: with no previous number and contract 123, a lookup runs and 123 is stored as
		// previous. Opening again with 123 and no update flag sends no request and keeps
		// updateAmount false. Changing to 456 sends a new lookup with updateAmount true, so its
		// notification rebuilds the options.
		if (!TextUtils.isEmpty(contractNumber)) {
			PaymentEDCOperationProcess process = getProcess();
			if (process != null) {
				if (prevContractNumber == null) {
					showProgressIndicator();
					informationCollapsibleUnit.setPrevContractNumber(contractNumber);
					process.setInformationCollapsibleUnit(informationCollapsibleUnit);
					process.invokeVerifyContract(informationCollapsibleUnit.getContractNumber());
				}  else if (contractNumber.equals(prevContractNumber) && !informationCollapsibleUnit.getUpdateContractNumber()) {
					if (contractNumber.equals(prevContractNumber) || !informationCollapsibleUnit.getUpdateContractNumber()) {
						updateAmount = false;
					}
				}else{
					showProgressIndicator();
					updateAmount = true;
					informationCollapsibleUnit.setPrevContractNumber(contractNumber);
					process.setInformationCollapsibleUnit(informationCollapsibleUnit);
					process.invokeVerifyContract(informationCollapsibleUnit.getContractNumber());
				}
			}
		}else{
			// An empty contract number clears the debts rather than querying.
			resetRequestDebt();
		}

	}


	//LISTA FRECUENTES
	/**
	 *   Este metodo se manda a llamar cuando form cuando se da clic en el boton de contact list_recents.
	 */
	private void showContactListDialogFragment() {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			// A new dialog is created each time, and the contract unit receives both the contact
			// selection and the contact actions.
			contactListDialogFragment = ContactListToServicesFragment.newInstance();
			contactListDialogFragment.setContactSelectedListener(informationCollapsibleUnit);
			contactListDialogFragment.setContactActionListener(informationCollapsibleUnit);
			contactListDialogFragment.setType(Contact.ContactType.EDC);
			contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);
		}
	}
	
	/**
	 * Este método es disparado cuando se da clic en el botón "Editar" de la lista de frecuentes
	 */
	public void onEditButtonClicked(Contact contact) {
		PaymentEDCOperationProcess process = getProcess();
		Bundle bundle = new Bundle();
		// Builds a separate update process for the chosen contact and opens it in
		// OperationActivity with request code 1780. It also sets this process's navigate flag,
		// which onOperationSetupCompleted later resets.
		UpdateFrequentPaymentEDCProcess process2 = UpdateFrequentPaymentEDCProcess.newInstance(getBaseActivity(),contact);
		process.navigateToNextFragment(true);
		UpdateFrequentEDCPaymentFormFragment.loadBundleFromArguments(bundle, process2.getId());

		Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
		iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
		iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",OperationActivity.OperationType.EDIT_FREQUENT_EDC_PAYMENT.ordinal());
		startActivityForResult(iOp,1780);
	}
	
	/**
	 * Este método es disparado cuando se da clic en el botón "Eliminar" de la lista de frecuentes
	 */
	public void onDeleteButtonClicked(Contact contact) {
		manualFrequent = true;

		showProgressIndicator();
		// The contact id and name are sent to the delete operation, and its result comes back
		// through onNotificationPosted.
		String CellPhone = contact.getId();
		String alias = contact.getName();
		DeletePaymentEDCFrequentXmlOperation operation = new DeletePaymentEDCFrequentXmlOperation(getToolBox(),CellPhone,alias);
		invokeOperation(operation);
	}
	
	/**
	 * Este método recibe el resultado de la operación de modificación de frecuente, si fue OK,
	 * realiza nuevamente la consulta de los frequentes para recargar la lista de estos,
	 * luego reconstruye la lista en el componente correspondiente.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result code of 1780 reloads the frequents, with the list shown again once they
		// arrive.
		if (resultCode == 1780) {
			showProgressIndicator();
			
			PaymentEDCOperationProcess process = getProcess();
			process.invokeRetrieveAccountsContactsOperation(true);
		}
	}

	/**
	 * Requires a process, since the debts are cleared on it directly.
	 */
	public void resetRequestDebt(){
		PaymentEDCOperationProcess process = getProcess();
		//Asignar NULL a los valores actuales de deuda
		process.setDebtCurrent(null);
		process.setDebtTotal(null);
		process.setDebtDue(null);
		//Setear el estado inicial del componente
		amountCollapsibleUnit.getIteminclude().setVisibility(View.VISIBLE);
		amountCollapsibleUnit.getInformationRequired().setVisibility(View.VISIBLE);
		amountCollapsibleUnit.getAmountEditText().setText("");
		// Passing null instead of a list clears the options, and emptying list keeps getAmounts
		// consistent with the unit.
		amountCollapsibleUnit.addItemFromCollection(AMOUNT_UNIT_TAG, getString(R.string.amount), null);
		list.clear();
	}
}
