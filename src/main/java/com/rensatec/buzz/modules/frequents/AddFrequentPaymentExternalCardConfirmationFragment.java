/*
 * Confirmation step for adding the entry described by the process. It lists the gathered values
 * for review, and on accept it sends the process's confirmation request and waits for the matching
 * notification. doInvokeCurrentOperation sets isInvokingOperation, shows progress and registers
 * the request object on the session. onNotificationPosted hides progress, and for the creation
 * response it either stores the result and opens the summary fragment or, on failure, clears the
 * flag and returns to the form. The accept button and onCompleteConfirmationOperation both go
 * through invokeCurrentOperation, so the flag stops a second request while one is pending.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.frequents.operations.CreateFrequentPaymentExternalCardXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddFrequentPaymentExternalCardConfirmationFragment extends TransferConfirmationFragment<AddFrequentPaymentExternalCardProcess> {
    public static final String TAG = AddFrequentPaymentExternalCardConfirmationFragment.class
            .getName();

    private View mdl04Item;
    /**
     * Set when a request is sent and cleared only when the creation response reports failure;
     * while it is true, invokeCurrentOperation does nothing. After a successful response it stays
     * set, because the fragment navigates away.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    public static AddFrequentPaymentExternalCardConfirmationFragment newInstance(
            String processId) {
        return newInstance(AddFrequentPaymentExternalCardConfirmationFragment.class,
                processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AddFrequentPaymentExternalCardProcess process = getProcess();

        // Rows are appended in a fixed order: alias, formatted card number, holder, identity
        // document, bank name, then masked CVV; each row is skipped when its value is null or
        // empty.
        if (process != null) {
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getNumCtaDebitar(),
                    process.getSourceAccounts());
            BankAccountUtils.getFriendlyName(bankAccountOrigin);
            ToolBox toolBox = getToolBox();

            String bankcode = process.getCodBanco();
            // The bank name is resolved from the bank code through the tool box; if it comes back
            // empty, the bank row is left out.
            String bankname = BankUtils.getBankName(bankcode, toolBox);
            String cardNumber = process.getNumTdc();
            String cvv = process.getCvvTdc();
            String holderName = process.getTitular();
            String identityCardHolder = process.getCedula();
            process.getSubject();
            String alias = process.getDesFrecuente();
            process.getNumCtaDebitar();

            if (!TextUtils.isEmpty(alias)) {
                View itemAlias = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemAlias, getString(R.string.alias),
                        alias);
                otherInformationLinearLayout.addView(itemAlias);
            }

            if (!TextUtils.isEmpty(cardNumber)) {
                View itemCardNumber = LstDat01Item.inflateView(getActivity(),
                         otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemCardNumber, getString(R.string.card_number),
                        CardUtils.formatPANNumber(cardNumber));
       otherInformationLinearLayout.addView(itemCardNumber);
            }
            if (!TextUtils.isEmpty(holderName)) {
                View itemHolderName = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemHolderName, getString(R.string.holder_name),
                        holderName);
                otherInformationLinearLayout.addView(itemHolderName);
            }

            if (!TextUtils.isEmpty(identityCardHolder)) {
                View itemIdentityCardHolder = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemIdentityCardHolder, getString(R.string.identity_card),
                        identityCardHolder);
                otherInformationLinearLayout.addView(itemIdentityCardHolder);
            }

            if (!TextUtils.isEmpty(bankname))
            {
                View itemBank  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(itemBank, getString(R.string.bank),
                        bankname);
                otherInformationLinearLayout.addView(itemBank);
            }

            if (!TextUtils.isEmpty(cvv))
            {
                View itemCVV  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                // The pattern is the regex dot, so every character becomes an asterisk; a
                // three-digit value such as 123 is shown as ***.
                LstDat01Item.setShortTitleVariableValue(itemCVV, getString(R.string.cvv),
                        cvv.replaceAll(".", "*"));
                otherInformationLinearLayout.addView(itemCVV);
            }

            // Taps on the accept button are routed to this fragment's click handling.
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Scans the whole list without stopping at a match, so when several accounts share the id the
     * last one is returned; an empty list or no match gives null. The list and every account's
     * product id must be non-null. Example: ids A, B, A searched for A return the third account.
     */
    protected BankAccount getBankAccountFromList(String sourceAccountId,
                                                 List<BankAccount> bankAccounts) {
        BankAccount bankAccount = null;

        final int accountsSize = bankAccounts.size();
        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; i++) {
                final BankAccount bankAccountTemp = bankAccounts.get(i);
                if (bankAccountTemp.getProductId().equals(sourceAccountId))
                    bankAccount = bankAccountTemp;
            }
        }

        return bankAccount;
    }

    /**
     * Accepting only starts the request; navigation happens later in onNotificationPosted.
     */
    @Override
    protected void onAcceptButtonClick() {
        doInvokeConfirmationProcedure();
    }

    private void doInvokeConfirmationProcedure() {
        AddFrequentPaymentExternalCardProcess process = getProcess();
        Session session = getSession();

        if (process != null && session != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.add_frequent);
    }

    /**
     * Sends the same request as the accept button and is guarded by the same isInvokingOperation
     * flag, so a call made while a request is pending is ignored.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        AddFrequentPaymentExternalCardProcess process = getProcess();
        if (process != null) {
            invokeCurrentOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object source) {
        // Progress is hidden for every notification before the base class sees it, not only for
        // the creation response.
        hideProgressIndicator();
        super.onNotificationPosted(notification, source);

        if (CreateFrequentPaymentExternalCardXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(source);
            // The parser taken from the notification source must be the creation operation itself;
            // any other type is ignored.
            if (document instanceof CreateFrequentPaymentExternalCardXmlOperation) {
                final CreateFrequentPaymentExternalCardXmlOperation response = (CreateFrequentPaymentExternalCardXmlOperation) document;

                // The runnable copies the server result into the process before opening the
                // summary fragment, which reads it back through getOperationResult.
                boolean success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        final AddFrequentPaymentExternalCardProcess process = getProcess();

                        if (process != null) {
                            process.setOperationResult(response.getResult());

                            navigateToFragment(AddFrequentPaymentExternalCardSummaryFragment.newInstance(process.getId()));
                        }
                    }
                }, true, false);

                // A failed response clears the flag so the user can try again, then closes the
                // keyboard and goes back to the process's form fragment.
                if (!success) {
                    isInvokingOperation.set(false);
                    closeKeyboard();
                    goToFormFragment();
                }
            }
        }
    }

    protected void invokeCurrentOperation() {
        if (!isInvokingOperation.get()) {
            doInvokeCurrentOperation();
        }
    }

    protected void doInvokeCurrentOperation() {
        AddFrequentPaymentExternalCardProcess process = getProcess();
        Session session = getSession();

        if (process != null && session != null) {
            // The flag is set before the request is built, so a repeat tap that arrives while the
            // request is pending is dropped.
            isInvokingOperation.set(true);
            showProgressIndicator();

            // The operation information is turned back into its parser, which must be a
            // BaseOperation, because it is cast and stored on the session as the current
            // confirmation operation.
            final XmlHttpClient.OperationInformation operationInformation = process.invokeConfirmationOperation();
            final DocumentParser document = DocumentParserResponse
                    .getDocumentParser(operationInformation);
            session.setCurrentConfirmationOperation((BaseOperation) document);
        }
    }

    /**
     * Uses the form fragment kept in the process, so getProcess must not return null here.
     */
    public void goToFormFragment() {
        navigateToFragmentWithoutStackFadeAnimation(getProcess()
                .getFormFragment());
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

	@Override
	public boolean hasRightOptionsItems()
	{
		return true;
	}
}
