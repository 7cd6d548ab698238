/*
 * Shows one bank account or card movement together with its attached files and its text note, and
 * lets the user open, email, add and delete attachments and create, update or delete the note. The
 * fragment never calls the server itself: it asks its AttachmentsNoteProcess to run an operation
 * and shows a progress indicator, and the result comes back through onNotificationPosted, keyed by
 * operation id, where a successful response usually rebuilds the screen from the process data.
 * Loading is chained: the attachment list is requested when the view is created, and the note is
 * requested only once that list's response arrives. Some state lives across asynchronous steps.
 * currentImagePath holds the picture target between launching the picker and its result, and is
 * saved with the instance state. retrieveFileAndOpen decides whether a file downloaded on demand
 * is opened or emailed, and the process keeps the id of a file awaiting delete confirmation.
 */
package com.rensatec.buzz.modules.transaction_attachments_note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst20Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.AssociatedFileList;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Note;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.DeleteAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.DeleteAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementAssociatedFilesJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.UpdateAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.DeleteCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.DeleteCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementAssociatedFilesJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.AccountAttachmentsNoteProcess;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.AttachmentsNoteProcess;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.CardAttachmentsNoteProcess;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.ImageViewerProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener in four roles: clicks on the delete-note and add-attachment buttons,
 * submission and edit-mode changes of the note editor, and taps on the icons inside each
 * attachment row.
 */
public class TransactionAttachmentsNoteFragment extends BaseProcessFragment<AttachmentsNoteProcess> implements View.OnClickListener, Mdl02Item.OnEditListener, Mdl02Item.OnEditModeChangedListener, Lst20Item.OnImageClickListener {

    /**
     * Class tag used to identify log messages and fragments searching.</br>
     * Use it inside of this class if it is required to identify the fragment.</br>
     * Use it from outside of this class if it is required to find the fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transaction_attachments_note.TransactionAttachmentsNoteFragment";

    /**
     * Request code given to the delete-note confirmation dialog as its target request code; the
     * answer comes back through onActivityResult, whose switch also handles 0 and 2, so the three
     * codes must stay distinct.
     */
    public static final int REQUEST_CODE_DELETE_MOVEMENT_NOTE_DIALOG = 1;

    /**
     * Request code for the delete-attachment confirmation dialog, resolved in the same
     * onActivityResult switch as the other two codes.
     */
    public static final int REQUEST_CODE_DELETE_MOVEMENT_ASSOCIATED_FILE_DIALOG = 2;

    /**
     * Request code used when launching the picture picker; a RESULT_OK with this code uploads the
     * chosen or captured image.
     */
    private static final int REQUEST_CODE_GET_PICTURE = 0;

