/*
 * Fragment that shows the detail sheet of the bank account held by an AccountDetailProcess and
 * lets the user rename it. onViewCreated reads the account from the process and fills, once, the
 * alias editor, the masked IBAN, the holders list, the condition rows and the commissions
 * component. Editing the alias calls onEdit, which shows a progress indicator and asks the process
 * to run the alias update. The result comes back through onNotificationPosted, which hides the
 * indicator and refreshes the alias from the process's account. Tapping the copy icon puts the
 * full IBAN on the clipboard.
 */
package com.rensatec.buzz.modules.accounts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.accounts.operations.UpdateAccountAliasJsonOperation;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Displays account general information
 */
public class AccountSheetFragment extends AccountsBaseProcessFragment<AccountDetailProcess>
                                  implements LstDat02EditableItem.OnEditListener,
                                             View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.accounts.AccountSheetFragment";

    // Holds text views for display purposes
    @ViewById(R.id.aliasTitleValueEditable) private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.commissionsSheetComponent) private CommissionsSheetComponent
        commissionsSheetComponent;

    @ViewById(R.id.ibanTitleValue) private LstDat02Item ibanTitleValue;

    @ViewById(R.id.copyToClipboardImageView) private ImageView copyToClipboardImageView;

    @ViewById(R.id.holdersLinearLayout) private LinearLayout holdersLinearLayout;

    @ViewById(R.id.conditionsLinearLayout) private LinearLayout conditionsLinearLayout;

    @ViewById(R.id.mssg01) private View mssg01;

    public static AccountSheetFragment newInstance(String processId) {
        return newInstance(AccountSheetFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_account_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no process or no account, every account section keeps its layout default and only
        // the more-information message below is set.
        BankAccount account = getBankAccount();
        if (account != null) {

            // Sets the alias title and value
            String alias = BankAccountUtils.getFriendlyName(account);
            aliasTitleValueEditable.setText(alias);
            // The edit icon is hidden and a length filter of 20 is applied. Confirmed edits arrive
            // in onEdit, and the copy icon's taps arrive in onClick.
            aliasTitleValueEditable.getImageView().setVisibility(View.GONE);
            aliasTitleValueEditable.setFilterLength(20);
            aliasTitleValueEditable.setOnEditListener(this);
            copyToClipboardImageView.setOnClickListener(this);

            // Sets the IBAN
            String iban = account.getIBAN();

            if (TextUtils.isEmpty(iban)) {
                ibanTitleValue.setVisibility(View.GONE);
                copyToClipboardImageView.setVisibility(View.GONE);
            } else {
                // Shows only the last digits of the IBAN
                String rama = "************" + iban.substring(16);
                ibanTitleValue.setVisibility(View.VISIBLE);
                ibanTitleValue.setText(rama);
                // Only the masked text is selectable here; the full value is available only
                // through the clipboard icon in onClick.
                ibanTitleValue.setTextSelectable(true);
                copyToClipboardImageView.setVisibility(View.VISIBLE);
            }

            // All details
            BankAccount.BankAccountDetails details = account.getDetails();
            if (details != null) {

                // Holders ..............................................................

                // Creates header for holders
                ArrayList<Holder> holders = details.getHolders();
                // A missing or empty holders list adds no header and no rows.
                if (holders != null && holders.size() > 0) {

                    // Sets the header for holders
                    View holdersHeader = HeaderSubHomeItem.inflateView
                        (getActivity(), holdersLinearLayout);
                    HeaderSubHomeItem.setData(holdersHeader, getString(R.string.holders));
                    // The header is inserted at index 0 so it sits above any existing children,
                    // while the holder rows are appended after it.
                    holdersLinearLayout.addView(holdersHeader, 0);

                    // Add holders
                    for (Holder holder : holders) {
                        View view1 = Lst07AItem.inflateView(getActivity(), holdersLinearLayout);
                        Lst07AItem.setData(view1, holder);
                        holdersLinearLayout.addView(view1);
                    }

                }

                // Conditions ..............................................................

                // Creates header for conditions
                View conditionsHeader = HeaderSubHomeItem.inflateView
                    (getActivity(), conditionsLinearLayout);
                HeaderSubHomeItem.setData(conditionsHeader, getString(R.string.conditions));
                // The header is the first child added, which the child-count check below relies
                // on.
                conditionsLinearLayout.addView(conditionsHeader);

                // Gets the category
                String typeDescription = account.getTypeDescription();

                // Gets the description
                String description = details.getDescription();

                // Gets the opening date
                Date openingDate = details.getOpeningDate();

                // Now adds rows to the conditions list
                Context context = getActivity();
                // If none of these three calls adds a row, the layout holds only the header and is
                // hidden below.
                LstDatGenerator.addText(3, context,
                    conditionsLinearLayout, R.string.category, typeDescription, false);
                LstDatGenerator.addText(3, context,
                    conditionsLinearLayout, R.string.description, description, false);
                LstDatGenerator.addDate(3, context,
                    conditionsLinearLayout, R.string.opening_date, openingDate, false);
                // A single child means only the header is present, so the whole conditions block
                // is hidden.
                if (conditionsLinearLayout.getChildCount() == 1) {
                    conditionsLinearLayout.setVisibility(View.GONE);
                }

                // Now in commissions sheet component
                List<Product.ProductCommissions> productCommissions = details.getCommissions();
                // The commissions list is passed on exactly as returned by the details.
                commissionsSheetComponent.setCommisions(productCommissions);
            }
        }

        // Sets the more information literal
        Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));

    }


    /**   Obtains the title of this fragment*/
    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.more_information);
    }

    /** Obtains the subtitle of this fragment */
    @Override
    public String getSubtitle(Resources resources) {
        // Returns null, so this fragment supplies no subtitle.
        return null;
    }


    /** The fragment tag */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    // ################################################################
    // Convenience methods
    // ################################################################

    private BankAccount getBankAccount() {
        // Returns null when there is no process or when the process holds no account.
        BankAccount account = null;
        AccountDetailProcess process = getProcess();
        if (process != null) {
            account = process.getAccount();
        }
        return account;
    }

    private void updateAccountAlias(String alias) {
        AccountDetailProcess process = getProcess();
        if (process != null) {
            // The indicator is shown only when a request is actually sent; onNotificationPosted
            // hides it.
            showProgressIndicator();
            process.invokeUpdateAliasOperation(alias);
        }
    }

    // ################################################################
    // Overrides
    // ################################################################

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // The indicator is hidden first for every notification, whichever operation the
        // notification belongs to.
        hideProgressIndicator();

        if (UpdateAccountAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof UpdateAccountAliasJsonOperation) {

                UpdateAccountAliasJsonOperation operation =
                    (UpdateAccountAliasJsonOperation) parser;
                resetCurrentOperation(operation);

                // The Runnable is the action handed to processResponse. It re-reads the name from
                // the process's account rather than from the operation, so it shows whatever alias
                // the process now holds.
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {

                        BankAccount account = getBankAccount();
                        String alias = BankAccountUtils.getFriendlyName(account);
                        aliasTitleValueEditable.setText(alias);

                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Copies the full, unmasked IBAN, whereas ibanTitleValue shows only the masked form.
        if (v == copyToClipboardImageView) {
            Context context = getActivity();
            if (context != null) {
                BankAccount account = getBankAccount();
                String iban = account.getIBAN();
                if (iban != null) {
                    String s = getString(R.string.iban);
                    ClipboardManager copyContent = (ClipboardManager) context.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(s, iban);
                    copyContent.setPrimaryClip(clipData);
                    // The confirmation appears only when an IBAN was present and copied.
                    showAdviseMessage(null, getString(R.string.iban_copied));
                }
            }
        }
    }

    @Override
    public void onEdit(String value) {
        // The edited alias goes straight to the process, with no validation in this fragment.
        updateAccountAlias(value);
    }
}
