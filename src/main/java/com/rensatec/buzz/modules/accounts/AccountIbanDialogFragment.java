/*
 * Dialog fragment that shows an account number twice, once masked and once in full, and lets the
 * user copy the full value to the clipboard. newInstance stores the number in the fragment
 * arguments. onCreateDialog inflates the layout into the base class's dialogContent, fills both
 * rows, and wires all three clickable views to onClick, which chooses an action by view identity.
 * A listener registered through setOnShowAccountSheetClickListener is notified after the dialog is
 * dismissed when the account-sheet button is pressed.
 */
package com.rensatec.buzz.modules.accounts;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;

public class AccountIbanDialogFragment extends BaseBuzzDialogFragment implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.accounts.AccountIbanDialogFragment";
    /**
     * The argument key is prefixed with TAG so it cannot collide with other bundle entries.
     */
    private static final String PARAM_ACCOUNT = TAG + ".PARAM_ACCOUNT";
    private static final String PARAM_IBAN = TAG + ".PARAM_IBAN";

    private ImageView closeImageView;

    private LstDat02Item accountItem;

    private LstDat02Item maskedAccountItem;

    private CustomButton copyIbanButton;

    private CustomButton showAccountSheetButton;

    private OnShowAccountSheetClickListener onShowAccountSheetClickListener;

    /**
     * The account string is the only argument. onCreateDialog reads it back and takes a substring
     * from index 19, so it must be at least 19 characters long.
     */
    public static AccountIbanDialogFragment newInstance(String account) {
        AccountIbanDialogFragment fragment = new AccountIbanDialogFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Inflating with dialogContent as the root attaches the layout to it and returns that
        // root, so the lookups below search inside it.
        View view = LayoutInflater.from(getActivity()).
            inflate(R.layout.dialogfragment_account_iban, dialogContent);

        closeImageView = (ImageView) view.findViewById(R.id.btn_close);
        maskedAccountItem = (LstDat02Item) view.findViewById(R.id.lstDat02Item);
        accountItem = (LstDat02Item) view.findViewById(R.id.lstDat02Item2);

        copyIbanButton = (CustomButton) view.findViewById(R.id.copyIbanButton);

        showAccountSheetButton = (CustomButton) view.findViewById(R.id.showAccountSheetButton);
        // The button starts hidden; onClick still handles it if it is made visible.
        showAccountSheetButton.setVisibility(View.GONE);

        // Passing resource 0 removes any background from both rows.
        maskedAccountItem.setBackgroundResource(0);
        accountItem.setBackgroundResource(0);

        Bundle args = getArguments();
        if (args != null) {
            String account = args.getString(PARAM_ACCOUNT, null);
            // Twelve asterisks replace the first 19 characters. For example, a 20-character number
            // shows twelve asterisks followed by its last character. A shorter number makes
            // substring throw, and a missing key gives null here.
            String accountMasked = "************" + account.substring(19);
            maskedAccountItem.setText(accountMasked);
            accountItem.setText(account);
        }

        closeImageView.setOnClickListener(this);
        copyIbanButton.setOnClickListener(this);
        showAccountSheetButton.setOnClickListener(this);

        return dialog;
    }

    public void setOnShowAccountSheetClickListener(OnShowAccountSheetClickListener onShowAccountSheetClickListener) {
        this.onShowAccountSheetClickListener = onShowAccountSheetClickListener;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the stored views decides which action runs.
        if (v == copyIbanButton) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                Resources resources = activity.getResources();
                String iban = null;
                if (resources != null) {
                   // The localized label becomes the clip's description. The copied text is the
                   // unmasked value read back from accountItem, not the masked row.
                   iban = resources.getString(R.string.iban);
                }
                String ibanMask = null;
                if (maskedAccountItem != null) {
                    ibanMask = maskedAccountItem.getTextOther();
                }
                String ibanNormal = null;
                if (accountItem != null) {
                    ibanNormal = accountItem.getTextOther();
                }
                if (ibanNormal != null) {
                    ClipboardManager copyContent = (ClipboardManager) activity.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(iban, ibanNormal);
                    copyContent.setPrimaryClip(clipData);
                }
                // The confirmation and the dismissal happen even when nothing was copied because
                // ibanNormal was null.
                activity.showAdviseMessage(null, getString(R.string.iban_copied));
                dismiss();
            }
        } else if (v == closeImageView) {
            dismiss();
        } else if (v == showAccountSheetButton) {
            // The dialog is dismissed before the listener is notified, so the listener runs while
            // this dialog is already closing.
            dismiss();
            if (onShowAccountSheetClickListener != null) {
                onShowAccountSheetClickListener.onShowAccountSheetClickListener();
            }
        }
    }

    /**
     * Callback for hosts that want to react to the account-sheet button; it is called with no
     * arguments.
     */
    public interface OnShowAccountSheetClickListener {
        void onShowAccountSheetClickListener();
    }

}
