package com.rensatec.buzz.commons.ui.components;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomCheckBox;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * DialogFragment of buzz containing a
 * {@link com.rensatec.buzz.commons.ui.widget.CustomCheckBox}.
 * <p/>
 * With this class you can create a dialog fragment with a buzz format.<br>
 * The format is building during de instantiation of
 * the component. For this purpose, you have to use the static method
 * {@link #newInstance(String, String, String, String, String, com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment.DialogClickedButton)} .<br>
 * When you create a BuzzCheckBoxDialogFragment you have to set the
 * following directly through the static method :<br>
 * - title of the dialog, <br>
 * - message text,<br>
 * - message of the checkbox<br>
 * - the text of the button (if you do not set this parameter it will not
 * appear)<br>
 * - a {@link com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment.DialogClickedButton} to manage the user click event button.
 * <p/>
 * You have also the following elements available:<br>
 * - a {@link com.rensatec.buzz.commons.ui.widget.CustomCheckBox}.<br>
 */
public class BuzzCheckBoxDialogFragment extends BaseBuzzDialogFragment implements
        View.OnClickListener {

    /**
     * Tag of the class
     */
    public static final String TAG = BuzzCheckBoxDialogFragment.class.getName();

    /**
     * Keys carry the class name so they stay distinct from the title and button keys that
     * loadBundleFromArguments writes into the same bundle.
     */
    private static final String PARAM_MSG_TEXT = BuzzCheckBoxDialogFragment.class.getName()
            + ".PARAM_MSG_TEXT";
    private static final String PARAM_CHECK_BOX_MSG_TEXT = BuzzCheckBoxDialogFragment.class.getName()
            + ".PARAM_CHECK_BOX_MSG_TEXT";

    /**
     * Message text view of the dialog
     */
    private CustomTextView messageTextView;
    /**
     * CheckBox associated to the dialog
     */
    private CustomCheckBox checkBox;

    /**
     * Instantiates a BuzzCheckBoxDialogFragment with the title of the dialog, an
     * message text view, the text of the check box,<br>
     * the text of a button and finally a {@link com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment.DialogClickedButton} to manage
     * the button pressed event.
     *
     * @param dialogTitle     title of the dialog
     * @param dialogMessage   text inside the message text view
     * @param checkBoxMessage text of the check box
     * @param positiveText    text of the button (null value indicates there is not button
     *                        on the dialog)
     * @param negativeText    text of the negative button (null value indicates there is
     *                        not negative button on the dialog)
     * @param dialogInterface interface for performing events with the button pressed by
     *                        the user.
     * @return the new instanced BuzzCheckBoxDialogFragment
     */
    public static BuzzCheckBoxDialogFragment newInstance(String dialogTitle, String dialogMessage,
                                                         String checkBoxMessage, String positiveText, String negativeText,
                                                         DialogClickedButton dialogInterface) {
        // New instance of the dialog
        BuzzCheckBoxDialogFragment dialogFragment = new BuzzCheckBoxDialogFragment();

        // Fill the dialog
        BuzzCheckBoxDialogFragment.setupInstance(dialogFragment, dialogTitle, dialogMessage, checkBoxMessage, positiveText,
                negativeText);

        // Set the DialogClickedButton
        dialogFragment.setDialogClickedButton(dialogInterface);

        // Return the instanced dialog to the observer
        return dialogFragment;
    }

    /**
     * Fills the given BuzzCheckBoxDialogFragment with the title of the dialog, an
     * message text view, the text of the check box and the texts of the buttons.
     *
     * @param inputBuzzMessageDialogFragment inputBuzzMessageDialogFragment
     * @param dialogTitle                    title of the dialog
     * @param dialogMessage                  text inside the message text view
     * @param checkBoxMessage                text of the check box
     * @param possitiveText                  text of the button (null value indicates there is not
     *                                       button on the dialog)
     * @param negativeText                   text of the negative button (null value indicates there
     *                                       is not negative button on the dialog)
     */
    public static void setupInstance(BuzzCheckBoxDialogFragment inputBuzzMessageDialogFragment,
                                     String dialogTitle, String dialogMessage, String checkBoxMessage,
                                     String possitiveText, String negativeText) {

        // Creates a new bundle for the arguments
        Bundle bundle = new Bundle();

        //Fill the dialog
        bundle.putString(PARAM_MSG_TEXT, dialogMessage);
        // Texts go into the arguments bundle, not fields, so onCreateDialog can read them again
        // when the fragment is recreated.
        bundle.putString(PARAM_CHECK_BOX_MSG_TEXT, checkBoxMessage);
        loadBundleFromArguments(dialogTitle, possitiveText, negativeText, bundle);
        // Android only accepts new arguments before the fragment is added, so call this on a fresh
        // instance, as newInstance does.
        inputBuzzMessageDialogFragment.setArguments(bundle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass call must come first because it prepares dialogContent, which the layout
        // below is inflated into.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With a non-null root, inflate attaches the layout to dialogContent and returns that
        // root, so the lookups below search the whole dialog content.
        View content = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialogfragment_buzz_check_box_dialog, dialogContent);
        // Views are looked up before the arguments check so getCheckBox never returns null once
        // the dialog exists, even without arguments.
        messageTextView = (CustomTextView) content.findViewById(R.id.messageTextView);
        checkBox = (CustomCheckBox) content.findViewById(R.id.checkBox);

        // Controlling the arguments
        Bundle args = getArguments();
        // Without arguments both views keep the visibility set in the layout.
        if (args != null) {
            // Setup the message text view
            String messageText = args.getString(PARAM_MSG_TEXT, null);
            setMessage(messageText);

            // Setup the check box
            String checkBoxMsgText = args.getString(PARAM_CHECK_BOX_MSG_TEXT, null);
            setCheckBoxMessage(checkBoxMsgText);
        }

        return dialog;
    }

    /**
     * Checks a valid check box message and set it to the dialog
     *
     * @param checkBoxMessage text of the check box.<br>
     *                        null or empty value means that the check box will not show.
     */
    private void setCheckBoxMessage(String checkBoxMessage) {
        // GONE rather than INVISIBLE so an empty checkbox takes no space in the dialog.
        if (TextUtils.isEmpty(checkBoxMessage)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkBoxMessage);
        }
    }

    /**
     * Checks a valid message text view and set it to the dialog
     *
     * @param dialogMessage text of the message text view.<br>
     *                      null or empty value means that the message text view will not
     *                      show.
     */
    public void setMessage(String dialogMessage) {
        // This is public but uses messageTextView, so it only works after onCreateDialog has run;
        // earlier calls throw a NullPointerException.
        if (TextUtils.isEmpty(dialogMessage)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(dialogMessage);
        }
    }

    /**
     * Returns null until onCreateDialog has inflated the layout.
     */
    public CustomCheckBox getCheckBox() {
        return checkBox;
    }
}