    /**
     * Bundle key under which currentImagePath is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private static final String KEY_CURRENT_IMAGE_PATH = "com.rensatec.buzz.modules.transaction_attachments_note.KEY_CURRENT_IMAGE_PATH";

    /**
     * Holds the movement summary; filled in onViewCreated by either the account or the card
     * overload of TransactionItem.setData.
     */
    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.attachmentsHeaderItem)
    private View attachmentsHeaderItem;

    /**
     * Container rebuilt on every setMovementData call with one row per attachment that has an id,
     * or a single message row when there are none.
     */
    @ViewById(R.id.attachmentsLinearLayout)
    private LinearLayout attachmentsLinearLayout;

    @ViewById(R.id.noteHeaderItem)
    private View noteHeaderItem;

    /**
     * Note editor; its text and edit mode are driven by setMovementNoteData, and its submit and
     * mode-change events return to onEdit and onEditModeChangedListener.
     */
    @ViewById(R.id.mdl02Item)
    private Mdl02Item mdl02Item;

    /**
     * Visible only while a note exists and the editor is not in edit mode, as kept by
     * setMovementNoteData and onEditModeChangedListener.
     */
    @ViewById(R.id.deleteNoteButton)
    private CustomButton deleteNoteButton;

    /**
     * Filled in onViewCreated with a single add-attachment button whose click is routed to onClick
     * by its id.
     */
    @ViewById(R.id.buttonGroupsComponent)
    private LinearLayout buttonGroupsComponent;

    /**
     * Absolute path of the temporary file the camera should write to, set just before the picker
     * launches. onActivityResult replaces it with a copy of a picked file when the result carries
     * a URI, and clears it after the upload attempt. It is saved in the instance state, so it
     * survives if the fragment is recreated while the picker is in front.
     */
    private String currentImagePath;

    /**
     * Set just before a file's content is downloaded on demand: true when a row tap wants it
     * opened, false when the email icon wants it sent;
     * processRetrieveMovementAssociatedFileJsonOperation reads it when the content arrives.
     */
    private boolean retrieveFileAndOpen;

    /**
     * The day format comes from Tools, and the month format is this fragment's own instance; both
     * are passed to TransactionItem.setData to render the movement date.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * Instantiates a new {@link TransactionAttachmentsNoteFragment}.
     *
     * @param processId        Identifier of the process to link with the fragment.
     * @return New fragment with the given included process id.
     */
    public static TransactionAttachmentsNoteFragment newInstance(String processId) {
        // Delegates to the generic base factory, which ties this fragment to the process with the
        // given id.
        return newInstance(TransactionAttachmentsNoteFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the picture target saved by onSaveInstanceState, so a result that arrives after
        // recreation can still find the camera file.
        if (savedInstanceState != null) {
            currentImagePath = savedInstanceState.getString(KEY_CURRENT_IMAGE_PATH);
        } else {
            // On a fresh start no picture is pending.
            currentImagePath = null;
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_transaction_attachment_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a session or a process, nothing is bound and no request is sent, so the screen
        // stays empty.
        Session session = getSession();
        AttachmentsNoteProcess process = getProcess();
        if (session == null || process == null) {
            return;
        } else if (process instanceof AccountAttachmentsNoteProcess) {
            AccountAttachmentsNoteProcess accountProcess = (AccountAttachmentsNoteProcess) process;
            BankAccountMovement movement = accountProcess.getMovement();
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, movement, false);
        } else if (process instanceof CardAttachmentsNoteProcess) {
            CardAttachmentsNoteProcess cardProcess = (CardAttachmentsNoteProcess) process;
            CardMovement movement = cardProcess.getMovement();
            Product product = cardProcess.getProduct();
            // Narrows the product to a Card, or to null when it is some other product, so the cast
            // in the next call passes null instead of throwing.
            product = product instanceof Card ? (Card) product : null;
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, (Card) product, movement, session, false);
        }
        // Starts the loading chain: only the attachment list is requested here, and the note
        // request follows from the list's notification handler.
        invokeRetrieveMovementAssociatedFilesOperation();

        HeaderSubHomeItem.setData(attachmentsHeaderItem, getString(R.string.attachments));
        HeaderSubHomeItem.setData(noteHeaderItem, getString(R.string.note));

        // A one-button group; ButtonGroupsComponent creates the button with the id
        // R.id.addAttachmentButton and this fragment as its listener, and onClick matches on that
        // id.
        List<ButtonGroupsComponent.ButtonDefinition> definitions01 = new ArrayList<>();
        ButtonGroupsComponent.ButtonDefinition buttonDefinition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addAttachmentButton,
                this,
                getString(R.string.add_attachment),
                R.drawable.icn_t_iconlib_e14_b1);
        definitions01.add(buttonDefinition01);
        ButtonGroupsComponent.setData(buttonGroupsComponent, definitions01);

        Integer maxLengthInteger = session.getConfiguredMaxLengthNote();
        // A missing configured limit becomes 0 before it is handed to the editor's length filter.
        int maxLength = maxLengthInteger != null ? maxLengthInteger : 0;
        String subTitle = Tools.getStringLiteral(session, "note", "maxLength");
        String hint = Tools.getStringLiteral(session, "note", "hint");
        mdl02Item.setFilterLength(maxLength);
        mdl02Item.setSubtitle(subTitle);
        mdl02Item.setHint(hint);
        mdl02Item.setOnEditModeChangedListener(this);
        mdl02Item.setOnEditListener(this);
        deleteNoteButton.setOnClickListener(this);

        // Shows whatever note the process already holds before any server response. With no note,
        // for example, the editor opens empty in edit mode and the delete button is hidden.
        setMovementNoteData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the pending picture path, which may still be null, so onCreate can restore it.
        outState.putString(KEY_CURRENT_IMAGE_PATH, currentImagePath);
    }

    /*
     * Override BaseFragment public methods
     */

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.attachments_and_note);
    }

    @Override
    public String getSubtitle(Resources resources) {
        // This screen has no subtitle.
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        AttachmentsNoteProcess process = getProcess();
        // The module identifier comes from the process, so it is null until a process is linked.
        return process != null ? process.getModuleIdentifier() : null;
    }

    /**
     * Updates views with the process data.
     */
    private void setMovementData() {
        // Rebuilds the attachment rows from the process list and then refreshes the note. It runs
        // after most successful operation responses, so it must be safe to call repeatedly.
        AttachmentsNoteProcess process = getProcess();
        if (process == null) {
            return;
        }

        AssociatedFileList associatedFileList = process.getAssociatedFileList();

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        attachmentsLinearLayout.removeAllViews();
        Context context = getActivity();

        // Attachments
        int size = associatedFileList != null ? associatedFileList.getCount() : 0;
        // A null list counts as empty, so both cases show the "no associated files" message row.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AssociatedFile associatedFile = associatedFileList.elementAt(i);
                final String id = associatedFile != null ? associatedFile.getId() : null;
                // Entries without an id get no row, because row taps, email and delete all look
                // the file up by id. For example, three files with one empty id give two rows.
                if (!TextUtils.isEmpty(id)) {
                    View lst20Item = Lst20Item.inflateView(context, attachmentsLinearLayout);
                    Lst20Item.setData(lst20Item, associatedFile, this);
                    attachmentsLinearLayout.addView(lst20Item);

                    // A tap looks the file up again by id at tap time rather than using the
                    // captured object, so content downloaded after the row was built is seen. If
                    // the content is still missing, it is downloaded with retrieveFileAndOpen set
                    // to true, and the response handler then opens it.
                    lst20Item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AssociatedFile associatedFile = process.getAssociatedFile(id);
                            final String content = associatedFile != null ? associatedFile.getContent() : null;
                            if (TextUtils.isEmpty(content)) {
                                retrieveFileAndOpen = true;
                                invokeRetrieveMovementAssociatedFileOperation(id);
                            } else {
                                showImageViewer(associatedFile);
                            }
                        }
                    });
                }
            }
        } else {
            // The empty-list message text comes from the session's configured literals.
            String text = Tools.getStringLiteral(getSession(), "associatedFiles", "noAssociatedFiles");
            View mssg01View = Mssg01Item.inflateView(context, attachmentsLinearLayout);
            Mssg01Item.setData(mssg01View, text);
            attachmentsLinearLayout.addView(mssg01View);
        }

        // Note
        setMovementNoteData();
    }

    /**
     * Updates movement note data.
     */
    private void setMovementNoteData() {
        // An empty or missing note puts the editor into edit mode with no text and hides the
        // delete button. An existing note is shown read-only with the delete button visible.
        AttachmentsNoteProcess process = getProcess();
        if (process == null) {
            return;
        }

        Note note = process.getNote();
        String noteText = note != null ? note.getNote() : null;
        if (TextUtils.isEmpty(noteText)) {
            mdl02Item.setText(null);
            mdl02Item.setEditMode();
            deleteNoteButton.setVisibility(View.GONE);
        } else {
            mdl02Item.setText(noteText);
            mdl02Item.cancelEditMode();
            deleteNoteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an image viewer with the specified {@link AssociatedFile}.
     *
     * @param associatedFile Associated to open withing image viewer.
     */
    private void showImageViewer(AssociatedFile associatedFile) {
        // Decodes the Base64 content. Image MIME types open in the in-app ImageViewerActivity. Any
        // other type is written to a temporary file and offered to external apps through a
        // chooser, or a message is shown when no app can handle it. A null file does nothing.
        if (associatedFile != null) {
            String content = associatedFile.getContent();
            String base64String = Tools.sanitizeBase64String(content);
            byte[] byteArray = Base64.decode(base64String, Base64.DEFAULT);
            if (byteArray != null) {
                String type = associatedFile.getFormat();
                if (Tools.isImageMimeType(type)) {
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    // The decoded bytes are held by a new ImageViewerProcess, and only that
                    // process's id travels in the intent extra; if no process is created, the
                    // viewer is not started.
                    ImageViewerProcess process = ImageViewerProcess.newInstance(getActivity(), byteArray);
                    if (process != null) {
                        intent.putExtra("com.rensatec.buzz.modules.transaction_attachments_note.ImageViewerActivity.PARAM_PROCESS_ID", process.getId());
                        startActivity(intent);
                    }
                } else {
                    String name = associatedFile.getName();
                    File tempFile = Tools.saveTemporaryFile(getActivity(), byteArray, name, type);
                    if (tempFile != null) {
                        Uri tempFileUri = Uri.fromFile(tempFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(tempFileUri, type);
                        // Checks that at least one activity resolves the view intent, because
                        // starting an intent nobody handles throws ActivityNotFoundException.
                        List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0;
                        if (isIntentSafe) {
                            Intent chooserIntent = Intent.createChooser(intent, null);
                            startActivity(chooserIntent);
                        } else {
                            Session session = getSession();
                            if (session != null) {
                                String noApplications = Tools.getStringLiteral(session, "associatedFiles", "noApplications");
                                // The "no applications" literal is shown only when a session
                                // exists; otherwise nothing happens.
                                showInfoMessage(noApplications, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends by email the specified {@link AssociatedFile}.
     *
     * @param associatedFile Associated to send by mail.
     */
    private void sendFileByEmail(AssociatedFile associatedFile) {
        // Decodes the content into a temporary file and opens an email chooser with that file
        // attached. The subject, body and footer come from session literals, with the last logged
        // user name placed before the body text and the file name between body and footer. Nothing
        // is sent without a session or a temporary file.
        if (associatedFile != null) {
            String content = associatedFile.getContent();
            String base64String = Tools.sanitizeBase64String(content);
            byte[] byteArray = Base64.decode(base64String, Base64.DEFAULT);
            if (byteArray != null) {
                String name = associatedFile.getName();
                String type = associatedFile.getFormat();
                Context context = getActivity();
                File tempFile = Tools.saveTemporaryFile(context, byteArray, name, type);
                if (tempFile != null) {
                    Session session = getSession();
                    if (session != null) {
                        String subject = Tools.getStringLiteral(session, "associatedFiles", "mailTittle");
                        String userName = session.getLastLoggedUserName();
                        String body = Tools.getStringLiteral(session, "associatedFiles", "mailBody");
                        body = Tools.appendBySpaces(userName, body);
                        String foot = Tools.getStringLiteral(session, "associatedFiles", "mailFoot");
                        String composeEmail = Tools.appendByDoubleLines(body, name, foot);
                        Uri attachment = Uri.fromFile(tempFile);
                        Tools.sendEmail(context, getString(R.string.send_email), null, subject, composeEmail, attachment);
                    }
                }
            }
        }
    }

    /**
     * Invokes a {@link CreateAccountMovementAssociatedFileJsonOperation}.
     *
     * @param file File to attach; it is read synchronously.
     */
    private void invokeCreateMovementAssociatedFileOperation(File file) {
        // Reads the whole file into memory, Base64-encodes it and asks the process to upload it,
        // with the file name, the current time as the modified date and the size in KB. A null
        // process or file, or a read failure, sends nothing, and the progress indicator is shown
        // only once the content is ready.
        AttachmentsNoteProcess process = getProcess();
        if (process == null || file == null) {
            return;
        }

        String name = file.getName();
        Date modifiedDate = new Date();
        long sizeInKB = Tools.getSizeInKB(file.length());
        // Turns the KB count into a Double through its decimal string; for example, 250 KB becomes
        // 250.0.
        Double size = Double.valueOf(String.valueOf(sizeInKB));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read in each pass.
            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }

            byte[] bytes = bos.toByteArray();
            String content = Base64.encodeToString(bytes, Base64.DEFAULT);
            showProgressIndicator();
            process.invokeCreateMovementAssociatedFileOperation(name, null, modifiedDate, content, size);
        } catch (IOException e) {
            Tools.logThrowable(TAG, e);
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored so that
            // it cannot hide the outcome above.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Invokes a {@link RetrieveAccountMovementAssociatedFilesJsonOperation}.
     */
    private void invokeRetrieveMovementAssociatedFilesOperation() {
        // Each invoke wrapper here shows the progress indicator and delegates to the process;
        // onNotificationPosted hides the indicator when the matching notification arrives. With no
        // process, neither step happens.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveMovementAssociatedFilesOperation();
        }
    }

    /**
     * Invokes a {@link RetrieveAccountMovementAssociatedFileJsonOperation}.
     *
     * @param fileId Identifier of the file to retrieve.
     */
    private void invokeRetrieveMovementAssociatedFileOperation(String fileId) {
        // Downloads one file's content. The caller sets retrieveFileAndOpen first, so the response
        // knows whether to open or email the file.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveMovementAssociatedFileOperation(fileId);
        }
    }

    /**
     * Invokes a {@link DeleteAccountMovementAssociatedFileJsonOperation}.
     *
     * @param fileId Identifier of the file to delete.
     */
    private void invokeDeleteMovementAssociatedFileOperation(String fileId) {
        // The file id comes from the process, which stored it when the delete icon was tapped.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeDeleteMovementAssociatedFileOperation(fileId);
        }
    }

    /**
     * Invokes a {@link CreateAccountMovementNoteJsonOperation}.
     *
     * @param note Note text.
     */
    private void invokeCreateMovementNoteOperation(String note) {
        // Used by onEdit when the process has no note yet.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeCreateMovementNoteOperation(note);
        }
    }

    /**
     * Invokes a {@link RetrieveAccountMovementNoteJsonOperation}.
     */
    private void invokeRetrieveMovementNoteOperation() {
        // Called from the attachment-list response handlers to finish the initial loading chain.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveMovementNoteOperation();
        }
    }

    /**
     * Invokes a {@link UpdateAccountMovementNoteJsonOperation}.
     *
     * @param note Note text.
     */
    private void invokeUpdateMovementNoteOperation(String note) {
        // Used by onEdit when a note already exists.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateMovementNoteOperation(note);
        }
    }

    /**
     * Invokes a {@link DeleteAccountMovementNoteJsonOperation}.
     */
    private void invokeDeleteMovementNoteOperation() {
        // Runs only after the delete-note dialog returns RESULT_OK.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeDeleteMovementNoteOperation();
        }
    }

    /**
     * Shows a {@link MessageOkCancelDialogFragment} request confirmation.
     */
    private void showDeleteNoteConfirmationDialog() {
        // The dialog targets this fragment with the delete-note request code, so its answer comes
        // back through onActivityResult, which acts only on RESULT_OK.
        Session session = getSession();
        String text = Tools.getStringLiteral(session, "note", "deletingNote");
        MessageOkCancelDialogFragment dialog = MessageOkCancelDialogFragment.newInstance(getString(R.string.warning),
                text, getString(R.string.yes), getString(R.string.no));
        dialog.setTargetFragment(this, REQUEST_CODE_DELETE_MOVEMENT_NOTE_DIALOG);
        dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    /**
     * Shows a {@link MessageOkCancelDialogFragment} request confirmation.
     *
     * @param associatedFileId Identifier of the file to delete.
     */
    private void showDeleteAssociatedFileConfirmationDialog(String associatedFileId) {
        // The message is the deletingFile literal followed by the file name and a question mark;
        // the name is null when the id is not in the list. Without a process, no dialog is shown.
        String fileName = null;
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            AssociatedFileList associatedFileList = process.getAssociatedFileList();
            AssociatedFile associatedFile = associatedFileList != null ? associatedFileList.getAssociatedFileById(associatedFileId) : null;
            fileName = associatedFile != null ? associatedFile.getName() : null;
            Session session = getSession();
            String message01 = Tools.getStringLiteral(session, "associatedFiles", "deletingFile");
            String message02 = Tools.appendBySpaces(message01, fileName);
            message02 += "?";
            MessageOkCancelDialogFragment dialog = MessageOkCancelDialogFragment.newInstance(getString(R.string.warning),
                    message02, getString(R.string.yes), getString(R.string.no));
            dialog.setTargetFragment(this, REQUEST_CODE_DELETE_MOVEMENT_ASSOCIATED_FILE_DIALOG);
            dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The indicator is hidden on every notification, including ones that none of the branches
        // below match.
        hideProgressIndicator();
        // Every branch follows the same steps: match the operation id, check the parsed document's
        // type, reset the current operation, then let processResponse decide whether to run the
        // refresh runnable. Account and card operations are handled identically.
        if (CreateAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateAccountMovementAssociatedFileJsonOperation) {
                CreateAccountMovementAssociatedFileJsonOperation response = (CreateAccountMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (RetrieveAccountMovementAssociatedFilesJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountMovementAssociatedFilesJsonOperation) {
                final RetrieveAccountMovementAssociatedFilesJsonOperation response = (RetrieveAccountMovementAssociatedFilesJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
                // Continues the loading chain. This call sits outside the runnable, so the note is
                // requested whenever a list document arrives, whatever processResponse does with
                // the runnable.
                invokeRetrieveMovementNoteOperation();
            }
        } else if (RetrieveAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountMovementAssociatedFileJsonOperation) {
                final RetrieveAccountMovementAssociatedFileJsonOperation response = (RetrieveAccountMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // The downloaded content is not shown by rebuilding the list; it is routed
                        // by retrieveFileAndOpen to either the viewer or email.
                        String fileId = response.getFileId();
                        processRetrieveMovementAssociatedFileJsonOperation(fileId);
                    }
                });
            }
        } else if (DeleteAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof DeleteAccountMovementAssociatedFileJsonOperation) {
                DeleteAccountMovementAssociatedFileJsonOperation response = (DeleteAccountMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (RetrieveAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveAccountMovementNoteJsonOperation) {
                RetrieveAccountMovementNoteJsonOperation response = (RetrieveAccountMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (CreateAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateAccountMovementNoteJsonOperation) {
                CreateAccountMovementNoteJsonOperation response = (CreateAccountMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (UpdateAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateAccountMovementNoteJsonOperation) {
                UpdateAccountMovementNoteJsonOperation response = (UpdateAccountMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (DeleteAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof DeleteAccountMovementNoteJsonOperation) {
                DeleteAccountMovementNoteJsonOperation response = (DeleteAccountMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (CreateCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateCardMovementAssociatedFileJsonOperation) {
                CreateCardMovementAssociatedFileJsonOperation response = (CreateCardMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (RetrieveCardMovementAssociatedFilesJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardMovementAssociatedFilesJsonOperation) {
                final RetrieveCardMovementAssociatedFilesJsonOperation response = (RetrieveCardMovementAssociatedFilesJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
                // Same chaining as the account list branch: the card note is requested after the
                // card attachment list arrives.
                invokeRetrieveMovementNoteOperation();
            }
        } else if (RetrieveCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardMovementAssociatedFileJsonOperation) {
                final RetrieveCardMovementAssociatedFileJsonOperation response = (RetrieveCardMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        String fileId = response.getFileId();
                        // Same open-or-email routing as the account file branch.
                        processRetrieveMovementAssociatedFileJsonOperation(fileId);
                    }
                });
            }
        } else if (DeleteCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof DeleteCardMovementAssociatedFileJsonOperation) {
                DeleteCardMovementAssociatedFileJsonOperation response = (DeleteCardMovementAssociatedFileJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (CreateCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateCardMovementNoteJsonOperation) {
                CreateCardMovementNoteJsonOperation response = (CreateCardMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (RetrieveCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardMovementNoteJsonOperation) {
                RetrieveCardMovementNoteJsonOperation response = (RetrieveCardMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (UpdateCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateCardMovementNoteJsonOperation) {
                UpdateCardMovementNoteJsonOperation response = (UpdateCardMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        } else if (DeleteCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof DeleteCardMovementNoteJsonOperation) {
                DeleteCardMovementNoteJsonOperation response = (DeleteCardMovementNoteJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setMovementData();
                    }
                });
            }
        }
    }

    /**
     * Looks the file up again in the process after its content has been downloaded, then opens it
     * when retrieveFileAndOpen is true or emails it otherwise. A null id does nothing.
     */
    private void processRetrieveMovementAssociatedFileJsonOperation(String fileId) {
        if (fileId != null) {
            if (retrieveFileAndOpen) {
                AttachmentsNoteProcess process = getProcess();
                if (process != null) {
                    AssociatedFile associatedFile = process.getAssociatedFile(fileId);
                    showImageViewer(associatedFile);
                }
            } else {
                AttachmentsNoteProcess process = getProcess();
                if (process != null) {
                    AssociatedFile associatedFile = process.getAssociatedFile(fileId);
                    sendFileByEmail(associatedFile);
                }
            }
        }
    }

    @Override
    public void onImageClick(int itemPosition, String id) {
        final AttachmentsNoteProcess process = getProcess();
        if (process == null) {
            return;
        } else if (itemPosition == 0) {
            AssociatedFile associatedFile = process.getAssociatedFile(id);
            final String content = associatedFile != null ? associatedFile.getContent() : null;
            if (TextUtils.isEmpty(content)) {
                retrieveFileAndOpen = false;
                invokeRetrieveMovementAssociatedFileOperation(id);
            } else {
                sendFileByEmail(associatedFile);
            }
        } else if (itemPosition == 1) {
            // The id is parked in the process, so it is still available when the confirmation
            // dialog's result arrives in onActivityResult.
            process.setAssociatedFileId(id);
            showDeleteAssociatedFileConfirmationDialog(id);
        }
    }

    @Override
    public void onImageClick(int itemPosition, Contact contact) {
    }

    @Override
    public void onClick(View view) {
        // The delete button is matched by reference, because it is an injected field. The add
        // button is matched by id, because ButtonGroupsComponent creates it.
        int viewId = view.getId();

        if (view == deleteNoteButton) {
            showDeleteNoteConfirmationDialog();
        } else if (viewId == R.id.addAttachmentButton) {
            // Creates an empty temporary .jpg for the camera to write into, and remembers its path
            // before launching, because a camera result may carry no data. If the file cannot be
            // created, no picker is launched.
            File outputFile = Tools.createTemporaryFile("IMG", ".jpg");
            if (outputFile != null) {
                currentImagePath = outputFile.getAbsolutePath();
                Tools.openImageIntent(getBaseActivity(), outputFile, REQUEST_CODE_GET_PICTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so a cancelled picker leaves
        // currentImagePath as it was.
        if (resultCode == Activity.RESULT_OK) {
            AttachmentsNoteProcess process;
            switch (requestCode) {
                case REQUEST_CODE_GET_PICTURE:
                    Session session = getSession();
                    if (session != null) {
                        // A gallery pick returns a URI, which is copied to a file that replaces
                        // the camera target path. Without a URI, the camera file at
                        // currentImagePath is used.
                        if (data != null && data.getData() != null) {
                            Uri selectedImage = data.getData();
                            File selectedImageAbsolutePath = Tools.createFileFromURI(getActivity(), selectedImage);
                            currentImagePath = selectedImageAbsolutePath != null ? selectedImageAbsolutePath.getPath() : null;
                        }

                        if (currentImagePath != null) {
                            // The image is compressed in place before it is measured, so the size
                            // limit applies to the compressed file.
                            Tools.compressBitmap(currentImagePath);
                            File imageFile = new File(currentImagePath);

                            Integer maxSizeInteger = session.getConfiguredMaxSizeAssociatedFile();
                            long sizeInKb = Tools.getSizeInKB(imageFile.length());
                            // For example, with a configured maximum of 1024 and a compressed file
                            // of 1500 KB, the too-big message is shown and nothing is uploaded.
                            // With no configured maximum, any size is uploaded.
                            int fileSize = Integer.parseInt(String.valueOf(sizeInKb));
                            if (maxSizeInteger != null && fileSize > maxSizeInteger) {
                                showInfoMessage(getString(R.string.associated_file_too_big), null);
                            } else {
                                invokeCreateMovementAssociatedFileOperation(imageFile);
                            }
                            // Cleared whether or not the upload was sent, so a later result does
                            // not reuse the old picture.
                            currentImagePath = null;
                        }
                    }
                    break;
                case REQUEST_CODE_DELETE_MOVEMENT_NOTE_DIALOG:
                    // The delete-note dialog was confirmed.
                    invokeDeleteMovementNoteOperation();
                    break;
                case REQUEST_CODE_DELETE_MOVEMENT_ASSOCIATED_FILE_DIALOG:
                    // Uses the file id stored in the process by onImageClick, because the dialog
                    // result carries no id.
                    process = getProcess();
                    if (process != null) {
                        String associatedFileId = process.getAssociatedFileId();
                        invokeDeleteMovementAssociatedFileOperation(associatedFileId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onEdit(String text) {
        // Submitted editor text updates the note if the process already has one and creates it
        // otherwise; the matching notification then refreshes the screen.
        AttachmentsNoteProcess process = getProcess();
        if (process != null) {
            if (process.hasNote()) {
                invokeUpdateMovementNoteOperation(text);
            } else {
                invokeCreateMovementNoteOperation(text);
            }
        }
    }

    @Override
    public void onEditModeChangedListener(boolean isOnEditMode) {
        // Entering edit mode hides the delete button. Leaving it shows the button again only when
        // the process has a note, so an empty editor never offers delete.
        if (isOnEditMode) {
            if (deleteNoteButton != null) {
                deleteNoteButton.setVisibility(View.GONE);
            }
        } else {
            AttachmentsNoteProcess process = getProcess();
            if (process != null) {
                if (process.hasNote()) {
                    if (deleteNoteButton != null) {
                        deleteNoteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
