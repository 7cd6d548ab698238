/*
 * Shows a read-only review of the contact about to be created and, when the user accepts, runs the
 * creation operation. The rows are built from the process: a name row first, then one row per
 * non-null bank account showing its alias above its formatted IBAN, then one row per non-null card
 * showing its alias above its formatted PAN. When the creation result is posted, the process
 * stores it, the session's cached account and card contact lists are cleared, and the summary for
 * the same process opens.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.modules.personal_area.operations.CreateContactJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.CreateContactProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

public class CreateContactConfirmationFragment extends BaseOperationFragment<CreateContactProcess> implements View.OnClickListener, IBaseNavigable {

    public static final String TAG = CreateContactConfirmationFragment.class.getName();

    @ViewById(R.id.linearLayout)
    private LinearLayout linearLayout;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    public static CreateContactConfirmationFragment newInstance(String processId) {
        return newInstance(CreateContactConfirmationFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_create_contact_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The rows are added before super.onViewCreated runs. If there is no process, no rows are
        // added and the accept button gets no listener, so tapping it does nothing.
        CreateContactProcess process = getProcess();

        if (process != null) {
            Context context = getActivity();

            final String contactName = process.getName();
            final List<BankAccount> bankAccountList = process.getBankAccountList();
            final List<Card> cardList = process.getCardList();

            // Each row is inflated through LstDat01Item but filled through LstDat03Item; the name
            // row and every later row follow the same pattern.
            View field = LstDat01Item.inflateView(context, linearLayout);
            LstDat03Item.setShortTitleVariableValue(field, getString(R.string.name),
                    contactName);
            linearLayout.addView(field);

            // One builder is reused for every account and card, and setLength(0) clears it at the
            // start of each item so no text carries over from the previous one.
            StringBuilder sb = new StringBuilder();
            // A null list counts as zero items, so its loop is skipped; null entries inside a list
            // are skipped and produce no row.
            int maxCounter = bankAccountList!= null ? bankAccountList.size() : 0;

            for (int i = 0; i < maxCounter; ++i) {
                BankAccount account = bankAccountList.get(i);
                if (account != null ) {
                    sb.setLength(0);

                    String alias = account.getAlias();
                    String iban = ToolsBanking.formatIbanAccountNumber(account.getIBAN());

                    // The alias and its newline are added only when an alias exists, so a row
                    // shows either alias, newline, IBAN or the IBAN alone; when both are empty,
                    // the row's value is an empty string.
                    if (!TextUtils.isEmpty(alias)) {
                        sb.append(alias);
                        sb.append('\n');
                    }

                    if (!TextUtils.isEmpty(iban)) {
                        sb.append(iban);
                    }

                    String accountBlock = sb.toString();

                    field = LstDat01Item.inflateView(context, linearLayout);
                    LstDat03Item.setShortTitleVariableValue(field, getString(R.string.account),
                            accountBlock);

                    linearLayout.addView(field);
                }
            } // end for

            // The same counter is reused for the card list, with the same null handling.
            maxCounter = cardList != null ? cardList.size() : 0;

            for (int i = 0; i < maxCounter; ++i) {
                Card card = cardList.get(i);
                if (card != null ) {
                    sb.setLength(0);

                    String alias = card.getAlias();
                    // The card supplies its own formatted PAN, while the account's IBAN goes
                    // through ToolsBanking.
                    String pan = card.getFormattedPAN();

                    if (!TextUtils.isEmpty(alias)) {
                        sb.append(alias);
                        sb.append('\n');
                    }

                    if (!TextUtils.isEmpty(pan)) {
                        sb.append(pan);
                    }

                    String cardBlock = sb.toString();

                    field = LstDat01Item.inflateView(context, linearLayout);
                    LstDat03Item.setShortTitleVariableValue(field, getString(R.string.card),
                            cardBlock);

                    linearLayout.addView(field);
                }
            } // end for

            acceptButton.setOnClickListener(this);
        }

        super.onViewCreated(view, savedInstanceState);
    } // end onViewCreated(View,Bundle)

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.new_contact);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getBackDrawableIconId() {
        return  R.drawable.icon_icn_t_iconlib_n04;
    }

    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(acceptButton)) {
            createContact();
        }
    } // end onClick(View)

    /**
     * Shows progress and starts the process's operation, and onNotificationPosted hides the
     * progress when a result is posted; with no process, nothing happens and no progress appears.
     */
    protected void createContact() {
        CreateContactProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeOperation();
        }
    } // end createContact()

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Progress is hidden for any posted notification, before checking that it belongs to
        // CreateContactJsonOperation.
        hideProgressIndicator();

        if (CreateContactJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(response);
            if (document instanceof CreateContactJsonOperation) {
                final CreateContactJsonOperation response1 = (CreateContactJsonOperation) document;
                resetCurrentOperation(response1);
                processResponse(response1, new Runnable() {
                    @Override
                    public void run() {
                        CreateContactProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response1.getResult());

                            Session session = getSession();

                            // After a contact is created, the cached account and card contact
                            // lists are set to null, so the session no longer holds the lists from
                            // before the new contact.
                            if (session != null) {
                                session.setAccountsContactsList(null);
                                session.setCardsContactsList(null);
                            }

                            // Navigate to the summary fragment
                            CreateContactSummaryFragment fragment = CreateContactSummaryFragment.newInstance(process.getId());
                            navigateToFragment(fragment);
                        }
                    }
                }, false);
            }
        }
    } // end onNotificationPosted(String,Object)
} // end class CreateContactConfirmationFragment
