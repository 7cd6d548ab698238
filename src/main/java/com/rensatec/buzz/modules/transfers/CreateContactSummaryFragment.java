/*
 * Builds the summary screen shown after a contact is created, from the shared
 * CreateContactProcess. When the view is created it hands the process's stored operation result to
 * processResultMessage. It then appends rows to the layout: one for the contact name, one for each
 * non-null bank account and one for each non-null card, in that order. The close button is routed
 * through onClick to closeOperation. All summary refresh flags return false.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.processes.CreateContactProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class CreateContactSummaryFragment extends BaseSummaryFragment<CreateContactProcess> implements View.OnClickListener {

    // Debug tag name.
    public static final String TAG = CreateContactSummaryFragment.class.getName();


    // Linear Layout.
    @ViewById(R.id.linearLayout)
    private LinearLayout linearLayout;

    // Close button.
    @ViewById(R.id.closeButton)
    private CustomButton closeButton;


    // Empty constructor.
    public CreateContactSummaryFragment() {
        super();
    }



    // New Instance method.

    public static CreateContactSummaryFragment newInstance(String operationId) {
        return newInstance(CreateContactSummaryFragment.class, operationId);
    }


    // Override methods.

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_create_contact_summary;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Process result message.
        CreateContactProcess process = getProcess();
        // Without a process, no rows are added and only the close button is wired.
        if (process != null) {

            // Process result code.
            Result operationResult = process.getOperationResult();
            processResultMessage(operationResult);


            // Pull the parameter from the process.

            // Context.
            Context context = getActivity();

            // Contact name.
            String name = process.getName();


            // Lists.

            List<BankAccount> bankAccountList = process.getBankAccountList();
            List<Card> cardList = process.getCardList();


            // Create all elements into linear layout.

            // Name.
            View nameTitleValue = LstDat01Item.inflateView(context, linearLayout);
            LstDat03Item.setShortTitleVariableValue(nameTitleValue, getString(R.string.name), name);
            // The name row is always the first row, ahead of every account and card row, even when
            // the name is null or empty.
            linearLayout.addView(nameTitleValue);


            // Object to help me build the description.
            StringBuilder sb = new StringBuilder();

            // Bank accounts.
            int accountListSize = (bankAccountList != null) ? bankAccountList.size() : 0;
            for (int i = 0; i < accountListSize; i++) {

                // Get the bank account.
                BankAccount bankAccount = bankAccountList.get(i);
                // Null entries are skipped and produce no row.
                if (bankAccount != null) {

                    // Clear current information.
                    sb.setLength(0);


                    // Get account information.
                    String alias = bankAccount.getAlias();
                    // Only the IBAN is reformatted through ToolsBanking; the alias is shown as
                    // stored.
                    String iban = ToolsBanking.formatIbanAccountNumber(bankAccount.getIBAN());

                    // Alias.
                    if (!TextUtils.isEmpty(alias)) {
                        // With alias "Payroll" and a formatted IBAN the value becomes "Payroll\n"
                        // followed by the IBAN. With no alias it is the IBAN alone.
                        sb.append(alias);
                        sb.append('\n');
                    }

                    // IBAN number.
                    if (!TextUtils.isEmpty(iban)) {
                        sb.append(iban);
                    }

                    // If both alias and IBAN are empty, the row is still added, with an empty
                    // value under the account title.
                    String bankAccountText = sb.toString();


                    // Create the view.
                    View bankAccountTitleValue = LstDat01Item.inflateView(context, linearLayout);
                    LstDat03Item.setShortTitleVariableValue(bankAccountTitleValue, getString(R.string.account), bankAccountText);
                    linearLayout.addView(bankAccountTitleValue);
                }

            }



            // Cards.
            int cardListSize = (cardList != null) ? cardList.size() : 0;
            // Cards follow the same null handling as accounts. A null list gives size 0, and null
            // entries are skipped.
            for (int cardIndex = 0; cardIndex < cardListSize; cardIndex++) {

                // Get the card.
                Card card = cardList.get(cardIndex);

                // Verify if it exists.
                if (card != null) {

                    // Clear the current information.
                    sb.setLength(0);


                    // Get the card info.
                    String alias = card.getAlias();
                    // The card number comes from getFormattedPAN rather than ToolsBanking, so its
                    // format depends on Card.
                    String pan = card.getFormattedPAN();


                    // Alias.
                    if (!TextUtils.isEmpty(alias)) {
                        sb.append(alias);
                        sb.append('\n');
                    }

                    // PAN number.
                    if (!TextUtils.isEmpty(pan)) {
                        // As with accounts, the value is the alias, a line break, then the PAN. If
                        // both are empty, the row is added with an empty value.
                        sb.append(pan);
                    }

                    String cardText = sb.toString();


                    // Create the view.
                    View cardTitleValue = LstDat01Item.inflateView(context, linearLayout);
                    LstDat03Item.setShortTitleVariableValue(cardTitleValue, getString(R.string.card), cardText);

                    linearLayout.addView(cardTitleValue);
                }

            }
        }


        // Close button.
        if (closeButton != null) {
            // The close button is wired even when there is no process, so the screen can always be
            // closed.
            closeButton.setOnClickListener(this);
        }
    }


    // BaseNavigable methods.

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.new_contact);
    }



    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }


    // BaseSummaryFragment methods.

    @Override
    public boolean requiresUpdateDataOnClose() {
        // This flag and the four below all return false. Closing this summary therefore asks for
        // none of the data refreshes these flags name.
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentTransfersOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentCardsOnClose() {
        return false;
    }


    // View.OnClickListener.

    @Override
    public void onClick(View view) {

        // Close button.
        if (view == closeButton) {
            // Only clicks on the close button act; any other view passed here is ignored.
            closeOperation();
        }
    }

}
