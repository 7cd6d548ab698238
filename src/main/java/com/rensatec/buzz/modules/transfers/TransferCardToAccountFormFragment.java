/*
 * Collects the data for a card-to-account cash transfer through three collapsible units: a source
 * card, a destination account and an amount. The units are created in onCreate and handed to the
 * base form, which then calls onFormViewCreated to fill them with the process's candidate cards
 * and accounts, and onFormInitialization to preselect a source card given by id. On accept, the
 * selections are copied into the shared TransferCardToAccountProcess, validated by the process,
 * and either reported as an error on the matching unit or followed by navigation to the
 * confirmation fragment under the same process id. Resume and abort events are reported to
 * tracing.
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
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardAvailableCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.CardAvailableCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToAccountProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class TransferCardToAccountFormFragment
    extends BaseTransferOperationFormFragment<TransferCardToAccountProcess>
    implements View.OnClickListener {

  // ////////////////////////////////////////////////////////////////
  // Constants
  // ///////////////////////////////

  public static final String TAG = TransferCardToAccountFormFragment.class.getName();
  /**
   * The unit tags are derived from the class name, so each is unique to this form; for example,
   * the source tag is the class name followed by ".Source".
   */
  public static final String SOURCE_UNIT_TAG = TAG + ".Source";
  public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
  public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

  private CardAvailableCollapsibleUnit sourceCollapsibleUnit;
  private AccountCollapsibleUnit destinationCollapsibleUnit;
  private AmountCollapsibleUnit amountCollapsibleUnit;

  @ViewById(R.id.acceptButton) @Restore private CustomButton acceptButton;
  /**
   * Client number and profile code reported to tracing; reset to null in onCreate and refreshed on
   * each resume when a session user exists.
   */
  private String taggerUser;
  private String taggerProfile;

  @Override protected int onCreateViewId() {
    return R.layout.fragment_form_transfer_card_to_account;
  }

  @Override public String getTitle(Resources resources) {
    return resources.getString(R.string.transfer_cash_to_account);
  }

  @Override public boolean hasRightOptionsItems() {
    return true;
  }

  @Override public String getFragmentTag() {
    return TAG;
  }

  // ////////////////////////////////////////////////////////////////
  // Lifecycle
  // ///////////////////////////////

  @Override public void onCreate(Bundle savedInstanceState) {
    // The units are built before super.onCreate because the base form receives them as arguments;
    // creating them afterwards would hand it nulls.
    sourceCollapsibleUnit =
        new CardAvailableCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);
    destinationCollapsibleUnit =
        new AccountCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true);
    amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
    super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit,
        amountCollapsibleUnit);
    taggerUser = null;
    taggerProfile = null;
  }

  // ////////////////////////////////////////////////////////////////
  // Activity Lifecyle
  // ///////////////////////////////

  @Override public void onResume() {
    super.onResume();
    ArrayList<String> path = new ArrayList<String>();
    path.add("inicio");
    path.add("login");
    path.add("tarjetas");
    path.add("operaciones");
    path.add("avance efectivo");
    Session session = this.getSession();
    // Without a session user the tagger fields keep their earlier values, which are null after
    // onCreate, and sendState is still called with them.
    if (session != null && session.getSessionUser() != null){
      taggerUser = session.getSessionUser().getClientNumber();
      taggerProfile = session.getSessionUser().getCodeProfile();
    }
    ToolsTracing.sendState(path, taggerUser, taggerProfile);
  }

  // ////////////////////////////////////////////////////////////////
  // Fragment Lifecycle
  // ///////////////////////////////

  @SuppressWarnings("ConstantConditions") @Override public void onFormViewCreated() {
    // When there is no process both candidate lists stay null, and each unit is still initialised
    // with its tag and localised label.
    TransferCardToAccountProcess process = getProcess();
    List<Card> sourceCards = null;
    List<BankAccount> destinationAccounts = null;
    if (process != null) {
      Session session = getSession();
      sourceCards = process.getSourceCards(session);
      destinationAccounts = process.getDestinationAccounts(session);
    }
    if (sourceCollapsibleUnit != null) {
      sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin),
          sourceCards);
    }
    if (destinationCollapsibleUnit != null) {
      destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
          getString(R.string.destination), destinationAccounts);
    }
    if (amountCollapsibleUnit != null) {
      amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
    }
    // The null checks cover the button not being bound to the layout.
    if (acceptButton != null) {
      acceptButton.setOnClickListener(this);
    }
  }

  @SuppressWarnings("ConstantConditions") @Override public void onFormInitialization() {
    // Select the source card if it was passed as init arg
    Session session = getSession();
    TransferCardToAccountProcess process = getProcess();
    if (process != null && session != null) {
      // Preselects the source card only when the process already carries a card id; the id is
      // looked up in the session card list.
      String sourceProductId = process.getSrcCardId();
      if (!TextUtils.isEmpty(sourceProductId)) {
        CardList cardList = session.getCardList();
        if (cardList != null) {
          // If no card matches the id, the lookup result is still passed to setProduct as given.
          Card card = cardList.getCardFromCardIdentifier(sourceProductId);
          if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.setProduct(card);
          }
        }
      }
    }
  }

  // ////////////////////////////////////////////////////////////////
  // Class Methods
  // ///////////////////////////////

  private boolean validateFields() {
    // Returns false without showing any error when there is no process.
    boolean result = false;
    TransferCardToAccountProcess process = getProcess();
    if (process != null) {
      // Copies the current form selections into the process first, so validate checks what is on
      // screen now rather than older values.
      setProcessData(process);
      TransferCardToAccountProcess.ValidationResult validationResult = process.validate(getSession());
      if (validationResult == TransferCardToAccountProcess.ValidationResult.OK) {
        result = true;
      } else {
        showError(validationResult);
      }
    }
    return result;
  }

  private void setProcessData(TransferCardToAccountProcess process) {
    // Copies nothing unless the process and all three units exist.
    if (process != null
        && sourceCollapsibleUnit != null
        && destinationCollapsibleUnit != null
        && amountCollapsibleUnit != null) {
      Card sourceCard = sourceCollapsibleUnit.getProduct();
      BankAccount destinationAccount = destinationCollapsibleUnit.getProduct();
      // An empty selection is stored as a null id, which lets validation report
      // MISSING_SOURCE_CARD or MISSING_DESTINATION_ACCOUNT.
      String source = sourceCard != null ? sourceCard.getProductId() : null;
      String destination = destinationAccount != null ? destinationAccount.getProductId() : null;
      Double amount = amountCollapsibleUnit.getAmount();
      String sourceTitle = CardUtils.getFriendlyName(sourceCard);
      String destinationTitle = BankAccountUtils.getFriendlyName(destinationAccount);
      process.setSrcCardId(source);
      process.setDstAccountId(destination);
      process.setAmount(amount);
      // The friendly names stored here are the origin and destination titles the confirmation and
      // summary screens display.
      process.setOriginTitle(sourceTitle);
      process.setDestinationTitle(destinationTitle);
    }
  }

  private void showError(TransferCardToAccountProcess.ValidationResult result) {
    // Each failure shows a message and marks the matching unit; a value without a case, such as
    // OK, shows nothing.
    switch (result) {
      case MISSING_SOURCE_CARD:
        showErrorMessage(null, getString(R.string.msg007));
        sourceCollapsibleUnit.showEmptyProductError();
        break;
      case MISSING_DESTINATION_ACCOUNT:
        showErrorMessage(null, getString(R.string.ct001));
        destinationCollapsibleUnit.showEmptyProductError();
        break;
      case INVALID_AMOUNT:
        showErrorMessage(null,getString(R.string.ct002));
        amountCollapsibleUnit.showAmountError();
        break;
      case SMALLER_AMOUNT: {
        // The limit is formatted into the message; for example, a process minimum of 10.0 is
        // inserted into the amount_lower_than text.
        Double amount = getMinimumAmount();
        String message = getString(R.string.amount_lower_than, amount);
        showErrorMessage(null, message);
        amountCollapsibleUnit.showAmountError();
      }
      break;
      case GREATER_AMOUNT: {
        // The maximum depends on the selected card, so it is read at the moment the error is
        // shown.
        Double amount = getMaximumAmount();
        String message = getString(R.string.amount_greater_than, amount);
        showErrorMessage(null, message);
        amountCollapsibleUnit.showAmountError();
      }
      break;
    }
  }

  private String calculateHint() {
    Double min = getMinimumAmount();
    Double max = getMaximumAmount();
    return Tools.getAmountHint(getActivity(), min, max);
  }

  @CheckForNull public Double getMinimumAmount() {
    // Null when no process is found.
    Double result = null;
    TransferCardToAccountProcess process = getProcess();
    if (process != null) {
      result = process.getMinimumAmount();
    }
    return result;
  }

  @CheckForNull public Double getMaximumAmount() {
    Double result = null;
    TransferCardToAccountProcess process = getProcess();
    // Null unless both a process and a selected source card exist, because the limit is asked of
    // the process for that specific card.
    Card product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
    if (process != null && product != null) {
      result = process.getMaximumAmount(product);
    }
    return result;
  }

  @Override protected void onNotificationPosted(String notification, Object info) {
    super.onNotificationPosted(notification, info);
  }

  private void continueOperation() {
    // Close keyboard
    closeKeyboard();

    TransferCardToAccountProcess process = getProcess();
    if (process != null) {
      // The confirmation fragment receives only the process id and reads all its data from the
      // process filled by setProcessData.
      navigateToFragment(TransferCardToAccountConfirmationFragment.newInstance(process.getId()));
    }
  }

  @Override public void onClosing() {
    // Closing the form only records an abort interaction; the process is not told.
    traceUserInteraction("appStandaloneAbortCard2AccountTransferData");
  }

  @Override public void onClick(View v) {
    // Short-circuiting means validation runs only for the accept button, and tracing step 1 plus
    // navigation happen only after it passes.
    if (v == acceptButton && validateFields()) {
      ToolsTracing.sendOperationStepAction(1, "paso1:datos avance", "operaciones;operaciones:tarjetas+avance de efectivo");
      continueOperation();
    }
  }
}
