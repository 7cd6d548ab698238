/*
 * Collects an email address and/or mobile number to which a transfer notification is sent, lets
 * the user fill either field from the device contacts, and submits them through the shared
 * process. Accept copies both fields into the process and asks it to validate against the session;
 * only on OK does it show progress and start the notification operation. Each contact picker is
 * launched with its own request code, and onActivityResult uses that code to route the result to
 * the matching loader, which queries the contacts provider for the picked row and writes the value
 * into its field. When the operation result is posted, the process stores it and the fragment
 * opens a result summary whose subtitle names the destinations that were filled.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferNotificationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.CreateAccountTransferNotificationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

public class CreateAccountTransferNotificationFormFragment extends BaseOperationFragment<CreateAccountTransferNotificationProcess> implements View.OnClickListener {

    /**
     * Also returned by getFragmentTag, so it is the tag this fragment is known by.
     */
    private static final String TAG = CreateAccountTransferNotificationFormFragment.class.getName();

    /**
     * These codes tell the two picker results apart in onActivityResult, so they must stay
     * different from each other.
     */
    public static final int REQUEST_CODE_EMAIL_CONTACT_PICKER = 1000;
    public static final int REQUEST_CODE_MOBILE_NUMBER_CONTACT_PICKER = 2000;

    /**
     * Both edit texts are read again after a successful operation to build the summary subtitle,
     * so their text at that moment decides what the summary says.
     */
    @ViewById(R.id.emailEditText)
    private CustomEditText emailEditText;

    @ViewById(R.id.emailSelectorButton)
    private ImageButton emailSelectorButton;

    @ViewById(R.id.mobileNumberEditText)
    private CustomEditText mobileNumberEditText;

    @ViewById(R.id.mobileNumberSelectorButton)
    private ImageButton mobileNumberSelectorButton;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Builds the fragment through the base factory and ties it to the process with this id;
     * getProcess() later resolves that process and may return null, which every caller here
     * checks.
     */
    public static CreateAccountTransferNotificationFormFragment newInstance(String processId) {
        return newInstance(CreateAccountTransferNotificationFormFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_notification_transfer_to_other_accounts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailSelectorButton.setOnClickListener(this);

        mobileNumberSelectorButton.setOnClickListener(this);

        acceptButton.setOnClickListener(this);
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.send_notification);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Views are compared with equals, so only the three listeners set in onViewCreated lead to an
     * action; a click from any other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(acceptButton)) {
            // Validation also copies both fields into the process, so the operation started next
            // sends exactly what the user sees.
            if (validateFields()) {
                invokeOperationNotification();
            }
        } else if (view.equals(emailSelectorButton)) {
            // ACTION_PICK on the Email data URI makes the picker return the URI of a single email
            // data row rather than a whole contact; the loader relies on this by using the URI's
            // last segment as a row _ID.
            Intent contactPickerIntent =
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            startActivityForResult(contactPickerIntent, REQUEST_CODE_EMAIL_CONTACT_PICKER);
        } else if (view.equals(mobileNumberSelectorButton)) {
            // Same pattern for the phone: the picker returns a Phone data row URI, which
            // setContactMobileNumberPickerResult reads back.
            Intent contactPickerIntent =
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactPickerIntent, REQUEST_CODE_MOBILE_NUMBER_CONTACT_PICKER);
        }
    } // end onClick(View)

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (any result other than RESULT_OK) leaves both fields unchanged and
        // shows no message, and an unknown request code is ignored as well.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EMAIL_CONTACT_PICKER) {
                setContactEmailPickerResult(data);
            } else if (requestCode == REQUEST_CODE_MOBILE_NUMBER_CONTACT_PICKER) {
                setContactMobileNumberPickerResult(data);
            }
        }
    } // end onActivityResult(int,int,Intent)

    /**
     * Loads the email of the picked data row: the last path segment of the returned URI (for
     * example 42 for a URI ending in /42) is matched against Email._ID, and the DATA column of the
     * first matching row becomes the address. Without an activity the method does nothing, not
     * even show a message.
     */
    public void setContactEmailPickerResult(Intent data) {
        Context context = getActivity();
        String email = null;

        if (context != null) {
            Cursor cursor = null;

            try {
                // getData() method will have the Content Uri of the selected contact
                Uri uri = data.getData();

                if (uri != null) {
                    String contactId = uri.getLastPathSegment();
                    // Get the cursor
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null) {
                        // The selection uses a ? placeholder and passes the id as an argument, so
                        // the segment is bound as a value instead of being joined into the query
                        // text.
                        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email._ID + "=?",
                                new String[]{contactId},
                                null);
                    }

                    // Check count cursor and move to first
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int emailColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        email = cursor.getString(emailColumnIndex);
                    }
                }
            } catch (Throwable e) {
                // Any exception thrown while reading is reported here, including the one raised
                // when data is null; the finally block still runs after it.
                showErrorMessage(null, getString(R.string.email_error));
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }

                // This runs after success and failure alike: a non-empty address replaces the
                // field's text, while null or empty (no URI, no resolver, no row or a blank value)
                // reports that no email was found.
                if (!TextUtils.isEmpty(email)) {
                    emailEditText.setText(email);
                } else {
                    showErrorMessage(null, getString(R.string.email_not_found));
                }
            }
        }
    } // end setContactEmailPickerResult(Intent)

    /**
     * Mirrors the email loader, with its own messages, against the Phone data table: the picked
     * row's _ID selects one phone row and its DATA column gives the number.
     */
    public void setContactMobileNumberPickerResult(Intent data) {
        Context context = getActivity();
        Cursor cursor = null;
        String mobileNumber = null;

        if (context != null) {
            try {
                // getData() method will have the Content Uri of the selected contact
                Uri uri = data.getData();

                if (uri != null) {
                    String contactId = uri.getLastPathSegment();
                    // Get the cursor
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null) {
                        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                new String[]{contactId},
                                null);
                    }

                    // Check count cursor and move to first
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int phoneNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                        mobileNumber = cursor.getString(phoneNumberColumnIndex);
                    }
                }
            } catch (Throwable e) {
                showErrorMessage(null, getString(R.string.mobile_phone_error));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // Only a non-empty number is passed to Tools.formatPhoneNumberValidForATM, and the
                // field then shows the value it returns, not the raw contact entry.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    mobileNumber = Tools.formatPhoneNumberValidForATM(mobileNumber);
                    mobileNumberEditText.setText(mobileNumber);
                } else {
                    showErrorMessage(null, getString(R.string.mobile_phone_not_found));
                }
            }
        }
    } // end setContactMobileNumberPickerResult(Intent)

    /**
     * Progress is shown just before the call and hidden in onNotificationPosted when a result is
     * posted; if there is no process, neither step happens.
     */
    private void invokeOperationNotification() {
        CreateAccountTransferNotificationProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeOperationNotification();
        }
    }

    /**
     * Returns true only when a process exists and its validate, given the session, reports OK; any
     * other result is shown to the user, and a missing process yields false with no message.
     */
    private boolean validateFields() {
        boolean valid = false;

        CreateAccountTransferNotificationProcess process = getProcess();

        if (process != null) {
            // validate receives only the session, so the typed values must already be stored in
            // the process before it runs.
            setProcessData(process);

            CreateAccountTransferNotificationProcess.ValidationResult validationResult =
                    process.validate(getSession());

            if (validationResult == CreateAccountTransferNotificationProcess.ValidationResult.OK) {
                valid = true;
            } else {
                showError(validationResult);
            }
        }

        return valid;
    } // end validateFields()

    /**
     * Maps each failing result to its message; any result not listed here falls through with no
     * message.
     */
    private void showError(CreateAccountTransferNotificationProcess.ValidationResult validationResult) {
        switch (validationResult) {
            case MISSING_DESTINATION:
                showErrorMessage(null, getString(R.string.missing_notification_method));
                break;
            case INVALID_EMAIL:
                showErrorMessage(null, getString(R.string.not_valid_email_format));
                break;
            case INVALID_MOBILE_PHONE:
                showErrorMessage(null, getString(R.string.ct006));
                break;
        }
    } // end showError(ValidationResult)

    /**
     * Both values are stored as typed, empty strings included; if either view is not bound, the
     * process keeps whatever values it held before.
     */
    private void setProcessData(CreateAccountTransferNotificationProcess process) {
        if (process != null && emailEditText != null && mobileNumberEditText != null) {
            final String email = emailEditText.getText().toString();
            final String mobileNumber = mobileNumberEditText.getText().toString();
            process.setNotificationEmail(email);
            process.setNotificationPhone(mobileNumber);
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Progress is hidden for every posted notification, before the operation id is checked.
        hideProgressIndicator();
        // Other operation ids, and responses that do not parse to this operation type, are ignored
        // after the progress is hidden.
        if (CreateAccountTransferNotificationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(response);
            if (document instanceof CreateAccountTransferNotificationJsonOperation) {
                final CreateAccountTransferNotificationJsonOperation response1 = (CreateAccountTransferNotificationJsonOperation) document;
                resetCurrentOperation(response1);
                // The Runnable is handed to processResponse; inside it the result is stored on the
                // process before continueOperation navigates away.
                processResponse(response1, new Runnable() {
                    @Override
                    public void run() {
                        CreateAccountTransferNotificationProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response1.getResult());
                            continueOperation();
                        }
                    }
                }, false);
            }
        }
    } // end onNotificationPosted(String,Object)

    private void continueOperation() {
        closeKeyboard();

        CreateAccountTransferNotificationProcess process = getProcess();
        if (process != null && emailEditText != null && mobileNumberEditText != null) {
            String processId = process.getId();
            String title = getString(R.string.send_notification);
            String subtitle = null;

            final String email = emailEditText.getText().toString();
            final String mobileNumber = mobileNumberEditText.getText().toString();

            final boolean emailExists = !TextUtils.isEmpty(email);
            final boolean mobileNumberExists = !TextUtils.isEmpty(mobileNumber);

            if (emailExists && mobileNumberExists) {
                subtitle = getString(R.string.notification_sended_to_email_and_mobile_format,
                        email, mobileNumber);
            } else if (emailExists) {
                subtitle = getString(R.string.notification_sended_to_email_format,
                        email);
            } else if (mobileNumberExists) {
                subtitle = getString(R.string.notification_sended_to_mobile_format, mobileNumber);
            }

            // The summary gets the same process id, so it works with the process that now holds
            // the operation result.
            ResultSummaryFragment fragment = ResultSummaryFragment.newInstance(processId, title, subtitle,
                    ResultSummaryFragment.MdlItemStyle.MDL_25_ITEM);
            navigateToFragment(fragment);
        }
    } // end continueOperation()
} // end class CreateAccountTransferNotificationFormFragment
