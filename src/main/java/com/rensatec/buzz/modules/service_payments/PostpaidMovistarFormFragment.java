/*
 * Builds and drives the form for paying a postpaid phone bill: the user picks a source account,
 * enters a phone number in the destination unit, and opening the amount unit asks the server for
 * the current debt. When the debt comes back, the amount options are rebuilt from it plus a fixed
 * list of resource amounts. On accept, the inputs are copied into the shared process, validated,
 * and the user moves on to the confirmation fragment. Frequent numbers are listed, deleted and
 * edited through a contact-list dialog. Server answers arrive only through onNotificationPosted,
 * which updates that dialog or the amount unit.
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
import com.rensatec.buzz.commons.ui.components.units.AmountOptionPostpaidMovistarCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.InformationMovistarCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.UpdateMovistarPospaidFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteFrequentsPostpaidMovistarXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovistarPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveDebtPostpaidMovistarXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Listens for the accept button and for contact-list and verify actions raised by the destination
 * unit, so it can start the matching server calls.
 */
public class PostpaidMovistarFormFragment extends BaseTransferOperationFormFragment<PostpaidMovistarProcess>
        implements View.OnClickListener,
        ContactListToServicesFragment.ContactListButtonClicked,
        ContactListToServicesFragment.VerifyButtonClicked {

  public static final String TAG = "com.rensatec.buzz.modules.service_payments.PostpaidMovistarFormFragment";


  // Collapsible unit tags
  public static final String SOURCE_UNIT_TAG = TAG + ".Source";
  public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
  public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
  /**
   * Amount options shown in the amount unit, filled only by a successful debt response and emptied
   * by onVerifyCard or a failed debt response.
   */
  ArrayList<Double> list = new ArrayList<Double>();
  // Outlets
  private AccountCollapsibleUnit sourceCollapsibleUnit;
  private InformationMovistarCollapsibleUnit destinationCollapsibleUnit;
  private AmountOptionPostpaidMovistarCollapsibleUnit amountCollapsibleUnit;

  /**
   * Null until showContactListDialogFragment first runs; each call replaces it with a new dialog.
   */
  private ContactListToServicesFragment contactListDialogFragment;
  /**
   * Set once a REQUIRE_DEBT error has been shown; nothing in this class sets it back, so it stays
   * true for the fragment's life.
   */
  private boolean resultVal = false;

  public static PostpaidMovistarFormFragment newInstance(String processId) {
    return newInstance(PostpaidMovistarFormFragment.class, processId);
  }

  @Override
  protected int onCreateViewId() {
    return R.layout.fragment_form_postpaid_movistar;
  }

  @Override
  public String getTitle(Resources resources) {
    return resources.getString(R.string.payment_postpaid_movistar);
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
    // The three units must exist before super.onCreate, which receives them as arguments.
    sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
    destinationCollapsibleUnit = new InformationMovistarCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this, this);
    amountCollapsibleUnit = new AmountOptionPostpaidMovistarCollapsibleUnit(R.id.amountCollapsibleComponent, this, true);
    destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
    super.onCreate(savedInstanceState, destinationCollapsibleUnit, sourceCollapsibleUnit, amountCollapsibleUnit);
  }

  private boolean manualFrequent = false;

  @Override
  public void onResume() {
    // Sends the screen's tracing path on every resume, including a return from the confirmation
    // screen.
    super.onResume();
    Session session = getSession();
    ArrayList<String> path = new ArrayList<String>();
    path.add("inicio");
    path.add("login");
    path.add("pagos de servicios");
    path.add("pospago movistar");
    ToolsTracing.sendDate(path, session);

    // closeCollapse is raised by continueOperation, so coming back from confirmation shows all
    // units collapsed; it is lowered so later resumes leave them alone.
    if (closeCollapse) {
      sourceCollapsibleUnit.close();
      destinationCollapsibleUnit.close();
      amountCollapsibleUnit.close();
      closeCollapse = false;
    }
  }

  @Override
  public void onFormViewCreated() {
    PostpaidMovistarProcess process = getProcess();
    List<BankAccount> sourceAccounts = null;

    if (process != null) {
      sourceAccounts = process.getSourceAccounts();
      // The retrieve flag is set on the process before any unit is initialised.
      process.setRetrieve(true);
    }
    // Initializes sourceCollapsibleUnit
    if (sourceCollapsibleUnit != null) {
      sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
              getString(R.string.payment_method_title),
              sourceAccounts);
    }

    // Initializes amountCollapsibleUnit
    if (amountCollapsibleUnit != null) {
      // Initialize input including help text

      List<Double> amounts = getAmounts();
      // On a first creation the list is still empty, so the unit starts with no amount options
      // until a debt response arrives.
      amountCollapsibleUnit.onFormViewCreated(
              AMOUNT_UNIT_TAG,
              getString(R.string.amount),
              amounts);

      assert process != null;
      amountCollapsibleUnit.setAmount(process.getAmount());
      // The amount field stays hidden and the required-query hint is shown until the debt is
      // known; the debt response makes the field visible again.
      amountCollapsibleUnit.getAmountEditText().setVisibility(View.GONE);
      amountCollapsibleUnit.getInformationRequired().setText(R.string.required_consult_movistar);
      amountCollapsibleUnit.getAmountRadioGroup().check(0);

    }

    // Initializes destinationCollapsibleUnit
    if (destinationCollapsibleUnit != null) {
      // The two numbers are passed to the destination unit as given.
      destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
              getString(R.string.information_payment),
              70, 12);
    }

    if (acceptButton != null) {
      acceptButton.setOnClickListener(this);
    }
  }

  /**
   * Returns a new list copied from the field, so the unit never holds the field itself; an empty
   * field gives an empty list.
   */
  private List<Double> getAmounts() {
    List<Double> amounts = new ArrayList<Double>();
    if (!list.isEmpty()) {
      final int ammountsArray = list.size();
      for (int i = 0; i < ammountsArray; i++) {
        Double option = list.get(i);
        amounts.add(option);
      }
    }
    return amounts;
  }

  @Override
  public void onFormInitialization() {
    // Copies values saved in the process back into the units; a string field is applied only when
    // non-empty, so an empty value leaves that unit's input as it was.
    Session session = getSession();
    PostpaidMovistarProcess process = getProcess();
    if (process != null && session != null) {
      String sourceProductId = process.getSourceAccountId();
      String destinationAccountNumber = process.getDestinationAccountIban();
      String destinationAccountName = process.getSelectedBeneficiary();
      String destinationAccountEmail = process.getDestinationAccountEmail();
      Double amount = process.getAmount();

      // Search the BankAccount by the product id.
      if (!TextUtils.isEmpty(sourceProductId)) {
        BankAccountList bankAccountList = session.getBankAccountList();
        if (bankAccountList != null) {
          // The source account is looked up by product id in the session's account list; the
          // result is passed to the unit even if the lookup returns nothing.
          BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
          // Sets the product to the sourceCollapsibleUnit.
          if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.setProduct(account);
          }
        }
      }
      if (!TextUtils.isEmpty(destinationAccountNumber) && destinationCollapsibleUnit != null) {
        destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
      }

      if (!TextUtils.isEmpty(destinationAccountName) && destinationCollapsibleUnit != null) {
        destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
      }

      if (!TextUtils.isEmpty(destinationAccountEmail) && destinationCollapsibleUnit != null) {
        destinationCollapsibleUnit.setBeneficiaryEmail(destinationAccountEmail);
      }

      if (amountCollapsibleUnit != null) {
        // Unlike the string fields, the amount is applied even when null.
        amountCollapsibleUnit.setAmount(amount);
      }

    }
    manualFrequent = false;
  }

  @Override
  protected void onFormRestoration() {
    PostpaidMovistarProcess process = getProcess();
    // Restores the debt text kept in the process details onto the destination unit.
    destinationCollapsibleUnit.onDataCardSelected(process.getDetails());
  }

  @Override
  public void onOperationSetupCompleted() {
    PostpaidMovistarProcess process = getProcess();
    // Clears the flag that onEditButtonClicked raises before opening the edit screen.
    if (process != null && process.navigateToNextFragment()) {
      process.navigateToNextFragment(false);
    }
  }

  private boolean validateFields() {
    PostpaidMovistarProcess process = getProcess();
    boolean validated = false;
    if (process != null) {
      // The form is copied into the process first, so validate() checks what is on screen now
      // rather than older process values.
      setProcessData(process);
      PostpaidMovistarProcess.ValidationResult result = process.validate();
      if (result == PostpaidMovistarProcess.ValidationResult.OK) {
        validated = true;
      } else {
        showError(result);
      }
    }
    return validated;
  }

  private void setProcessData(PostpaidMovistarProcess process) {
    // If any unit or the process is missing, nothing is copied and the process keeps its previous
    // values.
    if (process != null &&
            sourceCollapsibleUnit != null &&
            destinationCollapsibleUnit != null &&
            amountCollapsibleUnit != null) {
      // Retrieve source input data
      BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();

      // Retrieve destination input data
      String iban = destinationCollapsibleUnit.getIbanAccountNumber();
      String beneficiary = destinationCollapsibleUnit.getBeneficiary();
      String beneficiary_email = destinationCollapsibleUnit.getBeneficiaryEmail();

      // Retrieve amount input data
      Double amount = amountCollapsibleUnit.getAmountEditText().getDecimal();

      // Retrieve derived data
      String s = sourceAccount != null ? sourceAccount.getProductId() : null;
      String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);

      // contactType basado en si es un contacto o no
      Session session = getSession();
      boolean isContactFromContactList = false;
      if (session != null) {
        ContactList contactList = session.getAccountsContactsList();
        if (contactList != null) {
          // The contact flag is true only when the beneficiary and number pair matches an entry in
          // the session's contact list; it stays false without a session or list.
          isContactFromContactList = contactList.isContactFromContactList(beneficiary, iban);
        }
      }

      // Set data to process
      process.setSourceAccountId(s);
      process.setDestinationAccountIban(iban);
      process.setSelectedBeneficiary(beneficiary);
      process.setDestinationAccountEmail(beneficiary_email);
      process.setAmount(amount);
      process.setOriginTitle(sourceTitle);
      // The beneficiary doubles as the destination title.
      process.setDestinationTitle(beneficiary);
      process.setIsContactFromContactList(isContactFromContactList);
    }
  }

  private void showError(PostpaidMovistarProcess.ValidationResult result) {
    // Maps each validation failure to a message and, where there is a matching unit method,
    // highlights that unit; results not listed, such as OK, do nothing.
    switch (result) {
      case MISSING_SOURCE_ACCOUNT:
        showErrorMessage(null, getString(R.string.missing_account_payment));
        sourceCollapsibleUnit.showEmptyProductError();
        break;
      case INVALID_DESTINATION_ACCOUNT:
        showErrorMessage(null, getString(R.string.missing_destination_account_number));
        destinationCollapsibleUnit.showAccountNumberError();
        break;
      case EMPTY_DESTINATION_ACCOUNT:
        showErrorMessage(null, getString(R.string.empty_destination_account_number));
        destinationCollapsibleUnit.showAccountNumberError();
        break;
      case INVALID_BENEFICIARY_EMAIL:
        showErrorMessage(null, getString(R.string.no_valid_beneficiary_email));
        destinationCollapsibleUnit.showBeneficiaryEmailError();
        break;
      case REQUIRE_DEBT:
        showErrorMessage(null, getString(R.string.ct002));
        // Remembered so the next successful debt response calls check(-1) on the amount group
        // instead of check(0).
        resultVal = true;
        amountCollapsibleUnit.showAmountError();
        break;
      case EMPTY_AMOUNT:
        showErrorMessage(null, getString(R.string.empty_amount));
        break;
      case INVALID_ACCOUNT_NUMBER_LENGTH:
        showErrorMessage(null, getString(R.string.invalid_account_number_length));
        destinationCollapsibleUnit.showAccountNumberError();
        break;
      case INVALID_AMOUNT:
        showErrorMessage(null, getString(R.string.ct002));
        break;
      case NOT_AVAILABLE_AMOUNT:
        showErrorMessage(null,
                getString(R.string.error_insufficient_balance));
        amountCollapsibleUnit.showAmountError();
        break;
      case SMALLER_AMOUNT:
        // The minimum shown in the message is a fixed 1.00, not the value from getMinimumAmount.
        Double amount = 1.00d;
        String message02 = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
        showErrorMessage(null, message02);
        break;
      case GREATER_AMOUNT:
        // The maximum depends on the selected source account and is null when no account is
        // selected.
        final Double amount01 = getMaximumAmount();
        final String message01 = Tools.getGreaterAmountErrorMessageForProducts(getSession(),
                amount01);

        showErrorMessage(null, message01);
        break;
      case ACCOUNT_ERROR:
        showErrorMessage(null, getString(R.string.account_invalid));
        destinationCollapsibleUnit.showAccountNumberError();
        break;
      case AMOUNT_GREATER_THAN_DEBT:
        showErrorMessage(null, getString(R.string.amount_greater_than_debt));
        amountCollapsibleUnit.open();
        break;
      default:
        break;
    }
  }

  /**
   * Minimum for the selected source account's product id; null when there is no process or no
   * account selected.
   */
  public Double getMinimumAmount() {
    Double result = null;
    PostpaidMovistarProcess process = getProcess();
    BankAccount product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() :
            null;
    if (process != null && product != null) {
      // Resolve the account and its product id.
      String productId = product.getProductId();
      result = process.getMinimumAmount(productId);
    }
    return result;
  }

  @CheckForNull
  public Double getMaximumAmount() {
    Double result = null;
    PostpaidMovistarProcess process = getProcess();
    BankAccount product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() :
            null;
    if (process != null && product != null) {
      // Resolve the account and its product id.
      String productId = product.getProductId();
      result = process.getMaximumAmount(productId);
    }
    return result;
  }

  private void doInvokeOperationSimulation() {
    // Navigation happens only after validation passes; on failure showError has already told the
    // user why.
    if (validateFields()) {
      continueOperation();
    }
  }

  @Override
  protected void onNotificationPosted(String notification, Object info) {
    super.onNotificationPosted(notification, info);
    if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)) {
      // Checks response status.
      DocumentParser document = (DocumentParserResponse.getDocumentParser(info));
      if (document instanceof RetrieveServicesFrequentsXmlOperation) {
        RetrieveServicesFrequentsXmlOperation response = (RetrieveServicesFrequentsXmlOperation) document;
        // The first retrieval opens the dialog; later ones, such as the reload after a delete,
        // refresh the open dialog instead.
        if (response.getIsNeedShowList()) {
          showContactListDialogFragment();
        } else {
          contactListDialogFragment.hideProgressIndicator();
          // An error code of "0" counts as success here and in the other two handlers.
          if (response.getErrorCode().equals("0")) {
            contactListDialogFragment.reconstructAdapter();
          } else {
            contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
          }
        }
      }
    } else if (RetrieveDebtPostpaidMovistarXmlOperation.OPERATION_ID.equals(notification)) {
      // Checks response status.
      DocumentParser document = (DocumentParserResponse.getDocumentParser(info));
      if (document instanceof RetrieveDebtPostpaidMovistarXmlOperation) {
        RetrieveDebtPostpaidMovistarXmlOperation response = (RetrieveDebtPostpaidMovistarXmlOperation) document;
        PostpaidMovistarProcess process = getProcess();
        if (process != null) {
          if (response.getErrorCode().equals("0")) {
            Double amount = response.getDebt();
            // Storing the debt in the process details also stops requestDebt from asking again
            // until onVerifyCard clears it.
            process.setDetails(response.getDebt().toString());
            list.clear();
            list.add(amount);

            // The list is the debt followed by each resource amount as a double and then -1.00;
            // for example, a debt of 150.5 with resource amounts {10, 20} gives [150.5, 10.0,
            // 20.0, -1.0].
            int[] ammountsArray = getResources().getIntArray(R.array.pospaid_movistar);
            for (int amountInt : ammountsArray) {
              Double amounts = (double) amountInt;
              list.add(amounts);
            }
            list.add(-1.00);

            amountCollapsibleUnit.addItemFromCollection(
                    AMOUNT_UNIT_TAG,
                    getString(R.string.amount),
                    list);

            amountCollapsibleUnit.getInformationRequired().setVisibility(View.GONE);
            amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
            amountCollapsibleUnit.getAmountEditText().setVisibility(View.VISIBLE);
            destinationCollapsibleUnit.onDataCardSelected(response.getDebt().toString());
            hideProgressIndicator();
            CustomRadioGroup amountRadioB = amountCollapsibleUnit.getAmountRadioGroup();

            if (resultVal) {
              amountRadioB.check(-1);
            } else {
              amountRadioB.check(0);
            }

          } else {
            // On failure the amount unit goes back to its pre-query state, the same reset
            // onVerifyCard performs, but the process details are not cleared.
            String result = response.getErrorCodeMessage();
            showErrorMessage(null, result);
            hideProgressIndicator();
            destinationCollapsibleUnit.onDataCardSelected(null);
            amountCollapsibleUnit.getInformationRequired().setVisibility(View.VISIBLE);
            amountCollapsibleUnit.getIteminclude().setVisibility(View.VISIBLE);
            amountCollapsibleUnit.getAmountEditText().setVisibility(View.GONE);
            list.clear();
            amountCollapsibleUnit.addItemFromCollection(
                    AMOUNT_UNIT_TAG,
                    getString(R.string.amount),
                    null);
            amountCollapsibleUnit.getAmountEditText().setText("");
          }
        }
      }
    } else if (DeleteFrequentsPostpaidMovistarXmlOperation.OPERATION_ID.equals(notification)) {
      // Checks response status.
      DocumentParser document = (DocumentParserResponse.getDocumentParser(info));
      if (document instanceof DeleteFrequentsPostpaidMovistarXmlOperation) {
        DeleteFrequentsPostpaidMovistarXmlOperation response = (DeleteFrequentsPostpaidMovistarXmlOperation) document;
        // The current operation is reset before the result is checked, on success and failure
        // alike.
        resetCurrentOperation(response);
        if (response.getErrorCode().equals("0")) {
          if (contactListDialogFragment != null) {
            contactListDialogFragment.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
          }
          // Reloads the frequents list; the answer comes back through the frequents branch above
          // and refreshes the open dialog.
          invokeFrequents();
        } else {
          contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
        }
      }
    }
  }

  private boolean closeCollapse = false;

  private void continueOperation() {
    closeKeyboard();
    PostpaidMovistarProcess process = getProcess();
    if (process != null) {
      // Lets onResume collapse every unit when the user returns from confirmation.
      closeCollapse = true;
      // Set on every attempt from the destination unit.
      if (destinationCollapsibleUnit.isFrequent()) {
        process.setFrequents(true);
      } else {
        process.setFrequents(false);
      }
      // Commission starts empty and the currency is set to "Bs." before confirmation.
      process.setComission(null);
      process.setComissionCurrency("Bs.");
      navigateToFragment(PostpaidMovistarConfirmationFragment.newInstance(process.getId()));
    }
  }

  @Override
  public void onClick(View view) {
    if (view == acceptButton) {
      // Records step one of the payment before validation, so it is sent even when validation
      // fails.
      ToolsTracing.sendOperationStepAction(1, "paso1:datos telefono", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
      doInvokeOperationSimulation();
    }
  }

  @Override
  public void onClosing() {
    traceUserInteraction("appStandaloneAbortTransferData");
  }

  @Override
  public void onOpening(BaseCollapsibleUnit unit) {
    // Opening the amount unit is what starts the debt query; other units do nothing here.
    if (unit instanceof AmountOptionPostpaidMovistarCollapsibleUnit) {
      requestDebt();
    }
  }

  @Override
  public void onContactListButtonClicked() {
    PostpaidMovistarProcess process = getProcess();
    if (process != null) {
      // When contacts must be fetched first, the dialog opens from the frequents notification once
      // the answer arrives; otherwise it opens straight away.
      if (process.requiresServicesContactsRetrieval()) {
        showProgressIndicator();
        process.invokeRetrieveAccountsContactsOperation(true);
      } else {
        showContactListDialogFragment();
      }
    }
  }

  private void invokeFrequents() {
    // Needs a dialog already shown, since it starts that dialog's progress indicator; passing
    // false makes the answer refresh the dialog rather than open a new one.
    contactListDialogFragment.showProgressIndicator();
    final PostpaidMovistarProcess process = getProcess();
    if (process != null) {
      process.invokeRetrieveAccountsContactsOperation(false);
    }
  }

  @Override
  public void onVerifyCard() {
    PostpaidMovistarProcess process = getProcess();
    if (process != null) {
      // Clearing the details makes the next opening of the amount unit query the debt again.
      process.setDetails(null);
    }
    destinationCollapsibleUnit.onDataCardSelected(null);
    amountCollapsibleUnit.getInformationRequired().setVisibility(View.VISIBLE);
    amountCollapsibleUnit.getIteminclude().setVisibility(View.VISIBLE);
    amountCollapsibleUnit.getAmountEditText().setVisibility(View.GONE);
    list.clear();
    amountCollapsibleUnit.addItemFromCollection(
            AMOUNT_UNIT_TAG,
            getString(R.string.amount),
            null);
    amountCollapsibleUnit.getAmountEditText().setText("");
  }

  public void requestDebt() {
    PostpaidMovistarProcess process = getProcess();
    // The number is copied from the unit first, so validateAccount checks what is typed now.
    process.setDestinationAccountIban(destinationCollapsibleUnit.getIbanAccountNumber());
    process.validateAccount();
    PostpaidMovistarProcess.ValidationResult result1 = process.validateAccount();
    if (result1 == PostpaidMovistarProcess.ValidationResult.OK) {
      // The debt is requested only when none is stored yet; a stored debt leaves the form as it
      // is.
      if (TextUtils.isEmpty(process.getDetails())) {
        showProgressIndicator();
        process.invokeVerifyCard(destinationCollapsibleUnit.getIbanAccountNumber());
      }
    } else {
      // Only an empty number produces a message; other account failures are not reported here.
      switch (result1) {
        case EMPTY_DESTINATION_ACCOUNT:
          showErrorMessage(null, getString(R.string.empty_destination_account_number));
          destinationCollapsibleUnit.showAccountNumberError();
          break;
        default:
          break;
      }
    }
  }

  private void showContactListDialogFragment() {
    final FragmentManager manager = getFragmentManager();
    if (manager != null) {
      // A new dialog is built on each call, and the destination unit receives both contact
      // selections and contact actions.
      contactListDialogFragment = ContactListToServicesFragment.newInstance();
      contactListDialogFragment.setType(Contact.ContactType.MOVISTAR);
      contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
      contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
      contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
    }
  }

  public void onDeleteButtonClicked(Contact id) {
    // Deletes the frequent by the contact's id; the result arrives as a delete notification.
    DeleteFrequentsPostpaidMovistarXmlOperation operation = new DeleteFrequentsPostpaidMovistarXmlOperation(getToolBox(), id.getId());
    invokeOperation(operation);
  }

  public void onEditButtonClicked(Contact id) {
    PostpaidMovistarProcess paymentProcess = getProcess();
    Bundle arguments = new Bundle();
    final UpdateMovistarPostPaidFrequentsProcess process = UpdateMovistarPostPaidFrequentsProcess.newInstance(this.getBaseActivity(), id);
    // Raised before the edit screen opens and lowered again in onOperationSetupCompleted.
    paymentProcess.navigateToNextFragment(true);
    // The edit screen finds its process through the id placed in the argument bundle.
    UpdateMovistarPospaidFrequentsFormFragment.loadBundleFromArguments(arguments, process.getId());

    Intent iOp = new Intent(this.getBaseActivity(), OperationActivity.class);
    iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", arguments);
    iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_MOVISTAR_POSPAID.ordinal());
    // The edit screen runs in its own activity, with the operation type passed as the enum
    // ordinal.
    startActivityForResult(iOp, 1780);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The contact list is reopened only when the returned result code equals 1780.
    if (resultCode == 1780) {
      showContactListDialogFragment();
    }

  }


}
